package com.zenmeria.Community.MainPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetChallengersAPI;
import com.zenmeria.Network.GetCompletedMissionAPI;
import com.zenmeria.Network.GetGroupFeedDetailAPI;
import com.zenmeria.model.ChallengeMission;
import com.zenmeria.model.Challenger;
import com.zenmeria.model.CompletedMission;
import com.zenmeria.model.GroupFeedDetail;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommunityGroupPage extends BaseFragment {

	private boolean isShowHistory;

	SharedPreferences sharedPref;

	HashMap<Integer, GroupFeedDetail.ResultItem> newChatMsgMap = new HashMap<Integer, GroupFeedDetail.ResultItem>();
	GroupMessageAdapter groupMessageAdapter;
	int unreadMsgSize = 0;
	boolean pullToRefresh = false;
	private ListView actualListView;
	List<Challenger.Result> challengers;
	List<CompletedMission.Result> completedMissions;

	private TextView mission_header_tv;

	CompletedMission.Result tempCompletedMission;
	ChallengeMission.Result tempMission;

	Challenger challenger;
	CompletedMission completedMission;

	HeHaChallengerAdapter challengerAdapter;
	HeHaCompletedMissionAdapter completedMissionAdapter;

	private ListView heha_challenge_mission_challenger_listView;
	private ListView heha_challenge_mission_history_listView;

	public String feedIDSendValue;
	public String feedIDPreValue = "-1";
	ListView listView;

	private ArrayList<String> challenge_page_list;

	ArrayList<String> oldChallengerList = new ArrayList<String>();

	private PullToRefreshListView chat_listView;
	private boolean isGetChallengers = false;
	EditText messageEdit;

	ViewGroup chatEditView;

	private long remainSecs;
	private Thread updateRemainedTimeThread;

	private void getChallengers() {
		Logger.log("Get Challenger");
		showLoadingHUD();

		GetChallengersAPI feedData = new GetChallengersAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));

		if (isShowHistory) {
			params.put("missionId", tempCompletedMission.getMissionId());
			params.put("startDate", tempCompletedMission.getStartDate());
			params.put("endDate", tempCompletedMission.getEndDate());
		} else
			params.put("missionId", tempMission.getMissionId());

		feedData.setParams(params);
		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				Gson gson = new Gson();
				challenger = gson.fromJson(response, Challenger.class);
				if (challenger.getErrorCode() == 0) {
					challenge_page_list.add("3");
					showHeHaChallengeView();

					Logger.log("Get Challenger Response");

					challengers = challenger.getResult();

					// Interrupt any running countdown before a new one may start below, so only
					// one thread updates the remaining time.
					if (updateRemainedTimeThread.isAlive()) {
						updateRemainedTimeThread.interrupt();
					}

					if (isShowHistory) {
						Logger.log("isShowHistory - true");

						mission_header_tv
								.setText(getResources().getString(
										R.string.heha_challenge_name)
										+ " ("
										+ tempCompletedMission.getStartDate()
												.replace("-", "/") + ")");

					} else {
						Calendar c = Calendar.getInstance();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						String todayDate = df.format(c.getTime());
						SharedPreferences sharedPref = getActivity()
								.getSharedPreferences("hehaChallenge",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor mEdit1 = sharedPref.edit();

						Logger.log("isShowHistory - false!!!"
								+ sharedPref.getString(
										"mission" + tempMission.getMissionId(),
										""));
						// Cleared every time so a stale ranking from another mission or day never
						// shows when nothing is stored for today.
						oldChallengerList.clear();
						// Restore today's previous ranking for this mission, if stored
						if (!sharedPref
								.getString(
										getArguments().getString("groupId")
												+ "-"
												+ "mission"
												+ tempMission.getMissionId()
												+ "-" + "startTime" + todayDate,
										"").equals("")) {
							int challengerSize = sharedPref.getInt(
									getArguments().getString("groupId") + "-"
											+ "mission"
											+ tempMission.getMissionId()
											+ "_size" + "-" + "startTime"
											+ todayDate, 0);

							for (int i = 0; i < challengerSize; i++) {

								Logger.log(i
										+ sharedPref.getString(
												tempMission.getMissionId()
														+ "_challenger" + i
														+ "-" + "startTime"
														+ todayDate, ""));
								oldChallengerList.add(sharedPref.getString(
										getArguments().getString("groupId")
												+ "-"
												+ tempMission.getMissionId()
												+ "_challenger" + i + "-"
												+ "startTime" + todayDate, ""));
							}
						}
						// The stored value only marks that a ranking exists for this group,
						// mission and day; the check above tests it for non-empty.
						mEdit1.putString(
								getArguments().getString("groupId")
										+ "-"
										+ "mission"
										+ tempMission.getMissionId()
										+ "-"
										+ "startTime" + todayDate,
								tempMission.getMissionId());
						// The size key says how many "_challenger" entries to read back, so it has
						// to match the count written in the loop below.
						mEdit1.putInt(
								getArguments().getString("groupId") + "-"
										+ "mission" + tempMission.getMissionId()
										+ "_size" + "-" + "startTime"
										+ todayDate, challengers.size());
						Logger.log("~~~~" + challengers.size());
						for (int i = 0; i < challengers.size(); i++) {
							Logger.log(challengers.get(i).getRanking()
									+ challengers.get(i).getName());
							// Each entry is stored as "ranking::name" under an index-based key
							// that includes the group id and today's date.
							mEdit1.putString(
									getArguments().getString("groupId") + "-"
											+ tempMission.getMissionId()
											+ "_challenger" + i + "-"
											+ "startTime" + todayDate,
									challengers.get(i).getRanking() + "::"
											+ challengers.get(i).getName());
						}
						// commit() writes synchronously, so the ranking is on disk before the
						// countdown starts.
						mEdit1.commit();

						String currentDateStr;
						Calendar cal;
						Date currentDate, endDate;
						// The mission end date is taken from the first challenger, so this needs a
						// non-empty result.
						SimpleDateFormat dfsss = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							cal = Calendar.getInstance();
							cal.setTime(dfsss.parse(challengers.get(0)
									.getMissionEndDate() + " 00:00:00"));
							// The end date is parsed as midnight and pushed one day forward, so
							// the countdown runs to the end of that day. For example, at 23:00 on
							// the end date, remainSecs is 3600.
							cal.add(Calendar.DATE, 1);
							endDate = new Date(cal.getTimeInMillis());

							// Formatting and reparsing the current time drops milliseconds, so
							// remainSecs is a whole number of seconds.
							currentDateStr = dfsss.format(Calendar
									.getInstance().getTime());
							currentDate = dfsss.parse(currentDateStr);
							Logger.log(endDate.toString() + "!!!!!!!!"
									+ currentDate.toString());
							remainSecs = (endDate.getTime() - currentDate
									.getTime()) / 1000;
							mission_header_tv.setText(tempMission.getTitle());
							updateRemainedTimeThread = new UpdateRemainedTimeThread();
							updateRemainedTimeThread.start();

						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
					heha_challenge_mission_challenger_listView
							.setAdapter(challengerAdapter);
					Logger.log("Get Challenger Response");
					challengerAdapter.setData(challengers);
					challengerAdapter.notifyDataSetChanged();
				}

				// Runs whatever the error code is, so the loading HUD never stays up after a
				// response.
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					hideLoadingHUD();
					if (error instanceof TimeoutError) {
						Toast.makeText(getActivity(), R.string.server_timeout,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}
			}
		});
		feedData.getAPIData();

	}

	private void getCompletedChallenges() {

		// Set before the request so getChallengers later reads the start and end dates of
		// tempCompletedMission instead of tempMission.
		isShowHistory = true;
		heha_challenge_mission_history_listView.setAdapter(completedMissionAdapter);
		
		Logger.log("Get Complete Missions");
		showLoadingHUD();

		GetCompletedMissionAPI feedData = new GetCompletedMissionAPI(
				getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		feedData.setParams(params);
		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				Gson gson = new Gson();
				completedMission = gson.fromJson(response,
						CompletedMission.class);
				if (completedMission.getErrorCode() == 0) {
					Logger.log("Get Challenger Response");
					challenge_page_list.add("4");
					showHeHaChallengeView();
					completedMissions = completedMission.getResult();
					// Reverses the server's order in place before handing the list to the adapter.
					Collections.reverse(completedMissions);
					completedMissionAdapter.setData(completedMissions);
					completedMissionAdapter.notifyDataSetChanged();
					isGetChallengers = false;
				}

				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					hideLoadingHUD();
					if (error instanceof TimeoutError) {
						Toast.makeText(getActivity(), R.string.server_timeout,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}
				// Reset on failure as well as on success so another request can be made.
				isGetChallengers = false;
			}
		});
		feedData.getAPIData();

	}

	private void getMessageListData(final String feedID) {
		if (getActivity() != null)
			showLoadingHUD();
		GetGroupFeedDetailAPI feedData = new GetGroupFeedDetailAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		params.put("feedId", feedID);
		feedData.setParams(params);
		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				GroupFeedDetail groupFeedDetail = gson.fromJson(response,
						GroupFeedDetail.class);
				// The response may arrive after the fragment is detached, when getActivity() is
				// null.
				if (getActivity() != null)
					hideLoadingHUD();
				if (groupFeedDetail.getErrorCode() == 0) {
					boolean isReload;
					// "-1" marks the first load. Only then are both feed ids set and the list
					// reloaded; later pages only move feedIDPreValue.
					if (feedIDPreValue.equals("-1")) {
						feedIDSendValue = groupFeedDetail.result.getFeedId();
						feedIDPreValue = groupFeedDetail.result.getFeedId();
						isReload = true;
					} else {
						feedIDPreValue = groupFeedDetail.result.getFeedId();
						isReload = false;
					}

					
					List<GroupFeedDetail.ResultItem> groupmessagestemp = groupFeedDetail.result.getReadList();
					List<GroupFeedDetail.ResultItem> groupmessagesUnReadtemp = groupFeedDetail.result.getUnReadList();
					// Messages are keyed by numeric feed id, so a non-numeric id throws.
					// Duplicates keep the first item seen, and read items are added before unread
					// ones.
					for (GroupFeedDetail.ResultItem temp : groupmessagestemp) {
						if (!newChatMsgMap.containsKey(Integer
								.parseInt(temp.getFeedId()))) {
							Logger.log("SING VALUE VALUE = NULL");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()),
									temp);
						}
					}

					for (GroupFeedDetail.ResultItem temp : groupmessagesUnReadtemp) {
						if (!newChatMsgMap.containsKey(Integer
								.parseInt(temp.getFeedId()))) {
							Logger.log("SING VALUE VALUE = NULL");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()),
									temp);
						}
					}

					
					// Counts the whole unread list from this response, including items already in
					// the map.
					unreadMsgSize = groupmessagesUnReadtemp.size();
					Logger.log("unreadMsgSize " + unreadMsgSize);
					// With no messages at all, pull-to-refresh is turned off.
					if (newChatMsgMap.size() > 0)
						showMessageListData(isReload);
					else
						chat_listView.setPullToRefreshEnabled(false);

					if (pullToRefresh) {

						chat_listView.onRefreshComplete();
						// Posted so the jump to the top happens after the list has laid out the
						// refreshed data.
						chat_listView.post(new Runnable() {
							@Override
							public void run() {
								((ListView) chat_listView.getRefreshableView())
										.setSelection(0);
							}
						});
					}
					listView.setVisibility(View.GONE);

					
					actualListView = chat_listView.getRefreshableView();

					CommunityGroupPage.this
							.registerForContextMenu(actualListView);
					actualListView.setAdapter(groupMessageAdapter);

				} else {
					// Error code -7 logs the user out instead of showing a toast.
					if (groupFeedDetail.getErrorCode() == -7) {
						LogoutActivity.logout(getActivity(),
								groupFeedDetail.getErrorMessage());
					} else
						if(getActivity() != null) Toast.makeText(getActivity(),
								groupFeedDetail.getErrorMessage(),
								Toast.LENGTH_SHORT).show();
					Logger.log(groupFeedDetail.getErrorMessage());
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					hideLoadingHUD();
					// On network failure, whatever messages are already held are still shown and
					// the chat input stays usable.
					showMessageListData(true);
					listView.setVisibility(View.GONE);
					if (chatEditView != null)
						chatEditView.setVisibility(View.VISIBLE);
					if (error instanceof TimeoutError) {
						Toast.makeText(getActivity(), R.string.server_timeout,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}
			}
		});
		feedData.getAPIData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The keyboard is hidden and the countdown thread stopped so neither outlives the
		// destroyed view.
		messageEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

		if (updateRemainedTimeThread != null && !updateRemainedTimeThread.isInterrupted())
		updateRemainedTimeThread.interrupt();
	}
}
