/*
 * Posts to uploadRouteTracking.do, using the map given to setParams or a new empty one. BaseAPI
 * writes its common fields into that same map before sending.
 */
package com.elbetra.Network;

import android.content.Context;

import com.elbetra.Community.GsonModel.GsonConstant;

import java.util.HashMap;
import java.util.Map;

public class AmapUploadRouteTrackingAPI extends BaseAPI {

    HashMap<String, String> params;

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public AmapUploadRouteTrackingAPI(Context c) {
        super(c);
    }

    @Override
    String getAPIPath() {
        return "uploadRouteTracking.do";
    }

    @Override
    void APIError() {

    }

    @Override
    Map<String, String> getRequestParams() {

        if (null == params) {
            params = new HashMap<String, String>();
        }
        return params;
    }

    /**
     * Overriding the domain sends this call to GsonConstant.DOMAIN_API instead of BaseAPI's
     * default host, which the URL is otherwise built from.
     */
    @Override
    public String getAPIDomain() {
        return GsonConstant.DOMAIN_API;
    }
}
