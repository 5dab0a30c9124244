package com.zenmeria.walking.sdk.data;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daily step record.
 * 
 * <table border="1" cellspacing="0" cellpadding="10">
 * <tr>
 * <th>Column Name</th>
 * <th>Type</th>
 * <th>Optional</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>id</td>
 * <td>Long</td>
 * <td>No</td>
 * <td>Primary key.</td>
 * </tr>
 * <tr>
 * <td>device_type</td>
 * <td>Integer</td>
 * <td>No</td>
 * <td>Type of device recording the step.</td>
 * </tr>
 * <tr>
 * <td>step_type</td>
 * <td>Integer</td>
 * <td>No</td>
 * <td>Type of step.</td>
 * </tr>
 * <tr>
 * <td>steps</td>
 * <td>Long</td>
 * <td>No</td>
 * <td>Number of steps walked within the period represented by the entry.</td>
 * </tr>
 * <tr>
 * <td>hour</td>
 * <td>Float</td>
 * <td>No</td>
 * <td>Number of hours walked within the period represented by the entry.</td>
 * </tr>
 * <tr>
 * <td>calories</td>
 * <td>Float</td>
 * <td>Yes</td>
 * <td>Calories burnt within the period represented by the entry.</td>
 * </tr>
 * <tr>
 * <td>kilometer</td>
 * <td>Float</td>
 * <td>Yes</td>
 * <td>Distance walked within the period represented by the entry.</td>
 * </tr>
 * <tr>
 * <td>date</td>
 * <td>Date</td>
 * <td>No</td>
 * <td>Date of the period represented by the entry.</td>
 * </tr>
 * <tr>
 * <td>uuid</td>
 * <td>String</td>
 * <td>No</td>
 * <td>Unique identifier of the step record.</td>
 * </tr>
 * <tr>
 * <td>is_complete</td>
 * <td>Integer</td>
 * <td>No</td>
 * <td>Determine if the <i>steps</i>, <i>hour</i>, <i>calories</i>, and <i>kilometer</i> of the step record is complete
 * or not.</td>
 * </tr>
 * </table>
 * 
 */
public class StepDaily {
	// Table and column names
	public static final String TABLE_NAME = "step_daily";

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_DEVICE_TYPE = "device_type";
	public static final String COLUMN_NAME_STEP_TYPE = "step_type";
	public static final String COLUMN_NAME_STEPS = "steps";
	public static final String COLUMN_NAME_HOUR = "hour";
	public static final String COLUMN_NAME_CALORIES = "calories";
	public static final String COLUMN_NAME_KILOMETER = "kilometer";
	public static final String COLUMN_NAME_DATE = "date";
	public static final String COLUMN_NAME_UUID = "uuid";
	public static final String COLUMN_NAME_IS_COMPLETE = "is_complete";

	/**
	 * The two columns the table above marks optional, joined by a comma.
	 */
	public static final String COLUMN_NAME_NULLABLE = "calories,kilometer";
        
        /**
         * Static and shared by every instance, and used only by toString. Locale.US keeps the
         * digits ASCII whatever the device language.
         */
        private static SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	// Fields
	private Long id;
	private Long steps;
	private Float hour;
	private Float calories;
	private Float kilometer;
	private Date date;

	private Integer deviceType;
	private Integer stepType;
	private String uuid;
	private Integer isComplete;

	// Methods
	public static StepDaily fromCursor(Cursor cursor) {
		// A null cursor gives back null. Otherwise only the current row is read.
		if (cursor != null) {
			StepDaily stepTotal = new StepDaily();

			// All ten columns must be in the query, because getColumnIndexOrThrow throws
			// IllegalArgumentException for any that is missing.
			stepTotal.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_ID)));
			stepTotal.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow(StepDaily.COLUMN_NAME_DEVICE_TYPE)));
			stepTotal.setStepType(cursor.getInt(cursor.getColumnIndexOrThrow(StepDaily.COLUMN_NAME_STEP_TYPE)));
			// Goes through setSteps, so a negative stored count loads as 0.
			stepTotal.setSteps(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_STEPS)));
			stepTotal.setHour(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_HOUR)));
			int caloriesIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME_CALORIES);
			stepTotal.setCalories(cursor.isNull(caloriesIndex) ? null : Float.valueOf(cursor.getFloat(caloriesIndex)));
			int kilometerIndex = cursor.getColumnIndexOrThrow(COLUMN_NAME_KILOMETER);
			stepTotal.setKilometer(cursor.isNull(kilometerIndex) ? null : Float.valueOf(cursor.getFloat(kilometerIndex)));
			stepTotal.setIsComplete(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_IS_COMPLETE)));
			stepTotal.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_UUID)));

			// date is stored as milliseconds since the epoch, the unit that Date(long) expects.
			Long date = cursor.getLong(cursor.getColumnIndexOrThrow(StepDaily.COLUMN_NAME_DATE));
			if (date != null) {
				stepTotal.setDate(new Date(date));
			}

			return stepTotal;
		}

		return null;
	}

	/**
	 * Builds a StepInfo rather than a StepDaily and reads only steps, hour, calories and
	 * kilometer. A query selecting just those four columns is enough, and id, date and uuid are
	 * not needed.
	 */
	public static StepInfo fromCursorStepInfo(Cursor cursor) {
		if (cursor != null) {
			StepInfo info = new StepInfo();

			info.setSteps(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_STEPS)));
			info.setHour(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_HOUR)));
			info.setCalories(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_CALORIES)));
			info.setKilometer(cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_NAME_KILOMETER)));

			return info;
		}

		return null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSteps() {
		return steps;
	}

	/**
	 * steps must not be null, because the comparison unboxes it and would throw
	 * NullPointerException. A negative count is logged to Crashlytics and stored as 0 (for example
	 * -12 becomes 0), so getSteps never returns a negative number.
	 */
	public void setSteps(Long steps) {
		if( steps < 0L ) {
			Crashlytics.log("StepDaily.java. negative steps detected: " + steps + "steps");
			steps = 0L;
		}
		this.steps = steps;
	}

	public Float getHour() {
		return hour;
	}

	public void setHour(Float hour) {
		this.hour = hour;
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

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}

	public Integer getStepType() {
		return stepType;
	}

	public void setStepType(Integer stepType) {
		this.stepType = stepType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getIsComplete() {
		return isComplete;
	}

	public void setIsComplete(Integer isComplete) {
		this.isComplete = isComplete;
	}
    
    @Override
    public String toString() {
        // deviceType, stepType and isComplete are left out. A null date prints as null instead of
        // being passed to the formatter.
        return "id="+id+",steps="+steps+",hour="+hour+",calories="+calories+",kilometer="+kilometer+",date="+(date != null ? dateFmt.format(date) : null)+",uuid="+uuid;
    }
}
