/*
 * Shows the result of one wristband EKG session, either a training (CPC) score panel or a
 * heart-rate-variability (HRV) report panel, chosen by the "showEkgType" argument. onCreateView
 * binds every view, hides both panels, reads "ekgType", "showEkgType" and "ekgData" from the
 * arguments, and posts message 0 to the handler. That message fills the chosen panel through
 * refreshCPCData or refreshHRVData. The HRV path turns each reading into a ResultLevelType through
 * the get...LevelType helpers and compares it with the previous stored record to set trend arrows.
 * In guest mode a save button posts message 1, which captures the HRV scroll view into a JPEG on
 * external storage through captureShareImage and then realCaptureScreen.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.miun.app.BaseFragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;
import com.zenmeria.walking.sdk.wristband.MitacHRVEKG;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment that holds the view references and the state read from its arguments. The handler below
 * fills the views once onCreateView has bound them. The ConnectionStateHandler callbacks are
 * present but do nothing on this screen.
 */
public class MitacEKGResultFragment extends BaseFragment implements ConnectionStateHandler {

    public static final String TAG = "MitacEKGResultFragment";

    private View _fragmentView = null;

    /**
     * Read from the "goBackRecordList" argument. The back button uses it to pick its target, and
     * it is passed on unchanged to the tips screen and to the heart-rate curve activity.
     */
    private boolean isGoBackRecord;

    /**
     * Passed through, not interpreted, to the record list, the tips screen and the curve activity
     * so those screens can return to the same EKG category.
     */
    private String ekgType;
    /**
     * Picks the panel: "training_record_type" shows CPC and anything else shows HRV.
     * "measure_record" also picks the title text and the analytics screen name.
     */
    private String showEkgType;

    /**
     * Raw list from the "ekgData" argument. Only element 0 is read, and it is cast to
     * MitacCPCEKGRecord or MitacHRVEKGRecord depending on showEkgType, so the list must be
     * non-empty and hold the matching type.
     */
    private ArrayList ekgData;
    /**
     * Assigned only in the HRV branch of message 0. The item click handlers read it for the tips
     * screen and the RR intervals, so they depend on that branch having run first.
     */
    private MitacHRVEKGRecord mitacHRVEKGRecord;

    private ScrollView ekg_hrv_view_sv;
    private ScrollView ekg_cpc_view_sv;
    private LinearLayout ekg_cpc_vie;
    private View ekg_hrv_vie, shareView, top_bar_view;
    private TextView ekg_cpc_result_heart_rate, ekg_cpc_result_perfect, ekg_cpc_result_good, ekg_cpc_result_poor, ekg_cpc_result_score, ekg_cpc_result_arc_score, ekg_hrv_result_age, ekg_hrv_result_heart_rate, ekg_hrv_result_energy, ekg_hrv_result_balance, ekg_hrv_result_stress, ekg_hrv_result_qi, ekg_cpc_result_arc_txt, ekg_cpc_result_arc_txt2, ekg_cpc_result_level_txt;
    private EKGSeekArc ekg_cpc_arc;

    /**
     * Parses the stored "birthday" preference. A value in any other pattern makes parse throw, and
     * the callers then treat the birthday as unknown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private View ekg_hrv_result_age_ll, ekg_hrv_result_heart_rate_ll;
    private LinearLayout ekg_cpc_arc_txt_ll;
    private TextView ekg_hrv_result_age_title_tips, ekg_hrv_result_age_unit, ekg_tip_qi_definition_txt, ekg_tip_age_definition_txt, ekg_tip_energy_definition_txt, ekg_tip_stress_definition_txt, ekg_tip_balance_definition_txt, ekg_tip_heart_rate_definition_txt;
    private ImageView ekg_hrv_result_age_iv, ekg_hrv_result_energy_iv, ekg_hrv_result_stress_iv, ekg_hrv_result_balance_iv, ekg_hrv_result_heart_rate_iv, ekg_hrv_result_qi_iv;
    private ImageView ekg_hrv_result_age_arrow, ekg_hrv_result_energy_arrow, ekg_hrv_result_stress_arrow, ekg_hrv_result_balance_arrow, ekg_hrv_result_heart_rate_arrow, ekg_hrv_result_qi_arrow;
    private View ekg_hrv_result_currve_view, ekg_hrv_result_age_view;
    private View saved_result_image_view;
    private HeartRateCurveView result_hrv;

    /**
     * Ordinal grade where a lower value means a better result (HAPPY 1, OK 2, BAD 3). The trend
     * arrows subtract the previous grade from the current one, so a negative difference means
     * improvement.
     */
    public enum ResultLevelType {
        BAD(3),
        OK(2),
        HAPPY(1);
        private int _value;

        public int getValue() {
            return _value;
        }

        ResultLevelType(int Value) {
            this._value = Value;
        }
    }

    /**
     * Identifies the tapped report item. Its int value is sent as "index" to the tips screen and
     * the curve activity, and fromInt turns it back into a constant.
     */
    public enum ResultInfo {
        QiIndex(0),
        AnsAge(1),
        Recover(2),
        Stress(3),
        Balance(4),
        BPM(5),
        Heartrate(6);

        private int _value = 0;

        private ResultInfo(int Value) {
            this._value = Value;
        }

        public int value() {
            return this._value;
        }

        /**
         * Linear search over all constants. Any int that matches none of them, for example 9,
         * falls back to QiIndex rather than returning null.
         */
        public static ResultInfo fromInt(int i) {
            ResultInfo[] info = ResultInfo.values();
            for (int j = 0; j < info.length; j++) {
                if (info[j].value() == i) return info[j];
            }
            return ResultInfo.QiIndex;
        }

    }

    /**
     * Binds views and wiring in a fixed order. All fields must be assigned before the message 0
     * posted at the end is handled, because the handler writes into them. getArguments must return
     * a bundle, since its getters are called without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _fragmentView = inflater.inflate(R.layout.mitac_ekg_result_fragment, container, false);
        shareView = _fragmentView;
        ekg_hrv_view_sv = (ScrollView) _fragmentView.findViewById(R.id.ekg_hrv_view_sv);
        ekg_cpc_view_sv = (ScrollView) _fragmentView.findViewById(R.id.ekg_cpc_view_sv);
        ekg_cpc_vie = (LinearLayout) _fragmentView.findViewById(R.id.ekg_cpc_vie);
        ekg_hrv_vie = (View) _fragmentView.findViewById(R.id.ekg_hrv_vie);
        ekg_cpc_result_arc_score = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_arc_score);
        ekg_cpc_result_heart_rate = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_heart_rate);
        ekg_cpc_result_perfect = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_perfect);
        ekg_cpc_result_good = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_good);
        ekg_cpc_result_poor = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_poor);
        ekg_cpc_result_score = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_score);
        ekg_hrv_result_age = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_result_age);
        ekg_hrv_result_heart_rate = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_result_heart_rate);
        ekg_hrv_result_energy = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_result_energy);
        ekg_hrv_result_balance = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_result_balance);
        ekg_hrv_result_stress = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_result_stress);
        ekg_hrv_result_qi = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_result_qi);
        ekg_cpc_result_arc_txt = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_arc_txt);
        ekg_cpc_result_arc_txt2 = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_arc_txt2);
        ekg_cpc_result_level_txt = (TextView) _fragmentView.findViewById(R.id.ekg_cpc_result_level_txt);
        ekg_hrv_result_age_title_tips = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_result_age_title_tips);
        // The "no average age yet" tip stays hidden by default. refreshHRVData shows it only when
        // the database returns a negative average.
        ekg_hrv_result_age_title_tips.setVisibility(View.GONE);
        ekg_hrv_result_age_unit = (TextView) _fragmentView.findViewById(R.id.ekg_hrv_result_age_unit);
        ekg_tip_qi_definition_txt = (TextView) _fragmentView.findViewById(R.id.ekg_tip_qi_definition_txt);
        ekg_tip_age_definition_txt = (TextView) _fragmentView.findViewById(R.id.ekg_tip_age_definition_txt);
        ekg_tip_energy_definition_txt = (TextView) _fragmentView.findViewById(R.id.ekg_tip_energy_definition_txt);
        ekg_tip_stress_definition_txt = (TextView) _fragmentView.findViewById(R.id.ekg_tip_stress_definition_txt);
        ekg_tip_balance_definition_txt = (TextView) _fragmentView.findViewById(R.id.ekg_tip_balance_definition_txt);
        ekg_tip_heart_rate_definition_txt = (TextView) _fragmentView.findViewById(R.id.ekg_tip_heart_rate_definition_txt);
        // The metric definition texts stay hidden on screen. captureShareImage shows them only
        // briefly so that they appear in the saved image.
        ekg_tip_qi_definition_txt.setVisibility(View.GONE);
        ekg_tip_age_definition_txt.setVisibility(View.GONE);
        ekg_tip_energy_definition_txt.setVisibility(View.GONE);
        ekg_tip_stress_definition_txt.setVisibility(View.GONE);
        ekg_tip_balance_definition_txt.setVisibility(View.GONE);
        ekg_tip_heart_rate_definition_txt.setVisibility(View.GONE);
        ekg_hrv_result_age_iv = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_age_iv);
        ekg_hrv_result_energy_iv = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_energy_iv);
        ekg_hrv_result_stress_iv = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_stress_iv);
        ekg_hrv_result_balance_iv = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_balance_iv);
        ekg_hrv_result_heart_rate_iv = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_heart_rate_iv);
        ekg_hrv_result_qi_iv = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_qi_iv);
        ekg_hrv_result_age_arrow = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_age_arrow);
        ekg_hrv_result_energy_arrow = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_energy_arrow);
        ekg_hrv_result_stress_arrow = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_stress_arrow);
        ekg_hrv_result_balance_arrow = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_balance_arrow);
        ekg_hrv_result_heart_rate_arrow = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_heart_rate_arrow);
        ekg_hrv_result_qi_arrow = (ImageView) _fragmentView.findViewById(R.id.ekg_hrv_result_qi_arrow);
        ekg_hrv_result_age_ll = _fragmentView.findViewById(R.id.ekg_hrv_result_age_ll);
        ekg_hrv_result_heart_rate_ll = _fragmentView.findViewById(R.id.ekg_hrv_result_heart_rate_ll);
        ekg_hrv_result_currve_view = _fragmentView.findViewById(R.id.ekg_hrv_result_currve_view);
        top_bar_view = _fragmentView.findViewById(R.id.top_bar_view);

        //在Guest Mode不显示心电曲线，只显示心电图
        ekg_hrv_result_currve_view.setVisibility(View.GONE);

        // save report
        saved_result_image_view = _fragmentView.findViewById(R.id.saved_result_image_view);
        // The save button starts hidden. Only the guest branch of "measure_record" below makes it
        // visible.
        saved_result_image_view.setVisibility(View.GONE);

        ekg_cpc_arc_txt_ll = (LinearLayout) _fragmentView.findViewById(R.id.ekg_cpc_arc_txt_ll);
        ekg_cpc_arc = (EKGSeekArc) _fragmentView.findViewById(R.id.ekg_cpc_arc);
        result_hrv = (HeartRateCurveView) _fragmentView.findViewById(R.id.result_hrv);
        // Both panels start hidden. isShowCPC, called from message 0, makes exactly one pair of
        // content view and scroll view visible.
        ekg_cpc_vie.setVisibility(View.GONE);
        ekg_hrv_vie.setVisibility(View.GONE);
        ekg_cpc_view_sv.setVisibility(View.GONE);
        ekg_hrv_view_sv.setVisibility(View.GONE);

        // Arguments are read after all views are bound but before the title is set, because the
        // title depends on showEkgType.
        Bundle bundle = getArguments();
        ekgType = bundle.getString("ekgType");
        showEkgType = bundle.getString("showEkgType");
        ekgData = (ArrayList) bundle.getSerializable("ekgData");

        TextView tv = (TextView) _fragmentView.findViewById(R.id.app_topic);
        // Measurement records get the measure title and one analytics screen. Every other
        // showEkgType, including training, gets the training title and the breath-training
        // analytics screen.
        if ("measure_record".equals(showEkgType)) {
            GoogleAnalyticsHandler.instance().visitScreen("qi_heartrate_index");
            // Guest measurements show the heart diagram item, add the guest suffix to the title
            // and expose the save button. Logged-in users see none of these.
            if (isGuestMode()) {
                _fragmentView.findViewById(R.id.ekg_hrv_result_heart_diagram_view).setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.ekg_measure) + getString(R.string.ekg_guest));
                // save report
                saved_result_image_view.setVisibility(View.VISIBLE);
                //在Guest Mode不显示心电曲线，只显示心电图
                ekg_hrv_result_currve_view.setVisibility(View.GONE);
            } else {
                tv.setText(getActivity().getResources().getString(R.string.ekg_measure));
            }
        } else {
            GoogleAnalyticsHandler.instance().visitScreen("qi_my_health_breath_training_result");
            tv.setText(getActivity().getResources().getString(R.string.ekg_training));
        }
        // Defaults to false, so without the flag the back button goes to MitacEKGFragment instead
        // of the record list.
        isGoBackRecord = bundle.getBoolean("goBackRecordList", false);

        ImageView back = (ImageView) _fragmentView.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared static flag before leaving, so the next instance of this
                // screen starts with no saved image recorded.
                isCreatedShareImage = false;
                if (isGoBackRecord) {
                    showEKGRecordList(ekgType);
                } else {
                    changeFragment(new MitacEKGFragment(), "toMitacEKG");
                }

            }
        });

        // save report
        saved_result_image_view.setOnClickListener(new View.OnClickListener() {
            // Builds an analytics user label from the stored area code and phone, for example
            // areacode 44 and userPhone 123 give "+44 123". Any exception leaves the label as an
            // empty string, and the event is still logged.
            @Override
            public void onClick(View v) {
                String inputName = "";
                try {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                    String countryCode = sharedPref.getString("areacode", "");
                    String username = sharedPref.getString("userPhone", "");
                    inputName = "+" + countryCode + " " + username;
                } catch (Exception e) {

                }
                GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_heartrate_index", "click", "visitor_mode_save", null, "&cd2", inputName, "&uid", inputName);
                // Message 1 runs the capture one second later, on the handler's looper, rather
                // than inside the click callback.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });

        // Each report item is bound to its ResultInfo index. Two separate views both open the Qi
        // index tips.
        View ekg_hrv_result_qi_view = _fragmentView.findViewById(R.id.ekg_hrv_result_qi_view);
        View ekg_hrv_result_qi_view2 = _fragmentView.findViewById(R.id.ekg_hrv_result_qi_view2);
        ekg_hrv_result_age_view = _fragmentView.findViewById(R.id.ekg_hrv_result_age_view);
        View ekg_hrv_result_energy_view = _fragmentView.findViewById(R.id.ekg_hrv_result_energy_view);
        View ekg_hrv_result_stress_view = _fragmentView.findViewById(R.id.ekg_hrv_result_stress_view);
        View ekg_hrv_result_balance_view = _fragmentView.findViewById(R.id.ekg_hrv_result_balance_view);
        View ekg_hrv_result_heart_diagram_view = _fragmentView.findViewById(R.id.ekg_hrv_result_heart_diagram_view);
        View ekg_hrv_result_heart_rate_view = _fragmentView.findViewById(R.id.ekg_hrv_result_heart_rate_view);
        itemClick(ekg_hrv_result_qi_view, ResultInfo.QiIndex);
        itemClick(ekg_hrv_result_qi_view2, ResultInfo.QiIndex);
        // refreshHRVData may later remove this listener when no average age exists, so it must be
        // set here before message 0 is handled.
        itemClick(ekg_hrv_result_age_view, ResultInfo.AnsAge);
        itemClick(ekg_hrv_result_energy_view, ResultInfo.Recover);
        itemClick(ekg_hrv_result_stress_view, ResultInfo.Stress);
        itemClick(ekg_hrv_result_balance_view, ResultInfo.Balance);
        itemClick(ekg_hrv_result_heart_rate_view, ResultInfo.BPM);
        itemClick(ekg_hrv_result_heart_diagram_view, ResultInfo.Heartrate);

        // The fill is queued instead of run inline, so it happens on a later pass of the main loop
        // after onCreateView has returned its view.
        handler.sendEmptyMessage(0);
        return _fragmentView;
    }

    /**
     * Every tap logs one analytics event and one screen visit. Heartrate does both inside its case
     * and then opens MitacHeartRateCurveActivity. All other indexes do both after the switch and
     * then open the tips screen with the same arguments this fragment received.
     */
    private void itemClick(View view, final ResultInfo index) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = "";
                String screen = "";
                String inputName = "";
                // Same label construction as the save button, with an empty string when
                // preferences cannot be read.
                try {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                    String countryCode = sharedPref.getString("areacode", "");
                    String username = sharedPref.getString("userPhone", "");
                    inputName = "+" + countryCode + " " + username;
                } catch (Exception e) {

                }
                switch (index) {
                    case QiIndex:
                        label = "index_happiness";
                        screen = "qi_heartrate_index_happiness";
                        break;
                    case AnsAge:
                        label = "index_age";
                        screen = "qi_heartrate_index_age";
                        break;
                    case Recover:
                        label = "index_recovery";
                        screen = "qi_heartrate_index_recovery";
                        break;
                    case Stress:
                        label = "index_stress";
                        screen = "qi_heartrate_index_stress";
                        break;
                    case Balance:
                        label = "index_balance";
                        screen = "qi_heartrate_index_balance";
                        break;
                    case BPM:
                        label = "index_bpm";
                        screen = "qi_heartrate_index_bmp";
                        break;
                    case Heartrate: {
                        label = "index_graph";
                        screen = "qi_heartrate_heartrate_index_graph";
                        // The curve activity receives the navigation arguments plus the RR
                        // intervals of the current HRV record, so it can draw without loading the
                        // record again.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MitacHeartRateCurveActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ekgType", ekgType);
                        bundle.putString("showEkgType", showEkgType);
                        bundle.putInt("index", index.value());
                        bundle.putBoolean("goBackRecordList", isGoBackRecord);
                        bundle.putIntArray("finalRRInterval", mitacHRVEKGRecord.getFinalRRInterval());
                        GoogleAnalyticsHandler.instance().logEvent("qi_heartrate_index", "qi_heartrate_index", "click", label, null, "&cd2", inputName, "&uid", inputName);
                        GoogleAnalyticsHandler.instance().visitScreen(screen);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                    break;
                }
                // Excludes Heartrate because its case already logged and started its own activity.
                // Otherwise it would be logged twice and also open the tips screen.
                if (index != ResultInfo.Heartrate) {
                    GoogleAnalyticsHandler.instance().logEvent("qi_heartrate_index", "qi_heartrate_index", "click", label, null, "&cd2", inputName, "&uid", inputName);
                    GoogleAnalyticsHandler.instance().visitScreen(screen);
                    showEKGResultTips(mitacHRVEKGRecord, ekgType, showEkgType, index.value(), isGoBackRecord);
                }
            }
        });
    }

    /**
     * Returns whole years between birthDay and now, or 0 for a birthday in the future. Example:
     * with a year difference of 34, a birthday in the current month on day 15 and today being day
     * 10, the month check subtracts one and the result is 33.
     */
    public int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        if (cal.getTime().before(birthDay)) {
            return 0;
        }

        int yearNow = cal.get(Calendar.YEAR);
        // Adds one so months run 1 to 12. Only their relative order matters for the comparison
        // below.
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Subtracts a year when this year's birthday is still ahead: when the birth month is later
        // than now, or when it is the same month with a later day.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }

    /**
     * Null-tolerant setter, so views missing from the layout are skipped instead of throwing.
     */
    private void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    private void setVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Switches the content view and its scroll container together for each panel, so a visible
     * panel never sits inside a hidden scroll view.
     */
    private void isShowCPC(boolean b) {
        if (b) {
            setVisibility(ekg_cpc_vie, View.VISIBLE);
            setVisibility(ekg_cpc_view_sv, View.VISIBLE);
            setVisibility(ekg_hrv_vie, View.GONE);
            setVisibility(ekg_hrv_view_sv, View.GONE);
        } else {
            setVisibility(ekg_cpc_vie, View.GONE);
            setVisibility(ekg_cpc_view_sv, View.GONE);
            setVisibility(ekg_hrv_vie, View.VISIBLE);
            setVisibility(ekg_hrv_view_sv, View.VISIBLE);
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * creates the fragment. Message 0 fills the result panel and message 1 saves the guest report
     * image.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                Date birthDayDate = null;
                try {
                    // A missing "birthday" key passes null to parse, which throws. The exception
                    // is caught and birthDayDate stays null.
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

                    birthDayDate = dateFormat.parse(sharedPref.getString("birthday", null));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (birthDayDate != null) {
                    getAge(birthDayDate);
                }
                // Training records go to the CPC panel and every other showEkgType to the HRV
                // panel. If ekgData is null, the panel is still chosen (for HRV) or stays hidden
                // (for CPC), and no values are filled.
                if ("training_record_type".equals(showEkgType)) {
                    if (ekgData != null) {
                        isShowCPC(true);
                        MitacCPCEKGRecord mitacCPCEKGRecord = (MitacCPCEKGRecord) ekgData.get(0);
                        refreshCPCData(mitacCPCEKGRecord);
                    }
                } else {
                    isShowCPC(false);
                    if (ekgData != null) {
                        mitacHRVEKGRecord = (MitacHRVEKGRecord) ekgData.get(0);
                        refreshHRVData(mitacHRVEKGRecord);
                        // In guest mode the curve view receives the RR intervals of the record
                        // just shown.
                        if (isGuestMode()) {
                            int[] mPts = mitacHRVEKGRecord.getFinalRRInterval();
                            result_hrv.setData(mPts);
                        }

                    }
                }
            } else if (msg.what == 1) {// save report
                // The save button is hidden while captureShareImage runs and shown again when it
                // returns. The first capture is drawn during that call, and the second one in a
                // runnable posted for later.
                saved_result_image_view.setVisibility(View.GONE);
                captureShareImage();
                saved_result_image_view.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Finds the SDK device record whose address matches the latest paired wristband and returns
     * its uuid. It returns null when there is no latest device, no device list, or no matching
     * address.
     */
    private String getUUID() {
        WristbandAppHelper wa = new WristbandAppHelper(getActivity());
        WristbandDevice wd = wa.GetLatestDeviceInfo();
        if (wd != null) {
            List<Device> list = WalkingSdkManager.instance().getDeviceList();
            if (list != null) {
                for (Device d : list) {
                    if (wd.getDeviceAddress().equals(d.getAddress())) {
                        return d.getUuid();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Shows the current training score and the best score recorded at the same level. The level
     * comes only from a MitacCPCEKGRecord and is otherwise -1.
     */
    private void refreshCPCData(MitacCPCEKG data) {
        if (data != null) {
            int level = -1, calScore;
            if (data instanceof MitacCPCEKGRecord) {
                level = ((MitacCPCEKGRecord) data).getLevel();
            }
            calScore = data.getScore();
            // Stored records whose level code is TRAINING_LEVEL_6, 7 or 8 map to levels 6, 7 and
            // 8. Any other code maps to -1, which matches only when the current level is also -1.
            List<com.zenmeria.walking.sdk.data.MitacCPCEKG> cpcEkgs = WalkingSdkManager.instance().findAllMitacCPC();
            int bestScore = calScore;
            if (cpcEkgs != null && !cpcEkgs.isEmpty()) {
                for (com.zenmeria.walking.sdk.data.MitacCPCEKG cpc : cpcEkgs) {
                    int cpcLevel = -1;

                    if (cpc != null) {
                        if (cpc.getLevel() == MitacCPCEKG.TrainingType.TRAINING_LEVEL_6.getValue()) {
                            cpcLevel = 6;
                        } else if (cpc.getLevel() == MitacCPCEKG.TrainingType.TRAINING_LEVEL_7.getValue()) {
                            cpcLevel = 7;
                        } else if (cpc.getLevel() == MitacCPCEKG.TrainingType.TRAINING_LEVEL_8.getValue()) {
                            cpcLevel = 8;
                        }
                        // Keeps the highest score at a matching level and never drops below the
                        // current score. Example: a current score of 72 at level 7 with stored
                        // level-7 scores 65 and 88 gives a best of 88.
                        if (level == cpcLevel && bestScore < cpc.getScore()) {
                            bestScore = cpc.getScore();
                        }
                    }
                }
            }

            setText(ekg_cpc_result_heart_rate, String.valueOf(data.getHeartRate()));
            setText(ekg_cpc_result_perfect, String.valueOf(data.getPerfectCount()));
            setText(ekg_cpc_result_good, String.valueOf(data.getGoodCount()));
            setText(ekg_cpc_result_poor, String.valueOf(data.getPoorCount()));
            setText(ekg_cpc_result_arc_score, String.valueOf(calScore));
            setText(ekg_cpc_result_score, String.valueOf(bestScore));
            // The arc shows the current score, while the separate text field holds the best score.
            ekg_cpc_arc.setProgress(calScore);

            // Get Screen width
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int widthPixels = dm.widthPixels; // 当前屏幕宽度，单位:px

            // Places the arc text below the arc using the screen width. Example: width 1080 px at
            // density 3 gives dip2px(40) = 120, then (1080 − 490.9 + 120) / 2 = 354.5, which
            // truncates to 354 px of top padding.
            int top = (int) ((widthPixels - widthPixels / 2.2 + dip2px(getActivity(), 40)) / 2);
            ekg_cpc_arc_txt_ll.setPadding(0, top, 0, 0);

            // Level 8 shows the first level text, 7 the second and 6 the third. Any other level
            // leaves the layout's text in place.
            if (level == 8) {
                ekg_cpc_result_level_txt.setText(getActivity().getResources().getString(R.string.ekg_training_level1s));
            } else if (level == 7) {
                ekg_cpc_result_level_txt.setText(getActivity().getResources().getString(R.string.ekg_training_level2s));
            } else if (level == 6) {
                ekg_cpc_result_level_txt.setText(getActivity().getResources().getString(R.string.ekg_training_level3s));
            }

            // Bands are 0–60 poor, 61–80 good and 81–100 perfect. A score outside 0..100 leaves
            // both texts unchanged. Within perfect, levels 7 and 8 get one hint and every other
            // level gets the second hint.
            if (0 <= calScore && calScore <= 60) {
                ekg_cpc_result_arc_txt.setText(getActivity().getResources().getString(R.string.label_poor_txt));
                ekg_cpc_result_arc_txt2.setText(getActivity().getResources().getString(R.string.ekg_tip_poor_hint_txt));
            } else if (60 < calScore && calScore <= 80) {
                ekg_cpc_result_arc_txt.setText(getActivity().getResources().getString(R.string.label_good_txt));
                ekg_cpc_result_arc_txt2.setText(getActivity().getResources().getString(R.string.ekg_tip_good_hint_txt));
            } else if (80 < calScore && calScore <= 100) {
                ekg_cpc_result_arc_txt.setText(getActivity().getResources().getString(R.string.label_perfect_txt));

                if (level == 7 || level == 8) {
                    ekg_cpc_result_arc_txt2.setText(getActivity().getResources().getString(R.string.ekg_tip_perfect_hint_txt));
                } else {
                    ekg_cpc_result_arc_txt2.setText(getActivity().getResources().getString(R.string.ekg_tip_perfect_hint_txt2));
                }
            }
        }
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. Example: 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Fills the HRV panel: the age, Qi, heart-rate, energy, balance and stress texts and icons,
     * trend arrows against the previous record, and a shared column width. The age widgets are
     * first reset to their visible defaults because an earlier call may have hidden them.
     */
    private void refreshHRVData(MitacHRVEKG ekg) {
        if (ekg != null) {
            ekg_hrv_result_age_title_tips.setVisibility(View.GONE);
            ekg_hrv_result_age_iv.setVisibility(View.VISIBLE);
            ekg_hrv_result_age_unit.setVisibility(View.VISIBLE);
            ekg_hrv_result_age_arrow.setVisibility(View.VISIBLE);
            int avgAnsAge = 0;
            // Logged-in users see the average ANS age of the top ten stored records around this
            // record's id. Guests see this record's own value.
            if (!isGuestMode()) {
                // 获取当前登入用户保存了的量测记录
                DBManager.instance().getMeasureDataCount(getUUID());
                avgAnsAge = DBManager.instance().getAnsAgeAvgTop10(ekg.getId());
                // A negative average means none is available. The screen then shows "--" with the
                // tip, hides the age icon, unit and arrow, and removes the age item's click
                // listener.
                if (avgAnsAge < 0) {
                    setText(ekg_hrv_result_age, "--");
                    ekg_hrv_result_age_title_tips.setVisibility(View.VISIBLE);
                    ekg_hrv_result_age_iv.setVisibility(View.GONE);
                    ekg_hrv_result_age_unit.setVisibility(View.GONE);
                    ekg_hrv_result_age_arrow.setVisibility(View.GONE);
                    ekg_hrv_result_age_view.setOnClickListener(null);
                } else if (avgAnsAge <= 18) {
                    ekg_hrv_result_age.setText("18");
                    ekg_hrv_result_age_unit.setText(R.string.label_age_18_down);
                } else if (avgAnsAge >= 60) {
                    ekg_hrv_result_age.setText("60");
                    ekg_hrv_result_age_unit.setText(R.string.label_age_60_up);
                } else {
                    setText(ekg_hrv_result_age, avgAnsAge + "");
                    ekg_hrv_result_age_unit.setText(R.string.label_age);
                }
            } else {
                //本次量测值
                avgAnsAge = ekg.getAnsAge();
                // Guests get the same 18..60 clamping, applied to the single measured value.
                if (avgAnsAge <= 18) {
                    ekg_hrv_result_age.setText("18");
                    ekg_hrv_result_age_unit.setText(R.string.label_age_18_down);
                } else if (avgAnsAge >= 60) {
                    ekg_hrv_result_age.setText("60");
                    ekg_hrv_result_age_unit.setText(R.string.label_age_60_up);
                } else {
                    setText(ekg_hrv_result_age, avgAnsAge + "");
                    ekg_hrv_result_age_unit.setText(R.string.label_age);
                }
            }
            setText(ekg_hrv_result_heart_rate, String.valueOf(ekg.getHeartRate()));
            setText(ekg_hrv_result_qi, String.valueOf(ekg.getQi()));

            int qi = ekg.getQi();
            // Qi bands are 0–50 bad (red), 51–70 good (orange) and 71–100 happy (green). A value
            // outside 0..100 keeps the layout's icon and colour.
            if (0 <= qi && qi <= 50) {
                ekg_hrv_result_qi_iv.setImageResource(R.drawable.records_icon_bad_big);
                ekg_hrv_result_qi.setTextColor(Color.rgb(184, 37, 60));
            } else if (50 < qi && qi <= 70) {
                ekg_hrv_result_qi_iv.setImageResource(R.drawable.records_icon_good_big);
                ekg_hrv_result_qi.setTextColor(Color.rgb(233, 140, 49));
            } else if (70 < qi && qi <= 100) {
                ekg_hrv_result_qi_iv.setImageResource(R.drawable.records_icon_happy_big);
                ekg_hrv_result_qi.setTextColor(Color.rgb(147, 188, 58));
            }

            int heartRate = ekg.getHeartRate();
            // Heart rate of 50 or less gets the bad icon, 51–70 the ok icon and above 70 the happy
            // icon, so every int falls in one band.
            if (heartRate <= 50) {
                ekg_hrv_result_heart_rate_iv.setImageResource(R.drawable.records_icon_bad);
            } else if (50 < heartRate && heartRate <= 70) {
                ekg_hrv_result_heart_rate_iv.setImageResource(R.drawable.records_icon_ok);
            } else if (70 < heartRate) {
                ekg_hrv_result_heart_rate_iv.setImageResource(R.drawable.records_icon_happy_small);
            }

            int age = 0;
            int actualAge = 0;
            // The real age comes from the stored birthday for logged-in users and falls back to 0
            // when it is missing or unparsable. Guests get getGuestAge instead.
            if (!isGuestMode()) {
                SharedPreferences sharedPref = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
                Date birthDayDate = null;
                try {
                    birthDayDate = dateFormat.parse(sharedPref.getString("birthday", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (birthDayDate != null) {
                    actualAge = getAge(birthDayDate);
                } else {
                    actualAge = 0;
                }
            } else {
                actualAge = getGuestAge();
            }
            age = avgAnsAge;

            // Moves the heart-rate icon to position 1 in its parent and makes it INVISIBLE, so it
            // still takes up space and the row keeps its alignment.
            ViewGroup parent = (ViewGroup) ekg_hrv_result_heart_rate_iv.getParent();
            parent.removeView(ekg_hrv_result_heart_rate_iv);
            parent.addView(ekg_hrv_result_heart_rate_iv, 1);
            ekg_hrv_result_heart_rate_iv.setVisibility(View.INVISIBLE);
            // Guests get the same treatment for the age icon. Logged-in users get an age icon
            // graded against the real age with a margin of ±2 years.
            if (isGuestMode()) {
                parent = (ViewGroup) ekg_hrv_result_age_iv.getParent();
                parent.removeView(ekg_hrv_result_age_iv);
                parent.addView(ekg_hrv_result_age_iv, 1);
                ekg_hrv_result_age_iv.setVisibility(View.INVISIBLE);
            } else {
                // Example with a real age of 30: a displayed age of 33 is bad, 28 to 32 is ok, and
                // 27 is happy. The three branches cover every int.
                if (age > actualAge + 2) {
                    ekg_hrv_result_age_iv.setImageResource(R.drawable.records_icon_bad);
                } else if ((((age - actualAge) <= 2) && ((age - actualAge) >= -2))) {
                    ekg_hrv_result_age_iv.setImageResource(R.drawable.records_icon_ok);
                } else if (age < actualAge - 2) {
                    ekg_hrv_result_age_iv.setImageResource(R.drawable.records_icon_happy_small);
                }

            }
            // Energy bands are below 10 very poor, 10–39 poor, 40–59 medium, 60–89 good and 90 or
            // more very good. Example: 55 shows medium with the ok icon.
            int energy = ekg.getEnergy();
            String hrvResultEnergyText = getString(R.string.label_energy_very_poor);
            int hrvResultEnergyIcon = R.drawable.records_icon_bad;
            if (energy < 10) {
                hrvResultEnergyText = getString(R.string.label_energy_very_poor);
                hrvResultEnergyIcon = R.drawable.records_icon_bad;
            } else if (10 <= energy && energy < 40) {
                hrvResultEnergyText = getString(R.string.label_energy_poor);
                hrvResultEnergyIcon = R.drawable.records_icon_bad;
            } else if (40 <= energy && energy < 60) {
                hrvResultEnergyText = getString(R.string.label_energy_medium);
                hrvResultEnergyIcon = R.drawable.records_icon_ok;
            } else if (60 <= energy && energy < 90) {
                hrvResultEnergyText = getString(R.string.label_energy_good);
                hrvResultEnergyIcon = R.drawable.records_icon_happy_small;
            } else if (energy >= 90) {
                hrvResultEnergyText = getString(R.string.label_energy_very_good);
                hrvResultEnergyIcon = R.drawable.records_icon_happy_small;
            }
            setText(ekg_hrv_result_energy, hrvResultEnergyText);
            ekg_hrv_result_energy_iv.setImageResource(hrvResultEnergyIcon);


            String hrvResultBalanceText = getString(R.string.label_balance_very_slow);
            int hrvResultBalanceIcon = R.drawable.records_icon_bad;
            int balance = ekg.getBalance();
            // Codes 1 and 2 show "very slow" with the bad icon, 3 shows good with the happy icon,
            // and 4 and 5 show "very fast" with the bad icon. Any other code keeps the very-slow,
            // bad defaults set above.
            switch (balance) {
                case 1:
                    hrvResultBalanceText = getString(R.string.label_balance_very_slow);
                    hrvResultBalanceIcon = R.drawable.records_icon_bad;
                    break;
                case 2:
                    hrvResultBalanceText = getString(R.string.label_balance_very_slow);
                    hrvResultBalanceIcon = R.drawable.records_icon_bad;
                    break;
                case 3:
                    hrvResultBalanceText = getString(R.string.label_balance_good);
                    hrvResultBalanceIcon = R.drawable.records_icon_happy_small;
                    break;
                case 4:
                    hrvResultBalanceText = getString(R.string.label_balance_very_fast);
                    hrvResultBalanceIcon = R.drawable.records_icon_bad;
                    break;
                case 5:
                    hrvResultBalanceText = getString(R.string.label_balance_very_fast);
                    hrvResultBalanceIcon = R.drawable.records_icon_bad;
                    break;
            }
            setText(ekg_hrv_result_balance, hrvResultBalanceText);
            ekg_hrv_result_balance_iv.setImageResource(hrvResultBalanceIcon);


            String hrvResultStressString = getString(R.string.label_stress_low);
            int hrvResultStressIcon = R.drawable.records_icon_happy_small;
            int stress = ekg.getStress();
            // Stress codes −1 to 2 use the happy icon and 3 and 4 step down to ok and bad. Any
            // other code keeps the low-stress, happy defaults.
            if (stress == -1 || stress == 0 || stress == 1) {
                hrvResultStressString = getString(R.string.label_stress_low);
                hrvResultStressIcon = R.drawable.records_icon_happy_small;
            } else if (stress == 2) {
                hrvResultStressString = getString(R.string.label_stress_middle);
                hrvResultStressIcon = R.drawable.records_icon_happy_small;
            } else if (stress == 3) {
                hrvResultStressString = getString(R.string.label_stress_high);
                hrvResultStressIcon = R.drawable.records_icon_ok;
            } else if (stress == 4) {
                hrvResultStressString = getString(R.string.label_stress_very_high);
                hrvResultStressIcon = R.drawable.records_icon_bad;
            }
            setText(ekg_hrv_result_stress, hrvResultStressString);
            ekg_hrv_result_stress_iv.setImageResource(hrvResultStressIcon);

            // Looks up the stored HRV record before this one by id. Without one, every arrow is
            // removed with GONE. With one, each metric's arrow compares grades.
            com.zenmeria.walking.sdk.data.MitacHRVEKG preEkg = WalkingSdkManager.instance().findPreMitacHRV(ekg.getId());
            if (preEkg == null) {
                ekg_hrv_result_age_arrow.setVisibility(View.GONE);
                ekg_hrv_result_energy_arrow.setVisibility(View.GONE);
                ekg_hrv_result_stress_arrow.setVisibility(View.GONE);
                ekg_hrv_result_balance_arrow.setVisibility(View.GONE);
                ekg_hrv_result_heart_rate_arrow.setVisibility(View.GONE);
                ekg_hrv_result_qi_arrow.setVisibility(View.GONE);
            } else {

                // Takes the previous age value from the same source as the current one: the
                // database top-ten average for logged-in users, the raw value for guests.
                int preAvgAnsAge = 0;
                if (!isGuestMode()) {
                    preAvgAnsAge = DBManager.instance().getAnsAgeAvgTop10(preEkg.getId());
                } else {
                    preAvgAnsAge = preEkg.getAnsAge();
                }

                ResultLevelType ageLevelType = getAgeLevelType(avgAnsAge, actualAge);
                ResultLevelType preAgeLevelType = getAgeLevelType(preAvgAnsAge, actualAge);
                // A grade difference below zero means the current grade is better and shows the up
                // arrow, above zero shows the down arrow, and equal or ungradable values make the
                // arrow INVISIBLE. Example: previous energy 30 (BAD 3) and current 65 (HAPPY 1)
                // give 1 − 3 = −2, so the arrow points up.
                if (ageLevelType == null || preAgeLevelType == null || ageLevelType.getValue() - preAgeLevelType.getValue() == 0) {
                    ekg_hrv_result_age_arrow.setVisibility(View.INVISIBLE);
                } else if (ageLevelType.getValue() - preAgeLevelType.getValue() < 0) {
                    ekg_hrv_result_age_arrow.setImageResource(R.drawable.records_arrow_up);
                } else if (ageLevelType.getValue() - preAgeLevelType.getValue() > 0) {
                    ekg_hrv_result_age_arrow.setImageResource(R.drawable.records_arrow_down);
                }

                ResultLevelType energyLevelType = getEnergyLevelType(ekg.getEnergy());
                ResultLevelType preEnergyLevelType = getEnergyLevelType(preEkg.getEnergy());
                if (energyLevelType == null || preEnergyLevelType == null || energyLevelType.getValue() - preEnergyLevelType.getValue() == 0) {
                    ekg_hrv_result_energy_arrow.setVisibility(View.INVISIBLE);
                } else if (energyLevelType.getValue() - preEnergyLevelType.getValue() < 0) {
                    ekg_hrv_result_energy_arrow.setImageResource(R.drawable.records_arrow_up);
                } else if (energyLevelType.getValue() - preEnergyLevelType.getValue() > 0) {
                    ekg_hrv_result_energy_arrow.setImageResource(R.drawable.records_arrow_down);
                }


                ResultLevelType stressLevelType = getStressLevelType(ekg.getStress());
                ResultLevelType preStressLevelType = getStressLevelType(preEkg.getStress());
                if (stressLevelType == null || preStressLevelType == null || stressLevelType.getValue() - preStressLevelType.getValue() == 0) {
                    ekg_hrv_result_stress_arrow.setVisibility(View.INVISIBLE);
                } else if (stressLevelType.getValue() - preStressLevelType.getValue() < 0) {
                    ekg_hrv_result_stress_arrow.setImageResource(R.drawable.records_arrow_up);
                } else if (stressLevelType.getValue() - preStressLevelType.getValue() > 0) {
                    ekg_hrv_result_stress_arrow.setImageResource(R.drawable.records_arrow_down);
                }

                ResultLevelType balanceLevelType = getBalanceLevelType(ekg.getBalance());
                ResultLevelType preBalanceLevelType = getBalanceLevelType(preEkg.getBalance());
                if (balanceLevelType == null || preBalanceLevelType == null || balanceLevelType.getValue() - preBalanceLevelType.getValue() == 0) {
                    ekg_hrv_result_balance_arrow.setVisibility(View.INVISIBLE);
                } else if (balanceLevelType.getValue() - preBalanceLevelType.getValue() < 0) {
                    ekg_hrv_result_balance_arrow.setImageResource(R.drawable.records_arrow_up);
                } else if (balanceLevelType.getValue() - preBalanceLevelType.getValue() > 0) {
                    ekg_hrv_result_balance_arrow.setImageResource(R.drawable.records_arrow_down);
                }

                ResultLevelType heartReateLevelType = getHeartRateLevelType(ekg.getHeartRate());
                ResultLevelType preHeartReateLevelType = getHeartRateLevelType(preEkg.getHeartRate());

                if (heartReateLevelType == null || preHeartReateLevelType == null || heartReateLevelType.getValue() - preHeartReateLevelType.getValue() == 0) {
                    ekg_hrv_result_heart_rate_arrow.setVisibility(View.INVISIBLE);
                } else if (heartReateLevelType.getValue() - preHeartReateLevelType.getValue() < 0) {
                    ekg_hrv_result_heart_rate_arrow.setImageResource(R.drawable.records_arrow_up);
                } else if (heartReateLevelType.getValue() - preHeartReateLevelType.getValue() > 0) {
                    ekg_hrv_result_heart_rate_arrow.setImageResource(R.drawable.records_arrow_down);
                }

                // Qi is compared by raw value instead of grade, so a rise from 55 to 60 within the
                // same band still shows the up arrow.
                if (ekg.getQi() == preEkg.getQi()) {
                    ekg_hrv_result_qi_arrow.setVisibility(View.INVISIBLE);
                } else if (ekg.getQi() > preEkg.getQi()) {
                    ekg_hrv_result_qi_arrow.setImageResource(R.drawable.records_arrow_up);
                } else if (ekg.getQi() < preEkg.getQi()) {
                    ekg_hrv_result_qi_arrow.setImageResource(R.drawable.records_arrow_down);
                }
            }

            // measure(0, 0) uses UNSPECIFIED specs, so each view reports its natural width. The
            // widest of the five is then applied to all of them so the value columns line up.
            ekg_hrv_result_age_ll.measure(0, 0);
            ekg_hrv_result_energy.measure(0, 0);
            ekg_hrv_result_stress.measure(0, 0);
            ekg_hrv_result_balance.measure(0, 0);
            ekg_hrv_result_heart_rate_ll.measure(0, 0);
            int maxWidth = ekg_hrv_result_age_ll.getMeasuredWidth();
            if (maxWidth < ekg_hrv_result_energy.getMeasuredWidth()) {
                maxWidth = ekg_hrv_result_energy.getMeasuredWidth();
            }
            if (maxWidth < ekg_hrv_result_stress.getMeasuredWidth()) {
                maxWidth = ekg_hrv_result_stress.getMeasuredWidth();
            }
            if (maxWidth < ekg_hrv_result_balance.getMeasuredWidth()) {
                maxWidth = ekg_hrv_result_balance.getMeasuredWidth();
            }
            if (maxWidth < ekg_hrv_result_heart_rate_ll.getMeasuredWidth()) {
                maxWidth = ekg_hrv_result_heart_rate_ll.getMeasuredWidth();
            }

            // When every measured width is 0, the two containers fall back to their minimum width
            // instead of collapsing.
            ekg_hrv_result_age_ll.getLayoutParams().width = (maxWidth == 0 ? ekg_hrv_result_age_ll.getMinimumWidth() : maxWidth);
            ekg_hrv_result_energy.setWidth(maxWidth);
            ekg_hrv_result_stress.setWidth(maxWidth);
            ekg_hrv_result_balance.setWidth(maxWidth);

            ViewGroup.LayoutParams layoutParams = ekg_hrv_result_heart_rate_ll.getLayoutParams();
            layoutParams.width = (maxWidth == 0 ? ekg_hrv_result_heart_rate_ll.getMinimumWidth() : maxWidth);
        }
    }

    /**
     * Grades Qi with the same bands as the Qi icon and returns null outside 0..100.
     */
    private ResultLevelType getQiLevelType(int qi) {
        if (0 <= qi && qi <= 50) {
            return ResultLevelType.BAD;
        } else if (50 < qi && qi <= 70) {
            return ResultLevelType.OK;
        } else if (70 < qi && qi <= 100) {
            return ResultLevelType.HAPPY;
        } else {
            return null;
        }
    }

    /**
     * Grades heart rate with the same bands as its icon. Every int falls into one of the first
     * three branches.
     */
    private ResultLevelType getHeartRateLevelType(int heartRate) {
        if (heartRate <= 50) {
            return ResultLevelType.BAD;
        } else if (50 < heartRate && heartRate <= 70) {
            return ResultLevelType.OK;
        } else if (70 < heartRate) {
            return ResultLevelType.HAPPY;
        } else {
            return null;
        }
    }

    /**
     * Grades the shown age against the real age with a ±2-year margin. Example with a real age of
     * 30: 33 is BAD, 32 is OK and 27 is HAPPY. Every int pair matches one branch.
     */
    private ResultLevelType getAgeLevelType(int age, int actualAge) {
        if (age > actualAge + 2) {
            return ResultLevelType.BAD;
        } else if ((((age - actualAge) <= 2) && ((age - actualAge) >= -2))) {
            return ResultLevelType.OK;
        } else if (age < actualAge - 2) {
            return ResultLevelType.HAPPY;
        } else {
            return null;
        }
    }

    /**
     * Uses the energy text bands but merges them into grades: below 40 is BAD, 40–59 is OK and 60
     * or more is HAPPY.
     */
    private ResultLevelType getEnergyLevelType(int energy) {
        if (energy < 10) {
            return ResultLevelType.BAD;
        } else if (10 <= energy && energy < 40) {
            return ResultLevelType.BAD;
        } else if (40 <= energy && energy < 60) {
            return ResultLevelType.OK;
        } else if (60 <= energy && energy < 90) {
            return ResultLevelType.HAPPY;
        } else if (energy >= 90) {
            return ResultLevelType.HAPPY;
        } else {
            return null;
        }
    }

    /**
     * Only code 3 is HAPPY and 1, 2, 4 and 5 are BAD. Any other code returns null, which makes the
     * balance arrow INVISIBLE.
     */
    private ResultLevelType getBalanceLevelType(int balance) {
        if (balance == 1) {
            return ResultLevelType.BAD;
        } else if (balance == 2) {
            return ResultLevelType.BAD;
        } else if (balance == 3) {
            return ResultLevelType.HAPPY;
        } else if (balance == 4) {
            return ResultLevelType.BAD;
        } else if (balance == 5) {
            return ResultLevelType.BAD;
        } else {
            return null;
        }
    }

    /**
     * Codes −1 to 2 are HAPPY, 3 is OK and 4 is BAD. Any other code returns null and suppresses
     * the stress arrow.
     */
    private ResultLevelType getStressLevelType(int stress) {
        if (stress == -1 || stress == 0 || stress == 1) {
            return ResultLevelType.HAPPY;
        } else if (stress == 2) {
            return ResultLevelType.HAPPY;
        } else if (stress == 3) {
            return ResultLevelType.OK;
        } else if (stress == 4) {
            return ResultLevelType.BAD;
        } else {
            return null;
        }
    }

    /**
     * Static, so it is shared by every instance of this fragment. It is set after a successful
     * JPEG write and cleared by the back button.
     */
    private static boolean isCreatedShareImage = false;

    /**
     * The connection callbacks have empty bodies, so device state changes do not affect this
     * screen.
     */
    @Override
    public void onDeviceConnecting() {

    }

    @Override
    public void onDeviceConnected(String mDeviceName) {

    }

    @Override
    public void onDeviceDisconnected() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Draws the current HRV scroll view into the block image and shows that image's scroll view.
     * It then reveals the definition texts and hides the heart diagram, and posts
     * realCaptureScreen so the final capture runs on a later loop pass, after these visibility
     * changes have been queued for layout.
     */
    private void captureShareImage() {
        ImageView ivBlock = (ImageView) _fragmentView.findViewById(R.id.mitac_ekg_result_block_image);
        ivBlock.setImageBitmap(getBitmapByScrollView(ekg_hrv_view_sv));
        _fragmentView.findViewById(R.id.mitac_ekg_result_block_image_scrollview).setVisibility(View.VISIBLE);
        ekg_tip_qi_definition_txt.setVisibility(View.VISIBLE);
        ekg_tip_age_definition_txt.setVisibility(View.VISIBLE);
        ekg_tip_energy_definition_txt.setVisibility(View.VISIBLE);
        ekg_tip_stress_definition_txt.setVisibility(View.VISIBLE);
        ekg_tip_balance_definition_txt.setVisibility(View.VISIBLE);
        ekg_tip_heart_rate_definition_txt.setVisibility(View.VISIBLE);
        _fragmentView.findViewById(R.id.ekg_hrv_result_heart_diagram_view).setVisibility(View.GONE);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                realCaptureScreen();
            }
        });
    }

    /**
     * Captures the expanded HRV panel and then restores the on-screen state by hiding the block
     * image and the definition texts again. It then writes the bitmap as a quality-100 JPEG into a
     * "HeHa" folder under the external Pictures directory.
     */
    private void realCaptureScreen() {
        Bitmap bitmap = getBitmapByScrollView(ekg_hrv_view_sv);
        _fragmentView.findViewById(R.id.mitac_ekg_result_block_image_scrollview).setVisibility(View.GONE);
        ekg_tip_qi_definition_txt.setVisibility(View.GONE);
        ekg_tip_age_definition_txt.setVisibility(View.GONE);
        ekg_tip_energy_definition_txt.setVisibility(View.GONE);
        ekg_tip_stress_definition_txt.setVisibility(View.GONE);
        ekg_tip_balance_definition_txt.setVisibility(View.GONE);
        ekg_tip_heart_rate_definition_txt.setVisibility(View.GONE);
        _fragmentView.findViewById(R.id.ekg_hrv_result_heart_diagram_view).setVisibility(View.GONE);

        //在外部储存卡上创建Image文件
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "HeHa";
        File dir = new File(path);
        // Creates the folder and any missing parents on first use. The result of mkdirs is not
        // checked, so a failure shows up when the stream is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp goes down to the second, so two saves within the same second produce the
        // same name, and the second write replaces the first file.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "GuestMeasure" + fmt.format(new Date()) + ".jpg";
        File mFile2 = new File(dir, fileName);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(mFile2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            // The flag is set only after compress returns. A throw while opening or writing
            // returns early, so no media scan and no toast follow.
            isCreatedShareImage = true;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                outStream.flush();
                outStream.close();
            } catch (Exception e) {

            }
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        getActivity().sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path
                + File.separator + fileName))));
        // The toast shows the directory in place of "{0}". It, and the media scan broadcast above,
        // run only when the write did not throw.
        showToast(getString(R.string.label_saved_image_path).replace("{0}", path));
    }

    /**
     * Renders the whole scroll content, not just the visible part. The height is the sum of the
     * children's heights and the width is the scroll view's width. Example: children 1200 and 300
     * px tall in a 1080 px wide view give a 1080×1500 RGB_565 bitmap of about 3.2 MB.
     */
    public Bitmap getBitmapByScrollView(ScrollView scrollView) {
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            // RGB_565 has no alpha channel, so the children get a white background while they are
            // drawn. Afterwards they, and the scroll view itself, are set to TRANSPARENT, which
            // replaces any background they had before.
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            scrollView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * 质量压缩图像，直到小于100kb
     *
     * @param image
     * @return
     */
    public Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        Bitmap bitmap = null;
        // Integer division means 102,400 to 103,423 bytes still count as 100 and end the loop.
        while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }
}
