/*
 * Shows an add-friend screen with three tabs: Sina Weibo friends, phone-book contacts and a
 * nickname search. One shared click listener switches tabs by swapping the visible panel and
 * search bar, clearing the current adapter and starting that tab's network request. Each request
 * runs through an API object whose callback parses the reply with Gson, stores the result in
 * fields and calls a display method. The display method builds group headers and a child map keyed
 * by header key, wraps them in a CommunitySocialExpandableListAdapter and expands every group. The
 * Weibo path chains getWeiboFrineds, getSNSFriendList, mappingWeiboFriend and
 * displaySocialWithSNSAcc, and the contact path chains getContactDataFromPhone,
 * getContactFriendListData and displaySocial.
 */
package com.elbetra.Community.AddFriendPage;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.MainPage.Community;
import com.elbetra.Community.MainPage.CommunityContactListData;
import com.elbetra.Community.MainPage.CommunityContactListDataStruct;
import com.elbetra.Community.MainPage.CommunitySearchHeHaData;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.Logout;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.GetContactFriendListAPI;
import com.elbetra.Network.GetHeHaFriendAPI;
import com.elbetra.Network.GetSnsFriendListAPI;
import com.elbetra.Network.GetWeiboFriendsAPI;
import com.elbetra.manager.SocialManager;
import com.elbetra.model.WeiboData;
import com.elbetra.socialUtils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.count.android.api.Countly;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAddfriendpage  extends BaseFragment{
    /**
     * Drawable ids assigned in onCreateView; the selected tab gets press and the other two get
     * unpress.
     */
    int press,unpress;
    /**
     * Tag values for the expandable list; onCreateView applies EXPTAGSOCIAL when the view is
     * built.
     */
    static final String EXPTAGSOCIAL = "social",EXPTAGCONTACT = "contact",EXPTAGSEARCH = "search";
    /**
     * Phone-book entries read by getContactDataFromPhone. The field stays null until the contact
     * tab is confirmed for the first time, and that null check decides whether the phone book is
     * read again or the cached entries are sent straight to the server.
     */
    List<CommunityContactListDataStruct> contactData;
     
    /**
     * Header list and child map backing listAdapter; each child list is stored under its header's
     * getKey().
     */
    List<CommunityAddFriendHeader> listDataHeader;
    HashMap<String, List> listDataChild;
    /**
     * Adapter for the contact and search tabs. Tab switches set it to null, so the contact text
     * watcher skips filtering until new data has been displayed.
     */
    CommunitySocialExpandableListAdapter listAdapter;
    /**
     * The server's split of the submitted contacts: entries for users who have the app and entries
     * for those who do not.
     */
    List<CommunityContactListData.CommunityContactListDataResponseResult> friendWithApp;
    List<CommunityContactListData.CommunityContactListDataResponseResult> friendWithoutApp;
    
    /**
     * Matches returned by the nickname search, shown by displaySearchData in a single group.
     */
    List<CommunityContactListData.CommunityContactListDataResponseResult> searchResultData;
    
    /**
     * The server's split of the user's Weibo friends into app users and non-users, filled by
     * getSNSFriendList or set empty on a Weibo request error.
     */
    List<CommunityContactListData.CommunityContactListDataResponseResult> snsfriendWithApp;
    List<CommunityContactListData.CommunityContactListDataResponseResult> snsfriendWithoutApp;
   
    
    RelativeLayout searchBar,searchBar_contact;
    TextView search_tv,search_tv_contact;
    String[] contactListData;
    //Social Tab
    private ImageView socialTab;
    private ImageView contactTab;
    private ImageView searchTab;
    
    /**
     * Sign-in panel shown in place of the list while no Weibo account is bound.
     */
    public ViewGroup sinaLayout;
    public ImageView sinabtnImageView;
    ExpandableListView expListView;
    
    /**
     * A null value means Weibo friends have not been displayed yet; several paths check it before
     * starting a fetch.
     */
    CommunitySocialExpandableListAdapter snsListAdapter;
    List<CommunityAddFriendHeader> snsListDataHeaders;
    HashMap<String, List> snsListDataChild;
    /**
     * Weibo users collected across result pages; a request for page 1 clears it first, and later
     * pages append.
     */
    private List<WeiboData> weiboData = new ArrayList<WeiboData>();
	/** 存储授权信息 */
	public Oauth2AccessToken mAccessToken;

	/**
	 * Shared by the three tabs and the Weibo button; it tells them apart by comparing the clicked
	 * view's reference.
	 */
	View.OnClickListener listener;
	
    /**
     * Expands every group so all rows are visible without tapping headers; it does nothing while
     * no adapter is set.
     */
    private void ExplandAllItem(){
    	
    	if(expListView.getExpandableListAdapter() != null){
	 		int count = expListView.getExpandableListAdapter().getGroupCount();
	 		
	 		for (int i = 0; i < count; i++){
	 			expListView.expandGroup(i);
	 		}
	 	}
    }
    
    /**
     * Searches users by the nickname typed in search_tv. The loading HUD is shown first and hidden
     * in both callbacks. On error code 0 the result is stored and displayed, on -7 the user is
     * logged out, and any other code is only logged.
     */
    public void serachHeHa(){
    	((MainActivity)getActivity()).showLoadingHUD();
    	GetHeHaFriendAPI feedData = new GetHeHaFriendAPI(getActivity());
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("lang", GsonConstant.Language);
    	params.put("device", new StringBuilder(String.valueOf(GsonConstant.Device)).toString());
    	params.put("deviceVerNum", GsonConstant.DeviceVerNum);
    	params.put("nickName", search_tv.getText().toString());
    	
    	feedData.setParams(params);
    	feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				Log.e("Corvin", "contact response:"+response);
				// The reply can arrive after the fragment has been detached; getActivity() is then
				// null, and the MainActivity casts below would fail.
				if (getActivity() == null) {
					return;
				}
				Gson gson = new Gson();
				CommunitySearchHeHaData k = gson.fromJson(response,CommunitySearchHeHaData.class);
				if(k.getErrorCode()==0)
				{

					searchResultData=k.getResult();
			        displaySearchData();
			        
				}
				else if(k.getErrorCode()==-7)
					{
					 	//logout here;
					 	Logout.logout(getActivity(), k.getErrorMessage());
					 	Log.d("error",k.getErrorMessage());
				    }else{
				    	Log.d("error",k.getErrorMessage());
				    }
				((MainActivity)getActivity()).hideLoadingHUD(); 
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) {
					return;
				}
				((MainActivity)getActivity()).hideLoadingHUD(); 
			}
		});
    	
    	feedData.getAPIData();
    }
    
    @Override
    public void onCreate(Bundle instance){
        super.onCreate(instance);
    }
    /**
     * Builds the view and warns about a missing connection. It creates the shared tab listener and
     * wires the search fields and back button, then picks the initial panel from the Weibo login
     * state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, 
     Bundle savedInstanceState)
    {


        // The instance check guards only this block; the rest of the class casts getActivity() to
        // MainActivity without checking.
        if(getActivity() instanceof MainActivity)
            {
                MainActivity act = (MainActivity)getActivity();

                // The dialog does not stop setup: the view is still built and the Weibo fetch
                // below can still start.
                if(!act.hasInternetConnected()){
                    Log.d("internet", "no internet connection");
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                    MyAlertDialog.setTitle(R.string.no_internet);
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                // This action opens the system Wi-Fi network picker.
                                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
       
                            }};
                    MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                    MyAlertDialog.setNegativeButton(R.string.cancel, null);
                    MyAlertDialog.show();
                    
                }else{
                    Log.d("internet", "internet connected");
                }


                act.hideActionBar();
            }

        press= R.drawable.community_tab_green2;
        unpress=R.drawable.community_tab ;
        
         listener = new View.OnClickListener() {
             @Override
             public void onClick(View v) {
               // On a successful binding the sign-in panel is replaced by the list. Friends are
               // loaded only if no Weibo adapter exists, so repeating the login does not refetch.
               // LoginFailure leaves the panel as it is.
               if(v==sinabtnImageView)
               {
                 CGAConstant.setCountlyAndEvent("Community","button_press","Friend_Add_Weibo",getActivity());                  
                 SocialManager.getInstance().requestLoginSinaWeiboBinding(getActivity(), new SocialManager.SocialManagerLoginListener() {

                     @Override
                     public void LoginSuccess(String s) {
                         sinaLayout.setVisibility(View.GONE);
                         expListView.setVisibility(View.VISIBLE);
                         if(snsListAdapter == null){
                             getWeiboFrineds(1);
                         }

                     }

                     @Override
                     public void LoginFailure(SocialManager.SocialLoginFailureType type) {

                     }
                 });

               }
               else if  (v==socialTab) 
               {  
                 
                 CGAConstant.setCountlyAndEvent("Community","button_press","Friend_Add_SNS",getActivity()); 

                // Clearing the contact/search adapter keeps the contact text watcher from
                // filtering a list that is no longer shown.
                listAdapter=null; 
                socialTab.setImageResource(press);
                contactTab.setImageResource(unpress);
                searchTab.setImageResource(unpress);
                searchBar.setVisibility(View.GONE);
                searchBar_contact.setVisibility(View.GONE);
                
                MainActivity act = (MainActivity)getActivity();
                
                if(!act.hasInternetConnected()){
                    Log.d("internet", "no internet connection");
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                    MyAlertDialog.setTitle(R.string.no_internet);
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
       
                            }};
                    MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                    MyAlertDialog.setNegativeButton(R.string.cancel, null);
                    MyAlertDialog.show();
                    
                }else{
                    Log.d("internet", "internet connected");
                    
                    // Without a bound Weibo account the sign-in panel replaces the list instead of
                    // starting a request.
                    if(!SocialManager.getInstance().isSocialSinaAccLogin(getActivity())) {
                        sinaLayout.setVisibility(View.VISIBLE);
                        expListView.setVisibility(View.GONE);
                    }else{
                        sinaLayout.setVisibility(View.GONE);
                        expListView.setVisibility(View.VISIBLE);
                        
                        // Attaching a null adapter empties the list at once; because
                        // snsListAdapter is null just before the check, the check takes the fetch
                        // branch and reloads Weibo friends on each visit to this tab.
                        snsListAdapter = null;
                        expListView.setAdapter(snsListAdapter);
                        if(snsListAdapter == null){
                            getWeiboFrineds(1);
                        }else{
                            displaySocialWithSNSAcc();
                        }
                    
                    }
                
                }     
               
                act.hideActionBar();
                  
               }
               else if  (v==contactTab) 
               {
                 
                 // The same event is logged again when the user confirms the dialog below.
                 CGAConstant.setCountlyAndEvent("Community","button_press","Friend_Add_Phone_Book",getActivity());
                 
                 socialTab.setImageResource(unpress);
                 contactTab.setImageResource(press);
                 searchTab.setImageResource(unpress);
                 sinaLayout.setVisibility(View.GONE);
                 
                 MainActivity act = (MainActivity)getActivity();
                
                 if(!act.hasInternetConnected()){
                     Log.d("internet", "no internet connection");
                     AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                     MyAlertDialog.setTitle(R.string.no_internet);
                     DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
                             public void onClick(DialogInterface dialog, int which){
                                 startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
       
                             }};
                     MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                     MyAlertDialog.setNegativeButton(R.string.cancel, null);
                     MyAlertDialog.show();
                    
                 }else{
                     Log.d("internet", "internet connected");
                     
                     // Asks before reading the phone book and sending its numbers. Confirm shows
                     // the list with the contact search bar, and cancel hides the list and both
                     // search bars.
                     new AlertDialog.Builder(getActivity())
                     .setIcon(android.R.drawable.ic_dialog_alert)
                     .setMessage(R.string.community_request_contact_list)
                     .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                              int which) {
                                            	CGAConstant.setCountlyAndEvent("Community","button_press","Friend_Add_Phone_Book",getActivity());
                      sinaLayout.setVisibility(View.GONE);
                      expListView.setVisibility(View.VISIBLE);
                      searchBar.setVisibility(View.GONE);
                      searchBar_contact.setVisibility(View.VISIBLE);
                      
                      listAdapter=null; 
         			  expListView.setAdapter(listAdapter);
         
         			  // The first confirmation reads the phone book, which then calls
         			  // getContactFriendListData itself. Later confirmations reuse the cached
         			  // contactData and only query the server again, so contacts added meanwhile
         			  // appear only in a new fragment instance.
         			  if(contactData==null)
         			  {
         				 getContactDataFromPhone(); 
         			  }
         			  else
         			  {
         				 getContactFriendListData();  
         			  }
                                            }
                     })
                     .setNegativeButton(R.string.cancel,
				            	  new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog,
								      int which) {
					   sinaLayout.setVisibility(View.GONE);
           expListView.setVisibility(View.GONE);
           searchBar.setVisibility(View.GONE);
           searchBar_contact.setVisibility(View.GONE);
					  }
				          }).show();
                
                 }
                
                 act.hideActionBar();
               }
               else if  (v==searchTab) 
               {
                 // The list is emptied and the nickname search bar shown; nothing is fetched until
                 // the keyboard's search action in search_tv calls serachHeHa.
                 socialTab.setImageResource(unpress);
                 contactTab.setImageResource(unpress);
                 searchTab.setImageResource(press);
                 sinaLayout.setVisibility(View.GONE);
                 
                 searchBar_contact.setVisibility(View.GONE);
                 
                 MainActivity act = (MainActivity)getActivity();
                
                 if(!act.hasInternetConnected()){
                     Log.d("internet", "no internet connection");
                     AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                     MyAlertDialog.setTitle(R.string.no_internet);
                     DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
                             public void onClick(DialogInterface dialog, int which){
                                 startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
       
                             }};
                     MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                     MyAlertDialog.setNegativeButton(R.string.cancel, null);
                     MyAlertDialog.show();
                    
                 }else{
                     Log.d("internet", "internet connected");
                     
                     sinaLayout.setVisibility(View.GONE);
           expListView.setVisibility(View.VISIBLE);
           searchBar.setVisibility(View.VISIBLE);
           searchBar_contact.setVisibility(View.GONE);          
           
           listAdapter=null; 
           expListView.setAdapter(listAdapter);
           
                }
                act.hideActionBar();
               }
             }
         };
         
        // Views are looked up only after the listener exists, because they are given that listener
        // as soon as they are found.
        View v =  inflater.inflate(R.layout.community_af_fragment_main, container, false); 
        
        socialTab = (ImageView)v.findViewById(R.id.social_tab_iv);
        contactTab = (ImageView)v.findViewById(R.id.contact_tab_iv);
        searchTab = (ImageView)v.findViewById(R.id.search_tab_iv);
        
        
        sinaLayout = (ViewGroup)v.findViewById(R.id.sina_weibo_layout);
        sinabtnImageView = (ImageView)v.findViewById(R.id.sina_weibo);
        sinabtnImageView.setOnClickListener(listener);
        
        socialTab.setOnClickListener(listener);
        contactTab.setOnClickListener(listener);
        searchTab.setOnClickListener(listener);
        searchBar=(RelativeLayout)v.findViewById(R.id.community_af_search_wrapper);
        searchBar_contact=(RelativeLayout)v.findViewById(R.id.community_af_search_wrapper_contact);
        // Both search bars start hidden; the initial panel is decided at the end of this method
        // from the Weibo login state.
        searchBar.setVisibility(View.GONE);
        searchBar_contact.setVisibility(View.GONE);
        expListView = (ExpandableListView) v.findViewById(R.id.lvExp); 
        expListView.setTag(EXPTAGSOCIAL);
        
        search_tv = (TextView)v.findViewById(R.id.community_serach_etv);
        search_tv_contact = (TextView)v.findViewById(R.id.community_serach_etv_contact);
        
        // Filtering of the contact list happens in the text watcher below as the user types. Here
        // the search key is reported as handled, so the keyboard action is consumed.
        search_tv_contact.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
                boolean handled = false;
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    // 作搜索操作
            		performSearch(v.getText().toString().toLowerCase());
                	handled = true;
                }
				return handled;
            }
        });
		
        
        // Each change hands the full current text to the adapter's Filter, which decides how rows
        // match.
        search_tv_contact.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            	// the contact list may not be loaded yet
            	if (listAdapter != null) {
            		listAdapter.getFilter().filter(cs);
            	}
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            		int arg3) {
            }
            public void afterTextChanged(Editable arg0) {
            }
        }); 
        
        
        // Back hides the keyboard and pops this fragment off the activity's fragment back stack.
        ImageView back = (ImageView)v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
     		
     		@Override
     		public void onClick(View v)
     		{
     			// Any view in the same window gives the same token, so this also closes a keyboard
     			// opened from the contact search field.
     			InputMethodManager imm = (InputMethodManager)  getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
     			imm.hideSoftInputFromWindow(search_tv.getWindowToken(), 0);

     			getActivity().getFragmentManager().popBackStack();
     			
     		}
     	});
        
        // On the keyboard's search action this runs the nickname search and hides the keyboard;
        // other actions are left to the default handling.
        search_tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
                boolean handled = false;
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    // 作搜索操作

                	serachHeHa();
                	
                	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(search_tv.getWindowToken(), 0);
                          	
                	handled = true;
                }
                 return handled;

            }
        });
	 	
        // The initial panel matches the social tab. Without a bound Weibo account the sign-in
        // panel is shown; with one, friends are fetched unless a Weibo adapter already exists.
        if(!SocialManager.getInstance().isSocialSinaAccLogin(getActivity())) {
            sinaLayout.setVisibility(View.VISIBLE);
            expListView.setVisibility(View.GONE);
        }else{
            sinaLayout.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
             
            if(snsListAdapter == null){
                getWeiboFrineds(1);
            }
          
        }
        
        return v;
    }	
    
    /**
     * Requests one page of the bound account's Weibo friends as a query string. On success the
     * users are appended to weiboData and the chain continues with getSNSFriendList. On a request
     * error both Weibo groups are shown empty.
     */
    public void getWeiboFrineds(int page){
    	
    	GetWeiboFriendsAPI weiboFriendsAPI = new GetWeiboFriendsAPI(getActivity());

    	mAccessToken = AccessTokenKeeper.readAccessToken(getActivity());
    	
		// Page 1 starts a fresh list, so repeated visits to the social tab do not duplicate
		// friends; every call in this class passes 1.
		if(page==1)
		{
			weiboData.clear();
		}
		((MainActivity)getActivity()).showLoadingHUD();
    	// For uid 123 and page 1 this gives "uid=123&trim_status=1&count=200&page=1&access_token="
    	// followed by the token, asking for up to 200 friends per page.
    	weiboFriendsAPI.setParama("uid="+mAccessToken.getUid()+"&trim_status=1&count=200&page="+page+"&access_token="+mAccessToken.getToken());
    	weiboFriendsAPI.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				Log.e("GGCorvin", "response:"+response);
				if (getActivity() == null) {
					return;
				}
				JSONObject suggestions = null;
				
				try {
					suggestions = new JSONObject(response);
					// A reply without a "users" array throws JSONException, caught below, which
					// hides the HUD without continuing the chain, so the list keeps its previous
					// content.
					JSONArray numberList = suggestions.getJSONArray("users");

				    Gson gson = new Gson();
				    // The anonymous TypeToken subclass carries the generic type List<WeiboData>
				    // that Gson needs to build a typed list.
				    List<WeiboData> wd = gson.fromJson(numberList.toString(), new TypeToken<List<WeiboData>>() {
				    }.getType());
				    
				    weiboData.addAll(wd);
				    
				    // getSNSFriendList shows no HUD of its own; the HUD is hidden right after it
				    // has been started, not when its reply arrives.
				    getSNSFriendList();
				   
					((MainActivity)getActivity()).hideLoadingHUD();
				} catch (JSONException e) {
					((MainActivity)getActivity()).hideLoadingHUD();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("GGCorvin", "error:"+error.getMessage());
				if (getActivity() == null) {
					return;
				}
				((MainActivity)getActivity()).hideLoadingHUD();
				// Empty lists keep the display method from reading null lists; mappingWeiboFriend
				// then loops zero times and both groups show a count of 0.
				snsfriendWithoutApp = new ArrayList<>(0);
				snsfriendWithApp = new ArrayList<>(0);
				
				mappingWeiboFriend();
				
				displaySocialWithSNSAcc();
			}
		});
    	
    	weiboFriendsAPI.getAPIData();
    	
    }
  
    /**
     * Sends the ids of all collected Weibo users to the server as one string, each id followed by
     * ";", so ids 11 and 22 give "11;22;". The server's reply is split into the app and non-app
     * lists, names and icons are copied in by mappingWeiboFriend, and the Weibo adapter is
     * rebuilt.
     */
    public void getSNSFriendList(){
        GetSnsFriendListAPI getFriendListAPI = new GetSnsFriendListAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        StringBuffer sbf = new StringBuffer();
        
        for(WeiboData wb : weiboData){
        	sbf.append(wb.getId());
        	sbf.append(";");
        }
        
        params.put("snsFriends", sbf.toString());
        params.put("type", "1"); // weibo type
        
        getFriendListAPI.setParams(params);
        getFriendListAPI.setApiDataResponeInterface(new APIDataResponeInterface() {
            
            @Override
            public void onResponse(String response) {
                Log.e("GGCorvin", "response:"+response);
                if (getActivity() == null) {
                    return;
                }
                
                Gson gson = new Gson();
                CommunityContactListData k = gson.fromJson(response, CommunityContactListData.class);
                
                // A null parse result or an error code, which comes with no data, is treated as no
                // matches, and both groups are shown empty. A -7 reply has already logged out in
                // BaseAPI.
                if(k == null || k.getErrorCode() != 0){
                	snsfriendWithoutApp = new ArrayList<>(0);
                	snsfriendWithApp = new ArrayList<>(0);
                }else{
                	// The parsed lists are copied into new ArrayList objects owned by this
                	// fragment; the entries themselves are shared with the parsed response.
                	snsfriendWithoutApp = new ArrayList<>(k.getData().getContactNotApp());
                    snsfriendWithApp = new ArrayList<>(k.getData().getContactApp());
                 
                }
               
                mappingWeiboFriend();
                 
                displaySocialWithSNSAcc();
                
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                // This request never showed the HUD, so the error path only logs and leaves the
                // list as it was.
                Log.e("GGCorvin", "error:"+error.getMessage());
              
            }
        });
        
        getFriendListAPI.getAPIData();
       }	
    
    /**
     * Reads every phone-book contact in ascending display-name order and, for each one with a
     * phone number, queries its phone rows. Each number other than the user's own becomes an entry
     * with the name, the number as stored, an empty email and the photo URI. The query runs on the
     * calling thread and then hands off to getContactFriendListData.
     */
    @SuppressWarnings("deprecation")
    private void getContactDataFromPhone() {
    	
    	((MainActivity)getActivity()).showLoadingHUD(); 
    	
        contactData = new ArrayList<CommunityContactListDataStruct>();   
        String temp;  
        ContentResolver cr = getActivity().getContentResolver();   
          Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name ASC");   
          // The user's own number saved at login under "userPhone"; an empty string is used when
          // nothing is saved.
          SharedPreferences sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY,Context.MODE_PRIVATE);
          Log.e("POHONE NUMBER ID", sharedPref.getString("userPhone", ""));
          String idPhoneNumber = sharedPref.getString("userPhone", "");
          int count = cur.getCount() ;
          
          if (count > 0) {    
            while (cur.moveToNext()) {   
            	String id1 = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));   
            	String name1 = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));   
            	String imageUri1 = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
				// HAS_PHONE_NUMBER holds "1" or "0"; contacts without numbers skip the per-contact
				// phone query.
				if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
            	    // One query per contact id; each phone cursor is closed once its rows are
            	    // read.
            	    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id1}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo1 = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Whitespace is removed only for the comparison: "0912 345 678" is
                        // compared as "0912345678", while the stored entry keeps the spaces until
                        // the query string is built.
                        temp=phoneNo1.replaceAll("\\s","");
                        Log.e("POHONE NUMBER", temp);
                        // skip the user's own phone number
                        if(!(temp.equals(idPhoneNumber)))
                        {
                      	  Log.e("Contact Phone",name1+" "+phoneNo1 +" "+imageUri1);
                            // A contact with two numbers yields two entries sharing a name and
                            // photo. Every entry from here carries an empty email.
                            contactData.add(new CommunityContactListDataStruct(name1,phoneNo1,"",imageUri1)); 
                        }
                    }
                    pCur.close();
                }
            }
          }
          ((MainActivity)getActivity()).hideLoadingHUD();   
          // The HUD is hidden before the server query starts, and the query shows its own HUD.
          getContactFriendListData();
                
    }
    
    /**
     * Builds one string from the contact entries, taking each entry's phone or, when the phone is
     * empty, its email, each followed by ";". The string is posted with the language and device
     * fields. On error code 0 the app and non-app lists are stored and shown by displaySocial; -7
     * logs the user out and other codes are only logged.
     */
    public void getContactFriendListData(){
        ((MainActivity)getActivity()).showLoadingHUD(); 
        
        GetContactFriendListAPI feedData = new GetContactFriendListAPI(getActivity());
        
        HashMap<String, String> params = new HashMap<String, String>();
        
        String queryDataStr="";
        
        for(int i=0;i<contactData.size();i++)
        {
        	queryDataStr += contactData.get(i).getPhone()!=""? contactData.get(i).getPhone():contactData.get(i).getEmail();
        	queryDataStr += ";";
        }
        // For entries "0912 345" and "0988" the loop builds "0912 345;0988;", which becomes
        // "0912345;0988". With no entries the string stays empty and is sent as it is.
        if(queryDataStr.length()>0)
        {
        	// drop the trailing separator and all spaces
        	queryDataStr = queryDataStr.substring(0,queryDataStr.length()-1);
        	queryDataStr = queryDataStr.replace(" ", "");
        }
        params.put("lang", GsonConstant.Language);
        params.put("device", new StringBuilder(String.valueOf(GsonConstant.Device)).toString());
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("contact", queryDataStr);
        Log.d("log", queryDataStr.toString());
        feedData.setParams(params);
        feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
            
            @Override
            public void onResponse(String response) {
                Log.e("Corvin", "contact response:"+response);
                if (getActivity() == null) {
                    return;
                }
                
                Gson gson = new Gson();
                CommunityContactListData k = gson.fromJson(response, CommunityContactListData.class);
                if(k.getErrorCode()==0)
                {

                    friendWithApp=new ArrayList<>(k.getData().getContactApp());
                    friendWithoutApp=new ArrayList<>(k.getData().getContactNotApp());
                    
                    displaySocial();
                }
                else if(k.getErrorCode()==-7)
                    {
                         //logout here;
                         Logout.logout(getActivity(), k.getErrorMessage());
                         Log.d("error",k.getErrorMessage());
                    }else{
                        Log.d("error",k.getErrorMessage());
                    }
                ((MainActivity)getActivity()).hideLoadingHUD(); 
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity)getActivity()).hideLoadingHUD(); 
            }
        });
        
        feedData.getAPIData();     
    }
    /**
     * Builds two groups: contacts already using the app and contacts without it, each header
     * carrying its list's size. Names and icons of non-app entries come from the phone book, and
     * the mode-3 adapter is attached with text filtering on before every group is expanded.
     * friendWithApp, friendWithoutApp and contactData must all be set before the call.
     */
    public void displaySocial(){
        listDataHeader = new ArrayList<CommunityAddFriendHeader>();
        
        listDataChild = new HashMap<String, List>();
        
        // The header title is left empty; the format string taken from resources is set on the
        // header instead.
        CommunityAddFriendHeader communityHeaderRequireIndividual = new CommunityAddFriendHeader(Community.InstallType.Installed, "", friendWithApp.size(), 1);
        communityHeaderRequireIndividual.setFormatString(getResources().getString(R.string.community_addfriend_social_header_installed));
        CommunityAddFriendHeader communityHeaderIndividual = new CommunityAddFriendHeader(Community.InstallType.NotInstalled, "", friendWithoutApp.size(), 2);
        communityHeaderIndividual.setFormatString(getResources().getString(R.string.community_addfriend_social_header_notinstalled));
        
        listDataHeader.add(communityHeaderRequireIndividual);
        listDataHeader.add(communityHeaderIndividual);
        
 	  // App users are listed exactly as the server returned them, with no phone-book lookup.
 	  listDataChild.put(communityHeaderRequireIndividual.getKey(), friendWithApp);
 	  
 	  // fill in name and icon of contacts without the app from the phone book
 	  for(int i=0;i<friendWithoutApp.size();i++)
 	   {
 		   // An entry takes the name and photo of any phone-book entry whose space-free phone or
 		   // whose email equals its contact info. The loop does not stop at a match, so when two
 		   // contacts share a number the later one in name order wins. Since every phone-book
 		   // email is "", the email branch matches only an empty contact info.
 		   for(int j=0;j<contactData.size();j++)
 		   {
               if((contactData.get(j).getPhone().replace(" ", "")).equals(friendWithoutApp.get(i).getContactInfo()))
                {
                       friendWithoutApp.get(i).setUserName(contactData.get(j).getName());
                       friendWithoutApp.get(i).setIcon(contactData.get(j).getImageUri());
                }else if(( contactData.get(j).getEmail()).equals(friendWithoutApp.get(i).getContactInfo()))
                {
                       friendWithoutApp.get(i).setUserName(contactData.get(j).getName());
                       friendWithoutApp.get(i).setIcon(contactData.get(j).getImageUri());
                }
               
 		   }
 	   }
 	   
 	   for(int i=0;i<friendWithoutApp.size();i++)
               {
        		   Log.d("MARLO VALUE contactData1", friendWithoutApp.get(i).getUserName()+" "+friendWithoutApp.get(i).getIcon());
               }
 	   
        listDataChild.put(communityHeaderIndividual.getKey(), friendWithoutApp);
        
        // Mode 3 is used for the contact list, 1 for nickname search and 2 for Weibo friends.
        listAdapter = new CommunitySocialExpandableListAdapter(getActivity(), listDataHeader, listDataChild, 3, CommunityAddfriendpage.this);
        
        expListView.setAdapter(listAdapter);
        // Lets the list drive the adapter's filter as well as the text watcher on the contact
        // search field.
        expListView.setTextFilterEnabled(true);
        
        ExplandAllItem();
        
    }
    
    /**
     * Shows the nickname search results as a single installed-users group with the mode-1 adapter;
     * no text filter is enabled here.
     */
    public void displaySearchData(){
        listDataHeader = new ArrayList<CommunityAddFriendHeader>();
        
        listDataChild = new HashMap<String, List>();
        
        CommunityAddFriendHeader communityHeaderRequireIndividual = new CommunityAddFriendHeader(Community.InstallType.Installed, "", searchResultData.size(), 1);
        communityHeaderRequireIndividual.setFormatString(getResources().getString(R.string.community_addfriend_social_header_installed));
        
        listDataHeader.add(communityHeaderRequireIndividual);
        
 	  listDataChild.put(communityHeaderRequireIndividual.getKey(), searchResultData);
        
        listAdapter = new CommunitySocialExpandableListAdapter(getActivity(), listDataHeader, listDataChild, 1, CommunityAddfriendpage.this);
        
        expListView.setAdapter(listAdapter);
       
        ExplandAllItem();
        
    }

	/**
	 * For each Weibo friend without the app, every collected Weibo user is compared against the
	 * entry's contact info with commas removed, so "1,234" matches id "1234". On a match the
	 * screen name, profile image URL and id are copied in. Every pair is compared, giving non-app
	 * entries times Weibo users checks.
	 */
	public void mappingWeiboFriend()
	{
		for(int i = 0 ;i <snsfriendWithoutApp.size();i++) {
			for (WeiboData wb : weiboData) {
				Log.e("GGCorvin","info"+snsfriendWithoutApp.get(i).getContactInfo());
				if (wb.getId().equals(snsfriendWithoutApp.get(i).getContactInfo().replace(",", ""))) {
					snsfriendWithoutApp.get(i).setUserName(wb.getScreen_name());
					snsfriendWithoutApp.get(i).setIcon(wb.getProfile_image_url());
					snsfriendWithoutApp.get(i).setUserId(wb.getId());
				}
			}
		}	
    }
    /**
     * Builds the app and non-app Weibo groups from the snsfriend lists and attaches the mode-2
     * adapter, then expands all groups. Names are not filled in here; mappingWeiboFriend must
     * already have run. Both snsfriend lists must be non-null.
     */
    public void displaySocialWithSNSAcc(){
        snsListDataHeaders = new ArrayList<CommunityAddFriendHeader>();
        snsListDataChild = new HashMap<String, List>();
        
        CommunityAddFriendHeader communityHeaderRequireIndividual = new CommunityAddFriendHeader(Community.InstallType.Installed, "", snsfriendWithApp.size(), 1);
        communityHeaderRequireIndividual.setFormatString(getResources().getString(R.string.community_addfriend_social_header_installed));
        
        CommunityAddFriendHeader communityHeaderIndividual = new CommunityAddFriendHeader(Community.InstallType.NotInstalled, "", snsfriendWithoutApp.size(), 2);
        communityHeaderIndividual.setFormatString(getResources().getString(R.string.community_addfriend_social_header_notinstalled));
        
        snsListDataHeaders.add(communityHeaderRequireIndividual);
        snsListDataHeaders.add(communityHeaderIndividual);
        
        snsListDataChild.put(communityHeaderRequireIndividual.getKey(), snsfriendWithApp);
        
        snsListDataChild.put(communityHeaderIndividual.getKey(), snsfriendWithoutApp);
        
        snsListAdapter = new CommunitySocialExpandableListAdapter(getActivity(), snsListDataHeaders, snsListDataChild, 2, CommunityAddfriendpage.this);

        expListView.setAdapter(snsListAdapter);
        
        expandAllItem();
    }
    
    /**
     * Expands every group of whatever adapter is attached and does nothing when none is.
     */
    private void expandAllItem(){
    	if(expListView.getExpandableListAdapter() != null){
	 		int count = expListView.getExpandableListAdapter().getGroupCount();
	 		
	 		for (int i = 0; i < count; i++){
	 			expListView.expandGroup(i);
	 		}
	 	}
    }
    
    /**
     * Shows both Weibo groups with their titles passed straight to the header constructor and
     * fixed counts of 0. The current snsfriend lists are still placed under the headers.
     */
    public void displayWeiboError(){
    	snsListDataHeaders = new ArrayList<CommunityAddFriendHeader>();
        snsListDataChild = new HashMap<String, List>();
        
        CommunityAddFriendHeader communityHeaderRequireIndividual = new CommunityAddFriendHeader(Community.InstallType.Installed, getResources().getString(R.string.community_addfriend_social_header_installed), 0, 1);
        
        CommunityAddFriendHeader communityHeaderIndividual = new CommunityAddFriendHeader(Community.InstallType.NotInstalled, getResources().getString(R.string.community_addfriend_social_header_notinstalled), 0, 2);
        
        snsListDataHeaders.add(communityHeaderRequireIndividual);
        snsListDataHeaders.add(communityHeaderIndividual);
        
        snsListDataChild.put(communityHeaderRequireIndividual.getKey(), snsfriendWithApp);
        
        snsListDataChild.put(communityHeaderIndividual.getKey(), snsfriendWithoutApp);
        
        snsListAdapter = new CommunitySocialExpandableListAdapter(getActivity(), snsListDataHeaders, snsListDataChild, 2, CommunityAddfriendpage.this);

        expListView.setAdapter(snsListAdapter);
        
        expandAllItem();
    }
    
    private void performSearch(String searchStr) {
		Log.d("SearchPage", "search button clicked");
	}
    
    /**
     * Starts the Countly session and Google Analytics activity tracking and records the
     * "Friend_Add" screen; onStop ends both, so the two methods must stay paired.
     */
    @Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance( getActivity()).activityStart( getActivity());
		CGAConstant.setCountlyAndScreen("Friend_Add", getActivity());
	}

	/**
	 * Ends the sessions started in onStart after the fragment has stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
   
    
}
