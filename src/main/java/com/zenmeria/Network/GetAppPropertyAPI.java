/*
 * Defines the request for the getAppProperty.do endpoint on top of BaseAPI, plus static helpers
 * that act on a parsed AppProperty. checkForceUpdate reads the update flags and picks between two
 * dialogs. One is a one-button dialog for a forced update and the other a two-button dialog for an
 * optional one. Both dialogs open the update URL in a browser and finish the activity when OK is
 * pressed.
 */
package com.zenmeria.Network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.ApplicationController;
import android.net.Uri;

import com.zenmeria.Community.GsonModel.AppProperty;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.HashMap;
import java.util.Map;

public class GetAppPropertyAPI extends BaseAPI {
    HashMap<String,String> params;
    private static String tag = "GetAppPropertyAPI";

    public GetAppPropertyAPI(Context c) {
        super(c);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    String getAPIPath() {
        return "getAppProperty.do";
    }

    @Override
    Map<String, String> getRequestParams() {
        // Never hands back null. If no map was set, an empty one is created here and kept.
        if(params == null){
            params = new HashMap();
        }
        return params;
    }

    /**
     * Shows a non-cancelable alert with only a positive button, so the listener is the only way to
     * close it.
     */
    public static void showDialog(String message,Context context, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setPositiveButton(context.getString(R.string.wristband_setting_submit), listener);

        AlertDialog alertDialog;

        if (alertDialogBuilder != null) {
            alertDialog = alertDialogBuilder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        }

    }

    /**
     * Non-cancelable alert with cancel and OK buttons, each wired to its own listener.
     */
    public static void showDialog2(String message,Context context, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton(context.getString(R.string.as_cancel), cancelListener)
                .setPositiveButton(context.getString(R.string.wristband_setting_submit), okListener);

        AlertDialog dialog;

        if (builder != null) {
            dialog = builder.create();
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Does nothing beyond logging if appProperty or its result is null. An update counts only when
     * getIsUpdate() equals 1, and it is forced only when getForceUpdate() also equals 1.
     */
    public static void checkForceUpdate(final Activity context, AppProperty appProperty) {
        if (appProperty != null && appProperty.result != null) {
            Logger.log("checkForceUpdate appProperty != null");
            boolean isForceUpdate = appProperty.result.getForceUpdate() == 1;
            boolean isUpdate = appProperty.result.getIsUpdate() == 1;
            final String url = appProperty.result.getUpdateUrl();

            Logger.log("checkForceUpdate isUpdate = "+isUpdate+" isForceUpdate "+isForceUpdate+" getIsUpdate = "+appProperty.result.getIsUpdate()+" url "+appProperty.result.updateUrl);

            // When isUpdate is false, no dialog appears, even if forceUpdate is 1.
            if (isUpdate) {
                if (isForceUpdate) {
                    //force update

                    String msg = context.getString(R.string.forceUpdate);

                    // The forced path offers no way to dismiss the dialog and keep using the app.
                    showDialog(msg, context, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(browserIntent);
                            context.finish();
                            // Only the forced path calls clearAppPropertyStatus, after starting
                            // the browser and finishing the activity.
                            ApplicationController.clearAppPropertyStatus();
                        }
                    });

                } else {
                    String msg = context.getString(R.string.isUpdate);

                    showDialog2(msg, context, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(browserIntent);
                            context.finish();
                        }
                    },new DialogInterface.OnClickListener() {
                        // Cancelling an optional update only closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                }
            }
        }else{
            Logger.log("checkForceUpdate appProperty == null");
        }
    }


    @Override
    void APIError() {

    }
}
