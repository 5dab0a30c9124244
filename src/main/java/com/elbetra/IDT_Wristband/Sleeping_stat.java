/*
 * Builds a sleep statistics screen from the sleep reports of every device known to
 * WalkingSdkManager. Reports are merged and grouped into chart pages: seven days, one calendar
 * month or thirteen weeks, depending on the selected tab. loadData fills the shared dateSet list
 * of pages, adds zero records for gaps and for the span up to today, and points current at the
 * newest page. buildChart then draws the page at current as stacked bars and fills the average and
 * date labels. A tab click clears dateSet and runs both again, while the prev and next buttons
 * only move current and redraw.
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.SleepInfo;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.XLabels.XLabelPosition;
import com.github.mikephil.charting.utils.YLabels;
import com.github.mikephil.charting.utils.YLabels.YLabelPosition;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ly.count.android.api.Countly;

/**
 * Fragment whose display state is dateSet plus the index current into it; each inner list of
 * dateSet is one chart screen.
 */
public class Sleeping_stat extends BaseFragment {
	/**
	 * 1 is weekly, 2 monthly, 3 quarterly; loadData and buildChart branch on this value, so it
	 * must be set together with selectedReportType before loading.
	 */
	private int tabSelected;
	private View parentView;
	
	private WalkingSdkManager mgr;
	/**
	 * Report type passed to the SDK; the weekly default matches tabSelected being set to 1 in
	 * onCreateView.
	 */
	private ReportType selectedReportType = ReportType.TYPE_WEEKLY;
	private ImageView weekTab;
	private ImageView monthTab;
	private ImageView seasonTab;
	private TextView tv_dayInfo;
	private TextView tv_turnValue;
	private TextView tv_qualitySleep;
	private TextView tv_sleepHour;
	private TextView tv_day2day;
	private TextView tv_avg_info;
	private Date selectedDate;
	private BarChart chart;
	/**
	 * Pages of zero-filled or real records, oldest first. loadData only appends to it, so callers
	 * clear it before loading a different tab.
	 */
	private ArrayList<ArrayList<SleepDateRecord>> dateSet = new ArrayList<ArrayList<SleepDateRecord>>();
	private ImageView btn_next;
	private ImageView btn_prev;
	/**
	 * Whether the next and prev buttons react; buildChart sets both from current, so a click
	 * cannot move current outside dateSet.
	 */
	private boolean isNextBtn;
	private boolean isPrevBtn;
	/**
	 * Index into dateSet of the page on screen; loadData sets it to the newest page.
	 */
	private int current;
	
	/**
	 * Largest in-bed hour value buildChart has met; nothing here resets it, so it only grows
	 * across pages and tabs.
	 */
	float maxSleepHour = 0;
	/**
	 * Inflates the layout, wires the back, tab and paging buttons, configures the chart, then
	 * loads data and draws the newest page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.sleeping_stat_fragment, container, false);
		mgr = WalkingSdkManager.getInstance(getActivity());
		selectedDate = new Date();
		tabSelected = 1;
		
		Activity mActivity = getActivity();
		// The action bar is hidden only when the host is MainActivity; other hosts keep theirs.
		if (mActivity instanceof MainActivity) {
			MainActivity act = (MainActivity) mActivity;
			act.hideActionBar();
		}
		
		ImageView back = (ImageView) parentView.findViewById(R.id.stat_back_btn);
		// Enlarges the back button's touch area through MyUtilities, with 20 as the amount.
		MyUtilities.expandTouchArea(container, back, 20);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getActivity() can be null if the click arrives after the fragment is detached,
				// so the pop is skipped then.
				if (getActivity() != null) getActivity().getFragmentManager().popBackStack();
			}
		});
		
		weekTab = (ImageView) parentView.findViewById(R.id.week);
		monthTab = (ImageView) parentView.findViewById(R.id.month);
		seasonTab = (ImageView) parentView.findViewById(R.id.season);
		tv_day2day = (TextView) parentView.findViewById(R.id.day2day);
		tv_dayInfo = (TextView) parentView.findViewById(R.id.date_info);
		tv_turnValue = (TextView) parentView.findViewById(R.id.sleep_move_value);
		tv_qualitySleep = (TextView) parentView.findViewById(R.id.hi_qua_sleep_value);
		tv_sleepHour = (TextView) parentView.findViewById(R.id.sleep_hour_value);
		tv_avg_info = (TextView) parentView.findViewById(R.id.avg_info);
		
		final int press = R.drawable.community_tab_green2;
		final int unpress = R.drawable.community_tab;
		
		// One listener serves all three tabs: it updates the tab images, tabSelected, the report
		// type and the average caption, then rebuilds the data.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == weekTab) {
					
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Past_Week", getActivity());
					
					weekTab.setImageResource(press);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(unpress);

					tabSelected = 1;
					selectedReportType = ReportType.TYPE_WEEKLY;
					tv_avg_info.setText(getResources().getString(R.string.weekly_avg));
					
				} else if (v == monthTab) {
					
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Past_1_Month", getActivity());
					
					weekTab.setImageResource(unpress);
					monthTab.setImageResource(press);
					seasonTab.setImageResource(unpress);

					tabSelected = 2;
					selectedReportType = ReportType.TYPE_MONTHLY;
					tv_avg_info.setText(getResources().getString(R.string.monthly_avg));
				} else if (v == seasonTab) {
					
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Past_3_Month", getActivity());
					
					weekTab.setImageResource(unpress);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(press);
					
					tabSelected = 3;
					selectedReportType = ReportType.TYPE_QUARTER;
					tv_avg_info.setText(getResources().getString(R.string.quarterly_avg));
				}
					// Clearing is required because loadData appends to dateSet, and its weekly
					// branch treats an empty dateSet as a first load that starts on the 1st of the
					// month; without it, pages from the previous tab would stay.
					dateSet.clear();
					loadData();
					buildChart();
			}
		};
		
		weekTab.setOnClickListener(listener);
		monthTab.setOnClickListener(listener);
		seasonTab.setOnClickListener(listener);
		chart = (BarChart) parentView.findViewById(R.id.chart);
		
		// setSleep and setUnit are methods of this project's BarChart, not of the stock chart API.
		chart.setSleep(true);
		chart.setDrawYValues(true);
		
		
		chart.setDescription("");
		
		// At most seven values get drawn labels, one weekly page's worth.
		chart.setMaxVisibleValueCount(7);
		
		chart.setTouchEnabled(true);
		chart.setHighlightEnabled(true);
		chart.setPinchZoom(false);
		chart.setDragScaleEnabled(false);
		chart.setDrawLegend(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.setUnit(getResources().getString(R.string.sleeping_hour));
		XLabels xLabels = chart.getXLabels();
		xLabels.setPosition(XLabelPosition.BOTTOM);
		xLabels.setCenterXLabelText(true);
		YLabels yLabels = chart.getYLabels();
		yLabels.setPosition(YLabelPosition.LEFT);
		chart.setDrawVerticalGrid(false);
		chart.setValueTextSize(10f);
		chart.setDrawBorder(true);
		// This later call overrides the setDrawYValues(true) above, so bar values are not drawn;
		// buildChart sets it to false again after each setData.
		chart.setDrawYValues(false);
		//disable the drawing of the bar shadows
		chart.setDrawBarShadow(false);

		chart.setDrawYLabels(true);
		
		btn_next = (ImageView) parentView.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isNextBtn){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Stat_Next", getActivity());
					// current stays in range because buildChart clears isNextBtn when current is
					// the last index.
					current++;
					buildChart();
				}
			}
		});
	
		btn_prev = (ImageView) parentView.findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isPrevBtn){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Stat_Prev", getActivity());
					// Only reached when isPrevBtn is true, which buildChart allows only while
					// current is above 0.
					current--;
					buildChart();
				}
			}
		});
		
		
		// First load uses the weekly defaults set above.
		loadData();
		buildChart();
		return parentView;
	}
	/**
	 * Turns the page at current into stacked bar entries and x labels, computes averages for the
	 * three value labels, writes the date range caption, and sets the prev and next button states.
	 * current must be a valid index whenever dateSet is not empty.
	 */
	public void buildChart() {
		ArrayList<String> xVals= new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		int turns = 0;
		float qualitySleepHour = 0;
		float Hour = 0;
		int size = 0;
		// With an empty dateSet no entries, averages or captions are produced; the chart is still
		// given an empty data set below.
		if (dateSet.size() > 0 )
		{
			ArrayList<SleepDateRecord> sleepReport = dateSet.get(current);
			int i;
			for (i=0;i<sleepReport.size();i++) {
				
				SleepDateRecord report = sleepReport.get(i);
				xVals.add(report.getDate()+ "");
				float qua_Sleep = report.getQualitySleepHour();
						
				float sleep = report.getHour();
				report.getQualitySleep();
				// A day with zero hours still gets a bar slot with a zero stack, so the x label
				// stays aligned, but it is not counted in size.
				if (sleep == 0) {
					yVals.add(new BarEntry(new float[]{0,0}, i));
				} else {
				// The stack holds non-quality hours first and quality hours second; for 8 hours
				// with 3 of quality sleep the entry is {5, 3}.
				yVals.add(new BarEntry(new float[]{report.getHour()-report.getQualitySleepHour(),report.getQualitySleepHour()}, i));
				size++;
				}
				
				Log.e("Month" , "Month "+report.getMonth()+" turn "+report.getTurn()+" Hour " + report.getHour()+" QualitySleepHour "+report.getQualitySleepHour()+" sleepRate " + report.getQualitySleep());
				turns = turns + report.getTurn();
				qualitySleepHour = qualitySleepHour + qua_Sleep;
				Hour=Hour + sleep;
				if (report.getHour() > maxSleepHour) {
					maxSleepHour = report.getHour();
				}
			}
			// Averages divide by the days that have sleep, not by the page length. For turns 10,
			// 0, 14 with hours 7, 0, 8, size is 2 and the turn average is 24 / 2 = 12.
			if (size!= 0)
			{
				int turnAvg = turns/size;
				tv_turnValue.setText(turnAvg+"");
				float qualityHour = qualitySleepHour/size;
				// Hours and minutes come from the fractional value: 6.875 gives 6 hours and 6.875
				// * 60 % 60 = 52.5, shown as 06:52.
				String quaSleepTime = String.format("%02d:%02d",(int) qualityHour,(int) (qualityHour*60%60));
				tv_qualitySleep.setText(quaSleepTime+"");

				float avgSleepHour = Hour/size;
				String sleepTime = String.format("%02d:%02d",(int) avgSleepHour,(int) (avgSleepHour*60%60));
				tv_sleepHour.setText(sleepTime + "");
		}else {
			tv_turnValue.setText("0");
			tv_qualitySleep.setText("00:00");
			tv_sleepHour.setText("00:00");
		}
			String startDay = "";
			String endDay = "";
			String month_text = getResources().getString(R.string.actionbar_month);
			String day_text = getResources().getString(R.string.day);
			SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM");
			SimpleDateFormat mFormat = new SimpleDateFormat("MMMM");
			SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat toMonth = new SimpleDateFormat("MM");
			// The language preference decides the caption style; a missing "lang" value counts as
			// "cn", so only an explicit "en" gets formatted dates.
			SharedPreferences sharedPref = getActivity().getSharedPreferences(login.LANGUAGE, Context.MODE_PRIVATE);
			if (tabSelected == 1) {
				if(sharedPref.getString("lang",  "cn").equals("en")){
					try {
						// Record fields are joined into a yyyy-MM-dd string and reformatted as day
						// and short month name, so a page from 2014-3-2 to 2014-3-8 reads 2 Mar -
						// 8 Mar in an English locale. i is one past the last record here, so i-1
						// is the last day of the page.
						startDay = sdFormat.format(toDate.parse(sleepReport.get(0).getYear() +"-"+ sleepReport.get(0).getMonth() +"-"+ sleepReport.get(0).getDate()));
						endDay = sdFormat.format(toDate.parse(sleepReport.get(i-1).getYear() +"-"+ sleepReport.get(i-1).getMonth() +"-"+ sleepReport.get(i-1).getDate()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
				// Non-English captions join month and day numbers with the localized month and day
				// words.
				startDay = sleepReport.get(0).getMonth() + month_text + sleepReport.get(0).getDate() + day_text;
				endDay = sleepReport.get(i-1).getMonth() + month_text + sleepReport.get(i-1).getDate() + day_text;
				}
				tv_dayInfo.setText(startDay + " - " + endDay);
				tv_day2day.setText(startDay + " - " + endDay);
			} else if (tabSelected==2) {
				if(sharedPref.getString("lang",  "cn").equals("en")){
					try {
						// Monthly pages show only the month of their first record, parsed from its
						// number and printed as the full month name.
						tv_day2day.setText(mFormat.format(toMonth.parse(sleepReport.get(0).getMonth()+"")));
						tv_dayInfo.setText(mFormat.format(toMonth.parse(sleepReport.get(0).getMonth()+"")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					tv_dayInfo.setText(sleepReport.get(0).getMonth() + month_text);
					tv_day2day.setText(sleepReport.get(0).getMonth() + month_text);
				}
			} else {
				if(sharedPref.getString("lang",  "cn").equals("en")){
					// In quarterly pages date holds a week number, so the caption is the year with
					// the first and last week of the page.
					tv_dayInfo.setText(sleepReport.get(0).getYear() + " Week "+ sleepReport.get(0).getDate()  +" - Week "+ sleepReport.get(i-1).getDate());
					tv_day2day.setText(sleepReport.get(0).getYear() + " Week "+ sleepReport.get(0).getDate() +" - Week" +sleepReport.get(i-1).getDate());
				}else{
				tv_dayInfo.setText(sleepReport.get(0).getYear()+ getResources().getString(R.string.wristband_setting_sync_date_year)+" " + sleepReport.get(0).getDate() + getResources().getString(R.string.week_title) + " - " + sleepReport.get(i-1).getDate() + getResources().getString(R.string.week_title));
				tv_day2day.setText(sleepReport.get(0).getYear()+ getResources().getString(R.string.wristband_setting_sync_date_year)+" " + sleepReport.get(0).getDate() + getResources().getString(R.string.week_title) + " - " + sleepReport.get(i-1).getDate() + getResources().getString(R.string.week_title));
				}
			}
			
		}
		
		
		// The label is not shown because setDrawLegend(false) was set in onCreateView.
		BarDataSet dataSet = new BarDataSet(yVals, "DataSet");
		dataSet.setBarSpacePercent(35f);
		ArrayList<Integer> c = new ArrayList<Integer>();
		
		// Colors follow the stack order: sleeping_red for the non-quality part and sleeping_blue
		// for the quality part.
		c.add(getResources().getColor(R.color.sleeping_red));
		c.add(getResources().getColor(R.color.sleeping_blue));
		
		dataSet.setColors(c);
		
		BarData datas = new BarData(xVals, dataSet);
		// A limit line at 10 is added to the data in a transparent color, so it is not visible.
		LimitLine ll1 = new LimitLine(10f);
		ll1.setLineColor(Color.TRANSPARENT);
		datas.addLimitLine(ll1);
		
		chart.setData(datas);
		
		MyMarkerView2 mv = new MyMarkerView2(getActivity().getApplicationContext(), R.layout.custom_marker_view, "", dataSet);
        // The negative offsets place the marker horizontally centered and fully above the touched
        // point.
        mv.setOffsets(-mv.getMeasuredWidth() * 1 / 2, -mv.getMeasuredHeight());
        chart.setMarkerView(mv);
        
        chart.setDrawYValues(false);
		chart.invalidate();
		
		// Button state follows the position of current: with three pages, current 2 enables prev
		// and dims next, and current 0 dims prev and enables next. With one page both are dimmed.
		if (current > 0) {
			//PREV button expand
			if ( !isPrevBtn) {
				isPrevBtn = true;
				btn_prev.setImageResource(R.drawable.walkstat_prev_btn);
			}
			//Next button dim
			if ( current == dateSet.size() -1) {
			isNextBtn = false;
			btn_next.setImageResource(R.drawable.walkstat_next_dim_btn);
			} else {
				if (!isNextBtn) {
					isNextBtn = true;
					btn_next.setImageResource(R.drawable.walkstat_next_btn);
				}
			}
		} else {
			// PREV button dim
			isPrevBtn = false;
			btn_prev.setImageResource(R.drawable.walkstat_prev_btn_dim);
			if ( current == dateSet.size() - 1) {
				isNextBtn = false;
				btn_next.setImageResource(R.drawable.walkstat_next_dim_btn);
			}  else {
				isNextBtn = true;
				btn_next.setImageResource(R.drawable.walkstat_next_btn);
			}
		}
	}

	
	/**
	 * Fetches sleep reports for selectedReportType from every device, merges and deduplicates them
	 * by time, then groups them into pages by tabSelected and pads each tab's pages up to today.
	 * Appends to dateSet and finally sets current to its last index.
	 */
	public void loadData() {
		mgr.requestActiveDeviceConnection();
		List<Device> deviceList = mgr.getDeviceList();
		
		List<SleepInfo> data = new ArrayList<SleepInfo>();
		for (Device device1 : deviceList) {
			String test = device1.getUuid();
			// This local list named dataSet hides the field of the same name inside the loop; its
			// records go into data, not into the pages.
			final List<SleepInfo> dataSet = mgr.requestDeviceSleepReport(selectedReportType, test);
			Log.e("sleepList", test);
			for (SleepInfo record : dataSet) {
				
				Log.e("sleepList", record.getTime() + "  " +
						               record.getInbedDuration() + "   " + 
						               record.getQualitySleep());
						data.add(record);		
			}
		}
		//of the reports with the same timestamp, keep only the one with the longer in-bed duration
		Collections.sort(data, new Comparator<SleepInfo>() {
			@Override
			public int compare(SleepInfo record1, SleepInfo record2) {
				return record1.getTime().compareTo(record2.getTime());
			}
		});
		// i only advances when the neighbours differ; after a removal the same index is compared
		// with its new neighbour. For three reports at one time with in-bed 5, 7 and 6, the 5 is
		// dropped, then the 6, leaving 7. On a tie the earlier one is kept.
		for (int i=0;i< data.size() -1; ) {
			SleepInfo previous = data.get(i);
			SleepInfo next = data.get(i+1);
			if (previous.getTime().equals(next.getTime())) {
				if (previous.getInbedDuration()< next.getInbedDuration()) {
					data.remove(i);
				} else {
					data.remove(i+1);
				}
			} else {
				i++;
			}
		}
		// next date to simulate in our date set
		ArrayList<SleepDateRecord> one_set = new ArrayList<SleepDateRecord>();
		int month=0;
		int nextDate = 1;
		int cYear =0;
		Calendar zDate = Calendar.getInstance();
		Calendar cDate = Calendar.getInstance();
		Date currentDate = null;
		for (int i=0;i<data.size();i++) {
			SleepInfo one_day_data = data.get(i);
			
			Log.e("data time" , one_day_data.getTime() + "  " +one_day_data.getInbedDuration());
			// Weekly and monthly times split into year, month and day; quarterly times split into
			// year and week.
			int[] date = split2int(one_day_data.getTime());
			SleepDateRecord record;
			// Quarterly records use the constructor without month, so the week number goes into
			// date and month stays 0.
			if(tabSelected == 3){
				Log.d("SING VALUE", date[0] + "+ "+date[1] + "+ "+ tabSelected);
				record = new SleepDateRecord(date[0],date[1], one_day_data.getTurns().intValue(), one_day_data.getInbedDuration().floatValue(), one_day_data.getQualitySleep().floatValue(), one_day_data.getQualitySleepHour().floatValue());
			}else{
			Log.d("SING VALUE", date[0] + "+ "+date[1] + "+ " + date[2]+"+ "+ tabSelected);
			record = new SleepDateRecord(date[0], date[1],date[2], one_day_data.getTurns().intValue(), one_day_data.getInbedDuration().floatValue(), one_day_data.getQualitySleep().floatValue(), one_day_data.getQualitySleepHour().floatValue());
			}
			if (tabSelected == 1) {
				// to mimic the 7 day set structure
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				// convert the date string to Calendar object
				String nowDate2 = one_day_data.getTime();
				try {
					cDate.setTime(sdf.parse(nowDate2));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// recordDate is the record's day; if parsing fails, cDate keeps its previous
				// value.
				Date recordDate = cDate.getTime();
				if (currentDate == null) {
					String nowDate = one_day_data.getTime();
					try {
						zDate.setTime(sdf.parse(nowDate));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					// Only the first record sets the running date, pulled back to the 1st of its
					// month. Later records carry on from it, so weeks without records become empty
					// pages. Example: a first record on 2014-03-12 moves to 2014-03-01, a
					// Saturday, then back to Sunday 2014-02-23 when the week starts on Sunday.
					if (dateSet.size() == 0) {
						zDate.set(Calendar.DAY_OF_MONTH, 1);
					}
					// set next date to Sunday
					zDate.set(Calendar.DAY_OF_WEEK, 1);
					
					currentDate = zDate.getTime();
					Log.d("sing value currentdate", new StringBuilder().append(currentDate).toString());
					Log.d("sing value recorddate", new StringBuilder().append(recordDate).toString());
				}
				// Each day between the cursor and the record gets a zero record, and a full page
				// of seven is closed as soon as it fills, so weeks without any data still become
				// pages.
				while (currentDate.getTime() < recordDate.getTime())
				{
					//add an empty record for the missing day
					int[] date2 = split2int(sdf.format(currentDate));
					one_set.add(new SleepDateRecord(date2[0], date2[1], date2[2], 0, 0, 0, 0));
					//add 1 day in date and calculate the next currentDate used for next while loop
					zDate.add(Calendar.DAY_OF_MONTH,1);
					currentDate = zDate.getTime();
					if(one_set.size() == 7)
					{
						dateSet.add(one_set);
						one_set = new ArrayList<SleepDateRecord>();
					}
				}
				one_set.add(record);
				// add 1 day in date and calculate the next currentDate user for next while loop
				zDate.add(Calendar.DAY_OF_MONTH, 1);
				currentDate = zDate.getTime();
				// The last record closes its page even when it is short; the padding step after
				// the loop fills it up to seven days.
				if (one_set.size() == 7 || i == data.size()-1) {
					dateSet.add(one_set);
					one_set = new ArrayList<SleepDateRecord>();
				}
			} else if (tabSelected == 2) {
				// A month change closes the page and restarts the day counter, so each monthly
				// page begins at day 1 of its month.
				if(month != 0 && record.getMonth()!=  month){
					dateSet.add(one_set);
					one_set = new ArrayList<SleepDateRecord>();
					nextDate = 1;
				}
				// Missing days before the record are filled with zeros: records on the 3rd and 6th
				// give zeros for days 1 and 2, the 3rd, zeros for 4 and 5, then the 6th.
				for(int j=nextDate;j<record.getDate();j++)
				{
					one_set.add(new SleepDateRecord(date[0],date[1],j, 0, 0, 0, 0));
				}
				nextDate = record.getDate()+1;
				one_set.add(record);
				if (i == data.size() -1)
					dateSet.add(one_set);
				month =record.getMonth();
				
				
			} else {
				if(one_set.size() == 0)
				{
					// Quarterly pages start on week 1, 14, 27 or 40 of the record's year. Example:
					// week 20 gives (20-1)/13*13+1 = 14, so the page covers weeks 14 to 26.
					nextDate = (record.getDate()-1)/13*13+1;
					cYear = record.getYear();
				}
				int j;
				// When the year changes, the old year is filled with empty weeks up to its last
				// week and the tail is closed, so pages never mix years. The week count is taken
				// from 1 January of cYear: filling runs to week 52 when that day is a Monday, and
				// to week 53 otherwise.
				while(cYear != record.getYear())
				{
					//check the end number of the week (52/ 53)
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR,cYear);
					cal.set(Calendar.MONTH, Calendar.JANUARY);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					
					int weekDay = (cal.get(Calendar.DAY_OF_WEEK)) - 1;
					int numberOfWeeks;
					if(weekDay == 1)
					{
						numberOfWeeks = 52 + 1;
					}
					else
					{
						numberOfWeeks = 52 + 2;
					}
					
					for(j=nextDate;j<numberOfWeeks;j++)
					{
						one_set.add(new SleepDateRecord(cYear,j, 0, 0, 0, 0));
						// Pages are only closed at thirteen while the week is below 40, so the
						// year's last page runs from week 40 to the year's end and is closed after
						// the loop.
						if(one_set.size() == 13 && j < 40)
						{
							dateSet.add(one_set);
							one_set = new ArrayList<SleepDateRecord>();
						}
					}
					cYear++;
					nextDate = 1;
					dateSet.add(one_set);
					one_set = new ArrayList<SleepDateRecord>();
				}
				// Missing weeks before the record in its own year get zero records, with pages
				// closed at thirteen entries.
				for(j=nextDate;j<record.getDate();j++)
				{
					one_set.add(new SleepDateRecord(record.getYear(),j, 0, 0, 0, 0));
					if(one_set.size() == 13)
					{
						dateSet.add(one_set);
						one_set = new ArrayList<SleepDateRecord>();
					}
				}
				nextDate = record.getDate() + 1;
				one_set.add(record);
				if(one_set.size() == 13 || i == data.size()-1)
				{
					dateSet.add(one_set);
					one_set = new ArrayList<SleepDateRecord>();
				}
			}
	}
		//setCurrent
		current = dateSet.size() - 1;
		
	
	// From here each tab extends dateSet with zero records up to today; current is -1 only when no
	// record was grouped above.
	if (tabSelected == 1) {
		if (current != -1){
			ArrayList<SleepDateRecord> last = dateSet.get(current);
			SleepDateRecord now = last.get(last.size()-1);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			String nowDate = String.format("%d-%d-%d", now.getYear(), now.getMonth(), now.getDate());
			try {
				c.setTime(sdf.parse(nowDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The newest weekly page is filled with the days following its last record until it
			// holds seven.
			if (last.size() < 7) {
				for (int i = last.size() ; i<7; i++) {
					c.add(Calendar.DAY_OF_MONTH, 1);
					int[] date = split2int(sdf.format(c.getTime()));
					last.add(new SleepDateRecord(date[0], date[1], date[2], 0, 0, 0, 0));
				}
			}
			// populate till today
			Date today = new Date();
			Calendar c2 = Calendar.getInstance();
			c2.setTime(today);
			// set to Saturday
			c2.set(Calendar.DAY_OF_WEEK, 7);
			ArrayList<SleepDateRecord> newSet = new ArrayList<SleepDateRecord>();
			Log.e("sleep check", c.getTime().before(c2.getTime())+" && "+c.getTime().equals(today));
			// c is moved forward before each record is added, so the days start right after the
			// padded page, and a page is closed at every seven days.
			while( c.getTime().before(c2.getTime()) ) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				int[] date = split2int(sdf.format(c.getTime()));
				newSet.add(new SleepDateRecord(date[0], date[1], date[2], 0, 0, 0, 0));
				if(newSet.size() == 7)
				{
					dateSet.add(newSet);
					newSet = new ArrayList<SleepDateRecord>();
				}
			}
		} else {
			Log.e("sleep check", " NO record");
				// Without records a single page covers the current week, Sunday to Saturday.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date today = new Date();
				Calendar c = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				c.setTime(today);
				// set to Sunday
				c.set(Calendar.DAY_OF_WEEK, 1);
				c2.setTime(today);
				c2.set(Calendar.DAY_OF_WEEK, 7);
				ArrayList<SleepDateRecord> newSet = new ArrayList<SleepDateRecord>();
				while( !c.getTime().after(c2.getTime()) ) {
					int[] date = split2int(sdf.format(c.getTime()));
					newSet.add(new SleepDateRecord(date[0], date[1], date[2], 0, 0, 0, 0));
					if(newSet.size() == 7)
					{
						dateSet.add(newSet);
						newSet = new ArrayList<SleepDateRecord>();
					}
					c.add(Calendar.DAY_OF_MONTH, 1);
				}
			
		}
	} else if (tabSelected == 2) {
			if (current != -1) {
			// Each monthly page is padded from the day after its last record to the month's last
			// day; a page ending on April 20 gets days 21 to 30.
			for (int j=0;j< dateSet.size();j++){
				ArrayList<SleepDateRecord> last = dateSet.get(j);
				SleepDateRecord now = last.get(last.size()-1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				String nowDate = String.format("%d-%d-%d", now.getYear(), now.getMonth(), now.getDate());
				try {
					c.setTime(sdf.parse(nowDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				int[] date = split2int(sdf.format(c.getTime()));
				for (int i = now.getDate()+1; i<= date[2]; i++) {
					Log.e("current" , c.getTime()+"");
					last.add(new SleepDateRecord(date[0], date[1], i, 0, 0, 0, 0));
				}
			}
			// populate till today
			Date today = new Date();
			Calendar endDay = Calendar.getInstance();
			endDay.setTime(today);
			endDay.set(Calendar.DAY_OF_MONTH, endDay.getActualMaximum(Calendar.DAY_OF_MONTH));
			Log.e("sleep check", dateSet.size()+"");
			// dateSet is not empty here because current was not -1, and after the padding above
			// the last page ends on a month's last day.
			ArrayList<SleepDateRecord> now = dateSet.get(dateSet.size()-1);
			SleepDateRecord lastRecord = now.get(now.size() - 1);
			Log.e("sleep check", "size:"+now.size() + " date: " + lastRecord.getMonth() + "-" + lastRecord.getDate());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar startDay = Calendar.getInstance();
			String nowDate = String.format("%d-%d-%d", now.get(now.size()-1).getYear(), now.get(now.size()-1).getMonth(), now.get(now.size()-1).getDate());
			Log.e("sleep check", now.get(now.size()-1).getYear() + " " + now.get(now.size()-1).getMonth() + "  " + now.get(now.size()-1).getDate());
			try {
				startDay.setTime(sdf.parse(nowDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Log.e("sleep check", endDay.getTime() + "  " + startDay.getTime());
			ArrayList<SleepDateRecord> dummy = new ArrayList<SleepDateRecord>();
			int Month = -1;
			// Days run from the day after that month end through the end of the current month; a
			// change of month closes the collected page. The final month is added after the loop.
			while (startDay.getTime().before(endDay.getTime())) {
				startDay.add(Calendar.DAY_OF_MONTH, 1);
				if(Month == -1)
				{
					Month = startDay.getTime().getMonth();
				}
				else if(Month != startDay.getTime().getMonth())
				{
					Month = startDay.getTime().getMonth();
					dateSet.add(dummy);
					dummy = new ArrayList<SleepDateRecord>();
				}
				int[] date = split2int(sdf.format(startDay.getTime()));
				dummy.add(new SleepDateRecord(date[0], date[1], date[2], 0, 0, 0, 0));
			}
			// add the last month to dateSet
			if (!dummy.isEmpty()) {
				dateSet.add(dummy);
			}
			} else {
				// Without records a single page holds every day of the current month.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date today = new Date();
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				start.setTime(today);
				start.set(Calendar.DAY_OF_MONTH, start.getActualMinimum(Calendar.DAY_OF_MONTH));
				end.setTime(today);
				end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
				Log.e("sleep check", start.getTime() + "  " + end.getTime());
				ArrayList<SleepDateRecord> dummy = new ArrayList<SleepDateRecord>();
				while (!(start.getTime().after(end.getTime()))) {
					int[] date = split2int(sdf.format(start.getTime()));
					dummy.add(new SleepDateRecord(date[0], date[1], date[2], 0, 0, 0, 0));
					start.add(Calendar.DAY_OF_MONTH, 1);
				}
				dateSet.add(dummy);
			}
	} else if (tabSelected == 3) {
		
		if (current == -1) {
			Date today = new Date();
			Calendar end = Calendar.getInstance();
			end.setTime(today);
			
			ArrayList<SleepDateRecord> dummy = new ArrayList<SleepDateRecord>();
			int year = end.get(Calendar.YEAR);
			// The page holding today's week starts at week 1, 14, 27 or 40: week 30 gives (29 /
			// 13) * 13 + 1 = 27, so weeks 27 to 39 are added.
			int start = ((end.get(Calendar.WEEK_OF_YEAR) - 1)/13) * 13 + 1;
			int endWeek = start + 13;
			for (int j = start; j < endWeek; j++) {
				dummy.add(new SleepDateRecord(year, j, 0,0,0,0));
			}
			dateSet.add(dummy);
			
		} else {
			// A short newest quarterly page is padded with the following week numbers until it
			// holds thirteen.
			if (dateSet.get(current).size() < 13) {
				ArrayList<SleepDateRecord> last = dateSet.get(current);
				SleepDateRecord now = last.get(last.size()-1);
				int week = now.getDate();
				for (int i= last.size(); i < 13; i++) {
					week ++;
					last.add(new SleepDateRecord(now.getYear(), week,0,0,0,0));
				}
				
			}
			final ArrayList<SleepDateRecord> last = dateSet.get(current);
			int RecordYear = last.get(last.size()-1).getYear();
			int RecordWeek = last.get(last.size()-1).getDate();
			
			Date today = new Date();
			Calendar end = Calendar.getInstance();
			Calendar pointer = Calendar.getInstance();
			pointer.set(Calendar.YEAR, RecordYear);
			Log.e("sleep check", pointer.getTime() + " || " + pointer.getActualMaximum(Calendar.WEEK_OF_YEAR));
			end.setTime(today);
			
			ArrayList<SleepDateRecord> dummy = new ArrayList<SleepDateRecord>();
			// next is the week after the last one on that page, wrapped by the week count from
			// pointer, which is set to the record's year.
			int next = (RecordWeek + 1) % pointer.getActualMaximum(Calendar.WEEK_OF_YEAR);
			for (int i = RecordYear; i <= end.get(Calendar.YEAR); i++) {
				// Earlier years are filled to their last week, with pages closed at thirteen while
				// the week is below 51; next then restarts at week 1 for the following year.
				if (i != end.get(Calendar.YEAR) && next != 1) {
					for (; next < pointer.getActualMaximum(Calendar.WEEK_OF_YEAR); next++) {
						dummy.add(new SleepDateRecord(i, next, 0, 0, 0, 0));
						if (dummy.size() == 13 && next < 51) {
							dateSet.add(dummy);
							dummy = new ArrayList<SleepDateRecord>();
						}
					}
					if(next>51)
					{
						dateSet.add(dummy);
					}
					next = 1;
					
				} else {
					// In the current year weeks run up to today's week, with pages closed at
					// thirteen while the week is below 40; the remainder is added once the week
					// passes 40.
					for (; next <= end.get(Calendar.WEEK_OF_YEAR); next++) {
						dummy.add(new SleepDateRecord(i, next, 0, 0, 0, 0));
						if (dummy.size() == 13 && next < 40) {
							dateSet.add(dummy);
							dummy = new ArrayList<SleepDateRecord>();
						}
					}
					if(next>40)
					{
						dateSet.add(dummy);
					}
					// If the last page of dateSet holds fewer than thirteen entries, more week
					// records continuing from next are added to dummy, one per missing slot.
					final ArrayList<SleepDateRecord> lastList = dateSet.get(dateSet.size() - 1);
					if (lastList.size() < 13) {
						for (int j = lastList.size(); j< 13; j++) {
							dummy.add(new SleepDateRecord(i, next, 0, 0 ,0 ,0));
							next ++;
						}
					}
				}
			}
		}
	}
	//setCurrent
	current = dateSet.size() - 1;
	}
	
	/**
	 * Splits a dash-separated date into integers, so "2014-03-12" gives {2014, 3, 12} and
	 * "2014-20" gives {2014, 20}. A part that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int[] split2int(String date)
	{
		String[] p = date.split("-");
		int [] output = new int[p.length];
		for (int i=0;i<output.length;i++)
		{
			output[i] = Integer.parseInt(p[i]);
		}
		return output;
	}
	
	/**
	 * One day, or one week in quarterly pages, on a chart page. hour holds the in-bed duration and
	 * qualitySleepHour the quality part of it; zero in all values marks a day or week without
	 * data.
	 */
	public class SleepDateRecord {
		
		private int year;
		private int month;
		private int date;
		private int turn;
		private float hour;
		private float qualitySleep;
		private float qualitySleepHour;
		
		public int getYear() {
			return year;
		}
		public void setYear(int year) {
			this.year = year;
		}
		public int getDate() {
			return date;
		}
		public void setDate(int date) {
			this.date = date;
		}
		public int getMonth() {
			return month;
		}
		public void setMonth(int month) {
			this.month = month;
		}
		public int getTurn() {
			return turn;
		}
		public void setTurn(int turn) {
			this.turn = turn;
		}
		public float getHour() {
			return hour;
		}
		public void setHour(float hour) {
			this.hour = hour;
		}
		public float getQualitySleep() {
			return qualitySleep;
		}
		public void setQualitySleep(float qualitySleep) {
			this.qualitySleep = qualitySleep;
		}
		public float getQualitySleepHour() {
			return qualitySleepHour;
		}
		public void setQualitySleepHour(float qualitySleepHour) {
			this.qualitySleepHour = qualitySleepHour;
		}
		// with month
		public SleepDateRecord(int y, int m, int d, int turn, float hour, float qualitySleep ,float qualitySleepHour) {
			super();
			this.year = y;
			this.month = m;
			this.date = d;
			this.turn = turn;
			this.hour = hour;
			this.qualitySleep = qualitySleep;
			this.qualitySleepHour = qualitySleepHour;
		}	
		// no month
		public SleepDateRecord(int y, int d, int turn, float hour, float qualitySleep,float qualitySleepHour) {
			// month stays 0 with this constructor; quarterly records use it with date holding the
			// week number.
			super();
			this.year = y;
			this.date = d;
			this.turn = turn;
			this.hour = hour;
			this.qualitySleep = qualitySleep;
			this.qualitySleepHour = qualitySleepHour;
		}
		
	}

	/**
	 * Starts Countly and Google Analytics tracking for the host activity and reports this screen;
	 * onStop ends both.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		// Send hit to Google Analytics when the activity starts
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		
		CGAConstant.setCountlyAndScreen("Sleeping_Statistic", getActivity());
	}
	
	/**
	 * Mirrors onStart so each started tracking session is stopped when the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		
	}
}
