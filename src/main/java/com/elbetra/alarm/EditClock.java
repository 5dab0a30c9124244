/*
 * Fragment that edits the time of one alarm slot with a 24-hour TimePicker and writes it into the
 * "ALARM" preferences under "time" plus Position, the key Alarm_ListView reads. The picker starts
 * at the constructor's hour and minutes. Its change listener keeps the formatted time in
 * timestring, and the save button writes that string only when it is non-null, then pops the back
 * stack. Cancel pops the back stack without writing.
 */
package com.elbetra.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TimePicker;

import com.ralbero.R;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.tool.LogUtil;

import java.util.List;

public class EditClock extends BaseFragment{

	
	Button save, quit, delete;
	TimePicker tp;
	Cursor cursor;
	SQLiteDatabase db;
	Intent intent;
	String timestring = null;
	int[] number = new int[7];
	String repeat = "";
	String time;
	int hour, minutes;
	/**
	 * Index of the slot being edited; it picks the "time" key that save writes.
	 */
	int Position;
	public static String SHARE_ALARM = "ALARM"; 
	ListView lv;
	int index;
	


	/**
	 * Used when the system re-creates the fragment; hour, minutes and Position then come back from
	 * the saved state in onCreate.
	 */
	public EditClock(){
	}

	/**
	 * Sets the picker's starting time and the slot that save writes into.
	 */
	public EditClock(int hour, int minutes, int Position){
		this.hour = hour;
		this.minutes = minutes;
		this.Position = Position;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			hour = savedInstanceState.getInt("hour");
			minutes = savedInstanceState.getInt("minutes");
			Position = savedInstanceState.getInt("Position");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("hour", hour);
		outState.putInt("minutes", minutes);
		outState.putInt("Position", Position);
	}

	@Override 
	public void onDestroyView() {
	    super.onDestroyView();
		LogUtil.i("tag", "OndestoryView edit Clock");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i("", "onCreateView");
		View v = inflater.inflate(R.layout.alarm_editclock, container, false);
		
		// Hides the action bar only when the host activity is MainActivity.
		if(getActivity() instanceof MainActivity){
			MainActivity act = (MainActivity)getActivity();
			act.hideActionBar();
		}
		
		quit = (Button) v.findViewById(R.id.CancelInEditClock);
		save = (Button) v.findViewById(R.id.SaveInEditClock);
		tp = (TimePicker) v.findViewById(R.id.TimePickerInEditClock);
	
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minutes);
		tp.setIs24HourView(true);
	
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				hour = hourOfDay;
				minutes = minute;
			}
		});
		
		quit.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				Log.d("back", "back");
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				
					// Until the picker changes, timestring stays null, so saving an unchanged time
					// writes nothing and the stored value stays as it was.
					if(timestring != null)
						SaveAlarm_setTime(timestring);
				
					getActivity().getFragmentManager().popBackStack();
			}
		});
		
		// replaces the listener above; only the formatted time is kept
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// For example, picking 7:05 stores "07:05".
				timestring=format(hourOfDay, minute);
			}
		});
		 
		return v;
	}
	
	/**
	 * Writes each list entry under the index keys "text", "Type", "time" and "clkIsOn"; no "sync"
	 * key is written.
	 */
	private void SaveAlarm(List<Alarm_list> alarm_list){
		SharedPreferences settings = getActivity().getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE=settings.edit();
		Log.d(Integer.toString(alarm_list.size()), "help");
		for(int i=0;i<alarm_list.size();i++){	
			PE.putString("text"+i,alarm_list.get(i).name);
			PE.putString("Type"+i, alarm_list.get(i).type.toString());
			PE.putString("time"+i,format(alarm_list.get(i).hour, alarm_list.get(i).minutes));
			PE.putBoolean("clkIsOn"+i, alarm_list.get(i).isClkOn());	
		}
		PE.commit();
		
	}


	/**
	 * Replaces only this slot's time; commit finishes before the caller pops the back stack.
	 */
	private void SaveAlarm_setTime(String timeString){
		SharedPreferences settings = getActivity().getSharedPreferences(SHARE_ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE=settings.edit();
		Log.d(timeString, timeString);
		PE.putString("time"+Position,timeString);
		PE.commit();
		
	}
	
	/**
	 * Builds a new Alarm_page with false and returns it; nothing from this fragment's state goes
	 * into it.
	 */
	public Alarm_page getEditClock(){
		Alarm_page alarm = new Alarm_page(false);
		

		return alarm;
	}
	
	/**
	 * Same padding as Alarm_ListView.format: (9, 0) gives "09:00".
	 */
	public String format(int hour,int minutes){
		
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
}
