/*
 * Shows the account verification screen that follows registration and checks the code the user
 * enters against the server. The shared preferences flag isEmail selects email or phone wording.
 * The confirm button calls verifyCode, which posts the code and, on success, stores is_activated.
 * It then moves on to InputUserDataActivity, or just finishes when fromProfile is set. The static
 * sendActivitation can be called from other activities to request a new code, and it shares the
 * static progress dialog, lock and timer fields with this screen; onCreate must run before
 * verifyCode, which shows the dialog without a null check.
 */
package com.zenmeria.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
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
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;

public class RegisterVerifyActivity extends Activity {


    private static String tag = RegisterVerifyActivity.class.getSimpleName();
    SharedPreferences settings;
    SharedPreferences.Editor PE;
    Context context;
    SharedPreferences loginSharedPref;
    private ImageView sendBtn, nextBtn, confirmBtn;
    private TextView email;
    private EditText code;
    private ImageView back;
    /**
     * Shared by every instance and by the static sendActivitation; onCreate creates it hidden, and
     * onDestroy releases it and sets it back to null.
     */
    private static ProgressDialog loadingProgressDialog = null;


    /**
     * Posts the code as actCode to verifyActivationSMS.do and handles the reply in the callbacks.
     * The caller sets lock to 1 first, and both callbacks put it back to 0 so the confirm button
     * works again.
     */
    public void verifyCode(final Activity act, String code) {

        loadingProgressDialog.show();

        Logger.log("verify request sent");
        final SharedPreferences sp = act.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "verifyActivationSMS.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

            @Override
            public void onResponse(String response) {
                Logger.log("response:" + response);
                Gson gson = new Gson();
                SendActivitation.Output result = gson.fromJson(response, SendActivitation.Output.class);
                if (loadingProgressDialog != null)
                    loadingProgressDialog.hide();
                // A result of 1 means the code was accepted; the flag is written with commit so it
                // is stored before this screen finishes.
                if (result.getResult() == 1) {


                    final SharedPreferences sp = act.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
                    final SharedPreferences.Editor ed = sp.edit();
                    ed.putBoolean("is_activated", true);
                    ed.commit();
                    Toast.makeText(act.getApplicationContext(), R.string.register_activitation_success, Toast.LENGTH_SHORT).show();

                    // Coming from the profile only closes this screen; otherwise registration
                    // continues with the user data step.
                    if (sp.getBoolean("fromProfile", false)) {
                        act.finish();
                    } else {
                        Intent i = new Intent(act.getApplicationContext(), InputUserDataActivity.class);
                        act.startActivity(i);
                        act.finish();
                    }

                } else {
                    // Error code -7 sends the user through LogoutActivity.logout with the server's
                    // message, and the wrong-code toast is still shown afterwards.
                    if (result.getErrorCode() == -7)
                    {
                        LogoutActivity.logout(RegisterVerifyActivity.this,result.getErrorMessage());
                    }
                    Toast.makeText(act.getApplicationContext(), R.string.register_verification_code_wrong, Toast.LENGTH_SHORT).show();
                }
                lock = 0;
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (loadingProgressDialog != null)
                    loadingProgressDialog.hide();
                // A network failure shows no message; it only hides the dialog and frees the lock.
                lock = 0;
            }

        });
        up.addParam("actCode", code);
        up.execute(act);
    }

    /**
     * Set to 1 by the confirm click while a verifyCode request is pending and reset to 0 by its
     * callbacks; being static, it carries across instances of this screen.
     */
    private static int lock = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the next onCreate or sendActivitation build a fresh
        // dialog for a live activity.
        if (loadingProgressDialog != null) {
            loadingProgressDialog.cancel();
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
    }

    /**
     * Time in milliseconds of the last sendActivitation call; it starts at 0, so the first request
     * is never held back.
     */
    private static long timer = 0;

    /**
     * Requests a new activation code of the given type from sendActivation.do, either from this
     * screen or from another activity such as RegisterActivity.
     */
    public static void  sendActivitation(final Activity activity, final String type) {

        // In email mode (isEmail defaults to true) a second request within five minutes is refused
        // with the remaining seconds. For example, 90000 ms after the last send the toast shows
        // 300 - 90 = 210. Phone mode has no such wait.
        if (activity.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("isEmail", true) &&
                System.currentTimeMillis() - timer < 5 * 60 * 1000) {
            {   Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.register_act_email_delay, (60 * 5 - ((System.currentTimeMillis() - timer) / 1000)) + ""),
                    Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The progress dialog is only touched when the caller is this screen; a newly built dialog
        // is left hidden, and only an existing one is shown.
        if (loadingProgressDialog == null && activity.getClass() == RegisterVerifyActivity.class) {
            loadingProgressDialog = ProgressDialog.show(activity, null, null);
            loadingProgressDialog.setContentView(R.layout.progress_dialog);
            loadingProgressDialog.setIndeterminate(true);
            loadingProgressDialog.hide();
        } else if (activity.getClass() == RegisterVerifyActivity.class && loadingProgressDialog != null) {
            loadingProgressDialog.show();

        }

        // The wait starts when the request is sent, so a failed request also blocks email resends
        // for five minutes.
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
                    // The success toast wording depends on which activity asked for the code.
                    if (activity.getClass() == RegisterActivity.class)
                        Toast.makeText(activity.getApplicationContext(), R.string.register_act_sent, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity.getApplicationContext(), R.string.register_email_sent, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.getErrorCode() == -7)
                    {
                        LogoutActivity.logout(activity,result.getErrorMessage());
                    }
                    Toast.makeText(activity.getApplicationContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();

                }

                if (loadingProgressDialog != null)
                    loadingProgressDialog.hide();
            }

            @Override
            public void onErrorResponse(Exception error) {
                Logger.log("Volley ERROR - onErrorResponse");
                // A network failure shows the wait message with the full 300 seconds.
                Toast.makeText(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.register_act_email_delay, 5*60),
                        Toast.LENGTH_SHORT).show();

                if (loadingProgressDialog != null)
                    loadingProgressDialog.hide();
            }

        });
        up.addParam("activationType", type);
        up.execute(activity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built and hidden right away so that verifyCode and sendActivitation can show it later
        // without creating it.
        loadingProgressDialog = ProgressDialog.show(this, null, null);
        loadingProgressDialog.setContentView(R.layout.progress_dialog);
        loadingProgressDialog.setIndeterminate(true);
        loadingProgressDialog.hide();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_fragment_verify);
        settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);



        sendBtn = (ImageView) findViewById(R.id.resendEmail);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        email = (TextView) findViewById(R.id.tv_email);

        final TextView topBar = (TextView) findViewById(R.id.app_topic);

        confirmBtn = (ImageView) findViewById(R.id.reg_verify_confirmBtn);

        code = (EditText) findViewById(R.id.community_serach_etv);

        TextView message = (TextView) findViewById(R.id.forget_password_tv);

        TextView view = (TextView) findViewById(R.id.resenEmailBtnText);
        final TextView nextStepText = (TextView) findViewById(R.id.nextStepText);

        RelativeLayout smsVerHolder = ((RelativeLayout) findViewById(R.id.smsverification_holder));

        // Email mode shows the stored address and hides the SMS code area. Phone mode shows "+",
        // the areacode, a space and userPhone, and hides the next button and its label.
        if (settings.getBoolean("isEmail", true)) {
            email.setText(settings.getString("userEmail", settings.getString("userEmail", "")));
            smsVerHolder.setVisibility(View.GONE);
            message.setText(R.string.register_step2_1);
            topBar.setText(R.string.register_verify_email_top);
        } else {
            message.setText(R.string.register_step2_2);

            email.setText("+"+(settings.getString("areacode", ""))+" "+settings.getString("userPhone", settings.getString("userPhone", "")));
            nextBtn.setVisibility(View.GONE);
            nextStepText.setVisibility(View.GONE);
            topBar.setText(R.string.register_verify_phone_top);

        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the resend button leads to the user data step, the same as the next
                // button does when fromProfile is not set.
                if (v == sendBtn) {

                    Intent i = new Intent(getApplicationContext(), InputUserDataActivity.class);
                    startActivity(i);
                    finish();

                } else if (v == nextBtn) {
                    if (settings.getBoolean("fromProfile", false)) {
                        finish();
                    } else {
                        Intent i = new Intent(getApplicationContext(), InputUserDataActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else if (v == confirmBtn ) {
                    // While lock is 1 a request is pending and further taps are ignored. An empty
                    // code gets a toast, and a missing connection offers the Wi-Fi picker instead
                    // of sending.
                    if(lock == 0) {
                        if (code.getText().length() > 0) {
                            if (!RegisterActivity.hasInternetConnected(RegisterVerifyActivity.this)) {
                                Logger.log("no internet connection");

                                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(RegisterVerifyActivity.this);
                                MyAlertDialog.setTitle(R.string.no_internet);

                                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));


                                    }
                                };

                                MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                                MyAlertDialog.setNegativeButton(R.string.cancel, null);
                                MyAlertDialog.show();
                            } else {

                                // The lock is set before the request so that a second tap before
                                // the reply cannot send the code twice.
                                lock = 1;
                                verifyCode(RegisterVerifyActivity.this, code.getText().toString());
                            }
                        } else {
                            Toast.makeText(RegisterVerifyActivity.this.getApplicationContext(), R.string.register_verification_code_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };

        sendBtn.setOnClickListener(listener);
        nextBtn.setOnClickListener(listener);
        confirmBtn.setOnClickListener(listener);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen each time it becomes visible, under the same name for both email and
        // phone modes.
        GoogleAnalyticsHandler.instance().visitScreen("Registration_Mobile_Verification");
    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen directly; it asks through dialogToPass whether to skip to
        // the user data step.
        dialogToPass();
    }

    private void dialogToPass() {
        // Ask the user whether to skip verification and go on to the user data step
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.verfication_confirm_message))
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    // Confirming moves on without setting is_activated.
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(getApplicationContext(), InputUserDataActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog and keeps the user on this screen.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
