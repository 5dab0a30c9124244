/*
 * Shows the privacy policy page: the fragment inflates its own layout, sets the title, wires the
 * back button and loads the privacy address from GsonConstant into a WebView with JavaScript on.
 * Visits are reported to Countly and Google Analytics as the "Privacy Policy" screen.
 */
package com.elbetra.Setting;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.tool.WebClientClient;

import ly.count.android.api.Countly;

public class Setting_privacy extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_fragment_about_privacy, container, false);
		final ImageView back = (ImageView)v.findViewById(R.id.backBtn);
		TextView topic = (TextView)v.findViewById(R.id.app_topic);
		topic.setText(R.string.setting_privacy);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves the page by popping the fragment back stack.
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		WebView webview = (WebView) v.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true) ;
		webview.getSettings().setJavaScriptEnabled(true) ;
		// The full address is DocDOMAIN joined with the PRIVACY path; the about and sales terms
		// fragments differ from this one mainly in the path they append.
		webview.loadUrl(GsonConstant.DocDOMAIN+GsonConstant.DocDomainLink.PRIVACY) ;
		WebClientClient.SetWebViewClient(webview);
		return v;
	}

	
	@Override
	public void onStart()
	{
	    super.onStart();
	    Countly.sharedInstance().onStart();
	    EasyTracker.getInstance(getActivity()).activityStart(getActivity());
        CGAConstant.setCountlyAndScreen("Privacy Policy",getActivity());
	}
	@Override
	public void onStop()
	{
	    // super.onStop runs first, then Countly and EasyTracker are stopped, in the same order
	    // they were started in onStart.
	    super.onStop();
	    Countly.sharedInstance().onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
}
