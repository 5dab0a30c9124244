/*
 * Shows sleep statistics for one week, one month or one quarter as a stacked bar chart, with
 * average turns, quality-sleep time and total sleep time. The tab listener and the next/prev
 * buttons each set startDate to the first day of the period to show and build query bounds. They
 * then call loadData for day-based periods or loadDataQuartor for week-based quarters. Both
 * methods read records from DBManager2, insert zero records for missing days or weeks, and pass
 * the list to buildChart. buildChart fills the text views, draws the chart and enables prev/next
 * by comparing startDate with oldest and now.
 */
package com.zenmeria.IDT_Wristband;

import android.graphics.Color;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.walking.sdk.ReportType;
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
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Sleeping_stat extends BaseFragment {
	private View parentView;
	private ImageView  weekTab,monthTab,seasonTab,btn_next,btn_prev;
	private TextView tv_dayInfo,tv_day2day,tv_turnValue,tv_qualitySleep,tv_sleepHour,tv_avg_info;
	private ReportType selectedReportType = ReportType.TYPE_WEEKLY;
	
	private BarChart chart;
	/**
	 * 1 selects week, 2 selects month, any other value selects quarter; this picks the branch in
	 * the next/prev handlers and the label format in buildChart.
	 */
	private int tabSelected;
	/**
	 * Shared "yyyy-MM-dd" format, used both to build day-based query bounds and to parse dates
	 * returned by the database.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * startDate is the first day of the period on screen, and both load methods walk forward from
	 * it; now is the first day of the period containing today, so next is dimmed once startDate is
	 * no longer before it.
	 */
	private Date now,startDate;
	/**
	 * Date of the oldest stored sleep record, or the load time if there are none; prev stays
	 * enabled only while startDate is after it.
	 */
	private Date oldest;
	/**
	 * Gate the next/prev click handlers; buildChart swaps a button's image only when its flag
	 * changes to enabled.
	 */
	private boolean isPrevBtn,isNextBtn;

	private int current;
	private Date selectedDate;
	
	/**
	 * Largest nightly hour value seen by buildChart; it is only ever raised there.
	 */
	float maxSleepHour=0;

	/**
	 * Inflates the layout, wires the tabs, chart and buttons, reads the oldest record date, then
	 * loads the current Sunday-to-Saturday week to match the default tab, tabSelected 1.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.sleeping_stat_fragment, container, false);
		
		selectedDate = new Date();
		tabSelected = 1;
		
		ImageView back = (ImageView) parentView.findViewById(R.id.stat_back_btn);
		// Enlarges the back button's touch target by 20 around its view so the small icon is
		// easier to hit.
		MyUtilities.expandTouchArea(container,back, 20);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(getActivity() != null)
					getActivity().getFragmentManager().popBackStack();
			}
		});
		
		weekTab = (ImageView)parentView.findViewById(R.id.week);
		monthTab = (ImageView)parentView.findViewById(R.id.month);
		seasonTab = (ImageView)parentView.findViewById(R.id.season);
		tv_day2day = (TextView)parentView.findViewById(R.id.day2day);
		tv_dayInfo = (TextView)parentView.findViewById(R.id.date_info);
		tv_turnValue= (TextView)parentView.findViewById(R.id.sleep_move_value);
		tv_qualitySleep= (TextView)parentView.findViewById(R.id.hi_qua_sleep_value);
		tv_sleepHour= (TextView)parentView.findViewById(R.id.sleep_hour_value);
		tv_avg_info = (TextView)parentView.findViewById(R.id.avg_info);
		
		final int press = R.drawable.community_tab_green2;
		final int unpress = R.drawable.community_tab;
		
		// One listener serves all three tabs. It tells them apart by comparing v with each tab
		// view, then resets the range to the period that contains today.
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				if(v == weekTab){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press","Sleeping_Past_Week", getActivity());
					weekTab.setImageResource(press);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(unpress);
					tabSelected = 1;
					selectedReportType = ReportType.TYPE_WEEKLY;
					tv_avg_info.setText(getResources().getString(R.string.weekly_avg));
					startDate = new Date() ;
					// The time is truncated to midnight so startDate and now line up with the
					// midnight dates sdf.parse returns, which loadData compares against.
					Calendar c = Calendar.getInstance();
					c.setFirstDayOfWeek(Calendar.SUNDAY);
					c.setTime(startDate);
			    	c.set(Calendar.HOUR_OF_DAY, 0);
			    	c.set(Calendar.MINUTE, 0);
			    	c.set(Calendar.SECOND, 0);
			    	c.set(Calendar.MILLISECOND, 0);
					// The week is taken to start on Sunday whatever the default locale says. The
					// end of the range is the Saturday of the same week.
					c.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
					String start = sdf.format(c.getTime());
					startDate = c.getTime() ;
					// now equals startDate here, so buildChart dims next until the user steps
					// back.
					now = c.getTime();
					c.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
					String end = sdf.format(c.getTime());
					loadData(start, end);
				}else if(v == monthTab){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press","Sleeping_Past_1_Month", getActivity());
					weekTab.setImageResource(unpress);
					monthTab.setImageResource(press);
					seasonTab.setImageResource(unpress);
					tabSelected = 2;
					selectedReportType = ReportType.TYPE_MONTHLY;
					tv_avg_info.setText(getResources().getString(R.string.monthly_avg));
					startDate = new Date() ;
					Calendar c = Calendar.getInstance();
					c.setTime(startDate);
			    	c.set(Calendar.HOUR_OF_DAY, 0);
			    	c.set(Calendar.MINUTE, 0);
			    	c.set(Calendar.SECOND, 0);
			    	c.set(Calendar.MILLISECOND, 0);
					// The range runs from day 1 to getActualMaximum; for a 30-day month that gives
					// day 1 to day 30.
					c.set(Calendar.DAY_OF_MONTH,1);
					String start = sdf.format(c.getTime());
					startDate = c.getTime() ;
					now = c.getTime();
					c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
					String end = sdf.format(c.getTime());
					Logger.log("start:"+ start + "  End:" + end);
					loadData(start, end);
				}else if(v == seasonTab){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press","Sleeping_Past_3_Month", getActivity());
					weekTab.setImageResource(unpress);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(press);
					tabSelected = 3;
					selectedReportType = ReportType.TYPE_QUARTER;
					tv_avg_info.setText(getResources().getString(R.string.quarterly_avg));
					startDate = new Date() ;
					Calendar c = Calendar.getInstance();
					c.setTime(startDate);
			    	c.set(Calendar.HOUR_OF_DAY, 0);
			    	c.set(Calendar.MINUTE, 0);
			    	c.set(Calendar.SECOND, 0);
			    	c.set(Calendar.MILLISECOND, 0);
					// Picks the quarter from week of year; for example week 20 gives 14 to 26, a
					// span of 13 weeks. The last quarter ends at the year's actual last week,
					// which may be 52 or 53.
					int week =c.get(Calendar.WEEK_OF_YEAR);
					int start_week , end_week;
					if(week <14){
						start_week = 1;
						end_week = 13;
					}else if(week < 27){
						start_week = 14;
						end_week = 26;
					}else if(week < 40){
						start_week = 27;
						end_week = 39;
					}else{
						start_week = 40;
						end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
					}
					// Moves to the Sunday of the quarter's first week; this becomes startDate.
					c.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
					c.set(Calendar.WEEK_OF_YEAR,start_week);

					// Builds a "year-week" key with the week minus one, zero padded, so start week
					// 14 gives "<year>-13". When that Sunday falls in December, the next year is
					// used, because week 1 can begin in the previous December.
					String start = String.format("%d-%02d",  c.get(Calendar.MONTH)>=11 ? c.get(Calendar.YEAR)+1 : c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
					startDate = c.getTime() ;
					now = c.getTime();
					Logger.log("quortor start:"+ start + " "+start_week);
					
					// Moves forward by the quarter length minus one, for example 26 - 14 = 12
					// weeks, to reach the last week.
					c.add(Calendar.WEEK_OF_YEAR, end_week-start_week);

					c.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
					// The end key uses the same "year-week" format, taking the year of the final
					// Saturday as it is.
					String end =String.format("%d-%02d",  c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);

					Logger.log("quortor start:"+ start + "  End:" + end+ " "+end_week);

					// loadDataQuartor reads the startDate set above to decide which weeks to pad.
					loadDataQuartor(start, end);
				}
			}
		};
		weekTab.setOnClickListener(listener);
		monthTab.setOnClickListener(listener);
		seasonTab.setOnClickListener(listener);
		
		// Bars are stacked from two values per entry, and the library draws the marker view on
		// touch; pinch, drag and double-tap zoom are turned off.
		chart = (BarChart) parentView.findViewById(R.id.chart);
		chart.setSleep(true);
		chart.setDrawYValues(true);
		chart.setDescription("");
		chart.setMaxVisibleValueCount(7);
		chart.setTouchEnabled(true);
		chart.setHighlightEnabled(true);
		chart.setPinchZoom(false);
		chart.setDragScaleEnabled(false);
		chart.setDrawLegend(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.setUnit(getResources().getString(R.string.sleeping_hour_2));
		

		XLabels xLabels = chart.getXLabels();
		xLabels.setPosition(XLabelPosition.BOTTOM);
		xLabels.setCenterXLabelText(true);
		
		YLabels yLabels = chart.getYLabels();
		yLabels.setPosition(YLabelPosition.LEFT);
		chart.setDrawVerticalGrid(false);
		chart.setValueTextSize(10);
		chart.setDrawBorder(true);
		chart.setDrawYValues(false);
		chart.setDrawBarShadow(false);
		chart.setDrawYLabels(true);
		
		
		// Advances one period; it does nothing while isNextBtn is false.
		btn_next = (ImageView)parentView.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if(isNextBtn){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press","Sleeping_Stat_Next", getActivity());
					if(tabSelected ==1){
						Calendar c = Calendar.getInstance();
						c.setFirstDayOfWeek(Calendar.SUNDAY);
						// startDate is already a Sunday, so one week later is the next Sunday, and
						// the end is the Saturday of that week.
						c.setTime(startDate);
						c.add(Calendar.WEEK_OF_YEAR,1);
						startDate = c.getTime();
						String start = sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
						String end = sdf.format(c.getTime());
						loadData(start, end);
					}else if(tabSelected ==2){
						Calendar c = Calendar.getInstance();
						// startDate is day 1 of its month, so adding one month stays on day 1; the
						// end is that month's last day.
						c.setTime(startDate);
						c.add(Calendar.MONTH,1);
						startDate = c.getTime();
						String start = sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
						String end = sdf.format(c.getTime());
						loadData(start, end);
					}else{

						// Adding the quarter length in weeks and then 7 days moves from the
						// quarter's first Sunday to the next quarter's first Sunday. For example,
						// week 14 plus 12 weeks is week 26, and 7 days more is week 27.
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						int week =c.get(Calendar.WEEK_OF_YEAR);
						int start_week , end_week;
						if(week <14){
							start_week = 1;
							end_week = 13;
						}else if(week < 27){
							start_week = 14;
							end_week = 26;
						}else if(week < 40){
							start_week = 27;
							end_week = 39;
						}else{
							start_week = 40;
							end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
						}
						c.add(Calendar.WEEK_OF_YEAR, end_week-start_week);
						c.add(Calendar.DAY_OF_YEAR, 7);

						startDate = c.getTime(); 
						String start;
						if(c.get(Calendar.MONTH)>=11)
							start = String.format("%d-%02d", c.get(Calendar.YEAR)+1,c.get(Calendar.WEEK_OF_YEAR)-1);
						else
							start =	String.format("%d-%02d",  c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
						
						// Recomputes the quarter bounds at the new position to find how many weeks
						// it spans.
						week =c.get(Calendar.WEEK_OF_YEAR);
						if(week <14){
							start_week = 1;
							end_week = 13;
						}else if(week < 27){
							start_week = 14;
							end_week = 26;
						}else if(week < 40){
							start_week = 27;
							end_week = 39;
						}else{
							start_week = 40;
							end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
						}
						
						c.add(Calendar.WEEK_OF_YEAR, end_week-start_week);
						c.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
						
						String end;
						// When the final Saturday falls in January or February (MONTH 0 or 1), the
						// previous year goes into the end key.
						if(c.get(Calendar.MONTH)<=1)
							end = String.format("%d-%02d", c.get(Calendar.YEAR)-1,c.get(Calendar.WEEK_OF_YEAR)-1);
						else
							end = String.format("%d-%02d",  c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
						
						
						Logger.log("Next btn - start:"+ start + "  end:" + end);
						loadDataQuartor(start, end);
					}
				}
			}
		});
		
		// Steps back one period; it does nothing while isPrevBtn is false.
		btn_prev= (ImageView)parentView.findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(isPrevBtn){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press","Sleeping_Stat_Prev", getActivity());
					if(tabSelected ==1){
						Calendar c = Calendar.getInstance();
						c.setFirstDayOfWeek(Calendar.SUNDAY);
						c.setTime(startDate);
						c.add(Calendar.WEEK_OF_YEAR,-1);
						startDate = c.getTime();
						String start = sdf.format(c.getTime());
						
						c.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
						String end = sdf.format(c.getTime());
						loadData(start, end);
					}else if(tabSelected ==2){
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						c.add(Calendar.MONTH,-1);
						startDate = c.getTime();
						String start = sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
						String end = sdf.format(c.getTime());
						loadData(start, end);
					}else{
						
						// One day before the quarter's first Sunday is the Saturday that ends the
						// previous quarter, and that day gives the end key.
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						c.add(Calendar.DAY_OF_YEAR, -1);
						
						String end;
						if(c.get(Calendar.MONTH)<=1)
							end = String.format("%d-%02d", c.get(Calendar.YEAR)-1,c.get(Calendar.WEEK_OF_YEAR)-1);
						else
							end = String.format("%d-%02d",  c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
						
						// Moving back by the quarter length and snapping to Sunday reaches the
						// previous quarter's first week. For example, startDate in week 27 minus
						// one day is week 26, in quarter 14 to 26, and minus 12 weeks is week 14.
						int week =c.get(Calendar.WEEK_OF_YEAR);
						int start_week , end_week;
						if(week <14){
							start_week = 1;
							end_week = 13;
						}else if(week < 27){
							start_week = 14;
							end_week = 26;
						}else if(week < 40){
							start_week = 27;
							end_week = 39;
						}else{
							start_week = 40;
							end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
						}
						c.add(Calendar.WEEK_OF_YEAR, -(end_week-start_week));
						c.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
						
						startDate = c.getTime(); 
						String start;
						if(c.get(Calendar.MONTH)>=11)
							start = String.format("%d-%02d", c.get(Calendar.YEAR)+1,c.get(Calendar.WEEK_OF_YEAR)-1);
						else
							start =	String.format("%d-%02d",  c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
						
						Logger.log("Prev btn - start:"+ start + "  end:" + end);
						loadDataQuartor(start, end);
					}
				}
			}
		});
		
		try {
			// An empty string from the database means no sleep records exist, so the current time
			// is used as the oldest date.
			String dateOldest = DBManager2.instance().findOldestSleepRecord();
			if(dateOldest.equals("")){
				oldest = new Date();
			}else{
				oldest = sdf.parse(dateOldest);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Initial load for the week tab, with the same Sunday-start, midnight-truncated steps as
		// the week branch of the tab listener.
		startDate = new Date() ;
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.setTime(startDate);
    	c.set(Calendar.HOUR_OF_DAY, 0);
    	c.set(Calendar.MINUTE, 0);
    	c.set(Calendar.SECOND, 0);
    	c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
		String start = sdf.format(c.getTime());
		startDate = c.getTime() ;
		now = c.getTime();
		c.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
		String end = sdf.format(c.getTime());
		Logger.log("start:"+ start + "  End:" + end);
		loadData(start, end);
		return parentView;
	}

	/**
	 * Turns one record per day or week into a bar entry and x label, averages the totals over
	 * non-zero entries, fills the headers for the current tab and updates the nav buttons. The
	 * list must be non-empty, because get(0) and get(i - 1) are read after the loop.
	 */
	@SuppressWarnings("deprecation")
	public void buildChart(List<SleepDateRecord> sleepReport){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		int turns =0;
		float qualitySleep =0;
		float qua_Sleep;
		float sleepHour =0;
		float sleep;
		int n=0;
		int i;
		
		for(i =0; i<sleepReport.size();i++){
			SleepDateRecord report = sleepReport.get(i);
			xVals.add((new StringBuilder()).append(report.getDate()).toString());
			
			qua_Sleep = report.getQualitySleepHour();
			sleep = report.getHour();
			report.getQualitySleep();
			// A zero-hour entry keeps its x slot as an empty bar but is not counted in n, so days
			// with no sleep do not pull the averages down.
			if(sleep==0){
				yVals.add(new BarEntry(new float[]{0f,0f},i));
			}else{
				// Stack order is hours that are not quality sleep, then quality hours, so the
				// bar's total height equals getHour.
				yVals.add(new BarEntry(new float[]{report.getHour() -report.getQualitySleepHour(),report.getQualitySleepHour()},i));
				n++;
			}
			Logger.log("Month "+ report.getMonth() +" turn "+ report.getTurn() + " Hour "+report.getHour()+" QualitySleepHour "+report.getQualitySleepHour()+" sleepRate "+ report.getQualitySleep());
			turns =turns + report.getTurn();
			qualitySleep =qualitySleep + qua_Sleep;
			sleepHour =sleepHour + sleep;
			if(report.getHour()>maxSleepHour){
				maxSleepHour = report.getHour();
			}
		}
		if(n!=0){
			// For example, 30 turns over 4 counted nights shows "7.5".
			tv_turnValue.setText(String.format("%.1f", 1.0*turns/n ));
			float roundedQualitySleep = Math.round(100000.0f*qualitySleep)/100000.0f;
			float roundedSleepHour = Math.round(100000.0f*sleepHour)/100000.0f;
			float quaSleep = (qualitySleep/n);
			// Converts the fractional hour to whole minutes by truncation; for example 7.75 gives
			// 07:45, and 7.999 gives 07:59.
			int min1 = (int)((quaSleep- (int)quaSleep)*10000/10000.0*60);

			String quaSleepTime = String.format("%02d:%02d", (int)quaSleep,min1);
			tv_qualitySleep.setText(quaSleepTime  +"");
			
			
			float sleepHr = sleepHour/n;
			int min2 = (int)((sleepHr- (int)sleepHr)*10000/10000.0*60);
			String sleepTime = String.format("%02d:%02d", (int)sleepHr,min2);
			tv_sleepHour.setText(sleepTime);
		}else{
			tv_turnValue.setText("0");
			tv_qualitySleep.setText("00:00");
			tv_sleepHour.setText("00:00");
		}
			
		String startDay="", endDay="";
		String month_text = getResources().getString(R.string.actionbar_month);
		String day_text = getResources().getString(R.string.day);

		SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM");
		SimpleDateFormat mFormat = new SimpleDateFormat("MMMM");
		SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat toMonth = new SimpleDateFormat("MM");
		// i equals the list size after the loop, so i - 1 is the last record. Numeric parts are
		// joined without zero padding, which SimpleDateFormat still parses.
		if(tabSelected==1){
			if(LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())){
				try {
					startDay = sdFormat.format(toDate.parse(sleepReport.get(0).getYear()+"-"+sleepReport.get(0).getMonth()+"-"+sleepReport.get(0).getDate()));
					endDay = sdFormat.format(toDate.parse(sleepReport.get(i-1).getYear()+"-"+sleepReport.get(i-1).getMonth()+"-"+sleepReport.get(i-1).getDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				startDay = sleepReport.get(0).getMonth()+month_text+sleepReport.get(0).getDate()+day_text;
				endDay =sleepReport.get(i-1).getMonth()+month_text+sleepReport.get(i-1).getDate()+day_text;
			}
			tv_dayInfo.setText(startDay+ " - "+ endDay);
			tv_day2day.setText(startDay+ " - "+ endDay);
		}else if(tabSelected==2){
			if(LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())){
				try {
					// Parses the month number with "MM" and formats it with "MMMM" to show the
					// month's full name.
					tv_day2day.setText(mFormat.format(toMonth.parse(sleepReport.get(0).getMonth()+"")));
					tv_dayInfo.setText(mFormat.format(toMonth.parse(sleepReport.get(0).getMonth()+"")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				tv_dayInfo.setText(sleepReport.get(0).getMonth()+month_text);
				tv_day2day.setText(sleepReport.get(0).getMonth()+month_text);
			}
		}else{
			// In the quarter view each record's getDate holds a week number, so the header shows
			// the first and last week.
			if(LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())){
				tv_dayInfo.setText(sleepReport.get(0).getYear()+ " Week "+ sleepReport.get(0).getDate()+" - " + "Week " + sleepReport.get(i-1).getDate());
				tv_day2day.setText(sleepReport.get(0).getYear()+ " Week "+ sleepReport.get(0).getDate()+" - " + "Week " + sleepReport.get(i-1).getDate());
			}else{
				tv_dayInfo.setText(
						sleepReport.get(0).getYear()+getResources().getString(R.string.wristband_setting_sync_date_year)+" "+
						sleepReport.get(0).getDate()+getResources().getString(R.string.week_title)+" - "+
						sleepReport.get(i-1).getDate()+getResources().getString(R.string.week_title)
						);
				
				tv_day2day.setText(
						sleepReport.get(0).getYear()+getResources().getString(R.string.wristband_setting_sync_date_year)+" "+
						sleepReport.get(0).getDate()+getResources().getString(R.string.week_title)+" - "+
						sleepReport.get(i-1).getDate()+getResources().getString(R.string.week_title)
						);
			}
		}
		

		BarDataSet dataSet = new BarDataSet(yVals,"DataSet");

		dataSet.setBarSpacePercent((float) (35));
		// The two colors map in order to the two stacked values: the first color to non-quality
		// hours, the second to quality hours.
		ArrayList<Integer> c = new ArrayList<Integer>();
		c.add(getResources().getColor(R.color.sleeping_red));
		c.add(getResources().getColor(R.color.sleeping_blue));
		dataSet.setColors(c);

		BarData datas = new BarData(xVals, dataSet);
		
		// The limit line is drawn in a transparent color, so nothing shows where it sits.
		LimitLine ll1 = new LimitLine(10f);
		ll1.setLineColor(Color.TRANSPARENT);
		
		datas.addLimitLine(ll1);
		chart.setData(datas);
		
		MyMarkerView2 mv = new MyMarkerView2(getActivity().getApplicationContext(), R.layout.custom_marker_view,"",dataSet);

	  // Offsets the marker by half its width to the left and its full height up, so it sits
	  // centred above the touched bar.
	  mv.setOffsets(-mv.getMeasuredWidth() * 1 / 2,- mv.getMeasuredHeight());
	  chart.setMarkerView(mv);
		chart.setDrawYValues(false);
		
		chart.invalidate();
		
		// Compares against oldest, so prev is enabled only while the shown period starts after the
		// oldest record.
		if(startDate.after(oldest)){
			if(!isPrevBtn){
				isPrevBtn = true;
				btn_prev.setImageResource(R.drawable.walkstat_prev_btn);
			}
		}else{
			isPrevBtn = false;
			btn_prev.setImageResource(R.drawable.walkstat_prev_btn_dim);
		}
		
		// Next is disabled once startDate reaches or passes now.
		if(!startDate.before(now)){
			isNextBtn = false;
			btn_next.setImageResource(R.drawable.walkstat_next_dim_btn);
		}else{
			if(!isNextBtn){
				isNextBtn = true;
				btn_next.setImageResource(R.drawable.walkstat_next_btn);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void loadData(String start , String end){
		List<SleepInfo> list = DBManager2.instance().findSleepDaily(start, end);
		List<SleepDateRecord> dataList = new ArrayList<SleepDateRecord>();
		
		Calendar c = Calendar.getInstance();
		// The walk starts from startDate rather than the start string; both are the same day,
		// since callers format start from startDate.
		c.setTime(startDate);
		
		Date endDate = null;
		try {
			endDate = sdf.parse(end);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// With no result every day gets a zero record, so buildChart still gets a full, non-empty
		// period.
		if(list == null){
			list = new ArrayList<SleepInfo>();
			
			Logger.log("END:"+sdf.format(endDate));
			while(!c.getTime().after(endDate)){
				int[] date = split2int(sdf.format(c.getTime()));
				Logger.log(date[0]+"+ " + date[1]+"+ " + date[2]+"+ " + tabSelected);
				SleepDateRecord record = new SleepDateRecord(date[0], date[1] , date[2],0,0,0,0);
				dataList.add(record);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}else{
			for(SleepInfo s : list){
				Date s_date = null;
				Logger.log(s.getTime()+ " "+s.getQualitySleep() + " "+s.getQualitySleepHour());

				try {
					s_date = sdf.parse(s.getTime());
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				// Inserts zero days up to the record's date. This relies on ascending dates: a
				// record dated on or before the cursor is placed on the cursor day.
				while(c.getTime().before(s_date)){
					int[] date = split2int(sdf.format(c.getTime()));
					Logger.log(date[0]+"+ " + date[1]+"+ " + date[2]+"+ " + tabSelected);
					SleepDateRecord record = new SleepDateRecord(date[0], date[1] , date[2],0,0,0,0);
					dataList.add(record);
					c.add(Calendar.DAY_OF_MONTH, 1);
				}

				int[] date = split2int(sdf.format(c.getTime()));
				SleepDateRecord record = new SleepDateRecord(date[0], date[1] , date[2],s.getTurns().intValue(),s.getInbedDuration().floatValue(),s.getQualitySleep().floatValue(),s.getQualitySleepHour().floatValue());
				dataList.add(record);
				c.add(Calendar.DAY_OF_MONTH, 1);

			}
			// Pads the remaining days through the end date, inclusive.
			while(!c.getTime().after(endDate)){
				int[] date = split2int(sdf.format(c.getTime()));
				Logger.log(date[0]+"+ " + date[1]+"+ " + date[2]+"+ " + tabSelected);
				SleepDateRecord record = new SleepDateRecord(date[0], date[1] , date[2],0,0,0,0);
				dataList.add(record);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		buildChart(dataList);
	}
	
	/**
	 * Builds one record per week for the quarter around startDate. It fills the weeks without data
	 * with zeros, from the quarter's first week through its last week.
	 */
	public void loadDataQuartor(String start , String end){
		List<SleepInfo> list = DBManager2.instance().findSleepDailyQuartor(start, end);
		List<SleepDateRecord> dataList = new ArrayList<SleepDateRecord>();
		
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		
		try {
			sdf.parse(end);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Quarters are week ranges 1-13, 14-26, 27-39 and 40 to the last week of the year
		int week =c.get(Calendar.WEEK_OF_YEAR);
		int start_week , end_week;
		if(week <14){
			start_week = 1;
			end_week = 13;
		}else if(week < 27){
			start_week = 14;
			end_week = 26;
		}else if(week < 40){
			start_week = 27;
			end_week = 39;
		}else{
			start_week = 40;
			end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
		}
		
		// If startDate is outside January but falls in week 1, it is the end of December, so week
		// 1 is counted in the next year.
		int year = c.get(Calendar.YEAR);
		if(c.get(Calendar.MONTH)!=0)
			if(start_week==1)
				year++;
		
		if(list == null){
			list = new ArrayList<SleepInfo>();
			for(int i=start_week;i<=end_week;i++){
				SleepDateRecord record = new SleepDateRecord(year, i,0,0,0,0);
				dataList.add(record);
			}
		}else{
			for(SleepInfo s : list){
				int[] date = split2int(s.getTime());
				// Keys store the week minus one, as built by the callers, so 1 is added back to
				// get the week number used for padding and labels.
				SleepDateRecord record = new SleepDateRecord(date[0], date[1]+1 , s.getTurns().intValue(),s.getInbedDuration().floatValue(),s.getQualitySleep().floatValue(),s.getQualitySleepHour().floatValue());

				// Pads the weeks before this record's week, then start_week moves past it. The
				// list must be in ascending week order, or records are appended without padding.
				for(;start_week < record.getDate();start_week++){
					SleepDateRecord dummy = new SleepDateRecord(year, start_week,0,0,0,0);
					dataList.add(dummy);
				}
				
				dataList.add(record);
				start_week++;
			}
			// Pads the weeks after the last returned record up to end_week.
			for(int i =start_week;i<=end_week;i++){
				SleepDateRecord record = new SleepDateRecord(year, i,0,0,0,0);
				dataList.add(record);
			}
		}
		buildChart(dataList);
	}
	
	/**
	 * Splits on '-' and parses each part, so "yyyy-MM-dd" gives three ints and a "year-week" key
	 * gives two. A non-numeric part throws NumberFormatException.
	 */
	public int[] split2int(String date) {
	    String[] p = date.split("-");
	    int[] output = new int[p.length];
	    for (int i = 0; i < output.length; i++) {
	        output[i] = Integer.parseInt(p[i]);
	    }

	    return output;
	}
	
	@Override
	public void onStart() {
		// Reports a screen view for the statistics screen each time the fragment starts.
		super.onStart();
		CGAConstant.setCountlyAndScreen("Sleeping_Statistic", getActivity());
	}
}
