/*
 * Installs one WebViewClient on the given web view that loads every link in place and drives an
 * optional progress bar, showing it when a page starts and hiding it when the page finishes.
 */
package com.zenmeria.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Keeps links inside the app's web view and shows the progress bar while a page loads.
 */
public class WebClientClient {

	public static void setWebviewClient(Context context, WebView webView, final ProgressBar progressBar) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl tells the web view that the navigation is already
				// handled here.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar may be null, and then pages load with no indicator.
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
}
