/*
 * Fragment that fetches a list of users from AmapGetRouteFriendAPI, shows them in a ListView and
 * lets the user send each one a friend invite. onCreateView inflates the layout and starts the
 * request. The JSON reply is parsed with Gson, and only an errorCode of 0 installs
 * MySimpleArrayAdapter over the result list. Each row's status button calls sendInvite, and a
 * successful reply sets that user's status to 1 and redraws the list, which turns the button grey
 * and disabled. Back pops to the "toRT" back-stack entry; next hides this fragment and adds
 * Amap_route_tracking_record on top of it.
 */
package com.elbetra.amap;

import android.content.Context;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.SendActivitation;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.AmapGetRouteFriendAPI;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.InviteFriendAPI;
import com.elbetra.tool.NetworkManager;

import java.util.HashMap;
import java.util.List;

public class Amap_add_friend extends BaseFragment {
	
	View v;
	ListView mListView;
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.amap_luck_walk_add_firend, container, false);
		mListView = (ListView) v.findViewById(R.id.friend_listview);
		get3NewFriends();
		ImageView btn_back = (ImageView)v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// POP_BACK_STACK_INCLUSIVE also removes the "toRT" entry itself, so everything
				// from that entry upward is popped.
				getActivity().getFragmentManager().popBackStack("toRT",getActivity().getFragmentManager().POP_BACK_STACK_INCLUSIVE);
			}
		});
		View btn_next = v.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				Amap_route_tracking_record aft = new Amap_route_tracking_record();
				// Hiding instead of replacing keeps this fragment and its list alive; popping the
				// added transaction undoes the hide and shows it again.
				getActivity().getFragmentManager().beginTransaction().hide(Amap_add_friend.this).add(R.id.main_fragment, aft).addToBackStack(null).commit();
			}
		});
		
		return v;
	}
	
	/**
	 * Filled from the reply on success and shared with the adapter, so a status changed through an
	 * item shows after notifyDataSetChanged.
	 */
	List<Amap_GsonMode_GetRouteFirends.Result> mFDList;
	/**
	 * Requests the list asynchronously; on an error response or a nonzero errorCode no adapter is
	 * set, so the list stays as it was.
	 */
	public void get3NewFriends(){
		AmapGetRouteFriendAPI getFriend =new AmapGetRouteFriendAPI(getActivity());
		getFriend.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Log.d("Amap add friends", response.toString());
				Gson gson = new Gson();
				Amap_GsonMode_GetRouteFirends result = gson.fromJson(response, Amap_GsonMode_GetRouteFirends.class);
				if(result.getErrorCode()== 0){
					mFDList = result.getResult();
					MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(Amap_add_friend.this.getActivity(),mFDList);
					mListView.setAdapter(adapter);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		getFriend.getAPIData();
	}
	
	/**
	 * Adapter over the fetched users; the list must not be null, because getCount and getView read
	 * it directly. Each instance creates and initialises its own DownloadImageController for the
	 * row pictures.
	 */
	public class MySimpleArrayAdapter extends BaseAdapter {
		private Context context;
		private List<Amap_GsonMode_GetRouteFirends.Result> list = null;
		protected DownloadImageController mDownloadImageController;
		
		public MySimpleArrayAdapter(Context context, List<Amap_GsonMode_GetRouteFirends.Result> list) {
			this.context = context;
			this.list = list;			
			mDownloadImageController = new DownloadImageController();
			mDownloadImageController.Init();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Amap_GsonMode_GetRouteFirends.Result getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Rows themselves cannot be clicked or selected; only the status button inside a row
		 * reacts.
		 */
		public boolean isEnabled(int position) {
			return false;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			final Amap_GsonMode_GetRouteFirends.Result item = list.get(position);
			
			// Inflates a row and caches its four views in a Handler tag only the first time;
			// recycled rows reuse the cached views.
			if (convertView == null) { 
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				convertView = inflater.inflate(R.layout.community_af_list_item, parent, false);
				
				Handler mHandler = new Handler();
				mHandler.friend_name = (TextView)convertView.findViewById(R.id.friend_name);
				mHandler.friend_status = (TextView)convertView.findViewById(R.id.friend_status);
				mHandler.friend_profile_pic = (ImageView)convertView.findViewById(R.id.friend_profile_pic);
				mHandler.friend_profile_pic_status = (ImageView)convertView.findViewById(R.id.friend_profile_pic_status);
				convertView.setTag(mHandler); 
			}
			Handler holder = (Handler)convertView.getTag();
			holder.friend_name.setText(item.getUserName());
			
			// An isBrand of 0 hides the second picture; any other value shows it.
			if(item.getIsBrand() == 0){
				holder.friend_profile_pic_status.setVisibility(View.GONE);
			}else{
				holder.friend_profile_pic_status.setVisibility(View.VISIBLE);
			}
			
			// A null icon shows the default picture, which also replaces any image a recycled row
			// still held.
			if(item.getIcon()!=null)
				mDownloadImageController.LoadImage(item.getIcon(), holder.friend_profile_pic); 
			else
				holder.friend_profile_pic.setImageResource(R.drawable.community_profile_pic_default);
			
			Log.d("status",item.getStatus()+"");
			// Status 0 gives the green, enabled "request add" button; any other value gives the
			// grey, disabled "request sent" look, so a disabled button cannot send the invite
			// again.
			if(item.getStatus() == 0){
				holder.friend_status.setBackgroundResource(R.drawable.community_invite_green_btn);
				holder.friend_status.setTextColor(context.getResources().getColor(R.color.llk_color_c6));
				holder.friend_status.setText(R.string.community_addfriend_status_request_add);
				holder.friend_status.setEnabled(true);
			}else{
				holder.friend_status.setBackgroundResource(R.drawable.community_invite_grey_btn);
				holder.friend_status.setTextColor(context.getResources().getColor(R.color.grey));
				holder.friend_status.setText(R.string.community_addfriend_status_request_sent);
				holder.friend_status.setEnabled(false);
			}
			
			// The listener is set on every bind, so a recycled row sends the invite for its
			// current item; nothing is sent without a connection.
			holder.friend_status.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					if(NetworkManager.checkInternetConnected(getActivity())){
						sendInvite(item.getUserId(),true,item);
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * Shows the loading HUD and sends friendId along with the language and device parameters.
		 * A result of 1 sets the user's status to 1 and refreshes the rows; any other result shows
		 * the server's error message in a toast. Both the response and the error path hide the
		 * HUD, and context must be a MainActivity or the casts throw.
		 */
		public void sendInvite(String userID, final boolean isSocial, final Amap_GsonMode_GetRouteFirends.Result user){
			((MainActivity)context).showLoadingHUD();
			InviteFriendAPI feedData = new InviteFriendAPI(context);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lang", GsonConstant.Language);
			params.put("device", GsonConstant.Device+"");
			params.put("deviceVerNum", GsonConstant.DeviceVerNum);
			params.put("friendId", userID);
			
			feedData.setParams(params);
			feedData.setApiDataResponeInterface(new APIDataResponeInterface(){
				
				@Override
				public void onResponse(String response) {
					Log.e("Lain","contact response:"+response);
					Gson gson = new Gson();
					SendActivitation.Output k = gson.fromJson(response, SendActivitation.Output.class);
					if(k.getResult().intValue()==1){
						if(isSocial){
							Toast.makeText(context, R.string.community_added, Toast.LENGTH_SHORT).show();
							user.setStatus(1);
							notifyDataSetChanged();
							
							if(context instanceof MainActivity){
								((MainActivity)context).hideLoadingHUD();
							}
						}else{
							Toast.makeText(context, R.string.community_added, Toast.LENGTH_SHORT).show();
							user.setStatus(1);
							notifyDataSetChanged();
						}
						
					}else{	
						Toast.makeText(context, k.getErrorMessage(), Toast.LENGTH_SHORT).show();		
					}
					((MainActivity)context).hideLoadingHUD();
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					((MainActivity)context).hideLoadingHUD();
				}
			});
			feedData.getAPIData();		
		}
		
		/**
		 * Cache of one row's views, stored as that row view's tag.
		 */
		class Handler{
			public ImageView friend_profile_pic;
			public TextView friend_name;
			public TextView friend_status;
			public ImageView friend_profile_pic_status;
		}
	}
}
