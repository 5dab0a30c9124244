package com.zenmeria.Community.MainPage;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.ApproveJoinGroup;
import com.zenmeria.Community.GsonModel.GetRequesterApprovalList;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.ApproveJoinGroupAPI;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.GetRequesterApprovalListAPI;
import com.zenmeria.model.ChallengeMission;
import com.zenmeria.model.Challenger;
import com.zenmeria.model.CompletedMission;
import com.zenmeria.model.CountdownMission;
import com.zenmeria.model.GroupFeedDetail;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommunityGroupPage extends BaseFragment{

    /**
     * Defaults to 1, so showHeHaChallengeView does nothing until the type is set to 3.
     */
    private int _type = 1;
    private ArrayList<String> challenge_page_list;
    private View heha_challenge_view;
    private View heha_challenge_mission_challenger_view;
    private View heha_challenge_mission_create_missionView;
    private View heha_challenge_mission_introduction;
    private View heha_challenge_mission_history_view;
    private View remaining_time_view;
    ChallengeMission.Result tempMission;
    CompletedMission.Result tempCompletedMission;
    Challenger challenger;
    ViewGroup chatEditView;
    private ImageView heha_challenge_intro_mission_icon;
    private TextView heha_challenge_intro_mission_name;
    private boolean isGetChallengers = false;
    ArrayList<GroupFeedDetail.ResultItem> newChatMsgListForDisplay = new ArrayList<>();
    boolean pullToRefresh = false;
    boolean stopCalucate = false;
    /**
     * "-1" is the starting feed id passed to getMessageListData on refresh.
     */
    public String feedIDPreValue = "-1";
    protected DownloadImageController mDownloadImageController;
    private ListView approvals_listView;
    private long remainSecs;
    CountdownMission.Result countdownMission;
    String applicantID = "";
    public void showHeHaChallengeView() {
        // The last entry of challenge_page_list is the page being shown. An empty list leaves the
        // screen through the back stack instead of showing a page.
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


    public void showTutor() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any earlier dialog with the same "dialog" tag is removed in the same transaction, so
        // only one tutorial dialog is ever attached.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets Back remove the dialog and restore the
        // earlier state.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = HeHaChallengeDialogFragment.newInstance();
        newFragment.show(ft, "dialog");
        // Called after show(), so the tutorial cannot be dismissed with Back or by touching
        // outside it.
        newFragment.setCancelable(false);
    }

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
                // 0 means success and -7 forces a logout. Any other code leaves the current list
                // unchanged and shows nothing.
                if (result.getErrorCode() == 0) {
                    setList(result);
                } else if (result.getErrorCode() == -7) {
                    LogoutActivity.logout(getActivity(), result.getErrorMessage());
                }
                // The loading indicator is hidden only while still attached to an activity,
                // because the response can arrive after the fragment has left.
                if (getActivity() != null)
                    hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // If the fragment is detached, getActivity() may return null here. The toast
                // failure is caught and logged instead of crashing the callback.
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
     * Replaces the adapter on each load rather than updating the existing one.
     */
    private void setList(GetRequesterApprovalList response) {
        setApprovalListDetail(approvals_listView, response.getResult());
    }

    private void setApprovalListDetail(ListView lv, List<GetRequesterApprovalList.Result> resultDetail){
        listAdapter = new ApprovalDataListAdapter(resultDetail);
        lv.setAdapter(listAdapter);
    }

    /**
     * status is "1" to accept and "0" to decline, as sent by the row buttons. applicantID must be
     * set before this call because it is read from the field, not passed in.
     */
    public void approveJoinGroup(String status) {
        if (getActivity() != null)
            this.showLoadingHUD();
        ApproveJoinGroupAPI data = new ApproveJoinGroupAPI(this.getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        // This request sends the group under "groupID", while the list request uses "groupId".
        // Each request keeps its own key.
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
                    // A result of 1 reloads both the pending list and the group detail, so the
                    // accepted or declined row disappears.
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

    ApprovalDataListAdapter listAdapter;

    class ApprovalDataListAdapter extends BaseAdapter {
        List<GetRequesterApprovalList.Result> result;

        public ApprovalDataListAdapter(List<GetRequesterApprovalList.Result> resultDetail) {
            this.result = resultDetail;
        }

        public int getCount() {
            return result.size();
        }

        /**
         * Rows are reached by position through result, not through getItem.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so each row gets fresh click listeners that
            // capture this row's final position.
            View row = getActivity().getLayoutInflater().inflate(R.layout.community_mp_fragment_approval_list_cell, parent, false);

            TextView applicantName = (TextView) row.findViewById(R.id.friend_request_name);
            applicantName.setText(result.get(position).getApplicantName());
            setTextSizeWithText(applicantName, getActivity());

            ImageView friend_request_profile_pic = (ImageView) row.findViewById(R.id.friend_request_profile_pic);
            mDownloadImageController.LoadImage(result.get(position).getApplicantIcon(), friend_request_profile_pic);

            ImageView friend_request_accept = (ImageView) row.findViewById(R.id.friend_request_accept);
            friend_request_accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stores the applicant in the shared field that approveJoinGroup reads. A
                    // second tap before the first response arrives overwrites it.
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

    class UpdateRemainedTimeThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // Needs at least one challenger result. An empty or missing list throws here, the
                // outer catch takes it, and the thread ends without sending any message.
                Challenger.Result tempChallenger = challenger.result.get(0);
                Logger.log("remainSecs  " + remainSecs);
                // One tick per loop: each pass publishes days, hours and minutes to mHandler,
                // decrements remainSecs by one and sleeps for about a second, so the display
                // counts down in real time. remainSecs is a shared field that CountdownTimeThread
                // also decrements, so running both at once makes it fall twice as fast.
                while (remainSecs > 0) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Calendar c = Calendar.getInstance();
                        c.setTime(format.parse(tempChallenger.getMissionEndDate()+" 00:00:00"));
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        new Date(c.getTimeInMillis());

                        Date current = Calendar.getInstance().getTime();
                        String currentStr = format.format(current);
                        // Formatting and parsing again drops the milliseconds. current is only
                        // used for the seconds written to the log.
                        current = format.parse(currentStr);
                        // Worked example: remainSecs 90061 gives totalMins 1501, days 1, hours
                        // (1501 - 1440) / 60 = 1 and mins 1501 - 1440 - 60 = 1. Leftover seconds
                        // are dropped, so the minutes value only changes every 60 ticks.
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
                    Thread.sleep(1000);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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
                        // Same breakdown as in UpdateRemainedTimeThread: 3661 seconds gives 0
                        // days, 1 hour and 1 minute.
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
     * Waits half a second off the UI thread, then reloads the message list starting from
     * feedIDPreValue. The returned list is not used by onPostExecute.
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
            // stopCalucate suppresses the reload, for example when refreshing should no longer
            // happen after the delay.
            if (!stopCalucate) {
                pullToRefresh = true;
                getMessageListData(feedIDPreValue);
            }
        }
    }

    /**
     * A static adapter, so it holds no reference to the enclosing page. It creates and initialises
     * its own image loader.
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
            // null gives no rows. An empty list falls back to ArrayAdapter's own item count, which
            // is zero unless items were added through the ArrayAdapter methods.
            return completed_missions != null ? (completed_missions.size() > 0 ? completed_missions.size() : super.getCount()) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)convertView = LayoutInflater.from(getContext()).inflate(R.layout.challenge_mission_item, null);

            // Guards against positions counted by super.getCount() that have no entry in
            // completed_missions.
            if(completed_missions.size() > position)
            {
                CompletedMission.Result tempCompletedMission = completed_missions.get(position);
                ImageView cell_icon = (ImageView)convertView.findViewById(R.id.mission_icon);
                TextView cell_title = (TextView)convertView.findViewById(R.id.mission_title);
                TextView cell_name = (TextView)convertView.findViewById(R.id.mission_name);

                cell_title.setText(tempCompletedMission.getContent());
                // The content is set but hidden. Only the name line and the icon are shown.
                cell_title.setVisibility(View.GONE);
                // Hyphens in the start date become slashes, and the date is shown in parentheses
                // on a second line under the title.
                cell_name.setText(tempCompletedMission.getTitle()+"\n("+tempCompletedMission.getStartDate().replace("-","/")+")");
                mDownloadImageController.LoadImage(tempCompletedMission.getIcon(), cell_icon);
            }
            return convertView;
        }
    }

}
