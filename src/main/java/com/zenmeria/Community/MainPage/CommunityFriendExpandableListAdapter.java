/*
 * Feeds an expandable list of community members grouped under headers: each header's name keys a
 * child list in the map, and getChildView picks a row layout from the header's type. Individual
 * rows show rank, name, steps and stars, and RequireIndividual rows show accept and decline
 * buttons. The _type value set at construction decides whether rows show seven-day totals or
 * current steps, and which day tab in the header looks selected. Accept or decline sends the
 * friend's id with status 1 or 0 through acceptFriend; on a result of 1 the owning page reloads
 * and the host activity refreshes its invite count. A day tab asks that page to re-sort with 2 for
 * today or 1 for seven days.
 */
package com.zenmeria.Community.MainPage;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.SendActivitation;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AcceptFriendAPI;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.device42.MainActivity;
import com.pelraro.libcore.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CommunityFriendExpandableListAdapter extends CommunityBaseExpandableListAdapter {
    private Context _context;
    /**
     * The list order gives the group positions, and each header's getName() must be a key of
     * _listDataChild, or getChild and getChildrenCount throw NullPointerException on the null that
     * HashMap.get returns.
     */
    private List<CommunityHeader> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List> _listDataChild;
    /**
     * 1 selects seven-day totals in friend rows and highlights the seven-day tab; any other value
     * selects current steps and the today tab.
     */
    public int _type;
    /**
     * Must be a CommunityMainPage, since it is cast to one after a successful accept or decline
     * and on a day-tab click; it also supplies the activity and resources.
     */
    Fragment _frg;

    /**
     * The lists and map are held by reference, so the caller's later changes to them show up here;
     * inintData runs only after every field is set.
     */
    public CommunityFriendExpandableListAdapter(Context context, List<CommunityHeader> listDataHeader,
                                                HashMap<String, List> listChildData, int type,Fragment frg) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this._type = type;
        this._frg = frg;
        inintData();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two lookups: the header at groupPosition gives its name, the name gives the child list,
        // and childPosititon indexes that list.
        return (CommunityUser) this._listDataChild.get(this._listDataHeader.get(groupPosition).getName()).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    /**
     * Sends a friend-request answer; the row listeners pass 1 for accept and 0 for decline, and it
     * goes out as the string "1" or "0" in the status parameter.
     */
    private void acceptFriend(String userId, final int type){
        AcceptFriendAPI data = new AcceptFriendAPI(_frg.getActivity());
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("lang", PrefsHandler.instance().getAppLanguage());
        param.put("device", GsonConstant.Device + "");
        param.put("deviceVerNum", GsonConstant.DeviceVerNum);
        param.put("friendId",userId);
        param.put("status",type+"");
        data.setParams(param);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log("response:" + response);
                Gson gson = new Gson();
                // A parsed result of 1 is treated as success; any other result, and every error
                // response, leaves the list unchanged.
                SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);
                if (result.getResult() == 1) {
                    // The page's list is reloaded first, then the invite count is refreshed on
                    // whichever of the two MainActivity classes hosts the fragment; any other host
                    // skips the count refresh.
                    CommunityMainPage mainPage = (CommunityMainPage)_frg;
                    mainPage.loadData();
                    if (_frg.getActivity() instanceof MainActivity) {
                        ((MainActivity)_frg.getActivity()).getInviteNum();
                    } else if (_frg.getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity) {
                        ((com.zenmeria.IDT_Wristband.MainActivity)_frg.getActivity()).getInviteNum();
                    }
                }
            }
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The request is sent only here, after the parameters and callback are attached.
        data.getAPIData();
    }
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CommunityUser user = (CommunityUser) getChild(groupPosition, childPosition);

        // New rows are inflated once and their child views cached in a Handler set as the tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.community_expandable_list_item, null);
            Handler handler = new Handler();
            handler.txtListChild = (TextView) convertView
                    .findViewById(R.id.friend_name);
            handler.txtRequestListChild = (TextView) convertView
                    .findViewById(R.id.friend_request_name);
            handler.tv_step_count_by = (TextView) convertView
                    .findViewById(R.id.friend_step_count_by);
            handler.tv_step = (TextView) convertView
                    .findViewById(R.id.friend_step);
            handler.ll_star = (LinearLayout) convertView
                    .findViewById(R.id.ll_star);
            handler.friend_profile_pic = (ImageView) convertView
                    .findViewById(R.id.friend_profile_pic);
            handler.group_profile_pic = (ImageView) convertView
                    .findViewById(R.id.friend_request_profile_pic);
            handler.friend_layout = (LinearLayout) convertView
                    .findViewById(R.id.friend_layout);
            handler.friend_request_layout = (LinearLayout) convertView
                    .findViewById(R.id.friend_request_layout);
            handler.friend_profile_pic_status = (ImageView) convertView
                    .findViewById(R.id.friend_profile_pic_status);
            handler.tv_rank = (TextView) convertView
                    .findViewById(R.id.tv_rank);

            convertView.setTag(handler);
        }

        // Every convertView that reaches here must have been built above, because its tag is cast
        // straight to Handler.
        final Handler handler = (Handler) convertView.getTag();

        // Listeners are bound on every call so recycled rows act on their current user
        ImageView accept = (ImageView) handler.friend_request_layout
                .findViewById(R.id.friend_request_accept);
        ImageView decline = (ImageView) handler.friend_request_layout
                .findViewById(R.id.friend_request_decline);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptFriend(user.getUserId(),1);
                Logger.log("accept clicked");
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptFriend(user.getUserId(),0);
                Logger.log("decline clicked");
            }
        });

        // One inflated row holds both layouts, so each case sets both visibilities; a recycled row
        // from the other group type would otherwise show the wrong half. Header types other than
        // these two leave the row as it was last drawn.
        switch (this._listDataHeader.get(groupPosition).getType()) {
            case Individual:
                handler.friend_layout.setVisibility(View.VISIBLE);
                handler.friend_request_layout.setVisibility(View.GONE);
                // Ranks are zero-padded to two digits: 7 shows as "07", while 123 stays "123".
                handler.tv_rank.setText(String.format("%02d", user.getRank()));
                handler.txtListChild.setText(user.getUserName());
                int textLength = getVisualLength(handler.txtListChild.getText().toString());

                // Font size shrinks with visual width: four CJK characters plus "Li" measure 10
                // and get XL, 22 gets L, and 30 or more gets M. getDimensionPixelSize already
                // returns pixels, hence COMPLEX_UNIT_PX.
                if (textLength >= 30) {
                    handler.txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, _frg.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
                } else if (textLength >= 20) {
                    handler.txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, _frg.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
                } else {
                    handler.txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, _frg.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
                }

                // Only the first child gets the highlight colour; the others are reset to white
                // because a recycled row keeps its previous background.
                if (childPosition == 0) {
                    convertView.setBackgroundColor((_frg.getResources().getColor(R.color.llk_color_c5)));
                } else {
                    convertView.setBackgroundColor(Color.WHITE);
                }
                // Any nonzero getIsBrand value shows the badge.
                if (user.getIsBrand() == 0) {
                    handler.friend_profile_pic_status.setVisibility(View.GONE);
                } else {
                    handler.friend_profile_pic_status.setVisibility(View.VISIBLE);
                }
                if (this._type == 1) {
                    handler.tv_step_count_by.setText(_context.getString(R.string.community_7days_total_step_count));
                    handler.tv_step.setText(user.getTotalStep()+"");
                } else {
                    handler.tv_step_count_by.setText(_context.getString(R.string.community_step_count));
                    handler.tv_step.setText(user.getCurrentStep()+"");
                }
                // Recycled rows still carry the previous user's stars, so they are cleared first;
                // at most seven are drawn, so a star count of 9 shows 7 and 0 or less shows none.
                handler.ll_star.removeAllViews();
                for(int i=0;i<user.getStarNum() && i<7;i++) {
                    ImageView starView = new ImageView(_context);
                    starView.setBackgroundResource(R.drawable.stars);
                    handler.ll_star.addView(starView);
                }
                if (user.getIcon() != null)
                    mDownloadImageController.LoadImage(user.getIcon(),handler.friend_profile_pic);
                break;
            case RequireIndividual:
                handler.friend_layout.setVisibility(View.GONE);
                handler.friend_request_layout.setVisibility(View.VISIBLE);
                handler.txtRequestListChild.setText(user.getUserName());
                int textLengthForRequired = getVisualLength(handler.txtRequestListChild.getText().toString());

                if (textLengthForRequired >= 30) {
                    handler.txtRequestListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, _frg.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
                } else if (textLengthForRequired >= 20) {
                    handler.txtRequestListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, _frg.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
                } else {
                    handler.txtRequestListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, _frg.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
                }
                // Request rows are always white, which undoes a highlight left by a recycled first
                // friend row.
                convertView.setBackgroundColor(Color.WHITE);
                if (user.getIcon() != null)
                    mDownloadImageController.LoadImage(user.getIcon(),handler.group_profile_pic);
                break;
        }
        return convertView;
    }

    /**
     * Returns 2 for a character in U+4E00 to U+9FBF (the CJK Unified Ideographs block) and 1 for
     * any other character. A whitespace character trims to an empty string, which does not match,
     * so it also counts 1. The pattern is compiled again on every call.
     */
    public int getCharVisualLength(char tempChar) {
        int checkResult = 0;
        String tempChar1 = Character.toString(tempChar);
        if (tempChar1 == null) {
            return checkResult;
        } else {
            String reg = "[\\u4E00-\\u9FBF]+";
            Pattern p = Pattern.compile(reg);
            if (p.matcher(tempChar1.trim()).find()) {
                checkResult = 2;
            } else {
                checkResult = 1;
            }
            return checkResult;
        }
    }

    /**
     * Sums getCharVisualLength over every char. For example, two CJK characters followed by "Li" give
     * 2+2+1+1 = 6. An empty string gives 0.
     */
    public int getVisualLength(String strName) {
        char[] ch = strName.toCharArray();
        int occupyPosition = 0;
        for (int i = 0; i < ch.length; i++) {
            occupyPosition += getCharVisualLength(ch[i]);
        }
        return occupyPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The size is computed twice, once for the log and once for the result, through the same
        // header-name lookup as getChild.
        Logger.log("size = " + this._listDataChild.get(this._listDataHeader.get(groupPosition).getName()).size());
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getName()).size();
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

    /**
     * The header row is reused like the child rows, so its title, tab listeners, tab styling and
     * indicator are all set again on each call.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        CommunityHeader headerTitle = (CommunityHeader) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.community_expandable_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle.getName());

        final ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        final RelativeLayout indicator_day = (RelativeLayout) convertView.findViewById(R.id.indicator_day);
        final TextView todayBtn = (TextView)convertView.findViewById(R.id.tv_today);
        final TextView sevendayBtn = (TextView)convertView.findViewById(R.id.tv_sevenday);
        // One listener serves both tabs and tells them apart by view identity; the page receives 2
        // for today and 1 for seven days.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == todayBtn) {
                    CGAConstant.setCountlyAndEvent("Community", "button_press", "Friend_Statistic_Today", _context);
                    ((CommunityMainPage)_frg).sortingList(2);
                } else if (v == sevendayBtn) {
                    CGAConstant.setCountlyAndEvent("Community", "button_press", "Friend_Statistic_1_Week", _context);
                    ((CommunityMainPage)_frg).sortingList(1);
                }
            }
        };
        todayBtn.setOnClickListener(listener);
        sevendayBtn.setOnClickListener(listener);
        // With _type 1 the seven-day tab gets the "on" drawable and c1 text while today gets "off"
        // and c2; any other value swaps them.
        if (this._type == 1) {
            todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_off);
            todayBtn.setTextColor(_context.getResources().getColor(R.color.llk_color_c2));
            sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_on);
            sevendayBtn.setTextColor(_context.getResources().getColor(R.color.llk_color_c1));
        } else {
            todayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_l_on);
            todayBtn.setTextColor(_context.getResources().getColor(R.color.llk_color_c1));
            sevendayBtn.setBackgroundResource(R.drawable.community_mp_green_tab_r_off);
            sevendayBtn.setTextColor(_context.getResources().getColor(R.color.llk_color_c2));
        }

        // Only the group at position 1 shows the day tabs; every other group shows the arrow, with
        // index 0 when expanded and 1 when collapsed. INVISIBLE keeps the hidden view's space, so
        // the header layout does not shift.
        if (groupPosition != 1) {
            indicator.setImageResource(arrow_resId[isGroupExpanded[groupPosition] ? 0 : 1]);
            indicator.setVisibility(View.VISIBLE);
            indicator_day.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.INVISIBLE);
            indicator_day.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions, so they do not stay with an item when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches one row's child views; an instance is stored as the row's tag and reused when that
     * row is recycled.
     */
    static class Handler {
        public LinearLayout friend_layout;
        public LinearLayout friend_request_layout;
        public TextView tv_rank;
        public TextView txtListChild;
        public TextView txtRequestListChild;
        public TextView tv_step_count_by;
        public TextView tv_step;
        public LinearLayout ll_star;
        public ImageView friend_profile_pic;
        public ImageView group_profile_pic;
        public ImageView friend_profile_pic_status;
    }
}
