/*
 * Fragment that shows another user's profile. newInstance stores the user ID in the arguments.
 * onCreateView binds the views, hides the action bar and starts the profile request. The JSON
 * reply is parsed with Gson and written into the views, an error code of -7 logs the user out, and
 * onStart and onStop bracket the analytics session.
 */
package com.elbetra.IDT_Wristband;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.GetOtherUserProfileAPI;
import com.elbetra.model.OtherUserProfile;
import com.elbetra.tool.NetworkManager;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class OtherUserProfilePage extends BaseFragment {

	ImageView profilePic, profileAvatar;
	TextView profileName, profileFdNum, profileGpNum, userStep, userCal, userTime, userDistance;
	ImageView profileWristband;
	protected DownloadImageController mDownloadImageController;
	
	
	public OtherUserProfilePage(){}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * getOtherUserProfile reads "userID" from the arguments, so create the fragment through this
	 * factory. Arguments also survive when the fragment is recreated.
	 */
	public static OtherUserProfilePage newInstance(String userID) {
		OtherUserProfilePage fragment = new OtherUserProfilePage();
        Bundle args = new Bundle();
        args.putString("userID", userID);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout container
		View v = inflater.inflate(R.layout.other_user_profile, container, false);
		
		// Created before the request starts so displayOtherUserProfileData always has an image
		// loader to use.
		mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();
		profilePic = (ImageView) v.findViewById(R.id.profilePageProPic);
		profileName = (TextView) v.findViewById(R.id.profile_name);
		profileFdNum = (TextView) v.findViewById(R.id.profileFriendsNum);
		profileGpNum = (TextView) v.findViewById(R.id.profileGroupNum);
		userStep = (TextView) v.findViewById(R.id.tv_step);
		userCal = (TextView) v.findViewById(R.id.tv_cal);
		userTime = (TextView) v.findViewById(R.id.tv_time);
		userDistance = (TextView) v.findViewById(R.id.tv_distance);
		profileWristband = (ImageView) v.findViewById(R.id.profile_wristband);
		
		if (getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) getActivity();
			NetworkManager.checkInternetConnected(act);
			act.hideActionBar();
        }
		
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		// Called last because the response callback writes into every view bound above.
		getOtherUserProfile();
		
		
		return v;

    }
	
	/**
	 * Shows the loading HUD, sends targetUserId, and hides the HUD on both success and error, as
	 * long as the fragment is still attached.
	 */
	private void getOtherUserProfile(){
		((MainActivity)getActivity()).showLoadingHUD();
		GetOtherUserProfileAPI data = new GetOtherUserProfileAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		String targetUserId = getArguments().getString("userID");
		params.put("targetUserId", targetUserId);
		data.setParams(params);
		data.setApiDataResponeInterface(new APIDataResponeInterface(){

			public void onResponse(String response) {

				Log.d("Dev1","other user profile response:" + response);
				// The reply can arrive after the fragment has detached. Returning early then
				// avoids touching a null activity or the views.
				if (getActivity() == null) {
					return;
				}
				Gson gson = new Gson();
				
				OtherUserProfile result = gson.fromJson(response, OtherUserProfile.class); 
				Log.d("Otheruser","result code: "  );
				// 0 means success and fills the views; any other code only logs the message, apart
				// from the -7 logout.
				if(result.getErrorCode() == 0){
					displayOtherUserProfileData(result.getResult());
				}else{
					// -7: session no longer valid
					if(result.getErrorCode() == -7){
						Logout.logout(getActivity(), result.getErrorMessage());
					}
					Log.d("error",result.getErrorMessage());
				}
				((MainActivity)getActivity()).hideLoadingHUD();
			}

			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) {
					return;
				}
				((MainActivity)getActivity()).hideLoadingHUD();
			}
		});
		data.getAPIData();
	}
	
	
	/**
	 * Numbers are prefixed with "" so setText gets a string; an int would be taken as a resource
	 * ID. An isBrand of 0 hides the wristband icon with INVISIBLE, which keeps its layout space.
	 */
	public void displayOtherUserProfileData(OtherUserProfile.result userResult) {
		profileName.setText(""+userResult.getUserName());
		profileFdNum.setText(getResources().getString(R.string.profile_friend_num, userResult.getFriendsNum()));
		profileGpNum.setText(getResources().getString(R.string.profile_group_num, userResult.getGroupNum()));
		userStep.setText(""+userResult.getSteps());
		userCal.setText(""+userResult.getCalories());
		userTime.setText(""+userResult.getHours());
		userDistance.setText(""+userResult.getKilometers());
		mDownloadImageController.LoadImage(userResult.getIcon(), profilePic);
		
		if(userResult.getIsBrand() == 0){
			profileWristband.setVisibility(View.INVISIBLE);
		}else{
			profileWristband.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStart() {
	   super.onStart();
	   // Starts Countly and EasyTracker tracking here; onStop stops both, so the two calls must
	   // stay paired.
	   Countly.sharedInstance().onStart();
	   EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	   CGAConstant.setCountlyAndScreen("Friend_Profile",getActivity());
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   Countly.sharedInstance().onStop();
	   EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
}
