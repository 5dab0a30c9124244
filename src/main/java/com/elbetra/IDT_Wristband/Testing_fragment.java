/*
 * Shows a web page inside a fragment, with a toolbar for back, forward, refresh and a button that
 * opens the slide menu. onCreateView inflates the layout and hides the host's action bar when the
 * host is MainActivity. It then prepares a progress dialog that is not left visible, configures
 * the WebView with JavaScript and a client that keeps link navigation inside it, and loads
 * GsonConstant.TestingWeb. onDestroyView dismisses the dialog so it does not outlive the view.
 */
package com.elbetra.IDT_Wristband;

import android.app.ProgressDialog;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.tool.WebClientClient;

public class Testing_fragment extends BaseFragment {

    private View v;
    private ProgressDialog loading;

    private WebView mWebView = null;

    private boolean isMenu = false;

    /**
     * Loading each requested URL in the same view and returning true keeps navigation inside this
     * WebView instead of handing the link to another app.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.testing_webview_fragment, container, false);

        // Only a MainActivity host offers hideActionBar; any other host keeps its action bar.
        if (getActivity() instanceof MainActivity) {
            MainActivity act = (MainActivity) getActivity();
            act.hideActionBar();
        }

        // ProgressDialog.show creates and displays the dialog at once. Giving it the custom layout
        // and hiding it straight away leaves it built but not visible when the page opens.
        loading = ProgressDialog.show(getActivity(), null, null);
        loading.setContentView(R.layout.progress_dialog);
        loading.setIndeterminate(true);
        loading.hide();

        mWebView = (WebView) v.findViewById(R.id.webview);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);

        WebClientClient.SetWebViewClient(mWebView);

        mWebView.loadUrl(GsonConstant.TestingWeb);

        ImageView back = (ImageView) v.findViewById(R.id.webview_back_btn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, when getActivity() returns
                // null; the check skips the menu call in that case.
                if (getActivity() != null) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showSliderMenu(true);
                    }
                }

            }
        });

        ImageView webBack = (ImageView) v.findViewById(R.id.back);
        webBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // goBack and goForward run only when the WebView history has an entry in that
                // direction, so taps at either end of the history do nothing.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }

            }
        });

        ImageView webNext = (ImageView) v.findViewById(R.id.next);
        webNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }

            }
        });

        ImageView webRefresh = (ImageView) v.findViewById(R.id.refresh);
        webRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view, and clearing the field makes a
        // repeated call skip it.
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
        super.onDestroyView();
    }

    public void isResideMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }

}
