package com.zenmeria.Community.MainPage;

import android.content.Context;
import android.miun.app.BaseFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetGroupMemberDetailAPI;
import com.zenmeria.model.ChallengeMission;
import com.zenmeria.model.ChallengeMissionDate;
import com.zenmeria.model.Challenger;
import com.zenmeria.model.GroupMemberDetail;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityGroupPage extends BaseFragment {

	private TextView day_tv;
	private TextView hour_tv;
	private TextView min_tv;

	View v;
	ListView listView;

	private ArrayList<ChallengeMissionDate> challengeMissionDateList;
	private TextView heha_challenge_mission_create_select_date;

	private long remainSecs;
	private Thread updateRemainedTimeThread;

	GroupMemberDetail groupMemberDetail;
	List<GroupMemberDetail.Result.GroupMembers> groupmembers;
	List<Challenger.Result> challengers;

	ChallengeMission.Result tempMission;

	boolean firstTime = true;
	boolean pullToRefresh = false;

	GroupMemberAdapter groupMemberAdapter;

	ArrayList<String> oldChallengerList = new ArrayList<String>();

	private void getGorupMemberListData(final String type) {
		// The adapter is attached before the request, so the list is bound even if the call fails.
		listView.setAdapter(groupMemberAdapter);
		showLoadingHUD();
		GetGroupMemberDetailAPI feedData = new GetGroupMemberDetailAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		params.put("type", type);
		feedData.setParams(params);

		feedData.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				Gson gson = new Gson();
				groupMemberDetail = gson.fromJson(response, GroupMemberDetail.class);
				if (groupMemberDetail.getErrorCode() == 0) {
					// Reading element 0 requires a successful response to list at least one
					// member.
					Logger.log("groupFeedDetail:" + groupMemberDetail.result.groupMembers.get(0).getUserName());
					groupmembers = groupMemberDetail.result.groupMembers;

					// The first response only stores the members. Later responses rebuild the list
					// through prepareMemberList.
					if (!firstTime) {
						prepareMemberList(type);
					}
					firstTime = false;
				} else {
					// -7 logs the user out and -112 leaves this page. The error toast is still
					// shown for both.
					if (groupMemberDetail.getErrorCode() == -7) {
						LogoutActivity.logout(getActivity(), groupMemberDetail.getErrorMessage());
					}
					if (groupMemberDetail.getErrorCode() == -112) {
						getActivity().getFragmentManager().popBackStack();
					}

					Toast.makeText(getActivity(), groupMemberDetail.getErrorMessage(), Toast.LENGTH_SHORT).show();
					Logger.log(groupMemberDetail.getErrorMessage());
				}
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any exception while hiding the HUD or showing the toast is logged, not thrown.
				try {
					hideLoadingHUD();
					if (error instanceof TimeoutError) {
						Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}

			}
		});

		feedData.getAPIData();
	}

	@Override
	public void onPause() {
		super.onPause();
		pullToRefresh = false;
		// Stops the countdown thread when the page is no longer in front.
		if (updateRemainedTimeThread != null && !updateRemainedTimeThread.isInterrupted()) {
			updateRemainedTimeThread.interrupt();
		}
	}



	// A CJK character counts as 2 positions, any other character as 1
	public int isChineseByREG(char tempChar) {
		String str = Character.toString((char) tempChar);
		int occupyPosition = 0;
		if (str == null) {
			occupyPosition = 0;

		} else {

			String regEx = "[\\u4E00-\\u9FBF]+";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str.trim());
			boolean result = m.find();

			if (result) {
				occupyPosition = 2;

			} else {

				occupyPosition = 1;
			}
		}
		return occupyPosition;
	}

	public int isChinese(String strName) {
		char[] ch = strName.toCharArray();
		int occupyPosition = 0;
		for (int i = 0; i < ch.length; i++) {

			char c = ch[i];
			occupyPosition += isChineseByREG(c);

		}
		return occupyPosition;
	}

	public void setTextSizeWithText(TextView v, Context context) {

		// Width is weighted, so 12 CJK characters count as 24 and get the L size. At 30 or more
		// the text gets M, and below 21 it gets XL.
		int textLengthForRequired = isChinese(v.getText().toString());
		if (textLengthForRequired >= 30) {
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel dimension is applied unscaled.
			v.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
		} else if (textLengthForRequired >= 21) {
			v.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
		} else {
			v.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		pullToRefresh = false;
	}

	/**
	 * Takes a 0-based month and uses default-locale names. Out-of-range input yields an empty
	 * string.
	 */
	private String getMonthForInt(int num) {
		String month = "";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		if (num >= 0 && num <= 11) {
			month = months[num];
		}
		return month;
	}

	private void setMissionDtaeStringFull(String month, String year) {

		if (LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())) {
			setMissionDateStringForEng(month, year);
		} else {
			// The result is year, year suffix, month, then month suffix.
			heha_challenge_mission_create_select_date.setText(year + getResources().getString(R.string.wristband_setting_sync_date_year) + month + getResources().getString(R.string.wristband_setting_sync_date_month));
		}

	}

	private void setMissionDateStringForEng(String month, String year) {
		// The month string is 1-based, from "1" to "12". A non-numeric value throws.
		String monthString = getMonthForInt(Integer.parseInt(month) - 1);
		heha_challenge_mission_create_select_date.setText(String.format("%s %s", monthString, year));
	}

	public void setMissionDateView(int index, boolean isReset) {

		Logger.log("setMissionDateView");
		// A reset clears every selection flag and redraws every date as unselected.
		if (isReset) {
			for (int i = 0; i < challengeMissionDateList.size(); i++) {
				ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
				ImageView tempImageView = (ImageView) v.findViewById(tempDate.getImageViewId());
				TextView tempTextView = (TextView) v.findViewById(tempDate.getTextViewId());
				tempTextView.setText(tempDate.getDayOfDisplayDate());
				tempImageView.setImageResource(tempDate.getUnselectedImage());
				tempDate.setIsSelected(false);
				tempDate.setIsBeginDate(false);
				tempDate.setIsEndDate(false);
			}
			setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
		}
		else if (tempMission.getMissionType() == 2) {
			Logger.log("setMissionDateView - missionType 2");
			Logger.log("setMissionDateView - missionType 2 - begin date null");
			for (int i = 0; i < challengeMissionDateList.size(); i++) {
				ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
				ImageView tempImageView = (ImageView) v.findViewById(tempDate.getImageViewId());

				// Type 2 selects a single day that is both begin and end. Tapping today at or
				// after 18:00 local time is refused, and the other dates are left untouched.
				if (i == index) {
					if (i == 0) {
						int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
						if (hours >= 18) {
							Logger.log("Hours :" + hours);
							Toast.makeText(getActivity(), getResources().getString(R.string.heha_challenge_mission_not_enough_time),
									Toast.LENGTH_SHORT).show();
							return;
						}
						tempImageView.setImageResource(tempDate.getSelectedImage());
						tempDate.setIsBeginDate();
						tempDate.setIsEndDate();
						tempDate.setIsSelected(true);
						Logger.log(tempDate.getDayOfDisplayDate());
					} else {

						tempImageView.setImageResource(tempDate.getSelectedImage());
						tempDate.setIsBeginDate();
						tempDate.setIsEndDate();
						tempDate.setIsSelected(true);
						Logger.log(tempDate.getDayOfDisplayDate());

					}
				} else {
					tempDate.setIsBeginDate(false);
					tempDate.setIsEndDate(false);
					tempDate.setIsSelected(false);
					if (i == 0) {
						tempImageView.setImageResource(tempDate.getUnselectedImage());
					} else {
						tempImageView.setImageResource(tempDate.getUnselectedImage());
					}
				}
			}

			setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
		} else if (tempMission.getMissionType() == 1) {
			Logger.log("setMissionDateView - missionType 1");
			// Type 1 picks a range in two taps. The first tap sets the begin date and the second
			// sets the end date. Once both are set, further taps change nothing until a reset
			// clears the flags.
			if (getBeginDate() == null) {
				Logger.log("setMissionDateView - missionType 1 - begin date null");
				// set begin date if begin date is null
				for (int i = 0; i < challengeMissionDateList.size(); i++) {
					ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
					ImageView tempImageView = (ImageView) v.findViewById(tempDate.getImageViewId());

					if (i == index) {
						tempImageView.setImageResource(tempDate.getSelectedImage());
						tempDate.setIsBeginDate();
						tempDate.setIsSelected(true);
						Logger.log(tempDate.getDayOfDisplayDate());
					} else if (i != 0) {
						tempImageView.setImageResource(tempDate.getUnselectedImage());
					}

				}

				setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
			} else if (getEndDate() == null) {
				Logger.log("setMissionDateView - missionType 1 - begin date not null");
				ChallengeMissionDate tempDate = challengeMissionDateList.get(index);
				// A one-day range is refused, so begin and end always differ.
				if (tempDate.getDisplayDate().equals(getBeginDate().getDisplayDate())) {
					Toast.makeText(getActivity(), R.string.heha_challenge_cant_same_day, Toast.LENGTH_SHORT).show();
				} else {
					tempDate.setIsEndDate();
					// The swap must run before highlighting, because the loop below walks the list
					// in order. It turns isHighlight on at the begin date and off at the end date.
					swapStartAndEndDate();
					Logger.log("setMissionDateView - missionType 1 - " + getBeginDate().getDisplayDate() + ", " + getEndDate().getDisplayDate());
					boolean isHighlight = false;
					for (int i = 0; i < challengeMissionDateList.size(); i++) {
						ChallengeMissionDate tmpDate = challengeMissionDateList.get(i);
						ImageView tempImageView = (ImageView) v.findViewById(tmpDate.getImageViewId());

						if (getBeginDate().getDisplayDate().equals(tmpDate.getDisplayDate())) {
							Logger.log("setMissionDateView - missionType 1 - same begin date " + tmpDate.getDisplayDate());
							tempImageView.setImageResource(tmpDate.getSelectedImage());
							tmpDate.setIsSelected(true);

							isHighlight = true;

						} else if (getEndDate().getDisplayDate().equals(tmpDate.getDisplayDate())) {
							Logger.log("setMissionDateView - missionType 1 - same end date " + tmpDate.getDisplayDate());
							tempImageView.setImageResource(tmpDate.getSelectedImage());
							tmpDate.setIsSelected(true);
							isHighlight = false;
						} else {
							Logger.log("setMissionDateView - missionType 1 - not begin day not end day ");
							if (i == 0) {
								tempImageView.setImageResource(tmpDate.getUnselectedImage());
							} else if (isHighlight) {
								Logger.log("setMissionDateView - missionType 1 - true - same end date " + tmpDate.getDisplayDate());
								tempImageView.setImageResource(tmpDate.getSelectedImage());
								tmpDate.setIsSelected(true);
							} else {
								Logger.log("setMissionDateView - missionType 1 - false - same end date " + tmpDate.getDisplayDate());
								tempImageView.setImageResource(tmpDate.getUnselectedImage());
								tmpDate.setIsSelected(false);
								tmpDate.setIsBeginDate(false);
								tmpDate.setIsEndDate(false);

							}
						}

					}
				}

				setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
			}

		} else if (tempMission.getMissionType() == 3) {

			// Type 3 only responds while no begin date is set.
			if (getBeginDate() == null) {
				Logger.log("setMissionDateView - missionType 3 - begin date null");
				// This assumes the date strip starts at index 0. A run of getStandardDays days has
				// to fit between the tapped index and index 6. With index 4 and 3 standard days, 3
				// >= 3, so dates 4, 5 and 6 are selected and 6 becomes the end. With index 5, only
				// 2 days fit, so the hint toast is shown instead.
				int totalDay = 7 - index;
				int standardDays = tempMission.getStandardDays();
				if (totalDay >= tempMission.getStandardDays()) {
					for (int i = 0; i < challengeMissionDateList.size(); i++) {
						ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
						ImageView tempImageView = (ImageView) v.findViewById(tempDate.getImageViewId());

						if (i == 0) {
							tempImageView.setImageResource(tempDate.getUnselectedImage());
						} else {

							tempImageView.setImageResource(tempDate.getUnselectedImage());
						}
						// standardDays counts down as days are marked. The day that brings it to 0
						// becomes the end date. If it starts at 0, nothing is selected.
						if (i >= index && standardDays > 0) {
							standardDays--;
							tempImageView.setImageResource(tempDate.getSelectedImage());
							tempDate.setIsSelected(true);
							if (i == index) {
								tempDate.setIsBeginDate(true);
							}
							if (standardDays == 0) {
								tempDate.setIsEndDate(true);
							}
							Logger.log(tempDate.getDayOfDisplayDate());
						}

					}
					setMissionDtaeStringFull(challengeMissionDateList.get(index).getMonthOfDisplayDate(), challengeMissionDateList.get(index).getYearOfDisplayDate());
				} else {
					ChallengeMissionDate tempDate = challengeMissionDateList.get(index);
					Toast.makeText(getActivity(), String.format(getResources().getString(R.string.heha_challenge_not_enough_day_hint), tempDate.getDayOfDisplayDate(), tempMission.getStandardDays()), Toast.LENGTH_SHORT).show();
				}

			}

		}

	}

	/**
	 * Returns the first flagged date in list order, or null when none is flagged.
	 */
	private ChallengeMissionDate getBeginDate() {
		for (int i = 0; i < challengeMissionDateList.size(); i++) {
			ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
			if (tempDate.getIsBeginDate()) {
				Logger.log(tempDate.getDisplayDate());
				return tempDate;
			}
		}
		return null;
	}

	private ChallengeMissionDate getEndDate() {
		for (int i = 0; i < challengeMissionDateList.size(); i++) {
			ChallengeMissionDate tempDate = challengeMissionDateList.get(i);
			if (tempDate.getIsEndDate()) {
				Logger.log(" getEndDate" + tempDate.getDisplayDate());
				return tempDate;
			}
		}
		return null;
	}

	/**
	 * Keeps begin no later than end by swapping the two flags. Both dates must already be set. If
	 * either date fails to parse as yyyy-MM-dd, the flags stay as they are. Type 2 is skipped
	 * because its begin and end are the same day.
	 */
	private void swapStartAndEndDate() {
		if (tempMission.getMissionType() != 2) {
			ChallengeMissionDate begin = getBeginDate();
			ChallengeMissionDate end = getEndDate();
			Logger.log(begin.getDisplayDate() + "~~~~" + end.getDisplayDate());

			Date begin_date;
			try {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				begin_date = formatter.parse(begin.getDisplayDate());
				Date end_date = formatter.parse(end.getDisplayDate());

				if (begin_date.compareTo(end_date) <= 0) {
					Logger.log("date2 is Greater than my date1");
				} else {

					begin.setIsEndDate();
					begin.setIsBeginDate(false);
					end.setIsBeginDate();
					end.setIsEndDate(false);

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	}

	private void updateRemainingTime() {
		Logger.log("updateRemainingTime");
		// Requires at least one challenger; only the first one's end date is read.
		Challenger.Result tempChallenger = challengers.get(0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {

			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(tempChallenger.getMissionEndDate() + " 00:00:00"));
			c.add(Calendar.DATE, 1);
			Date end = new Date(c.getTimeInMillis());

			String currentDateStr = format.format(Calendar.getInstance().getTime());
			Date current = format.parse(currentDateStr);

			// Splits remainSecs into whole days, hours and minutes. For example, 90061 gives 1501
			// minutes, which is 1 day, 1 hour and 1 minute. Leftover seconds are dropped.
			long totalSecs = this.remainSecs;

			long totalMins = totalSecs / 60;
			long days = (totalMins / (24 * 60));
			long hours = (totalMins - (days * 24 * 60)) / 60;
			long mins = totalMins - (hours * 60) - (days * 24 * 60);

			day_tv.setText("" + days);
			hour_tv.setText("" + hours);
			min_tv.setText("" + mins);
			// Each call uses up one second of the countdown.
			this.remainSecs--;

		} catch (ParseException e) {
			Logger.error(e);
		}
	}

	/**
	 * Each non-empty entry in oldChallengerList must read "rank::name" with an integer rank, or
	 * parsing throws. The result is 0 when the name is not found or the rank is unchanged. It is 1
	 * when the old rank number was smaller, so the challenger dropped: old "1::Amy" with rank 3
	 * gives 1. It is 2 when the old number was larger, so the challenger climbed.
	 */
	public int getRankStatus(String name, int rank) {
		Logger.log("getRankStatus");

		int index = 1;
		boolean isFound = false;

		for (int i = 0; i < oldChallengerList.size(); i++) {
			Logger.log(rank + "~" + index + "~" + oldChallengerList.get(i) + "=" + name);
			// Empty entries are skipped, and the first entry with a matching name wins.
			if(oldChallengerList.get(i).length() > 0){
				String[] tempStrArr = oldChallengerList.get(i).split("::");
				for(int j=0; j< tempStrArr.length; j++){
					Logger.log(tempStrArr[j]);
				}
				int oldRanking = Integer.parseInt(tempStrArr[0]);
				String tempName = tempStrArr[1];
				if(tempName.equals(name)){
					index = oldRanking;
					isFound = true;
					break;
				}
				
			}
			
		}
		if(isFound){
			if(index == rank){
				Logger.log("same");
				return 0;
			}else if(index < rank){
				Logger.log("1");
				return 1;
			}else if(index > rank){
				Logger.log("2");
				return 2;
			}
		}
		
	
		return 0;
	}

}
