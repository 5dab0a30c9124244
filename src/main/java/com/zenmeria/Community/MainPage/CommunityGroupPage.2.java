package com.zenmeria.Community.MainPage;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.OtherUserProfilePageFragment;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.model.ChallengeMission;
import com.zenmeria.model.ChallengeMissionDate;
import com.zenmeria.model.CompletedMission;
import com.zenmeria.model.GroupDetail;
import com.zenmeria.model.GroupFeedDetail;
import com.zenmeria.model.GroupMemberDetail;
import com.zenmeria.register.RegisterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Group page fragment with four tabs: members, messages, challenge and applicants. A challenge
 * sub-page stack lets the Back button step through challenge pages before leaving the fragment.
 */
public class CommunityGroupPage extends BaseFragment {
	private ImageLoader imageLoader;
	protected DownloadImageController mDownloadImageController;

	private TextView group_name_top_bar;

	ListView listView;
	SharedPreferences sharedPref;
	private TextView groupInfoBtn;
	private TextView groupInfoHideBtn;
	private TextView groupDec;
	private TextView groupAdmin;
	private ImageView groupIcon;
	private TextView memberNum;
	
    private TextView tvStep;
    
    private TextView tvTotalStep;
    
    private TextView tvDistance;
    
    private TextView tvCal;
    
    private TextView tvCreateDate;

	private RelativeLayout groupProfileTop;
	private TextView infoTodayBtn;
	private TextView infoSevendayBtn;

	private RelativeLayout qrGroupApplicantTab;
	private ImageView memberTab;
	private ImageView applyForMemberTab;
	private ImageView messageTab;
	private ImageView challengeTab;
	private ImageView ivSetting;
	View groupProfileBottom;
	private RelativeLayout groupInfoHeader;
	Button send_button;
	private EditText messageET;
	/**
	 * 1=member, 2=Group, 3=challenge, 4=apply
	 */
	private int _type = 1;
	EditText messageEdit;

	private LinearLayout frame;
	private PullToRefreshListView chat_listView;
	private ImageView separateLine;

	private int sendMsg_flag = 0; // 1 for sending msg, 0
									// for not sending msg at the moment
	private String currentMsg;

	View v;

	ArrayList<GroupFeedDetail.ResultItem> newChatMsgListForDisplay = new ArrayList<GroupFeedDetail.ResultItem>();
	HashMap<Integer, GroupFeedDetail.ResultItem> newChatMsgMap = new HashMap<Integer, GroupFeedDetail.ResultItem>();

	private View headerView;
	ViewGroup chatEditView;

	boolean pullToRefresh = false;

	public String feedIDSendValue;
	/**
	 * "-1" asks for the most recent messages. The message tab resets it to "-1" each time it is
	 * opened.
	 */
	public String feedIDPreValue = "-1";

	List<GroupMemberDetail.Result.GroupMembers> groupmembers;

	private TextView todayBtn;
	private TextView sevendayBtn;

	GroupDetail.Result groupInfoData;
	
	private ListView approvals_listView;
	
	private View approvalContent;
	
    /**
     * Holds "1" for the introduction page and "2" for the create page, in the order they were
     * opened. Every tab switch empties it.
     */
    private ArrayList<String> challenge_page_list;
    
    private int heha_challenge_page;
    
	// HeHa Challenge

	private View heha_challenge_view;
	private ImageView heha_challenge_icon;
	
	private TextView heha_challenge_title;
	private TextView heha_challenge_subtitle_1;
	private TextView heha_challenge_subtitle_2;
	private ListView heha_challenge_mission_listView;
	private View heha_challenge_main_top_mission_view;
	
	private View group_content_view; 	
	
	// challenge mission list
	
	List<ChallengeMission.Result> challengeMissions;
	
	// challenger list
	
	private View heha_challenge_mission_challenger_view;
	private ListView heha_challenge_mission_challenger_listView;
	private View remaining_time_view;
	
	private View heha_challenge_mission_challenger_header_view;
	private ImageView last_challenge_iv;
	private ImageView last_challenge_iv2;
	private ImageView last_challenge_iv3;
	
	private TextView day_tv;
	private TextView hour_tv;
	private TextView min_tv;
	private TextView mission_header_tv;
	
	HeHaCompletedMissionAdapter completedMissionAdapter;
	HeHaChallengerAdapter challengerAdapter ;
	private TextView creator_name_tv;
	
	private ImageView creator_iv;
	private TextView description_tv;
	private TextView create_date_tv;
	
	private boolean isShowHistory = false;
	
	private Thread updateRemainedTimeThread;
	
	// create challenge mission
	
	private View heha_challenge_mission_create_missionView;
	private ImageView heha_challenge_mission_create_challenge_icon;
	private TextView heha_challenge_mission_create_challenge_name;

	private TextView heha_challenge_mission_create_select_date;
	private RelativeLayout day1_layout;
	private RelativeLayout day2_layout;
	private RelativeLayout day3_layout;
	private RelativeLayout day4_layout;
	private RelativeLayout day5_layout;
	private RelativeLayout day6_layout;
	private RelativeLayout day7_layout;
	private ImageView create_mission_btn;
	private ImageView reset_mission_btn;
	
	private String startMissionDate;
	private String endMissionDate;

	private ArrayList<ChallengeMissionDate> challengeMissionDateList;
	private ArrayList<String> missionDateList;
	
	int todayBg;
	int selectedDateBg;
	
	
	// history mission
	private View heha_challenge_mission_history_view;
	private ListView heha_challenge_mission_history_listView;
	private TextView heha_challenge_mission_history_title_view;
	
	List<CompletedMission.Result> completedMissions;
	CompletedMission.Result tempCompletedMission;
	
	// view introduction
	private View heha_challenge_mission_introduction;
	private ImageView heha_challenge_intro_mission_icon;
	private ImageView heha_challenge_intro_create_btn;
	private TextView heha_challenge_intro_mission_name;
	private TextView heha_challenge_intro_mission_desc;
	
	private HeHaChallengeMissionAdapter hehaChallengeMissionAdapter;
	
	/**
	 * While true, the member and message tabs ignore taps.
	 */
	private boolean isGetChallengers = false;
	
	ChallengeMission.Result tempMission;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CGAConstant.setCountlyAndScreen("Group_Members", getActivity());
		v = inflater.inflate(R.layout.community_mp_fragment_grouppage, container, false);
		
		qrGroupApplicantTab = (RelativeLayout) v.findViewById(R.id.qrGroupApplicantTab);
		// isAdmin 0 and 1 both hide the applicant tab. Any other value keeps the layout's own
		// visibility. getArguments() must be non-null here.
		if(getArguments().getInt("isAdmin") == 0){
			qrGroupApplicantTab.setVisibility(View.GONE);
		}else if(getArguments().getInt("isAdmin") == 1){
			qrGroupApplicantTab.setVisibility(View.GONE);
		}

		imageLoader = ImageLoader.getInstance();
		mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();

		group_name_top_bar = (TextView) v.findViewById(R.id.app_topic);
		group_name_top_bar.setText("");
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPref = getActivity().getSharedPreferences("login", 0);
		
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
		// Inflated with no parent, so the panel stays detached until groupInfoBtn is tapped.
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
		
		// The thread is only created here, not started.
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
		completedMissionAdapter = new HeHaCompletedMissionAdapter(getActivity(), null,this);
		
		// view introduction
		heha_challenge_mission_introduction = (View)v.findViewById(R.id.heha_challenge_mission_introduction);
		heha_challenge_intro_mission_icon = (ImageView)v.findViewById(R.id.intro_mission_icon);
		heha_challenge_intro_create_btn = (ImageView)v.findViewById(R.id.intro_start_image_view);
		heha_challenge_intro_mission_name = (TextView)v.findViewById(R.id.intro_challenge_name);
		heha_challenge_intro_mission_desc = (TextView)v.findViewById(R.id.intro_challenge_sentence);
	
		hehaChallengeMissionAdapter = new HeHaChallengeMissionAdapter(getActivity(), null);

		// The header is added before any adapter is set. Older Android releases reject
		// addHeaderView after setAdapter.
		heha_challenge_mission_challenger_listView.addHeaderView(heha_challenge_mission_challenger_header_view);
		challengerAdapter = new HeHaChallengerAdapter(getActivity(), null,this);

		// This header shifts every mission row down by one position, which the item click listener
		// compensates for.
		heha_challenge_mission_listView.addHeaderView(heha_challenge_main_top_mission_view);

		// The pressed drawable marks the selected tab and the plain one marks the others.
		final int pressDrawableId = R.drawable.community_tab_green2;
		final int unpressDrawableId = R.drawable.community_tab;

		listView = (ListView) v.findViewById(R.id.listView);
		chat_listView = (PullToRefreshListView) v.findViewById(R.id.chat_listView);
		chat_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label is set to the time of this pull, with date and time
				// abbreviated.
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
				// The send button is enabled only while the field holds text. It starts disabled.
				send_button.setEnabled(messageET.length() > 0);
			}
		});

		messageET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// An empty message and one of 201 or more characters get the same
					// empty-message toast. At most 200 characters are sent. messageEdit and
					// messageET are looked up by the same id from the same root, so they refer to
					// one EditText.
					if (!(messageEdit.getText().toString().equals("")) && (messageEdit.getText().toString().length() < 201)) {
						currentMsg = messageEdit.getText().toString();
						// The flag is raised before sendMessage so it already reads 1 while the
						// send is in progress.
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

		View.OnClickListener tabOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Message-tab taps are ignored while isGetChallengers is true. The member tab
				// follows the same rule, but the challenge and apply tabs do not.
				if (v == messageTab && !isGetChallengers) {
					CGAConstant.setCountlyAndScreen("Group_Messages", getActivity());
					_type = 2;

					// pullToRefresh has just been set false, so the displayed chat list is always
					// cleared on a tab switch. The same holds in every tab branch below.
					pullToRefresh = false;

					if (!pullToRefresh) {
						newChatMsgListForDisplay.clear();
					}

					memberTab.setImageResource(unpressDrawableId);
					messageTab.setImageResource(pressDrawableId);
					challengeTab.setImageResource(unpressDrawableId);
					applyForMemberTab.setImageResource(unpressDrawableId);
					
					// Removing a view that is not a child of frame does nothing, so this collapses
					// the profile panel only if it was expanded.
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
					
					// Entering the message tab discards any challenge sub-page stack, so Back
					// leaves the fragment instead of returning to a challenge page.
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
		
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
					// -1 marks no challenge page as current.
					heha_challenge_page = -1;
					group_content_view.setVisibility(View.VISIBLE);
					approvals_listView.setVisibility(View.GONE);
					
					challenge_page_list.clear();
					// sortingList(1) pairs with the seven-day tab being highlighted below, and
					// sortingList(2) pairs with the today tab. The same pairing holds in the
					// statistics handlers further down.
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
					_type = 3 ;
					challenge_page_list.clear();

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
					
					// The challenge views are hidden here only in part. getChallengeMission
					// decides which of them to show.
					getChallengeMission(); // challengeMission_Call
					
				} else if (v == applyForMemberTab) {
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
					
					// Unlike the challenge tab, this branch hides every challenge view itself
					// before loading the approvals.
					getRequesterApprovalList(); 
		
				} else if (v == groupInfoBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Profile_Expand", getActivity());
					v.setVisibility(View.INVISIBLE);
					// Index 2 places the panel as the third child of frame. Adding a view that
					// already has a parent throws, so groupInfoBtn is made invisible first and a
					// second tap cannot reach this line until the panel is removed again.
					frame.addView(groupProfileBottom, 2);
				} else if (v == groupInfoHideBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Profile_Hide", getActivity());
					frame.removeView(groupProfileBottom);
					groupInfoBtn.setVisibility(View.VISIBLE);
				} else if (v == todayBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Members_Statistic_Today", getActivity());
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
					
					// These statistics taps read groupInfoData, so it must be non-null by the time
					// the tabs can be pressed. This method never assigns it.
					tvStep.setText(groupInfoData.getTodayAvgSteps()+"");
					tvTotalStep.setText(groupInfoData.getTodayTotalSteps()+"");
					tvDistance.setText(groupInfoData.getTodayAvgKilometers()+"");
					tvCal.setText(groupInfoData.getTodayAvgCalories()+"");
					
				} else if (v == sevendayBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Members_Statistic_1_Week", getActivity());
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					// v is sevendayBtn in this branch, so this styles the seven-day tab.
					v.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c1));
					sortingList(1);
					//group level info
					infoTodayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_off);
					infoTodayBtn.setTextColor(getResources().getColor(R.color.white));
					infoSevendayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_on);
					infoSevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c4));
					
					tvStep.setText(groupInfoData.getPastAvgSteps()+"");
					tvTotalStep.setText(groupInfoData.getPastTotalSteps()+"");
					tvDistance.setText(groupInfoData.getPastAvgKilometers()+"");
					tvCal.setText(groupInfoData.getPastAvgCalories()+"");
				}else if (v == infoTodayBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Statistic_Today", getActivity());
					v.setBackgroundResource(R.drawable.community_group_profile_white_tab_l_on);
					((TextView) v).setTextColor(getResources().getColor(R.color.llk_color_c4));
					infoSevendayBtn.setBackgroundResource(R.drawable.community_group_profile_white_tab_r_off);
					infoSevendayBtn.setTextColor(getResources().getColor(R.color.white));
					
					tvStep.setText(groupInfoData.getTodayAvgSteps()+"");
					tvTotalStep.setText(groupInfoData.getTodayTotalSteps()+"");
					tvDistance.setText(groupInfoData.getTodayAvgKilometers()+"");
					tvCal.setText(groupInfoData.getTodayAvgCalories()+"");
					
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
					
					tvStep.setText(groupInfoData.getPastAvgSteps()+"");
					tvTotalStep.setText(groupInfoData.getPastTotalSteps()+"");
					tvDistance.setText(groupInfoData.getPastAvgKilometers()+"");
					tvCal.setText(groupInfoData.getPastAvgCalories()+"");
					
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
					// Opening the create page pushes "2" so Back returns to the previous challenge
					// page.
					CGAConstant.setCountlyAndEvent("HeHa_Battle", "button_press", "Challenge_Start", getActivity());
					challenge_page_list.add("2");
					showHeHaChallengeView();
					
					// Mission types 1 and 3 show the reset button and type 2 hides it. Any other
					// type leaves it as it was.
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
					
					// This builds seven consecutive days starting today. Index i of
					// missionDateList and of challengeMissionDateList both belong to day(i+1), the
					// same index the day layouts pass to setMissionDateView.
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
						// Calendar.add rolls over month and year ends. Starting on the 30th of a
						// 31-day month gives the 30th, 31st, then the 1st through 5th of the next
						// month.
						c.add(Calendar.DAY_OF_YEAR, 1);  
					}
					
					setMissionDateView(0,true);
					
					// This local controller shadows the field of the same name and is used only
					// for this one icon.
					DownloadImageController mDownloadImageController = new DownloadImageController();
			        mDownloadImageController.Init();
					mDownloadImageController.LoadImage(tempMission.getIcon(), heha_challenge_mission_create_challenge_icon);
					
				} else if(v == day1_layout){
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
					createChallengeMission();
					
				}else if(v == reset_mission_btn){
					CGAConstant.setCountlyAndEvent("HeHa_Battle", "button_press", "Challenge_Reset", getActivity());
					// Reset restores the same selection state that opening the create page sets
					// up.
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
		listView.setCacheColorHint(0);

		chat_listView.getRefreshableView().setDivider(null);
		chat_listView.getRefreshableView().setDividerHeight(0);
		chat_listView.getRefreshableView().setCacheColorHint(0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageET.getWindowToken(), 0);
				if (_type == 1) {
					// Row 0 is the statistics header added with addHeaderView, so list position p
					// maps to groupmembers index p-1. For example, position 3 opens member index
					// 2. The first member row (position 1) and positions beyond the list open no
					// profile.
					if (position != 1 && groupmembers != null && position > 0 && position<= groupmembers.size()) {
						Fragment fragment = OtherUserProfilePageFragment.newInstance(groupmembers.get(position-1).getUserId());
						// This fragment is hidden rather than replaced, so its views and state
						// survive while the profile is shown.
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
				// Row 0 is heha_challenge_main_top_mission_view added as a header, so position p
				// maps to challengeMissions index p-1.
				if(position >=1){
					tempMission = (ChallengeMission.Result) challengeMissions.get(position-1);
					
					Logger.log("~~~~~~~~~~~~~" + tempMission.getMissionStatus() + "~~~~" + tempMission.getContent());
					// Mission status "1" shows the challengers, "0" shows the introduction page,
					// and any other value goes to getMissionCount.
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
				// This flag is set before getChallengers so that call knows the request comes from
				// history.
				isShowHistory = true;
				
				// The history list has no header view, so the position indexes completedMissions
				// directly.
				tempCompletedMission = (CompletedMission.Result) completedMissions.get(position);
				getChallengers();
				
			}
		});

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.community_groupmember_header, null);
		todayBtn = (TextView) headerView.findViewById(R.id.tv_today);
		sevendayBtn = (TextView) headerView.findViewById(R.id.tv_sevenday);
		todayBtn.setOnClickListener(listener);
		sevendayBtn.setOnClickListener(listener);
		// Passing false for isSelectable keeps the header from firing item clicks, but it still
		// occupies position 0.
		listView.addHeaderView(headerView, null, false);

		// This view must be assigned before messageTab.performClick below, because that handler
		// makes it visible.
		chatEditView = (ViewGroup) v.findViewById(R.id.chat_layout);
		chatEditView.setVisibility(View.GONE);
		messageEdit = (EditText) v.findViewById(R.id.chat_content);

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// challenge_page_list works as a stack of challenge sub-pages ("1" introduction,
				// "2" create). Back pops one entry and redraws the challenge view. Only when the
				// stack is empty does it leave the fragment.
				if(challenge_page_list.size()>0){
					challenge_page_list.remove(challenge_page_list.size()-1);
					showHeHaChallengeView();
				}else{
					// Opening a member profile hides this fragment and adds the profile with
					// addToBackStack. Popping the stack reverses that and shows this page again.
					getActivity().getFragmentManager().popBackStack();
				}
			
			}
		});

		send_button = (Button) v.findViewById(R.id.send_button);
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

		// Group detail and the member list are fetched only with a connection. Without one, a
		// dialog offers the system Wi-Fi picker or Cancel.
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
		
		// Opening on the message tab runs its click handler directly. This must come after
		// chatEditView is assigned and every listener is attached, since that handler sets
		// chatEditView visible and loads the newest messages. It runs whether or not the network
		// check above passed.
		messageTab.performClick();
		return v;

	}

}
