/*
 * Describes a BaseAPI request whose path is getFriendList.do, with the parameter map taken from
 * setParams, which the caller must call before the request runs.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserSteps extends BaseAPI{
    HashMap<String, String> params;

    public UpdateUserSteps(Context context) {
        super(context);
    }

    public void setParams(HashMap<String, String> params){
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "getFriendList.do";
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
