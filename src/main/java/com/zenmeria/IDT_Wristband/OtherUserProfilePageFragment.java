/*
 * Shows another user's profile, fetched from the server, inside a fragment. newInstance stores the
 * target user id in the argument bundle. onCreateView binds every view, prepares the image
 * downloader and then starts getOtherUserProfile, which sends that id and parses the JSON reply
 * with Gson. On error code 0, displayOtherUserProfileData copies the result into the bound views.
 * The views and the image controller are fields set in onCreateView and read from the network
 * callback, so the fetch has to start only after they are assigned.
 */
package com.zenmeria.IDT_Wristband;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.GetOtherUserProfileAPI;
import com.zenmeria.model.OtherUserProfile;
import com.zenmeria.tool.NetworkManager;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.HashMap;

public class OtherUserProfilePageFragment extends BaseFragment {

    /**
     * Created and initialised in onCreateView before the fetch starts; displayOtherUserProfileData
     * uses it to load the avatar.
     */
    protected  DownloadImageController mDownloadImageController;
    ImageView profilePic;
    TextView  profileName;
    TextView  profileFdNum;
    TextView  profileGpNum;
    TextView userStep;
    TextView userCal;
    TextView userTime;
    TextView userDistance;


    ImageView profileWristband;
    ImageView profileAvatar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Factory for this fragment; getOtherUserProfile reads the id back from the arguments under
     * the same "userID" key, so a fragment built with the plain constructor has no arguments to
     * read.
     */
    public static OtherUserProfilePageFragment newInstance(String userID) {

        OtherUserProfilePageFragment fragment = new OtherUserProfilePageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("userID", userID);
        fragment.setArguments(arguments);
        return fragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.other_user_profile ,  container, false);


        // Init runs here, ahead of the fetch at the end of this method, because the response
        // callback loads the avatar through this controller.
        mDownloadImageController = new DownloadImageController();
        mDownloadImageController.Init();
        profilePic = (ImageView)v.findViewById(R.id.profilePageProPic);
        profileName = (TextView)v.findViewById(R.id.profile_name);
        profileFdNum = (TextView)v.findViewById(R.id.profileFriendsNum);
        profileGpNum = (TextView)v.findViewById(R.id.profileGroupNum);
        userStep = (TextView)v.findViewById(R.id.tv_step);
        userCal = (TextView)v.findViewById(R.id.tv_cal);
        userTime = (TextView)v.findViewById(R.id.tv_time);
        userDistance = (TextView)v.findViewById(R.id.tv_distance);
        profileWristband = (ImageView)v.findViewById(R.id.profile_wristband);

        // The connectivity check runs only when isMainActivity() is true; the profile fetch below
        // runs either way.
        if (isMainActivity()) {
            NetworkManager.checkInternetConnected(getActivity());
        }
        final ImageView back = (ImageView) v.findViewById(R.id.backBtn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous screen by popping the activity's fragment back stack.
                getActivity().getFragmentManager().popBackStack();
            }
        });




        // Called last so that every field the response callback writes to is already bound.
        getOtherUserProfile();

        return v;
    }


    /*
     *   fetch the other user's profile and display it
     * */
    private void getOtherUserProfile() {

        // Both callbacks hide the HUD. Any new exit path added to onResponse must hide it too, or
        // the HUD stays up; a response that arrives after the fragment is detached is dropped.
        showLoadingHUD();
        GetOtherUserProfileAPI api = new GetOtherUserProfileAPI(getActivity());

        HashMap<String, String> params = new HashMap<String, String>();
        // The id stored by newInstance under "userID" is sent to the server under the key
        // "targetUserId".
        params.put("targetUserId", getArguments().getString("userID"));      // Get the user ID
        api.setParams(params);


        api.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log("other user profile response:" + response);
                if (!isAdded()) {
                    return;
                }

                Gson gson = new Gson();
                OtherUserProfile result = gson.fromJson(response, OtherUserProfile.class);

                int errorCode = result.getErrorCode();
                Logger.log("Result code: ");

                // Error code 0 means success; -7 also starts a logout with the server's message;
                // any other code is only logged. Every branch ends at the hideLoadingHUD call
                // below.
                if (errorCode == 0) {
                    OtherUserProfile.Result data = result.getResult();
                    displayOtherUserProfileData(data);

                } else {
                    if (errorCode == -7) {
                        LogoutActivity.logout(getActivity(),result.getErrorMessage());
                    }
                    Logger.log(result.getErrorMessage());
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }
        });

        // Sends the request last, once the params and the callback have both been set.
        api.getAPIData();

    }


    /*
     *   display json data to app
     * */
    public void displayOtherUserProfileData(OtherUserProfile.Result result){
        profileName.setText("" + result.getUserName());
        profileFdNum.setText(getResources().getString(R.string.profile_friend_num, result.getFriendsNum()));
        profileGpNum.setText(getResources().getString(R.string.profile_group_num, result.getGroupNum()));
        userStep.setText(""+result.getSteps()); // Step
        userCal.setText(""+result.getCalories()); // Calories
        userTime.setText("" + result.getHours()); // Hour
        userDistance.setText("" + result.getKilometers()); // Kilometers

        // The avatar comes from the result's icon value and is loaded into profilePic by the
        // controller set up in onCreateView.
        mDownloadImageController.LoadImage(result.getIcon(), profilePic);


        // Hide the wristband icon
        profileWristband.setVisibility(View.INVISIBLE);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen name "Friend_Profile" each time the fragment starts.
        CGAConstant.setCountlyAndScreen("Friend_Profile", getActivity());
    }
}
