/*
 * Defines the request for the getCompletedMissions.do endpoint on top of BaseAPI. The caller hands
 * in a string map through setParams, and the error hook is left empty.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetCompletedMissionAPI extends BaseAPI {
    HashMap<String,String> params;

    public GetCompletedMissionAPI(Context c) {
        super(c);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "getCompletedMissions.do";
    }

    @Override
    Map<String, String> getRequestParams() {
        // Never hands back null. If no map was set, an empty one is created here and kept for
        // later calls.
        if(params == null){
            params = new HashMap();
        }
        return params;
    }

    @Override
    void APIError() {

    }
}
