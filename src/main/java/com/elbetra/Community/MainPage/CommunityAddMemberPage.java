/*
 * Shows the users that can be invited into one group and sends an invite when a row is tapped.
 * getFriendListData asks the server for the list with the group id from the fragment arguments,
 * stores the parsed result in friendList and refreshes the adapter. The inner adapter keeps no
 * items of its own; it reads friendList for its count, for which rows are enabled and for the row
 * views. A row tap calls addGroupMember, and a successful reply sets that row's status to 1, which
 * disables and restyles it.
 */
package com.elbetra.Community.MainPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.SearchGroupMemberAPI;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.model.SearchGroupMember;
import com.elbetra.model.UpdateResponse;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class CommunityAddMemberPage extends BaseFragment {
	ListView friend_listview;
	FriendListArrayAdapter adapter;
	SearchGroupMember friendList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Both requests read groupId from these arguments through getArguments(), so the page should
	 * be created through this method rather than the bare constructor.
	 */
	public static CommunityAddMemberPage newInstance(String groupId) {
		final CommunityAddMemberPage fragment = new CommunityAddMemberPage();
		final Bundle args = new Bundle();
		args.putString("groupId",groupId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}		
	
	
	/**
	 * Sends a type "4" groupSetting request for the user id; position is the row index in
	 * friendList.getResult() at click time, so the reply updates that same row. The loading HUD
	 * shown here is hidden in both callbacks.
	 */
	public void addGroupMember(String id,final int position){
	    ((MainActivity)getActivity()).showLoadingHUD();
    	UploadFileAPIController uploadController = new UploadFileAPIController(GsonConstant.DOMAIN+"groupSetting.do");
    	uploadController.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
			    Gson gson = new Gson();
			    UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
			    Activity activity = getActivity();
			    // Success needs errorCode 0 and result 1 together; a reply with errorCode 0 but
			    // result 0 takes the else branch and toasts the server's error message.
			    if(updateResponse.getErrorCode() == 0 && updateResponse.getResult() == 1){
			    	if(activity != null){
			    		// Status 1 makes isEnabled return false and getView draw the grey invited
			    		// style, so the row cannot be tapped again.
			    		friendList.getResult().get(position).setStatus(1);
			    		adapter.notifyDataSetChanged();
			    	}
			    }else{
			    	if(activity != null){
			    		Toast.makeText(getActivity(), updateResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();	
			    	}
			    }
			    // getActivity() returns null once the fragment is detached, so the UI work is
			    // skipped when the reply comes back late.
			    if(activity != null){
			    	((MainActivity)activity).hideLoadingHUD();
			    }
			}
			
			@Override
			public void onErrorResponse(Exception e) {
				((MainActivity)getActivity()).hideLoadingHUD();
			}
		});
    	uploadController.addParam("type", "4");
    	uploadController.addParam("groupId", getArguments().getString("groupId")+"");
    	uploadController.addParam("targetUserId", id);
    	uploadController.upload(getActivity());
	}
	View.OnClickListener listener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listener = new View.OnClickListener() {
			public void onClick(View view) {
			
				
			}
		};
		
		View v = inflater.inflate(R.layout.community_ag_add_member, container, false);
		
		friend_listview = (ListView)v.findViewById(R.id.friend_listview);
		
		adapter = new FriendListArrayAdapter(getActivity());
		
		friend_listview.setAdapter(adapter);
		
		// ListView delivers clicks only for rows whose isEnabled is true, so users with status 1
		// never reach this handler.
		friend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String userId  = friendList.getResult().get(position).getUserId();
				System.out.println("item clicked: "+userId);
				CGAConstant.setCountlyAndEvent("Community", "button_press",
						"Group_Members_Invite", getActivity());
				addGroupMember(userId,position);
			}
		});
		
		ImageView back = (ImageView)v.findViewById(R.id.backBtn);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		// onCreateView runs again when the page returns from the back stack, so the list is
		// fetched again each time the view is built.
		getFriendListData("1");
		
		return v;
	}
	
	/**
	 * Only groupId is sent; the type argument is not added to the request parameters.
	 */
	private void getFriendListData(String type){
		((MainActivity)getActivity()).showLoadingHUD();
		SearchGroupMemberAPI feedData = new SearchGroupMemberAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		feedData.setParams(params);
		
		
		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				Log.e("Orin", "addmember response:"+response);
				
				Gson gson = new Gson();
				// friendList is replaced before notifyDataSetChanged so that getCount and getView
				// read the new result.
				friendList = gson.fromJson(response, SearchGroupMember.class);
				adapter.notifyDataSetChanged();
				Activity activity = getActivity();
				if(activity != null){
					((MainActivity)activity).hideLoadingHUD();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				((MainActivity)getActivity()).hideLoadingHUD();
			}
		});
		
		feedData.getAPIData();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics sessions start here and are stopped in onStop, so the two calls stay paired
		// over the visible lifetime.
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		CGAConstant.setCountlyAndScreen("Group_Members_Add",getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	
	/**
	 * Extends ArrayAdapter<String> but never adds items; every override reads the outer friendList
	 * directly.
	 */
	public class FriendListArrayAdapter extends ArrayAdapter<String>{
		private final Context context;
		protected DownloadImageController mDownloadImageController;
		public FriendListArrayAdapter(Context context) {
			super(context, R.layout.community_expandable_list_item_friend);
			this.context = context;
			mDownloadImageController = new DownloadImageController();
			mDownloadImageController.Init();
		}
		
		@Override
		public int getCount() {
			// Stays 0 until the first response sets friendList, so the ListView calls neither
			// isEnabled nor getView before then.
			return friendList != null ? friendList.getResult().size() : 0;
		}
		
		@Override
		public boolean isEnabled(int position) {
			SearchGroupMember.result user = friendList.getResult().get(position);
			if(user.getStatus() == 1){
				return false;
			}
			return true;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so no state carries
			// over from a recycled row.
			View v = inflater.inflate(R.layout.community_af_list_item, parent, false);
			TextView friendName = (TextView) v.findViewById(R.id.friend_name);
			TextView friendStatus = (TextView) v.findViewById(R.id.friend_status);
			ImageView friendProfilePic = (ImageView)v.findViewById(R.id.friend_profile_pic);
			ImageView friendProfilePicStatus = (ImageView)v.findViewById(R.id.friend_profile_pic_status);
			
			SearchGroupMember.result user = friendList.getResult().get(position);
			// The status badge is always hidden on this page.
			friendProfilePicStatus.setVisibility(View.GONE);
			friendName.setText(user.getUserName());
			if(user.getIcon() != null)
				mDownloadImageController.LoadImage(user.getIcon(), friendProfilePic);
			
			
			// Because the row is freshly inflated, the else branch only sets the text and keeps
			// the layout's default colour and background.
			if(user.getStatus() == 1){
				friendStatus.setText(getString(R.string.community_addgroup_status_invite));
				friendStatus.setTextColor(getResources().getColor(R.color.llk_color_c3));
				friendStatus.setBackgroundResource(R.drawable.community_invite_grey_btn);
			}else{
				friendStatus.setText(getString(R.string.community_addgroup_status_no_invite));
			}

			return v;
		}
	}
}
