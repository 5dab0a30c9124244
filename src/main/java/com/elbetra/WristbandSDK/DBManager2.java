/*
 * Stores and reads step records in an SQLite table named step_report, through a process-wide
 * singleton that lazily gets a DBManager helper and caches one writable SQLiteDatabase in static
 * fields. Each reader and writer first calls openDatbase, which reopens the handle and re-runs the
 * CREATE TABLE IF NOT EXISTS statement whenever the cached handle is null or closed, so callers
 * only need getInstance first. Writers insert, replace or update rows, matching on id or on the
 * UNIQUE date column, and readers map cursor columns 0 to 4 (steps, hour, calories, kilometer,
 * date) into StepInfo objects, either row by row or summed per day, per week or over all rows.
 * Some readers treat date as epoch milliseconds divided by 1000, while others compare it as
 * yyyy-MM-dd text, so what a row yields depends on how it was written. findStepReport routes
 * ReportType requests to the matching reader.
 */
package com.elbetra.WristbandSDK;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.StepDaily;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.util.Util;
import com.elbetra.tool.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SQLite 数据库操作类
 */
public class DBManager2 {


    private static final String TAG = "DBManager";

    /**
     * File name used by reset to delete the database and by getDB to locate it; openDatbase gets
     * its handle from DBManager rather than from this name.
     */
    public static final String DATABASE_NAME = "LKK_SDK.db";
    public static final int DATABASE_VERSION = 1;
    public static final int REPORT_DAY = 1; //日报告
    public static final int REPORT_WEEK = 7;
    public static final int REPORT_MONTH = 31;
    public static final int REPORT_QUARTER = 124;
    private static DBManager2 instance;

    /**
     * Walking-SDK helper that supplies the writable database; getInstance sets it once, from the
     * first stored Context.
     */
    static DBManager db;
    /**
     * Handle shared by every caller; closeDatbase leaves the closed object here, and openDatbase
     * replaces it when isOpen is false.
     */
    private static SQLiteDatabase database;
    /**
     * Only the first Context passed to getInstance is kept; later contexts are ignored.
     */
    private static Context context;
    public static SimpleDateFormat dateFmt = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.US);

    /**
     * Each of the three statics is filled only while it is still null, so repeated calls return
     * the same instance bound to the first Context.
     */
    public static DBManager2 getInstance(Context cxt) {
        if (context == null) {
            context = cxt;
        }
        if (instance == null) {
            instance = new DBManager2();
        }
        if (db == null) {
            db = DBManager.getInstance(context);
        }
        return instance;
    }

    //创建步数表
    private static final String SQL_CREATE_STEP_REPORT = ""
            + "CREATE TABLE IF NOT EXISTS `step_report` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`steps` INTEGER NULL,"
            + "`hour` FLOAT NULL,"
            + "`calories` INTEGER NULL,"
            + "`kilometer` FLOAT NULL,"
            + "`date` VARCHAR(256) NULL UNIQUE,"
            + "`uuid` VARCHAR(256) NULL"
            + ");";

    //创建数据库版本表
    private static final String SQL_CREATE_VERSION_TB = "CREATE TABLE IF NOT EXISTS `version` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`version` INTEGER NOT NULL"

            + ");";

    /**
     * Because of IF NOT EXISTS this is harmless on an existing table, so it can run on every
     * reopen; only step_report is ensured here, not the version table.
     */
    private void checkTableExist(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_STEP_REPORT);
    }

    /**
     * Synchronized on the instance, so two threads cannot both see a closed handle and open it
     * twice.
     */
    public synchronized SQLiteDatabase openDatbase() {// 打开数据库
        if (database == null || !database.isOpen()) {
            database = db.getWritableDatabase();
            // Running the create after every open lets all queries below assume step_report
            // exists, whatever the helper itself created.
            checkTableExist(database);

            LogUtil.e("SQLiteDatabase", "database.getPath() = " + database.getPath());
        }
        return database;
    }

    /**
     * Exceptions from close are swallowed; the field keeps the closed handle so the next
     * openDatbase call reopens it.
     */
    public synchronized void closeDatbase() {
        if (database != null) {
            if (database.isOpen()) {
                try {
                    database.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * With no cached handle, the file is simply deleted; otherwise the method locks on the handle,
     * closes it and then deletes the file. The next openDatbase call rebuilds the table through
     * the helper, and any exception is ignored.
     */
    public void reset() {
        if (database == null) {
            context.deleteDatabase(DATABASE_NAME);
        } else {
            try {
                synchronized (database) {
                    closeDatbase();
                    context.deleteDatabase(DATABASE_NAME);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Has the shape of an SQLiteOpenHelper callback but only creates step_report, leaving existing
     * tables alone.
     */
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i("tag", "OnCreate SQL_CREATE_STEP_REPORT");
        db.execSQL(SQL_CREATE_STEP_REPORT);
    }

    /**
     * Upgrades just re-run the create, so existing rows and columns are kept unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Downgrades take the same path as upgrades, so data is never dropped here.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Looks up one row by its primary key and builds it through StepDaily.fromCursor; returns null
     * when no row matches or when the query throws, which is logged.
     */
    public StepDaily findStepDaily(long stepId) {
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"id", "device_type", "step_type", "steps", "hour", "kilometer", "calories", "uuid", "date"};
            String selection = "id = ?";
            String[] selectionArgs = new String[]{String.valueOf(stepId)};
            cursor = db.query("step_report", columns, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return StepDaily.fromCursor(cursor);
            }
        } catch (Exception err) {
            LogUtil.e(TAG, "find step daily failed!" + err);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Sets is_complete to 1 on step_daily rows whose date is older than six days before today, and
     * returns the number of rows changed, or -1 when the database is null or the update throws.
     */
    public int updateStepDailyCompleteStatus() {
        int result = -1;
        SQLiteDatabase db = openDatbase();
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("is_complete", 1);
                // date/1000 turns epoch milliseconds into seconds for 'unixepoch'. Both sides
                // become zero-padded yyyy-MM-dd text, so string < matches calendar order, and
                // today's side is moved back by '-6 day' after conversion to local time. For today
                // = day D, a row on D-7 is marked and a row on D-6 is not.
                String selection = "is_complete != 1 and strftime('%Y-%m-%d', date(date/1000, 'unixepoch')) < strftime('%Y-%m-%d',date(?/1000, 'unixepoch','localtime'),'-6 day')";
                Date today = new Date();
                String[] selectionArgs = new String[]{String.valueOf(today.getTime())};
                result = db.update("step_daily", values,
                        selection, selectionArgs);
            } catch (Exception err) {
                LogUtil.e(TAG, "update step daily by not complete failed!" + err);
            }
        }
        return result;
    }


    /**
     * A null uuid makes the query sum rows for every device.
     */
    public StepInfo findStepDailyByDay(Date date) {
        return findStepDailyByDay(null, date);
    }

    /**
     * An aggregate without GROUP BY always returns exactly one row, so a StepInfo is built even
     * when no row matches the day. There is no catch, so a null date or an SQL error reaches the
     * caller after the cursor is closed.
     */
    public StepInfo findStepDailyByDay(String uuid, Date date) {
        StepInfo result = null;
        String sql;
        if (uuid == null) {
            // d is the select alias, which SQLite lets WHERE use. Each row's millisecond date is
            // reduced to a local calendar day and compared with the argument's local day, so every
            // row from that day is summed.
            sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),date(date/1000,'unixepoch','localtime') d from step_report where d=date(?/1000,'unixepoch','localtime')";
        } else {
            sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),date(date/1000,'unixepoch','localtime') d from step_report where uuid=? and d=date(?/1000,'unixepoch','localtime')";
        }
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        try {
            if (uuid == null) {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(date.getTime())});
            } else {
                cursor = db.rawQuery(sql, new String[]{uuid, String.valueOf(date.getTime())});
            }
            if (cursor.moveToFirst()) {
                //找到
                result = new StepInfo();
                // The sum arrives as a double, and rounding turns it into a whole step count.
                result.setSteps(Math.round(cursor.getDouble(0)));
                result.setHour(cursor.getFloat(1));
                result.setCalories(cursor.getFloat(2));
                result.setKilometer(cursor.getFloat(3));
                result.setTime(cursor.getString(4));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }


    /**
     * Returns the first row of this uuid whose date falls in the same local hour as the given
     * Date. It returns null for a null argument, when nothing matches, or when the query throws.
     */
    public StepDaily findStepDaily(String uuid, Date date) {
        if (uuid == null || date == null) {
            return null;
        }
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"id", "device_type", "step_type", "steps", "hour", "kilometer", "calories", "uuid", "date", "is_complete"};
            // '%Y-%m-%d %H' cuts both times down to the hour, so 14:05 and 14:55 on the same day
            // match each other, but 15:00 does not.
            String selection = "uuid=? and strftime('%Y-%m-%d %H', datetime(date/1000,'unixepoch','localtime'))=strftime('%Y-%m-%d %H', datetime(?/1000,'unixepoch','localtime'))";
            String[] selectionArgs = new String[]{uuid,
                    String.valueOf(date.getTime())};
            cursor = db.query("step_report", columns, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                return StepDaily.fromCursor(cursor);
            }
        } catch (Exception err) {
            LogUtil.e(TAG, "find step daily by today failed!" + err);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }


    /**
     * Copies every field, including id, and returns the new row id. It returns -1 for a null step,
     * when getDate is null (the exception is caught), or when the insert fails.
     */
    public long insertStepDaily(StepDaily step) {
        long result = -1;
        SQLiteDatabase db;
        if (step != null) {
            db = openDatbase();
            try {
                ContentValues values = new ContentValues();
                values.put("id", step.getId());
                values.put("device_type", step.getDeviceType());
                values.put("step_type", step.getStepType());
                values.put("steps", step.getSteps());
                values.put("hour", step.getHour());
                values.put("calories", step.getCalories());
                values.put("kilometer", step.getKilometer());
                values.put("uuid", step.getUuid());
                // Stored as epoch milliseconds, the form the 'unixepoch' queries expect after
                // dividing by 1000. Because date is UNIQUE, a second row with the same value fails
                // and returns -1.
                values.put("date", step.getDate().getTime());
                values.put("is_complete", step.getIsComplete());
                result = db.insert("step_report", "calories,kilometer", values);
            } catch (Exception err) {
                Log.e(TAG, "insert step daily failed!", err);
            }
        }
        return result;
    }


    /**
     * Needs a non-null id, which is also the WHERE key, and returns the number of rows changed, or
     * -1 when skipped or failed.
     */
    public int updateStepDaily(StepDaily step) {
        int result = -1;
        SQLiteDatabase db;
        if (step != null && step.getId() != null) {
            db = openDatbase();
            try {
                ContentValues values = new ContentValues();
                values.put("id", step.getId());
                values.put("device_type", step.getDeviceType());
                values.put("step_type", step.getStepType());
                values.put("steps", step.getSteps());
                values.put("hour", step.getHour());
                values.put("calories", step.getCalories());
                values.put("kilometer", step.getKilometer());
                values.put("uuid", step.getUuid());
                values.put("date", step.getDate().getTime());
                values.put("is_complete", step.getIsComplete());
                String selection = "id = ?";
                String[] selectionArgs = new String[]{String.valueOf(step.getId())};
                result = db.update("step_report", values,
                        selection, selectionArgs);
            } catch (Exception err) {
                Log.e(TAG, "update step daily failed!", err);
            }
        }
        return result;
    }

    /**
     * @param reportType
     * @param uuid
     * @see StepInfo
     */
    public List<StepInfo> findStepReport(ReportType reportType, String uuid) {
        // 先判断报表类型，然后分别处理
        // 再返回结果集
        if (ReportType.TYPE_DAY.getValue() == reportType.getValue()) {
            // The daily report ignores uuid and returns every row in the table, unaggregated.
            return findStepDailyData();
        } else if (ReportType.TYPE_WEEKLY.getValue() == reportType.getValue()) {
            // Weekly and monthly both group the device's rows by local day, so they return the
            // same list.
            return findStepWeeklyData(uuid);
        } else if (ReportType.TYPE_MONTHLY.getValue() == reportType.getValue()) {
            return findStepMonthlyData(uuid);
        } else if (ReportType.TYPE_QUARTER.getValue() == reportType.getValue()) {
            // The quarter report groups by year and week number instead of by day.
            return findStepQuartorData(uuid);
        } else if (ReportType.TYPE_SUMMARY.getValue() == reportType.getValue()) {
            // The summary is a one-element list of totals with no time set.
            return findStepSummaryData(uuid);
        } else {
            // Any other type value gives null; a null reportType throws before any comparison.
            return null;
        }
    }

    /**
     * 返回全部步数记录，按日期排序
     *
     * @return
     */
    public List<StepInfo> findStepDailyData() {

        // 查询语句
        String sql = "select steps,hour,calories,kilometer,date as d from step_report order by d";

        // An exception yields null, while an empty table yields an empty list; rows are ordered by
        // the raw date text.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, null);
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    info.setTime(cursor.getString(4));
                    result.add(info);
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "find step info for report type failed!", err);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Builds yyyy-MM-dd from characters 1-4, 6-7 and 9-10 of each stored date and keeps rows
     * between DATE(startDate) and DATE(endDate), with both ends included. Both arguments must be
     * yyyy-MM-dd text; a null argument becomes the string "null", DATE gives NULL, and no row
     * matches.
     */
    public List<StepInfo> findStepDailyData(String startDate, String endDate) {

        // 查询语句
        String sql = "select steps,hour,calories,kilometer,date as d from step_report where DATE(" +
                "substr(d,1,4)||'-'||" +
                "substr(d,6,2)||'-'||" +
                "substr(d,9,2))" +
                "between " +
                "DATE(?) " +
                "AND " +
                "DATE(?) " +
                "order by d";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            // String.valueOf turns a null argument into the text "null" rather than passing an SQL
            // NULL.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                Log.e("cursor null", cursor.getCount() + "");
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    info.setTime(cursor.getString(4));
                    result.add(info);
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "find step info for report type failed!", err);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }


    /**
     * Same text rebuild as the range version, but it keeps only rows whose day equals
     * DATE(startDate).
     */
    public List<StepInfo> findStepDailyData(String startDate) {

        // 查询语句
        String sql = "select steps,hour,calories,kilometer,date as d from step_report where DATE(" +
                "substr(d,1,4)||'-'||" +
                "substr(d,6,2)||'-'||" +
                "substr(d,9,2))" +
                "= " +
                "DATE(?) " +
                "order by d";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(startDate)});
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                Log.e("cursor null", cursor.getCount() + "");
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    info.setTime(cursor.getString(4));
                    result.add(info);
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "find step info for report type failed!", err);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 返回该用户按天汇总的步数报表
     *
     * @param uuid
     * @return
     */
    public List<StepInfo> findStepWeeklyData(String uuid) {

        // 查询语句
        String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),date(date/1000,'unixepoch','localtime') d from step_report where uuid=? "
                + "group by d order by d";

        // Returns one row per local day for this uuid, with summed columns and the day as time;
        // there is no catch, so SQL errors reach the caller.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, new String[]{uuid});
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    info.setTime(cursor.getString(4));
                    result.add(info);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 返回该用户按天汇总的步数报表（月报表）
     *
     * @param uuid
     * @return
     */
    public List<StepInfo> findStepMonthlyData(String uuid) {

        // 查询语句
        String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),date(date/1000,'unixepoch','localtime') d from step_report where uuid=? "
                + "group by d order by d";

        // Same per-day grouping as the weekly report; no month boundary is applied.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, new String[]{uuid});
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    info.setTime(cursor.getString(4));
                    result.add(info);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 返回该用户按周汇总的步数报表（季度报表）
     *
     * @param uuid
     * @return
     */
    public List<StepInfo> findStepQuartorData(String uuid) {

        // 查询语句
        String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),strftime('%Y-%W', date(date/1000, 'unixepoch','localtime')) d from step_report where uuid=? "
                + "group by d order by d";

        // strftime '%W' numbers weeks from 00 to 53, starting on Monday, so d looks like
        // year-week. setTime therefore receives that key rather than a calendar day.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, new String[]{uuid});
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    info.setTime(cursor.getString(4));
                    result.add(info);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 返回该用户累计的步数报表
     *
     * @param uuid
     * @return
     */
    public List<StepInfo> findStepSummaryData(String uuid) {

        // 查询语句
        String sql = "select sum(steps) sum_steps, sum(hour) sum_hours, sum(calories) sum_calories, sum(kilometer) sum_kilometers from step_report where uuid=?";

        // The aggregate returns a single row, so the list always has one entry, with zero or empty
        // sums when the uuid has no rows; time is never set.
        SQLiteDatabase db = openDatbase();

        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, new String[]{uuid});
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    result.add(info);

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 保存7天的步数
     *
     * @param data
     */
    public void update7DayStepReport(List<StepInfo> data, String uuid) {
        // For each entry with nonzero steps, this looks the date text up exactly: it inserts a
        // missing day, and updates an existing day only when the new count is larger. With 3000
        // stored, 4500 replaces it while 2000 leaves it. Entries with zero steps never touch the
        // table.
        SQLiteDatabase db = openDatbase();


        //查询是否存在这1天的数据
        String sql = "select * from step_report where date=?;";
        Cursor cursor;
        int stepInt = 0;
        for (StepInfo info : data) {
            if (info.getSteps() != 0) {
                // The match uses date alone, so a row written under another uuid with the same
                // date counts as existing and is overwritten with this uuid.
                cursor = db.rawQuery(sql, new String[]{info.getTime()});
                if (cursor.getCount() == 0) {
                    //没有数据
                    if (info.getSteps() != 0) {
                        insertStepInfo(info, uuid);
                        LogUtil.e("DBManager", "update7DayStepReport insertStepInfo step != 0 add to table info: " + info);
                    } else {
                        LogUtil.e("DBManager", "update7DayStepReport insertStepInfo step == 0 Not add to table info: " + info);
                    }

                } else {
                    //有数据，判断一下要不要更新
                    cursor.moveToNext();
                    // With select *, the column index is looked up by name rather than by
                    // position.
                    stepInt = cursor.getInt(cursor
                            .getColumnIndex("steps"));
                    LogUtil.e("DBManager", "update7DayStepReport stepString = " + stepInt);
                    if (stepInt < info.getSteps()) {
                        updateStepInfoBySameDate(info, uuid);
                        LogUtil.e("DBManager", "update7DayStepReport update new step = " + info.getSteps() + " org = " + stepInt);
                    } else {
                        LogUtil.e("DBManager", "update7DayStepReport not update org step = " + stepInt);
                    }

                }
                cursor.close();

            }
        }


    }

    /**
     * 更新步数数据
     *
     * @param data
     */
    public void updateCurrentStepReport(StepInfo data, String uuid) {
        // Delegates to updateStepInfo, so the day's row is replaced whatever its current step
        // count.
        updateStepInfo(data, uuid);
    }


    /**
     * 保存步数数据
     *
     * @param step
     * @param uuid
     * @return
     */
    public long updateStepInfo(StepInfo step, String uuid) {
        long result = -1;
        SQLiteDatabase db;
        if (step != null) {
            Log.e(TAG, "update step daily " + step.getTime() + " Step = " + step.getSteps() + " uuid " + uuid);
            db = openDatbase();
            try {

                ContentValues values = new ContentValues();
                values.put("steps", step.getSteps());
                values.put("hour", step.getHour());
                values.put("calories", step.getCalories());
                values.put("kilometer", step.getKilometer());
                values.put("uuid", uuid);
                values.put("date", step.getTime());
                LogUtil.i(TAG, "date=? cursor.getCount = 0");
                // replace is INSERT OR REPLACE; because date is UNIQUE, an existing row with the
                // same date text is deleted and a new row with a new id is inserted. Returns that
                // row id, or -1 for null input or failure.
                result = db.replace("step_report", "steps,hour,calories,kilometer,uuid,date", values);

            } catch (Exception err) {
                Log.e(TAG, "update step daily failed!", err);
            }
        }
        return result;
    }

    /**
     * 保存步数数据
     *
     * @param info
     * @param uuid
     * @return
     */
    public long insertStepInfo(StepInfo info, String uuid) {
        // Plain insert; when a row with the same date text already exists, the UNIQUE conflict
        // makes the insert return -1 instead of changing it.
        long result = -1;
        SQLiteDatabase db;
        if (info != null) {
            db = openDatbase();
            try {
                ContentValues values = new ContentValues();
                values.put("steps", info.getSteps());
                values.put("hour", info.getHour());
                values.put("calories", info.getCalories());
                values.put("kilometer", info.getKilometer());
                values.put("uuid", uuid);
                values.put("date", info.getTime());
                result = db
                        .insert("step_report",
                                "steps,hour,calories,kilometer,uuid,date", values);
            } catch (Exception err) {
                Log.e(TAG, "insert step daily failed!", err);
            }
        }
        return result;
    }

    /**
     * Updates the row whose date text equals info's time, and returns the rows changed as a long.
     * That is at most 1 given the UNIQUE date, or 0 when the day is absent, or -1 for null input
     * or failure.
     */
    public long updateStepInfoBySameDate(StepInfo info, String uuid) {
        long result = -1;
        SQLiteDatabase db;
        if (info != null) {
            db = openDatbase();
            try {
                ContentValues values = new ContentValues();
                values.put("steps", info.getSteps());
                values.put("hour", info.getHour());
                values.put("calories", info.getCalories());
                values.put("kilometer", info.getKilometer());
                values.put("uuid", uuid);
                values.put("date", info.getTime());
                String selection = "date = ?";
                String[] selectionArgs = new String[]{String.valueOf(info.getTime())};
                result = db
                        .update("step_report", values,
                                selection, selectionArgs);
            } catch (Exception err) {
                Log.e(TAG, "update step daily failed!", err);
            }
        }
        return result;
    }


    /**
     * 返回当前SQLite数据库文件
     *
     * @return
     */
    public File getDB() {
        // The path comes from Context.getDatabasePath, and the file may not exist yet.
        File fInFromPhone = context.getDatabasePath(DATABASE_NAME);
        return fInFromPhone;
    }

    /**
     * 将SQLite数据库复制并导出到outputFile中
     *
     * @param outputFile
     * @throws IOException
     */
    public void exportDB(File outputFile) throws IOException {
        // Copies only when both files are non-null and the source exists; any failure is logged
        // here, not thrown to the caller.
        try {
            File fInFromPhone = getDB();

            // Copy sqlite file to the destination file
            if (outputFile != null && fInFromPhone != null) {
                if (fInFromPhone.exists()) {
                    Util.copyFile(fInFromPhone, outputFile);
                }
            }
        } catch (Exception e) {
            Log.d("WalkingSdkManager", "export db failed!", e);
        }

    }

    /**
     * 返回全部步数记录的累计汇总
     *
     * @return
     */
    public List<StepInfo> getSumDataByStepReport() {
        // Totals every row across all devices; the single aggregate row gives a one-element list.
        String sql = "select sum(steps) sum_steps, sum(hour) sum_hours, sum(calories) sum_calories, sum(kilometer) sum_kilometers from step_report";
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, null);
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    result.add(info);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 返回最近days天（含今天）的数据
     *
     * @return
     */
    public List<StepInfo> getLastDataByStepReport(int days) {
        // A fresh formatter is made on each call instead of sharing the static one.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Calendar calendarTo = Calendar.getInstance();
        Calendar calendarFrom = Calendar.getInstance();

        // The range covers days calendar days, today included: days=7 starts 6 days back, and
        // days=1 is today only. With days=0 the start is tomorrow, after the end, so BETWEEN
        // matches nothing.
        calendarFrom.add(Calendar.DATE, -1 * (days - 1));
        String dateTo = formatter.format(calendarTo.getTime());
        String dateFrom = formatter.format(calendarFrom.getTime());

        LogUtil.i("getLastDataByStepReport", "getLastDataByStepReport dateTo = " + dateTo
                + " dateFrom " + dateFrom);

        // 查询语句
        String sql = "select steps,hour,calories,kilometer,date as d from step_report where date BETWEEN ? AND ?;";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, new String[]{dateFrom, dateTo});
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    info.setHour(cursor.getFloat(1));
                    info.setCalories(cursor.getFloat(2));
                    info.setKilometer(cursor.getFloat(3));
                    // String.valueOf turns a NULL date into the text "null" rather than leaving
                    // time null.
                    info.setTime(String.valueOf(cursor.getString(4)));
                    result.add(info);
                    LogUtil.i("getLastDataByStepReport", "getLastDataByStepReport info.getSteps() = " + info.getSteps() + " time = " + info.getTime());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }


    /**
     * 根据日期返回指定天的步数报表
     *
     * @return
     */
    public List<StepInfo> findLastStepsDaily(String recordDate) {

        // 查询语句
        String sql = "select steps,hour,calories,kilometer,date as d from step_report where date=? group by d order by d";

        // Matches the date text exactly; group by d returns one row per date, which is at most one
        // given the UNIQUE column. Only steps is filled in, and an exception yields null.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<StepInfo> result = null;
        try {
            cursor = db.rawQuery(sql, new String[]{recordDate});
            result = new ArrayList<StepInfo>();
            if (cursor != null) {
                Log.e("cursor null", cursor.getCount() + "");
                StepInfo info;
                while (cursor.moveToNext()) {
                    info = new StepInfo();
                    info.setSteps(Math.round(cursor.getDouble(0)));
                    result.add(info);
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "Robin find step info for report type failed!", err);
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

}
