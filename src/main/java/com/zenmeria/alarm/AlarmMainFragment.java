/*
 * Shows the wristband alarm list, lets the user edit alarm times and on/off flags, and pushes them
 * to the wristband SDK and to a server API. Times, flags and per-slot sync markers live in
 * SharedPreferences chosen by device type, and refreshData or refreshMitacTimerData rebuild the
 * list adapters from those preferences after each change. Editing is a mode held in a static flag.
 * The setting button enters it, child clicks open a time picker that saves one slot, and the Done
 * button runs the afternoon and evening checks before uploadToAll sends the alarms. The static
 * methods read preferences through a Context alone, so they need no fragment instance.
 */
package com.zenmeria.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetAlarmAPI;
import com.zenmeria.Network.SetAlarmAPI;
import com.zenmeria.WristbandSDK.WristbandConnectionState;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.Alarm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmMainFragment extends BaseFragment {
    /**
     * Selected once in onCreateView and used to pick the preferences file, the list builder and
     * the SDK mapping.
     */
    private DeviceType deviceType;
    ExpandableListView expandableListView;
    AlarmExpandableListAdapter timeAdapter;
    Alarm_ListView alarmAdapter;
    /**
     * Group headers from alarmAdapter. Their titles are the keys into childData, so both must come
     * from the same adapter build.
     */
    List<Alarm_ListView.HeaderElement> Header;
    /**
     * Child rows per header title. Child clicks look rows up here to read the slot's current time
     * string.
     */
    HashMap<String, List<Alarm_ListView.FooterElement>> childData;
    TextView mainTitle;
    ImageView backButton;
    ImageView settingButton;
    TextView doneButton;
    /**
     * This instance is used only for the syncing progress dialog. Prompts go through the static
     * showDialog instead.
     */
    WristbandDialog wristbandDialog = new WristbandDialog();
    Context context;

    /* get Mitac Alarm Finish Event */
    interface GetMitacAlarmEvent {
        public void finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.context = getActivity();
        View v = inflater.inflate(R.layout.alarm_fragment, container, false);

        backButton = (ImageView) v.findViewById(R.id.completed);
        // The device type must be known before alarmAdapter is built, because Alarm_ListView takes
        // it in its constructor.
        deviceType = getSelectedDeviceType();
        settingButton = (ImageView) v.findViewById(R.id.settingBtn);
         alarmAdapter = new Alarm_ListView(getActivity(), deviceType);
        expandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
        mainTitle = (TextView) v.findViewById(R.id.app_topic);
        doneButton = (TextView) v.findViewById(R.id.alarm_done);
        
        // Listeners are wired before refreshData, which replaces the child-click listener and sets
        // button visibility.
        setupUIEvent();
        // When the wristband is not connected, the user is prompted and sent to the wristband
        // settings page on confirm. The list is still loaded below in either case.
        if (!WristbandConnectionState.STATE_CONNECTED.isEqual(connectionState())) {
            WristbandDialog.showDialog("",
                    getActivity().getResources().getString(R.string.alarm_please_connected_wristband), getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                        	CGAConstant.setCountlyAndEvent("Alarm", "button_press", "Alarm_No_Wristband", getActivity());
                            changePage(MainActivity.MenuItem.WristbandSettingFragment.index);
                        }
                    }, getActivity().getString(R.string.confirm), false);
        }
        // Builds the list from stored preferences. When bSyncFirstTime is set, it also pushes the
        // stored alarms to the SDK once.
        refreshData();
        // Snapshot of the stored times, taken before any edit. When the wristband is disconnected,
        // the Done button writes it back, which undoes unsent edits.
        getPreAlarmTimeString();
        return v;
    }

    public AlarmMainFragment() {
    }

    /**
     * bSyncFirstTime is declared with an initializer further down. Field initializers run right
     * after super() and before this assignment, so the passed value is kept.
     */
    public AlarmMainFragment(boolean bSyncFirstTime) {
        super();
        this.bSyncFirstTime = bSyncFirstTime;
    }

    /**
     * Updates the static flag and, once the list adapter exists, switches its rows into or out of
     * edit mode.
     */
    private void setEditState(boolean editState) {
        if (timeAdapter != null) {
            timeAdapter.changeToEditMode(editState);
        }
        _isEditState = editState;
    }

    private boolean editState() {
        return _isEditState;
    }

    private void setupUIEvent() {
        // Back opens the slide menu rather than leaving the fragment.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showSliderMenu(true);
            }
        });

        // The refresh is needed so the title and buttons switch to their edit-mode state.
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                GoogleAnalyticsHandler.instance().visitScreen("Alarm_Setting");
                setEditState(true);
                refreshData();
            }
        });
        // Returning true consumes group clicks, so groups cannot be collapsed after expandAllItem
        // opens them.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        doneButton.setText(getActivity().getString(R.string.done));
        doneButton.setOnClickListener(new DoneButtonOnClickListener());
    }

    /**
     * Confirms edits. While connected, it runs the suggestion checks that end in uploadToAll.
     * While disconnected, it restores the snapshot and leaves edit mode without sending anything.
     */
    private class DoneButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
        	CGAConstant.setCountlyAndEvent("Alarm", "button_press", "Alarm_Setting_Complete", getActivity());
            // Nothing happens unless isMainActivity() returns true.
            if (isMainActivity()) {
                if (WristbandConnectionState.STATE_CONNECTED.isEqual(connectionState())) {
                    // checkAllCondition may only show a dialog and return, so the lines after it
                    // run before the user answers.
                    checkAllCondition(getActivity());
                    GoogleAnalyticsHandler.instance().visitScreen("Alarm_Home");
                    // IDT lists are rebuilt at once. MITAC lists are rebuilt when completeSync or
                    // a dialog button runs.
                    if (DeviceType.IDT.isEqual(deviceType))
                        refreshData();
                } else {
                    // Writes back every slot from the snapshot. A null entry where the snapshot
                    // stopped removes that key, because putString with null acts as remove.
                    for (int i = 0; i < Alarm_ListView.getAlarmValue(); i++) {
                        saveAlarm_setTime(preAlarmTimeString[i], i);
                    }
                    setEditState(false);
                    WristbandDialog.showDialog("",
                            getActivity().getResources().getString(R.string.alarm_please_connected_wristband), getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    changePage(MainActivity.MenuItem.WristbandSettingFragment.index);
                                }
                            }, getActivity().getString(R.string.confirm), false);
                }
            }
            
        }
    }

    /**
     * Static, so the mode is shared by every instance and outlives this fragment. A new instance
     * starts in whatever mode the last one left.
     */
    static boolean _isEditState = false;

    /**
     * Same steps as refreshData, except the list is always built from the MITAC local settings. It
     * is used after edits when the device type is MITAC.
     */
    private void refreshMitacTimerData() {
        alarmAdapter.createMitacAlarmListFromLocalSetting();
        childData = alarmAdapter.getChildData();
        Header = alarmAdapter.getHeader();
        // The adapter is created once and then fed new lists, so the ExpandableListView stays
        // bound to the same adapter.
        if (timeAdapter == null) {
            timeAdapter = new AlarmExpandableListAdapter(getActivity(), childData, Header, this);
            expandableListView.setAdapter(timeAdapter);
        } else {
            timeAdapter.setChildList(childData);
            timeAdapter.setHeaderList(Header);
            timeAdapter.notifyDataSetChanged();
        }
        // Re-registered on every refresh. Row clicks are ignored outside edit mode.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
                if (editState()) {
                    Alarm_ListView.FooterElement tmp = childData.get(Header.get(groupPosition).getTitle()).get(childPosition);
                    // Group 0 holds the first half of the slots and group 1 the second half, so a
                    // child in group 1 maps to half of getAlarmValue() plus its position. If that
                    // value were 8, child 1 of group 1 would edit slot 5.
                    if (groupPosition == 0)
                        showTimePicker(tmp.timeViewString, childPosition);
                    else
                        showTimePicker(tmp.timeViewString, Alarm_ListView.getAlarmValue() / 2 + childPosition);
                }
                // Returning false lets the list also apply its default child-click handling.
                return false;
            }
        });

        if (editState()) {
            updateToEditModeUI();
        } else {
            mainTitle.setText(getActivity().getString(R.string.sm_alarm));
            backButton.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
        }

        // Opens every group. Since group clicks are consumed, they stay open.
        expandAllItem();
        Logger.log(bSyncFirstTime + "");
        // The one-time push uses syncToFirstTime, which skips completeSync. Clearing the flag
        // stops later refreshes from pushing again.
        if (bSyncFirstTime) {
            setAlarmToSDK(syncToFirstTime, deviceType);
            bSyncFirstTime = false;
        }
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Rebuilds the list from preferences: IDT uses setDataToAadpter and any other type uses the
     * MITAC builder. It then updates the adapter, the child-click handler, the header buttons and
     * group expansion.
     */
    private void refreshData() {
        if (DeviceType.IDT.isEqual(deviceType)) {
            alarmAdapter.setDataToAadpter();
        } else {
            alarmAdapter.createMitacAlarmListFromLocalSetting();
        }
        childData = alarmAdapter.getChildData();
        Header = alarmAdapter.getHeader();
        if (timeAdapter == null) {
            timeAdapter = new AlarmExpandableListAdapter(getActivity(), childData, Header, this);
            expandableListView.setAdapter(timeAdapter);
        } else {
            timeAdapter.setChildList(childData);
            timeAdapter.setHeaderList(Header);
            timeAdapter.notifyDataSetChanged();
        }
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
                if (editState()) {
                    Alarm_ListView.FooterElement tmp = childData.get(Header.get(groupPosition).getTitle()).get(childPosition);
                    // Same slot mapping as in refreshMitacTimerData: group 1 children are offset
                    // by half of getAlarmValue().
                    if (groupPosition == 0)
                        showTimePicker(tmp.timeViewString, childPosition);
                    else
                        showTimePicker(tmp.timeViewString, Alarm_ListView.getAlarmValue() / 2 + childPosition);
                }
                return false;
            }
        });

        // In edit mode only Done is visible. Otherwise the title shows the alarm name and only the
        // back and setting buttons are visible.
        if (editState()) {
            updateToEditModeUI();
        } else {
            mainTitle.setText(getActivity().getString(R.string.sm_alarm));
            backButton.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
        }

        expandAllItem();
        Logger.log(bSyncFirstTime + "");
        if (bSyncFirstTime) {
            setAlarmToSDK(syncToFirstTime, deviceType);
            bSyncFirstTime = false;
        }
    }

    /**
     * getActivity() can be null once detached, so the title is only updated while attached. The
     * buttons need no context.
     */
    private void updateToEditModeUI() {
        if (getActivity() != null)
            mainTitle.setText(getActivity().getString(R.string.alarm_editalarmtitle));
        backButton.setVisibility(View.INVISIBLE);
        settingButton.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the group count from the adapter currently set, so this must run after setAdapter.
     */
    private void expandAllItem() {
        int count = expandableListView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Stores one slot's on/off flag in the device-type preferences. It then pushes all alarms to
     * the SDK, and completeSync marks only this slot as synced.
     */
    public void saveAlarm_setOnOff(boolean clkonOff, int Position) {
        SharedPreferences settings = alarmAdapter.getSPByDeviceType(deviceType);
        SharedPreferences.Editor PE = settings.edit();
        Logger.log(Boolean.toString(clkonOff));
        PE.putBoolean(Alarm_ListView.shareClkOn + Position, clkonOff);
        PE.commit();
        uploadToAll(Position);
    }

     /**
      * Fetches alarms from the server for MITAC or IDT and overwrites the matching preferences.
      * Any other device type does nothing.
      */
     public static void getAlarmfromAPI(final Context context, final DeviceType deviceType) {
        Logger.log("getAlarmfromAPI");
        if (DeviceType.MITAC.isEqual(deviceType) || DeviceType.IDT.isEqual(deviceType)) {
            final GetAlarmAPI getAlarmAPI = new GetAlarmAPI(context);
            getAlarmAPI.setApiDataResponeInterface(new APIDataResponeInterface() {

                @Override
                public void onResponse(final String response) {
                    Logger.log("response:" + response + "thankyou");
                    Gson gson = new Gson();
                    // A null parse result, a null result body or an empty list resets to
                    // defaultSetting. A non-zero error code leaves the stored alarms unchanged.
                    final AlarmResult alarmResult = gson.fromJson(response, AlarmResult.class);
                    Logger.log("alarmResult = " + alarmResult);
                    if (alarmResult == null) {
                        Alarm_ListView.defaultSetting(context);
                    } else {
                        Logger.log("alarmResult.getErrorCode()");
                        if (alarmResult.getErrorCode() == 0) {
                            if (alarmResult.getResult() == null) {
                                Alarm_ListView.defaultSetting(context);
                            } else {

                                List<AlarmResult.AlarmTime> alarm_time = alarmResult.getResult().getP();
                                SharedPreferences settings = null;
                                if (DeviceType.MITAC.isEqual(deviceType)) {
                                    settings = context.getSharedPreferences(Alarm_ListView.SHARE_ALARM_MITAC, Activity.MODE_PRIVATE);
                                } else {
                                    settings = context.getSharedPreferences(Alarm_ListView.SHARE_ALARM, Activity.MODE_PRIVATE);
                                }
                                SharedPreferences.Editor PE = settings.edit();

                                if (alarm_time.size() > 0) {
                                    // Entries are stored by list position, not by their type
                                    // field. Each gets its time, its on/off flag (onOff 1 means
                                    // on) and the nthSync marker.
                                    for (int i = 0; i < alarm_time.size(); i++) {
                                        PE.putString(Alarm_ListView.shareTime + (i), alarm_time.get(i).getTime());
                                        boolean clkOn = (alarm_time.get(i).getOnOff() == 1) ? true : false;
                                        PE.putBoolean(Alarm_ListView.shareClkOn + (i), clkOn);
                                        PE.putInt(Alarm_ListView.shareSyncText + (i), Alarm_ListView.nthSync);
                                    }
                                    // Committed before the SDK push, because setAlarmToQi and
                                    // setAlarmToDao read their values back from these preferences.
                                    PE.commit();
                                    if (DeviceType.MITAC.isEqual(deviceType)) {
                                        setAlarmToQi(context);
                                    } else {
                                        setAlarmToDao(context);
                                    }
                                } else {
                                    Alarm_ListView.defaultSetting(context);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are only logged, and preferences keep their previous values.
                    Logger.log("onErrorResponse error: " + error + "thankyou");
                }
            });
            getAlarmAPI.getAPIData();
        }
    }

    /**
     * Saves locally only. Nothing reaches the wristband until Done or an on/off change runs
     * uploadToAll.
     */
    private void saveAlarm_setTime(String timeString, int Position) {
        SharedPreferences settings = alarmAdapter.getSPByDeviceType(deviceType);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString(Alarm_ListView.shareTime + Position, timeString);
        PE.commit();
    }

    private void showTimePicker(String time, final int Position) {
        // Expects an hour:minute string such as "07:30". Text without a colon, or with non-digits,
        // makes the parsing throw.
        String[] tmp = time.split(":");
        int hour = Integer.parseInt(tmp[0]);
        int minute = Integer.parseInt(tmp[1]);

        final TimePicker timePicker = new TimePicker(getActivity());
        // Blocking descendant focus keeps the hour and minute fields from taking focus and opening
        // the soft keyboard.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.alarm_editalarmtitle))
                .setPositiveButton(getActivity().getString(R.string.done), new DialogInterface.OnClickListener() {
                            @Override public void onClick(final DialogInterface dialog, final int which) {
                                Logger.log(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute() + " " + Position);
                                // Done formats the time, saves the slot and rebuilds the list,
                                // still in edit mode. Cancel discards the choice.
                                timestring = format(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                                saveAlarm_setTime(timestring, Position);
                                if (DeviceType.MITAC.isEqual(deviceType)) {
                                    refreshMitacTimerData();
                                } else {
                                    refreshData();
                                }
                            }
                        })
                .setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(final DialogInterface dialog, final int which) {
                        Logger.log("Cancelled!");
                    }
                }).setView(timePicker).show();
    }

    /**
     * Zero-pads each part to two digits: 7 and 5 give "07:05", and 13 and 20 give "13:20".
     */
    public String format(int hour, int minute) {
        StringBuilder hr = new StringBuilder();
        StringBuilder min = new StringBuilder();
        if (hour < 10)
            hr.append("0");
        hr.append(Integer.toString(hour));
        if (minute < 10)
            min.append("0");
        min.append(Integer.toString(minute));
        return hr + ":" + min;
    }

    /**
     * The afternoon check comes first. Unless check20min finds exactly 20 minutes, a suggestion
     * appears. OK moves on to checkEvening, while cancel only rebuilds the list and stays in edit
     * mode.
     */
    private void checkAllCondition(final Context context) {
        int afternoonBreak = check20min();
        if (afternoonBreak == 1 || afternoonBreak == -1) {
            WristbandDialog.showDialog(context.getString(R.string.alarmalert_title), context.getString(R.string.alarm_afternoon_sug),
                    context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            checkEvening(context);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (DeviceType.MITAC.isEqual(deviceType)) {
                                refreshMitacTimerData();
                            } else {
                                refreshData();
                            }
                        }
                    }, context.getResources().getString(R.string.ok_btn), context.getResources().getString(R.string.cacnel_btn), true);
        } else {
            checkEvening(context);
        }
    }

    // -1: wake-up time not after sleep time, 0: exactly 20 minutes apart, 1: any other gap
    private int check20min() {
        // Reads slot 0 as the nap start and slot 1 as the wake-up. The defaults 13:00 and 13:20
        // give 0.
        SharedPreferences settings = alarmAdapter.getSPByDeviceType(deviceType);
        String time0 = settings.getString("time" + 0, "13:00");
        String time1 = settings.getString("time" + 1, "13:20");
        String[] sleepTime = time0.split(":");
        String[] wakeUpTime = time1.split(":");
        int sleepHour = Integer.parseInt(sleepTime[0]);
        int sleepMin = Integer.parseInt(sleepTime[1]);
        int wakeHour = Integer.parseInt(wakeUpTime[0]);
        int wakeMin = Integer.parseInt(wakeUpTime[1]);
        int i = 0;
        if (sleepHour > wakeHour) {
            i = -1;
        } else if (sleepHour == wakeHour) {
            if (sleepMin >= wakeMin) {
                i = -1;
            } else {
                if (wakeMin - sleepMin == 20) {
                    i = 0;
                } else {
                    i = 1;
                }
            }
        } else {
            // Different hours fold the hour gap into the wake minutes. For 13:50 to 14:10, wakeMin
            // becomes 10 + 60 = 70, and 70 - 50 = 20 gives 0. Times across midnight, such as 23:50
            // to 00:10, give -1.
            int HourDiff = wakeHour - sleepHour;
            wakeMin += HourDiff * 60;
            if (sleepMin >= wakeMin) {
                i = -1;
            } else {
                if (wakeMin - sleepMin == 20) {
                    i = 0;
                } else {
                    i = 1;
                }
            }
        }
        return i;
    }

    /**
     * A slot 2 time other than 23:00 (also the default when missing) brings up the evening
     * suggestion. OK uploads every slot, while cancel rebuilds the list and stays in edit mode.
     */
    private void checkEvening(final Context context) {
        SharedPreferences settings = alarmAdapter.getSPByDeviceType(deviceType);
        String time = settings.getString("time" + 2, "23:00");
        if (!time.equals("23:00")) {
            WristbandDialog.showDialog(context.getResources().getString(R.string.alarmalert_title),
                    context.getResources().getString(R.string.alarm_evening_sug), context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            uploadToAll(syncToAll);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            refreshData();
                        }
                    }, context.getResources().getString(R.string.ok_btn), context.getResources().getString(R.string.cacnel_btn), true);
        } else {
            uploadToAll(syncToAll);
        }
    }

    /**
     * Shows the syncing dialog and pushes all stored alarms to the SDK, which calls completeSync
     * and closes the dialog before returning. For IDT or MITAC, it then sends the server copy
     * without waiting for the reply.
     */
    private void uploadToAll(int position) {
        wristbandDialog.showLoadingDialog(getActivity(), getActivity().getText(R.string.wristband_setting_syncing).toString(), true);
        setAlarmToSDK(position, deviceType);
        if (deviceType != null && (deviceType.getValue() == DeviceType.IDT.getValue() || deviceType.getValue() == DeviceType.MITAC.getValue())) {
            updateAlarmDataToAPI();
        }
    }

    /**
     * Any type other than MITAC goes through setAlarmToDao. completeSync is passed true after the
     * push. A first-time sync skips it, so no dialog closing or list rebuild follows.
     */
    private void setAlarmToSDK(int position, DeviceType deviceType) {
        if (DeviceType.MITAC.isEqual(deviceType)) {
            setAlarmToQi(getActivity());
        } else {
            setAlarmToDao(getActivity());
        }
        if (position != syncToFirstTime) {
            completeSync(true, position);
        }
    }

    /**
     * Negative sentinel positions, so they never clash with slot indexes: -1 marks every slot
     * synced, and -2 marks a silent first-time push.
     */
    int syncToAll = -1;
    int syncToFirstTime = -2;

    /**
     * Closes the loading dialog. On success, it stores doneSync for one slot, or for all slots
     * with syncToAll; a first-time value writes nothing. On failure, it shows a toast. Either way
     * it leaves edit mode and rebuilds the list for the device type.
     */
    private void completeSync(boolean resultFlag, int positionValue) {
        wristbandDialog.cancelLoadingDialog();
        if (resultFlag) {
            SharedPreferences settings = alarmAdapter.getSPByDeviceType(deviceType);
            SharedPreferences.Editor PE = settings.edit();
            if (positionValue != syncToFirstTime) {
                if (positionValue == syncToAll) {
                    for (int i = 0; i < Alarm_ListView.getAlarmValue(); i++) {
                        PE.putInt(Alarm_ListView.shareSyncText + i, Alarm_ListView.doneSync);
                    }
                } else {
                    PE.putInt(Alarm_ListView.shareSyncText + positionValue, Alarm_ListView.doneSync);
                }
            }
            PE.commit();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.alarm_syncfail), Toast.LENGTH_SHORT).show();
        }
        setEditState(false);
        if (DeviceType.MITAC.isEqual(deviceType)) {
            refreshMitacTimerData();
        } else {
            refreshData();
        }
    }

    /**
     * Builds one entry per slot, with type set to the slot index and repeated set to 0, and posts
     * them as a JSON array under the "p" parameter.
     */
    private void updateAlarmDataToAPI() {
        Logger.log(" updateAlarmDataToAPI ");
        final SetAlarmAPI setAlarmAPI = new SetAlarmAPI(getActivity());
        HashMap<String, String> params = new HashMap<>();

        SharedPreferences settings = alarmAdapter.getSPByDeviceType(deviceType);

        boolean clkIsOn = false;
        int onOff = 0;
        AlarmResult.AlarmTime a = null;
        List<AlarmResult.AlarmTime> alarm = new ArrayList<>();

        for (int i = 0; i < Alarm_ListView.getAlarmValue(); i++) {
            // Uses literal "clkIsOn" and "time" key prefixes. A missing time is sent as "25:00".
            clkIsOn = settings.getBoolean("clkIsOn" + i, false);
            onOff = (clkIsOn) ? 1 : 0;
            a = new AlarmResult.AlarmTime();
            a.onOff = onOff;
            a.type = i;
            a.time = settings.getString("time" + i, "25:00");
            a.repeated = 0;
            alarm.add(a);
        }

        Gson gson = new GsonBuilder().create();
        JsonArray jsArray = gson.toJsonTree(alarm).getAsJsonArray();

        Logger.log("jsArray = " + jsArray.toString());
        params.put("p", jsArray.toString());
        setAlarmAPI.setParams(params);
        setAlarmAPI.setApiDataResponeInterface(new APIDataResponeInterface() {

            // The reply is only parsed and logged. It changes no preferences or UI.
            @Override
            public void onResponse(final String response) {
                Logger.log(" onResponse " + response);
                Gson gson = new Gson();
                final GetAlarmResult alarmResult = gson.fromJson(response, GetAlarmResult.class);
                if (alarmResult.getErrorCode() == 0) {
                    Logger.log("" + alarmResult.getResult());
                    if (alarmResult.getResult() == 1) {
                    }
                }
            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                Logger.log(" onErrorResponse");
            }
        });
        setAlarmAPI.getAPIData();
    }

     boolean bSyncFirstTime = false;

    /**
     * Maps the MITAC preferences onto nine SDK alarms in a fixed order. Index -1 is the step
     * alarm, which updateMitacAlarmToSDKD always disables. Slots 0 to 7 follow as start and
     * wake-up pairs for afternoon, holiday afternoon, night and holiday night. The list then goes
     * to updateAlarmProfiles.
     */
    public static void setAlarmToQi(Context c) {
        Logger.log("setAlarmToQi is start!");
        ArrayList<Alarm> alarmsToSDK = new ArrayList<Alarm>();
        Alarm alarm = updateMitacAlarmToSDKD(c, -1);
        alarm.setAlarmType(Alarm.AlarmType.SETP_ALARM);
        alarmsToSDK.add(alarm);

        alarm = updateMitacAlarmToSDKD(c, 0);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_AFTERNOON_ALARM);
        alarmsToSDK.add(alarm);

        alarm = updateMitacAlarmToSDKD(c, 1);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_AFTERNOON_WAKEUP_ALARM);
        alarmsToSDK.add(alarm);

        alarm = updateMitacAlarmToSDKD(c, 2);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_HOLIDAY_AFTERNOON_ALARM);
        alarmsToSDK.add(alarm);

        alarm = updateMitacAlarmToSDKD(c, 3);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_HOLIDAY_AFTERNOON_WAKEUP_ALARM);
        alarmsToSDK.add(alarm);

        alarm = updateMitacAlarmToSDKD(c, 4);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_NIGHT_ALARM);
        alarmsToSDK.add(alarm);

        alarm = updateMitacAlarmToSDKD(c, 5);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_NIGHT_WAKEUP_ALARM);
        alarmsToSDK.add(alarm);

        alarm = updateMitacAlarmToSDKD(c, 6);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_HOLIDAY_NIGHT_ALARM);
        alarmsToSDK.add(alarm);

        alarm = updateMitacAlarmToSDKD(c, 7);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_HOLIDAY_NIGHT_WAKEUP_ALARM);
        alarmsToSDK.add(alarm);

        WalkingSdkManager.instance().updateAlarmProfiles(alarmsToSDK);
    }

    /**
     * Builds six SDK alarms from the IDT preferences, in the order step, slot 2, slot 0, slot 3,
     * slot 1, then a final index -1 entry typed as afternoon wake-up. Both index -1 entries come
     * out as disabled 23:23 alarms, so only slots 0 to 3 can be enabled.
     */
    public static void setAlarmToDao(Context c) {
        Logger.log("setAlarmToDao is start!");
        ArrayList<Alarm> alarmsToSDK = new ArrayList<Alarm>();

        Alarm alarm = getAlarmFromIndex(c, -1);
        alarm.setAlarmType(Alarm.AlarmType.SETP_ALARM);
        alarmsToSDK.add(alarm);

        alarm = getAlarmFromIndex(c, 2);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_HOLIDAY_AFTERNOON_ALARM);
        alarmsToSDK.add(alarm);

        alarm = getAlarmFromIndex(c, 0);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_AFTERNOON_ALARM);
        alarmsToSDK.add(alarm);

        alarm = getAlarmFromIndex(c, 3);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_HOLIDAY_AFTERNOON_WAKEUP_ALARM);
        alarmsToSDK.add(alarm);

        alarm = getAlarmFromIndex(c, 1);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_AFTERNOON_WAKEUP_ALARM);
        alarmsToSDK.add(alarm);

        alarm = getAlarmFromIndex(c, -1);
        alarm.setAlarmType(Alarm.AlarmType.SLEEP_AFTERNOON_WAKEUP_ALARM);
        alarmsToSDK.add(alarm);

        WalkingSdkManager.instance().updateAlarmProfiles(alarmsToSDK);
    }

    /**
     * A missing time becomes 01:01. The alarm never repeats, and it is enabled only when its flag
     * is on and the order is not -1.
     */
    private static Alarm updateMitacAlarmToSDKD(Context c, int order) {
        SharedPreferences settings = c.getSharedPreferences(Alarm_ListView.SHARE_ALARM_MITAC, Activity.MODE_PRIVATE);
        String tmp = settings.getString(Alarm_ListView.shareTime + order, "Invalid");
        boolean onOff = settings.getBoolean(Alarm_ListView.shareClkOn + order, false);
        Alarm alarm = new Alarm();
        alarm.setRepeatFlag(false);
        if (tmp == "Invalid") {
            alarm.setHour(1);
            alarm.setMinute(1);
        } else {
            String[] temp = tmp.split(":");
            alarm.setHour(Integer.parseInt(temp[0]));
            alarm.setMinute(Integer.parseInt(temp[1]));
        }
        if (onOff == true && order != -1) {
            alarm.setEnable(true);
        } else {
            alarm.setEnable(false);
        }
        return alarm;
    }

    /**
     * A missing time, an off flag or order -1 yields a disabled 23:23 alarm. Otherwise the parsed
     * time repeats and stays enabled unless its hour is above 23.
     */
    private static Alarm getAlarmFromIndex(Context c, int order) {

        SharedPreferences settings = c.getSharedPreferences(Alarm_ListView.SHARE_ALARM, Activity.MODE_PRIVATE);
        String tmp = settings.getString(Alarm_ListView.shareTime + order, "Invalid");
        boolean onOff = settings.getBoolean(Alarm_ListView.shareClkOn + order, false);
        Alarm alarm = null;
        if (tmp == "Invalid" || onOff == false || order == -1) {
            alarm = createAlarm(23, 23);
            alarm.setEnable(false);
        } else {
            String[] temp = tmp.split(":");
            alarm = createAlarm(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
        }
        return alarm;
    }

    /**
     * Always repeating. An hour above 23, such as from a "25:00" time, disables the alarm.
     */
    private static Alarm createAlarm(int hour, int min) {
        Alarm alarm = new Alarm();
        alarm.setHour(hour);
        alarm.setMinute(min);
        alarm.setRepeatFlag(true);
        if (hour > 23) {
            alarm.setEnable(false);
        } else {
            alarm.setEnable(true);
        }
        return alarm;
    }

    /**
     * Last time chosen in the picker, kept after the dialog closes.
     */
    String timestring;
    /**
     * Filled in onCreateView and read only by the Done button's disconnected branch.
     */
    private String[] preAlarmTimeString = null;

    /**
     * Copies times from the device-type preferences and stops at the first missing key, so later entries stay
     * null.
     */
    public void getPreAlarmTimeString() {
        String temp = "";
        // Sized by the slot count at call time and replaced on each call, so values from an
        // earlier snapshot do not carry over.
        preAlarmTimeString = new String[Alarm_ListView.getAlarmValue()];
        SharedPreferences settings = alarmAdapter.getSPByDeviceType(deviceType);
        for (int i = 0; i < Alarm_ListView.getAlarmValue(); i++) {
            temp = settings.getString(Alarm_ListView.shareTime + i, "Duplicated");
            if (temp.equals("Duplicated")) {
            	Logger.log("alarmError");
            	break;
			}
            preAlarmTimeString[i] = temp;
        }
    }
}
