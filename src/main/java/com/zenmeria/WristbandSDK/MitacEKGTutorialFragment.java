/*
 * Shows the tutorial as a web page inside the fragment. It inflates the layout, sets the title,
 * and loads the tutorial URL into the web view with JavaScript on. The progress bar starts hidden
 * and is handed, with the web view, to WebClientClient. The back button leaves through
 * skipToEKGMain.
 */
package com.zenmeria.WristbandSDK;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.tool.WebClientClient;
import com.ralbero.R;

/**
 * Shows the Qi tutorial web page (GsonConstant.QI_TUTORIAL_URL, set with the language suffix
 * from ProductFavorStore). MitacEKGFragment opens it only with a network connection.
 */
public class MitacEKGTutorialFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mitac_ekg_tutorial_fragment, container, false);

        ProgressBar loadingProgressDialog = (ProgressBar) v.findViewById(R.id.progressBar1);
        // Hidden at first. It is then passed to WebClientClient.setWebviewClient together with the
        // web view.
        loadingProgressDialog.setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.app_topic)).setText(R.string.ekg_tutorial);
        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToEKGMain();
            }
        });

        WebView webview = (WebView) v.findViewById(R.id.webView1);
        // JavaScript must be enabled before loadUrl for the page to load with it.
        webview.getSettings().setJavaScriptEnabled(true);
        // The URL is read each time the view is created, so a later change to it applies the next
        // time the page opens.
        webview.loadUrl(GsonConstant.QI_TUTORIAL_URL);
        WebClientClient.setWebviewClient(getActivity(), webview, loadingProgressDialog);
        return v;
    }
}
