/*
 * Lists the users returned by the group-member search API for the group whose id arrives as the
 * "groupId" argument, and sends an add request when a row is tapped. onCreateView builds the list
 * and starts getFriendListData, whose callback stores the parsed result in friendList, the one
 * field the adapter reads for its count, rows and enabled state. A tap calls addGroupMember with
 * that row's user id and position; on success the row's status becomes 1, which greys it out and
 * disables it. Both requests show the loading HUD and hide it in their callbacks.
 */
package com.zenmeria.Community.MainPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.SearchGroupMemberAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.model.SearchGroupMember;
import com.zenmeria.model.UpdateResponse;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

public class CommunityAddMemberPage extends BaseFragment {
	/**
	 * Null until the search response arrives, so the adapter reports 0 rows until then.
	 */
	SearchGroupMember friendList;
	FriendListArrayAdapter adapter;
	ListView friend_listview;
	View.OnClickListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Both requests read groupId back through getArguments(), so the page must be created here or
	 * given the same argument bundle.
	 */
	public static CommunityAddMemberPage newInstance(String groupId) {

		CommunityAddMemberPage fragment = new CommunityAddMemberPage();
		Bundle data = new Bundle();
        
        data.putString("groupId", groupId);
        fragment.setArguments(data);

        return fragment;
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * position must still index friendList when the response arrives; only getFriendListData
	 * replaces that list.
	 */
	public void addGroupMember(String id, final int position){
		showLoadingHUD();

		WalkingApiRequest walkingApiRequest = new WalkingApiRequest(GsonConstant.DOMAIN + "groupSetting.do");
        Logger.log("add to group : " + GsonConstant.DOMAIN + " groupSetting.do" );
        walkingApiRequest.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String json) {
				Gson gson = new Gson();
				UpdateResponse updateResponse = gson.fromJson(json, UpdateResponse.class);

				// The response can arrive after the fragment is detached, when getActivity() is
				// null; list and toast updates are then skipped, but hideLoadingHUD still runs.
				Activity activity = CommunityAddMemberPage.this.getActivity();
				if (updateResponse.getErrorCode() == 0 && updateResponse.getResult() == 1){

					if (activity != null) {
						// Setting status 1 makes isEnabled return false and getView draw the grey
						// label; the change stays local until the list is fetched again.
						friendList.getResult().get(position).setStatus(1);
						adapter.notifyDataSetChanged();
					}
				} else if (activity != null) {
					Toast.makeText (CommunityAddMemberPage.this.getActivity(),
							updateResponse.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				}
				hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(Exception exception) {
                Activity activity = CommunityAddMemberPage.this.getActivity();
                if (activity != null) {
                    // A connect timeout gets its own message; every other failure shares the
                    // generic server error text.
                    if (exception instanceof ConnectTimeoutException) {
                        Toast.makeText(activity, R.string.server_timeout,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.server_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                hideLoadingHUD();
            }
        });

        walkingApiRequest.addParam("type", "4"); //4 for add
        // The string concatenation turns a missing groupId into the text "null" rather than a null
        // parameter.
        walkingApiRequest.addParam("groupId", "" + getArguments().getString("groupId"));
        walkingApiRequest.addParam("targetUserId", id);

        walkingApiRequest.execute(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
		View v = inflater.inflate(R.layout.community_ag_add_member, container,
				false);

		friend_listview = (ListView) v.findViewById(R.id.friend_listview);


		adapter = new FriendListArrayAdapter(getActivity());
		friend_listview.setAdapter(adapter);

		friend_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Rows with status 1 are disabled by the adapter, so the ListView does not
						// deliver clicks for them and only members not yet added reach
						// addGroupMember.
						String userId = friendList.getResult().get(position)
								.getUserId();
						Logger.log("item clicked: " + userId);
						CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Members_Invite", getActivity());
						addGroupMember(userId, position);

					}
				});

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});

		getFriendListData("1");
		return v;
	}

	private void getFriendListData(String type) {
		showLoadingHUD();

		// The search request carries groupId as its only parameter.
		SearchGroupMemberAPI feedData = new SearchGroupMemberAPI(getActivity());
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("groupId", getArguments().getString("groupId"));

		feedData.setParams(params);

		feedData.setApiDataResponeInterface(new APIDataResponeInterface(){
			@Override
			public void onResponse(String json){
				Logger.log("addmember response:" + json);
				Gson gson = new Gson();
				// The whole result is replaced, and notifyDataSetChanged makes getCount and
				// getView read the new list.
				friendList = gson.fromJson(json, SearchGroupMember.class);

				adapter.notifyDataSetChanged();
				hideLoadingHUD();


			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure friendList keeps its previous value, so a failed first load leaves an
				// empty list.
				hideLoadingHUD();

			}

		});
		feedData.getAPIData();
	}

	/**
	 * Nothing is ever added to the ArrayAdapter's own list; count, rows and enabled state all come
	 * from the enclosing friendList.
	 */
	public class FriendListArrayAdapter extends ArrayAdapter<String> {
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
			return friendList != null ? friendList.getResult().size() : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			//Return true only if the status is not 1
			SearchGroupMember.Result user = friendList.getResult().get(position);
			if (user.getStatus() == 1){
				return false;
			}
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A fresh row is inflated on every call, so no text colour or background from an
			// earlier row carries over.
			View v = inflater.inflate(R.layout.community_af_list_item, parent, false);

			TextView friendName = (TextView) v.findViewById(R.id.friend_name);
			TextView friendStatus = (TextView) v.findViewById(R.id.friend_status);
			ImageView friendProfilePic = (ImageView) v.findViewById(R.id.friend_profile_pic);
			ImageView friendProfilePicStatus = (ImageView) v.findViewById(R.id.friend_profile_pic_status);

			SearchGroupMember.Result user = friendList.getResult().get(position);


			friendProfilePicStatus.setVisibility(View.GONE);


			friendName.setText(user.getUserName());
			setTextSizeWithText(friendName, context);
			// With no icon the image view keeps whatever the layout gives it.
			if (user.getIcon() != null) {
				mDownloadImageController.LoadImage(user.getIcon(), friendProfilePic);
			}

			if (user.getStatus() == 1){
				//Disabled friend - greyed out
				friendStatus.setText(getString(R.string.community_addgroup_status_invite));
				friendStatus.setTextColor(getResources().getColor(R.color.llk_color_c3));
				friendStatus.setBackgroundResource(R.drawable.community_invite_grey_btn);

			} else {
				// Only the label changes here; colour and background stay as the freshly inflated
				// layout defines them.
				friendStatus.setText(getString(R.string.community_addgroup_status_no_invite));
			}

			return v;
		}
	}

	/**
	 * Picks one of three sizes by visual length: 30 or more gives M, 20 to 29 gives L, below 20
	 * gives XL. For example, ten characters from the double-weight range measure 20 and get L.
	 */
	public void setTextSizeWithText(TextView view, Context context) {
		int textLengthForRequired = getVisualLength(view.getText().toString());

		if (textLengthForRequired >= 30) {

			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
		} else if (textLengthForRequired >= 20) {

			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
		} else {

			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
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
			// The pattern is compiled again for every character measured.
			String chineseRegex = "[\\u4E00-\\u9FBF]+";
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
	 * Sums the per-character weights; "ab" followed by two double-weight characters gives 1 + 1 +
	 * 2 + 2 = 6.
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

}
