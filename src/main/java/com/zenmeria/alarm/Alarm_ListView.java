/*
 * Serves two roles: a view holder for one alarm row, built by the six-widget constructor, and a
 * builder, built with a Context and DeviceType, that loads alarm settings from SharedPreferences
 * into two header groups, each holding half of the alarm slots. The static alarmValue holds the
 * slot count, 4 or 8, chosen by device type, and the adapter reads it to offset the second group's
 * slot indexes. For the standard type, setDataToAadpter reads four slots and writes defaults first
 * when none exist. For the MITAC type, defaultMaticSetting asks the wristband SDK for its alarm
 * profiles asynchronously, stores them by alarm type into eight slots, then rebuilds the lists and
 * signals the caller. Preference keys are a prefix followed by the slot index, such as "time5".
 */
package com.zenmeria.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.Alarm;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Alarm_ListView {
	/**
	 * Row widgets filled by the first constructor; the adapter keeps this object in the row's tag.
	 */
	TextView title;
	TextView subTitle;
	TextView timeView;
	Switch onOffButton;
	RelativeLayout backgorundLayout;
	TextView syncTextView;
	ImageView settingIcon;
	
	public Alarm_ListView(TextView subTitle,TextView timeView,
			Switch onOffButton, RelativeLayout backgorundLayout ,TextView syncTextView, ImageView settingIcon) 
	{
		this.subTitle = subTitle;
		this.timeView = timeView;
		this.onOffButton = onOffButton;
		this.backgorundLayout = backgorundLayout;
		this.syncTextView = syncTextView;
		this.settingIcon = settingIcon;
	}
	
	/**
	 * Builder state, set only by the second constructor; the holder constructor leaves these null.
	 */
	public Context context;
	private DeviceType deviceType;
	private HashMap<String, List<FooterElement>> childData;
    /**
     * GroupData holds every slot in index order; napChild and nightChild take its first and second
     * halves.
     */
    private List<FooterElement> GroupData;
    private List<FooterElement> napChild;
    private List<FooterElement> nightChild;
    private List<HeaderElement> Header;
	
	
	/**
	 * Per-slot sync states stored under shareSyncText plus the index: nthSync shows nothing,
	 * waitSync shows waiting text, doneSync shows success once.
	 */
	public static final int nthSync = 0;
	public static final int waitSync = 1;
	public static final int doneSync = 2;
	public static String SHARE_ALARM = "ALARM";
	public static String SHARE_ALARM_MITAC = "ALARM_MITAC";
	/**
	 * Static and shared by all instances, so the last constructor or MITAC list build sets it for
	 * everyone, including the adapter's index offsets.
	 */
	public static int alarmValue = 4;
	/**
	 * Key prefixes joined with a slot index, e.g. shareClkOn + 2 gives "clkIsOn2".
	 */
	public static String shareText = "text";
	public static String shareTime = "time";
	public static String shareClkOn = "clkIsOn";
	public static String shareSyncText = "sync";
	public static String checkFirst = "checkFirst";

	public Alarm_ListView(Context context ,DeviceType deviceType) {
		this.childData = new HashMap<String, List<FooterElement>>();
		this.GroupData = new ArrayList<FooterElement>();
		this.napChild = new ArrayList<FooterElement>();
		this.nightChild = new ArrayList<FooterElement>();
		this.Header = new ArrayList<HeaderElement>();
		this.context = context;
		this.deviceType = deviceType;
		
		
		// Compares numeric values, so a null deviceType falls to the four-slot case.
		if(deviceType != null && DeviceType.MITAC.getValue() == deviceType.getValue()){
			Alarm_ListView.alarmValue = 8;
		}else{
			Alarm_ListView.alarmValue = 4;
		}
	}
	
	/**
	 * Clears in place; the getters return these same objects, so any adapter given them sees empty
	 * lists until they are refilled.
	 */
	public void clearData(){
		this.Header.clear();
		this.childData.clear();
		this.GroupData.clear();
		this.napChild.clear();
		this.nightChild.clear();
	}
	
	/**
	 * Builds two headers and splits four slots from the standard preference file into them: slots
	 * 0 and 1 under the first title, 2 and 3 under the second.
	 */
	public void setDataToAadpter() {
		this.clearData();
		//Group Data
		HeaderElement afternoonHeader = new HeaderElement(context.getString(R.string.alarm_title1));
		HeaderElement eveningHeader = new HeaderElement(context.getString(R.string.alarm_title2));
		Header.add(afternoonHeader);
		Header.add(eveningHeader);

		//Child Data
		getAlarmDataLocal();
		//GroupData
		if(GroupData != null)
			Logger.log(GroupData.get(0).timeViewString + "GroupData.get(0)");
		if (GroupData != null) {
		    napChild.add(GroupData.get(0));
		    napChild.add(GroupData.get(1));
		    
		    nightChild.add(GroupData.get(2));
		    nightChild.add(GroupData.get(3));
        }

		childData.put(afternoonHeader.title, napChild);
		childData.put(eveningHeader.title, nightChild);
	}
	public HashMap<String, List<FooterElement>> getChildData(){
		return childData;
	}
	public List<HeaderElement> getHeader(){
		return Header;
	}
	
	/**
	 * A null or non-MITAC type selects the "ALARM" file.
	 */
	public SharedPreferences getSPByDeviceType(DeviceType deviceType){
		SharedPreferences settings;
		if(deviceType != null && deviceType.getValue() == DeviceType.MITAC.getValue()){
			settings = context.getSharedPreferences(SHARE_ALARM_MITAC, Context.MODE_PRIVATE);
		}else{
			settings = context.getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
		}
		return settings;
	}
	
	/**
	 * Rebuilds from the MITAC preference file with eight slots, four per group; a slot never
	 * stored defaults to "13:00", off and nthSync.
	 */
	public void createMitacAlarmListFromLocalSetting(){
		this.clearData();
		//Group Data
		HeaderElement afternoonHeader = new HeaderElement(context.getString(R.string.alarm_title1));
		HeaderElement eveningHeader = new HeaderElement(context.getString(R.string.alarm_title2));
		Header.add(afternoonHeader);
		Header.add(eveningHeader);
		
		//Child Data
		Alarm_ListView.alarmValue = 8;
		String[] subtitleArray = new String[Alarm_ListView.alarmValue];
		if(GroupData != null)
			GroupData.clear();
		SharedPreferences settings = getSPByDeviceType(DeviceType.MITAC);
		subtitleArray[0] = context.getString(R.string.mitac_alarm_subtitle1);
		subtitleArray[1] = context.getString(R.string.mitac_alarm_subtitle2);
		subtitleArray[2] = context.getString(R.string.mitac_alarm_subtitle3);
		subtitleArray[3] = context.getString(R.string.mitac_alarm_subtitle4);
		subtitleArray[4] = context.getString(R.string.mitac_alarm_subtitle5);
		subtitleArray[5] = context.getString(R.string.mitac_alarm_subtitle6);
		subtitleArray[6] = context.getString(R.string.mitac_alarm_subtitle7);
		subtitleArray[7] = context.getString(R.string.mitac_alarm_subtitle8);
		for(int i = 0; i < Alarm_ListView.alarmValue; i++){
			String time = settings.getString(shareTime + i, "13:00");
			Boolean clkOn = settings.getBoolean(shareClkOn + i, false);
			int syncValue = settings.getInt(shareSyncText + i, nthSync);
			FooterElement footer = new FooterElement(subtitleArray[i], time, clkOn, syncValue);
			GroupData.add(footer);
		}
		//GroupData
		if (GroupData != null) {
		    napChild.add(GroupData.get(0));
		    napChild.add(GroupData.get(1));
		    napChild.add(GroupData.get(2));
		    napChild.add(GroupData.get(3));
		    nightChild.add(GroupData.get(4));
		    nightChild.add(GroupData.get(5));
		    nightChild.add(GroupData.get(6));
		    nightChild.add(GroupData.get(7));
		}
		childData.put(afternoonHeader.title, napChild);
		childData.put(eveningHeader.title, nightChild);
	}
    /**
     * Refills GroupData with four slots from the standard file; a missing time defaults to "13:00"
     * and a missing on/off flag to false.
     */
    private void getAlarmDataLocal()
    {
		GroupData.clear();
		SharedPreferences settings = getSPByDeviceType(DeviceType.IDT); 
        // No stored time for slot 0 is taken to mean the file was never written, so defaults are
        // stored before reading.
        if (settings.getString(shareTime + "0", "empty") == "empty") 
            defaultSetting(context);
		String[] subtitleArray = new String[4];
		
		subtitleArray[0] = context.getString(R.string.alarm_subtitle1);
		subtitleArray[1] = context.getString(R.string.alarm_subtitle2);
		subtitleArray[2] = context.getString(R.string.alarm_subtitle3);
		subtitleArray[3] = context.getString(R.string.alarm_subtitle4);
		
		Set<String> timeSet = new HashSet<String>(); 
		String stringFirstTime = "13:00";
		String stringSecondTime = "13:20";
		timeSet.add(stringFirstTime);
		timeSet.add(stringSecondTime);
		
		for(int i = 0; i < subtitleArray.length; i++)
		{
			String time = settings.getString(shareTime + i, stringFirstTime);
			Boolean clkOn = settings.getBoolean(shareClkOn + i, false);
			int syncValue = settings.getInt(shareSyncText + i, nthSync);
			FooterElement footer = new FooterElement(subtitleArray[i], time, clkOn, syncValue);
			GroupData.add(footer);
        }
		Logger.log("GroupData.size() " + GroupData.size());
	}
	public void setMitacDataToAadpter(final AlarmMainFragment.GetMitacAlarmEvent getMitacAlarmEvent){
		this.defaultMaticSetting(context,getMitacAlarmEvent);
	}
		
	/**
	 * Asynchronous: the callback writes only on error code 0 with a non-empty list; otherwise
	 * nothing is stored, the lists are not rebuilt and finish is not called.
	 */
	public void defaultMaticSetting(final Context context,final AlarmMainFragment.GetMitacAlarmEvent getMitacAlarmEvent)
	{
		WalkingSdkManager.instance().requestAlarmProfiles(new WristbandCallBack<List<Alarm>>() {
			
			// Stores a zero-padded "HH:mm" time and the enable flag for one slot; its sync key is
			// left as it was.
			private void setPreferencesByOrder(SharedPreferences.Editor PE , Alarm alarm , int order){
				PE.putString(shareTime + order, format(alarm.getHour() , alarm.getMinute()));
				PE.putBoolean(shareClkOn + order, alarm.isEnable());
			}
			
			@Override
			public void callback(int errorCode, List<Alarm> alarms) {
				if(errorCode == 0 && alarms != null && !alarms.isEmpty()){
					SharedPreferences settings = getSPByDeviceType(DeviceType.MITAC);
					SharedPreferences.Editor PE = settings.edit();
					// Collects each alarm as hour:minute and enable flag only for the log line
					// below.
					StringBuffer stringBuffer = new StringBuffer();
					for(int i = 0 ; i < alarms.size() ; i++){
						Alarm alarm = alarms.get(i);
						Alarm.AlarmType type = alarm.getAlarmType();
						stringBuffer.append(alarm.getHour()).append(":")
								.append(alarm.getMinute()).append(" ")
								.append(alarm.isEnable()).append(",");
						// Afternoon types fill slots 0 to 3 and night types 4 to 7, so each kind
						// lands in its own group; a type with no case is skipped.
						switch(type){
						case SLEEP_AFTERNOON_WAKEUP_ALARM:
							setPreferencesByOrder(PE,alarm,1);
							break;
						case SLEEP_AFTERNOON_ALARM:
							setPreferencesByOrder(PE,alarm,0);
							break;
						case SLEEP_HOLIDAY_AFTERNOON_ALARM:
							setPreferencesByOrder(PE,alarm,2);
							break;
						case SLEEP_HOLIDAY_AFTERNOON_WAKEUP_ALARM:
							setPreferencesByOrder(PE,alarm,3);
							break;
						case SLEEP_NIGHT_ALARM:
							setPreferencesByOrder(PE,alarm,4);
							break;
						case SLEEP_NIGHT_WAKEUP_ALARM:
							setPreferencesByOrder(PE,alarm,5);
							break;
						case SLEEP_HOLIDAY_NIGHT_ALARM:
							setPreferencesByOrder(PE,alarm,6);
							break;
						case SLEEP_HOLIDAY_NIGHT_WAKEUP_ALARM:
							setPreferencesByOrder(PE,alarm,7);
							break;
						}
					}
					Logger.log("alarmString==========>" + stringBuffer.toString());
					// Committed before the rebuild, which re-reads these values from the same
					// file.
					PE.commit();
					
					createMitacAlarmListFromLocalSetting();
					if(getMitacAlarmEvent != null){
						getMitacAlarmEvent.finish();
					}
				}
			}
		});
	}

    public static int getAlarmValue() 
    {
    	return Alarm_ListView.alarmValue;
    }
	/**
	 * Writes defaults to the standard file; the loop runs to alarmValue but only indexes below 4
	 * have defaults, so with alarmValue 8 slots 4 to 7 are left unwritten.
	 */
	public static void defaultSetting(Context context)
	{
		String[] timeDefault = { "13:00", "13:20", "23:00", "07:00" };
		boolean[] clkonOffDefault = { false, false , false, false};
		int[] syncDefault = { nthSync, nthSync, nthSync, nthSync};

		SharedPreferences settings = context.getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		for(int i = 0; i < Alarm_ListView.alarmValue; i++)
		{
			if(i <timeDefault.length){
				PE.putString(shareTime + i, timeDefault[i]);
				PE.putBoolean(shareClkOn + i, clkonOffDefault[i]);
				PE.putInt(shareSyncText + i, syncDefault[i]);
			}
		}
		PE.commit();
	}
	/**
	 * Pads single digits with a leading zero: hour 7, minute 5 gives "07:05"; 13 and 20 give
	 * "13:20".
	 */
	public static String format(int hour, int minute) 
	{
		StringBuilder hr=new StringBuilder();
		StringBuilder min=new StringBuilder();
		if (hour < 10) {hr.append("0");}
		hr.append(Integer.toString(hour));
		if (minute < 10) {min.append("0");}
		min.append(Integer.toString(minute));
		return hr + ":" + min;
	}
	
	/**
	 * A group header; its title is also the key for the group's rows in childData.
	 */
	static class HeaderElement 
	{
		String title;

		public HeaderElement(String title) 
		{
			super();
			this.title = title;
		}

		public String getTitle() 
		{
			return title;
		}

		public void setTitle(String title) 
		{
			this.title = title;
		}
	}

	/**
	 * Data for one alarm row; syncState holds one of nthSync, waitSync or doneSync, and the
	 * adapter unboxes onOffBtnBoolean when setting the switch.
	 */
	static class FooterElement 
	{
		String subTitleString;
		String timeViewString;
		Boolean onOffBtnBoolean;
		int syncState;

		public FooterElement(String subTitleString, String timeViewString,Boolean onOffBtnBoolean , int syncState) 
		{
			super();
			this.subTitleString = subTitleString;
			this.timeViewString = timeViewString;
			this.onOffBtnBoolean = onOffBtnBoolean;
			this.syncState = syncState;
		}

		public String getSubTitleString() 
		{
			return subTitleString;
		}

		public void setSubTitleString(String subTitleString) 
		{
			this.subTitleString = subTitleString;
		}

		public String getTimeViewString() 
		{
			return timeViewString;
		}

		public void setTimeViewString(String timeViewString) 
		{
			this.timeViewString = timeViewString;
		}

		public Boolean getOnOffBtnBoolean() 
		{
			return onOffBtnBoolean;
		}

		public void setOnOffBtnBoolean(Boolean onOffBtnBoolean) 
		{
			this.onOffBtnBoolean = onOffBtnBoolean;
		}

		public int getSyncState() 
		{
			return syncState;
		}

		public void setSyncState(int syncState) 
		{
			this.syncState = syncState;
		}
	}

}
