package com.zenmeria.walking.sdk.data;

import java.util.Locale;

/**
 * Plain holder for one step summary (a day, week, month... of one device). Every field is boxed,
 * so any of them may be null until it is set.
 */
public class StepInfo {
    private Long steps;
    private Float calories;
    private Float kilometer;
    private Float hour;
    private String time;

    public Long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public Float getCalories() {
        return calories;
    }

    public void setCalories(Float calories) {
        this.calories = calories;
    }

    public Float getKilometer() {
        return kilometer;
    }

    public void setKilometer(Float kilometer) {
        this.kilometer = kilometer;
    }

    public Float getHour() {
        return hour;
    }

    public void setHour(Float hour) {
        this.hour = hour;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{steps:%d, calories:%.1f, kilometer:%.2f, hour:%.1f, time:%s}",
                steps, calories, kilometer, hour, time);
    }
}
