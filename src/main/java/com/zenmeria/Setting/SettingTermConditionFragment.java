/*
 * Shows the sales terms page in a WebView inside settings. onCreateView builds the view with its
 * back button and loads the document domain plus the sales path into a JavaScript-enabled WebView.
 * The progress bar and WebView are then handed to WebClientClient, and onStart reports the screen
 * to analytics under the sales terms name.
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
import com.pelraro.libcore.Logger;

public class SettingTermConditionFragment extends BaseFragment {
	public ProgressBar loadingProgressDialog;

	public SettingTermConditionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same control ids as the privacy screen (progressBar1, webView1, backBtn,
		// app_topic), so this layout must define them all or the calls below throw.
		View v = inflater.inflate(R.layout.setting_fragment_about_heha, container, false);
		loadingProgressDialog = (ProgressBar) v.findViewById(R.id.progressBar1);
		loadingProgressDialog.setVisibility(View.GONE);

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		TextView topic = (TextView) v.findViewById(R.id.app_topic);
		topic.setText(R.string.setting_tandc);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the activity's fragment back stack, returning to the previous entry.
				getActivity().getFragmentManager().popBackStack();
			}
		});

		WebView webview = (WebView) v.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.loadUrl(GsonConstant.DocDOMAIN + GsonConstant.DocDomainLink.SALES);
		Logger.log(GsonConstant.DocDOMAIN + GsonConstant.DocDomainLink.SALES);

		WebClientClient.setWebviewClient(getActivity(), webview, loadingProgressDialog);
	
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Sales Terms",getActivity());
	}

	
}
