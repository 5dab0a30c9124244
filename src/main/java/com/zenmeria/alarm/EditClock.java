/*
 * Lets the user change the time of one stored alarm. A 24-hour TimePicker starts at the hour and
 * minutes given to the constructor. Moving the picker keeps the choice as an "HH:MM" string. Save
 * writes that string to the "ALARM" shared preferences under "time" plus Position and then pops
 * the back stack. Cancel pops without writing, and Save also writes nothing if the picker was
 * never moved. hour, minutes and Position are kept across re-creation through the saved instance
 * state.
 */
package com.zenmeria.alarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TimePicker;

import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.List;

public class EditClock extends BaseFragment {
    /**
     * Name of the preferences file both save methods write to; keys inside carry an entry index as
     * suffix, such as "time0".
     */
    public static String SHARE_ALARM = "ALARM";
    Button save;
    Button quit;
    Button delete;
    TimePicker tp;
    ListView lv;
    Intent intent;
    Cursor cursor;
    SQLiteDatabase db;
    String time;
    String timestring = null;

    int[] number = {0,0,0,0,0,0,0};

    String repeat = "";

    int hour;
    int minutes;
    int Position;

    int index;

    /**
     * Used when the system re-creates the fragment; hour, minutes and Position then come back
     * from the saved state in onCreate.
     */
    public EditClock() {
    }

    /**
     * Position is the index suffix SaveAlarm_setTime writes to, so it must match the entry being
     * edited; hour and minutes only preset the picker.
     */
    public EditClock(int hour, int minutes, int Position) {
        super();
        this.hour = hour;
        this.minutes = minutes;
        this.Position = Position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, so the constructor values are kept; otherwise the values stored
        // by onSaveInstanceState under the same keys replace them.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.alarm_editclock, container, false);

        quit = (Button) v.findViewById(R.id.CancelInEditClock);
        save = (Button) v.findViewById(R.id.SaveInEditClock);
        tp = (TimePicker) v.findViewById(R.id.TimePickerInEditClock);

        // Runs before any listener is attached, so presetting the time here triggers no listener.
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minutes);
        tp.setIs24HourView(true);

        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hour = hourOfDay;
                minutes = minute;

            }
        });
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.log("back");
                getActivity().getFragmentManager().popBackStack();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // timestring is set only by the listener below, so it stays null until the picker
                // changes, and Save then just closes.
                if (timestring != null) {
                    SaveAlarm_setTime(timestring);
                }
                getActivity().getFragmentManager().popBackStack();

            }
        });
        // Replaces the listener above; only the formatted time string is tracked for saving
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                timestring = format(hourOfDay, minute);

            }
        });
        return v;
    }

    /**
     * Writes each entry's name, type, time and on-state under keys suffixed with its list index,
     * so entry 0 gets "text0", "Type0", "time0" and "clkIsOn0"; one commit applies all of them.
     */
    private void SaveAlarm(List<Alarm_list> alarm_list) {
        SharedPreferences settings = getActivity().getSharedPreferences(SHARE_ALARM, getActivity().MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();

        Logger.log("help");

        for (int i = 0; i < alarm_list.size(); i++) {
            PE.putString("text" + i, alarm_list.get(i).name);
            PE.putString("Type" + i, alarm_list.get(i).type.toString());
            PE.putString("time" + i, format(alarm_list.get(i).hour, alarm_list.get(i).minutes));
            PE.putBoolean("clkIsOn" + i, alarm_list.get(i).isClkOn());

        }
        PE.commit();
    }


    /**
     * Overwrites only the time of the entry at Position, for example key "time2" when Position is
     * 2, and commits synchronously before the caller pops the back stack.
     */
    private void SaveAlarm_setTime(String timeString) {
        SharedPreferences settings = getActivity().getSharedPreferences(SHARE_ALARM, getActivity().MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();

        Logger.log(timeString);
        PE.putString("time" + Position, timeString);
        PE.commit();

    }

    public AlarmMainFragment getEditClock() {
        return new AlarmMainFragment(false);
    }

    /**
     * Zero-pads each part below 10 to two digits: format(7, 5) gives "07:05" and format(12, 30)
     * gives "12:30".
     */
    public String format(int hour, int minute) {
        StringBuilder hr = new StringBuilder();
        StringBuilder min = new StringBuilder();

        if (hour < 10) {
            hr.append("0");
        }
        hr.append(Integer.toString(hour));

        if (minute < 10) {
            min.append("0");
        }
        min.append(Integer.toString(minute));

        return hr + ":" + min;
    }
}
