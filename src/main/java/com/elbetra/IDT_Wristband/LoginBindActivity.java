/*
 * Signs a user in by email or phone and password while binding a social-network account passed in
 * through the launching Intent, then prepares local data before opening the next screen. onCreate
 * reads the Intent extras, builds the form and pre-fills it from the "gloabl" preferences. The
 * sign-in click validates the input and calls loginUser, which sends an encrypted request and
 * stores the returned profile. On success, a chain of messages on downloadHandler registers for
 * push messages, fetches a database URL, downloads and installs the database, and finally routes
 * to profile entry or the main screen. The lock field, the isEmail flag and the shared loading
 * dialog tie these steps together.
 */
package com.elbetra.IDT_Wristband;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.example.jsonclass.json_login_receive_normal;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.GCM.GCMHelper;
import com.elbetra.GCM.MagicLenGCM;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.DownloadDBAPI;
import com.elbetra.Network.DownloadDBController;
import com.elbetra.Network.UploadFileAPIControllerNoUTF;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.manager.SocialManager;
import com.elbetra.model.DownloadDB;
import com.elbetra.register.InputUserData;
import com.elbetra.register.Register;
import com.elbetra.tool.FunctionCallBack;
import com.elbetra.tool.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LoginBindActivity extends Activity {
	/**
	 * Intent extra keys read in onCreate. When the launcher omits them, the social type defaults
	 * to 0 and the id and token to empty strings, and all three are sent with the login request
	 * either way.
	 */
	public static final String RIGISTER_SNSID = "account_snsID";
	public static final String RIGISTER_SNSTOKEN = "account_sns_token";
	public static final String RIGISTER_TYPE = "account_type";
	public static String SHARE_PREF_KEY = "login"; 

	public static int REQUESTCODE_REGISTER = 1;
	public static int REQUESTCODE_LOGINBIND=2;
	private ArrayAdapter<CharSequence> adapter;
	
	EditText etv_email, etv_password,etv_phone ;
	TextView areacode;
	RelativeLayout btn_signin;
	Context context;
	ImageView phoneBtn,emailBtn,sinaLogin_btn,qqLogin_btn, areacodeBtn;
	TextView forgetPw;
	/**
	 * Created during field initialization with this activity, before onCreate runs; onCreate and
	 * the download handler later reset or replace its database.
	 */
	WalkingSdkManager mgr=WalkingSdkManager.getInstance(this);
	private ProgressDialog loading ;
	private RequestQueue mQueue;
	private SocialManager.SocialManagerLoginListener socialManagerLoginListener;
	private Spinner spinner;
	/**
	 * Guards against repeat submissions: loginUser sets it to 1, both response callbacks set it
	 * back to 0, and the sign-in click does nothing while it is 1.
	 */
	private int lock=0;
	/**
	 * True while the email tab is active. It decides which field is validated and sent as the
	 * account name, and it is switched by the tab buttons and by the pre-fill in onCreate.
	 */
	private Boolean isEmail = true;
	private int LoginSocialType = 0;
	/**
	 * Account type sent as accountType in the request, filled from the RIGISTER_TYPE extra.
	 */
	int loginSocialType =0;
	String snsID ="";
	String snsToken = "";
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is created in onCreate; dismissing it here keeps it from outliving the
		// activity's window.
		if(loading != null){
			loading.cancel();
			loading.dismiss();
		}
	}

	 /**
	  * Uses the context field, so it only works after onCreate has assigned it. Returns true when
	  * the active network is connected or still connecting, and false when there is no
	  * connectivity service or no active network.
	  */
	 public boolean hasInternetConnected(){
		 ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (manager != null) {
		    NetworkInfo network = manager.getActiveNetworkInfo();
		    if (network != null && network.isConnectedOrConnecting()) {
		        return true;
		    }
		 }
		 return false;
	}
	
	/**
	 * Sends the credentials to the bind-in-login endpoint and handles the reply asynchronously.
	 * The caller has already shown the loading dialog, and both callbacks hide it again and clear
	 * lock.
	 */
	private void loginUser(final String userName, final String password){
		lock=1;
		SharedPreferences sh = getSharedPreferences(login.SHARE_PREF_KEY, MODE_PRIVATE);
		sh.edit();
		
		UploadFileAPIControllerNoUTF up = new UploadFileAPIControllerNoUTF (GsonConstant.DOMAIN + "bindSnsInLogin.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Log.d("Testing", response.toString());
				Gson gson = new Gson();
				json_login_receive_normal j = gson.fromJson(response, json_login_receive_normal.class);
		        Log.d("testing1111", String.valueOf(j.getErrorCode()) + "  ");
				// An error code of 0 means success; any other value shows the server's message and
				// leaves stored data untouched.
				if(j.getErrorCode() == 0){

			        ApplicationController.userID = j.getResultInfo().getUserId();
			        ApplicationController.userSession = j.getResultInfo().getSession();
			        ApplicationController.userName=userName;
			        ApplicationController.userPassword=password;
			        // The "gloabl" file holds what onCreate reads to pre-fill the form next time:
			        // email, phone, which of the two was used, and the area code currently on
			        // screen.
			        SharedPreferences ss = getSharedPreferences("gloabl", MODE_PRIVATE);			        
		            SharedPreferences.Editor PEs = ss.edit();
		            PEs.putString("userEmail",j.getResultInfo().getEmail());
		            PEs.putString("userPhone",j.getResultInfo().getMobile());
		            PEs.putBoolean("isEmail", !j.getResultInfo().getEmail().toString().equals(""));
		            PEs.putString("areacode", areacode.getText().toString());
		            PEs.commit();
			        
		            // The login preference file receives the full profile plus the entered
		            // credentials and the session, for use by the rest of the app.
		            SharedPreferences settings = getSharedPreferences(
							login.SHARE_PREF_KEY, MODE_PRIVATE);
					SharedPreferences.Editor PE = settings.edit();
					PE.putString("userIcon", j.getResultInfo().getIcon());
					PE.putString("userHeight", j.getResultInfo()
							.getHeight());
					PE.putString("userWeight", j.getResultInfo()
							.getWeight());
					PE.putString("userBirthday", j.getResultInfo()
							.getBirthday());
					PE.putString("userEmail", j.getResultInfo().getEmail());
					PE.putString("userGender", j.getResultInfo().getGender());
					PE.putString("username", j.getResultInfo().getUserName());
					PE.putString("userId", j.getResultInfo().getUserId());
					PE.putString("session", j.getResultInfo().getSession());			
					PE.putString("userLoginName", userName);
					PE.putString("userLoginPassword", password);
					// Email mode is remembered whenever the server returned a non-empty email. For
					// example, an account with only a mobile number stores false here, so the next
					// launch opens on the phone tab.
					PE.putBoolean("isEmail", !j.getResultInfo().getEmail().toString().equals(""));
					PE.putString("userEmail",j.getResultInfo().getEmail());
					PE.putString("userPhone",j.getResultInfo().getMobile());
					PE.putInt("avatar", j.getResultInfo().getAvatar());
					PE.putInt("userTheme", j.getResultInfo().getThemeId());
					// Only an account status of 1 counts as activated; 0 or any other value stores
					// false.
					PE.putBoolean("is_activated", j.getResultInfo().getAccStatus() == 1 );
							
					if(j.getResultInfo().getAccStatus() ==0 
							&& !"".equals(j.getResultInfo().getEmail()) && j.getResultInfo().getEmail() != null){
						PE.putBoolean("isEmail",true);
					}
					PE.commit();
					if(j.getResultInfo().getLoginMessage()!=null && !j.getResultInfo().getLoginMessage().equals(""))
					{
						Toast.makeText(LoginBindActivity.this, j.getResultInfo().getLoginMessage().toString(), Toast.LENGTH_SHORT).show();
					}
					// Starts the post-login chain on downloadHandler; the next screen opens only
					// once that chain reaches DONE_LOGINSUCCESSFULLY.
					downloadDB();
				}else{
					Log.e("error code", String.valueOf(j.getErrorCode()));
					Log.e("error msg", j.getErrorMessage());
					 Toast.makeText(LoginBindActivity.this, j.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();
				}
				lock=0;
				// Hiding rather than dismissing keeps the same dialog instance for the next
				// attempt.
				loading.hide();
			}

			@Override
			public void onErrorResponse(Exception error) {
				Toast.makeText(LoginBindActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
				lock=0;
				loading.hide();
				
			}
		});
		
		try {
	        String android_id = Settings.Secure.getString(getContentResolver(),
	                                             Settings.Secure.ANDROID_ID); 
	        Log.d("android id:", android_id);
			// The fields form one string, joined with & in this fixed order, which is encrypted as
			// a whole. Values are inserted as typed, and the area code comes from the text view
			// even in email mode.
			String pText = "userAccount=" + userName
					+ "&password=" + password
					+ "&lang=" +  GsonConstant.Language
					+ "&deviceVerNum=" +GsonConstant.DeviceVerNum
					+"&device=" + GsonConstant.Device
					+"&accountType="+loginSocialType
					+"&deviceId="+ android_id
					+"&areaCode="+areacode.getText().toString()
					+"&snsId="+snsID
					+"&snsToken="+snsToken;					
			// Line breaks in the encrypted text are stripped before it is posted as the single
			// parameter p.
			String chiper = EncryptionUtil.encrypt(
					pText, "<ENCRYPTION_KEY>").replaceAll(
					"\n", "");
			up.addParam("p", chiper);
			up.upload(LoginBindActivity.this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		LogUtil.i("login", "onCreate resetDB ---- ");
		// Resets the walking SDK database each time the screen opens, so a later download replaces
		// it starting from a fresh state.
		mgr.resetDB();
		context=this;
		if (getIntent().hasExtra(RIGISTER_TYPE)){
			loginSocialType = getIntent().getIntExtra(RIGISTER_TYPE, 0);
		}
		
		if (getIntent().hasExtra(RIGISTER_SNSID)){
			snsID = getIntent().getStringExtra(RIGISTER_SNSID);
		}
		
		if (getIntent().hasExtra(RIGISTER_SNSTOKEN)){
			snsToken = getIntent().getStringExtra(RIGISTER_SNSTOKEN);
		}
		
		
		
		ImageView back =(ImageView)findViewById(R.id.saveBtn);
		// The dialog is shown once so it is created with the custom layout, then hidden
		// immediately; later code only calls show and hide on this instance.
		loading= ProgressDialog.show(this, null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.hide();
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();	
			}});
		

		
		spinner = (Spinner)findViewById(R.id.area_code_spinner);
		adapter = ArrayAdapter.createFromResource(this, R.array.country_code, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the text after the first plus sign as the area code, so an entry "Name
				// +44" yields "44". An entry with no plus sign gives indexOf -1, so the whole text
				// is kept.
				String temp=adapter.getItem(position).toString();
				temp = temp.substring(temp.indexOf("+") + 1, temp.length());
				areacode.setText(temp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
		
		etv_password = (EditText) findViewById(R.id.etv_password);
		etv_email = (EditText) findViewById(R.id.etv_EmailField);
		etv_phone = (EditText) findViewById(R.id.etv_phone);
		areacode = (TextView)findViewById(R.id.countryCode);
		btn_signin = (RelativeLayout)findViewById(R.id.btn_signin);
		forgetPw= (TextView)findViewById(R.id.forget_password_tv);
		qqLogin_btn =(ImageView)findViewById(R.id.qq_login);
		sinaLogin_btn =(ImageView)findViewById(R.id.sina_weibo);
		areacodeBtn = (ImageView)findViewById(R.id.countryCodeBtn);
		emailBtn = (ImageView)findViewById(R.id.sing_in_email_tab);
		phoneBtn = (ImageView)findViewById(R.id.sing_in_phone_tab);
		// Starts in email mode, with the phone field, area code and unused controls hidden.
		areacode.setVisibility(View.GONE);
		etv_phone.setVisibility(View.GONE);
		areacodeBtn.setVisibility(View.GONE);
		((TextView)findViewById(R.id.dob)).setVisibility(View.GONE);
		forgetPw.setVisibility(View.GONE);
		qqLogin_btn.setVisibility(View.GONE);
		sinaLogin_btn.setVisibility(View.GONE);
		
		
		
		
		// One listener serves all the buttons and branches on which view was clicked. forgetPw,
		// qqLogin_btn and sinaLogin_btn also get it but match no branch, so their clicks do
		// nothing.
		View.OnClickListener listener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				if(v==btn_signin){
					// Clicks are ignored while a request is in flight.
					if(lock==0){
						if(isEmail==false)
						{
							// Phone numbers must be non-empty and digits only; for example "12-34"
							// is rejected because of the dash.
							if(etv_phone.getText().toString().length()==0)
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
							if(etv_email.getText().toString().length()==0)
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
						
						// The password is only checked for emptiness. With no connection, the user
						// is offered the Wi-Fi picker instead of a request being sent.
						if (etv_password.getText().toString().length()==0)
						{
							Toast.makeText(getApplicationContext(), R.string.register_please_enter_pwd, Toast.LENGTH_SHORT).show();
						}
						else if (!hasInternetConnected())
						{
							final AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(LoginBindActivity.this);
							MyAlertDialog.setTitle(R.string.no_internet);  
							DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
							}
							};
							MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick); 
							MyAlertDialog.setNegativeButton(R.string.cancel, null);
							MyAlertDialog.show();
						}
						else{
						// The dialog is shown here, before loginUser, and hidden again in its
						// callbacks.
						loading.show();
						if(isEmail ==true){
							loginUser(etv_email.getText().toString(), etv_password.getText().toString());
						}else{
							loginUser(etv_phone.getText().toString(), etv_password.getText().toString());
						}
						}
					}
				}else if(v==emailBtn){
					emailBtn.setImageResource(R.drawable.sing_in_tab_email);
					phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile_off);
					areacode.setVisibility(View.GONE);
					etv_phone.setVisibility(View.GONE);
					etv_email.setVisibility(View.VISIBLE);
					areacodeBtn.setVisibility(View.GONE);
					isEmail =true;

				}else if(v==phoneBtn){
					emailBtn.setImageResource(R.drawable.sing_in_tab_email_off);
					phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile);
					areacode.setVisibility(View.VISIBLE);
					etv_phone.setVisibility(View.VISIBLE);
					etv_email.setVisibility(View.GONE);
					areacodeBtn.setVisibility(View.VISIBLE);
					isEmail=false;
				}else if(v ==areacodeBtn){
					// The area code button opens the spinner's drop-down, and the chosen entry's
					// code is written into areacode by onItemSelected.
					spinner.performClick();
				}
			}};
		forgetPw.setOnClickListener(listener);
		btn_signin.setOnClickListener(listener);
		qqLogin_btn.setOnClickListener(listener);
		sinaLogin_btn.setOnClickListener(listener);
		emailBtn.setOnClickListener(listener);
		phoneBtn.setOnClickListener(listener);
		areacodeBtn.setOnClickListener(listener);	
		context=this;
		// Pre-fills from the last successful login: an email if email mode was stored, otherwise a
		// saved phone number together with the matching spinner entry and the phone tab.
		SharedPreferences ss = getSharedPreferences("gloabl", MODE_PRIVATE);
		if(ss.getBoolean("isEmail", false)){
			if(!ss.getString("userEmail","").toString().equals(""))
				etv_email.setText(ss.getString("userEmail",""));
		}else{
			if(!ss.getString("userPhone","").toString().equals(""))
			{
				etv_phone.setText(ss.getString("userPhone",""));
				// Compares each entry's code, cut after the plus sign as in onItemSelected, with
				// the stored area code; if several entries match, the last one stays selected.
				for(int i=0;i<adapter.getCount();i++)
				{
					String temp=adapter.getItem(i).toString();
	    			temp = temp.substring(temp.indexOf("+") + 1, temp.length());
	    			 if(temp.equals(ss.getString("areacode","")))
	    				 spinner.setSelection(i);
				}
				emailBtn.setImageResource(R.drawable.sing_in_tab_email_off);
				phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile);
				areacode.setVisibility(View.VISIBLE);
				etv_phone.setVisibility(View.VISIBLE);
				etv_email.setVisibility(View.GONE);
				areacodeBtn.setVisibility(View.VISIBLE);
				isEmail=false;
			}
		}
	}
	
	/**
	 * Routes after login. A profile that ProfileSetting reports as unset goes to InputUserData
	 * without saving login status; otherwise the status is saved and MainActivity opens. Both
	 * paths close this screen.
	 */
	private void LoginSuccessfully() {
		if (ProfileSetting.checkProfileSettingNull(context)) {
			Intent i = new Intent(getApplicationContext(), InputUserData.class);
			startActivity(i);

			finish();
		} else {
			login.SaveLoginStatus(this, true);	
			
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);	
			
			finish();
		}

	}
	
	/**
	 * Enters the handler chain at its first step, push registration.
	 */
	private void downloadDB() {
		downloadHandler.sendEmptyMessage(DownloadDBKEY.REGISTER_GCM);
	
	}
	/**
	 * Registers for push messages. In the NEED_REGISTER and AVAILABLE states, the callback posts
	 * the next step: DOWNLOADDB_API on success or REGISTER_GCM_ERROR on failure. In any other
	 * state, the database request is posted directly.
	 */
	private void GCMRegistered(){
		GCMHelper mGCMHelper = new GCMHelper(this);		
		mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {
			@Override
			public void onFinish(String response) {
				LogUtil.i("tag", "GCMHelper response = " + response);				
				downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_API);
			}
			@Override
			public void onError(Exception e) {
				LogUtil.e("GCM", "GCM Error ");
				downloadHandler.sendEmptyMessage(DownloadDBKEY.REGISTER_GCM_ERROR);
			}
		});		
		MagicLenGCM.GCMState state = mGCMHelper.register();		
		if (state == MagicLenGCM.GCMState.NEED_REGISTER ||
				state == MagicLenGCM.GCMState.AVAILABLE ) {
			// the registration callback continues the flow
		} else {
			downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_API);
		}
	}
	
	/**
	 * Requests the database information as a form POST. The parsed reply goes back to the handler
	 * as DOWNLOADDB_DOWNLOAD, and a network failure as DOWNLOADDB_ERROR.
	 */
	private void downloadDBAPI(){
		DownloadDBAPI data = new DownloadDBAPI(LoginBindActivity.this) {
			@Override
			public String getAPIURL() {
				Log.d("DownloadDBAPI", "downloadDB getAPIURL:" + GsonConstant.DOMAIN+getAPIPath());
				return GsonConstant.DOMAIN_API+getAPIPath();
			
			}
		};
		data.setFormPost(true);
		data.setTag(DownloadDBController.TAG);										 
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Log.e("DownloadDBAPI", "DownloadDBAPI:"+response);
				Gson gson = new Gson();
				DownloadDB result = gson.fromJson(response, DownloadDB.class);
				Log.e("DownloadDBAPI", "DownloadDBAPI: getResult "+result.getResult());
				Message msg = new Message();
				msg.obj = result;
				msg.what = DownloadDBKEY.DOWNLOADDB_DOWNLOAD;
				downloadHandler.sendMessage(msg);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("DownloadDBAPI", "DownloadDBAPI:"+error.toString());
				downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_ERROR);
				}
			});
			data.getAPIData();		
	}
	
	/**
	 * Message codes for downloadHandler's what field; each value is distinct, which the handler's
	 * if-chain relies on.
	 */
	static class DownloadDBKEY {
		public static int DOWNLOADDB_DOWNLOAD = 0;
		public static int DOWNLOADDB_GETDB = 1;
		public static int DOWNLOADDB_ERROR = 2;
		public static int DONE_LOGINSUCCESSFULLY = 3;
		public static int REGISTER_GCM = 4;
		public static int REGISTER_GCM_ERROR =5;
		public static int DOWNLOADDB_API =6;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity and moves network callbacks onto that thread. The post-login chain passes
	 * through here in order: REGISTER_GCM, DOWNLOADDB_API, DOWNLOADDB_DOWNLOAD, DOWNLOADDB_GETDB,
	 * DONE_LOGINSUCCESSFULLY.
	 */
	Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DownloadDBKEY.DOWNLOADDB_API){
				downloadDBAPI();
						
			}else if (msg.what == DownloadDBKEY.DOWNLOADDB_DOWNLOAD) {			
				DownloadDB downloadDB = (DownloadDB) msg.obj;
				// With no result object, or with an empty URL, the database is reset and login
				// completes anyway; only a non-empty URL triggers a download.
				if (downloadDB.getResult() == null) {
					mgr.resetDB();
					LogUtil.i("", "file  resetDB " + "downloadDB == null");
					downloadHandler.sendEmptyMessageDelayed(DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0 );
				} else if (downloadDB.getResult().getResult() != null && 
						!"".equals(downloadDB.getResult().getResult())) {
					DownloadDBController downloadDBController = new DownloadDBController();
					downloadDBController.Download(context, downloadDB.getResult().getResult(),
							new DownloadDBController.DownloadListener() {

						@Override
						public void onFinish(File f) {
							LogUtil.i("downloadDBController", "f = " + f.getName());
							Message msg = new Message();
							msg.obj = f;
							msg.what = DownloadDBKEY.DOWNLOADDB_GETDB;
							// The downloaded file travels in msg.obj to the DOWNLOADDB_GETDB step
							// after a short delay.
							downloadHandler.sendMessageDelayed(msg, 200);
						}

						@Override
						public void onError() {
							LogUtil.e("downloadDBController", "onError");
							downloadHandler.sendEmptyMessage(DownloadDBKEY.DOWNLOADDB_ERROR);
						}
					});
				} else {
					mgr.resetDB();
					LogUtil.i("", "file  resetDB " + "downloadDB.getResult == null");
					downloadHandler.sendEmptyMessageDelayed(DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0 );
				}
			} else if (msg.what == DownloadDBKEY.DOWNLOADDB_GETDB) {
				File f = (File) msg.obj;
				if (f != null) {
					LogUtil.i("Download DB", "file mgr getDBVersion() = " + mgr.getDBVersion());				
					LogUtil.i("Download DB", "file  mgr getDBVersion() = " + mgr.getDB());				
					LogUtil.i("Download DB", "file  f path = " + f.getAbsolutePath());
					LogUtil.i("Download DB", "file  f exists = " + f.exists());
					LogUtil.i("Download DB", "file  f length = " + f.length());
					try {
						// If installing the file throws, login still completes with whatever
						// database the manager then holds.
						mgr.replaceDB(f);
						LogUtil.i("Download DB", "file replaceDB");				
						downloadHandler.sendEmptyMessageDelayed(DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 100);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.i("Download DB", "file  resetDB");
						downloadHandler.sendEmptyMessageDelayed(DownloadDBKEY.DONE_LOGINSUCCESSFULLY, 0 );
					}
				} else {
					mgr.resetDB();
					LogUtil.i("", "file set resetDB, Done");				
				}
				LogUtil.i("", "file set update DB, Done");				
			} else if (msg.what == DownloadDBKEY.DOWNLOADDB_ERROR) {
				// The error codes end the chain with a toast. The loading dialog was already
				// hidden and lock is 0, so the user stays on this screen and may sign in again.
				showToast(getString(R.string.download_database_error));
			} else if (msg.what == DownloadDBKEY.DONE_LOGINSUCCESSFULLY) {
				LoginSuccessfully();
			} else if (msg.what == DownloadDBKEY.REGISTER_GCM){
				GCMRegistered();
			} else if (msg.what == DownloadDBKEY.REGISTER_GCM_ERROR){
				showToast(getString(R.string.gcm_error));
			}
		}
	};	
	
	/**
	 * Shows a short toast, centered, using the application context.
	 */
	public void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Copies f in 1024-byte chunks to an output stream opened on f's absolute path. Returns true
	 * only if the loop and the closes finish without an exception; any exception is logged.
	 */
	private boolean replaceFile(File f) {
		boolean result = false;
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(f));
			String newFileName = f.getAbsolutePath();
			OutputStream out = new FileOutputStream(newFileName);
			//copy
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// write it
				out.write(buffer, 0, read);
			}
			//clean
			in.close();
			out.flush();
			out.close();
			result = true;
		} catch (Exception e) {

			Log.e("tag", e.getMessage());
		}  
		return result;
	}	
	
}
