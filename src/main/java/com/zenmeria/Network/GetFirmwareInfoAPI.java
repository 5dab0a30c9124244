/*
 * Defines the request for the getFirmwareInfo.do endpoint on top of BaseAPI. It overrides the full
 * request URL as well as the path, and the caller hands in parameters through setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import com.zenmeria.Community.GsonModel.GsonConstant;

import java.util.HashMap;
import java.util.Map;

public class GetFirmwareInfoAPI extends BaseAPI {
    private HashMap<String,String> params;

    public GetFirmwareInfoAPI(Context c) {
        super(c);
    }

    /**
     * Builds the URL as GsonConstant.DOMAIN_API followed directly by the path, so that constant
     * has to end with a separator.
     */
    @Override
    public String getAPIURL() {
        return GsonConstant.DOMAIN_API + getAPIPath();
    }

    @Override
    String getAPIPath() {
        return "getFirmwareInfo.do";
    }

    @Override
    Map<String, String> getRequestParams() {
        // Never hands back null. If no map was set, an empty one is created here and kept.
        if(params == null){
            params = new HashMap();
        }
        return params;
    }

    @Override
    void APIError() {

    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
