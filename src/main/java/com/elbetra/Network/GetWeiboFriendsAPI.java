/*
 * Builds a request to the Weibo bilateral-friends endpoint: getAPIPath is left empty, and
 * getAPIURL returns the full address with the query text stored by setParama.
 */
package com.elbetra.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetWeiboFriendsAPI extends BaseAPI {
	private static String tag = "GetWeiboFriendsAPI";
	HashMap<String, String> params;
	public GetWeiboFriendsAPI(Context c) {
		super(c);
	}
	public void setParams(HashMap<String, String> p)
	{
		params = p;
	}
	@Override
	String getAPIPath() {
		// An empty path, since getAPIURL below supplies the whole address.
		return "";
	}
	
	public String requestURLString;
	public void setParama(String p)
	{
		requestURLString = p;
	}
	public String getAPIURL() {
		// Setting the inherited requestMothod to 0 is a side effect of reading the URL.
		requestMothod = 0;
		// Appends the stored text unchanged, so it must already be a formatted query string. If
		// setParama was never called, the text "null" is appended.
		return "https://api.weibo.com/2/friendships/friends/bilateral.json?"+requestURLString;
	}


	@Override
	Map<String, String> getRequestParams() {
		if(params == null)
		{
			params = new HashMap<String, String>();
		} 
		return params;
	}
	
	public Map<String, String> getAPIParams() {

		// Returns the same lazily created map as getRequestParams, since both read and fill the
		// one field.
		if(params == null)
		{
			params = new HashMap<String, String>();
		} 
		return params;
	}

	@Override
	void APIError() {
		
	}



}
