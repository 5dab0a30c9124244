/*
 * Turns incoming Google and Baidu push payloads into one JSON shape (source, title, message, page,
 * action, url, tracking_url) and hands it to internalHandlePush. That method appends the push to a
 * static history shared by all pushes and shows a local notification. With more than one push in
 * the history, the notification shows a count and lists every stored message, and a
 * NotificationEvent is posted to the bus. resetHistory empties the history, so the next push is
 * treated as the first.
 */
package com.ralbero.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.zenmeria.GCM.MagicLenGCM;
import com.zenmeria.IDT_Wristband.OnboardingActivity;
import com.ralbero.NotificationEvent;
import com.ralbero.R;
import com.ralbero.bus.BusProvider;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
    /**
     * The same id is passed for every notification this class sends.
     */
    public static int NOTIFICATION_ID = 0;

    public static final String KEY_EXTRA_PUSH_FROM = "push_from", KEY_EXTRA_TITLE = "title", KEY_EXTRA_MESSAGE = "message", KEY_EXTRA_PAGE = "page", KEY_EXTRA_ACTION = "action", KEY_EXTRA_URL = "url", KEY_EXTRA_TRACKING_URL = "tracking_url";
    public static final String PUSH_FROM_GOOGLE = "google", PUSH_FROM_BAIDU = "baidu";
    public static final String KEY_MESSAGE_GROUP = "heha_push_message";
    /**
     * Grows by one entry per push, whatever its content, until resetHistory is called; it is
     * static and unsynchronized.
     */
    private static ArrayList<JSONObject> _notificationHistory = new ArrayList<>();

    // Handles a push message received through Google Cloud Messaging.
    public static void handleGCMPush(Context context, Intent intent) {
        Bundle bExtras = intent.getExtras();
        // A push with no extras is dropped before it reaches the history.
        if (bExtras != null) {
            // Build a JSON Object: {"push_from":"google", "title":xxx, "message":"xxxxxx" "page":0, "action":xxx, "url":xxx, "tracking_url":xxx}
            JSONObject jData = new JSONObject();

            // Each field is put in its own try block, so a failure on one field is logged and the
            // remaining fields are still filled.
            try {
                jData.put(KEY_EXTRA_PUSH_FROM, PUSH_FROM_GOOGLE);
            } catch (JSONException err) {
                Logger.error(err);
            }

            try {
                // "title" attribute
                jData.put(KEY_EXTRA_TITLE, bExtras.getString("title", context.getString(R.string.app_name)));
            } catch (JSONException err) {
                Logger.error(err);
            }

            try {
                // "message" attribute
                jData.put(KEY_EXTRA_MESSAGE, bExtras.getString("message", ""));
            } catch (JSONException err) {
                Logger.error(err);
            }

            // -1 marks "not read as an int" so the string fallback below can run.
            int page = -1;
            // "page" attribute
            try {
                // Get "index", not "page". The value could be number or string
                page = bExtras.getInt("index", -1);
            } catch (Exception err) {
                ;
            }
            if (page == -1) {
                try {
                    // Example: "index" = "3" gives 3; a missing key parses "0" and gives 0; "abc"
                    // fails to parse and page stays -1.
                    page = Integer.parseInt(bExtras.getString("index", "0"));
                } catch (Exception err) {
                    ;
                }
            }
            try {
                jData.put(KEY_EXTRA_PAGE, page);
            } catch (JSONException err) {
                Logger.error(err);
            }

            try {
                // "action" attribute
                jData.put(KEY_EXTRA_ACTION, bExtras.getString("action", ""));
            } catch (JSONException err) {
                Logger.error(err);
            }

            try {
                // "url" attribute
                jData.put(KEY_EXTRA_URL, bExtras.getString("url", ""));
            } catch (JSONException err) {
                Logger.error(err);
            }

            try {
                // "tracking_url" attribute
                jData.put(KEY_EXTRA_TRACKING_URL, bExtras.getString("tracking_url", ""));
            } catch (JSONException err) {
                Logger.error(err);
            }

            internalHandlePush(context, jData);
        }
    }

    // Handles a push message received through Baidu push.
    public static void handleBaiduPush(Context context, String strData, String customContentString) {
        // If strData is not valid JSON, the empty object is kept and every field below falls back
        // to its default.
        JSONObject jMessage = new JSONObject();
        try {
            jMessage = new JSONObject(strData);
        } catch (JSONException err) {
            Logger.error(err);
        }

        // Build a JSON Object: {"push_from":"baidu", "title":xxx, "message":"xxxxxx" "page":0, "action":xxx, "url":xxx, "tracking_url":xxx}
        JSONObject jData = new JSONObject();

        try {
            jData.put(KEY_EXTRA_PUSH_FROM, PUSH_FROM_BAIDU);
        } catch (JSONException err) {
            Logger.error(err);
        }

        try {
            // Get "title" attribute
            jData.put(KEY_EXTRA_TITLE, jMessage.optString("title", context.getString(R.string.app_name)));
        } catch (JSONException err) {
            Logger.error(err);
        }

        try {
            // Get "description" attribute
            jData.put(KEY_EXTRA_MESSAGE, jMessage.optString("description"));
        } catch (JSONException err) {
            Logger.error(err);
        }

        // A missing or non-object custom_content is replaced by an empty object, so page defaults
        // to 0 and action and urls to empty strings.
        JSONObject jCustomContent = jMessage.optJSONObject("custom_content");
        if (jCustomContent == null)
            jCustomContent = new JSONObject();
        try {
            jData.put(KEY_EXTRA_PAGE, jCustomContent.optInt("index", 0));
        } catch (JSONException err) {
            Logger.error(err);
        }

        try {
            // Get "action" attribute
            jData.put(KEY_EXTRA_ACTION, jCustomContent.optString("action", ""));
        } catch (JSONException err) {
            Logger.error(err);
        }

        try {
            // Get "url" attribute
            jData.put(KEY_EXTRA_URL, jCustomContent.optString("url", ""));
        } catch (JSONException err) {
            Logger.error(err);
        }

        try {
            // Get "tracking_url" attribute
            jData.put(KEY_EXTRA_TRACKING_URL, jCustomContent.optString("tracking_url", ""));
        } catch (JSONException err) {
            Logger.error(err);
        }

        internalHandlePush(context, jData);
    }

    private static void internalHandlePush(Context context, JSONObject jData) {
        // Appended before any check, so a push that yields no notification still raises the count
        // and the later multi-message list.
        _notificationHistory.add(jData);
        String mTitle = jData.optString(KEY_EXTRA_TITLE, context.getString(R.string.app_name)), mMessage = jData.optString(KEY_EXTRA_MESSAGE, "");

        // A title that is literally the text "null" in any case, with or without spaces, is
        // replaced by the app name.
        if (mTitle.trim().equalsIgnoreCase("null")) {
            mTitle = context.getString(R.string.app_name);
        }

        NotificationCompat.BigTextStyle bigTextStyle = null;
        // Example: after three pushes with messages "a", "" and "c", the message becomes the count
        // text for 3, and the expanded text is "a\nc\n" because empty messages are skipped.
        if (_notificationHistory.size() > 1) {
            mMessage = String.format(context.getString(R.string.notification_title_multiple), _notificationHistory.size());
            bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
            bigTextStyle.setSummaryText(mTitle);
            String message = "";
            for (int i = 0; i < _notificationHistory.size(); i++) {
                if(_notificationHistory.get(i).has(KEY_EXTRA_MESSAGE) && !_notificationHistory.get(i).optString(KEY_EXTRA_MESSAGE, "").isEmpty()){
                    message += String.format("%s\n",_notificationHistory.get(i).optString(KEY_EXTRA_MESSAGE, ""));
                }
            }
            bigTextStyle.bigText(message);
        }

        // No notification and no bus event for an empty title or message; once the history holds
        // more than one entry, the message is the formatted count.
        if (mTitle != null && mMessage != null && !mTitle.isEmpty() && !mMessage.isEmpty()) {
            //Craft a notification intent
            Intent launchIntent = new Intent(context, OnboardingActivity.class);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.putExtra(KEY_EXTRA_PUSH_FROM, jData.optString(PushMessageHandler.KEY_EXTRA_PUSH_FROM));
            launchIntent.putExtra(KEY_EXTRA_PAGE, jData.optInt(PushMessageHandler.KEY_EXTRA_PAGE, 0));
            launchIntent.putExtra(KEY_EXTRA_ACTION, jData.optString(PushMessageHandler.KEY_EXTRA_ACTION, ""));
            launchIntent.putExtra(KEY_EXTRA_URL, jData.optString(PushMessageHandler.KEY_EXTRA_URL, ""));
            launchIntent.putExtra(KEY_EXTRA_TRACKING_URL, jData.optString(PushMessageHandler.KEY_EXTRA_TRACKING_URL, ""));
            // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent made the
            // same way, so tapping opens OnboardingActivity with the extras of the latest push
            // only.
            PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_144);
            MagicLenGCM.sendLocalNotification(
                    context,
                    NOTIFICATION_ID,
                    largeIcon,
                    R.drawable.icon_notification_outline,
                    mTitle,
                    mMessage,
                    Integer.toString(_notificationHistory.size()),
                    KEY_MESSAGE_GROUP, bigTextStyle, true, notificationIntent
            );

            //Notify UI listeners about the new push message
            BusProvider.instance().post(new NotificationEvent(jData));
        }
    }

    public static void resetHistory() {
        // Clears all stored pushes, so the next one shows its own message instead of a count.
        _notificationHistory.clear();
    }
}
