/*
 * Runs a camera preview that decodes QR codes and turns their text into either a friend invite or
 * a group join request. onResume builds a new CameraManager. It then opens the camera at once if
 * the surface already exists, or waits for surfaceCreated. initCamera creates the
 * CaptureActivityHandler and maps the on-screen scan frame into camera pixels. Decoded text
 * arrives in handleDecode, which parses it by the mode string given at construction and asks the
 * server for a profile or group info. The reply callbacks open dialogs whose buttons send the
 * invite or join request, or restart the preview, using ids that handleDecode stored in fields
 * beforehand.
 */
package com.zenmeria.zxing;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GetGroupInfo;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.RequestForJoiningQRCode;
import com.zenmeria.Community.GsonModel.SendActivitation;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetGroupInfoAPI;
import com.zenmeria.Network.GetOtherUserProfileAPI;
import com.zenmeria.Network.InviteFriendAPI;
import com.zenmeria.Network.RequestForJoiningQRCodeAPI;
import com.zenmeria.model.OtherUserProfile;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * This fragment opens the camera and scans QR codes, either to add a friend
 * or to join a group, and shows a dialog for the scanned result.
 */
public final class CaptureActivity extends BaseFragment implements
        SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    /**
     * Created by initCamera only while null and set back to null in onPause, so any caller must
     * check it for null, as restartPreviewAfterDelay does.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private RelativeLayout scanCropView;
    private RelativeLayout scanContainer;
    private SurfaceView scanPreview = null;

    /**
     * Holds the user id parsed from the latest scan; createDialog copies it into userPassToApi
     * when the profile lookup returned a name.
     */
    private String qrUserId = ""; //qr userID
    /**
     * The id that the success dialog's confirm button sends as an invite. The marker "00" is
     * stored when the lookup failed, and it makes that button pop the back stack instead of
     * inviting.
     */
    private String userPassToApi = "";

    /**
     * Scan mode, "friend" or "group". With any other value, including the empty default,
     * handleDecode takes neither branch and neither link is changed from its layout state.
     */
    String type = "";
    View rootView;

    /**
     * Rectangle of the scan frame in camera pixels; it stays null until initCrop has run after the
     * camera opened.
     */
    private Rect mCropRect = null;

    /**
     * Last decoded result in friend mode; onResume clears it, and restartPreviewAfterDelay clears
     * it whenever a handler exists.
     */
    private Result lastResult;
    private Result lastResultGroup;

    /**
     * Group and referral ids parsed from a group code. The confirm button of createGroupDialog
     * reads them later, so they must be set before getGroupInfo is called and stay until the next
     * scan overwrites them.
     */
    String groupId_from_qr = "";
    String referralsId_from_qr = "";

    Bitmap bitmap;

    /**
     * Returns the decode handler, which is null before initCamera and after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; an
     * instance made this way has an empty mode.
     */
    public CaptureActivity() {
    }

    /**
     * The mode chosen here decides which links show, which request code the gallery link uses and
     * how handleDecode parses the scanned text.
     */
    public CaptureActivity(String type) {
        this.type = type;
    }

    /**
     * Inflates the scan layout, creates the timer and beep helpers and wires the three buttons;
     * the camera itself is opened later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CGAConstant.setCountlyAndScreen("QR_Code_Scan", getActivity());
        rootView = inflater.inflate(R.layout.activity_capture, container,
                false);
        inactivityTimer = new InactivityTimer(getActivity());

        scanPreview = (SurfaceView) rootView.findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) rootView.findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) rootView.findViewById(R.id.capture_crop_view);
        inactivityTimer = new InactivityTimer(getActivity());
        beepManager = new BeepManager(getActivity());

        final TextView tv_my_qr = (TextView) rootView.findViewById(R.id.tv_my_qr);
        final TextView tv_my_gallery = (TextView) rootView.findViewById(R.id.tv_my_gallery);

        // Group mode hides the my-QR link and friend mode shows it; both modes show the gallery
        // link with the same text.
        if (type.equals("group")) {
            tv_my_qr.setVisibility(View.INVISIBLE);
            tv_my_gallery.setText(getResources().getString(R.string.my_qr_gallery));
            tv_my_gallery.setVisibility(View.VISIBLE);
        } else if (type.equals("friend")) {
            //on add friend page
            tv_my_qr.setText(getResources().getString(R.string.my_qr_btn));
            tv_my_qr.setVisibility(View.VISIBLE);
            tv_my_gallery.setText(getResources().getString(R.string.my_qr_gallery));
            tv_my_gallery.setVisibility(View.VISIBLE);
        }

        tv_my_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this fragment instead of replacing it, so going back reveals the scanner
                // with its views still in place.
                getActivity().getFragmentManager().beginTransaction().hide(CaptureActivity.this).add(R.id.main_fragment, new MyQrCodeActivity()).addToBackStack(null).commit();
            }
        });

        tv_my_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request codes for picking a gallery image
                if (type.equals("friend")) {
                    // Friend mode passes 100 and group mode 300 to startActivityForResult, so the
                    // returned image can be matched to the mode that asked for it.
                    selectGallery(100);
                } else if (type.equals("group")) {
                    selectGallery(300);
                }
            }
        });

        ImageView back = (ImageView) rootView.findViewById(R.id.backBtn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only the top back-stack entry.
                getActivity().getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // CameraManager must be initialized here, not in onCreate().
        handler = null;
        lastResult = null;

        // A fresh CameraManager is built on each resume and released by closeDriver in onPause, so
        // the camera is held only while the fragment is resumed.
        cameraManager = new CameraManager(getActivity().getApplication());


        handler = null;

        // isHasSurface follows the SurfaceHolder callbacks, so it tells whether the preview
        // surface survived the last pause.
        if (isHasSurface) {
            // The surface still exists, so surfaceCreated() won't be called;
            // init the camera here.
            initCamera(scanPreview.getHolder());

        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            scanPreview.getHolder().addCallback(this);
        }

        inactivityTimer.onResume();

    }


    /**
     * Quits the decode handler before closeDriver, so decoding stops before the camera is
     * released.
     */
    @Override
    public void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        // The callback is removed only when no surface exists; while a surface exists,
        // surfaceDestroyed must still reach this fragment to clear isHasSurface.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Shuts down the timer that onCreateView created.
        inactivityTimer.shutdown();
        super.onDestroy();
    }


    /**
     * The flag makes initCamera run at most once per surface. A null holder is only logged here,
     * and initCamera then throws IllegalStateException for it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Logger.log("*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
        // camera at once.
        isHasSurface = false;
    }

    /**
     * Size changes are ignored; the crop rectangle is computed only once, when the camera opens.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    private boolean isHasSurface = false;


    /**
     * A valid barcode has been found, so give an indication of success and
     * handle its contents.
     *
     * @param rawResult The contents of the barcode.
     * @param bundle    The extras
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        // Resets the inactivity timer and gives the beep and vibration before any parsing, so
        // every decoded code gives feedback, even one that fails later.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        String resultString;

        // Friend mode: checks the network first, then sorts the text into a new-format link, an
        // old-format prefix or anything else, which gets the failure dialog.
        if (type.equals("friend")) {
            //on add friend page
            resultString = rawResult.getText();
            lastResult = rawResult;

            // Without a network the result is dropped. The positive button opens the Wi-Fi picker
            // and restarts the preview; the negative one pops back through the entry named
            // addFriend.
            if (!hasInternetConnected()) {
                Logger.log("no internet connection");

                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
                        getActivity());
                MyAlertDialog.setTitle(getActivity().getResources().getString(R.string.noNetwork));
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(
                                WifiManager.ACTION_PICK_WIFI_NETWORK));
                        restartPreviewAfterDelay(0L);

                    }
                };
                DialogInterface.OnClickListener OkClickCancel = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null && getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getFragmentManager().popBackStack("addFriend", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                };
                MyAlertDialog.setPositiveButton(getActivity().getResources().getString(R.string.wifiSetting),
                        OkClick);
                MyAlertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel),
                        OkClickCancel);

                MyAlertDialog.show();

            } else if (resultString.equals("")) {
                Toast.makeText(getActivity(),
                        "Scan failed!", Toast.LENGTH_SHORT)
                        .show();
            } else if (resultString.contains(getResources().getString(R.string.my_qr_checking_string))) {
                //new qr
                if (resultString.contains("?")) {
                    // check if "?" is in there , an exception case
                    String[] parts = resultString.split("\\?");
                    String part1 = parts[0];
                    String part2 = parts[1];
                    if (part2.contains("userid")) {
                        qrUserId = part2.replace("userid=", "");
                        getOtherUserProfile(qrUserId);
                    } else if (part2.contains("groupid")) {
                        String[] parts_parameter = part2.split("\\&");
                        String group_id_part = parts_parameter[0];
                        // A group link without a second parameter gives an empty referral id,
                        // which is still sent with the join request.
                        String referral_id_part = parts_parameter.length > 1 ? parts_parameter[1] : "";
                        groupId_from_qr = group_id_part.replace("groupid=", "");
                        referralsId_from_qr = referral_id_part.replace("referralsid=", "");
                        getGroupInfo(groupId_from_qr);
                    } else {
                        qrUserId = resultString;
                        createGroupDialog(getResources().getString(R.string.group_dialog_title_fail), getResources().getString(R.string.group_dialog_message_fail), "fail");
                    }

                } else {
                    createGroupDialog(getResources().getString(R.string.group_dialog_title_fail), getResources().getString(R.string.group_dialog_message_fail), "fail");
                }

            } else if (resultString.contains("HehaUserId:")) {

                //old qr
                qrUserId = resultString.replace("HehaUserId:", "");
                getOtherUserProfile(qrUserId);

            } else {
                qrUserId = resultString;
                createGroupDialog(getResources().getString(R.string.group_dialog_title_fail), getResources().getString(R.string.group_dialog_message_fail), "fail");
            }
        } else if (type.equals("group")) {

            resultString = rawResult.getText();
            lastResultGroup = rawResult;

            if (!hasInternetConnected()) {
                Logger.log("no internet connection");

                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
                        getActivity());
                MyAlertDialog.setTitle(getActivity().getResources().getString(R.string.noNetwork));
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(
                                WifiManager.ACTION_PICK_WIFI_NETWORK));
                        restartPreviewAfterDelay(0L);

                    }
                };
                DialogInterface.OnClickListener OkClickCancel = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (getActivity() != null) {
                            // Unlike friend mode, cancelling here pops only the top entry instead
                            // of a named one.
                            getActivity().getFragmentManager().popBackStack();
                        }

                    }
                };
                MyAlertDialog.setPositiveButton(getActivity().getResources().getString(R.string.wifiSetting),
                        OkClick);
                MyAlertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel),
                        OkClickCancel);

                MyAlertDialog.show();

            } else if (resultString.equals("")) {
                Toast.makeText(getActivity(),
                        "Scan failed!", Toast.LENGTH_SHORT)
                        .show();
            } else if (resultString.contains(getResources().getString(R.string.group_qr_checking_string))) {

                //new qrcode

                if (resultString.contains("?")) {
                    // check if "?" is in there , an exception case
                    String[] parts = resultString.split("\\?");
                    String part1 = parts[0];
                    String part2 = parts[1];

                    if (part2.contains("userid")) {
                        qrUserId = part2.replace("userid=", "");
                        getOtherUserProfile(qrUserId);
                    } else if (part2.contains("groupid")) {
                        String[] parts_parameter = part2.split("\\&");
                        String group_id_part = parts_parameter[0];
                        String referral_id_part = parts_parameter.length > 1 ? parts_parameter[1] : "";
                        groupId_from_qr = group_id_part.replace("groupid=", "");
                        referralsId_from_qr = referral_id_part.replace("referralsid=", "");
                        getGroupInfo(groupId_from_qr);
                    } else {
                        createGroupDialog(getResources().getString(R.string.group_dialog_title_fail), getResources().getString(R.string.group_dialog_message_fail), "fail");
                    }
                } else {
                    createGroupDialog(getResources().getString(R.string.group_dialog_title_fail), getResources().getString(R.string.group_dialog_message_fail), "fail");
                }


            } else if (resultString.contains("HehaUserId:")) {

                //old qrcode

                qrUserId = resultString.replace("HehaUserId:", "");
                getOtherUserProfile(qrUserId);

            } else {
                //jump fail alert
                qrUserId = resultString;
                createGroupDialog(getResources().getString(R.string.group_dialog_title_fail), getResources().getString(R.string.group_dialog_message_fail), "fail");
            }
        }
    }

    /**
     * The crop step needs the camera resolution, so it must follow openDriver; a failure at either
     * step shows the error dialog instead of throwing.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second call while the camera is open does nothing, which covers surfaceCreated
        // arriving after onResume has already opened the camera.
        if (cameraManager.isOpen()) {
            Logger.log("initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager,
                        768);
            }

            initCrop();
        } catch (IOException ioe) {
            Logger.error(ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Logger.log("Unexpected error initializing camera");
            Logger.error(e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Shows a fixed camera-error message. Both OK and cancel finish the whole host activity, not
     * just this fragment.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("相机打开出错，请稍后重试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        builder.show();
    }

    /**
     * Posts restart_preview to the handler after delayMS. While the camera is closed it does
     * nothing, and lastResult then stays as it was. Callers here pass 0 to resume scanning as soon
     * as a dialog closes.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
            lastResult = null;
        }
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    /**
     * Scales the scan frame from container pixels to camera pixels. Width is taken from resolution
     * y and height from x, matching a portrait layout. With 1920x1080, a 720x1280 container and a
     * 500x500 frame at (110, 300), the result is Rect(165, 450, 915, 1200).
     */
    private void initCrop() {
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // getLocationInWindow counts from the window top, so the status bar height is subtracted
        // to measure the frame from below the bar.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;

        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;

        /** 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * Reads the status_bar_height resource id from the platform's internal R$dimen class by
     * reflection and converts it to pixels. Any exception returns 0, which leaves the crop top
     * unshifted.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A non-empty msg is the scanned user's name and allows an invite; an empty msg means the
     * lookup failed. The type picks the buttons: "success" gets confirm and cancel, while "fail"
     * gets one OK that restarts the preview.
     */
    public void createDialog(String msg, String type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!msg.equals("")) {
            String dialog_msg = String.format(getResources().getString(R.string.qr_scanner_dialog_msg), msg);
            builder.setMessage(dialog_msg);
            builder.setTitle(getResources().getString(R.string.qr_scanner_dialog_title));
            userPassToApi = qrUserId;
        } else {
            builder.setMessage(getResources().getString(R.string.qr_fail_scan));

            builder.setTitle(getResources().getString(R.string.qr_scanner_invalid_msg));

            // The "00" marker is what the confirm button later checks to decide between inviting
            // and leaving the scanner.
            userPassToApi = "00";
        }
        Logger.log("Robin userID: " + userPassToApi);

        // Not cancellable, so a button press always runs its preview restart or back-stack pop.
        builder.setCancelable(false);

        if (type.equals("success")) {
            //api succeed
            builder.setPositiveButton(getResources().getString(R.string.qr_scanner_dialog_btn_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!userPassToApi.equals("00")) {
                                sendInvite(userPassToApi);
                                dialog.dismiss();

                            } else {
                                dialog.dismiss();
                                if (getActivity() != null && getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                                    getActivity().getFragmentManager().popBackStack("backFromQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            }
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.qr_scanner_dialog_btn_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restartPreviewAfterDelay(0L);
                            dialog.dismiss();

                        }
                    });
        } else if (type.equals("fail")) {
            //api fail
            builder.setNegativeButton(getResources().getString(R.string.qr_scanner_dialog_btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restartPreviewAfterDelay(0L);
                            dialog.dismiss();

                        }
                    });

        }

        // Gravity is set after show() because the message and title views exist only once the
        // dialog is shown; the title is looked up by the platform id alertTitle.
        final AlertDialog dialog = builder.show();
        final TextView messageView = (TextView) dialog
                .findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);

        final TextView titleView = (TextView) dialog.findViewById(getActivity().getResources()
                .getIdentifier("alertTitle", "id", "android"));
        titleView.setGravity(Gravity.CENTER);
    }


    /**
     * For "success", msg is the group name formatted into the join question. For "fail", msg is
     * ignored and the fixed failure text is used instead.
     */
    public void createGroupDialog(String title, String msg, String type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);

        if (type.equals("success")) {

            String dialog_msg = String.format(getResources().getString(R.string.group_dialog_message), msg);
            builder.setMessage(dialog_msg);
            //api succeed
            builder.setPositiveButton(getResources().getString(R.string.qr_scanner_group_dialog_btn_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                // The join request uses the ids that handleDecode stored before
                                // getGroupInfo, not values passed into this dialog.
                                sendJoinGroupResquest(groupId_from_qr, referralsId_from_qr);
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.qr_scanner_dialog_btn_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restartPreviewAfterDelay(0L);
                            dialog.dismiss();
                        }
                    });

        } else if (type.equals("fail")) {

            //api fail
            builder.setMessage(getResources().getString(R.string.group_dialog_message_fail));
            builder.setNegativeButton(getResources().getString(R.string.qr_scanner_dialog_btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restartPreviewAfterDelay(0L);
                            dialog.dismiss();

                        }
                    });
        }

        final AlertDialog dialog = builder.show();
        final TextView messageView = (TextView) dialog
                .findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);

        final TextView titleView = (TextView) dialog.findViewById(getActivity().getResources()
                .getIdentifier("alertTitle", "id", "android"));
        titleView.setGravity(Gravity.CENTER);
    }

    /**
     * Sends an invite for userID along with the language and device fields. Result 1 shows the
     * added toast and any other result shows the server's message. Either way the back stack is
     * popped through backFromQR. A transport error only hides the loading indicator.
     */
    public void sendInvite(String userID) {
        showLoadingHUD();
        InviteFriendAPI feedData = new InviteFriendAPI(getActivity());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", "" + GsonConstant.Device);
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("friendId", userID);
        feedData.setParams(params);
        Logger.log("Robin sendInvite: " + params);
        feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("qr add friend response:" + response);
                Gson gson = new Gson();
                // The response is parsed by Gson into the output model, whose result field decides
                // success.
                SendActivitation.Output k = gson.fromJson(response, SendActivitation.Output.class);

                if (k.getResult() == 1) {
                    //success
                    Toast.makeText(getActivity(), R.string.community_added,
                            Toast.LENGTH_SHORT).show();
                    hideLoadingHUD();

                    if (getActivity() != null && getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getFragmentManager().popBackStack("backFromQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } else {
                    //fail
                    Toast.makeText(getActivity(), k.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();

                    if (getActivity() != null && getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getFragmentManager().popBackStack("backFromQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }
        });
        feedData.getAPIData();
    }

    /**
     * Looks up the scanned id. Error code 0 with a result opens the success dialog with the user
     * name. Code -7 calls logout, then the fail dialog; -101 shows the server message, then the
     * fail dialog. Any other code, or a network error, goes straight to the fail dialog.
     */
    public void getOtherUserProfile(String frdUserId) {

        showLoadingHUD();

        GetOtherUserProfileAPI data = new GetOtherUserProfileAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("targetUserId", frdUserId);

        data.setParams(params);

        Logger.log("Robin qr params: " + params);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("other user profile response:" + response);
                Gson gson = new Gson();
                OtherUserProfile result = gson.fromJson(response, OtherUserProfile.class);
                Logger.log("Result code: ");

                if (result.getErrorCode() == 0) {
                    if (result.getResult() != null) {
                        createDialog(result.getResult().getUserName(), "success");
                    }

                } else {
                    if (result.getErrorCode() == -7) {
                        LogoutActivity.logout(getActivity(), result.getErrorMessage());
                        createDialog("", "fail");
                    } else if (result.getErrorCode() == -101) {
                        Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        createDialog("", "fail");
                    } else {
                        createDialog("", "fail");
                    }
                    Logger.log(result.getErrorMessage());
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();

                //error
                createDialog("", "fail");
            }
        });
        data.getAPIData();
    }

    /**
     * Decodes a full gallery bitmap. It copies every pixel into an int array of width*height, so a
     * 4000x3000 image needs 12,000,000 ints. Type 1 accepts only user codes and returns the id.
     * Type 2 accepts only group codes and returns the whole query unsplit, for example
     * "groupid=45&referralsid=67". The older "HehaUserId:" format is accepted for either type.
     * Returns null when nothing decodes or the kind does not match the type.
     */
    public String readQRImage(Bitmap bMap, int type) {
        String contents = null;
        String friendId = null;
        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
        // copy pixel data from the Bitmap into the 'intArray' array
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        // RGBLuminanceSource turns the ARGB pixels into luminance, and HybridBinarizer thresholds
        // by local blocks, which copes with uneven light in photos.
        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();

        try {
            Result result = reader.decode(bitmap);
            contents = result.getText();
            Logger.log("Robin contents" + " : " + contents);

            // type 1 expects a user QR code, type 2 a group QR code
            if (contents.contains("?")) {
                String[] parts = contents.split("\\?");
                String part1 = parts[0];
                String part2 = parts[1];
                // A kind that does not match the type falls to the last two branches, which leave
                // friendId null.
                if (part2.contains("userid") && type == 1) {
                    friendId = part2.replace("userid=", "");
                } else if (part2.contains("groupid") && type == 2) {
                    friendId = part2;
                    Logger.log("Robin part2" + " : " + part2 + "   /   " + friendId);
                } else if (part2.contains("userid") && type != 1) {
                    friendId = null;
                } else if (part2.contains("groupid") && type != 2) {
                    friendId = null;
                }
            } else if (contents.contains("HehaUserId:")) {
                //old qr
                friendId = contents.replace("HehaUserId:", "");
            }

        } catch (NotFoundException e) {
            // Any decode failure is only logged, so the method returns null.
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        Logger.log("Robin friendId" + " : " + friendId);
        return friendId;
    }

    /**
     * Started through the host activity, so the picked image comes back to the activity's
     * onActivityResult with requestCode, not to this fragment.
     */
    public void selectGallery(int requestCode) {
        Intent selectGalleryIntent = new Intent(Intent.ACTION_PICK);
        selectGalleryIntent.setType("image/*");
        getActivity().startActivityForResult(selectGalleryIntent, requestCode);
    }

    /**
     * Sends the group id, the current user id from ApplicationController and the referral id.
     * Result 1 pops through backFromGroupQR and toasts success. Code -7 logs out, and -101 toasts
     * and restarts the preview. Other codes toast, restart and pop through backFromQR. A network
     * error opens the fail dialog.
     */
    public void sendJoinGroupResquest(String groupId, String referralsId) {
        showLoadingHUD();

        RequestForJoiningQRCodeAPI data = new RequestForJoiningQRCodeAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("userId", (ApplicationController.userID));
        params.put("referralsId", referralsId);
        data.setParams(params);

        Logger.log("Robin send join group request params: " + params);

        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("join group request response:" + response);
                Gson gson = new Gson();
                RequestForJoiningQRCode result = gson.fromJson(response, RequestForJoiningQRCode.class);

                if (result.getResult() == 1) {
                    //success
                    if (getActivity() != null) {
                        if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getFragmentManager().popBackStack("backFromGroupQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        Toast.makeText(getActivity(),
                                getString(R.string.group_send_request_success),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (getActivity() != null) {
                    //fail
                    if (result.getErrorCode() == -7) {
                        LogoutActivity.logout(getActivity(), result.getErrorMessage());
                    } else if (result.getErrorCode() == -101) {
                        Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        restartPreviewAfterDelay(0L);
                    } else {
                        Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        restartPreviewAfterDelay(0L);

                        if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getFragmentManager().popBackStack("backFromQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                    Logger.log(result.getErrorMessage());
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();

                //error
                createDialog("", "fail");
            }
        });

        data.getAPIData();
    }

    /**
     * Fetches the group by id. A non-null result opens the group success dialog. Without a result,
     * -7 logs out and every other code shows the server message. A network error only hides the
     * loading indicator.
     */
    public void getGroupInfo(final String groupId) {
        showLoadingHUD();

        GetGroupInfoAPI data = new GetGroupInfoAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        data.setParams(params);

        Logger.log("Robin get group Info params: " + params);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("join get group Info response:" + response);
                Gson gson = new Gson();
                GetGroupInfo result = gson.fromJson(response, GetGroupInfo.class);

                if (result.getResult() != null) {
                    //success
                    String groupName = "";
                    String groupIcon = "";
                    String groupDescription = "";

                    // A null or empty name becomes the empty string, so the dialog text never
                    // shows "null".
                    if (result.getResult().getGroupName() != null && !result.getResult().getGroupName().equals("")) {
                        groupName = result.getResult().getGroupName();
                    }

                    if (result.getResult().getGroupIcon() != null && !result.getResult().getGroupIcon().equals("")) {
                        groupIcon = result.getResult().getGroupIcon();
                    }

                    if (result.getResult().getGroupDiscription() != null) {
                        groupDescription = result.getResult().getGroupDiscription();
                    }

                    // Only the name reaches the dialog; the icon and description are gathered here
                    // just for the log line below.
                    createGroupDialog(getResources().getString(R.string.group_dialog_title),
                            groupName, "success");

                    Logger.log("Robin pass data from capture to join group : " + groupId + ","
                            + referralsId_from_qr + "," + groupName + ","
                            + groupIcon + "," + groupDescription);
                } else {
                    //fail
                    if (result.getErrorCode() == -7) {
                        LogoutActivity.logout(getActivity(), result.getErrorMessage());
                    } else if (result.getErrorCode() == -101) {
                        Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                    Logger.log(result.getErrorMessage());
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }
        });

        data.getAPIData();
    }
}
