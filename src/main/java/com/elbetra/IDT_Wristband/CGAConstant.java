/*
 * Holds the fixed screen, category, action and label strings the app reports, and sends them to
 * both Countly and Google Analytics through EasyTracker. Every label passes through getGCAName
 * before it is sent, and every Google Analytics hit first gets the user identity from
 * setEasyUserID, which reads the phone number and area code from the login shared preferences.
 * Screen views and button events are sent at once. Screen durations use three static fields:
 * recordScreen remembers the current screen and its start time, and sends a timing hit for the
 * previous screen only when the next screen is recorded.
 */
package com.elbetra.IDT_Wristband;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import ly.count.android.api.Countly;

/**
 * Static-only helper: all members are static, and the only mutable state is the three private
 * fields that track the screen currently being timed.
 */
public class CGAConstant {

	// login part 
	public static final String login_page_main="Login_Home";
	/**
	 * Screen names are passed as the label to setCountlyAndScreen or recordScreen; action names
	 * further down are passed as labels to setCountlyAndEvent.
	 */
	public static final String login_page_ForgetPassword="Login_Forget_Password";
	
	
	
	/**
	 * Actions on the login screens, as opposed to the page names above.
	 */
	public static final String login_DoLogin="Do_Login";
	public static final String login_ForgetPassword_Confirm="LoginForgetPasswordConfirm";
	public static final String login_ChangeAreaCode="Countly_LoginChangeAreaCode";
	
	// on boarding after first launch app
	public static final String onBoard_page_Main="Home";
	/**
	 * Sent once for each slide change on the onboarding screens, usually with the buttonSlide
	 * action.
	 */
	public static final String onBoard_slideCHange="Onboarding_Slide";
	
	
	// sign up part
	public static final String signup_page_Main="Registration_Home";
	/**
	 * Registration screens are listed in the order the sign-up flow shows them.
	 */
	public static final String signup_page_FirstDataView="Registration_Personal_Info";
	public static final String signup_page_MobileVerification="Registration_Mobile_Verification";
	public static final String signup_page_Term_And_Condition="Term_And_Condition_Page";
	
	
	public static final String signup_Registration_Complete="Registration_Complete";
	public static final String signup_DoVerification="Do_Verification";
	
	
	/////////////////// MAIN PART ///////////////////
	// Support help
	public static final String support_page_help_FAQ="Help_FAQ";
	
	/**
	 * The lowercase "help_" prefix is part of the value that is sent, so changing it splits the
	 * reports across two names.
	 */
	public static final String support_page_help_Contact_Us="help_Contact_Us";
	public static final String support_page_help_Us_Submitted="help_Contact_Us_Submitted";
	// Setting 
	
	public static final String setting_page_Home="Setting_Home";
	public static final String setting_push_Note="Setting_Push_Notification";
	public static final String setting_page_sharing="Setting_Sharing";
	public static final String setting_sharing_weiBo="Setting_Sharing_Weibo";
	/**
	 * These values contain spaces, unlike most others here; they are sent exactly as written.
	 */
	public static final String setting_page_PrivacyPolicy="Privacy Policy";
	public static final String setting_page_SalesTerms= "Sales Terms";
	public static final String setting_page_About_HeHa="About HeHa";
	public static final String setting_page_Version="Version";
	
	// Profile
	public static final String profile_page_selfProfile_Main="Profile_Home";
	public static final String profile_profile_ChangeTheme="Profile_Change_Theme";
	public static final String profile_ChangePhoto="Profile_Change_Photo";
	public static final String profile_changeSave="Profile_Change_Save";
	
	/**
	 * The misspelled value "Chnage" is what gets sent; correcting it would start a new name in the
	 * reports.
	 */
	public static final String profile_page_chnagePW="Profile_Chnage_Password";
	public static final String profile_chnagePW_Save="Profile_Change_Password_Save";
	
	public static final String profile_page_profileSetting="Profile_Change";
	public static final String profile_profile_ChangeAvator="Profile_Change_Avator";
	
	
	public static final String profile_ToLogout="Profile_Logout";
	
	// Community friend
	public static final String community_page_fd_main="Friend_Home";
	/**
	 * Friend sub-pages share the "Friend_" prefix, so reports can group them together.
	 */
	public static final String community_fd_page_addfriend="Friend_Add";
	public static final String community_fd_page_profile="Friend_Profile";
	public static final String community_fd_page_search="Friend_Search";
	public static final String community_fd_stat_today="Friend_Statistic_Today";
	public static final String community_fd_stat_week="Friend_Statistic_1_Week";
	
	/**
	 * Each add-friend option has its own action label, one for each way a friend can be added.
	 */
	public static final String community_fd_addfriend_WeiboBind="Friend_Add_Weibo_Bind";
	public static final String community_fd_addfriend_Weibo="Friend_Add_Weibo";
	public static final String community_fd_addfriend_Invite="Friend_Add_Invite";
	public static final String community_fd_addfriend_sns="Friend_Add_SNS";
	public static final String community_fd_addfriend_PhoneBookRead="Friend_Add_Phone_Book_Read";
	public static final String community_fd_addfriend_PhoneBook="Friend_Add_Phone_Book";
	public static final String community_fd_addfriend_Join="Friend_Add_Join";
	public static final String community_fd_addfriend_Heha="Friend_Add_HeHa_Group";
	
	
	// Group 
	public static final String community_page_group_members="Group_Members";
	public static final String community_page_group_members_add="Group_Members_Add";
	public static final String community_page_group_members_del="Group_Members_Delete";
	
	/**
	 * Both a page name and a prefix shared with the group member actions below.
	 */
	public static final String community_group_members_page_Setting="Group_Setting";
	
	
	
	public static final String community_group_page_search="Group_Search";
	public static final String community_group_page_main="Group_Home";
	public static final String community_group_page_change="Group_Change";
	public static final String community_page_groupmessage="Group_Messages";
	public static final String community_groupmessage_send="Group_Message_Send";
	
	// btn click
	public static final String community_group_members_ProfileExpand="Group_Profile_Expand";
	public static final String community_group_members_ProfileExpand_Hide="Group_Profile_Hide";
	
	/**
	 * These differ from the Stats1Week/StatsToday labels below: one group covers the group-level
	 * statistic and the other the member-level statistic.
	 */
	public static final String community_group_members_1Week="Group_Statistic_1_Week";
	public static final String community_group_members_Today="Group_Statistic_Today";
	
	public static final String community_group_members_Stats1Week="Group_Members_Statistic_1_Week";
	public static final String community_group_members_StatsToday="Group_Members_Statistic_Today";
	
	public static final String community_group_change_completed="Group_Change_Complete";
	public static final String community_group_members_setting_Leave="Group_Leave";
	public static final String community_group_memebers_delList="Group_Members_Delist";
	
	/**
	 * Differs from community_group_change_completed only by the lowercase "change", so the two are
	 * reported as distinct names.
	 */
	public static final String community_pagechange_completed="Group_change_Complete";
 	
 	// group add screen
   	public static final String community_group_pageadd="Group_Add";
   	/**
   	 * Labels for the group creation screen and its photo and invite buttons.
   	 */
   	public static final String community_pageadd_completed="Group_Add_Complete";
   	public static final String community_pageadd_btn_changephoto="Group_Change_Photo";
   	public static final String community_group_memebers_invite="Group_Members_Invite";
   	
 	// Wristband 
 	public static final String wristband_page_Home="Wrsitband_Home";
 	/**
 	 * The value prefix "Wrsitband" is spelled this way in the string that is sent, unlike the
 	 * "Wristband_Link_Step" values below.
 	 */
 	public static final String wristband_notConnected_link_button="Wrsitband_Link";
 	public static final String wristband_notConnected_sync_button="Wrsitband_Sync";
 	
 	public static final String wristband_notConnected_collectionData_mobile="Wrsitband_Collect_Data_Mobile";
 	public static final String wristband_notConnected_collectionData_wrist="Wrsitband_Collect_Data_Wristband";
 	
 	/**
 	 * One page label for each of the five link steps; the step number in the value matches the
 	 * step number in the constant name.
 	 */
 	public static final String wristband_notConnected_page_linkStep1="Wristband_Link_Step_1";
 	public static final String wristband_notConnected_page_linkStep2="Wristband_Link_Step_2";
 	public static final String wristband_notConnected_page_linkStep3="Wristband_Link_Step_3";
 	public static final String wristband_notConnected_page_linkStep4="Wristband_Link_Step_4";
 	public static final String wristband_notConnected_page_linkStep5="Wristband_Link_Step_5";
 	
 	/**
 	 * Completion labels for each link step, reported separately from the step page views so that
 	 * drop-off between steps can be measured.
 	 */
 	public static final String wristband_notConnected_linkStep1_completed="Wristband_Link_Step_1_complete";
 	public static final String wristband_notConnected_linkStep2_completed="Wristband_Link_Step_2_complete";
 	public static final String wristband_notConnected_linkStep3_completed="Wristband_Link_Step_3_complete";
 	public static final String wristband_notConnected_linkStep4_completed="Wristband_Link_Step_4_complete";
 	public static final String wristband_notConnected_linkStep5_completed="Wristband_Link_Step_5_complete";
 	/**
 	 * Reported when the user leaves the link flow before step 5.
 	 */
 	public static final String wristband_notConnected_linkStep_skip="Wristband_link_Skip";
 	
 	
 	public static final String wristband_conncted_unlink="Wristband_Unlink";
	
	// Sleeping
 	public static final String sleeping_page_main="Sleeping_Home";
 	public static final String sleeping_page_stats="Sleeping_Statistic";
 	public static final String sleeping_page_tutorial="Sleeping_Help";
 	/**
 	 * The share button and each share target have their own labels.
 	 */
 	public static final String sleeping_main_btn_share="Sleeping_Share";
 	public static final String sleeping_main_share_group="Sleeping_Share_Group";
 	public static final String sleeping_main_share_WeiBo="Sleeping_Share_Weibo";
 	/**
 	 * Paging buttons on the sleep statistics chart.
 	 */
 	public static final String sleeping_stat_btn_prev="Sleeping_Stat_Prev";
 	public static final String sleeping_stat_btn_next="Sleeping_Stat_Next";
 	/**
 	 * The period selectors for the sleep statistics, from longest to shortest.
 	 */
 	public static final String sleeping_stat_past3Month="Sleeping_Past_3_Month";
 	public static final String sleeping_stat_past1Month="Sleeping_Past_1_Month";
 	public static final String sleeping_stat_pastWeek="Sleeping_Past_Week";
 	public static final String sleeping_tip_click="Sleeping_Tip_Click";

 	// walking
 	public static final String walking_page_main="Walking_Home";
 	public static final String walking_page_tutorial="Walking_Help";
 	/**
 	 * Walking share labels follow the same pattern as the sleeping ones above.
 	 */
 	public static final String walking_main_share="Walking_Share";
 	public static final String walking_main_shareGroup="Walking_Share_HeHa_Group";
 	public static final String walking_main_shareWeibo="Walking_Share_WeiBo";
 	public static final String walking_main_share_trophy="Walking_Trophies_Detail";
 	/**
 	 * The walking statistic page and its paging and period controls.
 	 */
 	public static final String walkingstat_page_main="Walking_Statistic";
 	public static final String walkingstat_btn_prev="Walking_Statistic_Prev";
 	public static final String walkingstat_btn_next="Walking_Statistic_Next";
 	public static final String walkingstat_past3Month="Walking_Past_3_Month";
 	public static final String walkingstat_past1Month="Walking_Past_1_Month";
 	public static final String walkingstat_pastWeek="Walking_Past_Week";
 	// achievement 
 	public static final String awardBoard_page_main="Walking_Achievement";
 	/**
 	 * Filter buttons on the achievement board.
 	 */
 	public static final String awardBoard_btn_all="Walking_Achievement_All";
 	public static final String awardBoard_btn_persoal="Walking_Achievement_Personal";
 	public static final String awardBoard_btn_group="Walking_Achievement_Group";
 	public static final String awardBoard_btn_speical="Walking_Achievement_Special";
 	/**
 	 * A prefix, not a full name: the caller appends a trophy tag before sending, for example
 	 * "Walking_Trophy_" plus "Gold" becomes "Walking_Trophy_Gold".
 	 */
 	public static final String awardBoard_page_details="Walking_Trophy_";  // + tag name
 	public static final String awardBoard_details_share="Walking_Trophy_Share";
 	public static final String awardBoard_details_share_Group="Walking_Trophy_Share_HeHa_Group";
 	public static final String awardBoard_details_share_WeiBo="Walking_Trophy_Weibo";
 	
 	// trophy walking 
 	public static final String sharing_page_main="SharingMainPage";
 	public static final String sharing_page_tableView="SharingTableViewPage";
 	public static final String sharing_btn_share="SharingTableView_Share";
 	public static final String sharing_main_shareComplete="Walking_Trophy_Share_Complete";
 	public static final String sharing_main_weiBo_Bind="Walking_Trophy_Share_Weibo_Bind";
 	
 	// Banner
 	public static final String banner_page="Banner_Home";
 	/**
 	 * Click on the tip shown in the banner.
 	 */
 	public static final String banner_tip_click="Banner_Tip_Click";
 	// Alarm
	public static final String alarm_page_home="Alarm_Home";
 	/**
 	 * Alarm setting page, its completion action, and the case where no wristband is linked.
 	 */
 	public static final String alarm_page_settings_home="Alarm_Setting";
 	
 	public static final String alarm_settings_completed="Alarm_Setting_Complete";
 	public static final String alarm_no_wristband="Alarm_No_Wristband";
 	
	// CNY fun walking 
 	public static final String cny="CNY";
 	
 	/**
 	 * Page names for each stage of the CNY challenge: home, selection, challenging, then either
 	 * failure or success.
 	 */
 	public static final String cny_page_home="CNY_Home";
 	public static final String cny_page_selection="CNY_Selection";
 	
 	public static final String cny_page_challenging="CNY_Challenging";
 	public static final String cny_page_failure="CNY_Failure_Home";
 	public static final String cny_page_success="CNY_Success_Home";
 	public static final String cny_page_colleciton_board="CNY_Collection_Board_Home";
 	public static final String cny_page_details_colleciton_board="CNY_Collection_Board_Detail";
 	
 	public static final String cny_success_done="CNY_Success_Done";
 	public static final String cny_success_weibo_share="CNY_Success_Weibo_Share";
 	public static final String cny_failure_weibo_share="CNY_Failure_Weibo_Share";
 	public static final String cny_failure_rechallenge="CNY_Failure_Rechallenge";
 	
 	/**
 	 * One share label for each of the three Nian variants, used after a successful challenge.
 	 */
 	public static final String cny_success_weibo_share_money="CNY_Success_Weibo_Share_Money_Nian";
 	public static final String cny_success_weibo_share_fat="CNY_Success_Weibo_Share_Fat_Nian";
 	public static final String cny_success_weibo_share_bigfun="CNY_Success_Weibo_Share_Forced_Marriages_Nian";
 	
 	/**
 	 * The same three variants as above, used after a failed challenge.
 	 */
 	public static final String cny_failure_weibo_share_money="CNY_Failure_Weibo_Share_Money_Nian";
 	public static final String cny_failure_weibo_share_fat="CNY_Failure_Weibo_Share_Fat_Nian";
 	public static final String cny_failure_weibo_share_bigfun="CNY_Failure_Weibo_Share_Forced_Marriages_Nian";
 	
 	/**
 	 * Shares started from the collection board, one for each Nian variant plus a general share
 	 * label.
 	 */
 	public static final String cny_colleciton_board_share_money="CNY_Collection_Board_Weibo_Share_Money_Nian";
 	public static final String cny_colleciton_board_share_fat="CNY_Collection_Board_Weibo_Share_Fat_Nian";
 	public static final String cny_colleciton_board_share_bigfun="CNY_Collection_Board_Weibo_Share_Forced_Marriages_Nian";
 	public static final String cny_colleciton_board_weibo_share="CNY_Collection_Board_Weibo_Share";
 	
 	/**
 	 * Find-friend action, with one share label for each Nian variant below.
 	 */
 	public static final String cny_find_friend="CNY_Find_Friend";
 	public static final String cny_find_friend_weibo_share="CNY_Find_Friend_Weibo_Share";
 	
 	public static final String cny_find_friend_weibo_share_money="CNY_Find_Friend_Weibo_Share_Money_Nian";
 	public static final String cny_find_friend_weibo_share_fat="CNY_Find_Friend_Weibo_Share_Fat_Nian";
 	public static final String cny_find_friend_weibo_share_bigfun="CNY_Find_Friend_Weibo_Share_Forced_Marriages_Nian";
 	// Challenge button 
 	public static final String cny_button_collection_board="CNY_Home_Collection_Board_Button";
 	public static final String cny_button_home_challenge="CNY_Home_Challenge_Button";
 	public static final String cny_challenge_sel_tutorial="CNY_Tutorial";
 	
 	/**
 	 * Confirm and cancel on the challenge selection dialog.
 	 */
 	public static final String cny_challenge_sel_button="CNY_Challenge_Confirm";
 	public static final String cny_challenge_cancel_button="CNY_Challenge_Cancel";
 	
 	
 	// money monster and challenge 
 	public static final String cny_money_monster="CNY_Money_Nian";
 	/**
 	 * Names of the three Nian variants, used when one is chosen.
 	 */
 	public static final String cny_fat_monster="CNY_Fat_Nian";
 	public static final String cny_big_fun_monster="CNY_Forced_Marriages_Nian";
 	
 	/**
 	 * The big-fun value has a double underscore after "CNY"; it is sent exactly as written.
 	 */
 	public static final String cny_colleciton_board_money_monster="CNY_colleciton_board_Money_Nian";
 	public static final String cny_colleciton_board_fat_monster="CNY_colleciton_board_Fat_Nian";
 	public static final String cny_colleciton_board_big_fun_monster="CNY__colleciton_board_Forced_Marriages_Nian";
 	/**
 	 * Reported when a Nian is resolved, whichever variant it was.
 	 */
 	public static final String cny_resolved_nian="CNY_Resolved_Nian";
  	
 	
 	
 	// walking time part //////
 	private static long recordTime;
 	/**
 	 * Together with recordTime, these hold the screen currently being timed; holdingCat is null
 	 * until the first recordScreen call, and only that null check decides whether a timing hit is
 	 * sent.
 	 */
 	private static String holdingCat;
 	private static String holdingName;

 	
 	
 	
 	// sharing 
 	public static final int share_walking=0;
 	/**
 	 * Distinct integer codes for the kinds of shared content, numbered from 0 to 4; they are
 	 * compared as numbers and are never sent as analytics strings.
 	 */
 	public static final int share_sleeping=1;
 	public static final int share_aMap=2;
 	public static final int share_awardBoard=3;
 	public static final int share_CNY=4;
 	
 	// button
 	public static final String buttonPressed="button_press";
 	/**
 	 * Common action names passed as the button_pressed argument of setCountlyAndEvent.
 	 */
 	public static final String buttonSlide="button_slide";
 	
 	
 	// Google user Detail 
 	private static final String userPhone="userPhone";
 	/**
 	 * Shared preference keys read by setEasyUserID; the values must match the keys the login code
 	 * writes, or no user id is set.
 	 */
 	private static final String userCountryCode="areacode"; 
 	/**
 	 * Google Analytics parameter name for the user id.
 	 */
 	private static final String TrackerUserID="&uid";
 	
 	
 	////////////////////// Large group /////////////////////// 
 	public static final String Reg="Registration";
 	/**
 	 * Category names, passed as the category argument of recordScreen and setCountlyAndEvent.
 	 */
 	public static final String Login="Login";
 	
 	public static final String Onboarding="OnBoarding";
 	
 	public static final String Wristband="Wristband";
 	public static final String Sleeping="Sleeping";
 	public static final String Walking="Walking";
 	public static final String Walking_Stat="Walking_Statistic";
 	public static final String Award_Board="Award_Board";
 	
 	/**
 	 * Group and friend events share the single category "Community", so reports cannot tell them
 	 * apart by category.
 	 */
 	public static final String Community_Group="Community";
 	public static final String Community_Friend="Community";
 	
 	public static final String Alarm="Alarm";
 	
 	public static final String Support="Support";
 	public static final String Setting="Setting";
 	public static final String Profile="Profile";
 	
 	/**
 	 * Logout and signIn are categories that sit apart from the section groups above.
 	 */
 	public static final String Logout="Logout";
 	
 	
 	public static final String signIn="Sign In";
 	
 	
 	// update googel analysis 
 	public static String getGCAName(String tempString) {
		// Every name sent to either service passes through this method. With development false,
		// the input is returned unchanged, for example "Login" stays "Login". If development is
		// set to true, "aos" is prefixed, which gives "aosLogin".
		boolean development = false;
		String cgaName=tempString;
		// Null input is returned as null in either branch when development is false, because no
		// concatenation happens.
		if (development) {
			cgaName= "aos"+tempString;
		}
		return cgaName;
	}
 	// update Countly & Screen List
	public static void setCountlyAndScreen(String labelString ,Context context){
		if (context!=null) {
			// Countly receives only the screen label as an event name; screen views and button
			// events therefore share one Countly event namespace.
			Countly.sharedInstance().recordEvent(getGCAName(labelString));
			// GCA
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			// The user id has to be set before the screen name and send, so that the hit carries
			// it.
			easyTracker = setEasyUserID(easyTracker,context);
			// The screen name is set on the tracker, not just on this hit, so later hits from the
			// same tracker keep this name until it is replaced.
			easyTracker.set(Fields.SCREEN_NAME, getGCAName(labelString));
			// An app-view hit reports the screen name set just above.
			easyTracker.send(MapBuilder.createAppView()
					.build()
			);
		}
	}
	
	// Record the spend time of the view
	// If the view has control, method can record continuously.
	public static void recordScreen(String category,String labelString,Context context) {	
		// the previous screen has end when get the second entering
		if (holdingCat!=null) {
			// Elapsed time runs from the previous recordScreen call to now. For example, a start
			// at 10,000 ms and a next call at 13,500 ms send 3,500 ms for the earlier screen. On
			// the first call nothing is sent, and the last screen is never sent until another call
			// arrives.
			long timeDiff= System.currentTimeMillis() - recordTime; 
			// send the stats of the holding entry with time in milliseconds
			recordScreenOnGA(holdingCat, timeDiff, holdingName, context);
		}
		
		// Stored after the previous screen has been sent, so the new screen's timing starts here.
		recordTime=System.currentTimeMillis();
		// update the class local holding values
		holdingCat=category;
		holdingName=labelString;
	}
	
	/**
	 * Sends one timing hit for a finished screen. The category is the timing category, the
	 * duration is in milliseconds, the screen label becomes the timing name, and no timing label
	 * is sent. Unlike the public senders, it has no null check on context.
	 */
	private static void recordScreenOnGA(String category,long countTime,String labelString,Context context){
		// GCA
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		// The identity is refreshed from preferences on every hit, so a login or logout is
		// reflected in the next hit.
		easyTracker = setEasyUserID(easyTracker,context);
		// Build commands to send
		easyTracker.send(MapBuilder
				.createTiming(getGCAName(category),          // category
							  countTime,      // interval in milliseconds to record
							  getGCAName(labelString)    ,    // name
							   null)           // label
			.build());
	}
	// update Countly & Analysis & Button List
	public static void setCountlyAndEvent(String categoryString,String button_pressed
			                             ,String labelString, Context context){
		// Nothing is sent to either service when context is null, because both the tracker and the
		// preferences need it.
		if (context!=null) {
			Countly.sharedInstance().recordEvent(getGCAName(labelString));
			// GCA
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			easyTracker = setEasyUserID(easyTracker,context);
			// The Google Analytics event carries category, action and label; the fourth value is
			// null, so no numeric value is attached.
			easyTracker.send(MapBuilder
					  .createEvent(getGCAName(categoryString), getGCAName(button_pressed),
							  getGCAName(labelString), null)
					  .build()
					);
		}
	}
	
	/**
	 * Same as setCountlyAndEvent, except that the given long is attached as the Google Analytics
	 * event value. Countly still receives only the label.
	 */
	public static void setCountlyAndEventWithValue(String categoryString,String button_pressed
            									  	 ,String labelString, long valueString,Context context){
		if (context!=null) {
			Countly.sharedInstance().recordEvent(getGCAName(labelString));
			// GCA
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			easyTracker = setEasyUserID(easyTracker,context);
			// The value is attached only to the Google Analytics event; the Countly call above
			// records the label alone.
			easyTracker.send(MapBuilder
					  .createEvent(getGCAName(categoryString), getGCAName(button_pressed),
							  getGCAName(labelString), valueString)
					  .build()
					);
		}
	}
	// Set up easy tracker with user id
	private static EasyTracker setEasyUserID(EasyTracker tracker
										,Context trackerContext) {	
		// The "empty" text is the default returned for a missing preference and is compared
		// against to detect one. Only the phone number decides whether an identity is set.
		String emptyString="empty";
		// Reads the private preferences file named by login.SHARE_PREF_KEY on every call.
		SharedPreferences sharedPref = trackerContext.getSharedPreferences(login.SHARE_PREF_KEY,Context.MODE_PRIVATE);
		String countryCode = sharedPref.getString(userCountryCode, emptyString);
		String telephoneNum = sharedPref.getString(userPhone, emptyString);
		
		// When no phone number is stored, the tracker is returned unchanged, and any id set on it
		// earlier stays in place.
		if (!telephoneNum.equals(emptyString)) {
			// Builds the id as plus sign, area code, a space, then the number. For example, code
			// "86" and phone "12345678" give "+86 12345678".
			String inputName= "+"+countryCode+" "+telephoneNum;
			// The same string is used as the client id, the user id and custom dimension 2, so all
			// three match for a logged-in user.
			tracker.set("&cid", inputName);
			tracker.set(TrackerUserID, inputName);
			// set custom dimension 2 
			tracker.set(Fields.customDimension(2), inputName);
			Log.d("GAV3 screen", "user id set");
			// The same tracker object that was passed in is returned in both branches. Callers
			// reassign it only for convenience.
			return tracker;
		} else return tracker;
				
	}
}
