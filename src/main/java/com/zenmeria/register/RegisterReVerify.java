/*
 * Runs the verification step after registration. The screen shows the stored email or phone
 * number, lets the user ask for a new activation code and submit a received code. Both requests go
 * to the server through WalkingApiRequest, and the JSON reply is read as SendActivitation.Output.
 * sendActivitation is static so other activities can call it. It shares the static progress dialog
 * and resend timer with the instance code. The dialog is built in onCreate, or rebuilt by
 * sendActivitation for this screen, and released in onDestroy. A successful verification stores
 * is_activated, then either closes the screen or returns to the walking page.
 */
package com.zenmeria.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.SendActivitation;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.google.gson.Gson;
import com.ralbero.R;
import com.ralbero.device42.MainActivity;
import com.pelraro.libcore.Logger;

public class RegisterReVerify extends Activity {
    private ImageView sendBtn;
    private ImageView nextBtn;
    private TextView email;
    private EditText code;
    private ImageView confirmBtn;
    /**
     * General preferences, read for isEmail, userEmail, areacode, userPhone and fromProfile to
     * pick the layout and the navigation after each button.
     */
    SharedPreferences settings;
    private ImageView back;
    SharedPreferences loginSharedPref;
      SharedPreferences.Editor PE;
      Context context;
	/**
	 * Static, so it is shared by every instance and by sendActivitation. It is created and hidden
	 * in onCreate, shown while a request runs, hidden in each callback, and cancelled and nulled
	 * in onDestroy.
	 */
	private static ProgressDialog loadingProgressDialog;
	// Set while a verification request is in flight to block repeated submissions
	private static int lock = 0;
	// Time of the last activation request, used to throttle resends to one per minute
    private static long timer = 0;
    
	/**
	 * Posts the code as actCode to verifyActivationSMS.do. The click handler sets lock to 1 before
	 * calling; both callbacks reset it to 0, so confirm taps are ignored until a reply or an error
	 * arrives. loadingProgressDialog must be non-null here; onCreate creates it before any
	 * listener is attached.
	 */
	public void verifyCode(final Activity act,String code) {
        loadingProgressDialog.show();
        Logger.log("verify request sent");
        
        SharedPreferences sp = act.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
       
        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "verifyActivationSMS.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

            @Override
            public void onResponse(String response) {
                Logger.log("response:" + response);
                Gson gson = new Gson();
                SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);
                if(loadingProgressDialog!=null)
                    loadingProgressDialog.hide();
                // A result of 1 means the code was accepted. commit writes the flag synchronously,
                // so is_activated is stored before this screen closes or navigates.
                if (result.getResult() == 1) {
                	SharedPreferences sp = act.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
                	SharedPreferences.Editor ed = sp.edit();
                    ed.putBoolean("is_activated", true);
                    ed.commit();
                	Toast.makeText(act.getApplicationContext(),R.string.register_activitation_success , Toast.LENGTH_SHORT).show();
                	// With fromProfile set the activity just finishes and returns to its caller;
                	// otherwise back2Walk opens the main activity on the walking page.
                	if(sp.getBoolean("fromProfile", false))
                		act.finish();
                	else
                		back2Walk();
                } else {
                	// Error code -7 triggers a logout with the server's message, and the
                	// wrong-code toast is still shown afterwards.
                	if(result.getErrorCode()== -7){
                		LogoutActivity.logout(RegisterReVerify.this, result.getErrorMessage());
                    }
                	Toast.makeText(act.getApplicationContext(), R.string.register_verification_code_wrong, Toast.LENGTH_SHORT).show();
                }
                lock = 0;
			}
            @Override
            public void onErrorResponse(Exception error) {
                if(loadingProgressDialog!=null)
                    loadingProgressDialog.hide();
                lock = 0;
            }
        });
        up.addParam("actCode", code);
        up.execute(act);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The static dialog is bound to this activity's window, so it is cancelled, dismissed and
		// nulled. The next onCreate or sendActivitation call then builds a new one.
		if(loadingProgressDialog!=null){
			loadingProgressDialog.cancel();
			loadingProgressDialog.dismiss();
			loadingProgressDialog = null;
		}
	}
    
	/**
	 * Asks sendActivation.do to send a new code; this screen passes "1" when isEmail is set and
	 * "2" otherwise. The progress dialog is touched only when the caller is RegisterReVerify.
	 */
	public static void sendActivitation(final Activity activity,String type) {
		SharedPreferences sp = activity.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        // Throttle: within 60000 ms of the last send nothing is requested, and the toast gives the
        // seconds left. For example, 15500 ms elapsed gives 60 - 15500/1000 = 60 - 15 = 45. timer
        // starts at 0, so the first call in the process passes.
        if (System.currentTimeMillis() - timer  < 60000 ) {
        	Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.register_act_email_delay,(60-(System.currentTimeMillis() - timer)/1000)+""), Toast.LENGTH_SHORT).show();
        }else{
             // If onDestroy nulled the dialog, it is rebuilt for this screen and left hidden for
             // this request; an existing dialog is shown instead.
             if(loadingProgressDialog == null&& activity.getClass() == RegisterReVerify.class){
                 loadingProgressDialog = ProgressDialog.show(activity, null,null );
                 loadingProgressDialog.setContentView(R.layout.progress_dialog);
                 loadingProgressDialog.setIndeterminate(true);
                 loadingProgressDialog.hide();
             }else if(activity.getClass() == RegisterReVerify.class&& loadingProgressDialog!=null)
            	 loadingProgressDialog.show();
            // Stamped when the request is sent rather than when it succeeds, so a failed send also
            // starts the one-minute wait.
            timer = System.currentTimeMillis();
            Logger.log("activitation sent");
            WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "sendActivation.do");
            up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
	
	            @Override
	            public void onResponse(String response) {
	                Logger.log("response:" + response);
	                Gson gson = new Gson();
	                SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);
	                if (result.getResult() == 1) {
	                	// The toast text depends on the calling class: RegisterActivity gets
	                	// register_act_sent, and any other caller gets register_email_sent.
	                	if(activity.getClass() ==RegisterActivity.class )
	                		Toast.makeText(activity.getApplicationContext(), R.string.register_act_sent , Toast.LENGTH_SHORT).show();
	                	else
	                		Toast.makeText(activity.getApplicationContext(), R.string.register_email_sent , Toast.LENGTH_SHORT).show();
	                } else {
	                	if(result.getErrorCode()== -7){
	                		LogoutActivity.logout(activity, result.getErrorMessage());
	                    }
	                	Toast.makeText(activity.getApplicationContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
	                }
	                // Hidden after both the success and failure branches; the null check covers
	                // callers for which no dialog exists.
	                if(loadingProgressDialog!=null){
	                	loadingProgressDialog.hide();
	                }
	            }
	            @Override
	            public void onErrorResponse(Exception error) {
	            	Logger.log("Volley ERROR - onErrorResponse");
	
	                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.register_act_email_delay,(60-(System.currentTimeMillis() - timer)/1000)+""), Toast.LENGTH_SHORT).show();
	                if(loadingProgressDialog!=null)
	                	loadingProgressDialog.hide();
	            }
	        });
            up.addParam("activationType",type);
            up.execute(activity);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 // Created through ProgressDialog.show and hidden at once, so verifyCode and
    	 // sendActivitation only need to show and hide it later.
    	 loadingProgressDialog = ProgressDialog.show(this, null,null );
         loadingProgressDialog.setContentView(R.layout.progress_dialog);
         loadingProgressDialog.setIndeterminate(true);
         loadingProgressDialog.hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_fragment_verify2);
        settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        sendBtn = (ImageView) findViewById(R.id.resendEmail);
        nextBtn =  (ImageView) findViewById(R.id.nextBtn);
        email = (TextView) findViewById(R.id.tv_email);
        TextView topBar = (TextView) findViewById(R.id.app_topic);
        confirmBtn = (ImageView) findViewById(R.id.reg_verify_confirmBtn);
        code = (EditText) findViewById(R.id.community_serach_etv);
        TextView message= (TextView) findViewById(R.id.forget_password_tv);
        TextView view= (TextView) findViewById(R.id.resenEmailBtnText);
        TextView nextStepText= (TextView) findViewById(R.id.nextStepText);
        RelativeLayout smsVerHolder = (RelativeLayout) findViewById(R.id.smsverification_holder);
        // isEmail defaults to true. The email layout hides the SMS code entry area. The phone
        // layout shows "+areacode number" and hides the next button and its label, so phone users
        // move on only by confirming a code.
        if(settings.getBoolean("isEmail", true)){
        	email.setText(settings.getString("userEmail", settings.getString("userEmail","")));
        	smsVerHolder.setVisibility(View.GONE);
        	message.setText(R.string.register_step2_1);
        	topBar.setText(R.string.register_verify_email_top);
        }else{
        	message.setText(R.string.register_step2_2);
        	email.setText("+"+settings.getString("areacode", "")+" "+settings.getString("userPhone", settings.getString("userPhone","")));
	        nextBtn.setVisibility(View.GONE);
	        nextStepText.setVisibility(View.GONE);
	        topBar.setText(R.string.register_verify_phone_top);
	
        }
        // One listener serves the resend, next and confirm buttons, and tells them apart by
        // comparing the clicked view with the fields.
        View.OnClickListener listener= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == sendBtn){
					// Without a connection, nothing is sent; an alert offers the system Wi-Fi
					// picker through the PICK_WIFI_NETWORK intent action.
					if (!RegisterActivity.hasInternetConnected(RegisterReVerify.this)) {	
		        		Logger.log("no internet connection");				        			
		        		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(RegisterReVerify.this);
						MyAlertDialog.setTitle(R.string.no_internet);
						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
						        }

						        };
						MyAlertDialog.setPositiveButton(R.string.wifi_setting,OkClick);
						MyAlertDialog.setNegativeButton(R.string.cancel, null);
						MyAlertDialog.show();
		        	} else {
		        		if(settings.getBoolean("isEmail", true))
           		          sendActivitation(RegisterReVerify.this,"1");
						else
			          sendActivitation(RegisterReVerify.this,"2");	
		        	}
				}else if(v== nextBtn){
					// From the profile the screen only closes. Otherwise the user continues to
					// InputUserDataActivity, and this screen is finished so Back does not return
					// to it.
					if(settings.getBoolean("fromProfile", false)){
						RegisterReVerify.this.finish();
						return;
					}
					
					   Intent i = new Intent(getApplicationContext(), InputUserDataActivity.class);
			           startActivity(i);
			           finish();
			           return;
			        }else if(v==confirmBtn&&lock==0){
			        	if(code.getText().length()>0){
		        			if (!RegisterActivity.hasInternetConnected(RegisterReVerify.this)) {	
				        		Logger.log("no internet connection");				        			
				        		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(RegisterReVerify.this);
								MyAlertDialog.setTitle(R.string.no_internet);
								DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
								        }

								        };
								MyAlertDialog.setPositiveButton(R.string.wifi_setting,OkClick);
								MyAlertDialog.setNegativeButton(R.string.cancel, null);
								MyAlertDialog.show();
		        		} else {
		        				// Set before the request starts; only verifyCode's callbacks clear
		        				// it.
		        				lock = 1;
				        		verifyCode(RegisterReVerify.this,code.getText().toString());
				        	}
		        		} else 
		        			Toast.makeText(getApplicationContext(), R.string.register_verification_code_empty, Toast.LENGTH_SHORT).show();
				   }
			}         
		};
		
		sendBtn.setOnClickListener(listener);
		nextBtn.setOnClickListener(listener);
		confirmBtn.setOnClickListener(listener);

		final ImageView back = (ImageView)findViewById(R.id.register_backBtn);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_register);
		// Enlarges the back arrow's touch area within rl so it is easier to hit.
		MyUtilities.expandTouchArea(rl,back,20);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back always goes to the walking page, even when fromProfile is set, unlike a
				// successful verification.
				back2Walk();
				// Called after back2Walk has finished the activity, so the exit runs without a
				// transition animation.
				overridePendingTransition(0, 0);
			}
		});
	
    }

	private void back2Walk(){
  	  // Below JELLY_BEAN_MR2 this opens com.ralbero.device42.MainActivity, otherwise the
  	  // IDT_Wristband one. Both open on the walking page and clear the activities above it.
  	  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(com.zenmeria.IDT_Wristband.MainActivity.MenuItem.DEFAULTPAGE_KEY, MainActivity.MenuItem.Walking_fragment.index);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
		}else{
			Intent intent = new Intent(this, com.zenmeria.IDT_Wristband.MainActivity.class);
			intent.putExtra(com.zenmeria.IDT_Wristband.MainActivity.MenuItem.DEFAULTPAGE_KEY, com.zenmeria.IDT_Wristband.MainActivity.MenuItem.Walking_fragment.index);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
		}
  }

	/**
	 * Asks for confirmation before moving on to InputUserDataActivity and finishing this screen;
	 * Cancel only closes the dialog.
	 */
	private void dialogToPass() {
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(
						getResources().getString(
								R.string.verfication_confirm_message))
				.setPositiveButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								Intent i = new Intent(getApplicationContext(), InputUserDataActivity.class);
						        startActivity(i);
						        finish();
								
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();

	}

}
