/*
 * A password-recovery screen where the user enters either an email address or a phone number with
 * an area code. The entry is validated, network access is checked, and the account is posted to
 * the forget-password API. One shared click listener drives the email and phone tabs, the
 * area-code picker and the submit button, and isEmail records which tab is active. The progress
 * dialog is built once in onCreate and then hidden, shown before each request and hidden again on
 * either response. A result of 1 shows a success toast and finishes the activity; any other result
 * shows the server's error message.
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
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

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.SendActivitation;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.ForgetPasswordAPI;
import com.elbetra.register.Register;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class ForgotPw extends Activity {

	 private Spinner spinner;
	 private ArrayAdapter<CharSequence> adapter;
	 TextView areacode;
	EditText etv_email, etv_phone;
	RelativeLayout btn_signin;
    ImageView areacodeBtn;
	ImageView emailBtn;
	ImageView phoneBtn;
	/**
	 * Starts true, but onCreate ends by clicking the phone tab, so the screen actually opens in
	 * phone mode.
	 */
	private Boolean isEmail = true;
	/**
	 * Assigned near the end of onCreate; both the click listener and hasInternetConnected read it,
	 * so neither may run before that assignment.
	 */
	Context context;
	/**
	 * Built once per activity and reused by hiding and showing it; onDestroy cancels and dismisses
	 * it.
	 */
	private ProgressDialog loading;


	
	 @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	if(loading != null)
	    	{
	    		loading.cancel();
	    		loading.dismiss();
	    	}	
	    }
	
	
	/**
	 * Sends the account as "userAccount" and the current area-code text as "areaCode"; the area
	 * code is sent in email mode too, holding whatever the spinner last wrote.
	 */
	private void recoverpw(String account)
	{
		
		loading.show();
		ForgetPasswordAPI data = new ForgetPasswordAPI(ForgotPw.this);

		final HashMap<String, String> param = new HashMap<String, String>();
		
		param.put("userAccount", account);
		param.put("areaCode", areacode.getText().toString());

		
		data.setParams(param);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Log.e("Lain","response:"+response);
				Gson gson = new Gson();
				SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);
				// Only a result of 1 counts as success and closes the screen; any other value
				// keeps the user here with the server's message.
				if(result.getResult()==1)
				{
					Toast.makeText(getApplicationContext(), R.string.register_forget_pw_success, Toast.LENGTH_SHORT).show();
					finish();
				}
				else
					Toast.makeText(getApplicationContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				
				// Hidden after the toast in both branches, so the dialog never outlives the
				// response.
				loading.hide();
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a transport failure, email mode shows the interval message and phone mode
				// shows a generic server error.
				loading.hide();
				if(isEmail)
					Toast.makeText(getApplicationContext(), R.string.login_forget_pw_msg_interval, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
					
			}
		});

		data.getAPIData();
	}

	
	/**
	 * Returns true only when an active network reports connected or connecting; a missing
	 * ConnectivityManager or no active network gives false.
	 */
	public boolean hasInternetConnected() {

		boolean connected = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null)
				connected = networkInfo.isConnectedOrConnecting();
		}
		return connected;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pw);
		ImageView back=(ImageView)findViewById(R.id.saveBtn); 
		
		// ProgressDialog.show creates and displays the dialog; the custom layout is set once it
		// exists, and it is hidden at once so later requests can reuse it.
		loading = ProgressDialog.show(ForgotPw.this, null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.hide();
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		spinner = (Spinner) findViewById(R.id.area_code_spinner);
		adapter = ArrayAdapter.createFromResource(this, R.array.country_code,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The listener writes to areacode, which is looked up further down in onCreate.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// If an entry has no "+", indexOf returns -1 and the substring starts at 0,
				// keeping the whole entry; "Area +852" becomes "852".
				String temp = adapter.getItem(arg2).toString();
				// keep only the digits after the "+" of the selected entry
				temp = temp.substring(temp.indexOf("+")+1, temp.length());
				areacode.setText(temp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		
		etv_email = (EditText) findViewById(R.id.etv_EmailField);
		etv_phone = (EditText) findViewById(R.id.etv_phone);
		areacode = (TextView) findViewById(R.id.countryCode);
		
		
		btn_signin=(RelativeLayout)findViewById(R.id.btn_signin);
		
		areacodeBtn=(ImageView)findViewById(R.id.countryCodeBtn);
		emailBtn=(ImageView)findViewById(R.id.sing_in_email_tab);
		phoneBtn=(ImageView)findViewById(R.id.sing_in_phone_tab);
		// Phone-only widgets start hidden; the performClick at the end of onCreate reveals them.
		areacode.setVisibility(View.GONE);
		etv_phone.setVisibility(View.GONE);
		areacodeBtn.setVisibility(View.GONE);
		
	    View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The analytics event is recorded on a click of any of the four views, not
					// only the submit button.
					Countly.sharedInstance().recordEvent("LoginForgetPasswordConfirm");
					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("Login", "button_press",
							"LoginForgetPasswordConfirm", null).build());
					if (v == btn_signin)
					{
						// A phone number must be non-empty and digits only: "0912345678" passes,
						// "0912-345" fails; each failed check toasts and returns before any
						// network check.
						if(isEmail == false)  //phone
						{
							if(etv_phone.getText().toString().length() == 0)
							{
								Toast.makeText(getApplicationContext(), R.string.register_please_enter_phone, Toast.LENGTH_SHORT).show();								
								return;
							}
							else if(!etv_phone.getText().toString().matches("[0-9]+"))
							{
								Toast.makeText(getApplicationContext(), R.string.register_wrong_phone_format, Toast.LENGTH_SHORT).show();								
								return;
							}
						}
						else
						{
							if(etv_email.getText().toString().length() == 0)
							{
								Toast.makeText(getApplicationContext(), R.string.register_please_enter_email, Toast.LENGTH_SHORT).show();								
								return;
							}
							else if(!Register.isEmailValid(etv_email.getText().toString()))
							{
								Toast.makeText(getApplicationContext(), R.string.register_wrong_email_format, Toast.LENGTH_SHORT).show();								
								return;
							}
						}							
						// With no network, a dialog offers the Wi-Fi picker and no request is
						// sent.
						if(!hasInternetConnected())
						{
							AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ForgotPw.this);
							MyAlertDialog.setTitle(R.string.no_internet);
						    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
						    {
						        @Override
						        public void onClick(DialogInterface dialog, int which)
						        {
						        	startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
						        }
						    };
						    
							MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
							MyAlertDialog.setNegativeButton(R.string.cancel, null);
							MyAlertDialog.show();
						}
						else
						{
							loading.show();
							// The email or phone text is sent as the account, according to the
							// active tab.
							if(isEmail)
								recoverpw(etv_email.getText().toString());
							else
								recoverpw(etv_phone.getText().toString());
						}						
					}
					else if(v == emailBtn)
					{
							emailBtn.setImageResource(R.drawable.sing_in_tab_email);
							phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile_off);
							areacode.setVisibility(View.GONE);
							etv_phone.setVisibility(View.GONE);
							etv_email.setVisibility(View.VISIBLE);
							areacodeBtn.setVisibility(View.GONE);
							isEmail = true;
					}
					else if(v == phoneBtn)
					{
							emailBtn.setImageResource(R.drawable.sing_in_tab_email_off);
							phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile);
							areacode.setVisibility(View.VISIBLE);
							etv_phone.setVisibility(View.VISIBLE);
							etv_email.setVisibility(View.GONE);
							areacodeBtn.setVisibility(View.VISIBLE);
							isEmail =false;
					}
					else if(v == areacodeBtn)
					{
						// The visible button opens the hidden spinner's dropdown; a selection then
						// updates areacode through the spinner listener.
						spinner.performClick();
					}
				}
			};
			btn_signin.setOnClickListener(listener);
			emailBtn.setOnClickListener(listener);
			phoneBtn.setOnClickListener(listener);
			areacodeBtn.setOnClickListener(listener);
			// Must come before performClick below, because the listener passes context to
			// EasyTracker.
			context = this;
			// Simulates a tap on the phone tab, which switches the form to phone mode and also
			// runs the analytics event in the listener.
			phoneBtn.performClick();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the Countly and EasyTracker sessions that onStop ends, records the screen name as
		// an event, and sends it as a Google Analytics app view under "&cd".
		Countly.sharedInstance().onStart();
		String ScreenName = "Login_Forget_Password";
		Countly.sharedInstance().recordEvent(ScreenName);
		EasyTracker.getInstance(this).activityStart(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd",ScreenName);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Shows a short toast centred on the screen rather than in the default position.
	 */
	public void showToast(String msg) {

		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
