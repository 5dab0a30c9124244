/*
 * Shows the signed-in user's profile screen: gender, height and weight, name, friend and group
 * counts, the chosen theme, a wristband icon, and a reactivation banner when the account is
 * suspended. onCreateView inflates the layout, binds the views, opens the preferences stored under
 * login.SHARE_PREF_KEY and wires the click handlers. onResume then either fetches the profile and
 * the friend counts from the server or, when offline, fills the views from values cached in those
 * preferences. Each successful fetch writes its fields back into the same preferences, so the
 * offline path shows whatever the last fetch stored. Theme and avatar changes are posted to
 * updateUserProfile.do through UploadFileAPIController.
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.jsonclass.Json_profile_receive;
import com.example.jsonclass.Json_profile_receive2nd;
import com.example.jsonclass.Json_profile_result;
import com.example.jsonclass.Json_profile_result2nd;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.ProfileAPI;
import com.elbetra.Network.ProfileFriendAPI;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.WristbandSDK.WristbandAppHelper;
import com.elbetra.model.UpdateResponse;
import com.elbetra.register.Register_varify2;
import com.elbetra.tool.NetworkManager;

import java.util.HashMap;

import ly.count.android.api.Countly;

/**
 * Most methods cast the host activity to MainActivity for the loading HUD and the side menu, so
 * this fragment expects to be hosted by it.
 */
public class Profile extends BaseFragment{

	/**
	 * Assigned in onCreateView; every other method reads it, so none of them may run before the
	 * view is created. It serves as the offline cache for profile fields and also carries the
	 * "fromProfile" flag.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Reused by both fetch callbacks, each of which calls edit() again before writing, so no
	 * pending edits carry over between them.
	 */
	private SharedPreferences.Editor PE;
	/**
	 * Friend and group count bar; it and reactivate_account_warpper are always toggled as a pair,
	 * one visible and one gone.
	 */
	private LinearLayout midBar;
	private RelativeLayout reactivate_account_warpper;
	private ImageView reactivateBtn;
	
	private ImageView settingBtn, proPic,wristband_icon;
	private ImageView theme1Pick, theme2Pick;
	private ImageButton profilePlant1,profilePlant2,profilePlant3,profilePlant4,profilePlant5;
	private ImageView profilePlantTick1,profilePlantTick2,profilePlantTick3,profilePlantTick4,profilePlantTick5;
	
	private ImageView profilePlantAvatar;
	
	private RelativeLayout theme1,theme2;
	private TextView profileInfo,profileName,profileFriendNum,profileGroupNum;
	private TextView theme1StateTxt,theme2StateTxt;
	/**
	 * Created and initialised in onCreateView; loads the profile picture path into proPic.
	 */
	protected DownloadImageController mDownloadImageController;
	/**
	 * Created in onCreateView and stopped and cleared in onDestroyView.
	 */
	private RequestQueue mQueue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Sends the chosen index as the "avatar" form field. Success needs both errorCode 0 and result
	 * 1; any other answer shows the server's error message. Preferences are not touched here, so
	 * the cached "avatar" value only changes on the next getProfileData.
	 */
	private void updateAvatar(int index){		

		UploadFileAPIController up=new UploadFileAPIController(GsonConstant.DOMAIN+"updateUserProfile.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				// The callback can arrive after the fragment is detached, so toasts are only shown
				// while an activity is still attached.
				Activity activity = getActivity();
				Gson gson = new Gson();
				UpdateResponse j =gson.fromJson(response, UpdateResponse.class);
				if(j.getErrorCode()==0&&j.getResult()==1){
					if(activity!=null)
						Toast.makeText(getActivity(),R.string.updated,Toast.LENGTH_SHORT).show();
				}else{
					if(activity!=null)
						Toast.makeText(getActivity(),j.getErrorMessage(),Toast.LENGTH_SHORT).show();				
				}
			}

			@Override
			public void onErrorResponse(Exception error) {
				if(getActivity()!=null)
					Toast.makeText(getActivity(),R.string.server_error,Toast.LENGTH_SHORT).show();
			}

		});
		up.addParam("avatar", index+"");
		up.upload(getActivity());
	
	}
	private void profilePlantChooser(int num){
	}
	
	/**
	 * Offline fallback that rebuilds the whole screen purely from cached preference values written
	 * by getProfileData and getProfileFriendData.
	 */
	public void getLocalData(){
		// "is_activated" is stored as accStatus != 0; its default of false means a profile that
		// was never fetched shows the reactivation banner.
		if (sharedPref.getBoolean("is_activated", false)==false) {

			midBar.setVisibility(View.GONE);
			reactivate_account_warpper.setVisibility(View.VISIBLE);
		}
		else{
			midBar.setVisibility(View.VISIBLE);
			reactivate_account_warpper.setVisibility(View.GONE);
		}
		
		// This path reads the stored IDT mode, while getProfileData asks the helper for the
		// real-time value.
		WristbandAppHelper mWristbandAppHelper=new WristbandAppHelper(getActivity());
		boolean isWristband=mWristbandAppHelper.getWristbandIsIDTMode();
		if(isWristband==false)
			wristband_icon.setVisibility(View.GONE);
		else
			wristband_icon.setVisibility(View.VISIBLE);		
		
		// Builds "gender / height / weight". Each unit preference picks both the format string and
		// whether the value is converted: with height "170" and unit "cm", "170" goes into
		// profile_height; with any other unit it goes through ProfileSetting.cmToFeet(170). Height
		// is parsed with Integer.parseInt, so a non-numeric cached height throws when the unit is
		// not cm. A missing value shows "0", and any gender other than "M" shows the female label.
		profileInfo.setText(
			(sharedPref.getString("gender", "M").equals("M")?
				getResources().getString(R.string.profile_male):
				getResources().getString(R.string.profile_female)) +
			" / "	+						
			getResources().getString(	(sharedPref.getString("userHeightUnit", "cm").equals("cm"))
									   	?R.string.profile_height
									   	:R.string.profile_height_feet ,									   	
				(sharedPref.getString("height", "").equals(""))
				? "0"
				:	(sharedPref.getString("userHeightUnit", "cm").equals("cm"))
				    ?sharedPref.getString("height", "0")
				    :ProfileSetting.cmToFeet(Integer.parseInt(sharedPref.getString("height", "0")))) +
			" / " +
			getResources().getString(	(sharedPref.getString("userWeightUnit", "kg").equals("kg"))
										?R.string.profile_weight
										:R.string.profile_weight_lbs,
			 							
			(sharedPref.getString("weight", "").equals(""))
			? "0"
			:	(sharedPref.getString("userWeightUnit", "kg").equals("kg"))
			    ?sharedPref.getString("weight", "0")
			    :ProfileSetting.kgToLbs(sharedPref.getString("weight", "0"))));
		
		profileName.setText(sharedPref.getString("username", ""));
		setUserTheme(sharedPref.getInt("userTheme", 0));
		profilePlantChooser(sharedPref.getInt("avatar", 0));
		// The counts show "-" until getProfileFriendData has cached them.
		profileFriendNum.setText(getResources().getString(R.string.profile_friend_num, 
				sharedPref.getString("userFriendNum", "-")));
		profileGroupNum.setText(getResources().getString(R.string.profile_group_num, 
				sharedPref.getString("userGroupNum", "-")));
		// The picture is only loaded when a path is cached; the side menu is also told to reload
		// so its profile header matches.
		if(sharedPref.getString("userIcon", "").equals("")==false){
			Log.d("proPicPath", sharedPref.getString("userIcon", "")+" "+100+" "+100);
			mDownloadImageController.LoadImage(sharedPref.getString("userIcon", ""),proPic);
			MainActivity act=((MainActivity) getActivity());			
			act.getResideMenu().reloadProfile();
		}		
	}
	/**
	 * Clears "fromProfile", which the reactivate button sets before opening Register_varify2, so
	 * coming back here resets it. Online it starts two requests, each showing the loading HUD and
	 * hiding it on its own response.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sharedPref2 = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);		
		SharedPreferences.Editor ED= sharedPref2.edit(); 
		ED.putBoolean("fromProfile", false);
		ED.commit();
		
		if(NetworkManager.hasInternetConnected(getActivity())){
			getProfileData();	
			getProfileFriendData();
		}else{
			getLocalData();
		}
		Log.d("Profile", "On resume function");		
	}
	
	/**
	 * Opening settings hides this fragment instead of replacing it, so onResume does not run on
	 * return; becoming visible refetches the profile so edits made there appear. Friend counts are
	 * not refreshed here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("Profile", "On hidden changed function");
		if(hidden==false){
			getProfileData();		
		}
		
	}
	
	/**
	 * Id 0 marks the first theme chosen and 1 the second; any other id leaves both as they were.
	 * The unselected toggle gets the download image but is made invisible.
	 */
	private void setUserTheme(int themeId)
	{
		if(themeId==0)
		{
			theme1Pick.setImageResource(R.drawable.profile_theme_pic_tick);
			theme2Pick.setImageResource(R.drawable.profile_theme_pic_download);
			theme1StateTxt.setText(getResources().getString(R.string.choosen));
			theme2StateTxt.setText(getResources().getString(R.string.download));
			theme1Pick.setVisibility(View.VISIBLE);
			theme2Pick.setVisibility(View.INVISIBLE);
		}else
		if(themeId==1)
		{
			theme2Pick.setImageResource(R.drawable.profile_theme_pic_tick);
			theme1Pick.setImageResource(R.drawable.profile_theme_pic_download);
			theme2StateTxt.setText(getResources().getString(R.string.choosen));
			theme1StateTxt.setText(getResources().getString(R.string.download));
			theme2Pick.setVisibility(View.VISIBLE);
			theme1Pick.setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	/**
	 * Fetches the profile with lang, device and deviceVerNum, updates every field on screen and
	 * caches the result for getLocalData.
	 */
	public void getProfileData(){
		((MainActivity)getActivity()).showLoadingHUD();
		ProfileAPI profileData = new ProfileAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);
		params.put("device", GsonConstant.Device+"");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		profileData.setParams(params);
		profileData.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				// Views and getResources need an attached fragment, so a late response is dropped;
				// the HUD is not hidden in that case.
				if(!isAdded()){
					Log.e("Kovan", "getProfileData isAdded == false");
					return;
				}
				Log.d("server response", response.toString());
				Gson g = new Gson();				
				Json_profile_receive j =g.fromJson(response.toString(), Json_profile_receive.class);									
				Log.d("response parse error", j.getErrorCode()+"  ");
				if(j.getErrorCode()==0){
					
					Json_profile_result result = j.getResultInfo();
					// A null gender becomes "" so the equals("F") check below cannot throw; an
					// empty gender is then shown as male.
					if(result.getGender()==null)
						result.setGender("");
					
					/**
					 * accStatus值为1时，帐号为正常账号，有头像信息，和好友信息的中间bar。
					 * 为0时，帐号那两行字，表示账号被停用，显示恢复帐号的图片，点击进入验证页面。
					 * */					
					if (result.getAccStatus()==0) {

						midBar.setVisibility(View.GONE);
						reactivate_account_warpper.setVisibility(View.VISIBLE);
					}
					else{
						midBar.setVisibility(View.VISIBLE);
						reactivate_account_warpper.setVisibility(View.GONE);
					}
					
					// The server's isBrand sets the icon first, but the helper's real-time answer
					// just below overrides it, so the helper decides what is shown.
					Log.e("get Wristband",result.getIsBrand()+"");				
					if(result.getIsBrand()==0)
						wristband_icon.setVisibility(View.GONE);
					else
						wristband_icon.setVisibility(View.VISIBLE);
					
					WristbandAppHelper mWristbandAppHelper=new WristbandAppHelper(getActivity());
					boolean isWristband=mWristbandAppHelper.getWristbandIsIDTModeRealTime();
					if(isWristband==false)						
						wristband_icon.setVisibility(View.GONE);
					else
						wristband_icon.setVisibility(View.VISIBLE);	
										
					
					
					// Same layout as in getLocalData, but the values come from the server: a null
					// or empty height or weight shows "0", and only gender "F" gives the female
					// label.
					profileInfo.setText(
						(result.getGender().equals("F")?
						getResources().getString(R.string.profile_female):
						getResources().getString(R.string.profile_male)) +
					" / "	+						
					getResources().getString(	(sharedPref.getString("userHeightUnit", "cm").equals("cm"))?
																	R.string.profile_height:
																	R.string.profile_height_feet,
				 							
					((result.getHeight()==null)|| result.getHeight().toString().equals("")) 
					? "0"
					:	(sharedPref.getString("userHeightUnit", "cm").equals("cm"))
					    ?result.getHeight()
					    :ProfileSetting.cmToFeet(Integer.parseInt(result.getHeight()))) +
					" / " +
					getResources().getString(	(sharedPref.getString("userWeightUnit", "kg").equals("kg"))?
									 				R.string.profile_weight:
									 				R.string.profile_weight_lbs,
					 							
					(result.getWeight()==null|| result.getWeight().toString().equals("")) 
					? "0"
					:	(sharedPref.getString("userWeightUnit", "kg").equals("kg"))
					    ?result.getWeight()
					    :ProfileSetting.kgToLbs(result.getWeight())));
					
					profileName.setText(result.getUserName()==null?"":result.getUserName()+"");
					// Every field read by getLocalData is cached here. The email and picture path
					// are dereferenced, so the response must carry them, even as empty strings.
					PE = sharedPref.edit(); 
					PE.putString("username", result.getUserName());				
					PE.putString("birthday", result.getBirthday());					
					PE.putString("height", result.getHeight());					
					PE.putString("weight", result.getWeight());					
					PE.putString("gender", result.getGender());
					PE.putString("userIcon", result.getProPicPath());
					PE.putString("userEmail", result.getEmail());
					PE.putString("userPhone", result.getMobile());
					PE.putInt("userTheme", result.getThemeId());
					PE.putBoolean("isEmail",!result.getEmail().toString().equals(""));
					PE.putInt("avatar", result.getAvatar());
					PE.putBoolean("is_activated",result.getAccStatus()!=0);
					// commit writes synchronously, so the cache is complete before the callback
					// continues.
					PE.commit(); 
					setUserTheme(result.getThemeId());
					profilePlantChooser(result.getAvatar());
					if(result.getProPicPath().equals("")==false){
						Log.d("proPicPath", result.getProPicPath()+" "+100+" "+100);
						mDownloadImageController.LoadImage(result.getProPicPath(),proPic);
						MainActivity act=((MainActivity) getActivity());						
						act.getResideMenu().reloadProfile();
					}
				}else{
					// On a server error code only its message is shown; the HUD is hidden after
					// either branch.
					Toast.makeText(getActivity(),j.getErrorMessage(),Toast.LENGTH_SHORT).show();
				}
				((MainActivity)getActivity()).hideLoadingHUD();
			}

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failure: the HUD and toast need an activity, so both are skipped
						// once detached.
						if(getActivity()!=null){
							((MainActivity)getActivity()).hideLoadingHUD();
							Toast.makeText(getActivity(),R.string.server_error,Toast.LENGTH_SHORT).show();
						}
					}

				});
				// Starts the request; the callbacks above run later, after this method has
				// returned.
				profileData.getAPIData();
			}	
	
		

	
	/**
	 * Separate request for friend and group counts, parsed as Json_profile_receive2nd and cached
	 * as strings under "userFriendNum" and "userGroupNum".
	 */
	public void getProfileFriendData(){
		((MainActivity)getActivity()).showLoadingHUD();
		ProfileFriendAPI profileData = new ProfileFriendAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);
		params.put("device", GsonConstant.Device+"");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		profileData.setParams(params);
		profileData.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				
				// A response that arrives after detaching is logged and ignored, without touching
				// the HUD.
				if(!isAdded()){
					Log.e("Kovan", "getProfileFriendData isAdded == false response = "+response);
				} else{
				
				
				Log.d("server response", response.toString());
				Gson g = new Gson();				
				Json_profile_receive2nd j =g.fromJson(response.toString(), Json_profile_receive2nd.class);									
				Log.d("response parse error", j.getErrorCode()+"  ");
				if(j.getErrorCode()==0){
					
					Json_profile_result2nd result = j.getResultInfo();
					
					profileFriendNum.setText(getResources().getString(R.string.profile_friend_num, result.getFriendsNum()));
					profileGroupNum.setText(getResources().getString(R.string.profile_group_num, result.getGroupNum()));
					PE = sharedPref.edit(); 
					PE.putString("userFriendNum", result.getFriendsNum());
					PE.putString("userGroupNum", result.getGroupNum());
					PE.commit(); 
					
					
					
				}else{
					if(getActivity()!=null)
					Toast.makeText(getActivity(),j.getErrorMessage(),Toast.LENGTH_SHORT).show();
				}
				((MainActivity)getActivity()).hideLoadingHUD();
				}
			}

					@Override
					public void onErrorResponse(VolleyError error) {
						if(getActivity()!=null){
							Toast.makeText(getActivity(),R.string.server_error,Toast.LENGTH_SHORT).show();
							((MainActivity)getActivity()).hideLoadingHUD();}
					}

				});
				profileData.getAPIData();
			}	
	
	/**
	 * The listener has already switched the theme on screen before this runs; "userTheme" is only
	 * stored once the server answers errorCode 0 and result 1, so after a failure the screen shows
	 * the new choice while the cache keeps the old one until the next fetch.
	 */
	public void updateTheme(int theme) {
		((MainActivity)getActivity()).showLoadingHUD();
		// Copied into a final local so the anonymous callback can capture it.
		final int themeId=theme;
		UploadFileAPIController up=new UploadFileAPIController(GsonConstant.DOMAIN+"updateUserProfile.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				if(!isAdded()){
					Log.e("Kovan", "getProfileFriendData isAdded == false response = "+response);
				} else{
					
				
			
				Gson gson = new Gson();
				UpdateResponse j =gson.fromJson(response, UpdateResponse.class);
				if(j.getErrorCode()==0&&j.getResult()==1){

					Toast.makeText(getActivity(),R.string.updated,Toast.LENGTH_SHORT).show();
					
					SharedPreferences.Editor PE = sharedPref.edit(); 
					PE.putInt("userTheme", themeId);
					PE.commit(); 
					((MainActivity)getActivity()).hideLoadingHUD();
				}else{
					Toast.makeText(getActivity(),j.getErrorMessage(),Toast.LENGTH_SHORT).show();
					((MainActivity)getActivity()).hideLoadingHUD();
				}
				}
			}

			@Override
			public void onErrorResponse(Exception error) {
				if(getActivity()!=null){
					((MainActivity)getActivity()).hideLoadingHUD();
					Toast.makeText(getActivity(),R.string.server_error,Toast.LENGTH_SHORT).show();}
			}

		});

		// The theme id is sent as a form field to the same endpoint used by updateAvatar.
		up.addParam("themeId", themeId+"");
		up.upload(getActivity());
	}
	/**
	 * When hosted by MainActivity and offline, a dialog offers to open the system Wi-Fi picker
	 * through the android.net.wifi.PICK_WIFI_NETWORK action; cancel just closes it. The layout is
	 * inflated either way.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

	    if (getActivity() instanceof MainActivity) {
			MainActivity act = ((MainActivity) getActivity());
			if (!act.hasInternetConnected()) {			
				Log.d("internet", "no internet connection");
				
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
				MyAlertDialog.setTitle(R.string.no_internet);
				
				DialogInterface.OnClickListener OkClick=
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
					}
				};
				MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
				MyAlertDialog.setNegativeButton(R.string.cancel, null);
				MyAlertDialog.show();
				
			}else{
				Log.d("internet", "internet connected");
			}
			act.hideActionBar();
		}
		mQueue = Volley.newRequestQueue(getActivity());
		if (getActivity() instanceof MainActivity) {
			MainActivity act = ((MainActivity) getActivity());
			act.hideActionBar();
		}
		
		View v = inflater.inflate(R.layout.profile, container, false);
		
		// The image loader must exist before the fetch callbacks call LoadImage.
		mDownloadImageController=new DownloadImageController();	
		mDownloadImageController.Init();
	
		profileInfo = (TextView)v.findViewById(R.id.profile_info);
		profileName = (TextView)v.findViewById(R.id.profile_name);		
		theme1StateTxt = (TextView)v.findViewById(R.id.profileFourThemeStateTxt);
		theme2StateTxt = (TextView)v.findViewById(R.id.profile24ThemeStateTxt);
		proPic = (ImageView)v.findViewById(R.id.profilePageProPic);
		theme1Pick = (ImageView)v.findViewById(R.id.themeFourPickToggle);
		theme2Pick = (ImageView)v.findViewById(R.id.theme24PickToggle);
		profileFriendNum = (TextView)v.findViewById(R.id.profileFriendsNum);
		profileGroupNum = (TextView)v.findViewById(R.id.profileGroupNum);
		reactivateBtn = (ImageView)v.findViewById(R.id.reactivateBtn);
		
		wristband_icon=(ImageView)v.findViewById(R.id.profile_wristband_icon);
		
		theme1=(RelativeLayout)v.findViewById(R.id.themeFourRelativelayout);
		theme2=(RelativeLayout)v.findViewById(R.id.theme24RelativeLayout);
		reactivate_account_warpper=(RelativeLayout)v.findViewById(R.id.profile_reactivate_account_wrapper);
		
		settingBtn = (ImageView)v.findViewById(R.id.profile_setting_icon);

		// Back opens the slider menu instead of popping a fragment.
		ImageView back = (ImageView)v.findViewById(R.id.backBtn);			
		
		midBar=(LinearLayout)v.findViewById(R.id.profile_fd_gp_num_wrapper_ly);
		
		back.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(getActivity() instanceof MainActivity){
					((MainActivity)getActivity()).showSliderMenu(true);
				}
			}
		});	
				
				
		
	    Context context = getActivity();	    
	    // The preference file is opened here, so getLocalData and the fetch callbacks rely on
	    // onCreateView having run first.
	    sharedPref = context.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		// One listener serves several views and tells them apart by comparing the clicked view
		// with the stored fields. Each branch runs only when NetworkManager.checkInternetConnected
		// succeeds.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharedPref.edit(); 
				// Hides this fragment and adds ProfileSetting into main_fragment on the back
				// stack; popping it shows this fragment again, which triggers
				// onHiddenChanged(false).
				if(v==settingBtn){
					if(NetworkManager.checkInternetConnected(getActivity()))
					getActivity().getFragmentManager().beginTransaction().hide(Profile.this).add(R.id.main_fragment, new ProfileSetting()).addToBackStack(null).commit();
				}else if(v==profilePlant1){
					if(NetworkManager.checkInternetConnected(getActivity())){
					profilePlantChooser(0);
					updateAvatar(0);}				
				}else if(v==profilePlant2){
					if(NetworkManager.checkInternetConnected(getActivity())){
					profilePlantChooser(1);
					updateAvatar(1);}				
				}else if(v==profilePlant3){
					if(NetworkManager.checkInternetConnected(getActivity())){
					profilePlantChooser(2);
					updateAvatar(2);}				
				}else if(v==profilePlant4){
					if(NetworkManager.checkInternetConnected(getActivity())){
					profilePlantChooser(3);
					updateAvatar(3);}				
				}else if(v==profilePlant5){
					if(NetworkManager.checkInternetConnected(getActivity())){
					profilePlantChooser(4);
					updateAvatar(4);}
				}else if(v==theme1){
					if(NetworkManager.checkInternetConnected(getActivity())){
					setUserTheme(0);
					updateTheme(0);
					}
				}else if(v==theme2){
					if(NetworkManager.checkInternetConnected(getActivity())){
					setUserTheme(1);
					updateTheme(1);
					}
				}
				else if(v==reactivateBtn){
					if(NetworkManager.checkInternetConnected(getActivity())){
						SharedPreferences sharedPref2 = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, 
															Context.MODE_PRIVATE);		
						SharedPreferences.Editor ED= sharedPref2.edit(); 
						ED.putBoolean("fromProfile", true);
						ED.commit();
						
						Intent i = new Intent(context, Register_varify2.class);					
						startActivity(i);	
					}
				}
				}
		};
		settingBtn.setOnClickListener(listener);
		reactivateBtn.setOnClickListener(listener);
		
		theme1.setOnClickListener(listener);
		theme2.setOnClickListener(listener);
		
	    return v;
	}
	/**
	 * Starts the Countly and EasyTracker sessions and records the "Profile_Home" screen through
	 * CGAConstant.
	 */
	public void onStart() {
		super.onStart();	
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		CGAConstant.setCountlyAndScreen("Profile_Home", getActivity());
	}
	/**
	 * Ends the analytics sessions started in onStart.
	 */
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	@Override
	public void onDestroyView() {
		// Stops the queue and drops the reference before the view is destroyed, so it is not kept
		// past the fragment's view.
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroyView();
	}
}
