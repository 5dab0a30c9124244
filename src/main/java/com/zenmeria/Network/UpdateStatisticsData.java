/*
 * Describes the request that targets updateStatisticsData.do for BaseAPI, with parameters supplied
 * by setParams before the request is made; this is the one subclass here that makes getAPIPath
 * protected.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UpdateStatisticsData extends BaseAPI {
    HashMap<String, String> params;

    public UpdateStatisticsData(Context context) {
        super(context);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    protected String getAPIPath() {
        return "updateStatisticsData.do";
    }

    @Override
    Map<String, String> getRequestParams() {
        // When no parameters were set, an empty map is created and stored, so null is never
        // returned.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        return params;
    }

    @Override
    void APIError() {

    }
}
