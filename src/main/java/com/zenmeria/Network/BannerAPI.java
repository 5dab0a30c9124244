/*
 * Request for 'v2/banner.do' on BaseAPI's default domain. The map given to setParams is the
 * payload, or a new empty map if none was set, and BaseAPI builds and sends it. APIError does
 * nothing here.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BannerAPI extends BaseAPI {

    HashMap<String, String> params;
    public BannerAPI(Context c) {
        super(c);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "v2/banner.do";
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
