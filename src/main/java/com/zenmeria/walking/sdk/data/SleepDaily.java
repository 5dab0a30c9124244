/*
 * Maps one row of the sleep_daily table either to a full SleepDaily or, through
 * fromCursorSleepInfo, to a SleepInfo built from seven of the columns. Both readers take the
 * current row of a Cursor, return null for a null cursor and look each column up by name. A query
 * must therefore select every column the chosen reader uses. Hours and durations are kept as
 * Float, while efficiency, turns and is_complete stay as Integer.
 */
package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

import java.util.Date;

public class SleepDaily {

    public static final String TABLE_NAME = "sleep_daily";
    /**
     * Null here, unlike the comma-joined strings in Device and Profile, so it names no columns.
     */
    public static final String COLUMN_NAME_NULLABLE = null;
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_SLEEP_EFFICIENCY = "sleep_efficiency";
    public static final String COLUMN_NAME_TURNS = "turns";
    public static final String COLUMN_NAME_SLEEP_HOURS = "sleep_hours";
    public static final String COLUMN_NAME_QUALITY_SLEEP_HOURS = "quality_sleep_hours";
    public static final String COLUMN_NAME_UUID = "uuid";
    public static final String COLUMN_NAME_IS_COMPLETE = "is_complete";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_TIME_TO_FALL_IN_SLEEP = "time_to_fall_in_sleep";
    public static final String COLUMN_NAME_IN_BED_DURATION = "in_bed_duration";
    public static final String COLUMN_NAME_TOTAL_WAKEN_DURATION = "total_waken_duration";

    /**
     * Boxed fields stay null until fromCursor or a setter fills them.
     */
    private Long id;
    private Integer sleepEfficiency;
    private Integer turns;
    private Float sleepHours;
    private Float qualitySleepHours;
    private String uuid;
    private Integer isComplete;
    private Date date;
    private Float timeToFallInSleep;
    private Float inbedDuration;
    private Float totalWakenDuration;

    public SleepDaily() {
    }

    /**
     * Reads all eleven named columns from the current row. A query that lacks one makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static SleepDaily fromCursor(Cursor cursor) {
        SleepDaily sleepDaily = null;

        if (cursor != null) {
            sleepDaily = new SleepDaily();
            sleepDaily.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));
            sleepDaily.setSleepEfficiency(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_SLEEP_EFFICIENCY)));
            sleepDaily.setTurns(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_TURNS)));
            // Hour values are read with getFloat, so fractions are kept: a stored 7.5 stays 7.5
            // rather than 7.
            sleepDaily.setSleepHours(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_SLEEP_HOURS)));
            sleepDaily.setQualitySleepHours(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_QUALITY_SLEEP_HOURS)));
            sleepDaily.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_UUID)));
            sleepDaily.setTimeToFallInSleep(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_TIME_TO_FALL_IN_SLEEP)));
            sleepDaily.setTotalWakenDuration(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_TOTAL_WAKEN_DURATION)));
            sleepDaily.setInbedDuration(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_IN_BED_DURATION)));
            sleepDaily.setIsComplete(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_IS_COMPLETE)));


            // The column holds epoch milliseconds, passed to new Date unchanged.
            Long date = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_DATE));
            if (date != null) {
                sleepDaily.setDate(new Date(date));
            }
        }

        return sleepDaily;
    }

    /**
     * Reads only sleep_efficiency, turns, sleep_hours, quality_sleep_hours, in_bed_duration,
     * time_to_fall_in_sleep and total_waken_duration. A query for this reader can therefore leave
     * out id, uuid, is_complete and date.
     */
    public static SleepInfo fromCursorSleepInfo(Cursor cursor) {
        SleepInfo sleepInfo = null;

        if (cursor != null) {
            sleepInfo = new SleepInfo();
            // sleep_efficiency is read here with getFloat and passed to setQualitySleep, while
            // fromCursor reads the same column with getInt into sleepEfficiency. A stored 85 gives
            // 85.0f here.
            sleepInfo.setQualitySleep(  cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_SLEEP_EFFICIENCY)));
            sleepInfo.setTurns(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_TURNS)));
            sleepInfo.setSleepHour(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_SLEEP_HOURS)));
            sleepInfo.setQualitySleepHour(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_QUALITY_SLEEP_HOURS)));
            sleepInfo.setInbedDuration(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_IN_BED_DURATION)));
            sleepInfo.setTimeToFallInSleep( cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_TIME_TO_FALL_IN_SLEEP)));
            sleepInfo.setTotalWakenDuration(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_TOTAL_WAKEN_DURATION)));



        }

        return sleepInfo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSleepEfficiency() {
        return sleepEfficiency;
    }

    public void setSleepEfficiency(Integer sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }

    public Integer getTurns() {
        return turns;
    }

    public void setTurns(Integer turns) {
        this.turns = turns;
    }

    public Float getSleepHours() {
        return sleepHours;
    }

    public void setSleepHours(Float sleepHours) {
        this.sleepHours = sleepHours;
    }

    public Float getQualitySleepHours() {
        return qualitySleepHours;
    }

    public void setQualitySleepHours(Float qualitySleepHours) {
        this.qualitySleepHours = qualitySleepHours;
    }

    public Float getTimeToFallInSleep() {
        return timeToFallInSleep;
    }

    public void setTimeToFallInSleep(Float timeToFallInSleep) {
        this.timeToFallInSleep = timeToFallInSleep;
    }

    public Float getInbedDuration() {
        return inbedDuration;
    }

    public void setInbedDuration(Float inbedDuration) {
        this.inbedDuration = inbedDuration;
    }

    public Float getTotalWakenDuration() {
        return totalWakenDuration;
    }

    public void setTotalWakenDuration(Float totalWakenDuration) {
        this.totalWakenDuration = totalWakenDuration;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Holds the raw integer from is_complete, not a boolean, so callers compare the number
     * themselves.
     */
    public Integer getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Integer isComplete) {
        this.isComplete = isComplete;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
