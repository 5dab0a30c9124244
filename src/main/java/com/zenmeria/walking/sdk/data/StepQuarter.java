/*
 * Maps one row of the step_quarter table to an object. It has the same average columns as
 * StepMonthly, keyed by a quarter string rather than a month. fromCursor resolves each column by
 * name on the cursor's current row and fills the boxed fields through the setters.
 */
package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

public class StepQuarter {
    // Table and column names
    public static final String TABLE_NAME = "step_quarter";

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_AVG_STEPS = "avg_steps";
    public static final String COLUMN_NAME_AVG_HOUR = "avg_hour";
    public static final String COLUMN_NAME_AVG_CALORIES = "avg_calories";
    public static final String COLUMN_NAME_AVG_KILOMETER = "avg_kilometer";
    public static final String COLUMN_NAME_QUARTER = "quarter";
    
    // Fields
    private Long id;
    private Integer avgSteps;
    private Float avgHour;
    private Integer avgCalories;
    private Float avgKilometer;
    private String quarter;

    // Methods
    public static StepQuarter fromCursor(Cursor cursor) {
        // A null cursor yields null. Any other cursor must already be positioned on a row, and
        // fromCursor leaves both its position and its closing to the caller.
        if (cursor != null) {
            StepQuarter step = new StepQuarter();

            // Each getColumnIndexOrThrow call throws IllegalArgumentException when the query lacks
            // the named column, so all six columns must be selected.
            step.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));
            // getInt and getFloat return primitives, so no average is null after mapping. Steps
            // and calories are integers here, while hours and distance are floats.
            step.setAvgSteps(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_STEPS)));
            step.setAvgHour(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_HOUR)));
            step.setAvgCalories(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_CALORIES)));
            step.setAvgKilometer(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_AVG_KILOMETER)));
            step.setQuarter(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_QUARTER)));

            return step;
        }

        return null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAvgSteps() {
        return avgSteps;
    }

    public void setAvgSteps(Integer avgSteps) {
        this.avgSteps = avgSteps;
    }

    public Float getAvgHour() {
        return avgHour;
    }

    public void setAvgHour(Float avgHour) {
        this.avgHour = avgHour;
    }

    public Integer getAvgCalories() {
        return avgCalories;
    }

    public void setAvgCalories(Integer avgCalories) {
        this.avgCalories = avgCalories;
    }

    public Float getAvgKilometer() {
        return avgKilometer;
    }

    public void setAvgKilometer(Float avgKilometer) {
        this.avgKilometer = avgKilometer;
    }

    public String getQuarter() {
        return quarter;
    }

    public void setQuarter(String quarter) {
        this.quarter = quarter;
    }

}
