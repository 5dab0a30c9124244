/*
 * Shows the terms and conditions: onCreate loads the terms document URL into a WebView with
 * JavaScript enabled and makes the back image finish the activity. getTC is a separate path that
 * fetches the terms text through TCAPI and writes it into the tc TextView. onStart and onStop
 * report the page to Countly and Google Analytics.
 */
package com.elbetra.register;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.TCWordings;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.TCAPI;
import com.elbetra.tool.WebClientClient;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class Register_tc extends Activity{
	
	TextView tc;
	
	/**
	 * Sends lang, device and deviceVerNum; only a response with error code 0 replaces the text, so
	 * error responses and nonzero codes leave tc unchanged.
	 */
	private void getTC(){
		TCAPI data = new TCAPI(this);
		HashMap<String,String> param = new HashMap<String,String>();
		param .put("lang",GsonConstant.Language);

		param .put("device",GsonConstant.Device+"");
		param .put("deviceVerNum",GsonConstant.DeviceVerNum);
		data.setParams(param);
		data.setApiDataResponeInterface(new APIDataResponeInterface(){
			@Override
			public void onResponse(String response) {
				Log.e("Lain","response:"+response);
				Gson gson =  new Gson();
				TCWordings result = gson.fromJson(response,TCWordings.class);
				if(result.getErrorCode()==0){
                    tc.setText(result.getResult().getRules().toString());
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		data.getAPIData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.register_fragment_rule);	
	    
	    ImageView back = (ImageView) findViewById(R.id.register_tc_backBtn);
	    // tc is the target of getTC's response handler.
	    tc =(TextView) findViewById(R.id.tc_words);
	    
	    back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
	    
	    WebView webview = (WebView) findViewById(R.id.webView1);
	    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // The address is the document domain followed by the terms path; WebClientClient sets the
        // WebView's client after loading starts.
        webview.loadUrl(GsonConstant.DocDOMAIN+GsonConstant.DocDomainLink.TERMS);
        WebClientClient.SetWebViewClient(webview);
	}
	@Override
	protected void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();		
		Countly.sharedInstance().recordEvent("Term_And_Condition_Page");
			   
		EasyTracker.getInstance(this).activityStart(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Term_And_Condition_Page");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(this).activityStop(this);
		
		
	}
	
    //Do nothing on press back key
	@Override
  	public void onBackPressed() {
		  
	}
}
