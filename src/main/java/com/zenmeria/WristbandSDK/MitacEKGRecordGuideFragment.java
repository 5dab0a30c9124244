/*
 * Shows a menu of EKG record types. Tapping the measurement row or the training row calls
 * showEKGRecordList with a type key, and Back calls skipToEKGMain. The connection callbacks do
 * nothing.
 */
package com.zenmeria.WristbandSDK;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbero.R;

public class MitacEKGRecordGuideFragment extends BaseFragment implements ConnectionStateHandler {
    public final static String TAG = "MitacEKGRecordGuideFragment";

    private LinearLayout measureRecord;
    private LinearLayout trainingRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mitac_ekg_record_guide_fragment, container, false);

        TextView tv = (TextView) v.findViewById(R.id.app_topic);
        // The title comes from the activity's resources, so getActivity must be non-null when the
        // view is created.
        tv.setText(getActivity().getResources().getString(R.string.ekg_records));

        measureRecord = (LinearLayout) v.findViewById(R.id.ekg_measure_record_ll);
        trainingRecord = (LinearLayout) v.findViewById(R.id.ekg_training_record_ll);
        measureRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key strings passed to showEKGRecordList select which record list appears.
                showEKGRecordList("measure_record");
            }
        });
        trainingRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEKGRecordList("training_record_type");
            }
        });

        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back takes no other action before calling skipToEKGMain.
                skipToEKGMain();
            }
        });
        return v;
    }

    /**
     * This screen ignores connection-state changes.
     */
    @Override
    public void onDeviceConnected(String uuid) {
    }

    @Override
    public void onDeviceConnecting() {
    }

    @Override
    public void onDeviceDisconnected() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
