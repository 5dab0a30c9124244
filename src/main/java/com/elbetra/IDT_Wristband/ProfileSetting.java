/*
 * A fragment screen for editing and saving the user's profile: name, birthday, height, weight,
 * gender and photo. Stored values are read from shared preferences in onCreateView and shown in
 * the user's preferred units. Height and weight are changed in wheel dialogs that convert the
 * shown value when the unit wheel moves. A new photo comes from the camera or the gallery and then
 * goes through an external crop activity. updateProfile converts height back to cm and weight to
 * kg, uploads them, and writes them to the same preferences only after the server reports success.
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.miun.app.BaseFragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.WristbandSDK.WristbandDialog;
import com.elbetra.model.UpdateResponse;
import com.elbetra.tool.NetworkManager;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.api.Countly;

/**
 * The unit fields below use 0 for metric (cm, kg) and 1 for imperial (feet and inches, lbs). The
 * wheel arrays are rebuilt in onCreateView, so the pickers and converters need that method to have
 * run first.
 */
public class ProfileSetting extends BaseFragment
{
	private ImageView camera;
	private DialogFragment dateFragment;
	private ImageView profilePic;
	private TextView psName;
	private TextView psDOB;
	private EditText etvName;
	private TextView psWeight;
	private TextView psHeight;
	private TextView psTel;
	private TextView psEmail;
	private RadioGroup psGender;
	private TextView psWeightUnit;
	private TextView psHeightUnit;
	private WalkingSdkManager mgr;
	private SharedPreferences sharedPref;
	private ImageView resetBtn;
	/**
	 * This is the file the camera writes to. The capture result brings no data back, so this field
	 * is the only way to find the photo afterwards.
	 */
	private Uri fileUri;
	private final int SELECT_PHOTO = 1;
	/**
	 * These request codes keep the three activity results apart in onActivityResult. SELECT_PHOTO
	 * and MEDIA_TYPE_IMAGE share the value 1, but they are compared in different places.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int CROP_RESULT	= 3;
    

	
	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		// The fragment may be recreated while the camera app is in front. The URI is restored here
		// so the capture result can still find its file.
		if (instance != null) {
			fileUri = instance.getParcelable("fileUri");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}
	
	/**
	 * Sends the chosen image to the first activity that answers the generic crop action. The
	 * activity is asked for a 300 by 300 square bitmap returned in the result extras. The result
	 * comes back to onActivityResult under CROP_RESULT.
	 */
	public void cropImage(Uri imageUri ){
		System.out.println("crop image function");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		// The query uses an intent that has only a type, so the size of the list tells whether any
		// crop activity exists. If none exists, the user gets a toast and the photo is never
		// shown.
		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities( intent, 0 );
		int size = list.size();
		if (size == 0) {
	        Toast.makeText(getActivity(), R.string.noImageCropApp, Toast.LENGTH_SHORT).show();
	        
	    } else {
	    	System.out.println("crop image set intent and size = "+size);
	        intent.setData(imageUri);

	        intent.putExtra("outputX", 300);
	        intent.putExtra("outputY", 300);
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("scale", true);
	        // With return-data set, the cropped bitmap comes back in the "data" extra rather than
	        // as a file. The CROP_RESULT branch reads it from there.
	        intent.putExtra("return-data", true);
            // Pick the first shown intent
            if (size >= 1) {            	
            	System.out.println("crop image size==1");
            	Intent i = new Intent(intent); 
            	ResolveInfo res	= list.get(0);
            
            	// Setting an explicit component means Android does not show a chooser. Whichever
            	// crop app was resolved first is used.
            	i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            	             
            	startActivityForResult(i, CROP_RESULT);
            } 
            else {
            	System.out.println("crop image size==0");
            }	 
	    }
		
	}
	/**
	 * Decodes the image at half size in each dimension, then rotates it upright using its EXIF
	 * orientation before putting it in the profile view. Any I/O failure is only printed, and the
	 * view is left unchanged.
	 */
	public void setImage(Uri imageUri) {
	    Bitmap selectedImage;
	    try {

	        // inSampleSize 2 means a 4000 by 3000 photo decodes as 2000 by 1500, which uses a
	        // quarter of the memory.
	        int sampleSize = 2;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = sampleSize;
	        selectedImage = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri), null, options);

	        // Get EXIF orientation
	        ExifInterface exif = new ExifInterface(imageUri.getPath());
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        Log.d("EXIF", "Exif: " + orientation);
	        Matrix matrix = new Matrix();
	        // The EXIF orientation values 6, 3 and 8 mean the stored pixels need 90, 180 and 270
	        // degree clockwise turns. Any other value keeps the identity matrix.
	        if (orientation == 6) {
	        	matrix.postRotate(90);
	        }
	        else if (orientation == 3) {
	        	matrix.postRotate(180);
	        }
	        else if (orientation == 8) {
	        	matrix.postRotate(270);
	        }
	        // The bitmap is redrawn through the matrix with filtering on. With the identity
	        // matrix, the result has the same size and orientation as the decoded image.
	        selectedImage = Bitmap.createBitmap(selectedImage, 0, 0, selectedImage.getWidth(), selectedImage.getHeight(), matrix, true); // rotating bitmap

	        profilePic.setImageBitmap(selectedImage);

	    } catch (FileNotFoundException e) {
	        e.printStackTrace();

	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ){
		super.onActivityResult(requestCode, resultCode, data);

       // Both picture sources end in the crop step. The upload flag is set before cropping, so the
       // next save sends whatever profilePic shows, even if the crop is cancelled.
       switch ( requestCode ) {

		   case SELECT_PHOTO:
			   if ( resultCode == Activity.RESULT_OK ) {
				   imageUploadFlag = 1;
				   cropImage(data.getData());
			   }
			   break;
		   case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			   if (resultCode == Activity.RESULT_OK) {

				   imageUploadFlag = 1;
				   // The camera result carries no URI of its own, so the saved fileUri is passed
				   // on instead.
				   cropImage(fileUri);
			   }

			   break;

		   case CROP_RESULT:
			   if ( resultCode == Activity.RESULT_OK ) {
				   Bundle extras = data.getExtras();
				   if ( extras != null ){
					   // This is the square bitmap asked for in cropImage. When updateProfile
					   // later finds the flag set, it reads this bitmap back from the view to
					   // upload it.
					   Bitmap bmp  = (Bitmap) extras.getParcelable( "data" );
					   profilePic.setImageBitmap(bmp);

				   }
			   }
			   break;


	 	}
	}
	
	
	
	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type){
	      // Returns null when the file could not be created, so callers must check for null before
	      // starting the camera.
	      File mediaFile = getOutputMediaFile(type);
	      return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type){
	    // Pictures go in a fixed subfolder of the shared public pictures directory. The file name
	    // is made unique to the second with a yyyyMMdd_HHmmss timestamp. Null comes back if the
	    // folder cannot be made or the type is neither image nor video.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "MyCameraApp");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("MyCameraApp", "failed to create directory");
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile = null;
	    
	    if (type == MEDIA_TYPE_IMAGE){
		        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		        		      "IMG_"+ timeStamp + ".jpg");
		    } else if(type == MEDIA_TYPE_VIDEO) {
		    	    mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		        		        "VID_"+ timeStamp + ".mp4");
		    } else {
		        return null;
	    } 
        
	    return mediaFile;
    }
	/**
	 * Set while the unit wheel is being dragged and cleared when it stops. Nothing else in the
	 * code shown reads it.
	 */
	private boolean scrolling = false;
	/**
	 * The ten suffixes ".0" to ".9".
	 */
	String [] arrFloatValue;
	/**
	 * Wheel contents built in onCreateView: cm 90 to 245, feet strings 3' 0" to 8' 0", kg 30 to
	 * 455, lbs 66 to 1003.
	 */
	Integer [] cmValue;
	String [] feetValue;
	Integer [] kgValue;
	Integer [] lbsValue;
	/**
	 * These hold the unit currently loaded in the open picker's value wheel, and -1 before
	 * onCreateView sets them. Comparing with them stops a scroll that lands on the same unit from
	 * converting the value again.
	 */
	int currentHeightType = -1;
	int currentWeightType = -1;
	
	/**
	 * Swaps the value wheel between cm and feet lists and moves it to the converted value.
	 * Example: 170 becomes "5' 6"", which sits at index (5-3)*12+6 = 30 in feetValue. Going back,
	 * 5' 6" becomes 168 cm, index 168-90 = 78.
	 */
	public void updateValueForHeightUnit(final AbstractWheel field, int type, String value){
		Log.d("valueadapter height", "type:"+type+" value:"+value);
		if(currentHeightType!=type){
			AbstractWheelTextAdapter cmAdapter2;
			if(type==0){
				cmAdapter2 = new ArrayWheelAdapter<Integer>(getActivity(),cmValue);
			}
			else{
				cmAdapter2 = new ArrayWheelAdapter<String>(getActivity(),feetValue);
			}
			cmAdapter2.setItemResource(R.layout.wheel_text_centered);
			cmAdapter2.setItemTextResource(R.id.text);
			field.setViewAdapter(cmAdapter2);
			if(type==0){
				int cm = feetToCm(value);
				System.out.println("value: "+value+" cm: "+cm);
				field.setCurrentItem(Arrays.asList(cmValue).indexOf(cm));
			}else{
				String feet = value;
				// The parse fails when value is already a feet string. The raw string is then
				// looked up as it is.
				try{
					feet = cmToFeet(Integer.parseInt(value));
				}catch(Exception e){}
				System.out.println("value: "+value+" feet: "+feet);
				field.setCurrentItem(Arrays.asList(feetValue).indexOf(feet));
			}
			currentHeightType = type;
		}
	}
	/**
	 * Works like the height version, using integer pounds and kilograms. Example: 70 kg becomes
	 * "154", which is index 154-66 = 88 in lbsValue. 154 lbs becomes "70", which is index 70-30 =
	 * 40 in kgValue.
	 */
	public void udpateValueForWeightUnit(final AbstractWheel field, int type, String value){
		Log.d("valueadapter weight", "type:"+type+" value:"+value);
		if(currentWeightType!=type){
			AbstractWheelTextAdapter kgAdapter2;
			if(type==0){
				kgAdapter2 = new ArrayWheelAdapter<Integer>(getActivity(),kgValue);
			}
			else{
				kgAdapter2 = new ArrayWheelAdapter<Integer>(getActivity(),lbsValue);
			}
			kgAdapter2.setItemResource(R.layout.wheel_text_centered);
			kgAdapter2.setItemTextResource(R.id.text);
			field.setViewAdapter(kgAdapter2);
			String resValue;
			if(type==0){
				resValue = lbsToKg(value);
				field.setCurrentItem(Arrays.asList(kgValue).indexOf(Integer.parseInt(resValue)));
			}else{
				resValue = kgToLbs(value);
				field.setCurrentItem(Arrays.asList(lbsValue).indexOf(Integer.parseInt(resValue)));
			}
		}
		// Set outside the if, so it also holds when the unit has not changed. The result is the
		// same as setting it inside.
		currentWeightType = type;
	}

	/**
	 * Accepts decimals such as "69.85", because the stored weight may have two places. It returns
	 * "0" for anything that cannot be parsed, including an empty string.
	 */
	public static String kgToLbs(String kg){
		long lbs = 0;
		try{
			double tmpLbs = Double.parseDouble(kg);
			// Rounded to the nearest pound, so 69.85 * 2.2046 = 153.99 gives 154.
			lbs = Math.round(tmpLbs*2.2046);
			System.out.println("kg: "+kg+" lbs: "+lbs);
		}
		catch(Exception e){}
		
		return ""+lbs;
	}
	/**
	 * Parses a whole number only, so "154.5" or an empty string gives "0". Otherwise 154 / 2.2046
	 * = 69.85 rounds to 70.
	 */
	public static String lbsToKg(String lbs){
		long kg = 0;
		try{
			kg = Math.round(Integer.parseInt(lbs)/2.2046);
		}catch(Exception e){}
		
		return ""+kg;
	}
	
	/**
	 * The result is in the same feet-and-inches format as the feetValue entries, so indexOf can
	 * find it when the inches fall in range.
	 */
	public static String cmToFeet(int cm){
		// cm*50/127 gives whole inches by integer division, since one inch is 2.54 cm (127/50). For
		// example, 170 cm gives 8500/127 = 66 inches, shown as 5' 6". Fractions are dropped at each
		// step.
		int tmp1 = ((cm*50/127)/12);
		int tmp2 = ((cm*50/127)%12);
		String dfValue = tmp1+"."+tmp2;
		System.out.println("tmp1: "+tmp1+" tmp2: "+tmp2);
		return tmp1+"' "+tmp2+"\"";
	}
	/**
	 * Reads feet and inches out of a string such as "5' 6"". Input with no digits just before a
	 * closing double quote makes group() throw IllegalStateException.
	 */
	public static int feetToCm(String feet){
		// The first match is the inches: the digits right before the trailing quote, with the
		// quote cut off below.
		Pattern intsOnly = Pattern.compile("[0-9]+\"$");
        Matcher makeMatch = intsOnly.matcher(feet);
        makeMatch.find();
        String dFvalue = makeMatch.group();
        dFvalue = dFvalue.substring(0, dFvalue.length()-1);
        // The first run of digits in the whole string is the feet figure.
        intsOnly = Pattern.compile("\\d+");
        makeMatch = intsOnly.matcher(feet);
        makeMatch.find();
        String dIvalue = makeMatch.group();
        // Inches times 2.54, rounded up. For example, 5' 6" is 66 * 127 / 50 = 167.64, giving 168.
        // So 170 cm converted to feet and back gives 168.
        return (int)Math.ceil(((Integer.parseInt(dIvalue)*12+Integer.parseInt(dFvalue))*127/50.0));
	}
	
	
	/**
	 * Opens a wheel dialog for height or weight, chosen by which view was clicked. The dialog
	 * starts on the given value in the unit given by type. OK writes the chosen value and unit
	 * label back into view and unitView.
	 */
	public void showNumberPicker(final View view, final View unitView, String value, int type){
		final Dialog d2 = new Dialog(getActivity(), R.style.CustomDialogTheme);
		d2.requestWindowFeature(Window.FEATURE_NO_TITLE);

		String arr[] = new String[2];
		// The views are compared by identity. Height and weight share the same layout and differ
		// only in their lists and unit labels.
		if(view==psHeight){
			arr[0] = getString(R.string.register_height_cm);
			arr[1] = getString(R.string.register_height_ft);
			d2.setContentView(R.layout.height_picker);
			final AbstractWheel valueField = (AbstractWheel)d2.findViewById(R.id.select_value_field);
			final AbstractWheel unitField = (AbstractWheel)d2.findViewById(R.id.select_unit_field);
			AbstractWheelTextAdapter valueAdapter;
			if(type==0)
			valueAdapter = new ArrayWheelAdapter<Integer>(getActivity(),cmValue);
			else
			valueAdapter = new ArrayWheelAdapter<String>(getActivity(),feetValue);
			valueAdapter.setItemResource(R.layout.wheel_text_centered);
			valueAdapter.setItemTextResource(R.id.text);
			valueField.setViewAdapter(valueAdapter);
			// set unit picker
			final ArrayWheelAdapter<String> unitAdapter = new ArrayWheelAdapter<String>(getActivity(),arr);
			unitAdapter.setItemResource(R.layout.wheel_text_centered);
			unitAdapter.setItemTextResource(R.id.text);
			unitField.setViewAdapter(unitAdapter);
			// default set value and default unit
			if(type==0){
				try{
				// If the value is not an integer, the parse fails and the wheel starts at 90 cm.
				valueField.setCurrentItem(Arrays.asList(cmValue).indexOf(Integer.parseInt(value)));
				}catch(Exception e){
					valueField.setCurrentItem(0);
				}
			}else{
				try{
					valueField.setCurrentItem(Arrays.asList(feetValue).indexOf(value));
				}catch(Exception e){
					valueField.setCurrentItem(0);
				}
			}
			// arr holds the metric label at 0 and the imperial label at 1, so type picks the
			// matching unit item directly.
			unitField.setCurrentItem(type);
			currentHeightType = type;
			unitField.addScrollingListener(new OnWheelScrollListener(){

				@Override
				public void onScrollingStarted(final AbstractWheel wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(final AbstractWheel wheel) {
					scrolling = false;
					// When the unit wheel stops, the text of the item on the value wheel is passed
					// for conversion into the newly chosen unit.
					updateValueForHeightUnit(valueField,unitField.getCurrentItem(),""+((AbstractWheelTextAdapter)valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()));
				}
			});
			// The button with this id acts as OK. It copies the text on both wheels into the
			// fields, so later code finds the units by comparing label text.
			Button b1 = (Button)d2.findViewById(R.id.countryCodeBtn);
			b1.setOnClickListener(new OnClickListener(){

				
				@Override
				public void onClick(View v) {
					((TextView) view).setText(""+((AbstractWheelTextAdapter)valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()));
					((TextView) unitView).setText(""+unitAdapter.getItemText(unitField.getCurrentItem()));
					d2.dismiss();
				}
			});
		}else if(view==psWeight){
			arr[0] = getString(R.string.register_weight_kg);
			arr[1] = getString(R.string.register_weight_lbs);
			d2.setContentView(R.layout.height_picker);
			final AbstractWheel valueField = (AbstractWheel)d2.findViewById(R.id.select_value_field);
			final AbstractWheel unitField = (AbstractWheel)d2.findViewById(R.id.select_unit_field);
			AbstractWheelTextAdapter valueAdapter;
			if(type==0)
			valueAdapter = new ArrayWheelAdapter<Integer>(getActivity(),kgValue);
			else
			valueAdapter = new ArrayWheelAdapter<Integer>(getActivity(),lbsValue);
			valueAdapter.setItemResource(R.layout.wheel_text_centered);
			valueAdapter.setItemTextResource(R.id.text);
			valueField.setViewAdapter(valueAdapter);
			// set unit picker
			final ArrayWheelAdapter<String> unitAdapter = new ArrayWheelAdapter<String>(getActivity(),arr);
			unitAdapter.setItemResource(R.layout.wheel_text_centered);
			unitAdapter.setItemTextResource(R.id.text);
			unitField.setViewAdapter(unitAdapter);
			// An empty field counts as 0. Decimals are cut down, so "69.85" looks for 69 on the kg
			// wheel.
			int dIvalue = (int)Double.parseDouble(value.equals("")?"0.0":value);
			try{
				if(type==0)
				valueField.setCurrentItem(Arrays.asList(kgValue).indexOf(dIvalue));
				else
				valueField.setCurrentItem(Arrays.asList(lbsValue).indexOf(dIvalue));
			}catch(Exception e){
				valueField.setCurrentItem(0);
			}
			unitField.setCurrentItem(type);
			currentWeightType = type;
			unitField.addScrollingListener(new OnWheelScrollListener(){

				@Override
				public void onScrollingStarted(final AbstractWheel wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(final AbstractWheel wheel) {
					scrolling = false;
					udpateValueForWeightUnit(valueField,unitField.getCurrentItem(),""+((AbstractWheelTextAdapter)valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()));
				}
			});
			Button b1 = (Button)d2.findViewById(R.id.countryCodeBtn);
			b1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					((TextView) view).setText(""+((AbstractWheelTextAdapter)valueField.getViewAdapter()).getItemText(valueField.getCurrentItem()));
					((TextView) unitView).setText(""+unitAdapter.getItemText(unitField.getCurrentItem()));
					d2.dismiss();
				}
			});
		}
		

		// The second button only closes the dialog. The fields keep their previous text.
		Button b2 = (Button)d2.findViewById(R.id.button2);
		b2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				d2.dismiss();
			}
		});
		
		d2.show();
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs each time the view is made. It loads the wheel lists and fills the fields from the
		// preferences that updateProfile writes.
		mgr = WalkingSdkManager.getInstance(getActivity());
		
		DownloadImageController mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();
		Context context = getActivity();
		sharedPref = context.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		final View v = inflater.inflate(R.layout.profile_setting, container, false);
		if(getActivity() instanceof MainActivity){
			MainActivity act = (MainActivity)getActivity();
			act.hideActionBar();
		}
		
		resetBtn = (ImageView)v.findViewById(R.id.resetCamera);
		profilePic = (ImageView)v.findViewById(R.id.profileSettingProPic);
		camera = (ImageView)v.findViewById(R.id.camera);
		psName = (TextView)v.findViewById(R.id.profileSettingUName);
		etvName = (EditText)v.findViewById(R.id.etv_username);
		psDOB = (TextView)v.findViewById(R.id.etv_age);
		psHeight =(TextView)v.findViewById(R.id.etv_name);
		psWeight =(TextView)v.findViewById(R.id.etv_weight);
		psGender = (RadioGroup)v.findViewById(R.id.rg_gender);
		psWeightUnit = (TextView)v.findViewById(R.id.tv_unit_weight);
		psHeightUnit = (TextView)v.findViewById(R.id.tv_unit_height);
		psTel = (TextView)v.findViewById(R.id.profileSettingTel);
		
		// The 156 entries cover 90 to 245 cm.
		cmValue = new Integer[156];
		int k = 0;
		for(int i = 90;i<246;i++){
			cmValue[k++] = i;
		}
		
		// Every 12 entries move the feet on by one and reset the inches. Entry 60 is therefore
		// (3+5)' 0" = 8' 0".
		feetValue = new String[61];
		k = 0;
		int j = 3;
		for(int i =0;i<feetValue.length;i++){
			feetValue[i] = j+"' "+k+"\"";
			k++;
			if(k>11){
				j++;
				k=0;
			}
		}
		
		// The 426 entries cover 30 to 455.
		kgValue = new Integer[426];
		j = 30;
		for(int i =0;i<kgValue.length;i++){
			kgValue[i] = j;
			j++;
		}
		// The 938 entries cover 66 to 1003.
		lbsValue = new Integer[938];
		j = 66;
		for(int i =0;i<lbsValue.length;i++){
			lbsValue[i] = j;
			j++;
		}
		// set float picker
		arrFloatValue = new String[10];
		for(int i =0;i<arrFloatValue.length;i++){
			arrFloatValue[i] = "."+i;
		}
		
		
		// After confirmation, the default picture replaces the photo and the upload flag is set,
		// so the next save sends the default image as the icon.
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WristbandDialog.showDialog(getResources().getString(R.string.profile_reverse_title), getResources().getString(R.string.profile_reverse_main), getActivity(),
						new DialogInterface.OnClickListener() {
							@Override
				            public void onClick(DialogInterface dialog, int whichButton) {
								profilePic.setImageResource(R.drawable.default_profile);
								imageUploadFlag = 1;
		                    }
				        },
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	//do nothing
		                    }
				        },getResources().getString(R.string.confirm),getResources().getString(R.string.cancel),true);
				
			}
		});
		
		camera.setOnClickListener(new OnClickListener()	{
        	        @Override
        		public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Change_Photo", getActivity());
				// EXTRA_OUTPUT makes the camera write the full photo to fileUri. The result intent
				// then carries no image data.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        // create a file to save the image
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); 

				// If the storage folder could not be made, the tap does nothing.
				if (fileUri == null) {
					return;
				}
				        // set the image file name
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

			           // start the image capture Intent
				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		});
                
        profilePic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, SELECT_PHOTO);					
				}
			});
		
		
		psDOB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current text is passed to the date picker fragment. The subclass writes
					// the chosen date back into the field.
					DialogFragment dateFragment = new DatePickerFragment(psDOB.getText().toString()) {
						@Override
					    public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months start at 0, so 1 is added. The parts are not
						// zero-padded.
						psDOB.setText(year + "-" + (month+1) + "-" + day);
					    }
					};
					dateFragment.show(getFragmentManager(), "datePicker");
				}
		});

		
		etvName.setText(sharedPref.getString("username", ""));
		psName.setText(sharedPref.getString("username", ""));
		// The phone is shown as "+", then the area code, a space, and the number. Missing keys
		// leave empty parts.
		psTel.setText("+"+sharedPref.getString("areacode", "")+" "+sharedPref.getString("userPhone", ""));
		psDOB.setText(sharedPref.getString("birthday", ""));
		
		psHeight.setFocusable(false);
		// Stored height is always in cm. The unit key only decides the display, and any value
		// other than "cm" shows feet.
		String heightunit = sharedPref.getString("userHeightUnit", "cm");
		if(heightunit.equals("cm")){
			currentHeightType = 0;
			psHeightUnit.setText(getString(R.string.register_height_cm));
			psHeight.setText(sharedPref.getString("height", ""));
		}else{
			currentHeightType = 1;
			psHeightUnit.setText(getString(R.string.register_height_ft));
			// An empty or non-numeric stored height makes parseInt throw here when the display
			// unit is feet.
			psHeight.setText(cmToFeet(Integer.parseInt(sharedPref.getString("height", ""))));
		}
		
		// Stored weight is in kg, possibly with two decimals. The lbs display rounds it to a whole
		// pound.
		String weightunit = sharedPref.getString("userWeightUnit", "kg");
		if(weightunit.equals("kg")){
			currentWeightType = 0;
			psWeightUnit.setText(getString(R.string.register_weight_kg));
			psWeight.setText(sharedPref.getString("weight", ""));
		}else{
			currentWeightType = 1;
			psWeightUnit.setText(getString(R.string.register_weight_lbs));
			psWeight.setText(String.format("%s",kgToLbs(sharedPref.getString("weight", ""))));
		}
		System.out.println("unit: "+heightunit+" "+weightunit);
		psWeight.setFocusable(false);
		
		// Only "F" selects the female button. Any other value, including a missing one, checks the
		// other button, so a gender is always selected.
		if(sharedPref.getString("gender", "").equals("F")){
			
			psGender.check(R.id.radio_female);
		}
		else
			psGender.check(R.id.radio_email);
		

		psHeight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value = "";
				int type = 0;
				try{
					value = psHeight.getText().toString();
					// The unit is found by comparing the label text with the localized cm string.
					// Any other label is treated as feet.
					if(psHeightUnit.getText().toString().compareTo(getString(R.string.register_height_cm))==0)
						type=0;
					else
						type=1;
				}catch(Exception e){}
				showNumberPicker(v,psHeightUnit,value,type);
			}
		});
		
		psWeight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value = "";
				int type = 0;
				try{
					value = psWeight.getText().toString();
					if(psWeightUnit.getText().toString().compareTo(getString(R.string.register_weight_kg))==0)
						type=0;
					else
						type=1;

				}catch(Exception e){}
				showNumberPicker(v,psWeightUnit,value,type);
			}
		});
        
        // load image
        mDownloadImageController.LoadImage(sharedPref.getString("userIcon", ""), profilePic);
		
		// back btn
		ImageView backBtn = (ImageView)v.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The keyboard is hidden using the name field's window before the fragment is
				// popped, so it does not stay open over the previous screen.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etvName.getWindowToken(), 0);
				getActivity().getFragmentManager().popBackStack();
			}
		});

		
		
		RelativeLayout updateBtn = (RelativeLayout)v.findViewById(R.id.ll_update_profile_btn);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("ProfileSetting","update btn cliced");
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Change_Save", getActivity());
				updateProfile();
			}
		});
		
		RelativeLayout changePwBtn = (RelativeLayout)v.findViewById(R.id.changePW);
		changePwBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Change_Password_Save", getActivity());
				FragmentManager fm = getActivity().getFragmentManager();
				// This fragment is hidden rather than replaced, so its field contents are still
				// there when the back stack returns to it.
				fm.beginTransaction().hide(ProfileSetting.this)
				.add(R.id.main_fragment, new ChangePasswordFragment()).addToBackStack(null).commit();
			}
		});
		
		TextView logoutBtn = (TextView) v.findViewById(R.id.tv_logout);
		logoutBtn.setVisibility(View.VISIBLE);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Logout", getActivity());
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

				alert.setTitle("");
				alert.setMessage(getActivity().getString(R.string.login_confirm_logout));

				alert.setPositiveButton(getActivity().getString(R.string.community_comfirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Logging out happens only after the positive button is pressed. The
						// negative button just closes the alert.
						Logout.logout(getActivity(), "");
					}
				});

				alert.setNegativeButton(getActivity().getString(R.string.community_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

				alert.show();

			}
		});
		return v;
	}
	/**
	 * Set to 1 when a new or reset picture is in the view. It is cleared on each upload attempt,
	 * so the image is sent once.
	 */
	private int imageUploadFlag = 0;
	/**
	 * Validates the name, then uploads name, weight in kg, height in cm, birthday and gender as
	 * form parameters. The preferences are updated in the callback only when the server succeeds.
	 */
	public void updateProfile(){
		// Names must be 1 to 8 characters. Without a connection, nothing happens and no message is
		// shown.
		if(etvName.length() == 0){
			Toast.makeText(getActivity(), R.string.profile_name_empty, Toast.LENGTH_SHORT).show();
		}	else if (etvName.length() >= 9){
			Toast.makeText(getActivity(), R.string.register_please_enter_name_length, Toast.LENGTH_SHORT).show();
		}	else if(NetworkManager.checkInternetConnected(getActivity())){
			((MainActivity) getActivity()).showLoadingHUD();
			// The callback is attached before the parameters are added and before upload starts,
			// so it is in place when the response arrives.
			UploadFileAPIController up = new UploadFileAPIController( GsonConstant.DOMAIN + "updateUserProfile.do");
			up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {				
				@Override
				public void onResponse(String response) {
					if(response != null){
						Gson gson = new Gson();
						// Success needs both errorCode 0 and result 1. A null response does
						// nothing, and the loading overlay stays up.
						UpdateResponse j = gson.fromJson(response, UpdateResponse.class);
						if(j.getErrorCode() == 0 && j.getResult() == 1){
							
							Toast.makeText(getActivity(), R.string.updated, Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor PE = sharedPref.edit();
							// The unit labels are turned back into the "cm"/"feet" and "kg"/"lbs"
							// keys that onCreateView reads.
							PE.putString("userHeightUnit", psHeightUnit.getText().toString().equals(getString(R.string.register_height_cm))? "cm" : "feet");
							PE.putString("userWeightUnit", psWeightUnit.getText().toString().equals(getString(R.string.register_weight_kg))? "kg" : "lbs");
							
							String weightStr;
							if(psWeightUnit.getText().toString().equals(getString(R.string.register_weight_kg))){
								weightStr = psWeight.getText().toString();
							}else{
								// This repeats the conversion done for the request, so the stored
								// weight matches what was sent, for example "69.85" for 154 lbs.
								weightStr = ""+String.format(Locale.US, "%.2f",Integer.parseInt(psWeight.getText().toString())/2.2046);
								System.out.println("weightStr: "+weightStr);
							}
							
							System.out.println("weight: "+weightStr);
							String heightStr;
							if(psHeightUnit.getText().toString().equals(getString(R.string.register_height_cm))){
								heightStr = psHeight.getText().toString();
							}else{
								heightStr = ""+feetToCm(psHeight.getText().toString());
							}
							
							PE.putString("weight", weightStr);
							PE.putString("height", heightStr);
							PE.putString("username", etvName.getText().toString());
							PE.putString("birthday", psDOB.getText().toString());
							// The gender value is the tag of the checked radio button.
							// onCreateView always checks one, so the lookup finds a button.
							PE.putString("gender", ((RadioButton)psGender.findViewById(psGender.getCheckedRadioButtonId())).getTag().toString());
							PE.commit();
							
                            // The screen closes only after a successful save.
                            getActivity().getFragmentManager().popBackStack();
                            ((MainActivity) getActivity()).hideLoadingHUD();
						}	else{
							// Only error -114 shows the server's message. Other failures just
							// remove the loading overlay.
							if(j.getErrorCode() == -114)
								Toast.makeText(getActivity(), j.errorMessage, Toast.LENGTH_SHORT).show();
							((MainActivity) getActivity()).hideLoadingHUD();
						}
					}
				}

				@Override
				public void onErrorResponse(Exception error) {
					// The overlay is hidden only when the host is a MainActivity. The error toast
					// is shown either way.
					if (getActivity() instanceof MainActivity) {
						MainActivity act = (MainActivity) getActivity();
						act.hideLoadingHUD();
					}
					Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
					
					Log.d("ProfileSetting","on error response");
				}
			});
			String weightStr;
			if(psWeightUnit.getText().toString().equals(getString(R.string.register_weight_kg))){
				weightStr = psWeight.getText().toString();
			}else{
				// Pounds become kg with two decimals, so 154 becomes 154 / 2.2046 = 69.85.
				// String.format uses Locale.US, so the decimal separator is always a dot.
				weightStr = ""+String.format(Locale.US, "%.2f",Integer.parseInt(psWeight.getText().toString())/2.2046);
				System.out.println("weightStr: "+weightStr);
			}
			
			System.out.println("weight: "+weightStr);
			String heightStr;
			if(psHeightUnit.getText().toString().equals(getString(R.string.register_height_cm))){
				heightStr = psHeight.getText().toString();
			}else{
				// In feet mode, the text must be in the picker's feet-and-inches format for
				// feetToCm to parse it.
				heightStr = ""+feetToCm(psHeight.getText().toString());
			}
				
			System.out.println("etvName: "+etvName.getText().toString());
			
			up.addParam("userName", etvName.getText().toString());
			up.addParam("weight", weightStr);
			up.addParam("height", heightStr);
			up.addParam("birthday",psDOB.getText().toString());
			int selectedId = psGender.getCheckedRadioButtonId();
			up.addParam("gender", ((RadioButton)psGender.findViewById(selectedId)).getTag().toString());
			
			// The uploaded bitmap is whatever profilePic shows, whether cropped, reset or loaded.
			// If that drawable is not a BitmapDrawable, the cast fails and the profile is sent
			// without an icon.
			if(imageUploadFlag == 1){
				try{
					Bitmap bp = ((BitmapDrawable) profilePic.getDrawable())
							.getBitmap();
							 up.addParam("icon",
									 UploadFileAPIController.converBitmpatToFile(getActivity(), bp));
					Log.d("ProfileSetting","profile setting bp is not null");
				}catch(Exception e){
						Log.d("ProfileSetting","profile setting bp is null");
				}
				// The flag is cleared before the request finishes. If the upload fails, the image
				// is not sent again unless a new one is chosen.
				imageUploadFlag = 0;
		    }
			up.upload(getActivity());
		}
	}
	
	
	
	
	
	/**
	 * Returns true when any of the four keys it reads is missing or empty in the login
	 * preferences. These are userBirthday, userHeight, userWeight and userGender, which are not
	 * the keys updateProfile writes.
	 */
	public static boolean checkProfileSettingNull(Context context){
		boolean b = false;
		
		SharedPreferences sharedPref = context.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		String tag = "checkProfileSettingNull";
		String birthday = sharedPref.getString("userBirthday", "");
		String height = sharedPref.getString("userHeight", "");
		String weight = sharedPref.getString("userWeight", "");
		String gender = sharedPref.getString("userGender", "");
		
		
		
		LogUtil.i(tag, "birthday = "+birthday);
		LogUtil.i(tag, "height = "+height);
		LogUtil.i(tag, "weight = "+weight);
		LogUtil.i(tag, "gender = "+gender);
		if("".equals(birthday) || "".equals(height) || "".equals(weight) || "".equals(gender)){
			b = true;
		}
		return b;
	}


	 /**
	  * Starts the analytics sessions and records the screen view. Each start is paired with a stop
	  * in onStop.
	  */
	 @Override
		public void onStart() {
			super.onStart();
			Countly.sharedInstance().onStart();
			EasyTracker.getInstance(getActivity()).activityStart(getActivity());
			CGAConstant.setCountlyAndScreen("Profile_Change", getActivity());
		}
		
	    @Override
		public void onStop() {
			super.onStop();
			Countly.sharedInstance().onStop();
			EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		}
	 
	 

}
