/*
 * Sends the logout.do request through a Volley StringRequest built in this class, posting the
 * parameters as a form-encoded body. The anonymous request overrides getParams, so getBody and
 * getPostBody both encode whatever map it returns by calling encodeParameters. Responses and
 * errors go to apiDataResponeInterface when one is registered.
 */
package com.zenmeria.Network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.pelraro.libcore.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LogoutAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "logout.do";
	}

	@Override
	void APIError() {
		
	}
	public LogoutAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}
	
	@Override
	public StringRequest genRequest(){
		// A null path produces no request at all, so callers of genRequest must handle a null
		// return.
		if(getAPIPath() == null){
			return null;
		}
		
		// The HTTP method comes from requestMothod and the URL from getAPIURL, both read once when
		// the request is built.
		return new StringRequest(requestMothod, getAPIURL(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				// The raw response string is passed on unparsed; if no callback is registered, it
				// is dropped.
				if(apiDataResponeInterface != null )
					apiDataResponeInterface.onResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				// onError runs before the callback, so its effects are already in place when the
				// listener sees the error.
				onError();
				if(apiDataResponeInterface != null )
					apiDataResponeInterface.onErrorResponse(error);
			}
		}) {
			@Override
	        public byte[] getBody() throws AuthFailureError {
	            // This calls the getParams override below, so the body holds either the plain
	            // fields or only the encrypted "p" field.
	            Map<String, String> params = getParams();
	            byte[] bodyBytes = null;
	            // A null or empty map gives a null body, which means no content is sent and
	            // encodeParameters is never called with zero entries.
	            if (params != null && params.size() > 0) {
	            	bodyBytes = LogoutAPI.this.encodeParameters(params, getParamsEncoding());
	            } 
	            
	            return bodyBytes;
	        }
			
			@Override
	        public String getBodyContentType() {
	            // The content type is set to match the key=value&key=value format that
	            // encodeParameters produces.
	            return "application/x-www-form-urlencoded";
	        }
			
			@Override
	        public byte[] getPostBody() throws AuthFailureError {
	            // Volley's getPostParams defaults to getParams, so this path encodes the same map
	            // that getBody does.
	            Map<String, String> params = getPostParams();
	            if (params != null && params.size() > 0) {
	                return LogoutAPI.this.encodeParameters(params, getPostParamsEncoding());
	            }
	            return null;
	        }
			
			// Sends the parameters either as they are or encrypted into a single "p" field
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = getAPIParams();
				Map<String, String> encmap = new HashMap<String, String>();

				try {

					Logger.log("BaseAPI enc? :" + isNeedEncrypt);
					
					if (!isNeedEncrypt)
						return map;

					String plainText = getPText(map);
					
					String encParameter = EncryptionUtil.encrypt(plainText, "ENCRYPTION_KEY_PLACEHOLDER");
					// Removes any newlines in the encrypted string so the value stays on a single
					// line in the form body.
					encParameter = encParameter.replaceAll("\n", "");
					
					encmap.put("p", encParameter);
					
				} catch (Exception e) {
					// If any step of the encryption throws, the still-empty encmap is returned,
					// and the request goes out with no parameters.
					e.printStackTrace();
				}
				return encmap;
			}
	   };
	}
	
	private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        // Builds "k1=v1&k2=v2&" and then cuts off the trailing '&'; for example, {a:"1", b:"x y"}
        // becomes "a=1&b=x+y", in the map's iteration order.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            // Needs at least one entry, because with none length-1 is -1 and substring throws;
            // both callers check the size first.
            return encodedParams.toString().substring(0, encodedParams.toString().length()-1).getBytes();
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding name is rethrown as an unchecked exception instead of yielding a
            // null body.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

}
