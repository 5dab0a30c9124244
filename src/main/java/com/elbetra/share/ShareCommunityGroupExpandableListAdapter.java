/*
 * Supplies the rows of an expandable list of community groups in which the user picks a group to
 * share to. Each header's name is the key into the child map, so getChild and getChildrenCount
 * turn a position into an entry of the list stored under that header's name. Child rows show the
 * group's name, member count and picture, plus one of two markers chosen by whether the group's id
 * is in shareIDList. Tapping the unselected marker passes the group id to the
 * SocialShareClickDelegate. addStringList, removeStringList and getShareIDList share that lazily
 * created id list, which getChildView reads on every bind.
 */
package com.elbetra.share;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbero.R;
import com.elbetra.Community.MainPage.CommunityBaseExpandableListAdapter;
import com.elbetra.Community.MainPage.CommunityGroup;
import com.elbetra.Community.MainPage.CommunityHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareCommunityGroupExpandableListAdapter extends CommunityBaseExpandableListAdapter {
    
    /**
     * Callback the hosting page installs to react when a group's unselected marker is tapped; the
     * argument is that group's id.
     */
    public interface SocialShareClickDelegate {
        
        public void shareClick(String response);
        
    }
    
    private SocialShareClickDelegate socialShareClickDelegate;
    
    /**
     * Ids of the groups drawn as selected. It stays null until one of the list methods creates it,
     * and getChildView treats null as nothing selected.
     */
    private ArrayList<String> shareIDList;
    
    private Context _context;
    
    private List<CommunityHeader> _listDataHeader;
    
    /**
     * Maps each header's name to its child list; the lists are raw, so getChild casts each entry
     * to CommunityGroup.
     */
    private HashMap<String, List> _listDataChild;
    
    private Fragment frg;
    
    public ShareCommunityGroupExpandableListAdapter(Context context, List<CommunityHeader> listDataHeader, HashMap<String, List> listChildData,Fragment frg) {
        super();
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.frg = frg;
        
        // inintData comes from the base class and runs last, after the data fields above are
        // assigned.
        inintData();
    }
    
    @Override
    public CommunityGroup getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: groupPosition 1 takes the second header, uses its name as the map key,
        // then takes childPosition from that list. Header names must therefore differ, or two
        // headers would share one list.
        CommunityGroup group = (CommunityGroup) this._listDataChild.get(this._listDataHeader.get(groupPosition).getName()).get(childPosititon);
        return group;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions within the group; see hasStableIds.
        return childPosition;
    }
    
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        
        final CommunityGroup child = getChild(groupPosition, childPosition);
        // A recycled row keeps its earlier text, markers and listeners, so everything below is set
        // again on every bind, not only on first inflation.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.share_community_expandable_list_item_gp, null);
        }
        
        // Only Group headers fill the row; a header of any other type gets the inflated or
        // recycled view back unchanged.
        switch (this._listDataHeader.get(groupPosition).getType()) {
            case Group:
                TextView check;
                TextView out;
                convertView.findViewById(R.id.group_layout).setVisibility(View.VISIBLE);
                TextView txtListChild = (TextView) convertView.findViewById(R.id.group_name);
                txtListChild.setText(child.getGroupName());
                ((TextView) convertView.findViewById(R.id.group_member)).setText(_context.getString(R.string.community_member_num, child.getMemberNum()));
                Log.i("TAG", "child.getImageURL() = "+child.getImageURL());
                
                check = (TextView) convertView.findViewById(R.id.share_selected);
                out = (TextView) convertView.findViewById(R.id.share_unselected);
                
                // findViewById on a view whose own id matches returns that view, so the listener
                // lands on check itself; tapping the selected marker does nothing.
                check.findViewById(R.id.share_selected).setOnClickListener(new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                    }
                    
                });
                out.findViewById(R.id.share_unselected).setOnClickListener(new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                       // The listener captures this bind's child, so a recycled row gets a fresh
                       // listener tied to the group it now shows.
                       if(socialShareClickDelegate!=null){
                           socialShareClickDelegate.shareClick(child.getGroupid());
                       }
                        
                    }
                    
                });
                // Unselected is the default, reset here because the row may come from a group that
                // was selected.
                check.setVisibility(View.GONE);
                out.setVisibility(View.VISIBLE);
                // Show the selected state when this group is already in the share list
                if(shareIDList!=null){
                    // Linear scan: with ids [a, b] and a child id of b, the second comparison
                    // matches and the markers swap.
                    for(String id : shareIDList){
                        if(id.equals(child.getGroupid())){
                            check.setVisibility(View.VISIBLE);
                            out.setVisibility(View.GONE);
                            break;
                        }
                        
                    }
                }
                
                
                // Without a URL the ImageView is left as it is; mDownloadImageController is
                // inherited from the base class.
                if (child.getImageURL() != null) {
                    ImageView group_profile_pic = (ImageView) convertView.findViewById(R.id.group_profile_pic);
                    mDownloadImageController.LoadImage(child.getImageURL(), group_profile_pic);
                }
                break;
        }
        return convertView;
    }
    
    
    /**
     * No duplicate check, so the same id can be added twice, and removeStringList then removes
     * only one copy.
     */
    public void addStringList(String goupid){
        if(shareIDList==null){
            shareIDList = new ArrayList<String>();
        }
        
        shareIDList.add(goupid);
        
    }
    public void removeStringList(String goupid){
        if(shareIDList==null){
            shareIDList = new ArrayList<String>();
        }
        // The loop stops right after remove, because advancing a for-each over an ArrayList after
        // removing from it can throw ConcurrentModificationException. An id that is not present
        // leaves the list unchanged.
        for(String id : shareIDList){
            if(id.equals(goupid)){
                shareIDList.remove(id);
                break;
            }
            
        }
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Same header-name lookup as getChild.
        Log.i("tag", "size = "+this._listDataChild.get(this._listDataHeader.get(groupPosition).getName()).size());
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // getGroup returns the header as Object; the cast matches the element type of the header
        // list.
        final CommunityHeader headerTitle = (CommunityHeader) getGroup(groupPosition);
        // indicator_day is hidden only when the view is first inflated; recycled views keep that
        // state because nothing here shows it again.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.community_expandable_list_group, null);
            ((ViewGroup) convertView.findViewById(R.id.indicator_day)).setVisibility(View.INVISIBLE);
        }
        
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle.getName());
        
        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        // arrow_resId and isGroupExpanded are inherited; index 0 is used when this position's flag
        // is set, 1 otherwise.
        indicator.setImageResource(arrow_resId[isGroupExpanded[groupPosition] ? 0 : 1]);
        
        return convertView;
    }
    
    public SocialShareClickDelegate getSocialShareClickDelegate() {
    
        return socialShareClickDelegate;
    }
    
    public void setSocialShareClickDelegate(SocialShareClickDelegate socialShareClickDelegate) {
    
        this.socialShareClickDelegate = socialShareClickDelegate;
    }

    /**
     * Returns the live list, creating it when needed, so changes a caller makes decide which rows
     * getChildView marks as selected.
     */
    public ArrayList<String> getShareIDList() {
        if(shareIDList==null){
            shareIDList = new ArrayList<String>();
        }
        
        return shareIDList;
    }
    
    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which point at different items once the data changes.
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
}
