/*
 * Shows the stored wristband EKG records, which are measurements (MitacHRVEKG) and training
 * sessions (MitacCPCEKG), as a swipeable expandable list grouped by calendar day. onCreateView
 * reads the requested record type from the arguments and builds RecordAdapter. The adapter queries
 * WalkingSdkManager and keeps, for each of three record types, a list of day keys and a parallel
 * list of per-day record lists. Two main-thread Handlers defer work: one syncs the spinner to the
 * current type and then attaches the listener that rebuilds the adapter on change, and the other
 * expands every group. Tapping a record converts it into a wristband model and opens the result
 * screen, while swiping reveals a delete item that removes it from the SDK store and then from the
 * adapter.
 */
package com.zenmeria.WristbandSDK;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allen.expandablelistview.BaseSwipeMenuExpandableListAdapter;
import com.allen.expandablelistview.SwipeMenuExpandableCreator;
import com.allen.expandablelistview.SwipeMenuExpandableListView;
import com.baoyz.swipemenulistview.ContentViewWrapper;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.MitacCPCEKG;
import com.zenmeria.walking.sdk.data.MitacHRVEKG;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The ConnectionStateHandler callbacks at the end are empty, so device connection changes do not
 * affect this list. The fragment's recordType is the current filter and is read by the spinner
 * handler and the child click listener.
 */
public class MitacEKGRecordListFragment extends BaseFragment implements
		ConnectionStateHandler {
	
	/**
	 * Empty-state hint. It is made visible whenever the adapter reports zero groups and is
	 * rechecked after creation, after a filter change and after a delete.
	 */
	private TextView ekg_record_list_txt;
	/**
	 * These three strings are both the values of the "ekgType" argument and the filter keys.
	 * RecordAdapter compares them by identity, so a type string only matches if it is one of these
	 * constants or its interned equal.
	 */
	public final static String ALL_RECORD_TYPE = "all_record_type";
	public final static String MEASURE_RECORD_TYPE = "measure_record";
	public final static String TRAINING_RECORD_TYPE = "training_record_type";
	public final static String TAG = "MitacEKGRecordListFragment";
	private Spinner record_type_sp;
	private String recordType;
	private SwipeMenuExpandableListView ekg_record_list;
	private RecordAdapter recordAdapter;
	/**
	 * A spinner selection index i is read as spinnePosition[i], so index 0 means all, 1 means
	 * measure and 2 means training.
	 */
	private String[] spinnePosition = new String[]{ALL_RECORD_TYPE, MEASURE_RECORD_TYPE, TRAINING_RECORD_TYPE};

	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment. Message 0
	 * expands every current group, and it is sent both after the adapter is set and after each
	 * filter change, so newly built groups open.
	 */
	private Handler expandGroupHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				for (int i = 0; i < recordAdapter.getGroupCount(); i++) {
					ekg_record_list.expandGroup(i);
				}
			}
		}
	};

	/**
	 * Runs after onCreateView returns, because it is posted as a message. It first moves the
	 * spinner to the incoming type and only then installs the selection listener.
	 */
	private Handler spinnerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int index = 0;
				// Finds the position of recordType in spinnePosition. If nothing matches, the
				// spinner and adapter are left as they are, but the listener below is still
				// attached.
				for (String t : spinnePosition) {
					if(t.equals(recordType)) {
						record_type_sp.setSelection(index);
						//设置spinner从0开始，所以index从0起始
						recordAdapter.selectRecord(spinnePosition[index]);
						break;
					}
					index++;
				}

				// The listener is attached only after the initial setSelection, so that
				// programmatic selection is not handled through it.
				record_type_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   final int position, long id) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Stores the chosen type on the fragment so that later child
								// clicks pass it on. The adapter then re-reads that type's records
								// from the SDK.
								recordType = spinnePosition[position];
								recordAdapter.selectRecord(recordType);
								if (recordAdapter.getGroupCount() > 0) {
									ekg_record_list_txt.setVisibility(View.GONE);
								} else {
									ekg_record_list_txt.setVisibility(View.VISIBLE);
								}
								// Groups rebuilt by selectRecord start collapsed, so they are
								// expanded again here.
								expandGroupHandler.sendEmptyMessage(0);
							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GoogleAnalyticsHandler.instance().visitScreen("qi_my_health_record_summary");
		View v = inflater.inflate(R.layout.mitac_ekg_record_list_fragment, container, false);
		// The arguments must carry "ekgType". Its value should be one of the three type constants:
		// any other value makes every adapter query match no branch, so the list shows zero
		// groups.
		recordType = getArguments().getString("ekgType");
		TextView tv = (TextView) v.findViewById(R.id.app_topic);
		tv.setText(getActivity().getResources().getString(R.string.label_my_records));
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				skipToEKGMain();
			}
		});
		record_type_sp = (Spinner) v.findViewById(R.id.record_type_sp);
		ekg_record_list_txt = (TextView) v.findViewById(R.id.ekg_record_list_txt);
		ekg_record_list = (SwipeMenuExpandableListView) v.findViewById(R.id.ekg_record_list);
		// Constructing the adapter with a type immediately loads that type's records from
		// WalkingSdkManager, so getGroupCount below already reflects the stored data.
		recordAdapter = new RecordAdapter(recordType);
		ekg_record_list.setAdapter(recordAdapter);

		// The spinner sync is queued rather than run inline, so it happens after the view
		// hierarchy returned here is attached.
		spinnerHandler.sendEmptyMessage(0);

		//判斷數據是否為空
		if(recordAdapter.getGroupCount() > 0 )
		{
			ekg_record_list_txt.setVisibility(View.GONE);
		}else
		{
			ekg_record_list_txt.setVisibility(View.VISIBLE);
		}
		SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {
			@Override
			public void createGroup(SwipeMenu menu) {
				// Only group view type 0 gets a menu. isGroupSwipable returns false anyway, so in
				// practice only records expose the menu.
				switch (menu.getViewType()) {
				case 0:
					createMenu1(menu);
					break;
				default:
					break;
				}
			}

			@Override
			public void createChild(SwipeMenu menu) {
				// Every record row gets the same single delete item, so the menu index is ignored
				// when an item is clicked.
				createMenu1(menu);
			}

			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// The delete item has a red background and a width of 90 dp, which dp2px converts
				// for the current screen density.
				item1.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				item1.setWidth(dp2px(90));
				item1.setIcon(R.drawable.ic_action_discard);
				menu.addMenuItem(item1);
			}
		};
		ekg_record_list.setMenuCreator(creator);

		expandGroupHandler.sendEmptyMessage(0);

		// Returning true consumes group clicks, so tapping a day header never collapses it.
		// Together with expandGroupHandler, this keeps all days open.
		ekg_record_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		ekg_record_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// The lookup goes through the adapter's current filter, so groupPosition and
				// childPosition refer to the list as it is currently shown.
				Object ekg = recordAdapter.getChild(groupPosition, childPosition);
				if (ekg instanceof MitacHRVEKG) {
					MitacHRVEKG hrvEkg = (MitacHRVEKG) ekg;
					showEKGResultFormRecord(new MitacHRVEKGRecord(transformEKG(hrvEkg)),recordType,MEASURE_RECORD_TYPE,true);
				} else if (ekg instanceof MitacCPCEKG) {
					MitacCPCEKG cpcEkg = (MitacCPCEKG) ekg;
					// Starts at 6 and maps the stored training level onto 6, 7 or 8 by comparing
					// it with the wristband TrainingType values. A level matching none of the
					// three stays 6.
					int level=6;
					if(cpcEkg.getLevel()==com.zenmeria.walking.sdk.wristband.MitacCPCEKG.TrainingType.TRAINING_LEVEL_6.getValue()){
						level=6;
					}else if(cpcEkg.getLevel()== com.zenmeria.walking.sdk.wristband.MitacCPCEKG.TrainingType.TRAINING_LEVEL_7.getValue()){
						level=7;
					}else if(cpcEkg.getLevel()== com.zenmeria.walking.sdk.wristband.MitacCPCEKG.TrainingType.TRAINING_LEVEL_8.getValue()){
						level=8;
					}
						showEKGResultFormRecord(new MitacCPCEKGRecord(transformEKG(cpcEkg),level),recordType,TRAINING_RECORD_TYPE,true);
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});

		ekg_record_list
				.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {
					@Override
					public boolean onMenuItemClick(int groupPostion,
							int childPostion, SwipeMenu menu, int index) {
						// The record is read before deletion, because deleteChild shifts the
						// positions afterwards.
						Object object = recordAdapter.getChild(groupPostion,
								childPostion);
						boolean isDel = false;
						if (object instanceof MitacHRVEKG) {
							MitacHRVEKG hrvEkg = (MitacHRVEKG) object;
							// A result greater than -1 from the SDK delete counts as success.
							if (WalkingSdkManager.instance().deleteMitacHRV(
									hrvEkg.getId()) > -1) {
								isDel = true;
							} else {
								isDel = false;
							}
						} else if (object instanceof MitacCPCEKG) {
							MitacCPCEKG cpcEkg = (MitacCPCEKG) object;
							if (WalkingSdkManager.instance().deleteMitacCPC(
									cpcEkg.getId()) > -1) {
								isDel = true;
							} else {
								isDel = false;
							}
						}

						// The adapter is changed only on success, so a failed delete leaves the
						// row in place. An object of neither record type is never deleted.
						if (isDel) {
							recordAdapter.deleteChild(groupPostion,childPostion);
						}

						// show the empty hint when no records remain
						if(recordAdapter.getGroupCount() > 0 )
						{
							ekg_record_list_txt.setVisibility(View.GONE);
						}else
						{
							ekg_record_list_txt.setVisibility(View.VISIBLE);
						}
						return true;
					}
				});

		return v;
	}

	/**
	 * Converts dp to pixels with the display density. For example, 90 dp at density 2.0 gives 180
	 * px, and the cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Copies the stored HRV data object field by field into the wristband HRV model used by the
	 * result screen. The only transformation is parsing the comma-separated RR string into an int
	 * array; a null string leaves the array null.
	 */
	private com.zenmeria.walking.sdk.wristband.MitacHRVEKG transformEKG(
			MitacHRVEKG mitacEkg) {
		com.zenmeria.walking.sdk.wristband.MitacHRVEKG ekg = new com.zenmeria.walking.sdk.wristband.MitacHRVEKG();
		ekg.setId(mitacEkg.getId());
		ekg.setAnsAge(mitacEkg.getAnsAge());
		ekg.setBalance(mitacEkg.getBalance());
		ekg.setEnergy(mitacEkg.getEnergy());
		ekg.setHeartRate(mitacEkg.getHeartRate());
		ekg.setStress(mitacEkg.getStress());
		ekg.setQi(mitacEkg.getQi());
		ekg.setSuccess(mitacEkg.isSuccess());
		int rrIntervals[] = null;
		if (mitacEkg.getFinalRRInterval() != null) {
			// Empty entries are skipped and the array is trimmed to the parsed count: "800,,810"
			// becomes [800, 810]. A non-numeric entry throws NumberFormatException.
			String[] vals = mitacEkg.getFinalRRInterval().split(",");
			if (vals != null && vals.length > 0) {
				rrIntervals = new int[vals.length];
				int index = 0;
				for (String s : vals) {
					if (s.isEmpty() == false) {
						rrIntervals[index++] = Integer.parseInt(s);
					}
				}
				// Trims the array to the count actually parsed. An empty RR string splits into
				// [""], so it gives a zero-length array, not null.
				rrIntervals = Arrays.copyOf(rrIntervals, index);
			}
		}
		
		ekg.setFinalRRInterval(rrIntervals);
		return ekg;
	}
	

	/**
	 * Builds the wristband CPC model from the stored training record with plain field copies, plus
	 * the same RR-string parsing as the HRV version.
	 */
	private com.zenmeria.walking.sdk.wristband.MitacCPCEKG transformEKG(
			MitacCPCEKG mitacEkg) {
		com.zenmeria.walking.sdk.wristband.MitacCPCEKG ekg = new com.zenmeria.walking.sdk.wristband.MitacCPCEKG();
		ekg.setAnsAge(mitacEkg.getAnsAge());
		ekg.setBalance(mitacEkg.getBalance());
		ekg.setCatchUp(mitacEkg.getCatchUp());
		ekg.setEnergy(mitacEkg.getEnergy());
		int rrIntervals[] = null;
		// The same comma parsing as the HRV transform, with the same trimming.
		if (mitacEkg.getFinalRRInterval() != null) {
			String[] vals = mitacEkg.getFinalRRInterval().split(",");
			if (vals != null && vals.length > 0) {
				rrIntervals = new int[vals.length];
				int index = 0;
				for (String s : vals) {
					if (s.isEmpty() == false) {
						rrIntervals[index++] = Integer.parseInt(s);
					}
				}
				rrIntervals = Arrays.copyOf(rrIntervals, index);
			}
		}

		ekg.setFinalRRInterval(rrIntervals);
		ekg.setGoodCount(mitacEkg.getGoodCount());
		ekg.setHeartRate(mitacEkg.getHeartRate());
		ekg.setInterval(mitacEkg.getInterval());
		ekg.setMatching(mitacEkg.getMatching());
		ekg.setPerfectCount(mitacEkg.getPerfectCount());
		ekg.setPoorCount(mitacEkg.getPoorCount());
		ekg.setQi(mitacEkg.getQi());
		ekg.setScore(mitacEkg.getScore());
		ekg.setStress(mitacEkg.getStress());
		ekg.setSuccess(mitacEkg.isSuccess());
		return ekg;
	}
	

	/**
	 * The "yyyy-MM-dd" strings serve as day keys for grouping, for the today/yesterday checks and
	 * for the header text. They use the default locale and time zone, so the day boundaries follow
	 * the device clock.
	 */
	private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Braces and digits are not pattern letters, so "{0}" to "{4}" pass through formatting
	 * unchanged. The child row later replaces them with localized year, month, day, hour and
	 * minute labels.
	 */
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyy{0}MM{1}dd{2} HH{3}mm{4}");

	// UUID of the latest known wristband, looked up in the SDK device list
	private String getUUID() {
		// Takes the latest wristband known to WristbandAppHelper and returns the uuid of the SDK
		// device with the same address. It returns null when there is no latest device, the SDK
		// list is null, or no address matches.
		WristbandAppHelper wa = new WristbandAppHelper(getActivity());
		WristbandDevice wd = wa.GetLatestDeviceInfo();
		if (wd != null) {
			List<Device> list = WalkingSdkManager.instance().getDeviceList();
			if (list != null) {
				for (Device d : list) {
					if (wd.getDeviceAddress().equals(d.getAddress())) {
						return d.getUuid();
					}
				}
			}
		}
		return null;
	}


	/**
	 * For each record type it holds two parallel lists: entry i of the group list is a day key,
	 * and entry i of the children list holds that day's records. Every accessor chooses its pair
	 * by comparing recordType against the constants by identity.
	 */
	private class RecordAdapter extends BaseSwipeMenuExpandableListAdapter {

		private List<String> groupHrvEkgs;
		private List<String> groupCpcEkgs;
		private List<String> groupAllEkgs;

		private List<List<MitacHRVEKG>> childrenHrvEkgs;
		private List<List<MitacCPCEKG>> childrenCpcEkgs;
		private List<List> childrenAllEkgs;

		/**
		 * This field belongs to the adapter alone and is separate from the fragment's recordType.
		 * It is set either by selectRecord or by the combined sort.
		 */
		private String recordType;

		@SuppressWarnings("unchecked")
		public RecordAdapter() {
			List<MitacHRVEKG> hrvEkgs = WalkingSdkManager.instance()
					.findAllMitacHRV();
			List<MitacCPCEKG> cpcEkgs = WalkingSdkManager.instance()
					.findAllMitacCPC();
			sortOutHRVFromDate(hrvEkgs, cpcEkgs);
		}

		@SuppressWarnings("unchecked")
		public RecordAdapter(String recordType) {
			selectRecord(recordType);
		}

		@SuppressWarnings("unchecked")
		public void selectRecord(String recordType) {
			// interned so the identity checks against the type constants hold
			this.recordType = recordType.intern();
			// The branch is chosen by value on the argument. Only the chosen type's lists are
			// rebuilt from the SDK, and the other types' lists keep whatever they last held.
			if (recordType.compareTo(MEASURE_RECORD_TYPE) == 0) {
				List<MitacHRVEKG> hrvEkgs = WalkingSdkManager.instance()
						.findAllMitacHRV();
				sortOutHRVFromDate(hrvEkgs);
			} else if (recordType.compareTo(TRAINING_RECORD_TYPE) == 0) {
				List<MitacCPCEKG> cpcEkgs = WalkingSdkManager.instance()
						.findAllMitacCPC();
				sortOutCPCFromDate(cpcEkgs);
			} else if (recordType.compareTo(ALL_RECORD_TYPE) == 0) {
				List<MitacHRVEKG> hrvEkgs = WalkingSdkManager.instance()
						.findAllMitacHRV();
				List<MitacCPCEKG> cpcEkgs = WalkingSdkManager.instance()
						.findAllMitacCPC();
				sortOutHRVFromDate(hrvEkgs, cpcEkgs);
			}
			// Refreshes the list for the new type.
			notifyDataSetChanged();
		}

		/**
		 * Moves back a number of days through DAY_OF_YEAR. Calendar is lenient by default, so day
		 * 1 minus 1 gives day 0, which rolls over to the last day of the previous year.
		 */
		private Date getBeforeDate(Date date, int days) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) - days);
			return calendar.getTime();
		}

		/**
		 * Builds the all-records view by merging training and measurement records into one map
		 * keyed by day, then ordering the days newest first and each day's records newest first.
		 */
		private void sortOutHRVFromDate(List<MitacHRVEKG> hrvEkgs,
										List<MitacCPCEKG> cpcEkgs) {
			recordType = ALL_RECORD_TYPE;
			// The map is pre-seeded with today and yesterday so those keys exist to look up. They
			// are removed again below if no record falls on them.
			LinkedHashMap<String, List> ekgs = new LinkedHashMap<String, List>();
			Date nowDate = new Date();
			String nowDateStr = dateFormat1.format(nowDate);
			String yesterDayStr = dateFormat1.format(getBeforeDate(nowDate, 1));
			ekgs.put(nowDateStr, new ArrayList());
			ekgs.put(yesterDayStr, new ArrayList());

			// Training records are inserted before measurements. The order within each day is
			// fixed afterwards by the child sort.
			if (cpcEkgs != null && !cpcEkgs.isEmpty()) {
				for (MitacCPCEKG ekg : cpcEkgs) {
					String measureDate = dateFormat1.format(ekg
							.getTrainingDate());
					if (ekgs.get(measureDate) == null) {
						ekgs.put(measureDate, new ArrayList());
					}
					ekgs.get(measureDate).add(ekg);
				}
			}

			if (hrvEkgs != null && !hrvEkgs.isEmpty()) {
				for (MitacHRVEKG ekg : hrvEkgs) {
					String measureDate = dateFormat1.format(ekg
							.getMeasureDate());
					if (ekgs.get(measureDate) == null) {
						ekgs.put(measureDate, new ArrayList());
					}
					ekgs.get(measureDate).add(ekg);
				}
			}

			if (ekgs.get(nowDateStr).isEmpty()) {
				ekgs.remove(nowDateStr);
			}
			if (ekgs.get(yesterDayStr).isEmpty()) {
				ekgs.remove(yesterDayStr);
			}
			// The old lists are cleared and dropped before new ones are built.
			if (this.groupAllEkgs != null) {
				this.groupAllEkgs.clear();
				this.groupAllEkgs = null;
			}
			if (this.childrenAllEkgs != null) {
				this.childrenAllEkgs.clear();
				this.childrenAllEkgs = null;
			}

			this.groupAllEkgs = new ArrayList(ekgs.keySet());

			// Sorts the keys in descending string order. Because "yyyy-MM-dd" is zero-padded,
			// string order matches date order, so a later day comes first; null keys would sort
			// first.
			Collections.sort(this.groupAllEkgs, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return (o1 == null && o2 == null) ? 0
							: (o1 == null) ? -1
							: (o2 == null) ? 1
							: ((String) o1).compareTo((String) o2)
							* (-1);
				}
			});

			// Rebuilds the map in sorted key order so that its values line up index for index with
			// groupAllEkgs.
			LinkedHashMap<String, List> sortedEkgs = new LinkedHashMap<String, List>();
			for (String k : groupAllEkgs) {
				sortedEkgs.put(k, ekgs.get(k));
			}

			this.childrenAllEkgs = new ArrayList(sortedEkgs.values());
			
			
			// Sorts each day's records newest first by timestamp, using measure date for HRV and
			// training date for CPC. An object of neither type counts as time 0 and so sorts last.
			if(!childrenAllEkgs.isEmpty()){
				for(List cl:childrenAllEkgs){
					Collections.sort(cl, new Comparator(){
						@Override
						public int compare(Object o1, Object o2) {
							return (o1 == null && o2 == null) ? 0
									: (o1 == null) ? -1
									: (o2 == null) ? 1:		
									Long.compare(((o1 instanceof MitacHRVEKG)?((MitacHRVEKG)o1).getMeasureDate().getTime():((o1 instanceof MitacCPCEKG)?((MitacCPCEKG)o1).getTrainingDate().getTime():0)),
											((o2 instanceof MitacHRVEKG)?((MitacHRVEKG)o2).getMeasureDate().getTime():((o2 instanceof MitacCPCEKG)?((MitacCPCEKG)o2).getTrainingDate().getTime():0))
									)
									* (-1);
						}
						
					});
				}
			}
		}

		/**
		 * Measurement-only view. The groups are not sorted: their order is today, then yesterday
		 * (each only if non-empty), then other days in the order they first appear in the SDK
		 * list. Records within a day keep the SDK order.
		 */
		private void sortOutHRVFromDate(List<MitacHRVEKG> hrvEkgs) {
			// A null or empty list clears the group and child lists and returns.
			if (hrvEkgs == null || hrvEkgs.isEmpty()) {
				this.groupHrvEkgs = null;
				this.childrenHrvEkgs = null;
				return;
			}
			LinkedHashMap<String, List<MitacHRVEKG>> mHrvEkgs = new LinkedHashMap<String, List<MitacHRVEKG>>();
			Date nowDate = new Date();
			String nowDateStr = dateFormat1.format(nowDate);
			String yesterDayStr = dateFormat1.format(getBeforeDate(nowDate, 1));
			mHrvEkgs.put(nowDateStr, new ArrayList<MitacHRVEKG>());
			mHrvEkgs.put(yesterDayStr, new ArrayList<MitacHRVEKG>());
			for (MitacHRVEKG ekg : hrvEkgs) {
				String measureDate = dateFormat1
						.format(ekg.getMeasureDate());
				if (mHrvEkgs.get(measureDate) == null) {
					mHrvEkgs.put(measureDate, new ArrayList<MitacHRVEKG>());
				}
				mHrvEkgs.get(measureDate).add(ekg);
			}
			if (mHrvEkgs.get(nowDateStr).isEmpty()) {
				mHrvEkgs.remove(nowDateStr);
			}
			if (mHrvEkgs.get(yesterDayStr).isEmpty()) {
				mHrvEkgs.remove(yesterDayStr);
			}
			// Existing lists are cleared before being replaced.
			if (this.groupHrvEkgs != null) {
				this.groupHrvEkgs.clear();
				this.groupHrvEkgs = null;
			}
			if (this.childrenHrvEkgs != null) {
				this.childrenHrvEkgs.clear();
				this.childrenHrvEkgs = null;
			}
			this.groupHrvEkgs = new ArrayList<String>(mHrvEkgs.keySet());
			this.childrenHrvEkgs = new ArrayList<List<MitacHRVEKG>>(
					mHrvEkgs.values());
		}

		/**
		 * Training-only counterpart of the measurement grouping. It has the same null or empty
		 * reset and the same group order: today, yesterday, then first appearance.
		 */
		private void sortOutCPCFromDate(List<MitacCPCEKG> cpcEkgs) {
			if (cpcEkgs == null || cpcEkgs.isEmpty()) {
				this.groupCpcEkgs = null;
				this.childrenCpcEkgs = null;
				return;
			}

			LinkedHashMap<String, List<MitacCPCEKG>> mCpcEkgs = new LinkedHashMap<String, List<MitacCPCEKG>>();
			Date nowDate = new Date();
			String nowDateStr = dateFormat1.format(nowDate);
			String yesterDayStr = dateFormat1.format(getBeforeDate(nowDate, 1));
			mCpcEkgs.put(nowDateStr, new ArrayList<MitacCPCEKG>());
			mCpcEkgs.put(yesterDayStr, new ArrayList<MitacCPCEKG>());
			for (MitacCPCEKG ekg : cpcEkgs) {
				String measureDate = dateFormat1.format(ekg.getTrainingDate());
				if (mCpcEkgs.get(measureDate) == null) {
					mCpcEkgs.put(measureDate, new ArrayList<MitacCPCEKG>());
				}
				mCpcEkgs.get(measureDate).add(ekg);
			}
			if (mCpcEkgs.get(nowDateStr).isEmpty()) {
				mCpcEkgs.remove(nowDateStr);
			}
			if (mCpcEkgs.get(yesterDayStr).isEmpty()) {
				mCpcEkgs.remove(yesterDayStr);
			}
			if (this.groupCpcEkgs != null) {
				this.groupCpcEkgs.clear();
				this.groupCpcEkgs = null;
			}
			if (this.childrenCpcEkgs != null) {
				this.childrenCpcEkgs.clear();
				this.childrenCpcEkgs = null;
			}
			this.groupCpcEkgs = new ArrayList<String>(mCpcEkgs.keySet());
			this.childrenCpcEkgs = new ArrayList<List<MitacCPCEKG>>(
					mCpcEkgs.values());
		}

		@Override
		public int getGroupCount() {
			int count = 0;
			if (recordType == MEASURE_RECORD_TYPE) {
				if (groupHrvEkgs == null || groupHrvEkgs.isEmpty()) {
					count = 0;
				} else {
					count = groupHrvEkgs.size();
				}
			} else if (recordType == TRAINING_RECORD_TYPE) {
				if (groupCpcEkgs == null || groupCpcEkgs.isEmpty()) {
					count = 0;
				} else {
					count = groupCpcEkgs.size();
				}
			} else if (recordType == ALL_RECORD_TYPE) {
				if (groupAllEkgs == null || groupAllEkgs.isEmpty()) {
					count = 0;
				} else {
					count = groupAllEkgs.size();
				}
			}
			return count;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (recordType == MEASURE_RECORD_TYPE) {
				if (childrenHrvEkgs == null || childrenHrvEkgs.isEmpty()
						|| childrenHrvEkgs.get(groupPosition) == null
						|| childrenHrvEkgs.get(groupPosition).isEmpty()) {
					count = 0;
				} else {
					count = childrenHrvEkgs.get(groupPosition).size();
				}
			} else if (recordType == TRAINING_RECORD_TYPE) {
				if (childrenCpcEkgs == null || childrenCpcEkgs.isEmpty()
						|| childrenCpcEkgs.get(groupPosition) == null
						|| childrenCpcEkgs.get(groupPosition).isEmpty()) {
					count = 0;
				} else {
					count = childrenCpcEkgs.get(groupPosition).size();
				}
			} else if (recordType == ALL_RECORD_TYPE) {
				if (childrenAllEkgs == null || childrenAllEkgs.isEmpty()
						|| childrenAllEkgs.get(groupPosition) == null
						|| childrenAllEkgs.get(groupPosition).isEmpty()) {
					count = 0;
				} else {
					count = childrenAllEkgs.get(groupPosition).size();
				}
			}
			return count;
		}

		/**
		 * Removes one record from the current type's lists. When its day becomes empty, the entry
		 * at that index is removed from both the children and group lists, so the two stay
		 * aligned. The caller must pass positions that are valid for the current filter.
		 */
		public boolean deleteChild(int groupPosition, int childPosition) {
			if (recordType == MEASURE_RECORD_TYPE) {
				childrenHrvEkgs.get(groupPosition).remove(childPosition);
				if (childrenHrvEkgs.get(groupPosition).isEmpty()) {
					childrenHrvEkgs.remove(groupPosition);
					groupHrvEkgs.remove(groupPosition);
				}
			} else if (recordType == TRAINING_RECORD_TYPE) {
				childrenCpcEkgs.get(groupPosition).remove(childPosition);
				if (childrenCpcEkgs.get(groupPosition).isEmpty()) {
					childrenCpcEkgs.remove(groupPosition);
					groupCpcEkgs.remove(groupPosition);
				}
			} else if (recordType == ALL_RECORD_TYPE) {
				childrenAllEkgs.get(groupPosition).remove(childPosition);
				if (childrenAllEkgs.get(groupPosition).isEmpty()) {
					childrenAllEkgs.remove(groupPosition);
					groupAllEkgs.remove(groupPosition);
				}
			}

			notifyDataSetChanged();

			return true;
		}

		@Override
		public String getGroup(int groupPosition) {
			return (recordType == MEASURE_RECORD_TYPE) ? groupHrvEkgs
					.get(groupPosition)
					: ((recordType == TRAINING_RECORD_TYPE) ? groupCpcEkgs
							.get(groupPosition)
							: (recordType == ALL_RECORD_TYPE) ? groupAllEkgs
									.get(groupPosition) : null);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return (recordType == MEASURE_RECORD_TYPE) ? childrenHrvEkgs
					.get(groupPosition).get(childPosition)
					: ((recordType == TRAINING_RECORD_TYPE) ? childrenCpcEkgs
							.get(groupPosition).get(childPosition)
							: (recordType == ALL_RECORD_TYPE) ? childrenAllEkgs
									.get(groupPosition).get(childPosition)
									: null);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public ContentViewWrapper getChildViewAndReUsable(int groupPosition,
				int childPosition, boolean isLastChild, View view,
				ViewGroup parent) {
			boolean reUseable = true;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.mitac_ekg_record_list_item, null);
				reUseable = false;
			}
			View measure_record_view = view
					.findViewById(R.id.measure_record_view);
			View training_record_view = view
					.findViewById(R.id.training_record_view);

			TextView measure_date = (TextView) view
					.findViewById(R.id.measure_date);
			TextView measure_date_minute = (TextView) view
					.findViewById(R.id.measure_date_minute);
			TextView training_date = (TextView) view
					.findViewById(R.id.training_date);
			TextView training_date_minute = (TextView) view
					.findViewById(R.id.training_date_minute);
			TextView measure_heart_rate = (TextView) view
					.findViewById(R.id.measure_heart_rate);
			TextView training_score = (TextView) view
					.findViewById(R.id.training_score);

			String dateString;
			String[] dateStringArray;
			Object ekg = getChild(groupPosition, childPosition);
			if (ekg instanceof MitacHRVEKG) {
				measure_record_view.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE, so the hidden part still takes up its space in the
				// row.
				training_record_view.setVisibility(View.INVISIBLE);
				MitacHRVEKG hrvEkg = (MitacHRVEKG) ekg;
				dateString = dateFormat2.format(hrvEkg.getMeasureDate());
				// Replaces the placeholders left by dateFormat2 with localized labels, giving a
				// day part and a time part separated by the single space in the pattern.
				dateString = dateString.replace("{0}", getActivity().getResources().getString(R.string.label_year)).
						replace("{1}", getActivity().getResources().getString(R.string.label_month)).
						replace("{2}", getActivity().getResources().getString(R.string.label_day)).
						replace("{3}", getActivity().getResources().getString(R.string.label_hour)).
						replace("{4}", getActivity().getResources().getString(R.string.label_minute));
				dateStringArray = dateString.split(" ");
				// Exactly two parts go to the date view and the time view. If a label contains a
				// space, the split yields more parts, and the whole string goes into the date view
				// with an empty time view.
				if (dateStringArray != null && dateStringArray.length == 2) {
					measure_date.setText(dateStringArray[0]);
					measure_date_minute.setText(dateStringArray[1]);
				} else {
					measure_date.setText(dateString);
					measure_date_minute.setText("");
				}
				// Measurement rows show the record's getQi value, converted to text.
				measure_heart_rate.setText(hrvEkg.getQi() + "");

				// The bound record is stored as the view's tag.
				view.setTag(hrvEkg);
			} else if (ekg instanceof MitacCPCEKG) {

				measure_record_view.setVisibility(View.INVISIBLE);
				training_record_view.setVisibility(View.VISIBLE);

				MitacCPCEKG cpcEkg = (MitacCPCEKG) ekg;
				dateString = dateFormat2.format(cpcEkg.getTrainingDate());
				dateString = dateString.replace("{0}", getActivity().getResources().getString(R.string.label_year)).
						replace("{1}", getActivity().getResources().getString(R.string.label_month)).
						replace("{2}", getActivity().getResources().getString(R.string.label_day)).
						replace("{3}", getActivity().getResources().getString(R.string.label_hour)).
						replace("{4}", getActivity().getResources().getString(R.string.label_minute));
				dateStringArray = dateString.split(" ");
				if (dateStringArray != null && dateStringArray.length == 2) {
					training_date.setText(dateStringArray[0]);
					training_date_minute.setText(dateStringArray[1]);
				} else {
					training_date.setText(dateString);
					training_date_minute.setText("");
				}

				training_score.setText(cpcEkg.getScore() + "");
				view.setTag(cpcEkg);
			}
			return new ContentViewWrapper(view, reUseable);
		}

		@Override
		public ContentViewWrapper getGroupViewAndReUsable(int groupPosition,
				boolean isExpanded, View view, ViewGroup parent) {
			boolean reUseable = true;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.mitac_ekg_record_list_head, null);
				reUseable = false;
			}
			// Today and yesterday are recomputed on each bind, so the labels follow the clock even
			// when the adapter data is older.
			Date nowDate = new Date();
			String nowDateString = dateFormat1.format(nowDate);
			String yesterDayString = dateFormat1
					.format(getBeforeDate(nowDate, 1));
			String dateString = getGroup(groupPosition);
			if (nowDateString.equals(dateString)) {
				dateString = getActivity().getString(R.string.label_today);
			} else if (yesterDayString.equals(dateString)) {
				dateString = getActivity().getString(R.string.label_yesterday);
			}

			TextView ekg_record_head_txt = (TextView) view
					.findViewById(R.id.ekg_record_head_txt);
			ekg_record_head_txt.setText(dateString);
			return new ContentViewWrapper(view, reUseable);
		}

		@Override
		public boolean isChildSwipable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean isGroupSwipable(int groupPosition) {
			return false;
		}

	}

	/**
	 * The focus and connection callbacks below are empty, so this screen keeps showing stored
	 * records whatever the device state.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onDeviceDisconnected() {
	}

	@Override
	public void onDeviceConnected(String address) {
	}

	@Override
	public void onDeviceConnecting() {
	}
}
