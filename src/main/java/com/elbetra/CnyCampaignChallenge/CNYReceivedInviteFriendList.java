/*
 * Fragment that fetches the invites the current user has received and lists them, letting the user
 * pick a pending one. onCreateView inflates the layout, wires the list in findView, builds a
 * hidden progress dialog, opens the "cny" preferences and then starts the request. The response
 * handler parses the JSON into the shared result field, and only then attaches the adapter, which
 * reads its row count and rows from that field. Tapping a row with status 0 writes type "1" and
 * the chosen user's id and name to the preferences and pops the back stack; any other status shows
 * a toast.
 */
package com.elbetra.CnyCampaignChallenge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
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
import com.google.gson.Gson;
import com.ralbero.R;
import com.zenmeria.Community.GsonModel.GetAllReceivedFriendList;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.GetAllReceivedFriendListAPI;
import com.elbetra.tool.LogUtil;

import java.util.HashMap;

public class CNYReceivedInviteFriendList extends BaseFragment implements View.OnClickListener {

	private View v;
	ListView listView;
	FriendListArrayAdapter adapter;
	MainActivity act;
	private ProgressDialog loading;
	private SharedPreferences shareCNY;
	/**
	 * Parsed server response shared by the click handler and the adapter; it stays null until a
	 * response arrives and parses.
	 */
	GetAllReceivedFriendList result;
	ImageView back;

	/**
	 * Filled from the tapped row just before they are written to preferences.
	 */
	String inviteUserId = "";
	String challengerName = "";
	private static String tag = "CNYCampaignReceivedFriendList";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(tag, "onCreateView");
		v = inflater.inflate(R.layout.cny_campaign_receivedfrdlist, container, false);
		
		Context context = getActivity();
		findView();
		
		// The dialog is shown to attach the custom layout and then hidden right away;
		// getAllReceivedFriendList shows it again for the length of the request.
		loading = ProgressDialog.show(getActivity(), null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.hide();

        
        // Opened before the request starts; the item click handler writes to these preferences.
        shareCNY =context.getSharedPreferences("cny", Context.MODE_PRIVATE);
		getAllReceivedFriendList();
		
		if(getActivity() instanceof MainActivity){
			act = (MainActivity) getActivity();
		}
		
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});

		return v;
	}

	public void findView() {
		listView = (ListView) v.findViewById(R.id.listView1);
		adapter = new FriendListArrayAdapter(getActivity());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes result.getResult() directly, the same list the adapter
					// counts, so row n maps to entry n.
					inviteUserId = result.getResult().get(position).getUserId();
					challengerName = result.getResult().get(position).getName();
				// Only pending invites can be accepted; the choice is handed back through preferences
				if (result.getResult().get(position).status == 0) {
					SharedPreferences.Editor PE = shareCNY.edit();
					PE.putString("type", "1");
					PE.putString("inviteUserId", inviteUserId);
					PE.putString("challengerName", challengerName);
					PE.commit();
					getActivity().getFragmentManager().popBackStack();
				} else {
					Toast.makeText(getActivity(), R.string.cny_success_msg, Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Sends language, device data and the session from ApplicationController, then handles the
	 * reply asynchronously. On error only the dialog is hidden, so no adapter is set and the list
	 * stays empty.
	 */
	private void getAllReceivedFriendList() {
		loading.show();
		GetAllReceivedFriendListAPI data = new GetAllReceivedFriendListAPI(getActivity());
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("lang", GsonConstant.Language);
		param.put("device", GsonConstant.Device + "");
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("userId", ApplicationController.userID);
		param.put("session", ApplicationController.userSession);
		data.setParams(param);

		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Log.i("DevLog", "response getAllReceivedFriendList in receivedFrdList:" + response);
				Gson gson = new Gson();

				result = gson.fromJson(response, GetAllReceivedFriendList.class);

				if (result != null) {
					result.getResult();
				} else {
					Log.w("DevLog", "empty response getAllReceivedFriendList in receivedFrdList");
				}

				// The adapter is attached after result is assigned, so the list asks getCount once
				// data exists. A null parse gives a count of 0.
				listView.setAdapter(adapter);
				loading.hide();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				loading.hide();
			}

		});
		data.getAPIData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(tag, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		// Closes the dialog created in onCreateView before the view is torn down.
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroyView();
		LogUtil.i("tag", "OndestoryView CNY Challenge");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(tag, "onPause");
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Rows come from the enclosing fragment's result field, not from the ArrayAdapter's own items;
	 * getCount and getView are overridden to read it.
	 */
	public class FriendListArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		protected DownloadImageController mDownloadImageController;

		public FriendListArrayAdapter(Context context) {
			super(context, R.layout.cny_campaign_rf_list_item);
			this.context = context;
			// One image loader per adapter, shared by every row.
			mDownloadImageController = new DownloadImageController();
			mDownloadImageController.Init();

		}

		@Override
		public int getCount() {
			return result != null ? result.getResult().size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;

			// Each call inflates a fresh row view.
			v = inflater.inflate(R.layout.cny_campaign_if_list_item, parent, false);
			TextView friendName = (TextView) v.findViewById(R.id.friend_name);
			ImageView friendProfilePicStatus = (ImageView) v.findViewById(R.id.friend_profile_pic_status);
			TextView friendStatus = (TextView) v.findViewById(R.id.friend_status);
			ImageView friendProfilePic = (ImageView) v.findViewById(R.id.friend_profile_pic);

			GetAllReceivedFriendList._result frd_list = result.getResult().get(position);
			friendProfilePicStatus.setVisibility(View.GONE);

			friendName.setText(frd_list.getName());
			// Without an icon the layout's default image stays in place.
			if (frd_list.getIcon() != null) {
				mDownloadImageController.LoadImage(frd_list.getIcon(), friendProfilePic);
			}

			// Status 1 gets the accepted label in grey; every other value gets the accept label
			// with the layout's default styling.
			if (frd_list.getStatus() == 1) {
				friendStatus.setText(getString(R.string.cny_receivedfrd_accepted_btn));
				friendStatus.setTextColor(getResources().getColor(R.color.llk_color_c3));
				friendStatus.setBackgroundResource(R.drawable.community_invite_grey_btn);
			} else {
				friendStatus.setText(getString(R.string.cny_receivedfrd_accept_btn));
			}
			return v;

		}

	}

}
