/*
 * Shows a QR code for joining a group and lets the user share it as an image. newInstance stores
 * the group id in the fragment arguments. onCreateView reads the screen size first, because the QR
 * side length depends on the width. It then encodes the group_qr_content prefix together with the
 * group id and the current user's id as referral. Tapping share while online calls
 * captureShareImage, which writes the enlarged QR area to group_qrcode.jpg on external storage,
 * and then passes a bundle to MyUtilities.showActionSheet.
 */
package com.zenmeria.zxing;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.miun.app.ApplicationController;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.tool.NetworkManager;
import com.google.zxing.WriterException;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GroupQrCodeActivity extends Fragment {

    View rootView;
    TextView tv_intro;
    ImageView image_share;

    private ImageView qrImgImageView;

    /**
     * These defaults are used until onCreateView reads the real display size. Only width affects
     * the QR size.
     */
    int width  = 1080;
    int height = 1920;

    /**
     * Side length passed to createQRCode. It is set in onCreateView before encoding.
     */
    int qrSize = 0;

    /**
     * Create the fragment through this method: onCreateView reads groupId from the arguments, and
     * fragment arguments are kept when the system re-creates the fragment.
     */
    public static GroupQrCodeActivity newInstance(String groupId) {
        GroupQrCodeActivity fragment = new GroupQrCodeActivity();
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        CGAConstant.setCountlyAndScreen("QR_Code_Display", getActivity());



        rootView=inflater.inflate(R.layout.group_qr, container, false);

        tv_intro = (TextView) rootView.findViewById(R.id.tv_intro);
        // The hint is HTML, and LinkMovementMethod makes its links tappable.
        tv_intro.setText(Html.fromHtml(getString(R.string.group_qr_hint)));
        tv_intro.setMovementMethod(LinkMovementMethod.getInstance());

        // Display.getSize only exists from API 13, so older devices use getWidth and getHeight.
        // Both give the size in pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display   display = getActivity().getWindowManager().getDefaultDisplay();
            width  = display.getWidth();  // deprecated
            height = display.getHeight(); // deprecated
        } else {
            Display   display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width  = size.x;
            height = size.y;
        }

        Logger.log("Yick screen size : "+width+"/"+height);
        // Width buckets: 1080 px and up gives 500, 540 to 1079 gives 350, and anything narrower
        // gives 300. For example, a 720 px wide screen gets 350.
        if (width >= 1080) {
            qrSize = 500;
        } else if (width < 1080 && width >= 540){
            qrSize = 350;
        } else {
            qrSize = 300;
        }

        final ImageView back = (ImageView) rootView.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops one entry off the fragment back stack.
                getActivity().getFragmentManager().popBackStack();
            }
        });

        image_share = (ImageView) rootView.findViewById(R.id.image_share);
        image_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing only works online, and an offline tap does nothing. The image is written
                // before the bundle is built, so the path passed on points at a fresh file; when it
                // could not be written, no path is passed and the share falls back to the icon.
                if (NetworkManager.checkInternetConnected(getActivity())) {
                    Bundle budle = new Bundle();

                    boolean written = captureShareImage();
                    budle.putString("share_message_string", getString(R.string.qr_group_share_content));
                    budle.putInt("share_image_path", R.drawable.share_heha_icon);

            // Rebuilds the path that captureShareImage writes to, so the two file names must stay
            // the same.
            File mFile1 = Environment.getExternalStorageDirectory();
            final String fileName = "group_qrcode.jpg";
            String sdPath = mFile1.getAbsolutePath().toString()+"/"+fileName;

                    if (written)
                        budle.putString("share_file_path", sdPath);
                    MyUtilities.showActionSheet(getActivity(), GroupQrCodeActivity.this, budle,
                            CGAConstant.share_qr);
                }
            }
        });

        TextView tv_qr_scanner = (TextView) rootView.findViewById(R.id.tv_qr_scanner);
        tv_qr_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner label also just pops back to the previous entry.
                getActivity().getFragmentManager().popBackStack();
            }
        });

        qrImgImageView = (ImageView) rootView.findViewById(R.id.iv_qr_image);
        // A WriterException from encoding is only printed, which leaves the image view without a
        // QR code.
        try {
            // The content is the group_qr_content prefix, then the group id from the arguments,
            // then &referralsid= and the current user id. A missing groupId argument puts the text
            // null in that position.
            String content = getResources().getString(R.string.group_qr_content) + getArguments().getString("groupId")+"&referralsid="+ ApplicationController.userID;

            Logger.log("Yick group qr code msg : "+content);

            if(! content.equals("")) {
                final Bitmap qrCodeBitmap = EncodingHandler.createQRCode(content, qrSize);
                qrImgImageView.setImageBitmap(qrCodeBitmap);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return rootView;  
    } 
    // Saves the enlarged QR area as a JPEG on external storage, hiding the surrounding UI while capturing.
    // Returns whether the file was written.
    public boolean captureShareImage() {

        LinearLayout layout_top = (LinearLayout) rootView.findViewById(R.id.layout_top);
        RelativeLayout rl_bottom_bar = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_bar);
        RelativeLayout rl_share_container = (RelativeLayout) rootView.findViewById(R.id.rl_share_container);

        RelativeLayout rl_qr_img = (RelativeLayout) rootView.findViewById(R.id.rl_qr_img);

        // Hides the top bar, the bottom bar and the share row so they stay out of the capture.
        // They are shown again before returning.
        rl_bottom_bar.setVisibility(View.GONE);
        layout_top.setVisibility(View.GONE);
        rl_share_container.setVisibility(View.GONE);

        // The QR area's scale is set to 1.2 for the capture and reset to 1.0 at the end.
        rl_qr_img.setScaleX((float) 1.2);
        rl_qr_img.setScaleY((float) 1.2);

        // The QR area's rendered content is read from its drawing cache. The cache is turned off
        // again once the scaled bitmap exists.
        rl_qr_img.setDrawingCacheEnabled(true);
        rl_qr_img.buildDrawingCache(true);

        Bitmap bitMap_full = Bitmap.createBitmap(rl_qr_img.getDrawingCache());
        // The capture is scaled by 1.2 with filtering. For example, a 400×400 capture becomes
        // 480×480.
        Bitmap bitMap = Bitmap.createScaledBitmap(bitMap_full, Math.round(bitMap_full.getWidth() * 1.2f), Math.round(bitMap_full.getHeight() * 1.2f), true);
        rl_qr_img.setDrawingCacheEnabled(false);

        Canvas canvas = new Canvas(bitMap);

        File mFile1 = Environment.getExternalStorageDirectory();
        final String fileName = "group_qrcode.jpg";
        // The file has a fixed name in the external storage root, so each share overwrites the
        // previous file.
        File mFile2 = new File(mFile1,fileName);

        FileOutputStream outStream = null;
        boolean written = false;
        try {
            outStream = new FileOutputStream(mFile2);
            canvas.drawBitmap(bitMap, 0, 0, null);
            // written takes the result of compress at JPEG quality 100. Any exception before this
            // point leaves it false.
            written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not the write succeeded, and close errors
            // are only printed.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Restore the layout whether or not the file was written, because write errors are only
        // printed and never rethrown; the caller learns of them from the result.
        rl_bottom_bar.setVisibility(View.VISIBLE);
        layout_top.setVisibility(View.VISIBLE);
        rl_share_container.setVisibility(View.VISIBLE);

        // Undoes the 1.2 scale set before the capture, so the on-screen QR returns to normal size.
        rl_qr_img.setScaleX((float) 1.0);
        rl_qr_img.setScaleY((float) 1.0);

        return written;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
