/*
 * Shows a list of friends fetched from the route-friend API and lets the user send any of them a
 * friend invite. onCreateView inflates the layout and starts the fetch. It also wires a back
 * button that pops the back stack up to the "toRT" entry, and a next button that hides this
 * fragment and adds Amap_route_tracking_record on top. When the fetch answers with error code 0,
 * its result list is bound to the ListView through MySimpleArrayAdapter. Tapping a row's status
 * label calls sendInvite, which on success sets that entry's status to 1 and refreshes the list,
 * so the label turns grey and disabled.
 */
package com.zenmeria.amap;

import android.app.FragmentManager;
import android.content.Context;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.SendActivitation;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AmapGetRouteFriendAPI;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.InviteFriendAPI;
import com.zenmeria.amap.Amap_GsonMode_GetRouteFriends.Result;
import com.zenmeria.tool.NetworkManager;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.HashMap;
import java.util.List;

public class Amap_add_friend extends BaseFragment
{
    /**
     * Root view kept as a field; onCreateView returns this same instance.
     */
    View v;
    ListView mListView;
    List<Result> mFDList;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.amap_luck_walk_add_firend, container, false);

        mListView = (ListView) v.findViewById(R.id.friend_listview);

        // mListView is assigned before the request starts because the response callback sets its
        // adapter; until a response with code 0 arrives the list has no adapter and shows nothing.
        get3NewFriends();

        ImageView btn_back = (ImageView)v.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // POP_BACK_STACK_INCLUSIVE removes the "toRT" entry as well, so back leads to
                // whatever sat below that entry rather than to the screen that added it.
                getActivity().getFragmentManager().popBackStack("toRT",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        View btn_next = v.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amap_route_tracking_record routeRecord = new Amap_route_tracking_record();
                // Hiding instead of replacing keeps this fragment and its loaded list alive, and
                // addToBackStack(null) lets back navigation undo both the hide and the add in one
                // step.
                getActivity().getFragmentManager().beginTransaction().hide(Amap_add_friend.this).add(R.id.main_fragment, routeRecord).addToBackStack(null).commit();
            }
        });
        return v;
    }

    /**
     * The route-friend request is built with only the activity and no params, and getAPIData sends
     * it. The response is parsed into Amap_GsonMode_GetRouteFriends. Only error code 0 replaces
     * mFDList and installs a new adapter; any other code, or a network error, leaves the list as
     * it was.
     */
    public void get3NewFriends()
    {
        AmapGetRouteFriendAPI mGetRouteFriendAPI = new AmapGetRouteFriendAPI(getActivity());
        mGetRouteFriendAPI.setApiDataResponeInterface(new APIDataResponeInterface()
        {
            @Override
            public void onResponse(String response)
            {
                Logger.log(response.toString());

                Gson gson = new Gson();
                Amap_GsonMode_GetRouteFriends result = gson.fromJson(response, Amap_GsonMode_GetRouteFriends.class);

                if (result.getErrorCode() == 0)
                {
                    mFDList = result.getResult();

                    MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(getActivity(), mFDList);
                    mListView.setAdapter(adapter);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
        mGetRouteFriendAPI.getAPIData();
    }

    /**
     * Adapter over the list passed in, which is the same object as mFDList, so status changes made
     * to its items through sendInvite are also seen by the fragment.
     */
    public class MySimpleArrayAdapter extends BaseAdapter
    {
        private List<Result> list = null;
        private Context context;

        protected DownloadImageController mDownloadImageController;

        public MySimpleArrayAdapter(Context context, List<Result> list)
        {
            this.context = context;
            this.list = list;
            // One image controller per adapter, initialised once here and reused for every row's
            // picture.
            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();
        }

        public int getCount()
        {
            return list.size();
        }

        public Result getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Returning false for every position makes the rows themselves unselectable; only the
            // status label inside each row reacts to taps.
            return false;
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates community_af_list_item only when no recycled view is passed, caching its four
         * child views in a Handler stored as the view tag; recycled views reuse that tag. Every
         * visible field is then set again from the item, because a recycled row still carries the
         * previous item's picture, colours, text and enabled state.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final Result item = list.get(position);

            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.community_af_list_item, parent, false);
                // You have to define a View Holder for better performance
                Handler holder = new Handler();
                holder.friend_name = (TextView) convertView.findViewById(R.id.friend_name);
                holder.friend_status = (TextView) convertView.findViewById(R.id.friend_status);
                holder.friend_profile_pic = (ImageView) convertView.findViewById(R.id.friend_profile_pic);
                holder.friend_profile_pic_status = (ImageView) convertView.findViewById(R.id.friend_profile_pic_status);

                convertView.setTag(holder);
            }

            // Obtain the View Holder object according to the layout
            Handler holder = (Handler) convertView.getTag();

            holder.friend_name.setText(item.getUserName());

            holder.friend_profile_pic_status.setVisibility(View.GONE);
            // A null icon falls back to the default picture; without this branch a recycled row
            // would keep another user's image.
            if (item.getIcon() != null)
            {
                mDownloadImageController.LoadImage(item.getIcon(), holder.friend_profile_pic);
            }
            else
            {
                holder.friend_profile_pic.setImageResource(R.drawable.community_profile_pic_default);
            }

            Logger.log(""+item.getStatus());
            // Status 0 means no request has been sent yet and gives a green, enabled label. Any
            // other value, for example the 1 set by sendInvite after success, gives a grey,
            // disabled label.
            if (item.getStatus() == 0)
            {
                holder.friend_status.setBackgroundResource(R.drawable.community_invite_green_btn);
                holder.friend_status.setTextColor(context.getResources().getColor(R.color.llk_color_c6));
                holder.friend_status.setText(R.string.community_addfriend_status_request_add);
                holder.friend_status.setEnabled(true);
            }
            else
            {
                holder.friend_status.setBackgroundResource(R.drawable.community_invite_grey_btn);
                holder.friend_status.setTextColor(context.getResources().getColor(R.color.grey));
                holder.friend_status.setText(R.string.community_addfriend_status_request_sent);
                holder.friend_status.setEnabled(false);
            }

            // A fresh listener is attached on each bind so that it captures the current item; the
            // invite is sent only when NetworkManager reports a connection, otherwise the tap does
            // nothing.
            holder.friend_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkManager.checkInternetConnected(getActivity())) {
                        sendInvite(item.getUserId(), true, item);
                    }
                }
            });


            return convertView;
        }

        /**
         * Shows the loading HUD, then sends lang, device, deviceVerNum and friendId to the invite
         * API and parses the answer as SendActivitation.Output. A result of 1 counts as success: a
         * toast is shown, the user's status becomes 1, and notifyDataSetChanged rebinds the rows
         * so that user's label turns grey. Any other result shows the server's error message as a
         * toast. The HUD is hidden after a response and on a network error.
         */
        public void sendInvite(String userID, final boolean isSocial,
                               final Result user)
        {
            showLoadingHUD();

            InviteFriendAPI inviteFriendAPI = new InviteFriendAPI(context);
            HashMap<String, String> mParams = new HashMap<String, String>();
            mParams.put("lang", PrefsHandler.instance().getAppLanguage());
            mParams.put("device", "" + GsonConstant.Device);
            mParams.put("deviceVerNum", GsonConstant.DeviceVerNum);
            mParams.put("friendId", userID);
            inviteFriendAPI.setParams(mParams);

            inviteFriendAPI.setApiDataResponeInterface(new APIDataResponeInterface()
            {
                @Override
                public void onResponse(String response)
                {
                    Logger.log("contact response:" + response);
                    Gson gson = new Gson();
                    SendActivitation.Output output = gson.fromJson(response, SendActivitation.Output.class);

                    if (output.getResult() == 1)
                    {
                        if (isSocial)
                        {
                            Toast.makeText(context,
                                    R.string.community_added,
                                    Toast.LENGTH_SHORT).show();
                            user.setStatus(1);
                            notifyDataSetChanged();
                            hideLoadingHUD();
                        }
                        else
                        {
                            Toast.makeText(context,
                                    R.string.community_added,
                                    Toast.LENGTH_SHORT).show();
                            user.setStatus(1);
                            notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(context, output.getErrorMessage(),
                                Toast.LENGTH_SHORT).show();
                    }

                    hideLoadingHUD();
                }

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    hideLoadingHUD();
                }
            });
            inviteFriendAPI.getAPIData();
        }

        /**
         * Holds the child views of one row so getView does not look them up again on each rebind.
         */
        class Handler {
            public TextView friend_name;
            public ImageView friend_profile_pic_status, friend_profile_pic;
            public TextView friend_status;
        }
    }
}
