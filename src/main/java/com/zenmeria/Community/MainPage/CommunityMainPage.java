/*
 * Runs the community home screen: one expandable list that switches between a friends view and a
 * groups view. Each view is filled from a network call and rebuilt as headers plus child lists
 * keyed by header name. A tab click sets the list's tag to one of two constants, swaps the adapter
 * and refetches. That tag then decides what search, add, child click and long press do. Successful
 * friend and group responses are kept in static fields and shown again when a later request fails,
 * and they are dropped when the stored login user id changes. Sub-pages open by hiding this
 * fragment and adding the new one with a back-stack entry.
 */
package com.zenmeria.Community.MainPage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.AddFriendPage.CommunityAddFriendPage;
import com.zenmeria.Community.GsonModel.GetFriendList;
import com.zenmeria.Community.GsonModel.GetGroupList;
import com.zenmeria.Community.MainPage.CommunityHeader.SortType;
import com.zenmeria.Community.MainPage.CommunitySearchPage.SearchType;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.IDT_Wristband.OtherUserProfilePageFragment;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DeleteFriendAPI;
import com.zenmeria.Network.GetFriendListAPI;
import com.zenmeria.Network.GetGroupListAPI;
import com.zenmeria.Network.YWBGetUserGroupInfoAPI;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.ywb.YWBMainFragment;
import com.zenmeria.ywb.YWB_GsonModel_GetUserGroupInfo;
import com.zenmeria.ywb.YWB_GsonModel_GroupInfo;
import com.zenmeria.ywb.YWB_GsonModel_UserInfo;
import com.zenmeria.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMainPage extends BaseFragment {
	/**
	 * Item id for the only context-menu action, taken from the first id value Menu provides.
	 */
	public static final int MENU_DELETE_FRIEND = Menu.FIRST;
	
	/**
	 * Last successful friend-list response, shared by every instance. getFriendListData shows it
	 * again when the request fails, and onCreateView clears it when a different user id is stored.
	 */
	static GetFriendList FRIENDSLIST;
	/**
	 * Login user id that the two static caches belong to; it is compared with the "userId"
	 * preference each time the view is built.
	 */
	static String userId;
	/**
	 * Last successful group-list response, shown again by getGroupList on a network error.
	 */
	static GetGroupList.Output GROUPLIST;

	/**
	 * Tag values for expListView. Most checks compare the tag with ==, so the tag must always be
	 * set from these constants, as every setTag call here does.
	 */
	static final String EXPTAGFRIEND = "friends";
	static final String EXPTAGGROUP = "groups";

	protected static final String group = null;

	private ImageView friendTab;
	private ImageView groupTab;
	private View btn_wbh;
	/**
	 * Group-tab child lists keyed by each header's display name, so header names must differ for
	 * each list to be found.
	 */
	HashMap<String, List> listDataChildGroup;
	/**
	 * Friend-tab child lists keyed the same way. Index 0 of listDataHeader is the requests header
	 * and index 1 is the friends header.
	 */
	HashMap<String, List> listDataChild;
	List<CommunityHeader> listDataHeader;
	List<CommunityHeader> listDataHeaderGroup;
	CommunityFriendExpandableListAdapter listAdapter;
	CommunityGroupExpandableListAdapter listAdapterGroup;
	ExpandableListView expListView;

	List<CommunityGroup> groupList;
	List<CommunityGroup> myGroupList;

	GetFriendList getFriendList;

	private TextView todayBtn, sevendayBtn;
	/**
	 * Last sort type passed to sortingList. It starts at 1, the type that loadData and the friend
	 * tab request.
	 */
	int dayType = 1;

	OnClickListener listener;

	/**
	 * Copied from the last group tapped in the list, together with str_adminName.
	 */
	int isAdmin;

	String str_adminName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Every sub-page opens by hiding this fragment, so becoming visible again means a return
		// from one. Both lists and the extra button are refreshed then.
		if (!hidden) {
			loadData();
			checkYWBMember();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The offline warning appears only when the host is the main activity. Its positive button
		// opens the system Wi-Fi picker by intent action, cancel just dismisses, and the view is
		// built either way.
		if (this.isMainActivity()) {
			if (!hasInternetConnected()) {
				Logger.log("no internet connection");
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
						this.getActivity());
				MyAlertDialog.setTitle(R.string.no_internet);
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(
								"android.net.wifi.PICK_WIFI_NETWORK"));
					}
				};
				MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
				MyAlertDialog.setNegativeButton(R.string.cancel, null);
				MyAlertDialog.show();
			} else {
				Logger.log("internet connected");

			}
		}

		View v = inflater.inflate(R.layout.community_mp_fragment_main,
				container, false);
		SharedPreferences sharedPref = this.getActivity()
				.getSharedPreferences("login", Context.MODE_PRIVATE);
		sharedPref.getString("inviteType", "");
		TextView tv = (TextView) v.findViewById(R.id.app_topic);
		tv.setText(R.string.sm_community);

		friendTab = (ImageView) v.findViewById(R.id.friend);
		groupTab = (ImageView) v.findViewById(R.id.group);



		// The back arrow opens the slider menu instead of leaving the screen.
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommunityMainPage.this.showSliderMenu(true);
			}
		});

		// Search works on data already loaded, so a tap on a tab that has no response yet returns
		// without opening anything.
		ImageView searchBtn = (ImageView) v.findViewById(R.id.search_icon);
		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommunitySearchPage page = null;
				if (expListView.getTag() == EXPTAGFRIEND) {
					if (getFriendList == null || getFriendList.getResult() == null) {
						return;
					}
					page = new CommunitySearchPage(SearchType.FRIEND,
							getFriendList.getResult().getFriendList());

				} else if (expListView.getTag() == EXPTAGGROUP) {
					if (myGroupList == null || groupList == null) {
						return;
					}
					// copy so the world groups are not appended to the shown "my groups" list
					List<CommunityGroup> list = new ArrayList<CommunityGroup>(myGroupList);
					list.addAll(groupList);
					page = new CommunitySearchPage(SearchType.GROUP, list);
				}
				CommunityMainPage.this
						.getActivity()
						.getFragmentManager()
						.beginTransaction()
						.hide(CommunityMainPage.this)
						.add(R.id.main_fragment, page)
						.addToBackStack(null).commit();
			}
		});
		// On the friends tab this opens the add-friend page under back-stack name "backFromQR"; on
		// the groups tab it shows the create/join sheet.
		ImageView addFdBtn = (ImageView) v.findViewById(R.id.add_fd_icon);
		addFdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (expListView.getTag() == EXPTAGFRIEND) {
					CommunityMainPage.this
					.getActivity()
					.getFragmentManager()
					.beginTransaction()
					.hide(CommunityMainPage.this)
					.add(R.id.main_fragment, new CommunityAddFriendPage())
					.addToBackStack("backFromQR").commit();
				} else if(expListView.getTag() == EXPTAGGROUP) {
					showActionSheet();
				}
			}
		});
		
		// Looked up before checkYWBMember because that request's callback sets this view's
		// visibility and click handler.
		btn_wbh = v.findViewById(R.id.button_wbh);
		checkYWBMember();
		
		final int press = R.drawable.community_tab_green2;
		final int unpress = R.drawable.community_tab;

		// Listening to button event
		listener = new OnClickListener() {
			public void onClick(View v) {
				if (v == friendTab) {

					CGAConstant.setCountlyAndScreen("Friend_Home", getActivity());
					friendTab.setImageResource(press);
					groupTab.setImageResource(unpress);
					expListView.setTag(EXPTAGFRIEND);
					// setting list adapter
					expListView.setAdapter(listAdapter);
					ExplandAllItem();
					getFriendListData("1");
				} else if (v == groupTab) {
					CGAConstant.setCountlyAndScreen("Group_Home", getActivity());
					friendTab.setImageResource(unpress);
					groupTab.setImageResource(press);
					expListView.setTag(EXPTAGGROUP);
					expListView.setAdapter(listAdapterGroup);
					ExplandAllItem();
					getGroupList();
				} else if (v == todayBtn) {
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c2));
					
					sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
					sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));

					sortingList(2);
				} else if (v == sevendayBtn) {
					todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_on);
					todayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));
					
					v.setBackgroundResource(R.drawable.community_mp_green_tab_r_off);					
					((TextView)v).setTextColor(getResources().getColor(R.color.llk_color_c2));
					
					sortingList(1);
				}
			}
		};

		friendTab.setOnClickListener(listener);
		groupTab.setOnClickListener(listener);


		
		// get the listview
		expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
		expListView.setTag(EXPTAGFRIEND); // initial situatuion
		// if listview group is clickable
		expListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						Boolean result = false;
						if (groupPosition == 1
								&& parent.getTag() == EXPTAGFRIEND)
							result = true;

						return result;
					}
				});

		setOnChildClick();
		setOnGroupExpand();
		setOnGroupCollapse();

		// Long presses on rows build their menu in onCreateContextMenu.
		registerForContextMenu(expListView);
		// "inviteType" chooses the opening tab: "friend" or a missing value opens friends, and any
		// other value opens groups. It is written back as "friend", so another value takes effect
		// for one build only.
		SharedPreferences inviteTypeS = this.getActivity()
				.getSharedPreferences("login", Context.MODE_PRIVATE);
		String comeFromPush = inviteTypeS.getString("inviteType", "friend");

		Editor ed = inviteTypeS.edit();

		Logger.log("tommy type : here: " + comeFromPush);
		if (comeFromPush.equals("friend")) {
			friendTab.performClick();
			Logger.log("tommy friend");
		} else {
			groupTab.performClick();
			Logger.log("tommy group");
		}

		ed.putString("inviteType", "friend");
		ed.commit();

		// The tutorial dialog appears at most once per fragment instance, and never when
		// "Not_alert" is true in the "hehaChallenge" preferences.
		SharedPreferences sp = getActivity().getSharedPreferences("hehaChallenge",
                Context.MODE_PRIVATE);
	    if(!sp.getBoolean("Not_alert", false) && !communityShowTutor){
	        Logger.log("showTutor");
	        showTutor();
	        communityShowTutor = true;
	    }
		// The first build only records the stored id. A later build with a different stored id
		// drops both static caches, so one user's lists are not shown again for another user.
		if(userId == null) {
			userId = sharedPref.getString("userId", "");
		} else {
			if(!sharedPref.getString("userId", "").equals(userId)) {
				userId = sharedPref.getString("userId", "");
				FRIENDSLIST = null;
				GROUPLIST = null;
			}
		}
		return v;

	}

	/**
	 * Expands every header of whatever adapter the list holds now, and does nothing while no
	 * adapter is set.
	 */
	private void ExplandAllItem() {
		if (expListView.getExpandableListAdapter() != null) {
			int count = expListView.getExpandableListAdapter().getGroupCount();

			for (int i = 0; i < count; i++)
				expListView.expandGroup(i);
		}

	}

	/**
	 * Requests both lists, the friends with sort type "1". Expanding here affects only the adapter
	 * already installed; new data is expanded by the insert methods when it arrives.
	 */
	public void loadData() {
		getFriendListData("1");
		getGroupList();
		ExplandAllItem();
	}

	/**
	 * The int is sent as the "type" string parameter and parsed back for the friend adapter, e.g.
	 * 2 becomes "2", then 2 again.
	 */
	public void sortingList(int type) {
		getFriendListData("" + type);
		dayType = type;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Only child rows on the friends tab get a delete item, and only for someone other than
		// the logged-in user. Header rows and the groups tab get no item.
		if (expListView.getTag() == EXPTAGFRIEND) {
			ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
			int type = ExpandableListView.getPackedPositionType(info.packedPosition);
			int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
			// a long press on a header has no child to look up
			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				// The child is found through the name of the header at groupPosition, the same
				// lookup the child click uses.
				CommunityUser user = (CommunityUser) listDataChild.get(listDataHeader.get(groupPosition).getName()).get(childPosition);
				if (!user.getUserId().equals(ApplicationController.userID)) {
					menu.setHeaderTitle(user.getUserName());
					// Add the "Delete" MenuItem to the ContextMenu
					menu.add(
							0,
							MENU_DELETE_FRIEND,
							0,
							getString(R.string.community_friend_options_delete_friend))
							.setNumericShortcut('1');
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// Information about the list selection is available in the
		// MenuItem:
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuItem
				.getMenuInfo();
		// Positions stay 0 for non-child rows. The delete item is only added for child rows, so
		// the lookup below gets real positions.
		int groupPos = 0;
		int childPos = 0;

		int type = ExpandableListView
				.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			groupPos = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);
			childPos = ExpandableListView
					.getPackedPositionChild(info.packedPosition);
		}

		switch (menuItem.getItemId()) {
		case MENU_DELETE_FRIEND:
			CommunityUser user = (CommunityUser) listDataChild.get(
					listDataHeader.get(groupPos).getName()).get(childPos);
			showDeleteFriendDialog(user);
			break;
		default:
			break;
		}

		return super.onContextItemSelected(menuItem);
	}

	/**
	 * The message is the resource text followed by the user's name and "?"; only the confirm
	 * button sends the delete request.
	 */
	private void showDeleteFriendDialog(final CommunityUser user) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("");
		alert.setMessage(getString(R.string.community_friend_confirm_delete_friend)
				+ user.getUserName() + "?");

		alert.setPositiveButton(getString(R.string.community_comfirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteFriend(user);

					}

				});

		alert.setNegativeButton(getString(R.string.community_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alert.show();
	}

	/**
	 * Sends friendId to the delete API. Success (errorCode 0 and result 1) removes that user from
	 * every child list and redraws; any other reply shows the failure toast. A network error only
	 * hides the loading indicator.
	 */
	public void deleteFriend(final CommunityUser user) {
		showLoadingHUD();

		DeleteFriendAPI api = new DeleteFriendAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("friendId", user.getUserId());
		api.setParams(params);

		api.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				// The fragment may detach while the request is pending, and getActivity would then
				// return null for the toasts below.
				if (!CommunityMainPage.this.isAdded()) {
					return;
				}
				Gson gson = new Gson();
				UpdateResponse j = gson.fromJson(response, UpdateResponse.class);
				if (j.getErrorCode() == 0 && j.getResult() == 1) {
					Toast.makeText(getActivity(),
							R.string.community_friend_deleted,
							Toast.LENGTH_SHORT).show();
					// The user object came from one of these lists, so removal matches it even by
					// identity; lists that do not contain it are left unchanged.
					for (List list : listDataChild.values()) {
						list.remove(user);
					}
					listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(),
							R.string.community_friend_delete_fail,
							Toast.LENGTH_SHORT).show();
				}

				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingHUD();

			}
		});
		api.getAPIData();

	}

	/**
	 * A friend row opens that user's profile page. A group row opens its group page, except under
	 * header 0 (invitations), where the tap opens nothing. Returning false leaves the click to
	 * default handling.
	 */
	private void setOnChildClick() {
		expListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// return false to expand and collapse child

						if (expListView.getTag().equals(EXPTAGFRIEND)) {
							CommunityUser user = (CommunityUser) listDataChild.get(listDataHeader.get(groupPosition).getName()).get(childPosition);
							Logger.log("user Click");
							Fragment fragment = OtherUserProfilePageFragment.newInstance(user.getUserId());
							getActivity().getFragmentManager().beginTransaction().hide(CommunityMainPage.this)
									.add(R.id.main_fragment, fragment).addToBackStack(null).commit();
						} else if (expListView.getTag().equals(EXPTAGGROUP)) {
							if (groupPosition != 0) {
								// Remembers the tapped group's admin name and flag, then passes
								// the id, admin name and flag to the group page.
								CommunityGroup group = (CommunityGroup) listDataChildGroup.get(listDataHeaderGroup.get(groupPosition).getName()).get(childPosition);
								str_adminName = group.getAdminName();
								isAdmin = group.getIsAdmin();
								Logger.log("group Click" + group.getGroupId() + "  " + isAdmin);
								Fragment fragment = CommunityGroupPage.newInstance(group.getGroupId(), group.getAdminName(), isAdmin);
								getActivity().getFragmentManager().beginTransaction().hide(CommunityMainPage.this)
										.add(R.id.main_fragment, fragment).addToBackStack(null).commit();

							}

						}

						return false;
					}
				});
	}

	private void setOnGroupExpand() {
		expListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
					}
				});
	}

	private void setOnGroupCollapse() {
		expListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {

					}
				});
	}

	/**
	 * Rebuilds group data as three headers in fixed order: invitations, my groups, world groups.
	 * Each title is formatted with its list's size, e.g. 2 invitations gives a count of 2.
	 * myGroupList and groupList are kept because search reads them.
	 */
	private void insertGroupListData(GetGroupList.Output result) {
		showLoadingHUD();
		listDataHeaderGroup = new ArrayList<CommunityHeader>();
		listDataChildGroup = new HashMap<String, List>();

		List<CommunityGroup> groupRequestList = result.getResult().getInviteList();
		myGroupList = result.getResult().getMyGroupList();
		groupList = result.getResult().getWorldGroupList();

		CommunityHeader header1 = new CommunityHeader(Community.Type.RequireGroup,
				SortType.None, getResources().getString(
						R.string.community_header_add_group,
						groupRequestList.size()));
		CommunityHeader header2 = new CommunityHeader(Community.Type.Group,
				SortType.None, getResources().getString(
						R.string.community_header_my_group,
						myGroupList.size()));
		CommunityHeader header3 = new CommunityHeader(Community.Type.Group,
				SortType.None, getResources().getString(
						R.string.community_header_group,
						groupList.size()));

		listDataHeaderGroup.add(header1);
		listDataHeaderGroup.add(header2);
		listDataHeaderGroup.add(header3);

		listDataChildGroup.put(header1.getName(), groupRequestList);
		listDataChildGroup.put(header2.getName(), myGroupList);
		listDataChildGroup.put(header3.getName(), groupList);

		listAdapterGroup = new CommunityGroupExpandableListAdapter(getActivity(),
				listDataHeaderGroup, listDataChildGroup,this );

		// The new adapter is installed only while the groups tab is shown; otherwise it waits for
		// the next switch to that tab.
		if (expListView.getTag() == EXPTAGGROUP) {
			expListView.setAdapter(listAdapterGroup);
			ExplandAllItem();
		}
		hideLoadingHUD();
	}

	/**
	 * Fetches the group list. Error code 0 is cached in GROUPLIST and shown, -7 logs the user out
	 * with the server message, and any other code leaves the list as it is. On a network error the
	 * cached response, if any, is shown again.
	 */
	public void getGroupList() {
		showLoadingHUD();
		GetGroupListAPI data = new GetGroupListAPI(getActivity());
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				// A response that arrives after the fragment detached is dropped, because building
				// headers needs getResources and getActivity.
				if (!CommunityMainPage.this.isAdded()) {
					Logger.log("getGroupList() isAdded == false response = "
							+ response);
					return;
				}

				Logger.log("group list response:" + response);
				Gson gson = new Gson();
				GetGroupList.Output result = gson.fromJson(response, GetGroupList.Output.class);

				if (result.getErrorCode() == 0) {
					// insert result to listheader/ListChild
					GROUPLIST = result;
					insertGroupListData(result);
				} else if (result.getErrorCode() == -7) {
					LogoutActivity.logout(getActivity(), result.getErrorMessage());
				}

				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingHUD();
				if (GROUPLIST != null && CommunityMainPage.this.isAdded()) { // handle offline data here
					insertGroupListData(GROUPLIST);
				}
			}
		});
		data.getAPIData();
	}

	/**
	 * Rebuilds friend data as two headers, pending requests first and then friends. Before that,
	 * any entry with the stored user id is moved to the front of the friend list, which changes
	 * the response object; that object may be the static cache.
	 */
	private void insertFriendListData(GetFriendList getFriendList, String type) {
		showLoadingHUD();
		GetFriendList.Result result = getFriendList.result;
		listDataHeader = new ArrayList<CommunityHeader>();

		listDataChild = new HashMap<String, List>();
		SharedPreferences sharedPref = this.getActivity()
				.getSharedPreferences("login", Context.MODE_PRIVATE);
		
		// Trace: with [A, B, Me, C], i = 2 removes Me and inserts it at 0, giving [Me, A, B, C].
		// The next element stays at i + 1, so the scan skips nothing.
		for(int i = 0; i < result.friendList.size(); i++) {
			if(result.friendList.get(i).getUserId().compareTo(sharedPref.getString("userId", "")) == 0) {
				CommunityUser user = result.friendList.get(i);
				result.friendList.remove(i);
				result.friendList.add(0, user);
			}
		}
		
		List<CommunityUser> friendRequestList = result.requestList;
		List<CommunityUser> friendList = result.friendList;
		
		CommunityHeader communityHeaderRequireIndividual = new CommunityHeader(
				Community.Type.RequireIndividual, SortType.None, getResources()
						.getString(R.string.community_header_add_friend,
								friendRequestList.size()));

		CommunityHeader communityHeaderIndividual = new CommunityHeader(
				Community.Type.Individual, SortType.None, getResources()
						.getString(R.string.community_header_friend,
								friendList.size()));

		listDataHeader.add(communityHeaderRequireIndividual);
		listDataHeader.add(communityHeaderIndividual);

		listDataChild.put(communityHeaderRequireIndividual.getName(),
				friendRequestList);
		listDataChild.put(communityHeaderIndividual.getName(), friendList);

		// Integer.parseInt means type must be a decimal string such as "1"; the adapter is
		// installed only while the friends tab is shown.
		listAdapter = new CommunityFriendExpandableListAdapter(getActivity(),
				listDataHeader, listDataChild, Integer.parseInt(type),this);
		if (expListView.getTag() == EXPTAGFRIEND) {
			expListView.setAdapter(listAdapter);
			ExplandAllItem();
		}
		hideLoadingHUD();

	}

	/**
	 * Set once the tutorial has been shown, so later view builds of this same instance skip it.
	 */
	private boolean communityShowTutor;
	/**
	 * Error code 0 caches the response and inserts it after a 100 ms delay through a Handler on
	 * the calling thread's looper. The posted task checks isAdded again because the fragment may
	 * detach during the delay. -7 logs out, and a network error shows the cached FRIENDSLIST again
	 * with the same delay.
	 */
	private void getFriendListData(final String type) {
		showLoadingHUD();
		GetFriendListAPI feedData = new GetFriendListAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		feedData.setParams(params);
		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				Gson gson = new Gson();
				// Kept in the field because the search button reads its result list.
				getFriendList = gson.fromJson(response, GetFriendList.class);

				if (getFriendList.getErrorCode() == 0) {
					// insert result to listheader/ListChild

					FRIENDSLIST = getFriendList;

					Handler handler = new Handler(); 
				    handler.postDelayed(new Runnable() { 
				         public void run() { 
				        	 if (CommunityMainPage.this.isAdded()) {
									insertFriendListData(getFriendList, type);
				        	 } 
				         } 
				    }, 100); 

				} else if (getFriendList.getErrorCode() == -7) {
					LogoutActivity.logout(getActivity(),
							getFriendList.getErrorMessage());
				}

				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingHUD();

				if (FRIENDSLIST != null) {

					// Restoring the field lets search work from the cached list when the request
					// fails.
					getFriendList = FRIENDSLIST;
					Handler handler = new Handler(); 
				    handler.postDelayed(new Runnable() { 
				         public void run() { 
				        	 if (CommunityMainPage.this.isAdded()) {
									insertFriendListData(getFriendList, type);
				        	 } 
				         } 
				    }, 100); 
				} // handle offline data here

			}
		});
		feedData.getAPIData();

	}

	/**
	 * Reports the friends screen on every start, whichever tab is showing.
	 */
	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Friend_Home", getActivity());
	}
	
	/**
	 * Removes any fragment tagged "dialog" in the same transaction, records the transaction on the
	 * back stack, and shows the challenge dialog as not cancelable, so back presses and outside
	 * taps do not close it.
	 */
	@SuppressWarnings("deprecation")
	public void showTutor() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragment newFragment = HeHaChallengeDialogFragment.newInstance();
		newFragment.show(ft, "dialog");
		newFragment.setCancelable(false);
	}
	
	
	private boolean ywbOnOff = false;
	/**
	 * Asks a group-info service whether the logged-in user belongs to a qualifying group, then
	 * shows or hides btn_wbh. The body holds a list with one user id and a code. The code is the
	 * lowercase hex MD5 of "WALKING" followed by today's date as yyyy-MM-dd in the device's
	 * default time zone.
	 */
	public void checkYWBMember() {
		ywbOnOff = false;
		YWBGetUserGroupInfoAPI data = new YWBGetUserGroupInfoAPI(getActivity());
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		Gson g = new Gson();
		List<YWB_GsonModel_UserInfo> userList = new ArrayList<YWB_GsonModel_UserInfo>();
		YWB_GsonModel_UserInfo u = new YWB_GsonModel_UserInfo();
		u.setUserId(ApplicationController.userID);
		userList.add(u);
		
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String original = "WALKING"+sdf.format(d);
		
		MessageDigest md = null;
		StringBuffer sb = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(original.getBytes());
			byte[] digest = md.digest();
			sb = new StringBuffer();
			// Each of the 16 digest bytes becomes two hex digits. Masking with 0xff prints byte -1
			// as "ff", and %02x pads 5 to "05", so the code is always 32 characters.
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		YWB_GsonModel_GetUserGroupInfo j = new YWB_GsonModel_GetUserGroupInfo();
		j.setContent(userList);
		j.setCode(sb.toString());
		
		// The same content and code also go into the string params, while the request below sends
		// them as a JSON body.
		params.put("content", g.toJson(userList));
		params.put("code", sb.toString());
		
		Logger.log("YWB32 " + g.toJson(j));
		
		data.setParams(params);
		Logger.log("UserId " + ApplicationController.userID + "  "
				+ ApplicationController.userSession);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			public void onResponse(String response) {
				Logger.log("YWB23 " + response.toString());
				// The response is ignored once the fragment has no activity, since preferences and
				// the button depend on it.
				if (getActivity() == null) {
					return;
				}
				
				Gson g = new Gson();
				YWB_GsonModel_GroupInfo ygg = g.fromJson(response, YWB_GsonModel_GroupInfo.class);
				List<YWB_GsonModel_GroupInfo.Result> result = ygg.getContent();
				// Null content leaves the flag false, which hides the button. Account type 3 turns
				// it on without checking groups. Otherwise the scan stops at the first group whose
				// name contains either fixed substring, and the outer loop breaks on the flag.
				if (result != null) {
					SharedPreferences sp = getActivity().getSharedPreferences(
							LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
					if (sp.getInt("accountType", 0) != 3) {
						for (YWB_GsonModel_GroupInfo.Result rList : result) {
							if (ywbOnOff) {
								break;
							}
							List<YWB_GsonModel_GroupInfo.group> gList = rList.getGroups();
							for (YWB_GsonModel_GroupInfo.group groupInfo : gList) {
								String groupName = groupInfo.getGroupName();
								if (groupName.indexOf("\u842c\u6b65\u8588") == -1 && groupName.indexOf("\u4e07\u6b65\u835f") == -1) {
									Logger.log(groupName + " false");
								} else {
									Logger.log(groupName + " true");
									ywbOnOff = true;
									break;
								}
							}
						}
					} else {
						ywbOnOff = true;
					}
				}
				
				// When on, the button opens YWBMainFragment over this fragment and logs a
				// button-press event.
				if (ywbOnOff) {
					Logger.log("YWB ON");
					btn_wbh.setVisibility(View.VISIBLE);
					
					btn_wbh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CGAConstant.setCountlyAndEvent("Community", "button_press", "wanbu_section", getActivity());
							CommunityMainPage.this.getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityMainPage.this)
							.add(R.id.main_fragment,
								new YWBMainFragment())
							.addToBackStack(null).commit();
						}
					});
				} else {
					Logger.log("YWB OFF");
					btn_wbh.setVisibility(View.GONE);
				}
			}
			// Errors are only logged, so the button keeps whatever visibility it had before.
			public void onErrorResponse(VolleyError error) {
				Logger.error(error);
			}
		});
		
		// A JSONException here is only printed, and then no request is sent.
		try {
			data.getAPIData2(new JSONObject(g.toJson(j)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a bottom action sheet with create, join and cancel; each of the two choices dismisses
	 * the sheet first.
	 */
	public void showActionSheet() {
		final Dialog myDialog = new Dialog(getActivity(),
				R.style.CustomTheme);
		myDialog.setContentView(R.layout.action_sheet_add_group);
		final RelativeLayout rlCreateGroup = (RelativeLayout) myDialog.findViewById(R.id.rl_create_group);
		final RelativeLayout rlJoinGroup = (RelativeLayout) myDialog.findViewById(R.id.rl_join_group);
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				if (v == rlCreateGroup) {
					// Create opens the add-group page with an empty argument under back-stack name
					// "backFromGroupQR".
					Fragment fragment = CommunityAddGroupPage.newInstance("");
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityMainPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack("backFromGroupQR").commit();
				} else if (v == rlJoinGroup) {
					// Joining opens the QR scanner page in "group" mode and needs a connection.
					// Offline, an alert appears instead, and its cancel button pops the top entry
					// of the activity's back stack.
					if (!hasInternetConnected()) {
						Logger.log("no internet connection");
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
								CommunityMainPage.this.getActivity());
						MyAlertDialog.setTitle(CommunityMainPage.this.getActivity()
								.getResources().getString(R.string.noNetwork));
						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										"android.net.wifi.PICK_WIFI_NETWORK"));
							}
						};
						DialogInterface.OnClickListener OkClickCancel = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (CommunityMainPage.this.getActivity() != null) {
									CommunityMainPage.this.getActivity().getFragmentManager()
											.popBackStack();
								}
							}
						};
						MyAlertDialog.setPositiveButton(
								CommunityMainPage.this.getActivity().getResources()
										.getString(R.string.wifiSetting),
								OkClick);
						MyAlertDialog.setNegativeButton(
								CommunityMainPage.this.getActivity().getResources()
										.getString(R.string.cancel),
								OkClickCancel);
						MyAlertDialog.show();
					} else {
						getActivity().getFragmentManager().beginTransaction().
						hide(CommunityMainPage.this).
						add(R.id.main_fragment, new CaptureActivity("group")).
						addToBackStack("backFromGroupQR").commit();
					}
				}
			}
		};
		rlCreateGroup.setOnClickListener(listener);
		rlJoinGroup.setOnClickListener(listener);
		
		TextView tvCancel = (TextView)myDialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		
		// The width is set to the full screen width before show, and gravity is set to bottom
		// after it, so the sheet spans the screen along its lower edge.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myDialog.getWindow().getAttributes().width = metrics.widthPixels;
		myDialog.show();
		myDialog.getWindow().setGravity(Gravity.BOTTOM);
	}
}
