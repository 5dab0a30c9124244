/*
 * A fragment screen that either creates a new group or edits an existing one, depending on whether
 * the "groupId" argument is empty. In edit mode it first fetches the group's details and fills the
 * name, description and picture. A picture comes from the gallery or the camera. Either way it
 * goes through an external crop activity, and the cropped bitmap is shown and marked for upload
 * through imageUploadFlag. On submit, the fields (plus the icon when flagged) are sent through a
 * WalkingApiRequest, and success pops the fragment off the back stack. The instance must come from
 * newInstance, because every path reads getArguments().
 */
package com.zenmeria.Community.MainPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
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
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.GetGroupDetailAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.model.GroupDetail;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.register.RegisterActivity;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

public class CommunityAddGroupPage extends BaseFragment{
    private View.OnClickListener submitClickListener;
    /**
     * Set to 1 only when a cropped bitmap is received, and back to 0 only after a successful
     * update. While it is 1, submits attach groupPic's bitmap as the icon.
     */
    private int imageUploadFlag =0;
    ImageView createGroupBtn;
    EditText groupName,groupDec;
    ImageView groupPic;
    ImageView cameraBtn;
    TextView btnText;
    TextView titleText;
    /**
     * Request codes SELECT_PHOTO (1), CROP_RESULT (3) and CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
     * (100) are distinct, so onActivityResult can tell the three flows apart.
     */
    private static final int SELECT_PHOTO = 1;
    protected DownloadImageController mDownloadImageController;
    private View.OnClickListener groupPicClickListener;
    private View.OnClickListener cameraClickListener;

    /**
     * A null or empty param1 puts the screen in create mode; any other value is sent as the group
     * id for detail loading and updating.
     */
    public static CommunityAddGroupPage newInstance(String param1) {
        CommunityAddGroupPage fragment = new CommunityAddGroupPage();
        Bundle args = new Bundle();
        args.putString("groupId", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay;
     * arguments travel in the Bundle instead.
     */
    public CommunityAddGroupPage() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may run while this fragment is destroyed, so the target file Uri is
        // restored here; the capture result reads it back.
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
     * Sends imageUri to the first activity that answers the crop action; its result arrives under
     * CROP_RESULT. If no app answers, only a toast is shown and the picture stays unchanged.
     */
    public void cropImage(Uri imageUri){
        Logger.log("crop image function");
        Intent cropIntent=new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");
        List<ResolveInfo> list=getActivity().getPackageManager().queryIntentActivities(cropIntent, 0);
        int size=list.size();
        if(size==0){
            Toast.makeText(getActivity(), R.string.noImageCropApp, Toast.LENGTH_SHORT).show();
        }else{
            Logger.log("crop image set intent and size = " + size);
            cropIntent.setData(imageUri);
            // Asks for a square 300x300 crop, so any picked picture ends up as the same size icon.
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 300);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("scale", true);
            // With return-data the crop app puts the bitmap into the "data" extra, which the
            // CROP_RESULT branch reads instead of a file.
            cropIntent.putExtra("return-data", true);
            if(size>=1){
                Logger.log("crop image size==1");
                Intent i=new Intent(cropIntent);
                ResolveInfo res=list.get(0);
                // Targets the first resolved activity explicitly rather than letting the system
                // show a chooser.
                i.setComponent(new ComponentName(res.activityInfo.packageName,res.activityInfo.name));
                startActivityForResult(i,CROP_RESULT);
            }else{
                Logger.log("crop image size==0");
            }
        }
    }
    /**
     * Decodes imageUri, turns it upright from its EXIF orientation and shows it in groupPic; on a
     * read failure the stack trace is printed and the picture stays as it was.
     */
    public void setImage(Uri imageUri){
        Bitmap selectedImage = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes at half width and height, e.g. 4000x3000 becomes 2000x1500, a quarter of the
            // pixels.
            o.inSampleSize = 2;
            selectedImage = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri),null,o);
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Logger.log("Exif: " + exifOrientation);
            Matrix matrix = new Matrix();
            // EXIF orientation values 6, 3 and 8 are undone by rotating 90, 180 and 270 degrees;
            // any other value leaves the identity matrix.
            if (exifOrientation == 6) {
                matrix.postRotate(90);
            } else if (exifOrientation == 3) {
                matrix.postRotate(180);
            } else if (exifOrientation == 8) {
                matrix.postRotate(270);
            }
            // Builds a new bitmap through the matrix with filtering; with the identity matrix the
            // pixels stay unchanged.
            selectedImage = Bitmap.createBitmap(selectedImage, 0, 0, selectedImage.getWidth(), selectedImage.getHeight(), matrix, true); // rotating bitmap
            groupPic.setImageBitmap(selectedImage);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int CROP_RESULT = 3;
    /**
     * Gallery and camera results both go on to cropping; only the crop result changes the picture
     * and the upload flag. A cancelled step (result not OK) ends the flow silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case SELECT_PHOTO:
                if (resultCode == getActivity().RESULT_OK) {
                    // The gallery returns the chosen picture's Uri in the result Intent.
                    cropImage(data.getData());
                }
                break;
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    // The camera wrote to the file given as EXTRA_OUTPUT, so the saved fileUri is
                    // cropped rather than anything in data.
                    cropImage(fileUri);
                }
                break;
            case CROP_RESULT:
                if(resultCode== getActivity().RESULT_OK){
                    Bundle extras = data.getExtras();
                    if(extras!=null){
                        // This bitmap replaces whatever getGroupDetail loaded, and the flag makes
                        // the next submit send it.
                        Bitmap bmp = extras.getParcelable("data");
                        groupPic.setImageBitmap(bmp);
                        imageUploadFlag =1;
                    }
                }
                break;
        }
    }
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Target of the current camera capture; kept across recreation through the saved instance
     * state.
     */
    private Uri fileUri;

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        File mediaFile = getOutputMediaFile(type);
        // Passes null through when no file could be made, which the camera listener checks before
        // launching.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        File mediaFile=  null;
        // Files go under a "MyCameraApp" folder in the public Pictures directory, created on first
        // use; null is returned if it cannot be made.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()) {
                Logger.log("failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names use a timestamp with one-second resolution, so two captures within the same second
        // get the same file name. Any type other than image or video yields null.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must be created and initialised before getGroupDetail, whose response loads the group
        // image through it.
        mDownloadImageController = new DownloadImageController();
        mDownloadImageController.Init();

        submitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, nothing is sent; a dialog offers the Wi-Fi settings screen instead.
                if (!RegisterActivity.hasInternetConnected(getActivity())) {
                    Logger.log("no internet connection");
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                    MyAlertDialog.setTitle(R.string.no_internet);
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                        }
                    };
                    MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                    MyAlertDialog.setNegativeButton(R.string.cancel,null);
                    MyAlertDialog.show();

                } else {
                    // The same check as in onCreateView picks between the create call and the
                    // update call.
                    if(StringUtil.isNullOrEmpty(getArguments().getString("groupId"))){
                        CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Add_Complete", getActivity());
                        createGroup();
                    }else{
                        CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_Change_Complete", getActivity());
                        //update
                        updateGroupSetting();
                        CGAConstant.setCountlyAndEvent("Community", "button_press", "Group_change_Complete", getActivity());

                    }
                }
            }

        };
        groupPicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGAConstant.setCountlyAndEvent("Community", "button_press", "Profile_Change_Photo", getActivity());
                // Any app that picks an image can answer; its Uri comes back under SELECT_PHOTO.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        };
        cameraClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGAConstant.setCountlyAndEvent("Community", "button_press", "Profile_Change_Photo", getActivity());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // A fresh file is chosen before each capture; if the folder cannot be made, the
                // camera is not launched.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
                if (fileUri == null) {
                    return;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name

                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        };
        View v = inflater.inflate(R.layout.community_ag_fragment_main, container, false);
        groupName = (EditText)v.findViewById(R.id.etv_group_name);
        groupDec= (EditText)v.findViewById(R.id.editText2);
        createGroupBtn = (ImageView) v.findViewById(R.id.iv_create_group);
        groupPic = (ImageView)v.findViewById(R.id.profileSettingProPic);
        cameraBtn = (ImageView)v.findViewById(R.id.camera);
        btnText = (TextView)v.findViewById(R.id.textView4);
        titleText = (TextView)v.findViewById(R.id.app_topic);
        final TextView limitText = (TextView) v.findViewById(R.id.tv_limit_text);
        // Starts the counter at the full 60 before any typing.
        limitText.setText(getString(R.string.community_addgroup_limit_text,60));
        final InputFilter[] FilterArray = new InputFilter[1];
        // This 24-unit filter is built here but not attached to either field.
        FilterArray[0] = new NameLengthFilter(24);
        groupDec.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // A single-line field with a Done key, shown wrapped over three lines because horizontal
        // scrolling is off.
        groupDec.setSingleLine(true);
        groupDec.setLines(3);
        groupDec.setHorizontallyScrolling(false);
        groupDec.setImeOptions(EditorInfo.IME_ACTION_DONE);
        groupDec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows 60 minus the current length, e.g. 12 typed characters show 48.
                limitText.setText(getString(R.string.community_addgroup_limit_text,(60-s.length())));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Edit mode changes the title and button text and starts loading the existing values;
        // create mode only records the screen event.
        if(!StringUtil.isNullOrEmpty(getArguments().getString("groupId"))){
            titleText.setText(getString(R.string.community_group_group_setting));
            btnText.setText(getString(R.string.community_group_group_edit));
            getGroupDetail();
            CGAConstant.setCountlyAndScreen("Group_Setting", getActivity());
        }else{
            CGAConstant.setCountlyAndScreen("Group_Add", getActivity());
        }
        createGroupBtn.setOnClickListener(submitClickListener);
        groupPic.setOnClickListener(groupPicClickListener);
        cameraBtn.setOnClickListener(cameraClickListener);

        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard for both fields before leaving, since it may be open on
                // either one.
                imm.hideSoftInputFromWindow(groupName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(groupDec.getWindowToken(), 0);
                getActivity().getFragmentManager().popBackStack();
            }
        });
        return v;
    }
    /**
     * Shows the loading HUD, then asks the server for the group in the "groupId" argument. The
     * response is parsed with Gson and fills the form only when errorCode is 0; otherwise the
     * server's message is toasted.
     */
    public void getGroupDetail(){
        showLoadingHUD();
        GetGroupDetailAPI data = new GetGroupDetailAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId",getArguments().getString("groupId"));
        data.setParams(params);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log("response:"+response);
                Gson gson = new Gson();
                GroupDetail result = gson.fromJson(response, GroupDetail.class);
                // The loaded image does not set imageUploadFlag, so an unchanged picture is not
                // uploaded again on submit.
                if(result.getErrorCode()==0){
                    groupName.setText(result.getResult().getGroupName());
                    groupDec.setText(result.getResult().getGroupDec());
                    mDownloadImageController.LoadImage(result.getResult().getGroupImage(), groupPic);
                }else if(getActivity()!=null) {
                    Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // HUD and toasts are touched only while the fragment is still attached to an
                // activity.
                if(getActivity()!=null) {
                    hideLoadingHUD();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Anything thrown while hiding the HUD or toasting is logged rather than
                // propagated.
                try {
                    hideLoadingHUD();
                    if (error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), R.string.server_timeout,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.server_error,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }
            }
        });
        data.getAPIData();
    }
    /**
     * Sends the edited name, description and, when flagged, the new icon to groupSetting.do with
     * type "1". Success needs errorCode 0 and result 1 and pops back; any other reply toasts a
     * failure.
     */
    public void updateGroupSetting(){
        // Only an empty string is rejected here; unlike createGroup there is no trim, so a name of
        // spaces is sent.
        if(groupName.getText().toString().length()==0){
         Toast.makeText(getActivity(), getString(R.string.community_addgroup_name_empty), Toast.LENGTH_SHORT).show();
        }else if(groupDec.getText().toString().length()==0){
         Toast.makeText(getActivity(), getString(R.string.community_addgroup_description_empty), Toast.LENGTH_SHORT).show();
        }else {
            showLoadingHUD();
            WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "groupSetting.do");
            up.addParam("type", "1");
            up.addParam("groupId", ""+getArguments().getString("groupId"));
            // The icon goes out only after a new picture was picked or captured. The flag is reset
            // once the update succeeds, so a later submit sends no icon unless another picture is chosen.
            if (imageUploadFlag == 1) {
                // If groupPic does not hold a BitmapDrawable, the cast throws, the error is logged
                // and the request goes on without an icon.
                try {
                    Bitmap bp = ((BitmapDrawable) groupPic.getDrawable()).getBitmap();
                    Logger.log("bp is not null");
                    up.addParam("icon", WalkingApiRequest.converBitmpatToFile(getActivity(), bp));
                } catch (Exception e) {
                    Logger.log("bp is null");
                }
            }
            up.addParam("groupDescription", groupDec.getText().toString());
            up.addParam("groupName", groupName.getText().toString());
            up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    Gson gson = new Gson();
                    UpdateResponse j = gson.fromJson(response, UpdateResponse.class);
                    if (j.getErrorCode() == 0 && j.getResult() == 1) {
                        imageUploadFlag = 0;
                        getActivity().getFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(getActivity(), R.string.community_update_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingHUD();
                }

                @Override
                public void onErrorResponse(Exception error) {
                    try {
                        hideLoadingHUD();
                        if (error instanceof ConnectTimeoutException) {
                            Toast.makeText(getActivity(), R.string.server_timeout,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.server_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }
                }
            });
            // Sending is the last step: every param and the handler must be set before execute.
            up.execute(getActivity());
        }
    }
    /**
     * Checks the fields, then posts name, description and the optional icon to createGroup.do.
     * Success shows a toast and pops back. For example, name "  " and description "hi" gives one
     * name toast and no request; name "  " and description "  " gives two toasts.
     */
    public void createGroup(){
        if(groupName.getText().toString().length()==0){
            Toast.makeText(getActivity(), getString(R.string.community_addgroup_name_empty), Toast.LENGTH_SHORT).show();
        }else {
            boolean groupNameCheckResult = true;
            // A whitespace-only name toasts but does not return, so the description is still
            // checked and can toast too.
            if(groupName.getText().toString().trim().length()<=0){
                groupNameCheckResult = false;
                Toast.makeText(getActivity(), getString(R.string.community_addgroup_name_empty), Toast.LENGTH_SHORT).show();
            }
            // An empty description stops here regardless of the name result.
            if(groupDec.getText().toString().length()==0){
                Toast.makeText(getActivity(), getString(R.string.community_addgroup_description_empty), Toast.LENGTH_SHORT).show();
            }else {
                boolean groupDecCheckResult=true;
                if(groupDec.getText().toString().trim().length()<=0){
                    groupDecCheckResult=false;
                    Toast.makeText(getActivity(), getString(R.string.community_addgroup_description_empty), Toast.LENGTH_SHORT).show();
                }
                // The request goes out only when both the trimmed name and the trimmed description
                // are non-empty.
                if(groupNameCheckResult&&groupDecCheckResult) {
                    showLoadingHUD();
                    WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "createGroup.do");
                    up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
                        @Override
                        public void onResponse(String response) {
                            if (getActivity() == null) {
                                return;
                            }
                            Gson gson = new Gson();
                            UpdateResponse j = gson.fromJson(response, UpdateResponse.class);
                            // Success requires both errorCode 0 and result 1; any other reply
                            // keeps the form open.
                            if (j.getErrorCode() == 0 && j.getResult() == 1) {
                                Toast.makeText(getActivity(), R.string.community_addgroup_created,
                                        Toast.LENGTH_SHORT).show();
                                getActivity().getFragmentManager().popBackStack();
                            } else {
                                // Only error codes -114 and -117 show the server's message; other
                                // failures just hide the HUD with no toast.
                                if(j.getErrorCode()==-114){
                                    Toast.makeText(getActivity(), j.errorMessage,
                                            Toast.LENGTH_SHORT).show();
                                }
                                if(j.getErrorCode()==-117){
                                    Toast.makeText(getActivity(), j.errorMessage,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            hideLoadingHUD();
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            try {
                                hideLoadingHUD();
                                if (error instanceof ConnectTimeoutException) {
                                    Toast.makeText(getActivity(), R.string.server_timeout,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.server_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Logger.log(e.getLocalizedMessage());
                            }
                        }
                    });
                    // Params may be added after the handler is set, since nothing is sent before
                    // execute.
                    up.addParam("groupName", groupName.getText().toString());
                    up.addParam("groupDescription", groupDec.getText().toString());
                    if (imageUploadFlag == 1) {
                        try {
                            Bitmap bp = ((BitmapDrawable) groupPic.getDrawable()).getBitmap();
                            up.addParam("icon", WalkingApiRequest.converBitmpatToFile(getActivity(), bp));
                            Logger.log("bp is not null");
                        } catch (Exception e) {
                            Logger.log("bp is null");
                        }
                    }
                    up.execute(getActivity());
                }

            }
        }
    }
    /**
     * Limits text by weighted length: each character in the range U+4E00–U+9FA5 counts twice,
     * every other character once.
     */
    private static class NameLengthFilter implements InputFilter {
        String regEx="[\\u4e00-\\u9fa5]";
        int MAX_EN;

        public NameLengthFilter(int mAX_EN) {
            MAX_EN = mAX_EN;
        }

        /**
         * Measures the whole source and the whole current text, not only the inserted range, and
         * rejects the entire insertion when the total is too large. With a limit of 24, 20 ASCII
         * characters plus "中" gives 22 and is accepted; 23 plus "中" gives 25 and returns "".
         */
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int destCount = dest.toString().length()
                    + getChineseCount(dest.toString());
            int sourceCount = source.toString().length()
                    + getChineseCount(source.toString());
            // The sum may equal MAX_EN exactly; only going past it rejects the input.
            if (destCount + sourceCount > MAX_EN) {
                return "";
            } else {
                return source;
            }
        }
        /**
         * Counts regex matches in str; for example "ab中文" gives 2, so its weighted length is 4 + 2
         * = 6.
         */
        private int getChineseCount(String str) {
            int count = 0;
            Pattern p = Pattern
                    .compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                // The pattern has no capture groups, so groupCount() is 0 and this loop adds
                // exactly one per match.
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 1;
                }
            }
            return count;
        }
    }

}
