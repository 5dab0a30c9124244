/*
 * Shows the wristband step history as a bar chart that pages through weeks, calendar months or
 * 13-week quarters, along with average steps, distance, calories and active time. loadData turns
 * the device's daily step reports into the shared dateSet list of pages, padding missing days or
 * weeks with zero records, and points current at the newest page. buildChart then draws the page
 * at current, fills in the summary text and enables or dims the previous and next buttons. The tab
 * clicks, the sync callback and view creation all run loadData then buildChart, and the first two
 * clear dateSet first, because loadData only appends.
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.elbetra.WristbandSDK.WristbandAppHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ly.count.android.api.Countly;

/**
 * The fragment's state lives in its fields. tabSelected picks the grouping, dateSet holds the
 * pages and current is the index of the page on screen.
 */
public class Walking_fragment_stat extends BaseFragment {
	
	private WalkingSdkManager mgr;
	private SharedPreferences sharedPref;
	
	private View parentView;
	private ImageView weekTab, monthTab, seasonTab, btn_next, btn_prev;
	private TextView tv_day2day, tv_dayInfo, tv_stepValue, tv_caloriesValue, tv_distanceValue, tv_timeValue, tv_avg_info;
	private BarChart chart;
	
	/**
	 * tabSelected is 1 for week, 2 for month and 3 for quarter, and both loadData and buildChart
	 * branch on it. current indexes dateSet and is -1 when there are no pages.
	 */
	private int tabSelected, current;
	private ReportType selectedReportType = ReportType.TYPE_WEEKLY;
	private Date selectedDate;
	/**
	 * These flags mirror whether the next and previous images are shown as active. buildChart sets
	 * them and the click handlers check them, which keeps current inside 0..dateSet.size()-1.
	 */
	private boolean isNextBtn, isPrevBtn;
	/**
	 * Each inner list is one chart page: 7 days in week mode, one whole calendar month in month
	 * mode, or up to 13 weekly totals in quarter mode.
	 */
	private ArrayList<ArrayList<DailyStepReport>> dateSet = new ArrayList<ArrayList<DailyStepReport>>();
	
	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that builds the
	 * fragment, so the reload triggered by the sync callback runs on that thread.
	 */
	final Handler syncHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The sync may finish after the fragment has been detached. Without an activity, the
			// resource and preference calls in loadData and buildChart cannot run.
			if (getActivity() == null) {
				return;
			}
			if (dateSet != null) {
				dateSet.clear();
			}
			loadData();
			buildChart();
		}
	};
	/**
	 * Asks MainActivity to sync step data as soon as the fragment attaches. The cast requires the
	 * host to be a MainActivity. The callback ignores errorCode, so the view reloads whatever the
	 * sync reports.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity)getActivity()).syncData(getActivity(), new WristbandCallBack<Boolean>() {

			@Override
			public void callback(int errorCode, Boolean t) {
				
				syncHandler.sendEmptyMessage(0);
			}
		}, false, WristbandAppHelper.SyncType.Step);
	}
	/**
	 * Builds the view, wires the tabs, chart and paging buttons, then loads and draws the week
	 * view. tabSelected is set to 1 before loadData runs for the first time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		parentView = inflater.inflate(R.layout.walking_stat_fragment, container, false);
		mgr = WalkingSdkManager.getInstance(getActivity());
		sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		selectedDate = new Date(); 
		
		tabSelected = 1;
		
		if (getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) getActivity();
			act.hideActionBar();
		}
		
		ImageView back = (ImageView) parentView.findViewById(R.id.stat_back_btn);
		// Enlarges the back button's touch area by 20 within its container, so the small icon is
		// easier to hit.
		MyUtilities.expandTouchArea(container, back, 20);
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					dateSet.clear();
					// The inclusive flag also pops the back stack entry named toWalkStat itself,
					// not just the entries above it.
					getFragmentManager().popBackStack("toWalkStat", FragmentManager.POP_BACK_STACK_INCLUSIVE);
					MainActivity.checkActionBar();
				}
			}
		});
		weekTab = (ImageView) parentView.findViewById(R.id.week);
		monthTab = (ImageView) parentView.findViewById(R.id.month);
		seasonTab = (ImageView) parentView.findViewById(R.id.season);
		tv_day2day = (TextView)parentView.findViewById(R.id.day2day);
		tv_dayInfo = (TextView)parentView.findViewById(R.id.date_info);
		tv_stepValue = (TextView)parentView.findViewById(R.id.stat_step_value);
		tv_caloriesValue = (TextView)parentView.findViewById(R.id.stat_calories_value);
		tv_distanceValue = (TextView)parentView.findViewById(R.id.stat_distance_value);
		tv_timeValue = (TextView)parentView.findViewById(R.id.stat_time_value);
		tv_avg_info = (TextView)parentView.findViewById(R.id.avg_info);
		
		final int press = R.drawable.community_tab_green2;
		final int unpress = R.drawable.community_tab;
		
		// One listener serves all three tabs and tells them apart by view identity. Each branch
		// swaps the highlight drawable, records the mode and rebuilds the pages from scratch.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (v == weekTab) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic", "button_press", "Walking_Past_Week", getActivity());
					weekTab.setImageResource(press);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(unpress);
					tabSelected = 1;
					
					selectedReportType = ReportType.TYPE_WEEKLY;
					tv_avg_info.setText(getResources().getString(R.string.weekly_avg));
					// dateSet must be emptied before regrouping. Otherwise the pages of the new
					// mode would be appended after the old ones, and current would point into the
					// mixed list.
					dateSet.clear();
					loadData();
					buildChart();
				
				} else if (v == monthTab) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic", "button_press", "Walking_Past_1_Month", getActivity());
					weekTab.setImageResource(unpress);
					monthTab.setImageResource(press);
					seasonTab.setImageResource(unpress);
					tabSelected = 2;
					
					selectedReportType = ReportType.TYPE_MONTHLY;
					tv_avg_info.setText(getResources().getString(R.string.monthly_avg));
					dateSet.clear();
					loadData();
					buildChart();
					
				} else if (v == seasonTab) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic", "button_press", "Walking_Past_3_Month", getActivity());
					weekTab.setImageResource(unpress);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(press);
					tabSelected = 3;
					
					selectedReportType = ReportType.TYPE_QUARTER;
					tv_avg_info.setText(getResources().getString(R.string.quarterly_avg));
					
					dateSet.clear();
					loadData();
					buildChart();
																
				}
			}

		};
		
		weekTab.setOnClickListener(listener);
		monthTab.setOnClickListener(listener);
		seasonTab.setOnClickListener(listener);


		
		// chart settings
		chart = (BarChart) parentView.findViewById(R.id.chart);
		chart.setSleep(false);
		chart.setDrawYValues(true);
		
		chart.setDescription("");
		// At most 7 values are drawn on the chart, matching the length of a week page.
		chart.setMaxVisibleValueCount(7);
		chart.setTouchEnabled(true);
		chart.setHighlightEnabled(true);
		chart.setPinchZoom(false);
		chart.setDragScaleEnabled(false);
        chart.setDrawLegend(false);
        chart.setDoubleTapToZoomEnabled(false);

        XLabels xl = chart.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setCenterXLabelText(true);

        YLabels yl = chart.getYLabels();
        yl.setPosition(YLabels.YLabelPosition.LEFT);
        yl.setSeparateThousands(true);

        chart.setDrawVerticalGrid(false);
        chart.setValueTextSize(10.f);
        chart.setDrawBorder(true);
        chart.setDrawYValues(false);
        chart.setDrawBarShadow(false);
        chart.setDrawYLabels(true);
        
        // custom marker
        MyMarkerView mv = new MyMarkerView(getActivity().getApplicationContext(), R.layout.custom_marker_view, getResources().getString(R.string.marker_unit));
        // The offsets centre the marker horizontally over the touched bar and lift it by its own
        // height so it sits above the bar.
        mv.setOffsets(-mv.getMeasuredWidth()*1/2, -mv.getMeasuredHeight());
        chart.setMarkerView(mv); // Set the marker to the chart
        
        // Find Views
        btn_next = (ImageView)parentView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isNextBtn is false on the last page, so current never passes dateSet.size()-1.
				if (isNextBtn) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic", "button_press", "Walking_Statistic_Next", getActivity());
					current ++;
					buildChart();
				}
				
			}
		});

        btn_prev = (ImageView)parentView.findViewById(R.id.btn_prev);
        btn_prev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isPrevBtn is false on page 0, so current never goes below 0.
				if (isPrevBtn) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic", "button_press", "Walking_Statistic_Prev", getActivity());
					current --;
					buildChart();
				}
			} 	
        });
		
        
        // This first load runs in week mode, since tabSelected was set to 1 above.
        loadData();
		buildChart();
		
		
		return parentView;

	}
	
	/**
	 * Draws dateSet.get(current). With no pages it draws an empty chart, leaves the labels as they
	 * are, and still updates the buttons. With current at -1 and the size at 0, both buttons end
	 * up dimmed.
	 */
	public void buildChart() {
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		int totalSteps = 0, workDay = 0, baseLine = 300;
		float distance = 0.00f, calories = 0.00f, hours = 0.00f;
		if(dateSet.size() > 0)
		{
			ArrayList<DailyStepReport> one_set = dateSet.get(current);
			int i;
			for (i=0; i < one_set.size(); i++) {
					
					DailyStepReport one_day_data = one_set.get(i);
					if (tabSelected == 3) {
						xVals.add(one_day_data.getWeek()+"");
					}
					else {
						xVals.add(one_day_data.getDate() + "");
					}

					// non-zero step counts get a minimum bar height, zero stays empty
					float value = (float) Math.max(one_day_data.getStep(), baseLine); 
					Log.d("tommy", "tommy stat : " + value + "     " + one_day_data.getDate());
					if(one_day_data.getStep() == 0)
						value = 0;
					// Each entry carries both the displayed height and the real step count. For
					// example, 120 steps draw a bar 300 tall, 5000 steps draw 5000, and 0 steps
					// draw nothing.
					BarEntry entry = new BarEntry(value, one_day_data.getStep(), i); 
					yVals.add(entry);
					totalSteps += one_day_data.getStep();
					// workDay counts only days with steps, so the zero records padded in by
					// loadData do not drag the averages down. For example, 6000 and 9000 steps in
					// a 7-day page average 15000/2 = 7500.
					if (one_day_data.getStep()!=0)
						workDay += 1;
					distance += one_day_data.getDistance();
					calories += one_day_data.getCalories();
					hours += one_day_data.getHour();
				
			}
			
			if(workDay != 0)
			{
					tv_stepValue.setText((totalSteps/workDay)+"");
					String _distance = String.format("%.1f", distance / workDay);
					tv_distanceValue.setText((_distance) +"");
					String _calories = String.format("%.0f", calories / workDay);
					tv_caloriesValue.setText(_calories+"");
					// Converts fractional hours to hh:mm. For example, 1.75 hours gives 1 hour and
					// (105 % 60) = 45 minutes, shown as 01:45.
					float avg_hr = hours / workDay;
					int avg_hr_int = (int) avg_hr;
					int avg_min = (int) ((avg_hr * 60) % 60);
					String _hour = String.format("%02d:%02d", avg_hr_int, avg_min);
					tv_timeValue.setText(_hour + "");
			}
			else
			{
					tv_stepValue.setText("0");
					tv_distanceValue.setText("0");
					tv_caloriesValue.setText("0");
					tv_timeValue.setText("00:00");
			}
			
				
			// After the loop, i equals one_set.size(), so one_set.get(i-1) below is the page's
			// last record.
			String start = "", end = "", month_data = "", day_data = "", weak_data = "";
			month_data = getResources().getString(R.string.actionbar_month);
			day_data = getResources().getString(R.string.day);
			weak_data = getResources().getString(R.string.week_title);
			SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM");
			SimpleDateFormat mFormat = new SimpleDateFormat("MMMM");
			SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat toMonth = new SimpleDateFormat("MM");
			// Only the stored language "en" gets the date-format labels. Any other value, or the
			// default "cn", builds labels from the localized month, day, week and year strings.
			SharedPreferences settings = getActivity().getSharedPreferences(
					  login.LANGUAGE, MainActivity.MODE_PRIVATE);
			if (tabSelected == 1)
			{
				if (settings.getString("lang", "cn").equals("en")){
					try {
						// Rebuilds a yyyy-MM-dd string from the record's numeric parts and
						// reformats it as the day followed by the short month name. If parsing
						// fails, start or end stays empty.
						start = sdFormat.format(toDate.parse(one_set.get(0).getYear()+ "-" +one_set.get(0).getMonth()+"-"+one_set.get(0).getDate()));
						end = sdFormat.format(toDate.parse(one_set.get(i-1).getYear()+ "-" +one_set.get(i-1).getMonth()+"-"+one_set.get(i-1).getDate()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				else{
					start = one_set.get(0).getMonth() + month_data + one_set.get(0).getDate() + day_data;
					end = one_set.get(i-1).getMonth() + month_data + one_set.get(i-1).getDate() + day_data;
				}
				tv_dayInfo.setText(start + " - " + end);
				tv_day2day.setText(start + " - " + end);
				chart.setMode(1);
			}
			else if (tabSelected == 2)
			{
				
				if (settings.getString("lang", "cn").equals("en")){
					try {

						// Parses the month number with the MM pattern so it can be printed as the
						// full month name in the default locale.
						tv_day2day.setText(mFormat.format(toMonth.parse(one_set.get(0).getMonth()+"")));
						tv_dayInfo.setText(mFormat.format(toMonth.parse(one_set.get(0).getMonth()+"")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				else{
					tv_dayInfo.setText(one_set.get(0).getMonth() + month_data);
					tv_day2day.setText(one_set.get(0).getMonth() + month_data);
				}
				chart.setMode(1);
			}
			else
			{
				if (settings.getString("lang", "cn").equals("en")){
					// Quarter pages are labelled by year and by the first and last week numbers on
					// the page, not by dates.
					tv_dayInfo.setText(one_set.get(0).getYear() + " " + "Week " +one_set.get(0).getWeek() + " - " + "Week " +one_set.get(i-1).getWeek() );
					tv_day2day.setText(one_set.get(0).getYear() + " " + "Week " +one_set.get(0).getWeek() + " - " + "Week " +one_set.get(i-1).getWeek() );
				}
				else{
					tv_dayInfo.setText(one_set.get(0).getYear() + getResources().getString(R.string.wristband_setting_sync_date_year) +" "+ one_set.get(0).getWeek() + weak_data+ " - " + one_set.get(i-1).getWeek() + weak_data );
					tv_day2day.setText(one_set.get(0).getYear() + getResources().getString(R.string.wristband_setting_sync_date_year) +" "+ one_set.get(0).getWeek() + weak_data+ " - " + one_set.get(i-1).getWeek() + weak_data );
				}
				chart.setMode(2);
			}
			
				
		}
		
		BarDataSet set1 = new BarDataSet(yVals, "DataSet");
		// The bars use 35 percent of their slot as spacing and are all drawn in red.
		set1.setBarSpacePercent(35f);
		set1.setColor(Color.RED);

		BarData data = new BarData(xVals, set1);
		
		// This limit line is transparent, so it draws nothing visible. Its value is 80000 for the
		// weekly quarter totals, and 1.1 × 10000 = 11000 otherwise, 10 percent above the grey
		// line.
		if(tabSelected == 3)
		{
			LimitLine ll = new LimitLine(80000f);
			ll.setLineColor(Color.TRANSPARENT);
			
			data.addLimitLine(ll);
		}
		else
		{
			LimitLine ll = new LimitLine(1.1f*10000);
	        ll.setLineColor(Color.TRANSPARENT);
	        data.addLimitLine(ll);
		}
		 
		// The grey 10000 line applies to daily bars only. Quarter bars are weekly sums, so they do
		// not get it.
		if(tabSelected != 3)
		{
			LimitLine x = new LimitLine(10000f);
			x.setLineColor(Color.GRAY);
			x.setLineWidth(3f);
			
			data.addLimitLine(x);
		}
			
		chart.setData(data);
		chart.setDrawYValues(false);
		
		
		chart.invalidate();
		
		
		// Example with 3 pages: at current 2, previous is active and next is dimmed; at current 0,
		// previous is dimmed and next is active. A single page dims both.
		if (current > 0) {
			if (!isPrevBtn) {
				Log.e("btn_prev", "DONE");
				isPrevBtn = true;
				btn_prev.setImageResource(R.drawable.walkstat_prev_btn);
			}
			
			// On the last page, next is turned off. In the middle it is reactivated only if it was
			// off, which avoids setting the image again.
			if (current == dateSet.size() - 1)
			{
				isNextBtn = false;
				btn_next.setImageResource(R.drawable.walkstat_next_dim_btn);
			}
			else if (!isNextBtn)
			{
				isNextBtn = true;
				btn_next.setImageResource(R.drawable.walkstat_next_btn);
			}
		}
		else {
			
			isPrevBtn = false;
			btn_prev.setImageResource(R.drawable.walkstat_prev_btn_dim);
			if (current == dateSet.size() - 1)
			{
				isNextBtn = false;
				btn_next.setImageResource(R.drawable.walkstat_next_dim_btn);
			}
			else {
				
				isNextBtn = true;
				btn_next.setImageResource(R.drawable.walkstat_next_btn);
			}
		}
	}
	
	/**
	 * Rebuilds the pages by appending to dateSet, so the caller must clear it first. It walks the
	 * reports in list order and fills gaps up to each record's date, which means the padding
	 * relies on the records arriving in ascending date order.
	 */
	public void loadData() {
		List<DailyStepReport> dReport = MyUtilities.getDeviceStepReport(mgr, getActivity());

		ArrayList<DailyStepReport> one_set = new ArrayList<DailyStepReport>();
		// In quarter mode, week is the next week number expected. In month mode, month is the
		// previous record's month, and 0 means no record has been seen yet.
		int week = 1, month = 0;

		Calendar cal = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		Date currentDate = null, recordDate;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		// Quarter mode first tags each record with its week of year and then merges each week's
		// records into a single record.
		if (tabSelected == 3)
		{
			// setWeek
			for( int i = 0; i < dReport.size(); i++ ) {
		    	
				try {
					// now is reused as a scratch calendar. If a date fails to parse, it keeps the
					// previous time, so that record takes the previous record's week.
					now.setTime(sdf.parse(dReport.get(i).getTimeRaw()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Week numbering follows the default Calendar's first-day and minimal-days rules.
				// A December day that falls in week 1 of the next year is renumbered 53, so it
				// stays after week 52.
				dReport.get(i).setWeek(now.get(Calendar.WEEK_OF_YEAR));
				if(now.get(Calendar.MONTH) == 11 && dReport.get(i).getWeek()==1)
					dReport.get(i).setWeek(53);
			}
			
			
			
			// group days
			for( int i = 0; i < dReport.size()-1; i++ ) {
				
				// Folds every following record with the same week into this one, summing calories,
				// distance, hours and steps, and removes the merged records. For example, weeks
				// 10,10,10,11 become two records. Only neighbouring records merge.
				DailyStepReport one_record = dReport.get(i);
				
				while ((i + 1) < dReport.size()) {
		        
					DailyStepReport next_record = dReport.get(i+1);
					if (one_record.getWeek() != next_record.getWeek()) {
						break;
					}
					else {
						one_record.addCalories(next_record.getCalories());
						one_record.addDistance(next_record.getDistance());
						one_record.addHour(next_record.getHour());
						one_record.addStep(next_record.getStep());
						
						dReport.remove(i+1);
					}
				}
			}
		}
		

		// A second pass splits the records into pages according to tabSelected.
		for( int i = 0; i < dReport.size(); i++ ) {
			DailyStepReport one_day_data = dReport.get(i);
			
			if (tabSelected == 1)
			{
				String nowDate = one_day_data.getTimeRaw();
		        
		        try {
		            cal.setTime(sdf.parse(nowDate));
		        } catch (ParseException e) {
		            e.printStackTrace();
		        }
		        
		        recordDate = cal.getTime();
		        
				// currentDate is the next day slot to fill. It is null only before the first
				// record of the week view.
				if (currentDate == null) {
					
					String nowDate2 = one_day_data.getTimeRaw();
			        
			        try {
			            now.setTime(sdf.parse(nowDate2));
			        } catch (ParseException e) {
			            e.printStackTrace();
			        }
			        
			        // Only the first record sets the running date, from the 1st of its month.
			        // Later records carry on from it, so weeks without records become empty pages.
			        if(dateSet.size() == 0)
			        {
			            now.set(Calendar.DATE, 1);
			            Log.e("zDate", sdf.format(now.getTime()) + "");
			        }
		            // Setting the day of week moves within the current calendar week, whose first
		            // day depends on the locale. So pages are aligned to that week's Sunday.
		            now.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		            currentDate = now.getTime();
		            Log.e("currentDate", sdf.format(currentDate) + "");
				}
				
		        // Fills every day slot before this record's day with a zero record, and closes a
		        // page each time seven slots fill. For example, if a page starts on Sunday and the
		        // first record falls on Wednesday, Sunday to Tuesday get zero records.
		        while (currentDate.getTime() < recordDate.getTime()) {
		        	
		        	DailyStepReport none_data = new DailyStepReport(0, sdf.format(currentDate), 0, 0.00f, 0.00f, 0.00f);
					one_set.add(none_data);
		        	now.add(Calendar.DATE, 1);
		        	currentDate = now.getTime();
		        	
		        	if(one_set.size() == 7) {
						dateSet.add(one_set);
						one_set = new ArrayList<DailyStepReport>();
		        	}
		        }
		        
				
				
				one_set.add(one_day_data);
				
				Log.e("one_set size", one_set.size() + "");
    			// Advances the slot past this record's day. If two records share the same day,
    			// each one takes its own slot.
    			now.add(Calendar.DATE, 1);
	        	currentDate = now.getTime();
				
				// The last record also closes its page, even when it is short. The page is padded
				// to 7 after the loop.
				if (one_set.size()==7 || i == dReport.size() - 1)
				{	
					dateSet.add(one_set);
					one_set = new ArrayList<DailyStepReport>();
					Log.e("next", "Hereeee" );
				}
					
			} else {
				
				// Month mode gives each calendar month of the records its own page, starting on
				// the 1st.
				if (tabSelected == 2) {
					
					// A new month value closes the previous page (except before the first record)
					// and restarts the slot counter at the 1st of the record's month.
					if (one_day_data.getMonth()  != month) {
						if (month != 0){
							dateSet.add(one_set);
							one_set = new ArrayList<DailyStepReport>();
						}
						
						try {
							now.setTime(sdf.parse(one_day_data.getTimeRaw()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
				        
				        
				        now.set(Calendar.DATE, 1);
			            currentDate = now.getTime();
					}
			        
			        try {
			            cal.setTime(sdf.parse(one_day_data.getTimeRaw()));
			        } catch (ParseException e) {
			            e.printStackTrace();
			        }
			        
			        recordDate = cal.getTime();
			        
			        // Fills the days from the 1st, or from the day after the previous record, up
			        // to this record with zero records. For example, a first record on the 4th
			        // adds zero records for the 1st to the 3rd.
			        while (currentDate.getTime() < recordDate.getTime()) {   
			        	DailyStepReport none_data = new DailyStepReport(0, sdf.format(now.getTime()), 0, 0.00f, 0.00f, 0.00f);
						one_set.add(none_data);
			        	now.add(Calendar.DATE, 1);
			        	currentDate = now.getTime();
			        }

					one_set.add(one_day_data);

	    			now.add(Calendar.DATE, 1);
		        	currentDate = now.getTime();
					
					if (i == dReport.size() - 1){	
						dateSet.add(one_set);
					}
					
					// Only the month number is compared, so a page changes when the month changes,
					// whatever the year.
					month = one_day_data.getMonth() ;
				} else { // FOR QUARTER
					
					// A new quarter page starts at week 1, 14, 27 or 40. For example, a first
					// record in week 16 starts the page at week 14.
					if (one_set.size()==0)
					{
						if (one_day_data.getWeek() < 14)
							week = 1;
						else if (one_day_data.getWeek() < 27)
							week = 14;
						else if (one_day_data.getWeek() < 40)
							week = 27;
						else
							week = 40;
					}
					
				    Log.e("next Week", week + "");
					
					// Adds zero records for the weeks missing before this record. Blocks before
					// week 40 close at 13 entries, while the last block can run to week 53.
					for( int j = week; j < one_day_data.getWeek() ; j++ ) {
						// Only the week number of these placeholder records is used in labels.
						// Their date is simply the current day.
						DailyStepReport none_data = new DailyStepReport(0, sdf.format(new Date()), 0, 0.00f, 0.00f, 0.00f);
						none_data.setWeek(j);
						one_set.add(none_data);
						if (one_set.size()==13 && j < 40)
						{
							dateSet.add(one_set);
							one_set = new ArrayList<DailyStepReport>();
						}
	        		}
					
					week = one_day_data.getWeek() + 1;
					one_set.add(one_day_data);
					
					// The page also closes at the final record, or when the next record's week is
					// lower, as when the year wraps. Checking for the last index first keeps
					// dReport.get(i + 1) in range.
					if ((one_set.size()==13 && one_day_data.getWeek() < 40) || i == dReport.size() - 1
							|| dReport.get(i + 1).getWeek() < week)
					{
						dateSet.add(one_set);
						one_set = new ArrayList<DailyStepReport>();
					}
				}	
			}
		}
		
		
		// The newest page is shown first. current is -1 if there are no records.
		current = dateSet.size() - 1;
		if(tabSelected == 1 && current != -1)
		{
			
			// Tops up a short final week page with the days after its last record, up to 7
			// entries.
			if(dateSet.get(current).size() < 7)
			{
				ArrayList<DailyStepReport> temp = dateSet.get(current);
				DailyStepReport last_dr = temp.get(temp.size()-1);
				
				Calendar zcal_last = Calendar.getInstance();
				
				String nowDate2 = last_dr.getTimeRaw();
		        
		        try {
		        	zcal_last.setTime(sdf.parse(nowDate2));
		        } catch (ParseException e) {
		            e.printStackTrace();
		        }
				
				for( int j = temp.size(); j < 7; j++ ) {
					zcal_last.add(Calendar.DATE, 1);
					DailyStepReport none_data = new DailyStepReport(0, sdf.format(zcal_last.getTime()), 0, 0.00f, 0.00f, 0.00f);
					temp.add(none_data);
	    		}
				
			}
					
		}
		else if(tabSelected == 2 && current != -1)
		{
			// Every month page is padded through the month's last day. For example, if the last
			// record is on the 20th of a 30-day month, zero records are added for the 21st to the
			// 30th.
			for (int i = 0; i < dateSet.size(); i++)
			{
				
				ArrayList<DailyStepReport> temp = dateSet.get(i);
				DailyStepReport last_dr = temp.get(temp.size()-1);
				
				Calendar zcal_last = Calendar.getInstance();
				
				String nowDate3 ;
				nowDate3 = last_dr.getTimeRaw();
		        
		        try {
		        	zcal_last.setTime(sdf.parse(nowDate3));
		        } catch (ParseException e) {
		            e.printStackTrace();
		        }
		        
		        // The fill starts on the day after the last record.
		        now.setTime(zcal_last.getTime());
		        now.add(Calendar.DATE, 1);
		        currentDate= now.getTime();
		        Log.e("current", sdf.format(currentDate) + "");
		        // The stop point is the 1st of the following month, so the loop adds the remaining
		        // days of the record's own month.
		        zcal_last.add(Calendar.MONTH, 1);
		        Log.e("current month", sdf.format(zcal_last.getTime()) + "");
		        zcal_last.set(Calendar.DATE, 1);
		        
		        Log.e("current month", sdf.format(zcal_last.getTime()) + "");
		        recordDate = zcal_last.getTime();

				
				while (currentDate.getTime() < recordDate.getTime()) {
					
					DailyStepReport none_data = new DailyStepReport(0, sdf.format(currentDate), 0, 0.00f, 0.00f, 0.00f);
					temp.add(none_data);
		        	now.add(Calendar.DATE, 1);
		        	currentDate = now.getTime();
		        	
		        	Log.e("zDate", sdf.format(currentDate)+"");
				}
					
					
			}
		}
		else if (tabSelected == 3 && current != -1)
		{
			// Tops up a short final quarter page to 13 with the following week numbers. For
			// example, 11 entries ending at week 50 gain weeks 51 and 52. The added records reuse
			// the last record's date.
			if(dateSet.get(current).size() < 13)
			{
				ArrayList<DailyStepReport> temp = dateSet.get(current);
				DailyStepReport last_dr = temp.get(temp.size()-1);
				int last_week = last_dr.getWeek();
				
				for( int j = temp.size(); j < 13; j++ ) {
					last_week++;
					DailyStepReport none_data = new DailyStepReport(0, last_dr.getTimeRaw(), 0, 0.00f, 0.00f, 0.00f);
					none_data.setWeek(last_week);
					temp.add(none_data);
	    		}				
			}
		}
		
		Log.e("dataSet Size", dateSet.size() + "");
	}
	
	/**
	 * A holder for one day's totals split into year, month and day. It is an inner class, so each
	 * instance keeps a reference to its fragment.
	 */
	public class DateRecord {
		
		private int year,month,date,time_hr,device;
		private long step;
		private float hour,calories,distance;
		
		public DateRecord(int year, int month, int date, long step, float hour, float calories, float distance){
			this.year = year;
			this.month = month;
			this.date = date;
			this.step = step;
			this.hour = hour;
			this.calories = calories;
			this.distance = distance;
		}
		
		/**
		 * This constructor leaves month at 0.
		 */
		public DateRecord(int year, int date, long step, float hour, float calories, float distance){
			this.year = year;
			this.date = date;
			this.step = step;
			this.hour = hour;
			this.calories = calories;
			this.distance = distance;
		}
		
		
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
		public long getStep() {
			return step;
		}
		public void setStep(long step) {
			this.step = step;
		}
		public float getHour() {
			return hour;
		}
		public void setHour(float hour) {
			this.hour = hour;
		}
		public float getCalories() {
			return calories;
		}
		public void setCalories(float calories) {
			this.calories = calories;
		}
		public float getDistance() {
			return distance;
		}
		public void setDistance(float distance) {
			this.distance = distance;
		}
		
	}
	
	/**
	 * Splits a dash-separated string and parses each part as an int. For example, "12-5" gives
	 * {12, 5}. A part that is not a number makes Integer.parseInt throw NumberFormatException.
	 */
	public int[] split2int(String date) {
		String[] p;
		p = date.split("-");
		int[] output = new int[p.length];
		for (int i =0; i < output.length; i++)
		{
			output[i] = Integer.parseInt(p[i]);
		}
		
		return output;
	}
	
	/**
	 * Starts the Countly and EasyTracker sessions and records a screen view named
	 * Walking_Statistic each time the fragment becomes visible.
	 */
	@Override
    public void onStart() {
          super.onStart();
          Countly.sharedInstance().onStart();
          EasyTracker.getInstance(getActivity()).activityStart(getActivity());
          CGAConstant.setCountlyAndScreen("Walking_Statistic", getActivity());
    }
       
    /**
     * Ends the analytics sessions that onStart began, stopping the tracker before Countly.
     */
    @Override
    public void onStop() {
          super.onStop();
          EasyTracker.getInstance(getActivity()).activityStop(getActivity());
          Countly.sharedInstance().onStop();
    }
}
