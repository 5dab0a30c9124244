/*
 * Stores wristband settings and a one-day step cache in two private SharedPreferences files,
 * reached through a lazily created single instance. setApplicationContext must be called before
 * any other method, because every read and write dereferences the stored context and would throw
 * NullPointerException while it is null. The step cache keeps one device's totals at a time,
 * tagged with its address and save time. A read returns them only for that same address on the
 * same local calendar day.
 */
package com.zenmeria.walking.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmeria.walking.sdk.data.StepInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreferenceManager {
    public static final String WRISTBAND_DATA_PREF_NAME = "wristband_data";
    private static final String OTA_MODE = "ota_mode";
    private static final String FIRMWARE_VERSION = "firmware_version";
    private static final String STEPS_DATA_CACHE = "steps_data_cache";
    
    private static PreferenceManager _instance = null;
    private Context _context = null;
    
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized PreferenceManager instance(){
        if(_instance == null){
            _instance = new PreferenceManager();
        }
        return _instance;
    }
    
    private PreferenceManager(){
        
    }
    
    public void setApplicationContext(Context ctx){
        // Only the first context is kept; later calls are ignored.
        if(_context == null){
            _context = ctx;
        }
    }
    
    public String getWristbandFirmwareVersion(){
        SharedPreferences pref = getWristbandDataPreference();
        if(pref != null){
            // Returns an empty string, not null, when no version has been saved yet.
            return pref.getString(FIRMWARE_VERSION, "");
        }
        return null;
    }
    
    public void saveWristbandFirmwareVersion(String version){
        SharedPreferences pref = getWristbandDataPreference();
        if(pref != null){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(FIRMWARE_VERSION, version);
            // commit writes to storage synchronously on the calling thread.
            editor.commit();
        }
    }
    
    public boolean isOTAMode(){
        SharedPreferences pref = getWristbandDataPreference();
        if(pref != null){
            return pref.getBoolean(OTA_MODE, false);
        }
        return false;
    }
    
    public void setOTAMode(boolean value){
        SharedPreferences pref = getWristbandDataPreference();
        if(pref != null){
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(OTA_MODE, value);
            editor.commit();
        }
    }
    
    private SharedPreferences getWristbandDataPreference(){
        return _context.getSharedPreferences(WRISTBAND_DATA_PREF_NAME, Context.MODE_PRIVATE);
    }
    
    private SharedPreferences getStepsDataCachePreference(){
        return _context.getSharedPreferences(STEPS_DATA_CACHE, Context.MODE_PRIVATE);
    }
    
    public StepInfo getWalkingDataFromCache(String address){
        StepInfo stepInfo = null;
        if(address != null){
            SharedPreferences pref = getStepsDataCachePreference();
            if(pref != null){
                // The cache holds a single device, so a different address, or no stored address,
                // yields null.
                String _address = pref.getString("address", null);
                if(_address != null && address.equals(_address)){
                    long timestamp = pref.getLong("timestamp", 0);
                    // A zero timestamp means nothing was ever saved.
                    if(timestamp != 0){
                        // The cache is only valid on the day it was written
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        String date1String = sdf.format(new Date());
                        String date2String = sdf.format(new Date(timestamp));
                        // Both times are formatted in the default time zone, so a value saved at
                        // 23:59 and read two minutes later gives two different day strings, and
                        // the method returns null.
                        if(date1String.equals(date2String)){
                            stepInfo = new StepInfo();
                            stepInfo.setSteps(pref.getLong("steps", 0));
                            stepInfo.setKilometer(pref.getFloat("distance", 0));
                            stepInfo.setHour(pref.getFloat("hour", 0));
                            stepInfo.setCalories(pref.getFloat("calories", 0));
                        }
                    }
                }
            }
        }
        return stepInfo;
    }
    
    public void saveWalkingDataToCache(String address, long steps, float kilometer, float hour, float calories){
        SharedPreferences pref = getStepsDataCachePreference();
        if(pref != null){
            // Each save overwrites the previous device's entry, and the single commit writes all
            // six values together.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("address", address);
            editor.putLong("steps", steps);
            editor.putFloat("distance", kilometer);
            editor.putFloat("hour", hour);
            editor.putFloat("calories", calories);
            editor.putLong("timestamp", System.currentTimeMillis());
            editor.commit();
        }
    }
}
