/*
 * Shows a local HTML page from the app's assets in a WebView, with back, forward, refresh and menu
 * buttons. onCreateView builds a progress dialog and hides it at once, then sets up the WebView
 * with JavaScript on and with a client that keeps every link inside the same view, and loads the
 * page. The dialog is dismissed and cleared in onDestroyView.
 */
package com.zenmeria.IDT_Wristband;

import android.app.ProgressDialog;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenmeria.tool.WebClientClient;
import com.ralbero.R;

public class TestingFragment extends BaseFragment {
    private View v = null;
    public ProgressBar loadingProgressDialog;
    private ProgressDialog loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.testing_webview_fragment, container,
                false);

        loadingProgressDialog = (ProgressBar) v.findViewById(R.id.progressBar1);
        // This inline bar starts hidden and is then passed to WebClientClient.setWebviewClient
        // together with the WebView.
        loadingProgressDialog.setVisibility(View.GONE);

        // ProgressDialog.show puts the dialog on screen right away, and its layout is then swapped
        // for progress_dialog. It is hidden a few lines later and kept only so that onDestroyView
        // can dismiss it.
        loading = ProgressDialog.show(getActivity(), null, null);
        loading.setContentView(R.layout.progress_dialog);
        loading.setIndeterminate(true);

        loading.hide();

        mWebView = (WebView) v.findViewById(R.id.webview);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebClientClient.setWebviewClient(getActivity(), mWebView, loadingProgressDialog);
        mWebView.loadUrl("file:///android_asset/webviewtest.html");

        final ImageView back = (ImageView) v.findViewById(R.id.webview_back_btn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against opening the slider menu after the fragment has left its activity.
                if (getActivity() != null) {
                    showSliderMenu(true);
                }
            }
        });

        ImageView webBack = (ImageView) v.findViewById(R.id.back);

        webBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves only when there is history to go to, so a tap at either end of the history
                // does nothing.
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
        // The null check and the reset make a repeat call skip the dismiss.
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
        super.onDestroyView();
    }

    public void isResideMenu(boolean val) {
        isMenu = val;
    }

    /**
     * Set in onCreateView; the button listeners read it, so it is null before the view is created.
     */
    private WebView mWebView = null;
    private boolean isMenu = false;
    /**
     * Loads every requested URL in the same WebView and returns true, so the app handles each link
     * itself and no link is handed off to another app.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

}
