/*
 * Fragment for the community screen, with a friends tab and a groups tab that share one
 * ExpandableListView; the list's tag records which tab is active. getFriendListData and
 * getGroupList call network APIs and parse the JSON replies with Gson. insertFriendListData and
 * insertGroupListData then rebuild the header list, the child map keyed by header name and a new
 * adapter, and install that adapter only if the list's tag still matches. Tab clicks set the tag,
 * swap in the last adapter built and fetch again. Click handlers, the context menu and delete all
 * index into the same header lists and child maps, so they rely on the fixed header order the
 * insert methods create. Child pages are added on top while this fragment is hidden, and unhiding
 * it reloads both lists.
 */
package com.elbetra.Community.MainPage;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.AddFriendPage.CommunityAddfriendpage;
import com.elbetra.Community.GsonModel.GetFriendList;
import com.elbetra.Community.GsonModel.GetGroupList;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.Logout;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.OtherUserProfilePage;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.DeleteFriendAPI;
import com.elbetra.Network.GetFriendListAPI;
import com.elbetra.Network.GetGroupListAPI;
import com.elbetra.model.UpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.count.android.api.Countly;

/**
 * The MainActivity casts in the loading and network callbacks assume this fragment is hosted
 * there, while onCreateView checks for it first.
 */
public class CommunityMainpage extends BaseFragment {

    CommunityFriendExpandableListAdapter listAdapter;
    CommunityGroupExpandableListAdapter listAdapterGroup;
    ExpandableListView expListView;
    List<CommunityHeader> listDataHeader;
    List<CommunityGroup> groupList;
    List<CommunityGroup> myGroupList;
    List<CommunityHeader> listDataHeaderGroup;
    /**
     * Children are looked up by the header's getName(), so each header's display text, count
     * included, is the key that joins a header to its rows.
     */
    HashMap<String, List> listDataChild;
    HashMap<String, List> listDataChildGroup;
    /**
     * The two tab images double as tab state: the pressed drawable marks the active one.
     */
    private ImageView friendTab, groupTab;
    private TextView todayBtn, sevendayBtn;
    /**
     * One listener serves both tabs and both period buttons; onClick tells them apart by comparing
     * the clicked view's identity with each field.
     */
    View.OnClickListener listener;
    /**
     * The last parsed friend-list reply, kept so the search button can offer the same friends the
     * list shows.
     */
    GetFriendList getFriendList;
    int dayType = 1;
    /**
     * The tag is compared by identity with these same constant objects (==) in most places and
     * with equals in the child click handler; both work because setTag only ever receives these
     * two constants.
     */
    final static String EXPTAGFRIEND = "friends";
    final static String EXPTAGGROUP = "groups";
    /**
     * Set from the last tapped group row before its group page opens.
     */
    String str_adminName = "";
    /**
     * Menu item id that onCreateContextMenu adds and onContextItemSelected switches on.
     */
    public static final int MENU_DELETE_FRIEND = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Child pages are added while this fragment is hidden rather than replacing it, so pressing
     * back shows it again and this reloads both lists to pick up changes made there.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            LoadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The connection check and action-bar hiding only run under MainActivity; without a
        // connection the user is offered the system Wi-Fi picker, and the page still builds and
        // tries its requests.
        if(getActivity() instanceof MainActivity){
            MainActivity act = ((MainActivity) getActivity());
            if (!act.hasInternetConnected()) {
                Log.d("internet", "no internet connection");
                // 顯示是否要開啟行動網路對話盒
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.getActivity());
                MyAlertDialog.setTitle(R.string.no_internet);
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A standard Android intent action that opens the system's Wi-Fi network
                        // picker.
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                };
                MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                MyAlertDialog.setNegativeButton(R.string.cancel, null);
                MyAlertDialog.show();
            }
            else {
                Log.d("internet", "internet connected");
            }
            act.hideActionBar();
        }

        View v = inflater.inflate(R.layout.community_mp_fragment_main,
                container, false);

        SharedPreferences sharedPref=this.getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
        String comeFromPush = sharedPref.getString("inviteType", "");

        TextView tv = (TextView) v.findViewById(R.id.app_topic);
        tv.setText(R.string.sm_community);
        friendTab = (ImageView) v.findViewById(R.id.friend);
        groupTab = (ImageView) v.findViewById(R.id.group);


        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        // Back opens the slide-out menu instead of leaving the screen.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showSliderMenu(true);
                }
            }
        });

        ImageView searchBtn = (ImageView) v.findViewById(R.id.search_icon);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommunitySearchPage page = null;
                // Search uses whatever the last replies delivered; if nothing has arrived yet the
                // tap is ignored, because a null page could not be added.
                if(expListView.getTag() == EXPTAGFRIEND) {
                    if (getFriendList == null || getFriendList.getResult() == null) {
                        return;
                    }

                    page = new CommunitySearchPage(
                            CommunitySearchPage.SearchType.FRIEND,
                            getFriendList.getResult().getFriendList());
                }
                else if(expListView.getTag() == EXPTAGGROUP) {
                    if (myGroupList == null || groupList == null) {
                        return;
                    }
                    // Group search covers my groups followed by world groups; pending invites are
                    // not searchable.
                    List<CommunityGroup> allGroup = new ArrayList<CommunityGroup>(myGroupList);
                    allGroup.addAll(groupList);
                    page = new CommunitySearchPage(
                            CommunitySearchPage.SearchType.GROUP,
                            allGroup);
                }
                // Hide, add and addToBackStack keep this fragment and its lists alive; back pops
                // the search page and fires onHiddenChanged(false).
                getActivity().getFragmentManager().beginTransaction()
                .hide(CommunityMainpage.this).add(R.id.main_fragment, page)
                .addToBackStack(null).commit();

            }
        });

        ImageView addFdBtn = (ImageView) v.findViewById(R.id.add_fd_icon);
        addFdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add button opens the add-friend page or the add-group page, depending on the
                // active tab.
                if(expListView.getTag() == EXPTAGFRIEND) {
                    getActivity().getFragmentManager().beginTransaction()
                            .hide(CommunityMainpage.this).add(R.id.main_fragment, new CommunityAddfriendpage())
                            .addToBackStack(null).commit();
                }
                else if(expListView.getTag() == EXPTAGGROUP) {
                    Fragment  fragment ;
                    fragment =  CommunityAddGroupPage.newInstance("");
                    getActivity().getFragmentManager().beginTransaction()
                            .hide(CommunityMainpage.this).add(R.id.main_fragment, fragment)
                            .addToBackStack(null).commit();
                }
            }
        });

        // Drawable for the selected tab, swapped between the two tabs on each tab click.
        final int press = R.drawable.community_tab_green2;
        final int unpress = R.drawable.community_tab;
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == friendTab) {
                    // Stopping and restarting the tracker, then setting the screen name, makes
                    // analytics count each tab switch as a new screen view.
                    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
                    EasyTracker.getInstance(getActivity()).activityStart(getActivity());
                    CGAConstant.setCountlyAndScreen("Friend_Home", getActivity());
                    friendTab.setImageResource(press);
                    groupTab.setImageResource(unpress);
                    expListView.setTag(EXPTAGFRIEND);
                    // This may install the adapter from an earlier reply, or null before any
                    // reply; the refetch below replaces it when its reply lands.
                    expListView.setAdapter(listAdapter);
                    ExplandAllItem();
                    // Switching to friends always requests type "1", whatever period button was
                    // last chosen.
                    getFriendListData("1");
                }
                else if (v == groupTab) {
                    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
                    EasyTracker.getInstance(getActivity()).activityStart(getActivity());
                    CGAConstant.setCountlyAndScreen("Group_Home", getActivity());
                    friendTab.setImageResource(unpress);
                    groupTab.setImageResource(press);
                    expListView.setTag(EXPTAGGROUP);
                    expListView.setAdapter(listAdapterGroup);
                    ExplandAllItem();
                    getGroupList();
                }
                else if (v == todayBtn) {
                    v.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
                    ((TextView)v).setTextColor(getResources().getColor(R.color.llk_color_c2));
                    sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
                    sevendayBtn.setTextColor(getResources().getColor(R.color.llk_color_c1));
                    // The today button requests type 2 and the seven-day button type 1;
                    // sortingList passes the number through as the request's type parameter.
                    sortingList(2);
                }
                else if (v == sevendayBtn) {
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

        // The listeners above read expListView only when clicked, so assigning it here, before any
        // click can happen, is in time.
        expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
        expListView.setTag(EXPTAGFRIEND);

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // On the friends tab a click on the header at index 1 (the friend list) is
                // consumed, so that section cannot be collapsed; the request header at 0 and every
                // group-tab header collapse normally.
                if(groupPosition == 1 && parent.getTag() == EXPTAGFRIEND)
                    return true;
                else
                    return false;
            }
        });

        // Listeners must be attached and LoadData started after expListView is found, since all of
        // them dereference it.
        setOnChildClick();
        setOnGroupExpand();
        setOnGroupCollapse();
        LoadData();
        // Long presses on list rows now open the menu built in onCreateContextMenu.
        registerForContextMenu(expListView);


        // open the tab requested by an invite notification, then reset to the friend tab
        comeFromPush = sharedPref.getString("inviteType", "friend");
        // Any stored value other than "friend" opens the group tab; with no value stored the
        // default is the friend tab. performClick runs the tab listener exactly as a tap does,
        // refetch included.
        SharedPreferences.Editor ed = sharedPref.edit();
        Log.d("tommy", "tommy type : " + comeFromPush);

        if(comeFromPush.equals("friend")){
            friendTab.performClick();
            Log.d("tommy", "tommy friend");
        }else{
            groupTab.performClick();
            Log.d("tommy", "tommy group");
        }
        // Writing "friend" back means only the first opening after an invite lands on the group
        // tab; commit writes synchronously, so the reset is stored before the view is returned.
        ed.putString("inviteType", "friend");
        ed.commit();

        return v;
    }

    /**
     * Expands every section of whichever adapter is installed; with no adapter it does nothing.
     * The insert methods call it again after a fresh adapter goes in.
     */
    private void ExplandAllItem() {
        if(expListView.getExpandableListAdapter() != null){
            int count = expListView.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < count; i++) {
                expListView.expandGroup(i);
            }
        }
    }

    /**
     * Both fetches are asynchronous, so the expansion here acts on the adapter installed before
     * their replies arrive.
     */
    public void LoadData(){

        getFriendListData("1");
        getGroupList();
        ExplandAllItem();
    }

    /**
     * The period type travels as a string request parameter; for example 2 becomes "2" here, and
     * insertFriendListData parses it back to 2 for the adapter.
     */
    public void sortingList(int type){
        getFriendListData(type + "");
        dayType = type;
    }

    /**
     * The delete-friend menu appears only on the friends tab, only for child rows, and never for
     * the row whose id equals ApplicationController.userID, the logged-in user.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(expListView.getTag() == EXPTAGFRIEND) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);
            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
            if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                return;
            }
            // Resolves the row through the header name at groupPosition, the same lookup the child
            // click handler uses, so it matches what the adapter draws.
            CommunityUser user = (CommunityUser)listDataChild.get(listDataHeader.get(groupPosition).getName()).get(childPosition);

            if(!user.getUserId().equals(ApplicationController.userID)) {
                if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    menu.setHeaderTitle(getString(R.string.community_friend_options_title));
                    menu.add(0, MENU_DELETE_FRIEND, 0, getString(R.string.community_friend_options_delete_friend)).setNumericShortcut('1');
                }
            }
        }
    }

    /**
     * Positions stay 0 unless the long-pressed item is a child row; since the menu is only built
     * for child rows, the delete case gets real positions.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();

        int groupPos = 0, childPos = 0;
        if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            groupPos = groupPosition;
            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
            childPos = childPosition;
        }

        switch (menuItem.getItemId()) {
            case MENU_DELETE_FRIEND:
                // This lookup must match the one in onCreateContextMenu, so the dialog names the
                // same user the menu was opened on.
                CommunityUser user = (CommunityUser)listDataChild.get(listDataHeader.get(groupPos).getName()).get(childPos);
                showDeleteFriendDialog(user);
                break;
        }

        return super.onContextItemSelected(menuItem);
    }

    /**
     * Confirmation step: the message is the prompt text, the user's name and "?", and only the
     * positive button sends the delete; cancel just closes the dialog.
     */
    private void showDeleteFriendDialog(final CommunityUser user) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("");
        alert.setMessage(getString(R.string.community_friend_confirm_delete_friend) + user.getUserName() + "?");

        alert.setPositiveButton(getString(R.string.community_comfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteFriend(user);
            }
        });

        alert.setNegativeButton(getString(R.string.community_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.show();
    }

    /**
     * Sends friendId to the delete API with the loading overlay shown. On success the reply must
     * carry errorCode 0 and result 1; the user is then removed from the local friend section
     * instead of fetching the list again.
     */
    public void deleteFriend(final CommunityUser user) {
        ((MainActivity) getActivity()).showLoadingHUD();
        DeleteFriendAPI api = new DeleteFriendAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("friendId", user.getUserId());
        api.setParams(params);
        api.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached, when getActivity() is null
                // and the toasts below would fail.
                if (!isAdded()) {
                    return;
                }
                Log.e("Lain", "response:" + response);
                Gson gson = new Gson();
                // parse json string to object
                UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
                if (updateResponse.getErrorCode() == 0 && updateResponse.getResult() == 1) {
                    Toast.makeText(getActivity(), R.string.community_friend_deleted,
                            Toast.LENGTH_SHORT).show();
                    // refresh list
                    listDataChild.get(listDataHeader.get(1).getName()).remove(user);
                    listAdapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(getActivity(), R.string.community_friend_delete_fail,
                            Toast.LENGTH_SHORT).show();
                }
                ((MainActivity) getActivity()).hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity) getActivity()).hideLoadingHUD();
            }
        });
        api.getAPIData();
    }

    /**
     * Friend rows, requests included, open that user's profile. Group rows open the group page,
     * except rows in section 0, the pending invites. Returning false leaves default click handling
     * in place.
     */
    private void setOnChildClick(){
        expListView.setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                int childPosition, long id) {
                        if(expListView.getTag().equals(EXPTAGFRIEND)){
                            CommunityUser user = (CommunityUser)listDataChild.get(listDataHeader.get(groupPosition).getName()).get(childPosition);
                            Log.d("Lain", "user Click");
                            Fragment  fragment ;
                            fragment =  OtherUserProfilePage.newInstance(user.getUserId());
                            getActivity().getFragmentManager().beginTransaction()
                                    .hide(CommunityMainpage.this).add(R.id.main_fragment, fragment)
                                    .addToBackStack(null).commit();
                        }
                        else if(expListView.getTag().equals(EXPTAGGROUP) && groupPosition != 0){
                            // Sections 1 and 2 hold my groups and world groups; the admin name is
                            // passed to the group page together with the group id.
                            CommunityGroup group = (CommunityGroup)listDataChildGroup.get(listDataHeaderGroup.get(groupPosition).getName()).get(childPosition);
                            str_adminName = group.getAdminName();
                            Log.d("Lain", "group Click" + group.getGroupId());
                            Fragment  fragment ;
                            fragment =  CommunityGroupPage.newInstance(group.getGroupId(), group.getAdminName());
                            getActivity().getFragmentManager().beginTransaction()
                                    .hide(CommunityMainpage.this).add(R.id.main_fragment, fragment)
                                    .addToBackStack(null).commit();
                        }
                        return false;
                    }
                });
    }

    private void setOnGroupExpand(){
        expListView.setOnGroupExpandListener(
                new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {

                    }
                });
    }

    private void setOnGroupCollapse(){
        expListView.setOnGroupCollapseListener(
                new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {

                    }
                });
    }

    /**
     * Builds three sections in a fixed order: invites (0), my groups (1) and world groups (2).
     * Each header text is formatted with its section's size. myGroupList and groupList are also
     * kept for search. A new adapter is built on every reply but installed only while the group
     * tab is active; otherwise it waits for the next tab switch.
     */
    private void insertGroupListData(GetGroupList.Output groupListOutput){
        ((MainActivity)getActivity()).showLoadingHUD();
        listDataHeaderGroup = new ArrayList<CommunityHeader>();
        // Adding child data

        listDataChildGroup = new HashMap<String, List>();
        List<CommunityGroup> groupRequestList = groupListOutput.getResult().getInviteList();
        myGroupList = groupListOutput.getResult().getMyGroupList();
        groupList = groupListOutput.getResult().getWorldGroupList();


        CommunityHeader header1 = new CommunityHeader(Community.Type.RequireGroup, CommunityHeader.SortType.None, getResources().getString(R.string.community_header_add_group, groupRequestList.size()));
        CommunityHeader header2 = new CommunityHeader(Community.Type.Group, CommunityHeader.SortType.None, getResources().getString(R.string.community_header_my_group, myGroupList.size()));
        CommunityHeader header3 = new CommunityHeader(Community.Type.Group, CommunityHeader.SortType.None, getResources().getString(R.string.community_header_group, groupList.size()));
        listDataHeaderGroup.add(header1);
        listDataHeaderGroup.add(header2);
        listDataHeaderGroup.add(header3);

        listDataChildGroup.put(header1.getName(), groupRequestList);
        listDataChildGroup.put(header2.getName(), myGroupList);
        listDataChildGroup.put(header3.getName(), groupList);
        listAdapterGroup = new CommunityGroupExpandableListAdapter(getActivity(), listDataHeaderGroup, listDataChildGroup, this);

        if(expListView.getTag() == EXPTAGGROUP) {
            expListView.setAdapter(listAdapterGroup);
            ExplandAllItem();
        }
        ((MainActivity)getActivity()).hideLoadingHUD();
    }

    /**
     * Requests the group list. Error code 0 rebuilds the sections, -7 logs the user out with the
     * server's message, and any other code leaves the current list unchanged. The overlay is
     * hidden on both the reply and the error path.
     */
    public void getGroupList(){
        ((MainActivity)getActivity()).showLoadingHUD();
        GetGroupListAPI data = new GetGroupListAPI(getActivity());
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                // Skips the reply if the fragment was detached meanwhile, since
                // insertGroupListData needs getActivity() and resources.
                if (!isAdded()) {
                    Log.e("Lain", "getGroupList() isAdded == false response = " + response);
                    return;
                }
                Log.e("Lain", "group list response:" + response);
                Gson gson = new Gson();
                // parse json string to object
                GetGroupList.Output result = gson.fromJson(response, GetGroupList.Output.class);
                if(result.getErrorCode() == 0){
                    // create sections
                    insertGroupListData(result);
                }
                else if (result.getErrorCode() == -7) {
                    Logout.logout(getActivity(), result.getErrorMessage());
                }
                ((MainActivity)getActivity()).hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity)getActivity()).hideLoadingHUD();
            }
        });
        data.getAPIData();
    }

    /**
     * Builds the request section (0) and friend section (1). deleteFriend and the header click
     * rule depend on this order. The period type is parsed into the adapter's int argument, so it
     * must be numeric text.
     */
    private void insertFriendListData(GetFriendList getFriendList, String type) {

        ((MainActivity)getActivity()).showLoadingHUD();
        GetFriendList.result friendResult= getFriendList.result;

        listDataHeader = new ArrayList<CommunityHeader>();

        // Adding child data
        listDataChild = new HashMap<String, List>();


        // The logged-in user's id comes from the "login" preferences here, while the context menu
        // compares against ApplicationController.userID.
        SharedPreferences sharedPref=this.getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        // move the logged-in user to the top of the friend list
        for(int i = 0 ; i < friendResult.friendList.size(); i ++){
            // When the user is found at i, removing it and inserting at 0 shifts the earlier items
            // back by one, so the loop continues at the old next element. For example [A, B, Me,
            // C] becomes [Me, A, B, C] at i = 2, and i = 3 then checks C.
            if(friendResult.friendList.get(i).getUserId().compareTo(sharedPref.getString("userId", "")) == 0){
                CommunityUser data = friendResult.friendList.get(i);
                friendResult.friendList.remove(i);
                friendResult.friendList.add(0, data);
            }
        }


        List<CommunityUser> friendRequestList = friendResult.requestList;
        List<CommunityUser> friendList = friendResult.friendList;
        CommunityHeader communityHeaderRequireIndividual = new CommunityHeader(Community.Type.RequireIndividual, CommunityHeader.SortType.None, getResources().getString(R.string.community_header_add_friend, friendRequestList.size()));
        CommunityHeader communityHeaderIndividual = new CommunityHeader(Community.Type.Individual, CommunityHeader.SortType.None, getResources().getString(R.string.community_header_friend, friendList.size()));

        listDataHeader.add(communityHeaderRequireIndividual);
        listDataHeader.add(communityHeaderIndividual);

        listDataChild.put(communityHeaderRequireIndividual.getName(), friendRequestList);
        listDataChild.put(communityHeaderIndividual.getName(), friendList);
        // The adapter receives the same list objects stored in listDataChild, which is why
        // deleteFriend can edit the list and then just notify.
        listAdapter = new CommunityFriendExpandableListAdapter(getActivity(), listDataHeader, listDataChild, Integer.parseInt(type), this);

        if(expListView.getTag() == EXPTAGFRIEND) {
            expListView.setAdapter(listAdapter);
            ExplandAllItem();
        }
        ((MainActivity)getActivity()).hideLoadingHUD();
    }

    /**
     * Requests the friend list for the given period type. The parsed reply goes into the
     * getFriendList field, which search also reads. An error reply only hides the overlay.
     */
    private void getFriendListData(final String type) {
        ((MainActivity)getActivity()).showLoadingHUD();
        GetFriendListAPI feedData = new GetFriendListAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        feedData.setParams(params);
        feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity)getActivity()).hideLoadingHUD();
            }

            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                Log.e("Lain","response:" + response);
                Gson gson = new Gson();
                // parse json string to object
                getFriendList = gson.fromJson(response, GetFriendList.class);

                if(getFriendList.getErrorCode() == 0){
                    // create sections
                    Handler handler = new Handler();
                    // Building the list is delayed by 100 ms and rechecks isAdded when it runs.
                    // The runnable reads the field when it runs, so if a newer reply lands within
                    // that delay both runs build from the newest reply.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                insertFriendListData(getFriendList, type);
                            }
                        }
                    }, 100);
                }
                ((MainActivity)getActivity()).hideLoadingHUD();
            }
        });

        feedData.getAPIData();

    }


    /**
     * Starts the Countly and EasyTracker sessions with each start of the fragment and names the
     * screen Friend_Home, whichever tab then opens; onStop ends both sessions.
     */
    @Override
    public void onStart(){
        super.onStart();
        // implement the EasyTracker calls
        Countly.sharedInstance().onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
        CGAConstant.setCountlyAndScreen("Friend_Home", getActivity());
    }

    @Override
    public void onStop(){
        super.onStop();
        // implement the EasyTracker calls
        Countly.sharedInstance().onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
}
