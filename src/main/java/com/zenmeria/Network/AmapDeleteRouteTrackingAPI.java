/*
 * Request for 'deleteRouteTracking.do'. The map given to setParams is the payload, or a new empty
 * map if none was set, and BaseAPI builds and sends it. APIError does nothing here.
 */
package com.zenmeria.Network;

import android.content.Context;

import com.zenmeria.Community.GsonModel.GsonConstant;

import java.util.HashMap;
import java.util.Map;

public class AmapDeleteRouteTrackingAPI extends BaseAPI {

    HashMap<String, String> params;
    public AmapDeleteRouteTrackingAPI(Context c) {
        super(c);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "deleteRouteTracking.do";
    }

    @Override
    void APIError() {

    }

    @Override
    public String getAPIDomain() {
        return  GsonConstant.DOMAIN_API;
    }

    @Override
    Map<String, String> getRequestParams() {
        if (params == null)
            params = new HashMap<>();

        return params;
    }
}
