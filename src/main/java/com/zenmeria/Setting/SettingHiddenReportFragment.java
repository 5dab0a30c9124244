/*
 * Contact-support form that collects a name, email, topic and question, and also uploads the SDK
 * log folder as a zip. Submitting checks connectivity first. When the device is online it fires
 * two independent requests: an AddUserQandAAPI call with the form fields, and a WalkingApiRequest
 * to uploadFile.do carrying the zip. The result toast and the return to the previous screen depend
 * only on the upload response. When offline, a dialog offers the Wi-Fi picker instead. The
 * keyboard is hidden after submitting and whenever the fragment is hidden.
 */
package com.zenmeria.Setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.ReportQuestion;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.Network.AddUserQandAAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.register.RegisterActivity;
import com.zenmeria.tool.ZipHelper;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SettingHiddenReportFragment extends BaseFragment {
    private RelativeLayout rl_title;
    private RelativeLayout submitBtn;
    private EditText etName, etMail, etQuestion;
    private TextView tvHotLine;
    private Spinner spinner;
    /**
     * Its text, not the spinner's selected item, is what gets sent as the topics value.
     */
    private TextView tv_spinner_title;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View pagetwo = inflater.inflate(R.layout.report_question_fragment, container, false);
        ImageView back = (ImageView) pagetwo.findViewById(R.id.backBtn);
        TextView title = (TextView) pagetwo.findViewById(R.id.app_topic);
        title.setText(R.string.support_tab_qanda);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });
        submitBtn = (RelativeLayout) pagetwo.findViewById(R.id.ll_submit_btn);
        etName = (EditText) pagetwo.findViewById(R.id.etv_name);
        etMail = (EditText) pagetwo.findViewById(R.id.etv_mail);
        tv_spinner_title = (TextView) pagetwo.findViewById(R.id.tv_spinner_title);
        spinner = (Spinner) pagetwo.findViewById(R.id.title_spinner);

        rl_title = (RelativeLayout) pagetwo.findViewById(R.id.rl_title);
        // The whole title row forwards taps to the spinner, so the user need not hit the spinner
        // itself.
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        etQuestion = (EditText) pagetwo.findViewById(R.id.etv_question);
        tvHotLine = (TextView) pagetwo.findViewById(R.id.phone_tv);
        tvHotLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away with whatever number the hotline label shows,
                // rather than opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tvHotLine.getText().toString()));
                getActivity().startActivity(intent);
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single listener is shared and filtered by identity; only submitBtn uses it
                // now, so any other view attached later would be ignored.
                if (v == submitBtn) {
                    Logger.log("Sam clicked");
                    if (RegisterActivity.hasInternetConnected(getActivity())) {
                        CGAConstant.setCountlyAndEvent("Support", "button_press", "help_Contact_Us_Submitted", getActivity());
                        reportQuestion();
                        hiddenKeyBoard();
                    } else {
                        // Without a connection nothing is sent and no log zip is made; the
                        // positive button launches the system Wi-Fi picker through its action
                        // string.
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                        MyAlertDialog.setTitle(R.string.no_internet);
                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                            }
                        };
                        MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                        MyAlertDialog.setNegativeButton(R.string.cancel, null);
                        MyAlertDialog.show();
                    }
                }
            }
        };
        submitBtn.setOnClickListener(listener);
        return pagetwo;
    }

    /**
     * Zips the SDK log directory into sdk-log.zip inside that same directory, then submits the
     * form and the zip. Because the output file sits inside the folder being zipped, a sdk-log.zip
     * left from an earlier report is there when the next one is made. If zipping throws
     * IOException, the method stops after a toast, so neither the form nor the file is sent.
     */
    private void reportQuestion() {
        showLoadingHUD();
        Logger.log("reportQuestion " + (new File(WalkingSdkManager.instance().getSDKLogFileDirectory())));
        ZipHelper zipHelper = new ZipHelper();
        String sdkLogPath = WalkingSdkManager.instance().getSDKLogFileDirectory();
        File file = new File(sdkLogPath);
        File outputFile = new File(file, "/sdk-log.zip");
        try {
            zipHelper.zip(file, outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            hideLoadingHUD();
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The HUD is hidden as soon as the zip is made, so it is not shown while the upload runs;
        // the hide calls in the callbacks below repeat this.
        hideLoadingHUD();

        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN_API + "uploadFile.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String response) {
                Logger.log("onResponse reportQuestion " + response);
                // Every branch is skipped when the fragment is detached, because getString and the
                // toasts need an attached activity.
                if (getActivity() != null) {
                    Gson g = new Gson();
                    Toast toast;
                    ReportQuestion j = g.fromJson(response.toString(), ReportQuestion.class);
                    // errorCode 0 shows a centered success toast and pops back to the previous
                    // screen; any other code shows the server's message and keeps the form open. A
                    // null parse result shows nothing.
                    if (j != null) {
                        if (j.getErrorCode() == 0) {
                            toast = Toast.makeText(getActivity(), getString(R.string.setting_report_question_finish), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            getActivity().getFragmentManager().popBackStack();
                        } else {
                            toast = Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                    hideLoadingHUD();
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    hideLoadingHUD();
                }
            }
        });
        // The form fields go through their own API object, independently of the upload, and the
        // outcome of this call does not affect the screen.
        AddUserQandAAPI api = new AddUserQandAAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", etName.getText().toString());
        params.put("email", etMail.getText().toString());
        params.put("topics", tv_spinner_title.getText().toString());
        // Only the question is trimmed; name, email and topic are sent exactly as typed or shown.
        params.put("questions", etQuestion.getText().toString().trim());
        api.setParams(params);
        api.getAPIData();
        // The zip is attached as a File under the key file; the form fields go only through
        // AddUserQandAAPI, not this request.
        up.addParam("file", outputFile);
        up.execute(getActivity());
    }
    /**
     * The token from etName is used to close the keyboard for the whole window, whichever field
     * has focus; the null check covers calls made before onCreateView has run.
     */
    private void hiddenKeyBoard(){
        if (etName != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closes the keyboard when another fragment covers this one, so it does not stay open over
        // that screen.
        if (hidden) {
            hiddenKeyBoard();
        }
    }
}
