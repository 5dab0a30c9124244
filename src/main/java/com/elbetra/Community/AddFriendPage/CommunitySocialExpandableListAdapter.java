/*
 * Backs an expandable add-friend list: each group is a CommunityAddFriendHeader, and its rows are
 * the contact results stored under that header's key in a map. getChildView binds a row from the
 * header's install type and the row's status, and the row button routes by _type to one of the
 * invite methods. Those methods post parameters through a network API class, parse the reply with
 * Gson, mark the row as sent and refresh the list. The filter rebuilds the child map by name from
 * the map given at construction, so headers and map keys must stay aligned. Most invite paths cast
 * the context to MainActivity for its loading overlay, so that context must be a MainActivity.
 */
package com.elbetra.Community.AddFriendPage;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.SendActivitation;
import com.elbetra.Community.MainPage.Community.InstallType;
import com.elbetra.Community.MainPage.CommunityBaseExpandableListAdapter;
import com.elbetra.Community.MainPage.CommunityContactListData.CommunityContactListDataResponseResult;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.InviteFriendAPI;
import com.elbetra.Network.InviteFriendToAppEmailAPI;
import com.elbetra.Network.InviteFriendToAppMobileAPI;
import com.elbetra.Network.InviteSNSFriendAPI;
import com.elbetra.manager.SocialManager;
import com.elbetra.manager.SocialManager.SocialManagerShareListener;
import com.elbetra.tool.NetworkManager;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunitySocialExpandableListAdapter extends
        CommunityBaseExpandableListAdapter {

    /**
     * Tag for the LogUtil lines written while filtering.
     */
    private static String tag = "CommunitySocialExpandableListAdapter";

    /**
     * Read by getGroupView to choose the group layout, and by the row button to choose the invite
     * route: 2 goes through Weibo or sendInvite, 1 through sendInviteHeHa, and any other value
     * through the contact-based invites.
     */
    public int _type; // 0: default, 1: app users, 2: social

    private Context _context;
    private List<CommunityAddFriendHeader> _listDataHeader;
    /**
     * Map that getChild and getChildrenCount read; publishResults replaces it with the filtered
     * map.
     */
    private HashMap<String, List> _listDataChild;
    /**
     * Source lists for filtering; the filter only reads this map, so every query starts again from
     * the full lists.
     */
    private HashMap<String, List> _orglistDataChild;

    /**
     * Supplies the activity for toasts, colors and API requests; the mobile install-invite path
     * also casts it to CommunityAddfriendpage.
     */
    private Fragment frg;

    public CommunitySocialExpandableListAdapter(
            Context context,
            List<CommunityAddFriendHeader> listDataHeader,
            HashMap<String, List> listChildData, int type, Fragment frg) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        // Both fields start as the same map object; only publishResults reassigns _listDataChild,
        // so successive filters never narrow the source lists.
        this._orglistDataChild = listChildData;
        this._type = type;
        this.frg = frg;
        // Called after every field is assigned, so it runs with the context, headers, child map
        // and fragment already in place.
        inintData();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: the header at groupPosition gives a key, and the key gives that group's
        // list; a key with no list in the map makes get return null and the call fail.
        CommunityContactListDataResponseResult ob = (CommunityContactListDataResponseResult) this._listDataChild
                .get(this._listDataHeader.get(groupPosition).getKey()).get(
                        childPosititon);
        return ob;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only unique within a group: row 0 of group 0 and row 0 of group 1 both get id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        final CommunityContactListDataResponseResult user = (CommunityContactListDataResponseResult) getChild(
                groupPosition, childPosition);

        // Views are looked up once, when a row is first inflated, and cached in a Handler on the
        // view's tag; recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.community_af_list_item,
                    null);

            Handler handler = new Handler();

            handler.friend_name = (TextView) convertView
                    .findViewById(R.id.friend_name);
            handler.friend_status = (TextView) convertView
                    .findViewById(R.id.friend_status);
            handler.friend_profile_pic = (ImageView) convertView
                    .findViewById(R.id.friend_profile_pic);
            handler.friend_profile_pic_status = (ImageView) convertView
                    .findViewById(R.id.friend_profile_pic_status);
            convertView.setTag(handler);

        }

        // Read back for both fresh and recycled views, so the code below binds the same way in
        // both cases.
        Handler handler = (Handler) convertView.getTag();

        // The header's install type picks the labels; only Installed and NotInstalled are bound
        // here.
        switch (this._listDataHeader.get(groupPosition).getType()) {
            case Installed:

                handler.friend_name.setText(user.getUserName());

                // An isBrand of 0 hides the badge; any other value shows it.
                if (user.getIsBrand() == 0) {
                    handler.friend_profile_pic_status.setVisibility(View.GONE);
                } else {
                    handler.friend_profile_pic_status
                            .setVisibility(View.VISIBLE);
                }

                // A null icon falls back to the default picture name, passed to the same image
                // loader.
                if (user.getIcon() != null) {
                    this.mDownloadImageController.LoadImage(user.getIcon(),
                            handler.friend_profile_pic);
                } else {
                    this.mDownloadImageController.LoadImage("community_profile_pic_default",
                            handler.friend_profile_pic);
                }

                Log.d("status", user.getStatus() + "");
                // Status 0 means nothing sent yet, so the button is green, enabled and reads
                // "request add"; any other status gives a grey, disabled "request sent". The
                // invite callbacks set status 1 and call notifyDataSetChanged, which redraws the
                // row in the grey state.
                if (user.getStatus() == 0) {
                    handler.friend_status
                            .setBackgroundResource(R.drawable.community_invite_green_btn);
                    handler.friend_status
                            .setTextColor((frg.getActivity().getResources()
                                    .getColor(R.color.llk_color_c6)));
                    handler.friend_status
                            .setText(R.string.community_addfriend_status_request_add);
                    handler.friend_status.setEnabled(true);
                } else {

                    handler.friend_status
                            .setBackgroundResource(R.drawable.community_invite_grey_btn);
                    handler.friend_status.setTextColor(frg.getActivity()
                            .getResources().getColor(R.color.grey));
                    handler.friend_status
                            .setText(R.string.community_addfriend_status_request_sent);
                    handler.friend_status.setEnabled(false);
                }

                break;
            case NotInstalled:

                // NotInstalled rows never show the badge; hiding it here also clears a badge left
                // on a recycled view from an Installed row.
                handler.friend_profile_pic_status.setVisibility(View.GONE);

                // A null name is shown as empty text so a recycled view does not keep the previous
                // row's name.
                if (user.getUserName() != null) {
                    handler.friend_name.setText(user.getUserName());
                } else {
                    handler.friend_name.setText("");
                }

                if (user.getIcon() != null) {
                    this.mDownloadImageController.LoadImage(user.getIcon(),
                            handler.friend_profile_pic);
                    Log.d("SING VALUE" + user.getIcon(), groupPosition + " "
                            + childPosition);
                } else {
                    String defaultImage = "community_profile_pic_default";
                    this.mDownloadImageController.LoadImage(defaultImage,
                            handler.friend_profile_pic);
                }

                // Same status rule as Installed rows, but with the invite strings instead of the
                // friend-request strings.
                if (user.getStatus() == 0) {
                    handler.friend_status
                            .setBackgroundResource(R.drawable.community_invite_green_btn);
                    handler.friend_status
                            .setTextColor((frg.getActivity().getResources()
                                    .getColor(R.color.llk_color_c6)));
                    handler.friend_status
                            .setText(R.string.community_addfriend_status_invite_add);
                    handler.friend_status.setEnabled(true);
                } else {
                    handler.friend_status
                            .setBackgroundResource(R.drawable.community_invite_grey_btn);
                    handler.friend_status.setTextColor(frg.getActivity()
                            .getResources().getColor(R.color.grey));
                    handler.friend_status
                            .setText(R.string.community_addfriend_status_invite_sent);
                    handler.friend_status.setEnabled(false);
                }
                break;
        }

        // Captured as final so the click listener below can branch on the group's type.
        final InstallType type = this._listDataHeader.get(groupPosition)
                .getType();

        // A new listener is set on every bind, replacing the one a recycled view carried, so a
        // click always acts on the user bound to this position.
        handler.friend_status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d("SING VALUE type: ", _type + "_type");

                // Without a connection the click does nothing and shows no message.
                if (NetworkManager.checkInternetConnected(frg.getActivity())) {

                    if (_type == 2) // Social
                    {
                        // App users found through the social network get a direct friend request,
                        // with isSocial true.
                        if (type == InstallType.Installed) {
                            sendInvite(user.getUserId(), true, user);
                        } else if (type == InstallType.NotInstalled) {

                            // The loading overlay is shown only for a MainActivity context;
                            // ShareFailure or the sendSNSInvite callbacks hide it again.
                            if(_context instanceof MainActivity)
                            {
                                ((MainActivity) _context).showLoadingHUD();
                                CGAConstant.setCountlyAndEvent("Community", "button_press", "Friend_Add_Join", _context);
                            }

                            Bundle budle = new Bundle();

                            // The stored Weibo nickname, or an empty string if none is saved, is
                            // formatted with the contact's name into the share_invite text.
                            String user_nickName = _context.getSharedPreferences(login.SHARE_PREF_KEY,
                                    Context.MODE_PRIVATE).getString("weibo_userNickName", "");
                            String shareMessage = String.format(_context.getString(R.string.share_invite),
                                    user_nickName, user.getUserName());

                            budle.putString("share_message_string", shareMessage);
                            budle.putInt("share_image_path",  R.drawable.appicon_144);

                            // ShareToWeibo receives the context cast to MainActivity; only on a
                            // successful share does sendSNSInvite post the invite, with the user's
                            // id as contact info and type "1".
                            SocialManager.getInstance().ShareToWeibo(budle, (MainActivity) _context, new SocialManagerShareListener() {
                                @Override
                                public void ShareSuccess(String respond) {
                                    sendSNSInvite(user.getUserId(), "1", user);
                                }

                                @Override
                                public void ShareFailure() {

                                    if(_context instanceof MainActivity)
                                    {
                                        ((MainActivity) _context).hideLoadingHUD();
                                    }
                                }
                            });
                        }
                    } else if (_type == 1) // App users
                    {
                        // The request goes out before the analytics event, and the event is logged
                        // only when the context is a MainActivity.
                        sendInviteHeHa(user.getUserId(),user);

                        if (_context instanceof MainActivity) {
                            CGAConstant.setCountlyAndEvent("Community",
                                    "button_press", "Friend_Add_Invite",
                                    _context);
                        }

                    } else { // Default

                        // Default route: a non-empty user id means an app user, so a friend
                        // request goes out. With no id and status 0, an install invite goes to the
                        // contact info. Otherwise the contact was already invited: for example, an
                        // empty id with status 1 only shows the "added already" toast.
                        if (user.getUserId() != null
                                && !user.getUserId().isEmpty()) {
                            sendInvite(user.getUserId(),user);
                        } else if (user.getStatus() == 0) {
                            // invite the contact to install the app
                            sendInviteInstallApp(user.getContactInfo(), "",
                                    "", "1",user);

                        } else {
                            Toast.makeText(frg.getActivity(),
                                    R.string.community_added_already,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });

        return convertView;

    }

    /**
     * Sends an invitation to install the app, choosing mobile or email by whether the address
     * contains '@'. Both requests post lang, device, deviceVerNum and the address as "to", and
     * both show the overlay first and hide it in every callback.
     */
    public void sendInviteInstallApp(String phone, String content,
            String subject, String type, final CommunityContactListDataResponseResult user) {

        if (phone.indexOf('@') == -1) {

            ((MainActivity) _context).showLoadingHUD();

            Log.d("invite to app", phone);
            // Mobile invite
            InviteFriendToAppMobileAPI feedData = new InviteFriendToAppMobileAPI(
                    frg.getActivity());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("lang", GsonConstant.Language);
            params.put("device", GsonConstant.Device + "");
            params.put("deviceVerNum", GsonConstant.DeviceVerNum);
            params.put("to", phone);

            feedData.setParams(params);

            feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

                @Override
                public void onResponse(String response) {
                    Log.e("Alex", "contact response:" + response);
                    Gson gson = new Gson();
                    // The reply is parsed into SendActivitation.Output; a result of 1 means
                    // success, and any other result shows the server's error message.
                    SendActivitation.Output output = gson.fromJson(response,
                            SendActivitation.Output.class);

                    if (output.getResult() == 1) {
                        Toast.makeText(frg.getActivity(),
                                R.string.community_added, Toast.LENGTH_SHORT)
                                .show();

                        // On mobile success the row's status is not changed here; instead the
                        // fragment, which must be a CommunityAddfriendpage, reloads the contact
                        // list.
                        CommunityAddfriendpage addFriendPage = (CommunityAddfriendpage) frg;
                        addFriendPage.getContactFriendListData();

                        notifyDataSetChanged();

                    } else {
                        Toast.makeText(frg.getActivity(),
                                output.getErrorMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }

                    ((MainActivity) _context).hideLoadingHUD();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport error shows the generic server error and logs the Volley error.
                    Toast.makeText(frg.getActivity(), R.string.server_error,
                            Toast.LENGTH_SHORT).show();
                    Log.e("api error", "" + error);

                    ((MainActivity) _context).hideLoadingHUD();
                }
            });

            feedData.getAPIData();

        } else {

            ((MainActivity) _context).showLoadingHUD();

            // Email invite
            InviteFriendToAppEmailAPI feedData = new InviteFriendToAppEmailAPI(
                    frg.getActivity());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("lang", GsonConstant.Language);
            params.put("device", GsonConstant.Device + "");
            params.put("deviceVerNum", GsonConstant.DeviceVerNum);
            params.put("to", phone);

            feedData.setParams(params);

            feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

                @Override
                public void onResponse(String response) {
                    Log.e("Alex", "contact response:" + response);
                    Gson gson = new Gson();
                    SendActivitation.Output output = gson.fromJson(response,
                            SendActivitation.Output.class);

                    if (output.getResult() == 1) {
                        Toast.makeText(frg.getActivity(),
                                R.string.community_added, Toast.LENGTH_SHORT)
                                .show();

                        // On email success the row is marked as sent locally, and the redraw turns
                        // its button grey.
                        user.setStatus(1);
                        notifyDataSetChanged();

                    } else {
                        Toast.makeText(frg.getActivity(),
                                output.getErrorMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }

                    ((MainActivity) _context).hideLoadingHUD();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any email transport error shows the invite-interval message, whatever the
                    // cause.
                    Toast.makeText(frg.getActivity(),
                            R.string.community_invite_email_interval,
                            Toast.LENGTH_SHORT).show();

                    ((MainActivity) _context).hideLoadingHUD();
                }
            });

            feedData.getAPIData();

        }

        return;

    }

    /**
     * Posts a friend request for userID through InviteFriendAPI. On result 1 it marks the row sent
     * and redraws; otherwise it toasts the server message. A transport error only hides the
     * overlay, with no toast.
     */
    public void sendInviteHeHa(String userID,
            final CommunityContactListDataResponseResult user) {

        ((MainActivity) _context).showLoadingHUD();

        InviteFriendAPI feedData = new InviteFriendAPI(frg.getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", GsonConstant.Language);
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("friendId", userID);

        feedData.setParams(params);

        feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Log.e("Alex", "contact response:" + response);
                Gson gson = new Gson();
                SendActivitation.Output output = gson.fromJson(response,
                        SendActivitation.Output.class);

                if (output.getResult() == 1) {
                    Toast.makeText(frg.getActivity(), R.string.community_added,
                            Toast.LENGTH_SHORT).show();
                    user.setStatus(1);
                    notifyDataSetChanged();

                } else {
                    Toast.makeText(frg.getActivity(),
                            output.getErrorMessage(), Toast.LENGTH_SHORT)
                            .show();
                }

                ((MainActivity) _context).hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                ((MainActivity) _context).hideLoadingHUD();

            }
        });

        feedData.getAPIData();
    }

    /**
     * Posts the same friend request as sendInviteHeHa. isSocial only changes which context shows
     * the success toast and adds a guarded overlay hide; both branches set status 1 and redraw.
     */
    public void sendInvite(String userID, final boolean isSocial,
            final CommunityContactListDataResponseResult user) {

        ((MainActivity) _context).showLoadingHUD();

        InviteFriendAPI feedData = new InviteFriendAPI(frg.getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", GsonConstant.Language);
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("friendId", userID);

        feedData.setParams(params);

        feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Log.e("Alex", "contact response:" + response);
                Gson gson = new Gson();
                SendActivitation.Output output = gson.fromJson(response,
                        SendActivitation.Output.class);

                if (output.getResult() == 1) {

                    if (isSocial) {

                        Toast.makeText(_context, R.string.community_added,
                                Toast.LENGTH_SHORT).show();
                        user.setStatus(1);
                        notifyDataSetChanged();

                        if (_context instanceof MainActivity) {
                            ((MainActivity) _context).hideLoadingHUD();
                        }

                    } else {
                        Toast.makeText(frg.getActivity(),
                                R.string.community_added, Toast.LENGTH_SHORT)
                                .show();
                        user.setStatus(1);
                        notifyDataSetChanged();

                    }

                } else {
                    Toast.makeText(frg.getActivity(),
                            output.getErrorMessage(), Toast.LENGTH_SHORT)
                            .show();
                }

                ((MainActivity) _context).hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                ((MainActivity) _context).hideLoadingHUD();

            }
        });

        feedData.getAPIData();
    }

    /**
     * Contact-list overload; always sends with isSocial false.
     */
    public void sendInvite(String userID,
                           final CommunityContactListDataResponseResult user) {

        sendInvite(userID, false, user);
    }

    /**
     * Posts a social-network invite with snsID as "contactInfo" and socialType as "type". It does
     * not show the overlay itself: it relies on the caller having shown it, and every outcome
     * hides it when the context is a MainActivity.
     */
    public void sendSNSInvite(String snsID, String socialType,
            final CommunityContactListDataResponseResult user) {

        InviteSNSFriendAPI feedData = new InviteSNSFriendAPI(
                frg.getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", GsonConstant.Language);
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("contactInfo", snsID);
        params.put("type", socialType);

        feedData.setParams(params);

        feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Log.e("Alex", "contact response:" + response);
                Gson gson = new Gson();
                SendActivitation.Output output = gson.fromJson(response,
                        SendActivitation.Output.class);

                // On success the row is marked sent and redrawn; on failure the overlay is hidden
                // before the server's error message is shown.
                if (output.getResult() == 1) {
                    Toast.makeText(_context,
                            R.string.community_added, Toast.LENGTH_SHORT)
                            .show();
                    user.setStatus(1);
                    notifyDataSetChanged();

                    if (_context instanceof MainActivity) {
                        ((MainActivity) _context).hideLoadingHUD();
                    }
                } else {
                    if (_context instanceof MainActivity) {
                        ((MainActivity) _context).hideLoadingHUD();
                    }

                    Toast.makeText(frg.getActivity(),
                            output.getErrorMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error only hides the overlay; no message is shown.
                if (_context instanceof MainActivity) {
                    ((MainActivity) _context).hideLoadingHUD();
                }
            }
        });

        feedData.getAPIData();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Stays 0 when the header is null; otherwise it is the size of the list under the header's
        // key, so a group whose list holds 3 contacts reports 3.
        int size = 0;
        if ((this._listDataHeader.get(groupPosition) == null)
                || (this._listDataHeader.get(groupPosition) == null)) {
            Log.i("tag", "getChildrenCount == null ");
        } else {
            Log.i("tag",
                    "size = "
                            + this._listDataChild.get(
                                    this._listDataHeader.get(groupPosition)
                                            .getKey()).size());
            size = this._listDataChild.get(
                    this._listDataHeader.get(groupPosition).getKey()).size();
        }

        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups are the header objects themselves, in list order.
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // One group per header, so the group count follows _listDataHeader even while filtered.
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // The group object is cast back to its header for the label text.
        CommunityAddFriendHeader headerTitle = (CommunityAddFriendHeader) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Type 1 inflates an empty layout and skips the label and arrow binding below, so
            // app-user groups show no visible header.
            if (_type == 1) {
                convertView = infalInflater.inflate(R.layout.empty, null);
            } else {
                convertView = infalInflater.inflate(
                        R.layout.community_expandable_list_group, null);
            }
        }

        if (_type != 1) {
            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle.getName());

            ImageView indicator = (ImageView) convertView
                    .findViewById(R.id.indicator);
            // Index 0 of arrow_resId is used when isGroupExpanded is set for this position, and
            // index 1 otherwise.
            indicator.setImageResource(arrow_resId[isGroupExpanded[groupPosition] ? 0
                    : 1]);
        }
        return convertView;
    }

    /**
     * Builds a new Filter on each call. Android's Filter runs performFiltering on a worker thread
     * and publishResults on the UI thread.
     */
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // Replaces the live child map with the filtered one; the raw map cast matches the
                // HashMap built in performFiltering.
                _listDataChild = (HashMap<String, List>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<List<CommunityContactListDataResponseResult>> filteredAllList = new ArrayList<List<CommunityContactListDataResponseResult>>();
                ArrayList<List<CommunityContactListDataResponseResult>> list = new ArrayList<List<CommunityContactListDataResponseResult>>();

                // Collects the original lists in header order, so index i in list always belongs
                // to header i.
                for (int i = 0; i < _listDataHeader.size(); i++) {
                    list.add(_orglistDataChild.get(_listDataHeader.get(i)
                            .getKey()));
                }
                LogUtil.i(tag, "org _orglistDataChild size = "
                        + _orglistDataChild.size());
                for (int i = 0; i < list.size(); i++)
                {
                    List<CommunityContactListDataResponseResult> filteredList = new ArrayList<CommunityContactListDataResponseResult>();
                    List<CommunityContactListDataResponseResult> ls = list
                            .get(i);
                    LogUtil.i(tag, "ls size = " + ls.size());

                    for (int f = 0; f < ls.size(); f++) {
                        CommunityContactListDataResponseResult ob = ls.get(f);
                        LogUtil.i(tag, "ob = " + ob);

                        String name = ob.getUserName();
                        LogUtil.i(tag, "name = " + name);
                        // Case-insensitive substring match on the user name: with constraint "an",
                        // "Anna" and "Dan" match but "Bob" does not. A null name is treated as ""
                        // and matches only an empty constraint. An empty constraint matches every
                        // row and restores the full lists. The constraint must be non-null.
                        if ((name == null ? "" : name).toLowerCase().contains(
                                constraint.toString().toLowerCase())) {
                            filteredList.add(ob);
                        }
                    }
                    filteredAllList.add(filteredList);
                }

                // Holds the number of groups, not the number of matching rows.
                results.count = filteredAllList.size();

                LogUtil.i(tag, "filteredAllList = " + filteredAllList);
                LogUtil.i(tag, "filteredAllList size = " + filteredAllList.size());
                HashMap<String, List> filteredHashMap = new HashMap<String, List>();
                // Each header's count is set to its matched rows: a group of 5 contacts with 2
                // matches gets count 2. Headers are shared objects, so the new count is visible
                // before publishResults runs.
                for (int i = 0; i < filteredAllList.size(); i++) {
                    CommunityAddFriendHeader header = _listDataHeader.get(i);
                    header.setCount(filteredAllList.get(i).size());
                    filteredHashMap.put(header.getKey(),
                            filteredAllList.get(i));
                }

                LogUtil.i(tag, "filteredHashMap = " + filteredHashMap);
                results.values = filteredHashMap;

                Log.d("jordan", "jordan filter bye");
                return results;
            }

        };
        return filter;
    }

    /**
     * View holder that keeps the four row views found at inflation and is stored as the row's tag;
     * it is this nested class, not android.os.Handler, which this file does not import.
     */
    class Handler {
        public TextView friend_status;
        public TextView friend_name;
        public ImageView friend_profile_pic;
        public ImageView friend_profile_pic_status;

    }
}
