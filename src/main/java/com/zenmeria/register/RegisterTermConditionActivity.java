/*
 * Shows the terms and conditions. A WebView loads the terms page from the document domain with
 * JavaScript enabled, and WebClientClient receives the progress bar, which starts hidden. getTC
 * fetches the terms text through TCAPI with language and device parameters and writes it into the
 * tc text view. onStart records a screen visit with analytics.
 */
package com.zenmeria.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.TCWordings;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.TCAPI;
import com.zenmeria.tool.WebClientClient;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;

import java.util.HashMap;

public class RegisterTermConditionActivity extends Activity {
 	TextView tc;
    /**
     * Sends the app language, device type and device version number. Only a reply with errorCode 0
     * fills tc with the rules text; other codes and network errors leave it unchanged. tc must
     * already be looked up by onCreate before a reply arrives.
     */
    private void getTC() {
  	  TCAPI data = new TCAPI(this);
      HashMap<String, String> param = new HashMap<String, String>();
      param.put("lang", PrefsHandler.instance().getAppLanguage());
      param.put("device", GsonConstant.Device+"");
      param.put("deviceVerNum", GsonConstant.DeviceVerNum);
      data.setParams(param);
      data.setApiDataResponeInterface(new APIDataResponeInterface(){
				
				@Override
				public void onResponse(String response) {
					Logger.log("response:" + response);
	                Gson gson = new Gson();
	                TCWordings result = gson.fromJson(response, TCWordings.class);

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
    /**
     * Starts hidden in onCreate and is handed to WebClientClient together with the WebView.
     */
    public ProgressBar loadingProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.register_fragment_rule);
          loadingProgressDialog = (ProgressBar) findViewById(R.id.progressBar1);
          loadingProgressDialog.setVisibility(View.GONE);
          
          ImageView back = (ImageView)findViewById(R.id.register_tc_backBtn);
          tc =(TextView)findViewById(R.id.tc_words);
          back.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				finish();
  			}


  		});
          WebView webview = (WebView) findViewById(R.id.webView1);
          webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
          webview.getSettings().setJavaScriptEnabled(true);
          // The address is DocDOMAIN followed by the TERMS link.
          webview.loadUrl(GsonConstant.DocDOMAIN+GsonConstant.DocDomainLink.TERMS);
          WebClientClient.setWebviewClient( this,webview,loadingProgressDialog);
  		
	}
		@Override
		protected void onStart() {
			super.onStart();
			// Reported on every onStart, so returning to this screen counts as another visit.
			GoogleAnalyticsHandler.instance().visitScreen("Term_And_Condition_Page");
		}

    
}
