/*
 * Moves step data reported by the wristband SDK into the DBManager2 store, keyed by the uuid of
 * the active device connection, and wraps a TimerTaskFunction for periodic work. The timer methods
 * on an instance assume setTimer was called first, since they all use the field it creates. The
 * static update methods return quietly on null inputs. The test helpers seed DBManager with a
 * fixed device and, in one case, a year of random daily rows.
 */
package com.elbetra.WristbandSDK;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.SleepDaily;
import com.zenmeria.walking.sdk.data.StepDaily;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.elbetra.IDT_Wristband.DailyStepReport;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WristbandDatabase {
	private static String tag = "WristbandDatabase";
	private static String UUID = "PHONE";
	private Activity act;
	TimerTaskFunction timerTaskFunction; 
	/**
	 * Both intervals are 5 * 60 * 1000 = 300000 ms (five minutes) and are passed to
	 * TimerTaskFunction.setTimer in this order.
	 */
	int updateTime = 5 * 60 * 1000;
	int delayTime = 5 * 60 * 1000;
	public WristbandDatabase(Activity act){
		this.act = act;
	}
	public void setTimer(Handler taskHandler){

		timerTaskFunction = new TimerTaskFunction(act, taskHandler);
		timerTaskFunction.setTimer(updateTime, delayTime);
		timerTaskFunction.startTimer();
	}
	
	public void cancelTimer(){
		// cancelTimer and stopTimer make the same call.
		timerTaskFunction.stopTimer();
	}
	
	public void stopTimer(){
		timerTaskFunction.stopTimer();
		
	}
	public void resetTimer(){
		timerTaskFunction.resetTimer();
		
	}
	public static DBManager2 getMasterManager(Context context) {
		return DBManager2.getInstance(context);
	}

	/**
	 * convert DailyStepReport to StepInfo function
	 * 
	 * @param stepReport the daily report to convert
	 */
	private static StepInfo convertDailyStepReportToStepInfo(DailyStepReport stepReport) {
		// Only calories, distance, time and steps are copied; distance goes into the kilometer
		// field.
		StepInfo stepInfo = new StepInfo();
		stepInfo.setCalories(stepReport.getCalories());
		stepInfo.setKilometer(stepReport.getDistance());
		stepInfo.setTime(stepReport.getTimeRaw());
		stepInfo.setSteps(stepReport.getStep());

		return stepInfo;
	}

	public static void updateCurrentStepReport(final Context context, final StepInfo stepInfo, final WalkingSdkManager walkingSDKManager) {
		if (stepInfo != null && walkingSDKManager != null && context != null) {
			getMasterManager(context);
			// The caller's stepInfo time is overwritten with the current time in
			// DBManager2.dateFmt format, even when no active device is found below.
			stepInfo.setTime(DBManager2.dateFmt.format(new Date()));
			// With no active device connection, nothing is stored.
			if (walkingSDKManager.requestActiveDeviceConnection() != null) {
				getMasterManager(context).updateCurrentStepReport(stepInfo, walkingSDKManager.requestActiveDeviceConnection().getUuid());
			}

		}
	}

	/**
	 * Walks the reports from the last index down and stops once count reaches maxDay, so at most 7
	 * entries are written. With 10 reports, indices 9 to 3 are taken. Returns the last entry
	 * added, i.e. the lowest index reached, or null when there is no input or no report.
	 */
	public static StepInfo update7DayStepReport(final Context context, final WalkingSdkManager walkingSDKManager) {
		LogUtil.i(tag, "update7DayStepReportAsync");
		final int maxDay = 7;
		if (context != null && walkingSDKManager != null) {
			List<DailyStepReport> stepReport = MyUtilities.getOriDeviceStepReport(walkingSDKManager, context);
			if (stepReport != null) {
				String uuid = walkingSDKManager.requestActiveDeviceConnection().getUuid();
				LogUtil.i(tag, " update7DayStepReport stepReport.size() = " + stepReport.size() + " Uuid = " + uuid);
				int i;
				int count = 0;
				List<StepInfo> list = new ArrayList<StepInfo>();
				// The list is filled in reverse of the report order, so list.get(0) is the
				// report's final entry.
				for (i = stepReport.size() - 1; i >= 0; i--) {
					count++;
					list.add(convertDailyStepReportToStepInfo(stepReport.get(i)));
					Log.e("WristbandDatabase", stepReport.get(i).getTime_hr() + " " + stepReport.get(i).getStep() + " ");
					if (count >= maxDay) {
						break;
					}
				}
				// An empty report list leaves the store untouched and returns null.
				if (list.size() > 0) {
					getMasterManager(context).update7DayStepReport(list, uuid);
					LogUtil.i(tag, "update7DayStepReport Find the data list.size() " + list.size());
					return list.get(list.size() - 1);
				} else {
					LogUtil.i(tag, "update7DayStepReport Not Find the data");
				}
			}
		}
		return null;
	}

	/**
	 * Inserts a test device with uuid PHONE, then 365 consecutive days of step and sleep rows,
	 * starting from the fixed calendar time set below.
	 */
	public static void addTestDataToDB0(Context context) {
		LogUtil.i(tag, "For testing addTestDataToDB");
		DBManager db = DBManager.getInstance(context);
		Device device = new Device();
		device.setUuid(UUID);
		device.setAddress("C1:C2:C3:C4:C5");
		device.setDeviceType(1);
		device.setDisplayName(UUID);
		device.setIsActive(0);
		device.setLastUpdated(new Date());
		device.setMode("mode");
		device.setSerialNo("NO1");

		db.insertDevice(device);
		Calendar c = Calendar.getInstance();
		// Calendar.set leaves the seconds and milliseconds from the current time, so row
		// timestamps differ between runs.
		c.set(2014, 0, 1, 3, 0);
		Random r = new Random();
		for (int i = 0; i <365; i++) {
			// One coin flip per day picks a whole profile: true gives 5000 steps, calories 1000, 7
			// sleep hours and efficiency 90; false gives 10000 steps, calories 2200, 5 sleep hours
			// and efficiency 70.
			boolean flag = r.nextBoolean();

			StepDaily stepDaily = new StepDaily();
			stepDaily.setDate(c.getTime());
			stepDaily.setCalories(flag ? 1000F : 2200F);
			stepDaily.setDeviceType(1);
			stepDaily.setHour(flag ? 0.5f : 2f);
			stepDaily.setIsComplete(1);
			stepDaily.setSteps(flag ? 5000L : 10000L);
			stepDaily.setStepType(0);
			stepDaily.setUuid(UUID);
			db.insertStepDaily(stepDaily);

			SleepDaily sleepDaily = new SleepDaily();
			sleepDaily.setDate(c.getTime());
			sleepDaily.setInbedDuration(flag ? 8f : 6f);
			sleepDaily.setQualitySleepHours(flag ? 7f : 5f);
			sleepDaily.setSleepEfficiency(flag ? 90 : 70);
			sleepDaily.setSleepHours(flag ? 7f : 5f);
			sleepDaily.setTimeToFallInSleep(1f);
			sleepDaily.setTotalWakenDuration(.5f);
			sleepDaily.setTurns(flag ? 1 : 3);
			sleepDaily.setIsComplete(1);
			sleepDaily.setUuid(UUID);
			db.insertSleepDaily(sleepDaily);

			// Advances one day per iteration, so 365 iterations cover 365 consecutive dates.
			c.add(Calendar.DATE, 1);
		}
	}
	

	/**
	 * Inserts only the test device row, here named TEST, and obtains both database singletons; no
	 * daily rows are inserted.
	 */
	public static void  addTestDataToDB(Context context) {
		LogUtil.i(tag, "For testing addTestDataToDB");
		DBManager db = DBManager.getInstance(context);
		DBManager2.getInstance(context);
		Device device = new Device();
		device.setUuid(UUID);
		device.setAddress("C1:C2:C3:C4:C5");
		device.setDeviceType(1);
		device.setDisplayName("TEST");
		device.setIsActive(0);
		device.setLastUpdated(new Date());
		device.setMode("mode");
		device.setSerialNo("NO1");

		db.insertDevice(device);
		Calendar c = Calendar.getInstance();
		c.set(2014, 0, 1, 3, 0);
		Random r = new Random();
		r.nextBoolean();
	}

}
