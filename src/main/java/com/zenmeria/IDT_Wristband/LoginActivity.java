/*
 * Runs the login screen: it checks the phone-or-email and password input, sends an encrypted login
 * request, and on success stores the returned profile in several SharedPreferences files and
 * dispatches it as one UPDATE action. Social login results arrive through SocialManager's listener
 * and take the same save-and-dispatch path in saveLoginStatus(String). After a successful login,
 * downloadHandler runs a fixed chain of messages: push registration (GCM or Baidu), then the
 * database download API, then the file download with an MD5 check, then database replacement, and
 * finally LoginSuccessfully, which opens the main screen. The step callbacks share the loading
 * dialog, the context field, the areacode view and the static ApplicationController user fields.
 * Any failing step ends the chain with a toast and a hidden dialog.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.zenmeria.Banner.BannerViaServer;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.SendActivitation;
import com.zenmeria.GCM.GCMHelper;
import com.zenmeria.GCM.MagicLenGCM;
import com.zenmeria.GCM.Utils;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadDBAPI;
import com.zenmeria.Network.DownloadDBController;
import com.zenmeria.Network.ForgetPasswordAPI;
import com.zenmeria.Network.UpdateUserTnCFlagAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.model.DownloadDB;
import com.zenmeria.register.InputUserDataActivity;
import com.zenmeria.register.RegisterActivity;
import com.zenmeria.register.RegisterTermConditionActivity;
import com.zenmeria.socialUtils.AccessTokenKeeper;
import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.crashlytics.android.Crashlytics;
import com.example.jsonclass.json_login_receive_normal;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.NavigationMenuStore;
import com.ralbero.push.GCMUtilities;
import com.ralbero.utils.ChecksumUtils;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libanalytics.conversionmaster.ConversionMasterHandler;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;
import com.pelraro.libsecurity.crypt.DES;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Login activity; it stays open until a login or bind flow finishes it, or until back navigation
 * returns to onboarding.
 */
public class LoginActivity extends Activity {
	/**
	 * Name of the preferences file that holds the profile, stored credentials, session and the
	 * IS_LOGIN flag; the static checkLoginStatus and saveLoginStatus read and write the same file.
	 */
	public static String SHARE_PREF_KEY = "login";
	EditText etv_password, etv_phone, etv_email;
	TextView areacode, forgetPw;
	RelativeLayout btn_signin;
	ImageView qqLogin_btn, sinaLogin_btn, phoneBtn, emailBtn, areacodeBtn;
	Context context;
	private SocialManager.SocialManagerLoginListener socialManagerLoginListener;
	/**
	 * Request code for the register-and-bind screen; onActivityResult finishes this activity when
	 * that screen returns result code 1.
	 */
	public static int REQUESTCODE_REGISTER = 1;
	/**
	 * Request code for binding an existing account; it is handled the same way as
	 * REQUESTCODE_REGISTER in onActivityResult.
	 */
	public static int REQUESTCODE_LOGINBIND = 2;
	/**
	 * Set by the social buttons and read by showBindAlert to choose which token extras to send;
	 * while it is 0 only account_type is sent, with no SNS id or token.
	 */
	private int LoginSocialType = 0; // 1=>sinaWeibo,2=>QQ para
	private RequestQueue mQueue; // for volley use
	private ArrayAdapter<CharSequence> adapter;
	private Spinner spinner;
	/**
	 * Chooses which input field loginUser receives and which validation runs; onCreate sets it to
	 * false, so the phone tab is the starting mode.
	 */
	private Boolean isEmail = true;
	/**
	 * A single progress dialog that is created once in onCreate and then only shown and hidden by
	 * the login and download callbacks; onDestroy cancels and dismisses it so its window does not
	 * outlive the activity.
	 */
	private ProgressDialog loading;
	/**
	 * Holds the last login-error toast so that a new error can cancel the one still showing
	 * instead of queueing behind it.
	 */
	Toast tst;
	private int lock = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loading != null) {
			loading.cancel();
			loading.dismiss();
		}
	}

	private void recoverpw(final String account) {
		loading.show();

		ForgetPasswordAPI data = new ForgetPasswordAPI(this);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("lang", PrefsHandler.instance().getAppLanguage());
		param.put("device", GsonConstant.Device + "");
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("userAccount", account);

		data.setParams(param);

		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				Gson gson = new Gson();
				SendActivitation.Output result = gson.fromJson(response,
						SendActivitation.Output.class);

				if (result.getResult() == 1) {
					Toast.makeText(LoginActivity.this.getApplicationContext(),
							R.string.register_forget_pw_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this.getApplicationContext(),
							result.getErrorMessage(), Toast.LENGTH_SHORT)
							.show();
				}

				loading.hide();
				lock = 0;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				loading.hide();
				lock = 0;
				Toast.makeText(LoginActivity.this.getApplicationContext(),
						R.string.login_forget_pw_msg_interval,
						Toast.LENGTH_SHORT).show();
			}

		});

		data.getAPIData();

	}

	/**
	 * Reads the context field, which onCreate assigns, so this method only works once onCreate has
	 * run. A network that is still connecting also counts as online, so the check can pass before
	 * traffic actually flows.
	 */
	public boolean hasInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null && network.isConnectedOrConnecting()) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the password login and, on success, saves the profile, dispatches it to the stores,
	 * and then either shows the terms dialog (account type 3 without terms read) or starts the
	 * push/database chain through downloadDB. The caller must already have shown loading; the
	 * failure paths hide it.
	 */
	private void loginUser(final String userName, final String password) {
		lock = 1;
		SharedPreferences sh = getSharedPreferences(
				CGAConstant.GENERAL_SHARE_PREF_KEY, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sh.edit();

		// The endpoint gets one form parameter, "p", which carries every login field as a single
		// encrypted string built below.
		WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN
				+ "v2/login.do");

		up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
			@Override
			public void onResponse(String response) {
				Logger.log(response);
				Gson gson = new Gson();
				// A success needs both error code 0 and a non-null resultInfo; anything else goes
				// to the error toast branch at the bottom.
				final json_login_receive_normal loginReceive = gson.fromJson(
						response, json_login_receive_normal.class);

				if (loginReceive.getErrorCode() == 0
						&& loginReceive.getResultInfo() != null) {
					// The action is created before the wristband block because that block may add
					// device-type entries; it is dispatched once, after all the profile fields are
					// added.
					Action action = new Action(Action.ActionType.UPDATE);

					ConversionMasterHandler.instance().logLoginEvent(
							loginReceive.getResultInfo().getUserId());
					// These static fields keep the session and the plain credentials in memory for
					// other screens; saveLoginStatus(String) sets the name and password to null
					// for social logins.
					ApplicationController.userID = loginReceive.getResultInfo()
							.getUserId();
					ApplicationController.userSession = loginReceive
							.getResultInfo().getSession();
					ApplicationController.userName = userName;
					ApplicationController.userPassword = password;
					
					// The "gloabl" file remembers the last account so that onCreate can fill in
					// the phone or email field next time; it is committed only after the wristband
					// block.
					SharedPreferences ss = getSharedPreferences("gloabl",
							MODE_PRIVATE);
					SharedPreferences.Editor PEs = ss.edit();
					PEs.putString("userEmail", loginReceive.getResultInfo()
							.getEmail());
					PEs.putString("userPhone", loginReceive.getResultInfo()
							.getMobile());

					// Any non-empty email marks the account as an email account; onCreate later
					// reads this flag to decide whether to fill in the email field or the phone
					// field.
					PEs.putBoolean("isEmail", !loginReceive.getResultInfo()
							.getEmail().toString().equals(""));
					// The area code is saved from the view as it is now, so it reflects the
					// spinner choice made for this login, not a value returned by the server.
					PEs.putString("areacode", areacode.getText().toString());

					Crashlytics.setUserIdentifier(ApplicationController.userID);
					Crashlytics.setUserName(userName);

                    // For iDT Extension
                    if (loginReceive.getResultInfo().getAddress() != null && !loginReceive.getResultInfo().getAddress().equals("")) {
                        Logger.log("wristband address" + loginReceive.getResultInfo().getAddress());

                        WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(LoginActivity.this);

                        mWristbandAppHelper.SaveWristbandLoutUser(ApplicationController.userID);
                        WristbandDevice device = new WristbandDevice();
                        device.setDeviceAddress(loginReceive.getResultInfo().getAddress());
                        // The device name is filled with the server's uuid value, and the same
                        // value is stored as WRISTBAND_SERIAL_NO.
                        device.setDeviceName(loginReceive.getResultInfo().getUuid());
                        mWristbandAppHelper.SaveOldDeviceInfo(device);

                        mWristbandAppHelper.SaveWristbandMode(true);

                        mWristbandAppHelper.SaveWristbandModeRealTime(true);

                        SharedPreferences idtSP = getSharedPreferences("wristbandapphelper_abc", MODE_PRIVATE);
                        SharedPreferences.Editor PEIDT = idtSP.edit();

                        PEIDT.putString("WRISTBAND_OLD_USER_ID", ApplicationController.userID);
                        PEIDT.putString("WRISTBAND_SERIAL_NO", loginReceive.getResultInfo().getUuid());
                        PEIDT.putBoolean("WRISTBAND_OLD_ISWRISTBANDMODE", true);
                        PEIDT.putString("WRISTBAND_ADDRESS", loginReceive.getResultInfo().getAddress());
                        PEIDT.commit();


                        // Reads the serial number back right after the commit, only for logging;
                        // "fail" would appear if the key were missing.
                        String serailNo = idtSP.getString("WRISTBAND_SERIAL_NO", "fail");
                        Logger.log("updateStatusToServer " + serailNo);
                        // The uuid length picks the paired device type. Example: a 16-character
                        // uuid gives Qi and QiPaired; a 12-character uuid gives Dao and DaoPaired;
                        // an empty uuid adds no device entries to the action.
                        if (loginReceive.getResultInfo().getUuid().length() == 16) {
                            action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Qi);
                            action.addData("NavigationMenuStore_State", NavigationMenuStore.State.QiPaired);
                        } else if (loginReceive.getResultInfo().getUuid().length() > 0) {
                            action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Dao);
                            action.addData("NavigationMenuStore_State", NavigationMenuStore.State.DaoPaired);
                        }
                    }
					PEs.commit();
					Logger.log("walkTutorRRRRRR "
							+ ss.getBoolean("walkTutor", false));
					// get name from login
					final SharedPreferences settings = getSharedPreferences(
							SHARE_PREF_KEY, MODE_PRIVATE);
					SharedPreferences.Editor PE = settings.edit();
					PE.putString("userIcon", loginReceive.getResultInfo()
							.getIcon());
					PE.putString("userHeight", loginReceive.getResultInfo()
							.getHeight());
					PE.putString("userWeight", loginReceive.getResultInfo()
							.getWeight());
					PE.putString("userEmail", loginReceive.getResultInfo()
							.getEmail());
					PE.putString("userBirthday", loginReceive.getResultInfo()
							.getBirthday());
					PE.putString("userGender", loginReceive.getResultInfo()
							.getGender());
					PE.putString("username", loginReceive.getResultInfo()
							.getUserName());
					PE.putString("userId", loginReceive.getResultInfo()
							.getUserId());
					PE.putString("session", loginReceive.getResultInfo()
							.getSession());
					PE.putInt("accountType", loginReceive.getResultInfo()
							.getAccountType());
					
					Crashlytics.setString("user session", loginReceive.getResultInfo()
						.getSession());

					// SET ACCOUNT NAME AND PW
					PE.putString("userLoginName", userName);
					// The password is stored DES-encrypted under the key constant; if encrypt
					// returns null, the password is stored as typed.
					String encrypted = DES.encrypt(password,
							"YOUR_DES_KEY");
					if (encrypted != null) {
						PE.putString("userLoginPassword", encrypted);
					} else {
						PE.putString("userLoginPassword", password);
					}
					// Written first from whether the email is empty; the accStatus check below can
					// then force it to true for an account that is not yet activated and has an
					// email.
					PE.putBoolean("isEmail", !loginReceive.getResultInfo()
							.getEmail().toString().equals(""));
					PE.putString("userEmail", loginReceive.getResultInfo()
							.getEmail());
					PE.putString("userPhone", loginReceive.getResultInfo()
							.getMobile());
					PE.putInt("avatar", loginReceive.getResultInfo().getAvatar());
					PE.putInt("userTheme", loginReceive.getResultInfo().getThemeId());
					PE.putString("areacode", areacode.getText().toString());
					
					// Only account status 1 counts as activated. Example: status 0 or 2 both store
					// false.
					PE.putBoolean("is_activated", loginReceive.getResultInfo().getAccStatus() == 1);
					if (loginReceive.getResultInfo().getAccStatus() == 0 
							&& !StringUtil.isNullOrEmpty(loginReceive.getResultInfo().getEmail())) {
						PE.putBoolean("isEmail", true);
					}
					// This commit must happen before the terms dialog can be confirmed, because
					// that handler reads session and userId back from this file.
					PE.commit();

					SharedPreferences PEF = getSharedPreferences(
							CGAConstant.GENERAL_SHARE_PREF_KEY,
							MODE_PRIVATE);
					SharedPreferences.Editor PE2= PEF.edit();
					// Sets firstTimeAmap in the general preferences file on every successful
					// password login.
					PE2.putBoolean("firstTimeAmap", true);
					PE2.commit();

					// The UserStore_ keys carry the whole profile to the stores in one dispatch;
					// the terms flag is sent as the string "1" or "0", while the flags, status,
					// avatar, theme and account type are sent as the server gives them.
					action.addData("UserStore_UserID", loginReceive
							.getResultInfo().getUserId());
					action.addData("UserStore_Email", loginReceive
							.getResultInfo().getEmail());
					action.addData("UserStore_Height", loginReceive
							.getResultInfo().getHeight());
					action.addData("UserStore_Weight", loginReceive
							.getResultInfo().getWeight());
					action.addData("UserStore_Age", loginReceive.getResultInfo()
							.getAge());

					action.addData("UserStore_Language", loginReceive
							.getResultInfo().getLang());
					action.addData("UserStore_Alarm", loginReceive
							.getResultInfo().getAlam());
					action.addData("UserStore_Mobile", loginReceive
							.getResultInfo().getMobile());
					action.addData("UserStore_Sns_ID", loginReceive
							.getResultInfo().getSnsId());
					action.addData("UserStore_Reg_Date", loginReceive
							.getResultInfo().getRegDate());
					action.addData("UserStore_User_Name", loginReceive
							.getResultInfo().getUserName());
					action.addData("UserStore_Icon", loginReceive
							.getResultInfo().getIcon());
					action.addData("UserStore_Session", loginReceive
							.getResultInfo().getSession());
					action.addData("UserStore_Login_Message", loginReceive
							.getResultInfo().getLoginMessage());
					action.addData("UserStore_UUID", loginReceive
							.getResultInfo().getUuid());
					action.addData("UserStore_Birthdate", loginReceive
							.getResultInfo().getBirthday());
					action.addData("UserStore_Address", loginReceive
							.getResultInfo().getAddress());

					action.addData(
							"UserStore_Has_Read_T_and_C",
							loginReceive.getResultInfo().hasReadTandC()? "1": "0");
					
					action.addData(
							"UserStore_Mobile_Verify_Flag",
							loginReceive.getResultInfo().getMobVldFlg());

					action.addData(
							"UserStore_Email_Verify_Flag",
							loginReceive.getResultInfo().getEmlVldFlg());
					
					action.addData(
							"UserStore_Account_Status",
							loginReceive.getResultInfo().getAccStatus());
					
					action.addData(
							"UserStore_Avatar",
							loginReceive.getResultInfo().getAvatar());
					
					action.addData(
							"UserStore_Theme_ID",
							loginReceive.getResultInfo().getThemeId());
					
					action.addData(
							"UserStore_Account_Type",
							loginReceive.getResultInfo().getAccountType());
					
					// The dispatch happens before the branch below, so the stores hold the profile
					// whether the user then sees the terms dialog or goes into the download chain.
					Dispatcher.instance().dispatch(action);

					// An account of type 3 that has not read the terms gets a dialog that cannot
					// be cancelled by touching outside it. Confirming goes to
					// InputUserDataActivity and skips the push and database chain completely; the
					// other button only hides the progress dialog and leaves the user on this
					// screen.
					if (loginReceive.getResultInfo().getAccountType() == 3 && !loginReceive.getResultInfo().hasReadTandC()) {
						View dialogView = getLayoutInflater().inflate(R.layout.dialog_login_user_already_reg_wbh, null);
						AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
												.setView(dialogView)
												.setCancelable(false)
												.setNegativeButton(R.string.action_confirm_login, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// The terms flag update is sent without a response
														// listener, so the screen change below does not wait
														// for the server.
														UpdateUserTnCFlagAPI up = new UpdateUserTnCFlagAPI(LoginActivity.this);
														HashMap<String, String> param = new HashMap<String, String>();
														param.put("device", Integer.toString(GsonConstant.Device));
														param.put("deviceVerNum", GsonConstant.DeviceVerNum);
														param.put("lang", PrefsHandler.instance().getAppLanguage());
														// Session and userId come from the preferences
														// committed earlier in this callback, not from
														// loginReceive.
														param.put("session", settings.getString("session", ""));
														param.put("userId", settings.getString("userId", ""));
														
														up.setParams(param);
														up.getAPIData();
														
														Intent i = new Intent(LoginActivity.this, InputUserDataActivity.class);
														i.putExtra("user_name", loginReceive
																.getResultInfo().getUserName());
														startActivity(i);
														finish();
													}
												})
												.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
	
													@Override
													public void onClick(DialogInterface dialog, int which) {
														loading.hide();
													}
												})
												.create();
						// Tapping the terms text inside the dialog opens the terms screen; if no
						// activity can handle the intent, the exception is caught and a toast is
						// shown instead.
						dialogView.findViewById(R.id.tnc_textview).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try
								{
									Intent myIntent = new Intent(LoginActivity.this, RegisterTermConditionActivity.class);
									LoginActivity.this.startActivity(myIntent);
								}
								catch(ActivityNotFoundException e)
								{
									Toast.makeText(LoginActivity.this, "No application can handle this request."
									+ " Please install a webbrowser",  Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
						});
						dialog.show();
					} else {
						
						// Any other account shows the server's login message if it has one,
						// fetches banners, and starts the push/database chain that ends in
						// LoginSuccessfully.
						if (loginReceive.getResultInfo().getLoginMessage() != null
								&& !loginReceive.getResultInfo().getLoginMessage()
										.equals("")) {
							Toast.makeText(
									LoginActivity.this,
									loginReceive.getResultInfo().getLoginMessage()
											.toString(), Toast.LENGTH_SHORT).show();
						}
						
						// Uses the context field, which onCreate set to this activity before any
						// sign-in click could happen.
						BannerViaServer server = new BannerViaServer(context);//Fetch Banner		    	
				    	server.getBannerFromServer(context);//Fetch Banner
						downloadDB();
					}
					

				} else {
					Logger.log("error code " + loginReceive.getErrorCode());
					Logger.log("error msg " + loginReceive.getErrorMessage());
					// Cancels a toast that is still showing before it is replaced, so several
					// failed attempts in a row show only the newest message; both branches then
					// create and show the new toast.
					if (tst != null) {
						tst.cancel();
						tst = Toast.makeText(LoginActivity.this,
								loginReceive.getErrorMessage().toString(),
								Toast.LENGTH_SHORT);
						tst.show();
					} else {
						tst = Toast.makeText(LoginActivity.this,
								loginReceive.getErrorMessage().toString(),
								Toast.LENGTH_SHORT);
						tst.show();
					}
					// A server-side rejection ends the attempt here: the dialog is hidden and the
					// user can try again.
					loading.hide();

					lock = 0;
				}

			}

			@Override
			public void onErrorResponse(Exception error) {

				try {
					loading.hide();

					if (error instanceof ConnectTimeoutException) {
						Toast.makeText(LoginActivity.this,
								R.string.server_timeout, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(LoginActivity.this,
								R.string.server_error, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}
				lock = 0;
			}
		});

		try {
			// ANDROID_ID is sent as deviceId inside the encrypted payload.
			String android_id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			Logger.log("android id:" + android_id);
			// Builds a query-style string with accountType fixed at 0. Example: account 12345678
			// with area code 852 gives
			// "userAccount=12345678&password=…&lang=…&deviceVerNum=…&device=…&accountType=0&areaCode=852&deviceId=…";
			// the values are joined as they are, with no URL encoding.
			String pText = "userAccount=" + userName + "&" + "password="
					+ password + "&" + "lang="
					+ PrefsHandler.instance().getAppLanguage() + "&"
					+ "deviceVerNum=" + GsonConstant.DeviceVerNum
					+ "&device=" + GsonConstant.Device + "&"
					+ "accountType=" + 0 + "&areaCode="
					+ areacode.getText().toString() + "&deviceId="
					+ android_id;
			
			// The whole plaintext is encrypted with EncryptionUtil, and any newline characters are
			// then removed so that the value of "p" is a single line.
			String chiper = EncryptionUtil.encrypt(pText,
					"YOUR_LOGIN_KEY");
			chiper = chiper.replaceAll("\n", "");

			up.addParam("p", chiper);
			// An exception while encrypting or sending is only printed, and no response callback
			// runs for that attempt.
			up.execute(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// quit
		Intent myIntent = new Intent(this, OnboardingActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(myIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		((TextView) findViewById(R.id.dob)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.sina_weibo)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tc_words)).setVisibility(View.GONE);
		Logger.log("onCreate resetDB ---- ");
		// The local database is reset every time this screen is created, so a later download that
		// brings no file leaves the user with an empty database.
		WalkingSdkManager.instance().resetDB();
		
		ImageView backBtn = (ImageView) findViewById(R.id.saveBtn);
		// ProgressDialog.show creates the dialog's window, so the custom layout can then replace
		// its content; it is hidden straight away and only shown again when a request starts.
		loading = ProgressDialog.show(this, null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.hide();

		// The on-screen back button goes to onboarding in the same way as onBackPressed.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// quit
				Intent myIntent = new Intent(LoginActivity.this,
						OnboardingActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				LoginActivity.this.startActivity(myIntent);
				finish();

			}
		});
		// for social login effect
		socialManagerLoginListener = new SocialManager.SocialManagerLoginListener() {

			@Override
			public void LoginSuccess(String response) {
				// login success to checkuser and saveStatus

				saveLoginStatus(response);

			}

			@Override
			public void LoginFailure(SocialManager.SocialLoginFailureType type) {

				if (type == SocialManager.SocialLoginFailureType.NEEDBIND) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							LoginActivity.this);

					alert.setTitle("");
					alert.setMessage(getString(R.string.login_sns_tips));

					alert.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// user not registration and binding yet
									showBindAlert();
								}
							});

					alert.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
								}
							});

					alert.show();
				}
			}
		};
		// adding country code spinner
		spinner = (Spinner) findViewById(R.id.area_code_spinner);
		// The spinner entries come from the country_code array; a selection copies the text after
		// the first "+" into the areacode view.
		adapter = ArrayAdapter.createFromResource(this, R.array.country_code,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		AdapterView.OnItemSelectedListener list = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String temp = adapter.getItem(position).toString();
				// Example: an entry "Name +852" gives "852". An entry with no "+" gives indexOf of
				// -1, plus 1 is 0, so the whole entry text is copied.
				temp = temp.substring(temp.indexOf("+") + 1, temp.length());
				areacode.setText(temp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		// A Spinner also reports its first selection after layout, so areacode gets filled without
		// any tap from the user.
		spinner.setOnItemSelectedListener(list);

		etv_password = (EditText) findViewById(R.id.etv_password);
		etv_email = (EditText) findViewById(R.id.etv_EmailField);
		etv_phone = (EditText) findViewById(R.id.etv_phone);
		
		areacode = (TextView) findViewById(R.id.countryCode);
		
		btn_signin = (RelativeLayout) findViewById(R.id.btn_signin);
		forgetPw = (TextView) findViewById(R.id.forget_password_tv);
		qqLogin_btn = (ImageView) findViewById(R.id.qq_login);
		sinaLogin_btn = (ImageView) findViewById(R.id.sina_weibo);
		areacodeBtn = (ImageView) findViewById(R.id.countryCodeBtn);
		phoneBtn = (ImageView) findViewById(R.id.sing_in_phone_tab);
		emailBtn = (ImageView) findViewById(R.id.sing_in_email_tab);
		
		// Phone mode is the default: the area code row and phone field are visible and the email
		// field is hidden, and isEmail is set to match.
		areacode.setVisibility(View.VISIBLE);
		etv_phone.setVisibility(View.VISIBLE);
		etv_email.setVisibility(View.GONE);
		areacodeBtn.setVisibility(View.VISIBLE);
		isEmail = false;
		
		
		// One listener serves all seven buttons and tells them apart by comparing view references.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkuser and save status
				String inputName = "";
				try {
					SharedPreferences sharedPref = getSharedPreferences(
							SHARE_PREF_KEY, MODE_PRIVATE);
					String countryCode = sharedPref.getString("areacode", "");
					String username = sharedPref.getString("userPhone", "");

					inputName = "+" + countryCode + " " + username;
				} catch (Exception e) {

				}

				// Forgot password checks connectivity through RegisterActivity's static helper.
				// When offline it offers the Wi-Fi picker; when online it opens ForgotPwActivity.
				if (v == forgetPw) {
					if (RegisterActivity.hasInternetConnected(LoginActivity.this) == false) {
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
								LoginActivity.this);
						MyAlertDialog.setTitle(R.string.no_internet);

						/**
						 * Set a click listener for the positive button
						 */
						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								startActivity(new Intent(
										android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));

							}
						};

						MyAlertDialog.setPositiveButton(R.string.wifi_setting,
								OkClick);
						MyAlertDialog.setNegativeButton(R.string.cancel, null);
						MyAlertDialog.show();
					} else {
						Intent i = new Intent(LoginActivity.this,
								ForgotPwActivity.class);
						startActivity(i);
					}
				} else if (v == btn_signin) {

					GoogleAnalyticsHandler.instance().logEvent(
							this.getClass().getName(), "Login", "button_press",
							"Do_Login", null, "&cd2", inputName, "&uid",
							inputName);

					// In phone mode the number must be non-empty and digits only. Example:
					// "12345678" passes, while "1234 5678" and "+85212345678" are rejected by the
					// [0-9]+ pattern.
					if (isEmail == false) {
						if (etv_phone.getText().toString().length() == 0) {
							Toast.makeText(LoginActivity.this
									.getApplicationContext(),
									R.string.register_please_enter_phone,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							if (!etv_phone.getText().toString()
									.matches("[0-9]+")) {
								Toast.makeText(LoginActivity.this
										.getApplicationContext(),
										R.string.register_wrong_phone_format,
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

					} else {
						if (etv_email.getText().toString().length() == 0) {
							Toast.makeText(LoginActivity.this
									.getApplicationContext(),
									R.string.register_please_enter_email,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							// The email format check is done by RegisterActivity.isEmailValid; an
							// empty email is rejected before it gets there.
							if (!RegisterActivity.isEmailValid(etv_email
									.getText().toString())) {
								Toast.makeText(LoginActivity.this
										.getApplicationContext(),
										R.string.register_wrong_email_format,
										Toast.LENGTH_SHORT).show();

								return;
							}
						}
					}
					// The password is only checked for being non-empty; its length and content are
					// left to the server.
					if (etv_password.getText().toString().length() == 0) {
						Toast.makeText(LoginActivity.this
								.getApplicationContext(),
								R.string.register_please_enter_pwd,
								Toast.LENGTH_SHORT).show();
					} else {
						if (hasInternetConnected() == false) {
							AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
									LoginActivity.this);
							MyAlertDialog.setTitle(R.string.no_internet);
							/**
							 * Set a click listener for the positive button
							 */
							DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									startActivity(new Intent(
											android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));

								}
							};

							MyAlertDialog.setPositiveButton(
									R.string.wifi_setting, OkClick);
							MyAlertDialog.setNegativeButton(R.string.cancel,
									null);
							MyAlertDialog.show();
						} else {
							// check user and password..
							loading.show();
							if (isEmail == true)
								 loginUser(etv_email.getText().toString(),
										 etv_password.getText().toString());
							 else
								 loginUser(etv_phone.getText().toString(),
										 etv_password.getText().toString());
						}
					}
				} else if (v == qqLogin_btn) {

					// The second social type only records the type; no login request starts from
					// this button here.
					LoginSocialType = 2; // QQ
				} else if (v == sinaLogin_btn) {
					LoginSocialType = 1; // sinaWeibo
					// Clears the stored token before the new login request, so the authorization
					// starts without any earlier token.
					AccessTokenKeeper.clear(LoginActivity.this);
					SocialManager.instance().requestLoginSinaWeibo(
							LoginActivity.this, socialManagerLoginListener);
				} else if (v == emailBtn) {
					// Email mode hides the area code row and the phone field, and isEmail makes
					// sign-in validate and send the email field instead.
					areacode.setVisibility(View.GONE);
					etv_phone.setVisibility(View.GONE);
					etv_email.setVisibility(View.VISIBLE);
					areacodeBtn.setVisibility(View.GONE);
					isEmail = true;
				} else if (v == phoneBtn) {
					areacode.setVisibility(View.VISIBLE);
					etv_phone.setVisibility(View.VISIBLE);
					etv_email.setVisibility(View.GONE);
					areacodeBtn.setVisibility(View.VISIBLE);
					isEmail = false;

				} else if (v == areacodeBtn) {
					GoogleAnalyticsHandler.instance().logEvent(
							this.getClass().getName(), "Login", "button_press",
							"Countly_LoginChangeAreaCode", null, "&cd2",
							inputName, "&uid", inputName);

					// The area code arrow opens the spinner's dropdown programmatically; the
					// selection listener then updates areacode.
					spinner.performClick();

				}
			}
		};

		forgetPw.setOnClickListener(listener);
		btn_signin.setOnClickListener(listener);
		qqLogin_btn.setOnClickListener(listener);
		sinaLogin_btn.setOnClickListener(listener);
		phoneBtn.setOnClickListener(listener);
		emailBtn.setOnClickListener(listener);
		areacodeBtn.setOnClickListener(listener);

		// The context field is assigned only after the listeners are set, which is still before
		// any click, handler message or network callback can run.
		context = this;

		// restore
		SharedPreferences ss = getSharedPreferences("gloabl",
				MODE_PRIVATE);

		// Traditional Chinese makes spinner entry 1 the default; the restore steps below can
		// override it.
		if (LocaleManagement.isTradChinese(PrefsHandler.instance()
				.getAppLanguage()))
			spinner.setSelection(1);
		// Fills in the field of the last account type: the email when the saved isEmail flag is
		// true, otherwise the phone number and its area code. Only the field text changes, and the
		// visible tab stays on phone.
		if (ss.getBoolean("isEmail", false)) {

			if (!ss.getString("userEmail", "").toString().equals("")) {
				etv_email.setText(ss.getString("userEmail", ""));

			}
		} else {

			if (!ss.getString("userPhone", "").toString().equals("")) {
				etv_phone.setText(ss.getString("userPhone", ""));

				// Selects the spinner entry whose code matches the saved one; the loop does not
				// stop at a match, so when several entries share a code the last of them is
				// selected.
				for (int i = 0; i < adapter.getCount(); i++) {
					String temp = adapter.getItem(i).toString();
					if (temp.substring(temp.indexOf("+") + 1, temp.length())
							.equals(ss.getString("areacode", ""))) {
						spinner.setSelection(i);
					}
				}
			}
		}

		// Extras passed by the screen that started this one overwrite the restored phone and area
		// code.
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("phone_number") != null) {
				etv_phone.setText(intent.getStringExtra("phone_number"));
			}
			if (intent.getStringExtra("area_code") != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					String temp = adapter.getItem(i).toString();
					if (temp.substring(temp.indexOf("+") + 1, temp.length())
							.equals(intent.getStringExtra("area_code"))) {
						spinner.setSelection(i);
					}
				}
			}

			
		}
	}

	/**
	 * Handles a social-login response: on error code 0 it saves the profile to the same preference
	 * keys and dispatches the same UPDATE action as loginUser, then goes straight to downloadDB.
	 * It stores no credentials, no wristband data and no account type, and it does not show the
	 * terms dialog.
	 */
	public void saveLoginStatus(String response) {
		Logger.log(response.toString());
		Gson gson = new Gson();

		final json_login_receive_normal loginReceive = gson.fromJson(response,
				json_login_receive_normal.class);

		Logger.log(loginReceive.getErrorCode() + "  ");

		// Only the error code is checked here; resultInfo is used without a null check.
		if (loginReceive.getErrorCode() == 0) {

			ApplicationController.userID = loginReceive.getResultInfo()
					.getUserId();
			ApplicationController.userSession = loginReceive.getResultInfo()
					.getSession();
			// A social login has no username or password, so the static fields are set to null
			// rather than kept from an earlier login.
			ApplicationController.userName = null;
			ApplicationController.userPassword = null;

			SharedPreferences ss = getSharedPreferences("gloabl",
					MODE_PRIVATE);
			SharedPreferences.Editor PEs = ss.edit();
			PEs.putString("userEmail", loginReceive.getResultInfo().getEmail());
			PEs.putString("userPhone", loginReceive.getResultInfo().getMobile());

			PEs.putBoolean("isEmail", !loginReceive.getResultInfo().getEmail()
					.toString().equals(""));
			// The area code saved for the next visit is the one currently shown in the view.
			PEs.putString("areacode", areacode.getText().toString());
			PEs.commit();

			// get name from login
			SharedPreferences settings = getSharedPreferences(SHARE_PREF_KEY,
					MODE_PRIVATE);
			SharedPreferences.Editor PE = settings.edit();
			PE.putString("userIcon", loginReceive.getResultInfo().getIcon());
			PE.putString("userHeight", loginReceive.getResultInfo().getHeight());
			PE.putString("userWeight", loginReceive.getResultInfo().getWeight());
			PE.putString("userBirthday", loginReceive.getResultInfo().getBirthday());
			PE.putString("userEmail", loginReceive.getResultInfo().getEmail());
			PE.putString("userGender", loginReceive.getResultInfo().getGender());
			PE.putString("username", loginReceive.getResultInfo().getUserName());
			PE.putString("userId", loginReceive.getResultInfo().getUserId());
			PE.putString("session", loginReceive.getResultInfo().getSession());

			PE.putBoolean("isEmail", !loginReceive.getResultInfo().getEmail()
					.toString().equals(""));
			PE.putString("userEmail", loginReceive.getResultInfo().getEmail());
			PE.putString("userPhone", loginReceive.getResultInfo().getMobile());
			PE.putInt("avatar", loginReceive.getResultInfo().getAvatar());
			PE.putInt("userTheme", loginReceive.getResultInfo().getThemeId());
			PE.putBoolean("is_activated", loginReceive.getResultInfo().getAccStatus() == 1);
			if (loginReceive.getResultInfo().getAccStatus() == 0
					&& !StringUtil.isNullOrEmpty(loginReceive.getResultInfo().getEmail())) {
				PE.putBoolean("isEmail", true);
			}
			PE.commit();

			Action action = new Action(Action.ActionType.UPDATE);
			action.addData("UserStore_UserID", loginReceive.getResultInfo()
					.getUserId());
			action.addData("UserStore_Email", loginReceive.getResultInfo()
					.getEmail());
			action.addData("UserStore_Height", loginReceive.getResultInfo()
					.getHeight());
			action.addData("UserStore_Weight", loginReceive.getResultInfo()
					.getWeight());
			action.addData("UserStore_Age", loginReceive.getResultInfo().getAge());

			action.addData("UserStore_Language", loginReceive.getResultInfo()
					.getLang());
			action.addData("UserStore_Alarm", loginReceive.getResultInfo()
					.getAlam());
			action.addData("UserStore_Mobile", loginReceive.getResultInfo()
					.getMobile());
			action.addData("UserStore_Sns_ID", loginReceive.getResultInfo()
					.getSnsId());
			action.addData("UserStore_Reg_Date", loginReceive.getResultInfo()
					.getRegDate());
			action.addData("UserStore_User_Name", loginReceive.getResultInfo()
					.getUserName());
			action.addData("UserStore_Icon", loginReceive.getResultInfo()
					.getIcon());
			action.addData("UserStore_Session", loginReceive.getResultInfo()
					.getSession());
			action.addData("UserStore_Login_Message", loginReceive
					.getResultInfo().getLoginMessage());
			action.addData("UserStore_UUID", loginReceive.getResultInfo()
					.getUuid());
			action.addData("UserStore_Birthdate", loginReceive.getResultInfo()
					.getBirthday());
			action.addData("UserStore_Address", loginReceive.getResultInfo()
					.getAddress());

			action.addData(
					"UserStore_Has_Read_T_and_C",
					loginReceive.getResultInfo().hasReadTandC()
							? "1": "0");

			action.addData(
					"UserStore_Mobile_Verify_Flag",
					loginReceive.getResultInfo().getMobVldFlg());

			action.addData(
					"UserStore_Email_Verify_Flag",
					loginReceive.getResultInfo().getEmlVldFlg());
			
			action.addData(
					"UserStore_Account_Status",
					loginReceive.getResultInfo().getAccStatus());
			
			action.addData(
					"UserStore_Avatar",
					loginReceive.getResultInfo().getAvatar());
			
			action.addData(
					"UserStore_Theme_ID",
					loginReceive.getResultInfo().getThemeId());
			
			action.addData(
					"UserStore_Account_Type",
					loginReceive.getResultInfo().getAccountType());
			
			// The dispatch happens before the download chain starts, so the stores are already
			// updated when LoginSuccessfully runs.
			Dispatcher.instance().dispatch(action);
			
			if (loginReceive.getResultInfo().getLoginMessage() != null
					&& !loginReceive.getResultInfo().getLoginMessage()
							.equals("")) {
				Toast.makeText(
						LoginActivity.this,
						loginReceive.getResultInfo().getLoginMessage()
								.toString(), Toast.LENGTH_SHORT).show();
			}

			downloadDB();
		} else {
			Logger.log("error code " + loginReceive.getErrorCode());
			Logger.log("error msg " + loginReceive.getErrorMessage());
			// On a non-zero error code the user stays on the login screen with the server message;
			// this path does not hide the loading dialog.
			Toast.makeText(LoginActivity.this,
					loginReceive.getErrorMessage().toString(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Offers two ways forward for a social account that is not yet linked: register and bind, or
	 * bind to an existing account. Both pass account_type, and for type 1 or 2 they also pass that
	 * provider's user id and token. The request codes let onActivityResult close this screen
	 * afterwards.
	 */
	public void showBindAlert() {

		AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);

		alert.setTitle("");
		alert.setMessage(getString(R.string.errormessage_account_no_binding));

		alert.setPositiveButton(
				getString(R.string.label_registration_and_binding),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// user not registration and binding yet

						Intent i = new Intent(LoginActivity.this,
								RegisterActivity.class);

						i.putExtra("account_type", LoginSocialType);
						if (LoginSocialType == 1) {
							// Type 1 takes the id and token from SocialManager's OAuth2 access
							// token, which must exist by then.
							i.putExtra("account_snsID", SocialManager
									.instance().getoAuth2AccessToken().getUid());
							i.putExtra("account_sns_token", SocialManager
									.instance().getoAuth2AccessToken()
									.getToken());
						} else if (LoginSocialType == 2) {
							// QQ
							i.putExtra("account_snsID",
									SocialManager.instance().getTencent()
											.getOpenId());
							i.putExtra("account_sns_token", SocialManager
									.instance().getTencent().getAccessToken());

						}

						// The register screen returns to onActivityResult, where result code 1
						// finishes this screen.
						startActivityForResult(i, REQUESTCODE_REGISTER);

					}
				});

		alert.setNegativeButton(getString(R.string.label_binding_existing_account),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// go to bind page

						Intent i = new Intent(LoginActivity.this,
								LoginBindActivity.class);
						i.putExtra("account_type", LoginSocialType);
						if (LoginSocialType == 1) {
							i.putExtra("account_snsID", SocialManager
									.instance().getoAuth2AccessToken().getUid());
							i.putExtra("account_sns_token", SocialManager
									.instance().getoAuth2AccessToken()
									.getToken());
						} else if (LoginSocialType == 2) {
							// QQ
							i.putExtra("account_snsID",
									SocialManager.instance().getTencent()
											.getOpenId());
							i.putExtra("account_sns_token", SocialManager
									.instance().getTencent().getAccessToken());

						}

						// The bind screen returns to onActivityResult in the same way as
						// registration.
						startActivityForResult(i, REQUESTCODE_LOGINBIND);
					}
				});

		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUESTCODE_LOGINBIND
				|| requestCode == REQUESTCODE_REGISTER) {

			if (resultCode == 1) {
				finish();
			}
		} else {
			// these intent is for sina weibo authorize purpose

			if (SocialManager.instance().getSsoHandler() != null) {
				SocialManager
						.instance()
						.getSsoHandler()
						.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/** Login successfully and go to walking **/
	private void LoginSuccessfully() {

		// The stored guest email and password are cleared once a real account has logged in.
		PrefsHandler.instance().setLastGuestEmail("");
		PrefsHandler.instance().setLastGuestPassword("");

		// An incomplete profile sends the user to InputUserDataActivity without setting IS_LOGIN;
		// only a complete profile marks the user as logged in.
		if (ProfileSettingFragment.checkProfileSettingNull(context)) {
			Intent i = new Intent(getApplicationContext(),
					InputUserDataActivity.class);
			startActivity(i);
			finish();
		} else {

			// Device synchronization is requested with the Dao type, no matter which type the
			// wristband block set during login.
			Action action = new Action(Action.ActionType.SYNCHRONIZE_DEVICE);
			action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Dao);
			Dispatcher.instance().dispatch(action);

			saveLoginStatus(this, true);
			// Below API 18 the main screen is the one in the device42 package; from API 18 on it
			// is MainActivity. Both are started with force_to_walking set to true.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent i = new Intent(this,
						com.ralbero.device42.MainActivity.class);
				i.putExtra("force_to_walking", true);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent(this, MainActivity.class);
				i.putExtra("force_to_walking", true);
				startActivity(i);
				finish();
			}
		}

	}

	/**
	 * Starts the post-login chain. Posting the message, rather than calling the step directly,
	 * means every step runs in downloadHandler's handleMessage.
	 */
	private void downloadDB() {
		// GCM bind
		downloadHandler.sendEmptyMessage(DownloadDBKEY.REGISTER_GCM);
	}

	/**
	 * Message codes for downloadHandler. Each code is a distinct integer from 0 to 7, and the
	 * order in which the steps run is set by which callback posts which code, not by the numbers.
	 */
	static class DownloadDBKEY {
		public static int DOWNLOADDB_DOWNLOAD = 0;
		public static int DOWNLOADDB_API = 1;
		public static int DOWNLOADDB_GETDB = 2;
		public static int DOWNLOADDB_ERROR = 3;
		public static int DOWNLOADDB_REPLACE_ERROR = 4;
		public static int DONE_LOGINSUCCESSFULLY = 5;
		public static int REGISTER_GCM = 6;
		public static int REGISTER_GCM_ERROR = 7;
	};

	/**
	 * Runs the login chain one message at a time: REGISTER_GCM, then DOWNLOADDB_API,
	 * DOWNLOADDB_DOWNLOAD, DOWNLOADDB_GETDB and DONE_LOGINSUCCESSFULLY. Any of the error codes
	 * hides the dialog and ends the chain.
	 */
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloadDBKEY.DOWNLOADDB_API) {
				downloadDBAPI();
			} else if (msg.what == DownloadDBKEY.DOWNLOADDB_DOWNLOAD) {
				// The dialog is hidden while the download URL is checked; it is shown again only
				// when a downloaded file is about to replace the database.
				loading.hide();
				lock = 0;
				final DownloadDB downloadDB = (DownloadDB) msg.obj;
				// If the response has no result object, or an empty download URL, the local
				// database is reset and the login finishes without a download.
				if (downloadDB.getResult() == null) {
					WalkingSdkManager.instance().resetDB();
					Logger.log("file "
							+ " resetDB downloadDB == null");
					downloadHandler.sendEmptyMessageDelayed(
							DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0);
				} else if (StringUtil.isNullOrEmpty(downloadDB.getResult()
						.getResult())) {
					WalkingSdkManager.instance().resetDB();
					Logger.log("file "
							+ " resetDB downloadDB.getResult == null");
					downloadHandler.sendEmptyMessageDelayed(
							DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0);
				} else {
					// Downloads the file at the URL from the response; onFinish then checks the
					// file's MD5 against the server checksum before the database is replaced.
					DownloadDBController downloadDBController = new DownloadDBController();
					downloadDBController.download(context, downloadDB
							.getResult().getResult(),
							new DownloadDBController.DownloadListener() {

								@Override
								public void onFinish(File f) {
									Logger.log("f = " + f.getName());
									String md5Checksum = ChecksumUtils
											.toMD5(f);
									// A file is rejected only when the server sent a checksum and
									// the local MD5 is empty or different. Example: server ""
									// gives acceptance without a check; server "abc…" with a local
									// "def…" gives the toast, all data cleared, and a chain that
									// stops before DONE_LOGINSUCCESSFULLY.
									final boolean isChecksumReturnFromServer = !TextUtils
											.isEmpty(downloadDB.getResult()
													.getChecksum());
									final boolean isChecksumMatch = !TextUtils
											.isEmpty(md5Checksum)
											&& md5Checksum
													.equals(downloadDB
															.getResult()
															.getChecksum());
									if (isChecksumReturnFromServer
											&& !isChecksumMatch) {
										Toast.makeText(
												LoginActivity.this,
												getString(R.string.login_failed_checksum_not_match),
												Toast.LENGTH_SHORT).show();
										LogoutActivity
												.clearAllData(LoginActivity.this);
									} else {
										// A fresh Message carries the file into the next step.
										Message msg = new Message();
										msg.obj = f;
										msg.what = DownloadDBKEY.DOWNLOADDB_GETDB;
										loading.show();
										downloadHandler.sendMessageDelayed(
												msg, 0);
									}
								}

								@Override
								public void onError() {
									Logger.log("onError");
									downloadHandler
											.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_ERROR);
								}
							});
				}
			} else if (msg.what == DownloadDBKEY.DOWNLOADDB_GETDB) {
				// Replaces the local database with the downloaded file. On success it moves to
				// DONE_LOGINSUCCESSFULLY; an exception posts DOWNLOADDB_ERROR. The length
				// comparison only writes a log line.
				File f = (File) msg.obj;
				if (f != null) {
					Logger.log("file mgr getDBVersion() = " + WalkingSdkManager.instance().getDBVersion());
					Logger.log("file "
							+ " mgr getDBVersion() = " + WalkingSdkManager.instance().getDB());
					Logger.log("file "
							+ " f path = " + f.getAbsolutePath());
					Logger.log("file "
							+ " f exists = " + f.exists());
					Logger.log("file "
							+ " f length = " + f.length());
					try {

						Logger.log("DB B4 replace file "
								+ " f exists = " + f.exists());
						Logger.log("DB B4 replace file "
								+ " f length = " + f.length());

						WalkingSdkManager.instance().replaceDB(f);

						Logger.log("DB after replace file "
								+ " f exists = " + f.exists());

						Logger.log("DB after replace file "
								+ " f length = " + f.length());

						if (WalkingSdkManager.instance().getDB().length() == f
								.length()) {
							Logger.log("database equal length = yes");
						}
						Logger.log("file " + "replaceDB");
						downloadHandler.sendEmptyMessageDelayed(
								DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0);
					} catch (Exception e) {
						Logger.log("file " + " resetDB");
						Logger.error(e);
						downloadHandler
								.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_ERROR);
					}
				} else {
					// With no file, the local database is reset and no further message is posted.
					WalkingSdkManager.instance().resetDB();
					Logger.log("file set resetDB, Done");
				}
				Logger.log("file set update DB, Done");

			} else if (msg.what == DownloadDBKEY.DOWNLOADDB_ERROR) {
				// Every download error shows the server-timeout text, hides the dialog, and leaves
				// the user on the login screen.
				showToast(getString(R.string.server_timeout));
				loading.hide();

				lock = 0;
			} else if (msg.what == DownloadDBKEY.DOWNLOADDB_REPLACE_ERROR) {
				showToast(getString(R.string.server_timeout));
				loading.hide();

				lock = 0;

			} else if (msg.what == DownloadDBKEY.DONE_LOGINSUCCESSFULLY) {
				// The final step: LoginSuccessfully starts the next screen and finishes this one,
				// then the dialog is hidden.
				LoginSuccessfully();
				loading.hide();

				lock = 0;
			} else if (msg.what == DownloadDBKEY.REGISTER_GCM) {
				GCMRegistered();

			} else if (msg.what == DownloadDBKEY.REGISTER_GCM_ERROR) {
				// A failed push registration turns GCM receiving off, shows the error, and ends
				// the chain here, so no database download happens.
				GCMHelper.receiveGCM(context, false);
				showToast(getString(R.string.gcm_error));
				loading.hide();
				lock = 0;
			}
		}
	};

	private void initBaiduPush() {
		PushManager.startWork(this.getApplicationContext(),
				0, Utils.getMetaValue(
						LoginActivity.this.getApplicationContext(), "api_key"));
		MyUtilities.baiduResponse = new MyUtilities.baiduResponseInterface() {

			@Override
			public void onResponse(String response) {

				Logger.log("Baidu Push repoonse " + response);
				baiduRegServer();

			}

			@Override
			public void onErrorResponse(String error) {
				Logger.log("Baidu Push repoonse " + error);
				Toast.makeText(getBaseContext(), "Baidu Push Binding fail",
						Toast.LENGTH_SHORT).show();
				downloadHandler.sendEmptyMessage(DownloadDBKEY.REGISTER_GCM_ERROR);
				baiduRegServer();
			}

		};
	}

	private void stopBaiduPush() {
		PushManager.stopWork(this.getApplicationContext());
	}

	/**
	 * Sends the stored Baidu push user id and channel id to the server through GCMHelper. Success
	 * moves on to DOWNLOADDB_API; an error posts REGISTER_GCM_ERROR, which ends the chain.
	 */
	private void baiduRegServer() {
		// get channelId
		String userId = PrefsHandler.instance().getPushBaiduUserId();
		final String channelId = PrefsHandler.instance()
				.getPushBaiduChannelId();

		GCMHelper mGCMHelper = new GCMHelper(this);
		mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {

			@Override
			public void onFinish(String response) {
				Logger.log("baidu response = " + response);
				downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_API);
			}

			@Override
			public void onError(Exception e) {
				Logger.error(e);
				downloadHandler
						.sendEmptyMessage(DownloadDBKEY.REGISTER_GCM_ERROR);
			}
		});

		mGCMHelper.registerServer(userId, true, channelId);
	}

	/**
	 * Picks the push route. Without Google Play services it uses Baidu. With them, it first checks
	 * that google.com answers: if it does, it registers for GCM; if it does not, push setup is
	 * skipped and the chain goes straight to the database API.
	 */
	private void GCMRegistered() {
		// google play service
		Logger.log("Reg GCM");
		if (!GCMUtilities.instance().isGooglePlayServicesEnable()) {
			baiduRegServer();
		} else {
			TestConnectionNew connectionTest = new TestConnectionNew(
					new googleAccessListener() {

						@Override
						public void onFinish(boolean success) {
							Logger.log("connect success GCM OK"
									+ success);
							GCMHelper mGCMHelper = new GCMHelper(
									LoginActivity.this);
							mGCMHelper
									.setFunctionCallBackListener(new FunctionCallBack() {

										@Override
										public void onFinish(String response) {
											Logger.log("GCMHelper response = "
													+ response);
											downloadHandler
													.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_API);
										}

										@Override
										public void onError(Exception e) {
											Logger.error(e);
											downloadHandler
													.sendEmptyMessage(DownloadDBKEY.REGISTER_GCM_ERROR);
										}
									});

							// get google registerID
							MagicLenGCM.GCMState state = mGCMHelper.register();
							if (state != MagicLenGCM.GCMState.NEED_REGISTER
									&& state != MagicLenGCM.GCMState.AVAILABLE) {
								GCMHelper.receiveGCM(context, false);
								downloadHandler
										.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_API);
							}
						}

						@Override
						public void onError() {
							// If google.com does not answer, push registration is skipped and the
							// login continues with the database download.
							Logger.log("connect error not regGCM");
							downloadHandler
									.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_API);
						}
					});
			connectionTest.execute(new String[] { "https://www.google.com" });

		}
	}

	/**
	 * Requests the download information as a form POST tagged with DownloadDBController.TAG; the
	 * overridden URL is built from DOMAIN_API plus the API path. The parsed DownloadDB object is
	 * passed on to the DOWNLOADDB_DOWNLOAD step, which handles a missing result and an empty URL.
	 */
	private void downloadDBAPI() {

		DownloadDBAPI data = new DownloadDBAPI(LoginActivity.this) {

			@Override
			public String getAPIURL() {
				Logger.log("downloadDB getAPIURL:" + GsonConstant.DOMAIN
						+ getAPIPath());
				return GsonConstant.DOMAIN_API + getAPIPath();
			}

		};

		data.setFormPost(true);
		data.setTag(DownloadDBController.TAG);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("DownloadDBAPI:" + response);
				Gson gson = new Gson();

				DownloadDB result = gson.fromJson(response, DownloadDB.class);

				Logger.log("DownloadDBAPI: getResult "
						+ result.getResult());

				if (result.getResult() == null || !result.getResult()
						.equals("")) {

					Message msg = new Message();
					msg.obj = result;
					msg.what = DownloadDBKEY.DOWNLOADDB_DOWNLOAD;
					downloadHandler.sendMessage(msg);

					SharedPreferences settings = getSharedPreferences("dbName",
							MODE_PRIVATE);
					settings.edit();

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null)
					Logger.log("DownloadDBAPI:" + error.toString());
				downloadHandler
						.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_ERROR);

			}
		});

		data.getAPIData();

	}

	/**
	 * Shows a short toast in the middle of the screen using the application context.
	 */
	public void showToast(String msg) {

		Toast toast = Toast
				.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private boolean replaceFile(File f) {

		boolean result = false;
		try {
			InputStream in;
			in = new BufferedInputStream(new FileInputStream(f));
			String newFileName = f.getAbsolutePath();
			OutputStream out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();

			// write the output file (You have now copied the file)
			out.flush();
			out.close();

			return true;
		} catch (Exception e) {
			Logger.error(e);
		}
		return result;
	}

	// for google play service check can use google connection or not
	public static class TestConnectionNew extends
			AsyncTask<String, Void, String> {

		private int responseHttp = 0;
		/**
		 * Starts as "false", so an exception before a response code arrives reports the site as
		 * unreachable.
		 */
		private String flag = "false";
		private googleAccessListener listener = null;

		public TestConnectionNew(googleAccessListener listener) {
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... urltest) {
			HttpURLConnection httpConnection = null;
			try {
				// Default timeout to 2 secs
				URL url = new URL(urltest[0]);
				Logger.log("" + urltest[0]);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(2000);
				httpConnection = (HttpURLConnection) connection;

				responseHttp = httpConnection.getResponseCode();
				if (responseHttp == HttpURLConnection.HTTP_OK) {
					flag = "true";
				} else {
					flag = "false";
				}

			} catch (Exception e) {

				Logger.error(e.toString());
			} finally {
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}

			return flag;
		}

		@Override
		protected void onPostExecute(String recieve) {
			Logger.log("login to google" + recieve + " ");

			// Goes back to the caller on the UI thread: onFinish(true) when the site was
			// reachable, onError otherwise; with a null listener nothing is called.
			if (recieve.equals("true")) {
				if (listener != null) {
					listener.onFinish(true);
				}
			} else {
				if (listener != null) {
					listener.onError();
				}
			}
		}
	}

	/**
	 * Callback for TestConnectionNew; onFinish is only ever called with true, and onError covers
	 * every failed check.
	 */
	public interface googleAccessListener {
		void onError();

		void onFinish(boolean success);
	}
    /**
     * Reports whether a login has been completed; it returns false until saveLoginStatus(Context,
     * boolean) stores true, which LoginSuccessfully does once the profile is complete.
     */
    public static boolean checkLoginStatus(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SHARE_PREF_KEY, MODE_PRIVATE);
        return settings.getBoolean("IS_LOGIN", false);


    }
    /**
     * Writes the IS_LOGIN flag synchronously with commit, so checkLoginStatus sees the new value
     * as soon as this method returns.
     */
    public static void saveLoginStatus(Context context, boolean isLogin) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IS_LOGIN", isLogin);
        PE.commit();
    }
}
