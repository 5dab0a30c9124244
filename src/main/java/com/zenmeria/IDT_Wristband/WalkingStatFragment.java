/*
 * Shows stored walking data as a bar chart with daily averages, for one Sunday-to-Saturday week,
 * one month or one 13-week quarter at a time. A tab click, a prev/next click or a sync reload sets
 * startDate and works out the period's first and last day as yyyy-MM-dd strings. Weeks and months
 * go to loadData and quarters go through refreshQuater to loadDataQuartor; both read DBManager2
 * records, pad gaps with zero records and pass the list to buildChart. buildChart fills the chart,
 * the average fields and the period title, then enables prev and next by comparing startDate with
 * oldest and now. tabSelected (1 week, 2 month, 3 quarter), startDate, now and oldest are shared
 * by all these calls, so startDate must be set before any load.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.WristbandSDK.WristbandDatabase;
import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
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

public class WalkingStatFragment extends BaseFragment {

	private ReportType selectedReportType = ReportType.TYPE_WEEKLY;
	private View parentView;
	private ArrayList<ArrayList<DailyStepReport>> dateSet = new ArrayList<ArrayList<DailyStepReport>>();
	private ImageView weekTab, monthTab, seasonTab;
	private TextView tv_day2day, tv_dayInfo, tv_stepValue, tv_distanceValue,
			tv_caloriesValue, tv_timeValue, tv_avg_info;

	private BarChart chart;
	private ImageView btn_prev;
	private ImageView btn_next;
	/**
	 * startDate is the first day of the period on screen: midnight Sunday for weeks, midnight on
	 * the 1st for months, and for quarters the 1st of a month with the clock time kept, moved in
	 * 13-week steps.
	 */
	private Date startDate, selectedDate;
	/**
	 * now is the start of the current period, reset by each tab click and the first load;
	 * buildChart dims next once the shown period reaches it. oldest is the date of the oldest
	 * stored record, the lower bound for prev.
	 */
	private Date now, oldest;
	private SharedPreferences sharedPref;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * tabSelected picks the branch in every loader and in buildChart: 1 week, 2 month, anything
	 * else quarter.
	 */
	private int tabSelected, current;
	/**
	 * Set only by buildChart; the prev and next click handlers do nothing while their flag is
	 * false.
	 */
	private boolean isPrevBtn, isNextBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The callback updates the seven-day report only while attached, then posts to
		// syncHandler. The reload therefore runs on the Looper of the thread that built the
		// fragment, not inside the callback.
		syncData(getActivity(), new WristbandCallBack<Boolean>() {
			@Override
			public void callback(int errorCode, Boolean isSuccess) {
				if(!isDetached()){
					WristbandDatabase.update7DayStepReport(getActivity(), WalkingSdkManager.instance());
				}
				startWristband();
				syncHandler.sendEmptyMessage(0);
			}
		}, false, WristbandAppHelper.SyncType.Step);
	}

	/**
	 * Reloads the selected tab's current period (the Sunday-to-Saturday week, the month or the
	 * quarter), as that tab's click does. It also re-reads the oldest date, since the sync may have
	 * added older records.
	 */
	final Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;

			if (dateSet != null)
				dateSet.clear();

			startDate = new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Month and quarter both start from the 1st of the current month; the quarter path
			// lets refreshQuater find the 13-week block that holds it.
			if (tabSelected != 1) {
				refreshOldestDate();
				c.set(Calendar.DAY_OF_MONTH, 1);
				startDate = c.getTime();
				if (tabSelected == 2) {
					c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
					loadData(sdf.format(startDate), sdf.format(c.getTime()));
				} else {
					refreshQuater(c);
				}
				return;
			}
			// 1 is Calendar.SUNDAY and 7 is Calendar.SATURDAY. The week is taken to start on Sunday
			// whatever the default locale says.
			c.setFirstDayOfWeek(Calendar.SUNDAY);
			c.set(Calendar.DAY_OF_WEEK, 1);

			String start = sdf.format(c.getTime());
			startDate = c.getTime();

			// With Sunday as the first day, DAY_OF_WEEK 7 is the Saturday of the same week, the
			// last day loaded.
			c.set(Calendar.DAY_OF_WEEK, 7);

			String end = sdf.format(c.getTime());

			refreshOldestDate();

			loadData(start, end);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.walking_stat_fragment, container,
				false);

		sharedPref = getActivity().getSharedPreferences(
				CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		selectedDate = new Date();
		tabSelected = 1;

		ImageView back = (ImageView) parentView.findViewById(R.id.stat_back_btn);
	    MyUtilities.expandTouchArea(container, back, 20);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					// Pops every entry up to and including the one named "toWalkStat".
					dateSet.clear();
					getFragmentManager().popBackStack("toWalkStat",
							android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});

		weekTab = (ImageView) parentView.findViewById(R.id.week);
		monthTab = (ImageView) parentView.findViewById(R.id.month);
		seasonTab = (ImageView) parentView.findViewById(R.id.season);
		tv_day2day = (TextView) parentView.findViewById(R.id.day2day);
		tv_dayInfo = (TextView) parentView.findViewById(R.id.date_info);
		tv_stepValue = (TextView) parentView.findViewById(R.id.stat_step_value);
		tv_caloriesValue = (TextView) parentView.findViewById(R.id.stat_calories_value);
		tv_distanceValue = (TextView) parentView.findViewById(R.id.stat_distance_value);
		tv_timeValue = (TextView) parentView.findViewById(R.id.stat_time_value);
		tv_avg_info =  (TextView) parentView.findViewById(R.id.avg_info);

		final int press =  R.drawable.community_tab_green2;
		final int unpress = R.drawable.community_tab;

		// Each branch highlights its own tab, records tabSelected and the report type, sets
		// startDate and now to the start of the current period and loads it. Because now equals
		// startDate after a tab click, the next button starts out dimmed.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				if (v == weekTab) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic",
							"button_press", "Walking_Past_Week", getActivity());

					weekTab.setImageResource(press);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(unpress);

					tabSelected = 1;
					selectedReportType = ReportType.TYPE_WEEKLY;
					tv_avg_info.setText(getResources().getString(R.string.weekly_avg));

					startDate = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(startDate);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					c.setFirstDayOfWeek(Calendar.SUNDAY);
					c.set(Calendar.DAY_OF_WEEK, 1);

					String start = sdf.format(c.getTime());
					startDate = c.getTime();
					now = c.getTime();

					c.set(Calendar.DAY_OF_WEEK, 7);
					String end = sdf.format(c.getTime());

					loadData(start, end);
				} else if (v == monthTab) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic",
							"button_press", "Walking_Past_1_Month",
							getActivity());

					weekTab.setImageResource(unpress);
					monthTab.setImageResource(press);
					seasonTab.setImageResource(unpress);

					tabSelected = 2;
					selectedReportType = ReportType.TYPE_MONTHLY;
					tv_avg_info.setText(getResources().getString(R.string.monthly_avg));

					startDate = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(startDate);
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);

					String start = sdf.format(c.getTime());
					startDate = c.getTime();
					now = c.getTime();

					c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
					String end = sdf.format(c.getTime());

					loadData(start, end);

				} else if (v == seasonTab) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic",
							"button_press", "Walking_Past_3_Month",
							getActivity());

					weekTab.setImageResource(unpress);
					monthTab.setImageResource(unpress);
					seasonTab.setImageResource(press);

					tabSelected = 3;
					selectedReportType = ReportType.TYPE_QUARTER;
					tv_avg_info.setText(getResources().getString(R.string.quarterly_avg));

					// Unlike the other tabs the time of day is not cleared, so startDate and now
					// keep the current clock time.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DAY_OF_MONTH, 1);
					startDate = c.getTime();
					now = c.getTime();
					refreshQuater(c);
				}
			}
		};

		weekTab.setOnClickListener(listener);
		monthTab.setOnClickListener(listener);
		seasonTab.setOnClickListener(listener);

		chart = (BarChart) parentView.findViewById(R.id.chart);
		chart.setSleep(false);
		chart.setDrawYValues(true);
		chart.setDescription("");
		chart.setMaxVisibleValueCount(7);
		chart.setTouchEnabled(true);
		chart.setHighlightEnabled(true);
		chart.setPinchZoom(false);
		chart.setDragScaleEnabled(false);
		chart.setDrawLegend(false);
		chart.setDoubleTapToZoomEnabled(false);
		XLabels xLabels = chart.getXLabels();
		xLabels.setPosition(XLabelPosition.BOTTOM);
		xLabels.setCenterXLabelText(true);
		YLabels yLabels = chart.getYLabels();
		yLabels.setPosition(YLabelPosition.LEFT);
		yLabels.setSeparateThousands(true);

		chart.setDrawVerticalGrid(false);
		chart.setValueTextSize(10);
		chart.setDrawBorder(true);
		chart.setDrawYValues(false);

		chart.setDrawBarShadow(false);
		chart.setDrawYLabels(true);

		MyMarkerView mv = new MyMarkerView(
				getActivity().getApplicationContext(),
				R.layout.custom_marker_view_walkstat, getResources()
						.getString(R.string.marker_unit));
		// Shifts the marker left by half its measured width and up by its full height, so it sits
		// centred above its anchor point.
		mv.setOffsets(-mv.getMeasuredWidth() * 1 / 2, -mv.getMeasuredHeight());

		chart.setMarkerView(mv);

		btn_next = (ImageView) parentView.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while buildChart has the button disabled.
				if (isNextBtn) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic",
							"button_press", "Walking_Statistic_Next",
							getActivity());
					if (tabSelected == 1) {
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						// startDate is a Sunday on this tab, so one week later is the next Sunday,
						// and DAY_OF_WEEK 7 then gives its Saturday.
						c.add(Calendar.WEEK_OF_YEAR, 1);
						c.setFirstDayOfWeek(Calendar.SUNDAY);
						startDate = c.getTime();
						String start = sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_WEEK, 7);
						String end = sdf.format(c.getTime());
						loadData(start, end);
					} else if (tabSelected == 2) {
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						// startDate is a 1st, so adding a month stays on a 1st. From January 1st
						// this loads February 1st to the 28th or 29th.
						c.add(Calendar.MONTH, 1);
						startDate = c.getTime();
						String start = sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_MONTH,
								c.getActualMaximum(Calendar.DAY_OF_MONTH));
						String end = sdf.format(c.getTime());
						loadData(start, end);
					} else {
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						// Thirteen weeks moves into the next quarter block; refreshQuater works
						// out that block's bounds from the calendar's week of year.
						c.add(Calendar.WEEK_OF_YEAR, 13);
						startDate = c.getTime();
						refreshQuater(c);
					}
				}
			}
		});

		btn_prev = (ImageView) parentView.findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPrevBtn) {
					CGAConstant.setCountlyAndEvent("Walking_Statistic",
							"button_press", "Walking_Statistic_Prev",
							getActivity());
					if (tabSelected == 1) {
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						// Same steps as the next button, moving one period backwards.
						c.add(Calendar.WEEK_OF_YEAR, -1);
						c.setFirstDayOfWeek(Calendar.SUNDAY);
						startDate = c.getTime();
						String start = sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_WEEK, 7);
						String end = sdf.format(c.getTime());
						loadData(start, end);
					} else if (tabSelected == 2) {
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						c.add(Calendar.MONTH, -1);
						startDate = c.getTime();
						String start = sdf.format(c.getTime());
						c.set(Calendar.DAY_OF_MONTH,
								c.getActualMaximum(Calendar.DAY_OF_MONTH));
						String end = sdf.format(c.getTime());
						loadData(start, end);
					} else {
						Calendar c = Calendar.getInstance();
						c.setTime(startDate);
						c.add(Calendar.WEEK_OF_YEAR, -13);
						startDate = c.getTime();
						refreshQuater(c);
					}
				}
			}
		});

		// First load is the current Sunday-to-Saturday week, matching tabSelected = 1 above.
		// refreshOldestDate runs first because buildChart compares startDate with oldest.
		refreshOldestDate();
		startDate = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.set(Calendar.DAY_OF_WEEK, 1);

		String start = sdf.format(c.getTime());
		startDate = c.getTime();
		now = c.getTime();

		c.set(Calendar.DAY_OF_WEEK, 7);
		String end = sdf.format(c.getTime());
		Logger.log("start:" + start + "  End:" + end);
		loadData(start, end);

		return parentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Walking_Statistic", getActivity());
	}

	/**
	 * Needs a non-empty list, since the title code reads its first and last entries. Each entry
	 * becomes one bar: one per day on the week and month tabs, one per week on the quarter tab.
	 */
	public void buildChart(List<DailyStepReport> stepReport) {

		if (isDetached())
			return;

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

		int sum = 0;
		float distanceValue = 0, caloriesValue = 0;
		float hoursValue = 0;
		int size = 0;
		int i;

		for (i = 0; i < stepReport.size(); i++) {
			DailyStepReport report = stepReport.get(i);

			// Quarter bars are labelled with the week number, the others with the day of the
			// month.
			if (tabSelected == 3) {
				xVals.add("" + report.getWeek());
			} else {
				xVals.add("" + report.getDate());
			}

			// A non-zero count below 300 is drawn as a 300-high bar so it stays visible; zero
			// stays an empty bar. The unclamped count is passed alongside.
			float barValue = Math.max((float) report.getStep(), 300.0f);

			if (report.getStep() == 0) {
				barValue = 0.0f;
			}

			yVals.add(new BarEntry(barValue, report.getStep(), i));

			sum += report.getStep();

			// size counts only days with steps, so the averages below leave out empty days.
			if (report.getStep() != 0) {
				size++;
			}

			distanceValue += report.getDistance();
			caloriesValue += report.getCalories();
			hoursValue += report.getHour();

		}

		// Every total is divided by the count of non-zero days. For steps 7000, 5000 and five zero
		// days, size is 2 and the step average is 6000 (integer division).
		if (size != 0) {
			tv_stepValue.setText((sum / size) + "");
			String str2 = String.format("%.1f", distanceValue / size);
			tv_distanceValue.setText(str2 + "");
			str2 = String.format("%.0f", caloriesValue / size);
			tv_caloriesValue.setText(str2);

			{
				// d is average hours; whole hours become HH and the fraction becomes minutes. For
				// d = 1.75 the text is "01:45".
				double d = hoursValue / size;
				String timeText = String.format("%02d:%02d",
						(int) Math.floor(d), (int) (60 * d % 60));

				tv_timeValue.setText(timeText);
			}
		} else {
			tv_stepValue.setText("0");
			tv_distanceValue.setText("0");
			tv_caloriesValue.setText("0");
			tv_timeValue.setText("00:00");

		}

		String startDay = "";
		String endDay = "";
		String month_text = this.getResources().getString(R.string.actionbar_month);
		String day_text = getResources().getString(R.string.day);
		String week = this.getResources().getString(R.string.week_title);
		// sdFormat gives "d MMM" for English titles; toDate and toMonth parse the numeric parts
		// back into dates first.
		SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM");
		SimpleDateFormat mFormat = new SimpleDateFormat("MMMM");
		SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat toMonth = new SimpleDateFormat("MM");

		if (tabSelected == 1) {// Week

			if (LocaleManagement.isEnglish(PrefsHandler.instance()
					.getAppLanguage())) {

				try {
					// After the loop i equals the list size, so i - 1 indexes the last entry. An
					// English week title reads like "5 Jan - 11 Jan".
					startDay = sdFormat.format(toDate.parse(stepReport.get(0)
							.getYear()
							+ "-"
							+ stepReport.get(0).getMonth()
							+ "-"
							+ stepReport.get(0).getDate()));
					endDay = sdFormat.format(toDate.parse(stepReport
							.get(i - 1).getYear()
							+ "-"
							+ stepReport.get(i - 1).getMonth()
							+ "-"
							+ stepReport.get(i - 1).getDate()));
				} catch (ParseException e) {
					// On a parse failure the title falls back to the empty strings set above.
					e.printStackTrace();
				}
			} else {
				// Other languages join the numbers with the localized month and day words.
				startDay = stepReport.get(0).getMonth() + month_text
						+ stepReport.get(0).getDate() + day_text;
				endDay = stepReport.get(i - 1).getMonth() + month_text
						+ stepReport.get(i - 1).getDate() + day_text;

			}
			tv_dayInfo.setText(startDay + " - " + endDay);
			tv_day2day.setText(startDay + " - " + endDay);
			chart.setMode(1);
		} else if (tabSelected == 2) {// Month

			if (LocaleManagement.isEnglish(PrefsHandler.instance()
					.getAppLanguage())) {
				try {
					// The month number alone, e.g. "3", is parsed with "MM" and printed in full
					// with "MMMM", giving "March".
					tv_day2day.setText(mFormat.format(toMonth
							.parse(stepReport.get(0).getMonth() + "")));

					tv_dayInfo.setText(mFormat.format(toMonth
							.parse(stepReport.get(0).getMonth() + "")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				tv_dayInfo.setText(stepReport.get(0).getMonth() + month_text);
				tv_day2day.setText(stepReport.get(0).getMonth() + month_text);
			}
			chart.setMode(1);
		} else {// Quarter

			if (LocaleManagement.isEnglish(PrefsHandler.instance()
					.getAppLanguage())) {
				// The quarter title uses the first and last week numbers of the list.
				tv_dayInfo.setText(stepReport.get(0).getYear() + " " + "Week "
						+ stepReport.get(0).getWeek() + " - " + "Week "
						+ stepReport.get(i - 1).getWeek());
				tv_day2day.setText(stepReport.get(0).getYear() + " " + "Week "
						+ stepReport.get(0).getWeek() + " - " + "Week"
						+ stepReport.get(i - 1).getWeek());
						
			} else {
				tv_dayInfo.setText(stepReport.get(0).getYear()
						+ getResources().getString(R.string.wristband_setting_sync_date_year)+ " " + stepReport.get(0)
						.getWeek() + week + " - "
						+ stepReport.get(i - 1).getWeek() + week);
				tv_day2day.setText(stepReport.get(0).getYear()
						+ getResources().getString(R.string.wristband_setting_sync_date_year)+ " " + stepReport.get(0)
						.getWeek() + week + " - "
						+ stepReport.get(i - 1).getWeek() + week);
			}

			chart.setMode(2);
		}

		BarDataSet dataSet;
		{
			dataSet = new BarDataSet(yVals, "DataSet");
			dataSet.setBarSpacePercent(35f);
			dataSet.setColor(Color.RED);

			BarData datas = new BarData(xVals, dataSet);
			if (tabSelected == 3) {
				// This first limit line is transparent, so it draws no visible line: 80000 on the
				// quarter tab, 11000 otherwise.
				LimitLine ll1 = new LimitLine(80000f);
				ll1.setLineColor(android.graphics.Color.TRANSPARENT);

				datas.addLimitLine(ll1);
			} else {
				LimitLine ll1 = new LimitLine(11000f);
				ll1.setLineColor(android.graphics.Color.TRANSPARENT);

				datas.addLimitLine(ll1);
			}
			if (tabSelected != 3) {
				// The gray 10000 line is drawn only on the day-based tabs.
				LimitLine ll2 = new LimitLine(10000f);
				ll2.setLineColor(android.graphics.Color.GRAY);
				ll2.setLineWidth(3f);

				datas.addLimitLine(ll2);
			}

			chart.setData(datas);
			chart.setDrawYValues(false);
			
		}

		chart.invalidate();

		// Prev is enabled while the period starts after the oldest record. When findOldestStepInfo
		// has no date, oldest is set to the current time, so it stays dimmed.
		if (startDate.after(oldest)) {// prev
			if (!isPrevBtn) {
				isPrevBtn = true;
				btn_prev.setImageResource(R.drawable.walkstat_prev_btn);
			}
		} else {
			isPrevBtn = false;
			btn_prev.setImageResource(R.drawable.walkstat_prev_btn_dim);
		}
		// For weeks and months the period start is compared with now.
		Date dateToCompare = startDate;

		// For quarters the start plus 13 weeks is compared instead.
		if (tabSelected == 3) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);
			calendar.add(Calendar.WEEK_OF_YEAR, 13);

			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			dateToCompare = calendar.getTime();
		}

		Logger.log("WalkingStat " + dateToCompare + " , " + now);
		// Next is dimmed once the compared date is not before now. On the week tab a startDate
		// equal to now, the current Sunday, dims it; one week earlier enables it.
		if (!dateToCompare.before(now)) {// next
			isNextBtn = false;
			btn_next.setImageResource(R.drawable.walkstat_next_dim_btn);

		} else {
			// The image is only swapped when the flag flips to true; the dimmed branch resets it
			// every time.
			if (!isNextBtn) {
				isNextBtn = true;
				btn_next.setImageResource(R.drawable.walkstat_next_btn);
			}
		}

	}

	/**
	 * findOldestStepInfo returning "" sets oldest to now, which keeps prev disabled. On any
	 * exception oldest keeps its previous value, which is null before the first success.
	 */
	private void refreshOldestDate() {
		try {
			String dateOldest = DBManager2.instance().findOldestStepInfo();
			if (dateOldest.equals("")) {
				oldest = new Date();
			} else {
				oldest = sdf.parse(dateOldest);
			}
			Logger.log("Oldest: " + oldest.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadData(String start, String end) {
		// Builds one record per day from startDate to end inclusive. Days the query leaves out
		// become zero records.
		List<StepInfo> list = DBManager2.instance().findStepInfoRange(start,
				end);

		List<DailyStepReport> dataList = new ArrayList<DailyStepReport>();

		Calendar c = Calendar.getInstance();
		c.setTime(startDate);

		// endDate stays null if end fails to parse.
		Date endDate = null, s_date;
		try {
			endDate = sdf.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (list == null) {
			Logger.log("No Record");
			// With no rows every day in the range gets a zero record.
			while (!c.getTime().after(endDate)) {
				DailyStepReport record = new DailyStepReport(
						sdf.format(c.getTime()), 0, 0, 0, 0);
				dataList.add(record);
				c.add(Calendar.DATE, 1);// continue with next date
			}
		} else {
			Logger.log("list size:" + list.size());
			for (StepInfo s : list) {
				s_date = null;
				try {
					s_date = sdf.parse(s.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// fill days without a record up to this record's date
				while (c.getTime().before(s_date)) {
					split2int(sdf.format(c.getTime()));

					DailyStepReport record = new DailyStepReport(
							sdf.format(c.getTime()), 0, 0, 0, 0);
					dataList.add(record);
					c.add(Calendar.DATE, 1);// continue with next date
				}

				split2int(sdf.format(c.getTime()));

				// The record is labelled with the walking calendar's date, not its own. This lines
				// up only when rows are ascending with at most one per day. Rows Tue and Thu in a
				// Sun–Sat week give Sun, Mon zero, Tue, Wed zero, Thu, Fri, Sat zero.
				DailyStepReport record = new DailyStepReport(
						sdf.format(c.getTime()), s.getSteps().longValue(), s
								.getHour().floatValue(), s.getCalories()
								.floatValue(), s.getKilometer().floatValue());
				dataList.add(record);
				c.add(Calendar.DATE, 1);// continue with next date
			}
			// Runs through end inclusive, so the last day of the range is always present.
			while (!c.getTime().after(endDate)) {// fill up the rest
				split2int(sdf.format(c.getTime()));

				DailyStepReport record = new DailyStepReport(
						sdf.format(c.getTime()), 0, 0, 0, 0);
				dataList.add(record);
				c.add(Calendar.DATE, 1);// continue with next date
			}

		}

		buildChart(dataList);

	}

	/**
	 * Maps the calendar's week of year to one of four blocks: 1–13, 14–26, 27–39, or 40 to the
	 * year's last week. Week 20 gives 14–26. It moves the given calendar while doing so.
	 */
	public void refreshQuater(Calendar calendar) {
		int week = calendar.get(Calendar.WEEK_OF_YEAR), start_week, end_week;

		if (week < 14) {
			start_week = 1;
			end_week = 13;
		} else if (week < 27) {
			start_week = 14;
			end_week = 26;
		} else if (week < 40) {
			start_week = 27;
			end_week = 39;
		} else {
			start_week = 40;
			end_week = calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
		}

		// Uses the calendar's own first day of week, the locale default on the quarter paths, not
		// the Sunday set on the week tab.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		calendar.set(Calendar.WEEK_OF_YEAR, start_week);
		String start = sdf.format(calendar.getTime());

		// Moving end - start weeks from the first week, then to DAY_OF_WEEK 7, gives the Saturday
		// of the block's last week.
		calendar.add(Calendar.WEEK_OF_YEAR, end_week - start_week);
		calendar.set(Calendar.DAY_OF_WEEK, 7);

		String end = sdf.format(calendar.getTime());
		Logger.log("Next btn - start:" + start + "  end:" + end);

		loadDataQuartor(start, end);
	}

	/**
	 * Builds one record per week of the current quarter block, summing daily rows of the same
	 * week, and fills empty weeks with zero records keyed "year-week".
	 */
	public void loadDataQuartor(String start, String end) {
		List<StepInfo> list = DBManager2.instance().findStepInfoRange(start,
				end);

		List<DailyStepReport> dataList = new ArrayList<DailyStepReport>();
		List<DailyStepReport> dummy = new ArrayList<DailyStepReport>();

		Calendar c = Calendar.getInstance();
		c.setTime(startDate);

		try {
			sdf.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The block is worked out again from startDate rather than from the strings, using the
		// same week thresholds as refreshQuater.
		int week = c.get(Calendar.WEEK_OF_YEAR), start_week, end_week;

		if (week < 14) {
			start_week = 1;
			end_week = 13;
		} else if (week < 27) {
			start_week = 14;
			end_week = 26;
		} else if (week < 40) {
			start_week = 27;
			end_week = 39;
		} else {
			start_week = 40;
			end_week = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
		}

		int year = c.get(Calendar.YEAR);

		// A startDate outside January whose week number falls in block 1 is a late-December week
		// counted as week 1 of the next year, so the year label moves forward by one.
		if (c.get(Calendar.MONTH) != 0 && start_week == 1)
			year++;

		if (list == null) {
			// With no rows every week of the block gets a zero record, 13 or more.
			while (start_week <= end_week) {

				DailyStepReport record = new DailyStepReport(
						year + "-" + start_week, 0, 0, 0, 0);
				record.setWeek(start_week);
				dataList.add(record);
				start_week++;
			}
		} else {
			Calendar zDate = Calendar.getInstance();

			for (StepInfo s : list) {
				try {
					zDate.setTime(sdf.parse(s.getTime()));
					Logger.log(s.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				DailyStepReport record = new DailyStepReport(s.getTime(), s
						.getSteps().longValue(), s.getHour().floatValue(), s
						.getCalories().floatValue(), s.getKilometer()
						.floatValue());
				// Each record takes the week of year of its own date; if the date fails to parse,
				// zDate keeps the previous row's date.
				record.setWeek(zDate.get(Calendar.WEEK_OF_YEAR));

				dummy.add(record);

			}

			// merge consecutive daily records of the same week into one
			for (int i = 0; i < dummy.size() - 1; i++) {

				DailyStepReport r = dummy.get(i);

				boolean shouldBreak = false;
				// Folds each following record into r while its week matches, removing it. Rows Mon
				// and Tue of week 15 and Fri of week 16 become two entries: week 15 with the two
				// days summed, then week 16.
				while (!shouldBreak && i + 1 < dummy.size()) {
					DailyStepReport next = dummy.get(i + 1);
					if (r.getWeek() == next.getWeek()) {
						r.addCalories(next.getCalories());
						r.addDistance(next.getDistance());
						r.addHour(next.getHour());
						r.addStep(next.getStep());

						dummy.remove(i + 1);

						shouldBreak = false;
					} else {
						shouldBreak = true;
					}
				}

			}

			// Expects the merged records ascending by week within the block. Each one is preceded
			// by zero records for skipped weeks, and start_week then moves past its week.
			for (DailyStepReport s : dummy) {
				while (start_week < s.getWeek()) {
					DailyStepReport zero_Record = new DailyStepReport(year
							+ "-" + start_week, 0, 0, 0, 0);

					zero_Record.setWeek(start_week);

					dataList.add(zero_Record);
					start_week++;
				}

				dataList.add(s);
				start_week++;
			}

			// Pads the weeks after the last record up to end_week inclusive.
			while (start_week <= end_week) {// fill up the rest

				DailyStepReport record = new DailyStepReport(year + "-"
						+ start_week, 0, 0, 0, 0);

				record.setWeek(start_week);

				dataList.add(record);
				start_week++;
			}

		}

		buildChart(dataList);

	}

	/**
	 * Splits a dash-separated date such as "yyyy-MM-dd" into its numbers in order. A part that is
	 * not a number throws NumberFormatException.
	 */
	public int[] split2int(String date) {
		String[] p = date.split("-");

		int[] output = new int[p.length];
		for (int i = 0; i < output.length; i++) {
			output[i] = Integer.parseInt(p[i]);
		}

		return output;
	}

	/**
	 * Holds one day's totals as separate year, month and day numbers plus step, hour, calorie and
	 * distance values.
	 */
	public static class DateRecord {
		private int device, time_hr;
		private int year, month, date;
		private long step;
		private float hour, calories, distance;

		public DateRecord(int y, int m, int d, long step, float hour,
				float calories, float distance) {
			this.year = y;
			this.month = m;
			this.date = d;
			this.step = step;
			this.hour = hour;
			this.calories = calories;
			this.distance = distance;

		}

		/**
		 * Sets no month, so month stays 0.
		 */
		public DateRecord(int y, int d, long step, float hour, float calories,
				float distance) {
			this.year = y;
			this.date = d;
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
}
