/*
 * Lists the user's friends for the campaign, lets the user filter them by name and invite up to
 * two of them. onCreateView reads the user's nian id from the "cny" preferences and starts the
 * friend-list request. Its response fills the shared result field and the per-name states in
 * invitedHashMap, then builds FriendListArrayAdapter from that result. Typing in the search box
 * filters the adapter, and tapping a row sends an invite for that friend; the invite's response
 * marks the name as invited and counts it. The progress dialog is shown for each request and
 * hidden when it answers or fails.
 */
package com.elbetra.CnyCampaignChallenge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralbero.R;
import com.zenmeria.Community.GsonModel.GetNianFriendList;
import com.zenmeria.Community.GsonModel.GetNianFriendList._friendsList;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.InviteFriendNian;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.GetNianFriendListAPI;
import com.zenmeria.Network.InviteFriendNianAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CNYCampaignFriendHelp extends BaseFragment implements OnClickListener{
	private ProgressDialog loading;
	private View v;
	ListView listView1;
	FriendListArrayAdapter adapter;
	/**
	 * Last parsed friend-list response; the adapter's constructor and its filter both read the
	 * full list from here, so it must be set before an adapter is built.
	 */
	GetNianFriendList result;
	EditText editsearch;
    /**
     * Id of the friend picked in the list; set just before inviteFriendNian, which sends it.
     */
    String frd_id = "";
    String userNianId = "";
    /**
     * Read from preferences with 0 as the default when nothing is stored, and sent to the server
     * as its decimal string.
     */
    int int_userNianId = 0;
	private SharedPreferences shareCNY;
	/**
	 * Number of invites the server accepted while this fragment lives; once it reaches 2, further
	 * taps only show a toast.
	 */
	int invitedFriendCount = 0;
	/**
	 * The list the adapter last drew rows from, possibly filtered, so a tapped position maps to
	 * the same friend the row showed.
	 */
	List<_friendsList> _friendList_onItemClick = new ArrayList<_friendsList>();
	/**
	 * Invite state per friend name, "notClicked" or "clicked"; it is keyed by display name, so
	 * friends with the same name share one entry.
	 */
	HashMap<String,String> invitedHashMap = null;
	/**
	 * Scratch name used by both responses; after an invite it holds the name the server returned,
	 * and that name decides which map entry is updated.
	 */
	String userName = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.cny_campaign_friend_help, container, false);
		Context context = getActivity();
		findView();
		
		shareCNY = context.getSharedPreferences("cny",Context.MODE_PRIVATE);
    	int_userNianId = shareCNY.getInt("userNianId", 0);
    	userNianId = String.valueOf(int_userNianId);
		// The dialog is created with its custom layout and hidden at once, then shown and hidden
		// around each request.
		loading = ProgressDialog.show(getActivity(), null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.hide();
		getNianFriendListAPI();
		if (getActivity() instanceof MainActivity) {
	    	MainActivity act = (MainActivity)getActivity();
	    }
		
	    ImageView back = (ImageView)v.findViewById(R.id.backBtn);
	    back.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });
	    
	    editsearch = (EditText) v.findViewById(R.id.cny_serach_etv_contact);
	    editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // The search action is consumed so the keyboard does nothing further; the
	            // filtering itself happens as the text changes.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                performSearch(v.getText().toString().toLowerCase());
	                return true;
	            }
	            return false;
	        }
	    });


		editsearch.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
	            // Before the list has loaded there is no adapter, so typing has no effect yet.
	            if (adapter != null) adapter.getFilter().filter(cs);
	        }
		});
		return v;
	}

	public void findView()   {
		// Created here, before any request, because the list response, the invite response and row
		// rendering all write to or read from it.
		invitedHashMap = new HashMap<String,String> ();
		listView1 = (ListView)v.findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new OnItemClickListener() {
	            @Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
	            	String selectUserName = _friendList_onItemClick.get(position).getName();
	            	// The three checks are independent: with two invites already accepted, tapping
	            	// an invited friend shows both the same-friend toast and the limit toast, and
	            	// an uninvited friend gets only the limit toast.
	            	if(invitedHashMap.get(selectUserName).equals("clicked"))
	            	{
	            		Toast.makeText(getActivity(), R.string.cny_frdlist_invited_same_frd, Toast.LENGTH_SHORT).show();
		             }
	            	if(invitedHashMap.get(selectUserName).equals("notClicked") && invitedFriendCount < 2)
	            	{
	            		frd_id = _friendList_onItemClick.get(position).getUserId();
	            		inviteFriendNian();
	            	}
	            	if(invitedFriendCount >= 2)
	            	{
	            		Toast.makeText(getActivity(), R.string.cny_frdlist_invited_two_already, Toast.LENGTH_SHORT).show();
	            	}
	            }
	        });
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroyView() {
		// Dismissing rather than hiding removes the dialog window before the view goes away.
		if (loading != null) loading.dismiss();
		super.onDestroyView();
	}
	private void getNianFriendListAPI(){
		loading.show();
		GetNianFriendListAPI data = new GetNianFriendListAPI(getActivity());
		HashMap<String,String> param = new HashMap<String, String>();
		param.put("lang", GsonConstant.Language);
		param.put("device", String.valueOf(GsonConstant.Device));
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("userId", ApplicationController.userID);
		param.put("session", ApplicationController.userSession);
		data.setParams(param);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
         public void onResponse(String response) {
			Log.i("FriendHelp", "response getNianFriendList in friend:"+response);
			Gson gson = new Gson();
			result = gson.fromJson(response, GetNianFriendList.class);
				// Every listed name is set to "notClicked", so a reload replaces any earlier
				// invite marks for those names.
				if(result != null && result.getResult() != null && result.getResult().friendsList != null && result.getResult().friendsList.size() > 0){
	            	int invitedListSize = result.getResult().friendsList.size();
	            	for(int i = 0;i<invitedListSize;i++)
	            	{
	            		userName = result.getResult().friendsList.get(i).getName();
	            		invitedHashMap.put(userName, "notClicked");
	            	}
            	}
			// The adapter is rebuilt from the response even when the list is empty, but not when
			// the result or its list is missing.
			if(result != null && result.getResult() != null && result.getResult().friendsList != null){
			adapter = new FriendListArrayAdapter(getActivity());
			listView1.setAdapter(adapter);
			}
			loading.hide();
        	}
     
        public void onErrorResponse(VolleyError error) {
        	// On failure the list and adapter stay as they were.
        	loading.hide();
        	}
        });
        data.getAPIData();
	}

	private void inviteFriendNian(){
		loading.show();
		InviteFriendNianAPI data = new InviteFriendNianAPI(getActivity());
		HashMap<String,String> param = new HashMap<String, String>();
		param.put("lang", GsonConstant.Language);
		param.put("device", String.valueOf(GsonConstant.Device));
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("userId", ApplicationController.userID);
		param.put("session", ApplicationController.userSession);
		param.put("userNianId", userNianId);
		param.put("friend", frd_id);
		data.setParams(param);
		Log.i("FriendHelp", "param in friend invite : userNianId=" + userNianId + ", friend=" + frd_id);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
         public void onResponse(String response) {
			Log.i("FriendHelp", "response inviteFriendNian in friend:"+response);
			Gson gson = new Gson();
			InviteFriendNian result = gson.fromJson(response, InviteFriendNian.class);
			if(result != null && result.getResult() != null){
				// Each pass overwrites userName, so it ends as the name of the last entry; with an
				// empty list it keeps its earlier value.
				for(int i = 0;i<result.getResult().size();i++)
				{
					userName = result.getResult().get(i).getName();
				}
			}
			if(result == null)
			{loading.hide(); return;}
			// Error code 0 marks the name invited, counts it and redraws the rows so the new
			// status shows; any other code sets the name back to "notClicked" and redraws.
			if(result.getErrorCode() == 0)
			{invitedHashMap.put(userName, "clicked");};
			if(result.getErrorCode() == 0)
			{invitedFriendCount++;
			adapter.notifyDataSetChanged();}
			else
			{
			invitedHashMap.put(userName, "notClicked");
			adapter.notifyDataSetChanged();
			}
			Log.d("FriendHelp","invitedHashMap : " + invitedHashMap);
			loading.hide();
        	}
     
        public void onErrorResponse(VolleyError error) {
        	loading.hide();
        	}
        });
        data.getAPIData();
	}
	
    private void performSearch(String searchStr) {
        Log.d("SearchPage", "search button clicked");  
    }

    public class FriendListArrayAdapter extends ArrayAdapter<String> implements Filterable {
        private final Context context;
        protected DownloadImageController mDownloadImageController;
        List<_friendsList> _friendList;
        
        public FriendListArrayAdapter(Context context) {
            super(context, R.layout.cny_campaign_if_list_item);
            this.context = context;
            // Initialize the download image controller
            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();
            // Starts with the full list; the constructor relies on result and its friends list
            // being non-null, which the response handler checks before building it.
            _friendList = result.getResult().getFriendsList();
            }

        @Override
        public int getCount() {
            // Follows _friendList rather than the ArrayAdapter's own storage, which is never
            // filled here.
            return _friendList != null ? _friendList.size(): 0;
              }
        
        
        @Override
        public Filter getFilter(){
          return new Filter(){

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                	Log.d("FriendHelp", "result : " + results.values);
                    // Swaps in the filtered list, so getCount and getView now work on it.
                    _friendList = (List<_friendsList>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<_friendsList> FilteredAllList = new ArrayList<_friendsList>();
                    
                    // Matching always runs over the full response list, not the current filtered
                    // one, as a case-insensitive substring test: "an" keeps "Anna" and "Dan", and
                    // an empty constraint keeps everyone.
                    for(int i = 0; i < result.getResult().getFriendsList().size(); i++)
                    {
                      _friendsList ls = result.getResult().getFriendsList().get(i);
                      String name = ls.getName();

                      if(name.toLowerCase().contains(constraint.toString().toLowerCase()))
                      {
                    	FilteredAllList.add(ls);  
                      }
                    }
                    results.count = FilteredAllList.size();
                    results.values = FilteredAllList; 
                    return results;
                }
          };
        }
            
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and convertView is not reused.
            View v = inflater.inflate(R.layout.cny_campaign_if_list_item, parent, false);
            TextView friendName = (TextView) v.findViewById(R.id.friend_name);
            ImageView friendProfilePicStatus = (ImageView) v.findViewById(R.id.friend_profile_pic_status);
            TextView friendStatus = (TextView) v.findViewById(R.id.friend_status);
            ImageView friendProfilePic = (ImageView) v.findViewById(R.id.friend_profile_pic);

            _friendsList frd_list = _friendList.get(position);
            // Publishes the list being drawn so the item-click handler indexes the same list as
            // the visible rows.
            _friendList_onItemClick = _friendList;
            friendProfilePicStatus.setVisibility(View.GONE);
            friendName.setText(frd_list.getName());
            if(frd_list.getIcon() != null)mDownloadImageController.LoadImage(frd_list.getIcon(), friendProfilePic);
        	
        	String username = _friendList_onItemClick.get(position).getName();
            
            //for checking status when it first enter
            if(invitedHashMap.get(username).equals("clicked"))
        	{
        		Log.d("FriendHelp", " userName 1 : " + userName + "////////" + invitedHashMap);
        		 // An invited friend's row shows the already-invited text with its own colour and
        		 // background.
        		 friendStatus.setText(getString(R.string.cny_frdlist_invite_frd_already));
        		 friendStatus.setTextColor(getResources().getColor(R.color.llk_color_c3));
        		 friendStatus.setBackgroundResource(R.drawable.community_invite_grey_btn);
        	}
            else
            {
            	Log.d("FriendHelp", " userName 2 : " + userName + "////////" + invitedHashMap);
            	// Only the text is set here; because rows are always freshly inflated, the colour
            	// and background come from the layout.
            	friendStatus.setText(getString(R.string.cny_frdlist_invite_frd));
            }
            	
            return v;
        }
    }

}
