/*
 * Shows a group that the user reached through a QR code, with its name and icon, and sends the
 * request to join it. The group fields and the referral id come in through the five-argument
 * constructor and survive re-creation through onSaveInstanceState and onCreate. onCreateView
 * inflates and binds the views, prepares a hidden progress dialog and loads the icon. Tapping join
 * calls sendJoinGroupResquest, which posts the group id, current user id and referral id, then
 * pops the back stack, logs out or shows a message depending on the reply. onDestroy closes the
 * dialog.
 */
package com.zenmeria.zxing;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.RequestForJoiningQRCode;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.RequestForJoiningQRCodeAPI;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.HashMap;

public class JoinGroupActivity extends BaseFragment implements OnClickListener {

    /**
     * Bound in findView; onCreateView loads the group icon into it.
     */
    ImageView proPic;
    String groupName = "";
    String groupIcon = "";
    String groupDescription = "";
    String groupId = "";
    /**
     * Referral id taken from the QR code; it is sent as referralsId with the join request and
     * saved under the key groupreferralsId.
     */
    String groupreferralsId = "";
    /**
     * btn_invited is bound in findView but btn_join_group only in onCreateView; a successful join
     * hides the join button and shows the invited one.
     */
    TextView tv_group_name, btn_invited, btn_join_group;
    private View v;
    private ProgressDialog loading;
    protected DownloadImageController mDownloadImageController;

    /**
     * Used when the system re-creates the fragment; the group's fields and the referrals id then
     * come back from the saved state in onCreate.
     */
    public JoinGroupActivity() {
    }

    /**
     * The qrCode argument is stored as the referral id; fields set here are kept across
     * re-creation only because onSaveInstanceState writes them out.
     */
    public JoinGroupActivity(String groupId, String qrCode, String groupName, String groupIcon, String groupDescription) {
        this.groupName = groupName;
        this.groupIcon = groupIcon;
        this.groupDescription = groupDescription;
        this.groupId = groupId;
        this.groupreferralsId = qrCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, so the constructor's values stand; on re-creation each field is
        // read back under the same key onSaveInstanceState used.
        if (savedInstanceState != null) {
            groupName = savedInstanceState.getString("groupName");
            groupIcon = savedInstanceState.getString("groupIcon");
            groupDescription = savedInstanceState.getString("groupDescription");
            groupId = savedInstanceState.getString("groupId");
            groupreferralsId = savedInstanceState.getString("groupreferralsId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here must match the one read back in onCreate, or that field returns wrong
        // after re-creation.
        outState.putString("groupName", groupName);
        outState.putString("groupIcon", groupIcon);
        outState.putString("groupDescription", groupDescription);
        outState.putString("groupId", groupId);
        outState.putString("groupreferralsId", groupreferralsId);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // findView reads from v, so the layout must be inflated first.
        v = inflater.inflate(R.layout.join_group, container, false);

        findView();

        mDownloadImageController = new DownloadImageController();
        mDownloadImageController.Init();

        // The dialog is built with a custom progress layout and hidden at once, so it already
        // exists before any request and onDestroy has something to close.
        loading = ProgressDialog.show(getActivity(), null, null);
        loading.setContentView(R.layout.progress_dialog);
        loading.setIndeterminate(true);
        loading.hide();

        reloadProfile();

        TextView btn_close = (TextView) v.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });

        btn_join_group = (TextView) v.findViewById(R.id.btn_join_group);
        btn_join_group.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so values restored in onCreate are the ones
                // sent.
                sendJoinGroupResquest(groupId, groupreferralsId);
            }
        });

        // tv_group_name and proPic are only set after findView has run above.
        tv_group_name.setText(groupName);

        mDownloadImageController.LoadImage(groupIcon, proPic);

        return v;
    }

    public void findView() {
        proPic = (ImageView) v.findViewById(R.id.profilePageProPic);
        tv_group_name = (TextView) v.findViewById(R.id.tv_group_name);
        btn_invited = (TextView) v.findViewById(R.id.btn_invited);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The listener is attached before getAPIData fires the request, so its callbacks are in place
     * for the reply.
     */
    public void sendJoinGroupResquest(String groupID, String referralsID) {

        showLoadingHUD();

        RequestForJoiningQRCodeAPI data = new RequestForJoiningQRCodeAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupID);
        // The user id comes from ApplicationController.userID at send time; this fragment does not
        // store it.
        params.put("userId", ApplicationController.userID);
        params.put("referralsId", referralsID);

        data.setParams(params);

        Logger.log("Kim send join group request params: " + params);

        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {

                Logger.log("join group request response:" + response);

                Gson gson = new Gson();
                RequestForJoiningQRCode result = gson.fromJson(response, RequestForJoiningQRCode.class);

                // A result of 1 means success. If the back stack has entries, everything up to and
                // including the entry named backFromGroupQR is popped. A toast confirms the
                // request, and the join button gives way to the invited label.
                if (result.getResult() == 1) {
                    if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getFragmentManager().popBackStack("backFromGroupQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    Toast.makeText(getActivity(), getString(R.string.group_send_request_success), Toast.LENGTH_SHORT).show();
                    btn_join_group.setVisibility(View.GONE);
                    btn_invited.setVisibility(View.VISIBLE);

                } else {

                    // Error code -7 logs the user out with the server message. -101 only shows the
                    // message and leaves the screen in place. Any other code shows the message
                    // and, when the stack has entries, pops back to and including backFromQR.
                    if (result.getErrorCode() == -7) {

                        LogoutActivity.logout(getActivity(), result.getErrorMessage());
                    }
                    else if (result.getErrorCode() == -101) {
                        Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        if (getActivity().getFragmentManager().getBackStackEntryCount() > 0)
                            getActivity().getFragmentManager().popBackStack("backFromQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    Logger.log(result.getErrorMessage());
                }
                // Runs after every parsed reply, success or error, so the loading indicator is
                // hidden in each branch.
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the indicator; no message is shown and the screen
                // stays open.
                hideLoadingHUD();
            }
        });

        data.getAPIData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // loading is null if onCreateView never ran; cancel and then dismiss close the dialog
        // together with the fragment.
        if (loading != null) {
            loading.cancel();
            loading.dismiss();
        }
    }

}
