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

public class CommunityGroupPage extends BaseFragment {


    private ImageView create_mission_btn, reset_mission_btn, heha_challenge_intro_create_btn;


    public String feedIDSendValue;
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
    View groupProfileBottom;

    View v;
    private View approvalContent;

    private View remaining_time_view;

    private TextView day_tv, hour_tv;

    List<GroupMemberDetail.Result.GroupMembers> groupmembers;
    GroupMemberDetail groupMemberDetail;

    List<GroupFeedDetail.ResultItem> groupmessages, groupmessagesUnRead;
    GroupDetail.Result groupInfoData;

    Challenger challenger;
    ChallengeMission challengeMission;
    CompletedMission completedMission;
    CompletedMission.Result tempCompletedMission;
    ChallengeMission.Result tempMission;
    CountdownMission.Result countdownMission;

    List<Challenger.Result> challengers;
    List<ChallengeMission.Result> challengeMissions;
    List<CompletedMission.Result> completedMissions;

    private ImageView challengeTab, applyForMemberTab, messageTab, memberTab, heha_challenge_icon;

    private RelativeLayout qrGroupApplicantTab;

    /**
     * Starts at 1, the only value for which onHiddenChanged also reloads the member list.
     */
    private int _type = 1;
    private int sendMsg_flag = 0;
    int dayType = 1;
    boolean firstTime = true;

    private ImageLoader imageLoader;

    private RequestQueue mQueue;

    protected DownloadImageController mDownloadImageController;

    private PullToRefreshListView chat_listView;

    SharedPreferences sharedPref;

    HashMap<Integer, GroupFeedDetail.ResultItem> newChatMsgMap = new HashMap<>();
    ArrayList<GroupFeedDetail.ResultItem> newChatMsgListForDisplay = new ArrayList<>();
    ArrayList<GroupFeedDetail.ResultItem> newChatMsgListForAdd = new ArrayList<>();
    ArrayList<HashMap<String, String>> arrayListHashMap = new ArrayList<>();
    ArrayList<String> oldChallengerList = new ArrayList<>();

    int unreadMsgSize = 0;
    boolean bCanLink = false;
    int msgAdded = 0;
    boolean pullToRefresh = false;
    boolean stopCalucate = false;
    String applicantID = "";
    String adminSelection = "";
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

    private Thread updateRemainedTimeThread;

    private long remainSecs;

    private ArrayList<String> missionDateList, challenge_page_list;

    private ImageView ivSetting;
    private ArrayList<ChallengeMissionDate> challengeMissionDateList;


    /**
     * Stores the group id, admin name and isAdmin flag in the arguments bundle so the framework
     * keeps them when it re-creates the fragment.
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
     * Same as the three-argument factory but without an "isAdmin" entry, so any reader of that key
     * gets the default it passes to the getter.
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The member list is reloaded only when the page becomes visible while _type is 1. Every
        // other case, including being hidden, still requests the group detail.
        if (!hidden && _type == 1) {
            getGroupDetail();
            getGorupMemberListData("1");
        } else {
            getGroupDetail();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the fragment, and the TextView updates below run on that thread. Each message carries
     * the remaining "days", "hours" and "mins" as longs in its data bundle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            msg.getData().getLong("days");
            msg.getData().getLong("hours");
            msg.getData().getLong("mins");

            // The finish check reads the remainSecs field, not the message data. The field must be
            // updated before the message is sent, or the finish branch fires one tick early or
            // late.
            if (remainSecs <= 0) {
                Logger.log("Finish");

                // The final values are shown even on finish, so the counters display what the last
                // message carried.
                day_tv.setText("" + msg.getData().getLong("days"));
                hour_tv.setText("" + msg.getData().getLong("hours"));
                min_tv.setText("" + msg.getData().getLong("mins"));
                // A status of "1" shows a dialog whose confirm button re-clicks the challenge tab.
                // A status of "2" reloads the missions. Any other status only updates the
                // counters.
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


                    // getChallengeMission then starts from an empty page list.
                    challenge_page_list.clear();//remove all data first

                    getChallengeMission();
                }

                // Once the countdown reaches zero, the update thread is interrupted. The null
                // check covers the case where no thread was started, and an already interrupted
                // thread is left alone.
                if (updateRemainedTimeThread != null && !updateRemainedTimeThread.isInterrupted()) {
                    updateRemainedTimeThread.interrupt();
                }
            } else {
                // While time remains, only the counters are refreshed and no dialog or reload is
                // triggered.
                day_tv.setText("" + msg.getData().getLong("days"));
                hour_tv.setText("" + msg.getData().getLong("hours"));
                min_tv.setText("" + msg.getData().getLong("mins"));
            }

        }
    };

}
