/*
 * Shows one community group as a fragment with two tabs: a ranked member list with today or
 * seven-day step statistics, and a group chat feed with a text input. onCreateView builds the
 * views, routes the tab, panel and statistics buttons through one shared click listener, requests
 * the group detail and member list, then clicks the message tab so the first feed page is
 * requested. Feed entries from the read and unread lists of each response are merged into
 * newChatMsgMap keyed by numeric feed id, and pages of at most 20 are copied into
 * newChatMsgListForDisplay, the list GroupMessageAdapter renders. feedIDPreValue is the paging
 * cursor: "-1" starts a fresh load, and pull-to-refresh requests the page after it. Sending a
 * comment merges the returned entries the same way, and an action sheet leads to quitting the
 * group, inviting or removing members, or the group settings page.
 */
package com.elbetra.Community.MainPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.example.jsonclass.Json_group_message_send_receive;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.Logout;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.OtherUserProfilePage;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.GetGroupDetailAPI;
import com.elbetra.Network.GetGroupFeedDetailAPI;
import com.elbetra.Network.GetGroupMemberDetailAPI;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.WristbandSDK.WristbandDialog;
import com.elbetra.model.GroupDetail;
import com.elbetra.model.GroupFeedDetail;
import com.elbetra.model.GroupMemberDetail;
import com.elbetra.model.UpdateResponse;
import com.elbetra.register.Register;
import com.elbetra.tool.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;

import ly.count.android.api.Countly;

/**
 * State here is shared by the view callbacks, the network response callbacks and the refresh task,
 * so most fields are read and written from several methods rather than passed as arguments.
 */
public class CommunityGroupPage extends BaseFragment {
	ListView listView;
	private ListView actualListView;
	private TextView group_name_top_bar;
	private PullToRefreshListView chat_listView;
	private TextView todayBtn, sevendayBtn, infoTodayBtn, infoSevendayBtn;
	private TextView tvStep, tvTotalStep, tvDistance, tvCal, groupDec, groupAdmin, memberNum;
	private ImageView groupIcon;

	/**
	 * Read by onHiddenChanged and the member list item click handler to decide which list is
	 * active; only the two tab branches of the shared click listener change it.
	 */
	private int _type = 1;
	// 1 -> member ; 2 -> message
	private String currentMsg;

	/**
	 * Holds the today and seven-day buttons; it is a header row of listView while the member tab
	 * is active and is removed when the message tab is selected, which is why member positions are
	 * offset by one.
	 */
	private View headerView;
	private RequestQueue mQueue;
	/**
	 * Last type passed to sortingList: 1 for the seven-day view, 2 for today.
	 */
	int dayType = 1;

	/**
	 * Feed id sent with each new comment; taken from a fresh feed load and replaced by the id
	 * returned from every successful send.
	 */
	public String feedIDSendValue;
	/**
	 * Cursor passed to getMessageListData on pull-to-refresh. "-1" marks a fresh load: the
	 * response then sets both feed id fields and the page is shown as a reload.
	 */
	public String feedIDPreValue = "-1";

	private int sendMsg_flag = 0;

	/**
	 * The first member response only stores the list; later responses, for example after a tab or
	 * sort button calls sortingList, also build the adapter through prepareMemberList.
	 */
	boolean firstTime = true;

	ArrayList<HashMap<String, String>> arrayListHashMap = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch buffer: each merge fills it newest first, reverses it, copies it into the display
	 * list and clears it, so it is empty between merges.
	 */
	ArrayList<GroupFeedDetail.resultItem> newChatMsgListForAdd = new ArrayList<GroupFeedDetail.resultItem>();
	/**
	 * The list GroupMessageAdapter renders, oldest entry at index 0; older pages are inserted at
	 * the front and sent comments at the end.
	 */
	ArrayList<GroupFeedDetail.resultItem> newChatMsgListForDisplay = new ArrayList<GroupFeedDetail.resultItem>();

	/**
	 * Every feed entry received so far, keyed by Integer.parseInt of its feed id, so an id already
	 * present is skipped when later responses repeat it. Stored entries get notShown set to false,
	 * and the flag is set to true once an entry is copied into the display list.
	 */
	HashMap<Integer, GroupFeedDetail.resultItem> newChatMsgMap = new HashMap<Integer, GroupFeedDetail.resultItem>();

	SharedPreferences sharedPref;

	/**
	 * Size of the unread list in the latest response; showMessageListData inserts an unread-bar
	 * marker once that many entries have been collected.
	 */
	int unreadMsgSize = 0;
	boolean bCanLink = false;

	/**
	 * Used by prepareMessageListData as an offset when a pull-to-refresh is in progress.
	 */
	int msgAdded = 0;
	/**
	 * True only while a load started by pull-to-refresh is pending; set by GetRefreshDataTask and
	 * cleared by the tab branches, onPause and onStop, so the next ordinary load does not finish a
	 * refresh gesture.
	 */
	boolean pullToRefresh = false;
	/**
	 * When true, GetRefreshDataTask returns without requesting another page;
	 * prepareMessageListData sets it once its copy loop reaches index 0.
	 */
	boolean stopCalucate = false;

	/**
	 * Found by the same id as messageET in the same layout, so both fields refer to the one chat
	 * input view.
	 */
	EditText messageEdit;

	/**
	 * Input bar containing the text field and send button; hidden on creation and on the member
	 * tab, shown after a feed load or a successful send.
	 */
	ViewGroup chatEditView;
	Button send_button;

	private TextView tvCreateDate;
	private TextView groupInfoHideBtn;

	private RelativeLayout groupInfoHeader;

	private EditText messageET;
	private ImageView memberTab, messageTab, ivSetting;
	private RelativeLayout groupProfileTop;
	private LinearLayout frame;
	private TextView groupInfoBtn;

	/**
	 * Inflated without a parent so it can be inserted into and removed from frame repeatedly as
	 * the group info panel.
	 */
	View groupProfileBottom;

	/**
	 * Also used by GroupMessageAdapter, which declares no image controller of its own;
	 * GroupMemberAdapter creates its own instead.
	 */
	protected DownloadImageController mDownloadImageController;

	private ImageLoader imageLoader;

	GroupMemberAdapter groupMemberAdapter;
	GroupMessageAdapter groupMessageAdapter;

	/**
	 * Latest member list from the server; prepareMemberList moves the current user's entry to the
	 * front, and the delete member page is given this list.
	 */
	List<GroupMemberDetail.result.groupMembers> groupmembers;
	List<GroupFeedDetail.resultItem> groupmessages;
	List<GroupFeedDetail.resultItem> groupmessagesUnRead;
	/**
	 * Last successful group detail result, null until getGroupDetail succeeds; the statistics
	 * buttons only update the panel texts when it is set.
	 */
	GroupDetail.result groupInfoData;

	/**
	 * Last parsed member response; showActionSheet reads the admin flag and member count from it.
	 */
	GroupMemberDetail groupMemberDetail;

	/**
	 * Every request reads groupId from these arguments and displayGroupInfo prints adminName, so
	 * both must be supplied when the page is created.
	 */
	public static CommunityGroupPage newInstance(String groupId, String adminName) {
		CommunityGroupPage fragment = new CommunityGroupPage();

		Bundle arguments = new Bundle();
		arguments.putString("groupId", groupId);
		arguments.putString("adminName", adminName);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Pages opened from here are added with this fragment hidden, so popping them back shows it
	 * again and lands here with hidden false. The group detail is requested in every case,
	 * including when the page is being hidden; the member list is reloaded only when it becomes
	 * visible on the member tab.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden && _type == 1) {
			getGroupDetail();
			getGorupMemberListData("1");
		} else {
			getGroupDetail();
		}

	}

	/**
	 * Builds the whole page, wires every listener, starts the first requests when online and ends
	 * by opening the message tab.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() instanceof MainActivity) {
			MainActivity act = ((MainActivity) getActivity());
			act.hideActionBar();
		}

		View v = inflater.inflate(R.layout.community_mp_fragment_grouppage, container, false);
		imageLoader = ImageLoader.getInstance();
		mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();
		group_name_top_bar = (TextView) v.findViewById(R.id.app_topic);
		group_name_top_bar.setText("");
		// Mode 0 is private mode; the stored "userId" is compared with member ids in
		// prepareMemberList.
		sharedPref = getActivity().getSharedPreferences("login", 0);
		groupInfoHeader = (RelativeLayout) v.findViewById(R.id.community_group_info_wrapper);
		messageET = (EditText) v.findViewById(R.id.chat_content);
		memberTab = (ImageView) v.findViewById(R.id.friend);
		messageTab = (ImageView) v.findViewById(R.id.group);
		groupProfileTop = (RelativeLayout) v.findViewById(R.id.group_profile_top);
		groupInfoBtn = (TextView) v.findViewById(R.id.groupInfoBtn);
		frame = (LinearLayout) v.findViewById(R.id.ll_whole_frame);
		groupDec = (TextView) v.findViewById(R.id.tv_groupdesc);
		groupAdmin = (TextView) v.findViewById(R.id.tv_groupadmin);
		groupIcon = (ImageView) v.findViewById(R.id.iv_groupicon);
		groupProfileBottom = LayoutInflater.from(getActivity()).inflate(R.layout.community_group_profile_bottom, null);
		infoTodayBtn = (TextView) groupProfileBottom.findViewById(R.id.tv_info_today);
		infoSevendayBtn = (TextView) groupProfileBottom.findViewById(R.id.tv_info_sevenday);
		tvStep = (TextView) groupProfileBottom.findViewById(R.id.tv_step);
		tvTotalStep = (TextView) groupProfileBottom.findViewById(R.id.tv_totalstep);
		tvDistance = (TextView) groupProfileBottom.findViewById(R.id.tv_distance);
		tvCal = (TextView) groupProfileBottom.findViewById(R.id.tv_cal);
		groupInfoHideBtn = (TextView) groupProfileBottom.findViewById(R.id.groupInfoCloseBtn);
		tvCreateDate = (TextView) groupProfileBottom.findViewById(R.id.tv_createdate);
		memberNum = (TextView) v.findViewById(R.id.grp_member_num);
		ivSetting = (ImageView) v.findViewById(R.id.iv_setting);
		// The two drawables are swapped between memberTab and messageTab to mark the active tab.
		final int press = R.drawable.community_tab_green2;
		final int unpress = R.drawable.community_tab;
		listView = (ListView) v.findViewById(R.id.listView);
		chat_listView = (PullToRefreshListView) v.findViewById(R.id.chat_listView);
		// A pull gesture stamps the refresh header with the current date and time, then
		// GetRefreshDataTask requests the next page.
		chat_listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				new GetRefreshDataTask().execute();
			}
		});
		messageET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

			@Override
			public void afterTextChanged(Editable editable) {
				// Keeps send disabled while the input is empty, matching the initial state set
				// after the button is found.
				send_button.setEnabled(messageET.length() > 0);
			}
		});

		messageET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The send action from the keyboard follows the same rules as the send button and
				// returns true whether or not the text was accepted, so the keyboard does not
				// handle the action itself.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// Text is accepted when it is non-empty and at most 200 characters: 200
					// characters are sent, 201 characters show the empty-message toast instead.
					if (!messageEdit.getText().toString().equals("") && messageEdit.getText().toString().length() < 201) {
						currentMsg = messageEdit.getText().toString();
						sendMsg_flag = 1;
						// No image is attached from here, and the feed id from the last load or
						// send goes with the comment.
						sendMessage(currentMsg, null, feedIDSendValue);
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
					} else {
						Toast.makeText(getActivity(), R.string.community_message_empty, Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});

		// One listener serves both tabs, the settings icon, the info panel buttons and both pairs
		// of statistics buttons; each branch compares the clicked view by identity.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == memberTab) {
					CGAConstant.setCountlyAndScreen("Group_Members", getActivity());

					// pullToRefresh was just set to false, so the display list is always cleared
					// when the member tab is chosen.
					_type = 1;
					pullToRefresh = false;
					if (!pullToRefresh)
						newChatMsgListForDisplay.clear();

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
					memberTab.setImageResource(press);
					messageTab.setImageResource(unpress);
					listView.setVisibility(View.VISIBLE);
					chat_listView.setVisibility(View.GONE);
					// Reloads the members with the seven-day type, matching the seven-day button
					// selected on the next lines.
					sortingList(1);

					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));

					if (listView != null)
						chatEditView.setVisibility(View.GONE);

					// The message tab removes the header, so it is added back only when absent to
					// avoid a second header row.
					if (listView.getHeaderViewsCount() < 1) {
						listView.addHeaderView(headerView, null, false);
					}

					groupInfoHeader.setVisibility(View.VISIBLE);

				} else if (v == messageTab) {
					CGAConstant.setCountlyAndScreen("Group_Messages", getActivity());
					// Selecting the message tab restarts the feed from scratch: clearing the map
					// and resetting the cursor to "-1" makes the response set both feed ids and
					// show its newest entries as a reload.
					_type = 2;
					pullToRefresh = false;
					if (!pullToRefresh)
						newChatMsgListForDisplay.clear();

					memberTab.setImageResource(unpress);
					messageTab.setImageResource(press);
					frame.removeView(groupProfileBottom);
					groupInfoBtn.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					chat_listView.setVisibility(View.VISIBLE);
					feedIDPreValue = "-1";
					newChatMsgMap.clear();
					getMessageListData(feedIDPreValue);

					listView.removeHeaderView(headerView);

					groupInfoHeader.setVisibility(View.GONE);

				}

				else if (v == groupInfoBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Profile_Expand", getActivity());
					// Hiding the expand button keeps the panel from being added to frame again
					// while it is already attached.
					v.setVisibility(View.INVISIBLE);
					// Inserted as the third child of frame; removeView on the hide button or the
					// message tab detaches it again.
					frame.addView(groupProfileBottom, 2);
				}

				else if (v == groupInfoHideBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Profile_Hide", getActivity());
					frame.removeView(groupProfileBottom);
					groupInfoBtn.setVisibility(View.VISIBLE);
				}

				else if (v == todayBtn) {
					// Today selects today's ranking (sortingList with 2) and today's statistics in
					// the info panel, so both button pairs stay in step.
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Members_Statistic_Today", getActivity());
					v.setBackgroundResource(R.drawable.community_mp_green_tab_l_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c1));
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_off);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					sortingList(2);

					infoTodayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_on);
					infoTodayBtn.setTextColor(getResources().getColor(R.color.llk_color_c4));
					infoSevendayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_off);
					infoSevendayBtn.setTextColor(getResources().getColor(R.color.white));
					if (groupInfoData != null) {
						tvStep.setText(groupInfoData.getTodayAvgSteps() + "");
						tvTotalStep.setText(groupInfoData.getTodayTotalSteps() + "");
						tvDistance.setText(groupInfoData.getTodayAvgKilometers() + "");
						tvCal.setText(groupInfoData.getTodayAvgCalories() + "");
					}

				} else if (v == sevendayBtn) {
					// The seven-day choice selects the seven-day ranking (sortingList with 1) and
					// the past statistics, mirroring the today branch.
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Members_Statistic_1_Week", getActivity());
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					v.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c1));
					sortingList(1);

					infoTodayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_off);
					infoTodayBtn.setTextColor(getResources().getColor(R.color.white));
					infoSevendayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_on);
					infoSevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c4));
					if (groupInfoData != null) {
						tvStep.setText(groupInfoData.getPastAvgSteps() + "");
						tvTotalStep.setText(groupInfoData.getPastTotalSteps() + "");
						tvDistance.setText(groupInfoData.getPastAvgKilometers() + "");
						tvCal.setText(groupInfoData.getPastAvgCalories() + "");
					}
				} else if (v == infoTodayBtn) {
					// The panel's today button also switches the header buttons and the member
					// ranking to today, so choosing from either place gives the same state.
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Statistic_Today", getActivity());
					v.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c4));
					infoSevendayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_off);
					infoSevendayBtn.setTextColor(getResources().getColor(R.color.white));
					if (groupInfoData != null) {
						tvStep.setText(groupInfoData.getTodayAvgSteps() + "");
						tvTotalStep.setText(groupInfoData.getTodayTotalSteps() + "");
						tvDistance.setText(groupInfoData.getTodayAvgKilometers() + "");
						tvCal.setText(groupInfoData.getTodayAvgCalories() + "");
					}

					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_on);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_off);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					sortingList(2);
				} else if (v == infoSevendayBtn) {
					// Mirror of the panel today branch for the seven-day view.
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Statistic_1_Week", getActivity());
					infoTodayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_off);
					infoTodayBtn.setTextColor(getResources().getColor(R.color.white));
					v.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c4));
					if (groupInfoData != null) {
						tvStep.setText(groupInfoData.getPastAvgSteps() + "");
						tvTotalStep.setText(groupInfoData.getPastTotalSteps() + "");
						tvDistance.setText(groupInfoData.getPastAvgKilometers() + "");
						tvCal.setText(groupInfoData.getPastAvgCalories() + "");
					}

					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));
					sortingList(1);

				} else if (v == ivSetting) {
					Log.d("grouppage", "group page setting btn clicked");
					showActionSheet();
				}
			}
		};
		memberTab.setOnClickListener(listener);
		messageTab.setOnClickListener(listener);
		ivSetting.setOnClickListener(listener);
		groupInfoBtn.setOnClickListener(listener);
		groupInfoHideBtn.setOnClickListener(listener);
		infoTodayBtn.setOnClickListener(listener);
		infoSevendayBtn.setOnClickListener(listener);

		listView = (ListView) v.findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);

		chat_listView.getRefreshableView().setDivider(null);
		chat_listView.getRefreshableView().setDividerHeight(0);
		chat_listView.getRefreshableView().setCacheColorHint(0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
				if (_type == 1) {
					// Position 0 is the header row, so member p sits at groupmembers index p - 1.
					// Position 1 opens no profile: prepareMemberList places the current user there
					// when found.
					if (position != 1 && groupmembers != null) {
						if (position > 0 && position <= groupmembers.size()) {
							Fragment fragment = OtherUserProfilePage.newInstance(groupmembers.get(position - 1).getUserId());
							// Hiding this page instead of replacing it keeps its state; popping
							// the back stack shows it again and triggers onHiddenChanged.
							getActivity().getFragmentManager().beginTransaction().hide(CommunityGroupPage.this).add(R.id.main_fragment, fragment).addToBackStack(null).commit();
						}
					}
				} else if (_type == 2) {
					Log.d("community", "type2 clicked");
				}
			}
		});
		// The header supplies todayBtn and sevendayBtn, which the shared listener needs, so it is
		// inflated here before the first member request.
		headerView = (View) LayoutInflater.from(getActivity()).inflate(R.layout.community_groupmember_header, null);
		todayBtn = (TextView) headerView.findViewById(R.id.tv_today);
		sevendayBtn = (TextView) headerView.findViewById(R.id.tv_sevenday);
		todayBtn.setOnClickListener(listener);
		sevendayBtn.setOnClickListener(listener);
		listView.addHeaderView(headerView, null, false);

		chatEditView = (ViewGroup) v.findViewById(R.id.chat_layout);
		// The input bar stays hidden until a feed load or send shows it.
		chatEditView.setVisibility(View.GONE);

		messageEdit = (EditText) v.findViewById(R.id.chat_content);

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});

		send_button = (Button) v.findViewById(R.id.send_button);
		send_button.setEnabled(false);
		send_button.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Message_Send", getActivity());
				if (messageEdit != null) {
					Log.d("msg", messageEdit.getText().toString());

				}

				// Same acceptance rule as the keyboard send action: non-empty and at most 200
				// characters.
				if (!messageEdit.getText().toString().equals("") && messageEdit.getText().toString().length() < 201) {
					currentMsg = messageEdit.getText().toString();
					sendMsg_flag = 1;
					sendMessage(currentMsg, null, feedIDSendValue);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
				} else {
					Toast.makeText(getActivity(), R.string.community_message_empty, Toast.LENGTH_SHORT).show();
				}

			}
		});

		// When offline, no detail or member request is made and a dialog offers the system Wi-Fi
		// picker instead.
		boolean isConnected = Register.hasInternetConnected(getActivity());

		if (isConnected) {
			getGroupDetail();
			getGorupMemberListData("1");
		} else {
			Log.d("internet", "no internet connection");
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
			MyAlertDialog.setTitle(R.string.no_internet);
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
				}
			};
			MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
			MyAlertDialog.setNegativeButton(R.string.cancel, null);
			MyAlertDialog.show();
		}

		// Opens the page on the message tab, which clears the feed state and requests the first
		// page whether or not a connection was found.
		messageTab.performClick();
		return v;
	}

	/**
	 * Type 2 leaves the group and, on success, pops this page; type 5 removes the member given by
	 * id, which is sent as targetUserId only for that type. Success needs errorCode 0 and result
	 * 1; any other combination shows the update-failed toast.
	 */
	public void updateGroupSetting(final int type, String id) {

		((MainActivity) getActivity()).showLoadingHUD();
		UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN + "groupSetting.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
			@Override
			public void onResponse(String response) {

				// Captured once so the toasts, the pop and the HUD call are skipped when the
				// fragment has been detached while the request was pending.
				Activity activity = getActivity();
				Gson gson = new Gson();
				UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
				if (updateResponse.getErrorCode() == 0 && updateResponse.getResult() == 1) {

					if (type == 2) {
						if (activity != null) {
							Toast.makeText(getActivity(), getString(R.string.community_group_member_quitted), Toast.LENGTH_SHORT).show();
							getActivity().getFragmentManager().popBackStack();
						}
					} else if (type == 5) {
						if (activity != null) {
							Toast.makeText(getActivity(), getString(R.string.community_group_member_deleted), Toast.LENGTH_SHORT).show();
						}
					}
				} else if (activity != null) {
					Toast.makeText(getActivity(), getString(R.string.community_update_fail), Toast.LENGTH_SHORT).show();
				}

				if (activity != null)
					((MainActivity) activity).hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(Exception error) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
				}
				((MainActivity) getActivity()).hideLoadingHUD();
			}
		});

		up.addParam("type", "" + type);
		up.addParam("groupId", "" + getArguments().getString("groupId"));
		if (type == 5)
			up.addParam("targetUserId", id);
		up.upload(getActivity());

	}

	/**
	 * Non-admins (isAdmin 0) see only the quit option, and removing members is hidden when the
	 * group has one member or fewer. Before any member response arrives all options stay visible.
	 */
	public void showActionSheet() {

		final Dialog myDialog = new Dialog(getActivity(), R.style.CustomTheme);
		myDialog.setContentView(R.layout.action_sheet_group);

		RelativeLayout rlQuitGroup = (RelativeLayout) myDialog.findViewById(R.id.rl_quit_group);
		RelativeLayout rlInviteMember = (RelativeLayout) myDialog.findViewById(R.id.rl_invite_member);
		RelativeLayout rlDeleteMember = (RelativeLayout) myDialog.findViewById(R.id.rl_delete_member);
		RelativeLayout rlGroupSetting = (RelativeLayout) myDialog.findViewById(R.id.rl_group_setting);

		if (groupMemberDetail != null && groupMemberDetail.getResult() != null && groupMemberDetail.getResult().getIsAdmin() == 0) {
			rlInviteMember.setVisibility(View.GONE);
			rlDeleteMember.setVisibility(View.GONE);
			rlGroupSetting.setVisibility(View.GONE);
		}

		if (groupMemberDetail != null && groupMemberDetail.getResult() != null && groupMemberDetail.getResult().groupMembers.size() <= 1)
			rlDeleteMember.setVisibility(View.GONE);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the chosen action runs, so a confirm dialog or a new
				// page appears without it.
				myDialog.dismiss();

				if (v == rlQuitGroup) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Leave", getActivity());

					// Quitting needs a second confirmation; the empty id is passed because
					// targetUserId is only sent for type 5.
					WristbandDialog.showDialog(getString(R.string.community_group_quit_title), getString(R.string.community_group_quit_message), getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateGroupSetting(2, "");
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, getString(R.string.community_group_quit), getString(R.string.cancel), false);
				} else if (v == rlInviteMember) {
					Fragment fragment = CommunityAddMemberPage.newInstance(getArguments().getString("groupId"));
					getActivity().getFragmentManager().beginTransaction().hide(CommunityGroupPage.this).add(R.id.main_fragment, fragment).addToBackStack(null).commit();
				} else if (v == rlDeleteMember) {
					// The delete page is given the current groupmembers list, which is null if no
					// member response has succeeded yet.
					Fragment fragment = new CommunityDeleteMemberPage(getArguments().getString("groupId"), groupmembers);
					getActivity().getFragmentManager().beginTransaction().hide(CommunityGroupPage.this).add(R.id.main_fragment, fragment).addToBackStack(null).commit();
				} else if (v == rlGroupSetting) {
					Fragment fragment = CommunityAddGroupPage.newInstance(getArguments().getString("groupId"));
					getActivity().getFragmentManager().beginTransaction().hide(CommunityGroupPage.this).add(R.id.main_fragment, fragment).addToBackStack(null).commit();
				}

			}
		};

		rlQuitGroup.setOnClickListener(listener);
		rlInviteMember.setOnClickListener(listener);
		rlDeleteMember.setOnClickListener(listener);
		rlGroupSetting.setOnClickListener(listener);

		TextView tvCancel = (TextView) myDialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();

			}
		});

		// The sheet is stretched to the screen width and anchored to the bottom once shown, giving
		// the look of an action sheet.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myDialog.getWindow().getAttributes().width = metrics.widthPixels;

		myDialog.show();
		myDialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * errorCode 0 stores and displays the result, -7 logs the user out with the server message,
	 * and any other code only hides the loading HUD.
	 */
	public void getGroupDetail() {
		if (getActivity() != null) {
			((MainActivity) getActivity()).showLoadingHUD();
		}

		GetGroupDetailAPI data = new GetGroupDetailAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		data.setParams(params);

		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Log.e("kim", "response:" + response);

				Gson gson = new Gson();
				final GroupDetail result = gson.fromJson(response, GroupDetail.class);
				if (result.getErrorCode() == 0) {
					groupInfoData = result.getResult();
					displayGroupInfo(result.getResult());
				} else if (result.getErrorCode() == -7) {
					Logout.logout(getActivity(), result.getErrorMessage());
				}

				if (getActivity() != null)
					((MainActivity) getActivity()).hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
				if (getActivity() != null)
					((MainActivity) getActivity()).hideLoadingHUD();
			}
		});
		data.getAPIData();
	}

	/**
	 * Returns early when detached, since the text lookups need the activity. The statistics start
	 * with the past values, matching the seven-day button selected by default.
	 */
	public void displayGroupInfo(GroupDetail.result result) {
		if (getActivity() == null)
			return;

		groupDec.setText(result.getGroupDec() + "");
		groupAdmin.setText(getActivity().getResources().getString(R.string.community_group_admin) + getArguments().getString("adminName"));
		mDownloadImageController.LoadImage(result.getGroupImage(), groupIcon);
		// groupInfoData was set to this same result just before the call in getGroupDetail.
		memberNum.setText(getActivity().getResources().getString(R.string.community_groupchat_mem_num, groupInfoData.getGroupNum()));

		tvStep.setText(result.getPastAvgSteps() + "");
		tvTotalStep.setText(result.getPastTotalSteps() + "");
		tvDistance.setText(result.getPastAvgKilometers() + "");
		tvCal.setText(result.getPastAvgCalories() + "");
		tvCreateDate.setText(result.getCreatedTime() + "");

		group_name_top_bar.setText(result.getGroupName());
	}

	/**
	 * The type string goes to the server as the member list type: "1" for seven days, "2" for
	 * today.
	 */
	public void sortingList(int type) {
		getGorupMemberListData("" + type);
		dayType = type;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.5 gives
	 * 15.5, which becomes 15.
	 */
	public int GetPixelFromDips(final float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Moves the entry whose id matches the stored "userId" to the front, so row 0 of the adapter
	 * is the current user. Removing at i and inserting at 0 shifts only earlier entries, so the
	 * loop goes on with the next unchecked one: [A, B, Me, C] becomes [Me, A, B, C] at i = 2, then
	 * C is checked. An empty list leaves the previous adapter in place.
	 */
	private void prepareMemberList(String type) {

		if (groupmembers.size() > 0) {
			for (int i = 0; i < groupmembers.size(); i++) {
				if (groupmembers.get(i).getUserId().compareTo(sharedPref.getString("userId", "")) == 0) {
					GroupMemberDetail.result.groupMembers member = groupmembers.get(i);
					groupmembers.remove(i);
					groupmembers.add(0, member);
				}
			}

			groupMemberAdapter = new GroupMemberAdapter(getActivity(), groupmembers, type);
			listView.setAdapter(groupMemberAdapter);
		}
	}

	/**
	 * Merges entries that a send returned and that were new to the map. When bCanLink is false (20
	 * or more new entries), the display is rebuilt: it is cleared, every map entry is marked not
	 * shown and the cursor moves to the last new entry. Up to 20 of the given entries are then
	 * flagged as shown and added.
	 */
	private void showSentMessage(List<GroupFeedDetail.resultItem> groupmessagestemp, boolean bCanLink) {

		int count = 0;
		if (!bCanLink) {
			Log.d("MORGAN VALUE BCANLINK = FALSE", "m");
			newChatMsgListForDisplay.clear();
			TreeMap<Integer, GroupFeedDetail.resultItem> target = new TreeMap<Integer, GroupFeedDetail.resultItem>();
			target.putAll(newChatMsgMap);
			Iterator<Integer> iter = target.keySet().iterator();
			while (iter.hasNext()) {
				Integer key = iter.next();
				newChatMsgMap.get(key).setNotShown(false);
			}

			feedIDPreValue = groupmessagestemp.get(groupmessagestemp.size() - 1).getFeedId();
			Log.d("MORGAN VALUE feedIDPREVALUE", feedIDPreValue + "");
		}

		for (GroupFeedDetail.resultItem temp : groupmessagestemp) {
			if (count < 20) {
				// The entry is in the map because sendMessage stored it there just before calling
				// this method.
				newChatMsgMap.get(Integer.parseInt(temp.getFeedId())).setNotShown(true);

				newChatMsgListForAdd.add(temp);
				count++;
			} else
				break;
		}
		// A full page of 20 enables pull-to-refresh; fewer means there is nothing older to fetch.
		if (newChatMsgListForAdd.size() < 20) {
			Log.d("MORGAN VALUE count < 20", "false");
			chat_listView.setPullToRefreshEnabled(false);
		} else {
			chat_listView.setPullToRefreshEnabled(true);
		}

		Collections.reverse(newChatMsgListForAdd);

		int temp = newChatMsgListForDisplay.size();
		Log.d("MORGAN VALUE newChatMsgListForDisplay.size()", temp + "");
		Log.d("MORGAN VALUE groupmessagestemp", groupmessagestemp.size() + "");
		// The flagged items are appended after the rows already shown, in reversed order.
		newChatMsgListForDisplay.addAll(temp, newChatMsgListForAdd);
		newChatMsgListForAdd.clear();
		if (groupMessageAdapter == null)
			groupMessageAdapter = new GroupMessageAdapter(getActivity(), newChatMsgListForDisplay);
		else
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		groupMessageAdapter.notifyDataSetChanged();

	}

	/**
	 * Copies the map into a TreeMap to walk feed ids from highest to lowest and takes at most 20
	 * entries. Without isReload, entries already shown are skipped, so a pull yields the highest
	 * unshown ids. With unreadMsgSize 3, the marker is added after the three highest entries and,
	 * after the reversal, sits just above them. Callers only call this with a non-empty map, since
	 * nset.first() throws NoSuchElementException on an empty set.
	 */
	private void showMessageListData(boolean isReload) {

		TreeMap<Integer, GroupFeedDetail.resultItem> target = new TreeMap<Integer, GroupFeedDetail.resultItem>();
		target.putAll(newChatMsgMap);
		Log.d("MORGAN VALUE newCHAPMSGMAPSIZE", newChatMsgMap.size() + "");
		int count = 0;
		NavigableSet<Integer> nset = target.descendingKeySet();

		Log.d("MORGAN VALUE nset.first() ", nset.first() + "");
		Log.d("MORGAN VALUE nset.last() ", nset.last() + "");

		for (Integer key : nset) {
			if (count != 20) {

				// Skipped entries do not count toward the limit of 20, so a pull still collects a
				// full page when enough unshown entries exist.
				if (!isReload && newChatMsgMap.get(key).isNotShown())
					continue;

				// The marker row does not increase count, but it does make the buffer one longer
				// for the page-size check below.
				if (unreadMsgSize > 0 && unreadMsgSize == count) {
					GroupFeedDetail.resultItem unreadBarItem = new GroupFeedDetail.resultItem();
					unreadBarItem.setUnreadBar(true);
					newChatMsgListForAdd.add(unreadBarItem);
				}
				newChatMsgListForAdd.add(newChatMsgMap.get(key));
				count++;

				newChatMsgMap.get(key).setNotShown(true);
			} else {

				break;
			}
		}

		// A buffer of 20 or more, the marker included, leaves pull-to-refresh enabled for the next
		// older page.
		if (newChatMsgListForAdd.size() < 20) {
			Log.d("MORGAN VALUE count < 20", "false");
			chat_listView.setPullToRefreshEnabled(false);
		} else {
			chat_listView.setPullToRefreshEnabled(true);
		}

		Log.d("MORGAN VALUE count ", count + "");

		Collections.reverse(newChatMsgListForAdd);

		// Inserted at the front because each page holds entries with lower ids than the rows
		// already displayed.
		newChatMsgListForDisplay.addAll(0, newChatMsgListForAdd);
		newChatMsgListForAdd.clear();

		if (groupMessageAdapter == null)
			groupMessageAdapter = new GroupMessageAdapter(getActivity(), newChatMsgListForDisplay);
		else
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		groupMessageAdapter.notifyDataSetChanged();

		// A pull-triggered load ends the refresh animation and jumps to the first row, where the
		// newly inserted page starts.
		if (pullToRefresh) {
			chat_listView.onRefreshComplete();
			chat_listView.post(new Runnable() {
				@Override
				public void run() {
					((ListView) chat_listView.getRefreshableView()).setSelection(0);
				}
			});
		}

	}

	/**
	 * Copies groupmessages from index size-1 down to 0 and reverses the buffer, so the entries
	 * keep their original order when placed at the front of the display list. Without a pull the
	 * display is cleared first; during a pull the count becomes msgAdded plus the rows already
	 * displayed. With 3 messages the list fills from the top, and stopCalucate is set because the
	 * loop reaches index 0.
	 */
	private void prepareMessageListData() {
		int currentMsgSize = groupmessages.size();
		int msgAddCount = 0;
		if (!pullToRefresh) {
			msgAdded = 0;
			newChatMsgListForDisplay.clear();
			currentMsgSize = groupmessages.size();
		} else {
			msgAddCount = newChatMsgListForDisplay.size();
			currentMsgSize = msgAdded + msgAddCount;
		}

		if (currentMsgSize >= 20) {
			stopCalucate = false;
			Log.d("alex", "alex msg size 1: " + msgAdded);
			Log.d("alex", "alex msg size 2: " + currentMsgSize);
			for (int i = 1; i <= currentMsgSize; i++) {
				newChatMsgListForAdd.add(groupmessages.get(currentMsgSize - i));

				Log.d("alex", "alex currentMsgSize : " + (currentMsgSize));
			}
		} else {
			stopCalucate = false;
			// Five or fewer rows fill from the top; with one row or none, pull-to-refresh is
			// turned off as there is nothing more to page.
			if (currentMsgSize <= 5)
				chat_listView.getRefreshableView().setStackFromBottom(false);
			if (currentMsgSize <= 1) {
				chat_listView.setPullToRefreshEnabled(false);
			}

			for (int i = 1; i <= currentMsgSize; i++) {
				newChatMsgListForAdd.add(groupmessages.get(currentMsgSize - i));
				Log.d("alex", "alex msg size 3: " + (currentMsgSize - i));
				if ((currentMsgSize - i) <= 0) {
					stopCalucate = true;
				}
			}
		}

		Collections.reverse(newChatMsgListForAdd);

		newChatMsgListForDisplay.addAll(0, newChatMsgListForAdd);
		newChatMsgListForAdd.clear();

		if (groupMessageAdapter == null)
			groupMessageAdapter = new GroupMessageAdapter(getActivity(), newChatMsgListForDisplay);
		else
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		groupMessageAdapter.notifyDataSetChanged();

	}

	/**
	 * Posts groupId, the comment and the feed id, plus an image file when a bitmap is given. On
	 * success the returned read and unread entries not yet in the map are stored and shown through
	 * showSentMessage, the chat list and input bar are shown and the input is cleared.
	 */
	private void sendMessage(String message, Bitmap bitmap, String feedId) {
		MainActivity act = (MainActivity) getActivity();
		if (act != null)
			act.showLoadingHUD();

		UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN + "addGroupComment.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				LogUtil.i("UploadFileAPIController", "CommunityGroupPage " + response);
				Gson gson = new Gson();
				Json_group_message_send_receive jsonResponse = gson.fromJson(response.toString(), Json_group_message_send_receive.class);

				if (jsonResponse.getErrorCode() == 0) {

					// A send before any feed load has set the cursor starts paging from the feed
					// id this response returns.
					if (feedIDPreValue.equals("-1")) {
						feedIDPreValue = jsonResponse.getResult().getFeedId();
					}

					feedIDSendValue = jsonResponse.getResult().getFeedId();

					List<GroupFeedDetail.resultItem> groupmessagestemp = jsonResponse.getResult().getReadList();
					List<GroupFeedDetail.resultItem> groupmessagesUnReadtemp = jsonResponse.getResult().getUnReadList();

					// Stays true unless 20 or more entries are new, in which case showSentMessage
					// rebuilds the display from those entries.
					boolean bCanLink = true;

					int tempCount = 0;
					List<GroupFeedDetail.resultItem> newedMessage = new ArrayList<GroupFeedDetail.resultItem>();

					for (GroupFeedDetail.resultItem temp : groupmessagestemp) {
						if (!newChatMsgMap.containsKey(Integer.parseInt(temp.getFeedId()))) {
							Log.d("MORGAN VALUE VALUE = NULL", "");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()), temp);
							tempCount++;
							newedMessage.add(temp);
						}
					}

					for (GroupFeedDetail.resultItem temp : groupmessagesUnReadtemp) {
						if (!newChatMsgMap.containsKey(Integer.parseInt(temp.getFeedId()))) {
							Log.d("MORGAN VALUE VALUE = NULL", "");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()), temp);
							tempCount++;
							newedMessage.add(temp);
						}
					}

					// Not used by showSentMessage; it takes effect at the next showMessageListData
					// call.
					unreadMsgSize = groupmessagesUnReadtemp.size();
					Log.d("MORGAN VALUE  + newedMessage ", newedMessage.size() + "");

					if (newedMessage.size() >= 20) {
						bCanLink = false;
					}
					Log.d("MORGAN VALUE  + bCanLink ", bCanLink + "");

					// A response with nothing new leaves the display list untouched.
					if (newedMessage.size() != 0)
						showSentMessage(newedMessage, bCanLink);

					if (chatEditView != null) {
						chatEditView.setVisibility(View.VISIBLE);
					}
					listView.setVisibility(View.GONE);
					// The adapter is attached to the list inside the pull-to-refresh view, which
					// is also registered for context menus.
					actualListView = chat_listView.getRefreshableView();
					registerForContextMenu(actualListView);

					actualListView.setAdapter(groupMessageAdapter);
					messageET.setText("");
				} else {

					// -7 logs the user out and -129 shows the server message; every error code is
					// logged and its message shown as a toast.
					if (jsonResponse.getErrorCode() == -7) {
						Logout.logout(getActivity(), jsonResponse.getErrorMessage());
					} else if (jsonResponse.getErrorCode() == -129) {
						Toast.makeText(getActivity(), jsonResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
					Log.e("error code", jsonResponse.getErrorCode() + "");
					Log.e("error msg", jsonResponse.getErrorMessage());
					Toast.makeText(getActivity(), jsonResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				((MainActivity) getActivity()).hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(Exception error) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
					((MainActivity) getActivity()).hideLoadingHUD();
				}
			}
		});

		up.addParam("groupId", getArguments().getString("groupId"));
		up.addParam("comment", message);
		up.addParam("feedId", feedId);

		if (bitmap != null)
			up.addParam("icon", UploadFileAPIController.converBitmpatToFile(getActivity(), bitmap));

		up.upload(getActivity());
	}

	/**
	 * With cursor "-1" both feed id fields take the returned id and the newest entries are shown
	 * as a reload; otherwise the cursor moves to the returned id and only unshown entries are
	 * added. New read and unread entries are merged into the map first, and the chat list with its
	 * input bar replaces the member list on success.
	 */
	private void getMessageListData(String feedID) {

		if (getActivity() != null)
			((MainActivity) getActivity()).showLoadingHUD();

		GetGroupFeedDetailAPI feedData = new GetGroupFeedDetailAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		params.put("feedId", feedID);
		feedData.setParams(params);
		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				GroupFeedDetail groupFeedDetail = gson.fromJson(response, GroupFeedDetail.class);
				// The HUD is hidden before the error code is checked, so it closes on both success
				// and server error.
				if (getActivity() != null)
					((MainActivity) getActivity()).hideLoadingHUD();

				if (groupFeedDetail.getErrorCode() == 0) {
					boolean isReload = false;
					if (feedIDPreValue.equals("-1")) {
						feedIDSendValue = groupFeedDetail.result.getFeedId();
						feedIDPreValue = groupFeedDetail.result.getFeedId();
						isReload = true;
					} else {
						feedIDPreValue = groupFeedDetail.result.getFeedId();
						isReload = false;
					}

					List<GroupFeedDetail.resultItem> groupmessagestemp = groupFeedDetail.result.getReadList();
					List<GroupFeedDetail.resultItem> groupmessagesUnReadtemp = groupFeedDetail.result.getUnReadList();
					for (GroupFeedDetail.resultItem temp : groupmessagestemp) {
						if (!newChatMsgMap.containsKey(Integer.parseInt(temp.getFeedId()))) {
							Log.d("MORGAN VALUE VALUE = NULL", "");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()), temp);
						}
					}

					for (GroupFeedDetail.resultItem temp : groupmessagesUnReadtemp) {
						if (!newChatMsgMap.containsKey(Integer.parseInt(temp.getFeedId()))) {
							Log.d("MORGAN VALUE VALUE = NULL", "");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()), temp);
						}
					}

					unreadMsgSize = groupmessagesUnReadtemp.size();
					Log.d("MORGAN VALUE  + unreadMsgSize ", unreadMsgSize + "");
					// An empty map would make showMessageListData fail, so pull-to-refresh is
					// turned off instead.
					if (newChatMsgMap.size() > 0)
						showMessageListData(isReload);
					else
						chat_listView.setPullToRefreshEnabled(false);

					if (pullToRefresh) {
						chat_listView.onRefreshComplete();
						chat_listView.post(new Runnable() {
							@Override
							public void run() {
								((ListView) chat_listView.getRefreshableView()).setSelection(0);
							}
						});
					}
					if (chatEditView != null) {
						chatEditView.setVisibility(View.VISIBLE);
					}
					listView.setVisibility(View.GONE);
					actualListView = chat_listView.getRefreshableView();
					registerForContextMenu(actualListView);

					actualListView.setAdapter(groupMessageAdapter);
					// Returns so that only the error path writes the server message to the log.
					return;
				} else {
					if (groupFeedDetail.getErrorCode() == -7) {
						Logout.logout(getActivity(), groupFeedDetail.getErrorMessage());
					} else {
						if (getActivity() != null)
							Toast.makeText(getActivity(), groupFeedDetail.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				Log.d("error", groupFeedDetail.getErrorMessage());
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// an empty map has no entries to show; a failed pull keeps the rows already listed
				if (pullToRefresh)
					chat_listView.onRefreshComplete();
				else if (newChatMsgMap.size() > 0)
					showMessageListData(true);

				// After a failure the chat list and input bar still replace the member list, as on
				// success.
				listView.setVisibility(View.GONE);
				if (chatEditView != null) {
					chatEditView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
				if (getActivity() != null)
					((MainActivity) getActivity()).hideLoadingHUD();
			}
		});
		feedData.getAPIData();

	}

	/**
	 * Clears focus and closes the keyboard for the chat input when the page's views go away.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		messageEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
	}

	/**
	 * Waits 500 ms in the background, then on the main thread marks the load as a pull and
	 * requests the page after feedIDPreValue; the returned list is not used. When stopCalucate is
	 * set, no request is made.
	 */
	private class GetRefreshDataTask extends AsyncTask<Void, Void, ArrayList> {
		@Override
		protected ArrayList doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {}
			return newChatMsgListForDisplay;
		}

		@Override
		protected void onPostExecute(ArrayList result) {

			if (stopCalucate) {
				return;
			}

			pullToRefresh = true;

			getMessageListData(feedIDPreValue);
			return;

		}
	}

	/**
	 * Reattaches the current member adapter, which is null before the first built list, then
	 * requests members of the given type. Success stores the response and, after the first time,
	 * rebuilds the list; -7 logs out, -112 pops this page, and every error code shows the server
	 * message.
	 */
	private void getGorupMemberListData(final String type) {

		listView.setAdapter(groupMemberAdapter);
		((MainActivity) getActivity()).showLoadingHUD();

		GetGroupMemberDetailAPI feedData = new GetGroupMemberDetailAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		params.put("type", type);
		feedData.setParams(params);
		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Log.e("alex", "response:" + response);
				Gson gson = new Gson();
				groupMemberDetail = gson.fromJson(response, GroupMemberDetail.class);
				if (groupMemberDetail.getErrorCode() == 0) {
					Log.e("kim", "groupFeedDetail:" + groupMemberDetail.result.groupMembers.get(0).getUserName());
					groupmembers = groupMemberDetail.result.groupMembers;

					if (!firstTime)
						prepareMemberList(type);

					firstTime = false;

				} else {
					if (groupMemberDetail.getErrorCode() == -7) {
						Logout.logout(getActivity(), groupMemberDetail.getErrorMessage());
					}
					if (groupMemberDetail.getErrorCode() == -112) {
						getActivity().getFragmentManager().popBackStack();
					}
					Toast.makeText(getActivity(), groupMemberDetail.getErrorMessage(), Toast.LENGTH_SHORT).show();
					Log.d("error", groupMemberDetail.getErrorMessage());
				}
				((MainActivity) getActivity()).hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
				((MainActivity) getActivity()).hideLoadingHUD();
			}
		});
		feedData.getAPIData();
	}

	/**
	 * Renders the list it is given; the superclass is built with no items, so the count comes from
	 * the overridden getCount and is 0 when the list is empty.
	 */
	public class GroupMemberAdapter extends ArrayAdapter<GroupMemberDetail.result.groupMembers> {

		public List<GroupMemberDetail.result.groupMembers> members;
		public int dayType;
		DownloadImageController mDownloadImageController;

		DisplayImageOptions options;

		public void setDayType(int dayType) {
			this.dayType = dayType;
		}

		public int getDayType() {
			return this.dayType;
		}

		public GroupMemberAdapter(Context context, List<GroupMemberDetail.result.groupMembers> members, String type) {
			super(context, 0);
			this.members = members;
			// The type string is parsed here, so only numeric strings such as "1" or "2" are
			// accepted.
			this.dayType = Integer.parseInt(type);

			mDownloadImageController = new DownloadImageController();
			mDownloadImageController.Init();
		}

		@Override
		public int getCount() {
			return members.size() > 0 ? members.size() : super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_groupmember_cell, null);
			}

			// Adapter position 0 excludes the header, so the highlighted row is the first member,
			// the current user when prepareMemberList found them.
			if (position == 0)
				convertView.setBackgroundColor(getResources().getColor(R.color.llk_color_c5));
			else
				convertView.setBackgroundColor(Color.WHITE);

			if (members.size() > position) {
				GroupMemberDetail.result.groupMembers member = members.get(position);
				TextView userName = (TextView) convertView.findViewById(R.id.lblListItem);// first line
				userName.setText(member.getUserName());

				TextView userStep = (TextView) convertView.findViewById(R.id.dob);
				TextView stepTitle = (TextView) convertView.findViewById(R.id.desc_tv);

				LinearLayout ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);

				TextView userRank = (TextView) convertView.findViewById(R.id.tv_rank);// Rank

				// Zero-padded to two digits: rank 3 shows "03", 12 shows "12", and 123 keeps all
				// three digits.
				userRank.setText(String.format("%02d", member.getRank()));

				// Rows are recycled, so the previous member's stars are removed before one star
				// image is added per getStarNum.
				ll_star.removeAllViews();

				for (int i = 0; i < member.getStarNum(); i++) {
					ImageView starView = new ImageView(getActivity());
					starView.setBackgroundResource(R.drawable.stars);
					ll_star.addView(starView);
				}

				// Type 1 shows getTotalStep under the average label; any other type shows
				// getCurrentStep under the plain step label.
				if (dayType == 1) {
					userStep.setText(member.getTotalStep() + "");
					stepTitle.setText(getActivity().getString(R.string.community_avg_step_count));
				} else {
					userStep.setText(member.getCurrentStep() + "");
					stepTitle.setText(getActivity().getString(R.string.community_step_count));
				}
				ImageView brandView = (ImageView) convertView.findViewById(R.id.profile_pic_status);
				if (member.getIsBrand() == 1)
					brandView.setVisibility(View.VISIBLE);
				else
					brandView.setVisibility(View.INVISIBLE);

				ImageView profile_pic = (ImageView) convertView.findViewById(R.id.profile_pic);
				mDownloadImageController.LoadImage(member.getIcon(), profile_pic);
				return convertView;
			}
			return convertView;

		}
	}

	/**
	 * Renders the shared display list; setMessage only swaps the reference, so callers follow it
	 * with notifyDataSetChanged. Rows are disabled so feed entries cannot be selected or clicked.
	 */
	public class GroupMessageAdapter extends ArrayAdapter<GroupFeedDetail.resultItem> {
		public List<GroupFeedDetail.resultItem> messages;

		public GroupMessageAdapter(Context context, List<GroupFeedDetail.resultItem> messages) {
			super(context, 0);
			this.messages = messages;
		}

		public void setMessage(List<GroupFeedDetail.resultItem> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages != null && messages.size() > 0 ? messages.size() : super.getCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_groupmessage_cell, null);
			}

			if (messages.size() > position) {
				GroupFeedDetail.resultItem message = messages.get(position);
				ViewGroup userView = (ViewGroup) convertView.findViewById(R.id.user);

				ViewGroup friendView = (ViewGroup) convertView.findViewById(R.id.friend);

				TextView unreadBar = (TextView) convertView.findViewById(R.id.unreadMsgbar);
				TextView systemBar = (TextView) convertView.findViewById(R.id.systemMsgbar);
				// A non-zero isSystemMsg shows the comment in the system bar. Otherwise a non-null
				// unread flag marks the divider row from showMessageListData, and other rows are
				// split by comparing the sender's userId with ApplicationController.userID.
				if (message.getIsSystemMsg() == 0) {
					// is user
					systemBar.setVisibility(View.GONE);
					if (message.getUnreadBar() != null) {
						userView.setVisibility(View.GONE);
						friendView.setVisibility(View.GONE);
						unreadBar.setVisibility(View.VISIBLE);

					} else {
						unreadBar.setVisibility(View.GONE);
						if (message.getUserId().equals(ApplicationController.userID)) {
							userView.setVisibility(View.VISIBLE);
							friendView.setVisibility(View.GONE);

							TextView username = (TextView) convertView.findViewById(R.id.username);
							// Keeps the text up to the first colon plus two characters: a value
							// ending in 14:05:33 shows up to 14:05. With no colon, indexOf returns
							// -1 and only the first two characters remain.
							username.setText(message.getCreatedTime().substring(0, message.getCreatedTime().indexOf(":") + 3));

							TextView usermessage = (TextView) convertView.findViewById(R.id.usermessage);
							usermessage.setText(message.getComment());
							ImageView imageView = (ImageView) convertView.findViewById(R.id.userSendImage);
							imageView.setAdjustViewBounds(true);
							// The image view is hidden when there is no reward image, so a
							// recycled row never keeps a previous picture.
							if (message.getRewardImage() != null) {
								imageView.setVisibility(View.VISIBLE);
								mDownloadImageController.LoadImage(message.getRewardImage(), imageView);
							} else
								imageView.setVisibility(View.GONE);
						} else {
							userView.setVisibility(View.GONE);
							friendView.setVisibility(View.VISIBLE);

							ImageView propic = (ImageView) convertView.findViewById(R.id.profile_pic);
							mDownloadImageController.LoadImage(message.getIcon(), propic);

							TextView friendname = (TextView) convertView.findViewById(R.id.friendname);
							friendname.setText(message.getUserName());
							TextView frienTime = (TextView) convertView.findViewById(R.id.friendtime);
							// Same trimming as the own-message time: up to the first colon plus
							// two characters.
							frienTime.setText(message.getCreatedTime().substring(0, message.getCreatedTime().indexOf(":") + 3));
							TextView friendmessage = (TextView) convertView.findViewById(R.id.friendmessage);
							friendmessage.setText(message.getComment());
							ImageView imageView = (ImageView) convertView.findViewById(R.id.friendsendImage);
							imageView.setAdjustViewBounds(true);
							if (message.getRewardImage() != null) {
								imageView.setVisibility(View.VISIBLE);
								mDownloadImageController.LoadImage(message.getRewardImage(), imageView);

							} else
								imageView.setVisibility(View.GONE);
						}
					}
				} else {
					systemBar.setText(message.getComment());
					systemBar.setVisibility(View.VISIBLE);
					userView.setVisibility(View.GONE);
					friendView.setVisibility(View.GONE);
					unreadBar.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Clearing the flag keeps the next load after the page returns from being treated as a pull.
	 */
	@Override
	public void onPause() {
		super.onPause();
		pullToRefresh = false;

	}

	/**
	 * Analytics sessions start here and stop in onStop, keeping each start paired with a stop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());

		CGAConstant.setCountlyAndScreen("Group_Members", getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Same reset as in onPause, before the analytics sessions stop.
		pullToRefresh = false;

		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
