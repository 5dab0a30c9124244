/*
 * Lazily created singleton that uploads the local database to the server. uploadDatabase builds a
 * request to v2/uploadDB.do and executes it. The request carries the newest measure and training
 * timestamps found by DBManager, the value of WalkingSdkManager.getDB() and an upper-case MD5
 * checksum of that value. The server reply is parsed as an UpdateResponse and reported through the
 * optional FunctionCallBack. onFinish gets the raw response when the result is 1, and onError is
 * called in every other case.
 */
package com.ralbero.dbsync;

import android.content.Context;
import android.miun.app.ApplicationController;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.tool.MD5;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.MitacCPCEKG;
import com.zenmeria.walking.sdk.data.MitacHRVEKG;
import com.google.gson.Gson;
import com.ralbero.flux.store.ProductFavorStore;
import com.pelraro.libcore.Logger;

public class DBSyncHandler {

    private static DBSyncHandler _instance = null;

    private DBSyncHandler() {

    }

    public static synchronized DBSyncHandler instance() {
        if (_instance == null) {
            _instance = new DBSyncHandler();
        }
        return _instance;
    }

    public void uploadDatabase(Context context, final FunctionCallBack functionCallBack) {

        String domain = GsonConstant.DOMAIN_API;
        // An empty GsonConstant.DOMAIN_API falls back to the ApiUrl build property. The endpoint
        // path is appended directly, so the domain needs its trailing slash.
        if(domain.equalsIgnoreCase("")) {
            domain = ProductFavorStore.instance().lookUp(ProductFavorStore.BuildProperty.ApiUrl);
        }

        Logger.log(ApplicationController.userID);
        Logger.log(domain);

        WalkingApiRequest up = new WalkingApiRequest(domain + "v2/uploadDB.do");

        MitacHRVEKG hrvEKG = DBManager.instance().findLatestMitacHRV();
        MitacCPCEKG cpcEKG = DBManager.instance().findLatestMitacCPC();
        Logger.log("measure hrvEKG null? " + (hrvEKG == null));
        Logger.log("training cpcEKG null? " + (cpcEKG == null));
        // With no stored record the timestamp is sent as -1; otherwise it is sent as the epoch
        // milliseconds of the record's date.
        if (hrvEKG != null) {
            up.addParam("maxMeasureTimestamp", java.lang.Long.toString(hrvEKG.getMeasureDate().getTime()));
        } else {
            up.addParam("maxMeasureTimestamp", "-1");
        }
        if (cpcEKG != null) {
            up.addParam("maxTrainingTimestamp", java.lang.Long.toString(cpcEKG.getTrainingDate().getTime()));
        } else {
            up.addParam("maxTrainingTimestamp", "-1");
        }

        up.addParam("icon", WalkingSdkManager.instance().getDB());
        // The checksum is computed over the same getDB() value that is sent as icon, and the hex
        // string is upper-cased.
        up.addParam("checksum", MD5.calculateMD5(WalkingSdkManager.instance().getDB()).toUpperCase());

        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.log(response);
                    Gson gson = new Gson();
                    UpdateResponse result = gson.fromJson(response, UpdateResponse.class);

                    // A parsed result other than 1 reports onError(null), so callers must accept a
                    // null error. A null or malformed response throws while parsing or reading the
                    // result and ends in the catch below.
                    if (result.getResult() == 1) {
                        if (functionCallBack != null) {
                            functionCallBack.onFinish(response);
                        }
                    } else {
                        if (functionCallBack != null) {
                            functionCallBack.onError(null);
                        }
                    }
                } catch (Exception err) {
                    Logger.error(err);
                    if (functionCallBack != null) {
                        functionCallBack.onError(err);
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                // Transport failures are logged and then forwarded to onError. If the logging
                // itself throws an Exception, that exception is reported instead.
                try {

                    Logger.log(error.getMessage());

                } catch (Exception err) {
                    if (functionCallBack != null) {
                        functionCallBack.onError(err);
                    }
                    return;
                } catch (Throwable err) {
                    if (functionCallBack != null) {
                        functionCallBack.onError(error);
                    }
                    throw err;
                }
                if (functionCallBack != null) {
                    functionCallBack.onError(error);
                }
            }
        });

        // Nothing is sent until execute, and the handler above receives the outcome.
        up.execute(context);
    }
}
