/*
 * Builds a support screen with an FAQ tab and a contact tab, and sends a contact form together
 * with an upload of the SDK log directory. onCreateView inflates the main layout and two pages and
 * wires every view. One shared click listener switches tabs by swapping pages in the frame,
 * setting flag and then calling updateWebSite, which reads flag to pick the URL. On submit, a
 * connectivity check comes first; sendQandA then validates the fields and, when they pass, starts
 * reportQuestion's upload and the question API request. Each response callback either returns
 * early when getActivity() is null or catches the failure before showing a toast.
 */
package com.zenmeria.Support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.ReportQuestion;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AddUserQandAAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.register.RegisterActivity;
import com.zenmeria.tool.WebClientClient;
import com.zenmeria.tool.ZipHelper;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Support screen with two tabs. Both tabs show pageone, and each tab toggles which of its two web
 * views is visible; the contact tab also lays the question form (pagetwo) over it. flag records
 * the active tab and decides what updateWebSite loads.
 */
public class SupportMainFragment extends BaseFragment {

    private WebView faqwebview;
    private WebView contactWebView;
    private ImageView faqTab;
    private ImageView qandaTab;
    private RelativeLayout frame;
    /**
     * Only 0 (FAQ) and 1 (contact) are ever assigned; updateWebSite would load nothing for any
     * other value.
     */
    int flag = 0;
    /**
     * etName also supplies the window token for hiddenKeyBoard, which checks it for null because
     * it stays null until onCreateView assigns it.
     */
    private EditText etName,etMail,etQuestion;
    private TextView tvHotLine,tv_spinner_title;
    private RelativeLayout submitBtn, rl_title;
    private ArrayAdapter<CharSequence> adapter;
    private Spinner spinner;
    private ListView faqListview;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
    }

    /**
     * Lives inside pageone, starts as GONE, and is passed to WebClientClient together with
     * whichever web view updateWebSite loads.
     */
    public ProgressBar loadingProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.support_fragment_main, container, false);
        // ADJUST_PAN pans the window so the focused form field stays visible above the keyboard
        // without resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();


            }
        });

        // Both pages are inflated with container only for layout params and are not attached, so
        // the tab listener can later add them to frame and remove them again.
        View pageone = inflater.inflate(R.layout.support_fragment_pageone, container, false);
        View pagetwo = inflater.inflate(R.layout.support_fragment_pagetwo, container, false);

        loadingProgressDialog=(ProgressBar)pageone.findViewById(R.id.progressBar1);
        loadingProgressDialog.setVisibility(View.GONE);


        faqTab = (ImageView) v.findViewById(R.id.faq);
        qandaTab = (ImageView) v.findViewById(R.id.qanda);
        frame = (RelativeLayout) v.findViewById(R.id.mylayout);


        faqwebview = (WebView) pageone.findViewById(R.id.wv_support_faq);
        faqwebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        faqwebview.getSettings().setJavaScriptEnabled(true);

        contactWebView = (WebView) pageone.findViewById(R.id.wv_support_suppport);
        contactWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contactWebView.getSettings().setJavaScriptEnabled(true);
        // flag is still 0 here, so only the FAQ page loads at first; the contact page is fetched
        // the first time its tab is pressed.
        updateWebSite();

        // Tapping the empty background of the form dismisses the keyboard.
        pagetwo.findViewById(R.id.secondMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("onClick xxx " );
                hiddenKeyBoard();
            }
        });
        submitBtn = (RelativeLayout) pagetwo.findViewById(R.id.ll_submit_btn);

        etName = (EditText) pagetwo.findViewById(R.id.etv_name);
        etMail = (EditText) pagetwo.findViewById(R.id.etv_mail);

        tv_spinner_title = (TextView)pagetwo.findViewById(R.id.tv_spinner_title);

        spinner  = (Spinner) pagetwo.findViewById(R.id.title_spinner);

        rl_title = (RelativeLayout)pagetwo.findViewById(R.id.rl_title);
        // The whole title row opens the spinner's dropdown, not just the spinner itself.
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

                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only when the app holds the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+tvHotLine.getText().toString()));
                getActivity().startActivity(intent);
            }
        });

        // Topic entries come from the support_title_code array; each entry's shown title is cut
        // down in onItemSelected.
        adapter = ArrayAdapter.createFromResource(getActivity(),   R.array.support_title_code, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {

                String temp = adapter.getItem(arg2).toString();

                // keep only the text after the "+" separator
                temp = temp.substring(temp.indexOf("+") + 1, temp.length());

                // For an item "3+Billing", indexOf returns 1 and the title becomes "Billing"; an
                // item without "+" gives -1 + 1 = 0, so the whole text is kept.
                tv_spinner_title.setText(temp);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {




            }

        });


        // pageone alone is the initial content, matching the FAQ state of flag 0.
        frame.addView(pageone);

        // The press drawable marks the selected tab and unpress the other one; each tab branch
        // swaps both images.
        final int press = R.drawable.community_tab_green2;
        final int unpress = R.drawable.community_tab;

        // One listener serves both tabs and the submit button, telling them apart by comparing the
        // clicked view with the stored fields.
        View.OnClickListener listener = new View.OnClickListener() {


            public void onClick(View v) {
                if (v == faqTab) {
                    CGAConstant.setCountlyAndScreen("Help_FAQ", getActivity());
                    faqTab.setImageResource(press);
                    qandaTab.setImageResource(unpress);
                    flag = 0;
                    // Clearing frame first is required because a view can have only one parent;
                    // adding pageone while it is still attached would throw IllegalStateException.
                    frame.removeAllViews();
                    frame.addView(pageone);
                    // The FAQ page is reloaded on every press of its tab, not only the first.
                    updateWebSite();
                    faqwebview.setVisibility(View.VISIBLE);
                    contactWebView.setVisibility(View.GONE);
                    hiddenKeyBoard();
                } else if (v == qandaTab) {
                    CGAConstant.setCountlyAndScreen("help_Contact_Us", getActivity());
                    faqTab.setImageResource(unpress);
                    qandaTab.setImageResource(press);
                    // flag must change before updateWebSite runs, or the FAQ URL would be loaded
                    // again instead of the contact URL.
                    flag = 1;
                    frame.removeAllViews();
                    frame.addView(pageone);
                    // pagetwo is added after pageone, so the form is drawn on top of the contact
                    // web view.
                    frame.addView(pagetwo);
                    faqwebview.setVisibility(View.GONE);
                    contactWebView.setVisibility(View.VISIBLE);

                    updateWebSite();
                    hiddenKeyBoard();
                } else if (v == submitBtn) {
                    Logger.log("Yick clicked");

                    // When offline nothing is sent; the dialog offers the system Wi-Fi picker
                    // instead.
                    if (RegisterActivity.hasInternetConnected(getActivity())) {
                        CGAConstant.setCountlyAndEvent("Support","button_press","help_Contact_Us_Submitted", getActivity());
                        // sendQandA uploads the log only when the form passes its checks.
                        sendQandA();
                        hiddenKeyBoard();


                    } else {
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                        MyAlertDialog.setTitle(R.string.no_internet);
                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                            }
                        };
                        MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                        // A null listener means Cancel only dismisses the dialog.
                        MyAlertDialog.setNegativeButton(R.string.cancel, null);

                        MyAlertDialog.show();

                    }

                }
            }
        };

        faqTab.setOnClickListener(listener);
        qandaTab.setOnClickListener(listener);
        submitBtn.setOnClickListener(listener);
        return v;
    }

    /**
     * Any view in the fragment's window would do for the token; etName is used because it is one
     * of the form fields whose keyboard is being closed.
     */
    private void hiddenKeyBoard(){
        if(etName!=null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            hiddenKeyBoard();
        }
    }





    /**
     * matches() requires the whole string to fit Android's built-in address pattern, so extra text
     * around an address fails.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Zips the SDK log directory into sdk-log.zip and uploads it as the "file" parameter. A failed
     * zip closes the HUD, shows a server error and skips the upload.
     */
    private void reportQuestion() {

        showLoadingHUD();
        Logger.log("reportQuestion "+new File(WalkingSdkManager.instance().getSDKLogFileDirectory()));

        ZipHelper zipHelper = new ZipHelper();
        String sdkLogPath = WalkingSdkManager.instance().getSDKLogFileDirectory();
        File file = new File(sdkLogPath);
        // File(parent, child) joins the two, so the leading slash still places sdk-log.zip inside
        // the log directory.
        File outputFile = new File(file, "/sdk-log.zip");
        try {
            ZipHelper.zip(file, outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            hideLoadingHUD();
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }


        hideLoadingHUD();
        // The upload goes to uploadFile.do under DOMAIN_API and runs independently of the question
        // request sent from sendQandA.
        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN_API + "uploadFile.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String response) {
                Logger.log("onResponse reportQuestion "+response);

                // The callback can arrive after the fragment is detached; returning early avoids
                // building a Toast with a null context.
                if(getActivity()==null)
                    return;
                Gson g = new Gson();
                // Gson returns null for an empty body, which the next check guards against.
                ReportQuestion j = g.fromJson(response.toString(), ReportQuestion.class);
                if (j != null)
                {
                    // Only a non-zero error code produces feedback, the server's own message
                    // centred on screen; a successful upload shows nothing.
                    if(j.getErrorCode()!=0){
                        Toast toast = Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0 ,0);
                        toast.show();
                    }
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(Exception error) {
                try {
                    hideLoadingHUD();

                    // A connect timeout gets its own message; every other failure shows the
                    // generic server error.
                    if (error instanceof ConnectTimeoutException) {
                        Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e){
                    // The catch keeps a failure here, such as one caused by a missing activity,
                    // from escaping the callback.
                    Logger.log(e.getLocalizedMessage());
                }

            }
        });
        up.addParam("file", outputFile);
        // execute receives the activity as its context.
        up.execute(getActivity());
    }


    private void sendQandA() {
        String name = etName.getText().toString();
        String mail = etMail.getText().toString();
        String title = tv_spinner_title.getText().toString();
        // Only the question is trimmed, so a name or mail made only of spaces counts as filled in.
        String question = etQuestion.getText().toString().trim();
        Logger.log("Support Page " + name + " " + mail + " " + title + " " + question);

        // All four values are required; the title comes from tv_spinner_title, which the spinner
        // fills and a successful send clears.
        if (name.length() == 0 || mail.length() == 0 || title.length() == 0 || question.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.support_form_empty), Toast.LENGTH_SHORT).show();
        } else {
            // The address format is checked only after the emptiness check passes, so each submit
            // shows at most one of the two messages.
            if (!isEmailValid(mail)) {
                Toast.makeText(getActivity(), getString(R.string.email_format_error), Toast.LENGTH_SHORT).show();
            } else {
                // The log upload and the form request are separate calls; the form's toasts depend
                // only on the AddUserQandAAPI response, not on the upload.
                reportQuestion();
                showLoadingHUD();

                AddUserQandAAPI api = new AddUserQandAAPI(getActivity());
                // The server reads the form under the keys name, email, topics and questions.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("email", mail);
                params.put("topics", title);
                params.put("questions", question);
                api.setParams(params);
                api.setApiDataResponeInterface(new APIDataResponeInterface() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()==null)
                            return;
                        Gson gson = new Gson();


                        UpdateResponse j = gson.fromJson(response,UpdateResponse.class );
                        if(j==null){
                            Toast.makeText(getActivity(), getString(R.string.support_form_submit_fail), Toast.LENGTH_SHORT).show();
                            hideLoadingHUD();
                            return;
                        }

                        // Success needs both errorCode 0 and result 1; only then is the form
                        // cleared, so a failed send keeps what the user typed.
                        if(j.getErrorCode()==0 && j.getResult()==1){
                            etName.setText("");
                            etMail.setText("");
                            tv_spinner_title.setText("");
                            etQuestion.setText("");
                            Toast.makeText(getActivity(), getString(R.string.support_form_submitted), Toast.LENGTH_SHORT).show();
                        }
                        else{

                            // Error code -7 also logs the user out with the server's message, and
                            // the failure toast is still shown afterwards.
                            if(j.getErrorCode()==-7)
                            {
                                LogoutActivity.logout(getActivity(), j.getErrorMessage());
                            }

                            Toast.makeText(getActivity(), getString(R.string.support_form_submit_fail), Toast.LENGTH_SHORT).show();
                            Logger.log("error code "+ j.getErrorCode());
                            Logger.log("error msg "+ j.getErrorMessage());
                        }

                        hideLoadingHUD();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The HUD is hidden before the attach check; a transport error shows the
                        // submit-delay message rather than the failure message.
                        hideLoadingHUD();
                        if(getActivity()==null)
                            return;
                        Toast.makeText(getActivity(), getString(R.string.support_form_submit_delay), Toast.LENGTH_SHORT).show();
                    }
                });
                api.getAPIData();
            }
        }

    }

    /**
     * Converts dips to pixels using the display density, rounded to the nearest pixel.
     */
    public int getPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }


    /**
     * Loads DocDOMAIN plus the FAQ or contact link into the matching web view, then hands that
     * view and the shared progress bar to WebClientClient.
     */
    public void updateWebSite() {

        if(flag==0){
            faqwebview.loadUrl(GsonConstant.DocDOMAIN + GsonConstant.DocDomainLink.FAQ);
            WebClientClient.setWebviewClient(getActivity(), faqwebview, loadingProgressDialog);
        }
        if(flag==1){

            contactWebView.loadUrl(GsonConstant.DocDOMAIN + GsonConstant.DocDomainLink.CONTACT);
            WebClientClient.setWebviewClient(getActivity(), contactWebView, loadingProgressDialog);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The FAQ screen is reported on every start, whichever tab flag currently records.
        CGAConstant.setCountlyAndScreen("Help_FAQ", getActivity());

    }
}
