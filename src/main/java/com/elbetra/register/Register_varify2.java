/*
 * Shows the registration verification step, verifying an emailed or texted activation code against
 * the server. Here the resend button actually requests a new code, and a back arrow returns to the
 * main walking page. onCreate picks the email or phone layout from isEmail and wires one listener:
 * resend calls the static sendActivitation with type "1" or "2", confirm calls verifyCode, and
 * next moves on. verifyCode posts the code and, on success, stores is_activated and then finishes
 * or opens InputUserData. A static progress dialog, lock flag and timestamp are shared by all
 * instances, and the timestamp limits resends to one a minute.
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
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;

import ly.count.android.api.Countly;

public class Register_varify2 extends Activity {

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
	 * Static in-flight flag: set to 1 before verifyCode sends and cleared by either callback, so
	 * confirm taps in any instance are ignored meanwhile.
	 */
	private static int lock = 0;

	/**
	 * Shared by all instances. It is built hidden in onCreate, shown and hidden around requests,
	 * and nulled in onDestroy.
	 */
	private static ProgressDialog loadingProgressDialog;

	/**
	 * Posts the code as actCode to verifyActivationSMS.do. act provides preferences, toasts and
	 * navigation, and the -7 branch logs out through this instance. Expects the dialog from
	 * onCreate to exist.
	 */
	public void verifyCode(final Activity act, String code) {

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
				// A getResult() of 1 means the code was accepted, and any other value counts as a
				// wrong code.
				SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);	

				if (loadingProgressDialog != null) {
					loadingProgressDialog.hide();
				}

				if (result.getResult() == 1) {
					SharedPreferences sp = act.getSharedPreferences(login.SHARE_PREF_KEY, 0);
					SharedPreferences.Editor ed = sp.edit();	
					ed.putBoolean("is_activated", true);
					// commit() writes synchronously, so the activated flag is persisted before the
					// screen closes.
					ed.commit();
					Toast.makeText(act.getApplicationContext(),
							R.string.register_activitation_success,
							Toast.LENGTH_SHORT).show();

					// Users who came from the profile just close this screen, while new
					// registrants continue to InputUserData.
					if (sp.getBoolean("fromProfile", false)) {
						act.finish();
					} else {
						Intent i = new Intent(act.getApplicationContext(),
								InputUserData.class);
						act.startActivity(i);
						act.finish();
					}	
				} else {
					// -7 triggers a logout with the server's message, and the wrong-code toast
					// follows regardless.
					if (result.getErrorCode() == -7) {
						Logout.logout(Register_varify2.this, result.getErrorMessage());
					}
					Toast.makeText(act.getApplicationContext(),
							R.string.register_verification_code_wrong,
							Toast.LENGTH_SHORT).show();
				}

				// The lock is cleared only after the result is handled.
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

		// Nulling the static reference makes sendActivitation or the next onCreate build a new
		// dialog.
		if (loadingProgressDialog != null) {
			loadingProgressDialog.cancel();
			loadingProgressDialog.dismiss();
			loadingProgressDialog = null;
		}
	}

	/**
	 * Last resend time in milliseconds, shared across instances. Its initial 0 lets the first
	 * resend through.
	 */
	private static long timer = 0;

	/**
	 * Asks the server to send a new code, with type sent as activationType ("1" email, "2" SMS
	 * from this class's listener). Static so other activities can call it; the dialog is touched
	 * only when act is this class.
	 */
	public static void sendActivitation(final Activity act, String type) {

		SharedPreferences settings = act.getSharedPreferences(login.SHARE_PREF_KEY, 0);

		// Every resend, email or SMS, is limited to one per 60000 ms. For example, 45000 ms after
		// the last send the toast gets 60 - 45 = 15 seconds and the request is skipped.
		if (System.currentTimeMillis() - timer < (60 * 1000)) {
			Toast.makeText(
					act.getApplicationContext(),
					(act.getResources()
							.getString(
									R.string.register_act_email_delay,
									(60 - ((System
											.currentTimeMillis() - timer) / 1000))
											+ "")),
											Toast.LENGTH_SHORT).show();
			return;
		}

		// A new dialog is created hidden for this request, while an existing one is shown. Callers
		// of other classes get no dialog.
		if (loadingProgressDialog == null && act.getClass() == Register_varify2.class) {
			loadingProgressDialog = ProgressDialog.show(act, null, null);

			loadingProgressDialog.setContentView(R.layout.progress_dialog);
			loadingProgressDialog.setIndeterminate(true);
			loadingProgressDialog.hide();
		} else if (act.getClass() == Register_varify2.class && loadingProgressDialog != null) {
			loadingProgressDialog.show();
		}

		// Set before sending, so even a failed request starts the one-minute wait.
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
					// Register gets the activation-sent text, and other callers get the email-sent
					// text.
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
					// -7 logs out through act; the server's error message is toasted in every
					// failure case.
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
				// Recomputes the wait from the timestamp already set for this request, so a quick
				// failure shows close to 60 seconds.
				Toast.makeText(
						act.getApplicationContext(),
						(act.getResources().getString(
								R.string.register_act_email_delay,
								(60 - ((System.currentTimeMillis() - timer) / 1000)) + "")),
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
		// Built and hidden before anything else, so verifyCode can simply call show().
		loadingProgressDialog = ProgressDialog.show(this, null, null);

		loadingProgressDialog.setContentView(R.layout.progress_dialog);
		loadingProgressDialog.setIndeterminate(true);
		loadingProgressDialog.hide();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_fragment_verify2);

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

		// isEmail defaults to true. Email hides the SMS holder, and phone hides the next button
		// and its label.
		if (settings.getBoolean("isEmail", true)) {
			// The fallback repeats the same key, so a missing address ends as an empty string.
			email.setText(settings.getString("userEmail",settings.getString("userEmail", "")));
			smsVerHolder.setVisibility(View.GONE);
			message.setText(R.string.register_step2_1);
			topBar.setText(R.string.register_verify_email_top);
		} else {
			message.setText(R.string.register_step2_2);
			// Shows plus, area code, space, number: areacode "1" and userPhone "5550100" give "+1
			// 5550100".
			email.setText("+" + settings.getString("areacode", "") + " " + settings.getString("userPhone",settings.getString("userPhone", "")));
			nextBtn.setVisibility(View.GONE);
			nextStepText.setVisibility(View.GONE);
			topBar.setText(R.string.register_verify_phone_top);
		}

		// A single listener distinguishes the resend, next and confirm buttons by identity.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == sendBtn) {

					// Resend checks connectivity first. With a connection, it asks for an email
					// code (type "1") or an SMS code (type "2") according to isEmail.
					if (!Register.hasInternetConnected(Register_varify2.this)) {
						//network connection check
						Log.d("internet","no internet connection");

	                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Register_varify2.this);
	                    MyAlertDialog.setTitle(R.string.no_internet);
	                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
	                        }
	                     };
	                     MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
	                     MyAlertDialog.setNegativeButton(R.string.cancel, null);
		                 MyAlertDialog.show();

					} else if (settings.getBoolean("isEmail", true)) {
						sendActivitation(Register_varify2.this, "1");
					} else {
						sendActivitation(Register_varify2.this, "2");
					}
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
					// Ignored while a verification is pending. An empty field gives a toast, and
					// no connection offers the Wi-Fi picker.
					if (lock == 0) {
						if (code.getText().length() > 0) {

							if (!Register.hasInternetConnected(Register_varify2.this)) {
								//network connection check
								Log.d("internet","no internet connection");

			                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Register_varify2.this);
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
									// Locked before sending so repeated taps cannot submit twice;
									// the verifyCode callbacks release it.
									lock = 1;
									verifyCode(Register_varify2.this, code.getText().toString());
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
		
		ImageView register_backBtn = (ImageView)findViewById(R.id.register_backBtn);
		RelativeLayout rl_register = (RelativeLayout)findViewById(R.id.rl_register);
		// Enlarges the back arrow's touch area by 20 within rl_register via
		// MyUtilities.expandTouchArea.
		MyUtilities.expandTouchArea(rl_register, register_backBtn, 20);
		register_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back2Walk();
				 // Called right after back2Walk starts MainActivity, so the switch happens without
				 // a transition animation.
				 overridePendingTransition(0,0);
			}
		});
	}

	/**
	 * Opens MainActivity on the walking fragment through DEFAULTPAGE_KEY. CLEAR_TOP removes
	 * activities above an existing MainActivity, and this screen finishes.
	 */
	private void back2Walk() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.MenuItem.DEFAULTPAGE_KEY, MainActivity.MenuItem.Walking_fragment.index);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The system back key does nothing here; only the on-screen back arrow leaves this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start reports the screen to Countly and Google Analytics under one name, and onStop
		// ends both sessions.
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
