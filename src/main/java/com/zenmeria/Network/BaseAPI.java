/*
 * Base for the app's HTTP calls: a subclass supplies a path and a parameter map, and this class
 * sends them by one of three routes. The routes are a form-encoded Volley StringRequest
 * (genRequest via getAPIData), a Volley JsonObjectRequest carrying a caller-supplied JSON body
 * (genRequest2 via getAPIData2), or WalkingApiRequest when isFormPost is set. The string route
 * adds device, language and, unless ignored, user and session fields, and can encrypt all of them
 * into one field. Every route logs outcomes to Google Analytics, and every route except the string
 * route's success path also logs to Flurry. Successful responses go as raw text to the
 * APIDataResponeInterface, so set that listener and the flags before calling getAPIData.
 */
package com.zenmeria.Network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.model.BaseReponse;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.device42.MainActivity;
import com.pelraro.analytics.flurry.FlurryHandler;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseAPI {

    /**
     * Makes getAPIData and getAPIData2 use formPostData (WalkingApiRequest) instead of a Volley
     * request.
     */
    boolean isFormPost=false;
    /**
     * When true, getAPIParams leaves out the userId and session fields.
     */
    boolean IgnoreUserParam=false;
    /**
     * HTTP method used by both Volley routes, POST unless a caller changes it; formPostData does
     * not pass it on.
     */
    public int requestMothod= Request.Method.POST;
    /**
     * When true, genRequest's getParams replaces the whole parameter set with a single encrypted
     * field 'p'. A subclass may set it inside getAPIPath, because genRequest calls that method
     * before the body is built.
     */
    public boolean isNeedEncrypt=false;
    public boolean isFromPost = false;
    public void setFormPost(boolean isFormPost) {
        this.isFormPost = isFormPost;
    }

    public void ignoreUserParam(boolean ignore) {
        IgnoreUserParam = ignore;
    }

    abstract String getAPIPath();
    abstract Map<String, String> getRequestParams();
    /**
     * Receives results and may stay null; every route checks for null, and without a listener
     * outcomes are only logged.
     */
    APIDataResponeInterface apiDataResponeInterface;
    /**
     * Used for shared preferences, for the logout check and for WalkingApiRequest.execute. The
     * logout path runs only when this is one of the two MainActivity types.
     */
    public Context _context;
    WalkingApiRequest walkingApiRequest;

    public BaseAPI(Context c) {
        _context = c;
    }

    /**
     * Appears only in genRequest's URL log line.
     */
    private String tag = "BaseAPI";

    public void setTag(String tag) {
        this.tag = tag;
    }

    public APIDataResponeInterface getApiDataResponeInterface() {
        return apiDataResponeInterface;
    }

    public void setApiDataResponeInterface(APIDataResponeInterface apiDataResponeInterface) {
        this.apiDataResponeInterface = apiDataResponeInterface;
    }

    /**
     * Joins domain and path with nothing between them, e.g. GsonConstant.DOMAIN followed by
     * 'acceptFriend.do'.
     */
    public String getAPIURL() {
        return  getAPIDomain() + getAPIPath();
    }

    /**
     * Default host; some subclasses override this to return GsonConstant.DOMAIN_API.
     */
    public String getAPIDomain() {
        return GsonConstant.DOMAIN;
    }

    /**
     * Builds the form-encoded request but does not queue it, and returns null when the subclass
     * gives no path. getAPIPath runs here first, so any flag a subclass sets inside it is already
     * in place when getParams runs.
     */
    public StringRequest genRequest() {
        if (getAPIPath() == null)
            return null;

        Logger.log("tag = " + tag + " getAPIURL:" + getAPIURL());
        StringRequest postRequest = new StringRequest(requestMothod, getAPIURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Logger.log("response ---" + response);
                            Gson gson = new Gson();
                            BaseReponse baseResponse = gson.fromJson(response, BaseReponse.class);
                            // When errorCode is -7, logout runs only if the context is one of the
                            // two MainActivity types, which is what makes the Activity cast hold.
                            // Processing continues afterwards and the response still reaches the
                            // listener.
                            if(baseResponse.getErrorCode() == -7){
                                if (_context instanceof MainActivity || _context instanceof com.zenmeria.IDT_Wristband.MainActivity) {
                                    LogoutActivity.logout((Activity) _context, baseResponse.getErrorMessage());
                                }
                                Logger.log("" + baseResponse.getErrorCode());
                                Logger.log(baseResponse.getErrorMessage());
                            }

                            // Builds the analytics user label from the stored area code and phone,
                            // e.g. areacode '44' and userPhone '700' give '+44 700'. Missing
                            // values give '+ ', and any failure leaves the label empty.
                            String inputName = "";
                            try {
                                SharedPreferences sharedPref = _context.getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                                String countryCode = sharedPref.getString("areacode", "");
                                String username =sharedPref.getString("userPhone", "");
                                inputName = "+" + countryCode + " " + username;
                            } catch (Exception e) {

                            }
                            GoogleAnalyticsHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                                    "onResponse", null, "error", baseResponse.getErrorMessage(), "&cd2", inputName, "&uid", inputName);

                            // Only for updateStatisticsData.do: the response is parsed again as
                            // UpdateResponse. If its payload is flagged corrupted, the last seven
                            // days are attached to Crashlytics as JSON and a non-fatal exception
                            // is logged. The response is delivered either way.
                            if(getAPIURL().contains("updateStatisticsData.do")){

                                UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
                                if(updateResponse.getPayload() != null && updateResponse.getPayload().isCorrupted()) {
                                    String strLastSevenDay = gson.toJson(updateResponse.getPayload().getLastSevenDays());
                                    Crashlytics.setString("lastSevenDay",strLastSevenDay);
                                    Crashlytics.logException(new Exception("UpdateStatistics Data corrutped"));
                                }

                            }

                            if (apiDataResponeInterface != null)
                                apiDataResponeInterface.onResponse(response);
                        }catch (Exception ex){
                            if (apiDataResponeInterface != null)
                                apiDataResponeInterface.onErrorResponse(new VolleyError());
                        }
                    }
                }, new Response.ErrorListener() {
            // Handles network and HTTP failures: logs to both analytics services, calls the
            // subclass hook through onError, then notifies the listener.
            @Override
            public void onErrorResponse(VolleyError error) {

                String inputName = "";
                try {
                    SharedPreferences sharedPref = _context.getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                    String countryCode = sharedPref.getString("areacode", "");
                    String username =sharedPref.getString("userPhone", "");
                    inputName = "+" + countryCode + " " + username;
                } catch (Exception e) {

                }

                GoogleAnalyticsHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                        "onErrorResponse", null, "error", error.toString(), "&cd2", inputName, "&uid", inputName);
                FlurryHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                        "onErrorResponse", null, "error", error.toString());
                onError();
                if (apiDataResponeInterface != null) {
                    apiDataResponeInterface.onErrorResponse(error);
                }

            }
        }) {

            // Form-encodes whatever getParams returns; a null or empty map means the request has
            // no body.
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

            // Applies the same encoding to Volley's older post-body hook, using getPostParams.
            @Override
            public byte[] getPostBody() throws AuthFailureError {
                Map<String, String> postParams = getPostParams();
                if (postParams != null && postParams.size() > 0) {
                    return encodeParameters(postParams, getPostParamsEncoding());
                }
                return null;
            }

            // Runs every time the body is built, so getAPIParams writes its fixed keys into the
            // same map on each call. Plain mode returns that map itself; encrypted mode returns a
            // new map whose only entry is 'p'.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> apiParams = getAPIParams();

                Map<String, String> params = new HashMap<String, String>();
                try {
                    Logger.log("BaseAPI enc? :" + isNeedEncrypt);
                    if(isNeedEncrypt){

                        String pText = getPText(apiParams);
                        // The plain text is the unencoded key=value&... string from getPText.
                        // Newlines are removed from the encrypted string so it stays a single form
                        // value.
                        params.put("p", EncryptionUtil.encrypt(pText, "YOUR_ENCRYPT_KEY").replaceAll("\n", ""));
                        LogParams(params);
                    }else {
                        LogParams(apiParams);
                        return apiParams;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Encrypted (or, after a failure, possibly empty) parameters
                apiParams = params;
                return apiParams;
            }
        };

        // Sets a 10 second timeout with Volley's default retry count and backoff multiplier;
        // genRequest2 uses the same policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return postRequest;
    }

    /**
     * JSON route: the request body is jo exactly as given, and no device, language or user fields
     * are added on this route.
     */
    public JsonObjectRequest genRequest2(JSONObject jo) {
        if (getAPIPath() == null)
            return null;

        getAPIParams2();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(requestMothod,
                        getAPIURL(), jo,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Logger.log(response.toString());

                                String inputName = "";
                                try {
                                    SharedPreferences sharedPref = _context.getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                                    String countryCode = sharedPref.getString("areacode", "");
                                    String username =sharedPref.getString("userPhone", "");
                                    inputName = "+" + countryCode + " " + username;
                                } catch (Exception e) {

                                }

                                GoogleAnalyticsHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                                        "onResponse", null, "&cd2", inputName, "&uid", inputName);
                                FlurryHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                                        "onResponse", null);
                                if (apiDataResponeInterface != null)
                                    apiDataResponeInterface.onResponse(response.toString());
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log("Error: " + error.getMessage());

                        String inputName = "";
                        try {
                            SharedPreferences sharedPref = _context.getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                            String countryCode = sharedPref.getString("areacode", "");
                            String username =sharedPref.getString("userPhone", "");
                            inputName = "+" + countryCode + " " + username;
                        } catch (Exception e) {

                        }

                        GoogleAnalyticsHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                                "onErrorResponse", null, "error", error.toString(), "&cd2", inputName, "&uid", inputName);

                        FlurryHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                                "onErrorResponse", null, "error", error.toString());
                    }
                }) {
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return jsonObjReq;
    }

    /**
     * Turns each entry with a non-null key and value into URL-encoded key=value followed by '&',
     * then drops the last character. For example, {a=1, b='x y'} gives 'a=1&b=x+y' in the map's
     * iteration order. A null encoding yields no body.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        if (paramsEncoding == null) {
            return null;
        }
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString().substring(0, encodedParams.toString().length() - 1).getBytes();
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name is rethrown as an unchecked exception.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Returns the subclass map without any common fields.
     */
    public Map<String, String> getAPIParams2() {

        return getRequestParams();
    }

    /**
     * Writes the common fields into the map from getRequestParams itself, not into a copy. For the
     * subclasses here that is the map passed to setParams, so the caller's map gains device,
     * deviceVerNum, lang and, unless IgnoreUserParam is set, userId and session. These keys
     * overwrite caller values with the same names.
     */
    public Map<String, String> getAPIParams() {

        String userId = ApplicationController.userID;
        String session = ApplicationController.userSession;

        Map<String, String> apiParams = getRequestParams();
        apiParams.put("device", "" + GsonConstant.Device);
        apiParams.put("deviceVerNum", GsonConstant.DeviceVerNum);

        apiParams.put("lang", "" + PrefsHandler.instance().getAppLanguage());

        if (!IgnoreUserParam) {
            // String concatenation turns a null ID or session into the text 'null' rather than
            // leaving the field out.
            apiParams.put("userId", "" + userId);
            apiParams.put("session", "" + session);
        }

        return apiParams;
    }

    /**
     * Joins entries as key=value with '&' between them and applies no URL encoding. For example,
     * {a=1, b=2} becomes 'a=1&b=2' in the map's iteration order, and a null value appears as
     * 'null'.
     */
    public String getPText(Map<String, String> apiParams) {

        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : apiParams.entrySet()) {
            if (stringBuffer.length() > 0)
                stringBuffer.append("&");
            stringBuffer.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return stringBuffer.toString();
    }

    /**
     * isFormPost switches to WalkingApiRequest, which sends getRequestParams plus the user and
     * common fields it adds itself. On that path there is no encryption.
     */
    public void getAPIData() {
        if (isFormPost)
            formPostData();
        else
            ApplicationController.getInstance().addToRequestQueue(genRequest());
    }

    /**
     * jo is used only on the JSON route; when isFormPost is set, jo is ignored and
     * getRequestParams is form-posted instead.
     */
    public void getAPIData2(JSONObject jo) {
        if (isFormPost)
            formPostData();
        else
            ApplicationController.getInstance().addToRequestQueue(genRequest2(jo));
    }

    /**
     * Posts the form through WalkingApiRequest. The user label is read once, before sending. On
     * failure the caller's onErrorResponse receives a VolleyError caused by the exception, and
     * onError is not called.
     */
    public void formPostData() {
        String tempInputName = "";
        try {
            SharedPreferences sharedPref = _context.getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
            String countryCode = sharedPref.getString("areacode", "");
            String username =sharedPref.getString("userPhone", "");
            tempInputName = "+" + countryCode + " " + username;
        } catch (Exception e) {

        }
        // Copied into a final local so the anonymous handler below can read it.
        final String inputName = tempInputName;

        // Each call creates a new WalkingApiRequest, which replaces any earlier one stored in the
        // field.
        walkingApiRequest = new WalkingApiRequest(getAPIURL());
        walkingApiRequest.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

            @Override
            public void onResponse(String response) {

                GoogleAnalyticsHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                        "onResponse", null, "&cd2", inputName, "&uid", inputName);
                FlurryHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                        "onResponse", null);
                if (apiDataResponeInterface != null)
                    apiDataResponeInterface.onResponse(response);
            }

            @Override
            public void onErrorResponse(Exception _e) {

                GoogleAnalyticsHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                        "onErrorResponse", null, "error", _e.getMessage(), "&cd2", inputName, "&uid", inputName);
                FlurryHandler.instance().logEvent(BaseAPI.this.getClass().getName(), "API Call", getAPIPath(),
                        "onErrorResponse", null, "error", _e.getMessage());
                if (apiDataResponeInterface != null)
                    apiDataResponeInterface.onErrorResponse(new VolleyError(_e));
            }
        });
        // Reads getRequestParams directly; getAPIParams does not run on this route, so the
        // subclass map is not modified here.
        Map<String, String> apiParams = getRequestParams();
        if (apiParams != null)
            walkingApiRequest.addParam(apiParams);

        walkingApiRequest.execute(_context);
    }

    /**
     * Within this class, only genRequest's error listener calls this method; it forwards to the
     * subclass hook APIError.
     */
    public void onError() {
        APIError();
    }

    abstract void APIError();

    /**
     * Logs either the plain parameter map or the single-entry encrypted map, depending on
     * isNeedEncrypt.
     */
    private void LogParams(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // Never write the session token to the log
            String value = "session".equals(key) ? "***" : entry.getValue();
            Logger.log("map key = " + key + " value = " +value);
        }
    }
}
