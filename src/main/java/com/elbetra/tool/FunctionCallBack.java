/*
 * Callback for an asynchronous operation that ends with either a string response or an exception.
 */
package com.elbetra.tool;

public interface FunctionCallBack {
    public void onFinish(String response);
    public void onError(Exception e);
}
