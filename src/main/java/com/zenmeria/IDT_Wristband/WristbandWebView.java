/*
 * Shows a web page inside a fragment, either DocDOMAIN plus BuyWristbandWeb or a URL given to the
 * constructor, with back, forward, refresh and close buttons. onCreateView enables JavaScript and
 * automatic window opening. It sets a client that loads links in place and clears the cache after
 * each page finishes, and then loads the URL. The close button pops the activity's fragment back
 * stack up to and including the entry named "toWebView".
 */
package com.zenmeria.IDT_Wristband;

import android.app.FragmentManager;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralbero.R;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.tool.WebClientClient;

public class WristbandWebView extends BaseFragment {

    private View v;
    private WebView mWebView = null;

    private boolean isMenu = false;

    /**
     * Default page, replaced by the one-argument constructor. The system re-creates fragments
     * through the no-argument constructor, so in that case this default is what loads.
     */
    private String url = GsonConstant.DocDOMAIN + GsonConstant.BuyWristbandWeb;

    public WristbandWebView() {
    }

    public WristbandWebView(String url) {
        this.url = url;
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        // Loading each requested URL in the same view and returning true keeps navigation inside
        // this WebView instead of handing it to another app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Passing true also deletes cached files on disk, so every page is fetched again
            // rather than served from an earlier visit.
            view.clearCache(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.wristband_webview_fragment, container, false);

        mWebView = (WebView) v.findViewById(R.id.webview);
        // Lets page scripts open new windows without a user gesture.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
        // String.valueOf turns a null URL into the text "null" in the log.
        Log.e("url", String.valueOf(mWebView.getUrl()));

        WebClientClient.setWebviewClient(getActivity(), mWebView, null);

        ImageView back = (ImageView) v.findViewById(R.id.webview_back_btn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, when getActivity() returns
                // null; the check skips the pop then.
                if (getActivity() != null) {

                    // POP_BACK_STACK_INCLUSIVE removes the "toWebView" entry itself as well as
                    // everything above it.
                    getActivity().getFragmentManager().popBackStack("toWebView", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

            }
        });

        ImageView webBack = (ImageView) v.findViewById(R.id.back);
        webBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // goBack and goForward run only when the history has an entry in that direction,
                // so taps at either end do nothing.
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

    public void isResideMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }
}
