/*
 * Shows the About page in a WebView with JavaScript enabled, loading DocDOMAIN plus the ABOUTUS
 * link, with a back button that pops the fragment back stack. WebClientClient receives the
 * progress bar, and each start of the screen is reported to CGAConstant.
 */
package com.zenmeria.Setting;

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
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.tool.WebClientClient;
import com.ralbero.R;

public class SettingAboutHehaFragment extends BaseFragment {
    public ProgressBar loadingProgressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_fragment_about_heha, container,
                false);

        loadingProgressDialog = ((ProgressBar) v.findViewById(R.id.progressBar1));
        // The bar starts hidden; only the client attached below is given the bar.
        loadingProgressDialog.setVisibility(View.GONE);

        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        TextView title = (TextView) v.findViewById(R.id.app_topic);
        title.setText(R.string.setting_about);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });

        WebView webview = (WebView) v.findViewById(R.id.webView1);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true); // enable javascript
        // DocDOMAIN is read when the view is created, so a language change made in
        // ChangeLanguageFragment takes effect the next time this screen opens.
        webview.loadUrl(GsonConstant.DocDOMAIN + GsonConstant.DocDomainLink.ABOUTUS);
        // The client is attached after loadUrl is called, on the same WebView and with the same
        // progress bar.
        WebClientClient.setWebviewClient(getActivity(), webview, loadingProgressDialog);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen logs another view under the same
        // screen name.
        CGAConstant.setCountlyAndScreen("About HeHa",getActivity());
    }
}
