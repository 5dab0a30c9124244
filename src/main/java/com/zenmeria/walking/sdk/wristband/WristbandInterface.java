package com.zenmeria.walking.sdk.wristband;

import android.content.Context;
import android.text.format.Time;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.OTAUpgradeCallBack;
import com.zenmeria.walking.sdk.WristbandAdapter;
import com.zenmeria.walking.sdk.data.Profile;

import java.util.List;

/**
 * 穿戴裝置的共用介面：掃描、連線、裝置資訊、睡眠、鬧鐘、計步、心率、使用者設定與OTA。
 */
public interface WristbandInterface {

	/**
	 * Connection states returned by getConnectionState. Only UNKNOW is negative; the others rise
	 * from 0 to 4. A check written as >= STATE_CONNECTED therefore also accepts SYNCING (4 >= 3),
	 * and > STATE_DISCONNECTED also accepts SEARCHING and CONNECTING.
	 */
	public static final int STATE_UNKNOW = -1;

	public static final int STATE_DISCONNECTED = 0;

	/**
	 * Scanning started by startScan, during which found devices are collected for getScanDevices.
	 */
	public static final int STATE_SEARCHING = 1;

	/**
	 * A connect(address) call has been issued but the link is not yet established.
	 */
	public static final int STATE_CONNECTING = 2;

	public static final int STATE_CONNECTED = 3;

	public static final int STATE_SYNCING = 4;

	/**
	 * init wristband class
	 */
	public void init();

	/**
	 * release wristband class
	 */
	public void destory();

	/**
	 * 设置Wristband 适配器
	 */
	public void setWristbandAdapter(WristbandAdapter wristbandAdapter);

	/* ---------------------
	 *
	 * Connect/Disconnect interface.
	 *
	 * ---------------------
	 */

	/**
	 * Start scan Wristband devices.
	 * Add scan devices to a list.
	 */
	public void startScan();

	/**
	 * Stop scan Wristband devices.
	 */
	public void stopScan();

	/**
	 * Return scan Wristband devices.
	 *
	 * @return List<WristbandDevice>
	 */
	public List<WristbandDevice> getScanDevices();

	/**
	 * Return target device
	 *
	 * @return WristbandDevice
	 */
	public WristbandDevice getConnectedDevice();

	/**
	 * 设置要连线的wristband device
	 *
	 * @param ed wristband device
	 */
	public void setConnectedDevice(WristbandDevice ed);

	/**
	 * Change to inactive state
	 */
	public void disconnect();

	/**
	 * 连接上targetDevice装置
	 *
	 * @param address Mac address
	 */
	public void connect(String address);

	/**
	 * Get connect state. 穿戴装置的连线状态
	 *
	 * @return one of the STATE_* values
	 */
	public int getConnectionState();

	/**
	 * Return this wristband DeviceType
	 */
	public DeviceType getDeviceType();

	/**
	 * 是否需要自動重新連接
	 *
	 * @param enable true,开启；false,关闭；
	 */
	public void enableAutoReconnect(boolean enable);

	/* ---------------------
	*
	* Device interface
	*
	* ---------------------
	*/

	/**
	 * 請求band實體UId
	 *
	 * @param backcall <?>返回此次接收到的資料
	 */
	public void requestUID(WristbandCallBack<Integer> backcall);

	/**
	 * request wristband identifier
	 *
	 * @param backcall returns IdentifierInString, UID格式
	 */
	public void getDeviceIdentifierInString(WristbandCallBack<String> backcall);

	/**
	 * 更新band實體UId
	 *
	 * @param iUid 該使用者的編號
	 */
	public void setUID(int iUid);

	/**
	 * 更新band實體Name
	 *
	 * @param name 藍芽模組名稱
	 */
	public void updateDeviceName(String name);

	/**
	 * Use this method to retreive the firmware RAM size in use.
	 *
	 * @param success Callback contain String.
	 *                String formats hex need to transform in String.
	 */
	public void requestFirmwareRAMSize(WristbandCallBack<String> success);

	/**
	 * 取得目前手環電量
	 */
	public void requestBatteryLevel(WristbandCallBack<Integer> backcall);

	/**
	 * 設定手環時間與時區
	 *
	 * @param date
	 * @param timeZone time zone o'clock
	 * @param useDST   is currently on DST
	 */
	public void setTime(Time date, int timeZone, boolean useDST);

	/**
	 * 立即要求手环同步目前时间，并传回目前时间值。
	 */
	public void requestCurrentDate(WristbandCallBack<Time> backcall);

	/* ---------------------
	*
	* Device interface end.
	*
	* ---------------------
	*/


	/* ----------
	* 5.2	打开/关闭 睡眠监控
	* ----------
	*/

	/**
	 * 开启睡眠監控模式
	 */
	public void startSleepMonitor();

	/**
	 * 取得目前是否在休眠模式
	 *
	 * @param backcall true, 睡眠模式已开启；false, 睡眠模式已关闭
	 */
	public void requestSleepStatus(WristbandCallBack<Boolean> backcall);

	/**
	 * 关闭睡眠監控模式
	 */
	public void stopSleepMonitor();

	/* ---------------------
	*
	* 5.2	打开/关闭 睡眠监控 end
	*
	* ---------------------
	*/


	/* ---------------------
	*
	* 5.3	获取睡眠数据
	*
	* ---------------------
	*/
	public void requestSleeps(WristbandCallBack<List<Sleep>> backcall);

	/* ---------------------
	*
	* 5.3	获取睡眠数据 end
	*
	* ---------------------
	*/


	/* ---------------------
	*
	* 5.5	闹钟设置
	*
	* ---------------------
	*/

	/**
	 * 获取所有闹钟资料
	 */
	public void requestAlarmProfiles(WristbandCallBack<List<Alarm>> backcall);

	/**
	 * 设置所有闹钟
	 *
	 * @param alarmArray
	 */
	public void updateAlarmProfiles(List<Alarm> alarmArray);

	/**
	 * 向WRISTBAND请求历史资料
	 */
	public void requestSteps(WristbandCallBack<List<Step>> backcall);

	/**
	 * Like requestSteps(backcall), but it asks only for the days listed in dateArray. The result
	 * still arrives through backcall, never as a return value.
	 */
	public void requestSteps(List<Time> dateArray, WristbandCallBack<List<Step>> backcall);

	/* ---------------------
	*
	* 5.5	闹钟设置 end
	*
	* ---------------------
	*/


	/* ---------------------
	*
	* 5.6	运动监控
	*
	* ---------------------
	*/

	/**
	 * Get WRISTBAND current steps and update
	 */
	public void requestCurrentSteps(WristbandCallBack<List<Step>> backcall);

	/**
	 * 开启运动监控
	 */
	public void startRealTimeSteps(WristbandCallBack<Step> backcall);

	/**
	 * 关闭运动监控
	 */
	public void stopRealTimeSteps();

	/* ---------------------
	*
	* 5.6	运动监控 end
	*
	* ---------------------
	*/


	/* ---------------------
	*
	* 5.7	心率数据活动
	*
	* ---------------------
	*/

	/**
	 * 开启心率侦测
	 *
	 * @param timeInSecond     侦测时间
	 * @param trainingType     training type
	 * @param callbackComplete callback contain MitacCPCEKG object on completion.
	 * @param callbackError    callback contain MitacCPCEKG object on error.
	 */
	public void startCPCEkg(int timeInSecond, MitacCPCEKG.TrainingType trainingType, WristbandCallBack<MitacCPCEKG> callbackComplete, WristbandCallBack<MitacCPCEKG> callbackError);

	/**
	 * 开启心率侦测
	 *
	 * @param timeInSecond   侦测时间
	 * @param callbackFinish callback contain MitacHRVEKG object on completion.
	 * @param callbackError  callback contain MitacHRVEKG object on error.
	 */
	public void startHRVEkg(int timeInSecond, WristbandCallBack<MitacHRVEKG> callbackFinish, WristbandCallBack<MitacHRVEKG> callbackError);

	/**
	 * 停止心率侦测
	 */
	public void stopEkg();

	/* ---------------------
	*
	* 5.7	心率数据活动 end
	*
	* ---------------------
	*/


	/* ---------------------
	*
	* 5.8	使用者设置
	*
	* ---------------------
	*/

	/**
	 * 取得使用者設定檔(年齡 性別 身高 體重)
	 */
	public void requestUserProfile(WristbandCallBack<Profile> backcall);

	/**
	 * 設定使用者設定檔(年齡 性別 身高 體重)
	 *
	 * @throws WristabndException
	 */
	public void updateUserProfile(Profile profile) throws WristabndException;

	/**
	 * get target setting
	 */
	public void requestTargetSettings(WristbandCallBack<Integer> backcall);


	/**
	 * 設定目標步數
	 *
	 * @param steps 目標步數
	 */
	public void setTargetSettings(int steps);

	/* ---------------------
	*
	* 5.8	使用者设置 end
	*
	* ---------------------
	*/


	/* ---------------------
	*
	* 5.9	OTA
	*
	* ---------------------
	*/

	/**
	 * update firmware version
	 * 固件版本更新
	 *
	 * @param callBack OTA upgrade callback
	 */
	public void otaUpgrade(Context context, String mitacUpdateFilePath, boolean dfu, final OTAUpgradeCallBack callBack);

	/**
	 * 固件版本
	 *
	 * @param backcall callback contain version string
	 */
	public void requestVersion(WristbandCallBack<String> backcall);

	/* ---------------------
	*
	* 5.9	OTA end
	*
	* ---------------------
	*/

	/**
	 * 请求系统目前信号质量(RSSI值)
	 */
	public void requestRSSI(WristbandCallBack<Integer> backcall);

	/**
	 * 请求系统产品序列号
	 */
	public void requestSerialNumber(WristbandCallBack<String> backcall);

}
