/*
 * Feeds an ExpandableListView with MapStep records grouped under date keys; each group header and
 * child row is built from mReport and mGroups. The mode chosen at construction fixes the
 * behaviour: in mode 0, tapping a row opens Amap_view_pass_record with that MapStep. In any other
 * mode, each row shows a checkbox whose state is kept in mChildCheckStates by group and child
 * position, and callers read it back through getCheckStat. setRecord swaps in new data and, in
 * mode 1, discards the saved check states.
 */
package com.zenmeria.amap;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SampleAdapter extends BaseExpandableListAdapter
{
    private final Context mContext;
    /**
     * Maps a group key, as held in mGroups, to its records; getGroupView compares the key against
     * dates formatted as yyyy-MM-dd.
     */
    private HashMap<String, List<MapStep>> mReport;
    private List<String> mGroups;
    private final LayoutInflater mLayoutInflater;
    private int mode;
    /**
     * Group position to one flag per child; it exists only when mode is 1 and stays null
     * otherwise.
     */
    private HashMap<Integer, boolean[]> mChildCheckStates;
    /**
     * Clears the previous collections in place before replacing them, so callers must pass new
     * instances: passing the same map or list again empties it. Positions now point to different
     * records, so mode 1 drops all saved check states; the adapter itself does not call
     * notifyDataSetChanged.
     */
    public void setRecord(HashMap<String, List<MapStep>> report,List<String>group)
    {
    	if(mReport!=null)
    		mReport.clear();
    	if(mGroups!=null)
    		mGroups.clear();
    	mReport=report;

    	mGroups=group;
    	if(mode==1)
    	{
    		Logger.log("setRecord Hereeeeee");    		
    		mChildCheckStates.clear();
    		mChildCheckStates=new HashMap<Integer, boolean[]>();    		
    	}

    		
    }
    
    
    public SampleAdapter(Context context, HashMap<String, List<MapStep>> report,List<String>group,int mode)
    {
        mContext = context;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
        mReport=report;
        this.mode=mode;
        mGroups=group;  
        // In mode 0 mChildCheckStates stays null, so getCheckStat returns null.
        if(this.mode==1)
        	mChildCheckStates=new HashMap<Integer, boolean[]>();
    }

    @Override
    public int getGroupCount()
    {
    	return mGroups!=null?mGroups.size():0;
    }

    @Override
    public Object getGroup(final int groupPosition)
    {
    	return mGroups.get(groupPosition);
    }

    @Override
    public long getGroupId(final int groupPosition)
    {
        return groupPosition;
    }

    @Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View view, final ViewGroup parent)
    {     
        if (view==null)
        view = mLayoutInflater.inflate(R.layout.amap_list_group, parent, false);
        view.setBackgroundResource(R.drawable.community_gradient_green_bar);
        TextView text=(TextView)view.findViewById(R.id.lblListHeader);	        
        Date d= new Date();
		// Formats today and yesterday in the default time zone with the group key's pattern, so a
		// key matching either one shows the localized "today" or "yesterday" label instead of the
		// raw date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");						
		String today=sdf.format(d);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DATE,-1);	
		String yesterday=sdf.format(c.getTime());
		if(today.equals(mGroups.get(groupPosition)))
	        text.setText(mContext.getResources().getString(R.string.amap_today));	
		else if(yesterday.equals(mGroups.get(groupPosition)))
			text.setText(mContext.getResources().getString(R.string.amap_yesterday));	
		else
			text.setText(mGroups.get(groupPosition));
		ImageView expandedImage=(ImageView)view.findViewById(R.id.indicator);
		// The down arrow means the group is expanded and the up arrow means it is collapsed.
		expandedImage.setImageResource(isExpanded?R.drawable.community_gradient_green_bar_arrow_down:R.drawable.community_gradient_green_bar_arrow_up);
        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition)
    {  
    	// Returns 0 when the group key has no entry in mReport, or when mReport is null, by
    	// catching the resulting NullPointerException.
    	int i=0;
    	try
    	{i=mReport.get(mGroups.get(groupPosition)).size();
    	}catch(NullPointerException e)
    	{
    		
    	}
    	return i;

    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition)
    {
        return mReport.get(mGroups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View view,
            final ViewGroup parent)
    {
        // A recycled view always has the right layout, because mode never changes after
        // construction.
        if (view == null) {
        	if(mode==0)
        		view = mLayoutInflater.inflate(R.layout.amap_list_item, parent, false);
        	else
        		view = mLayoutInflater.inflate(R.layout.amap_delete_list_item, parent, false);
        }

        TextView tv_dayInfo = (TextView) view.findViewById(R.id.date_info);
        TextView tv_step = (TextView) view.findViewById(R.id.tv_step);
        TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        TextView tv_total_time = (TextView) view.findViewById(R.id.tv_total_time);
        final MapStep data= mReport.get(mGroups.get(groupPosition)).get(childPosition);

		SimpleDateFormat sdfOld=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf;
		if(LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage()))
		{
			if	(DateFormat.is24HourFormat(mContext))
	             sdf=new SimpleDateFormat("dd/MM/yyyy HH:mm");
	         else
	             sdf=new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
		}
		else
			sdf=new SimpleDateFormat("yyyy"+mContext.getString(R.string.year_format)+"MM"+mContext.getString(R.string.month_format)+
					"dd"+mContext.getString(R.string.day_format)+" HH"+mContext.getString(R.string.hour_format)+"mm"+mContext.getString(R.string.min_format));
		Calendar calendar = Calendar.getInstance();		
		// On success, the stored "yyyy-MM-dd HH:mm" text is parsed and sdfOld is switched to the
		// display pattern, for example dd/MM/yyyy hh:mm aaa for English with a 12-hour clock. If
		// parsing fails, the calendar keeps the current time and sdfOld keeps the stored pattern,
		// so the row shows the current time in yyyy-MM-dd HH:mm.
		try {
			Date date=sdfOld.parse(data.getDate());
			
			calendar.setTime(date);
			sdfOld.applyPattern(sdf.toPattern());
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String date_info=sdfOld.format(calendar.getTime());
		String step=mContext.getString(R.string.amap_listitem_step,new Long(data.getSteps()));
		// %.2f uses the default locale, so the decimal separator follows the device language.
		String distance=mContext.getString(R.string.amap_listitem_distance,String.format("%.2f", data.getKilometer()));
		
		// Treated as a count of seconds and split into minutes and seconds: 125 gives 2 and 5.
		long timeUse = (data.getHour());	     
		int minUse = (int)(timeUse/60);
		int secondUse = (int)(timeUse%60);
		String total_time=mContext.getString(R.string.amap_total_step_time,minUse,secondUse);
		tv_dayInfo.setText(date_info);
		tv_step.setText(step);
		tv_distance.setText(distance);
		tv_total_time.setText(total_time);
        
		if(mode==0)  //normal list: open the record on click; delete list: track checkbox states
		   view.setOnClickListener(new View.OnClickListener()	    	
		    {
		        @Override
		        public void onClick(View v)
		        {

		        	Intent myIntent=new Intent().setClass(mContext, Amap_view_pass_record.class);
		        	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	// Looks the record up at click time from the captured positions, so after
		        	// setRecord the row opens whatever record now sits at that position. putExtra
		        	// with an object requires MapStep to be Serializable or Parcelable.
		        	MapStep report=mReport.get(mGroups.get(groupPosition)).get(childPosition);
		        	myIntent.putExtra("Report",report); 
	        	    mContext.startActivity(myIntent);
		        }
		    });
		else
		{	
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			// Detached first so that setChecked on a recycled checkbox does not fire the previous
			// row's listener and write this row's restored state into another row's slot.
			checkbox.setOnCheckedChangeListener(null);
			if(mChildCheckStates.containsKey(groupPosition))
			{
			    boolean getChecked[] = mChildCheckStates.get(groupPosition);
				checkbox.setChecked(getChecked[childPosition]);
			}
			else
	        {
	            // Sized by the group's child count when the group is first shown, with all entries
	            // false.
	            boolean getChecked[] = new boolean[getChildrenCount(groupPosition)];
	            mChildCheckStates.put(groupPosition, getChecked);
	            checkbox.setChecked(false);
	        }
			
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Changes the stored array in place; put only stores the same reference again.
					boolean getChecked[] = mChildCheckStates.get(groupPosition);
				    getChecked[childPosition] = isChecked ;
					mChildCheckStates.put(groupPosition, getChecked);
					
				}
			});

		}
		
        return view;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition)
    {
        // Rows still react to taps through the OnClickListener that getChildView attaches in mode
        // 0.
        return false;
    }
    /**
     * Returns the live map, not a copy: group position to a boolean per child. Groups that were
     * never displayed have no entry, and the map is null in mode 0.
     */
    public HashMap<Integer, boolean[]> getCheckStat()
    {
    	return mChildCheckStates;
    }
}
