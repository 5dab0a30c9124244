/*
 * Maps one row of the sleep_quarter table to an object. It has the same average columns as
 * SleepMonthly, keyed by a quarter string instead of a month. fromCursor resolves each column by
 * name on the cursor's current row and fills the boxed fields through the setters.
 */
package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

public class SleepQuarter {
    // Table and column names
    public static final String TABLE_NAME = "sleep_quarter";

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_AVG_SLEEP_EFFICIENCY = "avg_sleep_efficiency";
    public static final String COLUMN_NAME_AVG_TURNS = "avg_turns";
    public static final String COLUMN_NAME_AVG_SLEEP_HOURS = "avg_sleep_hours";
    public static final String COLUMN_NAME_AVG_QUALITY_SLEEP_HOURS = "avg_quality_sleep_hours";
    public static final String COLUMN_NAME_QUARTER = "quarter";
    
    // Fields
    private Long id;
    private Integer avgSleepEfficiency;
    private Integer avgTurns;
    private Float avgSleepHours;
    private Float avgQualitySleepHours;
    private String quarter;

    // Methods
    public static SleepQuarter fromCursor(Cursor cursor) {
        // A null cursor gives null. Any other cursor must already sit on a row, and fromCursor
        // neither moves nor closes it.
        if (cursor != null) {
            SleepQuarter sleep = new SleepQuarter();

            // Each lookup throws IllegalArgumentException when the query lacks that column, so a
            // projection missing any of the six fails here.
            sleep.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));
            // The numeric getters return primitives, so these fields are never null once mapped.
            // No isNull check is made here, unlike the optional columns in StepDaily.
            sleep.setAvgSleepEfficiency(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_SLEEP_EFFICIENCY)));
            sleep.setAvgTurns(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_TURNS)));
            sleep.setAvgSleepHours(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_SLEEP_HOURS)));
            sleep.setAvgQualitySleepHours(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_QUALITY_SLEEP_HOURS)));
            // getString returns the stored text unchanged, so the quarter label keeps whatever
            // format was written.
            sleep.setQuarter(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_QUARTER)));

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

    public String getQuarter() {
        return quarter;
    }

    public void setQuarter(String quarter) {
        this.quarter = quarter;
    }

}
