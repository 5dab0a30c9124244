/*
 * Callback pair that WalkingApiRequest invokes with either the raw response body or the failure.
 */
package com.zenmeria.Network;

public interface WalkingApiResponeHandler {
    void onResponse(String response);
    void onErrorResponse(Exception error);
}
