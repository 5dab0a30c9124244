/*
 * Maps one row of the sleep_pattern table to an object and turns the stored wakeup time number
 * into a Date. The column constants give query code the same names.
 */
package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

import java.util.Date;

public class SleepPattern {
	// Table and column names
	public static final String TABLE_NAME = "sleep_pattern";

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_SLEEP_ID = "sleep_id";
	public static final String COLUMN_NAME_AMPLITUDE = "amplitude";
	public static final String COLUMN_NAME_DURATION = "duration";
	public static final String COLUMN_NAME_WAKEUP_TIME = "wakeup_time";
	
	// Fields
	private Long id;
	private Long sleepId;
	/**
	 * amplitude and duration are read with getInt, so they are never null after fromCursor even
	 * though the fields are boxed.
	 */
	private Integer amplitude;
	private Integer duration;
	private Date wakeupTime;

	// Methods
	public static SleepPattern fromCursor(Cursor cursor) {
		// Returns null for a null cursor. Otherwise it reads only the row the cursor is on, which
		// the caller must have positioned and must later close.
		if (cursor != null) {
			SleepPattern pattern = new SleepPattern();

			pattern.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));
			pattern.setSleepId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_SLEEP_ID)));
			pattern.setAmplitude(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_AMPLITUDE)));
			pattern.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_DURATION)));

			// The number is taken as milliseconds since the epoch, the unit Date(long) expects, so
			// 60000 maps to one minute past the epoch.
			Long date = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_WAKEUP_TIME));
			if (date != null) {
				pattern.setWakeupTime(new Date(date));
			}

			return pattern;
		}

		return null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSleepId() {
		return sleepId;
	}

	public void setSleepId(Long sleepId) {
		this.sleepId = sleepId;
	}

	public Integer getAmplitude() {
		return amplitude;
	}

	public void setAmplitude(Integer amplitude) {
		this.amplitude = amplitude;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	
	public Date getWakeupTime() {
		return wakeupTime;
	}
	
	public void setWakeupTime(Date wakeupTime) {
		this.wakeupTime = wakeupTime;
	}

}
