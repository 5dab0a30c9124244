/*
 * Sends its request to an external friends endpoint rather than to a path under the app's own
 * server. The URL is built from a configured base URL, a fixed resource name and a raw query
 * string stored by setParama. The parameter map is returned both as request params and as API
 * params.
 */
package com.zenmeria.Network;

import android.content.Context;

import com.android.volley.Request;
import com.ralbero.flux.store.ProductFavorStore;

import java.util.HashMap;
import java.util.Map;

public class GetWeiboFriendsAPI extends BaseAPI{
	private static String tag = GetWeiboFriendsAPI.class.getSimpleName();
	
	HashMap<String, String> params;
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
	
	public String requestURLString;
	@Override
	String getAPIPath() {
		return "";
	}
	
	/**
	 * Must be called before getAPIURL, because string concatenation would otherwise append the
	 * text "null"; for example, "uid=1&count=5" yields base +
	 * "friendships/friends/bilateral.json?uid=1&count=5".
	 */
	public void setParama(String urlparma){
		requestURLString = urlparma;
	}
	
	/**
	 * Replaces the base URL with Weibo's open API (build_environment's _weiboApiURL) and forces GET
	 * as a side effect of building it.
	 */
	@Override
	public String getAPIURL() {
		requestMothod = Request.Method.GET;
		return ProductFavorStore.instance().lookUp(ProductFavorStore.BuildProperty.WeiboApiUrl)
				+ "friendships/friends/bilateral.json?"+requestURLString;
	}
	
	@Override
	void APIError() {
	}
	
	public GetWeiboFriendsAPI(Context context) {
		super(context);
	}
	@Override
	Map<String, String> getRequestParams() {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}
	@Override
	public Map<String, String> getAPIParams() {
		// Returns the same lazily created map as getRequestParams, so both views always hold the
		// same entries.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}
}
