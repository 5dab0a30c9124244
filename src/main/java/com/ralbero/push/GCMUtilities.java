/*
 * Holds the application context in a lazily created singleton and uses it to report whether Google
 * Play services can be used on this device.
 */
package com.ralbero.push;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelraro.libcore.Logger;

public class GCMUtilities {
    private static GCMUtilities _instance = null;
    private Context _context = null;

    private GCMUtilities() {
    }

    public synchronized static GCMUtilities instance() {
        if (GCMUtilities._instance == null) {
            GCMUtilities._instance = new GCMUtilities();
        }
        return GCMUtilities._instance;
    }

    /**
     * The first non-null context wins; call this before isGooglePlayServicesEnable.
     */
    public void setApplicationContext(Context context) {
        if (this._context == null) {
            this._context = context;
        }
    }

    public boolean isGooglePlayServicesEnable() {
        boolean bEnable = false;
        // Any exception is logged and the method returns false, as it does for every result code
        // other than SUCCESS.
        try {
            //Check whether Google Play services are available on this device.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this._context);
            if (resultCode == ConnectionResult.SUCCESS) {
                bEnable = true;
            }
        } catch (Exception err) {
            Logger.error(err);
        }
        return bEnable;
    }
}
