/*
 * Lets the user create a community group or edit an existing one, with a name, a description and
 * an optional picture. An empty groupId argument selects create mode, which sends createGroup.do;
 * any other value selects edit mode, which first loads the group's details and then sends
 * groupSetting.do. The picture comes from the gallery or the camera, always goes through an
 * external crop activity, and is returned as a bitmap shown in groupPic. imageUploadFlag links
 * that crop to the upload: only a cropped bitmap is sent as the icon. The fragment's MainActivity
 * loading HUD is shown before each network call and hidden in its callbacks.
 */
package com.elbetra.Community.MainPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.GetGroupDetailAPI;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.model.GroupDetail;
import com.elbetra.model.UpdateResponse;
import com.elbetra.register.Register;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.api.Countly;

public class CommunityAddGroupPage extends BaseFragment{
	/**
	 * SELECT_PHOTO, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE and CROP_RESULT are distinct request codes
	 * (1, 100, 3), and onActivityResult tells the three results apart by them.
	 */
	private final int SELECT_PHOTO = 1;
	ImageView createGroupBtn;
	ImageView groupPic;
	ImageView cameraBtn;
	TextView btnText, titleText;
	EditText groupName,groupDec;
	protected DownloadImageController mDownloadImageController;
	OnClickListener listener;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int CROP_RESULT=3;
	/**
	 * Target file for the camera app's output; it is kept in the saved state because the fragment
	 * may be recreated while the camera is in front.
	 */
	private Uri fileUri;
	/**
	 * Becomes 1 only when a crop returns a bitmap, and is reset to 0 after a successful update;
	 * while it is 0 no icon parameter is sent.
	 */
	private int imageUploadFlag = 0;

	/**
	 * The groupId argument picks the mode: pass an empty string to create a group, or an id to
	 * edit that group.
	 */
	public static CommunityAddGroupPage newInstance(String groupId) {
		CommunityAddGroupPage newPage = new CommunityAddGroupPage();
		Bundle set = new Bundle();
		set.putString("groupId", groupId);
		newPage.setArguments(set);
		return newPage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring fileUri lets a capture result that arrives after recreation still crop the
		// file the camera wrote.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}
	
	/**
	 * Asks the platform for activities that handle the crop action on images and shows a toast if
	 * there are none. Otherwise it requests a square 300x300 result returned inline
	 * ("return-data"), so onActivityResult reads the bitmap from the "data" extra rather than from
	 * a file.
	 */
	public void cropImage(Uri mImageCaptureUri)
	{
		System.out.println("crop image function");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
 
		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities( intent, 0 );
 
		int size = list.size();

		if (size == 0) {
		Toast.makeText(getActivity(), R.string.noImageCropApp, Toast.LENGTH_SHORT).show();
				 
	    } else {
	    	System.out.println("crop image set intent and size = "+size);
	    	intent.setData(mImageCaptureUri);
	        intent.putExtra("outputX", 300);
	        intent.putExtra("outputY", 300);
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("scale", true);
	        intent.putExtra("return-data", true);
			 
	        if (size >= 1) {
	        	System.out.println("crop image size==1");
	            // The copy is pinned to the first resolved activity with an explicit component, so
	            // no chooser appears and the result comes back under CROP_RESULT.
	            Intent i = new Intent(intent);
	            ResolveInfo res	= list.get(0);
				 
	            i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				 
	            startActivityForResult(i, CROP_RESULT);
			}else{
				System.out.println("crop image size==0");
			}
	    }
	}
	
	/**
	 * Decodes the image at half size and rotates it to match its EXIF orientation before showing
	 * it in groupPic. Any I/O failure is printed and leaves groupPic unchanged.
	 */
	public void setImage(Uri imageUri){
		try {
			BitmapFactory.Options options =  new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500,
			// a quarter of the pixels.
			options.inSampleSize = 2;
			Bitmap selectedImage = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri), null, options);

		    int orientation = 0;

		    ExifInterface exif;
		    // EXIF is read from the Uri's path, so this expects a file Uri such as the one built
		    // for the camera, not a content Uri.
		    exif = new ExifInterface(imageUri.getPath());
		    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		    Log.d("EXIF", "Exif: " + orientation);

		    Matrix matrix = new Matrix();
		    // Orientation 6 maps to 90 degrees, 3 to 180 and 8 to 270; any other value, including
		    // the default 1, leaves the matrix at identity and the bitmap unrotated.
		    if (orientation == 6) {
		    	matrix.postRotate(90);
		    }
		    else if (orientation == 3) {
		    	matrix.postRotate(180);
		    }
		    else if (orientation == 8) {
		    	matrix.postRotate(270);
		    }
		    selectedImage = Bitmap.createBitmap(selectedImage, 0, 0, selectedImage.getWidth(), selectedImage.getHeight(), matrix, true); // rotating bitmap
		    

			groupPic.setImageBitmap(selectedImage);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// The gallery and camera results both lead to cropImage, so every picture reaches groupPic
		// through CROP_RESULT.
		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// The flag is set only when the crop returns a picture, so a cancelled crop does
				// not mark the current groupPic for upload.
				cropImage(data.getData());
			}
			break;
		case CROP_RESULT:
			if (resultCode == Activity.RESULT_OK) {
				 Bundle extras = data.getExtras();      
			     if(extras!= null)   {
		                // The crop activity returns the bitmap itself in the "data" extra, as
		                // requested by "return-data" in cropImage.
		                Bitmap bmp = (Bitmap) extras.getParcelable("data");
		                
		                	groupPic.setImageBitmap(bmp);
		                	imageUploadFlag = 1;
			     	}
			}
			break;
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:

			if (resultCode == Activity.RESULT_OK) {
				// The camera returns no Uri of its own when EXTRA_OUTPUT was given, so the saved
				// fileUri is what gets cropped.
				cropImage(fileUri);
			} 
			break;
		}
	}
	
	
	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type) {
		// Returns null when getOutputMediaFile does, that is, when the folder can't be created or
		// the type is neither image nor video.
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/** Create a File for saving an image or video */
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
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// Only a File path is built here; the camera app creates the file when it writes to
		// EXTRA_OUTPUT. Names are stamped to the second, as in IMG_ plus the date, an underscore
		// and the time, with a .jpg ending.
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The image controller is set up before the views so getGroupDetail can use it to load the
		// group picture in edit mode.
		mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();
		listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves all three buttons and branches on which view was clicked.
				if (v == createGroupBtn) {

		            // Without a connection nothing is sent; the dialog's positive button opens the
		            // system Wi-Fi picker and the negative button just closes it.
		            if(!Register.hasInternetConnected(getActivity())){
						Log.d("internet","no internet connection");
		                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
		                MyAlertDialog.setTitle(R.string.no_internet);
		                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int which) {
		                    	startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
		                    }
		                  };

		                MyAlertDialog.setPositiveButton(R.string.wifi_setting , OkClick);
		                MyAlertDialog.setNegativeButton(R.string.cancel,null);
		                MyAlertDialog.show();
		            }
		            else {
					// The same empty-string test as in onCreateView picks between creating a group
					// and saving an existing one.
					if ("".equals(getArguments().getString("groupId"))){
						CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Add_Complete", getActivity());
					createGroup();
	            }else{
	            	CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Change_Complete", getActivity());
	            	updateGroupSetting();
	            	CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_change_Complete", getActivity());
	            }

		            }
				}
				else if (v == groupPic) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Profile_Change_Photo", getActivity());
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, SELECT_PHOTO);
					
				}
				else if (v == cameraBtn) {
					CGAConstant.setCountlyAndEvent("Community", "button_press", "Profile_Change_Photo", getActivity());
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// create a file to save the image
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
					// When no file can be prepared, the click does nothing and the camera is not
					// started.
					if (fileUri == null) {
						return;
					}
					// set the image file name
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); 
					startActivityForResult(intent,
							CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}
				
			}
		}; 
		View v = inflater.inflate(R.layout.community_ag_fragment_main,container, false);
       
		groupName=(EditText) v.findViewById(R.id.etv_group_name);
		groupDec=(EditText)v.findViewById(R.id.editText2);

		createGroupBtn = (ImageView) v.findViewById(R.id.iv_create_group);
		groupPic=(ImageView) v.findViewById(R.id.profileSettingProPic);
		cameraBtn = (ImageView) v.findViewById(R.id.camera);
		btnText = (TextView) v.findViewById(R.id.textView4);
		titleText = (TextView) v.findViewById(R.id.app_topic);
		final TextView limitText = (TextView) v.findViewById(R.id.tv_limit_text);
		// The counter starts at 60 and onTextChanged keeps it at 60 minus the description length.
		limitText.setText(getString(R.string.community_addgroup_limit_text, 60));
		InputFilter[] filter = {new NameLengthFilter(24)};
		
		// Single-line mode keeps Enter from adding line breaks and turns it into the Done action,
		// while three lines without horizontal scrolling let long text wrap in view.
		groupDec.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		groupDec.setSingleLine(true);
		groupDec.setLines(3);
		groupDec.setHorizontallyScrolling(false);
		groupDec.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		groupDec.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, a 15-character description shows 45.
				limitText.setText(getString(R.string.community_addgroup_limit_text, 60-s.length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Only an empty groupId selects create mode; any other value, null included, switches the
		// title and button to their edit texts and loads the group's details.
		if (!"".equals(getArguments().getString("groupId"))){
			titleText.setText(getString(R.string.community_group_group_setting));
			btnText.setText(getString(R.string.community_group_group_edit));
			getGroupDetail();
			CGAConstant.setCountlyAndScreen("Group_Setting", getActivity());
		}
		else{
			CGAConstant.setCountlyAndScreen("Group_Add", getActivity());
		}
		
		createGroupBtn.setOnClickListener(listener);
		groupPic.setOnClickListener(listener);
		cameraBtn.setOnClickListener(listener);
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden for both fields before the fragment is popped, so it does
				// not stay open over the previous page.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(groupName.getWindowToken(), 0); 
		        imm.hideSoftInputFromWindow(groupDec.getWindowToken(), 0); 
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		return v;
	}
	
	/**
	 * Counts text in units where each character matching regEx counts twice and every other
	 * character counts once, and rejects any insertion that would push the total above MAX_EN. For
	 * example, two plain letters plus two matching characters give 2 + 2 + 2 = 6 units.
	 */
	private class NameLengthFilter implements InputFilter {
        int MAX_EN;
        String regEx = "[\\u4e00-\\u9fa5]"; 

        public NameLengthFilter(int mAX_EN) {
            super();
            MAX_EN = mAX_EN;
        }

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
	        // The whole current text is measured, plus the whole inserted source, to get the total
	        // after the edit.
	        int destCount = dest.toString().length() + getChineseCount(dest.toString());  
	        int sourceCount = source.toString().length() + getChineseCount(source.toString()); 
	        if (destCount + sourceCount > MAX_EN)  
	        {
	            // Returning the empty string drops the whole insertion, even when only part of it
	            // would push the total over the limit.
	            return "";  
	        }  
	        else  
	        {  
	            return source;  
	        }
		} 
		private int getChineseCount(String str)  
        {  
	        int count = 0;  
	        Pattern p = Pattern.compile(regEx);  
	        Matcher m = p.matcher(str);  
	        while (m.find())  
	        {  
	            // With no capture groups in regEx, groupCount() is 0, so this loop adds exactly
	            // one per match.
	            for (int i = 0; i <= m.groupCount(); i++)  
	            {  
	                count = count + 1;  
	            }  
	        }  
	        return count;  
        }
        
    }
	
	/**
	 * Posts the groupId and, when errorCode is 0, fills the name, the description and the picture
	 * from the result. Otherwise the server's error message is shown. The HUD is hidden only while
	 * the fragment is still attached, because the callback may arrive after the user has left.
	 */
	public void getGroupDetail(){
		((MainActivity)getActivity()).showLoadingHUD();
		GetGroupDetailAPI data = new GetGroupDetailAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId",getArguments().getString("groupId"));				
		data.setParams(params);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
						
			@Override
			public void onResponse(String response) {
				Log.e("Lain","response:"+response);
				Gson gson = new Gson();
				GroupDetail detail = gson.fromJson(response, GroupDetail.class);
				
				if (detail.getErrorCode() == 0) {
					groupName.setText(detail.getResult().getGroupName());
					groupDec.setText(detail.getResult().getGroupDec());
					// The picture loads through the controller made in onCreateView, so groupPic
					// can change after this call returns.
					mDownloadImageController.LoadImage(detail.getResult().getGroupImage(), groupPic);
				}else{
					if(getActivity() != null)
						Toast.makeText(getActivity(), detail.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				if(getActivity() != null)
					((MainActivity)getActivity()).hideLoadingHUD();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if(getActivity() != null){
					Toast.makeText(getActivity(),R.string.server_error,Toast.LENGTH_SHORT).show();
					((MainActivity)getActivity()).hideLoadingHUD();
				}
			}
		});
		data.getAPIData();
		
	}

	
	/**
	 * Checks the name first and then the description, showing only the first problem found; a
	 * request is sent only when both are non-empty. Unlike createGroup, whitespace-only text
	 * passes.
	 */
	public void updateGroupSetting(){
		
		if (groupName.getText().toString().length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.community_addgroup_name_empty), Toast.LENGTH_SHORT).show();
		}else if (groupDec.getText().toString().length() == 0){
			Toast.makeText(getActivity(), getString(R.string.community_addgroup_description_empty), Toast.LENGTH_SHORT).show();
		}
		else{
			
			((MainActivity)getActivity()).showLoadingHUD();
			UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN + "groupSetting.do");
			up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
				
				
				@Override
				public void onResponse(String response) {
					
					Gson gson = new Gson();
					UpdateResponse result = gson.fromJson(response, UpdateResponse.class);
					if (getActivity() == null) return;
					
					// Success needs both errorCode 0 and result 1; after it the page closes and
					// the flag is cleared, and any other answer keeps the page open with a failure
					// toast.
					if (result.getErrorCode() == 0 && result.getResult() == 1) {
						imageUploadFlag=0;
						getActivity().getFragmentManager().popBackStack();
						
					}
					else{
						Toast.makeText(getActivity(), R.string.community_update_fail, Toast.LENGTH_SHORT).show();
					}
					((MainActivity)getActivity()).hideLoadingHUD();
				}
				
				@Override
				public void onErrorResponse(Exception error) {
					((MainActivity)getActivity()).hideLoadingHUD();
					Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
				}
			});
			// "type" is always "1" and groupId is the fragment argument; the icon is added only
			// when a crop has set imageUploadFlag.
			up.addParam("type", "1");
			up.addParam("groupId", ""+getArguments().getString("groupId"));
			if(imageUploadFlag==1){
				try {
					// The cast needs the drawable to be a BitmapDrawable; if the cast or the
					// conversion throws, the error is logged and the group is sent without an
					// icon.
					Bitmap bp= ((BitmapDrawable)groupPic.getDrawable()).getBitmap();
					Log.d("addgrouppage", "bp is not null");
					up.addParam("icon", up.converBitmpatToFile(getActivity(), bp));
				}catch (Exception e) {
					Log.d("addgrouppage", "bp is null");
					
				}
			}
			up.addParam("groupDescription", groupDec.getText().toString());
			up.addParam("groupName", groupName.getText().toString());
			up.upload(getActivity());
							
		}
				
	}
	/**
	 * Rejects an empty name at once. A whitespace-only name clears groupNameCheckResult but still
	 * lets the description be checked, so two toasts can appear. The request is sent only when
	 * both the name and the description have non-blank text.
	 */
	public void createGroup(){
		
				
		if (groupName.getText().toString().length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.community_addgroup_name_empty), Toast.LENGTH_SHORT).show();
		}
		else {
			boolean groupNameCheckResult = true;
			
			// 判斷名稱是否全部都是空白
			if(groupName.getText().toString().trim().length() <= 0) {
				groupNameCheckResult = false;
				Toast.makeText(getActivity(), getString(R.string.community_addgroup_name_empty), Toast.LENGTH_SHORT).show();
			}
			
			if (groupDec.getText().toString().length() == 0){
				
				Toast.makeText(getActivity(), getString(R.string.community_addgroup_description_empty), Toast.LENGTH_SHORT).show();
			}
			else{
				boolean groupDecCheckResult = true;
				
				// 判斷描述是否全部都是空白
				if(groupDec.getText().toString().trim().length() <= 0) {
					groupDecCheckResult = false;
					Toast.makeText(getActivity(), getString(R.string.community_addgroup_description_empty), Toast.LENGTH_SHORT).show();
				}
				
				// Both flags must still be true, so a whitespace-only name or description stops
				// the request here after its toast.
				if(groupNameCheckResult && groupDecCheckResult) {
				
					((MainActivity)getActivity()).showLoadingHUD();
					UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN + "createGroup.do");
					up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
					
					
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						UpdateResponse result = gson.fromJson(response, UpdateResponse.class);
						if (getActivity() == null) return;
						// On success the page closes with a toast. Of the failure codes, only -114
						// and -117 show the server's errorMessage; other codes show no toast, but
						// the HUD is still hidden.
						if (result.getErrorCode() == 0 && result.getResult() == 1) {
							Toast.makeText(getActivity(), R.string.community_addgroup_created, Toast.LENGTH_SHORT).show();
							getActivity().getFragmentManager().popBackStack();
							
							
						}
						else{
							if(result.getErrorCode()==-114)
							{
						           Toast.makeText(getActivity(),result.errorMessage,Toast.LENGTH_SHORT).show();
							}
							if(result.getErrorCode()== -117)
				            {
				               Toast.makeText(getActivity(),result.errorMessage,Toast.LENGTH_SHORT).show();
				            }
						}
					((MainActivity)getActivity()).hideLoadingHUD();
					}
					
					@Override
					public void onErrorResponse(Exception error) {
						Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
						((MainActivity)getActivity()).hideLoadingHUD();
					}
					});	

					up.addParam("groupName", groupName.getText().toString());
					up.addParam("groupDescription", groupDec.getText().toString());
					// As in updateGroupSetting, only a picture that came back from the crop is
					// converted to a file and attached as the icon.
					if(imageUploadFlag==1){
						try {
							Bitmap bp= ((BitmapDrawable)groupPic.getDrawable()).getBitmap();
							up.addParam("icon", up.converBitmpatToFile(getActivity(), bp));
							Log.d("addgrouppage", "bp is not null");
						}catch (Exception e) {
							Log.d("addgrouppage", "bp is null");
						}

					}
					up.upload(getActivity());
				}
			}				
		}
	}
	
	/**
	 * Analytics sessions start here and stop in onStop, so both trackers follow the fragment's
	 * visible lifetime in matching order.
	 */
	@Override
	public void onStart()
    {
        super.onStart();
        Countly.sharedInstance().onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
}
