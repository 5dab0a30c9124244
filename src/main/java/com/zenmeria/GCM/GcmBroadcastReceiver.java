/*
 * Receives incoming push broadcasts, logs their extras, passes the intent to
 * PushMessageHandler.handleGCMPush and then reports RESULT_OK.
 */
package com.zenmeria.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralbero.push.PushMessageHandler;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.Utilities;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	 /**
	  * Builds a readable dump such as "Bundle{ a => 1; }Bundle" by joining every key and value. A
	  * null bundle throws when keySet is called.
	  */
	 public static String bundle2string(Bundle bundle) {
	        String string = "Bundle{";
	        for (String key : bundle.keySet()) {
	            string += " " + key + " => " + bundle.get(key) + ";";
	        }
	        string += " }Bundle";
	        return string;
	    }
	 
	 @Override
	    public void onReceive(Context context, Intent intent) {
		 	
		 	Logger.log("GCM Push received");
		 	Logger.log(Utilities.bundleToString(intent.getExtras()));
		 	
	        PushMessageHandler.handleGCMPush(context, intent);
	        
	        setResultCode(Activity.RESULT_OK);
	    }
}
