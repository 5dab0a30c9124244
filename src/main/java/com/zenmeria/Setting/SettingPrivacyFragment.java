/*
 * Shows the privacy policy as a web page inside the settings screen. onCreateView inflates the
 * layout, wires the back button to pop the activity's fragment back stack, and loads the policy
 * address into a JavaScript-enabled WebView. onStart reports the screen to analytics each time the
 * fragment starts.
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

public class SettingPrivacyFragment extends BaseFragment {
	/**
	 * Starts hidden; the same bar is handed to WebClientClient together with the WebView.
	 */
	public ProgressBar loadingProgressDialog;

	public SettingPrivacyFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_fragment_about_privacy,
				container, false);
		loadingProgressDialog = (ProgressBar) v.findViewById(R.id.progressBar1);
		loadingProgressDialog.setVisibility(View.GONE);
		
		 ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		 TextView topic = (TextView) v.findViewById(R.id.app_topic);
		 topic.setText(R.string.setting_privacy);
		 
		 back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getFragmentManager().popBackStack();
				}
			});

		WebView webview = (WebView) v.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);
		 // The address is the shared document domain plus the privacy path; the terms screen
		 // builds its address the same way with a different path.
		 webview.loadUrl(GsonConstant.DocDOMAIN+GsonConstant.DocDomainLink.PRIVACY);
		
		
		WebClientClient.setWebviewClient(getActivity(),
				webview, loadingProgressDialog);

		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Privacy Policy",getActivity());
	}
	

	

}
