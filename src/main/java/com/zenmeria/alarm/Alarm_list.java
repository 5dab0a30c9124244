package com.zenmeria.alarm;

/**
 * One alarm slot as kept in the "ALARM" preferences: its label, its type (the stored name of a
 * Type constant), its time, whether it is on, and its sync state.
 */
public class Alarm_list {
    public enum Type {
        afternoon, evening
    }

    public String name;
    public Type type;
    public int hour;
    public int minutes;
    private boolean clkOn;
    private int sync;

    public Alarm_list(String name, int hour, int minutes, boolean isClkOn, Type type, int sync) {
        this.name = name;
        this.hour = hour;
        this.minutes = minutes;
        this.clkOn = isClkOn;
        this.type = type;
        this.sync = sync;
    }

    public boolean isClkOn() {
        return clkOn;
    }

    public int getHour() {
        return hour;
    }

    public int getMinutes() {
        return minutes;
    }
}
