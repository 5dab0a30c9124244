/*
 * Request for 'getRouteFriends.do' on BaseAPI's default domain. The map given to setParams is the
 * payload, or a new empty map if none was set, and the same map is returned on every call. BaseAPI
 * builds and sends it, and APIError does nothing.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AmapGetRouteFriendAPI extends BaseAPI {

    HashMap<String, String> params;
    public AmapGetRouteFriendAPI(Context c) {
        super(c);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "getRouteFriends.do";
    }

    @Override
    void APIError() {

    }

    @Override
    Map<String, String> getRequestParams() {
        if (params == null)
            params = new HashMap<>();

        return params;
    }
}
