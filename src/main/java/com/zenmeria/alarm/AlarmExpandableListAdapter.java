/*
 * Adapts grouped alarm data to an ExpandableListView: each group is a header whose title is the
 * key to its alarm rows in childList. Child rows bind a FooterElement into an Alarm_ListView
 * holder cached in the row's tag, and show the alarm's time, on/off state and sync status.
 * Toggling a row's switch saves the alarm through the fragment when the wristband is connected;
 * otherwise it opens a dialog that leads to the wristband settings page. Edit mode, set by
 * changeToEditMode, hides the switch and sync text and shows a settings icon on the next redraw.
 */
package com.zenmeria.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.WristbandSDK.WristbandConnectionState;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.alarm.Alarm_ListView.FooterElement;
import com.zenmeria.alarm.Alarm_ListView.HeaderElement;
import com.ralbero.R;

import java.util.HashMap;
import java.util.List;

public class AlarmExpandableListAdapter extends BaseExpandableListAdapter{
	private Context context;
	/**
	 * Children are looked up by the group's title, so each header title must match a key here, and
	 * two headers with the same title would share one child list.
	 */
	private HashMap<String, List<FooterElement>> childList;
	private List<HeaderElement> headerList;
	private final AlarmMainFragment alarmMainFragment;
	public AlarmExpandableListAdapter(
            Context context,
            HashMap<String, List<FooterElement>> childList,
            List<HeaderElement> headerList,
            AlarmMainFragment alarmMainFragment) {
        this.context = context;
        this.childList = childList;
        this.headerList = headerList;
        this.alarmMainFragment = alarmMainFragment;
    }
	/**
	 * Only the reference is replaced; the list redraws once notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setChildList(HashMap<String, List<FooterElement>> childList){
		this.childList = childList;
	}
	public void setHeaderList(List<HeaderElement> headerList){
		this.headerList = headerList;
	}

	/**
	 * Read in getChildView on every bind, so a change shows only when rows are rebound.
	 */
	private Boolean editMode = false;
	public void changeToEditMode(Boolean _editMode){
		editMode = _editMode;
	}
	@Override
	public int getGroupCount() {
		return headerList == null ? 0 : headerList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		HeaderElement tmp = headerList.get(groupPosition);
		// Yields 0 when the header is null or its title has no entry in childList.
		return tmp != null && childList.get(tmp.getTitle()) != null ? childList.get(tmp.getTitle()).size() : 0;
	}

	@Override
	public HeaderElement getGroup(int groupPosition) {
		return headerList != null ? headerList.get(groupPosition) : null;
	}

	@Override
	public FooterElement getChild(int groupPosition, int childPosition) {
		return (childList.get(headerList.get(groupPosition).getTitle())).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0 ;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HeaderElement element = getGroup(groupPosition);
		// Inflate only when no recycled view is offered; otherwise the recycled header view is
		// reused as is.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.header, null);
		} else {
			convertView.getTag();
		}
		
		if (element != null) {
			TextView titleText = (TextView) convertView.findViewById(R.id.faq_question);
			titleText.setText(element.getTitle());
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			FooterElement element = getChild(groupPosition, childPosition);
		if (element != null) {
			final Alarm_ListView footerListView;
		
			// Holder pattern: the widgets are looked up once per inflated row and kept in the tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.alarm_listview, null);
				footerListView = new Alarm_ListView(
						(TextView) convertView.findViewById(R.id.TextView04), 
						(TextView) convertView.findViewById(R.id.userNameETV),
						(Switch) convertView.findViewById(R.id.settingSwitch),
						(RelativeLayout)convertView.findViewById(R.id.relativeLayout2),
						(TextView) convertView.findViewById(R.id.syncDataText), 
						(ImageView) convertView.findViewById(R.id.withSettingIcon));
				
				convertView.setTag(footerListView);
			} else {
				footerListView = (Alarm_ListView) convertView.getTag();
			}
			footerListView.subTitle.setText(element.getSubTitleString());
			footerListView.timeView.setText(element.getTimeViewString());
			// The old listener is removed before setChecked so that binding a recycled row does
			// not fire the previous row's listener and save an on/off change for the wrong alarm.
			footerListView.onOffButton.setOnCheckedChangeListener(null);
			footerListView.onOffButton.setChecked(element.onOffBtnBoolean);
			
			// Disabled alarms get the alarm_disselected background, enabled ones a transparent
			// one; edit mode below overrides this.
			if(!element.onOffBtnBoolean){
				footerListView.backgorundLayout.setBackgroundColor(alarmMainFragment.getResources().getColor(R.color.alarm_disselected));
			}else{
				footerListView.backgorundLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			
			int syncValue = element.getSyncState();
			switch (syncValue) 
			{
			case Alarm_ListView.nthSync:
				footerListView.syncTextView.setVisibility(View.INVISIBLE);
				break;
			case Alarm_ListView.waitSync:
				footerListView.syncTextView.setVisibility(View.VISIBLE);
				footerListView.syncTextView.setText(alarmMainFragment.getActivity().getString(R.string.alarm_waitingsync));
				break;
			// A done sync is shown once: the stored flag is reset to nthSync, so the next load
			// from preferences shows no text. The key index offsets group 1 by half the alarm
			// count, e.g. with getAlarmValue() 4, group 1 child 1 resets "sync3".
			case Alarm_ListView.doneSync:
				SharedPreferences settings = alarmMainFragment.alarmAdapter.getSPByDeviceType(alarmMainFragment.getDeviceType());
				SharedPreferences.Editor PE = settings.edit();
				
				footerListView.syncTextView.setVisibility(View.VISIBLE);
				footerListView.syncTextView.setText(alarmMainFragment.getActivity().getString(R.string.wristband_setting_sync_success));
				if(groupPosition == 0)
					PE.putInt(Alarm_ListView.shareSyncText + childPosition , Alarm_ListView.nthSync);
				else
					PE.putInt(Alarm_ListView.shareSyncText + (Alarm_ListView.getAlarmValue()/2 + childPosition ) , Alarm_ListView.nthSync);
				PE.commit();
				break;
			}

			
			// Final copies of the positions for the listener, which runs after this bind.
			final int group = groupPosition;
			final int child = childPosition;
			footerListView.onOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Group 1 indexes are offset by half the alarm count, as with the sync keys
					// above; group positions other than 0 and 1 save nothing.
					if(alarmMainFragment.connectionState() == (WristbandConnectionState.STATE_CONNECTED.getValue()))
					{	
						if(group == 0)
							alarmMainFragment.saveAlarm_setOnOff(isChecked, child);
						else if(group == 1)	
							alarmMainFragment.saveAlarm_setOnOff(isChecked, child + Alarm_ListView.getAlarmValue()/2);
							
					}
					else
					{
						// Not connected: nothing is saved, and the dialog's confirm button
						// switches to the wristband settings page.
						WristbandDialog.showDialog("", 
								alarmMainFragment.getActivity().getResources().getString(R.string.alarm_please_connected_wristband), 
								alarmMainFragment.getActivity(), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										alarmMainFragment.changePage(MainActivity.MenuItem.WristbandSettingFragment.index);
									}
								}, alarmMainFragment.getActivity().getString(R.string.confirm), false);
					}
					
				}
			});
			
			// Comes after the sync switch because it must override the sync text visibility and
			// the background set above.
			if(editMode){
				footerListView.onOffButton.setVisibility(View.INVISIBLE);
				footerListView.syncTextView.setVisibility(View.INVISIBLE);
				footerListView.settingIcon.setVisibility(View.VISIBLE);
				footerListView.backgorundLayout.setBackgroundColor(Color.TRANSPARENT);
			}else{
				footerListView.onOffButton.setVisibility(View.VISIBLE);
				footerListView.settingIcon.setVisibility(View.INVISIBLE);
			}
			
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every row is selectable, so child clicks reach the list's listener.
		return true;
	}

}
