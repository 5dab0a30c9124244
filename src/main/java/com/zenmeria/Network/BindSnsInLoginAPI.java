/*
 * Request for 'bindSnsInLogin.do' on BaseAPI's default domain. It sends the map given to
 * setParams, or a new empty map if none was set, through BaseAPI with encryption switched on.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BindSnsInLoginAPI extends BaseAPI {

    HashMap<String, String> params;
    public BindSnsInLoginAPI(Context c) {
        super(c);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    String getAPIPath() {
        // Setting the flag here takes effect because genRequest calls getAPIPath before building
        // the body, so the string route sends only the encrypted 'p' field.
        isNeedEncrypt = true;
        return "bindSnsInLogin.do";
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
