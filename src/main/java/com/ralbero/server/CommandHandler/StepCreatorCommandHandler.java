/*
 * Turns a web form into a simulated step report. stateToHtml renders fields for source, steps,
 * hours of activity, distance and calories. processUpdate reads the same query parameters,
 * converts the numbers, sends them in an intent broadcast with the action string below, then
 * clears _isDispatching.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StepCreatorCommandHandler extends CommandHandler {

    @Override
    protected String getStoreName() {
        return "There is no store";
    }

    public StepCreatorCommandHandler(Context context, String path) {
        super(context, path);
    }

    @Override
    protected void processUpdate(Uri uri) {
        // The "source" parameter is sent under the extra key "sources". A missing or non-numeric
        // step, time, distance or calories value makes its parse throw before sendBroadcast is
        // reached.
        Intent intent = new Intent("com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
        intent.putExtra("sources", uri.getQueryParameter("source"));
        intent.putExtra("steps", Long.parseLong(uri.getQueryParameter("step")));
        intent.putExtra("time", Float.parseFloat(uri.getQueryParameter("time")));
        intent.putExtra("distance", Float.parseFloat(uri.getQueryParameter("distance")));
        intent.putExtra("calories", Float.parseFloat(uri.getQueryParameter("calories")));
        _context.sendBroadcast(intent);
        _isDispatching = false;
    }

    @Override
    protected String stateToHtml() {
        String content = "";

        content += "Source: ";
        content += "<select name='source'><br/>";

        content += "<option value='inapp'>Inapp</option><br/>";
        content += "<option value='wristband'>Wristband</option><br/>";

        content += "</select><br/>";

        content += "steps: <input name='step' type='number' step='1' value='0'/><br/>";
        content += "activity time in hour: <input name='time' type='number' value='0'/><br/>";
        content += "distance: <input name='distance' type='number' value='0'/><br/>";
        content += "calories: <input name='calories' type='number' value='0'/><br/>";

        return content;
    }
}
