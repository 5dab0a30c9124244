package com.elbetra.Setting;

import android.content.DialogInterface;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.GCM.MagicLenGCM;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.WristbandSDK.WristbandDialog;

import ly.count.android.api.Countly;

public class Setting_version extends BaseFragment {

    private MainActivity act;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_fragment_version, container, false);
        // setVersion only reads getActivity() and the inflated view, so it can run before act is
        // assigned.
        setVersion(v);
        act = (MainActivity)getActivity();

        final ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        TextView topic = (TextView) v.findViewById(R.id.app_topic);
        topic.setText(R.string.setting_version);

        TextView copyright = (TextView)v.findViewById(R.id.support_copyright);

        final TextView domainName = (TextView)v.findViewById(R.id.domainName);

        // Five taps on the copyright text within 10 seconds reveal the server domain
        copyright.setOnTouchListener(new View.OnTouchListener() {


            // Both counters live in this listener instance and keep their values across touches
            // for as long as the view exists; startMillis of 0 means no tap has been counted yet.
            private long startMillis=0;
            private int count =0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int eventaction = event.getAction();
                Log.d("sing value",""+eventaction);

                switch (eventaction) {
                    // Only ACTION_DOWN counts as a tap; returning true for it consumes the
                    // gesture, while every other action falls through to return false.
                    case MotionEvent.ACTION_DOWN: {
                        long mills = System.currentTimeMillis();
                        // The 10000 ms window is measured from the first tap of a run, not from
                        // the previous tap: taps at 0, 3, 6, 8 and 9.5 s reach count 5, but a tap
                        // at 10.5 s after the first restarts the run at 1.
                        if(startMillis==0 || (mills-startMillis)>10000){
                            startMillis = mills;
                            count =1;
                        }else{
                            count++;
                        }

                        // The check is for exactly 5, so further taps in the same window push
                        // count past 5 without setting the text again; the label just stays
                        // visible.
                        if(count == 5){
                            domainName.setVisibility(View.VISIBLE);
                            domainName.setText(GsonConstant.DOMAIN);
                        }
                        return true;
                    }
                }

                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });

        return v;
    }

    private void setVersion(View v){
        TextView SDKversion = (TextView) v.findViewById(R.id.SDKversion);
        TextView version = (TextView) v.findViewById(R.id.version);
        TextView versionBuild = (TextView) v.findViewById(R.id.buildVersion);
        TextView buildDate = (TextView) v.findViewById(R.id.buildDate);
        TextView server_version = (TextView) v.findViewById(R.id.server_version);
        TextView wristBand_SerialNo = (TextView)v.findViewById(R.id.WristBandSerialNumber);
        final TextView wristBand_firmWare = (TextView)v.findViewById(R.id.WristBandFirmware);

        SDKversion.setText("SDK Version: "+GsonConstant.SDKVerNum);
        version.setText("App Version: "+GsonConstant.DeviceVerNum);
        server_version.setText("Server Version: "+GsonConstant.ServerVerNum);
        versionBuild.setText("Build Version: "+GsonConstant.DeviceBuildVerNum);
        buildDate.setText(""+GsonConstant.DeviceBuildDate);


        WalkingSdkManager mgr = WalkingSdkManager.getInstance(getActivity());
        Device d = mgr.requestActiveDeviceConnection();
        // The label falls back to a message when the active device has no uuid.
        if(d.getUuid()!=null){
            wristBand_SerialNo.setText("Serial no. :"+d.getUuid());
        }else{
            wristBand_SerialNo.setText("Cannot get serialNumber");
        }

        // The firmware label is filled in whenever the callback runs. A nonzero errorCode shows
        // a fallback message instead of t.
        mgr.requestFirmwareVersion(new WristbandCallBack<String>() {
            @Override
            public void callback(int errorCode, String t) {
                super.callback(errorCode, t);

                if(errorCode==0){
                    wristBand_firmWare.setText("Firmware:"+t);
                }else{
                    wristBand_firmWare.setText("Cannot get firmware version");
                }
            }
        });

        View layout = v.findViewById(R.id.versionLayout);
        // Returning false reports the long press as not handled, so this listener adds no
        // behaviour of its own.
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

    }
    /**
     * Shows the GCM registration id read through MagicLenGCM in a dialog titled "GCM ID " whose OK
     * button only dismisses it; it passes act, which is assigned in onCreateView.
     */
    private void HiddenGCMFunction(){
        WristbandDialog.showDialog("GCM ID ", new MagicLenGCM(act).getRegistrationId(), getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "OK", true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
        CGAConstant.setCountlyAndScreen("Version",getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
}
