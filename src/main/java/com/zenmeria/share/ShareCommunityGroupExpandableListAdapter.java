/*
 * Lists community groups under expandable headers so the user can pick groups to share to. Child
 * rows are looked up in the map by the header's name, and only headers of type Group fill in their
 * rows. The ids in shareIDList decide whether a row shows its selected or unselected marker. A tap
 * on the unselected marker passes the group id to the SocialShareClickDelegate, while
 * addStringList and removeStringList change the list, so a marker changes only when its row is
 * bound again.
 */
package com.zenmeria.share;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.Community.MainPage.CommunityBaseExpandableListAdapter;
import com.zenmeria.Community.MainPage.CommunityGroup;
import com.zenmeria.Community.MainPage.CommunityHeader;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareCommunityGroupExpandableListAdapter extends CommunityBaseExpandableListAdapter {

    /**
     * Group ids currently marked for sharing; the getter and both edit methods create it lazily,
     * so it stays null until one of them runs.
     */
    private ArrayList<String> shareIDList;

    public SocialShareClickDelegate getSocialShareClickDelegate() {
        return socialShareClickDelegate;
    }

    public void setSocialShareClickDelegate(SocialShareClickDelegate socialShareClickDelegate) {
        this.socialShareClickDelegate = socialShareClickDelegate;
    }

    private SocialShareClickDelegate socialShareClickDelegate;

    /**
     * Never returns null, because it creates an empty list on the first call. The returned list is
     * the adapter's own, so changes to it affect how rows are drawn.
     */
    public ArrayList<String> getShareIDList() {
        if (shareIDList == null)
            shareIDList = new ArrayList<String>();
        return shareIDList;
    }

    private Context _context;
    private List<CommunityHeader> _listDataHeader; // header titles
    // child data keyed by header name
    private HashMap<String, List> _listDataChild;

    private Fragment frg;

    public ShareCommunityGroupExpandableListAdapter(Context context, List<CommunityHeader> listDataHeader,
                                                    HashMap<String, List> listChildData, Fragment frg) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.frg = frg;
        this.inintData();
    }

    @Override
    public CommunityGroup getChild(int groupPosition, int childPosititon) {

        // Looks up the header's name in the child map and casts the entry at the child position,
        // so every header name must have an entry in the map.
        return (CommunityGroup) this._listDataChild.get(_listDataHeader.get(groupPosition).getName()).get(childPosititon);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        final CommunityGroup child = getChild(groupPosition, childPosition);

        // Recycled rows keep their previous content, so every field below is set again on each
        // bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.share_community_expandable_list_item_gp, null);
        }

        // Only Group headers fill the row; other header types return the inflated or recycled view
        // unchanged.
        switch (_listDataHeader.get(groupPosition).getType()) {
            case Group: {

                (convertView.findViewById(R.id.group_layout)).setVisibility(View.VISIBLE);
                TextView txtListChild = (TextView) convertView.findViewById(R.id.group_name);
                txtListChild.setText(child.getGroupName());
                TextView content = (TextView) convertView.findViewById(R.id.group_member);

                content.setText(_context.getString(R.string.community_member_num, child.getMemberNum()));


                Logger.log("child.getImageURL() = " + child.getImageURL());

                final TextView selected = (TextView) convertView.findViewById(R.id.share_selected);
                final TextView unselected = (TextView) convertView.findViewById(R.id.share_unselected);

                (selected.findViewById(R.id.share_selected)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                (unselected.findViewById(R.id.share_unselected)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no delegate the tap does nothing; otherwise the delegate receives
                        // the group id.
                        if (socialShareClickDelegate != null)
                            socialShareClickDelegate.shareClick(child.getGroupid());

                    }
                });
                // Both markers are reset to unselected before the scan because the view may come
                // from a selected row; a match with any id in shareIDList flips them.
                selected.setVisibility(View.GONE);
                unselected.setVisibility(View.VISIBLE);
                if (shareIDList != null) {
                    for (String idString : shareIDList) {
                        if (idString.equals(child.getGroupid())) {
                            selected.setVisibility(View.VISIBLE);
                            unselected.setVisibility(View.GONE);
                            break;
                        }
                    }
                }



                // Rows without an image URL get the default picture, which also replaces a picture
                // left over from a recycled row.
                if (child.getImageURL() != null) {

                    final ImageView group_profile_pic = (ImageView) convertView.findViewById(R.id.group_profile_pic);
                    mDownloadImageController.LoadImage(child.getImageURL(), group_profile_pic);


                } else {

                    ImageView group_profile_pic = (ImageView) convertView.findViewById(R.id.group_profile_pic);
                    group_profile_pic.setImageResource(R.drawable.default_profile);

                }


                break;
            }

            default:
                break;
        }
        return convertView;
    }

    /**
     * Appends without checking for duplicates, so the same id can appear twice, and
     * removeStringList then takes out one copy per call.
     */
    public void addStringList(String goupid) {
        if (shareIDList == null)
            shareIDList = new ArrayList<String>();
        shareIDList.add(goupid);
    }

    public void removeStringList(String goupid) {
        if (shareIDList == null)
            shareIDList = new ArrayList<String>();
        // Stops right after removing because changing the ArrayList while iterating it would throw
        // ConcurrentModificationException on the next step.
        for (String idString : shareIDList) {
            if (idString.equals(goupid)) {
                shareIDList.remove(idString);
                break;
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        CommunityHeader headerTitle = (CommunityHeader) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.community_expandable_list_group, null);

            // The day indicator is hidden only when a new view is inflated; recycled group views
            // keep that state.
            ViewGroup dayHolder = (ViewGroup) convertView.findViewById(R.id.indicator_day);
            dayHolder.setVisibility(View.INVISIBLE);

        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);

        lblListHeader.setText(headerTitle.getName());


        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        // Index 0 of arrow_resId is used for an expanded group and index 1 for a collapsed one,
        // read from isGroupExpanded at this position.
        indicator.setImageResource(arrow_resId[isGroupExpanded[groupPosition] ? 0 : 1]);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Callback set through setSocialShareClickDelegate and called for taps on a row's unselected
     * share marker.
     */
    public interface SocialShareClickDelegate {
        public void shareClick(String groupId);
    }
}
