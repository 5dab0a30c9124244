/*
 * Edits four alarm times kept in the "ALARM" SharedPreferences file and shows them as two groups
 * of two rows in an ExpandableListView. setData rebuilds the header list and child map from
 * getAlarmData, which reads slots 0 to 3 through keys named Type, text, time, clkIsOn and sync
 * with the slot number appended. Slots 0 and 1 go under the first header, and slots 2 and 3 under
 * the second. Tapping a row opens showTimePicker for that row's slot; saveAlarm_setTime writes a
 * confirmed time, then refresh re-reads the preferences and redraws. FirstPageListAdapter holds
 * the same list and map objects that setData refills, so setData clears and reuses them instead of
 * replacing them.
 */
package com.elbetra.alarm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralbero.R;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.tool.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmEditPage extends BaseFragment {
	public static String SHARE_ALARM = "ALARM";
	static final String afternoon = "午睡时间";
	static final String evening = "夜眠时间";
	FirstPageListAdapter adapter;
	List<Header> _listDataHeader;
	HashMap<String , List> _listDataChild;
	TextView completed;
	List<Alarm_list> alarm_list;
	List<Alarm_list> getDatafromSP;
	ExpandableListView expandableListView;
	String timestring;
	boolean flag;
	int hour = 12;
	int minute = 30;
	/**
	 * Set by getAlarmData: 1 when a slot's Type key was missing and null was returned, 0 after all
	 * four slots loaded.
	 */
	int useDef = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alarm_edit, container , false);
		
		// Hides the action bar only when hosted by MainActivity.
		if (getActivity() instanceof MainActivity){
			MainActivity act = (MainActivity) getActivity();
			act.hideActionBar();
		}
		// Must run before the adapter is built, so the adapter receives the list and map objects
		// that later setData calls refill.
		setData();
		
		adapter = new FirstPageListAdapter(getActivity(), _listDataHeader , _listDataChild);

		expandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
		expandableListView.setAdapter(adapter);
		
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Log.d("CLICKED1", "clicked1");
				
				// Returning true consumes the tap, so groups cannot be collapsed after
				// expandAllItem opens them.
				return true;
			}
			
		});
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				{
				    Log.d("CLICKED", "clicked");
				// Each row maps to a preference slot: group 0 rows are slots 0 and 1, group 1 rows
				// are slots 2 and 3. For example, the second evening row (group 1, child 1) opens
				// the picker for slot 3 and saves to time3.
				if(groupPosition==0) {
					// Child lists are raw List values, hence the cast.
					Alarm_list group = (Alarm_list) _listDataChild.get(_listDataHeader.get(groupPosition).name).get(childPosition);
					showTimePicker(group.getHour(),group.getMinutes(),childPosition);
				}
				else if(groupPosition==1) {
					Alarm_list group = (Alarm_list) _listDataChild.get(_listDataHeader.get(groupPosition).name).get(childPosition);
					Log.d("Lain","group Click");
					showTimePicker(group.getHour(),group.getMinutes(),childPosition+2);
				}
				
				}
				
				return false;
			}
			
		});

		expandAllItem();
		
		completed = (TextView) v.findViewById(R.id.editClockDone);
		completed.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
									
			}
		});
		
		
		return v;
	}
	
	
	private void saveAlarm_setTime(String timeString ,int Position){	
		//SharedPreferences for clock time
    	SharedPreferences settings = getActivity().getSharedPreferences(SHARE_ALARM , 0);
    	SharedPreferences.Editor PE =  settings.edit();
    	// Keys carry the slot number, so slot 2 writes time2 and sync2, and getAlarmData reads
    	// both back into the row's Alarm_list.
    	PE.putString("time"+Position, timeString);
    	PE.putInt("sync"+Position,1);
    	// commit writes before returning, so the getAlarmData call in the following refresh sees
    	// the new time.
    	PE.commit();

	}
	
    /**
     * timestring and flag are fields shared across dialogs. flag is set when the dialog opens and
     * cleared by cancel. The positive button has the dialog report its chosen time. onTimeSet
     * saves only while flag is true, then clears it.
     */
    private void showTimePicker(int _hour, int _minute,final int Position) {
    	
    	// is24HourView is false, so the picker shows a 12-hour clock while format still produces
    	// 24-hour text.
    	TimePickerDialog TimePicker = new TimePickerDialog(getActivity(), AlertDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
    		
    		@Override
    		public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
    			timestring = format(selectedHour, selectedMinute);
    			if(flag) {
    				Log.d("ONTIMESET", timestring);
    				saveAlarm_setTime(timestring,Position);
    				flag = false;
    				refresh();
	    		
    			}
    			
    		}
    	}, _hour, _minute, false);
    	
    	TimePicker.setTitle(getActivity().getString(R.string.alarm_editalarmtitle));
    	TimePicker.setButton(DialogInterface.BUTTON_POSITIVE,getActivity().getString(R.string.done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passing the positive click on to the dialog's own onClick makes it report the
				// picked time to onTimeSet.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					((TimePickerDialog) dialog).onClick(dialog, which);
				}
			}
		});
    	// Captured so the cancel button can restore timestring to the time the row showed when the
    	// dialog opened.
    	final int hr = _hour;
    	final int min = _minute;
    	TimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			if (which == DialogInterface.BUTTON_NEGATIVE) {
    				// Clearing flag stops a later onTimeSet from saving.
    				flag = false;
    				timestring = format(hr,min);
    			}
    		}
    	});
    	// Set before show, since newer platforms send the done button straight to onTimeSet.
    	flag = true;
    	TimePicker.show();
    }
    
    /**
     * Pads each part to at least two digits: format(9, 5) gives "09:05" and format(13, 30) gives
     * "13:30".
     */
    public String format (int hour, int minute) {
    	StringBuilder hr = new StringBuilder();
		StringBuilder min = new StringBuilder();
		if(hour<10) {
			hr.append("0");
		}
		hr.append(Integer.toString(hour));
		if(minute<10) {
			min.append("0");
		}
		min.append(Integer.toString(minute));
		return (hr + ":" + min);
    }

	
    private void expandAllItem(){
    	// The count comes from the adapter, so this must run after setAdapter.
    	int count = expandableListView.getExpandableListAdapter().getGroupCount();
    	for(int i=0; i<count; i++){
    		expandableListView.expandGroup(i);
    	}
    	
    }
    
    private void refresh() {
    	// Detaching and re-attaching the fragment tagged toAlarm makes the framework tear down and
    	// rebuild its view; commit schedules the transaction rather than running it at once.
    	Fragment frg = getFragmentManager().findFragmentByTag("toAlarm");

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(frg);
		ft.attach(frg);
		ft.commit();
		 
		// Rebuilds the data in place, so the existing adapter shows the new time after
		// notifyDataSetChanged.
		setData();
		if(adapter != null) adapter.notifyDataSetChanged(); 
		
    }
    
    
	private void setData(){
		LogUtil.i("TAG", "setData()");
		// The first call creates the collections; later calls clear and refill the same objects,
		// because the adapter keeps references to them.
		if (_listDataHeader == null){
			_listDataHeader = new ArrayList<Header>();
			_listDataChild = new HashMap<String,List>();			
		}else{
			_listDataHeader.clear();
			_listDataChild.clear();
		}
		
		Header afternoonHeader = new Header(getActivity().getString(R.string.alarm_title1));
		Header eveningHeader = new Header(getActivity().getString(R.string.alarm_title2));
		_listDataHeader.add(afternoonHeader);
		_listDataHeader.add(eveningHeader);
		
		List<Alarm_list> afternoon = new ArrayList<Alarm_list>();
		List<Alarm_list> evening = new ArrayList<Alarm_list>();
		
		getDatafromSP = this.getAlarmData();
		
		// When getAlarmData returns null, no child list is stored and the adapter reports zero
		// rows for both headers.
		if(getDatafromSP != null) {
			Log.d("have a","have a");
			for ( int i=0;  i< getDatafromSP.size(); i++){
				Log.d("",getDatafromSP.get(i).type.toString());
				
				// Positions 0 and 1 fill the first group and 2 and 3 the second, the same split
				// that onChildClick undoes with its +2.
				if(i==0||i==1){
					afternoon.add(getDatafromSP.get(i));
				}else {
					evening.add(getDatafromSP.get(i));
				}
					
			}
			_listDataChild.put(afternoonHeader.name, afternoon);
			_listDataChild.put(eveningHeader.name, evening);
	
		}
		
	}
	
    private  List<Alarm_list>  getAlarmData(){
    	List<Alarm_list> alarmData = new ArrayList<Alarm_list>();	
    	Alarm_list alarm;
    	SharedPreferences settings = getActivity().getSharedPreferences(SHARE_ALARM , 0);

    	String type1 ="" ,text="", time="" ;
    	
    	boolean isClkOn=false;
    	for (int i=0 ; i < 4 ;i++){
    		type1 = settings.getString("Type"+i, "DefValue");
	    	text = settings.getString("text"+i, "FirstTimefromAPI");
    		// A Type key found missing for any slot ends loading for all four, so a partly written
    		// file shows no rows.
    		if(type1 == "DefValue"){
    			this.useDef = 1;
    			return null;
    		}else if(text == "FirstTimefromAPI") {
	    		SharedPreferences.Editor PE =  settings.edit();
	    		Log.d("FirstTimefromAPI", "FirstTimefromAPI");
		    	PE.putString("text0", getActivity().getString(R.string.alarm_subtitle1));
		    	PE.putString("text1", getActivity().getString(R.string.alarm_subtitle2));
		    	PE.putString("text2", getActivity().getString(R.string.alarm_subtitle3));
		    	PE.putString("text3", getActivity().getString(R.string.alarm_subtitle4));
		    		PE.commit();
		    	text = settings.getString("text"+i, "FirstTimefromAPI");
	    	}
	    	// Re-read with a default that is a Type constant name; Type.valueOf throws
	    	// IllegalArgumentException if the stored string matches no constant.
	    	type1 = settings.getString("Type"+i,"afternoon");
	    	time = settings.getString("time"+i,"13:00");
	    	isClkOn = settings.getBoolean("clkIsOn"+i, false);
	    	int SyncText = settings.getInt("sync"+i,0);
	    	LogUtil.i("clkIsOn"+i, ""+ isClkOn);
			Alarm_list.Type type = Alarm_list.Type.valueOf(type1);
			// Stored times are expected as "H:M" text with "13:00" as the default; a value with no
			// colon or with non-digit parts makes the parsing below throw.
			String []tmp = time.split(":");

			alarm = new Alarm_list(text, Integer.parseInt(tmp[0].trim()), Integer.parseInt(tmp[1].trim()), isClkOn,type,SyncText );

			alarmData.add( alarm);	
    	}

    
    	   // Reached only when all four slots have loaded.
    	   this.useDef = 0;
    	   return alarmData;
    }    


	
	/**
	 * Serves the header list as groups and, for each header, the child list stored under that
	 * header's name.
	 */
	public class FirstPageListAdapter extends BaseExpandableListAdapter{
		private Context _context;
		private List<Header> _listDataHeader;
		private HashMap<String,List> _listDataChild;
		boolean[] mutualOnOff;
		public FirstPageListAdapter(Context context,List listDataHeader,HashMap<String, List> listChildData) {
			this._context = context;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
			// One entry per preference slot, using the same 0 to 3 numbering as onChildClick.
			this.mutualOnOff = new boolean[4];
		}

		@Override
		public int getGroupCount() {
			// Null checks let the list draw before any data exists.
			return (_listDataHeader == null)? 0 : _listDataHeader.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (_listDataHeader != null) {
				Header header = _listDataHeader.get(groupPosition);
				if (header != null){
					String key = header.name;
					// A header with no stored list, as after getAlarmData returned null, has zero
					// children.
					if (_listDataChild.get(key) != null){
						count = _listDataChild.get(key).size();
					}
				}
			}
			return count;
		}
		

		@Override
		public Object getGroup(int groupPosition) {
			return (_listDataHeader == null)? null : _listDataHeader.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object child = null;
			if (_listDataHeader != null) {
				Header header = _listDataHeader.get(groupPosition);
				if (header != null){
					String key = header.name;
					if (_listDataChild.get(key) != null){
						child = _listDataChild.get(key).get(childPosition);
					}
				}
			}
			return child;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are constant and hasStableIds reports false, so the list does not use ids to
			// match rows.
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
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			Header header = (Header) getGroup(groupPosition);
			
				
			if (convertView == null){
				LayoutInflater inflater = (LayoutInflater) _context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.header, null);
			}
			if (header != null){
				TextView title = (TextView) convertView.findViewById(R.id.faq_question);
				title.setText((header.name));
			}
			return convertView;
		}

		/**
		 * View holder kept in the row's tag, so recycled rows skip findViewById.
		 */
		class Handler {
			public TextView alarm;
			public TextView hints;
			public Handler(TextView alarm, TextView hints) {
				this.alarm = alarm;
				this.hints = hints;
			}
			public void setUnSyncText(){
			}
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Alarm_list alarm_list = (Alarm_list) getChild(groupPosition, childPosition);
			Handler handler;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) _context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.alarm_listview_test, null);
				handler = new Handler(
						(TextView) convertView.findViewById(R.id.userNameETV),
						(TextView) convertView.findViewById(R.id.TextView04));
				convertView.setTag(handler);
			} else {
				handler = (Handler) convertView.getTag();
			}
			// The time text comes from the loaded alarm, but the hint below is chosen by position
			// from string resources rather than from the stored text keys.
			handler.alarm.setText(format(alarm_list.hour,alarm_list.minutes));
			
			// Non-focusable row views let taps reach onChildClick.
			handler.alarm.setFocusable(false);
			if(groupPosition==0) {
				if(childPosition==0) {
					handler.hints.setText(AlarmEditPage.this.getActivity().getString(R.string.alarm_subtitle1));
				} else {
					handler.hints.setText(AlarmEditPage.this.getActivity().getString(R.string.alarm_subtitle2));
				}
				
			} else {
				if(childPosition==0) {
					
					handler.hints.setText(AlarmEditPage.this.getActivity().getString(R.string.alarm_subtitle3));
				} else {
					handler.hints.setText(AlarmEditPage.this.getActivity().getString(R.string.alarm_subtitle4));
				}
			}
			
			handler.hints.setFocusable(false);

			if(groupPosition==0) {
				// Marks the slot of each row drawn, with the same +2 offset for the second group.
				mutualOnOff[childPosition] = true;
			} else {
				mutualOnOff[childPosition+2] = true;
				
			}
			return convertView;
		}
		

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			
			// Must be true for onChildClick to fire.
			return true;
		}
		
	}
}
