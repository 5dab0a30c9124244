/*
 * Stores and queries daily step records in a step_report table, and reads sleep records from a
 * sleep_daily table, all through one lazily opened SQLite handle. Every query and write first
 * calls openDatbase, which gets a writable database from DBManager and creates step_report if it
 * is absent, so setApplicationContext is needed only for the file operations. Step rows are keyed
 * by a unique date string. Range queries therefore compare dates as text, and writes either
 * replace a day's totals or raise them only when the new count is larger. Sleep queries turn
 * millisecond timestamps into local dates inside SQL and aggregate them per day or per week.
 */
package com.zenmeria.WristbandSDK;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.SleepInfo;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.util.Util;
import com.crashlytics.android.Crashlytics;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DBManager2 {
  private static final String TAG = "DBManager";
  private static DBManager2 _instance;
  /**
   * Set by setApplicationContext and dereferenced directly by reset, getDB and exportDB, so those
   * require it to be set first.
   */
  private Context _context;
  /**
   * Cached handle shared by all methods. It is null before first use and closed after closeDatbase
   * or reset; openDatbase replaces it in both cases.
   */
  private SQLiteDatabase sqliteDatabase;

  private DBManager2() {
  }

  /**
   * Lazily creates the singleton. Synchronizing on the class means two threads calling this first
   * still get one instance.
   */
  public synchronized static DBManager2 instance() {
    if (_instance == null)
      _instance = new DBManager2();
    return _instance;
  }

  /**
   * Only the first non-null context is kept; later calls are ignored, so the context cannot be
   * swapped once set.
   */
  public void setApplicationContext(Context context) {
    if (_context == null)
      _context = context;
  }

  private void checkTableExist(SQLiteDatabase db) {
    //테이블이 존재하는지 확인하고 없으면 테이블 새로 생성
    db.execSQL(SQL_CREATE_STEP_REPORT);
  }

  /**
   * Reuses the cached handle while it is open. Otherwise it fetches a writable database from
   * DBManager and reruns the step_report creation, so the table exists again after reset deleted
   * the file. It is synchronized with closeDatbase on this instance, so a close cannot interleave
   * with a reopen.
   */
  public synchronized SQLiteDatabase openDatbase() {
    if (sqliteDatabase == null || !sqliteDatabase.isOpen()) {
      sqliteDatabase = DBManager.instance().getWritableDatabase();
      checkTableExist(sqliteDatabase);
      Logger.log("sqliteDatabase.getPath() = " + sqliteDatabase.getPath());
    }
    return sqliteDatabase;
  }

  /**
   * Closes the handle but keeps the reference, so the next openDatbase sees isOpen() false and
   * reopens. Close failures go to Crashlytics instead of being thrown.
   */
  public synchronized void closeDatbase() {
    if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
      try {
        sqliteDatabase.close();
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    }
  }

  /**
   * Deletes the database file by name through the context, closing the cached handle first when
   * there is one. Because the kept handle is closed afterwards, the next openDatbase reopens.
   */
  public void reset() {
    if (sqliteDatabase == null) {
      _context.deleteDatabase("LKK_SDK.db");
    } else {
      try {
        // Holds the handle's monitor while closing and deleting; closeDatbase also locks this
        // instance.
        synchronized (sqliteDatabase) {
          closeDatbase();
          _context.deleteDatabase("LKK_SDK.db");
        }
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    }
  }

  /**
   * Same yyyy-MM-dd pattern that getLastDataByStepReport uses to build the bounds it compares
   * against step_report.date.
   */
  public SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  /**
   * The UNIQUE date column allows at most one row per date string. updateStepInfo's replace and
   * insertStepInfo's rejection of duplicates both depend on it.
   */
  private static final String SQL_CREATE_STEP_REPORT = "CREATE TABLE IF NOT EXISTS `step_report` (" +
          "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
          "`steps` INTEGER NULL," +
          "`hour` FLOAT NULL," +
          "`calories` INTEGER NULL," +
          "`kilometer` FLOAT NULL," +
          "`date` VARCHAR(256) NULL UNIQUE," +
          "`uuid` VARCHAR(256) NULL);";

  /**
   * Runs the same idempotent CREATE TABLE as openDatbase, on a database the caller supplies.
   */
  public void onCreate(SQLiteDatabase db) {
    Logger.log("OnCreate SQL_CREATE_STEP_REPORT");
    db.execSQL(SQL_CREATE_STEP_REPORT);
  }

  /**
   * For Step Report, sums the step data of the given date.
   */

  public StepInfo findStepDailyByDateString(CharSequence date) {

    StepInfo stepInfo = null;

    String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer), date from step_report where date=?";

    SQLiteDatabase db = openDatbase();
    Cursor cursor = null;
    try {

      // An aggregate query without GROUP BY returns exactly one row. So even when no row has this
      // date, a StepInfo is still built from NULL sums and a NULL date.
      cursor = db.rawQuery(sql, new String[]{date.toString()});
      if (cursor != null && cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          stepInfo = new StepInfo();
          // Math.round turns the summed steps into the nearest whole count, e.g. 1234.6 becomes
          // 1235.
          stepInfo.setSteps(Math.round(cursor.getDouble(0)));
          stepInfo.setHour(cursor.getFloat(1));
          stepInfo.setCalories(cursor.getFloat(2));
          stepInfo.setKilometer(cursor.getFloat(3));
          stepInfo.setTime(cursor.getString(4));
        }
      }

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return stepInfo;
  }

  /**
   * For Step Report, finds all daily step data ordered by date.
   */

  public List<StepInfo> findStepDailyData() {
    // The date is ordered as text, so rows sort chronologically only for fixed-width strings such
    // as yyyy-MM-dd.
    String sql = "select steps,hour,calories,kilometer,date as d from step_report order by d";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = null;
    try {

      cursor = db.rawQuery(sql, null);

      List<StepInfo> stepInfoList = new ArrayList<>();
      if (cursor != null) {
        while (cursor.moveToNext()) {
          StepInfo stepInfo = new StepInfo();
          stepInfo.setSteps(Math.round(cursor.getDouble(0)));
          stepInfo.setHour(cursor.getFloat(1));
          stepInfo.setCalories(cursor.getFloat(2));
          stepInfo.setKilometer(cursor.getFloat(3));
          stepInfo.setTime(cursor.getString(4));
          stepInfoList.add(stepInfo);
        }
      }

      // An empty table yields an empty list. Null is returned only when the query throws, after
      // the error is logged.
      return stepInfoList;
    } catch (Exception e) {

      Crashlytics.logException(e);
      Logger.log("find step Info for report type failed!");
      Logger.error(e);

      return null;

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * For Step Report, inserts or raises the stored daily data with the given list.
   */
  public void update7DayStepReport(List<StepInfo> stepDailyDataList, String internalID) {
    SQLiteDatabase db = openDatbase();
    String findSQL = "select * from step_report where date=?;";
    // Entries with zero steps are skipped entirely, so they neither create nor overwrite rows.
    for (StepInfo stepInfo : stepDailyDataList) {
      if (stepInfo.getSteps() != 0) {
        Cursor cursor = db.rawQuery(findSQL, new String[]{stepInfo.getTime()});
        // There is no row for this date yet, so the entry is inserted as a new row.
        if (cursor.getCount() == 0) {
          if (stepInfo.getSteps() != 0) {
            insertStepInfo(stepInfo, internalID);
            Logger.log("update7DayStepReport insertStepInfo step != 0 add to table Info: " + stepInfo);
          } else {
            Logger.log("update7DayStepReport insertStepInfo step == 0 Not add to table Info: " + stepInfo);
          }
        } else {
          cursor.moveToNext();
          // Keeps the larger count. E.g. stored 3000 and incoming 4500 rewrites the row with all
          // incoming fields, while incoming 2000 leaves it untouched.
          int stepString = cursor.getInt(cursor.getColumnIndex("steps"));
          Logger.log("update7DayStepReport stepString = " + stepString);
          if (stepString < stepInfo.getSteps()) {
            updateStepInfoBySameDate(stepInfo, internalID);
            Logger.log("update7DayStepReport update new step = " + stepInfo.getSteps() + " org = " + stepString);
          } else {
            Logger.log("update7DayStepReport not update org step = " + stepString);
          }
        }
        cursor.close();
      }
    }

  }

  /**
   * For Step Report, updates the current step data.
   */
  public void updateCurrentStepReport(StepInfo data, String internalID) {
    // Delegates to updateStepInfo, so the day's row is overwritten unconditionally, unlike
    // update7DayStepReport, which only raises it.
    updateStepInfo(data, internalID);
  }

  /**
   * Writes all six fields with SQLite REPLACE. Because date is UNIQUE, an existing row with the
   * same date is deleted and a new one inserted with a new id. Returns the new row id, or -1 when
   * info is null or the write fails.
   */
  public long updateStepInfo(StepInfo info, String internalID) {
    long result = -1;
    if (info != null) {
      Logger.log("update step daily " + info.getTime() + " Step = " + info.getSteps() + " uuid " + internalID);
      SQLiteDatabase db = openDatbase();
      try {
        ContentValues values = new ContentValues();
        values.put("steps", info.getSteps());
        values.put("hour", info.getHour());
        values.put("calories", info.getCalories());
        values.put("kilometer", info.getKilometer());
        values.put("uuid", internalID);
        values.put("date", info.getTime());
        Logger.log("date=? cursor.getCount = 0");
        // The second argument is the nullColumnHack, which is consulted only for empty
        // ContentValues; values here always holds six columns.
        result = db.replace("step_report", "steps,hour,calories,kilometer,uuid,date", values);

      } catch (Exception e) {
        Crashlytics.logException(e);
        Logger.log("update step daily failed!");
        Logger.error(e);
      }
    }
    return result;
  }

  /*
  #insert new StepInfo Info to step_report table#
  */

  public long insertStepInfo(StepInfo info, String internalID) {
    // A row with an existing date breaks the UNIQUE constraint, and SQLiteDatabase.insert then
    // returns -1 instead of throwing, so callers check for the date first, as update7DayStepReport
    // does.
    long result = -1;
    if (info != null) {
      SQLiteDatabase db = openDatbase();
      try {

        ContentValues values = new ContentValues();
        values.put("steps", info.getSteps());
        values.put("hour", info.getHour());
        values.put("calories", info.getCalories());
        values.put("kilometer", info.getKilometer());
        values.put("uuid", internalID);
        values.put("date", info.getTime());
        result = db.insert("step_report", "steps,hour,calories,kilometer,uuid,date", values);

      } catch (Exception e) {
        Crashlytics.logException(e);
        Logger.log("insert step daily failed!");
        Logger.error(e);
      }
    }
    return result;
  }

  /*
  #update the step_report row with the same date#
  */

  public long updateStepInfoBySameDate(StepInfo info, String internalID) {
    // Updates the row matching info's date. Returns the number of rows changed (0 or 1, given the
    // UNIQUE date), or -1 when info is null or the update throws.
    long result = -1;
    if (info != null) {
      SQLiteDatabase db = openDatbase();
      try {

        ContentValues values = new ContentValues();
        values.put("steps", info.getSteps());
        values.put("hour", info.getHour());
        values.put("calories", info.getCalories());
        values.put("kilometer", info.getKilometer());
        values.put("uuid", internalID);
        values.put("date", info.getTime());
        String whereClause = "date = ?";
        String[] whereArgs = new String[]{String.valueOf(info.getTime())};
        result = db.update("step_report", values, whereClause, whereArgs);

      } catch (Exception e) {
        Crashlytics.logException(e);
        Logger.log("update step daily failed!");
        Logger.error(e);
      }
    }
    return result;
  }

  /**
   * Resolves the database file path by name through the context.
   */
  public File getDB() {
    return _context.getDatabasePath("LKK_SDK.db");
  }

  /**
   * Returns silently when the destination is null or the database file does not exist. Any
   * exception during the copy is logged to Crashlytics and swallowed, so callers never see it
   * thrown from here.
   */
  public void exportDB(File destinationFile) throws IOException {
    try {
      File databaseFile = getDB();
      if (destinationFile == null || databaseFile == null || !databaseFile.exists()) return;
      Util.copyFile(databaseFile, destinationFile);
    } catch (Exception e) {
      Crashlytics.logException(e);
      Logger.log("export db failed!");
      Logger.error(e);
    }
  }

  /**
   * Sums over the whole table. An aggregate without GROUP BY gives one row, so a successful query
   * returns a list with one StepInfo and no time set.
   */
  public List<StepInfo> getSumDataByStepReport() {
    String sql = "select " +
            "sum(steps) sum_steps, " +
            "sum(hour) sum_hours, " +
            "sum(calories) sum_calories, " +
            "sum(kilometer) sum_kilometers " +
            "from step_report";

    SQLiteDatabase db = openDatbase();
    Cursor cursor = null;
    try {

      cursor = db.rawQuery(sql, null);

      List<StepInfo> stepInfoList = new ArrayList<>();
      if (cursor != null) {
        while (cursor.moveToNext()) {
          StepInfo stepInfo = new StepInfo();
          stepInfo.setSteps(Math.round(cursor.getDouble(0)));
          stepInfo.setHour(cursor.getFloat(1));
          stepInfo.setCalories(cursor.getFloat(2));
          stepInfo.setKilometer(cursor.getFloat(3));
          stepInfoList.add(stepInfo);
        }
      }
      return stepInfoList;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns the rows whose date falls within the last range days, including today.
   */
  public List<StepInfo> getLastDataByStepReport(int range) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    Calendar calendar = Calendar.getInstance();
    Calendar previousCalendar = Calendar.getInstance();
    // Moves back range - 1 days so the window is inclusive. Range 7 spans six days ago through
    // today, and range 1 only today. Range 0 puts the start after the end, which BETWEEN matches
    // with nothing.
    previousCalendar.add(Calendar.DATE, (range - 1) * -1);
    String dateTo = sdf.format(calendar.getTime());
    String dateFrom = sdf.format(previousCalendar.getTime());
    Logger.log("getLastDataByStepReport dateTo = " + dateTo + " dateFrom " + dateFrom);

    // BETWEEN compares text, which works as a date comparison because yyyy-MM-dd is fixed-width
    // with the most significant part first. No ORDER BY is given, so row order is not fixed.
    String sql = "select steps,hour,calories,kilometer,date as d from step_report where date BETWEEN ? AND ?;";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = null;
    try {

      cursor = db.rawQuery(sql, new String[]{dateFrom, dateTo});

      List<StepInfo> stepInfoList = new ArrayList<>();
      if (cursor != null) {
        while (cursor.moveToNext()) {
          StepInfo stepInfo = new StepInfo();
          stepInfo.setSteps(Math.round(cursor.getDouble(0)));
          stepInfo.setHour(cursor.getFloat(1));
          stepInfo.setCalories(cursor.getFloat(2));
          stepInfo.setKilometer(cursor.getFloat(3));
          stepInfo.setTime(String.valueOf(cursor.getString(4)));
          stepInfoList.add(stepInfo);
          Logger.log("getLastDataByStepReport Info.getSteps() = " + stepInfo.getSteps() + " time = " + stepInfo.getTime());
        }
      }
      return stepInfoList;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns the smallest date string in step_report, or null when the table is empty or the query
   * fails.
   */
  public String findOldestStep() {
    String date = null;
    String sql = "select steps, hour, calories, kilometer, date from step_report order by date ASC LIMIT 1";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = null;
    try {

      cursor = db.rawQuery(sql, null);
      if (cursor != null) {
        Logger.log("sql=" + sql);
        Logger.log("cursor count:" + cursor.getCount());
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
          Logger.log("cursor string:" + cursor.getString(4));
          date = cursor.getString(4);
        }
      }

    } catch (Exception e) {
      Crashlytics.logException(e);
      Logger.log("Dana find step Info for report type failed!");
      Logger.error(e);
      Crashlytics.logException(e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return date;
  }


  /**
   * Loops over all matching rows but keeps only the last one; with the UNIQUE date there is at
   * most one. Returns null when no row matches.
   */
  public StepInfo findStepInfo(String date) {
    StepInfo record = null;
    Logger.log("DB:" + date);
    String sql = "SELECT steps,hour,calories,kilometer,date  FROM step_report WHERE date = ?;";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(date)});
    Logger.log("sql=" + sql);
    Logger.log("cursor count:" + cursor.getCount());
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      record = new StepInfo();
      record.setSteps(Math.round(cursor.getDouble(0)));
      record.setHour(cursor.getFloat(1));
      record.setCalories(cursor.getFloat(2));
      record.setKilometer(cursor.getFloat(3));
      record.setTime(cursor.getString(4));
      cursor.moveToNext();
    }
    cursor.close();
    return record;
  }

  /**
   * The date in sleep_daily is in milliseconds, so it is divided by 1000 for 'unixepoch' and
   * rendered as a local 'YYYY-MM-DD HH:MM:SS' string. Returns the earliest such value, or an empty
   * string when the table has no rows.
   */
  public String findOldestSleepRecord() {
    String sql = "select datetime(date/1000,'unixepoch','localtime') d from sleep_daily order by d;";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = db.rawQuery(sql, null);
    cursor.moveToFirst();
    // The loop body returns on its first pass, so only the first, earliest row is read.
    while (!cursor.isAfterLast()) {
      String d = cursor.getString(0);
      cursor.close();
      return d;
    }
    cursor.close();
    return "";
  }

  /**
   * Groups sleep rows by local calendar day and filters with inclusive yyyy-MM-dd bounds. Returns
   * null, not an empty list, when nothing matches.
   */
  public List<SleepInfo> findSleepDaily(String start_date, String end_date) {
    // With a single MAX aggregate, SQLite takes the other bare columns from the row holding the
    // largest sleep_hours, so each day reports its longest sleep record.
    String sql = "select sleep_efficiency, turns, MAX(sleep_hours), quality_sleep_hours,time_to_fall_in_sleep, in_bed_duration, total_waken_duration," +
            "strftime('%Y-%m-%d',datetime(date/1000,'unixepoch','localtime')) d from sleep_daily where  d BETWEEN ? AND ? group by d order by d;";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(start_date), String.valueOf(end_date)});
    cursor.moveToFirst();
    List<SleepInfo> list = null;
    while (!cursor.isAfterLast()) {
      if (list == null) list = new ArrayList<>();
      SleepInfo s = new SleepInfo();
      s.setQualitySleep(cursor.getFloat(0));
      s.setTurns(cursor.getInt(1));
      s.setSleepHour(cursor.getFloat(2));
      s.setQualitySleepHour(cursor.getFloat(3));
      s.setTimeToFallInSleep(cursor.getFloat(4));
      s.setInbedDuration(cursor.getFloat(5));
      s.setTotalWakenDuration(cursor.getFloat(6));
      s.setTime(cursor.getString(7));
      list.add(s);
      cursor.moveToNext();
    }
    cursor.close();
    return list;
  }

  /**
   * Aggregates per year-week. The inner query keeps each day's longest record, and the outer query
   * groups those by '%Y-%W', averaging efficiency and summing every other field. The bounds are
   * compared against year-week strings, so callers pass values in that form. Returns null when
   * nothing matches.
   */
  public List<SleepInfo> findSleepDailyQuartor(String start_date, String end_date) {
    // Adding 86400 seconds before taking the local date shifts each record one day forward, so a
    // record timestamped on one evening is counted under the next date.
    String sql = "select avg(sleep_efficiency), sum(turns), sum(sleep_hours), sum(quality_sleep_hours),sum(time_to_fall_in_sleep), sum(in_bed_duration), sum(total_waken_duration)," +
            "strftime('%Y-%W',temp) d from (select sleep_efficiency, turns, MAX(sleep_hours) as sleep_hours, quality_sleep_hours," +
            "time_to_fall_in_sleep, in_bed_duration, total_waken_duration," +
            "strftime('%Y-%m-%d',datetime(date/1000 + 86400,'unixepoch','localtime')) temp from sleep_daily group by temp order by temp) t where  d BETWEEN ? AND ? group by d order by d;";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(start_date), String.valueOf(end_date)});
    cursor.moveToFirst();
    List<SleepInfo> list = null;
    while (!cursor.isAfterLast()) {
      if (list == null) list = new ArrayList<>();
      SleepInfo s = new SleepInfo();
      s.setQualitySleep(cursor.getFloat(0));
      s.setTurns(cursor.getInt(1));
      s.setSleepHour(cursor.getFloat(2));
      s.setQualitySleepHour(cursor.getFloat(3));
      s.setTimeToFallInSleep(cursor.getFloat(4));
      s.setInbedDuration(cursor.getFloat(5));
      s.setTotalWakenDuration(cursor.getFloat(6));
      s.setTime(cursor.getString(7));
      list.add(s);
      cursor.moveToNext();
    }
    cursor.close();
    return list;
  }

  /**
   * Keeps records whose local timestamp string compares greater than date(), which SQLite
   * evaluates as the current UTC date. A same-day 'YYYY-MM-DD HH:MM:SS' string is greater than the
   * bare 'YYYY-MM-DD' prefix, so that day's records qualify. Returns null when none match.
   */
  public List<SleepInfo> findTodaySleep() {
    String sql = "select sleep_efficiency, turns, sleep_hours, quality_sleep_hours,time_to_fall_in_sleep, in_bed_duration, total_waken_duration," +
            "datetime(date/1000,'unixepoch','localtime') d from sleep_daily where  d > date() order by d ASC;";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = db.rawQuery(sql, null);
    cursor.moveToFirst();
    List<SleepInfo> list = null;
    while (!cursor.isAfterLast()) {
      if (list == null) list = new ArrayList<>();
      SleepInfo s = new SleepInfo();
      s.setQualitySleep(cursor.getFloat(0));
      s.setTurns(cursor.getInt(1));
      s.setSleepHour(cursor.getFloat(2));
      s.setQualitySleepHour(cursor.getFloat(3));
      s.setTimeToFallInSleep(cursor.getFloat(4));
      s.setInbedDuration(cursor.getFloat(5));
      s.setTotalWakenDuration(cursor.getFloat(6));
      s.setTime(cursor.getString(7));
      list.add(s);
      cursor.moveToNext();
    }
    cursor.close();
    return list;
  }

  /**
   * Overwrites the date of the sleep_daily row with id 14 with a fixed millisecond value; a
   * failure is logged, not thrown.
   */
  public void makeTesting() {
    SQLiteDatabase db = openDatbase();

    try {
      ContentValues values = new ContentValues();

      values.put("date", 1435809600000l);

      String whereClause = "id = ?";
      String[] whereArgs = new String[]{"14"};
      db.update("sleep_daily", values, whereClause, whereArgs);
    } catch (Exception err) {
      Logger.log("update step daily failed!");
      Logger.error(err);
    }
  }

  /**
   * Returns the first date in text order, or an empty string when the table is empty;
   * findOldestStep returns null in that case.
   */
  public String findOldestStepInfo() {
    String sql = "SELECT date FROM step_report order by date";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = db.rawQuery(sql, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      String d = cursor.getString(0);
      cursor.close();
      return d;
    }
    cursor.close();
    return "";
  }

  /**
   * Inclusive text-range query over date strings, ordered by date. Returns null instead of an
   * empty list when no row falls in range.
   */
  public List<StepInfo> findStepInfoRange(String start_date, String end_date) {
    List<StepInfo> list = null;
    String sql = "SELECT steps, hour, calories, kilometer, date FROM step_report WHERE date BETWEEN ? AND ? order by date;";
    SQLiteDatabase db = openDatbase();
    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(start_date), String.valueOf(end_date)});
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      if (list == null) list = new ArrayList<>();
      StepInfo s = new StepInfo();
      s.setSteps(Math.round(cursor.getDouble(0)));
      s.setHour(cursor.getFloat(1));
      s.setCalories(cursor.getFloat(2));
      s.setKilometer(cursor.getFloat(3));
      s.setTime(cursor.getString(4));
      list.add(s);
      cursor.moveToNext();
    }
    cursor.close();
    return list;
  }
}
