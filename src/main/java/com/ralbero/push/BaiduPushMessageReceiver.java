/*
 * Dispatches on the broadcast action. A bind result is logged; on error code 0 the user and
 * channel ids are stored in preferences and the waiting MyUtilities.baiduResponse callback, if
 * any, gets the user id, while other codes reach that callback as an error text. Message
 * broadcasts are handed on with their two string extras, and other actions are ignored.
 */
package com.ralbero.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.ralbero.PrefsHandler;
import com.pelraro.libcore.Logger;

/**
 * Receives the Baidu push broadcasts, used when Google Play services are missing: the bind result
 * of PushManager.startWork (its user and channel ids are kept for registerDeviceToken.do) and the
 * pushed messages, which go to PushMessageHandler.handleBaiduPush.
 */
public class BaiduPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String EXTRA_MESSAGE = "message_string", EXTRA_CUSTOM_CONTENT = "custom_content_string";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushManager.ACTION_BIND.equals(action)) {
            // Defaults to -1 when the extra is missing, so a bind broadcast without a code counts
            // as failed.
            int errorCode = intent.getIntExtra("error_code", -1);
            String userId = intent.getStringExtra("user_id");
            String channelId = intent.getStringExtra("channel_id");
            Logger.log("Baidu bind " + errorCode + " user id " + userId + " channel id " + channelId);
            // The ids are stored before the callback fires, and a failed bind leaves ids kept from
            // an earlier success untouched.
            if (errorCode == 0) {
                PrefsHandler.instance().setPushBaiduUserId(userId);
                PrefsHandler.instance().setPushBaiduChannelId(channelId);
                if (MyUtilities.baiduResponse != null) {
                    MyUtilities.baiduResponse.onResponse(userId);
                }
            } else if (MyUtilities.baiduResponse != null) {
                MyUtilities.baiduResponse.onErrorResponse("error code " + errorCode);
            }
        } else if (ACTION_MESSAGE.equals(action)) {
            PushMessageHandler.handleBaiduPush(context, intent.getStringExtra(EXTRA_MESSAGE),
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
    }
}
