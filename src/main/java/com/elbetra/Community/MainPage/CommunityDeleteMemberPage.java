/*
 * Lists a group's members in a swipe list and lets the user delist any of them. The members come
 * from the constructor or, after re-creation, from the JSON stored by onSaveInstanceState. When
 * the view is built, the member whose userId matches the one in the "login" preferences is
 * removed. Each row has a toggle that opens its back view and a delete area that sends a type "5"
 * groupSetting request. The row is then removed at once from groupmembers, the same list object
 * the adapter holds as members.
 */
package com.elbetra.Community.MainPage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.view.BaseSwipeListViewListener;
import com.elbetra.IDT_Wristband.view.SwipeListView;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.model.GroupMemberDetail;
import com.elbetra.model.UpdateResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import ly.count.android.api.Countly;

public class CommunityDeleteMemberPage extends BaseFragment {
	SwipeListView swipelistView;
	/**
	 * Shared with the adapter's members field and serialised into the saved state, so a removal
	 * here changes both what is shown and what is saved.
	 */
	List<GroupMemberDetail.result.groupMembers> groupmembers;
	GroupMemberAdapter groupMemberAdapter;
	String groupId;

	/**
	 * Used when the system re-creates the fragment; groupId and the members then come back from
	 * the saved state in onCreate.
	 */
	public CommunityDeleteMemberPage() {
	}

	/**
	 * Keeps a reference to the caller's list, not a copy. Removals made in this fragment therefore
	 * also change the list the caller holds; a page re-created by the system edits the copy kept in
	 * its saved state.
	 */
	public CommunityDeleteMemberPage(String groupId,List<GroupMemberDetail.result.groupMembers> groupmembers) {
		this.groupId = groupId;
		this.groupmembers = groupmembers;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means first creation, and the fields set by the constructor are kept.
		if (savedInstanceState != null) {
			groupId = savedInstanceState.getString("groupId");
			// The TypeToken keeps the generic element type, so Gson builds groupMembers objects
			// rather than plain maps.
			groupmembers = new Gson().fromJson(savedInstanceState.getString("groupmembers"),
					new TypeToken<List<GroupMemberDetail.result.groupMembers>>(){}.getType());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("groupId", groupId);
		// Saved as a JSON string and read back with the matching TypeToken in onCreate.
		outState.putString("groupmembers", new Gson().toJson(groupmembers));
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}		
	
	/**
	 * Sends the delist request. The row is removed from the list by the click handler before this
	 * response arrives, and the toast appears only when errorCode is 0 and result is 1 and the page
	 * is still attached.
	 */
	public void deleteMember(String id){
		
    	UploadFileAPIController uploadController = new UploadFileAPIController(GsonConstant.DOMAIN+"groupSetting.do");
    	uploadController.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
			    if (getActivity() == null) {
			    	return;
			    }
			    Gson gson = new Gson();
			    UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
			    if(updateResponse.getErrorCode() == 0 && updateResponse.getResult() == 1){
			    	Toast.makeText(getActivity(), getString(R.string.community_group_member_deleted), Toast.LENGTH_SHORT).show();
			    	
			    }
			}
			
			@Override
			public void onErrorResponse(Exception e) {
			}
		});
    	// Type "5" selects the delist action on the same endpoint that the add page calls with
    	// type "4".
    	uploadController.addParam("type", "5");
    	uploadController.addParam("groupId", groupId);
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
		
		// Compares each userId with the "userId" saved in the "login" preferences, which defaults
		// to "" when none is stored; compareTo returning 0 means the strings are equal.
		if(groupmembers != null){
			SharedPreferences sharedPref = getActivity().getSharedPreferences(
			        "login", Context.MODE_PRIVATE);
			//remove self from list
			for(int i=0 ; i<groupmembers.size() ; i++){
				if(groupmembers.get(i).getUserId().compareTo(sharedPref.getString("userId", "")) == 0){
					groupmembers.remove(i);
				}
			}
			
		}
		
		View v = inflater.inflate(R.layout.community_ag_delete_member, null, false);
	
		TextView topic = (TextView) v.findViewById(R.id.app_topic);
		topic.setText(getString(R.string.community_group_delete_member));
		
		swipelistView = (SwipeListView) v.findViewById(R.id.swipelistView);
		
		// No divider, and a cache colour hint of 0 (transparent), give the rows no separators.
		swipelistView.setDivider(null);
		swipelistView.setDividerHeight(0);
		swipelistView.setCacheColorHint(0);
		// Every callback is empty or only logs; deletion is driven by the row's own click
		// listeners in getView.
		swipelistView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

			}

		});
		
		
		
		// The "1" becomes dayType 1, so every row shows the total step count under the
		// average-step label.
		groupMemberAdapter = new GroupMemberAdapter(getActivity(), groupmembers, "1");
		swipelistView.setAdapter(groupMemberAdapter);
		
		swipelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		ImageView back = (ImageView)v.findViewById(R.id.backBtn);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		CGAConstant.setCountlyAndScreen("Group_Members_Delete",getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
	
	public class GroupMemberAdapter extends ArrayAdapter<GroupMemberDetail.result.groupMembers>{

		DisplayImageOptions options;
		public List<GroupMemberDetail.result.groupMembers> members;
		public int dayType;
		DownloadImageController mDownloadImageController;

		public GroupMemberAdapter(Context context,
				List<GroupMemberDetail.result.groupMembers> members, String type) {
			// Resource id 0 is passed because getView inflates its own layout and never asks
			// ArrayAdapter for one.
			super(context, 0);
			this.members = members;
			// Integer.parseInt throws NumberFormatException for non-numeric text; the only caller
			// here passes "1".
			dayType = Integer.parseInt(type);
			mDownloadImageController = new DownloadImageController();
			mDownloadImageController.Init();
		}

		/**
		 * getView reads dayType each time it binds a row, so a change shows only after the list is
		 * redrawn, for example by notifyDataSetChanged.
		 */
		public void setDayType(int dayType) {
			this.dayType = dayType;
		}
		
		public int getDayType(){
			return this.dayType;
		}
		
		@Override
		public int getCount() {
			// When members is missing (the group page had not received it) or empty, this falls
			// back to ArrayAdapter's own count, which stays 0 because no items are ever added to it.
			return members != null && members.size() > 0 ? members.size() : super.getCount();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is recycled, so each part of the row (listeners, stars, badge, texts) is
			// set again below for the new position.
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_groupmember_delete_item, null);
			}
			// A recycled view for a position past the list's end is returned unchanged.
			if(members.size() > position){
				final GroupMemberDetail.result.groupMembers member = members.get(position);
				RelativeLayout rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
				// The listener captures this binding's member and position; rebinding the recycled
				// view replaces it.
				rl_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CGAConstant.setCountlyAndEvent("Community","button_press",
								"Group_Members_Delist",getActivity());
						Log.d("group page", "delete button clicked: "+member.getUserId());
						deleteMember(member.getUserId());
						// The swipe is closed and the row removed right after the request is sent,
						// without waiting for the reply, so the row disappears even if the server
						// rejects the delist.
						swipelistView.closeAnimate(position);
						swipelistView.closeOpenedItems();
						groupmembers.remove(position);
						// Since members and groupmembers are the same list, this refresh makes
						// getCount report one fewer row.
						groupMemberAdapter.notifyDataSetChanged();
					}
				});
				
				ImageView deleteToggleButton = (ImageView)convertView.findViewById(R.id.iv_delete_toggle_btn);
				deleteToggleButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						swipelistView.openAnimate(position);
					}
				});
				
				
				TextView name = (TextView) convertView.findViewById(R.id.lblListItem);
				name.setText(member.getUserName());
				TextView runCount = (TextView) convertView.findViewById(R.id.dob);
				TextView descTv = (TextView) convertView.findViewById(R.id.desc_tv);
				LinearLayout ll_star = (LinearLayout)convertView.findViewById(R.id.ll_star);
				// Stars left over from the previous binding of this recycled view are cleared
				// first; a member with starNum 3 then gets exactly three star images.
				ll_star.removeAllViews();
				for(int i=0 ; i<member.getStarNum() ; i++){
					ImageView iv = new ImageView(getActivity());
					iv.setBackgroundResource(R.drawable.stars);
					ll_star.addView(iv);
				}
				// With dayType 1 the row shows getTotalStep under the average-step label; any
				// other value shows getCurrentStep under the plain step label.
				if(dayType == 1)
				{
					runCount.setText(member.getTotalStep()+"");
					descTv.setText(getActivity().getString(R.string.community_avg_step_count));
				}else{
					runCount.setText(member.getCurrentStep()+"");
					descTv.setText(getActivity().getString(R.string.community_step_count));
				}
					
				ImageView brand = (ImageView) convertView.findViewById(R.id.profile_pic_status);
				
				if(member.getIsBrand() == 1){
					brand.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the badge's space, so row layouts stay the
					// same for brand and non-brand members.
					brand.setVisibility(View.INVISIBLE);
				}

				ImageView profile_pic = (ImageView) convertView.findViewById(R.id.profile_pic);
				
				mDownloadImageController.LoadImage(member.getIcon(),
						profile_pic);
			}
			return convertView;
		}
	}
}
