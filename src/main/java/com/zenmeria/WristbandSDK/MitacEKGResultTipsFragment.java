/*
 * Shows the detail screen for one EKG/HRV result index (Qi, physical age, energy, stress, balance
 * or heart rate). onCreateView reads a record list, an index ordinal, two type strings and a
 * back-navigation flag from the fragment arguments, binds the views, fills indexTitle and then
 * calls init. init picks definition, tip and analysis text plus a rating icon from value bands or
 * discrete codes. For Qi, age and heart rate outside guest mode, init also plots up to seven
 * stored measurements on the curve view. The back button passes the same record and arguments to
 * showEKGResultFormRecord, and the connection callbacks do nothing.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.WristbandSDK.MitacEKGResultFragment.ResultInfo;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.wristband.MitacHRVEKG;
import com.crashlytics.android.Crashlytics;
import com.ralbero.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MitacEKGResultTipsFragment extends BaseFragment implements ConnectionStateHandler {
	public static final String TAG = MitacEKGResultTipsFragment.class.getSimpleName();

	private TextView ekg_hrv_definition_txt;
	private TextView ekg_hrv_tip_txt;
	private TextView ekg_hrv_analysis_txt;
	private TextView ekg_hrv_definition_title;
	private ImageView ekg_hrv_result_index_iv;
	private RecordNumberCurveView ekg_hrv_record_curve;
	private LinearLayout ekg_hrv_record_view;
	private LinearLayout ekg_hrv_tip_ll;
	private LinearLayout ekg_hrv_analysis_view;
	private LinearLayout ekg_hrv_analysis_view1;
	private LinearLayout ekg_hrv_analysis_view2;
	private LinearLayout ekg_hrv_analysis_view3;

	/**
	 * One title per ResultInfo constant, addressed by ResultInfo.value(); filled in onCreateView
	 * before init reads it for the definition title.
	 */
	private String[] indexTitle = new String[MitacEKGResultFragment.ResultInfo.values().length];
	/**
	 * Formats chart x-axis labels as month without padding and two-digit day, for example "3/05".
	 */
	private SimpleDateFormat df = new SimpleDateFormat("M/dd");

	private String ekgType;
	private String showEkgType;
	private boolean isGoBackRecord;
	private MitacHRVEKGRecord mitacHRVEKGRecord;
	private View _fragmentView = null;
	/**
	 * Parses the birthday string kept in shared preferences, which must look like "2000-01-31";
	 * other shapes throw ParseException in init.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_fragmentView = inflater.inflate(R.layout.mitac_ekg_result_tips_fragment, container, false);

		ekg_hrv_definition_txt = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_definition_txt);
		ekg_hrv_tip_txt = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_tip_txt);
		ekg_hrv_analysis_txt = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_analysis_txt);
		ekg_hrv_definition_title = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_definition_title);
		ekg_hrv_result_index_iv = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_index_iv);
		ekg_hrv_record_curve = (RecordNumberCurveView) _fragmentView.findViewById(R.id.ekg_hrv_record_curve);
		ekg_hrv_record_view = (LinearLayout) _fragmentView.findViewById(R.id.ekg_hrv_record_ll);
		ekg_hrv_tip_ll = (LinearLayout) _fragmentView.findViewById(R.id.ekg_hrv_tip_ll);
		ekg_hrv_analysis_view = (LinearLayout) _fragmentView.findViewById(R.id.ekg_hrv_analysis_view);
		ekg_hrv_analysis_view1 = (LinearLayout) _fragmentView.findViewById(R.id.ekg_hrv_analysis_view1);
		ekg_hrv_analysis_view2 = (LinearLayout) _fragmentView.findViewById(R.id.ekg_hrv_analysis_view2);
		ekg_hrv_analysis_view3 = (LinearLayout) _fragmentView.findViewById(R.id.ekg_hrv_analysis_view3);

		TextView tv = (TextView) _fragmentView.findViewById(R.id.app_topic);

		if (isGuestMode()) {
			tv.setText(getString(R.string.ekg_measure) + getString(R.string.ekg_guest));
		} else {
			tv.setText(getActivity().getResources().getString(R.string.ekg_measure));
		}

		Bundle bundle = getArguments();
		// Assumes the fragment was created with arguments; a missing bundle would throw here
		// before any content is filled.
		ArrayList<MitacHRVEKGRecord> ekgData = (ArrayList<MitacHRVEKGRecord>) bundle.getSerializable("ekgData");
		ekgType = bundle.getString("ekgType");
		int index = bundle.getInt("index");
		showEkgType = bundle.getString("showEkgType");
		isGoBackRecord = bundle.getBoolean("goBackRecordList", false);

		// Only the first record of the list is shown; a null or empty list is logged to
		// Crashlytics and leaves mitacHRVEKGRecord null, so init skips all content and the back
		// click passes null.
		try {
			mitacHRVEKGRecord = ekgData.get(0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		ImageView back = (ImageView) _fragmentView.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the fields at click time, so the same record, type strings and flag set
				// from the arguments are handed back to the result screen.
				showEKGResultFormRecord(mitacHRVEKGRecord, ekgType, showEkgType, isGoBackRecord);
			}
		});

		indexTitle[ResultInfo.QiIndex.value()] = getActivity().getResources().getString(R.string.label_qi);
		indexTitle[ResultInfo.AnsAge.value()] = getActivity().getResources().getString(R.string.label_physical_age);
		indexTitle[ResultInfo.Recover.value()] = getActivity().getResources().getString(R.string.label_energy);
		indexTitle[ResultInfo.Stress.value()] = getActivity().getResources().getString(R.string.label_stress);
		indexTitle[ResultInfo.Balance.value()] = getActivity().getResources().getString(R.string.label_balance);
		indexTitle[ResultInfo.BPM.value()] = getActivity().getResources().getString(R.string.label_heart_rate);
		indexTitle[ResultInfo.Heartrate.value()] = getActivity().getResources().getString(R.string.label_heart_diagram);

		// Must run after indexTitle is filled, because init ends by reading
		// indexTitle[index.value()].
		init(ResultInfo.fromInt(index), mitacHRVEKGRecord);

		return _fragmentView;
	}

	/**
	 * Fills the text and icon for the selected index, hides sections that do not apply, then
	 * optionally builds the history chart; does nothing at all when ekg is null.
	 */
	private void init(ResultInfo index, MitacHRVEKG ekg) {
		if (ekg != null) {
			switch (index) {
				case QiIndex:
					int qi = ekg.getQi();
					ekg_hrv_definition_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_qi_definition));
					ekg_hrv_tip_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_qi_txt));
					// Qi bands: 0–50 poor, 51–70 good, 71–100 perfect; a value outside 0..100
					// leaves the analysis text and icon as inflated.
					if (0 <= qi && qi <= 50) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_qi_analysis_poor));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
					} else if (50 < qi && qi <= 70) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_qi_analysis_good));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_good_big);
					} else if (70 < qi && qi <= 100) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_qi_analysis_perfect));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_happy_big);
					}
					break;

				case AnsAge:
					ekg_hrv_definition_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_age_definition));
					ekg_hrv_tip_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_age_txt));
					SharedPreferences sharedPref = getActivity()
							.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
					Date birthDayDate = null;
					try {
						String birthday = sharedPref.getString("birthday", null);
						if (birthday != null) {
							birthDayDate = dateFormat.parse(birthday);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// An actual age of 0 stands in when no birthday is stored or it fails to
					// parse, which pushes most non-guest results into the poor band.
					int actualAge = birthDayDate == null ? 0 : getAge(birthDayDate);
					int age = 0;
					if (!isGuestMode()) {
						// Signed-in users are compared using the value DBManager.getAnsAgeAvgTop10
						// returns for this record id; guests see only the record's own ansAge.
						age = DBManager.instance().getAnsAgeAvgTop10(ekg.getId());
					} else {
						age = ekg.getAnsAge();
					}

					if (!isGuestMode()) {
						// A result within two years of actual age is good. With actual age 40: 43
						// is poor, 38 to 42 good, 37 perfect. The string's {0} placeholder is
						// replaced by a regex with the age.
						if (age > actualAge + 2) {
							ekg_hrv_analysis_txt.setText(
								getActivity().getResources().getString(R.string.ekg_tip_age_analysis_poor).replaceAll("\\{0\\}", String.valueOf(age)));
							ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
						} else if (age - actualAge <= 2 && age - actualAge >= -2) {
							ekg_hrv_analysis_txt.setText(
								getActivity().getResources().getString(R.string.ekg_tip_age_analysis_good).replaceAll("\\{0\\}", String.valueOf(age)));
							ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_good_big);
						} else if (age < actualAge - 2) {
							ekg_hrv_analysis_txt.setText(getActivity().getResources()
								.getString(R.string.ekg_tip_age_analysis_perfect).replaceAll("\\{0\\}", String.valueOf(age)));
							ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_happy_big);
						}
					} else {
						// Guest text has three bands: 18 or less, 60 or more, otherwise a message
						// carrying the age; the disclaimer is shown and the icon hidden instead of
						// rated.
						if (age <= 18) {
							ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_age_analysis_guest_18_down));
						} else if (age >= 60) {
							ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_age_analysis_guest_60_up));
						} else {
							ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_age_analysis_guest).replaceAll("\\{0\\}", String.valueOf(age)));
						}
						_fragmentView.findViewById(R.id.ekg_hrv_analysis_disclaimer).setVisibility(View.VISIBLE);
						ekg_hrv_result_index_iv.setVisibility(View.GONE);
					}
					break;

				case Recover:
					ekg_hrv_definition_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_energy_definition));
					ekg_hrv_tip_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_energy_txt));
					int energy = ekg.getEnergy();
					// Energy bands: below 10 worst, 10–39 poor, 40–59 normal, 60–89 good, 90 and
					// up perfect; worst and poor share the bad icon.
					if (energy < 10) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_energy_analysis_worst));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
					} else if (10 <= energy && energy < 40) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_energy_analysis_poor));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
					} else if (40 <= energy && energy < 60) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_energy_analysis_normal));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_good_big);
					} else if (60 <= energy && energy < 90) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_energy_analysis_good));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_happy_big);
					} else if (energy >= 90) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_energy_analysis_perfect));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_happy_big);
					}
					break;

				case Stress:
					ekg_hrv_definition_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_stress_definition));
					ekg_hrv_tip_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_stress_txt));
					int stress = ekg.getStress();
					// Stress is a code rather than a score: -1, 0 and 1 are perfect, 2 good, 3
					// poor, 4 worst; any other code leaves the layout defaults.
					if (stress == -1 || stress == 0 || stress == 1) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_stress_analysis_perfect));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_happy_big);
					} else if (stress == 2) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_stress_analysis_good));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_happy_big);
					} else if (stress == 3) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_stress_analysis_poor));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_good_big);
					} else if (stress == 4) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_stress_analysis_worst));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
					}
					break;

				case Balance:
					ekg_hrv_definition_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_balance_definition));
					ekg_hrv_tip_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_balance_txt));
					int balance = ekg.getBalance();
					// Balance codes 1–2 are tense and 4–5 are calm, both with the bad icon; only 3
					// gets the happy icon.
					if (balance == 1) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_balance_analysis_tense));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
					} else if (balance == 2) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_balance_analysis_tense));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
					} else if (balance == 3) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_balance_analysis_perfect));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_happy_big);
					} else if (balance == 4) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_balance_analysis_calm));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
					} else if (balance == 5) {
						ekg_hrv_analysis_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_balance_analysis_calm));
						ekg_hrv_result_index_iv.setImageResource(R.drawable.records_icon_bad_big);
					}
					break;

				case BPM:
					ekg_hrv_definition_txt.setText(getActivity().getResources().getString(R.string.ekg_tip_heart_rate_definition));
					// Heart rate has no tip text. The tip section and the second analysis panel
					// are hidden, and the first panel gets weight 0 with wrap-content height
					// inside a weight sum of 2.
					ekg_hrv_tip_ll.setVisibility(View.GONE);
					ekg_hrv_analysis_view.setWeightSum(2);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
					ekg_hrv_analysis_view1.setLayoutParams(param);
					ekg_hrv_analysis_view2.setVisibility(View.GONE);
					break;

				default:
					break;
			}

			// Guests never see the history chart.
			if (isGuestMode()) {
				ekg_hrv_record_view.setVisibility(View.GONE);
			}

			// Only Qi, age and heart rate keep the history chart; every other index hides it even
			// for signed-in users.
			if (index != ResultInfo.QiIndex && index != ResultInfo.AnsAge && index != ResultInfo.BPM) {
				ekg_hrv_record_view.setVisibility(View.GONE);
			}

			if (!isGuestMode() && (index == ResultInfo.QiIndex || index == ResultInfo.AnsAge || index == ResultInfo.BPM)) {
				DBManager.instance().findActiveDevice();
				// Loads all stored HRV records; for age the list is cut to the current record and
				// the up to six that follow it in that list.
				List<com.zenmeria.walking.sdk.data.MitacHRVEKG> hrvEkgs = WalkingSdkManager.instance().findAllMitacHRV();
				if (index == ResultInfo.AnsAge) {
					hrvEkgs = findFrontListById(hrvEkgs, mitacHRVEKGRecord.getId());
				}
				if (hrvEkgs != null && !hrvEkgs.isEmpty()) {
					// At most seven points are plotted. Each list element i goes to slot size-1-i,
					// so the first element ends rightmost. With ten records, size is 7, i=0 fills
					// slot 6, i=6 fills slot 0 and i=7 gives -1 and stops.
					int size = hrvEkgs.size() <= 7 ? hrvEkgs.size() : 7;
					float[] mPts = new float[size];
					String[] mDates = new String[size];
					float maxHr = 0;
					for (int i = 0; i < hrvEkgs.size(); i++) {
						int position = size - 1 - i;
						if (position < 0) {
							break;
						}
						com.zenmeria.walking.sdk.data.MitacHRVEKG hrvEkg = hrvEkgs.get(i);
						if (index == ResultInfo.QiIndex) {
							mPts[position] = hrvEkg.getQi();
							mDates[position] = df.format(hrvEkg.getMeasureDate());
						} else if (index == ResultInfo.AnsAge) {
							// An age point is only set when the average is positive; otherwise its
							// date stays null and removeNull drops the slot.
							int avgAnsAge = DBManager.instance().getAnsAgeAvgTop10(hrvEkg.getId());
							if (avgAnsAge > 0) {
								mPts[position] = avgAnsAge;
								mDates[position] = df.format(hrvEkg.getMeasureDate());
							}
						} else if (index == ResultInfo.BPM) {
							mPts[size - 1 - i] = hrvEkg.getHeartRate();
							mDates[position] = df.format(hrvEkg.getMeasureDate());
							if (mPts[size - 1 - i] > maxHr)
								maxHr = mPts[size - 1 - i];
						}

					}

					// Compacts both arrays so only slots that received a date are plotted, keeping
					// points and dates aligned.
					List mList = removeNull(mPts, mDates);

					mPts = (float[]) mList.get(0);
					mDates = (String[]) mList.get(1);

					// Minimum and maximum are taken over the compacted points and default to 0
					// when none remain.
					float minDataValue = mPts.length > 0 ? mPts[0] : 0;
					float maxDataValue = mPts.length > 0 ? mPts[0] : 0;
					for (int i = 0; i < mPts.length; i++) {
						minDataValue = Math.min(minDataValue, mPts[i]);
						maxDataValue = Math.max(maxDataValue, mPts[i]);
					}

					if (index == ResultInfo.QiIndex) {
						// Qi and age use fixed axis arguments, 100/0/20 and 60/10/10, regardless
						// of the data.
						ekg_hrv_record_curve.setParameter(100, 0, 20, getActivity().getResources().getString(R.string.label_qi));
					} else if (index == ResultInfo.AnsAge) {
						ekg_hrv_record_curve.setParameter(60, 10, 10, getActivity().getResources().getString(R.string.label_physical_age));
					} else if (index == ResultInfo.BPM) {
						// Heart-rate bounds pad the data by 50 and clamp the lower one at 0. With
						// min 62 and max 88: lower 12, upper 138, step (138-12)/5 = 25 by integer
						// division.
						int lowerBound = (int) Math.max((minDataValue - 50), 0);
						int upperBound = (int) (maxDataValue) + 50;
						ekg_hrv_record_curve.setParameter(upperBound, lowerBound, (upperBound - lowerBound) / 5, getActivity().getResources().getString(R.string.label_heart_rate));
					}
					ekg_hrv_record_curve.setData(mPts, mDates);
				}
			}

			ekg_hrv_definition_title.setText(indexTitle[index.value()]);
		}
	}

	/**
	 * Returns whole years elapsed since birthDay, or 0 when birthDay lies in the future.
	 */
	public int getAge(Date birthDay) {
		Calendar cal = Calendar.getInstance();

		if (cal.getTime().before(birthDay)) {
			return 0;
		}

		int yearNow = cal.get(Calendar.YEAR);
		// Calendar months are zero-based; the +1 is harmless because the months are only compared
		// with each other.
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;

		// Subtracts one year when this year's birthday has not arrived yet. A birthday on month 6
		// day 20, checked on month 6 day 10, gives the year difference minus one.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				// monthNow==monthBirth
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				// monthNow<monthBirth
				age--;
			}
		}

		return age;
	}

	/**
	 * Returns the first record whose id equals ekgId together with up to six records after it, in
	 * list order; the result is empty when the input is null or empty or no id matches.
	 */
	private List<com.zenmeria.walking.sdk.data.MitacHRVEKG> findFrontListById(List<com.zenmeria.walking.sdk.data.MitacHRVEKG> hrvEkgs, int ekgId) {
		List<com.zenmeria.walking.sdk.data.MitacHRVEKG> returnEkgs = new ArrayList<com.zenmeria.walking.sdk.data.MitacHRVEKG>();
		if (hrvEkgs == null || hrvEkgs.isEmpty())
			return returnEkgs;

		for (com.zenmeria.walking.sdk.data.MitacHRVEKG mhe : hrvEkgs) {
			if (mhe.getId() == ekgId) {
				// indexOf relies on equals, so it finds the first element equal to mhe.
				int start = hrvEkgs.indexOf(mhe);
				int end = start + 7;
				if (end > hrvEkgs.size()) {
					end = hrvEkgs.size();
				}
				returnEkgs.addAll(hrvEkgs.subList(start, end));
				break;
			}
		}
		return returnEkgs;
	}

	/**
	 * Drops every slot whose date is null and copies the surviving point/date pairs in order.
	 * Returns a raw two-element list: index 0 is the float array, index 1 the String array, which
	 * the caller casts back.
	 */
	private List removeNull(float []mPts, String[] mDates) {
		List mList = new ArrayList(2);
		int totalSize = 0;
		// First pass only counts the kept slots so the copies can be sized exactly.
		for (String dStr : mDates) {
			if (dStr != null) {
				totalSize++;
			}
		}
		String[] copymDates = new String[totalSize];
		float[] copymPts = new float[totalSize];
		int position = 0;
		for (int i = 0; i < mDates.length; i++) {
			if (mDates[i] != null) {
				copymDates[position] = mDates[i];
				copymPts[position] = mPts[i];
				position++;
			}
		}
		mList.add(copymPts);
		mList.add(copymDates);
		return mList;
	}

	/**
	 * The window-focus and device connection callbacks from ConnectionStateHandler and the base
	 * fragment are deliberately empty; this screen ignores device state.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onDeviceConnecting() {
	}

	@Override
	public void onDeviceConnected(String deivceName) {

	}

	@Override
	public void onDeviceDisconnected() {
	}

}
