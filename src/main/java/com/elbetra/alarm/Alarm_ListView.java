/*
 * Loads the four alarm slots from the "ALARM" shared preferences, writing defaults on first use,
 * and groups them under two headers for an expandable list. setDataToAadpter drives the flow: it
 * clears every collection, builds the two headers, and calls getAlarmDataLocal to turn each slot's
 * stored time, on flag and sync state into a FooterElement. It then puts elements 0 and 1 under
 * the first header and elements 2 and 3 under the second. Preference keys are the share* prefixes
 * plus the slot index, for example "time2", and EditClock writes the same "time" keys into the
 * same file.
 */
package com.elbetra.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenmeria.walking.sdk.util.LogUtils;
import com.ralbero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Alarm_ListView {
	/**
	 * These view references are set only by the six-argument constructor; the Context constructor
	 * leaves them null.
	 */
	Switch onOffButton;
	RelativeLayout backgorundLayout;
	TextView title;
	TextView subTitle;
	TextView timeView;
	TextView syncTextView;
	ImageView settingIcon;
	
	/**
	 * Maps each header title to its list of elements, so a repeated title would overwrite the
	 * earlier list.
	 */
	private HashMap<String, List<FooterElement>> childData;
	private List<FooterElement> GroupData;
	private List<FooterElement> napChild;
	private List<FooterElement> nightChild;
	private List<HeaderElement> Header;

	public Context context;
	
	/**
	 * Sync states stored under "sync" plus the slot index; defaultSetting writes 0, which is
	 * nthSync.
	 */
	public static final int nthSync = 0;
	public static final int waitSync = 1;
	public static final int doneSync = 2;
	
	public static String SHARE_ALARM = "ALARM"; 
	/**
	 * Number of slots read and written; the default arrays and the subtitle array hold exactly
	 * four entries, so a larger value would index past their ends.
	 */
	public static int alarmValue = 4 ;
	public static int alarmAMValue = 2 ;
	public static String shareText = "text";
	public static String shareTime = "time";
	public static String shareClkOn = "clkIsOn";
	public static String shareSyncText = "sync";
	public static String checkFirst = "checkFirst";
	
	/**
	 * Keeps row views only; the data collections and context stay null, so the data methods need
	 * an instance made with the Context constructor.
	 */
	public Alarm_ListView(TextView SubTitleView, TextView TimeView, Switch ButtonView, RelativeLayout layout, TextView SyncView, ImageView settingIcon){
		subTitle = SubTitleView;
		timeView = TimeView;
		onOffButton = ButtonView;
		backgorundLayout = layout;
		syncTextView = SyncView;
		this.settingIcon = settingIcon;
				
	}
	
	public Alarm_ListView(Context context) {
		childData = new HashMap<String, List<FooterElement>>();
		GroupData = new ArrayList<FooterElement>();
		napChild = new ArrayList<FooterElement>();
		nightChild = new ArrayList<FooterElement>();
		Header = new ArrayList<HeaderElement>();
		this.context = context;
	}
	
	
	public void clearData(){
		Header.clear();
		childData.clear();
		GroupData.clear();
		napChild.clear();
		nightChild.clear();
	}
	
	/**
	 * Rebuilds everything from preferences on each call, so the list and map handed out earlier by
	 * getHeader and getChildData are cleared and refilled in place.
	 */
	public void setDataToAadpter(){
		clearData();
		
		HeaderElement afternoonHeader = new HeaderElement(context.getString(R.string.alarm_title1));
		HeaderElement eveningHeader = new HeaderElement(context.getString(R.string.alarm_title2));

		Header.add(afternoonHeader);
		Header.add(eveningHeader);

		getAlarmDataLocal();
		
		LogUtils.d("GroupData.get(0)", GroupData.get(0).timeViewString+"GroupData.get(0)");

		// first two alarms are naps, last two are night alarms
		if (GroupData != null){
			napChild.add(GroupData.get(0));
			napChild.add(GroupData.get(1));
	
		
			nightChild.add(GroupData.get(2));
			nightChild.add(GroupData.get(3));
		}
		// The map is keyed by header title, so a lookup with the alarm_title1 string returns the
		// two nap elements.
		childData.put(afternoonHeader.title, napChild);
		childData.put(eveningHeader.title, nightChild);
		
	}
	public HashMap<String, List<FooterElement>> getChildData() {
		return childData;
	}
	
	public List<HeaderElement> getHeader() {
		return Header;
	}
	
	/**
	 * Reads each slot with the fallbacks "13:00", false and 0 and pairs it with the subtitle at
	 * the same index, so GroupData ends with alarmValue elements in slot order.
	 */
	private void getAlarmDataLocal(){
		
		GroupData.clear();
		SharedPreferences settings = context.getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
		// When slot 0 has no stored time, getString hands back the "empty" default, and
		// defaultSetting writes every slot before anything is read.
		if(settings.getString(shareTime+0, "empty") == "empty"){
			defaultSetting(context);
		}
		
		String[] subtitleArray = new String[]{context.getString(R.string.alarm_subtitle1), context.getString(R.string.alarm_subtitle2), context.getString(R.string.alarm_subtitle3), context.getString(R.string.alarm_subtitle4)};

		Set<String> t = new HashSet<String>();
		t.add("13:00");
		t.add("13:20");
		
		for(int i = 0; i < alarmValue; i++ ){
			String time = settings.getString(shareTime+i, "13:00");
			
			Boolean clkOn = settings.getBoolean(shareClkOn+i, false);
			int syncValue = settings.getInt(shareSyncText+i, 0);
			
			FooterElement element = new FooterElement(subtitleArray[i], time, clkOn,  syncValue);
			GroupData.add(element);
		}

		Log.d(GroupData.size()+"", "GroupData.size() ");
	}


	
	/**
	 * Overwrites every slot with the default time, off and unsynced; commit writes synchronously,
	 * so the reads that follow in getAlarmDataLocal already see these values.
	 */
	public static void defaultSetting(Context context){
		
		String[] timeDefault = new String[]{"13:00", "13:20", "23:00", "07:00"};
		boolean[] clkonOffDefault = new boolean[]{false, false, false, false};
		int[] syncDefault = new int[]{0,0,0,0};
		
		SharedPreferences settings = context.getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE=settings.edit();
		
		for(int i = 0; i < alarmValue; i++ ){
			PE.putString(shareTime+i,timeDefault[i]);
			PE.putBoolean(shareClkOn+i,clkonOffDefault[i]);
			PE.putInt(shareSyncText+i, syncDefault[i]);
		}
		
		PE.commit();
	}
	

	/**
	 * Zero-pads each part to two digits: format(7, 5) gives "07:05" and format(13, 20) gives
	 * "13:20".
	 */
	public static String format(int hour,int minutes){
		
		StringBuilder nowString1=new StringBuilder(); 
		StringBuilder nowString2=new StringBuilder(); 		
		if(hour<10)
			nowString1.append("0");
		nowString1.append(Integer.toString(hour));					
		if(minutes<10)
			nowString2.append("0");
		nowString2.append(Integer.toString(minutes));
		String nowtime =nowString1+":"+nowString2;
		
		return nowtime;
	}
	
	/**
	 * Section title for one group; as a non-static inner class it is created through an
	 * Alarm_ListView instance.
	 */
	class HeaderElement {
		String title;
		public HeaderElement(String title) {
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}




	/**
	 * Display values for one alarm slot; syncTextView holds the stored sync state number, not a
	 * view.
	 */
	class FooterElement{
	
		String subTitleString;
		String timeViewString;
		Boolean onOffBtnBoolean;
		int syncTextView;
		
		public FooterElement(String subTitle, String text, Boolean bool, int syncTextView){
			this.subTitleString = subTitle;
			this.timeViewString = text;
			this.onOffBtnBoolean = bool;
			this.syncTextView = syncTextView;
		}
		
		public String getSubTitleString() {
			return subTitleString;
		}
		public void setSubTitleString(String subTitleString) {
			this.subTitleString = subTitleString;
		}
		public String getTimeViewString() {
			return timeViewString;
		}
		public void setTimeViewString(String timeViewString) {
			this.timeViewString = timeViewString;
		}
		public Boolean getOnOffBtnBoolean() {
			return onOffBtnBoolean;
		}
		public void setOnOffBtnBoolean(Boolean onOffBtnBoolean) {
			this.onOffBtnBoolean = onOffBtnBoolean;
		}
		public int getSyncTextView() {
			return syncTextView;
		}
		public void setSyncTextView(int syncTextView) {
			this.syncTextView = syncTextView;
		}
	}
}
