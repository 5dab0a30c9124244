/*
 * Stores and reads step-count summaries and route points in a local SQLite database, keyed by
 * pathID. Summaries go in "summary" and "EventSummary", points in "routlist" and "EventRoutlist",
 * and "tempRoute" is a scratch table for points. Callers must call open() before any read or
 * write, because the shared db field is only set there, and call close() when done. Writes copy
 * MapStep or MapLocation getters into ContentValues. Reads walk a Cursor and rebuild objects by
 * fixed column position, so those positions must match the table layouts and the MysqliteHelper
 * column arrays.
 */
package com.elbetra.amap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amap.api.maps2d.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteDAO {
	/**
	 * Null until open() runs; every query, insert, update and delete dereferences it.
	 */
	private SQLiteDatabase db;
	private MysqliteHelper helper;
    private Context mContext = null;
    
    public  SqliteDAO(Context context) {
    	// The field starts null, so this check always passes at construction and the context is
    	// stored.
    	if(mContext == null){
    		this.mContext = context;
    	}
		helper = new MysqliteHelper(context);
	}
    
    public void open(){
    	// The helper may create or upgrade the database here, so this call must come before any
    	// other method.
    	db = helper.getWritableDatabase();
    }
    
    public void close(){
    	// Closing the helper also closes the database it handed out, but db still points at it, so
    	// call open() again before further use.
    	helper.close();
    }

    public void  writeSummaryToDB(MapStep s){
    	ContentValues values = new ContentValues();
    	values.put("pathID", s.getId());
    	// Parsing and reformatting with the day-only pattern keeps just the year-month-day part,
    	// because parse reads only the leading pattern and ignores any time that follows. So
    	// "date" groups rows by day while "rawDate" keeps the full string for ordering.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	Date dateF = null;
		try {
			dateF = sdf.parse(s.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	values.put("date", sdf.format(dateF));
    	
    	values.put("rawDate", s.getDate());
    	values.put("step", s.getSteps());
    	values.put("distance", s.getKilometer());
    	values.put("calories", s.getCalories());
    	values.put("totalTime", s.getHour());
    	values.put("activeTime", s.getActiveTime());
    	// The boolean flags are stored as 1 or 0; cursorToSummary reads any positive value back as
    	// true.
    	values.put("needUpload", s.isUploadFlag());
    	values.put("needDelete", s.isDeleteFlag());
    	values.put("filePath", s.getFilePath());
    	db.insert("summary", null, values);
    }
    
    /**
     * Writes the same columns as writeSummaryToDB, plus the tree coordinates that getEventTree
     * later reads by position.
     */
    public void writeEventSummaryToDB(MapStep s, double treeX, double treeY){
    	ContentValues values = new ContentValues();
    	values.put("pathID", s.getId());
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	Date dateF = null;
		try {
			dateF = sdf.parse(s.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	values.put("date", sdf.format(dateF));
    	
    	values.put("rawDate", s.getDate());
    	values.put("step", s.getSteps());
    	values.put("distance", s.getKilometer());
    	values.put("calories", s.getCalories());
    	values.put("totalTime", s.getHour());
    	values.put("activeTime", s.getActiveTime());
    	values.put("needUpload", s.isUploadFlag());
    	values.put("needDelete", s.isDeleteFlag());
    	values.put("filePath", s.getFilePath());
    	values.put("treeX", treeX);
    	values.put("treeY", treeY);
    	db.insert("EventSummary", null, values);
    }
    
    public void deleteRecord(int pathId){
    	// Removes the summary row and all route points for one path. EventSummary and
    	// EventRoutlist rows with the same pathID are left in place.
    	db.delete("summary", "pathID=" + pathId, null);
    	db.delete("routlist", "pathID=" + pathId, null);
    }
    
    /**
     * Appends one point of a path; getAllPoints and getLatestPoint read these rows back.
     */
    public void writePositionToDB(MapLocation record){
    	ContentValues values = new ContentValues();
    	values.put("pathID", record.getId());
    	values.put("indexId", record.getIndexId());
    	values.put("latitude", record.getLatitude());
    	values.put("longitude", record.getLongitude());
    	values.put("date", record.getDate());
    	values.put("isStartpoint", record.getIsStartPoint());
    	
    	db.insert("routlist", null, values);
    }
    
    /**
     * Same insert as the MapLocation overload, taking the values directly instead of from an
     * object.
     */
    public void writePositionToDB(double latitude, double longitude, int pathID, int indexId, String date, int isStartPoint){
    	ContentValues values = new ContentValues();
    	values.put("pathID", pathID);
    	values.put("indexId", indexId);
    	values.put("latitude", latitude);
    	values.put("longitude", longitude);
    	values.put("date", date);
    	values.put("isStartpoint", isStartPoint);
    	
    	db.insert("routlist", null, values);
    }
    
    /**
     * Event points go to their own table and are read back by getAllEventPoints.
     */
    public void writeEventPositionToDB(MapLocation record){
    	ContentValues values = new ContentValues();
    	values.put("pathID", record.getId());
    	values.put("indexId", record.getIndexId());
    	values.put("latitude", record.getLatitude());
    	values.put("longitude", record.getLongitude());
    	values.put("date", record.getDate());
    	values.put("isStartpoint", record.getIsStartPoint());
    	
    	db.insert("EventRoutlist", null, values);
    }
    
    public void rebuild(){
    	// Hands the open database to the helper, so open() must have run first.
    	helper.rebuild(db);
    }
    
    public List<MapLocation> getAllPoints(int pathId){
    	List<MapLocation> points = new ArrayList<MapLocation>();
    	String selection = "pathID=" + pathId;
    	// The query has no ORDER BY, so points come back in whatever order SQLite returns them.
    	Cursor cursor = db.query("routlist", MysqliteHelper.allColumns,
				selection, null, null, null, null);

		// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and an
		// empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapLocation point = cursorToPoint(cursor);
			points.add(point);
			cursor.moveToNext();
		}
		cursor.close();
    	return points;
    }
    
    /**
     * Unlike getDateSummary, this returns rows flagged for deletion too.
     */
    public List<MapStep> getAllSummary(){
    	List<MapStep> report = new ArrayList<MapStep>();
    	
    	Cursor cursor = db.query("summary", MysqliteHelper.allSummaryColumns,
				null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapStep record = cursorToSummary(cursor);
			report.add(record);
			cursor.moveToNext();
		}
		cursor.close();
    	return report;
    }
    
    public List<String> findDistinct(){
    	List<String> header = new ArrayList<String>();
    	// The date column holds yyyy-MM-dd strings, so descending text order is also
    	// newest-day-first, with each day listed once.
    	String distinct = "SELECT DISTINCT date FROM summary ORDER BY date DESC";
    	Cursor cursor = db.rawQuery(distinct, null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()){
    		header.add(cursor.getString(0));
    		cursor.moveToNext();
    	}
    	cursor.close();
		return header;
    }
    
    public List<String> findEventDistinct(){
    	List<String> header = new ArrayList<String>();
    	// Same as findDistinct, but over the event summaries.
    	String distinct = "SELECT DISTINCT date FROM EventSummary ORDER BY date DESC";
    	Cursor cursor = db.rawQuery(distinct, null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()){
    		header.add(cursor.getString(0));
    		cursor.moveToNext();
    	}
    	cursor.close();
		return header;
    }
    
    public List<MapStep> getDateSummary(String target){
    	
    	List<MapStep> report = new ArrayList<MapStep>();
    	// Matches target exactly against the day-only date column, so it must be in yyyy-MM-dd
    	// form. Rows for that day are returned newest first by rawDate.
    	String selection = "date = ?";
    	String[] selectionArgs = {target};
    	String orderBy = "rawDate DESC";
    	Cursor cursor = db.query("summary", MysqliteHelper.allSummaryColumns,
    			selection, selectionArgs, null, null, orderBy);

    	cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapStep record = cursorToSummary(cursor);
			Log.e("record check", "" + record.isDeleteFlag());
			// Rows marked by deleteFlag are hidden here, although they remain in the table until
			// deleteRecord removes them.
			if(!record.isDeleteFlag()){		
				report.add(record);
			}
			cursor.moveToNext();
		}
		cursor.close();
    	return report;
    }
    
    public List<MapStep> getEventDateSummary(String target){
    	
    	List<MapStep> report = new ArrayList<MapStep>();
    	String selection = "date = ?";
    	String[] selectionArgs = {target};
    	String orderBy = "rawDate DESC";
    	Cursor cursor = db.query("EventSummary", MysqliteHelper.allEventSummaryColumns,
    			selection, selectionArgs, null, null, orderBy);

    	cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Reuses the summary mapper, so allEventSummaryColumns must begin with the same twelve
			// columns in the same order as the summary table.
			MapStep record = cursorToSummary(cursor);
			Log.e("record check", "" + record.isDeleteFlag());
			if(!record.isDeleteFlag()){		
				report.add(record);
			}
			cursor.moveToNext();
		}
		cursor.close();
    	return report;
    }
    
    public void updateFlag(int id){
    	  ContentValues values = new ContentValues();
    	  // Clears the upload mark for every summary row with this pathID; the log shows how many
    	  // rows changed.
    	  values.put("needUpload", 0);
    	  int i = db.update("summary", values, "pathID = " + id , null);
    	  Log.e("UploadFlag Set", i + " is/are affect");
      }
    
    public void deleteFlag(int id){
  	  ContentValues values = new ContentValues();
  	  // This is a soft delete: getDateSummary stops showing the row, and getDeletFlagRecord lists
  	  // it.
  	  values.put("needDelete", 1);
  	  int i = db.update("summary", values, "pathID = " + id , null);
  	  Log.e("deleteFlag Set", i + " is/are affect");
    }
      
    public List<MapStep> getDeletFlagRecord(){
    	List<MapStep> mList = new ArrayList<MapStep>();
    	// SELECT * returns the table's own column order, which cursorToSummary relies on by
    	// position.
    	String deleteFlagS = "SELECT * FROM summary WHERE needDelete = 1;";
    	Cursor cursor = db.rawQuery(deleteFlagS, null);
    	cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapStep record = cursorToSummary(cursor);
			Log.e("record check", "" + record.isDeleteFlag());
			mList.add(record);
			cursor.moveToNext();
		}
		cursor.close();
    	return mList;
    }
    
    public List<MapStep> getNeedUpload(){
    	List<MapStep> mList = new ArrayList<MapStep>();
    	// Returns the summaries still marked for upload; updateFlag clears the mark for a path.
    	String uploadFlagS = "SELECT * FROM summary WHERE needUpload = 1;";
    	Cursor cursor = db.rawQuery(uploadFlagS, null);
    	cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapStep record = cursorToSummary(cursor);
			mList.add(record);
			cursor.moveToNext();
		}
		cursor.close();
    	return mList;
    }
    
    public MapLocation getLatestPoint(){
    	MapLocation pPoint = null;
    	// The latest point is chosen by comparing date strings as text, not by insertion order.
    	// The method returns null when routlist is empty.
    	String lastest = "SELECT * FROM routlist ORDER BY date DESC LIMIT 1;";
    	Cursor cursor = db.rawQuery(lastest, null);
    	Log.e("pPoint", "Cursor Size: " + cursor.getCount() + "   ");
    	if (cursor != null && cursor.getCount() != 0){
    		cursor.moveToFirst();
    		pPoint = cursorToPoint(cursor);
    	}
    	cursor.close();
		return pPoint;
    }
    
    public LatLng getEventTree(int pathID){
    	LatLng tree = null;
    	// SELECT * on EventSummary puts treeX and treeY at positions 12 and 13, right after the
    	// twelve summary columns.
    	String lastest = "SELECT * FROM EventSummary WHERE pathID = " + pathID + ";";
    	Cursor cursor = db.rawQuery(lastest, null);
    	if (cursor != null && cursor.getCount() != 0){
    		cursor.moveToFirst();
    		double x = cursor.getDouble(12);
    		double y = cursor.getDouble(13);
    		// treeX becomes the first LatLng argument (latitude) and treeY the second (longitude).
    		// The method returns null when no row has this pathID.
    		tree = new LatLng(x, y);
    	}
    	if (cursor != null){
    		cursor.close();
    	}
		return tree;
    }
    
    public MapStep getLatestEventSummary(){
    	MapStep pPoint = null;
    	// Picks the event summary with the highest _id. The method returns null when the table is
    	// empty.
    	String lastest = "SELECT * FROM EventSummary ORDER BY _id DESC LIMIT 1;";
    	Cursor cursor = db.rawQuery(lastest, null);
    	if (cursor != null && cursor.getCount() != 0){
    		cursor.moveToFirst();
    		pPoint = cursorToSummary(cursor);
    	}
    	if (cursor != null){
    		cursor.close();
    	}
		return pPoint;
    }
    
    public int getLatestID(){
    	int id = 0;
    	String lastest = "SELECT * FROM summary ORDER BY _id DESC LIMIT 1;";
    	Cursor cursor = db.rawQuery(lastest, null);
    	if (cursor != null && cursor.getCount() != 0){
    		cursor.moveToFirst();
    		// Returns the first column of the summary row with the highest _id, or 0 when the
    		// table is empty.
    		id = cursor.getInt(0);
    	}
    	if (cursor != null){
    		cursor.close();
    	}
		return id;
    }
    
    public int getNextPathID(){
    	int id = 0;
    	// Looks only at the summary table, so pathIDs used only in the event tables do not affect
    	// the result.
    	String lastest = "SELECT pathID FROM summary ORDER BY pathID DESC LIMIT 1;";
    	Cursor cursor = db.rawQuery(lastest, null);
    	if (cursor != null && cursor.getCount() != 0){
    		cursor.moveToFirst();
    		// The next id is one past the largest stored pathID: with 7 as the largest it returns
    		// 8, and with no rows it stays 0.
    		id = cursor.getInt(0) + 1;
    	}
    	if (cursor != null){
    		cursor.close();
    	}
		return id;
    }
    
    private MapLocation cursorToPoint(Cursor cursor) {
    	// Position 0 is skipped. Positions 1 to 6 are read as pathID, indexId, latitude,
    	// longitude, date and isStartpoint, in the order the insert methods write them.
    	MapLocation point = new MapLocation();
		point.setId(cursor.getLong(1));
		point.setIndexId(cursor.getInt(2));
		point.setLatitude(cursor.getDouble(3));
		point.setLongitude(cursor.getDouble(4));
		point.setDate(cursor.getString(5));
		point.setIsStartPoint(cursor.getInt(6));
		
		return point;
	}
    
    private MapStep cursorToSummary(Cursor cursor) {
    	MapStep record = new MapStep();
    	// Positions 1 to 11 follow the column order that writeSummaryToDB writes, starting from
    	// pathID.
    	record.setId(cursor.getLong(1));
    	record.setFormat_Date(cursor.getString(2));
    	record.setDate(cursor.getString(3));
    	record.setSteps(cursor.getLong(4));
    	record.setKilometer(cursor.getFloat(5));
    	record.setCalories(cursor.getFloat(6));
    	record.setHour(cursor.getLong(7));
    	record.setActiveTime(cursor.getLong(8));
    	// Any positive stored value counts as set, and zero or a negative value counts as clear.
    	if(cursor.getInt(9) > 0){
	    	record.setUploadFlag(true);
	    }else{
	    	record.setUploadFlag(false);
	    }
    	if(cursor.getInt(10) > 0){
	    	record.setDeleteFlag(true);
	    }else{
	    	record.setDeleteFlag(false);
	    }
    	Log.e("cursor flag", "" + cursor.getInt(9) + "   " + cursor.getInt(10));
    	record.setFilePath(cursor.getString(11));
		return record;
	}
    
    //TemporaryTable
    private MapLocation cursorToTemp(Cursor cursor) {
    	// Uses the same column positions as cursorToPoint, applied to tempRoute rows.
    	MapLocation point = new MapLocation();
		point.setId(cursor.getLong(1));
		point.setIndexId(cursor.getInt(2));
		point.setLatitude(cursor.getDouble(3));
		point.setLongitude(cursor.getDouble(4));
		point.setDate(cursor.getString(5));
		point.setIsStartPoint(cursor.getInt(6));
		
		return point;
	}
    
    public MapLocation getLatestTempPoint(){
    	MapLocation pPoint = null;
    	// The latest temp point is the one with the highest _id. The method returns null when
    	// tempRoute is empty.
    	String lastest = "SELECT * FROM tempRoute ORDER BY _id DESC LIMIT 1;";
    	Cursor cursor = db.rawQuery(lastest, null);
    	if(cursor != null && cursor.getCount() != 0){
    		cursor.moveToFirst();
    		pPoint = cursorToTemp(cursor);
    	}
    	if (cursor != null){
    		cursor.close();
    	}
		return pPoint;
    }
    
    /**
     * Writes a point to the scratch table; removeAllTemp clears it.
     */
    public void writePositionToTempDB(MapLocation record){
    	ContentValues values = new ContentValues();
    	values.put("pathID", record.getId());
    	values.put("indexId", record.getIndexId());
    	values.put("latitude", record.getLatitude());
    	values.put("longitude", record.getLongitude());
    	values.put("date", record.getDate());
    	values.put("isStartpoint", record.getIsStartPoint());
    	
    	db.insert("tempRoute", null, values);
    }
    
    public void removeAllTemp(){
    	// Empties tempRoute for every path at once, with no pathID filter.
    	String deleteSQL = "DELETE FROM tempRoute;";
    	db.execSQL(deleteSQL);
    	Log.e("delete All ", "delete sql");
    }
    
    public List<MapLocation> getAllTempPoints(){
    	List<MapLocation> points = new ArrayList<MapLocation>();
    	// All temp points are returned regardless of pathID, in the order SQLite returns them.
    	Cursor cursor = db.query("tempRoute", MysqliteHelper.allTempColumns,
    			null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapLocation point = cursorToTemp(cursor);
			points.add(point);
			cursor.moveToNext();
		}
		cursor.close();
    	return points;
    }
    
    public List<MapLocation> getAllEventPoints(int pathId){
    	List<MapLocation> points = new ArrayList<MapLocation>();
    	// The pathId is an int added to the clause as a number. This method reads event points
    	// only; getAllPoints covers routlist.
    	String selection = "pathID=" + pathId;
    	Cursor cursor = db.query("EventRoutlist", MysqliteHelper.allEventColumns,
				selection, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapLocation point = cursorToPoint(cursor);
			points.add(point);
			cursor.moveToNext();
		}
		cursor.close();
    	return points;
    }
}
