/*
 * Shows the current user's QR code and lets the user share it. The code encodes the my_qr_content
 * prefix followed by the user id, at a size chosen from the screen width. onCreateView measures
 * the display, picks qrSize, wires the back, scanner and share controls, then renders the code.
 * Sharing calls captureShareImage first. That method briefly hides the surrounding layout and
 * writes an enlarged JPEG snapshot under a fixed name in external storage. The share sheet gets
 * that path only when the write succeeded.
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

public class MyQrCodeActivity extends android.app.Fragment {
    private ImageView qrImgImageView;
    ImageView image_share;
    /**
     * Defaults until onCreateView reads the real display size; only width feeds the choice of
     * qrSize.
     */
    int width = 1080;
    int height = 1920;
    /**
     * Side length passed to EncodingHandler.createQRCode; stays 0 until onCreateView sets it from
     * width.
     */
    int qrSize = 0;

    View rootView;
    TextView tv_intro;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CGAConstant.setCountlyAndScreen("QR_Code_Display", getActivity());
        rootView = inflater.inflate(R.layout.my_qr, container, false);

        tv_intro = (TextView) rootView.findViewById(R.id.tv_intro);
        // The hint is HTML, and LinkMovementMethod lets links inside it respond to taps.
        tv_intro.setText(Html.fromHtml(getString(R.string.my_qr_hint)));
        tv_intro.setMovementMethod(LinkMovementMethod.getInstance());


        // Display.getSize exists only from HONEYCOMB_MR2 (API 13), so older versions fall back to
        // getWidth and getHeight.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();

            width = mDisplay.getWidth();
            height = mDisplay.getHeight();
        } else {


            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        Logger.log("Kim screen size : " + width + "/" + height);

        // Width buckets: 1080 or more gives 500, 540 to 1079 gives 350, and below 540 gives 300. A
        // 720-wide screen therefore gets 350.
        if (width >= 1080) {
            qrSize = 500;
        } else if (width < 1080 && width >= 540) {
            qrSize = 350;
        } else {
            qrSize = 300;
        }

        ImageView back = (ImageView) rootView.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });

        image_share = (ImageView) rootView.findViewById(R.id.image_share);
        image_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without an internet connection the tap does nothing.
                if (NetworkManager.checkInternetConnected(MyQrCodeActivity.this.getActivity())) {
                    Bundle budle = new Bundle();

                    // This writes qrcode.jpg before the path is put in the bundle. The name here
                    // must match the one captureShareImage writes. When it could not be written,
                    // no path is put and the share falls back to the icon.
                    boolean written = captureShareImage();
                    budle.putString("share_message_string", getString(R.string.share_walk_content2));
                    // The icon resource is always put; the file path is added only when the
                    // snapshot was written.
                    budle.putInt("share_image_path", R.drawable.share_heha_icon);

                    File mFile1 = Environment.getExternalStorageDirectory();
                    String fileName = "qrcode.jpg";
                    String sdPath = mFile1.getAbsolutePath().toString() + "/" + fileName;
                    if (written)
                        budle.putString("share_file_path", sdPath);
                    MyUtilities.showActionSheet(MyQrCodeActivity.this.getActivity(), MyQrCodeActivity.this, budle, CGAConstant.share_qr);

                }
            }
        });

        // Behaves like the back button: it pops the back stack.
        TextView tv_qr_scanner = (TextView) rootView.findViewById(R.id.tv_qr_scanner);
        tv_qr_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });

        qrImgImageView = (ImageView) rootView.findViewById(R.id.iv_qr_image);
        try {
            // Content is the my_qr_content string followed directly by the current user id.
            String mContents = getResources().getString(R.string.my_qr_content) + ApplicationController.userID;

            Logger.log("my qr code: " + mContents);

            if (!mContents.equals("")) {
                // An encoding failure is only printed and leaves the image view without a bitmap.
                Bitmap bitmap = EncodingHandler.createQRCode(mContents, qrSize);
                qrImgImageView.setImageBitmap(bitmap);
            }
        } catch (WriterException we) {
            we.printStackTrace();
        }

        return rootView;
    }

    // Hides the surrounding UI and saves an enlarged snapshot of the QR code to external storage for sharing.
    // Returns whether the file was written.
    public boolean captureShareImage() {


        // All four views are hidden or scaled only for the snapshot and restored below; each must
        // exist in the my_qr layout.
        LinearLayout layout_top = (LinearLayout) rootView.findViewById(R.id.layout_top);
        RelativeLayout rl_bottom_bar = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_bar);
        RelativeLayout rl_share_container = (RelativeLayout) rootView.findViewById(R.id.rl_share_container);
        RelativeLayout rl_qr_img = (RelativeLayout) rootView.findViewById(R.id.rl_qr_img);

        rl_bottom_bar.setVisibility(View.GONE);
        layout_top.setVisibility(View.GONE);
        rl_share_container.setVisibility(View.GONE);

        rl_qr_img.setScaleX(1.2f);
        rl_qr_img.setScaleY(1.2f);

        // bitMap_full is taken from the drawing cache before caching is switched off again below.
        rl_qr_img.setDrawingCacheEnabled(true);
        rl_qr_img.buildDrawingCache(true);
        Bitmap bitMap_full = Bitmap.createBitmap(rl_qr_img.getDrawingCache());

        // The capture is enlarged by a further 1.2 times, with rounding: a 400 by 300 capture
        // becomes 480 by 360.
        Bitmap bitMap = Bitmap.createScaledBitmap(bitMap_full, Math.round(bitMap_full.getWidth() * 1.2f), Math.round(bitMap_full.getHeight() * 1.2f), true);
        rl_qr_img.setDrawingCacheEnabled(false);

        Canvas c = new Canvas(bitMap);

        File mFile1 = Environment.getExternalStorageDirectory();
        String fileName = "qrcode.jpg";
        // Fixed name in the external storage root. The share click builds the same path, and each
        // capture overwrites the previous file.
        File mFile2 = new File(mFile1, fileName);
        FileOutputStream outStream = null;
        boolean written = false;
        try {
            outStream = new FileOutputStream(mFile2);
            c.drawBitmap(bitMap, 0, 0, null);
            // JPEG at quality 100; written becomes true only when compress reports success, and it
            // stays false if opening the file or writing throws.
            written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the stream is released on every path, including after an
            // exception.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Write failures are only printed, so the layout is restored whether or not the file was
        // saved; the caller learns of them from the result.
        rl_bottom_bar.setVisibility(View.VISIBLE);
        layout_top.setVisibility(View.VISIBLE);
        rl_share_container.setVisibility(View.VISIBLE);

        // Returns the QR container to normal size once the snapshot is taken.
        rl_qr_img.setScaleX(1.0f);
        rl_qr_img.setScaleY(1.0f);

        return written;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
