/*
 * Shows the stored alarm times as an expandable list, lets the user switch each alarm on or off
 * and edit its time, and pushes the result to a connected wristband and to a server. Every alarm
 * lives in the SHARE_ALARM preferences under a time, an on/off and a sync-status key suffixed with
 * its slot index, and the list, the device upload and the server upload all read from there rather
 * than from each other. An edit session starts from the setting button and routes child clicks to
 * a time picker. When connected, the done button runs a duplicate check, a nap-length check and an
 * evening-time check before uploadToAll, whose completeSync marks slots as synced, leaves edit
 * mode and rebuilds the list. The static getAlarmfromAPI path fetches alarms from the server,
 * stores them and pushes them to the device without any view.
 */
package com.elbetra.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.idt.Alarm;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ralbero.R;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.MainActivity.MenuItem;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.GetAlarmAPI;
import com.elbetra.Network.SetAlarmAPI;
import com.elbetra.WristbandSDK.WristbandConnectionState;
import com.elbetra.WristbandSDK.WristbandDialog;
import com.elbetra.alarm.Alarm_ListView.FooterElement;
import com.elbetra.alarm.Alarm_ListView.HeaderElement;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.count.android.api.Countly;

public class Alarm_page extends BaseFragment {

	/**
	 * Loads alarm data from preferences; refreshData reads its header and child lists, and
	 * refreshListView replaces it with a fresh instance.
	 */
	Alarm_ListView aadapter;
	ExpandableListView mExpandableListView;
	ImageView backBtn, nextBtn, settingBtn;

	/**
	 * Static, so the edit flag is shared by every instance of this fragment and survives the
	 * fragment being recreated; refreshData and the list adapter both branch on it.
	 */
	static boolean isEditState = false;
	/**
	 * Group headers and, keyed by each header's title, that group's rows; both are re-read from
	 * aadapter on every refreshData and handed to a new ExapndableListAdapter.
	 */
	List<HeaderElement> mHeader;
	HashMap<String, List<FooterElement>> mFooter;
	WalkingSdkManager mgr;
	ExapndableListAdapter expandableAdapter;
	Context context;
	TextView appTopisTV, nextBtnText;
	String timestring;

	WristbandDialog wristbandDialog = new WristbandDialog();

	List<Alarm> alarmsToSDK;
	boolean flag;

	/**
	 * Sentinel positions passed to uploadToAll, setAlarmToSDK and completeSync in place of a slot
	 * index: -1 marks every slot as synced, -2 pushes to the device without calling completeSync.
	 * Neither collides with a slot index, which is 0 or more.
	 */
	int syncToAll = -1;
	int syncToFirstTime = -2;
	/**
	 * Set only through the one-argument constructor; the first refreshData pushes alarms to the
	 * device once and then clears it.
	 */
	boolean bSyncFirstTime = false;
	/**
	 * Snapshot of the stored times taken when the view is created; finishing an edit while
	 * disconnected writes these back.
	 */
	String[] preAlarmTimeString = new String[Alarm_ListView.alarmValue];

	public Alarm_page() {
	}

	public Alarm_page(boolean bSync) {
		bSyncFirstTime = bSync;
	}

	/**
	 * Copies each slot's stored time into preAlarmTimeString in slot order, stopping at the first
	 * slot with no stored time, so later entries keep what they held before, which is null on a
	 * new fragment.
	 */
	public void getPreAlarmTimeString() {
		SharedPreferences settings = context.getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
		for (int i = 0; i < Alarm_ListView.alarmValue; i++) {
			String temp = settings.getString(Alarm_ListView.shareTime + "" + i, "Duplicated");
			if (temp.equals("Duplicated")) {
				Log.d("alarmError", "alarmError");
				break;
			} else
				preAlarmTimeString[i] = temp;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mgr = WalkingSdkManager.getInstance(getActivity());
		context = getActivity();
		View v = inflater.inflate(R.layout.alarm, container, false);

		if (this.getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) this.getActivity();
			act.hideActionBar();
		}

		backBtn = (ImageView) v.findViewById(R.id.completed);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof MainActivity) {
					MainActivity act = (MainActivity) getActivity();
					act.showSliderMenu(true);
				}
			}
		});

		settingBtn = (ImageView) v.findViewById(R.id.settingBtn);
		settingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// GA - start
				EasyTracker.getInstance(getActivity()).activityStop(getActivity());
				// Stops and restarts the tracker before sending a screen view named Alarm_Setting;
				// the done path below does the same for Alarm_Home.
				EasyTracker.getInstance(getActivity()).activityStart(getActivity());

				EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
				easyTracker.set("&cd", "Alarm_Setting");
				easyTracker.send(MapBuilder.createAppView().build());
				// GA - end

				isEditState = true;
				// Entering edit mode only needs a redraw: refreshData reads isEditState to swap
				// the title and buttons, and the adapter swaps switches for setting icons.
				refresh();
			}
		});

		nextBtn = (ImageView) v.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof MainActivity) {
					MainActivity act = (MainActivity) getActivity();
					// The checks and upload run only with a connected wristband; otherwise the
					// user is just told to connect one.
					if (act.ConnectionState() == WristbandConnectionState.STATE_CONNECTED.getValue()) {
						checkAllCondition(act);
						refresh();
					} else
						WristbandDialog.showDialog(act.getResources().getString(R.string.alarm_please_connected_wristband), act,
								getActivity().getString(R.string.ok_btn));
				}
			}
		});

		aadapter = new Alarm_ListView(getActivity());
		mExpandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
		// Returning true consumes group clicks, so groups stay expanded after expandAllItem.
		mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		appTopisTV = (TextView) v.findViewById(R.id.app_topic);
		nextBtnText = (TextView) v.findViewById(R.id.alarm_done);

		// check Bracelet is connected or not
		if (this.getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) this.getActivity();

			// The dialog's only button logs an analytics event and opens the wristband settings
			// page.
			if (act.ConnectionState() != WristbandConnectionState.STATE_CONNECTED.getValue())
				WristbandDialog.showDialog("", act.getResources().getString(R.string.alarm_please_connected_wristband),
						act, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								CGAConstant.setCountlyAndEvent("Alarm", "button_press", "Alarm_No_Wristband",
										getActivity());
								act.ChangePage(MenuItem.WristbandSettingFragment);
							}
						}, act.getString(R.string.confirm), false);
		}

		refreshData();
		getPreAlarmTimeString();
		return v;
	}

	/**
	 * Rebuilds everything from preferences on each call: reloads aadapter, installs a new
	 * ExapndableListAdapter over its lists, re-registers the child click handler, switches the
	 * header between view and edit mode, expands all groups and, once, does the first-time device
	 * push.
	 */
	private void refreshData() {

		aadapter.setDataToAadpter();
		mFooter = aadapter.getChildData();
		mHeader = aadapter.getHeader();

		expandableAdapter = new ExapndableListAdapter(getActivity(), mFooter, mHeader);
		mExpandableListView.setAdapter(expandableAdapter);
		mExpandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				if (isEditState) {
					// Rows are looked up by the group's title, the same key the adapter uses.
					FooterElement tmp = mFooter.get(mHeader.get(groupPosition).getTitle()).get(childPosition);
					// Child positions become slot indices: the first group's row n is slot n, the
					// second group's row n is slot n + 2, so its first row is slot 2. getChildView
					// uses the same offset for the switch and the sync-status reset.
					if (groupPosition == 0) {
						showTimePicker(tmp.timeViewString, childPosition);
					} else {
						showTimePicker(tmp.timeViewString, childPosition + 2);
					}
				}
				// Returning false leaves the click to the list's default handling.
				return false;
			}
		});

		if (isEditState) {
			appTopisTV.setText(getActivity().getString(R.string.alarm_editalarmtitle));
			backBtn.setVisibility(View.INVISIBLE);
			nextBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.INVISIBLE);
			nextBtnText.setVisibility(View.VISIBLE);
			nextBtnText.setText(getActivity().getString(R.string.done));
			nextBtnText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CGAConstant.setCountlyAndEvent("Alarm", "button_press", "Alarm_Setting_Complete", getActivity());
					if (getActivity() instanceof MainActivity) {
						MainActivity act = (MainActivity) getActivity();
						// check BT is connected or not
						if (act.ConnectionState() != WristbandConnectionState.STATE_CONNECTED.getValue()) {
							// Disconnected: the edit cannot be uploaded, so every slot's time is
							// restored from the snapshot taken in onCreateView and edit mode ends
							// before the connect prompt.
							for (int i = 0; i < Alarm_ListView.alarmValue; i++) {
								saveAlarm_setTime(preAlarmTimeString[i], i);
							}
							isEditState = false;
							WristbandDialog.showDialog("",
									act.getResources().getString(R.string.alarm_please_connected_wristband), act,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											act.ChangePage(MenuItem.WristbandSettingFragment);
										}
									}, act.getString(R.string.confirm), false);
						} else {
							// Connected: equal times in two slots block the upload and keep edit
							// mode on; otherwise checkAllCondition runs the nap and evening
							// checks, which end in uploadToAll or a plain refresh.
							if (checkDuplicated()) {
								WristbandDialog.showDialog(
										getActivity().getResources().getString(R.string.alarm_checkduplicated), getActivity(),
										getActivity().getString(R.string.ok_btn));
							} else {
								checkAllCondition(act);

								// GA - start
								EasyTracker.getInstance(getActivity()).activityStop(getActivity());
								EasyTracker.getInstance(getActivity()).activityStart(getActivity());

								EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
								easyTracker.set("&cd", "Alarm_Home");
								easyTracker.send(MapBuilder.createAppView().build());
								// GA - end

								refresh();
							}
						}
					}
				}
			});
		} else {
			// View mode: back and setting buttons visible, done text hidden.
			appTopisTV.setText(getActivity().getString(R.string.sm_alarm));
			backBtn.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.VISIBLE);
			nextBtnText.setVisibility(View.INVISIBLE);
		}
		// Expansion is reapplied because each refreshData installs a new adapter.
		expandAllItem();

		Log.d("bSyncFirstTime", bSyncFirstTime + "");
		// The first-time push passes syncToFirstTime so setAlarmToSDK skips completeSync, leaving
		// edit mode and sync markers untouched; clearing the flag stops later refreshes from
		// pushing again.
		if (bSyncFirstTime) {
			setAlarmToSDK(syncToFirstTime);
			bSyncFirstTime = false;
		}
	}

	/**
	 * Reads every slot's time under the time + index keys and returns true as soon as any two
	 * slots hold equal strings, comparing each pair once. Missing slots read as error and are only
	 * logged, so two missing slots count as equal. If slots 0 and 3 both hold 13:00, the outer
	 * pass at i = 0 finds it at j = 3.
	 */
	private boolean checkDuplicated() {
		SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);

		String[] temp = new String[Alarm_ListView.alarmValue];
		for (int i = 0; i < Alarm_ListView.alarmValue; i++) {
			temp[i] = settings.getString("time" + i, "error");
			if (temp[i].equals("error"))
				Log.d("TAG", "ERROR");

		}

		for (int i = 0; i < Alarm_ListView.alarmValue; i++) {
			String tempTime = temp[i];
			for (int j = i + 1; j < Alarm_ListView.alarmValue; j++) {
				if (tempTime.equals(temp[j]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Expands each group the current adapter reports.
	 */
	private void expandAllItem(){
		int groupCount = mExpandableListView.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupCount; i++)
		{
			mExpandableListView.expandGroup(i);
		}
	}

	/**
	 * Stores the switch state for one slot, then pushes every alarm to the device and server
	 * through uploadToAll with that slot index, so completeSync marks only that slot as synced.
	 * Position must be a slot index, not a group-relative row.
	 */
	public void saveAlarm_setOnOff(boolean clkonOff, int Position) {
		SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		Log.d(Position + "", clkonOff + "");
		PE.putBoolean(Alarm_ListView.shareClkOn + "" + Position, clkonOff);
		PE.commit();

		uploadToAll(Position);
		refresh();
	}

	/**
	 * Replaces aadapter with a freshly loaded instance and asks the current expandable adapter to
	 * redraw; that adapter keeps the lists it was given in the last refreshData.
	 */
	public void refreshListView() {
		aadapter = new Alarm_ListView(getActivity());
		aadapter.setDataToAadpter();
		if (expandableAdapter != null)
			expandableAdapter.notifyDataSetChanged();
	}

	/**
	 * Static so it can run with only a Context. A reply that parses to null, a null result or an
	 * empty list resets the preferences through defaultSetting, while a non-zero error code or a
	 * network error changes nothing. Otherwise entry i of the reply is written to slot i with its
	 * sync status reset to 0, and the whole set is pushed to the device through setAlarmToSDKD.
	 */
	public static void getAlarmfromAPI(final Context context) {
		Log.e("Alarm", "getAlarmfromAPI");
		GetAlarmAPI feedData = new GetAlarmAPI(context);
		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				LogUtil.e("Alarm", "response:" + response + "thankyou");
				Gson gson = new Gson();
				AlarmResult alarmResult = gson.fromJson(response, AlarmResult.class);
				Log.e("Alarm", "alarmResult = " + alarmResult);
				if (alarmResult == null)
					Alarm_ListView.defaultSetting(context);
				else {
					Log.d("Alarm", "alarmResult.getErrorCode()");
					if (alarmResult.getErrorCode() == 0) {
						if (alarmResult.getResult() == null)
							Alarm_ListView.defaultSetting(context);
						else {
							List<AlarmResult.AlarmTime> alarm_time = alarmResult.getResult().getP();
							// set the data
							SharedPreferences settings = context.getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
							SharedPreferences.Editor PE = settings.edit();

							if (alarm_time.size() > 0) {
								for (int i = 0; i < alarm_time.size(); i++) {
									PE.putString(Alarm_ListView.shareTime + "" + i, alarm_time.get(i).getTime());
									// The server sends on/off as a number; only 1 counts as on.
									boolean tempBool = alarm_time.get(i).getOnOff() == 1;
									PE.putBoolean(Alarm_ListView.shareClkOn + "" + i, tempBool);
									// reset the sync status
									PE.putInt(Alarm_ListView.shareSyncText + "" + i, 0);
								}

								// Committed before setAlarmToSDKD because that method reads the
								// times back from preferences.
								PE.commit();
								setAlarmToSDKD(context);
							} else
								Alarm_ListView.defaultSetting(context);
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("Alarm", "onErrorResponse error: " + error + "thankyou");
			}
		});
		feedData.getAPIData();
	}

	/**
	 * Writes one slot's time string synchronously; it neither uploads nor redraws, so callers do
	 * that themselves.
	 */
	private void saveAlarm_setTime(String settimeText, int Position) {
		SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.putString(Alarm_ListView.shareTime + "" + Position, settimeText);
		PE.commit();
	}

	/**
	 * Expects time as hours:minutes; a value without a colon or with non-numeric parts throws
	 * while parsing. The picker opens in 24-hour mode at that time; Done formats the choice,
	 * stores it in the given slot and redraws, Cancel only logs. Nothing is uploaded here; that
	 * waits for the done button.
	 */
	private void showTimePicker(String time, final int Position) {
		String[] tmp = time.split(":");
		int hour = Integer.parseInt(tmp[0]);
		int minute = Integer.parseInt(tmp[1]);

		final TimePicker timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.alarm_editalarmtitle))
				.setPositiveButton(getActivity().getString(R.string.done), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("Picker", timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
						timestring = format(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						saveAlarm_setTime(timestring, Position);
						refresh();
					}
				}).setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("Picker", "Cancelled!");
					}
				}).setView(timePicker).show();
	}

	/**
	 * Zero-pads hour and minute to two digits each, the hours:minutes shape that showTimePicker
	 * and check20min split on a colon: format(7, 5) gives 07:05 and format(13, 30) gives 13:30.
	 */
	public String format(int h, int m) {
		StringBuilder hr = new StringBuilder();
		StringBuilder min = new StringBuilder();
		// Hour
		if (h < 10)
			hr.append("0");
		hr.append(Integer.toString(h));
		// Minute
		if (m < 10)
			min.append("0");
		min.append(Integer.toString(m));

		return hr + ":" + min;
	}

	/**
	 * Single redraw entry point used by every callback in this class.
	 */
	private void refresh() {
		refreshData();
	}

	/**
	 * First step of the upload chain: a nap that is not exactly 20 minutes, or ends before it
	 * starts, gets a suggestion dialog whose OK continues to checkEvening and whose cancel only
	 * redraws, keeping edit mode. A 20-minute nap goes straight to checkEvening.
	 */
	private void checkAllCondition(final Context context) {
		int flag = check20min();
		if (flag == 1 || flag == -1) // afternoon nap is not exactly 20 minutes
		{
			WristbandDialog.showDialog(context.getString(R.string.alarmalert_title), context.getString(R.string.alarm_afternoon_sug),
					context, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkEvening(context);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refresh();
						}
					}, context.getResources().getString(R.string.ok_btn), context.getResources().getString(R.string.cacnel_btn), true);
		} else
			// check Evening sleep time
			checkEvening(context);
	}

	// 0 : nap is exactly 20 minutes; 1 : nap is any other length; -1 : wake-up time is not after sleep time
	private int check20min() {
		// Slot 0 is read as the nap's start and slot 1 as its end; the defaults 13:00 and 13:20
		// give 0.
		SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);

		String time0 = settings.getString("time0", "13:00");
		String time1 = settings.getString("time1", "13:20");
		String[] sleepTime = time0.split(":");
		String[] wakeUpTime = time1.split(":");

		int sleepHour = Integer.parseInt(sleepTime[0]);
		int sleepMin = Integer.parseInt(sleepTime[1]);
		int wakeHour = Integer.parseInt(wakeUpTime[0]);
		int wakeMin = Integer.parseInt(wakeUpTime[1]);

		// Only same-day spans are measured: 23:50 to 00:10 has the start hour after the end hour
		// and returns -1.
		if (sleepHour > wakeHour)
			return -1;
		else if (sleepHour == wakeHour) {
			if (sleepMin >= wakeMin)
				return -1;
			else {
				int temp = wakeMin - sleepMin;
				if (temp == 20)
					return 0;
				else
					return 1;
			}
		} else {
			// Across hours the end minute is shifted by 60 per hour of difference: 12:50 to 13:10
			// compares 50 with 70, a 20-minute gap, so 0; 12:50 to 13:30 gives 40, so 1.
			int HourDiff = wakeHour - sleepHour;
			wakeMin += HourDiff * 60;
			if (sleepMin >= wakeMin)
				return -1;
			else {
				int temp = wakeMin - sleepMin;
				if (temp == 20)
					return 0;
				else
					return 1;
			}
		}
	}

	/**
	 * Second step: slot 2 holds the evening time, and any value other than 23:00 gets a suggestion
	 * whose OK uploads all slots and whose cancel only redraws. A missing slot 2 reads as 23:00
	 * and uploads directly.
	 */
	private void checkEvening(final Context context) {
		SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);

		String date2 = settings.getString("time2", "23:00");
		if (!date2.equals("23:00"))// an evening time other than 23:00 gets a suggestion first
		{
			WristbandDialog.showDialog(context.getResources().getString(R.string.alarmalert_title),
					context.getResources().getString(R.string.alarm_evening_sug), context,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							uploadToAll(syncToAll);

						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							refresh();

						}
					}, context.getResources().getString(R.string.ok_btn), context.getResources().getString(R.string.cacnel_btn), true);
		} else
			uploadToAll(syncToAll);
	}

	/**
	 * Shows the syncing dialog, then pushes to the device and the server. setAlarmToSDK runs
	 * completeSync synchronously for any position except syncToFirstTime, so the dialog is
	 * dismissed and slots marked as synced before the server request is even sent; the server
	 * reply does not change the display.
	 */
	private void uploadToAll(int postion) {
		wristbandDialog.showLoadingDialog(getActivity(), getActivity().getText(R.string.wristband_setting_syncing).toString(), true);
		setAlarmToSDK(postion);
		setAlarmToAPI();

	}

	public void setFlagToFirstTime() {

	}

	/**
	 * Builds the six device profiles in a fixed order, disabled, slots 2, 0, 3, 1, disabled, and
	 * hands the whole list to the SDK in one call. Every slot is sent each time; postion only
	 * decides what completeSync marks afterward.
	 */
	private void setAlarmToSDK(final int postion) {
		// six alarm slots; -1 fills a slot with a disabled alarm
		final WalkingSdkManager mgr = WalkingSdkManager.getInstance(getActivity());
		// These locals hide the fields of the same names, which stay untouched.
		List<Alarm> alarmsToSDK = new ArrayList<Alarm>();

		SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);

		alarmsToSDK.add(updateAlarmToSDK(-1));
		alarmsToSDK.add(updateAlarmToSDK(2));
		alarmsToSDK.add(updateAlarmToSDK(0));
		alarmsToSDK.add(updateAlarmToSDK(3));
		alarmsToSDK.add(updateAlarmToSDK(1));
		alarmsToSDK.add(updateAlarmToSDK(-1));

		mgr.updateAlarmProfiles(alarmsToSDK);

		Log.d("sing value", "updated");
		Log.d("SING VALUE", "mgr.updateAlarmProfiles(alarmsToSDK)");

		if (postion != syncToFirstTime)
		{

			boolean resultFlag = true;
			completeSync(resultFlag, postion);
		}

	}

	// order -1, a missing time or a switched-off alarm give a disabled alarm (26:00)
	private Alarm updateAlarmToSDK(int order) {
		SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
		// A missing time reads as Invalid and a missing switch as off, both of which send the
		// disabled time.
		String tmp = settings.getString(Alarm_ListView.shareTime + "" + order, "Invalid");
		boolean onOff = settings.getBoolean(Alarm_ListView.shareClkOn + "" + order, false);

		Alarm alarm;
		Log.d("SING VALUE", "alarm" + order + ":" + tmp + "+ boolean :" + onOff);

		if (tmp == "Invalid" || onOff == false || order == -1) {
			alarm = updateAlarmToSDK(26, 00);
		} else {
			// Stored times are hours:minutes, so 07:05 gives hour 7 and minute 5.
			String[] temp = tmp.split(":");
			alarm = updateAlarmToSDK(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
		}
		return alarm;

	}

	/**
	 * Builds a single non-repeating device alarm at the given hour and minute.
	 */
	private Alarm updateAlarmToSDK(int hour, int minute) {
		Alarm alarm = new Alarm();
		alarm.setHour(hour);
		alarm.setMinute(minute);
		alarm.setRepeatFlag(false);
		Log.d("SING VALUE", "alarm updated to SDK:" + alarm.getHour() + ":" + alarm.getMinute());
		return alarm;

	}

	/**
	 * Dismisses the loading dialog and, on success, sets the sync status to 2, shown as synced,
	 * for every slot when positionValue is syncToAll, or only for that slot otherwise;
	 * syncToFirstTime writes nothing. On failure it only shows a toast. getChildView later resets
	 * each shown 2 back to 0.
	 */
	private void completeSync(boolean resultFlag, int positionValue) {

			wristbandDialog.cancelLoadingDialog();
			if (resultFlag) {
				// mark the synced alarms
				SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
				SharedPreferences.Editor PE = settings.edit();
				if (positionValue != syncToFirstTime)
				{
					if (positionValue == syncToAll)
						for (int i = 0; i < Alarm_ListView.alarmValue; i++) {
							PE.putInt(Alarm_ListView.shareSyncText + "" + i, 2);
						}
					else
						PE.putInt(Alarm_ListView.shareSyncText + "" + positionValue, 2);
				}
				PE.commit();
				refresh();

			} else {
				// SYNC FAIL
				Toast.makeText(getActivity(), getActivity().getString(R.string.alarm_syncfail), Toast.LENGTH_SHORT).show();
			}
			// The refresh inside the success branch still sees edit mode; this one redraws in view
			// mode.
			isEditState = false;
			refresh();

	}

	/**
	 * Sends all slots to the server as a JSON array under parameter p, one object per slot: slot 2
	 * switched on at 23:00 becomes onOff 1, type 2, time 23:00, repeated 0, and a missing time is
	 * sent as 25:00. The reply is only parsed and logged; it changes neither preferences nor the
	 * display.
	 */
	private void setAlarmToAPI() {
		// send
		Log.d("Alarm", " setAlarmToAPI ");
		SetAlarmAPI setAlarmAPI = new SetAlarmAPI(getActivity());
		// put alarm to Hash map for API putting
		HashMap<String, String> params = new HashMap<String, String>();
		SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);

		List<AlarmResult.AlarmTime> alarm = new ArrayList<AlarmResult.AlarmTime>();
		for (int i = 0; i < Alarm_ListView.alarmValue; i++) {
			boolean clkIsOn = settings.getBoolean("clkIsOn" + i, false);
			int temp = clkIsOn == true ? 1 : 0;

			AlarmResult.AlarmTime a = new AlarmResult.AlarmTime();
			a.onOff = temp;
			a.type = i;
			a.time = settings.getString("time" + i, "25:00");
			a.repeated = 0;
			alarm.add(a);
		}

		// use gson to transfer object array to json array
		Gson gson = new GsonBuilder().create();
		// This line will convert your list to JsonArray
		JsonArray jsArray = gson.toJsonTree(alarm).getAsJsonArray();
		Log.d("SING VALUE Alarm", "jsArray = " + jsArray.toString());
		params.put("p", jsArray.toString());

		setAlarmAPI.setParams(params);
		setAlarmAPI.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				LogUtil.d("Alarm", " onResponse " + response);
				Gson gson = new Gson();
				getAlarmResult alarmResult = gson.fromJson(response, getAlarmResult.class);
				if (alarmResult != null && alarmResult.getErrorCode() == 0) {
					LogUtil.d("alarmResult", alarmResult.getResult() + "");

					if (alarmResult.getResult() == 1) {
						// sync success
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("Alarm", " onErrorResponse");
			}
		});
		setAlarmAPI.getAPIData();

	}

	/**
	 * View-free twin of setAlarmToSDK for callers with only a Context: same six-profile order and
	 * disabled filler, but no loading dialog, no completeSync and no sync markers.
	 */
	public static void setAlarmToSDKD(Context c) {
		WalkingSdkManager walkingSDK = WalkingSdkManager.getInstance(c);
		ArrayList<Alarm> alarmsToSDK = new ArrayList<Alarm>();

		// six alarm slots; -1 fills a slot with a disabled alarm

		alarmsToSDK.add(updateAlarmToSDKD(c, -1));
		alarmsToSDK.add(updateAlarmToSDKD(c, 2));
		alarmsToSDK.add(updateAlarmToSDKD(c, 0));
		alarmsToSDK.add(updateAlarmToSDKD(c, 3));
		alarmsToSDK.add(updateAlarmToSDKD(c, 1));
		alarmsToSDK.add(updateAlarmToSDKD(c, -1));


		walkingSDK.updateAlarmProfiles(alarmsToSDK);
	}

	// order -1, a missing time or a switched-off alarm give a disabled alarm (26:00)
	private static Alarm updateAlarmToSDKD(Context c, int order) {
		// Same rules as the instance updateAlarmToSDK, reading preferences through the given
		// Context.
		SharedPreferences settings = c.getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
		String tmp = settings.getString(Alarm_ListView.shareTime + "" + order, "Invalid");
		boolean onOff = settings.getBoolean(Alarm_ListView.shareClkOn + "" + order, false);

		Alarm alarm;
		if (tmp == "Invalid" || onOff == false || order == -1) {
			alarm = updateAlarmToSDKD(26, 00);
		} else {
			String[] temp = tmp.split(":");
			alarm = updateAlarmToSDKD(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
		}
		return alarm;
	}

	/**
	 * Same as the instance two-argument updateAlarmToSDK, without the log line.
	 */
	private static Alarm updateAlarmToSDKD(int hour, int minute) {
		Alarm alarm = new Alarm();
		alarm.setHour(hour);
		alarm.setMinute(minute);
		alarm.setRepeatFlag(false);
		return alarm;
	}

	// GA - start
	@Override
	public void onStart() {
		// Starts the Countly and EasyTracker sessions and records the Alarm_Home screen; onStop
		// ends both sessions.
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		CGAConstant.setCountlyAndScreen("Alarm_Home", getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	// GA - end

	public class ExapndableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Holds the header list and the title-keyed row map from refreshData by reference, not as
		 * copies, and maps the second group's rows to slots with the same +2 offset as the
		 * fragment.
		 */
		private Context context;
		private HashMap<String, List<FooterElement>> childList;
		private List<HeaderElement> headerList;

		public ExapndableListAdapter(Context context, HashMap<String, List<FooterElement>> childList, List<HeaderElement> headerList) {
			this.context = context;
			this.childList = childList;
			this.headerList = headerList;
		}

		@Override
		public int getGroupCount() {
			// A null header list yields no groups; a title with no entry in childList yields no
			// rows.
			return headerList == null ? 0 : headerList.size();
		}

		@Override
		public int getChildrenCount(int groupPosi) {
			HeaderElement tmp = headerList.get(groupPosi);
			return tmp == null || childList.get(tmp.getTitle()) == null ? 0 : childList.get(tmp.getTitle()).size();
		}

		@Override
		public HeaderElement getGroup(int groupPosi) {
			return headerList != null ? headerList.get(groupPosi) : null;
		}

		@Override
		public FooterElement getChild(int groupPosi, int childPosi) {
			return childList.get(headerList.get(groupPosi).getTitle()).get(childPosi);
		}

		@Override
		public long getGroupId(int groupPosi) {
			// Every id is 0 and ids are declared unstable, so the list cannot tell rows apart by
			// id.
			return 0;
		}

		@Override
		public long getChildId(int groupPosi, int childPosi) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosi, boolean isExpanded, View convertView, ViewGroup parent) {
			HeaderElement element = getGroup(groupPosi);

			// Header views are inflated once and reused; only the title text changes.
			if (convertView == null) {
				LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layout.inflate(R.layout.header, null);
			} else {
				convertView.getTag();
			}

			if (element != null) {
				TextView titleText = (TextView) convertView.findViewById(R.id.faq_question);
				titleText.setText(element.getTitle());
			}

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosi, final int childPosi, boolean isLastChild, View convertView, ViewGroup parent) {

			// A null row returns convertView unchanged.
			FooterElement element = getChild(groupPosi, childPosi);
			if (element != null) {
				Alarm_ListView footerListView;

				if (convertView == null) {

					LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = layout.inflate(R.layout.alarm_listview, null);
					// The Alarm_ListView built here acts as a holder for the row's views and is
					// stored as the tag, so recycled rows skip the lookups.
					footerListView = new Alarm_ListView((TextView) convertView.findViewById(R.id.TextView04),
							(TextView) convertView.findViewById(R.id.userNameETV), (Switch) convertView.findViewById(R.id.settingSwitch),
							(RelativeLayout) convertView.findViewById(R.id.relativeLayout2),
							(TextView) convertView.findViewById(R.id.syncDataText), (ImageView) convertView.findViewById(R.id.withSettingIcon));

					convertView.setTag(footerListView);
				} else {
					footerListView = (Alarm_ListView) convertView.getTag();
				}

					footerListView.subTitle.setText(element.getSubTitleString());
					footerListView.timeView.setText(element.getTimeViewString());
					// Removing the listener before setChecked keeps a recycled row from firing the
					// previous row's listener, which would save and upload that alarm.
					footerListView.onOffButton.setOnCheckedChangeListener(null);
					footerListView.onOffButton.setChecked(element.onOffBtnBoolean);

					// Switched-off rows get the disselected color; edit mode overrides it below.
					if(!element.onOffBtnBoolean){
						footerListView.backgorundLayout.setBackgroundColor(getResources().getColor(R.color.alarm_disselected));
					}else{
						footerListView.backgorundLayout.setBackgroundColor(Color.TRANSPARENT);
					}

					int syncValue = element.getSyncTextView();

					// Status 0 hides the label, 1 shows waiting and 2 shows success; other values
					// leave the label as the recycled view had it.
					switch (syncValue) {
					case 0:
						footerListView.syncTextView.setVisibility(View.INVISIBLE);
						break;
					case 1:
						footerListView.syncTextView.setVisibility(View.VISIBLE);
						footerListView.syncTextView.setText(getActivity().getString(R.string.alarm_waitingsync));
						break;
					case 2:
						SharedPreferences settings = getActivity().getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
						SharedPreferences.Editor PE = settings.edit();
						footerListView.syncTextView.setVisibility(View.VISIBLE);
						footerListView.syncTextView.setText(getActivity().getString(R.string.wristband_setting_sync_success));
						// Success is shown once: the stored status for this row's slot is reset to
						// 0, so the preferences no longer report success.
						if (groupPosi == 0) {
							PE.putInt(Alarm_ListView.shareSyncText + "" + childPosi, 0);
						} else {
							PE.putInt(Alarm_ListView.shareSyncText + "" + (childPosi + 2), 0);
						}
						PE.commit();
						break;
					}

				// Copies of the positions for the listener, which may fire after this view is
				// rebound.
				final int group = groupPosi;
				final int child = childPosi;
				footerListView.onOffButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (getActivity() instanceof MainActivity) {
							MainActivity act = (MainActivity) getActivity();
							// check BT is connected or not
							if (act.ConnectionState() == WristbandConnectionState.STATE_CONNECTED.getValue()) {

								// When connected, toggling saves and uploads the slot through
								// saveAlarm_setOnOff; when not, only a connect prompt appears and
								// nothing is stored.
								if (group == 0) {
									saveAlarm_setOnOff(isChecked, child);
								} else if (group == 1) {
									saveAlarm_setOnOff(isChecked, child + 2);
								}
							} else {
								WristbandDialog.showDialog("", act.getResources().getString(R.string.alarm_please_connected_wristband),
										act, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												act.ChangePage(MenuItem.WristbandSettingFragment);
											}
										}, act.getString(R.string.confirm), false);
							}
						}
					}
				});

				// Edit state, show the setting icon and disable the syncText
				// visibility
				if (isEditState) {
					// Edit mode hides the switch and sync label, shows the setting icon and drops
					// the off color so every row looks editable.
					footerListView.onOffButton.setVisibility(View.INVISIBLE);
					footerListView.syncTextView.setVisibility(View.INVISIBLE);
					footerListView.settingIcon.setVisibility(View.VISIBLE);
					footerListView.backgorundLayout.setBackgroundColor(Color.TRANSPARENT);
				} else {
					footerListView.onOffButton.setVisibility(View.VISIBLE);
					footerListView.settingIcon.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows stay selectable so child clicks reach onChildClick and its time picker.
			return true;
		}
	}
}
