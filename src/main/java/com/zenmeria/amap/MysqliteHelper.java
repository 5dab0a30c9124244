/*
 * Defines the SQLite schema for the app's location data and creates or resets it on the device.
 * The public table and column name constants and the projection arrays are meant for other code
 * that queries these tables. SQLiteOpenHelper calls onCreate when the database file is new and
 * onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade does not migrate: it
 * drops all five tables and recreates them empty. rebuild does the same reset on demand, through a
 * database handle that the caller supplies.
 */
package com.zenmeria.amap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelraro.libcore.Logger;

public class MysqliteHelper extends SQLiteOpenHelper {

	/**
	 * The five table names used by the create and drop statements below: point lists (routlist,
	 * tempRoute, EventRoutlist) and per-path summaries (summary, EventSummary).
	 */
	public static final String TABLE_ROUTLIST_NAME = "routlist";
	public static final String TABLE_TEMP_ROUTLIST_NAME = "tempRoute";
	public static final String TABLE_SUMMARY_NAME = "summary";


	/**
	 * Columns of one stored point; pathID groups points into a path and indexId holds their order
	 * within it, though the schema enforces neither uniqueness nor sequence.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PATH_ID = "pathID";
	public static final String COLUMN_INDEX_ID = "indexId";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_RECORD_TIME = "date";
	public static final String COLUMN_IS_START_POINT = "isStartpoint";
	
	/**
	 * Same names as the COLUMN_ constants, so a row shape read from routlist also fits tempRoute.
	 */
	public static final String TEMP_COLUMN_ID = "_id";
	public static final String TEMP_COLUMN_PATH_ID = "pathID";
	public static final String TEMP_COLUMN_INDEX_ID = "indexId";
	public static final String TEMP_COLUMN_LATITUDE = "latitude";
	public static final String TEMP_COLUMN_LONGITUDE = "longitude";
	public static final String TEMP_COLUMN_RECORD_TIME = "date";
	public static final String TEMP_COLUMN_IS_START_POINT = "isStartpoint";

	/**
	 * The date columns are declared as text, and flags such as needUpload and needDelete are
	 * declared as integers, because SQLite has no boolean type.
	 */
	public static final String SUMMARY_COLUMN_ID = "_id";
	public static final String SUMMARY_COLUMN_PATH_ID = "pathID";
	public static final String SUMMARY_COLUMN_DATE = "date";
	public static final String SUMMARY_COLUMN_RAW_DATE ="rawDate";
	public static final String SUMMARY_COLUMN_STEP = "step";
	public static final String SUMMARY_COLUMN_DISTANCE = "distance";
	public static final String SUMMARY_COLUMN_CALORIES= "calories";
	public static final String SUMMARY_COLUMN_TOTAL_TIME= "totalTime";
	public static final String SUMMARY_COLUMN_ACTIVE_TIME= "activeTime";
	public static final String SUMMARY_COLUMN_NEED_UPLOAD = "needUpload";
	public static final String SUMMARY_COLUMN_NEED_DELETE = "needDelete";
	public static final String SUMMARY_COLUMN_FILE_PATH = "filePath";
	public static final String SUMMARY_COLUMN_IMAGE_PATH = "imagePath";
	
	
	public static final String TABLE_EVENT_ROUTLIST_NAME = "EventRoutlist";
	public static final String EVENT_COLUMN_ID = "_id";
	public static final String EVENT_COLUMN_PATH_ID = "pathID";
	public static final String EVENT_COLUMN_INDEX_ID = "indexId";
	public static final String EVENT_COLUMN_LATITUDE = "latitude";
	public static final String EVENT_COLUMN_LONGITUDE = "longitude";
	public static final String EVENT_COLUMN_RECORD_TIME = "date";
	public static final String EVENT_COLUMN_IS_START_POINT = "isStartpoint";
	
	/**
	 * Same as the summary columns, except that treeX and treeY (REAL) replace imagePath.
	 */
	public static final String TABLE_EVENT_SUMMARY_NAME = "EventSummary";
	public static final String EVENT_SUMMARY_COLUMN_ID = "_id";
	public static final String EVENT_SUMMARY_COLUMN_PATH_ID = "pathID";
	public static final String EVENT_SUMMARY_COLUMN_DATE = "date";
	public static final String EVENT_SUMMARY_COLUMN_RAW_DATE ="rawDate";
	public static final String EVENT_SUMMARY_COLUMN_STEP = "step";
	public static final String EVENT_SUMMARY_COLUMN_DISTANCE = "distance";
	public static final String EVENT_SUMMARY_COLUMN_CALORIES= "calories";
	public static final String EVENT_SUMMARY_COLUMN_TOTAL_TIME= "totalTime";
	public static final String EVENT_SUMMARY_COLUMN_ACTIVE_TIME= "activeTime";
	public static final String EVENT_SUMMARY_COLUMN_NEED_UPLOAD = "needUpload";
	public static final String EVENT_SUMMARY_COLUMN_NEED_DELETE = "needDelete";
	public static final String EVENT_SUMMARY_COLUMN_FILE_PATH = "filePath";
	public static final String EVENT_SUMMARY_COLUMN_TREE_X = "treeX";
	public static final String EVENT_SUMMARY_COLUMN_TREE_Y = "treeY";

	
	/**
	 * Projection arrays in create-statement order, so a cursor's column indexes match the position
	 * of each name here.
	 */
	public static final String[] allColumns = { 
		    COLUMN_ID,
		    COLUMN_PATH_ID,
		    COLUMN_INDEX_ID,
		    COLUMN_LATITUDE,
		    COLUMN_LONGITUDE,
		    COLUMN_RECORD_TIME,
		    COLUMN_IS_START_POINT};
	public static final String[] allSummaryColumns = { 
		    SUMMARY_COLUMN_ID,
		    SUMMARY_COLUMN_PATH_ID,
		    SUMMARY_COLUMN_DATE,
		    SUMMARY_COLUMN_RAW_DATE,
		    SUMMARY_COLUMN_STEP,
		    SUMMARY_COLUMN_DISTANCE,
		    SUMMARY_COLUMN_CALORIES,
		    SUMMARY_COLUMN_TOTAL_TIME,
		    SUMMARY_COLUMN_ACTIVE_TIME,
		    SUMMARY_COLUMN_NEED_UPLOAD,
		    SUMMARY_COLUMN_NEED_DELETE,
		    SUMMARY_COLUMN_FILE_PATH,    
		    SUMMARY_COLUMN_IMAGE_PATH,    
		    };
	public static final String[] allTempColumns = { 
		    TEMP_COLUMN_ID,
		    TEMP_COLUMN_PATH_ID,
		    TEMP_COLUMN_INDEX_ID,
		    TEMP_COLUMN_LATITUDE,
		    TEMP_COLUMN_LONGITUDE,
		    TEMP_COLUMN_RECORD_TIME,
		    TEMP_COLUMN_IS_START_POINT};
	/**
	 * Built from the routlist COLUMN_ constants, not the EVENT_COLUMN_ ones; the string values are
	 * identical, so the projection still names EventRoutlist's columns.
	 */
	public static final String[] allEventColumns  = { 
		    COLUMN_ID,
		    COLUMN_PATH_ID,
		    COLUMN_INDEX_ID,
		    COLUMN_LATITUDE,
		    COLUMN_LONGITUDE,
		    COLUMN_RECORD_TIME,
		    COLUMN_IS_START_POINT};
	/**
	 * The trailing commas add no extra entries; the array holds 14 names.
	 */
	public static final String[] allEventSummaryColumns  = { 
		    EVENT_SUMMARY_COLUMN_ID,
		    EVENT_SUMMARY_COLUMN_PATH_ID,
		    EVENT_SUMMARY_COLUMN_DATE,
		    EVENT_SUMMARY_COLUMN_RAW_DATE,
		    EVENT_SUMMARY_COLUMN_STEP,
		    EVENT_SUMMARY_COLUMN_DISTANCE,
		    EVENT_SUMMARY_COLUMN_CALORIES,
		    EVENT_SUMMARY_COLUMN_TOTAL_TIME,
		    EVENT_SUMMARY_COLUMN_ACTIVE_TIME,
		    EVENT_SUMMARY_COLUMN_NEED_UPLOAD,
		    EVENT_SUMMARY_COLUMN_NEED_DELETE,
		    EVENT_SUMMARY_COLUMN_FILE_PATH,
		    EVENT_SUMMARY_COLUMN_TREE_X,
		    EVENT_SUMMARY_COLUMN_TREE_Y,
		    
		    
		    };
	
	/**
	 * File name passed to SQLiteOpenHelper; every instance of this helper opens the same database
	 * file.
	 */
	private static final String DATABASE_NAME = "amap.db";
	// Database version must be incremented up again when the database schema
	// changes.
	private static final int DATABASE_VERSION = 6;

	// Table create statement
	private static final String CREATE_TABLE = "create table if not exists "
			+ TABLE_ROUTLIST_NAME + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_PATH_ID + " integer not null," 
			+ COLUMN_INDEX_ID + " integer not null," 
			+ COLUMN_LATITUDE + " REAL not null," 
			+ COLUMN_LONGITUDE + " REAL not null,"
			+ COLUMN_RECORD_TIME + " VARCHAR(256) not null,"
			+ COLUMN_IS_START_POINT + " integer not null);";
	
	/**
	 * Every column is not null, including filePath and imagePath, so an insert with no image must
	 * still store some string.
	 */
	private static final String CREAT_SUMMARY = "create table if not exists "
			+ TABLE_SUMMARY_NAME + "(" 
			+ SUMMARY_COLUMN_ID + " integer primary key autoincrement, " 
			+ SUMMARY_COLUMN_PATH_ID + " integer not null," 
			+ SUMMARY_COLUMN_DATE + " VARCHAR(256) not null," 
			+ SUMMARY_COLUMN_RAW_DATE + " VARCHAR(256) not null," 
			+ SUMMARY_COLUMN_STEP + " integer not null," 
			+ SUMMARY_COLUMN_DISTANCE + " REAL not null,"
			+ SUMMARY_COLUMN_CALORIES + " REAL not null,"
			+ SUMMARY_COLUMN_TOTAL_TIME + " integer not null,"
			+ SUMMARY_COLUMN_ACTIVE_TIME + " integer not null,"
			+ SUMMARY_COLUMN_NEED_UPLOAD + " integer not null,"
			+ SUMMARY_COLUMN_NEED_DELETE + " integer not null,"
			+ SUMMARY_COLUMN_FILE_PATH + " VARCHAR(256) not null,"
			+ SUMMARY_COLUMN_IMAGE_PATH + " VARCHAR(256) not null);";
			
	
	private static final String CREATE_TEMP = "create table if not exists "
			+ TABLE_TEMP_ROUTLIST_NAME + "(" 
			+ TEMP_COLUMN_ID + " integer primary key autoincrement, " 
			+ TEMP_COLUMN_PATH_ID + " integer not null," 
			+ TEMP_COLUMN_INDEX_ID + " integer not null," 
			+ TEMP_COLUMN_LATITUDE + " REAL not null," 
			+ TEMP_COLUMN_LONGITUDE + " REAL not null,"
			+ TEMP_COLUMN_RECORD_TIME + " VARCHAR(256) not null,"
			+ TEMP_COLUMN_IS_START_POINT + " integer not null);";
	
	private static final String CREATE_EVENT_ROUTLIST_TABLE = "create table if not exists "
			+ TABLE_EVENT_ROUTLIST_NAME + "(" 
			+ EVENT_COLUMN_ID + " integer primary key autoincrement, " 
			+ EVENT_COLUMN_PATH_ID + " integer not null," 
			+ EVENT_COLUMN_INDEX_ID + " integer not null," 
			+ EVENT_COLUMN_LATITUDE + " REAL not null," 
			+ EVENT_COLUMN_LONGITUDE + " REAL not null,"
			+ EVENT_COLUMN_RECORD_TIME + " VARCHAR(256) not null,"
			+ EVENT_COLUMN_IS_START_POINT + " integer not null);";
	
	/**
	 * Uses REAL for treeX and treeY, so these values are stored as floating point.
	 */
	private static final String CREAT_EVENT_SUMMARY = "create table if not exists "
			+ TABLE_EVENT_SUMMARY_NAME + "(" 
			+ EVENT_SUMMARY_COLUMN_ID + " integer primary key autoincrement, " 
			+ EVENT_SUMMARY_COLUMN_PATH_ID + " integer not null," 
			+ EVENT_SUMMARY_COLUMN_DATE + " VARCHAR(256) not null," 
			+ EVENT_SUMMARY_COLUMN_RAW_DATE + " VARCHAR(256) not null," 
			+ EVENT_SUMMARY_COLUMN_STEP + " integer not null," 
			+ EVENT_SUMMARY_COLUMN_DISTANCE + " REAL not null,"
			+ EVENT_SUMMARY_COLUMN_CALORIES + " REAL not null,"
			+ EVENT_SUMMARY_COLUMN_TOTAL_TIME + " integer not null,"
			+ EVENT_SUMMARY_COLUMN_ACTIVE_TIME + " integer not null,"
			+ EVENT_SUMMARY_COLUMN_NEED_UPLOAD + " integer not null,"
			+ EVENT_SUMMARY_COLUMN_NEED_DELETE + " integer not null,"
			+ EVENT_SUMMARY_COLUMN_FILE_PATH + " VARCHAR(256) not null,"
			+ EVENT_SUMMARY_COLUMN_TREE_X + " REAL not null,"
			+ EVENT_SUMMARY_COLUMN_TREE_Y + " REAL not null);";
			
	/**
	 * Passing a null CursorFactory gives the default cursors; the database is only opened or
	 * created when a getWritableDatabase or getReadableDatabase call is made.
	 */
	public MysqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Deletes all rows in every table by dropping and recreating it. The plain "drop table"
	 * requires all five tables to exist; if one is missing, execSQL throws SQLException and
	 * onCreate never runs.
	 */
	public void rebuild(SQLiteDatabase db)
	{
		db.execSQL("drop table "+MysqliteHelper.TABLE_ROUTLIST_NAME);
		db.execSQL("drop table "+MysqliteHelper.TABLE_SUMMARY_NAME);
		db.execSQL("drop table "+MysqliteHelper.TABLE_TEMP_ROUTLIST_NAME);
		db.execSQL("drop table "+MysqliteHelper.TABLE_EVENT_ROUTLIST_NAME);
		db.execSQL("drop table "+MysqliteHelper.TABLE_EVENT_SUMMARY_NAME);
		onCreate(db);
	}
	
	/**
	 * Only the routlist statement is logged. Each statement uses "if not exists", which lets
	 * rebuild and onUpgrade call this after their drops, and a repeated call leaves existing
	 * tables unchanged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.log(CREATE_TABLE);
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREAT_SUMMARY);
		db.execSQL(CREATE_TEMP);
		db.execSQL(CREATE_EVENT_ROUTLIST_TABLE);
		db.execSQL(CREAT_EVENT_SUMMARY);
	}

	/**
	 * The oldVersion and newVersion values are ignored: any version change removes all stored
	 * points and summaries. "if exists" lets this run even when some tables were never created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TABLE_ROUTLIST_NAME);
		db.execSQL("drop table if exists " + TABLE_SUMMARY_NAME);
		db.execSQL("drop table if exists " + TABLE_TEMP_ROUTLIST_NAME);
		db.execSQL("drop table if exists " + TABLE_EVENT_ROUTLIST_NAME);
		db.execSQL("drop table if exists " + TABLE_EVENT_SUMMARY_NAME);
		onCreate(db);
	}

}
