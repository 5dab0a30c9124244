/*
 * Fragment that loads the user's groups and the world groups from the server and lists them so one
 * can be chosen as a share target. onCreateView builds the list and calls LoadData, which starts
 * getGroupList. The response is parsed with Gson, and insertGroupListData then builds two headers,
 * a new adapter and its share delegate. Tapping a group opens ShareContentPage with the group id
 * and this page's bundle, hiding this fragment beneath it on the back stack. A result carrying
 * "back" sets isBack and pops this page too; otherwise showing the fragment again reloads the
 * list.
 */
package com.elbetra.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GetGroupList;
import com.elbetra.Community.MainPage.Community;
import com.elbetra.Community.MainPage.CommunityGroup;
import com.elbetra.Community.MainPage.CommunityHeader;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.GetGroupListAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareCommunityPage extends BaseFragment {

    /**
     * Key of the string extra read in onActivityResult; the value "back" closes this page.
     */
    static final String FRAGMENT_RESULT_KEY = "fragment_result_key";
    /**
     * Request code given to ShareContentPage with setTargetFragment and checked in
     * onActivityResult.
     */
    static final int FRAGMENT_RETURE_CODE = 1;
    public static final int MENU_DELETE_FRIEND = Menu.NONE + 1;
    /**
     * Set once a "back" result arrives, so onHiddenChanged skips reloading while this page is
     * being popped.
     */
    public boolean isBack = false;

    HashMap<String, List> listDataChildGroup;
    List<CommunityHeader> listDataHeaderGroup;
    ExpandableListView expListView;
    
    View.OnClickListener listener;
    ShareCommunityGroupExpandableListAdapter listAdapterGroup;
    
    private ImageView groupTab;
    private ImageView friendTab;
    
    /**
     * Passed unchanged to each ShareContentPage this page opens; null when the no-argument
     * constructor was used.
     */
    private Bundle shareBundle;
    
    public ShareCommunityPage() {
    }
    
    public ShareCommunityPage(Bundle b) {
        shareBundle = b;
    }
    
    static final String EXPTAGFRIEND = "friends";
    static final String EXPTAGGROUP = "groups";

    private TextView sevendayBtn;
    private TextView todayBtn;

    int dayType = 1;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment becomes visible again, for example after ShareContentPage
        // is popped, unless isBack shows that this page is leaving too.
        if (hidden || isBack) {

        } else {
            LoadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        
        // The connectivity dialog and action-bar hiding run only under MainActivity; the layout
        // below is inflated and loaded whatever the host.
        if(getActivity() instanceof MainActivity){
            MainActivity act = (MainActivity)getActivity();
            if (!act.hasInternetConnected()) {
                Log.d("internet", "no internet connection");
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                MyAlertDialog.setTitle(act.getResources().getString(R.string.noNetwork));
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                        // Opens the system Wi-Fi picker by its action string; the cancel button
                        // has a null listener, so it only dismisses the dialog.
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                };
                MyAlertDialog.setPositiveButton(act.getResources().getString(R.string.wifiSetting), OkClick);
                MyAlertDialog.setNegativeButton(act.getResources().getString(R.string.cancel), null);
                MyAlertDialog.show();
            } else {
                Log.d("internet", "internet connected");
            }
            act.hideActionBar();
        }
        
        View v = inflater.inflate(R.layout.share_community_fragment, container,
                false);

        ImageView back = (ImageView) v.findViewById(R.id.title_bar_left_menu);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
        // This tag decides whether insertGroupListData attaches its adapter; it is this exact
        // constant object, which the reference comparison there relies on.
        expListView.setTag(EXPTAGGROUP);

        setOnChildClick();
        setOnGroupExpand();
        setOnGroupCollapse();
        // First load happens here; later ones come through onHiddenChanged.
        LoadData();

        registerForContextMenu(expListView);

        return v;
    }

    public void back() {
        // Pops the newest entry on the activity's fragment back stack.
        getActivity().getFragmentManager().popBackStack();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a RESULT_OK result for this page's request code that carries an intent.
        if (requestCode == FRAGMENT_RETURE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra(FRAGMENT_RESULT_KEY);
                    if (result.equals("back")) {
                        isBack = true;
                        back();
                    }
                }
            }
        }
    }

    private void ExplandAllItem() {
        // There is no adapter until the first response arrives, so the expanding is skipped then.
        if (expListView.getExpandableListAdapter() == null) {
            return;
        }
        int count = expListView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            expListView.expandGroup(i);
        }
    }

    public void LoadData() {
        getGroupList();

        // getGroupList is asynchronous, so this expands whatever adapter is attached now: none on
        // the first load, the previous one on reloads. insertGroupListData expands again once the
        // new data is attached.
        ExplandAllItem();
    }

    private void setOnChildClick() {
        expListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition,
                            long id) {
                        // The comparison's result is discarded; returning false leaves the click
                        // to the list's default handling.
                        expListView.getTag().equals(EXPTAGGROUP);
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

    private void insertGroupListData(GetGroupList.Output result) {
        listDataHeaderGroup = new ArrayList<CommunityHeader>();
        listDataChildGroup = new HashMap<String, List>();
        // Each header name is formatted with its group count, for example a count of 3 for three
        // of the user's groups. Those names are also the child-map keys that the adapter looks up.
        List<CommunityGroup> myGroupList = result.getResult().getMyGroupList();
        List<CommunityGroup> groupList = result.getResult().getWorldGroupList();
        CommunityHeader myGroupHeader = new CommunityHeader(
                Community.Type.Group, CommunityHeader.SortType.None, getResources().getString(
                        R.string.community_header_my_group,
                        myGroupList.size()));
        CommunityHeader worldGroupHeader = new CommunityHeader(
                Community.Type.Group, CommunityHeader.SortType.None, getResources().getString(
                        R.string.community_header_group, groupList.size()));

        // The insertion order fixes the group positions: 0 holds the user's groups and 1 the world
        // groups.
        listDataHeaderGroup.add(myGroupHeader);
        listDataHeaderGroup.add(worldGroupHeader);
        listDataChildGroup.put(myGroupHeader.getName(), myGroupList);
        listDataChildGroup.put(worldGroupHeader.getName(), groupList);

        // A new adapter is built on every load and starts with no share ids, so selection marks
        // never carry over from one load to the next.
        listAdapterGroup = new ShareCommunityGroupExpandableListAdapter(
                getActivity(), listDataHeaderGroup, listDataChildGroup,this);
        listAdapterGroup.setSocialShareClickDelegate(new ShareCommunityGroupExpandableListAdapter.SocialShareClickDelegate() {

            @Override
            public void shareClick(String response) {
                // response is the group id the adapter passes from the tapped row.
                ShareContentPage shareContentPage = new ShareContentPage(ShareContentPage.ShareType.DEFULAT, response,ShareCommunityPage.this.shareBundle);
                
                shareContentPage.setTargetFragment(ShareCommunityPage.this, FRAGMENT_RETURE_CODE);
                // Hiding instead of replacing keeps this fragment and its list alive beneath
                // ShareContentPage. addToBackStack lets back navigation remove the new page and
                // show this one again, which fires onHiddenChanged.
                getActivity().getFragmentManager().beginTransaction().hide(ShareCommunityPage.this).add(R.id.main_fragment, shareContentPage).addToBackStack(null).commit();
                
            }
        });

        // Reference comparison holds because the tag is the very EXPTAGGROUP object set in
        // onCreateView.
        if (expListView.getTag() == EXPTAGGROUP) {
            expListView.setAdapter(listAdapterGroup);
            ExplandAllItem();
        }
    }


    public void getGroupList() {
        ((MainActivity) getActivity()).showLoadingHUD();
        // The loading HUD shown just above is hidden in both callbacks, except when the fragment
        // has been detached and getActivity returns null.
        GetGroupListAPI data = new GetGroupListAPI(getActivity());

        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Log.e("Lain", "response:" + response);
                // A response can arrive after the fragment is detached; the calls below need an
                // attached activity and its resources.
                if (getActivity() == null) {
                    return;
                }

                Gson gson = new Gson();
                GetGroupList.Output result = gson.fromJson(response,
                        GetGroupList.Output.class);
                // Gson returns null for empty input; in that case the current list stays as it was
                // and only the HUD is hidden.
                if (result != null) {
                    insertGroupListData(result);
                }

                ((MainActivity) getActivity()).hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On an error the previous list stays in place and only the HUD is cleared.
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoadingHUD();
            }

        });
        // Starts the request; the callbacks above run later, after getGroupList has already
        // returned.
        data.getAPIData();
    }
}
