/*
 * Keeps the app's settings in a private SharedPreferences file named after the package name,
 * reached through a lazily created singleton. Each public getter and setter pair maps one key
 * constant to one of the protected typed helpers. Setters commit the change synchronously and then
 * pass the key to every registered listener in the order they were added. Getters catch any
 * exception and return a fixed fallback. setApplicationContext must run first: until it does, the
 * preferences object is null, so every getter returns its fallback and every setter does nothing.
 */
package com.ralbero;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.NavigationMenuStore;
import com.ralbero.flux.store.ProductFavorStore;
import com.pelraro.libcore.AppInfoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PrefsHandler {
    /**
     * Callback given the key string of the entry that a setter has just written.
     */
    public interface PrefsChangeListener {
        void onPrefsChanged(String key);
    }

    // singleton
    private static PrefsHandler _instance = null;
    /**
     * Synchronized so that two threads calling this for the first time at once cannot each create
     * an instance; the instance is created on the first call and reused afterwards.
     */
    public synchronized static PrefsHandler instance() {
        if (_instance == null) {
            _instance = new PrefsHandler();
        }
        return _instance;
    }
    private PrefsHandler() {
    }

    private Context _context = null;
    private SharedPreferences _preferences = null;
    /**
     * A plain list, so adding the same listener twice notifies it twice, and removing it takes out
     * only one occurrence.
     */
    private ArrayList<PrefsChangeListener> _listeners = new ArrayList<PrefsHandler.PrefsChangeListener>();
    public void setApplicationContext(Context context) {
        // Only the first context is kept; later calls are ignored, so the preferences file cannot
        // be switched after it is opened.
        if (_context == null) {
            _context = context;
            // The file name comes from AppInfoUtil, so that helper needs its own context before
            // this runs, as ServiceInitializer arranges.
            _preferences = _context.getSharedPreferences(AppInfoUtil.instance().getAppPackageName(), Context.MODE_PRIVATE);
        }
    }

    public void addListener(PrefsChangeListener listener) {
        _listeners.add(listener);
    }
    public void removeListener(PrefsChangeListener listener) {
        _listeners.remove(listener);
    }

    /**
     * These strings are the names stored on disk; renaming one leaves values saved under the old
     * name unread.
     */
    public static final String KEY_APP_INSTALLED_TIME       = "app_installed_time";
    public static final String KEY_APP_STARTED_TIME         = "app_started_time";
    public static final String KEY_APP_LANGUAGE             = "app_language";
    public static final String KEY_PUSH_BAIDU_USER_ID       = "push_baidu_user_id";
    public static final String KEY_PUSH_BAIDU_CHANNEL_ID    = "push_baidu_channel_id";
    public static final String KEY_PUSH_GCM_REG_ID          = "push_gcm_reg_id";
    public static final String KEY_DB_SYNC_TIME             = "db_sync_time";
    public static final String KEY_USER_PAIR_STATE          = "user_pair_state";
    public static final String KEY_LAST_GUEST_EMAIL         = "last_guest_email";
    public static final String KEY_LAST_GUEST_PW            = "last_guest_pw";
    public static final String KEY_EXTERNAL_DEVICE          = "external_device";
    public static final String KEY_USE_INAPP_STEP_COUNT     = "use_inapp_step_count";
    public static final String KEY_TARGET_SERVER            = "target_server";
    public static final String KEY_LATEST_DOWNLOADED_BANNER_URL = "latest_donwloaded_banner_url";


    public void setAppInstalledTime(long value) { setLong(KEY_APP_INSTALLED_TIME, value); }
    /**
     * The fallback of 0 covers both a missing key and a failed read, for example when the context
     * has not been set yet.
     */
    public long getAppInstalledTime() {
        try { return getLong(KEY_APP_INSTALLED_TIME, 0); }
        catch (Exception e) { }
        return 0;
    }

    public void setAppStartedTime(int value) { setInt(KEY_APP_STARTED_TIME, value); }
    public int getAppStartedTime() {
        try { return getInt(KEY_APP_STARTED_TIME, 0); }
        catch (Exception e) { }
        return 0;
    }

    public String getAppLanguage() {
        // With no stored value, this returns the device locale's string form, such as "en_US"; an
        // empty string is returned only if the read throws.
        try { return getString(KEY_APP_LANGUAGE, Locale.getDefault().toString()); }
        catch (Exception e) { }
        return "";
    }
    public void setAppLanguage(String lang) {
        setString(KEY_APP_LANGUAGE, lang);
    }

    public String getPushBaiduUserId() {
        try { return getString(KEY_PUSH_BAIDU_USER_ID, ""); }
        catch (Exception e) { }
        return "";
    }

    public void setPushBaiduUserId(String baiduUserId) {
        setString(KEY_PUSH_BAIDU_USER_ID, baiduUserId);
    }

    public String getPushBaiduChannelId() {
        try { return getString(KEY_PUSH_BAIDU_CHANNEL_ID, ""); }
        catch (Exception e) { }
        return "";
    }

    public void setPushBaiduChannelId(String channelId) {
        setString(KEY_PUSH_BAIDU_CHANNEL_ID, channelId);
    }

    public String getPushGCMRegId() {
        try { return getString(KEY_PUSH_GCM_REG_ID, ""); }
        catch (Exception e) { }
        return "";
    }

    public void setPushGCMRegId(String regId) {
        setString(KEY_PUSH_GCM_REG_ID, regId);
    }

    /**
     * get time when db get synced last time
     */
    public long getLastDBSyncTime() {
        try {
            return getLong(KEY_DB_SYNC_TIME, 0);
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * set time when db get synced last time
     */
    public void setLastDBSyncTime(long timestamp) {
        setLong(KEY_DB_SYNC_TIME, timestamp);
    }

    public int getUserPairState() {
        try {
            // With no stored state, this returns the value of NavigationMenuStore.State.Inapp, and
            // it returns the same value if the read fails.
            return getInt(KEY_USER_PAIR_STATE, NavigationMenuStore.State.Inapp.value());
        } catch (Exception e) { }
        return NavigationMenuStore.State.Inapp.value();
    }
    public void setUserPairState(int state) {
        setInt(KEY_USER_PAIR_STATE, state);
    }

    public String getLastGuestEmail() {
        try { return getString(KEY_LAST_GUEST_EMAIL, ""); }
        catch (Exception e) { }
        return "";
    }
    public void setLastGuestEmail(String email) {
        setString(KEY_LAST_GUEST_EMAIL, email);
    }
    public String getLastGuestPassword() {
        try { return getString(KEY_LAST_GUEST_PW, ""); }
        catch (Exception e) { }
        return "";
    }
    public void setLastGuestPassword(String pw) {
        setString(KEY_LAST_GUEST_PW, pw);
    }

    public DevicePairingStore.DeviceType getExternalDevice() {
        // The enum is stored as its int value and rebuilt with fromInt; a missing key is read as
        // the int value of None.
        try { return DevicePairingStore.DeviceType.fromInt(getInt(KEY_EXTERNAL_DEVICE, DevicePairingStore.DeviceType.None.value())); }
        catch (Exception e) { }
        return DevicePairingStore.DeviceType.None;
    }
    public void setExternalDevice(DevicePairingStore.DeviceType deviceType) {
        setInt(KEY_EXTERNAL_DEVICE, deviceType.value());
    }

    public boolean isUseInappStepCount() {
        // The default is true, so in-app step counting counts as on until something stores false.
        try { return getBool(KEY_USE_INAPP_STEP_COUNT, true); }
        catch (Exception e) { }
        return true;
    }
    public void setUseInappStepCount(boolean value) {
        setBool(KEY_USE_INAPP_STEP_COUNT, value);
    }

    public ProductFavorStore.Target getTargetServer() {
        // A missing key is passed to fromString as the string value of UNDEFINED, so PRODUCTION is
        // returned only when the read or the conversion throws, not when the key is absent.
        try { return ProductFavorStore.Target.fromString(getString(KEY_TARGET_SERVER, ProductFavorStore.Target.UNDEFINED.value())); }
        catch (Exception e) { }
        return ProductFavorStore.Target.PRODUCTION;
    }
    public void setTargetServer(ProductFavorStore.Target target) {
        setString(KEY_TARGET_SERVER, target.value());
    }

    public String getLatestDownloadedBannerUrl() {
        try { return getString(KEY_LATEST_DOWNLOADED_BANNER_URL, ""); }
        catch (Exception e) { }
        return "";
    }
    public void setLatestDownloadedBannerUrl(String url) {
        setString(KEY_LATEST_DOWNLOADED_BANNER_URL, url);
    }

    /**
     * Every typed setter follows the same steps: edit, put, commit, then notify listeners; any
     * exception, a null preferences object included, ends the call with no write and no
     * notification.
     */
    protected void setBool(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = _preferences.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and also updates the in-memory copy before the listeners
            // run, so a listener that reads the key gets the new value.
            editor.commit();
            for (int i=0; i<_listeners.size(); i++) {
                _listeners.get(i).onPrefsChanged(key);
            }
        } catch (Exception e) { }
    }
    /**
     * The typed getters declare Exception and do not catch it, so the public wrappers above choose
     * the fallback value.
     */
    protected boolean getBool(String key, boolean defaultValue) throws Exception {
        return _preferences.getBoolean(key, defaultValue);
    }

    protected void setFloat(String key, float value) {
        try {
            SharedPreferences.Editor editor = _preferences.edit();
            editor.putFloat(key, value);
            editor.commit();
            for (int i=0; i<_listeners.size(); i++) {
                _listeners.get(i).onPrefsChanged(key);
            }
        } catch (Exception e) { }
    }
    protected float getFloat(String key, float defaultValue) throws Exception {
        return _preferences.getFloat(key, defaultValue);
    }

    protected void setInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = _preferences.edit();
            editor.putInt(key, value);
            editor.commit();
            for (int i=0; i<_listeners.size(); i++) {
                _listeners.get(i).onPrefsChanged(key);
            }
        } catch (Exception e) { }
    }
    protected int getInt(String key, int defaultValue) throws Exception {
        return _preferences.getInt(key, defaultValue);
    }

    protected void setLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = _preferences.edit();
            editor.putLong(key, value);
            editor.commit();
            for (int i=0; i<_listeners.size(); i++) {
                _listeners.get(i).onPrefsChanged(key);
            }
        } catch (Exception e) { }
    }
    protected long getLong(String key, long defaultValue) throws Exception {
        return _preferences.getLong(key, defaultValue);
    }

    protected void setString(String key, String value) {
        try {
            SharedPreferences.Editor editor = _preferences.edit();
            editor.putString(key, value);
            editor.commit();
            for (int i=0; i<_listeners.size(); i++) {
                _listeners.get(i).onPrefsChanged(key);
            }
        } catch (Exception e) { }
    }
    protected String getString(String key, String defaultValue) throws Exception {
        return _preferences.getString(key, defaultValue);
    }

    @TargetApi(11)
    protected void setStringSet(String key, Set<String> value) {
        // putStringSet needs API level 11; on older devices the call does nothing and no listener
        // is told.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                SharedPreferences.Editor editor = _preferences.edit();
                editor.putStringSet(key, value);
                editor.commit();
                for (int i=0; i<_listeners.size(); i++) {
                    _listeners.get(i).onPrefsChanged(key);
                }
            } catch (Exception e) { }
        }
    }
    @TargetApi(11)
    protected Set<String> getStringSet(String key, Set<String> defaultValue) throws Exception {
        if (Build.VERSION.SDK_INT >= 11) {
            return _preferences.getStringSet(key, defaultValue);
        }
        // On API levels below 11, this returns an empty set, not defaultValue.
        return new HashSet<>();
    }

    /**
     * Removes every key in the file. Unlike the setters, it has no try block and notifies no
     * listeners.
     */
    public void clear() {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.clear();
        editor.commit();
    }
}
