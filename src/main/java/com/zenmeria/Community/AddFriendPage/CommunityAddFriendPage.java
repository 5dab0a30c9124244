/*
 * Lets the user find friends to add through four tabs: Sina Weibo friends, phone-book contacts, a
 * nickname search and a QR scanner screen. All list tabs share one ExpandableListView and swap its
 * adapter. Every network tab first checks connectivity and offers the Wi-Fi settings when offline.
 * The Weibo path fetches friend ids from Weibo, sends them to the SNS friend-list API and merges
 * names and avatars back in. The contact path runs a CursorLoader, then LongOperation,
 * getContactFriendListData and LongOperationAn, each step reading the fields the previous one
 * wrote.
 */
package com.zenmeria.Community.AddFriendPage;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.miun.app.BaseFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.MainPage.Community;
import com.zenmeria.Community.MainPage.CommunityContactListData;
import com.zenmeria.Community.MainPage.CommunityContactListDataStruct;
import com.zenmeria.Community.MainPage.CommunitySearchHeHaData;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetContactFriendListAPI;
import com.zenmeria.Network.GetHeHaFriendAPI;
import com.zenmeria.Network.GetSnsFriendListAPI;
import com.zenmeria.Network.GetWeiboFriendsAPI;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.model.WeiboData;
import com.zenmeria.socialUtils.AccessTokenKeeper;
import com.zenmeria.zxing.CaptureActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references and data lists for every tab are plain fields shared across callbacks. A later
 * pipeline step reads what an earlier callback stored, so the call orders noted at each method
 * must be kept when moving code around.
 */
public class CommunityAddFriendPage extends BaseFragment {
    Context mContext;

    /**
     * Tag strings for the list view; onCreateView sets EXPTAGSOCIAL as the initial tag.
     */
    static final String EXPTAGSEARCH = "search";
    static final String EXPTAGSOCIAL = "social";
    static final String EXPTAGCONTACT = "contact";
    ExpandableListView expListView;
    CommunitySocialExpandableListAdapter listAdapter;

    /**
     * Groups and rows for the search and contact lists. Rows are keyed by each header's getKey(),
     * which is how the adapter pairs a group with its children.
     */
    List<CommunityAddFriendHeader> listDataHeader;
    HashMap<String, List> listDataChild;

    /**
     * Contact-tab results, split by the server into users with and without the app.
     * LongOperationAn fills both from one response and displaySocial reads them.
     */
    List<CommunityContactListData.CommunityContactListDataResponseResult> friendWithoutApp;
    List<CommunityContactListData.CommunityContactListDataResponseResult> friendWithApp;

    /**
     * Built by LongOperation. contactData has one entry per phone number, so a contact with two
     * numbers appears twice, while contactDataMap holds one ContactInfo per contact id.
     */
    List<CommunityContactListDataStruct> contactData;
    HashMap<String, ContactInfo> contactDataMap;

    private ImageView socialTab;
    private ImageView contactTab;
    private ImageView searchTab;
    private ImageView qrTab;
    String[] contactListData;

    /**
     * Drawable ids for a selected and an unselected tab icon. They are set in onCreateView before
     * any click can use them.
     */
    int press;
    int unpress;

    /**
     * Result of the nickname search, replaced on each response with error code 0.
     */
    List<CommunityContactListData.CommunityContactListDataResponseResult> searchResultData;
    /**
     * Weibo-tab results. Both are set to empty lists after a failed Weibo request or a non-zero
     * SNS error code, so the display step still has lists to size.
     */
    List<CommunityContactListData.CommunityContactListDataResponseResult> snsfriendWithoutApp;
    List<CommunityContactListData.CommunityContactListDataResponseResult> snsfriendWithApp;
    /**
     * Accumulates Weibo friend pages; cleared only when page 1 is requested.
     */
    private List<WeiboData> weiboData = new ArrayList<>();
    /**
     * Keyed by contact id; written by getContactDataFromPhoneNew and serialized by getJsonFormat.
     */
    HashMap<String, PhoneBookDetails> phoneBk = new HashMap<>();
    public ViewGroup sinaLayout;
    public ImageView sinabtnImageView;
    /**
     * Adapter and data for the Weibo tab, separate from listAdapter, which the search and contact
     * tabs use and reset.
     */
    CommunitySocialExpandableListAdapter snsListAdapter;
    List<CommunityAddFriendHeader> snsListDataHeaders;
    HashMap<String, List> snsListDataChild;
    RelativeLayout searchBar;
    RelativeLayout searchBar_contact;
    TextView search_tv;
    TextView search_tv_contact;
    View.OnClickListener listener;
    /**
     * Weibo token, reread from AccessTokenKeeper on every getWeiboFrineds call and used for the
     * uid and access_token query parameters.
     */
    public Oauth2AccessToken mAccessToken;
    /**
     * Handler bound to the looper of the thread that constructs the fragment.
     * getContactFriendListData posts to it because LongOperation calls that method from its worker
     * thread, and showLoadingHUD must not run there.
     */
    Handler showLoadingHUDHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            showLoadingHUD();
        }
    };

    /**
     * Expands every group of the adapter currently set and does nothing when none is set. It is
     * called right after setAdapter so the new groups show their rows without a tap.
     */
    private void ExplandAllItem() {
        if (this.expListView.getExpandableListAdapter() != null) {
            final int n = this.expListView.getExpandableListAdapter()
                    .getGroupCount();
            for (int i = 0; i < n; i++) {
                this.expListView.expandGroup(i);
            }
        }
    }

    /**
     * Searches users by the nickname typed in search_tv. On error code 0 the result replaces
     * searchResultData and is shown as one group. Code -7 logs the user out with the server's
     * message, and other codes are only logged. The HUD is hidden after every parsed response and
     * on a network error.
     */
    public void serachHeHa() {
        showLoadingHUD();
        GetHeHaFriendAPI feedData = new GetHeHaFriendAPI(getActivity());
        HashMap<String, String> params = new HashMap<>();

        // The lang, device and deviceVerNum parameters are sent the same way in
        // getContactFriendListData.
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", "" + GsonConstant.Device);
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("nickName", search_tv.getText().toString());

        feedData.setParams(params);
        feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("contact response:" + response);

                Gson gson = new Gson();

                // Gson maps the whole body onto CommunitySearchHeHaData; the error code decides
                // which branch runs.
                CommunitySearchHeHaData k = gson.fromJson(response, CommunitySearchHeHaData.class);

                if (k.getErrorCode() == 0) {
                    searchResultData = k.getResult();
                    displaySearchData();
                } else {
                    if (k.getErrorCode() == -7) {
                        LogoutActivity.logout(getActivity(), k.getErrorMessage());
                    }
                    Logger.log(k.getErrorMessage());
                }

                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }
        });
        feedData.getAPIData();
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        this.mContext = getActivity();

        // When isMainActivity() is true and there is no connection, a dialog warns once on
        // opening. Its positive button opens the system Wi-Fi picker through the PICK_WIFI_NETWORK
        // action, and cancel just closes it.
        if (isMainActivity()) {
            if (!this.hasInternetConnected()) {
                Logger.log("no internet connection");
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
            } else {
                Logger.log("internet connected");
            }
        }

        press = R.drawable.community_tab_green2;
        unpress = R.drawable.community_tab;

        // One listener serves all four tabs and the Weibo button, telling them apart by reference
        // equality with the view fields. Those fields must be assigned, as onCreateView does
        // below, before any click can arrive.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo button: after a successful binding, the login prompt gives way to the list
                // and page 1 is fetched only if no Weibo adapter exists yet. On a failed login the
                // prompt stays on screen.
                if (v == sinabtnImageView) {
                    CGAConstant.setCountlyAndEvent("Community", "button_press", "Friend_Add_Weibo", getActivity());

                    SocialManager.instance().requestLoginSinaWeiboBinding(getActivity(), new SocialManager.SocialManagerLoginListener() {

                        @Override
                        public void LoginSuccess(String msg) {
                            sinaLayout.setVisibility(View.GONE);
                            expListView.setVisibility(View.VISIBLE);
                            if (snsListAdapter == null) {
                                getWeiboFrineds(1);
                            }
                        }

                        @Override
                        public void LoginFailure(SocialManager.SocialLoginFailureType failureType) {
                        }
                    });
                } else if (v == socialTab) {
                    // Social tab: highlights itself, hides both search bars and drops the search
                    // and contact adapter. It then either shows the Weibo login prompt or reloads
                    // the Weibo friends.
                    CGAConstant.setCountlyAndEvent("Community", "button_press", "Friend_Add_SNS", getActivity());
                    listAdapter = null;
                    socialTab.setImageResource(press);
                    contactTab.setImageResource(unpress);
                    searchTab.setImageResource(unpress);
                    qrTab.setImageResource(unpress);
                    searchBar.setVisibility(View.GONE);
                    searchBar_contact.setVisibility(View.GONE);
                    if (!hasInternetConnected()) {
                        Logger.log("no internet connection");
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                        MyAlertDialog.setTitle(R.string.no_internet);
                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                startActivity(new Intent(
                                        "android.net.wifi.PICK_WIFI_NETWORK"));
                            }
                        };
                        MyAlertDialog.setPositiveButton(R.string.wifi_setting,
                                OkClick);
                        MyAlertDialog.setNegativeButton(R.string.cancel, null);
                        MyAlertDialog.show();
                    } else {
                        Logger.log("internet connected");
                        // With no bound Weibo account, the login prompt takes the list's place.
                        if (!SocialManager.instance().isSocialSinaAccLogin(getActivity())) {
                            sinaLayout.setVisibility(View.VISIBLE);
                            expListView.setVisibility(View.GONE);
                        } else {
                            sinaLayout.setVisibility(View.GONE);
                            expListView.setVisibility(View.VISIBLE);

                            // Clearing the adapter and the list before the null check sends this
                            // branch to getWeiboFrineds(1), so each visit to the tab refetches
                            // from the first page.
                            snsListAdapter = null;

                            expListView.setAdapter(snsListAdapter);
                            if (snsListAdapter == null) {
                                getWeiboFrineds(1);
                            } else {
                                displaySocialWithSNSAcc();
                            }
                        }
                    }
                } else if (v == contactTab) {
                    // Contacts tab: after the connectivity check, it asks the user to confirm that
                    // the contact list may be read. Confirming resets the contact state and starts
                    // the loader pipeline. Cancelling hides the list and both search bars.
                    CGAConstant.setCountlyAndEvent("Community", "button_press", "Friend_Add_Phone_Book", getActivity());
                    socialTab.setImageResource(unpress);
                    contactTab.setImageResource(press);
                    searchTab.setImageResource(unpress);
                    sinaLayout.setVisibility(View.GONE);
                    qrTab.setImageResource(unpress);
                    if (!hasInternetConnected()) {
                        Logger.log("no internet connection");
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                        MyAlertDialog.setTitle(R.string.no_internet);
                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                startActivity(new Intent(
                                        "android.net.wifi.PICK_WIFI_NETWORK"));
                            }
                        };
                        MyAlertDialog.setPositiveButton(R.string.wifi_setting,
                                OkClick);
                        MyAlertDialog.setNegativeButton(R.string.cancel, null);
                        MyAlertDialog.show();
                    } else {
                        Logger.log("internet connected");

                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(
                                        R.string.community_request_contact_list)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The HUD appears at once; LongOperationAn or a
                                                // request error hides it at the end of the pipeline.
                                                showLoadingHUD();
                                                CGAConstant
                                                        .setCountlyAndEvent(
                                                                "Community",
                                                                "button_press",
                                                                "Friend_Add_Phone_Book",
                                                                getActivity());
                                                sinaLayout
                                                        .setVisibility(View.GONE);
                                                expListView
                                                        .setVisibility(View.VISIBLE);
                                                searchBar
                                                        .setVisibility(View.GONE);
                                                searchBar_contact
                                                        .setVisibility(View.VISIBLE);
                                                listAdapter = null;
                                                expListView
                                                        .setAdapter(listAdapter);
                                                // Nulling contactData and contactDataMap before the
                                                // check means getContactDataFromPhone runs on every
                                                // confirm, so the phone book is reread rather than
                                                // reused.
                                                contactData = null;
                                                contactDataMap = null;

                                                if (contactData == null) {
                                                    getContactDataFromPhone();
                                                } else {
                                                    getContactFriendListData();
                                                }
                                            }
                                        })
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                sinaLayout
                                                        .setVisibility(View.GONE);
                                                expListView
                                                        .setVisibility(View.GONE);
                                                searchBar
                                                        .setVisibility(View.GONE);
                                                searchBar_contact
                                                        .setVisibility(View.GONE);
                                                return;
                                            }
                                        }).show();
                    }
                } else if (v == searchTab) {
                    // Search tab: shows the nickname search bar over an empty list. The query runs
                    // only when the keyboard's search action fires in search_tv.
                    socialTab.setImageResource(unpress);
                    contactTab.setImageResource(unpress);
                    searchTab.setImageResource(press);
                    sinaLayout.setVisibility(View.GONE);
                    searchBar_contact.setVisibility(View.GONE);
                    qrTab.setImageResource(unpress);

                    if (!hasInternetConnected()) {
                        Logger.log("no internet connection");
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                        MyAlertDialog.setTitle(R.string.no_internet);
                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                startActivity(new Intent(
                                        "android.net.wifi.PICK_WIFI_NETWORK"));
                            }
                        };
                        MyAlertDialog.setPositiveButton(R.string.wifi_setting,
                                OkClick);
                        MyAlertDialog.setNegativeButton(R.string.cancel, null);
                        MyAlertDialog.show();
                    } else {
                        Logger.log("internet connected");
                        sinaLayout.setVisibility(View.GONE);
                        expListView.setVisibility(View.VISIBLE);
                        searchBar.setVisibility(View.VISIBLE);
                        searchBar_contact.setVisibility(View.GONE);
                        listAdapter = null;
                        expListView.setAdapter(listAdapter);
                    }
                } else if (v == qrTab) {
                    // QR tab: hides this fragment rather than replacing it and adds a
                    // CaptureActivity built with "friend" under the back-stack name "addFriend".
                    // Popping it shows this fragment again, which triggers onHiddenChanged.
                    socialTab.setImageResource(unpress);
                    contactTab.setImageResource(unpress);
                    searchTab.setImageResource(unpress);
                    qrTab.setImageResource(press);
                    sinaLayout.setVisibility(View.GONE);
                    searchBar_contact.setVisibility(View.GONE);

                    if (!hasInternetConnected()) {
                        Logger.log("no internet connection");
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                        MyAlertDialog.setTitle(R.string.no_internet);
                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                startActivity(new Intent(
                                        "android.net.wifi.PICK_WIFI_NETWORK"));
                            }
                        };
                        MyAlertDialog.setPositiveButton(R.string.wifi_setting,
                                OkClick);
                        MyAlertDialog.setNegativeButton(R.string.cancel, null);
                        MyAlertDialog.show();
                    } else {
                        getActivity()
                                .getFragmentManager()
                                .beginTransaction()
                                .hide(CommunityAddFriendPage.this)
                                .add(R.id.main_fragment,
                                        new CaptureActivity("friend")).addToBackStack("addFriend").commit();
                    }
                }
            }
        };

        // Views are looked up and listeners attached here. The Weibo prompt or the list is chosen
        // at the end from the current binding state.
        View v = inflater.inflate(R.layout.community_af_fragment_main,
                container, false);
        socialTab = (ImageView) v.findViewById(R.id.social_tab_iv);
        contactTab = (ImageView) v.findViewById(R.id.contact_tab_iv);
        searchTab = (ImageView) v.findViewById(R.id.search_tab_iv);
        qrTab = (ImageView) v.findViewById(R.id.qr_tab_iv);
        sinaLayout = (ViewGroup) v.findViewById(R.id.sina_weibo_layout);

        sinabtnImageView = (ImageView) v.findViewById(R.id.sina_weibo);
        sinabtnImageView.setOnClickListener(listener);

        socialTab.setOnClickListener(listener);
        contactTab.setOnClickListener(listener);
        searchTab.setOnClickListener(listener);
        qrTab.setOnClickListener(listener);

        searchBar = (RelativeLayout) v
                .findViewById(R.id.community_af_search_wrapper);
        searchBar_contact = (RelativeLayout) v
                .findViewById(R.id.community_af_search_wrapper_contact);
        searchBar.setVisibility(View.GONE);
        searchBar_contact.setVisibility(View.GONE);

        this.expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
        this.expListView.setTag(EXPTAGSOCIAL);

        search_tv = (TextView) v.findViewById(R.id.community_serach_etv);
        search_tv_contact = (TextView) v.findViewById(R.id.community_serach_etv_contact);

        // The keyboard's search action on the contact search bar calls performSearch with the
        // lowercased text.
        search_tv_contact.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v.getText().toString().toLowerCase());
                    handled = true;
                }
                return handled;
            }
        });

        // Each edit filters the current contact adapter through its Filter. Nothing happens while
        // listAdapter is null, as before the contact list has loaded.
        search_tv_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listAdapter != null) {
                    listAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Back closes the keyboard opened for search_tv before popping the back stack.
        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_tv.getWindowToken(), 0);
                getActivity().getFragmentManager().popBackStack();
            }
        });

        // The keyboard's search action on search_tv starts serachHeHa and closes the keyboard.
        // Other actions return false so the default handling goes on.
        search_tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    serachHeHa();
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                               Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_tv.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        // Initial state: with no bound Weibo account the login prompt replaces the list. Otherwise
        // page 1 of Weibo friends is fetched, unless a Weibo adapter already exists.
        if (!SocialManager.instance().isSocialSinaAccLogin(getActivity())) {
            sinaLayout.setVisibility(View.VISIBLE);
            expListView.setVisibility(View.GONE);
        } else {
            sinaLayout.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
            if (snsListAdapter == null) {
                getWeiboFrineds(1);
            }
        }

        return v;
    }

    /**
     * Requests one page of up to 200 Weibo friends for the stored uid and token. On success the
     * page is appended to weiboData and the SNS list is requested with every id gathered so far.
     * On a JSON error only the HUD is hidden. On a network error both SNS lists become empty and
     * the tab shows two empty groups.
     */
    public void getWeiboFrineds(int page) {
        GetWeiboFriendsAPI weiboFriendsAPI = new GetWeiboFriendsAPI(
                getActivity());

        mAccessToken = AccessTokenKeeper.readAccessToken(getActivity());

        // Page 1 starts a fresh list; other pages add to what earlier pages collected.
        if (page == 1) {
            weiboData.clear();
        }
        showLoadingHUD();
        // The query is built by hand; uid and token come straight from the stored Weibo token, and
        // count=200 sets the page size.
        weiboFriendsAPI.setParama("uid=" + mAccessToken.getUid()
                + "&trim_status=1&count=200&page=" + page + "&access_token="
                + mAccessToken.getToken());
        weiboFriendsAPI.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("response:" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only the users array is read; Gson turns each element into a WeiboData.
                    JSONArray users = obj.getJSONArray("users");
                    Gson gson = new Gson();
                    List<WeiboData> wd = gson.fromJson(users.toString(),
                            new TypeToken<List<WeiboData>>() {}.getType());
                    weiboData.addAll(wd);
                    // The SNS request is started before the HUD is hidden; its own response
                    // rebuilds the list.
                    getSNSFriendList();
                    hideLoadingHUD();
                } catch (JSONException e) {
                    hideLoadingHUD();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("error:" + error.getMessage());
                hideLoadingHUD();
                snsfriendWithoutApp = new ArrayList<>(0);
                snsfriendWithApp = new ArrayList<>(0);
                mappingWeiboFriend();
                displaySocialWithSNSAcc();
            }
        });
        weiboFriendsAPI.getAPIData();
    }

    /**
     * Sends every Weibo id collected so far with type 1, and the server splits them into friends
     * with and without the app. The ids are joined with a trailing separator, so ids 11 and 22
     * give "11;22;". Any parsed response rebuilds the tab, while a network error is only logged.
     */
    public void getSNSFriendList() {
        GetSnsFriendListAPI getFriendListAPI = new GetSnsFriendListAPI(
                getActivity());
        HashMap<String, String> params = new HashMap<>();

        StringBuffer sbf = new StringBuffer();
        for (WeiboData wb : weiboData) {
            sbf.append(wb.getId());
            sbf.append(";");
        }
        params.put("snsFriends", sbf.toString());
        params.put("type", "1");

        getFriendListAPI.setParams(params);
        getFriendListAPI.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("response:" + response);

                Gson gson = new Gson();

                CommunityContactListData k = gson.fromJson(response, CommunityContactListData.class);

                // A null parse result, as from an empty body, or an error code is shown as two
                // empty groups.
                if (k == null || k.getErrorCode() != 0) {
                    snsfriendWithoutApp = new ArrayList<>(0);
                    snsfriendWithApp = new ArrayList<>(0);
                } else {
                    // New lists are made from the response's lists, but the elements are shared,
                    // so mappingWeiboFriend edits the parsed objects themselves.
                    snsfriendWithoutApp = new ArrayList<>(k.getData().getContactNotApp());
                    snsfriendWithApp = new ArrayList<>(k.getData().getContactApp());
                }

                mappingWeiboFriend();
                displaySocialWithSNSAcc();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("error:" + error.getMessage());
            }
        });
        getFriendListAPI.getAPIData();
    }

    /**
     * Reads the whole phone book on the calling thread into phoneBk, keyed by contact id, with
     * each contact's cleaned numbers, name and photo URI. A contact that holds the signed-in
     * user's own number, bare or with the area code, is left out.
     */
    private void getContactDataFromPhoneNew() {
        showLoadingHUD();
         new HashMap<>();

        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

        String userPhoneNumber = sharedPref.getString("userPhone", "");
        String userCountryCode = sharedPref.getString("areacode", "");
        // The stored area code is reduced to digits, so "+852" becomes "852" and can be put in
        // front of the stored phone number for the comparison.
        userCountryCode = userCountryCode.replaceAll("[^0-9]", "");
        ContentResolver cr = getActivity().getContentResolver();

        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        phoneBk = new HashMap<>();

        if (cur.getCount() > 0) {
            do {
                String id = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String imageUri = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                // Only contacts whose HAS_PHONE_NUMBER is above 0 get a phone query.
                if (Integer
                        .parseInt(cur.getString(cur
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    List<String> phoneNumberTemp = new ArrayList<>();
                    boolean userAccount = false;
                    // Stops reading further numbers once one matches the user, since that contact
                    // is dropped anyway.
                    while (pCur.moveToNext() && !userAccount) {
                        String phoneNo = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // replace all whitespace
                        String temp = phoneNo.replaceAll("\\s", "");
                        // Dashes and plus signs are removed too: "+852 9123-4567" becomes
                        // "85291234567".
                        temp = temp.replaceAll("\\-+", "");
                        temp = temp.replaceAll("\\++", "");
                        Logger.log("POHONE NUMBER " + temp);

                        if (temp.equals(userPhoneNumber) || temp.equals(userCountryCode + userPhoneNumber)) {
                            Logger.log("found user acc");
                            userAccount = true;
                        }
                        phoneNumberTemp.add(temp);
                        Logger.log(id + " " + name + " " + phoneNo + " " + imageUri);

                    }
                    pCur.close();
                    if (!userAccount) {
                        phoneBk.put(id,
                                new PhoneBookDetails(new PhoneBook(imageUri, name), phoneNumberTemp));
                    }
                }
            } while (cur.moveToNext());
        }
    }

    /**
     * Serializes phoneBk as a JSON array with one object per contact. Gson takes the keys from
     * sendToAPI's field names, giving {"contactPhoneId":"12","ContactNumber":["85291234567"]}. The
     * order follows HashMap iteration, not the phone book. It returns null when phoneBk is null
     * and "[]" when it is empty.
     */
    private String getJsonFormat() {
        String s = null;
        if (phoneBk != null) {
            List<sendToAPI> sendToAPIList = new ArrayList<>();

            for (Map.Entry<String, PhoneBookDetails> entry : phoneBk.entrySet()) {
                sendToAPIList.add(new sendToAPI(entry.getKey(), entry.getValue().getContactPhoneArray()));
            }

            Gson gson = new Gson();
            Logger.log(gson.toJson(sendToAPIList));
            s = gson.toJson(sendToAPIList);
        }
        return s;
    }

    public void getContactFriendListDataNew() {

    }

    /**
     * First step of the contact pipeline: a CursorLoader over the Contacts table that projects
     * only the id, name, photo URI and has-phone columns. initLoader with the same id 1 reuses an
     * existing loader and can deliver its already-read cursor at once, which is why onLoadFinished
     * rewinds it. The per-contact phone queries then run in LongOperation, off the main thread.
     */
    private void getContactDataFromPhone() {
        Logger.log("to phone");
        LoaderManager mLoaderManager = getLoaderManager();
        mLoaderManager.initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        CursorLoader mCursorLoader = new CursorLoader(getActivity());
                        mCursorLoader.setUri(ContactsContract.Contacts.CONTENT_URI);
                        String[] PHONES_PROJECTION = new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.PHOTO_URI,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                        };
                        mCursorLoader.setProjection(PHONES_PROJECTION);
                        return mCursorLoader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
                        cur.moveToPosition(-1); // LongOperation reads from moveToNext()

                        // Async
                        new LongOperation().execute(cur);
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {

                    }
                }
        );
        // The HUD is shown right after initLoader; it is hidden at the end of LongOperationAn or
        // on a request error.
        showLoadingHUD();
    }

    /**
     * Third step of the contact pipeline, called from LongOperation's worker thread, which is why
     * the HUD goes through the handler. contactData must already be set. Each entry contributes
     * its phone, or its email when the phone is null or empty. They are sent as one
     * semicolon-separated string without spaces, and the response is parsed in LongOperationAn.
     */
    public void getContactFriendListData() {
        showLoadingHUDHandler.sendEmptyMessage(0);
        GetContactFriendListAPI feedData = new GetContactFriendListAPI(
                getActivity());
        HashMap<String, String> params = new HashMap<>();

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < contactData.size(); i++) {

            stringBuffer.append(!StringUtil.isNullOrEmpty(contactData.get(i).getPhone()) ? contactData.get(i)
                    .getPhone() : contactData.get(i).getEmail());

            stringBuffer.append(";");
        }

        // The extra ";" lets the trim below remove exactly one separator. Phones "123" and "456"
        // give "123;456;;", trimmed to "123;456;". An empty contactData gives ";", trimmed to "".
        stringBuffer.append(";");

        String queryDataStr = stringBuffer.toString();

        if (queryDataStr.length() > 0) {
            queryDataStr = queryDataStr.substring(0, queryDataStr.length() - 1)
                    .replace(" ", "");
        }
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", "" + GsonConstant.Device);
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("contact", queryDataStr);
        Logger.log(queryDataStr.toString());
        feedData.setParams(params);
        feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("contact response:" + response);
                // Parsing and list building move into LongOperationAn; the HUD stays up until its
                // onPostExecute.
                new LongOperationAn().execute(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }
        });
        feedData.getAPIData();
    }

    /**
     * Builds listAdapter with two groups from friendWithApp and friendWithoutApp, filling names
     * and photos of non-app friends from matching phone-book entries. It only builds the adapter;
     * LongOperationAn sets it on the list. contactData must be loaded, since every non-app friend
     * is compared with every entry.
     */
    public void displaySocial() {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        CommunityAddFriendHeader communityHeaderRequireIndividual = new CommunityAddFriendHeader(Community.InstallType.Installed,
                "", friendWithApp.size(), 1);
        communityHeaderRequireIndividual
                .setFormatString(getResources()
                        .getString(
                                R.string.community_addfriend_social_header_installed));

        CommunityAddFriendHeader communityHeaderIndividual = new CommunityAddFriendHeader(Community.InstallType.NotInstalled, "",
                friendWithoutApp.size(), 2);
        communityHeaderIndividual
                .setFormatString(getResources()
                        .getString(
                                R.string.community_addfriend_social_header_notinstalled));

        listDataHeader.add(communityHeaderRequireIndividual);
        listDataHeader.add(communityHeaderIndividual);

        listDataChild.put(communityHeaderRequireIndividual.getKey(),
                friendWithApp);

        // Country codes tried as prefixes, because the server's contact info can lack the code
        // that the phone book stores. For example, phone-book "85291234567" and server "91234567"
        // match with "852".
        String hongkongCode = "852";
        String taiWanCode = "886";
        String malaysiaCode = "60";
        String chinaCode = "86";
        String unitedStateCode = "1";

        for (CommunityContactListData.CommunityContactListDataResponseResult fdWithoutApptemp
                : friendWithoutApp) {

            for (CommunityContactListDataStruct contactDataTemp : contactData) {

                // A bare or prefixed match copies the phone-book name and photo URI onto the
                // friend.
                if (contactDataTemp.getPhone().equals(
                        fdWithoutApptemp.getContactInfo())
                        || contactDataTemp.getPhone()
                        .equals(hongkongCode
                                + fdWithoutApptemp.getContactInfo())
                        || contactDataTemp.getPhone()
                        .equals(taiWanCode
                                + fdWithoutApptemp.getContactInfo())
                        || contactDataTemp.getPhone()
                        .equals(malaysiaCode
                                + fdWithoutApptemp.getContactInfo())
                        || contactDataTemp.getPhone()
                        .equals(chinaCode
                                + fdWithoutApptemp.getContactInfo())
                        || contactDataTemp.getPhone()
                        .equals(unitedStateCode
                                + fdWithoutApptemp.getContactInfo())) {
                    fdWithoutApptemp.setUserName(contactDataTemp.getName());
                    fdWithoutApptemp.setIcon(contactDataTemp.getImageUri());
                }

                // On a prefixed match the friend's contact info gains that prefix, so "91234567"
                // becomes "85291234567". Later entries in the inner loop are then compared against
                // the prefixed value.
                if (contactDataTemp.getPhone().equals(
                        hongkongCode + fdWithoutApptemp.getContactInfo())) {
                    fdWithoutApptemp.setContactInfo(hongkongCode
                            + fdWithoutApptemp.getContactInfo());
                } else if (contactDataTemp.getPhone().equals(
                        taiWanCode + fdWithoutApptemp.getContactInfo())) {
                    fdWithoutApptemp.setContactInfo(taiWanCode
                            + fdWithoutApptemp.getContactInfo());
                } else if (contactDataTemp.getPhone().equals(
                        malaysiaCode + fdWithoutApptemp.getContactInfo())) {
                    fdWithoutApptemp.setContactInfo(malaysiaCode
                            + fdWithoutApptemp.getContactInfo());
                } else if (contactDataTemp.getPhone().equals(
                        chinaCode + fdWithoutApptemp.getContactInfo())) {
                    fdWithoutApptemp.setContactInfo(chinaCode
                            + fdWithoutApptemp.getContactInfo());
                } else if (contactDataTemp.getPhone().equals(
                        unitedStateCode + fdWithoutApptemp.getContactInfo())) {
                    fdWithoutApptemp.setContactInfo(unitedStateCode
                            + fdWithoutApptemp.getContactInfo());
                }
            }
        }

        listDataChild.put(communityHeaderIndividual.getKey(),
                friendWithoutApp);
        listAdapter = new CommunitySocialExpandableListAdapter(getActivity(),
                listDataHeader, listDataChild, 3, this);
    }

    /**
     * Shows the search result as one installed-users group, with a new adapter each time, and
     * expands it. The adapter's fourth argument is 1 here, 2 for the Weibo lists and 3 for the
     * contact list.
     */
    public void displaySearchData() {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        CommunityAddFriendHeader communityHeaderRequireIndividual = new CommunityAddFriendHeader(Community.InstallType.Installed,
                "", searchResultData.size(), 1);
        communityHeaderRequireIndividual
                .setFormatString(getResources()
                        .getString(
                                R.string.community_addfriend_social_header_installed));

        listDataHeader.add(communityHeaderRequireIndividual);
        listDataChild.put(communityHeaderRequireIndividual.getKey(),
                searchResultData);
        listAdapter = new CommunitySocialExpandableListAdapter(getActivity(),
                listDataHeader, listDataChild, 1, this);
        expListView.setAdapter(listAdapter);
        ExplandAllItem();

    }

    /**
     * Fills the name, avatar and user id of each non-app Weibo friend from the WeiboData with the
     * same id. The server's contact info is compared with commas removed, so "12,345" matches id
     * "12345". Every friend is compared with every Weibo entry.
     */
    public void mappingWeiboFriend() {
        for (int i = 0; i < snsfriendWithoutApp.size(); i++) {
            for (WeiboData wb : weiboData) {
                Logger.log("Info" + snsfriendWithoutApp.get(i).getContactInfo());
                if (wb.getId().equals(
                        snsfriendWithoutApp.get(i).getContactInfo()
                                .replace(",", ""))) {
                    snsfriendWithoutApp.get(i).setUserName(
                            wb.getScreen_name());
                    snsfriendWithoutApp.get(i).setIcon(
                            wb.getProfile_image_url());
                    snsfriendWithoutApp
                            .get(i).setUserId(wb.getId());
                }
            }
        }
    }

    /**
     * Rebuilds the Weibo tab with two groups from the SNS lists, installed users first, then sets
     * and expands the adapter. Both SNS lists must be set first, as getSNSFriendList and the Weibo
     * error path do.
     */
    public void displaySocialWithSNSAcc() {

        snsListDataHeaders = new ArrayList<>();
        snsListDataChild = new HashMap<>();

        CommunityAddFriendHeader communityHeaderRequireIndividual = new CommunityAddFriendHeader(Community.InstallType.Installed,
                "", snsfriendWithApp.size(), 1);
        communityHeaderRequireIndividual
                .setFormatString(getResources()
                        .getString(
                                R.string.community_addfriend_social_header_installed));

        CommunityAddFriendHeader communityHeaderIndividual = new CommunityAddFriendHeader(Community.InstallType.NotInstalled, "",
                snsfriendWithoutApp.size(), 2);
        communityHeaderIndividual
                .setFormatString(getResources()
                        .getString(
                                R.string.community_addfriend_social_header_notinstalled));

        snsListDataHeaders.add(communityHeaderRequireIndividual);
        snsListDataHeaders.add(communityHeaderIndividual);

        snsListDataChild.put(communityHeaderRequireIndividual.getKey(),
                snsfriendWithApp);
        snsListDataChild.put(communityHeaderIndividual.getKey(),
                snsfriendWithoutApp);
        snsListAdapter = new CommunitySocialExpandableListAdapter(
                getActivity(), snsListDataHeaders, snsListDataChild, 2, this);
        expListView.setAdapter(snsListAdapter);
        expandAllItem();
    }

    /**
     * Same expansion as ExplandAllItem, used by the Weibo display methods.
     */
    private void expandAllItem() {
        if (this.expListView.getExpandableListAdapter() != null) {
            final int n = this.expListView.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < n; i++) {
                this.expListView.expandGroup(i);

            }
        }
    }

    /**
     * Weibo-tab layout for a failed load. Both headers get their plain title text and a count of 0
     * instead of a format string, while the rows are whatever the SNS lists hold.
     */
    public void displayWeiboError() {
        snsListDataHeaders = new ArrayList<>();
        snsListDataChild = new HashMap<>();

        CommunityAddFriendHeader communityHeaderRequireIndividual = new CommunityAddFriendHeader(Community.InstallType.Installed,
                getResources().getString(
                        R.string.community_addfriend_social_header_installed),
                0, 1);

        CommunityAddFriendHeader communityHeaderIndividual = new CommunityAddFriendHeader(Community.InstallType.NotInstalled,
                getResources().getString(
                        R.string.community_addfriend_social_header_notinstalled),
                0, 2);

        snsListDataHeaders.add(communityHeaderRequireIndividual);
        snsListDataHeaders.add(communityHeaderIndividual);

        snsListDataChild.put(communityHeaderRequireIndividual.getKey(),
                snsfriendWithApp);
        snsListDataChild.put(communityHeaderIndividual.getKey(),
                snsfriendWithoutApp);
        snsListAdapter = new CommunitySocialExpandableListAdapter(
                getActivity(), snsListDataHeaders, snsListDataChild, 2, this);
        expListView.setAdapter(snsListAdapter);
        expandAllItem();
    }

    /**
     * Called from the contact search bar's search action. Its body only logs; the narrowing of the
     * list comes from the TextWatcher filter.
     */
    private void performSearch(String searchStr) {
        Logger.log("search button clicked");
    }

    @Override
    public void onStart(){

        super.onStart();

        // Reports the "Friend_Add" screen on every start, including returns from other screens.
        CGAConstant.setCountlyAndScreen("Friend_Add", getActivity());
    }

    /**
     * Runs when the QR fragment is popped and this one is shown again. It resets the tab icons to
     * the social tab, hides both search bars and picks the prompt or the list from the Weibo
     * binding. The list's adapter and data stay as they were, and nothing is refetched. The
     * getActivity() check skips the reset once the fragment is detached.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && getActivity() != null) {
            socialTab.setImageResource(press);
            contactTab.setImageResource(unpress);
            searchTab.setImageResource(unpress);
            qrTab.setImageResource(unpress);
            searchBar.setVisibility(View.GONE);
            searchBar_contact.setVisibility(View.GONE);
            Logger.log("internet connected");
            //Add Social Tab Weibo is not logined
            if (!SocialManager.instance().isSocialSinaAccLogin(getActivity())) {
                sinaLayout.setVisibility(View.VISIBLE);
                expListView.setVisibility(View.GONE);
            } else {
                sinaLayout.setVisibility(View.GONE);
                expListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One phone-book contact with its cleaned numbers, stored per contact id in contactDataMap.
     * LongOperation creates each one with status 0.
     */
    static class ContactInfo {
        private String name;
        private List<String> phoneNumber;
        int status;

        public ContactInfo(String name, List<String> phoneNumber, int status) {
            this.name = name;
            this.phoneNumber = phoneNumber;
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(List<String> phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    //Async for load data from phone book
    private class LongOperation extends AsyncTask<Cursor, Void, String> {
        @Override
        protected void onPreExecute() {
            // Posted through the handler like the other HUD calls, even though onPreExecute
            // already runs on the main thread.
            showLoadingHUDHandler.sendEmptyMessage(0);
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        @Override
        protected String doInBackground(Cursor... params) {
            if (getActivity() != null) {
                ContentResolver cr = getActivity().getContentResolver();
                Cursor cur = params[0];
                // New collections on each run, so entries from an earlier load never mix in.
                contactData = new ArrayList<>();
                contactDataMap = new HashMap<>();

                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

                Logger.log(sharedPref.getString("userPhone", ""));

                String idPhoneNumber = sharedPref.getString("userPhone", "");
                String idCountryCode = sharedPref.getString("areacode", "");
                idCountryCode = idCountryCode.replaceAll("[^0-9]", "");
                if (cur.getCount() > 0) {
                    try {
                        while (cur.moveToNext()) {
                            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String imageUri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                            // HAS_PHONE_NUMBER is read as a string and parsed; only contacts above
                            // 0 are queried for numbers.
                            if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                                List<String> phoneTemp = new ArrayList<>();

                                boolean isUserAccount = false;

                                while (pCur.moveToNext() && !isUserAccount) {

                                    String phoneNo = pCur.getString(pCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // Only whitespace is removed here, unlike
                                    // getContactDataFromPhoneNew, so "+60 12-345 6789" keeps its
                                    // plus sign and dash.
                                    String temp = phoneNo.replaceAll("\\s+", "");
                                    Logger.log(temp);



                                    // A match with the user's own number, bare or with the area
                                    // code, ends this contact's loop, and the contact is then
                                    // skipped entirely.
                                    if (temp.equals(idPhoneNumber) || temp.equals(idCountryCode + idPhoneNumber)) {
                                        isUserAccount = true;
                                        break;
                                    } else {
                                        String malayisaCheck = "60";
                                        // A number starting with "60" loses that prefix unless it
                                        // is exactly 8 characters long. "60123456789" becomes
                                        // "123456789", while "60123456" stays as it is.
                                        if (temp.startsWith(malayisaCheck) && temp.length() != 8) {
                                            temp = temp.substring(malayisaCheck.length());

                                        }
                                        Logger.log(name + " " + temp + " " + imageUri);
                                        phoneTemp.add(temp);
                                    }
                                }
                                pCur.close();
                                if (!isUserAccount) {
                                    // Each number becomes its own contactData entry with an empty
                                    // email, so displaySocial can match per number.
                                    contactDataMap.put(id, new ContactInfo(name, phoneTemp, 0));
                                    for (String tempNo : phoneTemp) {
                                        contactData.add(new CommunityContactListDataStruct(name, tempNo, "", imageUri));
                                    }
                                }
                            }
                        }
                    } catch (StaleDataException e) {
                        // A StaleDataException, thrown when the cursor is closed while being read,
                        // ends the walk early. The contacts read so far are still sent.
                        Crashlytics.logException(e);
                    }
                }

                // Runs after the walk whether or not any contact was read; with none, the contact
                // parameter is empty.
                getContactFriendListData();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    //Async for parsing the contact friend list response and building the list adapter
    private class LongOperationAn extends AsyncTask<String, Void, CommunityContactListData> {

        /**
         * Parsing runs here, off the main thread; the lists and adapter are built in onPostExecute.
         * Any exception is logged and the parsed result, possibly null, is still passed on.
         */
        @Override
        protected CommunityContactListData doInBackground(String... params) {

            String response = params[0];
            Gson gson = new Gson();
            CommunityContactListData k = null;

            try {
                k = gson.fromJson(response, CommunityContactListData.class);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return k;
        }

        @Override
        protected void onPostExecute(CommunityContactListData result) {
            if(result != null && result.getErrorCode() == -7) {
                LogoutActivity.logout(getActivity(), result.getErrorMessage());
            }

            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 0) {
                try {
                    friendWithApp = new ArrayList<>(result.getData().getContactApp());
                    friendWithoutApp = new ArrayList<>(result.getData().getContactNotApp());
                    displaySocial();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            // Whatever the outcome, the current listAdapter is set and expanded with text
            // filtering on; it can be null after the confirm click cleared it. The contact search
            // bar's TextWatcher filters through this adapter.
            expListView.setAdapter(listAdapter);
            expListView.setTextFilterEnabled(true);
            ExplandAllItem();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

            // Skips hiding the HUD once the fragment is detached.
            if (getActivity() != null) {
                hideLoadingHUD();
            }

        }
    }

    /**
     * Name and photo URI of one contact, held in phoneBk.
     */
    static class PhoneBook {
        private String imageUrl;
        private String name;

        public PhoneBook(String imageUrl, String name) {
            this.imageUrl = imageUrl;
            this.name = name;
        }
    }

    /**
     * Pairs a PhoneBook with the contact's cleaned numbers; getJsonFormat sends only the numbers
     * and the contact id.
     */
    static class PhoneBookDetails {
        PhoneBook phoneBook;
        List<String> contactPhoneArray;

        public PhoneBookDetails(PhoneBook phoneBook, List<String> contactPhoneArray) {
            this.phoneBook = phoneBook;
            this.contactPhoneArray = contactPhoneArray;
        }

        public PhoneBook getPhoneBook() {
            return phoneBook;
        }

        public List<String> getContactPhoneArray() {
            return contactPhoneArray;
        }
    }

    /**
     * Gson serializes this by field name, so renaming contactPhoneId or ContactNumber changes the
     * JSON keys that getJsonFormat produces.
     */
    private static class sendToAPI{
        String contactPhoneId;
        List<String> ContactNumber;

        public sendToAPI(String contactPhoneId, List<String> contactNumber) {
            this.contactPhoneId = contactPhoneId;
            ContactNumber = contactNumber;
        }
    }
}
