/*
 * Shows the registration verification step, where the user confirms an email address or phone
 * number by entering an activation code checked by the server. onCreate picks the email or phone
 * layout from the isEmail preference, and one click listener sends taps either to InputUserData or
 * to verifyCode. verifyCode posts the typed code and, on success, stores is_activated in the login
 * preferences and moves on. sendActivitation is static so other screens can request a new code,
 * and a static timestamp throttles it. One static progress dialog and a static lock flag are
 * shared by all instances: onCreate builds the dialog, the callbacks hide it and onDestroy
 * releases it.
 */
package com.elbetra.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.SendActivitation;
import com.elbetra.IDT_Wristband.Logout;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.sina.weibo.sdk.utils.LogUtil;

import ly.count.android.api.Countly;

public class Register_varify extends Activity {

	private static String tag = Register_varify.class.getSimpleName();

	SharedPreferences settings;
	SharedPreferences.Editor PE;
	SharedPreferences loginSharedPref;
	Context context;
	private TextView email;
	private ImageView sendBtn;
	private ImageView nextBtn;
	private ImageView back;
	private ImageView confirmBtn;
	private EditText code;
	/**
	 * Set to 1 while a verification request is in flight and reset to 0 by either callback.
	 * Because it is static, it is shared by every instance, so a confirm tap anywhere is ignored
	 * until the pending response arrives.
	 */
	private static int lock = 0;

	/**
	 * Static and reused between requests. It is created in onCreate, or by sendActivitation when
	 * called from this class, hidden rather than dismissed after each request, and released only
	 * in onDestroy.
	 */
	private static ProgressDialog loadingProgressDialog;

	/**
	 * Sends the entered code as actCode to verifyActivationSMS.do through UploadFileAPIController.
	 * act supplies preferences, toasts and navigation, while the -7 logout branch uses this
	 * instance. Relies on the dialog built in onCreate still existing.
	 */
	public void verifyCode(final Activity act, String code) {

		// Stays visible until one of the callbacks below hides it.
		loadingProgressDialog.show();

		Log.d("debug", "verify request sent");

		SharedPreferences settings = act.getSharedPreferences(
				login.SHARE_PREF_KEY, 0);

		UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN + "verifyActivationSMS.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Log.e("Lain", "response:" + response);

				Gson gson = new Gson();
				// The body is parsed as SendActivitation.Output. A getResult() of 1 means the code
				// was accepted, and any other value is treated as a rejection.
				SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);	

				if (loadingProgressDialog != null) {
					loadingProgressDialog.hide();
				}

				if (result.getResult() == 1) {
					SharedPreferences sp = act.getSharedPreferences(login.SHARE_PREF_KEY, 0);
					SharedPreferences.Editor ed = sp.edit();	
					ed.putBoolean("is_activated", true);
					// commit() writes synchronously, so is_activated is stored before the activity
					// finishes below.
					ed.commit();
					Toast.makeText(act.getApplicationContext(),
							R.string.register_activitation_success,
							Toast.LENGTH_SHORT).show();

					// A user who arrived here from the profile simply returns there, while a new
					// registrant continues to InputUserData.
					if (sp.getBoolean("fromProfile", false)) {
						act.finish();
					} else {
						Intent i = new Intent(act.getApplicationContext(),
								InputUserData.class);
						act.startActivity(i);
						act.finish();
					}	
				} else {
					// Error code -7 logs the user out with the server's message, and the
					// wrong-code toast is still shown afterwards.
					if (result.getErrorCode() == -7) {
						Logout.logout(Register_varify.this, result.getErrorMessage());
					}
					Toast.makeText(act.getApplicationContext(),
							R.string.register_verification_code_wrong,
							Toast.LENGTH_SHORT).show();
				}

				// Unlocked only after the response is handled, so a second confirm tap cannot
				// start a parallel request.
				lock = 0;
			}	

			@Override
			public void onErrorResponse(Exception error) {
				if (loadingProgressDialog != null) {
					loadingProgressDialog.hide();
				}
				lock = 0;
			}
		});
		up.addParam("actCode", code);
		up.upload(act);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	

		// The dialog is static, so it is nulled here, and the next onCreate or sendActivitation
		// call from this class builds a fresh one.
		if (loadingProgressDialog != null) {
			loadingProgressDialog.cancel();
			loadingProgressDialog.dismiss();
			loadingProgressDialog = null;
		}
	}

	/**
	 * Time of the last activation request in milliseconds, static so the cooldown spans instances
	 * and callers. Starting at 0 makes the first request always pass the check.
	 */
	private static long timer = 0;

	/**
	 * Requests a new activation message, sending type as activationType; Register_varify2 passes
	 * "1" for email and "2" for phone. The progress dialog is used only when act is this class.
	 */
	public static void sendActivitation(final Activity act, String type) {
		SharedPreferences settings = act.getSharedPreferences(login.SHARE_PREF_KEY, 0);
		// Only the email path is throttled here. Within 300000 ms of the last request, a toast
		// shows the remaining seconds and nothing is sent: for example, 120000 ms after the last
		// send the message gets 300 - 120 = 180.
		if (settings.getBoolean("isEmail", true)) {
			if (System.currentTimeMillis() - timer < (5 * 60000)) {
				Toast.makeText(
						act.getApplicationContext(),
						(act.getResources()
								.getString(
										R.string.register_act_email_delay,
										(5 * 60 - ((System
												.currentTimeMillis() - timer) / 1000))
												+ "")),
												Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// A missing dialog is created but left hidden for this request, and an existing one is
		// shown. Other activities get no dialog at all.
		if (loadingProgressDialog == null && act.getClass() == Register_varify.class) {
			loadingProgressDialog = ProgressDialog.show(act, null, null);

			loadingProgressDialog.setContentView(R.layout.progress_dialog);
			loadingProgressDialog.setIndeterminate(true);
			loadingProgressDialog.hide();
		} else if (act.getClass() == Register_varify.class && loadingProgressDialog != null) {
			loadingProgressDialog.show();
		}

		// Stamped before the request is sent, so the cooldown starts even if the request later
		// fails.
		timer = System.currentTimeMillis();	

		Log.d("debug", "activitation sent");

		UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN + "sendActivation.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Log.e("Lain", "response:" + response);

				Gson gson = new Gson();
				SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);

				if (result.getResult() == 1) {
					// A caller of class Register gets the activation-sent message, and any other
					// caller gets the email-sent one.
					if (act.getClass() == Register.class) {
						Toast.makeText(act.getApplicationContext(),
								R.string.register_act_sent,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(act.getApplicationContext(),
								R.string.register_email_sent,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Error code -7 logs out through act, and the server's error text is toasted
					// in either case.
					if (result.getErrorCode() == -7) {
						Logout.logout(act, result.getErrorMessage());
					}
					Toast.makeText(act.getApplicationContext(),
							result.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				}

				if (loadingProgressDialog != null) {
					loadingProgressDialog.hide();
				}		
			}

			@Override
			public void onErrorResponse(Exception error) {
				Log.d("Volley ERROR", "Volley ERROR - onErrorResponse");
				// On a request failure the delay message shows the full 300 seconds, since the
				// timestamp was already set before sending.
				Toast.makeText(
						act.getApplicationContext(),
						(act.getResources().getString(
								R.string.register_act_email_delay, 60 * 5)),
								Toast.LENGTH_SHORT).show();	
				if (loadingProgressDialog != null) {
					loadingProgressDialog.hide();
				}
			}
		});
		up.addParam("activationType", type);
		up.upload(act);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(tag, tag + " onCreate");
		// The shared dialog is built and at once hidden, so verifyCode only has to call show().
		loadingProgressDialog = ProgressDialog.show(this, null, null);

		loadingProgressDialog.setContentView(R.layout.progress_dialog);
		loadingProgressDialog.setIndeterminate(true);
		loadingProgressDialog.hide();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_fragment_verify);

		settings = getSharedPreferences(login.SHARE_PREF_KEY, 0);

		sendBtn = (ImageView) findViewById(R.id.resendEmail);
		nextBtn = (ImageView) findViewById(R.id.nextBtn);
		email = (TextView) findViewById(R.id.tv_email);
		TextView topBar = (TextView)findViewById(R.id.app_topic); 
		confirmBtn = (ImageView) findViewById(R.id.reg_verify_confirmBtn);
		code = (EditText) findViewById(R.id.community_serach_etv);
		TextView message = (TextView) findViewById(R.id.forget_password_tv);
		TextView view = (TextView) findViewById(R.id.resenEmailBtnText);
		TextView nextStepText = (TextView) findViewById(R.id.nextStepText);
		RelativeLayout smsVerHolder = (RelativeLayout) findViewById(R.id.smsverification_holder);

		// isEmail defaults to true. The email layout hides the SMS holder, and the phone layout
		// hides the next button and its label.
		if (settings.getBoolean("isEmail", true)) {
			// The inner lookup of the same key acts only as the default, so a missing address
			// shows an empty string.
			email.setText(settings.getString("userEmail",settings.getString("userEmail", "")));
			smsVerHolder.setVisibility(View.GONE);
			message.setText(R.string.register_step2_1);
			topBar.setText(R.string.register_verify_email_top);
		} else {
			message.setText(R.string.register_step2_2);
			// Formats the number as plus, area code, space, number: with areacode "1" and
			// userPhone "5550100", the text is "+1 5550100".
			email.setText("+" + settings.getString("areacode", "") + " " + settings.getString("userPhone",settings.getString("userPhone", "")));
			nextBtn.setVisibility(View.GONE);
			nextStepText.setVisibility(View.GONE);
			topBar.setText(R.string.register_verify_phone_top);
		}

		// One listener serves all three buttons by comparing the clicked view against the stored
		// fields.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In this class the resend button moves straight on to InputUserData and requests
				// no new code.
				if (v == sendBtn) {
					Intent i = new Intent(getApplicationContext(),
							InputUserData.class);
					startActivity(i);
					finish();
				} else if (v == nextBtn) {
					if (settings.getBoolean("fromProfile", false)) {
						finish();
					} else {
						Intent i = new Intent(getApplicationContext(),
								InputUserData.class);
						startActivity(i);
						finish();
					}
				} else if (v == confirmBtn) {
					// Taps are ignored while a verification is pending. An empty code gives a
					// toast, and a lost connection opens a dialog whose positive button launches
					// the Wi-Fi picker.
					if (lock == 0) {
						if (code.getText().length() > 0) {

							if (!Register.hasInternetConnected(Register_varify.this)) {
								//network connection check
								Log.d("internet","no internet connection");

			                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Register_varify.this);
			                    MyAlertDialog.setTitle(R.string.no_internet);
			                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {
			                            startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
			                        }
			                     };
			                     MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
			                     MyAlertDialog.setNegativeButton(R.string.cancel, null);
				                 MyAlertDialog.show();

							} else {
									// Locked before the request is sent, so repeated taps cannot
									// send the code twice; the response callbacks unlock it.
									lock = 1;
									verifyCode(Register_varify.this, code.getText().toString());
	                        }

						} else {
							Toast.makeText(
									getApplicationContext(),
									R.string.register_verification_code_empty,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};

		sendBtn.setOnClickListener(listener);
		nextBtn.setOnClickListener(listener);
		confirmBtn.setOnClickListener(listener);
	}

	/**
	 * The empty body makes the system back key do nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start reports the same screen name to Countly and Google Analytics, and onStop
		// closes both sessions.
		Countly.sharedInstance().onStart();
		Countly.sharedInstance().recordEvent("Registration_Mobile_Verification");

		EasyTracker.getInstance(this).activityStart(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Registration_Mobile_Verification");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}
}
