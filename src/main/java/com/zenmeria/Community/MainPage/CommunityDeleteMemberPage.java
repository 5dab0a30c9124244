/*
 * Lets a user remove members from a group by swiping a row open and pressing its delete area. The
 * member list and groupId come from the two-argument constructor, or from JSON in the saved state
 * after re-creation. onCreateView drops the entry whose userId equals the "userId" stored in the
 * "login" preferences and binds the rest to GroupMemberAdapter on a SwipeListView. Pressing delete
 * sends a type "5" groupSetting request and removes the row locally at once, without depending on
 * the server reply.
 */
package com.zenmeria.Community.MainPage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.TypedValue;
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

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.view.BaseSwipeListViewListener;
import com.zenmeria.IDT_Wristband.view.SwipeListView;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.model.GroupMemberDetail;
import com.zenmeria.model.UpdateResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Shows group members with a swipe-to-delete row each. The list passed in is kept by reference and
 * edited in place, so the caller's list changes too; a page re-created by the system edits the
 * copy kept in its saved state.
 */
public class CommunityDeleteMemberPage extends BaseFragment {
	/**
	 * The adapter's members field holds this same list, so removing an entry here shrinks the
	 * adapter too.
	 */
	List<GroupMemberDetail.Result.GroupMembers> groupmembers;
	GroupMemberAdapter groupMemberAdapter;
	 View.OnClickListener listener;
	SwipeListView swipelistView;
	String groupId;

	/**
	 * Used when the system re-creates the fragment; groupId and the members then come back from
	 * the saved state in onCreate.
	 */
	public CommunityDeleteMemberPage(){
	}

	/**
	 * No arguments are set, so groupId and the member list survive re-creation only through
	 * onSaveInstanceState.
	 */
	public CommunityDeleteMemberPage(String groupId, List<GroupMemberDetail.Result.GroupMembers> groupmembers){
		this.groupId = groupId;
		this.groupmembers = groupmembers;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			groupId = savedInstanceState.getString("groupId");
			// The TypeToken gives Gson the generic element type; without it the elements would
			// come back as maps rather than GroupMembers. A list saved as null is stored as the
			// JSON "null" and comes back null, which leaves the adapter empty.
			groupmembers = new Gson().fromJson(savedInstanceState.getString("groupmembers"),
					new TypeToken<List<GroupMemberDetail.Result.GroupMembers>>(){}.getType());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("groupId", groupId);
		outState.putString("groupmembers", new Gson().toJson(groupmembers));
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * A success toast appears only when errorCode is 0 and result is 1; the error callback does
	 * nothing, so failures stay silent.
	 */
	public void deleteMember(String id){
		final WalkingApiRequest walkingApiRequest = new WalkingApiRequest(GsonConstant.DOMAIN + "groupSetting.do");
		walkingApiRequest.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
			@Override
			public void onResponse(String json) {
			Gson gson = new Gson();
			UpdateResponse updateResponse = gson.fromJson(json, UpdateResponse.class);
			if (updateResponse.getErrorCode() == 0 && updateResponse.getResult() == 1){
				Toast.makeText (CommunityDeleteMemberPage.this.getActivity(), CommunityDeleteMemberPage.this.getString(R.string.community_group_member_deleted), Toast.LENGTH_SHORT).show();

			}
			}

			@Override
			public void onErrorResponse(Exception exception) {

			}
		});

		walkingApiRequest.addParam("type", "5");
		walkingApiRequest.addParam("groupId", groupId);
		walkingApiRequest.addParam("targetUserId", id);
		walkingApiRequest.execute(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
		if (groupmembers != null) {
			SharedPreferences sharedPref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
			for (int i = 0; i < groupmembers.size(); i++) {
				// compareTo returning 0 means the two id strings are equal, so only the logged-in
				// user's own entry is removed.
				if (groupmembers.get(i).getUserId().compareTo(sharedPref.getString("userId", "")) == 0) {
					groupmembers.remove(i);

				}
			}
		}
	
		View v = inflater.inflate(R.layout.community_ag_delete_member, null, false);
		
		TextView topic = (TextView)v.findViewById(R.id.app_topic);
		topic.setText(getString(R.string.community_group_delete_member));
		
		swipelistView = (SwipeListView) v.findViewById(R.id.swipelistView);

		swipelistView.setDivider(null);
		swipelistView.setDividerHeight(0);
		swipelistView.setCacheColorHint(Color.TRANSPARENT);
        // These callbacks only log; deletion is driven by the delete-area click in the adapter,
        // not by swipe dismissal.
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
				Logger.log(String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Logger.log(String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
			}

			@Override
			public void onClickBackView(int position) {
				Logger.log(String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

		});
        
        
		// Type "1" sets dayType 1, so rows show the 7-day total step count.
		groupMemberAdapter = new GroupMemberAdapter(getActivity(), groupmembers, "1");
		swipelistView.setAdapter(groupMemberAdapter);
		swipelistView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});

		return v;
	}
	
	public class GroupMemberAdapter extends ArrayAdapter<GroupMemberDetail.Result.GroupMembers>{
		DisplayImageOptions options;
		public List<GroupMemberDetail.Result.GroupMembers> members;
		public int dayType=1;
		DownloadImageController mDownloadImageController;
		
		
		/**
		 * type is parsed with Integer.parseInt, so a non-numeric string throws
		 * NumberFormatException here.
		 */
		public GroupMemberAdapter(Context context, List<GroupMemberDetail.Result.GroupMembers> members, String type) {
			super(context, 0);
			
			this.members = members;
			this.dayType= Integer.parseInt(type);
			mDownloadImageController = new DownloadImageController();
			mDownloadImageController.Init();
		}
		
		public void setDayType(int dayType){
			this.dayType = dayType;
		}
		
		public int getDayType(){
			return dayType;
		}
		
		@Override
		public int getCount() {
			// With no members list (the group page had not received it) or an empty one this falls
			// back to super.getCount(), which is 0 because nothing was ever added to the base list.
			return members != null && members.size() > 0 ? members.size() : super.getCount();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Views are recycled, so everything bound below is reset on each call: both listeners
			// are replaced, the stars are cleared and the status icon is hidden again.
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_groupmember_delete_item, null);
			// A position outside the list returns the recycled view unchanged.
			if(members.size() > position){
				
				final GroupMemberDetail.Result.GroupMembers member = members.get(position);

				RelativeLayout rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
				// The listener captures the position at bind time; notifyDataSetChanged after a
				// removal rebinds every row, so the captured positions move along with the shifted
				// list.
				rl_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Members_Delist", getActivity());

						Logger.log("delete button clicked: " + member.getUserId());

						// The swipe row is closed at the old position before the list shifts; the
						// removal then goes to groupmembers, the same list as members, and
						// therefore also to the list the caller passed in.
						deleteMember(member.getUserId());
						swipelistView.closeAnimate(position);
						swipelistView.closeOpenedItems();
						groupmembers.remove(position);
						groupMemberAdapter.notifyDataSetChanged();

					}
				});
				
				ImageView deleteToggleButton = (ImageView) convertView.findViewById(R.id.iv_delete_toggle_btn);
				deleteToggleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						swipelistView.openAnimate(position);
					}
				});

				
				TextView userName = (TextView) convertView.findViewById(R.id.lblListItem);
				userName.setText(member.getUserName());
				setTextSizeWithText(userName, getActivity());
				TextView userStep = (TextView) convertView.findViewById(R.id.dob);
				TextView stepTitle = (TextView) convertView.findViewById(R.id.desc_tv);
				
				LinearLayout ll_star = (LinearLayout)convertView.findViewById(R.id.ll_star);
				ll_star.removeAllViews();
				// Stars are capped at 7: a starNum of 9 draws 7, and 0 or a negative value draws
				// none.
				for(int i=0; i< member.getStarNum() && i < 7; i++){
					ImageView starView = new ImageView(getActivity());
					starView.setBackgroundResource(R.drawable.stars);
					ll_star.addView(starView);
				}
				
				
				// dayType 1 shows the 7-day total; any other value shows the current step count
				// with its own title.
				if(dayType ==1){
					userStep.setText(""+member.getTotalStep());
					stepTitle.setText(getActivity().getString(R.string.community_7days_total_step_count));
				}else{
					userStep.setText(""+member.getCurrentStep());
					stepTitle.setText(getActivity().getString(R.string.community_step_count));
				}
				
				ImageView profilePicStatus = (ImageView) convertView.findViewById(R.id.profile_pic_status);
				profilePicStatus.setVisibility(View.INVISIBLE);
				
				ImageView profile_pic = (ImageView) convertView.findViewById(R.id.profile_pic);
				mDownloadImageController.LoadImage(member.getIcon(), profile_pic);
				
			}
			
			return convertView;
		}
							
	}	

	public int getCharVisualLength(char c)
	{
		int byteLen;		
		String str = Character.toString(c);		
		if (str == null)
		{
			byteLen = 0;			
		}
		else
		{			
			String chineseRegex = "[\\u4E00-\\u9FBF]+";  // 此处，是中文Unicode编码的头+尾
			Pattern p = Pattern.compile(chineseRegex);  
					
			if(p.matcher(str.trim()).find()){
				byteLen = 2;				
			}
			else{
				byteLen = 1;
			}
			
		}
		return byteLen;		
	}


	/**
	 * Sums the weights; for example, three Latin letters plus one double-weight character give 3 +
	 * 2 = 5.
	 */
	public int getVisualLength(String strName)
	{
		int CharNum = 0;
		char[] ch = strName.toCharArray();

		for (int j = 0; j < ch.length; j++)
		{
				CharNum = CharNum + getCharVisualLength(ch[j]);											
		}		

		return CharNum;
	}

	/**
	 * The L size starts at 21 here: ten double-weight characters (20) stay XL, eleven (22) get L,
	 * and 30 or more get M.
	 */
	public void setTextSizeWithText(TextView view, Context context) {
		int textLengthForRequired = getVisualLength(view.getText().toString());

		if (textLengthForRequired >= 30) {

			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
		} else if (textLengthForRequired >= 21) {

			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
		} else {

			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
		}
	}

}
