/*
 * Writes wristband step data into local storage under the active device's UUID, and runs a
 * periodic task through TimerTaskFunction. setTimer must come first: cancelTimer, stopTimer and
 * resetTimer all dereference the object it creates. update7DayStepReport reads the device's
 * reports, converts up to the newest seven and stores them through DBManager2. The test methods
 * insert fixed sample rows through DBManager.
 */
package com.zenmeria.WristbandSDK;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zenmeria.IDT_Wristband.DailyStepReport;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.SleepDaily;
import com.zenmeria.walking.sdk.data.StepDaily;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WristbandDatabase 
{	
	private static String tag="WristbandDatabase";
	/**
	 * Used as both the uuid and a display name for the test rows.
	 */
	private static String UUID="PHONE";
	private Activity act;
	public WristbandDatabase(Activity act)
	{
		this.act=act;
		
	}
	
	TimerTaskFunction timerTaskFunction;
	/**
	 * 60 * 5000 = 300000 ms, or five minutes; delayTime has the same value, and both go to
	 * TimerTaskFunction.setTimer.
	 */
	int updateTime=60*5000;
	int delayTime=60*5000;
	
	public void setTimer(Handler taskHandler)
	{
		// Each call makes a new TimerTaskFunction and replaces the reference without stopping the
		// previous one.
		timerTaskFunction=new TimerTaskFunction(act, taskHandler);
		timerTaskFunction.setTimer(updateTime, delayTime);
		timerTaskFunction.startTimer();
	}
	
	public void cancelTimer()
	{
		timerTaskFunction.stopTimer();
	}
	
	public void stopTimer()
	{
		timerTaskFunction.stopTimer();
	}
	
	public void resetTimer()
	{
		timerTaskFunction.resetTimer();
	}
	
	public static DBManager2 getMasterManager(Context context) 
	{
		return DBManager2.instance();
	}
	
	/**
	 * Saves the current step info for the active device.
	 * @param context
	 * @param stepInfo
	 * @param ownSDKManager
	 */
	public static void updateCurrentStepReport(final Context context,StepInfo stepInfo,WalkingSdkManager ownSDKManager)
	{
		// Any null argument returns without writing. Past this check the WalkingSdkManager
		// singleton is used, not ownSDKManager.
		if (stepInfo == null)
		{
			return;
		}
		if(ownSDKManager==null)
		{
			return;
		}
		if(context==null)
		{
			return;
		}
		
		// Overwrites the info's time with the current time in DBManager2's format before storing
		// it under the active device's uuid.
		stepInfo.setTime(DBManager2.instance().dateFmt.format(new Date()));
		if(WalkingSdkManager.instance().requestActiveDeviceConnection()!=null){
		DBManager2.instance().updateCurrentStepReport(stepInfo, WalkingSdkManager.instance().requestActiveDeviceConnection().getUuid());
		}
		
	}

	
	
	/**
	 * update the 7 Days's Step Report -- Database
	 * @param context
	 * @param ownSDKManager
	 */
	public static StepInfo update7DayStepReport(Context context,WalkingSdkManager ownSDKManager)
	{
		final int daySpace=7;
	
		Logger.log("update7DayStepReportAsync");
		
		if(context==null)
		{
			return null;
		}
		// Returns null when the context, SDK instance, report list, active connection or its uuid
		// is missing.
		if(WalkingSdkManager.instance()==null)
		{
			return null;
		}
		StepInfo returnStepInfo=null;
		//get the step report from the device
		List<DailyStepReport> stepReport = MyUtilities.getOriDeviceStepReport(WalkingSdkManager.instance(), context);
		if (stepReport == null)
			return null;
	
		
		List<StepInfo> stepInfos;
		//check the active device has a uuid
		if(WalkingSdkManager.instance().requestActiveDeviceConnection()!=null)
		{
			if(WalkingSdkManager.instance().requestActiveDeviceConnection().getUuid()!=null)
			{
			}else
			{
				return null;
			}
		}else
		{
			return null;
		}

		String Uuid=WalkingSdkManager.instance().requestActiveDeviceConnection().getUuid();
		
		Logger.log(" update7DayStepReport stepReport.size() = "+stepReport.size()+" Uuid = "+Uuid);
		
		stepInfos = new ArrayList<StepInfo>();
		int Count = 0;
		// Walks from the end of the list backwards. The break comes once Count reaches
		// daySpace, so up to 7 entries are kept. With 10 reports, indices 9 down to 3 are taken.
		for(int i=(stepReport.size()-1);i>=0;i--) {
			Count++;
			stepInfos.add(convertDailyStepReportToStepInfo(stepReport.get(i)));
			if (Count >= daySpace) {
				break;
			}
		}
		
		 // The last element added is the oldest kept report, because the loop walks backwards.
		 // With 10 reports, the returned info comes from index 3.
		 if (stepInfos.size() > 0) {
			 DBManager2.instance().update7DayStepReport(stepInfos,Uuid);
				Logger.log("update7DayStepReport Find the data list.size() "+stepInfos.size());
				returnStepInfo = stepInfos.get(stepInfos.size() -1);
		 }else
		 {
			 Logger.log("update7DayStepReport Not Find the data");
		 }
		
		return returnStepInfo;
		
	}

	/**
	 * Copies fields one to one; distance becomes kilometer and the raw time string is kept.
	 */
	private static StepInfo convertDailyStepReportToStepInfo(DailyStepReport stepReport) {
		StepInfo stepInfo = new StepInfo();
		
		stepInfo.setHour(stepReport.getHour());
		stepInfo.setCalories(stepReport.getCalories());
		stepInfo.setKilometer(stepReport.getDistance());
		stepInfo.setTime(stepReport.getTimeRaw());
		stepInfo.setSteps(stepReport.getStep());
		return stepInfo;
	}

	/*
	 * add test data
	 */
	public static void addTestDataToDB0(Context context) 
	{
		Logger.log("For testing addTestDataToDB");
		Device device = new Device();
		device.setUuid(UUID);
		device.setAddress("C1:C2:C3:C4:C5");
		device.setDeviceType(1);
		device.setDisplayName(UUID);
		device.setIsActive(0);
		device.setLastUpdated(new Date());
		device.setMode("mode");
		device.setSerialNo("NO1");
		
		DBManager.instance().insertDevice(device);
		
		
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds keep the values from getInstance().
		c.set(2014, Calendar.JANUARY, 1, 3, 0);
		
		Random random = new Random();
		
		for(int i=0;i<365;i++){
			// True gives 5000 steps, 1000 calories, 0.5 h and 8 h in bed; false gives 10000 steps,
			// 2200 calories, 2 h and 6 h in bed.
			boolean tf = random.nextBoolean();
			
			StepDaily stepDaily = new StepDaily();
			stepDaily.setDate(c.getTime());
			stepDaily.setCalories(tf?1000f:2200f);
			stepDaily.setDeviceType(1);
			stepDaily.setHour(tf?0.5f:2f);
			stepDaily.setIsComplete(1);
			stepDaily.setSteps(tf?5000L:10000L);
			stepDaily.setStepType(0);
			stepDaily.setUuid(UUID);
			DBManager.instance().insertStepDaily(stepDaily);
			
			SleepDaily sleepDaily = new SleepDaily();
			sleepDaily.setDate(c.getTime());
			sleepDaily.setInbedDuration(tf?8f:6f);
			sleepDaily.setQualitySleepHours(tf?7f:5f);
			sleepDaily.setSleepEfficiency(tf?90:70);
			sleepDaily.setSleepHours(tf?7f:5f);
			sleepDaily.setTimeToFallInSleep(1f);
			sleepDaily.setTotalWakenDuration(0.5f);
			sleepDaily.setTurns(tf?1:3);
			sleepDaily.setIsComplete(1);
			sleepDaily.setUuid(UUID);
			DBManager.instance().insertSleepDaily(sleepDaily);
			
			// Moving the calendar forward one day gives each row its own date.
			c.add(Calendar.DATE, 1);
		}
		
		
	}
	/**
	 * Inserts the same kind of inactive test device, named TEST, under the PHONE uuid.
	 */
	public static void addTestDataToDB(Context context) {
		
		Logger.log("For testing addTestDataToDB");
		Device device = new Device();
		device.setUuid(UUID);
		device.setAddress("C1:C2:C3:C4:C5");
		device.setDeviceType(1);
		device.setDisplayName("TEST");
		device.setIsActive(0);
		device.setLastUpdated(new Date());
		device.setMode("mode");
		device.setSerialNo("NO1");
		
		DBManager.instance().insertDevice(device);
		
		Calendar c = Calendar.getInstance();
		c.set(2014, Calendar.JANUARY, 1, 3, 0);
		
		Random random = new Random();
		
		random.nextBoolean();
	}
	
}
