/*
 * Holds one sleep summary as a plain mutable object. Each field is set and read through its own
 * accessor pair, and toString renders the numbers as one line for logs. Unlike the table classes
 * beside it, it has no cursor mapping or column names, so its values arrive only through the
 * setters.
 */
package com.zenmeria.walking.sdk.data;

import java.util.Locale;

public class SleepInfo {
    /**
     * All fields are boxed, so each stays null until its setter runs. Callers that unbox a getter
     * result must check it for null first.
     */
    private Float sleepHour;
    private Float qualitySleepHour;
    private Float qualitySleep;
    private Integer turns;
    private Float timeToFallInSleep;
    private Float inbedDuration;
    private Float totalWakenDuration;
    /**
     * Kept as the caller's string, with no parsing or format check.
     */
    private String time;

    /**
     * Returns null if setTurns was never called, so unboxing it straight into an int can throw.
     */
    public Integer getTurns() {
        return turns;
    }

    public void setTurns(Integer turns) {
        this.turns = turns;
    }

    public Float getSleepHour() {
        return sleepHour;
    }

    public void setSleepHour(Float sleepHour) {
        this.sleepHour = sleepHour;
    }

    public Float getQualitySleepHour() {
        return qualitySleepHour;
    }

    public void setQualitySleepHour(Float qualitySleepHour) {
        this.qualitySleepHour = qualitySleepHour;
    }

    public Float getQualitySleep() {
        return qualitySleep;
    }

    public void setQualitySleep(Float qualitySleep) {
        this.qualitySleep = qualitySleep;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString(){
		// Locale.US keeps the decimal point a period on every device. %.1f prints one decimal
		// (7.26 gives 7.3) for every float field. A null field prints as null, and time is left out.
		return String.format(Locale.US, "{sleepHour:%.1f, qualitySleepHour:%.1f, qualitySleep:%.1f, turns:%d, timeToFallInSleep:%.1f, " +
				"inbedDuration:%.1f, totalWakenDuration:%.1f}",
				sleepHour, qualitySleepHour, qualitySleep, turns, timeToFallInSleep, inbedDuration, totalWakenDuration);
	}
}
