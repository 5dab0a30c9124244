/*
 * Callback for an operation that ends with either an exception or a result string.
 */
package com.zenmeria.tool;

public interface FunctionCallBack
{
    public void onError(Exception e);
    public void onFinish(String str);
}
