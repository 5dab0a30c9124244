/*
 * Runs a sign-in screen that logs in by email or phone and binds the social account passed in the
 * launching Intent, then drives a chain of post-login steps through one Handler. onCreate resets
 * the SDK database, reads the social type, id and token extras, sets up the email/phone tabs and
 * the area-code spinner, and restores the last used email or phone from the "gloabl" preferences.
 * The shared click listener validates the input and the network, then calls loginUser, which
 * encrypts every field into one "p" parameter and posts it. On success the session and profile go
 * into ApplicationController and two preference files, and the handler then runs REGISTER_GCM,
 * DOWNLOADDB_API, DOWNLOADDB_DOWNLOAD and DOWNLOADDB_GETDB before DONE_LOGINSUCCESSFULLY opens the
 * next screen. The lock field keeps a second login request from starting while one is in flight.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.GCM.GCMHelper;
import com.zenmeria.GCM.MagicLenGCM;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadDBAPI;
import com.zenmeria.Network.DownloadDBController;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.model.DownloadDB;
import com.zenmeria.register.InputUserDataActivity;
import com.zenmeria.register.RegisterActivity;
import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.example.jsonclass.json_login_receive_normal;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.utils.ChecksumUtils;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;
import com.pelraro.libsecurity.crypt.DES;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * This is a class of the Sign In page
 */
public class LoginBindActivity extends Activity {

	/** Store the shared preference key of sign in */
	public static String SHARE_PREF_KEY = "login";
	/** Register activity request code */
	public static int REQUESTCODE_REGISTER = 1;
	/** Loginbind activity request code */
	public static int REQUESTCODE_LOGINBIND = 2;
	/** Star------------- json key string (login bind) ----------- Start */
	
	/** accout type key string */
	public static final String RIGISTER_TYPE = "account_type";
	/** SNS id key string */
	public static final String RIGISTER_SNSID = "account_snsID";
	/** SNS token key string */
	public static final String RIGISTER_SNSTOKEN = "account_sns_token";
	
	/** End------------- json key string (login bind) ----------- End */
    
	/** The user has not yet login to the application */
	private final int STATE_NOT_LOGIN = 0;
	/** The user is currently sending a sign in api request */
	private final int STATE_PROCESSING = 1;
    
	/** Process state to indicate what is the process progress on this page */ 
	private int lock = STATE_NOT_LOGIN;
    
	/** To store the index of which tab the user has selected */
	private Boolean isEmail = true;
	/** To store which social that the user has select to login to their Profile */ 
	private int LoginSocialType = 0;
	/** A view for displaying an image in EmailButton*/
	ImageView emailBtn;
	/** A view for displaying an image in PhoneButton*/
	ImageView phoneBtn;
	/** A view for displaying an image in areacodeBtn*/
	ImageView areacodeBtn;
	/** A view for display area code */
	TextView areacode;
	/** EditView for afterSubmit */
	EditText etv_phone ;
	/** A view for displaying an image in QQLogin_Btn*/
	ImageView qqLogin_btn ;
	/** A view for displaying an image in SinaLogin_Btn*/
	ImageView sinaLogin_btn ;
	/** Store user email address */
	EditText etv_email ;
	/** Store user password */
	EditText etv_password ;
	/** Sign in button */
	RelativeLayout btn_signin ;
	/** Display forgetPw page */
	TextView forgetPw ;
	/** Instant of the context */
	Context context ;
	/** A progress dailog to show loading process when initial the api */
	private ProgressDialog loading;
	/** A queue for api resopne */
	private RequestQueue mQueue;
	/** A view from the spinner */
	private Spinner spinner;
	/** A view from the adapter */
	private ArrayAdapter<CharSequence> adapter;
	/** Store login Type */
	int loginSocialType = 0;
	/** Store login snsID */
	String snsID = "";
	/** Store login snsToken */
	String snsToken = "";
	/** 
	 * To handle request respond message from sign in api request<br>
	 * and also uses to handle message on downloadDB system*
	 */
	Handler downloadHandler = new Handler() {
		// Dispatches on msg.what using the DownloadDBKEY codes. Each branch either does one step
		// of the post-login chain or reports an error, and most steps move on by posting the next
		// code back to this same handler.
		public void handleMessage(android.os.Message msg) {
			// The descriptor request's callbacks post DOWNLOADDB_DOWNLOAD or DOWNLOADDB_ERROR.
			if(msg.what == DownloadDBKEY.DOWNLOADDB_API){
				downloadDBAPI();
			}
			else if(msg.what == DownloadDBKEY.DOWNLOADDB_DOWNLOAD){
				// The message carries the DownloadDB parsed in downloadDBAPI. If there is no
				// result object, or its URL string is null or empty, the SDK keeps its default
				// database and login finishes without any download.
				DownloadDB downloadDB = (DownloadDB)msg.obj;
				// Checking the outer result first keeps the getResult().getResult() call in the
				// next branch from running on null.
				if(downloadDB.getResult() == null){
					//clear downloaded db data and use default
					WalkingSdkManager.instance().resetDB();
					Logger.log("file  resetDB downloadDB == null");
					downloadHandler.sendEmptyMessageDelayed(DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0);
				}
				else if(StringUtil.isNullOrEmpty(downloadDB.getResult().getResult())){
					//clear downloaded db data and use default
					WalkingSdkManager.instance().resetDB();
					Logger.log("file  resetDB downloadDB.getResult == null");
					downloadHandler.sendEmptyMessageDelayed(DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0);
				}
				else{
					// Fetches the file named by the result string and hands the local File to
					// onFinish.
					DownloadDBController downloadDBController = new DownloadDBController();
					downloadDBController.download(context, downloadDB.getResult().getResult(), new DownloadDBController.DownloadListener() {
						
						@Override
						public void onFinish(final File f) {
							Logger.log("f = "+f.getName());
							
							 // A mismatch only counts when the server sent a checksum. For
							 // example, server "abc" with a local hash "abd" wipes all data, while
							 // an empty server checksum lets the file through without a check.
							 String md5Checksum = ChecksumUtils.toMD5(f);
							 boolean isChecksumReturnFromServer = false;
							    if (!TextUtils.isEmpty(downloadDB.getResult().getChecksum())) {
							    	isChecksumReturnFromServer = true;
							    }
							    boolean isChecksumMatch = false;
							    if (!TextUtils.isEmpty(md5Checksum)) {
								    if (md5Checksum.equals(downloadDB.getResult().getChecksum())) {
								    	isChecksumMatch = true;
								    }
							    }
							    
							    // This path clears all stored data and posts no further message,
							    // so no screen change follows.
							    if (isChecksumReturnFromServer && !isChecksumMatch) {
							    	LogoutActivity.clearAllData(LoginBindActivity.this);
							    }
							    else{
									Message msg = new Message();
									msg.obj = f;
									msg.what = DownloadDBKEY.DOWNLOADDB_GETDB;
									// The downloaded file goes to the DOWNLOADDB_GETDB branch in
									// the message object.
									downloadHandler.sendMessageDelayed(msg, 200);
							    }
						}
						
						@Override
						public void onError() {
							Logger.log("onError");
							downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_ERROR);
						}
					});
				}
			}
			else if(msg.what == DownloadDBKEY.DOWNLOADDB_GETDB){
				// Installs the downloaded file as the SDK database, then finishes login after 100
				// ms. If replaceDB throws, the catch still posts DONE_LOGINSUCCESSFULLY, so login
				// completes either way.
				File f = (File)msg.obj;
				if(f != null){
					// These log lines are diagnostics only and have no effect on the flow.
					Logger.log("file mgr getDBVersion() = "+WalkingSdkManager.instance().getDBVersion());
					Logger.log("file  mgr getDBVersion() = "+WalkingSdkManager.instance().getDB());
					Logger.log("file  f path = "+f.getAbsolutePath());
					
					Logger.log("file  f exists = "+f.exists());
					Logger.log("file  f length = "+f.length());
					try {
						WalkingSdkManager.instance().replaceDB(f);	
						Logger.log("file replaceDB");
						downloadHandler.sendEmptyMessageDelayed(DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 100);
						
					} catch (Exception e) {
						e.printStackTrace();
						//clear downloaded db data and use default
						Logger.log("file  resetDB");
						downloadHandler.sendEmptyMessageDelayed(DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0);
					}
				}
				else{
					// A null file resets the SDK to its default database, and this branch posts no
					// follow-up message.
					WalkingSdkManager.instance().resetDB();
					Logger.log("file set resetDB, Done");
				}
				Logger.log("file set update DB, Done");
			}
			else if(msg.what == DownloadDBKEY.DOWNLOADDB_ERROR){
				// Reached from a failure of either the descriptor request or the file download;
				// the chain stops here.
				showToast(getString(R.string.server_timeout));
			}
			else if(msg.what == DownloadDBKEY.DONE_LOGINSUCCESSFULLY){
				// Last step of the chain; it leaves this activity.
				LoginSuccessfully();
			}else if(msg.what == DownloadDBKEY.REGISTER_GCM){
				// First step after a successful login response, posted by downloadDB.
				GCMRegistered();
			}else if(msg.what == DownloadDBKEY.REGISTER_GCM_ERROR){
				showToast(getString(R.string.gcm_error));
			}
		}
	};
	/** To call the Social Manager to using social login module */
	private SocialManager.SocialManagerLoginListener socialManagerLoginListener;
	
	/**
	 * Cancels and dismisses the dialog created in onCreate so it does not outlive the activity's
	 * window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loading != null){
			loading.cancel();
			loading.dismiss();
		}
	}
	
	/**
     * Check if the user has internet connection
     * @return <code>true</code> if have internet connection, <code>false</code> otherwise.
     */
    public boolean hasInternetConnected() {
        // Uses the context field, which onCreate sets, so this works only after onCreate has run.
        // It returns true for a network that is connected or still connecting, and false when
        // there is no ConnectivityManager or no active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

	/**
     * The login api requests to the server according to username and password provided
     * @param userName The username that the user has enter
     * @param password The password that the user has enter
     */
	private void loginUser(final String userName, final String password) {
		// The click listener only starts a login while lock is STATE_NOT_LOGIN. Both response
		// callbacks below set it back.
		lock = STATE_PROCESSING;
		SharedPreferences sh = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY,Activity.MODE_PRIVATE);
		sh.edit();
	
		
		// CGA loging
		WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN+"bindSnsInLogin.do"); 
		
		// send the request
		up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
			@Override
			public void onResponse(String response) {//respo
				//output the return json
				Logger.log(response.toString());
				
				// An error code of 0 marks success; any other value shows the server's error
				// message.
				Gson g = new Gson();
				json_login_receive_normal j = g.fromJson(response,
						json_login_receive_normal.class);
				Logger.log(j.getErrorCode()+ "  ");
				if (j.getErrorCode() == 0) {

					// Save userId & session
					ApplicationController.userID =j.getResultInfo().getUserId();
					ApplicationController.userSession = j.getResultInfo().getSession();

					// Save user name & Password
					ApplicationController.userName = userName;
					ApplicationController.userPassword = password;
					
					// The "gloabl" file keeps only what onCreate needs to restore the last tab and
					// field: email, phone, the isEmail flag and the area code.
					SharedPreferences ss = getSharedPreferences("gloabl",Activity.MODE_PRIVATE);
					SharedPreferences.Editor PEs = ss.edit();

					
					PEs.putString("userEmail", j.getResultInfo().getEmail());
					PEs.putString("userPhone", j.getResultInfo().getMobile());
					
					// isEmail is true only when the server returned a non-empty email. For
					// example, an email of "" stores false, so the next launch opens the phone tab
					// with the saved number.
					boolean isEmail =  j.getResultInfo().getEmail().toString().equals("")?false:true;
					PEs.putBoolean("isEmail", isEmail);
					PEs.putString("areacode", areacode.getText().toString());
			
					PEs.commit();
					
					// The general preference file holds the full profile read by the rest of the
					// app.
					SharedPreferences settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY,
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor PE = settings.edit();

					// Save user data to share pref
					PE.putString("userIcon", j.getResultInfo().getIcon());
					PE.putString("userHeight", j.getResultInfo().getHeight());
					PE.putString("userWeight", j.getResultInfo().getWeight());
					PE.putString("userBirthday", j.getResultInfo().getBirthday());
					PE.putString("userEmail", j.getResultInfo().getEmail());
					PE.putString("userGender", j.getResultInfo().getGender());
					PE.putString("username", j.getResultInfo().getUserName());
					PE.putString("userId", j.getResultInfo().getUserId());
					PE.putString("session", j.getResultInfo().getSession());
					PE.putString("userLoginName", userName);

					// Encrypt the password before saving into the share pref
					String encrypted = DES.encrypt(password, "<DES_KEY>");
					if (encrypted != null)
						PE.putString("userLoginPassword", encrypted);
					else{
						PE.putString("userLoginPassword", password);
					}
					PE.putBoolean("isEmail", j.getResultInfo().getEmail().toString().equals("")?false:true);
					PE.putString("userEmail", j.getResultInfo().getEmail());
					PE.putString("userPhone", j.getResultInfo().getMobile());
					PE.putInt("avatar", j.getResultInfo().getAvatar());
					PE.putInt("userTheme", j.getResultInfo().getThemeId());
					
					// is_activated is true only for an account status of 1.
					PE.putBoolean("is_activated", j.getResultInfo().getAccStatus() == 1);
					if(j.getResultInfo().getAccStatus() == 0 && !StringUtil.isNullOrEmpty(j.getResultInfo().getEmail())){
						PE.putBoolean("isEmail", true);
					}
					
					PE.commit();
					
					// A non-empty login message from the server is shown as a short toast.
					if(j.getResultInfo().getLoginMessage() != null && !j.getResultInfo().getLoginMessage().equals("")){
						Toast.makeText(LoginBindActivity.this, j.getResultInfo().getLoginMessage().toString(), Toast.LENGTH_SHORT).show();
					}
				
					// Starts the GCM and database chain. Navigation happens later, in the handler.
					downloadDB();
																	
					
				} else {
					//else login failure
					Logger.log("error code " + j.getErrorCode());
					Logger.log("error msg " + j.getErrorMessage());
	
					// The server's own error text is shown to the user.
					Toast.makeText(LoginBindActivity.this, j.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();
				}

				// Runs after both success and failure, so a new attempt is possible. The dialog is
				// hidden before the post-login chain has finished.
				lock = STATE_NOT_LOGIN;
				loading.hide();
			}
			
			@Override
			public void onErrorResponse(Exception error) {
				// A ConnectTimeoutException shows the timeout text; any other error shows the
				// generic server error.
				try {
					// Allow the user to try signing in again
					lock = STATE_NOT_LOGIN;
					loading.hide();
					if(error instanceof ConnectTimeoutException){
						Toast.makeText(LoginBindActivity.this, R.string.server_timeout, Toast.LENGTH_SHORT).show();
					}else
						Toast.makeText(LoginBindActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}
			}
		});
		// // end CGA loging
       
 		
		try {
			
			// ANDROID_ID is sent as deviceId in the request payload.
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 

			
			Logger.log("android id:" + android_id);

			// Builds the whole request as one query string: credentials, app language, device
			// info, social account type, area code, SNS id and token. It is encrypted as a single
			// value.
			String pText = "userAccount=" + userName
					+ "&password=" + password
					+ "&lang="
					+ PrefsHandler.instance().getAppLanguage()
					+ "&deviceVerNum="+GsonConstant.DeviceVerNum+"&device="+GsonConstant.Device+"&accountType="+loginSocialType
					+"&deviceId="+ android_id+"&areaCode="+areacode.getText().toString()+"&snsId="+snsID+"&snsToken="+snsToken;
		
			String chiper = EncryptionUtil.encrypt(pText, "<ENCRYPTION_KEY>");
			// Removes newlines so the encrypted value goes out as one unbroken form parameter.
			chiper = chiper.replaceAll("\n", "");
		

			up.addParam("p", chiper);
		

			// Sends the request asynchronously. Results come to the handler set above.
			up.execute(this);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Logger.log("onCreate resetDB ---- ");
				// The SDK starts each sign-in on its default database, and only a successful login
				// installs a downloaded one.
				WalkingSdkManager.instance().resetDB();

		context = this;
		// Each extra is read only when it is present, so a missing key leaves the default of 0 or
		// "".
		if(this.getIntent().hasExtra(RIGISTER_TYPE))
		loginSocialType = this.getIntent().getIntExtra(RIGISTER_TYPE, 0);
		
		if(this.getIntent().hasExtra(RIGISTER_SNSID))
		snsID = this.getIntent().getStringExtra(RIGISTER_SNSID);
		
		if(this.getIntent().hasExtra(RIGISTER_SNSTOKEN))
		snsToken = this.getIntent().getStringExtra(RIGISTER_SNSTOKEN);
		
		
		
		
		ImageView back = (ImageView) findViewById(R.id.saveBtn);
		
		// The dialog is created once, given a custom layout, hidden at once, and later shown or
		// hidden around each request.
		loading = ProgressDialog.show(this, null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.hide();
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Selecting an entry copies the text after its first "+" into areacode. For example, an
		// entry ending "+852" sets "852". An entry with no "+" gives indexOf -1, so substring(0)
		// keeps the whole text.
		this.spinner = (Spinner)findViewById(R.id.area_code_spinner);
		adapter = ArrayAdapter.createFromResource(this, R.array.country_code,
		        android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                String temp = adapter.getItem(arg2).toString();
                
                temp = temp.substring(temp.indexOf("+")+1, temp.length());
                areacode.setText( temp );
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        
		etv_password = (EditText) findViewById(R.id.etv_password);
		//afterSubmit
		etv_email = (EditText) findViewById(R.id.etv_EmailField);
		//afterSubmit
		etv_phone = (EditText) findViewById(R.id.etv_phone);
		areacode = (TextView) findViewById(R.id.countryCode);
		btn_signin = (RelativeLayout) findViewById(R.id.btn_signin);
		
		forgetPw = (TextView) findViewById(R.id.forget_password_tv);
		qqLogin_btn = (ImageView)findViewById(R.id.qq_login);
		sinaLogin_btn = (ImageView)findViewById(R.id.sina_weibo);
	
		areacodeBtn = (ImageView)findViewById(R.id.countryCodeBtn);
		emailBtn = (ImageView) findViewById(R.id.sing_in_email_tab);
		phoneBtn = (ImageView) findViewById(R.id.sing_in_phone_tab);
		
		// The screen starts on the email tab with the phone widgets hidden. The date-of-birth
		// label, forgot-password text and social buttons are also hidden.
		areacode.setVisibility(View.GONE);
		etv_phone.setVisibility(View.GONE);
		areacodeBtn.setVisibility(View.GONE);	
		((TextView)findViewById(R.id.dob)).setVisibility(View.GONE);
		forgetPw.setVisibility(View.GONE);
		qqLogin_btn.setVisibility(View.GONE);
		sinaLogin_btn.setVisibility(View.GONE);
		
		// One listener serves every button and tells them apart by comparing view references.
		View.OnClickListener listener = new View.OnClickListener() {		
			
			public void onClick(View v) {
				
	    		// Check button to login button
				if( v == btn_signin){
				
					//Avoid submitting twice 
					if( lock == STATE_NOT_LOGIN ){
						// On the phone tab the number must be non-empty and digits only, so "852
						// 1234" or "+8521234" is rejected.
						if( !isEmail){//Check is select email tab ?  No : Check if phoneNumber is empty?
							if( etv_phone.getText().toString().length() == 0 ){
								Toast.makeText(getApplicationContext(), R.string.register_please_enter_phone, Toast.LENGTH_SHORT).show();
								return;
							}else if( !etv_phone.getText().toString().matches("[0-9]+") ){
								Toast.makeText(getApplicationContext(), R.string.register_wrong_phone_format, Toast.LENGTH_SHORT).show();
								return;
							}
						}else{//if select email tab  then Check if email is empty?
							if (etv_email.getText().toString().length() == 0) {
								Toast.makeText(getApplicationContext(), R.string.register_please_enter_email , Toast.LENGTH_SHORT).show();
								return;
							} else if (!RegisterActivity.isEmailValid(etv_email.getText().toString())) {
								Toast.makeText(getApplicationContext(), R.string.register_wrong_email_format , Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// The password is checked after the account field. An empty password only
						// shows a toast, and no request is sent.
						if (etv_password.getText().toString().length() == 0) {
							Toast.makeText(getApplicationContext(), R.string.register_please_enter_pwd, Toast.LENGTH_SHORT).show();
						} else if( !hasInternetConnected() ){
							/* Alert the user that the device have no internet so that the user could turn it on */
					    	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(LoginBindActivity.this);
					    	// Without a network, a dialog offers to open the system Wi-Fi picker.
					    	// Cancel just closes it.
					    	MyAlertDialog.setTitle(R.string.no_internet);
					    	/* Function callbacks if user click OK button */
					    	DialogInterface.OnClickListener OkClick = new  DialogInterface.OnClickListener() {
							      public void onClick(DialogInterface dialog, int which) {
							    	  	// Open user network setting
							    	  	startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK")); 
							      }
							   };
							   
					    	/* Set the PosiveButton */
					    	MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
					    	MyAlertDialog.setNegativeButton(R.string.cancel, null);
					    	MyAlertDialog.show();
						}else {//We check everything OK ! and we can do the login
							// The dialog shows before the request starts. loginUser uses the field
							// of the current tab.
							loading.show();
							
							//Login
							if( isEmail )//Check if select email tab ? Yes : No
    	                   	 loginUser(etv_email.getText().toString(), etv_password.getText().toString());
							else
    	                   	 loginUser(etv_phone.getText().toString(), etv_password.getText().toString());
						}
					}
				}else if( v == emailBtn){//Click EmailButton
					// Moving to the email tab swaps the tab images, hides the phone widgets and
					// sets isEmail so that validation and loginUser use the email field.
					emailBtn.setImageResource(R.drawable.sing_in_tab_email);
					phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile_off);
					
					areacode.setVisibility(View.GONE);
					etv_phone.setVisibility(View.GONE);
					etv_email.setVisibility(View.VISIBLE);
					areacodeBtn.setVisibility(View.GONE);
					isEmail = true ;
				}else if( v == phoneBtn){//Click PhoneButton
					// Moving to the phone tab shows the area code, phone field and area-code
					// button, and clears isEmail.
					emailBtn.setImageResource(R.drawable.sing_in_tab_email_off);
					phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile);

					areacode.setVisibility(View.VISIBLE);
					etv_phone.setVisibility(View.VISIBLE);
					etv_email.setVisibility(View.GONE);
					areacodeBtn.setVisibility(View.VISIBLE);
					isEmail = false;
				}else if( v == areacodeBtn){
					// The area-code button opens the spinner's picker, whose selection listener
					// updates areacode.
					spinner.performClick();
				}
				
			}
		};
		forgetPw.setOnClickListener(listener);
		btn_signin.setOnClickListener(listener);
		qqLogin_btn.setOnClickListener(listener);
		sinaLogin_btn.setOnClickListener(listener);
		emailBtn.setOnClickListener(listener);
		phoneBtn.setOnClickListener(listener);
		areacodeBtn.setOnClickListener(listener);
		//initializing  context;
		this.context = this;
		
		
		//Editview with saved email
		SharedPreferences ss = getSharedPreferences("gloabl",Activity.MODE_PRIVATE);
		//Check which tab of signin
		
		//Phone => false
		//Email => true
		boolean isEmail =  ss.getBoolean("isEmail", false);
		// This local flag shadows the field and defaults to false. With nothing saved, neither
		// field is filled and the screen stays on the email tab, because the phone tab is only
		// opened when a saved phone number exists.
		if(isEmail){
			if(!ss.getString("userEmail", "").toString().equals(""))
			etv_email.setText(ss.getString("userEmail", ""));}
		else{
			if(!ss.getString("userPhone", "").toString().equals("")){
			etv_phone.setText(ss.getString("userPhone", ""));
			// Selects every spinner entry whose code, after the "+", equals the saved area code;
			// when several match, the last one wins.
			for (int i = 0; i < adapter.getCount(); i++) {
			    String temp = adapter.getItem(i).toString();
			    temp = temp.substring(temp.indexOf("+")+1, temp.length());
			    if(temp.equals(ss.getString("areacode", ""))){
			    	spinner.setSelection(i);
			    }
			}
			emailBtn.setImageResource(R.drawable.sing_in_tab_email_off);
			phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile);
	
			areacode.setVisibility(View.VISIBLE);
			etv_phone.setVisibility(View.VISIBLE);
			etv_email.setVisibility(View.GONE);
			areacodeBtn.setVisibility(View.VISIBLE);
			// Written through this. because the local isEmail hides the field the click listener
			// reads.
			this.isEmail = false;
			}
		}
	}
	/**
	 * An incomplete profile sends the user to InputUserDataActivity. Otherwise login status is
	 * saved and a main screen opens: devices below API 18 (JELLY_BEAN_MR2) get the device42
	 * MainActivity, and the rest get MainActivity. Every path finishes this activity.
	 */
	private void LoginSuccessfully(){
		//check if the profile settings are incomplete
		if(ProfileSettingFragment.checkProfileSettingNull(context)){
			// Input user data
			Intent i = new Intent(getApplicationContext(), InputUserDataActivity.class);
			startActivity(i);
			finish();
		}
		else {
			//Show the main page, depending on the SDK version
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){	
				LoginActivity.saveLoginStatus(LoginBindActivity.this, true);
				
				Intent i = new Intent(this, com.ralbero.device42.MainActivity.class);
				startActivity(i);
				finish();
				}
			else {
				LoginActivity.saveLoginStatus(LoginBindActivity.this, true);
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}
	
		
	}
	/**
	 * Despite its name, this only posts REGISTER_GCM, which begins the chain in the handler.
	 */
	private void downloadDB(){
		downloadHandler.sendEmptyMessage(DownloadDBKEY.REGISTER_GCM);
	}
	/**
	 * The helper's callbacks post DOWNLOADDB_API on success or REGISTER_GCM_ERROR on failure.
	 */
	private void GCMRegistered(){
		Logger.log("Reg GCM");
		GCMHelper mGCMHelper = new GCMHelper(LoginBindActivity.this);
		mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {
			
			@Override
			public void onFinish(String response) {
				Logger.log("GCMHelper response = "+response);
				downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_API);
			}

			@Override
			public void onError(Exception e){
				Logger.log("GCM Error ");					
				downloadHandler.sendEmptyMessage(DownloadDBKEY.REGISTER_GCM_ERROR);
				
				
			}
		});
		
		// For NEED_REGISTER or AVAILABLE, the chain waits for the helper's callback. Any other
		// state moves straight on to the descriptor request.
		MagicLenGCM.GCMState state = mGCMHelper.register();
		if (state == MagicLenGCM.GCMState.NEED_REGISTER
				|| state == MagicLenGCM.GCMState.AVAILABLE) {
		} else {
			downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_API);
			
		}
	}
	/**
	 * Posts a form request to GsonConstant.DOMAIN_API plus the API path, tagged with
	 * DownloadDBController.TAG. The JSON reply is parsed into a DownloadDB and handed to the
	 * DOWNLOADDB_DOWNLOAD branch, and a Volley error posts DOWNLOADDB_ERROR.
	 */
	private void downloadDBAPI(){
		DownloadDBAPI data = new DownloadDBAPI(LoginBindActivity.this){
			@Override
			public String getAPIURL() {
				Logger.log("downloadDB getAPIURL:"+ GsonConstant.DOMAIN + getAPIPath());
				return GsonConstant.DOMAIN_API + getAPIPath();
			}
		};
		data.setFormPost(true);
		data.setTag(DownloadDBController.TAG);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Logger.log("DownloadDBAPI:"+ response.toString());
				Gson gson = new Gson();
				DownloadDB result = gson.fromJson( response, DownloadDB.class);
				Logger.log("DownloadDBAPI: getResult "+ result.getResult());
				Message msg = new Message();
				msg.obj = result;
				msg.what = DownloadDBKEY.DOWNLOADDB_DOWNLOAD;
				downloadHandler.sendMessage(msg);
				
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log("DownloadDBAPI:"+ error.toString());
				downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_ERROR);
			}
		});
		data.getAPIData();
	}
	/**
	 * Shows a short toast centred on screen, using the application context.
	 */
	public void showToast(String msg){
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Message codes for downloadHandler. Each value must stay distinct, because handleMessage
	 * picks its branch by comparing msg.what against them in turn.
	 */
	static class DownloadDBKEY{
		public static int DOWNLOADDB_DOWNLOAD = 0;
		public static int DOWNLOADDB_GETDB = 1;
		public static int DOWNLOADDB_ERROR = 2;
		public static int DONE_LOGINSUCCESSFULLY = 3;
		public static int REGISTER_GCM = 4;
		public static int REGISTER_GCM_ERROR = 5;
		public static int DOWNLOADDB_API = 6;
	}
	/**
	 * Streams the file in 1024-byte chunks to an output opened on f's absolute path. It returns
	 * true once the loop and the closes succeed, and false after logging any exception.
	 */
	private boolean replaceFile(File f){
		   try {
			InputStream in = new BufferedInputStream(
			        new FileInputStream(f));
			

			String newFileName = f.getAbsolutePath();
			    OutputStream out = new FileOutputStream(newFileName);

			    byte[] buffer = new byte[1024];
			    int read;
			    while ((read = in.read(buffer)) != -1) {
			        out.write(buffer, 0, read);
			    }
			    in.close();
			    out.flush();
			    out.close();
			    return true;
		} catch (Exception e) {
			Logger.error(e);
		}
		   return false;
	}
	
	
	
}
