/*
 * Backs an expandable list of people to add as friends: each group comes from a header and each
 * row from the list stored under that header's key. Rows show a name, an avatar and a status
 * button, and a tap on the button picks a server invite call based on the adapter's type value,
 * the group's install type and the row's user id. On a successful invite the row's status becomes
 * 1, or the host page reloads its contacts, and the list redraws; a busy indicator wraps each
 * request. A name filter builds a new key-to-list map from the full data and swaps it in for
 * display, while the full map stays untouched for the next query.
 */
package com.zenmeria.Community.AddFriendPage;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.SendActivitation.Output;
import com.zenmeria.Community.MainPage.Community.InstallType;
import com.zenmeria.Community.MainPage.CommunityBaseExpandableListAdapter;
import com.zenmeria.Community.MainPage.CommunityContactListData.CommunityContactListDataResponseResult;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.InviteFriendAPI;
import com.zenmeria.Network.InviteFriendToAppEmailAPI;
import com.zenmeria.Network.InviteFriendToAppMobileAPI;
import com.zenmeria.Network.InviteSNSFriendAPI;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.manager.SocialManager.SocialManagerShareListener;
import com.zenmeria.tool.NetworkManager;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Group rows come from _listDataHeader by position, and child rows from the list that the current
 * display map holds under that header's key.
 */
public class CommunitySocialExpandableListAdapter extends CommunityBaseExpandableListAdapter {
	private static String tag = CommunitySocialExpandableListAdapter.class.getSimpleName() ;
	
	/**
	 * Order matters: group positions, and the pairing of filter results with headers, both follow
	 * this list's index order.
	 */
	private List<CommunityAddFriendHeader> _listDataHeader; // header titles

	/**
	 * The map that is displayed now; getChild and getChildrenCount read from it, and the filter
	 * replaces it with a new map on every publish.
	 */
	private HashMap<String, List> _listDataChild;
	/**
	 * The full, unfiltered data; the filter always reads from here, so each query searches every
	 * contact rather than the last result.
	 */
	private HashMap<String, List> _orglistDataChild;
	/**
	 * Chooses behaviour in both views: 1 hides group headers and sends a direct friend invite, 2
	 * branches on the group's install type, and any other value branches on the row's user id.
	 */
	public int _type;
	/**
	 * Host fragment; its activity supplies colors, toasts and API contexts, so it must be attached
	 * whenever rows bind or callbacks run.
	 */
	private Fragment frg;
	// child data in format of header key, child list
	public CommunitySocialExpandableListAdapter(Context context, List<CommunityAddFriendHeader> listDataHeader,
			HashMap<String, List> listChildData,  int type,Fragment frg) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		// Both fields point at the same map object at first; they only diverge once publishResults
		// assigns a new map to _listDataChild.
		this._orglistDataChild=listChildData;
		_type = type;
		this.frg=frg;
		inintData();
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Goes through the header key, not the group index, so a child position is relative to
		// that header's list in the current display map.
		return (CommunityContactListDataResponseResult)this._listDataChild.get(this._listDataHeader.get(groupPosition).getKey()).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final CommunityContactListDataResponseResult user = (CommunityContactListDataResponseResult) getChild(groupPosition, childPosition);

		// The row views are looked up once per inflated view and cached in its tag, so recycled
		// rows skip the findViewById calls.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.community_af_list_item, null);

			Handler handler = new Handler();

			handler.friend_name = (TextView) convertView.findViewById(R.id.friend_name);
			handler.friend_status = (TextView) convertView.findViewById(R.id.friend_status);
			handler.friend_profile_pic = (ImageView) convertView.findViewById(R.id.friend_profile_pic);
			handler.friend_profile_pic_status = (ImageView) convertView.findViewById(R.id.friend_profile_pic_status);

			convertView.setTag(handler);
		}

		final Handler handler = (Handler) convertView.getTag();

		
		switch (_listDataHeader.get(groupPosition).getType()) {
			case Installed: {
				
				// An Installed row falls back to the contact info (such as a phone or email) when
				// the user name is an empty string.
				if(!user.getUserName().equals("")){
					handler.friend_name.setText(user.getUserName());
				}else{
					handler.friend_name.setText(user.getContactInfo());
				}
				
				CommunitySocialExpandableListAdapter.this.setTextSizeWithText(handler.friend_name, this._context);
				
				handler.friend_profile_pic_status.setVisibility(View.GONE);
				if(user.getIcon()!=null)
				{
					mDownloadImageController.LoadImage(user.getIcon(), handler.friend_profile_pic);
				}
				else
				{
					mDownloadImageController.LoadImage("default_profile", handler.friend_profile_pic);
				}

				Logger.log("" + user.getStatus());
				// Status 0 means no request has gone out yet: the button is green and enabled; any
				// other value shows a grey, disabled "sent" state.
				if (user.getStatus() == 0) {
					handler.friend_status.setBackgroundResource(R.drawable.community_invite_green_btn);
					handler.friend_status.setTextColor(frg.getActivity().getResources().getColor(R.color.llk_color_c6));
					handler.friend_status.setText(R.string.community_addfriend_status_request_add);
					handler.friend_status.setEnabled(true);
				} else {
					handler.friend_status.setBackgroundResource(R.drawable.community_invite_grey_btn);
					handler.friend_status.setTextColor(frg.getActivity().getResources().getColor(R.color.grey));
					handler.friend_status.setText(R.string.community_addfriend_status_request_sent);
					handler.friend_status.setEnabled(false);
				}

				break;
			}
			case NotInstalled: {
				handler.friend_profile_pic_status.setVisibility(View.GONE);

				// A null name is shown as an empty string, and the text size is only recalculated
				// when there is a name to measure.
				if (user.getUserName() != null) {
					handler.friend_name.setText(user.getUserName());
					CommunitySocialExpandableListAdapter.this.setTextSizeWithText(handler.friend_name, this._context);
				} else {
					handler.friend_name.setText("");
				}

				if (user.getIcon() != null) {
					mDownloadImageController.LoadImage(user.getIcon(), handler.friend_profile_pic);
					Logger.log(user.getIcon()+" "+groupPosition+" "+childPosition);
				} else {
					mDownloadImageController.LoadImage("default_profile", handler.friend_profile_pic);
				}

				if (user.getStatus() == 0) {
					handler.friend_status.setBackgroundResource(R.drawable.community_invite_green_btn);
					handler.friend_status.setTextColor(frg.getActivity().getResources().getColor(R.color.llk_color_c6));
					handler.friend_status.setText(R.string.community_addfriend_status_invite_add);
					handler.friend_status.setEnabled(true);
				} else {
					handler.friend_status.setBackgroundResource(R.drawable.community_invite_grey_btn);
					handler.friend_status.setTextColor(frg.getActivity().getResources().getColor(R.color.grey));
					handler.friend_status.setText(R.string.community_addfriend_status_invite_sent);
					handler.friend_status.setEnabled(false);
				}

				break;
			}
			// A header type other than Installed or NotInstalled leaves the recycled view's
			// previous text and images as they were.
			default:
				break;
		}
		

		// Captured as final so the click listener below acts on this group's type even after the
		// view is recycled for another row.
		final InstallType installType = _listDataHeader.get(groupPosition).getType();

		// A new listener is set on every bind and replaces the one from the view's previous row,
		// so each tap acts on the user bound last.
		handler.friend_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.log("type: " + _type);
				// With no connection the tap does nothing at all: no request, no indicator and no
				// message.
				if (NetworkManager.checkInternetConnected(frg.getActivity())) {
					if (_type == 2) {
						if (installType == InstallType.Installed) {
							sendInvite(user.getUserId(), true, user);
						} else if (installType == InstallType.NotInstalled) {
							// The indicator is shown only in the main activity, and sendSNSInvite
							// hides it under the same check, so show and hide stay paired.
							if(isMainActivity()){
								showLoadingHUD();
								CGAConstant.setCountlyAndEvent("Community", "button_press", "Friend_Add_Join", _context);
							}
							
							// sent invitation by Weibo
							Bundle budle = new Bundle();

							// The sender's nickname comes from shared preferences and is empty if
							// it was never stored; it fills the first slot of the share text and
							// the friend's name the second.
							String user_nickName = _context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getString("weibo_userNickName", "");
							String shareMessage = String.format(_context.getString(R.string.share_invite), user_nickName, user.getUserName());

							budle.putString("share_message_string", shareMessage);
							
							budle.putInt("share_image_path", R.drawable.appicon_144);

							// The server invite is recorded only after the share succeeds; on
							// failure the indicator is hidden and a busy message shown, and
							// nothing is sent to the server.
							SocialManager.instance().shareToWeibo(budle, _context ,new SocialManagerShareListener() {

								@Override
								public void ShareSuccess(String response) {
									// register the SNS invitation with the server
									sendSNSInvite(user.getUserId(), "1", user);
								}

								@Override
								public void ShareFailure() {
									hideLoadingHUD();
									Toast.makeText(_context, R.string.share_traffic_busy, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					else if (_type == 1) {
						// The request is sent first and the analytics event logged right after,
						// without waiting for the server's answer.
						sendInviteHeHa(user.getUserId(), user);
						if(isMainActivity()){
							CGAConstant.setCountlyAndEvent("Community", "button_press", "Friend_Add_Invite", _context);
						}	
					}
					else {
						// A contact with a user id already has an account and gets a friend
						// invite; one without gets an invite to install the app sent to its
						// contact info.
						if (!StringUtil.isNullOrEmpty(user.getUserId())) {
							sendInvite(user.getUserId(), user);
						} else {
							if (user.getStatus() == 0) {
								sendInviteInstallApp(user.getContactInfo(), "", "", "1", user);
								
							} else {
								Toast.makeText(frg.getActivity(), R.string.community_added_already, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});
		return convertView;
	}

	public void sendInviteInstallApp(final String phone, String content, String subject, String type,
			final CommunityContactListDataResponseResult user) {
		
		if(phone.indexOf('@') == -1){
			showLoadingHUD();
			Logger.log("invite to app " + phone);
			InviteFriendToAppMobileAPI feedData = new InviteFriendToAppMobileAPI(frg.getActivity());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lang", PrefsHandler.instance().getAppLanguage());
			params.put("device", GsonConstant.Device + "");
			params.put("deviceVerNum", GsonConstant.DeviceVerNum);
			params.put("to", phone);
			
			feedData.setParams(params);
	
			feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
	
				@Override
				public void onResponse(String response) {
					Logger.log("contact response:" + response);
					Gson gson = new Gson();
					Output k = gson.fromJson(response, Output.class);
					// Result 1 counts as success; any other value shows the server's own error
					// message.
					if (k.getResult() == 1) {
						Toast.makeText(frg.getActivity(), R.string.community_added, Toast.LENGTH_SHORT).show();
						((CommunityAddFriendPage) frg).getContactFriendListData();
						CommunitySocialExpandableListAdapter.this.notifyDataSetChanged();
					} else {
						Toast.makeText(frg.getActivity(), k.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
					hideLoadingHUD();
				}
	
				@Override
				public void onErrorResponse(VolleyError error) {
					// The indicator is hidden first, so it goes away even if building a toast
					// fails and the catch only logs.
					try {
						hideLoadingHUD();
						if (error instanceof TimeoutError) {
							Toast.makeText(frg.getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(frg.getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
						}
						Logger.log("api error");
						Logger.error(error);
					} catch (Exception e) {
						Logger.log(e.getLocalizedMessage());
					}
				}
			});
			
			feedData.getAPIData();
		}
		else {
			showLoadingHUD();
			InviteFriendToAppEmailAPI feedData = new InviteFriendToAppEmailAPI(frg.getActivity());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lang", PrefsHandler.instance().getAppLanguage());
			params.put("device", GsonConstant.Device + "");
			params.put("deviceVerNum", GsonConstant.DeviceVerNum);
			params.put("to", phone);

			feedData.setParams(params);

			feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

				@Override
				public void onResponse(String response) {
					Logger.log("contact response:" + response);
					Gson gson = new Gson();
					Output k = gson.fromJson(response, Output.class);
					if (k.getResult() == 1) {
						Toast.makeText(frg.getActivity(), R.string.community_added, Toast.LENGTH_SHORT).show();
						// The email branch marks the row as sent locally, which turns its button
						// grey and disabled on the next redraw.
						user.setStatus(1);
						CommunitySocialExpandableListAdapter.this.notifyDataSetChanged();
					} else {
						Toast.makeText(frg.getActivity(), k.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
					hideLoadingHUD();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Every email error, whatever its cause, shows the same message about the wait
					// between email invites.
					Toast.makeText(frg.getActivity(), R.string.community_invite_email_interval, Toast.LENGTH_SHORT).show();
					hideLoadingHUD();
				}
			});

			feedData.getAPIData();
		}

	}
	
	/**
	 * Sends the same friend invite request and the same success handling as sendInvite with
	 * isSocial false; only the caller differs.
	 */
	public void sendInviteHeHa(String userID, final CommunityContactListDataResponseResult user) {


		showLoadingHUD();
		InviteFriendAPI feedData = new InviteFriendAPI(frg.getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", PrefsHandler.instance().getAppLanguage());
		params.put("device", GsonConstant.Device + "");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("friendId", userID);

		feedData.setParams(params);

		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("contact response:" + response);
				Gson gson = new Gson();
				Output k = gson.fromJson(response, Output.class);
				if (k.getResult() == 1) {
					Toast.makeText(frg.getActivity(), R.string.community_added, Toast.LENGTH_SHORT).show();
					user.setStatus(1);
					CommunitySocialExpandableListAdapter.this.notifyDataSetChanged();
				} else {
					Toast.makeText(frg.getActivity(), k.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
					// A network error only hides the indicator, and the row keeps its status so it
					// can be tapped again.
					hideLoadingHUD();
				}
		});

		feedData.getAPIData();

	}
	
	/**
	 * isSocial only changes which context shows the success toast and adds an extra indicator hide
	 * in the main activity; the request itself is the same either way.
	 */
	public void sendInvite(String userID, final boolean isSocial,  final CommunityContactListDataResponseResult user) {

		Logger.log(" invite fd");

		showLoadingHUD();
		InviteFriendAPI feedData = new InviteFriendAPI(frg.getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", PrefsHandler.instance().getAppLanguage());
		params.put("device", GsonConstant.Device + "");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("friendId", userID);

		feedData.setParams(params);

		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("contact response:" + response);
				Gson gson = new Gson();
				Output k = gson.fromJson(response, Output.class);
				if (k.getResult() == 1) {
					if (isSocial) {
						Toast.makeText(_context, R.string.community_added, Toast.LENGTH_SHORT).show();
						user.setStatus(1);
						CommunitySocialExpandableListAdapter.this.notifyDataSetChanged();
						if(isMainActivity()){
							hideLoadingHUD();
						}
					} else {
						Toast.makeText(frg.getActivity(), R.string.community_added, Toast.LENGTH_SHORT).show();
						user.setStatus(1);
						CommunitySocialExpandableListAdapter.this.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(frg.getActivity(), k.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				// Runs on every server response, success or not, so the indicator is always hidden
				// here even when the branch above already hid it.
				hideLoadingHUD();
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
					hideLoadingHUD();
				}
		});

		feedData.getAPIData();

	}

	/**
	 * The contact-list path, with isSocial false.
	 */
	public void sendInvite(String userID,  final CommunityContactListDataResponseResult user) {

		sendInvite(userID, false, user);

	}
	
	/**
	 * Does not show the indicator itself and depends on the caller's, hiding it only in the main
	 * activity, the same condition under which the caller showed it.
	 */
	public void sendSNSInvite(String snsID, String socialType, final CommunityContactListDataResponseResult user) {

		InviteSNSFriendAPI feedData = new InviteSNSFriendAPI(frg.getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", PrefsHandler.instance().getAppLanguage());
		params.put("device", GsonConstant.Device + "");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		// The social network id goes in as contactInfo, and socialType tells the server which
		// network it is; the only caller here passes "1".
		params.put("contactInfo", snsID);
		params.put("type", socialType);

		feedData.setParams(params);

		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("contact response:" + response);
				Gson gson = new Gson();
				Output k = gson.fromJson(response, Output.class);
				if (k.getResult() == 1) {
					Toast.makeText(_context, R.string.community_added, Toast.LENGTH_SHORT).show();
					user.setStatus(1);
					CommunitySocialExpandableListAdapter.this.notifyDataSetChanged();
					if(isMainActivity()){
						hideLoadingHUD();
					}
				} else {
					if(isMainActivity()){
						hideLoadingHUD();
					}
					Toast.makeText(frg.getActivity(), k.getErrorMessage(), Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
					if(isMainActivity()){
						hideLoadingHUD();
					}
				}
		});

		feedData.getAPIData();

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		// Gives 0 rows when the header at that position is null or no display map is set.
		if (this._listDataHeader.get(groupPosition) != null && this._listDataChild != null) {
			Logger.log("size = "+_listDataChild.get(this._listDataHeader.get(groupPosition).getKey()).size());
			size = this._listDataChild.get(this._listDataHeader.get(groupPosition).getKey()).size();
		} else {
			Logger.log("getChildrenCount == null ");
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		CommunityAddFriendHeader headerTitle = (CommunityAddFriendHeader) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With type 1 the group row is an empty layout, so no header text or indicator is
			// bound and the groups give no visible title.
			if (_type == 1) {
				convertView = infalInflater.inflate(R.layout.empty, null);
			} else {
				convertView = infalInflater.inflate(R.layout.community_expandable_list_group, null);
			}
		}

		if (_type != 1) {
			TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			lblListHeader.setTypeface(null, Typeface.BOLD);

			lblListHeader.setText(headerTitle.getName());

			ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
			// Index 0 of the arrow resources is used when the group is expanded and 1 when it is
			// collapsed, driven by the base class's expanded-state array.
			indicator.setImageResource(arrow_resId[isGroupExpanded[groupPosition] ? 0 : 1]);
		}
		return convertView;
	}
	
	/**
	 * A new Filter is made on each call; per Android's Filter contract, performFiltering runs off
	 * the UI thread and publishResults on it.
	 */
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The displayed map is swapped and the header counts are updated here.
				// _orglistDataChild keeps the full lists, so clearing the query restores every row.
				_listDataChild = (HashMap<String, List>) results.values;
				// The header counts change in place to the number of matches, for example 3
				// matching names gives a count of 3.
				for (CommunityAddFriendHeader header : _listDataHeader) {
					// A header key with no list in the new map would fail here, so every header
					// must have an entry; performFiltering puts one in for each header.
					header.setCount(_listDataChild.get(header.getKey()).size());
				}
				notifyDataSetChanged();

			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				
				ArrayList<List<CommunityContactListDataResponseResult>> filteredAllList = new  ArrayList<List<CommunityContactListDataResponseResult>>();

				
				ArrayList<List<CommunityContactListDataResponseResult>> list =new ArrayList<List<CommunityContactListDataResponseResult>>();
				
				// The lists are gathered in header order, so index i of filteredAllList belongs to
				// _listDataHeader.get(i). The loop that fills filteredHashMap below depends on that
				// pairing to put each result back under the right key.
				for(int i = 0 ; i < _listDataHeader.size() ; i++)
				{
					list.add(_orglistDataChild.get(_listDataHeader.get(i).getKey()));
				}
				
				
				Logger.log( "org _orglistDataChild size = "+_orglistDataChild.size());
				for(int i = 0 ; i < list.size() ; i++)
				{
					List<CommunityContactListDataResponseResult> filteredList = new ArrayList<CommunityContactListDataResponseResult>();
					
					List<CommunityContactListDataResponseResult> ls=list.get(i);
					Logger.log( "ls size = "+ls.size());
					
					for (int f = 0; f < ls.size(); f++) {

						CommunityContactListDataResponseResult ob = ls.get(f);
						Logger.log("ob = " + ob);
						String name = ob.getUserName();
						Logger.log("name = " + name);

						// Case-insensitive substring match on the user name only; a null name
						// counts as "", so it matches only an empty query. For example "an"
						// matches both "Dana" and "ANNA".
						if ((name == null ? "" : name).toLowerCase().contains(constraint.toString().toLowerCase())) {

							filteredList.add(ob);

						}

					}
					// An empty list is still added when nothing matches, so every header keeps an
					// entry and the index pairing with headers holds.
					filteredAllList.add(filteredList);
				}
				// Counts groups, not matching rows: three headers give 3 whatever the matches.
				results.count = filteredAllList.size();

				Logger.log("filteredAllList = " + filteredAllList);
				Logger.log("filteredAllList size = " + filteredAllList.size());
				
				HashMap<String, List>  filteredHashMap = new HashMap<String, List>();
				for(int i =0 ; i < filteredAllList.size() ; i ++)
				{
					CommunityAddFriendHeader header = _listDataHeader.get(i);
					filteredHashMap.put(header.getKey(), filteredAllList.get(i));
				
				}
				
				Logger.log("filteredHashMap = " + filteredHashMap);
				results.values = filteredHashMap;

				Logger.log( "robin filter bye");
				return results;
			}

		};

	}

	/**
	 * View holder kept in each child row's tag so binding can reach the four views without looking
	 * them up again.
	 */
	static class Handler {
		public ImageView friend_profile_pic;
		public TextView friend_name;
		public TextView friend_status;
		public ImageView friend_profile_pic_status;

	}

	/**
	 * The width comes from getVisualLength, where CJK characters count 2 and others 1. For example,
	 * "Tom" is 3 and gets XL, four CJK characters are 8 and get L, and twenty CJK characters are
	 * 40 and get XXS.
	 */
	public void setTextSizeWithText(TextView view ,Context context){
		// shrink the text size as the display width of the name grows
		int textLengthForRequired = getVisualLength(view.getText().toString());
		// Bands by visual length: 0 to 7 XL, 8 to 14 L, 15 to 22 M, 23 to 30 S, 31 to 39 XS, 40
		// and up XXS; the first test that holds wins, so test order matters.
		if(textLengthForRequired >= 40){
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XXS));
		}else if(textLengthForRequired >= 31){
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XS));
		}else if(textLengthForRequired >= 23){
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_S));
		}else if(textLengthForRequired >= 15){
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
		}else if(textLengthForRequired >= 8){
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
		}else
		{
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
		}
		
	}

	// CJK characters count as 2 display units, others as 1
	public int getCharVisualLength(char tempChar) {
		String str = Character.toString(tempChar);
		if (str == null) {
			return 0;
		}
		// The range covers the main CJK ideograph block; letters, digits and punctuation fall
		// outside it. The pattern is compiled again on each call.
		Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
		// A whitespace character trims to an empty string, finds no match and counts as 1.
		if (pattern.matcher(str.trim()).find()) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Adds the width of each char in turn, for example "Tom李" gives 1+1+1+2 = 5. It counts UTF-16
	 * chars, so a character outside the basic plane adds 1 per surrogate, 2 in all, and an empty
	 * string gives 0.
	 */
	public int getVisualLength(String strName) {
		char[] ch = strName.toCharArray();
		int occupyPosition = 0;
		for (int i = 0; i < ch.length; i++) {
			occupyPosition = occupyPosition + getCharVisualLength(ch[i]);
		}
		return occupyPosition;
	}

}
