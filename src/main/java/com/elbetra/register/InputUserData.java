/*
 * Collects a newly registered user's name, height, weight, birthday and gender, converts height
 * and weight to centimetres and kilograms, and posts them to the server's profile-update endpoint.
 * Tapping the height or weight field opens a two-wheel dialog from showNumberPicker. Turning its
 * unit wheel calls updateValueForHeightUnit or udpateValueForWeightUnit, which swap the value list
 * and move to the converted value using the static conversion helpers. The chosen unit is kept
 * only as the text of heightUnit and weightUnit, which later decides how updateProfile converts
 * the values and which unit names it stores in the preferences. Saving runs validate, then a
 * connectivity check, then updateProfile, whose success callback stores preferences and opens the
 * wristband setup screen.
 */
package com.elbetra.register;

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
import android.os.Bundle;
import android.util.Log;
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

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.DatePickerFragment;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.WristbandSDK.WristbandSetupActivity;
import com.elbetra.model.UpdateResponse;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.api.Countly;

public class InputUserData extends Activity{
	
	private ImageView skipBtn;
	private ImageView saveBtn;
	private TextView weight;
	private TextView height;
	private RadioGroup gender;
	private TextView dob;

	private TextView weightUnit;
	private TextView heightUnit;

	private EditText userName;
	/**
	 * Created hidden in onCreate and shown by updateProfile; the upload callbacks null-check it
	 * because onDestroy sets it to null.
	 */
	private ProgressDialog loadingProgressDialog;
	
	/**
	 * Same object as this, set at the start of onCreate, so the anonymous callbacks can hand a
	 * Context to the helper classes.
	 */
	Context context;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels then dismisses the loading dialog and drops the reference, so a later callback
		// sees null and skips hiding it.
		if(loadingProgressDialog != null)
		{
			loadingProgressDialog.cancel();
			loadingProgressDialog.dismiss();
			loadingProgressDialog = null;
		}
	}
	

	private boolean scrolling = false;
	
	/**
	 * Unit the open dialog's value wheel currently lists: 0 for metric, 1 for imperial, and -1
	 * before any dialog has opened. showNumberPicker sets it, and the update methods compare
	 * against it so that a unit-wheel scroll ending on the same unit leaves the value wheel alone.
	 */
	int currentHeightType = -1;
	int currentWeightType = -1;
	
	/**
	 * Called when the height unit wheel stops, with value being the selected value text, still in
	 * the old unit. On a unit change it installs the new list and selects the converted entry: "5'
	 * 7\"" to cm gives 170, at index 80 in cmValue, and 170 to feet gives "5' 7\"", at index
	 * (5-3)*12+7 = 31 in feetValue.
	 */
	public void updateValueForHeightUnit(final AbstractWheel field, final int type, String value)
	{
		AbstractWheelTextAdapter valueAdapter;
		
		Log.d("valueadapter height", "type:"+type+" value:"+value);
		
		if(currentHeightType != type)
		{
			if(type == 0)
			{
				valueAdapter = new ArrayWheelAdapter<Integer>(InputUserData.this, cmValue ); 
			}
			else
			{
				valueAdapter = new ArrayWheelAdapter<String>(InputUserData.this, feetValue ); 
			}
			valueAdapter.setItemResource(R.layout.wheel_text_centered);
			valueAdapter.setItemTextResource(R.id.text);
			field.setViewAdapter(valueAdapter);
			
			if(type == 0)
			{
				// feetToCm returns 0 for text it can't parse, and 0 is not in cmValue, so indexOf
				// yields -1 in that case.
				int cm = feetToCm(value);
				System.out.println("value: "+value+" cm: "+cm);
				field.setCurrentItem( Arrays.asList(cmValue).indexOf(cm) );
			}
			else
			{
				String feet;
				// If value is not an integer, it is used unchanged as the feet label to look up.
				try{
					
					feet = cmToFeet(Integer.parseInt(value));
				}
				catch(Exception e) {
					
					feet = value;
				}
				
				System.out.println("value: "+value+" feet: "+feet);
				field.setCurrentItem( Arrays.asList(feetValue).indexOf(feet) );
			}
			// Recorded after the switch, so the next finished scroll compares against the list now
			// shown.
			currentHeightType = type;
		}

	}

	/**
	 * Weight counterpart of updateValueForHeightUnit. Converting 150 lbs to kg gives 68, at index
	 * 38 in kgValue, and converting 68 kg back gives 150, at index 84 in lbsValue. Text the
	 * converters can't parse becomes "0", which neither list holds.
	 */
	public void udpateValueForWeightUnit(final AbstractWheel field, final int type, String value)
	{
		AbstractWheelTextAdapter valueAdapter;
		
		Log.d("valueadapter weight", "type:"+type+" value:"+value);
		
		if(currentWeightType != type)
		{
			if(type == 0)
			{
				valueAdapter = new ArrayWheelAdapter<Integer>(InputUserData.this, kgValue ); 
			}
			else
			{
				valueAdapter = new ArrayWheelAdapter<Integer>(InputUserData.this, lbsValue ); 
			}
			valueAdapter.setItemResource(R.layout.wheel_text_centered);
			valueAdapter.setItemTextResource(R.id.text);
			field.setViewAdapter(valueAdapter);
			
			if(type == 0)
			{
				String resValue = lbsToKg(value);
				
				field.setCurrentItem(Arrays.asList(kgValue).indexOf( Integer.parseInt(resValue)) );
			}
			else
			{
				String resValue = kgToLbs(value);
		
				field.setCurrentItem( Arrays.asList(lbsValue).indexOf( Integer.parseInt(resValue) ) );

			}
			currentWeightType = type;
		}
	}

	/**
	 * Accepts decimal text, multiplies by 2.2046 and rounds to whole pounds, so "56" gives 123.46
	 * and returns "123". Text that is not a number, or null, gives "0".
	 */
	public static String kgToLbs(String kg) {

		long lbs;
		try{
			double tmpLbs = Double.parseDouble(kg);
			lbs = Math.round(2.2046 * tmpLbs);
			System.out.println("kg: "+kg+" lbs: "+lbs);
		}
		catch(Exception e) {
			lbs = 0;
		}
		
		return lbs + "";
	}

	/**
	 * Parses whole pounds only, so decimal text such as "150.5" falls to the default "0". It
	 * divides by 2.2046 and rounds, so "123" gives 55.79 and returns "56", which means 56 kg
	 * survives a round trip through kgToLbs.
	 */
	public static String lbsToKg(String lbs) {

		long kg = 0;
		try{
			Long tmpKg = (long) Integer.parseInt(lbs);
			kg = Math.round((double)tmpKg/2.2046);
		}catch(Exception e){}

		return kg + "";
	}
	
	/**
	 * Converts cm to a feetValue label. It divides cm by 2.54 and rounds to whole inches. For
	 * 170 cm, 66.9 rounds to 67 in, which gives "5' 7\"". Results below 3' 0" are raised to it,
	 * the first entry of feetValue.
	 */
	public static String cmToFeet(int cm) {
		int inches = Math.max(36, (int) Math.round(cm / 2.54));
		// Whole feet and the leftover 0 to 11 inches. The top cmValue entry, 245 cm, is 96 in,
		// exactly 8' 0", the last feetValue entry.
		int tmp1 = inches / 12;
		int tmp2 = inches % 12;

		String s = tmp1 + "." + tmp2;
		System.out.println("tmp1: "+tmp1+" tmp2: "+tmp2);
		return tmp1+"' "+tmp2+"\"";
	}
	
	/**
	 * Parses an "F' I\"" label back to cm. The digits just before the closing quote are inches,
	 * and the first digit run is feet. Total inches times 2.54 is rounded, so "5' 7\"" gives
	 * round(170.18) = 170, and 8' 0" gives 244. Text without a trailing inch mark makes group()
	 * throw and returns 0.
	 */
	public static int feetToCm(String feet) {
		int result = 0;
		
    	Pattern intsOnly = Pattern.compile("[0-9]+\"$");
        Matcher makeMatch = intsOnly.matcher(feet);
        makeMatch.find();
        try {
        	String dFvalue = makeMatch.group();
        	dFvalue = dFvalue.substring(0, dFvalue.length()-1);
        	
        	intsOnly = Pattern.compile("\\d+");
        	makeMatch = intsOnly.matcher(feet);
            makeMatch.find();
            String dIvalue = makeMatch.group();

            result = (int) Math.round((double)((Integer.parseInt(dIvalue) * 12) + Integer.parseInt(dFvalue)) * 2.54);
            
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
        
		return result;

	}
	
	/**
	 * Builds one dialog from height_picker for both fields: a value wheel and a two-item unit
	 * wheel whose index matches type, 0 for cm or kg and 1 for feet or lbs. view must be the
	 * height or weight field, and it selects the branch. unitView is the label that receives the
	 * chosen unit name.
	 */
	public void showNumberPicker(View view, final View unitView, String value, int type) {
		
		final Dialog pickerDialog = new Dialog(this, R.style.CustomDialogTheme);
		pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // The index order must agree with type and with the label comparisons in onCreate and
        // updateProfile: 0 metric, 1 imperial.
        final String[] unitNames = new String[2];
		AbstractWheelTextAdapter valueAdapter;
        
		if(view == height)
		{			
			unitNames[0] = getString(R.string.register_height_cm);
			unitNames[1] = getString(R.string.register_height_ft);
			
			pickerDialog.setContentView(R.layout.height_picker);
		    
			final AbstractWheel valueField = (AbstractWheel) pickerDialog.findViewById(R.id.select_value_field);
			final AbstractWheel unitField = (AbstractWheel) pickerDialog.findViewById(R.id.select_unit_field);
			
			if(type == 0)
			{
				valueAdapter = new ArrayWheelAdapter<Integer>(InputUserData.this, cmValue ); 
			}
			else
			{
				valueAdapter = new ArrayWheelAdapter<String>(InputUserData.this, feetValue ); 
			}
			valueAdapter.setItemResource(R.layout.wheel_text_centered);
			valueAdapter.setItemTextResource(R.id.text);
			valueField.setViewAdapter(valueAdapter);
			
			final ArrayWheelAdapter<String> unitAdapter = new ArrayWheelAdapter<String>(InputUserData.this, unitNames ); 
			unitAdapter.setItemResource(R.layout.wheel_text_centered);
			unitAdapter.setItemTextResource(R.id.text);
			unitField.setViewAdapter(unitAdapter);

			// Set before the listener is attached, so the first unit change is measured against
			// the list just installed.
			currentHeightType = type;
			if(type == 0)
			{
				try{
					// Empty or non-numeric text falls to the catch, which selects DEFAULT_HEIGHT,
					// 160 cm at index 70.
					valueField.setCurrentItem( Arrays.asList(cmValue).indexOf(Integer.parseInt(value)));
				}catch(Exception e) {
					valueField.setCurrentItem( Arrays.asList(cmValue).indexOf(Integer.parseInt(DEFAULT_HEIGHT)));
				}
			}
			else
			{
				try{
					// In feet mode the stored text is looked up as a label, so it must equal a
					// feetValue entry exactly, such as "5' 7\"".
					valueField.setCurrentItem( Arrays.asList(feetValue).indexOf(value));
				}catch(Exception e) {
					valueField.setCurrentItem( Arrays.asList(cmValue).indexOf(Integer.parseInt(DEFAULT_HEIGHT)));
				}
			}
			unitField.setCurrentItem( type );
			
			unitField.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(AbstractWheel wheel) {
					scrolling = true;
				}
				
				@Override
				public void onScrollingFinished(AbstractWheel wheel) {
					scrolling = false;
					// Passes the value wheel's current text, still in the previous unit, so the
					// update method can convert it.
					updateValueForHeightUnit(valueField, unitField.getCurrentItem(), ""+((AbstractWheelTextAdapter) valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()) );
				}
			});
			
			Button confirmBtn = (Button)pickerDialog.findViewById(R.id.countryCodeBtn);
        	// Writes back the texts as shown, so the fields hold whatever unit was last picked;
        	// updateProfile converts them when sending.
        	confirmBtn.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
					((TextView)view).setText( ""+((AbstractWheelTextAdapter) valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()) );
					((TextView)unitView).setText(  ""+unitAdapter.getItemText(unitField.getCurrentItem()) );
					pickerDialog.dismiss();
        		}
        	});
		}
		else if(view == weight)
		{			
			
			unitNames[0] = getString(R.string.register_weight_kg);
			unitNames[1] = getString(R.string.register_weight_lbs);

			pickerDialog.setContentView(R.layout.height_picker);
		    
			final AbstractWheel valueField = (AbstractWheel) pickerDialog.findViewById(R.id.select_value_field);
			final AbstractWheel unitField = (AbstractWheel) pickerDialog.findViewById(R.id.select_unit_field);
			
			if(type == 0)
			{
				valueAdapter = new ArrayWheelAdapter<Integer>(InputUserData.this, kgValue ); 
			}
			else
			{
				valueAdapter = new ArrayWheelAdapter<Integer>(InputUserData.this, lbsValue ); 
			}
			valueAdapter.setItemResource(R.layout.wheel_text_centered);
			valueAdapter.setItemTextResource(R.id.text);
			valueField.setViewAdapter(valueAdapter);
			
			final ArrayWheelAdapter<String> unitAdapter = new ArrayWheelAdapter<String>(InputUserData.this, unitNames ); 
			unitAdapter.setItemResource(R.layout.wheel_text_centered);
			unitAdapter.setItemTextResource(R.id.text);
			unitField.setViewAdapter(unitAdapter);
			
			// Empty text falls back to DEFAULT_WEIGHT, and decimals are truncated, so "56.7"
			// selects 56, which sits at index 26 in kgValue.
			int dIvalue = (int) Double.parseDouble((value.equals(""))?DEFAULT_WEIGHT:value );
			currentWeightType = type;
			
			try{
				if(type == 0)
				{
					valueField.setCurrentItem( Arrays.asList(kgValue).indexOf(dIvalue));
				}
				else
				{
					valueField.setCurrentItem( Arrays.asList(lbsValue).indexOf(dIvalue));
				}
			}catch(Exception e){
				valueField.setCurrentItem( Arrays.asList(lbsValue).indexOf(DEFAULT_WEIGHT));
			}

			unitField.setCurrentItem( type );
			
			unitField.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(AbstractWheel wheel) {
					scrolling = true;
				}
				
				@Override
				public void onScrollingFinished(AbstractWheel wheel) {
					scrolling = false;
					udpateValueForWeightUnit(valueField, unitField.getCurrentItem(), ""+((AbstractWheelTextAdapter) valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()) );
				}
			});
			
			Button confirmBtn = (Button)pickerDialog.findViewById(R.id.countryCodeBtn);
        	confirmBtn.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
					((TextView)view).setText( ""+((AbstractWheelTextAdapter) valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()) );
					((TextView)unitView).setText(  ""+unitAdapter.getItemText(unitField.getCurrentItem()) );
					pickerDialog.dismiss();
        		}
        	});
		}
        
        // Wired for either branch; it only closes the dialog, so the fields keep their earlier
        // text.
        Button cancelBtn = (Button) pickerDialog.findViewById(R.id.button2);
        cancelBtn.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
				pickerDialog.dismiss();
    		}
    	});
        
    	pickerDialog.show();
    }
	
	/**
	 * Shows the loading dialog and registers the result callbacks, then adds the converted
	 * parameters and calls upload.
	 */
	private void updateProfile()
    {
    	loadingProgressDialog.show();
    	
        UploadFileAPIController uploader = new UploadFileAPIController(GsonConstant.DOMAIN + "updateUserProfile.do");
                
        uploader.setUploadFileAPIDataResponeInterface( new UploadFileAPIDataResponeInterface()
        {
			
			@Override
			public void onResponse(String response)
			{
				LogUtil.i("inputUserData", "inputUserData "+response);
				
				Gson gson = new Gson();
				UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
				
        		if (loadingProgressDialog != null) {
        			loadingProgressDialog.hide();
        		}
				
				// Success needs both an error code of 0 and a result of 1; anything else shows the
				// server's error message and stays on this screen.
				if ( updateResponse.getErrorCode()==0 && updateResponse.getResult()==1 ){
					Toast.makeText(InputUserData.this, R.string.updated, Toast.LENGTH_SHORT).show(); 
					
					// save data to pref
					PE.putString("username", userName.getText().toString() );
					// Unit keys come from the labels: the exact cm name stores "cm" and any other
					// text "feet"; likewise "kg" or "lbs" below.
					PE.putString("userHeightUnit", heightUnit.getText().toString().equals(InputUserData.this.getString(R.string.register_height_cm)) ? "cm" : "feet");
					PE.putString("userWeightUnit", weightUnit.getText().toString().equals(InputUserData.this.getString(R.string.register_weight_kg)) ? "kg" : "lbs");
					PE.commit();
					MyUtilities.updateWristbandData(context);	// update health profile data of wrist band
					login.SaveLoginStatus(context, true);

					CGAConstant.setCountlyAndEvent("Registration", "button_press", "Registration_Complete", context);
					// Opens wristband setup with IS_REGISTER set, unlike the skip path, which
					// sends no extra; CLEAR_TOP and finish take this screen off the stack.
					Intent myIntent = new Intent(InputUserData.this, WristbandSetupActivity.class);
					myIntent.putExtra("IS_REGISTER", true);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
					finish();
				} else {
					Toast.makeText(InputUserData.this, updateResponse.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();
					Log.e("errorMsg", updateResponse.getErrorMessage().toString() );
				}

			}
			
			@Override
			public void onErrorResponse(Exception error)
			{
        		// On a transport failure, it hides the dialog and shows a generic server error;
        		// nothing is saved, and save can be tapped again.
        		if (loadingProgressDialog != null) {
        			loadingProgressDialog.hide();
        		}
        		Toast.makeText(InputUserData.this, R.string.server_error, Toast.LENGTH_SHORT).show();
			}
			
        });
        // weight and height are sent in kg and cm
        String weightStr;
        // Imperial entries are converted here: "150" lbs becomes "68", and "5' 7\"" becomes "170".
        if(weightUnit.getText().toString().equals(getString(R.string.register_weight_kg)))
        	weightStr = weight.getText().toString();
        else
        	weightStr = "" + String.format("%s", lbsToKg(weight.getText().toString ()));
        
        System.out.println("weight: "+weightStr);
        
        
        String heightStr;
        if(heightUnit.getText().toString().equals(getString(R.string.register_height_cm)))
        	heightStr = height.getText().toString();
        else
        	heightStr = "" + feetToCm(height.getText().toString());
        
        uploader.addParam("weight", weightStr );
        uploader.addParam("height", heightStr );
        // Sent as the field shows it; onDateSet writes year-month-day with no zero padding, such
        // as 1990-3-5.
        uploader.addParam("birthday", dob.getText().toString() );
        uploader.addParam("userName", userName.getText().toString() );
         
        Log.d("userID", settings.getString("userId", ""));
        // Both are read from the same preferences, with empty strings when a key is absent.
        ApplicationController.userID = settings.getString("userId", "");
        ApplicationController.userSession = settings.getString("session", "");
		
        
		int selectedId = gender.getCheckedRadioButtonId();
		// Sends the tag of the checked radio button; validate has already rejected the case where
		// none is checked.
		uploader.addParam("gender", ((RadioButton)gender.findViewById(selectedId)).getTag().toString() );

        uploader.upload(this);
    }
	
	/**
	 * Checks the fields in order and stops at the first failure, showing only that message. The
	 * name must be 1 to 8 characters, height, weight and birthday must be non-empty, and a gender
	 * must be checked (-1 means none).
	 */
	private Boolean validate() {
		Boolean valid = true;

		if (userName.getText().length() == 0) {
			valid = false;
			Toast.makeText(this, R.string.register_please_enter_name,
					Toast.LENGTH_SHORT).show();
		} else if (userName.getText().length() >= 9) {
			valid = false;
			Toast.makeText(this, R.string.register_please_enter_name_length,
					Toast.LENGTH_SHORT).show();
		}

		else if (height.getText().toString().length() == 0) {
			valid = false;
			Toast.makeText(this, R.string.register_height_empty,
					Toast.LENGTH_SHORT).show();
		}
		else if (weight.getText().toString().length() == 0) {
			valid = false;
			Toast.makeText(this, R.string.register_weight_empty,
					Toast.LENGTH_SHORT).show();
		}

		else if (dob.getText().toString().length() == 0) {
			valid = false;
			Toast.makeText(this, R.string.register_dob_empty,
					Toast.LENGTH_SHORT).show();
		}

		else if (gender.getCheckedRadioButtonId() == -1) {
			valid = false;
			Toast.makeText(this, R.string.register_gender_empty,
					Toast.LENGTH_SHORT).show();
		}

		return valid;

	}
	
	/**
	 * Fallbacks used when a picker opens on an empty or unparseable field: 160 cm and 56 kg.
	 */
	private static String DEFAULT_HEIGHT = "160";
	private static String DEFAULT_WEIGHT = "56";
	
	
	String[] arrFloatValue;
	String[] arrValue;
	
	/**
	 * The value lists are consecutive integers, so an entry's index is its value minus the first
	 * one; for example, 170 cm is at index 80.
	 */
	Integer[] cmValue;	// 90 - 245
	String[] feetValue;	// 3' - 8'
	Integer[] kgValue;	// 30 - 455kg
	/**
	 * The pound range is the kilogram range converted: 30 kg gives 66 lbs and 455 kg gives 1003,
	 * and both ends round back to the same kg.
	 */
	Integer[] lbsValue;	// 66 - 1003
	
	/**
	 * Preferences under login.SHARE_PREF_KEY; PE is their editor and stores the name and unit
	 * choices after a successful update.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor PE;
	int min = 0; 
	int max = 299;
	int currentType = -1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		context =this;

		// The loading dialog is created showing, given the custom layout, then hidden at once, so
		// updateProfile only needs show().
		loadingProgressDialog = ProgressDialog.show(this,null, null);
		loadingProgressDialog.setContentView(R.layout.progress_dialog);
		loadingProgressDialog.setIndeterminate(true);
		loadingProgressDialog.hide();
        
		settings = getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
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
		int cmIndex = 0;
		for (int i = 90; i < 246; i++) {
			cmValue[cmIndex] = i;
			cmIndex++;
		}
		
		feetValue = new String[61];
		int inchIndex = 0;
		int feetIndex = 3;
		// Inches count 0 to 11 and roll into the next foot, so index i is (feet - 3) * 12 +
		// inches; the 61 entries end at 8' 0".
		for (int i = 0; i < 61; i++) {
			feetValue[i] = feetIndex+"' "+inchIndex+"\"";
			inchIndex++;
			
			if (inchIndex > 11) {
				inchIndex = 0;
				feetIndex++;
			}
		}

		kgValue = new Integer[426];
		int kgIndex = 30;
		for (int i = 0; i < 426; i++) {
			kgValue[i] = kgIndex++;
		}

		lbsValue = new Integer[938];
		int lbsIndex = 66;
		for (int i = 0; i < 938; i++) {
			lbsValue[i] = lbsIndex++;
		}

		arrFloatValue = new String[10];
		for (int i = 0; i < 10; i++) {
			arrFloatValue[i] = "." + i;
		}

		// One listener serves all five clickable views and branches on which view was tapped.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (v == skipBtn) {
										
					// Skip opens wristband setup without saving anything and without the
					// IS_REGISTER extra.
					Intent myIntent = new Intent(InputUserData.this, WristbandSetupActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	startActivity(myIntent);
		        	finish();
				} else if (v == saveBtn) {

					if (validate()) {
						
						// With no connection, a dialog offers Wi-Fi settings and returns without
						// sending; save must be tapped again afterwards.
						if (!Register.hasInternetConnected(InputUserData.this)) {
							Log.d("internet", "no internet connection");
		
							// prompt to ask for wifi setting
							AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
									InputUserData.this);
							MyAlertDialog.setTitle(R.string.no_internet);
							DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));

								}
							};
							MyAlertDialog
									.setPositiveButton(R.string.wifi_setting, OkClick);
							MyAlertDialog.setNegativeButton(R.string.cancel, null);
							MyAlertDialog.show();
							
							return;
						}
						
						updateProfile();
					}
				
				} else if (v == dob) {

			        // The picker starts from the current birthday text; DatePicker months are
			        // zero-based, hence month + 1.
			        DialogFragment dateFragment = new DatePickerFragment(dob.getText().toString()) {
			            
			            @Override
			            public void onDateSet(DatePicker view, int year,
			                    int month, int day) {
			        		dob.setText( year+"-"+(month+1)+"-"+day);
			            }
			        };
			        dateFragment.show(getFragmentManager(), "datePicker");

				} else if (v == height) {

					int type = 0;
					String value = "";

					try {
						value = height.getText().toString();

						// The unit is read back from the label text: only the exact cm name means
						// type 0, and anything else is treated as feet.
						if (heightUnit
								.getText()
								.toString()
								.compareTo(
										getString(R.string.register_height_cm)) == 0) {
							type = 0;
						} else {
							type = 1;
						}

					} catch (Exception e) {

					}

					showNumberPicker(v, heightUnit, value,
							type);

				} else if (v == weight) {

					int type = 0;
					String value = "";

					try {
						value = weight.getText().toString();

						// Same rule for weight: only the exact kg name means type 0, and anything
						// else is treated as pounds.
						if (weightUnit
								.getText()
								.toString()
								.compareTo(
										getString(R.string.register_weight_kg)) == 0) {
							type = 0;
						} else {
							type = 1;
						}

					} catch (Exception e) {

					}

					showNumberPicker(v, weightUnit,
							value, type);
				}
			}

		};

		height.setOnClickListener(listener);
		weight.setOnClickListener(listener);
		skipBtn.setOnClickListener(listener);
		saveBtn.setOnClickListener(listener);
		dob.setOnClickListener(listener);

		setDefaultValue();
    }
	
	private void setDefaultValue()
    {
		// Female is pre-checked, so a gender is selected from the start.
		gender.check(R.id.radio_female);
    }
	
	@Override
    protected void onStart()
    {
        super.onStart();
        // Starts the Countly session and records the screen event, then starts Google Analytics
        // tracking and sends an app view named Registration_Personal_Info; onStop ends both.
        Countly.sharedInstance().onStart();
		Countly.sharedInstance().recordEvent("Registration_Personal_Info");
		
		// Google Analytics
		EasyTracker.getInstance(this).activityStart(this);
		
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Registration_Personal_Info");
		easyTracker.send(MapBuilder.createAppView().build());
    }
	
	 @Override
	public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
        
        // Google Analytics
        EasyTracker.getInstance(this).activityStop(this);
    }
	 
	 
	/**
	 * Because super is not called, back has no effect, so the screen is left only by skip or by a
	 * successful save.
	 */
	@Override
	public void onBackPressed() {
		// back navigation is disabled on this screen
	}

}
