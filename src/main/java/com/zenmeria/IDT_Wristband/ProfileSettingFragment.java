/*
 * Displays and edits the signed-in user's profile: name, birthday, gender, height, weight and
 * photo. Values are read from the general shared preferences when the view is built, and changed
 * through dialogs: wheel pickers for height and weight with a cm/feet or kg/lbs unit wheel, a date
 * picker, and a camera-or-gallery flow that ends in a square crop. Saving checks the name, writes
 * the preferences, pushes a Profile to the wristband and, when online, posts the same values to
 * the server. onCreateView must run first, because it sets sharedPref, the views and the value
 * arrays that every other instance method reads.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.google.gson.Gson;
import com.ralbero.R;
import com.ralbero.flux.store.ProductFavorStore;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;
import com.pelraro.libcore.UnitConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Fragment for Profile setting
 */
public class ProfileSettingFragment extends BaseFragment {
	private ImageView profilePic, camera, resetBtn;
	private TextView psName, psTel, psDOB;
	private EditText etvName;
	private TextView psHeight;
	private TextView psWeight;
	private TextView psHeightUnit;
	private TextView psWeightUnit;
	private RadioGroup psGender;
	/**
	 * Opened in onCreateView from CGAConstant.GENERAL_SHARE_PREF_KEY; read when the screen is
	 * filled and written by the picker confirm buttons and updateLocalUserProfile.
	 */
	private SharedPreferences sharedPref;

	// ** private property **//
	private static final int SELECT_PHOTO = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must
	 * stay distinct so a result is routed to the right step.
	 */
	private static final int CROP_RESULT = 3;
	private static final int CAPTURE_IMAGE = 4;
	
	/**
	 * The camera output and the crop output both use this one file, so a crop overwrites the
	 * captured photo in place.
	 */
	private static final String HEHA_FOLDER = Environment
			.getExternalStorageDirectory() + "/heha/";
	private static final String PROFILE_PICTURE_LOCATION = HEHA_FOLDER
			+ "/profile.jpg";

	/**
	 * -1 until onCreateView or showNumberPicker assigns a unit, so the first updateValueFor call
	 * with either type rebuilds the adapter.
	 */
	int currentHeightType = -1; // 0-> cm; 1 -> feet
	int currentWeightType = -1; // 0 -> kg, 1 -> lbs

	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Set to 1 when a new or reset picture should be sent; updateUserProfileToServer attaches the
	 * icon only when it is 1 and then sets it back to 0.
	 */
	private int imageUploadFlag = 0; // 0->not upload, 1-> upload yet

	/**
	 * Filled in onCreateView and used as wheel adapter data; indexOf on these lists maps a
	 * displayed value back to a wheel position.
	 */
	Integer[] cmValue, kgValue, lbsValue;
	String[] feetValue, arrFloatValue;
	String weightUnit = "";
	String heightUnit = "";
	/**
	 * Initial display units taken from the constructor: 0 for cm or kg, anything else for feet or
	 * lbs; the no-argument constructor leaves both at 0.
	 */
	int hUnit = 0;
	int wUnit = 0;

	/**
	 * Needed so the framework can re-create the fragment; hUnit and wUnit then stay 0, so cm and
	 * kg are shown.
	 */
	public ProfileSettingFragment() {
	}

	/**
	 * Chooses which units onCreateView shows for the stored cm and kg values, for example (1, 1)
	 * shows feet and lbs.
	 */
	public ProfileSettingFragment(int hUnit, int wUnit) {
		this.hUnit = hUnit;
		this.wUnit = wUnit;
	}

	/**
	 * OnCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * The camera app writes the photo to PROFILE_PICTURE_LOCATION, and onActivityResult then hands
	 * that file to cropImage with CAPTURE_IMAGE.
	 */
	public void captureProfilePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File hehaFolder = new File(HEHA_FOLDER);
		hehaFolder.mkdir();
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(PROFILE_PICTURE_LOCATION)));
		startActivityForResult(intent, CAPTURE_IMAGE);
	}

	// ===============Crop Image=work==========================================
	public void cropImage(Uri imageUri) {
		// Starts a crop of imageUri into a 300x300 square JPEG written to
		// PROFILE_PICTURE_LOCATION; with return-data false the result comes back as that file, not
		// as a bitmap in the intent. If no activity answers the crop action, a toast is shown and
		// nothing starts.
		Logger.log("crop image function");
		Intent intent = getCropImageIntent();

		List<ResolveInfo> list = getActivity().getPackageManager()
				.queryIntentActivities(intent, 0);
		File hehaFolder = new File(HEHA_FOLDER);
		hehaFolder.mkdir();
		int size = list.size();

		if (size == 0) {
			Toast.makeText(getActivity(), R.string.noImageCropApp,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			Logger.log("crop image set intent and size = " + size);
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(PROFILE_PICTURE_LOCATION)));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());

			if (size >= 1) {
				Logger.log("crop image size==1");
				startActivityForResult(intent, CROP_RESULT);
			}

			else {
				Logger.log("crop image size==0");

			}
		}
	}

	/**
	 * Shows the image at imageUri on profilePic, decoded at reduced size and turned upright from
	 * its EXIF orientation tag; a missing file or unreadable EXIF only prints the stack trace and
	 * leaves the picture unchanged.
	 */
	public void setImage(Uri imageUri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 4000x3000 image decodes as 2000x1500,
			// using a quarter of the memory.
			options.inSampleSize = 2;
			Bitmap selectedImage = BitmapFactory.decodeStream(getActivity()
					.getContentResolver().openInputStream(imageUri), null,
					options);
			ExifInterface exif = new ExifInterface(imageUri.getPath());
			int orientation = exif
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Logger.log("Exif: " + orientation);
			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
			}
			// Builds a new bitmap through the rotation matrix; with ORIENTATION_ROTATE_90 a
			// 2000x1500 image becomes 1500x2000, and with no rotation the matrix is identity.
			selectedImage = Bitmap.createBitmap(selectedImage, 0, 0,
					selectedImage.getWidth(), selectedImage.getHeight(),
					matrix, true); // rotating bitmap
			profilePic.setImageBitmap(selectedImage);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drives the photo flow: gallery pick or camera capture leads to cropImage, and a finished
	 * crop is shown and saved. A cancelled step returns anything but RESULT_OK and is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// Marked before cropping, so a later save uploads the picture even if the crop
				// result never arrives.
				imageUploadFlag = 1;
				cropImage(data.getData());
			}
			break;
		case CROP_RESULT:
			if (resultCode == Activity.RESULT_OK) {	
	
				// The crop activity wrote its output here because cropImage set EXTRA_OUTPUT to
				// this path.
				File profileImageFile = new File(PROFILE_PICTURE_LOCATION);
			
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				Bitmap bmp = BitmapFactory.decodeFile(profileImageFile.getAbsolutePath(), bmOptions);

				profilePic.setImageBitmap(bmp);
				// Saves the whole profile at once with no callback, so the screen stays open; name
				// validation in updateProfile can still stop the save.
				updateProfile(null);
			}
			break;
		case CAPTURE_IMAGE:
			if(resultCode == Activity.RESULT_OK) {
				imageUploadFlag = 1;
				// The camera wrote to this fixed path in captureProfilePicture, so the crop reads
				// it from there rather than from data, which this branch does not use.
				cropImage(Uri.fromFile(new File(PROFILE_PICTURE_LOCATION)));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps getOutputMediaFile in a file URI.
	 */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	// **
	// * Create a File for saving an image or video
	// */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MyCameraApp");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns a file under the public Pictures/MyCameraApp directory named IMG_ or VID_
			// plus a yyyyMMdd_HHmmss timestamp; it returns null when the directory cannot be made
			// or the type is neither MEDIA_TYPE_IMAGE nor MEDIA_TYPE_VIDEO.
			if (!mediaStorageDir.mkdirs()) {
				Logger.log("failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		}

		return mediaFile;
	}

	/**
	 * Called when the unit wheel stops: swaps the value wheel between cm numbers and feet strings
	 * and moves it to the converted height. It does nothing when type equals currentHeightType, so
	 * a scroll that ends on the same unit keeps the selection.
	 */
	public void updateValueForHeightUnit(AbstractWheel field, int type,
			String value) {
		// 0-> cm; 1 -> feet
		AbstractWheelTextAdapter adapter;
		Logger.log("valueadapter height type:" + type + " value:" + value);
		if (currentHeightType != type) {
			if (type == 0) {
				adapter = new ArrayWheelAdapter<Integer>(getActivity(), cmValue);
			} else {
				adapter = new ArrayWheelAdapter<String>(getActivity(),
						feetValue);
			}

			adapter.setItemResource(R.layout.wheel_text_centered);
			adapter.setItemTextResource(R.id.text);
			field.setViewAdapter(adapter);

			if (type == 0) {
				// Converting to cm looks up the Integer in cmValue; a result outside 90 to 245
				// gives indexOf -1.
				int cm = UnitConverter.feetToCm(value);
				Logger.log("value: " + value + " cm: " + cm);
				field.setCurrentItem(Arrays.asList(cmValue).indexOf(cm));
			} else {
				String feet;
				// If value is not a whole number, for example already a feet string, it is kept as
				// is and looked up in feetValue directly.
				try {
					feet = UnitConverter.cmToFeet(Integer.parseInt(value));
				} catch (Exception e) {
					feet = value;
				}

				Logger.log("value: " + value + " feet: " + feet);
				field.setCurrentItem(Arrays.asList(feetValue).indexOf(feet));
			}

			currentHeightType = type;
		}
	}

	/**
	 * Weight counterpart of updateValueForHeightUnit: swaps between kgValue and lbsValue and
	 * selects the converted value, only when the unit really changes.
	 */
	public void udpateValueForWeightUnit(AbstractWheel field, int type,
			String value) {
		// 0 -> kg, 1 -> lbs
		AbstractWheelTextAdapter adapter;
		Logger.log("valueadapter weight type:" + type + " value:" + value);
		if (currentWeightType != type) {
			if (type == 0) {
				adapter = new ArrayWheelAdapter<Integer>(getActivity(), kgValue);
			} else {
				adapter = new ArrayWheelAdapter<Integer>(getActivity(),
						lbsValue);
			}

			adapter.setItemResource(R.layout.wheel_text_centered);
			adapter.setItemTextResource(R.id.text);
			field.setViewAdapter(adapter);

			if (type == 0) {
				// The converter's string result must parse as a whole number for parseInt; the
				// Integer is then found in the kg or lbs list, and a value outside the list gives
				// -1.
				String resValue = UnitConverter.lbsToKg(value);
				field.setCurrentItem(Arrays.asList(kgValue).indexOf(
						Integer.parseInt(resValue)));
			} else {
				String resValue = UnitConverter.kgToLbs(value);
				field.setCurrentItem(Arrays.asList(lbsValue).indexOf(
						Integer.parseInt(resValue)));
			}

			currentWeightType = type;
		}
	}

	/**
	 * Rounds a decimal kg string to a whole number for display, e.g. "68.04" gives "68" and "68.5"
	 * gives "69"; an empty or non-numeric string makes parseFloat throw, so callers check for
	 * empty first.
	 */
	public static String roundingWeight(String kg) {
		float f = Float.parseFloat(kg);
		int i = Math.round(f);
		return String.valueOf(i);
	}

	/**
	 * Opens a two-wheel dialog for the field given as view, which is matched by identity against
	 * psHeight or psWeight. The left wheel lists values in the unit type (0 metric, 1 imperial),
	 * the right wheel picks the unit; confirm copies both wheels' texts into view and unitView and
	 * stores the unit index, cancel only dismisses.
	 */
	public void showNumberPicker(final View view, final View unitView,
			String value, int type) {
		final Dialog d = new Dialog(getActivity(), R.style.CustomDialogTheme);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Unit labels for the right wheel; index 0 is the metric unit and index 1 the imperial
		// one, matching the type numbering used by the update methods.
		String[] arr = new String[2];

		if (view == psHeight) {
			arr[0] = getString(R.string.register_height_cm);
			arr[1] = getString(R.string.register_height_ft);

			d.setContentView(R.layout.height_picker);

			final AbstractWheel valueField = (AbstractWheel) d
					.findViewById(R.id.select_value_field);
			final AbstractWheel unitField = (AbstractWheel) d
					.findViewById(R.id.select_unit_field);

			AbstractWheelTextAdapter valueAdapter;
			if (type == 0) {
				valueAdapter = new ArrayWheelAdapter<Integer>(getActivity(),
						cmValue);
			} else {
				valueAdapter = new ArrayWheelAdapter<String>(getActivity(),
						feetValue);
			}
			// Recorded before any scrolling so updateValueForHeightUnit can tell a real unit
			// change from a scroll that ends on the same unit.
			currentHeightType = type;
			valueAdapter.setItemResource(R.layout.wheel_text_centered);
			valueAdapter.setItemTextResource(R.id.text);
			valueField.setViewAdapter(valueAdapter);

			final ArrayWheelAdapter<String> unitAdapter = new ArrayWheelAdapter<String>(
					getActivity(), arr);
			unitAdapter.setItemResource(R.layout.wheel_text_centered);
			unitAdapter.setItemTextResource(R.id.text);
			unitField.setViewAdapter(unitAdapter);

			// An empty or non-numeric cm text makes parseInt throw, so the wheel starts at item 0,
			// which is 90 cm.
			if (type == 0) {
				try {
					valueField.setCurrentItem(Arrays.asList(cmValue).indexOf(
							Integer.parseInt(value)));
				} catch (Exception e) {
					valueField.setCurrentItem(0);
				}

			} else {
				try {
					valueField.setCurrentItem(Arrays.asList(feetValue)
							.indexOf(value));

				} catch (Exception e) {
					valueField.setCurrentItem(0);
				}
			}
			// The unit wheel starts on the unit the field showed, since the type index equals the
			// label's index in arr.
			unitField.setCurrentItem(type);

			// When the unit wheel stops, the current value wheel text is passed on so it can be
			// converted into the new unit's list.
			unitField.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(AbstractWheel wheel) {

				}

				@Override
				public void onScrollingFinished(AbstractWheel wheel) {
					updateValueForHeightUnit(
							valueField,
							unitField.getCurrentItem(),
							""
									+ ((AbstractWheelTextAdapter) valueField
											.getViewAdapter())
											.getItemText(valueField
													.getCurrentItem()));

				}
			});

			Button b1 = (Button) d.findViewById(R.id.countryCodeBtn);
			b1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((TextView) view)
							.setText(""
									+ ((AbstractWheelTextAdapter) valueField
											.getViewAdapter())
											.getItemText(valueField
													.getCurrentItem()));
					((TextView) unitView).setText(""
							+ unitAdapter.getItemText(unitField
									.getCurrentItem()));
					// Stores the unit wheel position as "0" or "1" under HeightUnit;
					// updateUserProfileToServer sends this stored string as heightUnit.
					heightUnit = String.valueOf(unitField.getCurrentItem());
					SharedPreferences.Editor PE = sharedPref.edit();
					PE.putString("HeightUnit", heightUnit);
					PE.commit();
					d.dismiss();
				}
			});

		} else if (view == psWeight) {
			arr[0] = getString(R.string.register_weight_kg);
			arr[1] = getString(R.string.register_weight_lbs);

			d.setContentView(R.layout.height_picker);

			final AbstractWheel valueField = (AbstractWheel) d
					.findViewById(R.id.select_value_field);
			final AbstractWheel unitField = (AbstractWheel) d
					.findViewById(R.id.select_unit_field);

			AbstractWheelTextAdapter valueAdapter;
			if (type == 0) {
				valueAdapter = new ArrayWheelAdapter<Integer>(getActivity(),
						kgValue);
			} else {
				valueAdapter = new ArrayWheelAdapter<Integer>(getActivity(),
						lbsValue);
			}
			currentWeightType = type;
			valueAdapter.setItemResource(R.layout.wheel_text_centered);
			valueAdapter.setItemTextResource(R.id.text);
			valueField.setViewAdapter(valueAdapter);

			final ArrayWheelAdapter<String> unitAdapter = new ArrayWheelAdapter<String>(
					getActivity(), arr);
			unitAdapter.setItemResource(R.layout.wheel_text_centered);
			unitAdapter.setItemTextResource(R.id.text);
			unitField.setViewAdapter(unitAdapter);

			// The weight text may hold decimals or be empty: "" becomes 0 and "68.04" is cut to 68
			// before the lookup; a value not in the list gives -1.
			int dIvalue = (int) Double.parseDouble(value.equals("") ? "0.0"
					: value);

			try {
				if (type == 0) {
					valueField.setCurrentItem(Arrays.asList(kgValue).indexOf(
							dIvalue));
				} else {
					valueField.setCurrentItem(Arrays.asList(lbsValue).indexOf(
							dIvalue));
				}

			} catch (Exception e) {
				valueField.setCurrentItem(0);
			}

			unitField.setCurrentItem(type);

			unitField.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(AbstractWheel wheel) {

				}

				@Override
				public void onScrollingFinished(AbstractWheel wheel) {
					udpateValueForWeightUnit(
							valueField,
							unitField.getCurrentItem(),
							""
									+ ((AbstractWheelTextAdapter) valueField
											.getViewAdapter())
											.getItemText(valueField
													.getCurrentItem()));

				}
			});

			Button b1 = (Button) d.findViewById(R.id.countryCodeBtn);
			b1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((TextView) view)
							.setText(""
									+ ((AbstractWheelTextAdapter) valueField
											.getViewAdapter())
											.getItemText(valueField
													.getCurrentItem()));
					((TextView) unitView).setText(""
							+ unitAdapter.getItemText(unitField
									.getCurrentItem()));
					// Stores "0" or "1" under WeightUnit, the string later sent to the server as
					// weightUnit.
					weightUnit = String.valueOf(unitField.getCurrentItem());
					SharedPreferences.Editor PE = sharedPref.edit();
					PE.putString("WeightUnit", weightUnit);
					PE.commit();
					d.dismiss();
				}
			});
		}

		// button2 is the cancel button of the picker layout; closing it leaves the field and the
		// preferences unchanged.
		Button b2 = (Button) d.findViewById(R.id.button2);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		d.show();
	}

	/**
	 * Builds the screen: binds views, fills the wheel value arrays, shows stored values in the
	 * units given by hUnit and wUnit, and wires every click handler. The arrays and sharedPref set
	 * here are needed by showNumberPicker and the update methods, so this must run before they are
	 * used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile_setting, container, false);

		// Loads the stored icon URL into profilePic near the end of this method.
		DownloadImageController mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();

		Context context = getActivity();
		sharedPref = context.getSharedPreferences(
				CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

		resetBtn = (ImageView) v.findViewById(R.id.resetCamera);
		profilePic = (ImageView) v.findViewById(R.id.profileSettingProPic);
		camera = (ImageView) v.findViewById(R.id.camera);

		psName = (TextView) v.findViewById(R.id.profileSettingUName);
		etvName = (EditText) v.findViewById(R.id.etv_username);
		psDOB = (TextView) v.findViewById(R.id.etv_age);

		psHeight = (TextView) v.findViewById(R.id.etv_name);
		psWeight = (TextView) v.findViewById(R.id.etv_weight);

		psGender = (RadioGroup) v.findViewById(R.id.rg_gender);
		psWeightUnit = (TextView) v.findViewById(R.id.tv_unit_weight);
		psHeightUnit = (TextView) v.findViewById(R.id.tv_unit_height);

		psTel = (TextView) v.findViewById(R.id.profileSettingTel);

		// user name edit text length handle
		etvName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shrinks the font as the name grows; beforeTextChanged below also applies it,
				// using the text before the edit.
				etvName.setTextSize(calculateTextSizeInEditText(s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				etvName.setTextSize(calculateTextSizeInEditText(s));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// cm Value
		cmValue = new Integer[156];
		// 156 entries covering 90 to 245 cm.
		int k = 0;
		for (int i = 90; i < 246; i++) {
			cmValue[k] = i;
			k++;
		}

		// feett value
		int i, j;
		feetValue = new String[62];
		feetValue[0] = "2' 11\"";
		// Entry 0 is 2'11", then the inches run 0 to 11 before the feet go up: entry 1 is 3'0",
		// entry 12 is 3'11", entry 13 is 4'0" and entry 61 is 8'0". The text format must match
		// what UnitConverter.cmToFeet returns, or indexOf cannot find a converted value.
		for (i = 1, j = 3, k = 0; i < 62; i++) {
			feetValue[i] = j + "' " + k + "\"";
			if (++k > 11) {
				j++;
				k = 0;
			}
		}

		// kg
		kgValue = new Integer[426];
		// 426 entries covering 30 to 455 kg.
		for (i = 0, j = 30; i < 426; i++, j++) {
			kgValue[i] = j;
		}

		// lbs
		lbsValue = new Integer[938];
		// 938 entries covering 66 to 1003 lbs.
		for (i = 0, j = 66; i < 938; i++, j++) {
			lbsValue[i] = j;
		}

		// float value
		arrFloatValue = new String[10];
		// Holds ".0" to ".9".
		for (i = 0; i < 10; i++) {
			arrFloatValue[i] = "." + i;
		}

		/**
		 * Click listeners
		 */
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On confirm the picture returns to the default drawable and the flag is set, so
				// the next save uploads that default image as the icon.
				WristbandDialog
						.showDialog(
								getResources().getString(
										R.string.profile_reverse_title),
								getResources().getString(
										R.string.profile_reverse_main),
								getActivity(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										profilePic
												.setImageResource(R.drawable.default_profile);
										imageUploadFlag = 1;
									}
								}, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								}, getResources().getString(R.string.confirm),
								getResources().getString(R.string.cancel), true);
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs an analytics event before starting the camera.
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Change_Photo", getActivity());
				captureProfilePicture();
			}
		});

		profilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery results return with SELECT_PHOTO and go to cropImage.
				Intent photoPickerIntent = getPhotoPickerIntent();
				startActivityForResult(photoPickerIntent, SELECT_PHOTO);
			}
		});

		psDOB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment dateFragment = new DatePickerFragment(
						psDOB.getText().toString()) {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, hence the +1; the text is year-month-day
						// with no zero padding, so March shows as 3 rather than 03.
						psDOB.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				};
				dateFragment.show(getFragmentManager(), "datePicker");
			}
		});

		// Fills the fields from preferences; missing keys show empty text, and the phone line then
		// shows only "+ ".
		etvName.setText(sharedPref.getString("username", ""));
		psName.setText(sharedPref.getString("username", ""));
		psTel.setText("+" + sharedPref.getString("areacode", "") + " "
				+ sharedPref.getString("userPhone", ""));
		psDOB.setText(sharedPref.getString("birthday", ""));

		psHeight.setFocusable(false);

		String heightunit = sharedPref.getString("userHeightUnit", "cm");

		// Height is stored in cm; hUnit decides whether it shows unchanged or converted to a feet
		// string, and currentHeightType is set to match.
		if (hUnit == 0) {
			// 0-> cm; 1 -> feet
			currentHeightType = 0;
			psHeightUnit.setText(getString(R.string.register_height_cm));
			psHeight.setText(sharedPref.getString("height", ""));
		} else {
			currentHeightType = 1;
			psHeightUnit.setText(getString(R.string.register_height_ft));
			// The stored height is always in cm; an empty value is shown empty.
			String storedHeight = sharedPref.getString("height", "");
			psHeight.setText(storedHeight.isEmpty() ? "" : UnitConverter.cmToFeet(Integer
					.parseInt(storedHeight)));
		}

		String weightunit = sharedPref.getString("userWeightUnit", "kg");

		// Weight is stored in kg; in kg mode it is rounded to whole kilograms so the text matches
		// an entry of kgValue in the picker.
		if (wUnit == 0) {
			// 0 -> kg, 1 -> lbs
			currentWeightType = 0;
			psWeightUnit.setText(getString(R.string.register_weight_kg));
			String storedWeight = sharedPref.getString("weight", "");
			psWeight.setText(storedWeight.isEmpty() ? "" : roundingWeight(storedWeight));
		} else {
			currentWeightType = 1;
			psWeightUnit.setText(getString(R.string.register_weight_lbs));
			// In lbs mode the stored kg string is converted by UnitConverter.kgToLbs without an
			// empty check.
			psWeight.setText(String.format("%s", UnitConverter.kgToLbs(sharedPref.getString("weight", ""))));
		}
		Logger.log("unit: " + heightunit + " " + weightunit);

		psWeight.setFocusable(false);

		// Only a stored "F" checks the female button; any other value, including none, checks
		// radio_email.
		if (sharedPref.getString("gender", "").equals("F")) {
			psGender.check(R.id.radio_female);
		} else {
			psGender.check(R.id.radio_email);
		}

		psHeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's starting unit is found by comparing the unit label with the cm
				// string; anything else is treated as feet.
				int type = 0; // currentHeightType
				String value = "";

				try {
					value = psHeight.getText().toString();

					if (psHeightUnit.getText().toString()
							.compareTo(getString(R.string.register_height_cm)) == 0) {
						type = 0;
					} else {
						type = 1;
					}
				} catch (Exception e) {
				}

				// v is psHeight itself, which showNumberPicker matches by identity to pick the
				// height layout.
				showNumberPicker(v, psHeightUnit, value, type);
			}
		});

		psWeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int type = 0;
				String value = "";

				try {
					value = psWeight.getText().toString();

					if (psWeightUnit.getText().toString()
							.compareTo(getString(R.string.register_weight_kg)) == 0) {
						type = 0;
					} else {
						type = 1;
					}
				} catch (Exception e) {
				}

				showNumberPicker(v, psWeightUnit, value, type);
			}
		});
		
		mDownloadImageController.LoadImage(sharedPref.getString("userIcon", ""), profilePic);
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before leaving so it does not stay open over the previous
				// screen.
				imm.hideSoftInputFromWindow(etvName.getWindowToken(), 0);
				getActivity().getFragmentManager().popBackStack();
			}
		});

		RelativeLayout updateBtn = (RelativeLayout) v
				.findViewById(R.id.ll_update_profile_btn);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log("update btn cliced");
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Change_Save", getActivity());
				// Leaves the screen only after the server confirms; a validation failure, an
				// offline device or a server error keeps it open.
				updateProfile(new FunctionCallBack() {
					
					@Override
					public void onFinish(String response) {
						getActivity().getFragmentManager().popBackStack();
					}
					
					@Override
					public void onError(Exception e) {
					}
				});
			}
		});

		RelativeLayout changePwBtn = (RelativeLayout) v.findViewById(R.id.changePW);
		changePwBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Change_Password_Save", getActivity());
				// Account type 3 cannot change its password here: a dialog offers an external page
				// whose address comes from ProductFavorStore, and a missing browser shows a toast.
				if (sharedPref.getInt("accountType", 0) == 3) {
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.dialog_wbh_channge_password)
							.setNegativeButton(R.string.action_go_to_wbh_website,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											try {
												String url = ProductFavorStore
														.instance().lookUp(
																ProductFavorStore.BuildProperty.WbhChangePasswordUrl);
												Intent myIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(url));
												startActivity(myIntent);
											} catch (ActivityNotFoundException e) {
												Toast.makeText(
														getActivity(),
														"No application can handle this request."
																+ " Please install a webbrowser",
														Toast.LENGTH_LONG).show();
												e.printStackTrace();
											}
										}
									}).setPositiveButton(R.string.cancel, null)
							.show();
					hideLoadingHUD();
				} else {
					
					// Hides this fragment rather than replacing it, so the back stack returns here
					// with the edited fields kept.
					getActivity()
							.getFragmentManager()
							.beginTransaction()
							.hide(ProfileSettingFragment.this)
							.add(R.id.main_fragment,new ChangePasswordFragment())
							.addToBackStack(null)
							.commit();
				}
			}
		});

		TextView logoutBtn = (TextView) v.findViewById(R.id.tv_logout);
		logoutBtn.setVisibility(View.VISIBLE);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Logout", getActivity());
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setTitle("");
				alert.setMessage(getActivity().getString(
						R.string.login_confirm_logout));

				alert.setPositiveButton(getActivity().getString(R.string.community_comfirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Runs only after the confirm button of the logout dialog.
								LogoutActivity.logout(getActivity(), "");
							}
						});
				alert.setNegativeButton(getActivity().getString(R.string.community_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				alert.show();
			}
		});
		return v;
	}

	/**
	 * Gallery pick for any image type.
	 */
	private Intent getPhotoPickerIntent() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		return photoPickerIntent;
	}
	
	/**
	 * Implicit crop action; cropImage checks that some activity handles it before starting.
	 */
	private Intent getCropImageIntent() {
		final String ACTION = "com.android.camera.action.CROP";
		Intent cropPhotoIntent = new Intent(ACTION);
		cropPhotoIntent.setType("image/*");
		return cropPhotoIntent;
	}

	/**
	 * Picks a smaller text size the longer the name gets; Chinese characters count double.
	 */
	private int calculateTextSizeInEditText(CharSequence s) {
		// Each Chinese character counts as 2 and any other character as 1, so four Chinese
		// characters weigh 8.
		int stringLength = 0;
		for (int i = 0; i < s.length(); i++) {
			if (StringUtil.isChineseChar(s.charAt(i))) {
				stringLength += 2;
			} else {
				stringLength += 1;
			}
		}

		// Weights 0 to 7 give size 18, 8 to 14 give 16, 15 to 22 give 14, 23 to 30 give 12 and 31
		// or more give 10; e.g. "Alice" weighs 5 and gets 18.
		return stringLength >= 31 ? 10 : stringLength >= 23 ? 12
				: stringLength >= 15 ? 14 : stringLength >= 8 ? 16 : 18;
	}

	/**
	 * function---------------------------------------- update profile
	 */
	public void updateProfile(FunctionCallBack callback) {
		// The name must have 1 to 20 characters; otherwise a toast is shown and nothing is saved
		// anywhere.
		if (etvName.length() == 0) {
			Toast.makeText(getActivity(), R.string.profile_name_empty,
					Toast.LENGTH_SHORT).show();

		} else if (etvName.length() > 20) {
			Toast.makeText(getActivity(),
					R.string.register_please_enter_name_length,
					Toast.LENGTH_SHORT).show();
		} else {
			// Preferences are written first, and the Profile for the wristband is then built from
			// those just-committed preferences.
			updateLocalUserProfile();
			Profile profile = MyUtilities.getUpdateProfile(new Profile(),sharedPref);
			updateWristBandProfile(profile);

			// Without a connection the server step, and with it the callback, is skipped; local
			// and wristband updates have already happened.
			if (NetworkManager.checkInternetConnected(getActivity())) {
				updateUserProfileToServer(callback);
			}
		}
	}

	private void updateUserProfileToServer(final FunctionCallBack callBack) {
		// The loading HUD stays up until a parsed response or an error response hides it.
		showLoadingHUD();
		
		String weightStr;
		if (psWeightUnit.getText().toString()
				.equals(getString(R.string.register_weight_kg))) {
			weightStr = (psWeight.getText().toString());
		} else {
			// Converts the lbs shown on screen to kg for the server, e.g. 150 / 2.2046 → "68.04".
			// In lbs mode psWeight must hold a whole number or parseInt throws. The decimal
			// separator is always a point.
			weightStr = ""
					+ String.format(Locale.US,
							"%.2f",
							Integer.parseInt(psWeight.getText().toString())/2.2046);
		}

		String heightStr;
		if (psHeightUnit.getText().toString()
				.equals(getString(R.string.register_height_cm))) {
			heightStr = psHeight.getText().toString();
		} else {
			// Feet text such as 5'7" is turned into cm by UnitConverter.feetToCm so the server
			// always gets cm.
			heightStr = ""
					+ UnitConverter.feetToCm(psHeight.getText().toString());
		}

		WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "updateUserProfile.do");
		Logger.log("etvName: " + etvName.getText().toString());
		up.addParam("userName", etvName.getText().toString());
		up.addParam("weight", weightStr);
		up.addParam("height", heightStr);
		up.addParam("birthday", psDOB.getText().toString());
		// Sends the stored WeightUnit and HeightUnit strings, which the picker sets to "0" or "1";
		// before any picker confirm the defaults "kg" and "cm" go out.
		up.addParam("weightUnit", sharedPref.getString("WeightUnit", "kg"));
		up.addParam("heightUnit", sharedPref.getString("HeightUnit", "cm"));

		int selectedId = psGender.getCheckedRadioButtonId();
		// The gender sent is the tag of the checked radio button, so each button in the layout
		// needs a tag.
		up.addParam("gender", ((RadioButton) psGender
				.findViewById(selectedId)).getTag().toString());

		// The current drawable must be a BitmapDrawable; any failure turning it into a file is
		// logged and the request goes without an icon.
		if (imageUploadFlag == 1) {
			try {
				Bitmap bp = ((BitmapDrawable) profilePic.getDrawable()).getBitmap();
				up.addParam("icon", WalkingApiRequest.converBitmpatToFile(
						getActivity(), bp));
				Logger.log("profile setting bp is not null");

			} catch (Exception e) {
				Logger.log("profile setting bp is null");
			}
			// Reset even when the icon could not be attached or the request later fails, so a
			// retry sends no icon.
			imageUploadFlag = 0;
		}

		up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
			@Override
			public void onResponse(String response) {
				// Only a non-null response is parsed; the finally below hides the HUD for every
				// parsed response.
				if (response != null) {
					try {
						Gson gson = new Gson();
						UpdateResponse j = gson.fromJson(response,UpdateResponse.class);
						// Success needs both errorCode 0 and result 1; errorCode -114 shows the
						// server's message, and any other code only hides the HUD without a toast
						// or callback.
						if (j.getErrorCode() == 0 && j.getResult() == 1) {
							Toast.makeText(getActivity(), R.string.updated, Toast.LENGTH_SHORT).show();
							if (callBack != null) {
								callBack.onFinish("");
							}
						} else if (j.getErrorCode()  == -114) {
							Toast.makeText(getActivity(), j.errorMessage,Toast.LENGTH_SHORT).show();
							if (callBack != null) {
								callBack.onError(new Exception(j.errorMessage));
							}
						}
					} catch (Exception ex) {
						Logger.error("setWalkingApiResponeHandler error , exception = " + ex.toString());
						if (callBack != null) {
							callBack.onError(ex);
						}
					} finally {
						hideLoadingHUD();
					}
				}
			}

			@Override
			public void onErrorResponse(Exception error) {
				try {
					hideLoadingHUD();
					// A connection timeout gets its own message; every other failure gets the
					// generic server error.
					if (error instanceof ConnectTimeoutException) {
						Toast.makeText(getActivity(), R.string.server_timeout,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}

					Logger.log("on error response");
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}
			}
		});
		// Runs the request with the host activity; results arrive in the handler above.
		up.execute(getActivity());
		
	}

	/**
	 * update profile to local
	 */
	private void updateLocalUserProfile() {
		// Stores the profile in fixed units: unit names as "cm"/"feet" and "kg"/"lbs", weight in
		// kg and height in cm, whichever units are shown.
		SharedPreferences.Editor PE = sharedPref.edit();
		PE.putString(
				"userHeightUnit",
				psHeightUnit.getText().toString()
						.equals(getString(R.string.register_height_cm)) ? "cm"
						: "feet");
		PE.putString(
				"userWeightUnit",
				psWeightUnit.getText().toString()
						.equals(getString(R.string.register_weight_kg)) ? "kg"
						: "lbs");

		// Same lbs-to-kg conversion as updateUserProfileToServer, so the stored and sent weights
		// agree; in lbs mode the text must be a whole number or parseInt throws.
		String weightStr;
		if (psWeightUnit.getText().toString()
				.equals(getString(R.string.register_weight_kg))) {
			weightStr = (psWeight.getText().toString());
		} else {
			weightStr = ""
					+ String.format(Locale.US,
							"%.2f",
							Integer.parseInt(psWeight.getText().toString())/2.2046);
			Logger.log("weightStr: " + weightStr);
		}

		Logger.log("weight: " + weightStr);

		String heightStr;
		if (psHeightUnit.getText().toString()
				.equals(getString(R.string.register_height_cm))) {
			heightStr = psHeight.getText().toString();
		} else {
			heightStr = ""
					+ UnitConverter.feetToCm(psHeight.getText().toString());
		}

		// These keys are the ones onCreateView reads back, so a reopened screen shows the saved
		// values.
		PE.putString("weight", weightStr);
		PE.putString("height", heightStr);
		PE.putString("birthday",psDOB.getText().toString());

		int selectedId = psGender.getCheckedRadioButtonId();
		// Stores the checked button's tag, which onCreateView compares with "F" when the screen is
		// rebuilt.
		PE.putString("gender", psGender
				.findViewById(selectedId).getTag().toString());

		// commit writes synchronously before updateProfile builds the wristband Profile from these
		// preferences.
		PE.commit();
	}

	/**
	 * check info null or not
	 */
	public static boolean checkProfileSettingNull(Context context) {
		// Returns true when any of birthday, height, weight or gender is empty under the
		// userBirthday, userHeight, userWeight and userGender keys; these differ from the keys
		// updateLocalUserProfile writes, so saving on this screen does not change the result.
		SharedPreferences sharedPref = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		//if user profile setting is not complete , will move to user profile setting
		String birthday = sharedPref.getString("userBirthday", "");
		String height = sharedPref.getString("userHeight", "");
		String weight = sharedPref.getString("userWeight", "");
		String gender = sharedPref.getString("userGender", "");
		Logger.log("birthday = "+ birthday);
		Logger.log("height = "+ height);
		Logger.log("weight = "+ weight);
		Logger.log("gender = "+ gender);
		return (birthday.isEmpty() || height.isEmpty() || weight.isEmpty() || gender.isEmpty());
	}

	/**
	 * Reports the screen to analytics each time the fragment starts.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    CGAConstant.setCountlyAndScreen("Profile_Change", getActivity());
	}
	
}
