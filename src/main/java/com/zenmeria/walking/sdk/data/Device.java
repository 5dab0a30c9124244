/*
 * Maps one row of the device_connect_history table to a Device object. fromCursor copies the
 * current row of a Cursor into a new instance through its setters, and the getters and setters
 * give plain access to each boxed field. The column-name constants are public, so other code can
 * build queries and inserts with the same names that fromCursor reads.
 */
package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

import java.util.Date;

public class Device {

    public static final String TABLE_NAME = "device_connect_history";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_DEVICE_TYPE = "device_type";
    public static final String COLUMN_NAME_MODE = "mode";
    public static final String COLUMN_NAME_SERIAL_NO = "serialNo";
    public static final String COLUMN_NAME_UUID = "uuid";
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_DISPLAY_NAME = "display_name";
    public static final String COLUMN_NAME_LAST_UPDATED = "last_updated";
    public static final String COLUMN_NAME_IS_ACTIVE = "is_active";

    /**
     * One string of names joined with commas, beginning serialNo,mode,uuid. Any reader that needs
     * the names one by one must split it on the commas.
     */
    public static final String COLUMN_NAME_NULLABLE = COLUMN_NAME_SERIAL_NO + "," +
            COLUMN_NAME_MODE + "," +
            COLUMN_NAME_UUID + "," +
            "order," +
            COLUMN_NAME_DISPLAY_NAME;

    /**
     * Boxed types let each field stay null until fromCursor or a setter fills it, so a Device made
     * by the no-argument constructor has every field null.
     */
    private Long id;
    private Integer deviceType;
    private String serialNo;
    private String mode;
    private String uuid;
    private String address;
    private String displayName;
    private Date lastUpdated;
    private Integer isActive;

    public Device() {
    }

    /**
     * Reads the row the cursor is currently positioned on, so the caller must move it to a row
     * first; a null cursor gives null rather than an exception. Each column is looked up by name
     * with getColumnIndexOrThrow, so a query that leaves out any of the nine columns fails with
     * IllegalArgumentException instead of reading a wrong index.
     */
    public static Device fromCursor(Cursor cursor) {
        Device device = null;

        if (cursor != null) {
            device = new Device();
            device.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));
            device.setSerialNo(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_SERIAL_NO)));
            device.setMode(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_MODE)));
            device.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_DISPLAY_NAME)));
            device.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_UUID)));
            device.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_DEVICE_TYPE)));
            device.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_ADDRESS)));
            device.setIsActive(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_IS_ACTIVE)));

            // The column holds epoch milliseconds, which new Date takes unchanged; a stored 60000
            // becomes a Date one minute after the Unix epoch.
            Long value = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_LAST_UPDATED));
            if (value != null) {
                device.setLastUpdated(new Date(value));
            }

            device.setLastUpdated(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_LAST_UPDATED))));
        }

        return device;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }


    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Holds the raw integer from is_active, not a boolean, so callers compare the number
     * themselves.
     */
    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }
}
