/*
 * Drives a sign-up screen that collects either an email or a phone number with area code, plus a
 * password, a repeated password and two checkboxes. After a confirm dialog it sends an encrypted
 * form in one of two ways: to register.do as a new account, or to updateGuestUserProfile.do when a
 * last guest email is stored. onCreate builds the views, attaches one shared click listener to
 * every button and ends by simulating a tap on the phone tab, so phone mode is the starting state.
 * validForm stages the chosen account into the general SharedPreferences editor, and the success
 * callbacks write user id, session and flags into preferences and ApplicationController before
 * opening RegisterVerifyActivity. In phone mode a text watcher calls checkLogin.do once the number
 * reaches a length tied to the area code, and offers a jump to LoginActivity if that number
 * already has an account.
 */
package com.zenmeria.register;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.RegisterDetail;
import com.zenmeria.GCM.GCMHelper;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.OnboardingActivity;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.example.jsonclass.Json_profile_result;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;
import com.pelraro.libanalytics.conversionmaster.ConversionMasterHandler;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must run before regSNS, guestRegistration or checkIsWBH. Those methods use
 * loadingProgressDialog, chk1, areaCodeEtv, phoneEtv and settings, and only onCreate assigns them.
 */
public class RegisterActivity extends Activity {
    /**
     * Intent extra keys read in onCreate. The RIGISTER_TYPE int becomes the accountType string
     * sent to the server, and the two SNS values are only added to the request when that type is
     * not "0".
     */
    public static final String RIGISTER_SNSID = "account_snsID";
    public static final String RIGISTER_SNSTOKEN = "account_sns_token";
    public static final String RIGISTER_TYPE = "account_type";

    /**
     * Request code that onActivityResult matches before decoding the returned image into
     * propicChooser.
     */
    private final int SELECT_PHOTO = 1;
    private EditText userName;
    private EditText phoneEtv;
    private EditText emailEtv;
    private TextView areaCodeEtv;
    private EditText userPw;
    private EditText userRePw;
    TextView tc;
    /**
     * Chooses which field validForm checks and which text becomes userAccount. The email tab sets
     * it to true and the phone tab to false; onCreate leaves it false because it starts in phone
     * mode.
     */
    private Boolean isEmail = true;
    private Spinner spinner;
    private ArrayAdapter<CharSequence> adapter;
    private ImageView emailBtn;
    private ImageView phoneBtn;
    private ImageView registerBtn;
    private ImageView back;
    private ImageView propicChooser;
    private ImageView countryCodeBtn;
    /**
     * Editor over the general preferences file. validForm stages the account fields in it and
     * commits them together with isEmail.
     */
    SharedPreferences.Editor PE;
    SharedPreferences settings;
    Context context;
    boolean isContainsSpecialCharacter;
    /**
     * Defaults to 0 when the intent has no RIGISTER_TYPE extra. It is sent as "0", which selects
     * the request body without snsId and snsToken.
     */
    int loginSocialType = 0;
    /**
     * Empty unless the launching intent supplies the matching extras. They are passed through
     * unchanged to the request body for non-zero account types.
     */
    String snsID = "";
    String snsToken = "";
    /**
     * chk1 is the push opt-in and becomes pushStatus 1 or 0. chk2 is the terms agreement that
     * validForm requires. Their selected state is what the code reads; the drawable only mirrors
     * it.
     */
    private ImageView chk1;
    private ImageView chk2;
    private ProgressDialog loadingProgressDialog;
    /**
     * Ensures the phone TextWatcher is attached only once. Without it, each tap on the phone tab
     * would add another watcher, and one keystroke would then send several checkLogin.do requests.
     */
    private boolean phoneWatcherAdded = false;

    /**
     * Returns true only when a ConnectivityManager exists and its active network is connected or
     * connecting. Having no service or no active network gives false. It is static so the confirm
     * dialog's callback can pass in the activity explicitly.
     */
    public static boolean hasInternetConnected(Activity act) {
        ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Runs the checks in a fixed order, and the first one that fails shows a toast and returns
     * false. It has a side effect: the account values are put into PE early and committed before
     * the terms check. So a form rejected only because chk2 is off still persists userEmail,
     * userPhone, areacode and isEmail.
     */
    private boolean validForm() {

        // Only the field for the active mode is checked for emptiness; the hidden field may hold
        // anything.
        if (!isEmail && phoneEtv.getText().length() == 0) {
            Toast.makeText(this, R.string.register_please_enter_phone,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (isEmail && emailEtv.getText().length() == 0) {
            Toast.makeText(this, R.string.register_please_enter_email,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (isEmail) {
            if (!isEmailValid(emailEtv.getText().toString())) {
                Toast.makeText(this, R.string.register_wrong_email_format,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            PE.putString("userEmail", emailEtv.getText().toString());
            PE.putString("userPhone", "");
        } else {
            // The phone field must be digits only. For example "+85291234567" fails because of the
            // plus sign, since the area code is taken separately from areaCodeEtv.
            if (!phoneEtv.getText().toString().matches("[0-9]+")) {
                Toast.makeText(this, R.string.register_wrong_phone_format,
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            // The allowed range is 7 to 14 digits inclusive. An 8-digit number passes, and a
            // 6-digit number gets the same "too long" message as a 15-digit one.
            if (phoneEtv.getText().toString().length() > 14 || phoneEtv.getText().toString().length() < 7) {
                Toast.makeText(this, R.string.register_phone_too_long,
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!phoneEtv.getText().toString().matches("[0-9]+")) {
                Toast.makeText(this, R.string.register_wrong_phone_format,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            PE.putString("userEmail", "");
            PE.putString("userPhone", phoneEtv.getText().toString());
            // areacode comes from the text view, which the spinner listener fills with the digits
            // after the '+' of the chosen item.
            PE.putString("areacode", areaCodeEtv.getText().toString());
        }

        // The 50-character email limit is checked after the email has already been staged into PE,
        // so a rejected long email is still held in the editor for the next commit.
        if (isEmail && emailEtv.getText().length() > 50) {
            Toast.makeText(this, R.string.register_please_enter_emailphone_length,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (userPw.getText().length() == 0) {
            Toast.makeText(this, R.string.register_please_enter_pwd,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // This matches only when every character lies in the Unicode range U+4E00 to U+9FA5. A
        // password mixing such characters with Latin letters passes this test and is handled by
        // the later letter-and-digit checks.
        if (userPw.getText().toString().matches("^[\u4e00-\u9fa5]*$")) {
            Toast.makeText(this, R.string.profile_password_have_chinese, Toast.LENGTH_SHORT).show();
            return false;
        } else if (userPw.getText().toString().contains("?")) {
            Toast.makeText(this, R.string.not_supprort_quotation, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The password must be 6 to 20 characters inclusive, counted as UTF-16 units from the
        // EditText.
        if (!(userPw.getText().length() >= 6 && userPw.getText().length() <= 20)) {

            Toast.makeText(this, R.string.register_please_enter_pwd_length,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (userRePw.getText().length() == 0) {
            Toast.makeText(this, R.string.register_please_enter_pwd2,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (userPw.getText().toString().matches("^[\u4e00-\u9fa5]*$")) {
            Toast.makeText(this, R.string.register_please_enter_support_eng_and_num,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // This path is taken when the password contains anything other than ASCII letters, digits
        // or spaces. Those extras are stripped: \W removes non-word ASCII characters and non-ASCII
        // ones, and the last replace removes '_'. The remainder must then hold at least one letter
        // and one digit. Example: "ab_c#12" becomes "abc12" and passes, while "abc!!!" becomes
        // "abc" and fails for lack of a digit.
        if (userPw.getText().toString().matches(".*[^a-zA-Z0-9 ].*")) {
            String temp = userPw.getText().toString().replaceAll("\\W+", "").replaceAll("\\s+", "").replaceAll("[^\\p{L}\\p{Nd}]+", "");
            Logger.log("speical character" + temp);
            if (!temp.matches("^(?=.*[A-Za-z])(?=.*[0-9])[A-Z0-9a-z]+$")) {
                Logger.log("go");
                Toast.makeText(this, R.string.register_please_enter_pwd_length2,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // Here the password holds only ASCII letters, digits and spaces, and it must match
            // directly. Spaces fall outside [A-Z0-9a-z], so "abc 123" is rejected, while "abc123"
            // passes because it has both a letter and a digit.
            if (!(userPw.getText().toString().matches("^(?=.*[A-Za-z])(?=.*[0-9])[A-Z0-9a-z]+$"))) {
                Toast.makeText(this, R.string.register_please_enter_pwd_length2,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        // The repeat must be an exact, case-sensitive copy; no trimming is done on either field.
        if (!(userPw.getText().toString().equals(userRePw.getText().toString()))) {
            Toast.makeText(this, R.string.register_password_mistmatch,
                    Toast.LENGTH_SHORT).show();
            return false;
        }


        // The commit happens here, before the terms check. Everything staged above, including
        // isEmail, is written even if the next check fails.
        PE.putBoolean("isEmail", isEmail);
        PE.commit();
        // chk2 starts selected in onCreate, so this only fails after the user has tapped the terms
        // box off.
        if (!chk2.isSelected()) {
            Toast.makeText(this, R.string.register_must_agree_tc,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * Shows the progress dialog and attaches a response handler. It then builds a query-style
     * plaintext, encrypts it and sends it as the single parameter "p" to register.do. The
     * callbacks run later and finish the given activity only on errorCode 0.
     */
    public void regSNS(String userName, String userAccount,
                       final String accountType, String password, final Activity act,
                       String snsID, String snsToken) {
        loadingProgressDialog.show();
        // These locals shadow the fields. They point at the preference file obtained through act,
        // and the success callback writes userId, session and username into it.
        final SharedPreferences sh = act.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY,
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor PE = sh.edit();

        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN
                + "register.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

            @Override
            public void onResponse(String response) {
                Logger.log("register " + response);
                Gson g = new Gson();
                // The body is parsed into RegisterDetail.Output, and the result object is taken
                // before the error code is checked.
                RegisterDetail.Output j = g.fromJson(response,
                        RegisterDetail.Output.class);

                Json_profile_result result = j.getResult();
                // hide is used instead of dismiss so the same dialog can be shown again on the
                // next attempt. The null check covers the case where onDestroy has already cleared
                // the field.
                if (loadingProgressDialog != null) {
                    loadingProgressDialog.hide();
                }

                // An errorCode of 0 is the only success path. Any other value leaves the form open
                // and shows the server's message.
                if (j.getErrorCode() == 0) {
                    // Writes the server-confirmed contact data and the first-run flags into the
                    // separate "gloabl" preference file, not the general one used by PE.
                    final SharedPreferences ss = RegisterActivity.this
                            .getSharedPreferences("gloabl",
                                    Context.MODE_PRIVATE);
                    final SharedPreferences.Editor PEs = ss.edit();
                    PEs.putString("userEmail", result.getEmail());
                    PEs.putString("userPhone", result.getMobile());

                    // isEmail is derived from what the server returned. For example, an empty
                    // email with a filled mobile number stores isEmail false, whatever tab was
                    // used.
                    PEs.putBoolean("isEmail", !StringUtil.isNullOrEmpty(result.getEmail()));
                    PEs.putString("areacode", areaCodeEtv.getText().toString());
                    PEs.putBoolean("walkTutor", true);
                    PEs.putBoolean("sleepTutor", true);
                    PEs.putBoolean("firstTimesleepWristband", true);
                    PEs.commit();

                    // Reports the new user id to ConversionMasterHandler once the registration has
                    // succeeded.
                    ConversionMasterHandler.instance().logRegisterEvent(result.getUserId());

                    PE.putString("userId", result.getUserId());
                    PE.putString("session", result.getSession());
                    PE.putString("username", result.getUserName());
                    PE.commit();

                    Logger.log("walkTutor " + ss.getBoolean("walkTutor", false));

                    // These static fields are set so code running after this activity finishes can
                    // read the current id and session without going through preferences.
                    ApplicationController.userID = result.getUserId();
                    ApplicationController.userSession = result.getSession();

                    // An activation is requested with "1" only when the server returned a
                    // non-empty email; phone-only accounts go straight to the verify screen.
                    if (!StringUtil.isNullOrEmpty(result.getEmail())) {
                        RegisterVerifyActivity.sendActivitation(act, "1");
                    }

                    final Intent i = new Intent(act.getApplicationContext(),
                            RegisterVerifyActivity.class);
                    act.startActivity(i);
                    // setResult(1) is applied only when act is this activity type, and act is then
                    // finished so Back does not return to the filled-in form.
                    if (act instanceof RegisterActivity) {
                        act.setResult(1);
                    }
                    act.finish();
                } else {

                    Toast.makeText(act.getApplicationContext(),
                            j.getErrorMessage(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                // The try block covers the case where onDestroy has already set
                // loadingProgressDialog to null; the resulting exception is caught and logged.
                try {
                    loadingProgressDialog.hide();
                    // A connect timeout gets its own message; every other failure shows the
                    // generic server error.
                    if (error instanceof ConnectTimeoutException) {
                        Toast.makeText(RegisterActivity.this, R.string.server_timeout, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }

            }
        });

        try {
            // The device's ANDROID_ID is sent as deviceId in the request body.
            String android_id = Settings.Secure.getString(act.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String pText = "";
            int pushStatus = 0;
            // pushStatus is 1 when the push checkbox is selected and 0 otherwise, with 0 kept if
            // chk1 was never found.
            if (chk1 != null) {
                pushStatus = chk1.isSelected() ? 1 : 0;
            }


            Logger.log("reg pref " + pushStatus);

            if (chk1 != null) {
                // GCMHelper.receiveGCM is passed the current push choice before the request is
                // sent.
                GCMHelper.receiveGCM(this, chk1.isSelected());
            }

            // The body for accountType "0" is built as password, userAccount, accountType, lang,
            // deviceVerNum, device, areaCode, pushStatus and deviceId. The values are joined raw
            // with '&' and '='.
            pText = "password=" + password + "&userAccount=" + userAccount + "&accountType="
                    + accountType + "&lang=" + PrefsHandler.instance().getAppLanguage()
                    + "&deviceVerNum=" + GsonConstant.DeviceVerNum + "&device="
                    + GsonConstant.Device + "&areaCode="
                    + areaCodeEtv.getText().toString() + "&pushStatus="
                    + pushStatus + "&deviceId=" + android_id;

            // Any other account type rebuilds the body with snsId and snsToken inserted.
            // pushStatus then comes after deviceId instead of before it.
            if (!(accountType.equals("0"))) {
                pText = "password=" + password + "&userAccount=" + userAccount + "&accountType="
                        + accountType + "&lang=" + PrefsHandler.instance().getAppLanguage()
                        + "&deviceVerNum=" + GsonConstant.DeviceVerNum + "&device="
                        + GsonConstant.Device + "&snsId=" + snsID + "&snsToken=" + snsToken
                        + "&areaCode=" + areaCodeEtv.getText().toString()
                        + "&deviceId=" + android_id + "&pushStatus=" + pushStatus;
            }


            // The plaintext is encrypted with EncryptionUtil and its newlines are stripped so the
            // cipher text is one line. That text is the only parameter the server receives.
            String chiper = EncryptionUtil.encrypt(pText,
                    "YOUR_ENCRYPTION_KEY").replaceAll("\n", "");

            Logger.log("origin " + chiper);
            Logger.log("chiper "
                    + EncryptionUtil.encrypt(pText, "YOUR_ENCRYPTION_KEY")
                    .replaceAll("\n", ""));
            up.addParam("p", chiper);

            // Sends the request through act; the handler above receives either the body or the
            // exception.
            up.execute(act);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reg(String userName, String userAccount, String accountType,
                    String password, Activity act) {
        regSNS(userName, userAccount, accountType, password, act, "", "");
    }

    /**
     * Only a SELECT_PHOTO result with RESULT_OK is handled. The returned URI is opened through the
     * content resolver and decoded into propicChooser, and a missing file only prints a trace.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri imageUri = imageReturnedIntent.getData();
                        final InputStream imageStream = getContentResolver()
                                .openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory
                                .decodeStream(imageStream);

                        propicChooser.setImageBitmap(selectedImage);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * After super.onDestroy, the dialog is cancelled, dismissed and set to null. Request callbacks
     * that arrive later then see null rather than a dialog from a destroyed window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingProgressDialog != null) {
            loadingProgressDialog.cancel();
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is kept so networkCanAccess can build its dialog from this activity.
        Logger.log("onCreate resetDB ---- ");
        this.context = this;


        // With no stored guest email, the SDK database is reset before the screen is built. A
        // guest who is upgrading keeps the data already recorded.
        if (PrefsHandler.instance().getLastGuestEmail().isEmpty()) {
            WalkingSdkManager.instance().resetDB();
        }

        // The dialog is created once with a custom layout, set indeterminate and hidden
        // immediately. Later requests only call show and hide on this instance until onDestroy
        // clears it.
        loadingProgressDialog = ProgressDialog.show(this, null, null);
        loadingProgressDialog.setContentView(R.layout.progress_dialog);
        loadingProgressDialog.setIndeterminate(true);
        loadingProgressDialog.hide();

        // Assigned before any click can happen, because validForm writes through PE and
        // guestRegistration reads userId and session from settings.
        settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY,
                Context.MODE_PRIVATE);
        PE = settings.edit();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_fragment_main);

        // Each extra replaces its default only when present, so a plain launch keeps type 0 and
        // empty SNS values.
        if (getIntent().hasExtra(RIGISTER_TYPE)) {
            loginSocialType = getIntent().getIntExtra(RIGISTER_TYPE, 0);
        }

        if (getIntent().hasExtra(RIGISTER_SNSID)) {
            snsID = getIntent().getStringExtra(RIGISTER_SNSID);
        }

        if (getIntent().hasExtra(RIGISTER_SNSTOKEN)) {
            snsToken = getIntent().getStringExtra(RIGISTER_SNSTOKEN);
        }


        tc = (TextView) findViewById(R.id.reg_tc_tv);
        back = (ImageView) findViewById(R.id.register_backBtn);
        registerBtn = (ImageView) findViewById(R.id.register_btn);
        chk1 = (ImageView) findViewById(R.id.reg_push_chk);
        chk2 = (ImageView) findViewById(R.id.reg_tc_chk);

        // Push starts opted in with a ticked image. The terms box starts selected without its
        // image being changed here.
        chk1.setSelected(true);
        chk1.setImageResource(R.drawable.sing_in_check_box_tick);

        chk2.setSelected(true);

        userName = (EditText) findViewById(R.id.etv_useracc);
        phoneEtv = (EditText) findViewById(R.id.etv_phone);
        emailEtv = (EditText) findViewById(R.id.etv_EmailField);
        areaCodeEtv = (TextView) findViewById(R.id.countryCode);
        userPw = (EditText) findViewById(R.id.etv_userpass);
        userRePw = (EditText) findViewById(R.id.etv_userrepass);
        propicChooser = (ImageView) findViewById(R.id.propicChooser);

        areaCodeEtv.setVisibility(View.GONE);
        phoneEtv.setVisibility(View.GONE);

        countryCodeBtn = (ImageView) findViewById(R.id.countryCodeBtn);
        phoneBtn = (ImageView) findViewById(R.id.sing_in_phone_tab);
        emailBtn = (ImageView) findViewById(R.id.sing_in_email_tab);

        areaCodeEtv.setVisibility(View.VISIBLE);

        countryCodeBtn.setVisibility(View.VISIBLE);

        // Matches the phone mode that the final performClick sets up; the email tab is the only
        // place that sets this to true.
        isEmail = false;

        spinner = (Spinner) findViewById(R.id.area_code_spinner);

        // The spinner lists the country_code array, and its selection handler below turns the
        // chosen item into the area code text.
        adapter = ArrayAdapter.createFromResource(this, R.array.country_code,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                String temp = adapter.getItem(arg2).toString();
                Logger.log(temp);

                // Keeps everything after the first '+'. An item such as "Hong Kong +852" yields
                // "852". If an item has no '+', indexOf returns -1, so substring starts at 0 and
                // the whole text is kept.
                temp = temp.substring(temp.indexOf("+") + 1, temp.length());
                Logger.log(temp);

                areaCodeEtv.setText(temp);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // One listener serves every tappable view and branches on view identity, so a new button
        // needs both a branch here and a setOnClickListener call below.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checkbox toggles its selected flag and swaps the drawable together;
                // validForm and pushStatus read only the flag.
                if (v == chk1) {
                    if (chk1.isSelected()) {
                        chk1.setSelected(false);
                        chk1
                                .setImageResource(R.drawable.sing_in_checkbox);
                    } else {
                        chk1.setSelected(true);
                        chk1
                                .setImageResource(R.drawable.sing_in_check_box_tick);
                    }
                } else if (v == chk2) {
                    if (chk2.isSelected()) {
                        chk2.setSelected(false);
                        chk2
                                .setImageResource(R.drawable.sing_in_checkbox);
                    } else {
                        chk2.setSelected(true);
                        chk2
                                .setImageResource(R.drawable.sing_in_check_box_tick);
                    }

                } else if (v == countryCodeBtn) {
                    Logger.log("country pressed");
                    // The spinner is kept invisible in phone mode, so the country code button
                    // opens its drop-down through performClick.
                    spinner.performClick();

                } else if (v == registerBtn) {
                    Logger.log("registerbtn clicked");
                    // Validation runs before the confirm dialog. Confirming then checks the
                    // network and chooses between new registration and guest upgrade, based on
                    // whether a last guest email is stored.
                    if (validForm()) {

                        new AlertDialog.Builder(RegisterActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.reg_confirm_email_phone)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Connectivity is checked at confirm time. When
                                                // offline, a dialog offers the Wi-Fi picker and no
                                                // request is sent.
                                                if (!hasInternetConnected(RegisterActivity.this)) {

                                                    Logger.log("no internet connection");
                                                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
                                                            RegisterActivity.this);
                                                    MyAlertDialog.setTitle(R.string.no_internet);
                                                    final DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

                                                        }
                                                    };

                                                    MyAlertDialog.setPositiveButton(R.string.wifi_setting,
                                                            OkClick);
                                                    MyAlertDialog.setNegativeButton(R.string.cancel, null);
                                                    MyAlertDialog.show();
                                                } else if (PrefsHandler.instance().getLastGuestEmail().isEmpty()) {
                                                    String ac;
                                                    // The account sent is the text of whichever field
                                                    // the current mode shows. The area code travels
                                                    // separately in the request body.
                                                    if (isEmail) {
                                                        ac = emailEtv.getText().toString();
                                                    } else {
                                                        ac = phoneEtv.getText().toString();
                                                    }

                                                    regSNS(userName.getText()
                                                                    .toString(), ac,
                                                            loginSocialType + "",
                                                            userPw.getText().toString(),
                                                            RegisterActivity.this, snsID, snsToken);
                                                } else {
                                                    String s;
                                                    if (isEmail) {
                                                        s = emailEtv.getText().toString();
                                                    } else {
                                                        s = phoneEtv.getText().toString();
                                                    }

                                                    guestRegistration(userName.getText()
                                                                    .toString(), s,
                                                            loginSocialType + "",
                                                            userPw.getText().toString(),
                                                            RegisterActivity.this, snsID, snsToken);
                                                }

                                            }
                                        }).setNegativeButton(R.string.cancel, null)
                                .show();
                    }


                } else if (v == back) {
                    Logger.log("registerbackbtn clicked");
                    RegisterActivity.this.finish();

                } else if (v == propicChooser) {
                    // Tapping the profile picture does nothing.

                } else if (v == tc) {
                    // networkCanAccess shows its own Wi-Fi dialog when offline, so the terms
                    // screen opens only with a connection.
                    if (networkCanAccess()) {
                        final Intent i = new Intent(getApplicationContext(),
                                RegisterTermConditionActivity.class);
                        startActivity(i);
                    }

                } else if (v == emailBtn) {
                    // The email tab hides the phone field, area code, country button and spinner
                    // entirely, then switches validation to email.
                    emailBtn.setImageResource(R.drawable.sing_in_tab_email);
                    phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile_off);

                    areaCodeEtv.setVisibility(View.GONE);
                    phoneEtv.setVisibility(View.GONE);
                    emailEtv.setVisibility(View.VISIBLE);

                    countryCodeBtn.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);

                    isEmail = true;

                } else if (v == phoneBtn) {
                    emailBtn.setImageResource(R.drawable.sing_in_tab_email_off);
                    phoneBtn.setImageResource(R.drawable.sing_in_tab_mobile);

                    areaCodeEtv.setVisibility(View.VISIBLE);
                    phoneEtv.setVisibility(View.VISIBLE);
                    // The watcher is added on the first phone-tab tap, which is the automatic one
                    // at the end of onCreate.
                    if (!phoneWatcherAdded) {
                    phoneWatcherAdded = true;
                    phoneEtv.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The check runs only when no guest email is stored, and only at the
                            // lengths below. Those are 11 digits for 86, 8 for 852, 8 to 10 for
                            // 60, 9 for 886 and 10 for 1. Each edit that lands on a matching
                            // length sends a request, so with 852, typing the eighth digit fires
                            // once and retyping it fires again.
                            if (PrefsHandler.instance().getLastGuestEmail().isEmpty()) {
                                String areaCode = areaCodeEtv.getText().toString();
                                if (areaCode.equals("86") && editable.length() == 11) {
                                    checkIsWBH();
                                } else if (areaCode.equals("852") && editable.length() == 8) {
                                    checkIsWBH();
                                } else if (areaCode.equals("60") && (editable.length() >= 8 && editable.length() <= 10)) {
                                    checkIsWBH();
                                } else if (areaCode.equals("886") && editable.length() == 9) {
                                    checkIsWBH();
                                } else if (areaCode.equals("1") && editable.length() == 10) {
                                    checkIsWBH();
                                }
                            }
                        }
                    });
                    }
                    emailEtv.setVisibility(View.GONE);

                    // INVISIBLE keeps the spinner's layout space while hiding it; it is reached
                    // through countryCodeBtn.
                    spinner.setVisibility(View.INVISIBLE);

                    countryCodeBtn.setVisibility(View.VISIBLE);

                    isEmail = false;
                }
            }
        };

        // For a Traditional Chinese app language the second spinner item is preselected. Its
        // listener then rewrites areaCodeEtv from that item.
        if (LocaleManagement.isTradChinese(PrefsHandler.instance().getAppLanguage())) {
            spinner.setSelection(1);
        }

        // These registrations must come before the performClick below, which relies on phoneBtn
        // already having the listener.
        registerBtn.setOnClickListener(listener);
        chk1.setOnClickListener(listener);
        chk2.setOnClickListener(listener);
        back.setOnClickListener(listener);
        propicChooser.setOnClickListener(listener);
        tc.setOnClickListener(listener);
        countryCodeBtn.setOnClickListener(listener);

        emailBtn.setOnClickListener(listener);
        phoneBtn.setOnClickListener(listener);
        // add phone edittext event


        phoneBtn.performClick();

    }


    /**
     * Performs the same connectivity test as hasInternetConnected. When offline it shows the Wi-Fi
     * dialog itself and returns false, so callers only need to act on true.
     */
    private boolean networkCanAccess() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            Logger.log("internet connected");

            return true;
        } else {
            Logger.log("no internet connection");
            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
                    context);
            MyAlertDialog.setTitle(R.string.no_internet);
            final DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

                }
            };
            MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
            MyAlertDialog.setNegativeButton(R.string.cancel, null);
            MyAlertDialog.show();
            return false;
        }
    }

    /**
     * The system Back key returns to OnboardingActivity with CLEAR_TOP and then finishes. The
     * on-screen back button only finishes.
     */
    @Override
    public void onBackPressed() {

        final Intent myIntent = new Intent(this,
                OnboardingActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(myIntent);
        finish();

    }

    /**
     * Holds area code and phone number concatenated, such as "852" plus "91234567" giving
     * "85291234567". It is filled only when checkLogin.do reports loginUserFrom 3.
     */
    private String _lastCheckPhoneNumber = "";

    /**
     * Shows the inline progress view and posts the phone number to checkLogin.do as plain
     * parameters. Unlike registration, nothing here is encrypted.
     */
    private void checkIsWBH() {
        findViewById(R.id.checklogin_progress).setVisibility(View.VISIBLE);

        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN
                + "checkLogin.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject result = jsonObject.getJSONObject("result");
                    // loginUserFrom 3 leads to the first already-registered dialog and 0 to the
                    // second. Any other value, or a missing field, changes nothing.
                    if (result.has("loginUserFrom")) {
                        if (result.getInt("loginUserFrom") == 3) {
                            _lastCheckPhoneNumber = areaCodeEtv.getText().toString() + phoneEtv.getText().toString();
                            showWBHAlertDialog();
                        } else if (result.getInt("loginUserFrom") == 0) {
                            showHeHaMemberAlertDialog();
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }

                // The progress view is hidden after parsing whether or not the JSON was valid,
                // because the JSONException is caught above.
                findViewById(R.id.checklogin_progress).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onErrorResponse(Exception error) {
                // A failed request shows the generic server error and hides the progress view,
                // leaving the typed number as it is.
                Toast.makeText(RegisterActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                findViewById(R.id.checklogin_progress).setVisibility(View.INVISIBLE);
            }
        });


        try {
            String android_id = Settings.Secure.getString(
                    getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.log("android id:" + android_id);

            // userAccount is only the local digits; the area code goes as its own parameter.
            up.addParam("userAccount", phoneEtv.getText().toString());
            up.addParam("lang", PrefsHandler.instance().getAppLanguage());
            up.addParam("deviceVerNum", GsonConstant.DeviceVerNum);
            up.addParam("device", Integer.toString(GsonConstant.Device));
            up.addParam("areaCode", areaCodeEtv.getText().toString());
            up.addParam("deviceId", android_id);

            up.execute(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. The negative button opens LoginActivity with
     * area_code and phone_number extras so the number is carried over, and the positive button
     * only closes the dialog.
     */
    private void showWBHAlertDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.reg_user_already_reg_wbh_dialog_content)
                .setCancelable(false)
                .setNegativeButton(R.string.action_login_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("area_code", areaCodeEtv.getText().toString());
                        intent.putExtra("phone_number", phoneEtv.getText().toString());
                        startActivity(intent);
                    }
                })
                .setPositiveButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Has the same button layout as showWBHAlertDialog but a different message. The negative
     * button starts LoginActivity with the current area code and number.
     */
    private void showHeHaMemberAlertDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.reg_user_already_reg_heha_dialog_content)
                .setCancelable(false)
                .setNegativeButton(R.string.action_login_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("area_code", areaCodeEtv.getText().toString());
                        intent.putExtra("phone_number", phoneEtv.getText().toString());
                        startActivity(intent);
                    }
                })
                .setPositiveButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Upgrades the stored guest account in place. It sends the saved userId and session with the
     * new credentials, and success requires both errorCode 0 and result 1.
     */
    private void guestRegistration(String userName, String userAccount,
                                   String accountType, String password, final Activity act,
                                   String snsID, String snsToken) {

        loadingProgressDialog.show();

        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "updateGuestUserProfile.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

            @Override
            public void onResponse(String response) {
                Logger.log("inputUserData " + response);
                Gson g = new Gson();
                UpdateResponse j = g.fromJson(response, UpdateResponse.class);
                if (loadingProgressDialog != null) {
                    loadingProgressDialog.hide();
                }

                if (j.getErrorCode() == 0 && j.getResult() == 1) {

                    // Dispatches a SYNCHRONIZE_DEVICE action tagged with the Dao device type
                    // through the shared Dispatcher before leaving the screen.
                    Action action = new Action(Action.ActionType.SYNCHRONIZE_DEVICE);
                    action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Dao);
                    Dispatcher.instance().dispatch(action);

                    // Records a logged-in status so later screens treat the upgraded account as
                    // signed in.
                    LoginActivity.saveLoginStatus(context, true);

                    final Intent i = new Intent(act.getApplicationContext(), RegisterVerifyActivity.class);
                    act.startActivity(i);


                    if (act instanceof RegisterActivity) {
                        act.setResult(1);
                    }
                    act.finish();

                    // Clearing the guest email and password means the next onCreate resets the
                    // database and later sign-ups take the regSNS path.
                    PrefsHandler.instance().setLastGuestEmail("");
                    PrefsHandler.instance().setLastGuestPassword("");

                } else {
                    // On failure the server's message is shown and logged, and the form stays open
                    // for another try.
                    Toast.makeText(RegisterActivity.this, j.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();
                    Logger.log("errorMsg " + j.getErrorMessage().toString());
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (loadingProgressDialog != null) {
                    loadingProgressDialog.hide();
                }
                Toast.makeText(RegisterActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });

        try {

            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String pText = "";

            int pushStatus = 0;
            if (chk1 != null) {
                pushStatus = chk1.isSelected() ? 1 : 0;
            }

            Logger.log("guest reg pref " + pushStatus);

            if (chk1 != null) {
                GCMHelper.receiveGCM(this, chk1.isSelected());
            }


            // The guest's id and session are copied from the general preferences into
            // ApplicationController before the request body uses them.
            Logger.log("userID " + settings.getString("userId", ""));
            ApplicationController.userID = settings.getString("userId", "");
            ApplicationController.userSession = settings.getString("session",
                    "");

            // The body carries the same fields as registration, plus userId, session and a
            // trailing mobile equal to userAccount. That holds even when userAccount is an email.
            pText = "userId=" + ApplicationController.userID + "&session="
                    + ApplicationController.userSession + "&password=" + password
                    + "&userAccount=" + userAccount + "&accountType="
                    + accountType + "&lang=" + PrefsHandler.instance().getAppLanguage()
                    + "&deviceVerNum=" + GsonConstant.DeviceVerNum + "&device="
                    + GsonConstant.Device + "&areaCode="
                    + areaCodeEtv.getText().toString()
                    + "&pushStatus=" + pushStatus
                    + "&deviceId=" + android_id
                    + "&mobile=" + userAccount;

            // Non-zero account types add snsId and snsToken, and pushStatus moves after deviceId,
            // just as in regSNS.
            if (!(accountType.equals("0"))) {
                pText = "userId=" + ApplicationController.userID + "&session="
                        + ApplicationController.userSession + "&password=" + password
                        + "&userAccount=" + userAccount + "&accountType="
                        + accountType + "&lang=" + PrefsHandler.instance().getAppLanguage()
                        + "&deviceVerNum=" + GsonConstant.DeviceVerNum + "&device="
                        + GsonConstant.Device + "&snsId=" + snsID + "&snsToken=" + snsToken
                        + "&areaCode=" + areaCodeEtv.getText().toString()
                        + "&deviceId=" + android_id + "&pushStatus=" + pushStatus
                        + "&mobile=" + userAccount;
            }


            // The body is encrypted and its newlines are stripped exactly as in regSNS, so the
            // server receives only the single parameter "p".
            String chiper = EncryptionUtil.encrypt(pText,
                    "YOUR_ENCRYPTION_KEY").replaceAll("\n", "");

            Logger.log("origin " + chiper);
            Logger.log("chiper "
                    + EncryptionUtil.encrypt(pText, "YOUR_ENCRYPTION_KEY")
                    .replaceAll("\n", ""));
            up.addParam("p", chiper);

            up.execute(act);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
