/*
 * Stores and queries the SDK's local SQLite data: a user profile, a history of connected devices,
 * step and sleep rows that the lookups match by uuid and local time, and two measurement tables
 * named measure and training. One process-wide helper is built by initInstance and reached through
 * instance(), which returns null until initInstance has run. Every data method gets the shared
 * writable handle from openDatbase, so callers never open the database themselves. Timestamp
 * columns hold epoch milliseconds, and the SQL divides them by 1000 with 'unixepoch', usually plus
 * 'localtime', to bucket rows by local hour, day or week. Insert and update methods return a row
 * id or a changed-row count, with -1 for failure, and the report methods turn grouped aggregates
 * into StepInfo and SleepInfo lists.
 */
package com.zenmeria.walking.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.ReportType;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SQLiteOpenHelper subclass kept as a singleton. The helper decides whether onCreate, onUpgrade or
 * onDowngrade runs, by comparing the stored schema version with DATABASE_VERSION the first time a
 * handle is opened.
 */
public class DBManager extends SQLiteOpenHelper {

    // -------> Static
    private static final String TAG = "DBManager";
    /**
     * File name passed both to the helper and to Context.deleteDatabase in reset. The two must
     * stay the same string, or reset would delete a different file from the one in use.
     */
    public static final String DATABASE_NAME = "LKK_SDK.db";
    public static final int REPORT_DAY =  1;
    public static final int REPORT_WEEK = 7;
    public static final int REPORT_MONTH = 31;
    public static final int REPORT_QUARTER = 124;
    /**
     * Set once by initInstance and never cleared, so instance() returns null only before the first
     * initInstance call.
     */
    private static DBManager _instance = null;

    /**
     * Synchronized so that two threads making the first call at the same moment still build a
     * single helper. Later calls ignore their context argument and return the existing instance.
     */
    public static synchronized DBManager initInstance(Context context) {

        // Only the first call constructs the helper; every later call skips both steps and reuses
        // it.
        if (_instance == null) {
            _instance = new DBManager(context);
            // Needed because reset deletes the file through _context; the constructor itself keeps
            // no context reference.
            _instance.setApplicationContext(context);
        }

        return _instance;
    }

    /**
     * Plain read of the singleton without locking. It returns null if initInstance has not yet
     * run, so a caller using it must make sure initialization happened first.
     */
    public static DBManager instance() {
        return _instance;
    }

    /**
     * Raising this number makes the helper call onUpgrade with the stored version as oldVersion.
     * onUpgrade only has cases for 0 through 3, so a higher stored version needs a matching case
     * there.
     */
    public static final int DATABASE_VERSION = 4;

    // -------> Table Creation

    /*
     * the SQL used to create the tables and columns
     */


    // create the table for profile
    private static final String SQL_CREATE_PROFILE = "CREATE TABLE IF NOT EXISTS `profile` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`gender` INTEGER NOT NULL,"
            + "`birthday` DATE NULL,"
            + "`weight` FLOAT NULL,"
            + "`height` INTEGER NULL,"
            + "`bmr_type` INTEGER NULL,"
            + "`unit` INTEGER NULL,"
            + "`clock` INTEGER NULL,"
            + "`hand` INTEGER NULL ,"
            + "`is_active` INTEGER NULL,"
            + "`uuid` VARCHAR(256) NULL,"
            + "`include_Calorie_BMR` INTEGER NULL,"
            + "`language` INTEGER NULL,"
            + "`orientation` INTEGER NULL"
            + ");";

    // create the table for step daily
    private static final String SQL_CREATE_STEP_DAILY = "CREATE TABLE IF NOT EXISTS `step_daily` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`steps` INTEGER NULL,"
            + "`hour` FLOAT NULL,"
            + "`calories` INTEGER NULL,"
            + "`kilometer` FLOAT NULL,"
            + "`date` DATETIME NULL,"
            + "`device_type` INTEGER NULL,"
            + "`step_type` INTEGER NULL ,"
            + "`uuid` VARCHAR(256) NULL ,"
            + "`is_complete` INTEGER NULL"
            + ");";

    /**
     * Sleep rows use the same convention as the step table: date holds epoch milliseconds. The
     * three duration columns are read back by the report queries at fixed cursor positions.
     */
    private static final String SQL_CREATE_SLEEP_DAILY = "CREATE TABLE IF NOT EXISTS `sleep_daily` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`sleep_efficiency` INTEGER NULL,"
            + "`turns` INTEGER NULL,"
            + "`sleep_hours` FLOAT NULL,"
            + "`quality_sleep_hours` FLOAT NULL,"
            + "`uuid` VARCHAR(256) NULL,"
            + "`date` DATETIME NULL,"
            + "`is_complete` INTEGER NULL ,"
            + "`time_to_fall_in_sleep` FLOAT NULL,"
            + "`in_bed_duration` FLOAT NULL,"
            + "`total_waken_duration` FLOAT NULL"
            + ");";

    // create the table for wrisband connection history
    private static final String SQL_CREATE_WRISBAND = "CREATE TABLE IF NOT EXISTS `device_connect_history` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`serialNo` VARCHAR(45) NULL,"
            + "`mode` VARCHAR(45) NULL,"
            + "`uuid` VARCHAR(256) NULL,"
            + "`display_name` VARCHAR(45) NULL,"
            + "`device_type` INTEGER NULL,"
            + "`last_updated` DATETIME NULL,"
            + "`is_active` INTEGER NULL,"
            + "`address` VARCHAR(45) NULL"
            + ");";

    // tables for the Mitac EKG device
    private String MITAC_EKG_MEASURE_TABLE = "measure";
    /**
     * Table names used by the measure and training methods; they must equal the names in
     * SQL_MEASURE and SQL_TRAINING for those methods to find their tables.
     */
    private String MITAC_EKG_TRAINING_TABLE = "training";

    /**
     * Created by onUpgrade, not directly by onCreate. rr_interval is stored as text and read back
     * whole with getString, and date is set to System.currentTimeMillis() at insert.
     */
    private static final String SQL_MEASURE = "CREATE TABLE IF NOT EXISTS `measure` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "`uuid` VARCHAR(256) NULL, "
            + "`ans_age` INTEGER NULL,"
            + "`heart_rate` INTEGER NULL, "
            + "`energy` INTEGER NULL,"
            + "`balance` INTEGER NULL,"
            + "`stress` INTEGER NULL,"
            + "`qi` INTEGER NULL,"
            + "`rr_interval` VARCHAR(1000) NULL,"
            + "`date` DATETIME NULL"
            + ");";

    /**
     * Training rows, also created only in onUpgrade. Every numeric column is read back with
     * getInt, and date is turned into a java.util.Date.
     */
    private static final String SQL_TRAINING = "CREATE TABLE IF NOT EXISTS `training` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`uuid` VARCHAR(256) NULL,"
            + "`level` INTEGER NULL,"
            + "`ans_age` INTEGER NULL,"
            + "`energy` INTEGER NULL,"
            + "`balance` INTEGER NULL,"
            + "`stress` INTEGER NULL,"
            + "`heart_rate` INTEGER NULL,"
            + "`perfect_count` INTEGER NULL,"
            + "`good_count` INTEGER NULL,"
            + "`poor_count` INTEGER NULL,"
            + "`score` INTEGER NULL,"
            + "`matching` INTEGER NULL,"
            + "`catch_up` INTEGER NULL,"
            + "`date` DATETIME NULL"
            + ");";


    // -------> Non-static
    private Context _context = null;
    /**
     * Cached writable handle shared by all data methods. openDatbase replaces it whenever it is
     * null or closed, and reset locks on it while deleting the file.
     */
    private SQLiteDatabase _sqliteDatabase = null;

    /**
     * Private, so instances come only from initInstance. The null cursor factory selects the
     * platform's default cursor.
     */
    private DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Used only to label findSleepDailyByDay results. Locale.US keeps the yyyy-MM-dd digits ASCII
     * whatever the device locale is.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Keeps the first context it receives and ignores later ones; reset relies on this field to
     * delete the database file.
     */
    public void setApplicationContext(Context context) {

        if (_context == null) _context = context;
    }

    // return the openable object to do the data load/insert/update/delete work
    public synchronized SQLiteDatabase openDatbase() {

        // Reopening when the cached handle is closed lets normal use continue after closeDatbase
        // or reset. getWritableDatabase is also the point where the helper runs onCreate or
        // onUpgrade when they are needed.
        if (_sqliteDatabase == null || !_sqliteDatabase.isOpen())
            _sqliteDatabase = getWritableDatabase();

        // All callers share this one handle; none of the methods close it after use.
        return _sqliteDatabase;
    }

    // close database
    public synchronized void closeDatbase() {

        // The guard makes a repeated close a no-op. The field keeps the closed handle, and
        // openDatbase detects that through isOpen.
        if (_sqliteDatabase != null && _sqliteDatabase.isOpen()) {
            try {
                _sqliteDatabase.close();
            } catch (Exception err) {
                // A failure to close is reported to Crashlytics and not rethrown, so callers of
                // closeDatbase never see it.
                Crashlytics.logException(err);
            }
        }
    }

    /**
     * Deletes the whole database file. The next openDatbase finds the handle null or closed, and
     * the helper then recreates every table through onCreate.
     */
    public void reset() {

        // When no handle was ever opened there is nothing to close, so the file is deleted
        // directly; a failure on this path is not caught.
        if (_sqliteDatabase == null)
            _context.deleteDatabase(DATABASE_NAME);
        else {

            try {

                // Closing must come before deleteDatabase so the file is not removed under an open
                // connection. Both steps run while holding the handle's monitor, and closeDatbase
                // also takes the helper's own lock.
                synchronized (_sqliteDatabase)
                {
                    closeDatbase();
                    _context.deleteDatabase(DATABASE_NAME);
                }

            } catch (Exception err) {
                // Any failure while closing or deleting is reported and swallowed, so reset
                // returns normally even if the file was not removed.
                Crashlytics.logException(err);
            }
        }
    }

    /**
     * Builds the four base tables and then runs onUpgrade from version 0, so a fresh install ends
     * up with the same measure and training schema as an upgraded file.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDB) {
        sqLiteDB.execSQL(SQL_CREATE_WRISBAND);
        sqLiteDB.execSQL(SQL_CREATE_PROFILE);
        sqLiteDB.execSQL(SQL_CREATE_STEP_DAILY);
        sqLiteDB.execSQL(SQL_CREATE_SLEEP_DAILY);
        onUpgrade(sqLiteDB, 0, DATABASE_VERSION);
    }

    /**
     * Stored versions 0 through 3 all fall through to one block, so any upgrade rebuilds only the
     * measure and training tables and leaves the base tables as they are. Example: a file at
     * version 2 opened with DATABASE_VERSION 4 loses its measure and training rows and gets empty
     * tables. An oldVersion of 4 or more reaches the default branch and throws
     * IllegalStateException.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDB, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 0:
            case 1:
            case 2:
            case 3:
                // recreate the Mitac EKG tables and drop the obsolete ones
                sqLiteDB.execSQL("DROP TABLE IF EXISTS `training`");
                sqLiteDB.execSQL("DROP TABLE IF EXISTS `measure`");
                sqLiteDB.execSQL("DROP TABLE IF EXISTS `mitac_ekg_hrv`");
                sqLiteDB.execSQL("DROP TABLE IF EXISTS `mitac_ekg_cpc`");
                sqLiteDB.execSQL(SQL_MEASURE);
                sqLiteDB.execSQL(SQL_TRAINING);
                // Returning here keeps control from reaching the default branch, which would
                // throw.
                return;
            default:
                throw new IllegalStateException(
                        "onUpgrade() with unknown newVersion" + newVersion);
        }
    }

    /**
     * Delegates to onUpgrade with the same arguments, so only oldVersion values 0 through 3 are
     * handled; any other value throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDB, int oldVersion, int newVersion) {
        onUpgrade(sqLiteDB, oldVersion, newVersion);
    }

    /**
     * the following functions manipulate the profile
     */

    @Nullable
    public Profile findActiveProfile() {

        // Returns the first row with is_active = 1 in whatever order SQLite yields it, mapped by
        // Profile.fromCursor. With several active rows the pick is not specified, and with none,
        // or on a caught exception, the result is null.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            // These are the columns handed to Profile.fromCursor; the cursor it receives carries
            // only these names.
            String[] projection = {
                    "id",
                    "gender",
                    "birthday",
                    "weight",
                    "height",
                    "bmr_type",
                    "unit",
                    "hand",
                    "clock",
                    "uuid",
                    "language",
                    "orientation",
                    "include_Calorie_BMR",
                    "is_active",
            };

            String selection = "is_active = ?";
            // The bound "1" is text, but SQLite applies the INTEGER column's affinity before
            // comparing, so it matches the stored integer 1.
            String[] selectionArgs = {"1"};

            cursor = db.query("profile", projection, selection, selectionArgs, null, null, null);

            // Only the first row is mapped, even if more rows are active.
            if (cursor != null && cursor.moveToFirst()) {
                Profile profile = Profile.fromCursor(cursor);

                return profile;
            }
        } catch (Exception err) {

            // Caught failures are reported to Crashlytics and logged, then control falls through
            // to the final return null.
            Crashlytics.logException(err);
            Log.e(TAG, "find active profile failed!", err);
        } finally {
            // The cursor is closed on every path, including the early return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // insert the profile
    public long insertProfile(Profile profile) {

        // Starts at -1, the value SQLiteDatabase.insert also returns on failure, so callers see -1
        // for null input, a caught exception or a rejected insert alike.
        long rowId = -1;

        if (profile == null) return rowId;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            // The id is written as given. If it equals an existing row's id, the primary-key
            // constraint rejects the insert and -1 comes back instead of a replacement.
            values.put("id", profile.getId());
            // Enum-like fields are stored through getValue(), and a null field becomes SQL NULL.
            // Because gender is declared NOT NULL, a profile without a gender fails to insert.
            values.put("gender", profile.getGender() == null ? null : profile.getGender().getValue());
            // The birthday is stored as epoch milliseconds even though the column is declared
            // DATE; SQLite keeps the number as given.
            values.put("birthday", profile.getBirthday() == null ? null : profile.getBirthday().getTime());
            values.put("weight", profile.getWeight());
            values.put("height", profile.getHeight());
            values.put("bmr_type", profile.getBmrType() == null ? null : profile.getBmrType().getValue());
            values.put("unit", profile.getUnit() == null ? null : profile.getUnit().getValue());
            values.put("hand", profile.getHand() == null ? null : profile.getHand().getValue());
            values.put("clock", profile.getClock() == null ? null : profile.getClock().getValue());
            values.put("uuid", profile.getUuid());
            values.put("language", profile.getLanguage() == null ? null : profile.getLanguage().getValue());
            values.put("orientation", profile.getOrientation() == null ? null : profile.getOrientation().getValue());
            values.put("include_Calorie_BMR", profile.getIncludeCalorieBMR());
            // Every column is put, even when its value is null, so values is never empty.
            values.put("is_active", profile.getIsActive());

            // The second argument only matters when values is empty, which never happens here
            // because every column has been put.
            rowId = db.insert(
                    "profile",
                    "gender,birthday,weight,height,bmr_type,unit,clock,hand,uuid,language,orientation,timeFormat",
                    values);

        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "insert profile failed!", err);
        }

        return rowId;
    }

    // update the profile by its id
    public int updateProfile(Profile profile) {

        // Rewrites every column of the row whose id equals profile.getId() and returns the number
        // of rows changed: 1 on a match, 0 when no row has that id, and -1 when an exception is
        // caught, including the one a null profile causes.
        int count = -1;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            values.put("id", profile.getId());
            values.put("gender", profile.getGender() == null ? null : profile.getGender().getValue());
            values.put("birthday", profile.getBirthday() == null ? null : profile.getBirthday().getTime());
            values.put("weight", profile.getWeight());
            values.put("height", profile.getHeight());
            values.put("bmr_type", profile.getBmrType() == null ? null : profile.getBmrType().getValue());
            values.put("unit", profile.getUnit() == null ? null : profile.getUnit().getValue());
            values.put("hand", profile.getHand() == null ? null : profile.getHand().getValue());
            values.put("clock", profile.getClock() == null ? null : profile.getClock().getValue());
            values.put("uuid", profile.getUuid());
            values.put("language", profile.getLanguage() == null ? null : profile.getLanguage().getValue());
            values.put("orientation", profile.getOrientation() == null ? null : profile.getOrientation().getValue());
            values.put("include_Calorie_BMR", profile.getIncludeCalorieBMR());
            values.put("is_active", profile.getIsActive());

            // Which row to update, based on the ID
            String selection = "id = ?";
            // The id is bound as text; integer affinity on the id column lets "5" match the row
            // with id 5.
            String[] selectionArgs = {String.valueOf(profile.getId())};
            count = db.update(
                    "profile",
                    values,
                    selection,
                    selectionArgs);

        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "update profile failed!", err);
        }

        return count;
    }

    /**
     * the following functions manipulate the wristband
     */

    @Nullable
    public List<Device> findDeviceConnectHistoryList() {

        // Reads every row of the history table in storage order, with no filter or sort, and skips
        // rows for which Device.fromCursor returns null. On an exception the partly built list is
        // dropped and null is returned, so null means failure and an empty list means no rows.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            String[] projection = {
                    "id",
                    "serialNo",
                    "mode",
                    "uuid",
                    "address",
                    "device_type",
                    "display_name",
                    "last_updated",
                    "is_active",
            };


            cursor = db.query("device_connect_history", projection, null, null, null, null, null, null);

            List<Device> deviceList = new ArrayList<Device>();

            // moveToNext starts before the first row, so an empty result skips the loop and
            // returns the empty list.
            while (cursor.moveToNext()) {
                Device device = Device.fromCursor(cursor);
                if (device != null) deviceList.add(device);
            }

            return deviceList;
        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "find device list failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Nullable
    public List<Device> findDeviceList(Date date) {

        // Keeps rows whose last_updated falls on the same local calendar day as date, with one row
        // per uuid. Both sides go through date(ms/1000,'unixepoch','localtime'), so a row updated
        // at 23:50 and a date of 00:10 on the next local day do not match. A null date throws
        // inside the try, which is caught and yields null.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            String[] projection = {
                    "id",
                    "serialNo",
                    "mode",
                    "uuid",
                    "address",
                    "device_type",
                    "display_name",
                    "last_updated",
                    "is_active",
            };

            String selection = "date(last_updated/1000,'unixepoch','localtime')=date(?/1000,'unixepoch','localtime')";
            // The date is bound as its millisecond value in text form; the SQL divides it by 1000
            // exactly as it does the column.
            String[] selectionArgs = {String.valueOf(date.getTime())};

            // distinct plus grouping by uuid yields one row per uuid. For the columns that are not
            // grouped, SQLite takes the values of one row in each group, and this query does not
            // choose which row.
            cursor = db.query(true, "device_connect_history", projection, selection, selectionArgs, "uuid", null, null, null);

            List<Device> deviceList = new ArrayList<Device>();

            while (cursor.moveToNext()) {
                Device device = Device.fromCursor(cursor);
                if (device != null) deviceList.add(device);
            }

            return deviceList;
        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "find device list failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Nullable
    public List<Device> findUniqueDeviceList() {

        // Same one-row-per-uuid grouping as findDeviceList, but over the whole history rather than
        // one day; failures also give null.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            String[] projection = {
                    "id",
                    "serialNo",
                    "mode",
                    "uuid",
                    "address",
                    "device_type",
                    "display_name",
                    "last_updated",
                    "is_active",
            };

            cursor = db.query(true, "device_connect_history", projection, null, null, "uuid", null, null, null);

            List<Device> deviceList = new ArrayList<Device>();

            while (cursor.moveToNext()) {
                Device device = Device.fromCursor(cursor);
                if (device != null) deviceList.add(device);
            }

            return deviceList;
        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "find device list failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // find the latest wrisband which is active
    @Nullable
    public Device findActiveDevice() {

        // Of the rows with is_active = 1, returns the one with the largest last_updated. Because
        // that column is epoch milliseconds, descending numeric order puts the newest first. Null
        // when no row is active or the query fails.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            String[] projection = {
                    "id",
                    "serialNo",
                    "mode",
                    "uuid",
                    "address",
                    "device_type",
                    "display_name",
                    "last_updated",
                    "is_active",
            };

            String selection = "is_active = ?";
            String[] selectionArgs = {"1"};


            cursor = db.query("device_connect_history", projection, selection, selectionArgs, null, null, "last_updated desc ");

            // Only the first, newest row is mapped; older active rows are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                Device device = Device.fromCursor(cursor);

                return device;
            }
        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "find active wristband failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // find the latest active device which is not the phone
    @Nullable
    public Device findLastActiveWristbandDevice() {

        // Same newest-first pick as findActiveDevice, restricted to devices other than the phone
        // type.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            String[] projection = {
                    "id",
                    "serialNo",
                    "mode",
                    "uuid",
                    "address",
                    "device_type",
                    "display_name",
                    "last_updated",
                    "is_active",
            };

            // Rows whose device_type equals DeviceType.PHONE's value are excluded. A row with NULL
            // device_type also drops out, because NULL != x is never true in SQL.
            String selection = "device_type!=? and is_active = ?";
            String[] selectionArgs = {String.valueOf(DeviceType.PHONE.getValue()), "1"};


            cursor = db.query("device_connect_history", projection, selection, selectionArgs, null, null, "last_updated desc ");

            if (cursor != null && cursor.moveToFirst()) {
                Device device = Device.fromCursor(cursor);

                return device;
            }
        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "find active wristband failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // insert the wrisband info to record the history
    public long insertDevice(Device device) {

        // Returns the new row id, or -1 for a null device, a caught exception or a failed insert.
        // getLastUpdated() must be non-null; otherwise the NullPointerException is caught and -1
        // comes back.
        long rowId = -1;

        if (device == null) return rowId;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            // The id is written as given; if it matches an existing row, the primary-key
            // constraint makes insert return -1 instead of replacing that row.
            values.put("id", device.getId());
            values.put("display_name", device.getDisplayName());
            values.put("is_active", device.getIsActive());
            // last_updated is stored as epoch milliseconds, the unit every device query divides by
            // 1000.
            values.put("last_updated", device.getLastUpdated().getTime());
            values.put("mode", device.getMode());
            values.put("device_type", device.getDeviceType());
            values.put("serialNo", device.getSerialNo());
            values.put("uuid", device.getUuid());
            values.put("address", device.getAddress());

            rowId = db.insert(
                    "device_connect_history",
                    "serialNo,mode,uuid,order,display_name",
                    values);

        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "insert wristband failed!", err);
        }

        return rowId;
    }

    // update the wrisband info to record the history
    public int updateDevice(Device device) {

        // Rewrites the row whose id equals device.getId(). It returns 1 on a match, 0 when no row
        // has that id, and -1 when an exception is caught, such as from a null device or a null
        // last-updated date.
        int count = -1;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            values.put("id", device.getId());
            values.put("display_name", device.getDisplayName());
            values.put("is_active", device.getIsActive());
            values.put("last_updated", device.getLastUpdated().getTime());
            values.put("mode", device.getMode());
            values.put("device_type", device.getDeviceType());
            values.put("serialNo", device.getSerialNo());
            values.put("uuid", device.getUuid());
            values.put("address", device.getAddress());

            // Which row to update, based on the ID
            String selection = "id = ?";
            // Since id is the primary key, at most one row can match, so the count is 0 or 1
            // unless an exception occurs.
            String[] selectionArgs = {String.valueOf(device.getId())};

            count = db.update(
                    "device_connect_history",
                    values,
                    selection,
                    selectionArgs);

        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "update wristband failed!", err);
        }

        return count;
    }

    /**
     * the following functions manipulate the step daily
     */

    // find the step daily with the id
    @Nullable
    public StepDaily findStepDaily(long id) {

        // Loads one step row by primary key through StepDaily.fromCursor. is_complete is not in
        // this projection, unlike in findStepDaily(uuid, date). Null when no row has the id or the
        // query fails.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            String[] projection = {
                    "id",
                    "device_type",
                    "step_type",
                    "steps",
                    "hour",
                    "kilometer",
                    "calories",
                    "uuid",
                    "date"
            };

            String selection = "id = ?";
            String[] selectionArgs = {String.valueOf(id)};


            cursor = db.query("step_daily", projection, selection, selectionArgs, null, null, null);

            // The cursor null check also guards rawQuery-free paths; moveToFirst is false when no
            // row has the id.
            if (cursor != null && cursor.moveToFirst()) {
                StepDaily stepDaily = StepDaily.fromCursor(cursor);

                return stepDaily;
            }
        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "find step daily failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // mark the step dailies older than six days as complete
    public int updateStepDailyCompleteStatus() {

        // Sets is_complete = 1 on each not-yet-complete row dated more than six days before today
        // and returns how many rows changed, or -1 if an exception is caught. Rows whose
        // is_complete is NULL are left alone, because NULL != 1 is not true in SQL.
        int count = -1;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();

            values.put("is_complete", 1);

            // The row side turns date into a UTC day, while the argument side turns now into a
            // local day and subtracts six days. Both are yyyy-MM-dd text, so '<' orders them as
            // dates. Example: if the local today is day D, the cutoff is D-6, so a row from D-7 is
            // marked and a row from D-6 is not.
            String selection = "is_complete != 1 and strftime('%Y-%m-%d', date(date/1000, 'unixepoch')) < strftime('%Y-%m-%d',date(?/1000, 'unixepoch','localtime'),'-6 day')";
            // The current time is read on each call, so the cutoff moves forward with every day
            // the method runs.
            Date today = new Date();
            String[] selectionArgs = {String.valueOf(today.getTime())};
            count = db.update(
                    "step_daily",
                    values,
                    selection,
                    selectionArgs);

        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "update step daily by not complete failed!", err);
        }

        return count;
    }

    // find the step daily with the date
    @Nullable
    public StepInfo findStepDailyByDay(Date date) {

        // Sums steps, hour, calories and kilometer over all rows whose local day matches date's
        // local day, regardless of uuid. An aggregate without GROUP BY always yields one row, so
        // the result is non-null even when nothing matches: its sums read as 0 and its time label
        // as null. Exceptions are not caught and reach the caller.
        StepInfo stepInfo = null;

        // The alias d is used in the WHERE clause; SQLite resolves a result-column alias there, so
        // the local-day conversion is written only once.
        String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),"
                + "date(date/1000,'unixepoch','localtime') d "
                + "from step_daily"
                + " where d=date(?/1000,'unixepoch','localtime')";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            String contants[] = new String[]{String.valueOf(date.getTime())};
            cursor = db.rawQuery(sql, contants);

            if (cursor.moveToFirst()) {
                stepInfo = new StepInfo();

                // The sum is read as a double and rounded into a long, so a sum of 1234 becomes
                // 1234L; a NULL sum reads as 0.
                stepInfo.setSteps(Math.round(cursor.getDouble(0)));
                stepInfo.setHour(cursor.getFloat(1));
                stepInfo.setCalories(cursor.getFloat(2));
                stepInfo.setKilometer(cursor.getFloat(3));
                // The label is the local day as yyyy-MM-dd text, or null when no rows matched.
                stepInfo.setTime(cursor.getString(4));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfo;
    }

    // find the step daily with the uuid and the date
    @Nullable
    public StepInfo findStepDailyByDay(String uuid, Date date) {

        // A null uuid falls back to the all-devices sum, so the two overloads agree when no device
        // is chosen.
        if (uuid == null) return findStepDailyByDay(date);

        StepInfo stepInfo = null;

        // Same one-row aggregate as the date-only overload, narrowed to one uuid. A null date
        // throws NullPointerException straight to the caller, since there is no catch.
        String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),"
                + "date(date/1000,'unixepoch','localtime') d "
                + "from step_daily"
                + " where uuid=? and d=date(?/1000,'unixepoch','localtime')";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            // The order of the arguments follows the placeholders: uuid first, then the
            // millisecond date.
            String contants[] = new String[]{uuid, String.valueOf(date.getTime())};
            cursor = db.rawQuery(sql, contants);

            if (cursor.moveToFirst()) {
                stepInfo = new StepInfo();

                stepInfo.setSteps(Math.round(cursor.getDouble(0)));
                stepInfo.setHour(cursor.getFloat(1));
                stepInfo.setCalories(cursor.getFloat(2));
                stepInfo.setKilometer(cursor.getFloat(3));
                stepInfo.setTime(cursor.getString(4));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfo;
    }

    // find the step daily with the uuid in the same hour as the date
    @Nullable
    public StepDaily findStepDaily(String uuid, Date date) {

        // Finds the step row for uuid whose local hour matches date's local hour. Null for null
        // arguments, no match or a caught exception; if several rows share that hour, the first
        // one SQLite returns is used.
        if (uuid == null || date == null) return null;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        StepDaily stepDaily = null;

        try {
            String[] projection = {
                    "id",
                    "device_type",
                    "step_type",
                    "steps",
                    "hour",
                    "kilometer",
                    "calories",
                    "uuid",
                    "date",
                    "is_complete"
            };

            // Both sides are formatted as 'yyyy-MM-dd HH' in local time, so the match ignores
            // minutes and seconds. Example: rows stamped 14:05 and 14:55 both match a date of
            // 14:20 on the same day, while a row at 15:00 does not.
            String selection = "uuid=?"
                    + " and " + "strftime('%Y-%m-%d %H', datetime(date/1000,'unixepoch','localtime'))" + "=strftime('%Y-%m-%d %H', datetime(?/1000,'unixepoch','localtime'))";
            String[] selectionArgs = {uuid, String.valueOf(date.getTime())};
            cursor = db.query("step_daily", projection, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                stepDaily = StepDaily.fromCursor(cursor);
            }
        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "find step daily by today failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepDaily;
    }

    // insert the step daily
    public long insertStepDaily(StepDaily stepDaily) {

        // Writes every field, including id and is_complete. getDate() must be non-null; otherwise
        // the NullPointerException is caught and -1 returned. A null id lets SQLite's INTEGER
        // PRIMARY KEY assign the next row id.
        long rowId = -1;

        if (stepDaily == null) return rowId;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            values.put("id", stepDaily.getId());
            values.put("device_type", stepDaily.getDeviceType());
            values.put("step_type", stepDaily.getStepType());
            values.put("steps", stepDaily.getSteps());
            values.put("hour", stepDaily.getHour());
            values.put("calories", stepDaily.getCalories());
            values.put("kilometer", stepDaily.getKilometer());
            values.put("uuid", stepDaily.getUuid());
            // date is stored as epoch milliseconds; every step query divides it by 1000 before
            // converting, so a value stored in seconds would land in the first weeks after the
            // epoch.
            values.put("date", stepDaily.getDate().getTime());
            values.put("is_complete", stepDaily.getIsComplete());

            rowId = db.insert(
                    "step_daily",
                    "calories,kilometer",
                    values);

        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "insert step daily failed!", err);
        }

        return rowId;
    }

    // update the step_daily by step id
    public int updateStepDaily(StepDaily stepDaily) {

        // Returns -1 without touching the database when the row or its id is null. Otherwise it
        // returns 1 when the id matches a row, 0 when it does not, and -1 on a caught exception,
        // such as a null date.
        int count = -1;

        if (stepDaily == null || stepDaily.getId() == null) return count;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            values.put("id", stepDaily.getId());
            values.put("device_type", stepDaily.getDeviceType());
            values.put("step_type", stepDaily.getStepType());
            values.put("steps", stepDaily.getSteps());
            values.put("hour", stepDaily.getHour());
            values.put("calories", stepDaily.getCalories());
            values.put("kilometer", stepDaily.getKilometer());
            values.put("uuid", stepDaily.getUuid());
            values.put("date", stepDaily.getDate().getTime());
            values.put("is_complete", stepDaily.getIsComplete());

            // Which row to update, based on the ID
            String selection = "id = ?";
            String[] selectionArgs = {String.valueOf(stepDaily.getId())};

            count = db.update(
                    "step_daily",
                    values,
                    selection,
                    selectionArgs);

        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "update step daily failed!", err);
        }

        return count;
    }

    /**
     * the following functions manipulate the sleep daily
     */

    // find the sleep daily with the id
    @Nullable
    public SleepDaily findSleepDaily(long id) {

        // Loads one sleep row by id through SleepDaily.fromCursor, with the three duration columns
        // and is_complete included. Null when the row is absent or on a caught exception.
        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            String[] projection = {
                    "id",
                    "sleep_efficiency",
                    "sleep_hours",
                    "turns",
                    "quality_sleep_hours",
                    "uuid",

                    "in_bed_duration",
                    "time_to_fall_in_sleep",
                    "total_waken_duration",

                    "date",
                    "is_complete"
            };

            String selection = "id = ?";
            String[] selectionArgs = {String.valueOf(id)};


            cursor = db.query("sleep_daily", projection, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                SleepDaily sleepDaily = SleepDaily.fromCursor(cursor);

                return sleepDaily;
            }
        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "find sleep daily by id failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // find the sleep daily with the uuid in the same hour as the date
    @Nullable
    public SleepDaily findSleepDaily(String uuid, Date date) {

        // Matches the sleep row for uuid within the same local hour as date, using the same
        // 'yyyy-MM-dd HH' comparison as the step lookup. Null for null arguments, no match or a
        // caught exception.
        if (uuid == null || date == null) return null;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        SleepDaily sleepDaily = null;

        try {
            String[] projection = {
                    "id",
                    "sleep_efficiency",
                    "sleep_hours",
                    "turns",
                    "quality_sleep_hours",
                    "uuid",

                    "in_bed_duration",
                    "time_to_fall_in_sleep",
                    "total_waken_duration",

                    "date",
                    "is_complete"
            };

            String selection = "uuid=?"
                    + " and " + "strftime('%Y-%m-%d %H', datetime(date/1000,'unixepoch','localtime'))" + "=strftime('%Y-%m-%d %H', datetime(?/1000,'unixepoch','localtime'))";


            String[] selectionArgs = {uuid, String.valueOf(date.getTime())};
            cursor = db.query("sleep_daily", projection, selection, selectionArgs, null, null, null);

            // Only the first matching row is mapped when several fall within the same hour.
            if (cursor.moveToFirst()) {
                sleepDaily = SleepDaily.fromCursor(cursor);
            }
        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "find step daily by date failed!", err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sleepDaily;
    }

    // find the sleep daily with the uuid and the date
    @Nullable
    public SleepInfo findSleepDailyByDay(String uuid, Date date) {

        // Builds one SleepInfo from aggregates over the uuid's sleep rows in a window derived from
        // date. The label comes from date in yyyy-MM-dd form, not from the data. Exceptions other
        // than the null-date case reach the caller.
        SleepInfo sleepInfo = null;

        // A null date returns null before the database is opened.
        if (date == null) return sleepInfo;

        String sql = "select "
                + "avg(sleep_efficiency),"
                + "sum(turns),"
                + "sum(sleep_hours),"
                + "sum(quality_sleep_hours) "
                + "from sleep_daily"
                + " where uuid=? and "
                + "datetime(date/1000, 'unixepoch','localtime') between datetime(?/1000,'start of day','-5 hour','localtime') and date(?/1000,'unixepoch','localtime')";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            String contants[] = new String[]{uuid, String.valueOf(date.getTime()) };
            cursor = db.rawQuery(sql, contants);

            if (cursor.moveToFirst()) {
                sleepInfo = new SleepInfo();
                // Cursor position 0 is the averaged sleep_efficiency, which this code stores
                // through setQualitySleep; position 3 is the summed quality_sleep_hours. Every
                // sleep report method uses the same mapping.
                sleepInfo.setQualitySleep(cursor.getFloat(0));
                sleepInfo.setTurns(cursor.getInt(1));
                sleepInfo.setSleepHour(cursor.getFloat(2));
                sleepInfo.setQualitySleepHour(cursor.getFloat(3));
                // The label is formatted from the requested date, so it is set even if no rows
                // contributed.
                sleepInfo.setTime(simpleDateFormat.format(date));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sleepInfo;
    }

    // insert the sleep daily
    public long insertSleepDaily(SleepDaily sleepDaily) {

        // Same shape as insertStepDaily: id and date are written as given, with date as epoch
        // milliseconds, and -1 is returned for null input, a caught exception or a failed insert.
        // The nullColumnHack name comes from SleepDaily.COLUMN_NAME_NULLABLE.
        long rowId = -1;

        if (sleepDaily == null) return rowId;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            values.put("id", sleepDaily.getId());
            values.put("sleep_efficiency", sleepDaily.getSleepEfficiency());
            values.put("sleep_hours", sleepDaily.getSleepHours());
            values.put("turns", sleepDaily.getTurns());
            values.put("quality_sleep_hours", sleepDaily.getQualitySleepHours());
            values.put("total_waken_duration", sleepDaily.getTotalWakenDuration());
            values.put("time_to_fall_in_sleep", sleepDaily.getTimeToFallInSleep());
            values.put("in_bed_duration", sleepDaily.getInbedDuration());

            values.put("uuid", sleepDaily.getUuid());
            values.put("date", sleepDaily.getDate().getTime());
            values.put("is_complete", sleepDaily.getIsComplete());

            rowId = db.insert(
                    "sleep_daily",
                    SleepDaily.COLUMN_NAME_NULLABLE,
                    values);

        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "insert sleep daily failed!", err);
        }

        return rowId;
    }

    // update the sleep_daily by sleep id
    public int updateSleepDaily(SleepDaily sleepDaily) {

        // Returns -1 for a null row or a null id without querying. Otherwise it returns the number
        // of rows whose id matched (0 or 1), or -1 if an exception such as a null date is caught.
        int count = -1;

        if (sleepDaily == null || sleepDaily.getId() == null) return count;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            values.put("id", sleepDaily.getId());
            values.put("sleep_efficiency", sleepDaily.getSleepEfficiency());
            values.put("sleep_hours", sleepDaily.getSleepHours());
            values.put("turns", sleepDaily.getTurns());
            values.put("quality_sleep_hours", sleepDaily.getQualitySleepHours());
            values.put("total_waken_duration", sleepDaily.getTotalWakenDuration());
            values.put("time_to_fall_in_sleep", sleepDaily.getTimeToFallInSleep());
            values.put("in_bed_duration", sleepDaily.getInbedDuration());

            values.put("uuid", sleepDaily.getUuid());
            values.put("date", sleepDaily.getDate().getTime());
            values.put("is_complete", sleepDaily.getIsComplete());

            // Which row to update, based on the ID
            String selection = "id = ?";
            String[] selectionArgs = {String.valueOf(sleepDaily.getId())};

            count = db.update(
                    "sleep_daily",
                    values,
                    selection,
                    selectionArgs);

        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "update sleep daily failed!", err);
        }

        return count;
    }

    @Nullable
    public List<StepInfo> findStepReport(ReportType reportType, String uuid) {

        // Dispatches by comparing reportType.getValue() integers rather than enum identity. A type
        // that matches none of the five branches leaves the result null, and a null reportType
        // throws NullPointerException.
        List<StepInfo> stepInfoList = null;

        if (ReportType.TYPE_DAY.getValue() == reportType.getValue()) {

            stepInfoList = findStepDailyData(uuid);
        } else if (ReportType.TYPE_WEEKLY.getValue() == reportType.getValue()) {

            stepInfoList = findStepWeeklyData(uuid);
        } else if (ReportType.TYPE_MONTHLY.getValue() == reportType.getValue()) {

            stepInfoList = findStepMonthlyData(uuid);
        } else if (ReportType.TYPE_QUARTER.getValue() == reportType.getValue()) {

            stepInfoList = findStepQuartorData(uuid);
        } else if (ReportType.TYPE_SUMMARY.getValue() == reportType.getValue()) {

            stepInfoList = findStepSummaryData(uuid);
        }

        return stepInfoList;
    }

    @Nullable
    public List<StepInfo> findStepDailyData(String uuid) {

        // Returns each raw step row for uuid, without aggregation, labelled with its local
        // 'yyyy-MM-dd HH:MM:SS' time. Because that text sorts the same way as time, ordering by d
        // is chronological. Exceptions are caught and turn into null, so null signals failure
        // while an empty list means no rows for that uuid.
        List<StepInfo> stepInfoList = null;

        String sql = "select steps,hour,calories,kilometer,"
                + "datetime(date/1000,'unixepoch','localtime') as d"
                + " from step_daily"
                + " where uuid=?"
                + " order by d";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            String contants[] = new String[]{uuid};
            cursor = db.rawQuery(sql, contants);

            stepInfoList = new ArrayList<>();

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
        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "find step info for report type failed!", err);
            // Resetting to null discards any rows already added, so a caller never receives a
            // partial list.
            stepInfoList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfoList;
    }

    public List<StepInfo> findStepWeeklyData(String uuid) {

        // Groups the uuid's rows by local calendar day and sums each group, oldest day first, with
        // each StepInfo's time set to the yyyy-MM-dd day. Unlike findStepDailyData, exceptions are
        // not caught and propagate to the caller.
        List<StepInfo> stepInfoList = null;

        String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),"
                + "date(date/1000,'unixepoch','localtime') d "
                + "from step_daily"
                + " where uuid=? "
                + "group by d "
                + "order by d";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            String contants[] = new String[]{uuid};
            cursor = db.rawQuery(sql, contants);

            stepInfoList = new ArrayList<>();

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
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfoList;
    }

    public List<StepInfo> findStepMonthlyData(String uuid) {

        // Same per-local-day grouping and ordering as findStepWeeklyData. The list holds one entry
        // per day that has rows, so days without data are absent rather than zero.
        List<StepInfo> stepInfoList = null;

        String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),"
                + "date(date/1000,'unixepoch','localtime') d "
                + "from step_daily"
                + " where uuid=? "
                + "group by d order by d";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            String contants[] = new String[]{uuid};
            cursor = db.rawQuery(sql, contants);

            stepInfoList = new ArrayList<>();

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
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfoList;
    }

    public List<StepInfo> findStepQuartorData(String uuid) {

        List<StepInfo> stepInfoList = null;

        // Groups by strftime('%Y-%W'): the year plus a zero-padded, Monday-based week of the year,
        // with days before the first Monday in week 00. Example: rows on a Sunday and the
        // following Monday fall into different groups, ending in -05 and -06. A week that spans
        // the new year is split into two groups.
        String sql = "select sum(steps),sum(hour),sum(calories),sum(kilometer),"
                + "strftime('%Y-%W', date(date/1000, 'unixepoch','localtime')) d "
                + "from step_daily"
                + " where uuid=? "
                + "group by d order by d";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            String contants[] = new String[]{uuid};
            cursor = db.rawQuery(sql, contants);

            stepInfoList = new ArrayList<>();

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
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfoList;
    }



    public List<StepInfo> findStepSummaryData(String uuid) {

        // Totals every step row for uuid into a single StepInfo. The aggregate always yields one
        // row, so the list has exactly one entry, with zeros when the uuid has no rows, and its
        // time is left unset.
        List<StepInfo> stepInfoList = null;

        String sql = "select sum(steps) sum_steps"
                + ", sum(hour) sum_hours"
                + ", sum(calories) sum_calories"
                + ", sum(kilometer) sum_kilometers"
                + " from step_daily"
                + " where uuid=?";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            String contants[] = new String[]{uuid};
            cursor = db.rawQuery(sql, contants);

            stepInfoList = new ArrayList<>();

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
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfoList;
    }

    @Nullable
    public List<SleepInfo> findSleepReport(ReportType reportType, String uuid) {

        // Same integer-value dispatch as findStepReport; an unmatched type gives null and a null
        // reportType throws.
        List<SleepInfo> sleepInfoList = null;

        if (ReportType.TYPE_DAY.getValue() == reportType.getValue()) {

            sleepInfoList = findSleepDailyData(uuid);
        } else if (ReportType.TYPE_WEEKLY.getValue() == reportType.getValue()) {

            sleepInfoList = findSleepWeeklyData(uuid);
        } else if (ReportType.TYPE_MONTHLY.getValue() == reportType.getValue()) {

            sleepInfoList = findSleepMonthlyData(uuid);
        } else if (ReportType.TYPE_QUARTER.getValue() == reportType.getValue()) {

            sleepInfoList = findSleepQuartorData(uuid);
        } else if (ReportType.TYPE_SUMMARY.getValue() == reportType.getValue()) {

            sleepInfoList = findSleepSummaryData(uuid);
        }

        return sleepInfoList;
    }

    @Nullable
    public List<SleepInfo> findSleepDailyData(String uuid) {

        // Returns each raw sleep row for uuid with its local datetime label, oldest first; a
        // caught exception yields null.
        List<SleepInfo> sleepInfoList = null;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            // The column order here fixes the cursor indexes read below: 0 efficiency, 1 turns, 2
            // sleep_hours, 3 quality_sleep_hours, 4 to 6 the durations and 7 the label.
            String sql = "select sleep_efficiency,turns,sleep_hours,quality_sleep_hours,"
                    + "time_to_fall_in_sleep,in_bed_duration,total_waken_duration,"
                    + "datetime(date/1000,'unixepoch','localtime') d "
                    + "from sleep_daily"
                    + " where uuid=?"
                    + " order by d";

            cursor = db.rawQuery(sql, new String[]{uuid});

            sleepInfoList = new ArrayList<>();

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    SleepInfo sleepInfo = new SleepInfo();
                    sleepInfo.setQualitySleep(cursor.getFloat(0));
                    sleepInfo.setTurns(cursor.getInt(1));
                    sleepInfo.setSleepHour(cursor.getFloat(2));
                    sleepInfo.setQualitySleepHour(cursor.getFloat(3));

                    sleepInfo.setTimeToFallInSleep(cursor.getFloat(4));
                    sleepInfo.setInbedDuration(cursor.getFloat(5));
                    sleepInfo.setTotalWakenDuration(cursor.getFloat(6));

                    sleepInfo.setTime(cursor.getString(7));

                    sleepInfoList.add(sleepInfo);
                }
            }
        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "get sleep info for report type failed!", err);
            sleepInfoList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sleepInfoList;
    }

    public List<SleepInfo> findSleepWeeklyData(String uuid) {

        // For each local day, efficiency is averaged while turns, hours and durations are summed,
        // with days in ascending order; exceptions propagate.
        List<SleepInfo> sleepInfoList = null;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            // Example: two rows on one day with efficiency 80 and 90 and sleep_hours 3 and 4 give
            // 85 and 7.
            String sql = "select "
                    + "avg(sleep_efficiency)"
                    + ",sum(turns)"
                    + ",sum(sleep_hours)"
                    + ",sum(quality_sleep_hours)"

                    + ",sum(time_to_fall_in_sleep)"
                    + ", sum(in_bed_duration)"
                    + ", sum(total_waken_duration)"

                    + ",date(date/1000,'unixepoch','localtime') d "
                    + "from sleep_daily"
                    + " where uuid=? "
                    + "group by d order by d";

            cursor = db.rawQuery(sql, new String[]{uuid});

            sleepInfoList = new ArrayList<>();

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    SleepInfo sleepInfo = new SleepInfo();
                    sleepInfo.setQualitySleep(cursor.getFloat(0));
                    sleepInfo.setTurns(cursor.getInt(1));
                    sleepInfo.setSleepHour(cursor.getFloat(2));
                    sleepInfo.setQualitySleepHour(cursor.getFloat(3));

                    sleepInfo.setTimeToFallInSleep(cursor.getFloat(4));
                    sleepInfo.setInbedDuration(cursor.getFloat(5));
                    sleepInfo.setTotalWakenDuration(cursor.getFloat(6));

                    sleepInfo.setTime(cursor.getString(7));

                    sleepInfoList.add(sleepInfo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sleepInfoList;
    }

    public List<SleepInfo> findSleepMonthlyData(String uuid) {

        // Same per-local-day grouping and ordering as findSleepWeeklyData, with one entry per day
        // that has rows.
        List<SleepInfo> sleepInfoList = null;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            String sql = "select "
                    + "avg(sleep_efficiency)"
                    + ",sum(turns)"
                    + ",sum(sleep_hours)"
                    + ",sum(quality_sleep_hours)"

                    + ",sum(time_to_fall_in_sleep)"
                    + ", sum(in_bed_duration)"
                    + ", sum(total_waken_duration)"

                    + ",date(date/1000,'unixepoch','localtime') d "
                    + "from sleep_daily"
                    + " where uuid=? "
                    + "group by d order by d";

            cursor = db.rawQuery(sql, new String[]{uuid});

            sleepInfoList = new ArrayList<>();

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    SleepInfo sleepInfo = new SleepInfo();
                    sleepInfo.setQualitySleep(cursor.getFloat(0));
                    sleepInfo.setTurns(cursor.getInt(1));
                    sleepInfo.setSleepHour(cursor.getFloat(2));
                    sleepInfo.setQualitySleepHour(cursor.getFloat(3));

                    sleepInfo.setTimeToFallInSleep(cursor.getFloat(4));
                    sleepInfo.setInbedDuration(cursor.getFloat(5));
                    sleepInfo.setTotalWakenDuration(cursor.getFloat(6));

                    sleepInfo.setTime(cursor.getString(7));

                    sleepInfoList.add(sleepInfo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sleepInfoList;
    }

    public List<SleepInfo> findSleepQuartorData(String uuid) {

        // Groups the same aggregates by the '%Y-%W' year and week of the local date, Monday-based
        // as in findStepQuartorData.
        List<SleepInfo> sleepInfoList = null;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            String sql = "select "
                    + "avg(sleep_efficiency)"
                    + ",sum(turns)"
                    + ",sum(sleep_hours)"
                    + ",sum(quality_sleep_hours)"

                    + ",sum(time_to_fall_in_sleep)"
                    + ", sum(in_bed_duration)"
                    + ", sum(total_waken_duration)"

                    + ",strftime('%Y-%W', date(date/1000, 'unixepoch','localtime')) d "
                    + "from sleep_daily"
                    + " where uuid=? "
                    + "group by d order by d";

            cursor = db.rawQuery(sql, new String[]{uuid});

            sleepInfoList = new ArrayList<>();

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    SleepInfo sleepInfo = new SleepInfo();
                    sleepInfo.setQualitySleep(cursor.getFloat(0));
                    sleepInfo.setTurns(cursor.getInt(1));
                    sleepInfo.setSleepHour(cursor.getFloat(2));
                    sleepInfo.setQualitySleepHour(cursor.getFloat(3));

                    sleepInfo.setTimeToFallInSleep(cursor.getFloat(4));
                    sleepInfo.setInbedDuration(cursor.getFloat(5));
                    sleepInfo.setTotalWakenDuration(cursor.getFloat(6));

                    sleepInfo.setTime(cursor.getString(7));

                    sleepInfoList.add(sleepInfo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sleepInfoList;
    }

    // find all sum sleep information

    public List<SleepInfo> findSleepSummaryData(String uuid) {

        // One aggregate row over all sleep rows for uuid, so the list always holds one SleepInfo,
        // with zeros if the uuid has none and no time label.
        List<SleepInfo> sleepInfoList = null;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {
            // This query puts sum(sleep_hours) at index 1 and sum(turns) at index 2, the reverse
            // of the other sleep queries, and the reads below follow that order; the two must
            // change together.
            String sql = "select "
                    + "avg(sleep_efficiency)"
                    + ", sum(sleep_hours)"
                    + ", sum(turns)"
                    + ", sum(quality_sleep_hours)"
                    + ", sum(time_to_fall_in_sleep)"
                    + ", sum(in_bed_duration)"
                    + ", sum(total_waken_duration)"

                    + " from sleep_daily"
                    + " where uuid=?";

            cursor = db.rawQuery(sql, new String[]{uuid});

            sleepInfoList = new ArrayList<>();

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    SleepInfo sleepInfo = new SleepInfo();
                    sleepInfo.setQualitySleep(cursor.getFloat(0));
                    sleepInfo.setSleepHour(cursor.getFloat(1));
                    sleepInfo.setTurns(cursor.getInt(2));
                    sleepInfo.setQualitySleepHour(cursor.getFloat(3));

                    sleepInfo.setTimeToFallInSleep(cursor.getFloat(4));
                    sleepInfo.setInbedDuration(cursor.getFloat(5));
                    sleepInfo.setTotalWakenDuration(cursor.getFloat(6));

                    sleepInfoList.add(sleepInfo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sleepInfoList;
    }

    /*
     * Find the MITAC EKG HRV
     */

    // Delete the mitac ekg measurement
    public long deleteMitacHRV(int id) {

        // Deletes the measure row with this id and returns how many rows were deleted, 0 or 1.
        // Unlike the insert methods, it catches no exceptions.
        SQLiteDatabase db = openDatbase();

        return db.delete(MITAC_EKG_MEASURE_TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    // insert the mitac ekg measurement
    public long insertMitacHRV(MitacHRVEKG mitacHRVEKG) {

        // Adds a measure row with an id assigned by SQLite and returns the new row id, or -1 on
        // null input, a caught exception or a failed insert.
        long rowId = -1;

        if (mitacHRVEKG == null) return rowId;

        SQLiteDatabase db = openDatbase();

        try {
            ContentValues values = new ContentValues();
            values.put("uuid", mitacHRVEKG.getUuid());
            values.put("ans_age", mitacHRVEKG.getAnsAge());
            values.put("heart_rate", mitacHRVEKG.getHeartRate());
            values.put("energy", mitacHRVEKG.getEnergy());
            values.put("balance", mitacHRVEKG.getBalance());
            values.put("stress", mitacHRVEKG.getStress());
            values.put("rr_interval", mitacHRVEKG.getFinalRRInterval());
            values.put("qi", mitacHRVEKG.getQi());
            // The stored date is the insert time, not any time held by the object, so a
            // measurement saved later sorts as newer by date.
            values.put("date", System.currentTimeMillis());

            rowId = db.insert(
                    MITAC_EKG_MEASURE_TABLE,
                    null,
                    values);
        } catch (Exception err) {

            Crashlytics.logException(err);
            Log.e(TAG, "insert measure table failed!", err);
        }

        return rowId;
    }

    @Nullable
    public MitacHRVEKG findLastMitacHRV() {

        // Passing null searches across all uuids.
        return findLastMitacHRV(null);
    }

    // find the mitac ekg measurement with the highest id
    @Nullable
    public MitacHRVEKG findLastMitacHRV(String uuid) {

        // Selects the matching measure rows in ascending id order and reads the last one, which
        // has the highest id. A null uuid removes the filter. Null when no row matches; exceptions
        // reach the caller.
        String whereClause = " where uuid=?";
        String[]whereArgs = new String[]{uuid};

        // With no placeholder left in the clause, rawQuery must get no arguments, so whereArgs is
        // cleared together with the clause.
        if (uuid == null) {
            whereClause = "";
            whereArgs = null;
        }

        String sql = "select * from " + MITAC_EKG_MEASURE_TABLE + whereClause + " order by id asc";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        MitacHRVEKG mitacHRVEKG = null;

        try {

            cursor = db.rawQuery(sql, whereArgs);

            if (cursor != null && cursor.moveToLast()) {

                mitacHRVEKG = new MitacHRVEKG();
                // getColumnIndex returns -1 for an unknown name, while getColumnIndexOrThrow
                // throws. With select * both find every column of the measure table.
                mitacHRVEKG.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mitacHRVEKG.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                mitacHRVEKG.setAnsAge(cursor.getInt(cursor.getColumnIndexOrThrow("ans_age")));
                mitacHRVEKG.setHeartRate(cursor.getInt(cursor.getColumnIndex("heart_rate")));
                mitacHRVEKG.setEnergy(cursor.getInt(cursor.getColumnIndex("energy")));
                mitacHRVEKG.setBalance(cursor.getInt(cursor.getColumnIndexOrThrow("balance")));
                mitacHRVEKG.setStress(cursor.getInt(cursor.getColumnIndexOrThrow("stress")));
                mitacHRVEKG.setFinalRRInterval(cursor.getString(cursor.getColumnIndexOrThrow("rr_interval")));
                mitacHRVEKG.setQi(cursor.getInt(cursor.getColumnIndexOrThrow("qi")));
                // date holds epoch milliseconds, so it converts directly into a java.util.Date.
                mitacHRVEKG.setMeasureDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return mitacHRVEKG;
    }

    // Find the latest measurement from the mitac measure table
    @Nullable
    public MitacHRVEKG findLatestMitacHRV() {

        // Takes the first row by descending date over all uuids, which is the most recently stored
        // measurement; null when the table is empty, and exceptions propagate.
        String sql = "select * from " + MITAC_EKG_MEASURE_TABLE + " order by date desc";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        MitacHRVEKG mitacHRVEKG = null;

        try {

            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToNext()) {

                mitacHRVEKG = new MitacHRVEKG();
                mitacHRVEKG.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mitacHRVEKG.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                mitacHRVEKG.setAnsAge(cursor.getInt(cursor.getColumnIndexOrThrow("ans_age")));
                mitacHRVEKG.setHeartRate(cursor.getInt(cursor.getColumnIndex("heart_rate")));
                mitacHRVEKG.setEnergy(cursor.getInt(cursor.getColumnIndex("energy")));
                mitacHRVEKG.setBalance(cursor.getInt(cursor.getColumnIndexOrThrow("balance")));
                mitacHRVEKG.setStress(cursor.getInt(cursor.getColumnIndexOrThrow("stress")));
                mitacHRVEKG.setFinalRRInterval(cursor.getString(cursor.getColumnIndexOrThrow("rr_interval")));
                mitacHRVEKG.setQi(cursor.getInt(cursor.getColumnIndexOrThrow("qi")));
                mitacHRVEKG.setMeasureDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return mitacHRVEKG;
    }

    // Find the latest training from the mitac training table
    @Nullable
    public MitacCPCEKG findLatestMitacCPC() {

        // Same newest-by-date read over the training table, filling every training column; null
        // when the table is empty, and exceptions propagate.
        String sql = "select * from " + MITAC_EKG_TRAINING_TABLE + " order by date desc";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        MitacCPCEKG mitacCPCEKG = null;

        try {

            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToNext()) {

                mitacCPCEKG = new MitacCPCEKG();
                mitacCPCEKG.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mitacCPCEKG.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                mitacCPCEKG.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));

                mitacCPCEKG.setAnsAge(cursor.getInt(cursor.getColumnIndexOrThrow("ans_age")));
                mitacCPCEKG.setHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("heart_rate")));
                mitacCPCEKG.setEnergy(cursor.getInt(cursor.getColumnIndexOrThrow("energy")));
                mitacCPCEKG.setBalance(cursor.getInt(cursor.getColumnIndexOrThrow("balance")));
                mitacCPCEKG.setStress(cursor.getInt(cursor.getColumnIndexOrThrow("stress")));

                mitacCPCEKG.setPerfectCount(cursor.getInt(cursor.getColumnIndexOrThrow("perfect_count")));
                mitacCPCEKG.setGoodCount(cursor.getInt(cursor.getColumnIndexOrThrow("good_count")));
                mitacCPCEKG.setPoorCount(cursor.getInt(cursor.getColumnIndexOrThrow("poor_count")));
                mitacCPCEKG.setScore(cursor.getInt(cursor.getColumnIndexOrThrow("score")));
                mitacCPCEKG.setMatching(cursor.getInt(cursor.getColumnIndexOrThrow("matching")));
                mitacCPCEKG.setCatchUp(cursor.getInt(cursor.getColumnIndexOrThrow("catch_up")));

                mitacCPCEKG.setTrainingDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return mitacCPCEKG;
    }

    @Nullable
    public MitacHRVEKG findPreMitacHRV(int measureID) {

        // A null uuid searches across all uuids.
        return findPreMitacHRV(null, measureID);
    }

    // Find the previous MITAC EKG HRV from the measure table
    @Nullable
    public MitacHRVEKG findPreMitacHRV(String uuid, int measureID) {

        // Finds the measure row just before measureID by taking all rows with a smaller id in
        // ascending order and reading the last. Example: with ids 3, 5 and 9, measureID 9 gives
        // the row with id 5 and measureID 3 gives null. A non-null uuid also limits the search to
        // that uuid.
        String whereClause = " where uuid=? and id<?";
        String[]whereArgs = new String[]{uuid, String.valueOf(measureID)};

        if (uuid == null) {
            whereClause = " where id<?";
            // Without a uuid, only the id placeholder remains, so the argument array shrinks to
            // match it.
            whereArgs = new String[]{String.valueOf(measureID)};
        }

        String sql = "select * from " + MITAC_EKG_MEASURE_TABLE + whereClause + " order by id asc";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        MitacHRVEKG mitacHRVEKG = null;

        try {

            cursor = db.rawQuery(sql, whereArgs);

            if (cursor != null && cursor.moveToLast()) {

                mitacHRVEKG = new MitacHRVEKG();
                mitacHRVEKG.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mitacHRVEKG.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                mitacHRVEKG.setAnsAge(cursor.getInt(cursor.getColumnIndexOrThrow("ans_age")));
                mitacHRVEKG.setHeartRate(cursor.getInt(cursor.getColumnIndex("heart_rate")));
                mitacHRVEKG.setEnergy(cursor.getInt(cursor.getColumnIndex("energy")));
                mitacHRVEKG.setBalance(cursor.getInt(cursor.getColumnIndexOrThrow("balance")));
                mitacHRVEKG.setStress(cursor.getInt(cursor.getColumnIndexOrThrow("stress")));
                mitacHRVEKG.setFinalRRInterval(cursor.getString(cursor.getColumnIndexOrThrow("rr_interval")));
                mitacHRVEKG.setQi(cursor.getInt(cursor.getColumnIndexOrThrow("qi")));
                mitacHRVEKG.setMeasureDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return mitacHRVEKG;
    }

    public List<MitacHRVEKG> findAllMitacHRV() {

        // A null uuid returns measurements for all uuids.
        return findAllMitacHRV(null);
    }

    // Find all MITAC EKG HRV from the measure table
    public List<MitacHRVEKG> findAllMitacHRV(String uuid) {

        // Returns all measure rows for uuid, or all rows when uuid is null, newest date first. An
        // empty table gives an empty list, and exceptions propagate.
        String whereClause = " where uuid=?";
        String[]whereArgs = new String[]{uuid};

        if (uuid == null) {
            whereClause = "";
            whereArgs = null;
        }

        // The explicit column list must include every name read below, since getColumnIndexOrThrow
        // throws for a missing one; a new field has to be added in both places.
        String sql = "select id, uuid, ans_age, heart_rate, energy, balance, stress, rr_interval, qi, date from " + MITAC_EKG_MEASURE_TABLE + whereClause + " order by date desc";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<MitacHRVEKG> mitacHRVEKGList = null;



        try {

            cursor = db.rawQuery(sql, whereArgs);

            mitacHRVEKGList = new ArrayList<>();

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    MitacHRVEKG mitacHRVEKG = new MitacHRVEKG();
                    mitacHRVEKG.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    mitacHRVEKG.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                    mitacHRVEKG.setAnsAge(cursor.getInt(cursor.getColumnIndexOrThrow("ans_age")));
                    mitacHRVEKG.setHeartRate(cursor.getInt(cursor.getColumnIndex("heart_rate")));
                    mitacHRVEKG.setEnergy(cursor.getInt(cursor.getColumnIndex("energy")));
                    mitacHRVEKG.setBalance(cursor.getInt(cursor.getColumnIndexOrThrow("balance")));
                    mitacHRVEKG.setStress(cursor.getInt(cursor.getColumnIndexOrThrow("stress")));
                    mitacHRVEKG.setFinalRRInterval(cursor.getString(cursor.getColumnIndexOrThrow("rr_interval")));
                    mitacHRVEKG.setQi(cursor.getInt(cursor.getColumnIndexOrThrow("qi")));
                    mitacHRVEKG.setMeasureDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));

                    mitacHRVEKGList.add(mitacHRVEKG);
                }
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return mitacHRVEKGList;
    }

    /*
     * Find the MITAC EKG CPC
     */

    // Delete the mitac ekg training
    public long deleteMitacCPC(int id) {

        // Deletes the training row with this id and returns the count removed, 0 or 1; exceptions
        // are not caught.
        SQLiteDatabase db = openDatbase();

        return db.delete(MITAC_EKG_TRAINING_TABLE, "id=?", new String[]{String.valueOf(id)});
    }


    // insert the mitac ekg training
    public long insertMitacCPC(MitacCPCEKG mitacCPCEKG) {

        // Adds a training row stamped with the current time, with the id assigned by SQLite.
        // Returns the row id, or -1 on null input, a caught exception or a failed insert.
        long rowId = -1;

        if (mitacCPCEKG == null) return rowId;

        SQLiteDatabase db = openDatbase();

        try {

            ContentValues values = new ContentValues();
            values.put("uuid", mitacCPCEKG.getUuid());
            values.put("level", mitacCPCEKG.getLevel());
            values.put("ans_age", mitacCPCEKG.getAnsAge());
            values.put("heart_rate", mitacCPCEKG.getHeartRate());
            values.put("energy", mitacCPCEKG.getEnergy());
            values.put("balance", mitacCPCEKG.getBalance());
            values.put("stress", mitacCPCEKG.getStress());
            values.put("perfect_count", mitacCPCEKG.getPerfectCount());
            values.put("good_count", mitacCPCEKG.getGoodCount());
            values.put("poor_count", mitacCPCEKG.getPoorCount());
            values.put("score", mitacCPCEKG.getScore());
            values.put("matching", mitacCPCEKG.getMatching());
            values.put("catch_up", mitacCPCEKG.getCatchUp());
            values.put("date", System.currentTimeMillis());

            rowId = db.insert(
                    MITAC_EKG_TRAINING_TABLE,
                    null,
                    values);
        } catch (Exception err) {
            Crashlytics.logException(err);
            Log.e(TAG, "insert training table failed!", err);
        }

        return rowId;
    }

    public List<MitacCPCEKG> findAllMitacCPC() {

        // A null uuid returns training rows for all uuids.
        return findAllMitacCPC(null);
    }

    // Find all MITAC EKG CPC from the training table
    public List<MitacCPCEKG> findAllMitacCPC(String uuid) {

        // Returns all training rows for uuid, or every row when uuid is null, newest date first;
        // an empty list when none match, and exceptions propagate.
        String whereClause = " where uuid=?";
        String[]whereArgs = new String[]{uuid};

        if (uuid == null) {
            whereClause = "";
            whereArgs = null;
        }

        // As with the measure list, the column list must cover every name read below by
        // getColumnIndexOrThrow.
        String sql = "select id, uuid, level, ans_age, heart_rate, energy, balance, stress, perfect_count, good_count, poor_count, score,matching,catch_up,date from " + MITAC_EKG_TRAINING_TABLE + whereClause + " order by date desc";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;
        List<MitacCPCEKG> mitacCPCEKGList = null;



        try {

            cursor = db.rawQuery(sql, whereArgs);

            mitacCPCEKGList = new ArrayList<>();

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    MitacCPCEKG mitacCPCEKG = new MitacCPCEKG();
                    mitacCPCEKG.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    mitacCPCEKG.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                    mitacCPCEKG.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));

                    mitacCPCEKG.setAnsAge(cursor.getInt(cursor.getColumnIndexOrThrow("ans_age")));
                    mitacCPCEKG.setHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("heart_rate")));
                    mitacCPCEKG.setEnergy(cursor.getInt(cursor.getColumnIndexOrThrow("energy")));
                    mitacCPCEKG.setBalance(cursor.getInt(cursor.getColumnIndexOrThrow("balance")));
                    mitacCPCEKG.setStress(cursor.getInt(cursor.getColumnIndexOrThrow("stress")));

                    mitacCPCEKG.setPerfectCount(cursor.getInt(cursor.getColumnIndexOrThrow("perfect_count")));
                    mitacCPCEKG.setGoodCount(cursor.getInt(cursor.getColumnIndexOrThrow("good_count")));
                    mitacCPCEKG.setPoorCount(cursor.getInt(cursor.getColumnIndexOrThrow("poor_count")));
                    mitacCPCEKG.setScore(cursor.getInt(cursor.getColumnIndexOrThrow("score")));
                    mitacCPCEKG.setMatching(cursor.getInt(cursor.getColumnIndexOrThrow("matching")));
                    mitacCPCEKG.setCatchUp(cursor.getInt(cursor.getColumnIndexOrThrow("catch_up")));

                    mitacCPCEKG.setTrainingDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));

                    mitacCPCEKGList.add(mitacCPCEKG);
                }
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return mitacCPCEKGList;
    }

    /*
     * Get the MITAC EKG information
     */

    public int getHeartRateAvg() {

        // A null uuid averages over all measure rows.
        return getHeartRateAvg(null);
    }

    // Get the average heart rate on the measure table, -1 when there are fewer than 3 records
    public int getHeartRateAvg(String uuid) {

        // Averages heart_rate over the measure rows for one uuid, or for all when uuid is null,
        // but reports it only once at least three rows exist; otherwise -1. Example: rows of 70,
        // 72 and 75 give 72, because getInt truncates the real average 72.33. With two rows the
        // answer is -1.
        int heartRateAvg = -1;

        String whereClause = " where uuid=?";
        String[]whereArgs = new String[]{uuid};

        if (uuid == null) {
            whereClause = "";
            whereArgs = null;
        }

        String sql = "select avg(heart_rate) as mean_heartrate, count(id) as number_record from measure" + whereClause;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            cursor = db.rawQuery(sql, whereArgs);

            if (cursor != null && cursor.moveToNext()) {

                // The count is checked first; mean_heartrate is only read once three or more rows
                // have been counted.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("number_record")) >= 3)
                    heartRateAvg = cursor.getInt(cursor.getColumnIndexOrThrow("mean_heartrate"));
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return heartRateAvg;
    }

    // Get the average ans age of the last 10 records up to the given id, -1 when there are fewer than 3
    public int getAnsAgeAvgTop10(int measureID) {

        // Averages ans_age over the ten highest ids not above measureID and returns -1 if fewer
        // than three rows fall in that set. Example: with ids 1 to 15 and measureID 12, ids 3 to
        // 12 are averaged; with measureID 2 only ids 1 and 2 qualify, so -1. The window ignores
        // uuid.
        int ansAgeAvg = -1;

        // The subquery picks the ids in descending order with limit 10, and the outer query
        // aggregates only those rows, so the limit applies before avg and count.
        String sql = "select avg(ans_age) as mean_age, count(id) as number_record from measure where id in (select id from measure where id <= ? order by id desc limit 10)";

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            cursor = db.rawQuery(sql, new String[]{String.valueOf(measureID)});

            if (cursor != null && cursor.moveToNext()) {

                // A real average such as 38.9 is read through getInt as 38.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("number_record")) >= 3)
                    ansAgeAvg = cursor.getInt(cursor.getColumnIndexOrThrow("mean_age"));
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return ansAgeAvg;
    }


    public int getAnsAgeAvg() {

        // A null uuid averages ans_age over all measure rows.
        return getAnsAgeAvg(null);
    }

    // Get the average ans age on the measure table, -1 when there are fewer than 3 records
    public int getAnsAgeAvg(String uuid){

        // Same three-row threshold as getHeartRateAvg, applied to ans_age: -1 until three rows
        // exist, then the truncated average.
        int ansAgeAvg = -1;

        String whereClause = " where uuid=?";
        String[]whereArgs = new String[]{uuid};

        if (uuid == null) {
            whereClause = "";
            whereArgs = null;
        }

        String sql = "select avg(ans_age) as mean_age, count(id) as number_record from measure" + whereClause;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            cursor = db.rawQuery(sql, whereArgs);

            if (cursor != null && cursor.moveToNext()) {

                if (cursor.getInt(cursor.getColumnIndexOrThrow("number_record")) >= 3)
                    ansAgeAvg = cursor.getInt(cursor.getColumnIndexOrThrow("mean_age"));
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return ansAgeAvg;
    }

    public int getMeasureDataCount() {

        // A null uuid counts every measure row.
        return getMeasureDataCount(null);
    }

    // Get the count of measure records
    public int getMeasureDataCount(String uuid) {

        // Counts measure rows for one uuid, or all when null. It returns 0 when there are none,
        // because count never yields NULL; exceptions propagate.
        int dataCount = 0;

        String whereClause = " where uuid=?";
        String[]whereArgs = new String[]{uuid};

        if (uuid == null) {
            whereClause = "";
            whereArgs = null;
        }

        String sql = "select count(id) as number_record from measure" + whereClause;

        SQLiteDatabase db = openDatbase();
        Cursor cursor = null;

        try {

            cursor = db.rawQuery(sql, whereArgs);

            if (cursor != null && cursor.moveToNext()) {

                dataCount = cursor.getInt(cursor.getColumnIndexOrThrow("number_record"));
            }
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return dataCount;
    }



}
