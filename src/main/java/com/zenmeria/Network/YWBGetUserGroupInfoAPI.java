/*
 * Describes the request that targets getUserGroupInfo.do for BaseAPI, with parameters taken from
 * the map the caller passes to setParams beforehand.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class YWBGetUserGroupInfoAPI extends BaseAPI {
    HashMap<String, String> params;

    public YWBGetUserGroupInfoAPI(Context context) {
        super(context);
    }

    public void setParams(HashMap<String, String> params){
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "getUserGroupInfo.do";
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
