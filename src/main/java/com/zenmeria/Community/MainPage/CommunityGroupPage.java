/*
 * Shows one group's page as a fragment with four tabs: members, messages, challenges and join
 * requests. Switching tabs only toggles view visibility and records the active tab in _type.
 * onCreateView finds the views and attaches a shared click listener for most controls, fetches
 * group details and members, then simulates a message-tab click so the page opens on the chat.
 * Each server call sends the group id from the fragment arguments and handles its JSON reply with
 * Gson in a callback, where most results are stored in fields that later clicks and adapters read.
 * Chat messages collect in newChatMsgMap, keyed by numeric feed id, and are paged into
 * newChatMsgListForDisplay 20 at a time. Challenge subpages form a stack in challenge_page_list
 * that showHeHaChallengeView draws and the back button pops, and countdowns run on a background
 * thread that decrements remainSecs once per second and posts days, hours and minutes to mHandler.
 */
package com.zenmeria.Community.MainPage;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.model.ChallengeMission;
import com.zenmeria.model.ChallengeMissionDate;
import com.zenmeria.model.Challenger;
import com.zenmeria.model.CompletedMission;
import com.zenmeria.model.CountdownMission;
import com.zenmeria.model.GroupDetail;
import com.zenmeria.model.GroupFeedDetail;
import com.zenmeria.model.GroupMemberDetail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.OtherUserProfilePageFragment;
import com.zenmeria.register.RegisterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetGroupDetailAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.ywb.YWBMainFragment;
import com.zenmeria.zxing.GroupQrCodeActivity;
import com.google.gson.Gson;
import java.util.Collections;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeMap;
import org.apache.http.conn.ConnectTimeoutException;
import android.content.Context;
import android.graphics.Bitmap;
import com.zenmeria.Network.GetChallengeMissionAPI;
import com.zenmeria.Network.GetCreateMissionAPI;
import com.zenmeria.Network.GetMissionCountAPI;
import com.zenmeria.model.CreateMissions;
import com.example.jsonclass.Json_group_message_send_receive;
import java.text.ParseException;
import java.util.Date;
import com.zenmeria.Network.GetChallengersAPI;
import com.zenmeria.Network.GetCompletedMissionAPI;
import com.zenmeria.Network.GetGroupFeedDetailAPI;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.zenmeria.Network.GetGroupMemberDetailAPI;
import com.ralbero.PrefsHandler;
import java.text.DateFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.miun.app.ApplicationController;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import com.zenmeria.Community.GsonModel.ApproveJoinGroup;
import com.zenmeria.Community.GsonModel.GetRequesterApprovalList;
import com.zenmeria.Network.ApproveJoinGroupAPI;
import com.zenmeria.Network.GetRequesterApprovalListAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.graphics.Color;
import android.widget.ProgressBar;

/**
 * Expects the arguments set by newInstance. Nearly every request and the view setup read "groupId"
 * (and onCreateView reads "isAdmin") from getArguments(), so creating the fragment without those
 * arguments fails as soon as its view is built.
 */
public class CommunityGroupPage extends BaseFragment {


    private ImageView create_mission_btn, reset_mission_btn, heha_challenge_intro_create_btn;


    /**
     * Feed id sent with each outgoing comment. It is set from the reply of the first message fetch
     * (when feedIDPreValue is still "-1") and then from the reply to every successful send.
     */
    public String feedIDSendValue;
    /**
     * "-1" asks for the most recent messages. The message tab resets it to "-1" each time it is
     * opened; it is also the starting feed id passed to getMessageListData on refresh.
     */
    public String feedIDPreValue = "-1";

    private View headerView, group_content_view;
    private TextView mission_header_tv;
    private TextView group_name_top_bar;

    private TextView


            infoTodayBtn, infoSevendayBtn,

            todayBtn, sevendayBtn,

            tvDistance, tvCal, tvTotalStep,
            tvStep, tvCreateDate;

    private TextView groupAdmin, memberNum, groupDec, creator_name_tv, description_tv, groupInfoBtn, create_date_tv;


    private RelativeLayout groupProfileTop, groupInfoHeader;
    private LinearLayout frame;
    private EditText messageET;
    private TextView groupInfoHideBtn;
    /**
     * Statistics panel inflated on its own with no parent. It only appears in the layout while the
     * group-info button has inserted it into frame, and the hide button and tab switches take it
     * out again.
     */
    View groupProfileBottom;

    /**
     * Root of the inflated layout. displayGroupInfo and setMissionDateView look up views through
     * it after creation, so it must stay assigned for the fragment's view lifetime.
     */
    View v;
    private View approvalContent;

    private View remaining_time_view;

    private TextView day_tv, hour_tv;

    /**
     * Filled from each successful member response. prepareMemberList reorders it in place, and the
     * member-list click handler indexes it with position - 1 because the list has a header row.
     */
    List<GroupMemberDetail.Result.GroupMembers> groupmembers;
    GroupMemberDetail groupMemberDetail;

    List<GroupFeedDetail.ResultItem> groupmessages, groupmessagesUnRead;
    /**
     * Set only by a successful group-detail response. The today and seven-day statistic buttons
     * read it, and displayGroupInfo reads it for the member count, so it must be assigned before
     * that call.
     */
    GroupDetail.Result groupInfoData;

    /**
     * Last parsed challengers reply. UpdateRemainedTimeThread reads the first entry of its result
     * list to find the mission end date.
     */
    Challenger challenger;
    ChallengeMission challengeMission;
    CompletedMission completedMission;
    CompletedMission.Result tempCompletedMission;
    /**
     * Mission the challenge pages currently act on. getChallengeMission sets it to the first
     * mission returned, and a tap in the mission list replaces it. Later steps such as
     * getMissionCount, createChallengeMission and getChallengers read its id, status and type.
     */
    ChallengeMission.Result tempMission;
    /**
     * Countdown data from the last successful getMissionCount reply. CountdownTimeThread reads its
     * start date.
     */
    CountdownMission.Result countdownMission;

    List<Challenger.Result> challengers;
    List<ChallengeMission.Result> challengeMissions;
    List<CompletedMission.Result> completedMissions;

    private ImageView challengeTab, applyForMemberTab, messageTab, memberTab, heha_challenge_icon;

    private RelativeLayout qrGroupApplicantTab;

    /**
     * Starts at 1, the only value for which onHiddenChanged also reloads the member list.
     * 1=member, 2=Group, 3=challenge, 4=apply. Defaults to 1, so showHeHaChallengeView does
     * nothing until the type is set to 3.
     */
    private int _type = 1;
    private int sendMsg_flag = 0; // 1 for sending msg, 0
                                  // for not sending msg at the moment
    int dayType = 1;
    /**
     * The first successful member response only stores the list. From the second response on,
     * prepareMemberList also builds and attaches a new adapter.
     */
    boolean firstTime = true;

    private ImageLoader imageLoader;

    private RequestQueue mQueue;

    protected DownloadImageController mDownloadImageController;

    private PullToRefreshListView chat_listView;

    SharedPreferences sharedPref;

    /**
     * Every message seen since the message tab was last opened, keyed by Integer.parseInt of its
     * feed id, so a repeated feed id is never added twice. Each item's notShown flag records
     * whether it has already been moved into the display list.
     */
    HashMap<Integer, GroupFeedDetail.ResultItem> newChatMsgMap = new HashMap<>();
    /**
     * List the GroupMessageAdapter is given, ordered oldest first. Older pages are inserted at the
     * front and sent messages appended at the end. Every tab switch clears it.
     */
    ArrayList<GroupFeedDetail.ResultItem> newChatMsgListForDisplay = new ArrayList<>();
    /**
     * Scratch list. Each paging method fills it, reverses it, merges it into the display list and
     * clears it before returning.
     */
    ArrayList<GroupFeedDetail.ResultItem> newChatMsgListForAdd = new ArrayList<>();
    ArrayList<HashMap<String, String>> arrayListHashMap = new ArrayList<>();
    /**
     * Holds "ranking::name" strings restored from the "hehaChallenge" preferences for today's view
     * of the current mission. getRankStatus compares each challenger's new ranking with these.
     */
    ArrayList<String> oldChallengerList = new ArrayList<>();

    /**
     * Size of the unread list in the last fetch or send reply. showMessageListData places the
     * unread bar after that many of the newest messages.
     */
    int unreadMsgSize = 0;
    boolean bCanLink = false;
    int msgAdded = 0;
    /**
     * True only while a pull-to-refresh request is in flight. GetRefreshDataTask sets it, and tab
     * switches, onPause and onStop reset it. When true, a fetch reply ends the refresh animation
     * and scrolls to the top instead of rebuilding the list.
     */
    boolean pullToRefresh = false;
    /**
     * GetRefreshDataTask fetches an older page only while this is false.
     */
    boolean stopCalucate = false;
    /**
     * Applicant chosen in the approval list. A row's accept or decline button writes it just
     * before approveJoinGroup reads it.
     */
    String applicantID = "";
    String adminSelection = "";
    /**
     * While true, the member and message tabs ignore clicks. Challenge requests raise it, and it
     * is lowered when their reply leads nowhere further, on network errors, and at the end of
     * showHeHaChallengeView on the challenge tab.
     */
    private boolean isGetChallengers = false;


    private String startMissionDate, endMissionDate;
    private int heha_challenge_page;
    private ImageView last_challenge_iv, separateLine;
    private ImageView last_challenge_iv2;
    private ImageView last_challenge_iv3;
    private ImageView groupIcon;


    private ListView heha_challenge_mission_history_listView, actualListView, heha_challenge_mission_challenger_listView, heha_challenge_mission_listView, approvals_listView;
    private TextView heha_challenge_title, heha_challenge_subtitle_1, heha_challenge_subtitle_2, heha_challenge_mission_create_select_date;
    private TextView heha_challenge_intro_mission_name, heha_challenge_intro_mission_desc;
    private TextView heha_challenge_mission_create_challenge_name, heha_challenge_mission_history_title_view;

    private View heha_challenge_mission_history_view, heha_challenge_mission_challenger_view, heha_challenge_mission_challenger_header_view, heha_challenge_mission_create_missionView, heha_challenge_view, heha_challenge_main_top_mission_view, heha_challenge_mission_introduction;
    ViewGroup chatEditView;

    private ImageView heha_challenge_intro_mission_icon, heha_challenge_mission_create_challenge_icon, creator_iv, day1_imageView, day2_imageView, day3_imageView, day4_imageView, day5_imageView, day6_imageView, day7_imageView;
    private RelativeLayout day1_layout, day2_layout, day3_layout, day4_layout, day5_layout, day6_layout, day7_layout;
    private TextView day1_textView, day2_textView, day3_textView, day4_textView, day5_textView, day6_textView, day7_textView;

    ApprovalDataListAdapter listAdapter;
    HeHaChallengerAdapter challengerAdapter;
    HeHaCompletedMissionAdapter completedMissionAdapter;

    ListView listView;

    private HeHaChallengeMissionAdapter hehaChallengeMissionAdapter;
    GroupMemberAdapter groupMemberAdapter;
    GroupMessageAdapter groupMessageAdapter;

    private boolean isShowHistory;


    private String currentMsg;

    int selectedDateBg;

    int todayBg;

    Button send_button;
    EditText messageEdit;


    private TextView min_tv;

    /**
     * Countdown thread currently assigned. It is constructed, but not started, in onCreateView so
     * later isAlive and interrupt calls never see null. Each new countdown replaces it after
     * interrupting the previous one. An interrupt during its one-second sleep raises
     * InterruptedException, which the outer catch absorbs and ends run.
     */
    private Thread updateRemainedTimeThread;

    /**
     * Seconds left on the active countdown. The UI thread sets it when a countdown starts, the
     * background thread decrements it once per second, and mHandler treats a value of 0 or less as
     * finished.
     */
    private long remainSecs;

    /**
     * challenge_page_list holds "1" for the introduction page and "2" for the create page, in the
     * order they were opened. Every tab switch empties it.
     */
    private ArrayList<String> missionDateList, challenge_page_list;

    private ImageView ivSetting;
    /**
     * Seven entries for today and the next six days, rebuilt each time the create page opens.
     * Selection, begin and end flags live on these entries, and getBeginDate and getEndDate scan
     * them in order.
     */
    private ArrayList<ChallengeMissionDate> challengeMissionDateList;


    /**
     * isAdmin 0 hides the join-request tab and 1 shows it.
     */
    public static CommunityGroupPage newInstance(String groupId, String adminName, int isAdmin) {
        CommunityGroupPage fragment = new CommunityGroupPage();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("adminName", adminName);
        bundle.putInt("isAdmin", isAdmin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Omits isAdmin. Bundle.getInt returns 0 for a missing key, so this fragment starts with the
     * join-request tab hidden.
     */
    public static CommunityGroupPage newInstance(String groupId, String adminName) {
        CommunityGroupPage fragment = new CommunityGroupPage();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("adminName", adminName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Group details are reloaded on every visibility change, whether hidden or shown. The member
     * list is also reloaded only when the page becomes visible again while the member tab is
     * active, for example after a profile or settings page added over it is popped.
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
     * A Handler built without a Looper binds to the thread that constructs the fragment, so the
     * countdown threads' messages update the text views on that thread. Each message's bundle
     * carries "days", "hours" and "mins".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            msg.getData().getLong("days");
            msg.getData().getLong("hours");
            msg.getData().getLong("mins");

            // The background thread decrements after sending, so the last message arrives once
            // remainSecs has already reached 0. For example, with remainSecs 1 the thread sends
            // 0/0/0 and drops it to 0, and the handler then takes this finished branch.
            if (remainSecs <= 0) {
                Logger.log("Finish");

                day_tv.setText("" + msg.getData().getLong("days"));
                hour_tv.setText("" + msg.getData().getLong("hours"));
                min_tv.setText("" + msg.getData().getLong("mins"));
                // A running mission (status "1") asks the user to confirm, and the button
                // re-clicks the challenge tab to reload everything. A counting-down mission
                // (status "2") has just started, so the page stack is emptied and the mission list
                // fetched again.
                if (tempMission.getMissionStatus().equals("1")) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage(getResources().getString(R.string.heha_challenge_finish));
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(getResources().getString(R.string.heha_challenge_comfirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            challengeTab.performClick();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                } else if (tempMission.getMissionStatus().equals("2")) {


                    challenge_page_list.clear();//remove all data first

                    getChallengeMission();
                }

                // Stops the thread that sent this message so it does not keep posting finished
                // values.
                if (updateRemainedTimeThread != null && !updateRemainedTimeThread.isInterrupted()) {
                    updateRemainedTimeThread.interrupt();
                }
            } else {
                day_tv.setText("" + msg.getData().getLong("days"));
                hour_tv.setText("" + msg.getData().getLong("hours"));
                min_tv.setText("" + msg.getData().getLong("mins"));
            }

        }
    };


	/**
	 * Builds the whole page. It inflates the layout and extra headers, finds views, attaches
	 * listeners, and loads group details and members when a connection exists. It ends by clicking
	 * the message tab, so that click must stay after every view and list the handler touches has
	 * been assigned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CGAConstant.setCountlyAndScreen("Group_Members", getActivity());
		v = inflater.inflate(R.layout.community_mp_fragment_grouppage, container, false);
		
		qrGroupApplicantTab = (RelativeLayout) v.findViewById(R.id.qrGroupApplicantTab);
		// isAdmin 0 hides the applicant tab and 1 (the group's admin) shows it. Any other value
		// keeps the layout's own visibility. getArguments() must be non-null here.
		if(getArguments().getInt("isAdmin") == 0){
			qrGroupApplicantTab.setVisibility(View.GONE);
		}else if(getArguments().getInt("isAdmin") == 1){
			qrGroupApplicantTab.setVisibility(View.VISIBLE);
		}

		imageLoader = ImageLoader.getInstance();
		mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();

		group_name_top_bar = (TextView) v.findViewById(R.id.app_topic);
		group_name_top_bar.setText("");
		// Login preferences. prepareMemberList reads "userId" from them and HeHaChallengerAdapter
		// reads "username" from them.
		sharedPref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		
		groupInfoHeader = (RelativeLayout) v.findViewById(R.id.community_group_info_wrapper);
		messageET = (EditText) v.findViewById(R.id.chat_content);
		memberTab = (ImageView) v.findViewById(R.id.friend);
		messageTab = (ImageView) v.findViewById(R.id.group);
		challengeTab = (ImageView) v.findViewById(R.id.challenge);
		applyForMemberTab = (ImageView) v.findViewById(R.id.apply_for_member);
		groupProfileTop = (RelativeLayout) v.findViewById(R.id.group_profile_top);
		groupInfoBtn  = (TextView) v.findViewById(R.id.groupInfoBtn);
		frame = (LinearLayout) v.findViewById(R.id.ll_whole_frame);
		groupDec = (TextView) v.findViewById(R.id.tv_groupdesc);
		groupAdmin = (TextView) v.findViewById(R.id.tv_groupadmin);
		groupIcon = (ImageView) v.findViewById(R.id.iv_groupicon);
		groupProfileBottom = LayoutInflater.from(getActivity()).inflate(R.layout.community_group_profile_bottom, null);

		// group profile bottom views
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
		approvals_listView = (ListView) v.findViewById(R.id.qr_approval_listview);
		approvalContent = (View) v.findViewById(R.id.approvalContent);
		// Created here, before the closing messageTab.performClick, because every tab handler
		// clears this list.
		challenge_page_list = new ArrayList<String>();
		heha_challenge_page = -1;
		
		// challenge List View
		heha_challenge_main_top_mission_view = View.inflate(getActivity(), R.layout.challenge_mission_main_top, null);
		
		group_content_view = (View) v.findViewById(R.id.groupContent);
		heha_challenge_view = v.findViewById(R.id.heha_challenge_view);
		heha_challenge_icon = (ImageView)v.findViewById(R.id.heha_challenge_icon);
		separateLine = (ImageView)v.findViewById(R.id.heha_challenge_separated_line);
		heha_challenge_title = (TextView)v.findViewById(R.id.heha_challenge_title);
		heha_challenge_subtitle_1 = (TextView)v.findViewById(R.id.heha_challenge_subtitle1);
		heha_challenge_subtitle_2 = (TextView)v.findViewById(R.id.heha_challenge_subtitle2);
		heha_challenge_mission_listView = (ListView)v.findViewById(R.id.heha_challenge_mission_listview);
		last_challenge_iv = (ImageView) heha_challenge_main_top_mission_view.findViewById(R.id.last_challenge_iv);
		last_challenge_iv2 = (ImageView) v.findViewById(R.id.last_challenge_iv_2);
		last_challenge_iv3 = (ImageView) v.findViewById(R.id.last_challenge_iv_3);
		
		// challenge challenger view
		heha_challenge_mission_challenger_view = (View) v.findViewById(R.id.heha_challenge_mission_history_list);
		heha_challenge_mission_challenger_listView = (ListView) v.findViewById(R.id.challenger_list_view);
		remaining_time_view = (View) v.findViewById(R.id.heha_challenge_mission_counting);
		// Header of the challenger list. mission_header_tv inside it shows the current or
		// historical mission title.
		heha_challenge_mission_challenger_header_view = View.inflate(getActivity(), R.layout.challenge_mission_result_header, null);
		day_tv = (TextView) v.findViewById(R.id.remaining_day_tv);
		hour_tv = (TextView) v.findViewById(R.id.remaining_hour_tv);
		min_tv = (TextView) v.findViewById(R.id.remaining_minute_tv);
		mission_header_tv = (TextView) heha_challenge_mission_challenger_header_view.findViewById(R.id.mission_name);	
		creator_iv = (ImageView)v.findViewById(R.id.iv_creat_icon);
		creator_name_tv = (TextView)v.findViewById(R.id.creator_lb);
		description_tv = (TextView)v.findViewById(R.id.description_lb);
		create_date_tv = (TextView)v.findViewById(R.id.creat_date_lb);

		
		isShowHistory = false;
		
		// Never started here. It only gives getChallengers and getMissionCount a non-null thread
		// to check and interrupt before their first real countdown.
		updateRemainedTimeThread = new UpdateRemainedTimeThread();
		
		// create challenge mission
		heha_challenge_mission_create_missionView = v.findViewById(R.id.heha_challenge_mission_selection);
		heha_challenge_mission_create_challenge_icon = (ImageView)v.findViewById(R.id.iv_challenge_creat_icon);
		heha_challenge_mission_create_challenge_name = (TextView)v.findViewById(R.id.tv_challenge_create_name);
		heha_challenge_mission_create_select_date = (TextView)v.findViewById(R.id.challenge_select_mission_date_textview);
		day1_layout = (RelativeLayout)v.findViewById(R.id.day1_relativeLayout);
		day2_layout = (RelativeLayout)v.findViewById(R.id.day2_relativeLayout);
		day3_layout = (RelativeLayout)v.findViewById(R.id.day3_relativeLayout);
		day4_layout = (RelativeLayout)v.findViewById(R.id.day4_relativeLayout);
		day5_layout = (RelativeLayout)v.findViewById(R.id.day5_relativeLayout);
		day6_layout = (RelativeLayout)v.findViewById(R.id.day6_relativeLayout);
		day7_layout = (RelativeLayout)v.findViewById(R.id.day7_relativeLayout);
		create_mission_btn = (ImageView)v.findViewById(R.id.ok_btn_imageView);
		reset_mission_btn = (ImageView)v.findViewById(R.id.reset_btn_imageView);
		startMissionDate = "";
		endMissionDate = "";
		todayBg = R.drawable.challenge_today_bg;
		selectedDateBg = R.drawable.challenge_selected_bg;
		
		// history mission
		heha_challenge_mission_history_view = v.findViewById(R.id.heha_challenge_mission_history_view);
		heha_challenge_mission_history_listView = (ListView)v.findViewById(R.id.mission_listView);
		heha_challenge_mission_history_title_view = (TextView)v.findViewById(R.id.history_mission_title);
		// Built with a null list. Its getCount returns 0 until setData supplies the completed
		// missions.
		completedMissionAdapter = new HeHaCompletedMissionAdapter(getActivity(), null,this);
		
		// view introduction
		heha_challenge_mission_introduction = (View)v.findViewById(R.id.heha_challenge_mission_introduction);
		heha_challenge_intro_mission_icon = (ImageView)v.findViewById(R.id.intro_mission_icon);
		heha_challenge_intro_create_btn = (ImageView)v.findViewById(R.id.intro_start_image_view);
		heha_challenge_intro_mission_name = (TextView)v.findViewById(R.id.intro_challenge_name);
		heha_challenge_intro_mission_desc = (TextView)v.findViewById(R.id.intro_challenge_sentence);
	
		hehaChallengeMissionAdapter = new HeHaChallengeMissionAdapter(getActivity(), null);

		heha_challenge_mission_challenger_listView.addHeaderView(heha_challenge_mission_challenger_header_view);
		challengerAdapter = new HeHaChallengerAdapter(getActivity(), null,this);

		heha_challenge_mission_listView.addHeaderView(heha_challenge_main_top_mission_view);

		final int pressDrawableId = R.drawable.community_tab_green2;
		final int unpressDrawableId = R.drawable.community_tab;

		listView = (ListView) v.findViewById(R.id.listView);
		chat_listView = (PullToRefreshListView) v.findViewById(R.id.chat_listView);
		// A pull runs GetRefreshDataTask, which waits half a second and then fetches the page
		// older than feedIDPreValue.
		chat_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetRefreshDataTask().execute();
			}
		});

		messageET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// send_button is assigned further down in this method. This callback only runs on
				// later edits, and it enables sending only while the box holds text.
				send_button.setEnabled(messageET.length() > 0);
			}
		});

		messageET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// messageEdit and messageET are found from the same view id. The text is sent
					// only when it is non-empty and at most 200 characters. A 201-character text
					// shows the empty-message toast instead.
					if (!(messageEdit.getText().toString().equals("")) && (messageEdit.getText().toString().length() < 201)) {
						currentMsg = messageEdit.getText().toString();
						sendMsg_flag = 1;
						sendMessage(currentMsg, null, feedIDSendValue); // send text msg
			
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
					} else {
						Toast.makeText(getActivity(), R.string.community_message_empty, Toast.LENGTH_SHORT).show();
					}
					handled = true;
				}
				return handled;
			}
		});

		// Handles only the message tab and ignores it while a challenge request is pending.
		View.OnClickListener tabOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == messageTab && !isGetChallengers) {
					CGAConstant.setCountlyAndScreen("Group_Messages", getActivity());
					_type = 2;

					// With pullToRefresh forced to false just above, the display list is always
					// cleared when this tab opens.
					pullToRefresh = false;

					if (!pullToRefresh) {
						newChatMsgListForDisplay.clear();
					}

					memberTab.setImageResource(unpressDrawableId);
					messageTab.setImageResource(pressDrawableId);
					challengeTab.setImageResource(unpressDrawableId);
					applyForMemberTab.setImageResource(unpressDrawableId);
					
					// Takes the statistics panel out of the frame if it was showing.
					frame.removeView(groupProfileBottom);
					groupInfoBtn.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					chat_listView.setVisibility(View.VISIBLE);
					
					heha_challenge_view.setVisibility(View.GONE);
					heha_challenge_mission_challenger_view.setVisibility(View.GONE);
					heha_challenge_mission_create_missionView.setVisibility(View.GONE);
					heha_challenge_mission_introduction.setVisibility(View.GONE);
					heha_challenge_mission_history_view.setVisibility(View.GONE);
					remaining_time_view.setVisibility(View.GONE);
					group_content_view.setVisibility(View.VISIBLE);
					chatEditView.setVisibility(View.VISIBLE);
					
					approvalContent.setVisibility(View.GONE);
					
					// Resets paging. Setting feedIDPreValue to "-1" with an empty map makes the
					// next reply take the reload path in getMessageListData.
					challenge_page_list.clear();
					feedIDPreValue = "-1";
					newChatMsgMap.clear();
					getMessageListData(feedIDPreValue); // feedID prevalue = -1
														// retrieves the most
														// recent messages
					
					groupInfoHeader.setVisibility(View.GONE);
					
				}
			}
			
		};
		
		
		// Shared by the tabs, the statistics buttons, the settings icon and all challenge
		// controls. It tells them apart by comparing the clicked view with each field.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the message tab, the member tab is ignored while a challenge request is
				// pending.
				if (v == memberTab &&  !isGetChallengers) {
					getGroupDetail();
					CGAConstant.setCountlyAndScreen("Group_Members", getActivity());
					_type = 1;

					pullToRefresh = false;

					if (!pullToRefresh) {
						newChatMsgListForDisplay.clear();
					}

					// hide keyboard
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
					memberTab.setImageResource(pressDrawableId);
					messageTab.setImageResource(unpressDrawableId);
					challengeTab.setImageResource(unpressDrawableId);
					applyForMemberTab.setImageResource(unpressDrawableId);
					listView.setVisibility(View.VISIBLE);
					chat_listView.setVisibility(View.GONE);
					
					heha_challenge_view.setVisibility(View.GONE);
					heha_challenge_mission_challenger_view.setVisibility(View.GONE);
					heha_challenge_mission_create_missionView.setVisibility(View.GONE);
					heha_challenge_mission_introduction.setVisibility(View.GONE);
					heha_challenge_mission_history_view.setVisibility(View.GONE);
					remaining_time_view.setVisibility(View.GONE);
					approvalContent.setVisibility(View.GONE);
					heha_challenge_page = -1;
					group_content_view.setVisibility(View.VISIBLE);
					approvals_listView.setVisibility(View.GONE);
					
					challenge_page_list.clear();
					// Starts the member list on seven-day totals and styles the header buttons to
					// match.
					sortingList(1);
					
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));
					
					if (listView != null) {
						chatEditView.setVisibility(View.GONE);
					}
					
					groupInfoHeader.setVisibility(View.VISIBLE);
					
				} else if (v == challengeTab) {
					// The challenge tab is not blocked by isGetChallengers.
					_type = 3 ;
					challenge_page_list.clear();
					// "0" is the base page of the stack, the mission list. Back from any later
					// subpage eventually returns here, and getChallengeMission may push further
					// pages on top.
					challenge_page_list.add("0");

					pullToRefresh = false;

					if (!pullToRefresh) {
						newChatMsgListForDisplay.clear();
					}

					memberTab.setImageResource(unpressDrawableId);
					messageTab.setImageResource(unpressDrawableId);
					challengeTab.setImageResource(pressDrawableId);
					applyForMemberTab.setImageResource(unpressDrawableId);
					
					frame.removeView(groupProfileBottom);
					groupInfoBtn.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					chat_listView.setVisibility(View.GONE);
					remaining_time_view.setVisibility(View.GONE);
					chatEditView.setVisibility(View.GONE);

					approvalContent.setVisibility(View.GONE);
					
					isShowHistory = false;
					
					group_content_view.setVisibility(View.GONE);
					
					groupInfoHeader.setVisibility(View.GONE);
					
					getChallengeMission(); // challengeMission_Call
					
				} else if (v == applyForMemberTab) {
					// Join-request tab. It hides every other content view and loads pending
					// applicants into approvals_listView.
					_type = 4;
					challenge_page_list.clear();

					pullToRefresh = false;

					if (!pullToRefresh) {
						newChatMsgListForDisplay.clear();
					}

					memberTab.setImageResource(unpressDrawableId);
					messageTab.setImageResource(unpressDrawableId);
					challengeTab.setImageResource(unpressDrawableId);
					applyForMemberTab.setImageResource(pressDrawableId);
					
					frame.removeView(groupProfileBottom);
					groupInfoBtn.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					chat_listView.setVisibility(View.GONE);
					remaining_time_view.setVisibility(View.GONE);
					chatEditView.setVisibility(View.GONE);
					approvalContent.setVisibility(View.VISIBLE);
					
					isShowHistory = false;
					
					group_content_view.setVisibility(View.GONE);
					groupInfoHeader.setVisibility(View.GONE);
					
					heha_challenge_view.setVisibility(View.GONE);
					heha_challenge_mission_challenger_view.setVisibility(View.GONE);
					heha_challenge_mission_create_missionView.setVisibility(View.GONE);
					heha_challenge_mission_introduction.setVisibility(View.GONE);
					heha_challenge_mission_history_view.setVisibility(View.GONE);
					
					getRequesterApprovalList(); 
		
				} else if (v == groupInfoBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Profile_Expand", getActivity());
					v.setVisibility(View.INVISIBLE);
					// Inserts the panel as the frame's third child, which requires the frame to
					// already hold at least two children.
					frame.addView(groupProfileBottom, 2);
				} else if (v == groupInfoHideBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Profile_Hide", getActivity());
					frame.removeView(groupProfileBottom);
					groupInfoBtn.setVisibility(View.VISIBLE);
				} else if (v == todayBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Members_Statistic_Today", getActivity());
					// Today's view. The member list is sorted with case 2, and both button pairs
					// (the list header and the panel) switch to their today styles.
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_on);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_off);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					sortingList(2);
					//group level info today tab
					infoTodayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_on);
					infoTodayBtn.setTextColor(getResources().getColor(R.color.llk_color_c4));
					infoSevendayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_off);
					infoSevendayBtn.setTextColor(getResources().getColor(R.color.white));
					
					// These statistics taps read groupInfoData, which stays null until the group
					// details have loaded. This method never assigns it.
					if (groupInfoData != null) {
						tvStep.setText(groupInfoData.getTodayAvgSteps()+"");
						tvTotalStep.setText(groupInfoData.getTodayTotalSteps()+"");
						tvDistance.setText(groupInfoData.getTodayAvgKilometers()+"");
						tvCal.setText(groupInfoData.getTodayAvgCalories()+"");
					}
					
				} else if (v == sevendayBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Members_Statistic_1_Week", getActivity());
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					v.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c1));
					// Seven-day view uses sorting case 1 and the past-period statistics.
					sortingList(1);
					//group level info
					infoTodayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_off);
					infoTodayBtn.setTextColor(getResources().getColor(R.color.white));
					infoSevendayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_on);
					infoSevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c4));
					
					if (groupInfoData != null) {
						tvStep.setText(groupInfoData.getPastAvgSteps()+"");
						tvTotalStep.setText(groupInfoData.getPastTotalSteps()+"");
						tvDistance.setText(groupInfoData.getPastAvgKilometers()+"");
						tvCal.setText(groupInfoData.getPastAvgCalories()+"");
					}
				}else if (v == infoTodayBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Statistic_Today", getActivity());
					v.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c4));
					infoSevendayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_off);
					infoSevendayBtn.setTextColor(getResources().getColor(R.color.white));
					
					if (groupInfoData != null) {
						tvStep.setText(groupInfoData.getTodayAvgSteps()+"");
						tvTotalStep.setText(groupInfoData.getTodayTotalSteps()+"");
						tvDistance.setText(groupInfoData.getTodayAvgKilometers()+"");
						tvCal.setText(groupInfoData.getTodayAvgCalories()+"");
					}
					
					//back bar
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_on);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_off);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					sortingList(2);
				}else if (v == infoSevendayBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Statistic_1_Week", getActivity());
					infoTodayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_off);
					infoTodayBtn.setTextColor(getResources().getColor(R.color.white));
					v.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c4));
					
					if (groupInfoData != null) {
						tvStep.setText(groupInfoData.getPastAvgSteps()+"");
						tvTotalStep.setText(groupInfoData.getPastTotalSteps()+"");
						tvDistance.setText(groupInfoData.getPastAvgKilometers()+"");
						tvCal.setText(groupInfoData.getPastAvgCalories()+"");
					}
					
					//back bar
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));
					sortingList(1);
					
				}else if (v == ivSetting) {
					Logger.log("group page setting btn clicked");
					showActionSheet();
				}else if(v == last_challenge_iv || v == last_challenge_iv2 || v == last_challenge_iv3){
					getCompletedChallenges();
					
				}else if(v == heha_challenge_intro_create_btn){
					// Opens the create page. It pushes "2", shows the page, and then prepares the
					// seven selectable dates for the mission in tempMission.
					CGAConstant.setCountlyAndEvent("HeHa_Battle", "button_press", "Challenge_Start", getActivity());
					challenge_page_list.add("2");
					showHeHaChallengeView();
					
					// Type 2 picks a single day, so there is nothing to reset. Types 1 and 3
					// select a range and keep the reset button.
					if(tempMission.getMissionType() ==1){
						reset_mission_btn.setVisibility(View.VISIBLE);
					}else if(tempMission.getMissionType() ==2){
						reset_mission_btn.setVisibility(View.GONE);
					}else if(tempMission.getMissionType() ==3){
						reset_mission_btn.setVisibility(View.VISIBLE);
					}
					
					heha_challenge_mission_create_challenge_name.setText(tempMission.getTitle());
					
					Calendar c = Calendar.getInstance();
					Logger.log("Current time => "+c.getTime());

					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
					df.format(c.getTime());
					
					missionDateList = new ArrayList<String>();
					challengeMissionDateList = new ArrayList<ChallengeMissionDate>();
					
					// Builds entries for today plus six days. Entry i gets the date i days ahead
					// and the text and image view ids of day i + 1. For example, i = 3 uses the
					// day4 views and the date three days after today.
					for(int i = 0;i<=6;i++){
						ChallengeMissionDate tempDate = new ChallengeMissionDate();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						missionDateList.add(dateFormat.format(c.getTime())); 
						Logger.log(i +" "+ dateFormat.format(c.getTime()));
						
						switch (i) {
						case 0:
							tempDate = new ChallengeMissionDate(dateFormat.format(c.getTime()),R.id.day1_textview,R.id.day1_imageview,R.drawable.challenge_today_bg,R.drawable.challenge_date_bg);
							break;
						case 1:
							tempDate = new ChallengeMissionDate(dateFormat.format(c.getTime()),R.id.day2_textview,R.id.day2_imageview,R.drawable.challenge_today_bg,R.drawable.challenge_date_bg);
							break;
						case 2:
							tempDate = new ChallengeMissionDate(dateFormat.format(c.getTime()),R.id.day3_textview,R.id.day3_imageview,R.drawable.challenge_today_bg,R.drawable.challenge_date_bg);
							break;
						case 3:
							tempDate = new ChallengeMissionDate(dateFormat.format(c.getTime()),R.id.day4_textview,R.id.day4_imageview,R.drawable.challenge_today_bg,R.drawable.challenge_date_bg);
							break;
						case 4:
							tempDate = new ChallengeMissionDate(dateFormat.format(c.getTime()),R.id.day5_textview,R.id.day5_imageview,R.drawable.challenge_today_bg,R.drawable.challenge_date_bg);
							break;
						case 5:
							tempDate = new ChallengeMissionDate(dateFormat.format(c.getTime()),R.id.day6_textview,R.id.day6_imageview,R.drawable.challenge_today_bg,R.drawable.challenge_date_bg);
							break;
						case 6:
							tempDate = new ChallengeMissionDate(dateFormat.format(c.getTime()),R.id.day7_textview,R.id.day7_imageview,R.drawable.challenge_today_bg,R.drawable.challenge_date_bg);
							break;

						default:
							break;
						}

						challengeMissionDateList.add(tempDate);
						// Calendar.add carries over into the next month or year when the day of
						// year passes the end.
						c.add(Calendar.DAY_OF_YEAR, 1);  
					}
					
					// Clears all selections and shows the month and year of today's entry.
					setMissionDateView(0,true);
					
					DownloadImageController mDownloadImageController = new DownloadImageController();
			        mDownloadImageController.Init();
					mDownloadImageController.LoadImage(tempMission.getIcon(), heha_challenge_mission_create_challenge_icon);
					
				} else if(v == day1_layout){
					// The seven day cells map to indexes 0 through 6 of challengeMissionDateList.
					setMissionDateView(0,false);
					
				}else if(v == day2_layout){
					setMissionDateView(1,false);
					
				}else if(v == day3_layout){
					setMissionDateView(2,false);
					
				}else if(v == day4_layout){
					setMissionDateView(3,false);
					
				}else if(v == day5_layout){
					setMissionDateView(4,false);
					
				}else if(v == day6_layout){
					setMissionDateView(5,false);
					
				}else if(v == day7_layout){
					setMissionDateView(6,false);
					
				}else if(v == create_mission_btn){
					CGAConstant.setCountlyAndEvent("HeHa_Battle", "button_press", "Challenge_Confirm", getActivity());
					// Sends the selected begin and end dates. createChallengeMission itself warns
					// when a date is missing.
					createChallengeMission();
					
				}else if(v == reset_mission_btn){
					CGAConstant.setCountlyAndEvent("HeHa_Battle", "button_press", "Challenge_Reset", getActivity());
					// Clears every selected date and relabels from today's entry.
					setMissionDateView(0, true);
					
				} 
			}
		};

		memberTab.setOnClickListener(listener);
		messageTab.setOnClickListener(tabOnClickListener);
		challengeTab.setOnClickListener(listener);
		applyForMemberTab.setOnClickListener(listener);
		ivSetting.setOnClickListener(listener);
		groupInfoBtn.setOnClickListener(listener);
		groupInfoHideBtn.setOnClickListener(listener);
		infoTodayBtn.setOnClickListener(listener);
		infoSevendayBtn.setOnClickListener(listener);
		
		heha_challenge_intro_create_btn.setOnClickListener(listener);
		day1_layout.setOnClickListener(listener);
		day2_layout.setOnClickListener(listener);
		day3_layout.setOnClickListener(listener);
		day4_layout.setOnClickListener(listener);
		day5_layout.setOnClickListener(listener);
		day6_layout.setOnClickListener(listener);
		day7_layout.setOnClickListener(listener);
		create_mission_btn.setOnClickListener(listener);
		reset_mission_btn.setOnClickListener(listener);
		
		last_challenge_iv.setOnClickListener(listener);
		last_challenge_iv2.setOnClickListener(listener);
		last_challenge_iv3.setOnClickListener(listener);
		
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);

		chat_listView.getRefreshableView().setDivider(null);
		chat_listView.getRefreshableView().setDividerHeight(0);
		chat_listView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);

		// Position 0 is the non-selectable header, so member rows start at position 1 and map to
		// groupmembers at position - 1. Position 1 is skipped because prepareMemberList puts the
		// current user there when present. For example, tapping position 3 opens the profile of
		// groupmembers.get(2).
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
				if (_type == 1) {
					if (position != 1 && groupmembers != null && position > 0 && position<= groupmembers.size()) {
						// The profile page is added over this one, which is hidden, and joins the
						// back stack. Popping it shows this page again through onHiddenChanged.
						Fragment fragment = OtherUserProfilePageFragment.newInstance(groupmembers.get(position-1).getUserId());
						getActivity().getFragmentManager().beginTransaction().hide(CommunityGroupPage.this).add(R.id.main_fragment, fragment)
								.addToBackStack(null).commit();
					}
				} else if (_type == 2) {
					Logger.log("type2 clicked");
				}
			}
		});
		
	
		heha_challenge_mission_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the top header view, so mission rows begin at 1. Status "1" shows
				// the challengers, "0" opens the introduction, and any other status loads the
				// countdown.
				if(position >=1){
					tempMission = challengeMissions.get(position-1);
					
					Logger.log("~~~~~~~~~~~~~" + tempMission.getMissionStatus() + "~~~~" + tempMission.getContent());
					if(tempMission.getMissionStatus().equals("1")){
						// challengers
						Logger.log("GetChallenger");
						isShowHistory = false;
						getChallengers();
					}else if(tempMission.getMissionStatus().equals("0")){
						// introduction
						challenge_page_list.add("1");
						showHeHaChallengeView();
						heha_challenge_intro_mission_name.setText(tempMission.getTitle());
						
						DownloadImageController mDownloadImageController = new DownloadImageController();
				        mDownloadImageController.Init();
						mDownloadImageController.LoadImage(tempMission.getIcon(), heha_challenge_intro_mission_icon);
						
						heha_challenge_intro_mission_icon.setImageResource(R.drawable.challenge_img1);
					}else{
						// create
						getMissionCount();
					}
				}
			}
		});
		
		heha_challenge_mission_history_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isShowHistory = true;
				
				// The history list has no header, so position indexes completedMissions directly.
				// isShowHistory makes getChallengers send that mission's date range.
				tempCompletedMission = completedMissions.get(position);
				getChallengers();
				
			}
		});

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.community_groupmember_header, null);
		todayBtn = (TextView) headerView.findViewById(R.id.tv_today);
		sevendayBtn = (TextView) headerView.findViewById(R.id.tv_sevenday);
		todayBtn.setOnClickListener(listener);
		sevendayBtn.setOnClickListener(listener);
		// Added with isSelectable false, so the header cannot be clicked and shifts every member
		// row down by one position.
		listView.addHeaderView(headerView, null, false);

		chatEditView = (ViewGroup) v.findViewById(R.id.chat_layout);
		// The chat input stays hidden until the message tab or a message reply shows it.
		chatEditView.setVisibility(View.GONE);
		messageEdit = (EditText) v.findViewById(R.id.chat_content);

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first pops one challenge subpage and redraws. For example, the stack ["0",
				// "3"] becomes ["0"] and shows the mission list. A further back empties it, and
				// showHeHaChallengeView then pops the fragment. With an already empty stack, back
				// pops the fragment directly.
				if(challenge_page_list.size()>0){
					challenge_page_list.remove(challenge_page_list.size()-1);
					showHeHaChallengeView();
				}else{
					getActivity().getFragmentManager().popBackStack();
				}
			
			}
		});

		send_button = (Button) v.findViewById(R.id.send_button);
		// Starts disabled. The text watcher above enables it once something is typed.
		send_button.setEnabled(false);
		send_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Message_Send", getActivity());
				if (messageEdit != null) {
					Logger.log(messageEdit.getText().toString());
				}
				if (!(messageEdit.getText().toString().equals("")) && (messageEdit.getText().toString().length() < 201)) {
					currentMsg = messageEdit.getText().toString();
					sendMsg_flag = 1;
					sendMessage(currentMsg, null, feedIDSendValue); // send text msg

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
				} else {
					Toast.makeText(getActivity(), R.string.community_message_empty, Toast.LENGTH_SHORT).show();
				}

			}
		});

		// When offline, a dialog offers the Wi-Fi settings. The message-tab click below still
		// runs, and its request reports the failure.
		if (RegisterActivity.hasInternetConnected(getActivity())) {
			getGroupDetail();
			getGorupMemberListData("1");
		
		} else {
			Logger.log("no internet connection");
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
			MyAlertDialog.setTitle(R.string.no_internet);

			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
				}
			};
			MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
			// negativeButton
			MyAlertDialog.setNegativeButton(R.string.cancel, null);
			MyAlertDialog.show();
		}
		
		// Opens the page on the chat tab. It must stay last because the handler uses views, lists
		// and the chat input assigned above.
		messageTab.performClick();
		return v;

	}


	private void findViewById(int id) {
	}


	/**
	 * type 2 leaves the group and closes this page on success. type 5 removes the member whose id
	 * is passed, and only then is targetUserId sent. Success requires errorCode 0 and result 1,
	 * and any other type succeeds silently.
	 */
	public void updateGroupSetting(final int type, final String id) {
		showLoadingHUD();
		WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN
				+ "groupSetting.do");
		up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

			@Override
			public void onResponse(String response) {
				// The fragment may have been detached by the time the reply arrives. The toasts
				// and the popBackStack call check this captured activity first.
				Activity activity = getActivity();
				Gson gson = new Gson();
				UpdateResponse updateResponse = gson.fromJson(response,
						UpdateResponse.class);

				if (updateResponse.getErrorCode() == 0
						&& updateResponse.getResult() == 1) {
					if (type == 2) {
						if (activity != null) {
							Toast.makeText(
									getActivity(),
									getString(R.string.community_group_member_quitted),
									Toast.LENGTH_SHORT).show();
							getActivity().getFragmentManager().popBackStack();
						}
					} else if (type == 5) {
						if (activity != null) {
							Toast.makeText(
									getActivity(),
									getString(R.string.community_group_member_deleted),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (activity != null)
						Toast.makeText(getActivity(),
								getString(R.string.community_update_fail),
								Toast.LENGTH_SHORT).show();
				}

				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(Exception e) {
				// Any exception raised while hiding the HUD or showing the toast is logged rather
				// than propagating out of the callback.
				try {
					hideLoadingHUD();
					if (e instanceof ConnectTimeoutException) {
						Toast.makeText(getActivity(), R.string.server_timeout,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Logger.log(ex.getLocalizedMessage());
				}
			}
		});
		// Parameters are added after the handler is set and before execute sends the request.
		up.addParam("type", "" + type);
		up.addParam("groupId", "" + getArguments().getString("groupId"));
		if (type == 5) {
			up.addParam("targetUserId", id);
		}
		up.execute(getActivity());
	}


	public void showActionSheet() {
		final Dialog myDialog = new Dialog(getActivity(),
				R.style.CustomTheme);
		myDialog.setContentView(R.layout.action_sheet_group);
		final RelativeLayout rlQuitGroup = (RelativeLayout) myDialog
				.findViewById(R.id.rl_quit_group);
		final RelativeLayout rlInviteMember = (RelativeLayout) myDialog
				.findViewById(R.id.rl_invite_member);
		final RelativeLayout rlDeleteMember = (RelativeLayout) myDialog
				.findViewById(R.id.rl_delete_member);
		final RelativeLayout rlGroupSetting = (RelativeLayout) myDialog
				.findViewById(R.id.rl_group_setting);
		final RelativeLayout rlShowGroupQrCode = (RelativeLayout) myDialog
				.findViewById(R.id.rl_show_group_qr_code);
		// Non-admins see only leave, QR code and cancel. Until the member details have loaded,
		// groupMemberDetail is null and every option shows.
		if (groupMemberDetail != null && groupMemberDetail.getResult() != null
				&& groupMemberDetail.getResult().getIsAdmin() == 0) {
			rlInviteMember.setVisibility(View.GONE);

			rlDeleteMember.setVisibility(View.GONE);

			rlGroupSetting.setVisibility(View.GONE);
		}

		// A group with at most one member has no one else to delete, so that option is hidden.
		if (groupMemberDetail != null
				&& groupMemberDetail.getResult() != null
				&& groupMemberDetail.getResult().groupMembers.size() <= 1) {
			rlDeleteMember.setVisibility(View.GONE);
		}

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet closes before any chosen action runs.
				myDialog.dismiss();
				if (v == rlQuitGroup) {
					CGAConstant
							.setCountlyAndEvent("Community", "button_press",
									"Group_Leave",
									CommunityGroupPage.this.getActivity());

					WristbandDialog
							.showDialog(
									getString(R.string.community_group_quit_title),
									getString(R.string.community_group_quit_message),
									getActivity(),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Only the confirm button leaves the group; the cancel
											// handler does nothing.
											updateGroupSetting(2, "");
										}
									},
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									},
									getString(R.string.community_group_quit),
									getString(R.string.cancel), false);

				} else if (v == rlInviteMember) {

					// Each option adds its page over this hidden fragment on the back stack.
					// Returning pops it, and onHiddenChanged then reloads the group details.
					Fragment fragment = CommunityAddMemberPage
							.newInstance(getArguments().getString("groupId"));
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();

				} else if (v == rlDeleteMember) {
					Fragment fragment = new CommunityDeleteMemberPage(
							getArguments().getString("groupId"), groupmembers);
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();

				} else if (v == rlGroupSetting) {

					Fragment fragment = CommunityAddGroupPage
							.newInstance(getArguments().getString("groupId"));
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();

				} else if (v == rlShowGroupQrCode) {

					Fragment fragment = GroupQrCodeActivity
							.newInstance(getArguments().getString("groupId"));
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();

				}
			}
		};
		rlQuitGroup.setOnClickListener(listener);
		rlInviteMember.setOnClickListener(listener);
		rlDeleteMember.setOnClickListener(listener);
		rlGroupSetting.setOnClickListener(listener);
		rlShowGroupQrCode.setOnClickListener(listener);

		TextView tvCancel = (TextView) myDialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Stretches the sheet to the full screen width and pins it to the bottom edge.
		myDialog.getWindow().getAttributes().width = metrics.widthPixels;
		myDialog.show();
		myDialog.getWindow().setGravity(Gravity.BOTTOM);
	}


	/**
	 * Loads name, description, icon and statistics for the group. The loading indicator is only
	 * touched while attached, error -7 logs the user out, and any other nonzero code is ignored.
	 */
	public void getGroupDetail() {
		if (getActivity() != null) {
			showLoadingHUD();
		}
		GetGroupDetailAPI data = new GetGroupDetailAPI(getActivity());
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("groupId", getArguments().getString("groupId"));
		data.setParams(datas);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				Gson gson = new Gson();
				GroupDetail result = gson.fromJson(response, GroupDetail.class);
				if (result.getErrorCode() == 0) {

					// Must come before displayGroupInfo, which reads groupInfoData for the member
					// count.
					groupInfoData = result.getResult();
					displayGroupInfo(result.getResult());

				} else if (result.getErrorCode() == -7) {
					LogoutActivity.logout(getActivity(),
							result.getErrorMessage());
				}
				if (getActivity() != null) {
					hideLoadingHUD();
				}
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
		data.getAPIData();
	}


	public void displayGroupInfo(GroupDetail.Result result) {
		// Returns early when detached, because every line below needs resources or the activity.
		if (getActivity() == null)
			return;
		groupDec.setText("" + result.getGroupDec());
		groupAdmin.setText(getActivity().getResources().getString(
				R.string.community_group_admin)
				+ getArguments().getString("adminName"));
		mDownloadImageController.LoadImage(result.getGroupImage(), groupIcon);
		memberNum.setText(getActivity().getResources().getString(
				R.string.community_groupchat_mem_num,
				groupInfoData.getGroupNum()));
		// The panel starts on the seven-day ("past") figures, matching the default seven-day
		// sorting.
		tvStep.setText("" + result.getPastAvgSteps());
		tvTotalStep.setText("" + result.getPastTotalSteps());
		tvDistance.setText("" + result.getPastAvgKilometers());
		tvCal.setText("" + result.getPastAvgCalories());
		tvCreateDate.setText("" + result.getCreatedTime());
		group_name_top_bar.setText(result.getGroupName());
		Logger.log(result.getGroupName() + "  "
				+ result.getGroupName().indexOf(getString(R.string.ywb_title)));
		// The YWB button is only shown for groups whose name contains the YWB title
		View btn_ywb = v.findViewById(R.id.button_wbh);
		if (result.getGroupName().indexOf(getString(R.string.ywb_title)) != -1) {
			btn_ywb.setVisibility(View.VISIBLE);
			btn_ywb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, new YWBMainFragment())
							.addToBackStack(null).commit();
				}
			});
		} else {
			btn_ywb.setVisibility(View.GONE);
		}
	}


	/**
	 * Requests the member list for the case given and records it in dayType. 1 gives seven-day
	 * totals and 2 gives today's steps.
	 */
	public void sortingList(int sortingCase) {
		getGorupMemberListData("" + sortingCase);
		dayType = sortingCase;
	}


	/**
	 * Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 10 * 1.5 + 0.5 = 15.5,
	 * which truncates to 15.
	 */
	public int getPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}


	/**
	 * Moves up to 20 messages, newest feed IDs first, into the displayed
	 * message list, inserting an unread bar after the unread messages
	 */
	private void showMessageListData(boolean isReload) {
		// The TreeMap sorts feed ids in ascending order and descendingKeySet walks them newest
		// first. For example, keys 5, 8 and 12 are visited as 12, 8, 5.
		TreeMap<Integer, GroupFeedDetail.ResultItem> sortedMsgByFeedID = new TreeMap<Integer, GroupFeedDetail.ResultItem>(
				newChatMsgMap);

		Logger.log("newCHAPMSGMAPSIZE " + newChatMsgMap.size());
		int count = 0;
		NavigableSet<Integer> nset = sortedMsgByFeedID.descendingKeySet();
		for (Integer key : nset) {
			// One page holds 20 messages, counted without the unread bar.
			if (count == 20) {
				break;
			}
			// Outside a reload, items whose notShown flag is already set are skipped. The flag is
			// set just below, right after an item is taken, so each later pull continues with lower
			// feed IDs instead of repeating ones already displayed.
			if (isReload || !newChatMsgMap.get(key).isNotShown()) {
				// The bar is added once count equals the unread size, just before the next older
				// message. With unreadMsgSize 2, the list gets newest, second newest, bar, third,
				// and after the reverse the bar sits above the two newest messages. Because count
				// only reaches 0 to 19 here, an unread size of 20 or more adds no bar.
				if (unreadMsgSize > 0) {
					if (unreadMsgSize == count) {
						GroupFeedDetail.ResultItem resultItem_ = new GroupFeedDetail.ResultItem();
						resultItem_.setUnreadBar(true);
						newChatMsgListForAdd.add(resultItem_);
					}
				}
				newChatMsgListForAdd.add(newChatMsgMap.get(key));
				count++;
				newChatMsgMap.get(key).setNotShown(true);
			}
		}
		// A short page means nothing older remains, so pulling is switched off. The size here
		// includes the unread bar row.
		if (newChatMsgListForAdd.size() < 20) {
			Logger.log("count < 20");
			chat_listView.setPullToRefreshEnabled(false);
		} else {
			chat_listView.setPullToRefreshEnabled(true);
		}

		Logger.log("count " + count);
		// Reversing turns the newest-first batch into oldest first. Prepending keeps each older
		// page above the rows already shown.
		Collections.reverse(newChatMsgListForAdd);
		newChatMsgListForDisplay.addAll(0, newChatMsgListForAdd);

		newChatMsgListForAdd.clear();
		// The adapter is created once and then handed the same list again before
		// notifyDataSetChanged redraws it.
		if (groupMessageAdapter == null) {
			groupMessageAdapter = new GroupMessageAdapter(getActivity(),
					newChatMsgListForDisplay);
		} else {
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		}
		groupMessageAdapter.notifyDataSetChanged();
		// After a pull, the refresh animation ends and the list jumps to its first row, the oldest
		// message now loaded.
		if (pullToRefresh) {
			chat_listView.onRefreshComplete();
			chat_listView.post(new Runnable() {

				@Override
				public void run() {
					chat_listView.getRefreshableView()
							.setSelection(0);
				}
			});
		}
	}


	/**
	 * Prepares the group messages for display
	 */
	private void prepareMessageListData() {

		int currentMsgSize = groupmessages.size();
		if (!pullToRefresh) {
			msgAdded = 0;
			newChatMsgListForDisplay.clear();
			currentMsgSize = groupmessages.size();
		} else {
			currentMsgSize = msgAdded + newChatMsgListForDisplay.size();
		}
		if (currentMsgSize >= 20) {
			stopCalucate = false;
			Logger.log("tommy msg size 1: " + msgAdded);
			Logger.log("tommy msg size 2: " + currentMsgSize);
			// Items are copied from index currentMsgSize-1 down to 0, and the Collections.reverse
			// after the loop restores their original order. With 3 messages the adds are 2, 1, 0,
			// which become 0, 1, 2.
			for (int i = 1; i <= currentMsgSize; i++) {
				newChatMsgListForAdd
						.add(groupmessages.get(currentMsgSize - i));
				Logger.log("tommy currentMsgSize : " + currentMsgSize);
			}
		} else {
			stopCalucate = false;
			if (currentMsgSize <= 5) {
				chat_listView.getRefreshableView().setStackFromBottom(false);
			}
			if (currentMsgSize <= 1) {
				chat_listView.setPullToRefreshEnabled(false);
			}
			for (int i = 1; i <= currentMsgSize; i++) {
				newChatMsgListForAdd
						.add(groupmessages.get(currentMsgSize - i));
				Logger.log("tommy msg size 3: " + (currentMsgSize - i));
				if (currentMsgSize - i <= 0) {
					stopCalucate = true;
				}
			}
		}

		Collections.reverse(newChatMsgListForAdd);
		newChatMsgListForDisplay.addAll(0, newChatMsgListForAdd);

		newChatMsgListForAdd.clear();
		if (groupMessageAdapter == null) {
			groupMessageAdapter = new GroupMessageAdapter(getActivity(),
					newChatMsgListForDisplay);
		} else {
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		}
		groupMessageAdapter.notifyDataSetChanged();
	}


	/**
	 * Does nothing for an empty list, which leaves the previous adapter in place. Otherwise a new
	 * adapter is built with the sorting type each time.
	 */
	private void prepareMemberList(String type) {
		if (groupmembers.size() > 0) {
			// Move the current user to the top of the list
			for (int i = 0; i < groupmembers.size(); i++) {
				// Moves each entry matching the logged-in user's id to the front. remove then
				// add(0) shifts the earlier entries down by one, so the scan resumes on an element
				// it has already checked. For example, [A, B, Me, C] becomes [Me, A, B, C] at i =
				// 2.
				if (groupmembers.get(i).getUserId()
						.compareTo(sharedPref.getString("userId", "")) == 0) {
					GroupMemberDetail.Result.GroupMembers member = groupmembers
							.get(i);
					groupmembers.remove(i);
					groupmembers.add(0, member);
				}
			}
			groupMemberAdapter = new GroupMemberAdapter(getActivity(),
					groupmembers, type);
			listView.setAdapter(groupMemberAdapter);
		}
	}


	private void showSentMessage(
			List<GroupFeedDetail.ResultItem> groupmessagestemp,
			boolean bCanLink) {
		// At least 20 new messages arrived. The display restarts with only them, every stored item
		// is marked not shown so paging can reach it again, and the paging cursor moves to the
		// last new message's feed id.
		if (!bCanLink) {
			Logger.log("BCANLINK = FALSE");
			newChatMsgListForDisplay.clear();

			TreeMap<Integer, GroupFeedDetail.ResultItem> target = new TreeMap<Integer, GroupFeedDetail.ResultItem>();
			target.putAll(newChatMsgMap);

			for (Iterator<Integer> iter = target.keySet().iterator(); iter
					.hasNext();) {
				Integer key = iter.next();
				newChatMsgMap.get(key).setNotShown(false);
			}
			feedIDPreValue = groupmessagestemp.get(groupmessagestemp.size() - 1)
					.getFeedId();
			Logger.log("feedIDPREVALUE" + feedIDPreValue);

		}
		int count = 0;
		for (GroupFeedDetail.ResultItem temp : groupmessagestemp) {
			if (count >= 20) {
				break;
			}

			// Every item passed in must already be in newChatMsgMap under its numeric feed id, as
			// sendMessage ensures before calling, because get would otherwise return null.
			newChatMsgMap.get(Integer.parseInt(temp.getFeedId()))
					.setNotShown(true);
			newChatMsgListForAdd.add(temp);
			count++;

		}
		if (newChatMsgListForAdd.size() < 20) {
			Logger.log(" count < 20");
			chat_listView.setPullToRefreshEnabled(false);
		} else {
			chat_listView.setPullToRefreshEnabled(true);
		}
		// The reply order is reversed before appending. For example, new items [a, b, c] are added
		// as c, b, a.
		Collections.reverse(newChatMsgListForAdd);

		int temp = newChatMsgListForDisplay.size();
		Logger.log(" newChatMsgListForDisplay.size() " + temp);
		Logger.log(" groupmessagestemp " + groupmessagestemp.size());
		// The flagged sent messages are appended after the current display in reversed order,
		// unlike the prepend used when loading older pages.
		newChatMsgListForDisplay.addAll(temp, newChatMsgListForAdd);

		newChatMsgListForAdd.clear();
		if (groupMessageAdapter == null) {
			groupMessageAdapter = new GroupMessageAdapter(getActivity(),
					newChatMsgListForDisplay);
		} else {
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		}
		groupMessageAdapter.notifyDataSetChanged();
	}


	/**
	 * Posts the comment with the current send feed id, plus the bitmap as an "icon" file when one
	 * is given. The reply lists read and unread messages, and only feed ids not yet held are
	 * merged into the map and appended to the chat.
	 */
	private void sendMessage(String message,Bitmap bp,String FeedId)
	{
		showLoadingHUD();
		WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "addGroupComment.do");
		up.addParam("groupId", getArguments().getString("groupId"));
		up.addParam("comment", message);
		up.addParam("feedId", FeedId);
		if(bp!=null)
			up.addParam("icon",WalkingApiRequest.converBitmpatToFile(getActivity(),bp));
		up.setWalkingApiResponeHandler(new WalkingApiResponeHandler()
			{
					@Override
			public void onResponse(String response)
						{
				Logger.log("CommunityGroupPage "+response);
				Gson g = new Gson();
				Json_group_message_send_receive j = g.fromJson(response.toString(), Json_group_message_send_receive.class);
				if (j.getErrorCode() == 0)
				{
					// A send before any message fetch gives paging its starting point from this
					// reply.
					if(feedIDPreValue.equals("-1"))
					{
						feedIDPreValue=j.getResult().getFeedId();
					}
					// The next send passes this feed id.
					feedIDSendValue=j.getResult().getFeedId();
					List<GroupFeedDetail.ResultItem> groupmessagestemp = j.getResult().getReadList();
					List<GroupFeedDetail.ResultItem> groupmessagesUnReadtemp = j.getResult().getUnReadList();
					
					boolean bCanLink = true ;
					int tempCount = 0 ;
					List<GroupFeedDetail.ResultItem> newedMessage = new ArrayList<GroupFeedDetail.ResultItem>();
					
					// Read and unread lists are merged the same way. An item whose feed id is
					// already held is skipped, and each new one starts as not shown.
					for(GroupFeedDetail.ResultItem temp : groupmessagestemp)
					{
						if(!newChatMsgMap.containsKey(Integer.parseInt(temp.getFeedId())))
						{
							Logger.log("SING VALUE VALUE = NULL");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()),temp);
							tempCount++;
							newedMessage.add(temp);
						}
					}
					
					for(GroupFeedDetail.ResultItem temp : groupmessagesUnReadtemp)
					{
						if(!newChatMsgMap.containsKey(Integer.parseInt(temp.getFeedId())))
						{
							Logger.log("SING VALUE VALUE = NULL");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()),temp);
							tempCount++;
							newedMessage.add(temp);
						}
					}

					// Keeps the unread count for the next showMessageListData pass.
					unreadMsgSize = groupmessagesUnReadtemp.size();
			
					
					Logger.log("newedMessage " + newedMessage.size());
					
					
					// For example, 25 new messages set bCanLink false, so showSentMessage clears
					// the display and shows the first 20 of them.
					if(newedMessage.size()>=20)
					{
						bCanLink = false;
					}

					Logger.log("bCanLink "+bCanLink);

		
					
					// With no new messages the display is left untouched.
					if(newedMessage.size()!=0)
					{
						showSentMessage(newedMessage,bCanLink);
					}
					
					if(chatEditView!=null)
						chatEditView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					
					// Set the adapter;
					actualListView = chat_listView.getRefreshableView();
					// The chat list gets the adapter again on every successful send.
					registerForContextMenu(actualListView);
					actualListView.setAdapter(groupMessageAdapter);
					
					// Clearing the box fires the text watcher, which disables the send button
					// again.
					messageET.setText("");	
				}
				else
				{
					// -7 logs the user out. Any nonzero code then shows the server's message in a
					// toast.
					if(j.getErrorCode()==-7)
					{
						LogoutActivity.logout(getActivity(),  j.getErrorMessage());
					}
					else if(j.getErrorCode()==-129)
					{
						Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
					Logger.log("error code"+j.getErrorCode());
					Logger.log("error msg"+ j.getErrorMessage());
					Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
					
				}
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(Exception error)
						{
				try
				{
					hideLoadingHUD();

					if (error instanceof ConnectTimeoutException)
					{
						Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();;
					}
					else
					{
						Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();;
					}
				}
				catch (Exception e)
				{
							Logger.log(e.getLocalizedMessage());
						}
					}
		});
		up.execute(getActivity());
	}

	/**
	 * Loads the countdown for tempMission's next start. On success it pushes page "5", restarts
	 * the countdown thread and fills in the creator, creation date and description.
	 */
	private void getMissionCount()
	{
		showLoadingHUD();
		GetMissionCountAPI feedData = new GetMissionCountAPI(this.getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		params.put("missionId", tempMission.getMissionId());
		Logger.log("groupId:"+getArguments().getString("groupId"));
		feedData.setParams(params);
		
		
		feedData.setApiDataResponeInterface(new APIDataResponeInterface(){

			@Override
			public void onResponse(String response) {
				Logger.log("response:"+response);
				Gson gson = new Gson();
				
				CountdownMission tempCountdownMission = gson.fromJson(response, CountdownMission.class);
				if (tempCountdownMission.getErrorCode() == 0)
				{
					countdownMission =tempCountdownMission.getResult();
					challenge_page_list.add("5");
					showHeHaChallengeView();
					
					SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date mDate;
					Date mNow;
					String currentDate;
		 
				try {
					Calendar c=Calendar.getInstance();
					// Counts down to midnight at the start of the mission's start date. For
					// example, a start date of tomorrow at 18:30:00 now gives 5.5 hours, so
					// remainSecs is 19800.
					c.setTime(format.parse(countdownMission.getStartDate() +" 00:00:00"));
					long startTime=c.getTimeInMillis();
					mDate = new Date(startTime);
					// Formatting and re-parsing the current time drops its milliseconds, so
					// remainSecs is a whole number of seconds.
					currentDate = format.format(Calendar.getInstance().getTime());  
					mNow =  format.parse(currentDate);
					Logger.log(mDate.toString()+"!!!!!!!!"+mNow.toString());
					remainSecs = (mDate.getTime() - mNow.getTime())/1000;
					 mission_header_tv.setText(tempMission.getTitle());
				
					// restart the countdown with the new remaining time
					updateRemainedTimeThread.interrupt();
					// The old thread is interrupted first so two threads never decrement
					// remainSecs at once.
					updateRemainedTimeThread = new CountdownTimeThread();
					updateRemainedTimeThread.start();
					
					
				} catch (ParseException e) {
					e.printStackTrace();
				 
				}
					
									
						creator_name_tv.setText(countdownMission.getName());
						// Assumes createdTime begins in the form yyyy-MM-dd: characters 0-4, 5-7
						// and 8-10 give year, month and day, each followed by its localized
						// suffix. A shorter string makes substring throw.
						create_date_tv.setText(getResources().getString(R.string.heha_challenge_mission_create_title)+countdownMission.getCreatedTime().substring(0, 4)+getResources().getString(R.string.heha_challenge_mission_create_title_year)+countdownMission.getCreatedTime().substring(5, 7)+getResources().getString(R.string.heha_challenge_mission_create_title_month)+countdownMission.getCreatedTime().substring(8, 10)+getResources().getString(R.string.heha_challenge_mission_create_title_day));
						description_tv.setText(getResources().getString(R.string.heha_challenge_mission_create_description)+tempMission.getTitle());
						
						DownloadImageController mDownloadImageController = new DownloadImageController();
						mDownloadImageController.Init();
						mDownloadImageController.LoadImage(countdownMission.getIcon(), creator_iv);
						
						isGetChallengers=false;
				}
				
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				isGetChallengers=false;

				try{
					hideLoadingHUD();
                
			        if (error instanceof TimeoutError) {
			        	Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();;
			        } else {
			        	Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();;
			        }
			    }catch(Exception e){
			    	Logger.log(e.getLocalizedMessage());
			    }
			}
			
			
		});
		
		feedData. getAPIData();
	}

	
	private void getChallengeMission()
	{
		// The flag is raised before the request and cleared again on a network error or when no
		// mission follows.
		isGetChallengers=true;
		// The adapter is attached before the request, so the list keeps its previous missions
		// until the reply calls setData.
		heha_challenge_mission_listView.setAdapter(hehaChallengeMissionAdapter);
		
		showLoadingHUD();
		GetChallengeMissionAPI feedData = new GetChallengeMissionAPI(this.getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		Logger.log("groupId:"+getArguments().getString("groupId"));
		feedData.setParams(params);
		
		
		feedData.setApiDataResponeInterface(new APIDataResponeInterface(){

			@Override
			public void onResponse(String response) {
				Logger.log("response:"+response);
				Gson gson = new Gson();
				// Kept in a field; challengeMissions and tempMission below are taken from it.
				challengeMission  = gson.fromJson(response, ChallengeMission.class);
				
				if (challengeMission.getErrorCode() == 0)
				{
					//set data
					hehaChallengeMissionAdapter.setData(challengeMission.result);
					// Redraws the mission list with the new data.
					hehaChallengeMissionAdapter.notifyDataSetChanged();
					
				}
				
				// The first mission decides the next step. Status "1" loads challengers, "2" loads
				// the countdown, and anything else shows page "1". With an empty list or an error
				// code nothing follows and isGetChallengers is cleared.
				if (challengeMission.getErrorCode() == 0)
					challengeMissions = challengeMission.getResult();
				if(challengeMission.getErrorCode() == 0 && challengeMissions.size() > 0 ){
					tempMission = challengeMissions.get(0);
					if(tempMission.getMissionStatus().equals("1")){
						isGetChallengers=true;
						getChallengers();
					}else if(tempMission.getMissionStatus().equals("2")){
						isGetChallengers=true;
						getMissionCount();
					}else{
						isGetChallengers=true;
						challenge_page_list.add("1");
						showHeHaChallengeView();
					}
				} else {
					isGetChallengers=false;
				}
				

				
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				try{
					hideLoadingHUD();
                
			        if (error instanceof TimeoutError) {
			        	Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();;
			        } else {
			        	Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();;
			        }
			    }catch(Exception e){
			    	Logger.log(e.getLocalizedMessage());
			    }
				isGetChallengers=false;

			}
			
			
		});
		
		feedData. getAPIData();
	}

	
	private void createChallengeMission()
	{
		// Both a begin and an end date must be flagged. Type 2 flags both on one day and type 3
		// flags both when enough days fit, while type 1 needs two taps.
		if(getBeginDate() !=null)
		{
			Logger.log("not null");
			String startDate = getBeginDate().getDisplayDate();
			
			if(getEndDate()!=null)
			{
				Logger.log("not null!!!!!");
				String endDate = getEndDate().getDisplayDate();
					
					showLoadingHUD();
					GetCreateMissionAPI feedData = new GetCreateMissionAPI(this.getActivity());
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("groupId", getArguments().getString("groupId"));
					params.put("missionId", tempMission.getMissionId());
					params.put("startTime",startDate);
					params.put("endTime", endDate);
					
					feedData.setParams(params);
					
					feedData.setApiDataResponeInterface(new APIDataResponeInterface(){

						@Override
						public void onResponse(String response) {
							Logger.log("response:"+response);
							Gson gson = new Gson();
							CreateMissions  result = gson.fromJson(response, CreateMissions.class);
							
							// Only errorCode 0 with result 1 counts as created. -7 logs out, any
							// other code shows the server message, and result values other than 1
							// do nothing.
							if (result.getErrorCode() == 0)
							{
								if(result.getResult()==1)
								{
									Toast.makeText(getActivity(),getResources().getString(R.string.heha_challenge_create) , Toast.LENGTH_SHORT).show();	
									
									// mission starts on the first selectable date: show the challengers right away
									if(getBeginDate().getDisplayDate().equals(challengeMissionDateList.get(0).getDisplayDate()))
									{
										// A mission starting today, entry 0 of the date list, is
										// already running, so the page stack is emptied and the
										// challengers shown directly.
										challenge_page_list.clear();
										isShowHistory =false;
										
										getChallengers();
									}
											
									else
									{
										  Calendar c = Calendar.getInstance();
											 SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd");
												String todayDate = dateFormat.format(c.getTime());
											
										SharedPreferences sharedPref = getActivity().getSharedPreferences(
												"hehaChallenge", Context.MODE_PRIVATE);
										// reset the stored challenger entries for today
										SharedPreferences.Editor mEdit1 = sharedPref.edit(); 
										// These keys match the ones getChallengers builds. With
										// groupId 7 and mission 3, the first is
										// "7-mission3-startTime" followed by today's date.
										// Emptying them and setting the size to 0 makes
										// getChallengers find no stored ranking today.
										mEdit1.putString(getArguments().getString("groupId")+ "-mission"+ tempMission.getMissionId()+"-startTime" +todayDate	,"");
										if(challengers!=null)
											for(int i =0 ;i<challengers.size();i++)
											{
												Logger.log(challengers.get(i).getRanking()+challengers.get(i).getName());
												mEdit1.putString(getArguments().getString("groupId")+ "-"+ tempMission.getMissionId()+"_challenger"+i+"-startTime"+todayDate	,"");
											}
										mEdit1.putInt(getArguments().getString("groupId")+ "-mission"+ tempMission.getMissionId()+"_size"+"-startTime" +todayDate	,0);
					
										oldChallengerList.clear();
										mEdit1.commit();
										
										// The page stack is emptied before two requests start.
										// getMissionCount pushes the countdown page "5", and
										// getChallengeMission refreshes the list and may push its
										// own page when it answers.
										challenge_page_list.clear();
										
										getMissionCount();
										
										isShowHistory =false;
										
										group_content_view.setVisibility(View.GONE);
										groupInfoHeader.setVisibility(View.GONE);
										getChallengeMission();
									}	
								}
								
							}
							else if (result.getErrorCode() == -7)
							{
								LogoutActivity.logout(getActivity(),  result.getErrorMessage());
							}
							else
							{
								Toast.makeText(getActivity(),result.getErrorMessage(),Toast.LENGTH_SHORT).show();
								Logger.log(result.getErrorMessage());
							}
							hideLoadingHUD();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							try{
								hideLoadingHUD();
		
								if (error instanceof TimeoutError) {
									Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();;
								} else {
									Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();;
								}
							}catch(Exception e){
								Logger.log(e.getLocalizedMessage());
							}
						}
					});
					
					feedData. getAPIData();
			}
			else
			{
				Logger.log("not null!!!!!~~~~");
				Toast.makeText(getActivity(),getResources().getString(R.string.heha_challenge_not_create_day_msg) , Toast.LENGTH_SHORT).show();

			}
		}
		else
		{
			Logger.log("not null~~~~");
			Toast.makeText(getActivity(),getResources().getString(R.string.heha_challenge_not_create_day_msg) , Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * In history mode it asks for a completed mission's challengers within its start and end
	 * dates; otherwise it asks for tempMission's. A successful reply pushes page "3" and fills the
	 * list. For a current mission it also compares with and stores today's ranking, then starts
	 * the countdown to the mission's end.
	 */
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

					// The previous countdown is stopped before a new one may be started below.
					if (updateRemainedTimeThread.isAlive()) {
						updateRemainedTimeThread.interrupt();
					}

					// History shows the mission name with its start date, dashes replaced by
					// slashes, so yyyy-MM-dd appears as yyyy/MM/dd.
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
						// A non-empty flag key means rankings were stored earlier today for this
						// mission. Its stored size tells how many "ranking::name" entries to load
						// into oldChallengerList for getRankStatus.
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
						// Overwrites today's stored ranking with this reply. The flag key holds
						// the mission id, the size key the count, and each challenger key
						// "ranking::name", for example "2::" followed by the name.
						mEdit1.putString(
								getArguments().getString("groupId")
										+ "-"
										+ "mission"
										+ tempMission.getMissionId()
										+ "-"
										+ "startTime" + todayDate,
								tempMission.getMissionId());
						mEdit1.putInt(
								getArguments().getString("groupId") + "-"
										+ "mission" + tempMission.getMissionId()
										+ "_size" + "-" + "startTime"
										+ todayDate, challengers.size());
						Logger.log("~~~~" + challengers.size());
						for (int i = 0; i < challengers.size(); i++) {
							Logger.log(challengers.get(i).getRanking()
									+ challengers.get(i).getName());
							mEdit1.putString(
									getArguments().getString("groupId") + "-"
											+ tempMission.getMissionId()
											+ "_challenger" + i + "-"
											+ "startTime" + todayDate,
									challengers.get(i).getRanking() + "::"
											+ challengers.get(i).getName());
						}
						mEdit1.commit();

						String currentDateStr;
						Calendar cal;
						Date currentDate, endDate;
						SimpleDateFormat dfsss = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							cal = Calendar.getInstance();
							// The countdown ends at midnight after the first challenger's mission
							// end date. For example, an end date of today at 22:00:00 now leaves
							// 7200 seconds.
							cal.setTime(dfsss.parse(challengers.get(0)
									.getMissionEndDate() + " 00:00:00"));
							cal.add(Calendar.DATE, 1);
							endDate = new Date(cal.getTimeInMillis());

							currentDateStr = dfsss.format(Calendar
									.getInstance().getTime());
							currentDate = dfsss.parse(currentDateStr);
							Logger.log(endDate.toString() + "!!!!!!!!"
									+ currentDate.toString());
							remainSecs = (endDate.getTime() - currentDate
									.getTime()) / 1000;
							mission_header_tv.setText(tempMission.getTitle());
							// Always a new thread object, because a Thread cannot be started
							// twice.
							updateRemainedTimeThread = new UpdateRemainedTimeThread();
							updateRemainedTimeThread.start();

						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
					// Sets the adapter on every reply, then gives it the new challengers.
					heha_challenge_mission_challenger_listView
							.setAdapter(challengerAdapter);
					Logger.log("Get Challenger Response");
					challengerAdapter.setData(challengers);
					challengerAdapter.notifyDataSetChanged();
				}

				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				isGetChallengers = false;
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


	/**
	 * Loads completed missions into the history page. It sets isShowHistory first so the rows and
	 * later taps use the completed mission's dates.
	 */
	private void getCompletedChallenges() {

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
					// Reverses the reply order, for example [a, b, c] becomes [c, b, a]. The
					// history click handler indexes this same reversed list, so positions match.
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
				isGetChallengers = false;
			}
		});
		feedData.getAPIData();

	}


	/**
	 * Fetches messages around the given feed id, where "-1" asks for the newest. A reply while
	 * feedIDPreValue is "-1" is a reload that also seeds feedIDSendValue. Later replies only move
	 * feedIDPreValue, the cursor for the next older page.
	 */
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
				// The indicator is hidden before the reply is inspected, for both success and
				// error codes.
				if (getActivity() != null)
					hideLoadingHUD();
				if (groupFeedDetail.getErrorCode() == 0) {
					boolean isReload;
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
					// Merges both reply lists into the map, skipping feed ids already held. Each
					// new item starts as not shown, so showMessageListData can pick it.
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

					
					unreadMsgSize = groupmessagesUnReadtemp.size();
					Logger.log("unreadMsgSize " + unreadMsgSize);
					// With nothing held at all there is no older page to pull.
					if (newChatMsgMap.size() > 0)
						showMessageListData(isReload);
					else
						chat_listView.setPullToRefreshEnabled(false);

					if (pullToRefresh) {

						chat_listView.onRefreshComplete();
						chat_listView.post(new Runnable() {
							@Override
							public void run() {
								chat_listView.getRefreshableView()
										.setSelection(0);
							}
						});
					}
					listView.setVisibility(View.GONE);

					
					// The chat list gets the adapter and is registered for context menus on each
					// reply.
					actualListView = chat_listView.getRefreshableView();

					CommunityGroupPage.this
							.registerForContextMenu(actualListView);
					actualListView.setAdapter(groupMessageAdapter);

				} else {
					// -7 logs the user out. Other codes show the server message only while
					// attached.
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
					// When a pull fails, only its animation is ended. Otherwise the messages
					// already held are redrawn as a reload.
					hideLoadingHUD();
					// On network failure, whatever messages are already held are still shown and
					// the chat input stays usable; a failed pull keeps the rows already listed.
					if (pullToRefresh)
						chat_listView.onRefreshComplete();
					else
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


	/**
	 * Hides the keyboard for the chat input and stops any running countdown when the view goes
	 * away.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		messageEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

		if (updateRemainedTimeThread != null && !updateRemainedTimeThread.isInterrupted())
		updateRemainedTimeThread.interrupt();
	}


	/**
	 * Sends type "1" or "2" as chosen by sortingList. The current adapter is attached before the
	 * request, which is null until prepareMemberList first builds one.
	 */
	private void getGorupMemberListData(final String type) {
		listView.setAdapter(groupMemberAdapter);
		showLoadingHUD();
		GetGroupMemberDetailAPI feedData = new GetGroupMemberDetailAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		params.put("type", type);
		feedData.setParams(params);

		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				Gson gson = new Gson();
				groupMemberDetail = gson.fromJson(response, GroupMemberDetail.class);
				// The list is only rebuilt after the first successful reply, as governed by
				// firstTime.
				if (groupMemberDetail.getErrorCode() == 0) {
					Logger.log("groupFeedDetail:" + groupMemberDetail.result.groupMembers.get(0).getUserName());
					groupmembers = groupMemberDetail.result.groupMembers;

					if (!firstTime) {
						prepareMemberList(type);
					}
					firstTime = false;
				} else {
					if (groupMemberDetail.getErrorCode() == -7) {
						LogoutActivity.logout(getActivity(), groupMemberDetail.getErrorMessage());
					}
					// -112 closes this page. The server message is still shown in a toast
					// afterwards, as for every nonzero code.
					if (groupMemberDetail.getErrorCode() == -112) {
						getActivity().getFragmentManager().popBackStack();
					}

					Toast.makeText(getActivity(), groupMemberDetail.getErrorMessage(), Toast.LENGTH_SHORT).show();
					Logger.log(groupMemberDetail.getErrorMessage());
				}
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					hideLoadingHUD();
					if (error instanceof TimeoutError) {
						Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}

			}
		});

		feedData.getAPIData();
	}


	@Override
	public void onPause() {
		super.onPause();
		// A pull still in flight when the page pauses no longer counts as one, and the countdown
		// stops.
		pullToRefresh = false;
		if (updateRemainedTimeThread != null && !updateRemainedTimeThread.isInterrupted()) {
			updateRemainedTimeThread.interrupt();
		}
	}




	// A CJK character counts as 2 positions, any other character as 1
	public int getCharVisualLength(char tempChar) {
		String str = Character.toString(tempChar);
		int occupyPosition = 0;
		if (str == null) {
			occupyPosition = 0;

		} else {

			// Counts a character in U+4E00 to U+9FBF as 2 positions. For example, '中' gives 2 and
			// 'a' gives 1. A space trims to an empty string, does not match, and counts 1.
			String regEx = "[\\u4E00-\\u9FBF]+";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str.trim());

			if (m.find()) {
				occupyPosition = 2;

			} else {

				occupyPosition = 1;
			}
		}
		return occupyPosition;
	}


	/**
	 * Sums the per-character widths. For example, "ab中" gives 1 + 1 + 2 = 4.
	 */
	public int getVisualLength(String strName) {
		char[] ch = strName.toCharArray();
		int occupyPosition = 0;
		for (int i = 0; i < ch.length; i++) {

			occupyPosition += getCharVisualLength(ch[i]);

		}
		return occupyPosition;
	}


	/**
	 * Picks a text size from the visual length: 30 or more uses the M size, 21 to 29 the L size,
	 * and anything shorter the XL size. For example, twelve CJK characters count 24 and get L.
	 */
	public void setTextSizeWithText(TextView v, Context context) {

		int textLengthForRequired = getVisualLength(v.getText().toString());
		if (textLengthForRequired >= 30) {
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
		} else if (textLengthForRequired >= 21) {
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
		} else {
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		pullToRefresh = false;
	}


	/**
	 * Takes a 0-based month index and returns the month name in the default locale. An index
	 * outside 0 to 11 gives "".
	 */
	private String getMonthForInt(int num) {
		String month = "";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		if (num >= 0 && num <= 11) {
			month = months[num];
		}
		return month;
	}


	/**
	 * English shows "Month year". Other languages show year, the year suffix, the month string as
	 * given and the month suffix.
	 */
	private void setMissionDtaeStringFull(String month, String year) {

		if (LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())) {
			setMissionDateStringForEng(month, year);
		} else {
			heha_challenge_mission_create_select_date.setText(year + getResources().getString(R.string.wristband_setting_sync_date_year) + month + getResources().getString(R.string.wristband_setting_sync_date_month));
		}

	}


	/**
	 * month must be a numeric string. "03" parses to 3 and maps to index 2, the third month's
	 * name.
	 */
	private void setMissionDateStringForEng(String month, String year) {
		String monthString = getMonthForInt(Integer.parseInt(month) - 1);
		heha_challenge_mission_create_select_date.setText(String.format("%s %s", monthString, year));
	}


	/**
	 * Updates day selections for a tap at index, or clears everything when isReset is true. Type 2
	 * selects a single day, type 1 a begin and end pair chosen by two taps, and type 3 a block of
	 * standardDays consecutive days. For types 1 and 3, taps after a complete selection change
	 * nothing until reset.
	 */
	public void setMissionDateView(int index, boolean isReset) {

		Logger.log("setMissionDateView");
		if (isReset) {
			for (int i = 0; i < challengeMissionDateList.size(); i++) {
				ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
				ImageView tempImageView = (ImageView) v.findViewById(tempDate.getImageViewId());
				TextView tempTextView = (TextView) v.findViewById(tempDate.getTextViewId());
				tempTextView.setText(tempDate.getDayOfDisplayDate());
				tempImageView.setImageResource(tempDate.getUnselectedImage());
				tempDate.setIsSelected(false);
				tempDate.setIsBeginDate(false);
				tempDate.setIsEndDate(false);
			}
			setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
		}
		else if (tempMission.getMissionType() == 2) {
			Logger.log("setMissionDateView - missionType 2");
			Logger.log("setMissionDateView - missionType 2 - begin date null");
			for (int i = 0; i < challengeMissionDateList.size(); i++) {
				ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
				ImageView tempImageView = (ImageView) v.findViewById(tempDate.getImageViewId());

				if (i == index) {
					if (i == 0) {
						// Today cannot be chosen from 18:00 on. Index 0 is the first loop pass, so
						// returning here leaves every entry as it was.
						int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
						if (hours >= 18) {
							Logger.log("Hours :" + hours);
							Toast.makeText(getActivity(), getResources().getString(R.string.heha_challenge_mission_not_enough_time),
									Toast.LENGTH_SHORT).show();
							return;
						}
						tempImageView.setImageResource(tempDate.getSelectedImage());
						tempDate.setIsBeginDate();
						tempDate.setIsEndDate();
						tempDate.setIsSelected(true);
						Logger.log(tempDate.getDayOfDisplayDate());
					} else {

						tempImageView.setImageResource(tempDate.getSelectedImage());
						tempDate.setIsBeginDate();
						tempDate.setIsEndDate();
						tempDate.setIsSelected(true);
						Logger.log(tempDate.getDayOfDisplayDate());

					}
				} else {
					tempDate.setIsBeginDate(false);
					tempDate.setIsEndDate(false);
					tempDate.setIsSelected(false);
					if (i == 0) {
						tempImageView.setImageResource(tempDate.getUnselectedImage());
					} else {
						tempImageView.setImageResource(tempDate.getUnselectedImage());
					}
				}
			}

			setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
		} else if (tempMission.getMissionType() == 1) {
			Logger.log("setMissionDateView - missionType 1");
			// First tap for type 1 flags the begin day. Other days except today's cell get the
			// unselected image, and their flags are left as they are.
			if (getBeginDate() == null) {
				Logger.log("setMissionDateView - missionType 1 - begin date null");
				// set begin date if begin date is null
				for (int i = 0; i < challengeMissionDateList.size(); i++) {
					ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
					ImageView tempImageView = (ImageView) v.findViewById(tempDate.getImageViewId());

					if (i == index) {
						tempImageView.setImageResource(tempDate.getSelectedImage());
						tempDate.setIsBeginDate();
						tempDate.setIsSelected(true);
						Logger.log(tempDate.getDayOfDisplayDate());
					} else if (i != 0) {
						tempImageView.setImageResource(tempDate.getUnselectedImage());
					}

				}

				setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
			} else if (getEndDate() == null) {
				// Second tap sets the end. swapStartAndEndDate reorders the pair if needed, then
				// the loop highlights from begin through end. For example, begin at 4 and a tap at
				// 1 swap to begin 1 and end 4, so entries 1 to 4 are selected and 5 and 6 are
				// cleared. Tapping the begin day again only shows a toast.
				Logger.log("setMissionDateView - missionType 1 - begin date not null");
				ChallengeMissionDate tempDate = challengeMissionDateList.get(index);
				if (tempDate.getDisplayDate().equals(getBeginDate().getDisplayDate())) {
					Toast.makeText(getActivity(), R.string.heha_challenge_cant_same_day, Toast.LENGTH_SHORT).show();
				} else {
					tempDate.setIsEndDate();
					swapStartAndEndDate();
					Logger.log("setMissionDateView - missionType 1 - " + getBeginDate().getDisplayDate() + ", " + getEndDate().getDisplayDate());
					boolean isHighlight = false;
					for (int i = 0; i < challengeMissionDateList.size(); i++) {
						ChallengeMissionDate tmpDate = challengeMissionDateList.get(i);
						ImageView tempImageView = (ImageView) v.findViewById(tmpDate.getImageViewId());

						if (getBeginDate().getDisplayDate().equals(tmpDate.getDisplayDate())) {
							Logger.log("setMissionDateView - missionType 1 - same begin date " + tmpDate.getDisplayDate());
							tempImageView.setImageResource(tmpDate.getSelectedImage());
							tmpDate.setIsSelected(true);

							isHighlight = true;

						} else if (getEndDate().getDisplayDate().equals(tmpDate.getDisplayDate())) {
							Logger.log("setMissionDateView - missionType 1 - same end date " + tmpDate.getDisplayDate());
							tempImageView.setImageResource(tmpDate.getSelectedImage());
							tmpDate.setIsSelected(true);
							isHighlight = false;
						} else {
							Logger.log("setMissionDateView - missionType 1 - not begin day not end day ");
							if (i == 0) {
								tempImageView.setImageResource(tmpDate.getUnselectedImage());
							} else if (isHighlight) {
								Logger.log("setMissionDateView - missionType 1 - true - same end date " + tmpDate.getDisplayDate());
								tempImageView.setImageResource(tmpDate.getSelectedImage());
								tmpDate.setIsSelected(true);
							} else {
								Logger.log("setMissionDateView - missionType 1 - false - same end date " + tmpDate.getDisplayDate());
								tempImageView.setImageResource(tmpDate.getUnselectedImage());
								tmpDate.setIsSelected(false);
								tmpDate.setIsBeginDate(false);
								tmpDate.setIsEndDate(false);

							}
						}

					}
				}

				setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
			}

		} else if (tempMission.getMissionType() == 3) {

			// Only the first tap counts, and it needs enough days left in the week. For example,
			// standardDays 3 tapped at index 2 leaves 5 days, so entries 2, 3 and 4 are selected
			// with 4 as the end. A tap at index 5 leaves 2 days and shows a hint instead.
			if (getBeginDate() == null) {
				Logger.log("setMissionDateView - missionType 3 - begin date null");
				int totalDay = 7 - index;
				int standardDays = tempMission.getStandardDays();
				if (totalDay >= tempMission.getStandardDays()) {
					for (int i = 0; i < challengeMissionDateList.size(); i++) {
						ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
						ImageView tempImageView = (ImageView) v.findViewById(tempDate.getImageViewId());

						if (i == 0) {
							tempImageView.setImageResource(tempDate.getUnselectedImage());
						} else {

							tempImageView.setImageResource(tempDate.getUnselectedImage());
						}
						// standardDays counts down the days still to select, and the entry that
						// brings it to 0 becomes the end.
						if (i >= index && standardDays > 0) {
							standardDays--;
							tempImageView.setImageResource(tempDate.getSelectedImage());
							tempDate.setIsSelected(true);
							if (i == index) {
								tempDate.setIsBeginDate(true);
							}
							if (standardDays == 0) {
								tempDate.setIsEndDate(true);
							}
							Logger.log(tempDate.getDayOfDisplayDate());
						}

					}
					setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
				} else {
					ChallengeMissionDate tempDate = challengeMissionDateList.get(index);
					Toast.makeText(getActivity(), String.format(getResources().getString(R.string.heha_challenge_not_enough_day_hint), tempDate.getDayOfDisplayDate(), tempMission.getStandardDays()), Toast.LENGTH_SHORT).show();
				}

			}

		}

	}


	/**
	 * Returns the first entry flagged as begin, in list order, or null. Callers also use null to
	 * mean nothing has been picked yet.
	 */
	private ChallengeMissionDate getBeginDate() {
		for (int i = 0; i < challengeMissionDateList.size(); i++) {
			ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
			if (tempDate.getIsBeginDate()) {
				Logger.log(tempDate.getDisplayDate());
				return tempDate;
			}
		}
		return null;
	}


	/**
	 * Returns the first entry flagged as end, in list order, or null.
	 */
	private ChallengeMissionDate getEndDate() {
		for (int i = 0; i < challengeMissionDateList.size(); i++) {
			ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
			if (tempDate.getIsEndDate()) {
				Logger.log(" getEndDate" + tempDate.getDisplayDate());
				return tempDate;
			}
		}
		return null;
	}


	/**
	 * Keeps begin no later than end for range missions by swapping the two flags when the tapped
	 * end date comes first. Dates are compared after parsing as yyyy-MM-dd.
	 */
	private void swapStartAndEndDate() {
		if (tempMission.getMissionType() != 2) {
			ChallengeMissionDate begin = getBeginDate();
			ChallengeMissionDate end = getEndDate();
			Logger.log(begin.getDisplayDate() + "~~~~" + end.getDisplayDate());

			Date begin_date;
			try {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				begin_date = formatter.parse(begin.getDisplayDate());
				Date end_date = formatter.parse(end.getDisplayDate());

				if (begin_date.compareTo(end_date) <= 0) {
					Logger.log("date2 is Greater than my date1");
				} else {

					begin.setIsEndDate();
					begin.setIsBeginDate(false);
					end.setIsBeginDate();
					end.setIsEndDate(false);

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	}


	private void updateRemainingTime() {
		Logger.log("updateRemainingTime");
		Challenger.Result tempChallenger = challengers.get(0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {

			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(tempChallenger.getMissionEndDate() + " 00:00:00"));
			c.add(Calendar.DATE, 1);
			Date end = new Date(c.getTimeInMillis());

			String currentDateStr = format.format(Calendar.getInstance().getTime());
			Date current = format.parse(currentDateStr);

			long totalMins = this.remainSecs / 60;
			long days = (totalMins / (24 * 60));
			long hours = (totalMins - (days * 24 * 60)) / 60;
			long mins = totalMins - (hours * 60) - (days * 24 * 60);

			day_tv.setText("" + days);
			hour_tv.setText("" + hours);
			min_tv.setText("" + mins);
			this.remainSecs--;

		} catch (ParseException e) {
			Logger.error(e);
		}
	}


	/**
	 * Returns 0 when the name is not in today's stored ranking or the ranking is unchanged. It
	 * returns 1 when the stored ranking number was smaller and 2 when it was larger, for example
	 * stored 3 and now 1 gives 2. Empty entries are skipped, the first name match decides, and
	 * each entry's part before "::" must parse as an integer.
	 */
	public int getRankStatus(String name, int rank) {
		Logger.log("getRankStatus");

		int previousRank = 1;
		boolean isFound = false;

		for (int i = 0; i < oldChallengerList.size(); i++) {
			Logger.log(rank + "~" + previousRank + "~" + oldChallengerList.get(i) + "=" + name);
			if(oldChallengerList.get(i).length() > 0){
				String[] tempStrArr = oldChallengerList.get(i).split("::");
				for(int j=0; j< tempStrArr.length; j++){
					Logger.log(tempStrArr[j]);
				}
				int oldRanking = Integer.parseInt(tempStrArr[0]);
				String tempName = tempStrArr[1];
				if(tempName.equals(name)){
					previousRank = oldRanking;
					isFound = true;
					break;
				}
				
			}
			
		}
		if(isFound){
			if(previousRank == rank){
				Logger.log("same");
				return 0;
			}else if(previousRank < rank){
				Logger.log("1");
				return 1;
			}else if(previousRank > rank){
				Logger.log("2");
				return 2;
			}
		}
		
	
		return 0;
	}

    /**
     * An empty stack closes the fragment. Otherwise, only on the challenge tab, it shows the view
     * for the top page: "0" mission list, "1" introduction, "2" create, "3" challengers, "4"
     * history and "5" countdown, hiding the rest and the chat input. Any other value leaves the
     * views as they are.
     */
    public void showHeHaChallengeView() {
        if (challenge_page_list.size() <= 0) {
                getActivity().getFragmentManager().popBackStack();
                isGetChallengers = true;
        } else if (_type == 3) {
            if (challenge_page_list.get(challenge_page_list.size() - 1).equals("0")) {//default
                CGAConstant.setCountlyAndScreen("Challenge_Home", getActivity());
                heha_challenge_view.setVisibility(View.VISIBLE);
                heha_challenge_mission_challenger_view.setVisibility(View.GONE);
                heha_challenge_mission_create_missionView.setVisibility(View.GONE);
                heha_challenge_mission_introduction.setVisibility(View.GONE);
                heha_challenge_mission_history_view.setVisibility(View.GONE);
                chatEditView.setVisibility(View.GONE);
                remaining_time_view.setVisibility(View.GONE);
            } else if (challenge_page_list.get(challenge_page_list.size() - 1).equals("1")) {//Mission Challenge Intro
                heha_challenge_view.setVisibility(View.GONE);
                heha_challenge_mission_challenger_view.setVisibility(View.GONE);
                heha_challenge_mission_create_missionView.setVisibility(View.GONE);
                heha_challenge_mission_introduction.setVisibility(View.VISIBLE);
                heha_challenge_mission_history_view.setVisibility(View.GONE);
                chatEditView.setVisibility(View.GONE);
                remaining_time_view.setVisibility(View.GONE);
                heha_challenge_intro_mission_name.setText(tempMission.getTitle());
                heha_challenge_intro_mission_icon.setImageResource(R.drawable.challenge_img1);
            } else if (challenge_page_list.get(challenge_page_list.size() - 1).equals("2")) {//Create mission
                CGAConstant.setCountlyAndScreen("Challenge_Config", getActivity());
                heha_challenge_view.setVisibility(View.GONE);
                heha_challenge_mission_challenger_view.setVisibility(View.GONE);
                heha_challenge_mission_create_missionView.setVisibility(View.VISIBLE);
                heha_challenge_mission_introduction.setVisibility(View.GONE);
                heha_challenge_mission_history_view.setVisibility(View.GONE);
                chatEditView.setVisibility(View.GONE);
                remaining_time_view.setVisibility(View.GONE);
            } else if (challenge_page_list.get(challenge_page_list.size() - 1).equals("3")) {//HeHa Challenge mission

                CGAConstant.setCountlyAndScreen("Challenge_Current", getActivity());
                heha_challenge_view.setVisibility(View.GONE);
                heha_challenge_mission_challenger_view.setVisibility(View.VISIBLE);
                heha_challenge_mission_create_missionView.setVisibility(View.GONE);
                heha_challenge_mission_introduction.setVisibility(View.GONE);
                heha_challenge_mission_history_view.setVisibility(View.GONE);
                chatEditView.setVisibility(View.GONE);
                remaining_time_view.setVisibility(View.GONE);
            } else if (challenge_page_list.get(challenge_page_list.size() - 1).equals("4")) {//History mission
                heha_challenge_view.setVisibility(View.GONE);
                heha_challenge_mission_challenger_view.setVisibility(View.GONE);
                heha_challenge_mission_create_missionView.setVisibility(View.GONE);
                heha_challenge_mission_introduction.setVisibility(View.GONE);
                heha_challenge_mission_history_view.setVisibility(View.VISIBLE);
                chatEditView.setVisibility(View.GONE);
                remaining_time_view.setVisibility(View.GONE);
            } else if (challenge_page_list.get(challenge_page_list.size() - 1).equals("5")) { //Count down
                CGAConstant.setCountlyAndScreen("Challenge_Countdown", getActivity());
                heha_challenge_view.setVisibility(View.GONE);
                heha_challenge_mission_challenger_view.setVisibility(View.GONE);
                heha_challenge_mission_create_missionView.setVisibility(View.GONE);
                heha_challenge_mission_introduction.setVisibility(View.GONE);
                heha_challenge_mission_history_view.setVisibility(View.GONE);
                chatEditView.setVisibility(View.GONE);
                remaining_time_view.setVisibility(View.VISIBLE);
            }

            isGetChallengers = false;
        }
    }



    /**
     * The tutorial dialog replaces any fragment tagged "dialog", joins the back stack, and is made
     * non-cancelable so it cannot be dismissed by tapping outside or pressing back.
     */
    public void showTutor() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = HeHaChallengeDialogFragment.newInstance();
        newFragment.show(ft, "dialog");
        newFragment.setCancelable(false);
    }


    /**
     * Sends the group id and the logged-in user's id. On success the join-request list is rebuilt,
     * and -7 logs the user out.
     */
    public void getRequesterApprovalList() {
        if (getActivity() != null)
            this.showLoadingHUD();
        GetRequesterApprovalListAPI data = new GetRequesterApprovalListAPI(this.getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", getArguments().getString("groupId"));
        params.put("userId", ApplicationController.userID);
        data.setParams(params);

        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log("Dev group qr response:" + response);
                Gson gson = new Gson();
                GetRequesterApprovalList result = gson.fromJson(response, GetRequesterApprovalList.class);
                if (result.getErrorCode() == 0) {
                    setList(result);
                } else if (result.getErrorCode() == -7) {
                    LogoutActivity.logout(getActivity(), result.getErrorMessage());
                }
                if (getActivity() != null)
                    hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    hideLoadingHUD();
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }

            }
        });
        data.getAPIData();
    }


    private void setList(GetRequesterApprovalList response) {
        setApprovalListDetail(approvals_listView, response.getResult());
    }


    /**
     * A new adapter replaces the previous rows on each call.
     */
    private void setApprovalListDetail(ListView lv, List<GetRequesterApprovalList.Result> resultDetail){
        listAdapter = new ApprovalDataListAdapter(resultDetail);
        lv.setAdapter(listAdapter);
    }


    /**
     * Answers the request of the applicant stored in applicantID: "1" accepts and "0" declines. A
     * result of 1 reloads the request list and the group details so the member count follows.
     */
    public void approveJoinGroup(String status) {
        if (getActivity() != null)
            this.showLoadingHUD();
        ApproveJoinGroupAPI data = new ApproveJoinGroupAPI(this.getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupID", getArguments().getString("groupId"));
        params.put("adminUserID", ApplicationController.userID);
        params.put("applicantID", applicantID);
        params.put("status", status);
        data.setParams(params);
        Logger.log("dev admin approve parameter: " + params);

        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log("Dev approve response:" + response);
                Gson gson = new Gson();
                ApproveJoinGroup result = gson.fromJson(response, ApproveJoinGroup.class);
                if (result.getErrorCode() == 0) {
                    if (result.getResult() == 1) {
                        getRequesterApprovalList();
                        getGroupDetail();
                    }
                } else if (result.getErrorCode() == -7) {
                    LogoutActivity.logout(getActivity(), result.getErrorMessage());
                } else {
                    Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                if (getActivity() != null)
                    hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    hideLoadingHUD();
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }

            }
        });
        data.getAPIData();
    }


    /**
     * Inflates a new row on every getView, without reusing convertView. Each row's buttons capture
     * their position to pick the applicant, and getItem always returns null.
     */
    class ApprovalDataListAdapter extends BaseAdapter {
        List<GetRequesterApprovalList.Result> result;

        public ApprovalDataListAdapter(List<GetRequesterApprovalList.Result> resultDetail) {
            this.result = resultDetail;
        }

        public int getCount() {
            return result.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = getActivity().getLayoutInflater().inflate(R.layout.community_mp_fragment_approval_list_cell, parent, false);

            TextView applicantName = (TextView) row.findViewById(R.id.friend_request_name);
            applicantName.setText(result.get(position).getApplicantName());
            setTextSizeWithText(applicantName, getActivity());

            ImageView friend_request_profile_pic = (ImageView) row.findViewById(R.id.friend_request_profile_pic);
            mDownloadImageController.LoadImage(result.get(position).getApplicantIcon(), friend_request_profile_pic);

            ImageView friend_request_accept = (ImageView) row.findViewById(R.id.friend_request_accept);
            friend_request_accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // applicantID must be set before approveJoinGroup, which reads the field
                    // instead of taking the id as an argument.
                    applicantID = result.get(position).getApplicantId();
                    Logger.log("Dev on click approval : " + applicantID + "     " + position);
                    approveJoinGroup("1");
                }
            });


            ImageView friend_request_decline = (ImageView) row.findViewById(R.id.friend_request_decline);
            friend_request_decline.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    applicantID = result.get(position).getApplicantId();
                    approveJoinGroup("0");
                }
            });
            return row;
        }
    }


    /**
     * Once per second while remainSecs is above 0, it splits the remaining time into days, hours
     * and minutes, posts them to mHandler and decrements remainSecs. It runs off the main thread,
     * so views are only changed through the handler.
     */
    class UpdateRemainedTimeThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // Uses the last parsed challengers reply. Its first entry's end date is parsed
                // each pass, and a ParseException is only logged.
                Challenger.Result tempChallenger = challenger.result.get(0);
                Logger.log("remainSecs  " + remainSecs);
                while (remainSecs > 0) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Calendar c = Calendar.getInstance();
                        c.setTime(format.parse(tempChallenger.getMissionEndDate()+" 00:00:00"));
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        new Date(c.getTimeInMillis());

                        Date current = Calendar.getInstance().getTime();
                        String currentStr = format.format(current);
                        current = format.parse(currentStr);
                        // Whole minutes are split by integer division. For example, 93784 seconds
                        // gives 1563 minutes, which is 1 day (1440), then (1563 - 1440) / 60 = 2
                        // hours, then 1563 - 1440 - 120 = 3 minutes.
                        long totalMins = remainSecs / 60;
                        long days = totalMins / (24*60);
                        long hours = (totalMins - days * (24 * 60)) / 60;
                        long mins = totalMins - days * 24 * 60 - hours * 60;
                        Logger.log("UpdateRemainedTimeThread : " + days +"-"+hours+"-"+mins+"-" +current.getSeconds() );
                        Bundle countBundle = new Bundle();
                        countBundle.putLong("days", days);
                        countBundle.putLong("hours", hours);
                        countBundle.putLong("mins", mins);
                        Message msg = new Message();
                        msg.setData(countBundle);
                        mHandler.sendMessage(msg);
                        remainSecs--;
                        Logger.log("UpdateRemainedTimeThread remianSecs : " + remainSecs);
                    } catch (ParseException e) {
                        Logger.error(e);
                    }
                    // An interrupt during this sleep throws InterruptedException, which leaves the
                    // loop through the outer catch and ends the thread.
                    Thread.sleep(1000);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same once-per-second countdown as UpdateRemainedTimeThread, but it parses countdownMission's
     * start date each pass.
     */
    class CountdownTimeThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                Logger.log("remainSecs  " + remainSecs);
                while (remainSecs > 0) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Calendar c = Calendar.getInstance();
                        c.setTime(format.parse(countdownMission.getStartDate()+" 00:00:00"));
                        new Date(c.getTimeInMillis());

                        Date current = Calendar.getInstance().getTime();
                        String currentStr = format.format(current);
                        current = format.parse(currentStr);
                        long totalMins = remainSecs / 60;
                        long days = totalMins / (24*60);
                        long hours = (totalMins - days * 24 * 60) / 60;
                        long mins = totalMins - days * 24 * 60 - hours * 60;
                        Logger.log(days +"-"+hours+"-"+mins+"-" +current.getSeconds() );
                        Bundle countBundle = new Bundle();
                        countBundle.putLong("days", days);
                        countBundle.putLong("hours", hours);
                        countBundle.putLong("mins", mins);
                        Message msg = new Message();
                        msg.setData(countBundle);
                        mHandler.sendMessage(msg);
                        remainSecs--;
                        Logger.log("CountDownTimeThread - remianSecs : " + remainSecs);

                    } catch (ParseException e) {
                        Logger.error(e);
                    }
                    Thread.sleep(1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The half-second wait runs off the main thread and its result goes unused. onPostExecute runs
     * on the main thread, where it marks the pull and requests the page older than feedIDPreValue
     * unless stopCalucate is set.
     */
    private class GetRefreshDataTask extends AsyncTask<Void, Void, ArrayList> {
        @Override
        protected ArrayList doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return newChatMsgListForDisplay;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            if (!stopCalucate) {
                pullToRefresh = true;
                getMessageListData(feedIDPreValue);
            }
        }
    }


    /**
     * Static, so it keeps its own list instead of the ArrayAdapter storage, which stays empty.
     * Each row hides the content text and shows the title with the start date on a second line,
     * dashes replaced by slashes.
     */
    public static class HeHaCompletedMissionAdapter extends ArrayAdapter<Challenger.Result> {
        public List<CompletedMission.Result> completed_missions;
        DownloadImageController mDownloadImageController;
        DisplayImageOptions options;
        Fragment frg;
        public HeHaCompletedMissionAdapter(Context context, List<CompletedMission.Result> completed_missions, Fragment frg)
        {
            super(context, 0);
            this.completed_missions = completed_missions;
            this.frg = frg;
            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();
        }

        public void setData(List<CompletedMission.Result> completed_missions)
        {
            this.completed_missions = completed_missions;
        }

        @Override
        public int getCount(){
            // null gives 0. An empty list falls back to super.getCount(), which is also 0 because
            // nothing was ever added to the ArrayAdapter itself.
            return completed_missions != null ? (completed_missions.size() > 0 ? completed_missions.size() : super.getCount()) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and position is checked against the list before any data is read.
            if (convertView == null)convertView = LayoutInflater.from(getContext()).inflate(R.layout.challenge_mission_item, null);

            if(completed_missions.size() > position)
            {
                CompletedMission.Result tempCompletedMission = completed_missions.get(position);
                ImageView cell_icon = (ImageView)convertView.findViewById(R.id.mission_icon);
                TextView cell_title = (TextView)convertView.findViewById(R.id.mission_title);
                TextView cell_name = (TextView)convertView.findViewById(R.id.mission_name);

                cell_title.setText(tempCompletedMission.getContent());
                cell_title.setVisibility(View.GONE);
                cell_name.setText(tempCompletedMission.getTitle()+"\n("+tempCompletedMission.getStartDate().replace("-","/")+")");
                mDownloadImageController.LoadImage(tempCompletedMission.getIcon(), cell_icon);
            }
            return convertView;
        }
    }


	/**
	 * Not static, because rows read the fragment's isShowHistory, tempMission,
	 * tempCompletedMission, sharedPref and getRankStatus.
	 */
	public class HeHaChallengerAdapter extends ArrayAdapter<Challenger.Result>{
        DisplayImageOptions options;
        public List<Challenger.Result> challengers;
        DownloadImageController mDownloadImageController;
        Fragment frg;

		public HeHaChallengerAdapter(Context context, List<Challenger.Result> challengers, Fragment frg){
			super(context,0);
			this.challengers = challengers;
            this.frg = frg;
            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();
		}

		public void setData(List<Challenger.Result> challengers){
			this.challengers = challengers;
		}

		@Override
		public int getCount() {
			if(challengers == null){
				return 0;
			} else if(challengers.size() > 0){
				return challengers.size();
			}
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.challenge_daily_result_item, null);

			final Challenger.Result tempChallenger = challengers.get(position);
			final TextView cell_ranking_tv = (TextView) convertView.findViewById(R.id.tv_rank);
            final ImageView cell_ranking_iv = (ImageView) convertView.findViewById(R.id.rankingImageview);
			final ImageView cell_winner_icon = (ImageView) convertView.findViewById(R.id.friend_profile_pic_status);
			final ImageView cell_userProfile_iv = (ImageView) convertView.findViewById(R.id.friend_profile_pic);
			final TextView cell_challenger_name = (TextView) convertView.findViewById(R.id.friend_name);
			final TextView cell_step_title = (TextView) convertView.findViewById(R.id.friend_step_count_by);
			final TextView cell_step = (TextView) convertView.findViewById(R.id.friend_step);
			final ProgressBar cell_progressBar = (ProgressBar) convertView.findViewById(R.id.step_progressBar1);
			final ProgressBar cell_greenProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_green);
			final ImageView previous_btn = (ImageView) convertView.findViewById(R.id.left_iv);
			final ImageView next_btn = (ImageView) convertView.findViewById(R.id.right_iv);
            LinearLayout ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);

		    // The winner badge needs ranking 1 and a first step entry above zero.
		    if (tempChallenger.getRanking()==1 && tempChallenger.getSteps().size() > 0 && tempChallenger.getSteps().get(0).getStep() > 0){
                cell_winner_icon.setVisibility(View.VISIBLE);
            }
            else{
                cell_winner_icon.setVisibility(View.INVISIBLE);
            }
			// Rankings are padded to two digits, so 3 shows as "03".
			cell_ranking_tv.setText(String.format("%02d", tempChallenger.getRanking()));

			cell_challenger_name.setText(tempChallenger.getName());
            Logger.log(tempChallenger.getSteps().toString());
			// A row starts on the first daily step entry. With none, it shows today's title and 0
			// steps.
			if(tempChallenger.getSteps().size() > 0) {
				cell_step_title.setText(tempChallenger.getSteps().get(0).getDayTitle());
				cell_step.setText("" +tempChallenger.getSteps().get(0).getStep());
                cell_greenProgressBar.setProgress(tempChallenger.getSteps().get(0).getStep());
			} else {
				cell_step_title.setText(getString(R.string.heha_challenge_today_step_title));
				cell_step.setText("0");
				cell_greenProgressBar.setProgress(0);
			}
            // Reused rows keep their old stars, so they are removed before adding one per star, at
            // most 7.
            ll_star.removeAllViews();
            for (int i=0; i < tempChallenger.getStarNum() && i < 7; i++) {

                ImageView starView = new ImageView(getActivity());
                starView.setBackgroundResource(R.drawable.stars);
                ll_star.addView(starView);
            }


            // History rows show no ranking arrow and use the history step title instead.
            if (isShowHistory){
                cell_ranking_iv.setVisibility(View.GONE);
                cell_step_title.setText(R.string.heha_challenge_history_step_title);
                setTextSizeWithText(cell_step_title, getActivity());
            }
            else {
                // The arrow compares with today's stored ranking: 1 shows icon_increase, 2 shows
                // icon_decrease, and 0 hides it.
                switch (getRankStatus(tempChallenger.getName(), tempChallenger.getRanking())) {
                    case 0:
                        cell_ranking_iv.setVisibility(View.GONE);
                        break;
                    case 1:
                        cell_ranking_iv.setVisibility(View.VISIBLE);

                        cell_ranking_iv.setImageResource(R.drawable.icon_increase);
                        break;
                    case 2:
                        cell_ranking_iv.setVisibility(View.VISIBLE);


                        cell_ranking_iv.setImageResource(R.drawable.icon_decrease);
                        break;
                }
            }

			cell_progressBar.setProgress(10000);
			// Setting left iv and right iv.
			int missionType;
			// Mission type comes from the mission being viewed, historical or current.
			if(isShowHistory) {
				missionType = tempCompletedMission.getMissionType();
			} else {
				missionType = tempMission.getMissionType();
			}
            // Types 1 and 3 get arrows to step through daily entries. Type 2 hides them. Other
            // types leave the arrows as the reused row had them.
            if (missionType == 1 || missionType == 3){
                previous_btn.setVisibility(View.VISIBLE);
                next_btn.setVisibility(View.VISIBLE);
                // Steps through the challenger's day entries, starting from the one currently shown.
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.log("Size "+tempChallenger.getSteps().size());
                        if(v == previous_btn) {
                            // Finds the entry whose day title is shown now, falling back to 0 when
                            // none matches. For example, with titles T0, T1 and T2 and T1 shown,
                            // previous moves to T0. Another press at index 0 changes nothing.
                            int index=0;
                            for(int i =0; i<tempChallenger.getSteps().size();i++){

                                if(cell_step_title.getText().equals(tempChallenger.getSteps().get(i).getDayTitle())){
                                    index=i;
                                    break;
                                }
                            }
                            Logger.log("~~~~previous"+index);


                            if(index>0) {
                                index--;

                                cell_step_title.setText(""+tempChallenger.getSteps().get(index).getDayTitle());
                                cell_step.setText(""+tempChallenger.getSteps().get(index).getStep());
                                cell_greenProgressBar.setProgress(tempChallenger.getSteps().get(index).getStep());
                            }

                        } else if(v == next_btn) {

                            int index=0;
                            for(int i =0; i<tempChallenger.getSteps().size();i++){

                                if(cell_step_title.getText().equals(tempChallenger.getSteps().get(i).getDayTitle())){
                                    index=i;
                                    break;
                                }
                            }
                            Logger.log("~~~~next"+index);
                            // Next stops at the last entry, so the index never passes the end of
                            // the list.
                            if(index<tempChallenger.getSteps().size()-1) {
                                index++;

                                cell_step_title.setText(""+tempChallenger.getSteps().get(index).getDayTitle());
                                cell_step.setText(""+tempChallenger.getSteps().get(index).getStep());
                                cell_greenProgressBar.setProgress(tempChallenger.getSteps().get(index).getStep());
                            }
						}
					}
				};
				previous_btn.setOnClickListener(listener);
				next_btn.setOnClickListener(listener);
            }  else if(missionType == 2) {
                previous_btn.setVisibility(View.GONE);
                next_btn.setVisibility(View.GONE);

            }

			// The logged-in user's own row is tinted, matched by the name stored in the login
			// preferences.
			if(sharedPref.getString("username", "").equals(tempChallenger.getName())) {
                convertView.setBackgroundColor(frg.getResources().getColor(R.color.llk_color_c5));

			} else {

				convertView.setBackgroundColor(Color.WHITE);
			}
            mDownloadImageController.LoadImage(tempChallenger.getIcon(), cell_userProfile_iv);

			return convertView;
		}

	}


	/**
	 * Static adapter showing each mission's content, title and icon. Like the other adapters here,
	 * it keeps its own list and counts 0 when that list is null or empty.
	 */
	public static class HeHaChallengeMissionAdapter extends ArrayAdapter<ChallengeMission.Result> {
		public List<ChallengeMission.Result> missions;
        DisplayImageOptions options;
        DownloadImageController mDownloadImageController;


		public HeHaChallengeMissionAdapter(Context context, List<ChallengeMission.Result> mission){
			super(context,0);
			this.missions = mission;

            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();

		}

		public void setData(List<ChallengeMission.Result> mission){
			this.missions = mission;
		}

		@Override
		public int getCount() {
			if(missions == null){
				return 0;
			} else if (missions.size() > 0){
				return missions.size();
			}
			return super.getCount();
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.challenge_mission_item, null);
			if(missions.size() > position){
				ChallengeMission.Result mission = missions.get(position);
				ImageView cell_icon = (ImageView) convertView.findViewById(R.id.mission_icon);
				TextView cell_title = (TextView) convertView.findViewById(R.id.mission_title);
				TextView cell_name = (TextView) convertView.findViewById(R.id.mission_name);


				cell_title.setText(mission.getContent());
				cell_name.setText(mission.getTitle());

                mDownloadImageController.LoadImage(mission.getIcon(), cell_icon);

			}

			return convertView;
		}
	}




	/**
	 * Rows are disabled, so taps do nothing. A nonzero system flag shows only the system bar with
	 * the comment. An unread-bar marker shows only the bar. The user's own messages, matched by
	 * ApplicationController.userID, use the right-hand layout, and everyone else's use the left
	 * one with icon and name.
	 */
	public class GroupMessageAdapter extends ArrayAdapter<GroupFeedDetail.ResultItem>{
		public List<GroupFeedDetail.ResultItem> messages;

		public GroupMessageAdapter(Context context, List<GroupFeedDetail.ResultItem> message){
			super(context,0);
			this.messages = message;
		}

		public void setMessage(List<GroupFeedDetail.ResultItem> message){
			messages = message;
		}

		@Override
		public int getCount() {
			// An empty or null list falls back to the ArrayAdapter's own count, which is 0 since
			// nothing was added to it.
			if(messages == null || messages.size() <= 0){
				return super.getCount();
			}
			return messages.size();
		}

		@Override
		public boolean areAllItemsEnabled(){
			return false;
		}

		@Override
		public boolean isEnabled(int position){
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_groupmessage_cell, null);
			if(messages.size() > position){
				GroupFeedDetail.ResultItem message = messages.get(position);
				ViewGroup userView = (ViewGroup) convertView.findViewById(R.id.user);
				ViewGroup friendView = (ViewGroup) convertView.findViewById(R.id.friend);
				TextView unreadBar = (TextView) convertView.findViewById(R.id.unreadMsgbar);
				TextView systemBar = (TextView) convertView.findViewById(R.id.systemMsgbar);
                if (message.getIsSystemMsg() == 0) {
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
                            // Cuts the time two characters after the first colon to drop the
                            // seconds. For example, "yyyy-MM-dd 14:05:33" shows as "yyyy-MM-dd
                            // 14:05". A time without a colon gives indexOf -1, so the cut ends at
                            // index 2.
                            username.setText(message.getCreatedTime().substring(0, message.getCreatedTime().indexOf(":") + 3));
                            TextView usermessage = (TextView) convertView.findViewById(R.id.usermessage);
                            usermessage.setText(message.getComment());



                            ImageView imageView = (ImageView) convertView.findViewById(R.id.userSendImage);
                            imageView.setAdjustViewBounds(true);
                            if (message.getRewardImage() != null) {
                                imageView.setVisibility(View.VISIBLE);
                                mDownloadImageController.LoadImage(message.getRewardImage(), imageView);
                            } else {
                                imageView.setVisibility(View.GONE);
                            }



                        } else {
                            userView.setVisibility(View.GONE);
                            friendView.setVisibility(View.VISIBLE);
                            ImageView propic = (ImageView) convertView.findViewById(R.id.profile_pic);
                            mDownloadImageController.LoadImage(message.getIcon(), propic);
                            TextView friendname = (TextView) convertView.findViewById(R.id.friendname);
                            friendname.setText(message.getUserName());
                            TextView frienTime = (TextView) convertView.findViewById(R.id.friendtime);
                            frienTime.setText(message.getCreatedTime().substring(0, message.getCreatedTime().indexOf(":") + 3));
                            TextView friendmessage = (TextView) convertView.findViewById(R.id.friendmessage);
                            friendmessage.setText(message.getComment());
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.friendsendImage);
                            imageView.setAdjustViewBounds(true);
                            if (message.getRewardImage() != null) {
                                imageView.setVisibility(View.VISIBLE);
                                mDownloadImageController.LoadImage(message.getRewardImage(), imageView);
                            } else {
                                imageView.setVisibility(View.GONE);
                            }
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
	 * Row 0 is tinted because prepareMemberList moves the logged-in user to the front. dayType 1
	 * shows seven-day totals, and any other value shows today's steps with the matching title.
	 */
	public class GroupMemberAdapter extends ArrayAdapter<GroupMemberDetail.Result.GroupMembers>{
		public List<GroupMemberDetail.Result.GroupMembers> members;
		public int dayType;
        DisplayImageOptions options;
        DownloadImageController mDownloadImageController;

		public GroupMemberAdapter(Context context, List<GroupMemberDetail.Result.GroupMembers> members, String type){
			super(context,0);
			this.members = members;
			// type must be an integer string; anything else makes parseInt throw
			// NumberFormatException.
			this.dayType = Integer.parseInt(type);
            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();
		}

		public void setDayType(int dayType){
			this.dayType = dayType;
		}

		public int getDayType(){
			return dayType;
		}

		@Override
		public int getCount() {
			return members.size() > 0 ? members.size() : super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_groupmember_cell, null);
			if(position == 0){
				convertView.setBackgroundColor(getResources().getColor(R.color.llk_color_c5));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
			if(members.size() > position){
				GroupMemberDetail.Result.GroupMembers member = members.get(position);
				TextView userName = (TextView) convertView.findViewById(R.id.lblListItem);
				userName.setText(member.getUserName());
                setTextSizeWithText(userName, getContext());
				TextView userStep = (TextView) convertView.findViewById(R.id.dob);
				TextView stepTitle = (TextView) convertView.findViewById(R.id.desc_tv);
                LinearLayout ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);
				TextView userRank = (TextView) convertView.findViewById(R.id.tv_rank);
                // Ranks are padded to two digits, and at most 7 stars are drawn after clearing the
                // reused row's stars.
                userRank.setText(String.format("%02d", member.getRank()));
                ll_star.removeAllViews();
                for (int i=0; i < member.getStarNum() && i < 7; i++) {
                    ImageView starView = new ImageView(getActivity());
                    starView.setBackgroundResource(R.drawable.stars);
                    ll_star.addView(starView);
                }

				if (dayType == 1){
					userStep.setText("" + member.getTotalStep());
					stepTitle.setText(getActivity().getString(R.string.community_7days_total_step_count));

				} else {
					userStep.setText("" + member.getCurrentStep());
					stepTitle.setText(getActivity().getString(R.string.community_step_count));
				}
				ImageView brandView = (ImageView) convertView.findViewById(R.id.profile_pic_status);
				// The brand badge shows only when isBrand is 1. INVISIBLE keeps its space so rows
				// line up.
				if (member.getIsBrand() == 1){
					brandView.setVisibility(View.VISIBLE);
				} else {
					brandView.setVisibility(View.INVISIBLE);
				}
				ImageView profile_pic = (ImageView) convertView.findViewById(R.id.profile_pic);

                mDownloadImageController.LoadImage(member.getIcon(), profile_pic);
			}
			return convertView;
		}


	}

}
