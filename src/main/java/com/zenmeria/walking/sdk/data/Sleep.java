/*
 * Maps one row of the sleep table to a Sleep object. fromCursor copies the current cursor row into
 * a new instance through its setters. It converts the three time columns from epoch milliseconds
 * to Date, and leaves each of them null when its column is empty. The counts, durations and ids
 * are copied as boxed numbers. The public column-name constants let queries name the same columns
 * that fromCursor reads.
 */
package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

import java.util.Date;

public class Sleep {

    public static final String TABLE_NAME = "sleep";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_START_TIME = "start_time";
    public static final String COLUMN_NAME_WAKEUP_TIME = "wakeup_time";
    public static final String COLUMN_NAME_SLEEP_EFFICIENCY = "sleep_efficiency";
    public static final String COLUMN_NAME_TIME_TO_FALL_IN_SLEEP = "time_to_fall_in_sleep";
    public static final String COLUMN_NAME_DEVICE_TYPE = "device_type";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_WRISTBAND_ID = "wristband_id";
    public static final String COLUMN_NAME_NUMBER_TIMES_WAKEN = "number_times_waken";
    public static final String COLUMN_NAME_IN_BED_DURATION = "in_bed_duration";
    public static final String COLUMN_NAME_TOTAL_SLEEP_DURATION = "total_sleep_duration";
    public static final String COLUMN_NAME_TOTAL_WAKEN_DURATION = "total_waken_duration";

    /**
     * Boxed types let a field stay null. The three Date fields stay null after fromCursor when
     * their columns are empty.
     */
    private Long id;
    private Date startTime;
    private Date wakeupTime;
    private Integer sleepEfficiency;
    private Integer timeToFallInSleep;
    private Integer deviceType;
    private Date date;
    /**
     * Read with getLong, so the full 64-bit value of wristband_id is kept.
     */
    private Long wristbandId;
    private Integer numberTimesWaken;
    private Integer inBedDuration;
    private Integer totalSleepDuration;
    private Integer totalWakenDuration;

    public Sleep() {
    }

    /**
     * Reads the row the cursor is positioned on; a null cursor gives null. All twelve column
     * constants are read by name, so a query must select every one of them, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static Sleep fromCursor(Cursor cursor) {
        Sleep sleep = null;

        if (cursor != null) {
            sleep = new Sleep();
            sleep.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));

            // isNull is checked before getLong, so an empty start_time leaves startTime null
            // rather than creating a Date. A stored 3600000 becomes a Date one hour after the Unix
            // epoch.
            int startTimeIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME_START_TIME);
            Long startTime = cursor.isNull(startTimeIndex) ? null : cursor.getLong(startTimeIndex);
            if (startTime != null) {
                sleep.setStartTime(new Date(startTime));
            }

            // Checked on its own, apart from start_time, so a row can carry a start time with no
            // wakeup time, and the reverse.
            int wakeupTimeIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME_WAKEUP_TIME);
            Long wakeupTime = cursor.isNull(wakeupTimeIndex) ? null : cursor.getLong(wakeupTimeIndex);
            if (wakeupTime != null) {
                sleep.setWakeupTime(new Date(wakeupTime));
            }

            // Efficiency, durations and counts are read as int here. SleepDaily holds its
            // durations as Float.
            sleep.setSleepEfficiency(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_SLEEP_EFFICIENCY)));
            sleep.setTimeToFallInSleep(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_TIME_TO_FALL_IN_SLEEP)));
            sleep.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_DEVICE_TYPE)));

            // The same isNull guard applies to date, so an empty column leaves date null.
            int dateIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME_DATE);
            Long date = cursor.isNull(dateIndex) ? null : cursor.getLong(dateIndex);
            if (date != null) {
                sleep.setDate(new Date(date));
            }
            // Read as a long to match the Long field, unlike device_type, which is read as an int.
            sleep.setWristbandId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_WRISTBAND_ID)));
            sleep.setNumberTimesWaken(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_NUMBER_TIMES_WAKEN)));
            sleep.setInBedDuration(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_IN_BED_DURATION)));
            sleep.setTotalSleepDuration(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_TOTAL_SLEEP_DURATION)));
            sleep.setTotalWakenDuration(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_TOTAL_WAKEN_DURATION)));
        }

        return sleep;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getWakeupTime() {
        return wakeupTime;
    }

    public void setWakeupTime(Date wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    public Integer getSleepEfficiency() {
        return sleepEfficiency;
    }

    public void setSleepEfficiency(Integer sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }

    public Integer getTimeToFallInSleep() {
        return timeToFallInSleep;
    }

    public void setTimeToFallInSleep(Integer timeToFallInSleep) {
        this.timeToFallInSleep = timeToFallInSleep;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getWristbandId() {
        return wristbandId;
    }

    public void setWristbandId(Long wristbandId) {
        this.wristbandId = wristbandId;
    }

    public Integer getNumberTimesWaken() {
        return numberTimesWaken;
    }

    public void setNumberTimesWaken(Integer numberTimesWaken) {
        this.numberTimesWaken = numberTimesWaken;
    }

    public Integer getInBedDuration() {
        return inBedDuration;
    }

    public void setInBedDuration(Integer inBedDuration) {
        this.inBedDuration = inBedDuration;
    }

    public Integer getTotalSleepDuration() {
        return totalSleepDuration;
    }

    public void setTotalSleepDuration(Integer totalSleepDuration) {
        this.totalSleepDuration = totalSleepDuration;
    }

    public Integer getTotalWakenDuration() {
        return totalWakenDuration;
    }

    public void setTotalWakenDuration(Integer totalWakenDuration) {
        this.totalWakenDuration = totalWakenDuration;
    }
}
