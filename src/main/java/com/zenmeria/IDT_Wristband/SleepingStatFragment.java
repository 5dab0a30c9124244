/*
 * Shows stored sleep history as a stacked bar chart with weekly, monthly and quarterly views, plus
 * average turns, quality-sleep time and sleep time for the period shown. onCreateView wires the
 * tabs, the back button and the previous/next arrows, then loads the current Sunday-to-Saturday
 * week. Each tab or arrow click works out a period from the shared startDate field and calls
 * loadData (day strings) or loadDataQuartor (year-week strings). Both loaders turn database rows
 * into one SleepDateRecord per day or week, fill gaps with zero records and pass the list to
 * buildChart. buildChart fills the text views and the chart, then enables or dims the arrows by
 * comparing startDate with oldest and now.
 */
package com.zenmeria.IDT_Wristband;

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
import com.github.mikephil.charting.utils.YLabels;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepingStatFragment extends BaseFragment {

	private View parentView;
	private ImageView weekTab, monthTab, seasonTab;
	private TextView  tv_day2day, tv_dayInfo;
	private TextView tv_turnValue, tv_qualitySleep, tv_sleepHour;
	private TextView tv_avg_info;
	private BarChart chart;

	private ImageView btn_next, btn_prev;
	private ReportType selectedReportType = ReportType.TYPE_WEEKLY;
	/**
	 * Day format shared by the daily queries, the parsing of record dates and of the oldest
	 * record, and the day-filling loops in loadData.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Date selectedDate;
	/**
	 * Midnight on the first day of the period on screen. Every arrow click steps from it, and both
	 * loaders start their calendar walk here, so it must be set before loadData or loadDataQuartor
	 * runs.
	 */
	private Date startDate;
	/**
	 * Day of the oldest stored sleep record, or the moment of creation when none exists. The
	 * previous arrow stays dim once startDate is not after it.
	 */
	private Date oldest;
	/**
	 * Start of the period that contains today. It is set together with startDate on creation and
	 * on each tab click, and the next arrow is dimmed once startDate reaches it.
	 */
	private Date now;
	private int current;
	/**
	 * Enabled state of the arrows. Their click handlers do nothing while these are false, and only
	 * buildChart changes them.
	 */
	private boolean isPrevBtn, isNextBtn;

	/**
	 * 1 is week and 2 is month. The arrow handlers and buildChart treat any other value as the
	 * quarter view, which the tab listener sets as 3.
	 */
	private int tabSelected;
	/**
	 * Largest daily sleep hours seen by buildChart. It is only ever raised and is never reset
	 * between rebuilds.
	 */
	float maxSleepHour = 0;
	/**
	 * Builds the view, attaches every listener and configures the chart, then reads the oldest
	 * record and loads the current week. The oldest lookup has to come before the first loadData,
	 * because buildChart compares startDate with oldest.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.sleeping_stat_fragment, container, false);

		selectedDate = new Date();
		tabSelected = 1;
		
		ImageView back = (ImageView) parentView.findViewById(R.id.stat_back_btn);
		// Enlarges the back arrow's hit area inside the container before its listener is attached.
		MyUtilities.expandTouchArea(container, back, 20);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment may already be detached when the click arrives; getActivity() is
				// then null and nothing is popped.
				if (getActivity() != null) {
					getActivity().getFragmentManager().popBackStack();
				}
			}
		});
		
		weekTab =(ImageView) parentView.findViewById(R.id.week); 
		monthTab= (ImageView) parentView.findViewById(R.id.month);
		seasonTab=(ImageView) parentView.findViewById(R.id.season);
		tv_day2day= (TextView) parentView.findViewById(R.id.day2day);
		tv_dayInfo= (TextView) parentView.findViewById(R.id.date_info) ;
		
		tv_turnValue= (TextView) parentView.findViewById(R.id.sleep_move_value) ;
		tv_qualitySleep= (TextView) parentView.findViewById(R.id.hi_qua_sleep_value) ;
		tv_sleepHour= (TextView) parentView.findViewById(R.id.sleep_hour_value) ;
		
		tv_avg_info = (TextView) parentView.findViewById(R.id.avg_info);
		
		// Highlighted and plain tab backgrounds. Each branch below gives the clicked tab the
		// highlighted one and the other two the plain one.
		final int press = R.drawable.community_tab_green2;
		final int unpress = R.drawable.community_tab;
		// One listener serves all three tabs and tells them apart by view identity. Each branch
		// resets startDate and now to the start of the period containing today and reloads, so
		// switching tabs always returns to the current period.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v==weekTab){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Past_Week", getActivity());
					weekTab.setImageResource(press);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(unpress);
					tabSelected = 1;
					selectedReportType = ReportType.TYPE_WEEKLY;
					tv_avg_info.setText(getResources().getString(R.string.weekly_avg));
					startDate=new Date();
			        
					Calendar c = Calendar.getInstance();
			        c.setTime(startDate);
			        c.set(Calendar.HOUR_OF_DAY, 0);
			        c.set(Calendar.MINUTE, 0);
			        c.set(Calendar.SECOND, 0);
			        c.set(Calendar.MILLISECOND, 0);
			        // Sunday is made the first day before the move to Sunday, which keeps the move
			        // inside the week that holds today. With a Monday-first default, setting
			        // Sunday would jump forward to the following Sunday, and the Saturday set
			        // below would no longer be six days later.
			        c.setFirstDayOfWeek(Calendar.SUNDAY);
			        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			        String start=sdf.format(c.getTime());
			        
			        startDate = c.getTime();
			        now = c.getTime();
			        
			        // The same calendar moved to Saturday of that week gives the inclusive end
			        // day, so the query spans seven days.
			        c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			        String end=sdf.format(c.getTime());
			        loadData(start,end);
				} else if(v==monthTab){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Past_1_Month", getActivity());
					weekTab.setImageResource(unpress);
					monthTab.setImageResource(press);
					seasonTab.setImageResource(unpress);
					tabSelected = 2;
					selectedReportType = ReportType.TYPE_MONTHLY;
					tv_avg_info.setText(getResources().getString(R.string.monthly_avg));
					startDate=new Date();
			        
					Calendar c = Calendar.getInstance();
			        c.setTime(startDate);
			        c.set(Calendar.HOUR_OF_DAY, 0);
			        c.set(Calendar.MINUTE, 0);
			        c.set(Calendar.SECOND, 0);
			        c.set(Calendar.MILLISECOND, 0);
			        // Day 1 of this month is the period start. getActualMaximum below gives the
			        // month's real last day, e.g. 28 for February in a non-leap year or 31 for
			        // March.
			        c.set(Calendar.DATE, 1);
			        
			        String start=sdf.format(c.getTime());
			        startDate = c.getTime();
			       
			        now = c.getTime();
			        
			        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			        String end=sdf.format(c.getTime());
			        
			        Logger.log("start:"+start+"  End:"+end);
			        
			        loadData(start,end);
				} else if(v==seasonTab){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Past_3_Month", getActivity());
					weekTab.setImageResource(unpress);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(press);
					tabSelected = 3;	
					selectedReportType = ReportType.TYPE_QUARTER;
					tv_avg_info.setText(getResources().getString(R.string.quarterly_avg));
					startDate=new Date();
					Calendar c = Calendar.getInstance();
			        c.setTime(startDate);
			        c.set(Calendar.HOUR_OF_DAY, 0);
			        c.set(Calendar.MINUTE, 0);
			        c.set(Calendar.SECOND, 0);
			        c.set(Calendar.MILLISECOND, 0);
			        
			        // Buckets the Calendar week number into quarters of weeks 1-13, 14-26, 27-39,
			        // and 40 up to the year's last week as getActualMaximum reports it. For week
			        // 20 the quarter runs from week 14 to 26.
			        int week = c.get(Calendar.WEEK_OF_YEAR);
			        int start_week = 1;
			        int end_week = 1;
			        if(week<14){
			        	start_week = 1;
			        	end_week = 13;
			        } else if(week<27){
			        	start_week = 14;
			        	end_week = 26;
			        }  else if(week<40){
			        	start_week = 27;
			        	end_week = 39;
			        } else {
			        	start_week = 40;
			        	end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
			        }
			        
			        // Moves to the Sunday of the quarter's first week; startDate and now both take
			        // this day.
			        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			        c.set(Calendar.WEEK_OF_YEAR, start_week);
			        // Query strings hold the year and a zero-based week, so week 14 becomes
			        // "Y-13". When week 1 starts on a Sunday still in December of the previous
			        // year, the month is 11 and the year is bumped, giving "(Y+1)-00".
			        String start=String.format("%d-%02d", c.get(Calendar.MONTH)>=11 ? c.get(Calendar.YEAR)+1 : c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
			        startDate = c.getTime();
					 
			        now = c.getTime();

			        Logger.log("quortor start:"+start+" "+start_week);
			        // Adding end_week minus start_week weeks (12 for a 13-week quarter) reaches
			        // the last week. Its Saturday is the end, formatted the same zero-based way.
			        c.add(Calendar.WEEK_OF_YEAR, end_week-start_week);
			        c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			        String end=String.format("%d-%02d", c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
			        Logger.log("quortor start:"+start+"  End:"+end+" "+end_week);
			        loadDataQuartor(start, end);
				}
				
			}
			
		};
		weekTab.setOnClickListener(listener);
		monthTab.setOnClickListener(listener);
		seasonTab.setOnClickListener(listener);

					
        
        // Bar chart setup. Touch highlighting stays on so a bar can show the marker, while pinch,
        // drag-scale and double-tap zoom and the legend are turned off.
        chart = (BarChart) parentView.findViewById(R.id.chart);
        chart.setSleep(true);
        chart.setDrawYValues(true);
        chart.setDescription("");
        chart.setMaxVisibleValueCount(7);
        chart.setTouchEnabled(true);
        chart.setHighlightEnabled(true);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);
        
        chart.setDragScaleEnabled(false);
        
        chart.setDrawLegend(false);
        
        chart.setDoubleTapToZoomEnabled(false);

        chart.setUnit(getResources().getString(R.string.sleeping_hour_2));
        XLabels xLabels = chart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);;
        xLabels.setCenterXLabelText(true);
        YLabels yLabels = chart.getYLabels();
        yLabels.setPosition(YLabels.YLabelPosition.LEFT);
        chart.setDrawVerticalGrid(false);
        chart.setValueTextSize(10);
        chart.setDrawBorder(true);
        chart.setDrawYValues(false);
       
        chart.setDrawBarShadow(false);
        chart.setDrawYLabels(true);
        
        btn_next = (ImageView) parentView.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while the arrow is dimmed; buildChart clears isNextBtn once startDate
				// has reached now.
				if(isNextBtn){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Stat_Next", getActivity());
					// Week view moves one week forward from the current Sunday and takes Saturday
					// of that week as the end. setFirstDayOfWeek is applied again on this new
					// calendar so the Saturday move stays inside the same Sunday-started week.
					if(tabSelected==1){
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						c.add(Calendar.WEEK_OF_YEAR, 1);
						c.setFirstDayOfWeek(Calendar.SUNDAY);
						startDate = c.getTime();
						String start=sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
						String end=sdf.format(c.getTime());
						loadData(start,end);
					} else if(tabSelected==2){
						// In month view startDate is always day 1, so adding a month lands on day
						// 1 of the next month, and the end is that month's last day.
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						c.add(Calendar.MONTH, 1);
						startDate = c.getTime();
						String start=sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
						String end=sdf.format(c.getTime());
						loadData(start,end);
					} else {
						// Quarter view finds the quarter of the current startDate and jumps to the
						// Sunday that opens the next quarter.
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						int week = c.get(Calendar.WEEK_OF_YEAR);
				        int start_week = 1;
				        int end_week = 1;
				        if(week<14){
				        	start_week = 1;
				        	end_week = 13;
				        } else if(week<27){
				        	start_week = 14;
				        	end_week = 26;
				        }  else if(week<40){
				        	start_week = 27;
				        	end_week = 39;
				        } else {
				        	start_week = 40;
				        	end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
				        }
				        c.add(Calendar.WEEK_OF_YEAR, end_week-start_week);
				        // From the Sunday of start_week, adding end_week-start_week weeks reaches
				        // the Sunday of end_week, and seven more days give the Sunday that opens
				        // the following quarter. For example, week 14 plus 12 weeks is week 26,
				        // and plus 7 days is week 27.
				        c.add(Calendar.DAY_OF_YEAR, 7);
						startDate = c.getTime();
						String start;
						// A start in December is week 1 of the next year, so the year is bumped as
						// in the quarter tab.
						if(c.get(Calendar.MONTH)>=11){
							start=String.format("%d-%02d", c.get(Calendar.YEAR)+1,c.get(Calendar.WEEK_OF_YEAR)-1);
						}else {
							start=String.format("%d-%02d", c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
						}
						
						
						// The quarter is worked out again for the new Sunday, because its end week
						// decides how far away the end lies. From week 40 onward, the next quarter
						// is weeks 1 to 13.
						week = c.get(Calendar.WEEK_OF_YEAR);
				        start_week = 1;
				        end_week = 1;
				        if(week<14){
				        	start_week = 1;
				        	end_week = 13;
				        } else if(week<27){
				        	start_week = 14;
				        	end_week = 26;
				        }  else if(week<40){
				        	start_week = 27;
				        	end_week = 39;
				        } else {
				        	start_week = 40;
				        	end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
				        }
				        c.add(Calendar.WEEK_OF_YEAR, end_week-start_week);
				        String end;
				        c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				        if(c.get(Calendar.MONTH)<=1){
				        	end=String.format("%d-%02d", c.get(Calendar.YEAR)-1,c.get(Calendar.WEEK_OF_YEAR)-1);
				        }else{
				        	end=String.format("%d-%02d", c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
				        }
				        Logger.log("Next btn - start:"+start+"  end:"+end);
						loadDataQuartor(start, end);
					}
				}
			}
		});
		        
		btn_prev = (ImageView) parentView.findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while the arrow is dimmed; buildChart clears isPrevBtn once startDate is
				// no longer after oldest.
				if(isPrevBtn){
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Stat_Prev", getActivity());
					// Week view moves one week back from the current Sunday, with the same steps
					// as the next arrow and a negative count.
					if(tabSelected==1){
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						c.add(Calendar.WEEK_OF_YEAR, -1);
						c.setFirstDayOfWeek(Calendar.SUNDAY);
						startDate = c.getTime();
						String start=sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
						String end=sdf.format(c.getTime());
						loadData(start,end);
					} else if(tabSelected==2){
						// In month view, day 1 minus one month is day 1 of the previous month.
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						c.add(Calendar.MONTH, -1);
						startDate = c.getTime();
						String start=sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
						String end=sdf.format(c.getTime());
						
						loadData(start,end);
					} else {
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						// One day before the current quarter's Sunday is the Saturday that ends
						// the previous quarter, and that day gives the end string. The start is
						// then found by stepping back from that week.
						c.add(Calendar.DAY_OF_YEAR, -1);
						String end;
						
						if(c.get(Calendar.MONTH)<=1){
				        	end=String.format("%d-%02d", c.get(Calendar.YEAR)-1,c.get(Calendar.WEEK_OF_YEAR)-1);
				        }else{
				        	end=String.format("%d-%02d", c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
				        }
						
						int week = c.get(Calendar.WEEK_OF_YEAR);
				        int start_week = 1;
				        int end_week = 1;
				        if(week<14){
				        	start_week = 1;
				        	end_week = 13;
				        } else if(week<27){
				        	start_week = 14;
				        	end_week = 26;
				        }  else if(week<40){
				        	start_week = 27;
				        	end_week = 39;
				        } else {
				        	start_week = 40;
				        	end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
				        }
				        
						// Steps back end_week-start_week weeks to the quarter's first week and
						// moves to its Sunday. Example: a startDate in week 27 gives Saturday of
						// week 26 and the quarter 14-26; going back 12 weeks reaches week 14, so
						// the start is "Y-13" and the end is "Y-25".
						c.add(Calendar.WEEK_OF_YEAR, -(end_week-start_week));
						c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
						startDate = c.getTime();
						String start;
						if(c.get(Calendar.MONTH)>=11){
							start=String.format("%d-%02d", c.get(Calendar.YEAR)+1,c.get(Calendar.WEEK_OF_YEAR)-1);
						}else{
							start=String.format("%d-%02d", c.get(Calendar.YEAR),c.get(Calendar.WEEK_OF_YEAR)-1);
						}
						
						Logger.log("Prev btn - start:"+start+"  end:"+end);
						loadDataQuartor(start, end);
					}
				}
			}
		});

        try {
        	String dateOldest = DBManager2.instance().findOldestSleepRecord();
        	// An empty string means no record exists. oldest then becomes this moment, which this
        	// week's midnight startDate never passes, so the previous arrow starts dimmed.
        	if(dateOldest.equals("")){
        		oldest = new Date();
        	} else {
                oldest = sdf.parse(dateOldest);
        	}
        	} catch (ParseException e) {
            e.printStackTrace();
        }
        
        // The initial view matches the week tab: Sunday to Saturday of the current week. now
        // equals that Sunday, so the next arrow starts dimmed.
        startDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String start=sdf.format(c.getTime());
        startDate = c.getTime();
        now = c.getTime();
        c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        String end=sdf.format(c.getTime());
        
        
        Logger.log("start:"+start+"  End:"+end);
        loadData(start,end);
        
        return parentView;
    }
	
	/**
	 * Takes one record per day or week in display order. The list must not be empty, because the
	 * period labels read its first and last entries. Sums the values, averages them over entries
	 * with nonzero hours, writes the labels for the active tab, then redraws the chart and sets
	 * the arrow states.
	 */
	public void buildChart(List<SleepDateRecord> sleepReport){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

		
		int turns = 0;
		float qualitySleep = 0, sleepHour = 0;
		int size =0;
		int i =0;
		// i is declared outside the loop so that, after it, i-1 indexes the last record for the
		// labels.
		for(i = 0; i < sleepReport.size(); i++) {
			SleepDateRecord report = sleepReport.get(i);
			xVals.add(""+report.getDate());
			float y1 = report.getQualitySleepHour();
			float y2 = report.getHour();
			float y3 = report.getQualitySleep();
			
			
			// Days with no sleep hours get an empty stack and are left out of size, so they do not
			// pull the averages down.
			if(y2 == 0f){
				yVals.add(new BarEntry(new float[]{0f,0f}, i));
			} else {
				// Each bar has two stacked segments: hours outside quality sleep at the bottom and
				// quality hours on top, so the bar height is the total hours.
				yVals.add(new BarEntry(new float[]{
						report.getHour()-report.getQualitySleepHour(),
						report.getQualitySleepHour()}, i));
				size ++;
			}
			
			
			Logger.log("Month "+report.getMonth()+" turn "+report.getTurn()+" Hour "+report.getHour()+" QualitySleepHour "+report.getQualitySleepHour()+" sleepRate "+report.getQualitySleep());
			
			// Zero-hour entries are still added here, but the gap records built by the loaders
			// carry zeros, so the sums do not change.
			turns+=report.getTurn();
			qualitySleep+=y1;
			sleepHour+=y2;
			if(report.getHour()>maxSleepHour){
				maxSleepHour = report.getHour();
			}
		}
		
		// Averages divide by the number of days or weeks that had sleep. When there are none,
		// fixed zero texts are shown instead of dividing by zero.
		if(size!=0){
			tv_turnValue.setText(String.format("%.1f", turns*1.0/size));
			
			float quaSleep = qualitySleep/size;
			// Quality time is rounded to whole minutes: 7.999 hours is 479.94 minutes, rounded to
			// 480, shown as "08:00".
			long quaMinutes = Math.round(quaSleep*60);
			String quaSleepTime = String.format("%02d:%02d", quaMinutes/60, quaMinutes%60);
			
			tv_qualitySleep.setText(""+quaSleepTime+"");
			
			float sleepHr = sleepHour/size;
			// Sleep time is truncated rather than rounded: 7.99 hours gives hour 7, and 479.4 % 60
			// = 59.4 is cut to 59, so the text is "07:59".
			String sleepTime = String.format("%02d:%02d", (int)(sleepHr), (int)((sleepHr*60) % 60));
			tv_sleepHour.setText(sleepTime);
		} else {
			tv_turnValue.setText("0");
			tv_qualitySleep.setText("00:00");
			tv_sleepHour.setText("00:00");
		}
		
		String startDay = "", endDay = "";
		String month_text = getResources().getString(R.string.actionbar_month);
		String day_text = getResources().getString(R.string.day);
		SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM");
		SimpleDateFormat mFormat = new SimpleDateFormat("MMMM");
		SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat toMonth = new SimpleDateFormat("MM");
		// Week label. English builds "d MMM" from the first and last records, e.g. "3 Mar - 9
		// Mar"; other languages join the month and day numbers with localized unit words.
		if(tabSelected==1){
			
			if(LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())){
				try {
					startDay = sdFormat.format(toDate.parse(sleepReport.get(0).getYear()+"-"+sleepReport.get(0).getMonth()+"-"+ sleepReport.get(0).getDate()));
					endDay = sdFormat.format(toDate.parse(sleepReport.get(i-1).getYear()+"-"+sleepReport.get(i-1).getMonth()+"-"+ sleepReport.get(i-1).getDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
						
				startDay = sleepReport.get(0).getMonth()+month_text+ sleepReport.get(0).getDate()+day_text;
				endDay = sleepReport.get(i-1).getMonth()+month_text+sleepReport.get(i-1).getDate()+day_text;
				
			}
			tv_dayInfo.setText(startDay+" - "+endDay);
			tv_day2day.setText(startDay+" - "+endDay);

		}else if(tabSelected==2){
			
			if(LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())){
				try {
					// The month number alone is parsed with "MM" and printed as the full month
					// name.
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
			
			// The quarter label uses the first record's year and the first and last week numbers
			// read through getDate().
			if(LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())){
				tv_dayInfo.setText(sleepReport.get(0).getYear()+" Week "+ sleepReport.get(0).getDate()+" - Week "+sleepReport.get(i-1).getDate());
				tv_day2day.setText(sleepReport.get(0).getYear()+" Week "+ sleepReport.get(0).getDate()+" - Week"+sleepReport.get(i-1).getDate());
			}else{
				tv_dayInfo.setText(sleepReport.get(0).getYear()+getResources().getString(R.string.wristband_setting_sync_date_year)+" "+ sleepReport.get(0).getDate()+getResources().getString(R.string.week_title)+" - "+sleepReport.get(i-1).getDate()+getResources().getString(R.string.week_title));
				tv_day2day.setText(sleepReport.get(0).getYear()+getResources().getString(R.string.wristband_setting_sync_date_year)+" "+ sleepReport.get(0).getDate()+getResources().getString(R.string.week_title)+" - "+sleepReport.get(i-1).getDate()+getResources().getString(R.string.week_title));
			}
			
			
		}
		// 35 percent of each slot is left as space between bars.
		BarDataSet dataSet = new BarDataSet(yVals, "DataSet");
		dataSet.setBarSpacePercent(35f);
		ArrayList<Integer> c = new ArrayList<Integer>();
		// Colors follow the stack order: the first (non-quality) segment is red and the quality
		// segment is blue.
		c.add(getResources().getColor(R.color.sleeping_red));
		c.add(getResources().getColor(R.color.sleeping_blue));

		dataSet.setColors(c);
		 
		BarData datas = new BarData(xVals, dataSet);
		
		// A limit line at 10 is given a transparent color, so nothing visible is drawn for it.
		LimitLine ll1 = new LimitLine(10f);
		ll1.setLineColor(android.graphics.Color.TRANSPARENT);
		datas.addLimitLine(ll1);
		
		chart.setData(datas);
		
		// The marker is offset left by half its width and up by its full height, so it sits
		// centered above the touched bar. This needs the fragment to be attached, because it reads
		// the activity's context.
		MyMarkerView2 mv = new MyMarkerView2(getActivity().getApplicationContext(), R.layout.custom_marker_view, "", dataSet);
		// set the marker to the chart
		mv.setOffsets(-mv.getMeasuredWidth() * 1 / 2, -mv.getMeasuredHeight());
		chart.setMarkerView(mv);
		chart.setDrawYValues(false);
		chart.invalidate();
		
		// The previous arrow is enabled while the period shown starts after the oldest record's
		// day. Its image is swapped only on a change to enabled, while the dim image is set every
		// time.
		if(startDate.after(oldest)){
			if(!isPrevBtn){
				isPrevBtn = true;
				btn_prev.setImageResource(R.drawable.walkstat_prev_btn);
			}
		} else {
			isPrevBtn = false;
			btn_prev.setImageResource(R.drawable.walkstat_prev_btn_dim);
		}
		
		// The next arrow is dimmed once startDate is at or past now, the start of the period
		// containing today.
		if(!startDate.before(now)){
			isNextBtn = false;
			btn_next.setImageResource(R.drawable.walkstat_next_dim_btn);
		} else {
			if(!isNextBtn){
				isNextBtn = true;
				btn_next.setImageResource(R.drawable.walkstat_next_btn);
			}
		}
		
	}
	

	
	/**
	 * Queries daily rows from start to end and walks a calendar from startDate to end one day at a
	 * time, so the result holds exactly one record per day. It relies on rows arriving in
	 * ascending date order within the range. Example: a week with rows on Tuesday and Thursday
	 * yields empty Sunday and Monday, Tuesday's data, empty Wednesday, Thursday's data, and empty
	 * Friday and Saturday, seven entries in all.
	 */
	public void loadData(String start, String end){
		 List<SleepInfo> list =  DBManager2.instance().findSleepDaily(start,end);
		 List<SleepDateRecord> dataList = new ArrayList<SleepDateRecord>();
		 Calendar c = Calendar.getInstance();
		 c.setTime(startDate);
		 
		 Date endDate = null;;
		 
		try {
			endDate = sdf.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		 if(list!=null){
			 
			 for(SleepInfo s:list){
				 Date s_date=null;
				 Logger.log(""+s.getTime()+" "+s.getQualitySleep()+" "+s.getQualitySleepHour());
					try {
						s_date = sdf.parse(s.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Fill the days without a record with empty entries
					while(c.getTime().before(s_date)){
						int[] date = split2int(sdf.format(c.getTime()));
						Logger.log(""+date[0]+"+ "+date[1]+"+ "+date[2]+"+ "+tabSelected);
						SleepDateRecord record = new SleepDateRecord(date[0], date[1], date[2], 0, 0f, 0f, 0f);
						dataList.add(record);
						c.add(Calendar.DAY_OF_MONTH, 1);
					}
					// The record is stamped with the walking calendar's day, which equals the
					// row's date after the gap loop when rows are ascending and within range.
					int[] date = split2int(sdf.format(c.getTime()));
					SleepDateRecord record = new SleepDateRecord(date[0], date[1], date[2], s.getTurns().intValue(), s.getInbedDuration().floatValue(), s.getQualitySleep().floatValue(), s.getQualitySleepHour().floatValue());
					dataList.add(record);
					c.add(Calendar.DAY_OF_MONTH, 1);
			 }
			 
			 
			 // Days after the last row, up to and including the end day, are filled with empty
			 // records.
			 while(!c.getTime().after(endDate)){
					int[] date = split2int(sdf.format(c.getTime()));
					Logger.log(""+date[0]+"+ "+date[1]+"+ "+date[2]+"+ "+tabSelected);
					SleepDateRecord record = new SleepDateRecord(date[0], date[1], date[2], 0, 0f, 0f, 0f);
					dataList.add(record);
					c.add(Calendar.DAY_OF_MONTH, 1);
				}
			 
			 
	     } else {
	    	// With no result at all, every day from startDate to end becomes an empty record.
	    	list = new ArrayList<SleepInfo>();
	    	Logger.log("END:"+sdf.format(endDate));
	    	while(!c.getTime().after(endDate)){
				int[] date = split2int(sdf.format(c.getTime()));
				Logger.log(""+date[0]+"+ "+date[1]+"+ "+date[2]+"+ "+tabSelected);
				SleepDateRecord record = new SleepDateRecord(date[0], date[1], date[2], 0, 0f, 0f, 0f);
				dataList.add(record);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
	     }
		
		 

		 buildChart(dataList);
		 
	 }
	
	/**
	 * Does the same filling as loadData but per week. Rows are keyed by year and zero-based week,
	 * and the walk runs from the first to the last week of the quarter containing startDate,
	 * giving one record per week.
	 */
	public void loadDataQuartor(String start, String end){
		 List<SleepInfo> list =  DBManager2.instance().findSleepDailyQuartor(start,end);
		 List<SleepDateRecord> dataList = new ArrayList<SleepDateRecord>();
		 Calendar c = Calendar.getInstance();
		 c.setTime(startDate);
		 
		 Date endDate = null;;
		 
		try {
			endDate = sdf.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The quarter is taken from startDate's week, not from the start string.
		int week = c.get(Calendar.WEEK_OF_YEAR);
        int start_week = 1;
        int end_week = 1;
      
    	if(week<14){
        	start_week = 1;
        	end_week = 13;
        } else if(week<27){
        	start_week = 14;
        	end_week = 26;
        }  else if(week<40){
        	start_week = 27;
        	end_week = 39;
        } else {
        	start_week = 40;
        	end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
        }
        
        // A startDate outside January that still falls in week 1 is a late-December Sunday opening
        // the next year's first week, so the filler records take the following year.
        int year = c.get(Calendar.YEAR);
        if(c.get(Calendar.MONTH)!=0&&start_week==1){
        	year++;
        }
         
		 
		 if(list!=null){
			for(SleepInfo s:list){
				// Rows split into year and zero-based week; adding one gives the Calendar week
				// number, so "Y-13" becomes week 14. The loop below compares getDate() with
				// start_week, treating it as this week number.
				int[] date = split2int(s.getTime());
				SleepDateRecord record = new SleepDateRecord(date[0], date[1]+1, s.getTurns().intValue(), s.getInbedDuration().floatValue(), s.getQualitySleep().floatValue(), s.getQualitySleepHour().floatValue());
				// Fill the weeks without a record with empty entries
				while(start_week<record.getDate()){
					SleepDateRecord dummy = new SleepDateRecord(year, start_week, 0, 0f, 0f, 0f);
					dataList.add(dummy);
					start_week++;
				};
				dataList.add(record);
				start_week++;
			}
			// Weeks after the last row, up to end_week, are filled with empty records.
			while(start_week<=end_week){
				SleepDateRecord record = new SleepDateRecord(year, start_week, 0, 0f, 0f, 0f);
				dataList.add(record);
				start_week++;
			}
	     } else {
	    	// With no result, every week of the quarter becomes an empty record.
	    	list = new ArrayList<SleepInfo>();
	    	while(start_week<=end_week){
	    		SleepDateRecord record = new SleepDateRecord(year, start_week, 0, 0f, 0f, 0f);
	    		dataList.add(record);
				start_week++;
			}
	     }
		
		 

		 buildChart(dataList);
		 
	 }
	
	/**
	 * Splits a dash-separated string and parses each part as an int, so "7-03-09" gives {7, 3, 9}
	 * and "7-13" gives {7, 13}. A non-numeric part throws NumberFormatException.
	 */
	public int[] split2int(String date){ 
	    String[] p = date.split("-"); 
	    int[] output = new int[p.length]; 
	    for(int i = 0; i < output.length; i++){ 
	        output[i] = Integer.parseInt(p[i]); 
	    } 
	    return output; 
	}

	/**
	 * Reports the screen view each time the fragment starts, not only when it is first created.
	 */
	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Sleeping_Statistic", getActivity());
	}

}
