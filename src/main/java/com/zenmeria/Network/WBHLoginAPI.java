/*
 * Describes the request that targets v2/login.do for BaseAPI, with the parameter map supplied by
 * the caller through setParams before the call.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WBHLoginAPI extends BaseAPI {
    HashMap<String, String> params;

    public WBHLoginAPI(Context context) {
        super(context);
    }

    public void setParams(HashMap<String, String> params){
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "v2/login.do";
    }

    @Override
    Map<String, String> getRequestParams() {
        // When setParams was skipped, an empty map is created and kept for later calls, so null is
        // never returned.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        return params;
    }

    @Override
    void APIError() {

    }
}
