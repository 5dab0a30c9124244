/*
 * Base for each endpoint class here: a subclass names its path and its own parameters, and
 * getAPIData sends them by one of two routes. The normal route builds a Volley StringRequest to
 * domain plus path and adds device, version, language and, unless IgnoreUserParam is set, user id
 * and session. It can pack all of these into one encrypted "p" field, then queues the request on
 * the application's request queue. The form-post route hands only the subclass's parameters to
 * UploadFileAPIController. Both routes report to the single APIDataResponeInterface.
 */
package com.elbetra.Network;

import android.content.Context;
import android.miun.app.ApplicationController;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.Logout;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.model.BaseReponse;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseAPI {

    /**
     * May stay null; a response is then still logged and checked for the -7 code, but nothing
     * receives it.
     */
    APIDataResponeInterface apiDataResponeInterface;
    /**
     * Replaced by a new controller on each formPostData call.
     */
    UploadFileAPIController uploadFileAPIController;

    /**
     * 用於判斷該API是否為formPost ,適用於上傳圖片等大數據傳輸
     */
    boolean isFormPost = false;

    /**
     * When true, getAPIParams leaves out userId and session, while device, version and language
     * are still added.
     */
    boolean IgnoreUserParam = false;

    /**
     * HTTP method given to the StringRequest; it stays POST unless a caller assigns another
     * Request.Method value.
     */
    public int requestMothod = Request.Method.POST;

    /**
     * When true, getParams sends one encrypted "p" value in place of the readable parameters.
     */
    public boolean isNeedEncrypt = false;

    public boolean isFromPost = false;
    private String tag = "BaseAPI";
    /**
     * Passed to the upload controller and, in the -7 case, cast to MainActivity for logout; any
     * other context type skips the logout.
     */
    public Context _context;

    public BaseAPI(Context c) {
        _context = c;
    }

    public void setFormPost(boolean isFormPost) {
        this.isFormPost = isFormPost;
    }

    public void IgnoreUserParam(boolean ignore) {
        IgnoreUserParam = ignore;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public APIDataResponeInterface getApiDataResponeInterface() {
        return apiDataResponeInterface;
    }

    public void setApiDataResponeInterface(
            APIDataResponeInterface apiDataResponeInterface) {
        this.apiDataResponeInterface = apiDataResponeInterface;
    }

    /**
     * Domain and path are joined by plain concatenation, with no separator inserted between them.
     */
    public String getAPIURL() {
        return getAPIDomain() + getAPIPath();
    }

    public String getAPIDomain() {
        return GsonConstant.DOMAIN;
    }

    abstract String getAPIPath();

    abstract Map<String, String> getRequestParams();

    abstract void APIError();

    /**
     * Returns null when the subclass gives no path. Otherwise the body, the callbacks and the
     * error hook all come from this object. The retry policy sets a 10000 ms timeout and keeps
     * Volley's default retry count and backoff multiplier.
     */
    public StringRequest genRequest() {
        if (null == getAPIPath()) {
            return null;
        }

        Log.d(tag, "tag = " + tag + " getAPIURL:" + getAPIURL());

        StringRequest postRequest = new StringRequest(
                requestMothod, getAPIURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(tag, "response ---" + response);

                        Gson gson = new Gson();

                        // j stays null when the body is not JSON. That skips the session check
                        // below, but the raw text still reaches the listener.
                        BaseReponse j = null;
                        try {
                            j = gson.fromJson(response, BaseReponse.class);
                        } catch (JsonParseException e) {
                            Log.e(tag, "response is not JSON", e);
                        }

                        // error code -7: the session is no longer valid, so log the user out
                        if (null != j && j.getErrorCode() == -7) {
                            // Logout needs the activity; with any other context the -7 error is
                            // only logged.
                            if (_context instanceof MainActivity) {

                                MainActivity act = (MainActivity) _context;
                                Logout.logout(act, j.getErrorMessage());

                            }

                            Log.e(tag, j.getErrorCode() + "");
                            Log.e(tag, j.getErrorMessage());
                        }

                        // The raw string is forwarded even after a logout, so each caller parses
                        // the response itself.
                        if (null != apiDataResponeInterface) {
                            apiDataResponeInterface.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The subclass's APIError hook runs first, then the listener receives the
                // VolleyError.
                onError();
                if (null != apiDataResponeInterface) {
                    apiDataResponeInterface.onErrorResponse(error);

                }
            }

        }) {


            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    return encodeParameters(params, getParamsEncoding());
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            public byte[] getPostBody() throws AuthFailureError {
                Map<String, String> params = getPostParams();
                if (params != null && params.size() > 0) {
                    return encodeParameters(params, getPostParamsEncoding());
                }
                return null;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> apiParams = getAPIParams();
                Map<String, String> params = new HashMap<String, String>();
                try {
                    Log.d("BaseAPI enc? :", isNeedEncrypt + "");
                    if (!(isNeedEncrypt)) {
                        LogParams(apiParams);
                        return apiParams;
                    }

                    // encrypted requests send all parameters as a single "p" value
                    String pText = getPText(apiParams);
                    Log.d("encrypt param :", "length = " + pText.length());
                    // Line breaks are stripped from the encrypted text before it is stored; URL
                    // encoding of the value happens later, in encodeParameters.
                    params.put("p", EncryptionUtil.encrypt(pText, "YOUR_ENCRYPT_KEY").replaceAll("\n", ""));
                    LogParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return postRequest;
    }

    /**
     * Each key and value is URL-encoded, joined with '=' and '&', and the trailing '&' is cut off.
     * For example, {a=1, b=x y} in UTF-8 becomes a=1&b=x+y, in the map's iteration order. Callers
     * check that the map is not empty first, because an empty map would make the substring end at
     * -1 and throw.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().substring(0, encodedParams.toString().length() - 1).getBytes();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Writes the common fields into the very map that getRequestParams returns, so a map given to
     * a subclass's setParams gains these keys and keeps them between calls. Repeated calls just
     * overwrite the same keys. A null userId or session becomes the text "null" through the + ""
     * conversion.
     */
    public Map<String, String> getAPIParams() {
        String userId = ApplicationController.userID;
        String session = ApplicationController.userSession;

        Map<String, String> apiParams = getRequestParams();
        apiParams.put("device", GsonConstant.Device + "");
        apiParams.put("deviceVerNum", GsonConstant.DeviceVerNum);
        apiParams.put("lang", GsonConstant.Language + "");
        if (!IgnoreUserParam) {
            apiParams.put("userId", userId + "");
            apiParams.put("session", session + "");
        }

        Log.i("ElbeTra", "userId " + userId);

        return apiParams;
    }

    /**
     * Joins the entries as key=value with '&', without URL encoding, in the map's iteration order.
     * For example, {device=1, lang=2} gives device=1&lang=2, and an empty map gives an empty
     * string.
     */
    public String getPText(Map<String, String> apiParams) {
        String pText = "";
        for (Map.Entry<String, String> entry : apiParams.entrySet()) {
            if (!pText.equals("")) {
                pText += "&";
            }

            pText += entry.getKey() + "=" + entry.getValue();
        }
        return pText;
    }

    /**
     * isFormPost picks the upload route, which takes only getRequestParams, so it gets no device,
     * language or user fields and no encryption.
     */
    public void getAPIData() {

        if (isFormPost) {
            formPostData();

        } else {
            ApplicationController.getInstance().addToRequestQueue(genRequest());

        }

    }

    public void formPostData() {
        uploadFileAPIController = new UploadFileAPIController(getAPIURL());
        uploadFileAPIController
                .setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

                    @Override
                    public void onResponse(String response) {
                        if (null != apiDataResponeInterface) {
                            apiDataResponeInterface.onResponse(response);
                        }

                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        if (null != apiDataResponeInterface) {
                            // The exception is passed on as the cause of a VolleyError.
                            apiDataResponeInterface.onErrorResponse(new VolleyError(error));

                        }

                    }
                });
        // The null check covers a subclass whose getRequestParams returns null.
        Map<String, String> apiParams = getRequestParams();
        if (null != apiParams) {
            uploadFileAPIController.addParam(apiParams);
        }

        uploadFileAPIController.upload(_context);

    }

    /**
     * Public wrapper around the package-private APIError hook.
     */
    public void onError() {
        APIError();
    }

    /**
     * Logs each entry but replaces the session value with *** so it does not appear in the log.
     */
    private void LogParams(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if ("session".equals(key)) {
                value = "***";
            }
            LogUtil.i(tag, "map key = " + key + " value = " + value);
        }
    }
}
