/*
 * Collects a new user's name, height, weight, birthday and gender after registration, saves them
 * to shared preferences and sends them to the profile update endpoint. Height and weight are
 * chosen in a two-wheel dialog, one wheel for the value and one for the unit; switching units
 * rebuilds the value wheel and converts the selected value between cm and feet/inches or kg and
 * lbs. The unit labels shown on the form decide how the values are converted back to cm and kg
 * when saving. On a successful server reply the activity dispatches a device sync action, marks
 * the user as logged in and moves to the wristband setup or the main screen depending on the API
 * level.
 */
package com.zenmeria.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.DatePickerFragment;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.WristbandSDK.WristbandSetupActivity;
import com.zenmeria.model.UpdateResponse;
import com.google.gson.Gson;
import com.ralbero.R;
import com.ralbero.device42.MainActivity;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;
import com.pelraro.libcore.Logger;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputUserDataActivity extends Activity {

    Context context;

    /**
     * Holds the birthday as year-month-day text written by the date picker callback, with month
     * and day not zero-padded.
     */
    private TextView dob;
    private EditText userName;

    private ImageView skipBtn;
    private ImageView saveBtn;

    /**
     * The unit TextViews hold the localized unit label itself; updateProfile,
     * updateLocalUserProfile and the click listener compare that text to the cm/kg string
     * resources to decide which unit the value is in.
     */
    private TextView height;
    private TextView heightUnit;
    private TextView weight;
    private TextView weightUnit;
    private RadioGroup gender;
    /**
     * Created hidden in onCreate and reused with show/hide for each profile request; onDestroy
     * nulls it, which is why the response handlers check for null before hiding it.
     */
    private ProgressDialog loadingProgressDialog;

    /**
     * Preferences file named by CGAConstant.GENERAL_SHARE_PREF_KEY; updateProfile reads userId and
     * session from it.
     */
    SharedPreferences settings;
    SharedPreferences.Editor PE;

    private boolean scrolling = false;

    /**
     * Fallback picker values used when the form field is still empty or its text does not parse as
     * a number.
     */
    private static String DEFAULT_HEIGHT = "160";
    private static String DEFAULT_WEIGHT = "56";

    String[] arrValue;
    String[] arrFloatValue;
    String[] feetValue;
    /**
     * Wheel item arrays filled once in onCreate: cm 90 to 245, feet text 2' 11" to 8' 0", kg 30 to
     * 455 and lbs 66 to 1003.
     */
    Integer[] cmValue;
    Integer[] kgValue;
    Integer[] lbsValue;

    /**
     * Unit index currently shown on the value wheel, 0 for cm/kg and 1 for feet/lbs; -1 until a
     * picker dialog has opened, so the first update call always rebuilds the wheel.
     */
    int currentHeightType = -1;
    int currentWeightType = -1;
    int min = 0;
    int max = 299;
    int currentType = -1;

    /**
     * Cancels and drops the shared progress dialog so that a network reply arriving after the
     * activity is gone finds it null.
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

    public void updateValueForHeightUnit(AbstractWheel field, int type, String value) {
        AbstractWheelTextAdapter adapter;
        Logger.log("valueadapter height type:" + type + " value:" + value);

        // Rebuilds the wheel only when the unit actually changes. showNumberPicker sets
        // currentHeightType to the unit the dialog opens with. The value passed in is the value
        // wheel's text in the old unit: switching to cm expects feet text, and switching to feet
        // expects cm digits.
        if (currentHeightType != type) {
            if (type == 0) { //cm
                adapter = new ArrayWheelAdapter<Integer>(InputUserDataActivity.this, cmValue);
            } else {
                adapter = new ArrayWheelAdapter<String>(InputUserDataActivity.this, feetValue);
            }
            adapter.setItemResource(R.layout.wheel_text_centered);
            adapter.setItemTextResource(R.id.text);
            field.setViewAdapter(adapter);

            if (type == 0) { // to CM
                // Example: "5' 2\"" becomes 62 inches, and feetToCm returns 158, which sits at
                // index 68 of cmValue.
                int cm = feetToCm(value);
                Logger.log("value: " + value + " cm: " + cm);
                field.setCurrentItem(Arrays.asList(cmValue).indexOf(cm));
            } else { // to feet
                String feet;

                // Integer.parseInt throws if the wheel already holds feet text, and then the text
                // is used unchanged to find its own index in feetValue.
                try{
                    feet = cmToFeet(Integer.parseInt(value));
                }catch (Exception e){
                    feet = value;
                }

                Logger.log("value: " + value + " feet: " + feet);
                field.setCurrentItem(Arrays.asList(feetValue).indexOf(feet));
            }
            currentHeightType = type;
        }
    }

    /**
     * Works like updateValueForHeightUnit: the adapter is rebuilt only when the unit index differs
     * from currentWeightType, and the value passed in is the old unit's wheel text.
     */
    public void updateValueForWeightUnit(AbstractWheel field, int type, String value) {
        ArrayWheelAdapter<Integer> adapter;
        Logger.log("valueadapter weight type:" + type + " value:" + value);
        if (currentWeightType != type) {

            if (type == 0) { //kg
                adapter = new ArrayWheelAdapter<Integer>(InputUserDataActivity.this, kgValue);
            } else {
                adapter = new ArrayWheelAdapter<Integer>(InputUserDataActivity.this, lbsValue);
            }
            adapter.setItemResource(R.layout.wheel_text_centered);
            adapter.setItemTextResource(R.id.text);
            field.setViewAdapter(adapter);

            String resValue;
            if (type == 0) { // to kg
                // Example: switching from lbs with 123 selected gives lbsToKg("123") = "56", so
                // the kg wheel lands on 56 at index 26.
                resValue = lbsToKg(value);
                field.setCurrentItem(Arrays.asList(kgValue).indexOf(Integer.parseInt(resValue)));
            } else { // to lbs
                resValue = kgToLbs(value);
                field.setCurrentItem(Arrays.asList(lbsValue).indexOf(Integer.parseInt(resValue)));
            }
            currentWeightType = type;
        }
    }

    /**
     * Multiplies by 2.2046 and rounds to the nearest whole pound, so "56" gives 123 (123.4576
     * rounded); text that does not parse as a number gives "0".
     */
    public static String kgToLbs(String kg) {
        double kgNumber = 0;
        long lbs = 0;
        try {
            kgNumber = Double.parseDouble(kg);
            lbs = Math.round(2.2046 * kgNumber);
            Logger.log("kg: " + kg + " lbs: " + lbs);
        } catch (Exception e) {
            lbs = 0;
        }

        return lbs + "";
    }

    /**
     * Parses whole pounds only, divides by 2.2046 and rounds, so "123" gives "56" (55.79 rounded);
     * decimal or empty text makes parseInt throw and leaves the result at "0".
     */
    public static String lbsToKg(String lbs) {
        long kg = 0;
        try {
            kg = Math.round(Integer.parseInt(lbs) / 2.2046);
        } catch (Exception e) {
        }
        return kg + "";
    }

    /**
     * Converts to whole inches with cm * 0.393648 truncated, then splits into feet and remaining
     * inches; 160 cm gives 62 inches, returned as "5' 2\"", which matches the feetValue item
     * format.
     */
    public static String cmToFeet(int cm) {
        int feet = (int) (cm * 0.393648) / 12;
        int inches = (int) (cm * 0.393648) % 12;

        String s = feet + "." + inches;
        Logger.log("tmp1: " + feet + " tmp2: " + inches);
        return feet + "' " + inches + "\"";
    }

    /**
     * Parses text in the feetValue format; if either pattern does not match, group() throws, the
     * Throwable is caught and 0 is returned.
     */
    public static int feetToCm(String feet) {

        Matcher makeMatch;
        int result = 0;
        // The first match is the trailing inches followed by the closing quote, so "5' 2\"" yields
        // "2\"" and the quote is then cut off.
        Pattern intsOnly = Pattern.compile("[0-9]+\"$");
        makeMatch = intsOnly.matcher(feet);
        makeMatch.find();
        try {
            String inchesText = makeMatch.group();
            inchesText = inchesText.substring(0, inchesText.length() - 1);

            // The first run of digits in the whole text is the feet part, "5" in the example.
            intsOnly = Pattern.compile("\\d+");
            makeMatch = intsOnly.matcher(feet);
            makeMatch.find();
            String feetText = makeMatch.group();

            // Rounds up after converting: (5*12 + 2) * 2.54034061 = 157.50 gives 158 cm.
            result = (int) Math.ceil((Integer.parseInt(feetText) * 12 + Integer.parseInt(inchesText)) * 2.54034061);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds and shows a picker for the height or weight field; view decides which arrays are
     * used, unitView is the label updated on confirm, value is the field's current text and type
     * the current unit index.
     */
    public void showNumberPicker(final View view, final View unitView, String value, int type) {

        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final String[] arr = new String[2];

        // Height and weight share the height_picker layout; only the value arrays, unit labels and
        // conversion callback differ.
        if (view == height) {
            arr[0] = getString(R.string.register_height_cm);
            arr[1] = getString(R.string.register_height_ft);

            dialog.setContentView(R.layout.height_picker);
            final AbstractWheel valueField = (AbstractWheel) dialog.findViewById(R.id.select_value_field);
            final AbstractWheel unitField = (AbstractWheel) dialog.findViewById(R.id.select_unit_field);

            AbstractWheelTextAdapter valueAdapter;
            if(type == 0) {
                valueAdapter = new ArrayWheelAdapter<Integer>(this, cmValue);
            }else{
                valueAdapter = new ArrayWheelAdapter<String>(this, feetValue);
            }
            valueAdapter.setItemResource(R.layout.wheel_text_centered);
            valueAdapter.setItemTextResource(R.id.text);
            valueField.setViewAdapter(valueAdapter);

            final AbstractWheelTextAdapter unitAdapter = new ArrayWheelAdapter<String>(this, arr);
            unitAdapter.setItemResource(R.layout.wheel_text_centered);
            unitAdapter.setItemTextResource(R.id.text);
            unitField.setViewAdapter(unitAdapter);

            // Seeding currentHeightType here keeps updateValueForHeightUnit from rebuilding the
            // wheel until the unit wheel actually moves to the other index.
            currentHeightType = type;
            if(type == 0) {
                try {
                    // An empty field makes parseInt throw, and the catch selects DEFAULT_HEIGHT
                    // instead; 160 is at index 70 of cmValue.
                    valueField.setCurrentItem(Arrays.asList(cmValue).indexOf(Integer.parseInt(value)));
                } catch (Exception e) {
                    valueField.setCurrentItem(Arrays.asList(cmValue).indexOf(Integer.parseInt(DEFAULT_HEIGHT)));
                }
            }else{
                try {
                    valueField.setCurrentItem(Arrays.asList(feetValue).indexOf(value));
                } catch (Exception e) {
                    valueField.setCurrentItem(Arrays.asList(cmValue).indexOf(Integer.parseInt(DEFAULT_HEIGHT)));
                }
            }
            unitField.setCurrentItem(type);

            // When the unit wheel stops, the value wheel's current text is passed along with the
            // new unit index; the update method does nothing if the index did not change.
            unitField.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(AbstractWheel wheel) {
                    scrolling = true;
                }

                public void onScrollingFinished(AbstractWheel wheel) {
                    scrolling = false;
                    updateValueForHeightUnit(valueField, unitField.getCurrentItem(), ((AbstractWheelTextAdapter) valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()) + "");
                }
            });

            // Confirm copies the selected value text and unit label back into the form; nothing is
            // saved until the save button is pressed.
            Button confirmBtn = (Button) dialog.findViewById(R.id.countryCodeBtn);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) view).setText(((AbstractWheelTextAdapter) valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()) + "");
                    ((TextView) unitView).setText(unitAdapter.getItemText(unitField.getCurrentItem()) + "");
                    dialog.dismiss();
                }
            });

        } else if (view == weight) {
            arr[0] = getString(R.string.register_weight_kg);
            arr[1] = getString(R.string.register_weight_lbs);

            dialog.setContentView(R.layout.height_picker);
            final AbstractWheel valueField = (AbstractWheel) dialog.findViewById(R.id.select_value_field);
            final AbstractWheel unitField = (AbstractWheel) dialog.findViewById(R.id.select_unit_field);

            AbstractWheelTextAdapter valueAdapter;

            if(type == 0) {
                valueAdapter = new ArrayWheelAdapter<Integer>(this, kgValue);
            }else{
                valueAdapter = new ArrayWheelAdapter<Integer>(this, lbsValue);
            }
            valueAdapter.setItemResource(R.layout.wheel_text_centered);
            valueAdapter.setItemTextResource(R.id.text);
            valueField.setViewAdapter(valueAdapter);

            final AbstractWheelTextAdapter unitAdapter = new ArrayWheelAdapter<String>(this, arr);
            unitAdapter.setItemResource(R.layout.wheel_text_centered);
            unitAdapter.setItemTextResource(R.id.text);
            unitField.setViewAdapter(unitAdapter);

            // Empty text falls back to DEFAULT_WEIGHT; a value like "55.79" is parsed as a double
            // and truncated to 55 so it can be looked up among the integer items.
            int dIvalue = (int) Double.parseDouble((value.equals("") ? DEFAULT_WEIGHT : value));
            currentWeightType = type;

            try {
                if(type == 0) {
                    valueField.setCurrentItem(Arrays.asList(kgValue).indexOf(dIvalue));
                }else{
                    valueField.setCurrentItem(Arrays.asList(lbsValue).indexOf(dIvalue));
                }
            } catch (Exception e) {
                valueField.setCurrentItem(Arrays.asList(lbsValue).indexOf(DEFAULT_WEIGHT));
            }
            unitField.setCurrentItem(type);

            // Same scroll handling as the height branch, routed to updateValueForWeightUnit.
            unitField.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(AbstractWheel wheel) {
                    scrolling = true;
                }

                public void onScrollingFinished(AbstractWheel wheel) {
                    scrolling = false;
                    updateValueForWeightUnit(valueField, unitField.getCurrentItem(), ((AbstractWheelTextAdapter) valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()) + "");
                }

            });

            Button confirmBtn = (Button) dialog.findViewById(R.id.countryCodeBtn);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) view).setText(((AbstractWheelTextAdapter) valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()) + "");
                    ((TextView) unitView).setText(unitAdapter.getItemText(unitField.getCurrentItem()) + "");
                    dialog.dismiss();
                }
            });

        }

        // Cancel only closes the dialog, leaving the form fields as they were.
        Button cancelBtn = (Button) dialog.findViewById(R.id.button2);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });




        dialog.show();
    }


    /**
     * Saves the profile locally, then posts it to the server; the request's reply handler drives
     * navigation on success.
     */
    private void updateProfile() {
        // The local save runs before the request so the stored profile exists whether or not the
        // server call succeeds.
        updateLocalUserProfile();
        loadingProgressDialog.show();
        WalkingApiRequest request = new WalkingApiRequest(GsonConstant.DOMAIN + "updateUserProfile.do");
        request.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String response) {

                Logger.log("inputUserData " + response);
                Gson gson = new Gson();
                // The reply is parsed with Gson into UpdateResponse; success needs both errorCode
                // 0 and result 1.
                UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
                if (loadingProgressDialog != null) {
                    loadingProgressDialog.hide();
                }
                if (updateResponse.getErrorCode() == 0 && updateResponse.getResult() == 1) {
                    Toast.makeText(InputUserDataActivity.this, R.string.updated, Toast.LENGTH_SHORT).show();

                    // Asks the flux dispatcher to sync the paired device of type Dao once the
                    // profile is accepted.
                    Action action = new Action(Action.ActionType.SYNCHRONIZE_DEVICE);
                    action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Dao);
                    Dispatcher.instance().dispatch(action);

                    // Marks the user as logged in and records the registration completion event
                    // before leaving this screen.
                    LoginActivity.saveLoginStatus(context, true);
                    CGAConstant.setCountlyAndEvent("Registration", "button_press", "Registration_Complete", context);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) { // below API 18 skip the wristband setup
                        Intent intent = new Intent(InputUserDataActivity.this, MainActivity.class);
                        intent.putExtra(MainActivity.MenuItem.DEFAULTPAGE_KEY, MainActivity.MenuItem.Walking_fragment.index);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // IS_REGISTER tells the wristband setup screen it was reached from
                        // registration, unlike the skip button path, which omits this extra.
                        Intent myIntent = new Intent(InputUserDataActivity.this, WristbandSetupActivity.class);
                        myIntent.putExtra("IS_REGISTER", true);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                        finish();
                    }
                } else {
                    // Shows the server's error message and stays on the form so the user can
                    // retry.
                    Toast.makeText(InputUserDataActivity.this, updateResponse.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();
                    Logger.log("errorMsg " + updateResponse.getErrorMessage().toString());
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (loadingProgressDialog != null) {
                    loadingProgressDialog.hide();
                }
                Toast.makeText(InputUserDataActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });

        // The server always receives kilograms; lbs are converted with lbsToKg, so 123 lbs is sent
        // as "56".
        String weightStr = "";
        if (weightUnit.getText().toString().equals(getString(R.string.register_weight_kg))) {
            weightStr = weight.getText().toString();
        } else {
            weightStr = "" + String.format("%s", lbsToKg(weight.getText().toString()));
        }

        Logger.log("weight: " + weightStr);
        String heightStr = "";
        // The server always receives centimetres; feet text goes through feetToCm, so "5' 2\"" is
        // sent as "158".
        if (heightUnit.getText().toString().equals(getString(R.string.register_height_cm))) {
            heightStr = height.getText().toString();
        } else {
            heightStr = "" + feetToCm(height.getText().toString());
        }

        request.addParam("weight", weightStr);
        request.addParam("height", heightStr);
        request.addParam("birthday", dob.getText().toString());
        request.addParam("userName", userName.getText().toString());
        Logger.log("userID " + settings.getString("userId", ""));
        // The stored user id and session are copied into ApplicationController's static fields
        // just before the request is executed.
        ApplicationController.userID = settings.getString("userId", "");
        ApplicationController.userSession = settings.getString("session", "");
        int selectedId = gender.getCheckedRadioButtonId();
        // The gender value sent is the checked radio button's tag; setDefaultValue checks the
        // female button, and validate stops the save if no button is checked.
        request.addParam("gender", ((RadioButton) gender.findViewById(selectedId)).getTag().toString());
        request.execute(this);
    }


    /**
     * Checks fields in a fixed order and shows a toast for the first failure only, returning
     * false; names must be 1 to 19 characters.
     */
    private Boolean validate() {
        Boolean valid = true;
        if (userName.getText().length() == 0) {
            valid = false;
            Toast.makeText(this, R.string.register_please_enter_name, Toast.LENGTH_SHORT).show();
        } else if(userName.getText().length() >= 20) {
            valid = false;
            Toast.makeText(this, R.string.register_please_enter_name_length, Toast.LENGTH_SHORT).show();
        } else if (height.getText().toString().length() == 0) {
            valid = false;
            Toast.makeText(this, R.string.register_height_empty, Toast.LENGTH_SHORT).show();
        } else if (weight.getText().toString().length() == 0) {
            valid = false;
            Toast.makeText(this, R.string.register_weight_empty, Toast.LENGTH_SHORT).show();
        } else if (dob.getText().toString().length() == 0) {
            valid = false;
            Toast.makeText(this, R.string.register_dob_empty, Toast.LENGTH_SHORT).show();
        } else if (gender.getCheckedRadioButtonId() == -1) {
            valid = false;
            Toast.makeText(this, R.string.register_gender_empty, Toast.LENGTH_SHORT).show();
        }

        return valid;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps an activity reference used by the reply handler and updateLocalUserProfile.
        context = this;

        // The progress dialog is shown once to create it, given a custom layout and hidden
        // immediately so later calls can show it without rebuilding it.
        loadingProgressDialog = ProgressDialog.show(this, null, null);
        loadingProgressDialog.setContentView(R.layout.progress_dialog);
        loadingProgressDialog.setIndeterminate(true);
        loadingProgressDialog.hide();
        settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        PE = settings.edit();

        super.onCreate(savedInstanceState);



        setContentView(R.layout.register_fragment_personal_data);

        skipBtn = (ImageView) findViewById(R.id.jumpBtn);
        saveBtn = (ImageView) findViewById(R.id.saveBtn);

        weight = (TextView) findViewById(R.id.etv_weight);
        height = (TextView) findViewById(R.id.etv_name);

        gender = (RadioGroup) findViewById(R.id.rg_gender);
        dob = (TextView) findViewById(R.id.reg_dob);

        heightUnit = (TextView) findViewById(R.id.heightUnit);
        weightUnit = (TextView) findViewById(R.id.weightUnit);

        userName = (EditText) findViewById(R.id.userNameETV);


        arrValue = new String[120];
        cmValue = new Integer[156];
        Intent intent = getIntent();
        // A user name passed from the previous screen pre-fills the name field.
        if(intent != null && intent.getStringExtra("user_name") != null){
            userName.setText(intent.getStringExtra("user_name"));
        }

        // Resizes the name text on every edit; beforeTextChanged sees the old text and
        // onTextChanged the new one, so the size of the new text is applied last.
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                userName.setTextSize(changeTextSizeInEditText(s));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userName.setTextSize(changeTextSizeInEditText(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Fills cmValue with 90 through 245, one item per centimetre.
        int k = 0;
        for (int i = 90; i < 246; i++) {
            cmValue[k] = i;
            k++;
        }

        // Index 0 is fixed at 2' 11"; the loop then counts inches 0 to 11 from 3 feet upward, so
        // the 61 following items end at 8' 0".
        feetValue = new String[62];
        feetValue[0] = "2' 11\"";

        k = 0;
        int j = 3;
        for (int i = 1; i < 62; i++) {
            feetValue[i] = j + "' " + k + "\"";
            k++;
            if (k > 11) {
                j++;
                k = 0;
            }
        }

        // kgValue holds 30 through 455 and lbsValue 66 through 1003, one whole unit per item.
        kgValue = new Integer[426];
        j = 30;
        for (int i = 0; i < 426; i++, j++) kgValue[i] = j;

        lbsValue = new Integer[938];
        j = 66;
        for (int i = 0; i < 938; i++, j++) lbsValue[i] = j;

        arrFloatValue = new String[10];
        for (int i = 0; i < 10; i++) {
            arrFloatValue[i] = "." + i;
        }

        // One listener serves every clickable view and branches on which view was clicked.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(final View v) {

                // Skipping goes straight to wristband setup without saving anything locally or
                // remotely.
                if (v == skipBtn) {
                    Intent myIntent = new Intent(InputUserDataActivity.this, WristbandSetupActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    finish();
                } else if (v == saveBtn) {
                    if (validate()) {
                        // With no connection, a dialog offers to open the system Wi-Fi picker
                        // instead of sending the request.
                        if (!RegisterActivity.hasInternetConnected(InputUserDataActivity.this)) {
                            Logger.log("no internet connection");
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(InputUserDataActivity.this);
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
                            updateProfile();
                        }
                    }
                } else if (v == dob) {
                    // The date picker fragment is seeded with the current birthday text.
                    DialogFragment newFragment = new DatePickerFragment(dob.getText().toString()) {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // DatePicker months are zero-based, so one is added; month index 2 is
                            // written as 3.
                            dob.setText((year) + "-" + (month + 1) + "-" + (day));
                        }
                    };

                    newFragment.show(getFragmentManager(), "datePicker");
                } else if (v == height) {
                    // The unit index comes from comparing the unit label to the cm string: 0 for
                    // cm, otherwise 1 for feet.
                    int type = 0;
                    String value = "";
                    try {
                        value = height.getText().toString();
                        if (heightUnit.getText().toString().compareTo(getString(R.string.register_height_cm)) == 0) {
                            type = 0;
                        } else {
                            type = 1;
                        }
                    } catch (Exception e) {

                    }
                    showNumberPicker(v, heightUnit, value, type);

                } else if (v == weight) {
                    int type = 0;
                    String value = "";
                    try {
                        value = weight.getText().toString();
                        if (weightUnit.getText().toString().compareTo(getString(R.string.register_weight_kg)) == 0) {
                            type = 0;
                        } else {
                            type = 1;
                        }
                    } catch (Exception e) {

                    }
                    showNumberPicker(v, weightUnit, value, type);
                }
            }
        };

        height.setOnClickListener(listener);
        weight.setOnClickListener(listener);
        skipBtn.setOnClickListener(listener);
        saveBtn.setOnClickListener(listener);
        dob.setOnClickListener(listener);
        // Runs after the views are found so the gender group exists.
        setDefaultValue();

    }

    private void setDefaultValue() {
        // default gender = female
        gender.check(R.id.radio_female);
    }

    /**
     * verify character single or double byte by matching English and Chinese
     */
    public int getCharVisualLength(char tempChar) {
        String tempStr = Character.toString(tempChar);
        int charLength = 1;
        if (tempStr == null) {
            return 0;
        }
        // Characters in this CJK ideograph range count as two visual positions; all others count
        // as one.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
        boolean matched = pattern.matcher(tempStr.trim()).find();
        if (matched) {
            charLength = 2;
        }

        return charLength;
    }

    /**
     * Get the length
     */
    public int getVisualLength(String tempStr) {
        // Change each character to character array
        char[] ch = tempStr.toCharArray();
        int occupyPosition = 0;
        // Sums the per-character widths, so "ab" gives 2 and two CJK ideographs give 4.
        for (int i = 0; i < ch.length; i++) {

            Logger.log("char" + ch[i]);
            occupyPosition += getCharVisualLength(ch[i]);
            Logger.log("total length" + occupyPosition);
        }
        return occupyPosition;
    }

    /**
     * Writes the profile to shared preferences, storing height in cm and weight in kg along with
     * the unit names chosen.
     */
    private void updateLocalUserProfile() {

        SharedPreferences sharedPref = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = sharedPref.edit();


        String weightStr = "";
        String heightStr = "";

        // Units are saved as the fixed keys "cm"/"feet" and "kg"/"lbs" rather than the localized
        // labels.
        PE.putString("userHeightUnit", (heightUnit.getText().toString().equals(getString(R.string.register_height_cm)) ? "cm" : "feet"));
        PE.putString("userWeightUnit", (weightUnit.getText().toString().equals(getString(R.string.register_weight_kg)) ? "kg" : "lbs"));


        if (weightUnit.getText().toString().equals(getString(R.string.register_weight_kg))) {
            weightStr = weight.getText().toString();
        } else {
            // Pounds are divided by 2.2046 and kept to two decimals here, so 123 lbs is stored as
            // "55.79".
            weightStr = "" + String.format("%.2f", Integer.parseInt(weight.getText().toString()) / 2.2046);
            Logger.log("weightStr: " + weightStr);
        }

        Logger.log("weight: " + weightStr);

        if (heightUnit.getText().toString().equals(getString(R.string.register_height_cm))) {
            heightStr = height.getText().toString();
        } else {
            // Feet text is stored as whole centimetres using feetToCm, so "5' 2\"" is stored as
            // "158".
            heightStr = "" + feetToCm(height.getText().toString());
        }

        PE.putString("userHeightUnit", (heightUnit.getText().toString().equals(getString(R.string.register_height_cm)) ? "cm" : "feet"));
        PE.putString("userWeightUnit", (weightUnit.getText().toString().equals(getString(R.string.register_weight_kg)) ? "kg" : "lbs"));

        PE.putString("weight", weightStr);
        PE.putString("height", heightStr);
        PE.putString("username", userName.getText().toString());
        PE.putString("birthday", dob.getText().toString());

        int selectedId = gender.getCheckedRadioButtonId();
        PE.putString("gender", ((RadioButton) gender.findViewById(selectedId)).getTag().toString());
        // commit writes synchronously, so the values are on disk before updateProfile starts the
        // request.
        PE.commit();


    }

    /**
     * Maps the visual length from getVisualLength to a text size: 31 or more gives 10, 23 or more
     * gives 12, 15 or more gives 14, 8 or more gives 16, otherwise 18; five CJK ideographs measure
     * 10 and give 16.
     */
    private int changeTextSizeInEditText(CharSequence text){
        int length = getVisualLength(text.toString());
        if (length >= 31) {
            return 10;
        }
        else if (length >= 23) {
            return 12;
        }
        else if (length >= 15) {
            return 14;
        }
        else if (length >= 8) {
            return 16;
        }
        return 18;
    }
}
