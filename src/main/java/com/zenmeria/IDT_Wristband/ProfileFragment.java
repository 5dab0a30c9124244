/*
 * Shows the user's profile screen: the gender, height and weight line, the name, friend and group
 * counts, the photo, the theme choice, the wristband icon, and the guest or reactivation banners.
 * onCreateView binds the views and one shared click listener. onResume subscribes to UserStore and
 * draws cached values from shared preferences through getLocalData. When online it then fetches
 * the profile and friend counts; their responses redraw the views, write the values back to
 * preferences and dispatch an UPDATE action to the store. Store notifications reach
 * onStateChanged, which checks a saved snapshot and switches between the guest, unactivated and
 * activated layouts.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cedarsoftware.util.DeepEquals;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.ProfileAPI;
import com.zenmeria.Network.ProfileFriendAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.register.RegisterReVerify;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.walking.sdk.DeviceType;
import com.crashlytics.android.Crashlytics;
import com.example.jsonclass.Json_profile_receive;
import com.example.jsonclass.Json_profile_receive2nd;
import com.example.jsonclass.Json_profile_result;
import com.example.jsonclass.Json_profile_result2nd;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.Store;
import com.ralbero.flux.store.UserStore;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.UnitConverter;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements Store.StateChangeListener {

    /**
     * Snapshot of the store state last applied to the views, keyed by store name. onCreateView
     * replaces it with an empty object, so the first comparison after a new view runs against no
     * saved UserStore.
     */
    private JSONObject _state = new JSONObject();

    @Override
    protected JSONObject getStateFromStore() {
        // Adds the result of UserStore.clone() under the store's name to the base state, so the
        // snapshot holds that object and not the singleton itself.
        JSONObject state = super.getStateFromStore();
        try {
            // putOpt skips the entry when the value is null, so the state then holds only the base
            // entries.
            state.putOpt(UserStore.instance().getStoreName(), UserStore.instance().clone());
        } catch (JSONException e) {
            Logger.error(e);
        }
        return state;
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        // Cheap guard: the layout is reconsidered only when the whole state differs structurally
        // from the snapshot, so repeated notifications with unchanged data do nothing.
        if(!DeepEquals.deepEquals(_state, getStateFromStore())) {
            compareUserStore();
        }
    }

    private void compareUserStore() {
        // Null when _state was just reset in onCreateView, because nothing has been stored under
        // the store name yet.
        UserStore currentStore = (UserStore) _state.opt(UserStore.instance().getStoreName());
        UserStore latestStore = UserStore.instance().clone();
        if(!UserStore.equals(currentStore, latestStore)) {

            // Guest layout: settings and the profile line become INVISIBLE, which keeps their
            // space in the layout; the counts bar and the reactivation banner are removed with
            // GONE; the register prompt is shown.
            if(latestStore.isGuest()){
                if(settingBtn!=null) settingBtn.setVisibility(View.INVISIBLE);
                midBar.setVisibility(View.GONE);
                guest_register_account_wrapper.setVisibility(View.VISIBLE);
                reactivate_account_warpper.setVisibility(View.GONE);
                profileInfo.setVisibility(View.INVISIBLE);
            }else{
                if(settingBtn!=null) settingBtn.setVisibility(View.VISIBLE);
                guest_register_account_wrapper.setVisibility(View.GONE);
                // "is_activated" is written by getProfileData as accStatus != 0. The default of
                // false means a non-guest sees the reactivation banner until a server response has
                // been cached.
                if(!sharedPref.getBoolean("is_activated", false)){
                    midBar.setVisibility(View.GONE);
                    reactivate_account_warpper.setVisibility(View.VISIBLE);
                }else{
                    midBar.setVisibility(View.VISIBLE);
                    reactivate_account_warpper.setVisibility(View.GONE);
                }
                profileInfo.setVisibility(View.VISIBLE);
            }

            try {
                // The snapshot is only replaced after the views match latestStore, so the next
                // change is compared against what is on screen.
                _state.put(UserStore.instance().getStoreName(), latestStore);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    private TextView profileInfo;
    private TextView profileName;
    private TextView theme1StateTxt;
    private TextView theme2StateTxt;
    private ImageView proPic;
    private ImageView theme1Pick;
    private ImageView theme2Pick;
    private ImageButton profilePlant1;
    private ImageButton profilePlant2;
    private ImageButton profilePlant3;
    private ImageButton profilePlant4;
    private ImageButton profilePlant5;


    private TextView profileFriendNum;
    private TextView profileGroupNum;
    private ImageView reactivateBtn;
    private ImageView guestRegisterBtn;
    /**
     * Assigned in onCreateView. getLocalData and the server callbacks read it, so they must run
     * after the view has been created; onResume meets that order.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor PE;
    protected DownloadImageController mDownloadImageController;
    private ImageView profilePlantTick1;
    private ImageView profilePlantTick2;
    private ImageView profilePlantTick3;
    private ImageView profilePlantTick4;
    private ImageView profilePlantTick5;

    private ImageView profilePlantAvatar;
    private RelativeLayout theme1;
    private RelativeLayout theme2;
    private RequestQueue mQueue;
    private RelativeLayout reactivate_account_warpper;
    private RelativeLayout guest_register_account_wrapper;
    private ImageView settingBtn;
    private LinearLayout midBar;
    private ImageView wristband_icon;

    /**
     * Sends the chosen avatar index, 0 to 4 from the click listener, as the "avatar" parameter to
     * updateUserProfile.do. The "updated" toast appears only when errorCode is 0 and result is 1;
     * any other reply shows the server's error message.
     */
    private void updateAvatar(int position) {
        final WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "updateUserProfile.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String response) {
                // The activity is read once and checked before each toast, because the reply can
                // arrive after the fragment has left its activity.
                Activity a = getActivity();
                Gson gson = new Gson();
                UpdateResponse j = gson.fromJson(response, UpdateResponse.class);
                if (j.getErrorCode() == 0) {

                    if (j.getResult() == 1) {
                        if(a != null){
                            Toast.makeText(getActivity(), R.string.updated, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(a != null){
                            Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }else{
                    if(a != null){
                        Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                try {
                    // A connection timeout gets its own message; every other failure shows the
                    // generic server error. Any exception raised while showing the toast is caught
                    // and logged.
                    if (error instanceof ConnectTimeoutException) {
                        Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }

            }
        });
        up.addParam("avatar", "" + position);
        up.execute(getActivity());
    }

    private void profilePlantChooser(int plantNum) {

    }

    /**
     * Draws the profile from values cached in shared preferences. It runs alone when offline and
     * before the server calls when online, so the screen is filled before network data arrives.
     */
    public void getLocalData() {
        if(!UserStore.instance().isGuest()){
            if(!sharedPref.getBoolean("is_activated", false)){
                midBar.setVisibility(View.GONE);
                reactivate_account_warpper.setVisibility(View.VISIBLE);
            }else{
                midBar.setVisibility(View.VISIBLE);
                reactivate_account_warpper.setVisibility(View.GONE);
            }
        }

        // Uses the helper's stored IDT-mode flag; the server path uses the real-time check
        // instead.
        WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(getActivity());
        boolean isWristband = mWristbandAppHelper.getWristbandIsIDTMode();

        if(!isWristband){
            wristband_icon.setVisibility(View.GONE);
        }else{
            updateWristbandImageByType(); //set to  IDT img /  Qi img
            wristband_icon.setVisibility(View.VISIBLE);
        }


        // Builds "gender / height / weight". Example: gender "M", unit "cm", height "170", weight
        // "60" gives the male string, profile_height formatted with "170", and profile_weight
        // formatted with the rounded "60". If the height unit is not "cm", the height is converted
        // with cmToFeet and must parse as an integer, otherwise parseInt throws. An empty height
        // or weight shows "0".
        profileInfo.setText(
                (sharedPref.getString("gender", "M").equals("M") ? getResources().getString(R.string.profile_male) : getResources().getString(R.string.profile_female)) + " / "
                        + getResources().getString(sharedPref.getString("userHeightUnit", "cm").equals("cm") ? R.string.profile_height : R.string.profile_height_feet
                        , sharedPref.getString("height", "").equals("") ? "0" : (sharedPref.getString("userHeightUnit", "cm").equals("cm")) ? sharedPref.getString("height", "0") : UnitConverter.cmToFeet(Integer.parseInt(sharedPref.getString("height", "0")))) + " / "
                        + getResources().getString(sharedPref.getString("userWeightUnit", "kg").equals("kg") ? R.string.profile_weight : R.string.profile_weight_lbs
                        , sharedPref.getString("weight", "").equals("") ? "0" : (sharedPref.getString("userWeightUnit", "kg").equals("kg")) ? ProfileSettingFragment.roundingWeight(sharedPref.getString("weight", "0")) : UnitConverter.kgToLbs(sharedPref.getString("weight", "0"))));

        // Visual length counts each CJK ideograph as 2 and every other char as 1. For example, 5
        // ideographs plus 3 Latin letters give 13, which falls in the 10 to 19 band and selects
        // font_size_M.
        int textLength = getVisualLength(sharedPref.getString("username", ""));
        Logger.log(sharedPref.getString("username", ""));

        // The thresholds are checked from largest to smallest, so 31 or more gets the smallest
        // size. Below 10 the layout's own size is kept.
        if (textLength >= 31) {
            profileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.font_size_S));
        } else if (textLength >= 20) {
            profileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.font_size_MtS));
        } else if (textLength >= 10) {
            profileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.font_size_M));
        }

        profileName.setText(sharedPref.getString("username", ""));
        // Theme 0 is the default when nothing is cached; setUserTheme leaves the toggles untouched
        // for values other than 0 and 1.
        setUserTheme(sharedPref.getInt("userTheme", 0));
        profilePlantChooser(sharedPref.getInt("avatar", 0));
        // "-" is shown until getProfileFriendData has cached real counts.
        profileFriendNum.setText(getResources().getString(R.string.profile_friend_num, sharedPref.getString("userFriendNum", "-")));
        profileGroupNum.setText(getResources().getString(R.string.profile_group_num, sharedPref.getString("userGroupNum", "-")));

        // The photo is loaded only when a non-empty path is cached, and reloadProfile is called
        // after each load.
        if (!sharedPref.getString("userIcon", "").equals("")) {
            Logger.log("proPicPath " + sharedPref.getString("userIcon", "")
                    + " " + 100 + " " + 100);
            mDownloadImageController.LoadImage(sharedPref.getString("userIcon", ""), proPic);
            reloadProfile();
        }

    }

    /**
     * Returns 2 for a char in U+4E00 to U+9FBF, the CJK Unified Ideographs range, and 1 for
     * anything else. Whitespace trims to an empty string, does not match, and counts as 1.
     */
    public int getCharVisualLength(char c) {
        String s = Character.toString(c);
        if (s == null) {
            return 0;
        }
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
        Matcher cjkMatcher = pattern.matcher(s.trim());
        if (cjkMatcher.find()) {
            return 2;
        }
        return 1;
    }

    /**
     * Sums getCharVisualLength over the chars. An empty string gives 0; a null argument would
     * throw on toCharArray, which is why callers pass "" as the default.
     */
    public int getVisualLength(String strName) {
        char[] ch = strName.toCharArray();
        int occupyPosition = 0;
        for (int i = 0; i < ch.length; i++) {
            occupyPosition += getCharVisualLength(ch[i]);
        }

        return occupyPosition;
    }

    int heightUnit, weightUnit;

    /**
     * Subscribes to the store for as long as the fragment is resumed; onPause undoes this.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserStore.instance().subscribe(this);
        SharedPreferences sp = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor ED = sp.edit();
        // Clears "fromProfile", which the reactivate button sets to true before opening
        // RegisterReVerify, so the flag does not outlive the return to this screen.
        ED.putBoolean("fromProfile", false);
        ED.commit();
        // Cached data is drawn first in both branches. Online, the two requests follow and
        // overwrite the same views when they answer.
        if (NetworkManager.hasInternetConnected(getActivity())) {
            getLocalData();
            getProfileData();
            getProfileFriendData();
        } else {
            getLocalData();
        }
        Logger.log("On resume function");
        // Applies the current store state immediately instead of waiting for the next store
        // notification.
        onStateChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the subscribe in onResume, so no store callbacks touch the views while
        // paused.
        UserStore.instance().unsubscribe(this);
    }

    /**
     * The settings button hides this fragment rather than replacing it. When it is shown again,
     * only the profile is refetched so edits made in settings appear; the friend counts are not
     * reloaded here.
     */
    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        Logger.log("On hidden changed function");
        if (!hide) {
            getProfileData();
        }
    }

    /**
     * Theme 0 ticks the first card and labels the second "download"; theme 1 does the reverse.
     * Only the chosen card's toggle stays visible, and any other number changes nothing.
     */
    private void setUserTheme(int themeNum) {
        if (themeNum == 0) {
            theme1Pick.setImageResource(R.drawable.profile_theme_pic_tick
            );
            theme2Pick.setImageResource(R.drawable.profile_theme_pic_download
            );
            theme1StateTxt.setText(getResources().getString(R.string.choosen));
            theme2StateTxt.setText(getResources().getString(R.string.download));
            theme1Pick.setVisibility(View.VISIBLE);
            theme2Pick.setVisibility(View.INVISIBLE);
        } else if (themeNum == 1) {
            theme2Pick.setImageResource(R.drawable.profile_theme_pic_tick);
            theme1Pick.setImageResource(R.drawable.profile_theme_pic_download);
            theme2StateTxt.setText(getResources().getString(R.string.choosen));
            theme1StateTxt.setText(getResources().getString(R.string.download));
            theme2Pick.setVisibility(View.VISIBLE);
            theme1Pick.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the full profile with language, device and device version parameters. The success
     * path refreshes the views, caches every field in preferences and dispatches the result to the
     * store.
     */
    public void getProfileData() {
        showLoadingHUD();

        ProfileAPI profileData = new ProfileAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        profileData.setParams(params);
        profileData.setApiDataResponeInterface(new APIDataResponeInterface() {
            public void onResponse(String response) {
                // A reply for a fragment no longer added is only logged, since getResources and
                // the views are not usable once detached.
                if(!ProfileFragment.this.isAdded()){
                    Logger.log("getProfileData isAdded == false response = "+response);
                    return;
                }
                Logger.log("server response " + response.toString());
                Gson g = new Gson();
                Json_profile_receive j = g.fromJson(response.toString(), Json_profile_receive.class);
                Logger.log("response parse error " + j.getErrorCode() + "  ");

                if (j.getErrorCode() == 0) {
                    Json_profile_result result = j.getResultInfo();
                    // A null gender becomes "" so the later equals calls are safe. Anything other
                    // than "F" is shown as male.
                    if (result.getGender() == null) {
                        result.setGender("");
                    }
                    if (!UserStore.instance().isGuest()) {
                        // accStatus 0 means an unactivated account, which shows the reactivation
                        // banner in place of the counts bar; guests are left to compareUserStore.
                        if(result.getAccStatus() == 0){
                            midBar.setVisibility(View.GONE);
                            reactivate_account_warpper.setVisibility(View.VISIBLE);
                        }else{
                            midBar.setVisibility(View.VISIBLE);
                            reactivate_account_warpper.setVisibility(View.GONE);
                        }
                    }

                    Logger.log("get Wristband "+result.getIsBrand());

                    // isBrand sets the icon first, but the real-time helper check just below sets
                    // the final visibility and image.
                    if(result.getIsBrand() == 0 ){
                        wristband_icon.setVisibility(View.GONE);
                    }else{
                        wristband_icon.setVisibility(View.VISIBLE);
                    }

                    WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(getActivity());
                    boolean isWristband = mWristbandAppHelper.getWristbandIsIDTModeRealTime();

                    if(!isWristband){
                        wristband_icon.setVisibility(View.GONE);
                    }else{
                        updateWristbandImageByType(); //set to  IDT img /  Qi img
                        wristband_icon.setVisibility(View.VISIBLE);
                    }

                    // Unit codes from the server: 0 selects cm or kg and any other value selects
                    // feet or lbs. They are kept in fields for the settings fragment and cached as
                    // strings.
                    weightUnit = result.getWeightUnit();
                    heightUnit = result.getHeightUnit();

                    SharedPreferences.Editor PE = sharedPref.edit();
                    PE.putString("HeightUnit", String.valueOf(heightUnit));
                    PE.putString("WeightUnit", String.valueOf(weightUnit));
                    PE.commit();

                    // Same layout as in getLocalData, but driven by the numeric unit codes.
                    // Example: weightUnit 1 and weight "60" show kgToLbs("60"); weightUnit 0 shows
                    // roundingWeight("60").
                    profileInfo.setText(
                            (result.getGender().equals("F") ? getResources().getString(R.string.profile_female) : getResources().getString(R.string.profile_male)) + " / "
                                    + getResources().getString(heightUnit == 0 ? R.string.profile_height : R.string.profile_height_feet
                                    , (result.getHeight() == null || result.getHeight().toString().equals("")) ? "0" : (heightUnit == 0) ? result.getHeight() : UnitConverter.cmToFeet(Integer.parseInt(result.getHeight()))) + " / "
                                    + getResources().getString(weightUnit == 0 ? R.string.profile_weight : R.string.profile_weight_lbs
                                    , (result.getWeight() == null || result.getWeight().toString().equals("")) ? "0" : (weightUnit == 0) ? ProfileSettingFragment.roundingWeight(result.getWeight()) : UnitConverter.kgToLbs(result.getWeight())));

                    profileName.setText(result.getUserName() == null ? "" : (result.getUserName() + ""));
                    // Caches the profile under the keys getLocalData reads, so the next offline
                    // start shows these values. "is_activated" mirrors the accStatus check above.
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
                    PE.putBoolean("isEmail", !result.getEmail().toString().equals(""));
                    PE.putInt("avatar", result.getAvatar());
                    PE.putBoolean("is_activated", (result.getAccStatus()!=0));
                    PE.commit();
                    // The crash reporter is tagged with the global user id and the profile's user
                    // name.
                    Crashlytics.setUserIdentifier(ApplicationController.userID);
                    Crashlytics.setUserName(result.getUserName());
                    setUserTheme(result.getThemeId());

                    profilePlantChooser(result.getAvatar());
                    if (!result.getProPicPath().equals("")) {
                        Logger.log("proPicPath " + result.getProPicPath()
                                + " " + 100 + " " + 100);
                        mDownloadImageController.LoadImage(result.getProPicPath(), proPic);
                        reloadProfile();
                    }

                    // Sends the whole profile to the store as an UPDATE. Subscribed listeners,
                    // this fragment included, then get a change notification that runs
                    // compareUserStore.
                    Action action = new Action(Action.ActionType.UPDATE);
                    action.addData("UserStore_UserID", result.getUserId());
                    action.addData("UserStore_Email", result.getEmail());
                    action.addData("UserStore_Gender", result.getGender());
                    action.addData("UserStore_Icon", result.getProPicPath());
                    action.addData("UserStore_Height", result.getHeight());
                    action.addData("UserStore_Height_Unit", result.getHeightUnit());
                    action.addData("UserStore_Weight", result.getWeight());
                    action.addData("UserStore_Weight_Unit", result.getWeightUnit());
                    action.addData("UserStore_Mobile", result.getMobile());
                    action.addData("UserStore_Sns_ID", result.getSnsId());
                    action.addData("UserStore_User_Name", result.getUserName());
                    action.addData("UserStore_Session", result.getSession());
                    action.addData("UserStore_Birthdate", result.getBirthday());
                    action.addData("UserStore_Account_Status", result.getAccStatus());
                    action.addData("UserStore_Use_Wristband", result.getIsBrand());
                    action.addData("UserStore_Avatar", result.getAvatar());
                    action.addData("UserStore_Theme_ID", result.getThemeId());
                    Dispatcher.instance().dispatch(action);
                } else {
                    // A server-reported error shows its message. The loading HUD is hidden on both
                    // branches.
                    Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                hideLoadingHUD();
            }

            // Network failure: hides the HUD, then shows a timeout or generic message. Any
            // exception from showing the toast, such as after detachment, is logged instead of
            // thrown.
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
        profileData.getAPIData();
    }


    /**
     * Requests friend and group counts with the same parameters as getProfileData. It writes them
     * into the two count labels and caches them as strings for getLocalData.
     */
    public void getProfileFriendData() {
        showLoadingHUD();

        ProfileFriendAPI profileData = new ProfileFriendAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        profileData.setParams(params);
        profileData.setApiDataResponeInterface(new APIDataResponeInterface() {
            public void onResponse(String response) {
                // Same detachment guard as getProfileData; a late reply is only logged.
                if(!ProfileFragment.this.isAdded()){
                    Logger.log("getProfileFriendData isAdded == false response = "+response);
                    return;
                }
                Logger.log("server response" + response.toString());
                Gson g = new Gson();
                Json_profile_receive2nd j = g.fromJson(response.toString(),
                        Json_profile_receive2nd.class);
                Logger.log("response parse error" + j.getErrorCode() + "  ");

                if (j.getErrorCode() == 0) {
                    Json_profile_result2nd result = j.getResultInfo();
                    profileFriendNum.setText(getResources().getString(R.string.profile_friend_num,result.getFriendsNum()));
                    profileGroupNum.setText(getResources().getString(R.string.profile_group_num,result.getGroupNum()));
                    // Reuses the PE field for this edit, while getProfileData uses a local editor.
                    PE = sharedPref.edit();
                    PE.putString("userFriendNum", result.getFriendsNum());
                    PE.putString("userGroupNum", result.getGroupNum());
                    PE.commit();


                } else {
                    if(getActivity() != null){
                        Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                hideLoadingHUD();
            }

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
        profileData.getAPIData();
    }

    /**
     * Sends the theme id to updateUserProfile.do. The click listener has already switched the
     * toggles through setUserTheme, so this request only makes the change last.
     */
    public void updateTheme(final int themeId) {
        showLoadingHUD();
        final WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "updateUserProfile.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String response) {
                if(!ProfileFragment.this.isAdded()){
                    Logger.log("getProfileFriendData isAdded == false response = "+response);
                    return;
                }
                Gson gson = new Gson();
                UpdateResponse j = gson.fromJson(response, UpdateResponse.class);
                // Only a full success stores "userTheme". On failure the toast is the only
                // reaction, and the preference keeps the previous theme, which getLocalData
                // applies next time.
                if (j.getErrorCode() == 0 && j.getResult() == 1) {
                    Toast.makeText(getActivity(), R.string.updated, Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor PE = sharedPref.edit();
                    PE.putInt("userTheme", themeId);
                    PE.commit();
                    hideLoadingHUD();
                } else {
                    Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    hideLoadingHUD();

                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                try {
                    hideLoadingHUD();
                    if (error instanceof ConnectTimeoutException) {
                        Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }

            }
        });
        up.addParam("themeId", "" + themeId);
        up.execute(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears the snapshot so a recreated view is always compared against an empty state, never
        // against views that no longer exist.
        _state = new JSONObject();

        // The no-connection dialog appears only when hosted by the main activity. Its positive
        // button opens the system Wi-Fi picker through the "android.net.wifi.PICK_WIFI_NETWORK"
        // action.
        if(isMainActivity()){
            if (!hasInternetConnected()) {
                Logger.log("no internet connection");
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
                        getActivity());
                MyAlertDialog.setTitle(R.string.no_internet);
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                };
                MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                MyAlertDialog.setNegativeButton(R.string.cancel,null);
                MyAlertDialog.show();
            } else {
                Logger.log("internet connected");
            }
        }

        // This queue is stopped in onDestroyView; a new one is created each time the view is
        // rebuilt.
        mQueue = Volley.newRequestQueue(getActivity());
        View v = (View) inflater.inflate(R.layout.profile, container, false);

        // Init is called before any LoadImage call made by getLocalData or getProfileData.
        mDownloadImageController = new DownloadImageController();
        mDownloadImageController.Init();
        profileInfo = (TextView) v.findViewById(R.id.profile_info);
        profileName = (TextView) v.findViewById(R.id.profile_name);
        theme1StateTxt = (TextView) v.findViewById(R.id.profileFourThemeStateTxt);
        theme2StateTxt = (TextView) v.findViewById(R.id.profile24ThemeStateTxt);
        proPic = (ImageView) v.findViewById(R.id.profilePageProPic);
        theme1Pick = (ImageView) v.findViewById(R.id.themeFourPickToggle);
        theme2Pick = (ImageView) v.findViewById(R.id.theme24PickToggle);
        profileFriendNum = (TextView) v.findViewById(R.id.profileFriendsNum);
        profileGroupNum = (TextView) v.findViewById(R.id.profileGroupNum);
        reactivateBtn = (ImageView) v.findViewById(R.id.reactivateBtn);
        guestRegisterBtn = (ImageView) v.findViewById(R.id.guest_register_button);
        wristband_icon = (ImageView) v.findViewById(R.id.profile_wristband_icon);
        theme1 = (RelativeLayout) v.findViewById(R.id.themeFourRelativelayout);
        theme2 = (RelativeLayout) v.findViewById(R.id.theme24RelativeLayout);
        reactivate_account_warpper = (RelativeLayout) v.findViewById(R.id.profile_reactivate_account_wrapper);
        guest_register_account_wrapper = (RelativeLayout) v.findViewById(R.id.profile_guest_register_account_wrapper);
        settingBtn = (ImageView) v.findViewById(R.id.profile_setting_icon);
        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        midBar = (LinearLayout) v.findViewById(R.id.profile_fd_gp_num_wrapper_ly);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSliderMenu(true);
            }

        });
        final Context context = getActivity();
        // Assigned before the listener is built and before onResume, which every preference read
        // in this class depends on.
        sharedPref = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Activity.MODE_PRIVATE);
        // One listener serves every button and tells them apart by view identity. Apart from guest
        // registration, every action first requires a live connection.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                sharedPref.edit();
                if (v == settingBtn) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {

                        // Hides this fragment and adds the settings fragment on top, with a
                        // back-stack entry so Back returns here. heightUnit and weightUnit stay 0
                        // until getProfileData has succeeded.
                        getActivity().getFragmentManager().beginTransaction()
                                .hide(ProfileFragment.this).add(R.id.main_fragment,
                                new ProfileSettingFragment(heightUnit, weightUnit)).addToBackStack(null).commit();
                    }
                } else if (v == profilePlant1) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        profilePlantChooser(0);
                        updateAvatar(0);
                    }
                } else if (v == profilePlant2) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        profilePlantChooser(1);
                        updateAvatar(1);
                    }
                } else if (v == profilePlant3) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        profilePlantChooser(2);
                        updateAvatar(2);
                    }
                } else if (v == profilePlant4) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        profilePlantChooser(3);
                        updateAvatar(3);
                    }
                } else if (v == profilePlant5) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        profilePlantChooser(4);
                        updateAvatar(4);
                    }
                } else if (v == theme1) {
                    // The toggle changes locally first, then updateTheme sends the new id.
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        setUserTheme(0);
                        updateTheme(0);
                    }
                } else if (v == theme2) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        setUserTheme(1);
                        updateTheme(1);
                    }
                } else if (v == reactivateBtn) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        // Marks the flow as started from the profile before opening
                        // RegisterReVerify; onResume clears the mark on return.
                        SharedPreferences sp = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putBoolean("fromProfile", true);
                        ed.commit();

                        Intent i = new Intent(context, RegisterReVerify.class);
                        startActivity(i);
                    }
                } else if (v == guestRegisterBtn){
                    // Opens onboarding with "force_show" set. It is the one action here that does
                    // not check the connection.
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    intent.putExtra("force_show", true);
                    startActivity(intent);
                }


            }
        };
        // Only these five views get the shared listener.
        settingBtn.setOnClickListener(listener);
        reactivateBtn.setOnClickListener(listener);
        guestRegisterBtn.setOnClickListener(listener);
        theme1.setOnClickListener(listener);
        theme2.setOnClickListener(listener);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports "Profile_Home" as the current screen each time the fragment starts.
        CGAConstant.setCountlyAndScreen("Profile_Home",getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue created in onCreateView, so it does not keep running after the view is
        // gone.
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    /**
     * Picks the wristband drawable from the selected device type: IDT gets the IDT image, while
     * any other type, or null, gets the Qi image. It returns early while the fragment is not
     * visible, leaving the current image in place.
     */
    private void updateWristbandImageByType() {

        if(!isVisible()){
            return;
        }

        DeviceType deviceType = getSelectedDeviceType();

        if(deviceType != null && (deviceType.ordinal() == DeviceType.IDT.ordinal())){
            wristband_icon.setImageResource(R.drawable.profile_pic_wristband);
        }else{
            wristband_icon.setImageResource(R.drawable.profile_pic_qi_wristband);
        }
    }
}
