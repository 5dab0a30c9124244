/*
 * Binds an expandable list whose groups are CommunityHeader rows and whose children are
 * CommunityGroup rows, and sends the user's answer to a group invitation. Child lists are found by
 * header name in the child map, so every header's name must be a key there. The header's type
 * picks one of two layouts inside the same inflated child view. One is a joined-group row with
 * name, admin, member count, average steps, unread badge and picture. The other is an invitation
 * row whose accept and decline buttons call the server with status 1 or 0. On success the hosting
 * fragment is asked to reload its groups and invite count.
 */
package com.zenmeria.Community.MainPage;

import android.content.Context;
import android.graphics.Typeface;
import android.miun.app.BaseFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.SendActivitation;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.ResponseToGroupRequestAPI;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityGroupExpandableListAdapter extends CommunityBaseExpandableListAdapter {

    private Context _context;
    // child data in format of header title, child title
    private HashMap<String, List> _listDataChild;
    /**
     * Group rows in display order; a row's index here is its group position and also its group id.
     */
    private List<CommunityHeader> _listDataHeader;
    /**
     * Hosting fragment; responseGroupRequest casts it to CommunityMainPage, so it must be that
     * page whenever an invitation is answered.
     */
    private BaseFragment frg;
    
    public CommunityGroupExpandableListAdapter(Context context, List<CommunityHeader> listDataHeader,
            HashMap<String, List> listChildData, BaseFragment frg) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.frg = frg;
        
        inintData();
    }

    /**
     * Takes the header at groupPosition, uses its name as the key into the child map, and casts
     * the entry at childPosition to CommunityGroup; the lists are raw, so an entry of another type
     * fails here with a ClassCastException.
     */
    @Override
    public CommunityGroup getChild(int groupPosition, int childPosititon) {
    	return (CommunityGroup) this._listDataChild.get(this._listDataHeader.get(groupPosition).getName())
                .get(childPosititon);
    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    /**
     * Sends the reply to a group invitation: groupID is the invited group and accept is the status
     * string, "1" from the accept button and "0" from decline. The loading HUD is shown first and
     * is hidden in both the success and the error callback.
     */
    private void responseGroupRequest(String groupID,String accept)
    {
    	frg.showLoadingHUD();
    	ResponseToGroupRequestAPI data = new ResponseToGroupRequestAPI(frg.getActivity());
    	HashMap<String, String> param = new HashMap<String, String>();
		param.put("lang", PrefsHandler.instance().getAppLanguage());
		param.put("device", GsonConstant.Device + "");
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("groupId", groupID);
		param.put("status", accept);
		data.setParams(param);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {			
			
			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
		    	
				Gson gson = new Gson();		    	
				// The body is parsed as SendActivitation.Output; only a result of 1 triggers the
				// refresh below, and any other value just hides the HUD.
				SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);
		    	// Reloads the host's group list, membership check and pending invite count so they
		    	// reflect the answer just sent.
		    	if(result.getResult() == 1)
		    	{
		    		((CommunityMainPage)frg).getGroupList();
		    		((CommunityMainPage)frg).checkYWBMember();
		    		frg.getInviteNum();
		    	}
		    	
		    	frg.hideLoadingHUD();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				frg.hideLoadingHUD();
			}
		});
		// The request goes out only after the params and the callback are attached above.
		data.getAPIData();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        // Final so the click listeners created below can capture this row's group.
        final  CommunityGroup child = getChild(groupPosition, childPosition);

        // A recycled view is reused as it is; both layouts live in one inflated view, so each
        // branch below sets the visibility of both to undo whatever the previous row left.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.community_expandable_list_item_gp, null);
        }
        
        CommunityHeader header =  _listDataHeader.get(groupPosition) ;
        
        // The header type, not the child, picks the layout, so every child under one header is
        // drawn the same way. A type other than Group or RequireGroup matches no case and the view
        // is returned as last bound.
        switch( header.getType()) {

            case Group :   
            	 convertView.findViewById(R.id.group_request_layout).setVisibility(View.GONE);
                convertView.findViewById(R.id.group_layout).setVisibility(View.VISIBLE);
            	 TextView txtListChild = (TextView) convertView.findViewById(R.id.group_name);
                 txtListChild.setText(child.getGroupName());
                 
                 TextView txtListAdmin = (TextView) convertView.findViewById(R.id.group_admin);
                 txtListAdmin.setText(  _context.getString(R.string.community_group_admin) + child.getAdminName());
                 setTextSizeWithText(txtListAdmin, _context);
                 View unread_container =  convertView.findViewById(R.id.unread_msg_container);
                 // The badge shows only for a positive count; INVISIBLE rather than GONE keeps its
                 // space in the row.
                 if(child.getUnReadNum()>0)
                 {
                 	 unread_container.setVisibility(View.VISIBLE);
                 	 TextView tv_unread_value = (TextView)convertView.findViewById(R.id.unread_msg_value); 
                 	 tv_unread_value.setText(""+ child.getUnReadNum());
                 }
                 else
                 	unread_container.setVisibility(View.INVISIBLE);

                 TextView txtListMember = (TextView) convertView.findViewById(R.id.group_member);
                 txtListMember.setText(  _context.getString(R.string.community_member_num,child.getMemberNum()) );
                 
                 TextView group_step = (TextView) convertView.findViewById(R.id.group_step);
                 group_step.setText(child.getAvgStep()+"");
                 
                 Logger.log("child.getImageURL() = " + child.getImageURL());
                 ImageView group_profile_pic = (ImageView)convertView.findViewById(R.id.group_profile_pic);
                 
                 // A null URL falls back to the default picture; without the else branch a
                 // recycled view would keep the previous row's picture.
                 if(child.getImageURL() != null) {                	 	                	
                	 mDownloadImageController.LoadImage( child.getImageURL() , group_profile_pic ) ;
                 }
                 else
                 {
                	 group_profile_pic.setImageResource(R.drawable.default_profile);
                 }
                break;
            case RequireGroup:
            	convertView.findViewById(R.id.group_request_layout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.group_layout).setVisibility(View.GONE);
            	ImageView accept = (ImageView) convertView.findViewById(R.id.group_request_accept);
            	ImageView decline = (ImageView) convertView.findViewById(R.id.group_request_decline);
            	
            	// Listeners are replaced on every bind, so a recycled view never answers for the
            	// group it showed before.
            	accept.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						responseGroupRequest(child.getGroupid() , "1");
					}
				});
            	decline.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						responseGroupRequest(child.getGroupid() , "0");
					}
				});
            	
            	 TextView txtListChild2 = (TextView) convertView.findViewById(R.id.group_request_name);
                 
                 TextView txtListMember2 = (TextView) convertView.findViewById(R.id.group_request_member);
           
                 txtListMember2.setText(  _context.getString(R.string.community_member_num,child.getMemberNum()) );
                 
                 TextView txtListAdmin1 = (TextView) convertView.findViewById(R.id.group_request_admin);
                 txtListAdmin1.setText(  _context.getString(R.string.community_group_admin) + child.getAdminName());
                 setTextSizeWithText((TextView) convertView.findViewById(R.id.group_request_admin), _context);
                 
                 ImageView group_request_profile_pic = (ImageView)convertView.findViewById(R.id.group_request_profile_pic);
                 
                 if(child.getImageURL() != null) {                	 
                	 mDownloadImageController.LoadImage( child.getImageURL() , group_request_profile_pic ) ;
                 }
                 else
                 {
                	 group_request_profile_pic.setImageResource(R.drawable.default_profile);
                 }
                 
                 
                 txtListChild2.setText(child.getGroupName());
            	break;
        }
        
        return convertView;
    }

    /**
     * Returns the display width of one char: 2 if it lies in U+4E00..U+9FBF (CJK ideographs),
     * otherwise 1. A space trims to an empty string, finds no match and counts 1.
     */
    public int getCharVisualLength(char tempChar) {
		String str = Character.toString(tempChar);
		if (str == null) {
			return 0;
		} else {

			String regex = "[\\u4E00-\\u9FBF]+";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str.trim());
			if (m.find()) {
				return 2;
			} else {
				return 1;
			}
		}

	}

	/**
	 * Sums getCharVisualLength over every char. For example, three CJK characters followed by "ab"
	 * give 2+2+2+1+1 = 8. A character outside the Basic Multilingual Plane is two chars here and
	 * counts 2.
	 */
	public int getVisualLength(String strName) {
		char[] ch = strName.toCharArray();
		int visualLength = 0; // visual string length: a Chinese character counts 2, any other character counts 1.
		for (int j = 0; j < ch.length; j++) {
			visualLength += getCharVisualLength(ch[j]);
		}
		return visualLength;
	}
    
    /**
     * Picks one of six dimension sizes from the visual length of the text already on view, so
     * setText must be called first. Thresholds are checked from the top: 40 or more gets XXS, 31
     * XS, 23 S, 15 M, 8 L, and below 8 XL. For example, an admin label of visual length 4 plus a
     * name of five CJK characters gives 4+10 = 14, which gets L.
     */
    public void setTextSizeWithText(TextView view, Context context) {		
    	int textLengthForRequired = getVisualLength(view.getText().toString());		
		if (textLengthForRequired >= 40) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XXS));
		} else if (textLengthForRequired >= 31) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XS));
		} else if (textLengthForRequired >= 23) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_S));
		} else if (textLengthForRequired >= 15) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
		} else if (textLengthForRequired >= 8) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
		} else {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
		}   
    }
    
    /**
     * Finds the header's child list by name, as getChild does; a header whose name is not a key in
     * the map yields a null list and a NullPointerException here.
     */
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
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        CommunityHeader headerTitle = (CommunityHeader) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.community_expandable_list_group, null);
        }
        
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle.getName());
        
        
        ImageView indicator = (ImageView)convertView.findViewById(R.id.indicator);
        RelativeLayout indicator_day= (RelativeLayout) convertView.findViewById(R.id.indicator_day);
        // Index 1 of arrow_resId is used while the group is collapsed and 0 while it is expanded,
        // read from the base adapter's isGroupExpanded array, which must be at least
        // getGroupCount() long.
        indicator.setImageResource(arrow_resId[ !isGroupExpanded[groupPosition] ? 1 :0]);
        
        // This adapter always shows the arrow and hides the day indicator of the shared group
        // layout.
        indicator.setVisibility(View.VISIBLE);
        indicator_day.setVisibility(View.GONE);
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
