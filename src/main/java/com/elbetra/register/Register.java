/*
 * Runs a sign-up screen that collects a phone number or email, a password and two consent check
 * boxes, checks them, and sends an encrypted registration request. onCreate wires the views to one
 * shared click listener. The register button runs validForm, which also saves the contact fields
 * through the editor PE, then shows a confirmation dialog and checks connectivity before calling
 * regSNS. regSNS adds any social-account id and token read from the launching Intent, encrypts the
 * query into one parameter, and on error code 0 stores the returned user id and session and opens
 * Register_varify. The form starts in phone mode because onCreate ends by simulating a click on
 * the phone tab.
 */
package com.elbetra.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.miun.app.ApplicationController;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.walking.common.util.EncryptionUtil;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.example.jsonclass.Json_profile_result;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.RegisterDetail;
import com.elbetra.GCM.GCMHelper;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.UploadFileAPIControllerNoUTF;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.tool.LogUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.api.Countly;

public class Register extends Activity{
	
	private ImageView countryCodeBtn;
	private ImageView phoneBtn;
	private ImageView emailBtn;
	/**
	 * Request code that onActivityResult compares against before decoding a returned image into
	 * propicChooser.
	 */
	private final int SELECT_PHOTO = 1;
	TextView tc;
	private ImageView back;
	private ImageView registerBtn;
	private ImageView chk1;
	private ImageView chk2;
	private ImageView propicChooser;
	private EditText userName;
	private EditText emailEtv;
	private EditText phoneEtv;
	private TextView areaCodeEtv;
	private EditText userPw;
	private EditText userRePw;
	private Spinner spinner;
	private ArrayAdapter<CharSequence> adapter;
	private ProgressDialog loadingProgressDialog;
	/**
	 * Chooses which contact field validForm checks and which value the register dialog sends;
	 * onCreate sets it to false and the email and phone tab handlers flip it.
	 */
	private Boolean isEmail = true;
	
	WalkingSdkManager mgr;
	Context context;
	
	/**
	 * Editor on the login.SHARE_PREF_KEY preferences, created in onCreate; validForm queues values
	 * on it and commits only after the password checks pass, so values queued before an earlier
	 * failure stay pending until a later commit.
	 */
	SharedPreferences.Editor PE;
	SharedPreferences settings;
	//for SNS merging
	public static final String RIGISTER_TYPE = "account_type";
	public static final String RIGISTER_SNSID = "account_snsID";
	public static final String RIGISTER_SNSTOKEN = "account_sns_token";
    /**
     * Filled from the RIGISTER_TYPE extra, default 0, and sent as accountType; regSNS adds snsId
     * and snsToken only when this is not 0.
     */
    int loginSocialType = 0; // for register
	String snsID = "";
	String snsToken = "";	

	/**
	 * True only when a connectivity service exists and its active network is connected or
	 * connecting; a null service or null network info gives false.
	 */
	public static boolean hasInternetConnected(Activity act) {
        ConnectivityManager conMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Runs the checks in a fixed order, shows a toast for the first failure and returns false, so
	 * only one message appears per tap. The terms box chk2 is checked last, after the commit, so
	 * with every field valid but terms unticked the contact data is still saved while false is
	 * returned.
	 */
	private boolean validForm(){		
		boolean returnBoolean = false;
		if (!isEmail){
			if(phoneEtv.getText().length() == 0){
				Toast.makeText(Register.this, R.string.register_please_enter_phone, Toast.LENGTH_SHORT).show();
				return returnBoolean;
			}
		}else{
			if(emailEtv.getText().length() == 0){
				Toast.makeText(Register.this, R.string.register_please_enter_email, Toast.LENGTH_SHORT).show();
				return returnBoolean;
			}
		}
		if(isEmail){
			if(!isEmailValid(emailEtv.getText().toString())){
				Toast.makeText(Register.this, R.string.register_wrong_email_format, Toast.LENGTH_SHORT).show();
				return returnBoolean;
			}
			// Writes the email and clears the phone entry, so the saved preferences hold only one
			// kind of contact.
			PE.putString("userEmail", emailEtv.getText().toString());
			PE.putString("userPhone", "");
		}else{
			if (!phoneEtv.getText().toString().matches("[0-9]+")){
				Toast.makeText(Register.this, R.string.register_wrong_phone_format, Toast.LENGTH_SHORT).show();
				return returnBoolean;
			}
			// Accepts 8 to 14 digits: "1234567" (7) fails with the length toast, while "12345678"
			// (8) passes.
			if (phoneEtv.getText().toString().length()>14||phoneEtv.getText().toString().length()<=7){
				Toast.makeText(Register.this, R.string.register_phone_too_long, Toast.LENGTH_SHORT).show();
				return returnBoolean;
			}
			if (!phoneEtv.getText().toString().matches("[0-9]+")){
				Toast.makeText(Register.this, R.string.register_wrong_phone_format, Toast.LENGTH_SHORT).show();
				return returnBoolean;
			}

			PE.putString("userEmail", "");
			PE.putString("userPhone", phoneEtv.getText().toString());
			PE.putString("areacode", areaCodeEtv.getText().toString());
		}
		// The 50-character cap on email is checked only after the format check has passed.
		if(isEmail){
			if(emailEtv.getText().length() > 50){
				Toast.makeText(Register.this, R.string.register_please_enter_emailphone_length, Toast.LENGTH_SHORT).show();
				return returnBoolean;
			}
		}
		if(userPw.getText().length() == 0){
			Toast.makeText(Register.this, R.string.register_please_enter_pwd, Toast.LENGTH_SHORT).show();
			return returnBoolean;
		}
		// Rejects a password made up only of characters in this Unicode range; an empty password
		// never reaches here because the check above returns first.
		if (userPw.getText().toString().matches("^[\u4e00-\u9fa5]*$")){
			Toast.makeText(Register.this, R.string.profile_password_have_chinese, Toast.LENGTH_SHORT).show();
			return returnBoolean;
		}
		// Accepts 6 to 8 characters, so "abc12" (5) and "abcd12345" (9) both fail.
		if(userPw.getText().length() < 6 || userPw.getText().length() > 8){
			Toast.makeText(Register.this, R.string.register_please_enter_pwd_length, Toast.LENGTH_SHORT).show();
			return returnBoolean;
		}
		
		if(userRePw.getText().length() == 0){
			Toast.makeText(Register.this, R.string.register_please_enter_pwd2, Toast.LENGTH_SHORT).show();
			return returnBoolean;
		}
		if(!userPw.getText().toString().equals(userRePw.getText().toString())){
			Toast.makeText(Register.this, R.string.register_password_mistmatch, Toast.LENGTH_SHORT).show();
			return returnBoolean;
		}
		// Commits every queued value, including the contact fields, before the terms check below.
		PE.putBoolean("isEmail", isEmail);
		PE.commit();
		returnBoolean = true;
		if(!chk2.isSelected()){
			returnBoolean=false;
			Toast.makeText(Register.this, R.string.register_must_agree_tc, Toast.LENGTH_SHORT).show();
		}
		return returnBoolean;
	}

	/**
	 * Shows the progress dialog, registers the response handler, then builds, encrypts and uploads
	 * the request. It reads chk1 and areaCodeEtv from this instance, so it needs a Register whose
	 * onCreate has run even when act is another activity.
	 */
	public void regSNS(String userName, String userAccount, String accountType,String password, final Activity act, String snsID, String snsToken){
		loadingProgressDialog.show();
		// Local editor on act's login preferences; it shadows the field PE and receives the user
		// id, session and user name on success.
		final SharedPreferences sh = act.getSharedPreferences(login.SHARE_PREF_KEY,MODE_PRIVATE);
		final SharedPreferences.Editor PE = sh.edit();
		
		final UploadFileAPIControllerNoUTF up = new UploadFileAPIControllerNoUTF(GsonConstant.DOMAIN+"register.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				LogUtil.i("Register", "register "+response);
				Gson g = new Gson();
				// The result object is read before the error code is checked.
				RegisterDetail.Output j=g.fromJson(response, RegisterDetail.Output.class);
				Json_profile_result result=j.getResult();
				if (loadingProgressDialog != null) {
					loadingProgressDialog.hide();
				}
				// On success, contact details and three tutorial flags set to true go to the
				// "gloabl" preferences, while id, session and user name go to the login
				// preferences; the static ApplicationController fields are set too so the rest of
				// the process sees the session at once.
				if(j.getErrorCode()==0){
					SharedPreferences ss = getSharedPreferences("gloabl",MODE_PRIVATE);
					SharedPreferences.Editor PEs = ss.edit();
					PEs.putString("userEmail", result.getEmail());
					PEs.putString("userPhone", result.getMobile());
					// isEmail is saved as true only when the server returns a non-null, non-empty
					// email.
					PEs.putBoolean("isEmail", result.getEmail()!=null&&!result.getEmail().equals(""));
					PEs.putString("areacode", areaCodeEtv.getText().toString());
					PEs.putBoolean("walkTutor", true);
					PEs.putBoolean("sleepTutor", true);
					PEs.putBoolean("firstTimesleepWristband", true);
					PEs.commit();
					PE.putString("userId", result.getUserId());
					PE.putString("session", result.getSession());
					PE.putString("username", result.getUserName());
					PE.commit();
					Log.e("walkTutorRRRRRR",ss.getBoolean("walkTutor", false)+"");
					ApplicationController.userID = result.getUserId();
					ApplicationController.userSession = result.getSession();
					// Only email accounts trigger sendActivitation; phone accounts go straight to
					// the verification screen.
					if(result.getEmail()!=null&&!result.getEmail().equals("")){
						Register_varify.sendActivitation(act, "1");
					}
					Intent i = new Intent(act.getApplicationContext(), Register_varify.class);
					act.startActivity(i);
					// Sets RESULT_FIRST_USER only when act is a Register, so the activity that
					// launched it gets that result code in its onActivityResult.
					if(act instanceof Register){
						act.setResult(RESULT_FIRST_USER);
					}
					act.finish();
				}else{
					// A nonzero error code shows the server's own message and leaves the form open
					// for another try.
					Toast.makeText(act.getApplicationContext(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onErrorResponse(Exception error) {
				// A transport or server failure shows a generic error and hides the dialog, again
				// leaving the form open.
				Toast.makeText(act.getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
				if (loadingProgressDialog != null) {
					loadingProgressDialog.hide();
				}
			}
		});
		try{
			String android_id = Settings.Secure.getString(act.getContentResolver(),Settings.Secure.ANDROID_ID); 

			// pushStatus is 1 when the push box chk1 is ticked, else 0, and stays 0 if chk1 is
			// null.
			int pref=0;
			if(chk1!=null){
				if(chk1.isSelected()){
					pref = 1;
				}else{
					pref = 0;
				}
			}
			Log.d("reg pref",pref+"");
			if(chk1!=null){
				GCMHelper.ReceiveGCM(this, chk1.isSelected());
			}
			// Plain accounts (accountType "0") send this query with no snsId or snsToken.
			String pText ="password="+password+"&userAccount="+userAccount+"&accountType="+accountType+
			"&lang="+GsonConstant.Language+"&deviceVerNum="+GsonConstant.DeviceVerNum+
			"&device="+GsonConstant.Device+"&areaCode="+areaCodeEtv.getText().toString()+"&pushStatus="+pref+"&deviceId="+android_id;
			// Social accounts rebuild the query with snsId and snsToken, and pushStatus moves to
			// the end.
			if (!accountType.equals("0")){
				pText ="password="+password+"&userAccount="+userAccount+"&accountType="+accountType+
				"&lang="+GsonConstant.Language+"&deviceVerNum="+GsonConstant.DeviceVerNum+
				"&device="+GsonConstant.Device+"&snsId="+snsID+"&snsToken="+snsToken+"&areaCode="+areaCodeEtv.getText().toString()+"&deviceId="+
				android_id+"&pushStatus="+pref;
			}
			// Logs the query with only the password value masked.
			Log.d("register",pText.replace("password="+password, "password=***"));
			// Encrypts the whole query with EncryptionUtil, removes newlines from the result, and
			// sends it as the single parameter p.
			String chiper = EncryptionUtil.encrypt(pText, "ENCRYPTION_KEY_PLACEHOLDER").replaceAll("\n", "");
			Log.d("origin",chiper);
			Log.d("chiper",EncryptionUtil.encrypt(pText, "ENCRYPTION_KEY_PLACEHOLDER").replaceAll("\n", ""));
			up.addParam("p",chiper);
			// Sends the request; the reply arrives in the handler registered above.
			up.upload(act);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Plain registration: the same as regSNS with an empty social id and token.
	 */
	public void reg(String userName, String userAccount, String accountType,
			String password, final Activity act){
		regSNS(userName, userAccount, accountType,password, act, "","");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		switch(requestCode) {
			case SELECT_PHOTO:
				if(resultCode == RESULT_OK){
					try{
						Uri imageUri = imageReturnedIntent.getData();
						InputStream imageStream = getContentResolver().openInputStream(imageUri);
						Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
						propicChooser.setImageBitmap(selectedImage);
					}catch(FileNotFoundException e){
						e.printStackTrace();
					}
				}
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (loadingProgressDialog != null) {
	        loadingProgressDialog.cancel();
	        loadingProgressDialog.dismiss();
	        loadingProgressDialog = null;
	    }
	}
	public static boolean isEmailValid(String email)
	{
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches())
	    {
	        isValid = true;
	    }
	    return isValid;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resets the walking SDK database each time this screen is created, before the UI is
		// built.
		LogUtil.i("login", "onCreate resetDB ---- ");
		context = this;
		mgr = WalkingSdkManager.getInstance(this);
		mgr.resetDB();
		// The dialog is created shown and hidden at once, so regSNS can later call show() and
		// hide() on a ready instance.
		loadingProgressDialog = ProgressDialog.show(this, null, null);
		loadingProgressDialog.setContentView(R.layout.progress_dialog);
		loadingProgressDialog.setIndeterminate(true);
		loadingProgressDialog.hide();

		settings = getSharedPreferences(login.SHARE_PREF_KEY,MODE_PRIVATE);
		PE = settings.edit();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_fragment_main);		
		// Each extra replaces its default only when present, so a plain launch keeps type 0 and
		// empty social strings.
		if(getIntent().hasExtra(Register.RIGISTER_TYPE)){
			loginSocialType = getIntent().getIntExtra(Register.RIGISTER_TYPE, 0);
		}
		if(getIntent().hasExtra(Register.RIGISTER_SNSID)){
			snsID = getIntent().getStringExtra(Register.RIGISTER_SNSID);
		}
		if(getIntent().hasExtra(Register.RIGISTER_SNSTOKEN)){
			snsToken = getIntent().getStringExtra(Register.RIGISTER_SNSTOKEN);
		}
		
		tc = (TextView) findViewById(R.id.reg_tc_tv);
		back = (ImageView) findViewById(R.id.register_backBtn);
		registerBtn = (ImageView) findViewById(R.id.register_btn);
		chk1 = (ImageView) findViewById(R.id.reg_push_chk);
		chk2 = (ImageView) findViewById(R.id.reg_tc_chk);
		userName = (EditText) findViewById(R.id.etv_useracc);
		phoneEtv = (EditText) findViewById(R.id.etv_phone);
		emailEtv = (EditText) findViewById(R.id.etv_EmailField);
		areaCodeEtv = (TextView) findViewById(R.id.countryCode);
		userPw = (EditText) findViewById(R.id.etv_userpass);
		userRePw = (EditText) findViewById(R.id.etv_userrepass);
		propicChooser = (ImageView) findViewById(R.id.propicChooser);
		// Phone mode is set here, and phoneBtn.performClick at the end of onCreate sets the final
		// tab state.
		areaCodeEtv.setVisibility(View.GONE);
		phoneEtv.setVisibility(View.GONE);
		
		
		countryCodeBtn = (ImageView)findViewById(R.id.countryCodeBtn);
		phoneBtn = (ImageView)findViewById(R.id.sing_in_phone_tab);
		emailBtn = (ImageView)findViewById(R.id.sing_in_email_tab);
		
		areaCodeEtv.setVisibility(View.VISIBLE);
		countryCodeBtn.setVisibility(View.VISIBLE);
		isEmail = false;
		
		spinner = (Spinner) findViewById(R.id.area_code_spinner);
		// Country codes come from an array resource and are shown through the hidden spinner.
		adapter = ArrayAdapter.createFromResource(this, R.array.country_code, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);	
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// The text after the first "+" becomes the area code: an item ending "+852" gives
				// "852". An item with no "+" gives indexOf -1, so substring(0) keeps the whole
				// text.
				String temp = adapter.getItem(arg2).toString(); 
				Log.d("temp",temp);
				temp = temp.substring(temp.indexOf("+")+1, temp.length());
				Log.d("temp",temp);
				areaCodeEtv.setText(temp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
	    });	
		
		
		
		
		// One listener serves every control and picks the action by comparing the clicked view
		// with each field.
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The check boxes keep their state in the view's selected flag and swap images to
				// match; validForm reads chk2 for the terms and regSNS reads chk1 for push.
				if(v == chk1){
					if(v.isSelected()){
						v.setSelected(false);
						((ImageView) v).setImageResource(R.drawable.sing_in_checkbox);
					}else{
						v.setSelected(true);
						((ImageView) v).setImageResource(R.drawable.sing_in_check_box_tick);
					}
				}else if(v == chk2){
					if(v.isSelected()){
						v.setSelected(false);
						((ImageView) v).setImageResource(R.drawable.sing_in_checkbox);
					}else{
						v.setSelected(true);
						((ImageView) v).setImageResource(R.drawable.sing_in_check_box_tick);
					}
				}else if (v == countryCodeBtn){
					Log.d("country","pressed");
					// The spinner itself is not shown in phone mode, so this button opens its
					// dropdown for it.
					spinner.performClick();
				}else if(v == registerBtn){
					Log.d("RegisterAcitivty","registerbtn clicked");
					// Validation runs first; only a valid form gets the confirmation dialog, and
					// only a connected device goes on to regSNS.
					if (validForm()){
						new AlertDialog.Builder(Register.this).setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.reg_confirm_email_phone).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// With no connection, offers to open the system Wi-Fi picker
		                    	// instead of sending.
		                    	if (!hasInternetConnected(Register.this)){						
		        					Log.d("internet","no internet connection");
		        					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Register.this);
		        					MyAlertDialog.setTitle(R.string.no_internet);
		        					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		        					    @Override
		        					    public void onClick(DialogInterface dialog, int which){
		        					    	startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
		        						}
		        					};
		        					MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
		        					MyAlertDialog.setNegativeButton(R.string.cancel, null);
		        					MyAlertDialog.show();
		        				}else{
			                    	
			                    	String s = "";
			    					if (isEmail){
			    						s = emailEtv.getText().toString();
			    					}else {
			    						s = phoneEtv.getText().toString();
			    					}
			    					// Sends the value from the active tab as userAccount and the
			    					// social type as a string, "0" for plain accounts.
			    					regSNS(userName.getText().toString(), s, loginSocialType+"", userPw.getText().toString(), Register.this, snsID,snsToken);
		        				}
		                    }
		                }).setNegativeButton(R.string.cancel, null).show();	
						
						
					}
				}else if (v == back){
					Log.d("RegisterAcitivty","registerbackbtn clicked");
	                    	Register.this.finish();
				}else if (v==propicChooser){
					// profile picture selection does nothing
				}else if (v == tc){
					// Opens the terms page only when online; otherwise networkCanAccess has
					// already shown the Wi-Fi dialog.
					if(networkCanAccess()){
						 Intent i = new Intent(getApplicationContext(), Register_tc.class);
						 startActivity(i);
					}
					
				}else if (v == emailBtn){
					// Email tab: shows only the email field and hides the area code, country
					// button and spinner.
					emailBtn.setImageResource(R.drawable.sing_in_tab_email);
					phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile_off);
					areaCodeEtv.setVisibility(View.GONE);
					phoneEtv.setVisibility(View.GONE);
					emailEtv.setVisibility(View.VISIBLE);
					countryCodeBtn.setVisibility(View.GONE);
					spinner.setVisibility(View.GONE);
					isEmail = true;
				}else if( v == phoneBtn){
					// Phone tab: shows the area code, phone field and country button and hides the
					// email field.
					emailBtn.setImageResource(R.drawable.sing_in_tab_email_off);
					phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile);
					areaCodeEtv.setVisibility(View.VISIBLE);
					phoneEtv.setVisibility(View.VISIBLE);
					emailEtv.setVisibility(View.GONE);
					spinner.setVisibility(View.INVISIBLE);
					countryCodeBtn.setVisibility(View.VISIBLE);
					isEmail = false;
				}
			}		
		};
		

		registerBtn.setOnClickListener(listener);
		chk1.setOnClickListener(listener);
		chk2.setOnClickListener(listener);
		back.setOnClickListener(listener);
		propicChooser.setOnClickListener(listener);
		tc.setOnClickListener(listener);
		countryCodeBtn.setOnClickListener(listener);
		emailBtn.setOnClickListener(listener);
		phoneBtn.setOnClickListener(listener);
		// Simulating a click puts the images, visibility and isEmail into one consistent
		// phone-mode state.
		phoneBtn.performClick();
	}
	
	/**
	 * Same test as hasInternetConnected, but on failure it also shows the no-internet dialog with
	 * a Wi-Fi settings button before returning false.
	 */
	private boolean networkCanAccess(){
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();  
	    if(netInfo != null){
	    	if(netInfo.isConnectedOrConnecting()){
	    		Log.d("internet","internet connected");
	    		return true;
	    	}
	    }
	    Log.d("internet","no internet connection");
	    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
	    MyAlertDialog.setTitle(R.string.no_internet);
	    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which){
	        	 startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
	        }
	    };
	    MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
	    MyAlertDialog.setNegativeButton(R.string.cancel, null);
	    MyAlertDialog.show();
	    return false;
	}

	@Override
	protected void onStart() {
		// Records a "Registration_Home" event in Countly and sends a screen view to Google
		// Analytics under the same name.
		super.onStart();
		Countly.sharedInstance().onStart();
		Countly.sharedInstance().recordEvent("Registration_Home");
		EasyTracker.getInstance(this).activityStart(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Registration_Home");
		easyTracker.send(MapBuilder.createAppView().build());
	}
 
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		Countly.sharedInstance().onStop();
	}
	@Override
  	public void onBackPressed() {
		  
	}
}
