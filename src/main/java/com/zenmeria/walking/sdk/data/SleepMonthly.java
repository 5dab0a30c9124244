/*
 * Maps one row of the sleep_monthly table to an object. fromCursor looks up each column by name on
 * the current row and fills the boxed fields through the setters. The public column constants let
 * other code query the same names.
 */
package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

public class SleepMonthly {
    // Table and column names
    public static final String TABLE_NAME = "sleep_monthly";

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_AVG_SLEEP_EFFICIENCY = "avg_sleep_efficiency";
    public static final String COLUMN_NAME_AVG_TURNS = "avg_turns";
    public static final String COLUMN_NAME_AVG_SLEEP_HOURS = "avg_sleep_hours";
    public static final String COLUMN_NAME_AVG_QUALITY_SLEEP_HOURS = "avg_quality_sleep_hours";
    public static final String COLUMN_NAME_MONTH = "month";

    /**
     * Set to null, whereas StepDaily's counterpart lists its optional columns as a comma-separated
     * string.
     */
    public static final String COLUMN_NAME_NULLABLE = null;
    
    // Fields
    private Long id;
    private Integer avgSleepEfficiency;
    private Integer avgTurns;
    private Float avgSleepHours;
    private Float avgQualitySleepHours;
    private String month;

    // Methods
    public static SleepMonthly fromCursor(Cursor cursor) {
        // A null cursor yields null rather than an exception, so callers must check the result.
        // Any other cursor must already sit on a row; only that row is read, its position is left
        // as is, and closing it stays with the caller.
        if (cursor != null) {
            SleepMonthly sleep = new SleepMonthly();

            // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select
            // this column, so the query must include all six columns.
            sleep.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));
            // getInt and getFloat return primitives, so these fields are never null after mapping.
            // Unlike StepDaily, no isNull check is made, so a SQL NULL is not kept as null.
            sleep.setAvgSleepEfficiency(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_SLEEP_EFFICIENCY)));
            sleep.setAvgTurns(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_TURNS)));
            sleep.setAvgSleepHours(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_SLEEP_HOURS)));
            sleep.setAvgQualitySleepHours(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_QUALITY_SLEEP_HOURS)));
            sleep.setMonth(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_MONTH)));

            return sleep;
        }

        return null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAvgSleepEfficiency() {
        return avgSleepEfficiency;
    }

    public void setAvgSleepEfficiency(Integer avgSleepEfficiency) {
        this.avgSleepEfficiency = avgSleepEfficiency;
    }

    public Integer getAvgTurns() {
        return avgTurns;
    }

    public void setAvgTurns(Integer avgTurns) {
        this.avgTurns = avgTurns;
    }

    public Float getAvgSleepHours() {
        return avgSleepHours;
    }

    public void setAvgSleepHours(Float avgSleepHours) {
        this.avgSleepHours = avgSleepHours;
    }

    public Float getAvgQualitySleepHours() {
        return avgQualitySleepHours;
    }

    public void setAvgQualitySleepHours(Float avgQualitySleepHours) {
        this.avgQualitySleepHours = avgQualitySleepHours;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

}
