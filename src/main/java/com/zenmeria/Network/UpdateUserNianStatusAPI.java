/*
 * Hands BaseAPI the updateUserNianStatus.do path and the map setParams stored, or an empty map
 * when none was set; APIError does nothing.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for updateUserNianStatus.do (CNY campaign); the parameters come only from setParams.
 */
public class UpdateUserNianStatusAPI extends BaseAPI {
    HashMap<String, String> params;

    public UpdateUserNianStatusAPI(Context context) {
        super(context);
    }

    public void setParams(HashMap<String, String> params){
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "updateUserNianStatus.do";
    }

    @Override
    Map<String, String> getRequestParams() {
        // Without setParams, an empty map is created and kept, so later calls return that same
        // map.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        return params;
    }

    @Override
    void APIError() {

    }
}
