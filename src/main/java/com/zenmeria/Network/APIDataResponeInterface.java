/*
 * Callback pair that receives either an API's raw response text or a Volley error.
 */
package com.zenmeria.Network;

import com.android.volley.VolleyError;

public interface APIDataResponeInterface {

    void onResponse(String jsonResponse);

    void onErrorResponse(VolleyError error);
}
