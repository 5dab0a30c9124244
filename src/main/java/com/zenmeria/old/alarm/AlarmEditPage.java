/*
 * Lets the user edit four alarm times kept in the "ALARM" SharedPreferences under keys suffixed 0
 * to 3. It shows them as an expandable list of two groups: slots 0–1 under the first header, slots
 * 2–3 under the second. Tapping a row opens a time picker. A confirmed time is written back as
 * "time"+slot with the sync marker, then refresh re-reads the preferences and redraws. setData
 * must run before the adapter is built, because the adapter keeps the very header list and child
 * map that setData later clears and refills in place.
 */
package com.zenmeria.old.alarm;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenmeria.alarm.Alarm_ListView;
import com.zenmeria.alarm.Alarm_list;
import com.zenmeria.alarm.Header;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmEditPage extends BaseFragment{
	/**
	 * Shared by reference with the adapter; setData refills these in place so the adapter sees
	 * each reload.
	 */
	List<Header> _listDataHeader;
	HashMap<String, List> _listDataChild;
	ExpandableListView expandableListView;
	FirstPageListAdapter adapter;
	TextView completed;
	/**
	 * True only while a picker's choice may still be saved; see showTimePicker.
	 */
	boolean flag;
	/**
	 * Last time text formatted from the picker, or the original time after Cancel.
	 */
	String timestring;
	List<Alarm_list> getDatafromSP,alarm_list;
	static final String afternoon = "午睡时间";
	static final String evening = "夜眠时间";
	int hour = 12;
	int minute = 30;
	/**
	 * Set to 1 when the last load found a slot with no stored type, and to 0 after a full load.
	 */
	int useDef = 0;
	
	/**
	 * Preferences file name shared by the save and load paths.
	 */
	public static String SHARE_ALARM = "ALARM";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alarm_edit, container, false);
		
		// Fills the header list and child map first, since the adapter built next takes these
		// references.
		setData();
		
		adapter = new FirstPageListAdapter(getActivity(), _listDataHeader, _listDataChild);
		expandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
		expandableListView.setAdapter(adapter);
		// Returning true marks the click handled, so a tap on a header neither collapses nor
		// expands it.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            public boolean onGroupClick(ExpandableListView parent , View v, int groupPosition,
			long id){
			Logger.log("clicked1");
        	return true;
            }});
        
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
            	public boolean onChildClick(ExpandableListView parent, View v,
            			int groupPosition, int childPosition,long id  )
            	{
            	Logger.log("clicked");
            	// Group and row are turned into a slot number: group 0 uses the row as the slot,
            	// group 1 adds 2.
            	if(groupPosition == 0)
            	{
            		// The cast is needed because the child map holds raw Lists.
            		Alarm_list alarm = (Alarm_list) _listDataChild.get(_listDataHeader.get(groupPosition).name).get(childPosition);
            		showTimePicker(alarm.getHour(),alarm.getMinutes(),childPosition );
            		
            	}
            	else if(groupPosition == 1)
            	{
            	Alarm_list alarm = (Alarm_list) _listDataChild.get(_listDataHeader.get(groupPosition).name).get(childPosition);
            	Logger.log("group Click");
            	// Second row of the second group: 1 + 2 gives slot 3, so the save goes to "time3".
            	showTimePicker(alarm.getHour(),alarm.getMinutes(),childPosition+2);
            	}
            	
				// Returning false leaves the click unconsumed for the list's own handling.
				return false;
            	}
    	});
        // Runs after setAdapter, because it reads the group count from the adapter.
        expandAllItem();
        completed = (TextView) v.findViewById(R.id.editClockDone);
		completed.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				getActivity().getFragmentManager().popBackStack();
			}
		});
		return v;
	}
	private void saveAlarm_setTime(String timeString,int Position)
	{
		// commit writes synchronously, so the refresh that follows reads the new time back.
		SharedPreferences settings = getActivity().getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.putString("time"+Position,timeString);
		// The slot is also flagged with Alarm_ListView.waitSync, so other code can tell it has
		// changed since the last sync.
		PE.putInt("sync"+Position,Alarm_ListView.waitSync);
		PE.commit();
	}
	/**
	 * flag is true from the dialog's opening until Cancel or the next onTimeSet. Done has the
	 * dialog report its chosen time to onTimeSet, which stores it while flag is true.
	 */
	private void showTimePicker(int _hour, int _minute,final int Position)
	{
		// Final copies of the starting time, which the Cancel handler uses to restore timestring.
		final int hr=_hour,min=_minute;
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity()
				,TimePickerDialog.THEME_HOLO_DARK,
				new TimePickerDialog.OnTimeSetListener()
				{

					@Override
					public void onTimeSet(TimePicker timePicker,
							int selectedHour, int selectedMinute) {
						// timestring is updated on every call, but it is stored only while flag is
						// set.
						timestring = format(selectedHour,selectedMinute);
						if(flag)
						{
							Logger.log("ONTIMESET "+timestring);
							saveAlarm_setTime(timestring,Position);
							
							// Clearing flag before refresh means any further onTimeSet from this
							// dialog stores nothing.
							flag=false;
							refresh();
						}
					}
					
				}, _hour, _minute, false);
		timePickerDialog.setTitle(getActivity().getString(R.string.alarm_editalarmtitle));
		timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.done),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE)
						{
							((TimePickerDialog) dialog).onClick(dialog, which);
						}
					}
		});
		timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_NEGATIVE)
						{
							// Cancel clears flag, so a later onTimeSet from this dialog saves
							// nothing, and resets timestring to the time the dialog opened with.
							flag=false;
							timestring=format(hr,min);
						}
					}
		});
		// Set before show, since newer platforms send Done straight to onTimeSet.
		flag=true;
		timePickerDialog.show();
		
	}
	/**
	 * Pads each part to two digits and joins them with a colon: format(7, 5) gives "07:05" and
	 * format(13, 30) gives "13:30".
	 */
	public String format(int hour, int minute)
	{
		StringBuilder hr = new StringBuilder(); 
		StringBuilder min = new StringBuilder();
		if(hour <10)
		{
			hr.append("0");
		}
		hr.append(Integer.toString(hour));
		if(minute < 10)
		{
			min.append("0");
			
		}
		min.append(Integer.toString(minute));
		return hr+":"+min;
	}
	/**
	 * Reads straight from the page's header list and child map, keyed by header name, so it
	 * reflects each setData reload.
	 */
	public class FirstPageListAdapter extends BaseExpandableListAdapter
	{
		private Context _context;
	    private List<Header> _listDataHeader; // header titles
	    
	    // child data in format of header title, child title
	    private HashMap<String, List> _listDataChild;
	    boolean[] mutualOnOff;
	 
	    public FirstPageListAdapter(Context context, List listDataHeader,
	    		HashMap<String, List> listChildData)
	    {
	    	this._context = context;
	        this._listDataHeader = listDataHeader;
	        this._listDataChild = listChildData;
	        mutualOnOff = new boolean[4];
	    }
	
		@Override
		public int getGroupCount() {
			if(_listDataHeader == null) return 0;
			
			return this._listDataHeader.size();
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			
			if(_listDataHeader == null) return 0;
			
			Header header = _listDataHeader.get(groupPosition);
			if(header == null) return 0;
			
			String key = header.name;
			
			// A header with no list in the map reports no rows, which is what happens when no
			// alarm data was stored.
			if(_listDataChild.get(key) == null) return 0;
			
			return this._listDataChild.get(key).size();
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			
			return _listDataHeader == null ? 
					null : _listDataHeader.get(groupPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			if(_listDataHeader == null) return null;
			
			Header header = this._listDataHeader.get(groupPosition);
			if(header == null) return null;
			
			String key = header.name;
			if(_listDataChild.get(key) == null) return null;
			
			return this._listDataChild.get(key).get(childPosition);
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			
			// Every id is 0, which fits because hasStableIds reports false.
			return 0;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return 0;
		}
		
		@Override
		public boolean hasStableIds() {
			
			return false;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			
			Header header = (Header)getGroup(groupPosition);
			// Recycled header views are reused and only their title text is reset.
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.header, null);
			}
			if(header != null)
			{
				TextView title = (TextView) convertView.findViewById(R.id.faq_question);
				title.setText(header.name);
				
		
			}
			
			
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			 Alarm_list alarm_list = (Alarm_list) getChild(groupPosition,childPosition);
			 Handler h;
			 // A new row view gets a holder with its two text views, stored in the tag so a
			 // recycled row skips the lookups.
			 if(convertView == null)
			 {
				 LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 convertView = inflater.inflate(R.layout.alarm_listview_test,null);
				 h = new Handler((TextView) convertView.findViewById(R.id.userNameETV),(TextView) convertView.findViewById(R.id.TextView04));
				
				 convertView.setTag(h);
			 }
			 else
			 {
				 h = (Handler)convertView.getTag();
			 }
			 h.alarm.setText(format(alarm_list.hour,alarm_list.minutes));
			 h.alarm.setFocusable(false);
			 // The hint is chosen by position from resources, not from the stored text: slots 0–3
			 // show subtitles 1–4.
			 if(groupPosition == 0)
			 {
				 if(childPosition == 0)
				 h.hints.setText(getActivity().getString(R.string.alarm_subtitle1));
				 else
				 h.hints.setText(getActivity().getString(R.string.alarm_subtitle2));
			 }
			else
			{
				if(childPosition ==0)
				h.hints.setText(getActivity().getString(R.string.alarm_subtitle3));
				else
				h.hints.setText(getActivity().getString(R.string.alarm_subtitle4));
			}
			h.hints.setFocusable(false);
			
			// Uses the same group-to-slot mapping as the click handler.
			if(groupPosition == 0)
			mutualOnOff[childPosition] = true;
			else
			mutualOnOff[childPosition + 2] = true;
			
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			
			return true;
		}
		
		/**
		 * Row holder: the time text and the hint text of one alarm row.
		 */
		class Handler
		{
			public TextView alarm;
			public TextView hints;
			public Handler(TextView alarm, TextView hints)
			{
				
				this.alarm = alarm;
				this.hints = hints;
			}
			public void setUnSyncText()
			{
				
			}
		}
	
	
	}
	
	
	/**
	 * Opens every group; with header clicks consumed above, the groups stay open.
	 */
	private void expandAllItem()
	{
		int count = expandableListView.getExpandableListAdapter().getGroupCount();
		for(int i = 0; i < count; i++)
		{
			expandableListView.expandGroup(i);
		}
	}
	/**
	 * Detaching and attaching the fragment tagged "toAlarm" rebuilds its view so it shows the new
	 * time. This page then reloads its own data and tells the adapter to redraw.
	 */
	private void refresh()
	{
		Fragment frg = getFragmentManager().findFragmentByTag("toAlarm");
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(frg);
		ft.attach(frg);
		ft.commit();
		setData();
		
		if(adapter !=null)
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Clears and refills the existing collections instead of replacing them, keeping the adapter's
	 * references valid. Headers are always added; rows are added only when all four slots load.
	 */
	private void setData()
	{
		Logger.log("setData()");
		if(_listDataHeader == null) {
			_listDataHeader = new ArrayList<Header>();
			_listDataChild = new HashMap<String, List>();
		} else {
			_listDataHeader.clear();
			_listDataChild.clear();
		}
		
		Header afternoonHeader = new Header(getActivity().getString(R.string.alarm_title1));
		Header eveningHeader = new Header(getActivity().getString(R.string.alarm_title2));
		
		_listDataHeader.add(afternoonHeader);
		_listDataHeader.add(eveningHeader);
		
		
		List<String> afternoonSubData = new ArrayList<String>();
		List<Alarm_list> afternoonList = new ArrayList<Alarm_list>();
		List<Alarm_list> eveningList = new ArrayList<Alarm_list>();
		getDatafromSP = getAlarmData();
		if(getDatafromSP!=null){
		Logger.log("have a");
		for(int i = 0; i < getDatafromSP.size(); i++)
		{
			Logger.log(getDatafromSP.get(i).type.toString());
			// Slots 0 and 1 go to the first group and every later slot to the second, matching the
			// click mapping.
			if(i!=0 && i!=1)
			eveningList.add(getDatafromSP.get(i));
			else
		    afternoonList.add(getDatafromSP.get(i));
		}
			_listDataChild.put(afternoonHeader.name,afternoonList);
			_listDataChild.put(eveningHeader.name,eveningList);
		}
			
		
	}
	/**
	 * Builds one Alarm_list per slot 0–3 from preferences and returns null as soon as a slot has
	 * no stored type. A malformed time or an unknown type name throws instead of being skipped.
	 */
	private List<Alarm_list> getAlarmData()
	{
		List<Alarm_list> alarms = new ArrayList<Alarm_list>();
		SharedPreferences settings = getActivity().getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
	
		for(int i=0;i<4;i++)
		{	
			String storedType = settings.getString("Type"+i,"DefValue");
			String text = settings.getString("text"+i,"FirstTimefromAPI");
			// Identity checks detect that the default value was returned
			if(storedType == "DefValue")
			{
				useDef=1;
				alarms=null;
				return alarms;
			}
				// On the first read without labels, this seeds text0-3 from resources and reads
				// this slot's label back.
				if(text == "FirstTimefromAPI")
				{
					SharedPreferences.Editor PE = settings.edit();
					Logger.log("FirstTimefromAPI");
					PE.putString("text0",getActivity().getString(R.string.alarm_subtitle1));
					PE.putString("text1",getActivity().getString(R.string.alarm_subtitle2));
					PE.putString("text2",getActivity().getString(R.string.alarm_subtitle3));
					PE.putString("text3",getActivity().getString(R.string.alarm_subtitle4));
					PE.commit();
					text = settings.getString("text"+i,"FirstTimefromAPI");
				}
				
				 
		
	
			// Reaching this line means a type was stored, so the "afternoon" default does not
			// apply.
			String typeName = settings.getString("Type"+i,"afternoon");
			// An unset time falls back to "13:00", which parses to hour 13 and minute 0.
			String time = settings.getString("time" + i, "13:00");
			Boolean isClkOn =settings.getBoolean("clkIsOn" + i, false);
			int SyncText = settings.getInt("sync"+i, 0);
			
			
			// valueOf throws IllegalArgumentException if the stored name is not a constant of
			// Alarm_list.Type.
			Alarm_list.Type type = Alarm_list.Type.valueOf(typeName);
		   
			// Splits the time at the colon; trim allows spaces around the parts, so " 7: 05" gives
			// 7 and 5.
			String[] tmp = time.split(":");
			Alarm_list a = new Alarm_list(text,Integer.parseInt(tmp[0].trim()),Integer.parseInt(tmp[1].trim()) , isClkOn,type,SyncText);
			alarms.add(a);
			}
		// Reached only after all four slots loaded.
		useDef=0;
			return alarms;
	}
	
		

}
