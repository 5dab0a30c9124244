/*
 * Lists the user's own groups and the public groups in an expandable list and lets one be chosen
 * as the destination for shared content. Creating the view, or showing the fragment again, calls
 * getGroupList. Its callback decodes the JSON, and insertGroupListData replaces the headers,
 * children and adapter, then expands all groups. A share tap on a group pushes ShareContentPage
 * with the constructor's bundle. A "back" result from that page sets isBack and pops this fragment
 * too, and isBack keeps onHiddenChanged from fetching again.
 */
package com.zenmeria.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GetGroupList;
import com.zenmeria.Community.MainPage.Community;
import com.zenmeria.Community.MainPage.CommunityGroup;
import com.zenmeria.Community.MainPage.CommunityHeader;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetGroupListAPI;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareCommunityPageFragment extends BaseFragment {

    /**
     * Tag values for expListView; the group tag set in onCreateView gates attaching the adapter in
     * insertGroupListData.
     */
    static final String EXPTAGFRIEND = "friends";
    static final String EXPTAGGROUP = "groups";

    /**
     * Becomes true when ShareContentPage requests going back; after that, showing this fragment
     * skips reloading.
     */
    public boolean isBack = false;
    int dayType = 1;
    /**
     * Request code passed with setTargetFragment and checked in onActivityResult.
     */
    static final int FRAGMENT_RETURE_CODE = 1;
    /**
     * Result extra key; the value "back" makes this fragment close too.
     */
    static final String FRAGMENT_RESULT_KEY = "fragment_result_key";

    ExpandableListView expListView;

    public static final int MENU_DELETE_FRIEND = Menu.FIRST;
    View.OnClickListener listener;

    ShareCommunityGroupExpandableListAdapter listAdapterGroup;
    List<CommunityHeader> listDataHeaderGroup;
    /**
     * Child lists are keyed by header name, so lookups must use the same getName() values.
     */
    HashMap<String, List> listDataChildGroup;

    private TextView todayBtn;
    private TextView sevendayBtn;
    private ImageView groupTab;
    private ImageView friendTab;

    /**
     * Forwarded to every ShareContentPage opened here; it is null when the no-arg constructor was
     * used.
     */
    private Bundle shareBundle;

    public ShareCommunityPageFragment() {

    }

    public ShareCommunityPageFragment(Bundle bundle) {
        super();
        shareBundle = bundle;
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches again on each reshow, unless a back result has already started popping this
        // fragment.
        if (!hidden && !isBack) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The offline dialog appears only in the main activity; in every case the layout is
        // inflated and a fetch is started.
        if (isMainActivity()) {
            if (!hasInternetConnected()) {
                Logger.log("no internet connection");
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
                        getActivity());
                MyAlertDialog.setTitle(getActivity().getResources().getString(R.string.noNetwork));

                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Launches the system Wi-Fi network picker.
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                };
                MyAlertDialog.setPositiveButton(getActivity().getResources().getString(R.string.wifiSetting), OkClick);
                MyAlertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel), null);
                MyAlertDialog.show();
            } else
                Logger.log("internet connected");
        }

        View v = inflater.inflate(R.layout.share_community_fragment, container, false);
        ImageView back = (ImageView) v
                .findViewById(R.id.title_bar_left_menu);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
        // Has to match EXPTAGGROUP, or insertGroupListData never attaches the adapter.
        expListView.setTag("groups");
        setOnChildClick();
        setOnGroupExpand();
        setOnGroupCollapse();
        // First fetch; the list is empty until the response comes back.
        loadData();
        registerForContextMenu(expListView);
        return v;


    }

    public void back() {
        // Schedules the pop, which the fragment manager runs after this method returns.
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == FRAGMENT_RETURE_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Other values keep this fragment open and leave isBack as it was.
                if (data.getStringExtra(FRAGMENT_RESULT_KEY).equals("back")) {
                    isBack = true;
                    back();
                }
            }

        }
    }

    /**
     * Expands groups 0 through getGroupCount()-1 of the attached adapter, groups 0 and 1 after
     * insertGroupListData; with no adapter it does nothing.
     */
    private void ExplandAllItem() {

        if (expListView.getExpandableListAdapter() != null) {
            int count = expListView.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < count; i++) {
                expListView.expandGroup(i);
            }
        }


    }


    public void loadData() {
        getGroupList();
        // Because the fetch is asynchronous, this expands only an adapter from an earlier load;
        // new data is expanded inside insertGroupListData.
        ExplandAllItem();
    }


    private void setOnChildClick() {
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                if (expListView.getTag().equals(EXPTAGGROUP)) {
                }
                // False leaves the click unconsumed, so the list's default child-click handling
                // still runs.
                return false;
            }
        });
    }

    private void setOnGroupExpand() {
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

    }


    private void setOnGroupCollapse() {
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
    }

    private void insertGroupListData(GetGroupList.Output result) {


        // New collections per call, so reloading replaces the earlier groups rather than adding to
        // them.
        listDataHeaderGroup = new ArrayList<CommunityHeader>();
        listDataChildGroup = new HashMap<String, List>();
        List<CommunityGroup> myGroupList = result.getResult()
                .getMyGroupList();
        List<CommunityGroup> groupList = result.getResult().getWorldGroupList();
        // The header label is a format resource filled with the list size; for example, 5 own
        // groups fills the string with 5.
        CommunityHeader header2 = new CommunityHeader(Community.Type.Group,
                CommunityHeader.SortType.None, getResources().getString(R.string.community_header_my_group,
                myGroupList.size()));


        CommunityHeader header3 = new CommunityHeader(Community.Type.Group,
                CommunityHeader.SortType.None, getResources().getString(R.string.community_header_group,
                groupList.size()));

        // Order fixes group positions: own groups at 0, world groups at 1.
        listDataHeaderGroup.add(header2);
        listDataHeaderGroup.add(header3);


        listDataChildGroup.put(header2.getName(), myGroupList);
        listDataChildGroup.put(header3.getName(), groupList);

        listAdapterGroup = new ShareCommunityGroupExpandableListAdapter(
                getActivity(), listDataHeaderGroup, listDataChildGroup, this);
        listAdapterGroup.setSocialShareClickDelegate(new ShareCommunityGroupExpandableListAdapter.SocialShareClickDelegate() {
            @Override
            public void shareClick(String groupId) {
                ShareContentPage shareContentPage
                        = new ShareContentPage(ShareContentPage.ShareType.DEFULAT, groupId, shareBundle);
                // With this fragment as target, the result from ShareContentPage arrives in
                // onActivityResult with request code 1.
                shareContentPage.setTargetFragment(ShareCommunityPageFragment.this, FRAGMENT_RETURE_CODE);
                // Adding rather than replacing leaves this fragment beneath, and the back-stack
                // entry lets back navigation remove ShareContentPage.
                getActivity().getFragmentManager().beginTransaction().add(R.id.main_fragment
                        , shareContentPage)
                        .addToBackStack(null).commit();
            }
        });
        // Both sides are the same interned string literal, so this identity comparison holds while
        // the tag is set as in onCreateView.
        if (expListView.getTag() == EXPTAGGROUP) {
            expListView.setAdapter(listAdapterGroup);
            ExplandAllItem();
        }
    }


    public void getGroupList() {


        // Hidden again in both callbacks below.
        showLoadingHUD();

        GetGroupListAPI data = new GetGroupListAPI(getActivity());
        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("response:" + response);

                Gson gson = new Gson();
                GetGroupList.Output result = gson.fromJson(response,
                        GetGroupList.Output.class);
                // If Gson returns null, as for an empty body, the previous list stays shown.
                if (result != null) {
                    insertGroupListData(result);
                }

                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }

        });
        // Fires the request; the callbacks above receive the outcome later.
        data.getAPIData();

    }


}
