/*
 * Runs the forgot-password screen, where the user picks email or phone mode, enters an account and
 * asks the server to send a password reset. One listener handles the mode tabs, the area-code
 * button and the submit button. Submit validates the input and checks connectivity, then calls
 * recoverpw directly for an email, or first calls checkIsWBH for a phone number, which can divert
 * to a dialog pointing at an external website. The isEmail flag, the areacode text set by the
 * spinner and one reusable loading dialog are shared by these steps, and onCreate must run first
 * because it builds that dialog and wires every view the callbacks use.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.SendActivitation;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.ForgetPasswordAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.register.RegisterActivity;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.flux.store.ProductFavorStore;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwActivity extends Activity {
    ImageView areacodeBtn,emailBtn,phoneBtn;
    EditText etv_email,etv_phone;
    TextView areacode;
    RelativeLayout btn_signin;
    Context context;
    private ArrayAdapter<CharSequence> adapter ;

    private Spinner spinner;
    /**
     * True for email mode and false for phone mode; it starts true, but onCreate ends by clicking
     * the phone tab, so the screen opens in phone mode.
     */
    private Boolean isEmail=true;
    /**
     * Created once in onCreate, then toggled with show and hide for every request instead of being
     * rebuilt.
     */
    private ProgressDialog loading;

    @Override
    protected void onDestroy() {
        super.onDestroy();;
        // Cancelling and dismissing here releases the dialog's window together with the activity,
        // even if a request is still pending.
        if(loading!=null){
            loading.cancel();
            loading.dismiss();
        }
    }

    /**
     * Sends the reset request for the given email or phone number. The areaCode parameter is read
     * from the area-code text even in email mode, where that view is hidden but keeps the last
     * spinner selection. A result of 1 means success: a toast is shown and the activity finishes.
     * Any other result shows the server's error message in a dialog.
     */
    private void recoverpw(String account){
        loading.show();
        ForgetPasswordAPI data =new ForgetPasswordAPI(this);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userAccount", account);
        param.put("areaCode",areacode.getText().toString());
        data.setParams(param);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("response:"+response);
                Gson gson = new Gson();
                SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);
                if(result.getResult() == 1){
                    Toast.makeText(getApplicationContext(), R.string.register_forget_pw_success, Toast.LENGTH_SHORT).show();
                    finish();

                }else{
                    showDialog(result.getErrorMessage());
                }
                // Runs on both branches, so the dialog is hidden after a success as well as after
                // a server-reported error.
                loading.hide();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    loading.hide();
                    // In email mode every transport error, timeout included, gets the same
                    // interval message; only phone mode tells a timeout apart from other server
                    // errors.
                    if(isEmail) {
                    	Toast.makeText(getApplicationContext(), R.string.login_forget_pw_msg_interval, Toast.LENGTH_SHORT).show();
                    }
                    else {
	                    if (error instanceof TimeoutError) {
	                        Toast.makeText(getApplicationContext(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
	                    }else{
	                        Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
	                    }
                    }
                }catch(Exception e){
                    Logger.log(e.getLocalizedMessage());
                }
            }

        });
        data.getAPIData();
    }

    /**
     * Returns true when the active network is connected or still connecting, and false when there
     * is no active network or no ConnectivityManager. It reads the context field, which onCreate
     * assigns after wiring the listeners.
     */
    public boolean hasInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pw);
        ImageView back=(ImageView) findViewById(R.id.saveBtn);
        // The dialog is shown once so that it exists, given a custom layout and hidden at once;
        // later code only toggles it.
        loading =   ProgressDialog.show(this, null, null);
        loading.setContentView(R.layout.progress_dialog);
        loading.setIndeterminate(true);
        loading.hide();
        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();

            }

        });

        spinner = (Spinner) findViewById(R.id.area_code_spinner);
        adapter = ArrayAdapter.createFromResource(this,
                R.array.country_code, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {

                // keep only the digits after the "+" of the selected entry
                String temp = adapter.getItem(arg2).toString();
                // With no "+" in the entry, indexOf gives -1, the start becomes 0 and the whole
                // entry is kept; for an entry ending in "+852" the text becomes "852".
                temp = temp.substring(temp.indexOf("+") + 1, temp.length());
                areacode.setText(temp);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        etv_email=(EditText) findViewById(R.id.etv_EmailField);
        etv_phone=(EditText) findViewById(R.id.etv_phone);
        areacode=(TextView) findViewById(R.id.countryCode);
        btn_signin=(RelativeLayout) findViewById(R.id.btn_signin);
        areacodeBtn=(ImageView ) findViewById(R.id.countryCodeBtn);
        emailBtn=(ImageView) findViewById(R.id.sing_in_email_tab);
        phoneBtn=(ImageView) findViewById(R.id.sing_in_phone_tab);
        // The phone-only views start hidden to match email mode; the phoneBtn click at the end of
        // onCreate then switches to phone mode.
        areacode.setVisibility(View.GONE);
        etv_phone.setVisibility(View.GONE);
        areacodeBtn.setVisibility(View.GONE);
        View.OnClickListener listener=new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                // Builds an analytics label from the stored area code and phone number; missing
                // keys default to empty, which gives "+ ", and any exception leaves the label
                // empty.
                String inputName = "";
                try {
                    SharedPreferences sharedPref = ForgotPwActivity.this.getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                    String countryCode = sharedPref.getString("areacode", "");
                    String username = sharedPref.getString("userPhone", "");
                    inputName = "+" + countryCode + " " + username;
                }catch(Exception e){}
                // The event is logged before the clicked view is identified, so tab switches, the
                // area-code button and the programmatic click in onCreate are logged as well as
                // submits.
                GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "Login", "button_press", "LoginForgetPasswordConfirm", null, "&cd2", inputName,"&uid", inputName);
                if(v==btn_signin){
                    if(!isEmail){
                    	
                    	if(etv_phone.getText().toString().length() == 0){
                            Toast.makeText(getApplicationContext(), R.string.register_please_enter_phone, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    	
                        // matches requires the whole string to be digits, so a leading "+", spaces
                        // or dashes are rejected.
                        if(!etv_phone.getText().toString().matches("[0-9]+")){
                            Toast.makeText(getApplicationContext(), R.string.register_wrong_phone_format, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        if(etv_email.getText().toString().length() == 0){
                            Toast.makeText(getApplicationContext(), R.string.register_please_enter_email, Toast.LENGTH_SHORT).show();
                            return;
                        }


                        if(!RegisterActivity.isEmailValid(etv_email.getText().toString())){
                            Toast.makeText(getApplicationContext(), R.string.register_wrong_email_format, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // When offline, nothing is sent and no loading dialog appears; the alert
                    // offers to open the Wi-Fi picker through its intent action, and cancel just
                    // closes it.
                    if(!hasInternetConnected()){
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ForgotPwActivity.this);
                        MyAlertDialog.setTitle(R.string.no_internet);
                        DialogInterface.OnClickListener OkClick=new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                ForgotPwActivity.this.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

                            }
                        };
                        MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                        MyAlertDialog.setNegativeButton(R.string.cancel,null);
                        MyAlertDialog.show();
                    }else{
                        // Shown here for both modes because the phone path makes a checkIsWBH
                        // request before recoverpw shows the dialog again.
                        loading.show();

                        if(isEmail){
                            recoverpw(etv_email.getText().toString());
                        }else{
                            // A phone account is first checked with the server, because it may
                            // have to reset its password on another site.
                            checkIsWBH();
                        }
                    }
                }
                else if(v==emailBtn){
                    emailBtn.setImageResource(R.drawable.sing_in_tab_email);
                    phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile_off);
                    	areacode.setVisibility(View.GONE);
                    	etv_phone.setVisibility(View.GONE);
                    	etv_email.setVisibility(View.VISIBLE);
                    areacodeBtn.setVisibility(View.GONE);
                    isEmail=true;
                }
                else if(v==phoneBtn){
                    emailBtn.setImageResource(R.drawable.sing_in_tab_email_off);
                    phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile);
                    	areacode.setVisibility(View.VISIBLE);
                    	etv_phone.setVisibility(View.VISIBLE);
                    	etv_email.setVisibility(View.GONE);
                    areacodeBtn.setVisibility(View.VISIBLE);
                    isEmail=false;
                }
                else if(v==areacodeBtn){
                    // The spinner is not the visible control; this button opens its drop-down, and
                    // the selection callback above copies the code into areacode.
                    spinner.performClick();
                }
            }
        };


        btn_signin.setOnClickListener(listener);
        emailBtn.setOnClickListener(listener);
        phoneBtn.setOnClickListener(listener);
        areacodeBtn.setOnClickListener(listener);
        // hasInternetConnected reads this field, so any click that reaches the submit path must
        // come after this assignment.
        context=this;

        // Runs the shared listener synchronously, which switches to phone mode and logs an
        // analytics event.
        phoneBtn.performClick();



    }
    /**
     * Same short toast as elsewhere, but centred on the screen.
     */
    public void showToast(String msg){
        Toast toast =  Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows a non-cancelable message dialog with a single OK button. The message view is looked up
     * after show(), once the dialog has built its views, and then centred.
     */
    public void showDialog(String msg){

        android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(this);
        build.setMessage(msg);
        build.setCancelable(false);
        build.setPositiveButton(getResources().getString(R.string.qr_scanner_dialog_btn_ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog dia = build.show();

        TextView messageTextView = (TextView)dia.findViewById(android.R.id.message);

        messageTextView.setGravity(Gravity.CENTER);
    }

    private void checkIsWBH() {
        // Asks checkLogin.do how the account was registered, sending the phone number, area code,
        // app language, device details and the ANDROID_ID.
        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "checkLogin.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject res = new JSONObject(response);
                    JSONObject result =  res.getJSONObject("result");
                    // A loginUserFrom of 3 routes to the external-site dialog, and any other value
                    // goes on to the normal reset with the same phone number. A body without
                    // result or loginUserFrom throws JSONException, which is only logged.
                    int loginUserFrom = result.getInt("loginUserFrom");
                    if(loginUserFrom == 3){
                        showWBHAlertDialog();
                    }else{
                        recoverpw(etv_phone.getText().toString());
                    }
                }catch (JSONException e) {
                    Logger.error(e);
                }

                loading.hide();
            }
            @Override
            public void onErrorResponse(Exception error){
                loading.hide();
                Toast.makeText(ForgotPwActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });
        try {

            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.log("android id:"+android_id);
            up.addParam("userAccount",etv_phone.getText().toString());
            up.addParam("lang",PrefsHandler.instance().getAppLanguage());
            up.addParam("deviceVerNum",GsonConstant.DeviceVerNum);
            up.addParam("device",Integer.toString(GsonConstant.Device));
            up.addParam("areaCode",areacode.getText().toString());
            up.addParam("deviceId", android_id);

            up.execute(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to open the reset page in a browser, with the URL taken from ProductFavorStore, or to
     * cancel. setCancelable(false) means the dialog closes only through one of its two buttons.
     */
    private void showWBHAlertDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_wbh_forgot_password)
                .setCancelable(false)
                .setNegativeButton(R.string.action_go_to_wbh_website, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // If no app handles ACTION_VIEW for this URL, startActivity throws
                            // ActivityNotFoundException and a long toast asks the user to install
                            // a browser.
                            String url = ProductFavorStore.instance().lookUp(ProductFavorStore.BuildProperty.WbhForgetPasswordUrl);
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(myIntent);
                        } catch (ActivityNotFoundException e) {
                            // let user know
                            Toast.makeText(ForgotPwActivity.this, "No application can handle this request."
                                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                })
                .setPositiveButton(R.string.cancel, null)
                .create();
        dialog.show();
        // Hidden here because this dialog takes the place of the reset request that would
        // otherwise end the loading.
        loading.hide();
    }

}
