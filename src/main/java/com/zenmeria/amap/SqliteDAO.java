/*
 * Persists walking sessions in SQLite: one summary row per session and many route-point rows
 * linked by pathID, plus a temporary route buffer and a parallel set of event tables. Callers must
 * call open() first, because every method uses the db handle it sets; close() releases it through
 * the helper. Writes copy model objects into ContentValues column by column, and reads walk a
 * cursor and map fixed column positions back into MapStep or MapLocation objects. Sessions are
 * soft-deleted with a needDelete flag and queued for upload with needUpload, and date queries hide
 * soft-deleted rows.
 */
package com.zenmeria.amap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.maps2d.model.LatLng;
import com.pelraro.libcore.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteDAO {
	private Context mContext = null;
	/**
	 * Handle set by open() and shared by every query and write below; it is null until open()
	 * runs.
	 */
	private SQLiteDatabase db;
	private MysqliteHelper helper;
	
	/**
	 * mContext is always null on a new instance, so the check always stores the given context. The
	 * helper is created here, but no database is opened until open().
	 */
	public SqliteDAO(Context context){
		if(mContext == null){
			mContext = context;
		}
		helper = new MysqliteHelper(context);
	}
	
	public void open(){
		
		db=helper.getWritableDatabase();
	}
	
	/**
	 * Closes through the helper, not db. Only findDistinct re-acquires a handle after this.
	 */
	public void close(){
		helper.close();
	}
	/**
	 * Stores the day part in date and the unchanged string in rawDate. DateFormat.parse reads only
	 * as much text as the pattern needs, so a value made of a day followed by a time is reduced to
	 * yyyy-MM-dd. That day key is what findDistinct and getDateSummary group and filter on, while
	 * rawDate orders rows within a day.
	 */
	public void writeSummaryToDB(MapStep record){
		ContentValues values = new ContentValues();
		values.put("pathID", record.getId());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dateF = null;
		try {
			dateF= sdf.parse(record.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		values.put("date", sdf.format(dateF));
		values.put("rawDate", record.getDate());
		values.put("step", record.getSteps());
		values.put("distance", record.getKilometer());
		values.put("calories", record.getCalories());
		values.put("totalTime", record.getHour());
		values.put("activeTime", record.getActiveTime());
		// The boolean flags are stored as 1 or 0. getNeedUpload and getDeletFlagRecord therefore
		// compare with 1, and cursorToSummary tests for values above zero.
		values.put("needUpload", record.isUploadFlag());
		values.put("needDelete", record.isDeleteFlag());
		values.put("filePath", record.getFilePath());
		// An absent image path is stored as an empty string rather than SQL NULL.
		if(record.getImagePath() != null){
			values.put("imagePath", record.getImagePath());
		}else{
			values.put("imagePath", "");
		}
		db.insert("summary", null, values);
	}
	
	/**
	 * Hard delete of a session: the summary row and all its route points are removed together,
	 * matched on the shared pathID.
	 */
	public void deleteRecord(int pathID){
		db.delete("summary","pathID"+ "=" + pathID, null);
		db.delete("routlist", "pathID" + "=" + pathID, null);
	}
	
	/**
	 * Appends one route point to routlist; pathID ties it to the summary row of the same session.
	 */
	public  void writePositionToDB(final MapLocation record){
		ContentValues values = new ContentValues();
		values.put("pathID", record.getId());
		values.put("indexId", record.getIndexId());
		values.put("latitude", record.getLatitude());
		values.put("longitude", record.getLongitude());
		values.put("date", record.getDate());
		values.put("isStartpoint",record.getIsStartPoint());
		db.insert("routlist", null, values);
	}
	
	/**
	 * Writes the same row as the MapLocation overload, built from loose values.
	 */
	public void writePositionToDB(double latitude, double longitude, int pathID, int indexID,String date,int isStartPoint){
		
		ContentValues values = new ContentValues();
		values.put("pathID", pathID);
		values.put("indexId", indexID);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("date", date);
		values.put("isStartpoint",isStartPoint);
		db.insert("routlist", null, values);
	}
	
	/**
	 * Returns every point stored for the pathID in the order SQLite yields them, since the query
	 * has no ORDER BY. An id with no points gives an empty list, because isAfterLast is true on an
	 * empty cursor.
	 */
	public List<MapLocation> getAllPoints(int id){
		List<MapLocation> points = new ArrayList<MapLocation>();
		Cursor cursor = db.query("routlist",MysqliteHelper.allColumns, "pathID"+"="+id,null, null, null, null);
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
	 * Reads all summary rows, including soft-deleted ones.
	 */
	public List<MapStep> getAllSummary(){
		List<MapStep> report = new ArrayList<MapStep>();
		Cursor cursor =db.query("summary", MysqliteHelper.allSummaryColumns,null, null, null, null,null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapStep record = cursorToSummary(cursor);
			report.add(record);
			
			cursor.moveToNext();
		}
		cursor.close();
		return report;
	}
	/**
	 * Sets needUpload to 0 for the session, which takes it out of getNeedUpload. The logged count
	 * is the number of rows updated, and it is 0 when no row has that pathID.
	 */
	public void updateFlag(int id){
		ContentValues values = new ContentValues();
		values.put("needUpload", 0);
		int affect = db.update("summary", 
				values, 
				"pathID" + " = " + id, 
				null);
		Logger.log("UploadFlag Set "+affect+" is/are affect");
	}
	
	/**
	 * Soft delete: the row stays in the table, but getDateSummary skips it and getDeletFlagRecord
	 * lists it.
	 */
	public void deleteFlag(int id) {
		ContentValues values = new ContentValues();
		values.put("needDelete", 1);
		int affect = db.update("summary", values,
				"pathID" + " = " + id, null);
		Logger.log("deleteFlag Set " + affect + " is/are affect");

	}
	
	/**
	 * Lists summary rows whose needDelete is 1, in table order.
	 */
	public List<MapStep> getDeletFlagRecord(){
		List<MapStep> mList = new ArrayList<MapStep>();
		String deleteFlagS = "SELECT * FROM summary WHERE needDelete = 1;";
		Cursor cursor = db.rawQuery(deleteFlagS, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapStep record = cursorToSummary(cursor);
			Logger.log("record check "+record.isDeleteFlag());
			mList.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		return mList;
	}
	
	/**
	 * Returns the sessions still queued for upload (needUpload = 1). updateFlag removes a session
	 * from this list.
	 */
	public List<MapStep>getNeedUpload(){
		List<MapStep> mList = new ArrayList<MapStep>();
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
	
	/**
	 * Returns the highest stored pathID plus one, or 0 on an empty table. Only the maximum
	 * matters: with pathIDs 3 and 7 stored the result is 8, and 4 to 6 are never filled in.
	 */
	public int getNextPathID(){
		int pathId = 0;
		String latestPathID ="SELECT pathID FROM summary ORDER BY pathID DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(latestPathID , null);
		if(cursor != null){
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				pathId = cursor.getInt(0)+1;
			}
			cursor.close();
		}
		return pathId;
	}
	
	/**
	 * target must exactly match the stored yyyy-MM-dd day key. Matches come back newest first by
	 * rawDate, and rows flagged needDelete are dropped before returning.
	 */
	public List<MapStep> getDateSummary(String target){
		List<MapStep> report = new ArrayList<MapStep>();
		String selection = "date" + " = ?";
		String[] selectionArgs = {target};
		Cursor cursor = db.query("summary", MysqliteHelper.allSummaryColumns, selection, selectionArgs, null, null, "rawDate" + " DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapStep record = cursorToSummary(cursor);
			Logger.log("record check "+record.isDeleteFlag());
			if(!record.isDeleteFlag()){
				report.add(record);	
			}
			cursor.moveToNext();
		}
		cursor.close();
		return report;
	}
	
	/**
	 * Picks the point whose date string sorts last; the ordering is textual, not chronological.
	 * Returns null when routlist is empty.
	 */
	public MapLocation getLatestPoint(){
		MapLocation point = null;
		String findLatestSentence = "SELECT * FROM routlist ORDER BY date DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(findLatestSentence, null);
		if(cursor != null){
			Logger.log("Cursor Size: "+cursor.getCount()+"   ");
		}
		if(cursor != null){
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
		         point = cursorToPoint(cursor);
			}
			cursor.close();
		}
		return point;
	}
	
	/**
	 * Returns the first column of the summary row with the highest _id, or 0 when the table is
	 * empty.
	 */
	public int getLatestID(){
		int latestID = 0;
		String findLatestSentence = "SELECT * FROM summary ORDER BY _id DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(findLatestSentence, null);
		if(cursor != null){
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				latestID = cursor.getInt(0);
			}
			cursor.close();
		}
		return latestID;
	}
	
	/**
	 * Reopens through the helper if the handle reports closed, then lists each day key once,
	 * newest first by text order.
	 */
	public List<String> findDistinct(){
		if(!db.isOpen()){
			db=helper.getWritableDatabase();
		}
		List<String> header = new ArrayList<String>();
		String rawQuery = "SELECT DISTINCT date FROM summary ORDER BY date DESC";
		Cursor cursor = db.rawQuery(rawQuery, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			header.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return header;
	}
	
	/**
	 * Reads by fixed position: index 0 is skipped, and columns 1 to 6 feed setId through
	 * setIsStartPoint. Any projection or SELECT * passed in must keep that column order.
	 */
	private MapLocation cursorToPoint(Cursor cursor){
		MapLocation point = new MapLocation();
		point.setId(cursor.getLong(1));
		point.setIndexId(cursor.getInt(2));
		point.setLatitude(cursor.getDouble(3));
		point.setLongitude(cursor.getDouble(4));
		point.setDate(cursor.getString(5));
		point.setIsStartPoint(cursor.getInt(6));
		return point;
	}
	
	/**
	 * Reads columns 1 to 12 by position and skips 0; a flag counts as set when its stored integer
	 * is above zero. Both summary and EventSummary rows pass through here, so both must line up
	 * with this order up to column 12.
	 */
	private MapStep cursorToSummary(Cursor cursor){
		MapStep record = new MapStep();
		record.setId(cursor.getLong(1));
		record.setFormat_Date(cursor.getString(2));
		record.setDate(cursor.getString(3));
		record.setSteps(cursor.getLong(4));
		record.setKilometer(cursor.getFloat(5));
		record.setCalories(cursor.getFloat(6));
		record.setHour(cursor.getLong(7));
		record.setActiveTime(cursor.getLong(8));
		record.setUploadFlag(cursor.getInt(9)>0);
		record.setDeleteFlag(cursor.getInt(10)>0);
		Logger.log("cursor flag "+cursor.getInt(9)+"   "+cursor.getInt(10));
		record.setFilePath(cursor.getString(11));
		record.setImagePath(cursor.getString(12));
		return record;
	}
	
	/**
	 * Hands the current handle to the helper, so open() must have run first.
	 */
	public void rebuild(){
		helper.rebuild(db);
	}
	
	private MapLocation cursorToTemp(Cursor cursor){
		MapLocation point = new MapLocation();
		point.setId(cursor.getLong(1));
		point.setIndexId(cursor.getInt(2));
		point.setLatitude(cursor.getDouble(3));
		point.setLongitude(cursor.getDouble(4));
		point.setDate(cursor.getString(5));
		point.setIsStartPoint(cursor.getInt(6));
		return point;
	}
	
	/**
	 * Returns the newest buffered point by _id, or null when tempRoute is empty.
	 */
	public MapLocation getLatestTempPoint(){
		MapLocation point = null;
		String findLatestSentence = "SELECT * FROM tempRoute ORDER BY _id DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(findLatestSentence, null);
		if(cursor != null){
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
		         point = cursorToTemp(cursor);
			}
			cursor.close();
		}
		return point;
	}
	
	public void writePositionToTempDB(MapLocation record){
		ContentValues values = new ContentValues();
		values.put("pathID", record.getId());
		values.put("indexId", record.getIndexId());
		values.put("latitude", record.getLatitude());
		values.put("longitude", record.getLongitude());
		values.put("date", record.getDate());
		values.put("isStartpoint",record.getIsStartPoint());
		db.insert("tempRoute", null, values);
	}
	
	/**
	 * Empties the buffer in one statement; the table itself remains.
	 */
	public void removeAllTemp(){
		String deleteSQL = "DELETE FROM tempRoute;";
		db.execSQL(deleteSQL);
		Logger.log("delete sql");
	}
	
	/**
	 * Returns every buffered point, unfiltered, mapped with cursorToTemp.
	 */
	public List<MapLocation> getAllTempPoints(){
		List<MapLocation> points = new ArrayList<MapLocation>();
		Cursor cursor = db.query("tempRoute",MysqliteHelper.allTempColumns, null,null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
		     MapLocation point = cursorToTemp(cursor);
		    points.add(point);
		    cursor.moveToNext();
		  }
		cursor.close();
		return points;
	}
	
	/**
	 * Event Methods
	 * **/
	
	public void writeEventSummaryToDB(MapStep record,double treeX, double treeY){
		// Event variant of writeSummaryToDB: it uses the same day-key handling and flags and
		// writes into EventSummary. It adds treeX and treeY and leaves out imagePath.
		ContentValues values = new ContentValues();
		values.put("pathID", record.getId());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dateF = null;
		try {
			dateF= sdf.parse(record.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		values.put("date", sdf.format(dateF));
		values.put("rawDate", record.getDate());
		values.put("step", record.getSteps());
		values.put("distance", record.getKilometer());
		values.put("calories", record.getCalories());
		values.put("totalTime", record.getHour());
		values.put("activeTime", record.getActiveTime());
		values.put("needUpload", record.isUploadFlag());
		values.put("needDelete", record.isDeleteFlag());
		values.put("filePath", record.getFilePath());
		values.put("treeX", treeX);
		values.put("treeY", treeY);
		db.insert("EventSummary", null, values);
	}
	
	/**
	 * Event counterpart of writePositionToDB, writing into EventRoutlist.
	 */
	public void writeEventPositionToDB(final MapLocation record){
		ContentValues values = new ContentValues();
		values.put("pathID", record.getId());
		values.put("indexId", record.getIndexId());
		values.put("latitude", record.getLatitude());
		values.put("longitude", record.getLongitude());
		values.put("date", record.getDate());
		values.put("isStartpoint",record.getIsStartPoint());
		db.insert("EventRoutlist", null, values);
	}
	
	/**
	 * Returns the newest EventSummary row by _id, mapped through cursorToSummary, or null when the
	 * table is empty.
	 */
	public MapStep getLatestEventSummary(){
		MapStep step  = null;
		String findLatestSentence = "SELECT * FROM EventSummary ORDER BY _id DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(findLatestSentence, null);
		if(cursor != null){
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				step = cursorToSummary(cursor);
			}
			cursor.close();
		}
		return step;
	}
	
	/**
	 * Builds a LatLng from columns 12 and 13 of SELECT *, passing them as latitude and longitude.
	 * Returns null when no row has the pathID, and uses only the first row if several do.
	 */
	public LatLng getEventTree(int pathID){
		LatLng tree = null;
		String findLatestSentence = "SELECT * FROM EventSummary WHERE pathID = "+pathID+";";
		Cursor cursor = db.rawQuery(findLatestSentence, null);
		if(cursor != null){
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				double x = cursor.getDouble(12);
				double y = cursor.getDouble(13);
				tree = new LatLng(x, y);
			}
			cursor.close();
		}
		return tree;
	}
	
	/**
	 * Returns the event points for one pathID, mapped with cursorToPoint, so allEventColumns must
	 * keep the routlist column layout.
	 */
	public List<MapLocation> getAllEventPoints(int id){
		List<MapLocation> points = new ArrayList<MapLocation>();
		Cursor cursor = db.query("EventRoutlist",MysqliteHelper.allEventColumns, "pathID"+"="+id,null, null, null, null);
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
	 * Lists distinct EventSummary day keys, newest first. Unlike findDistinct, it does not reopen
	 * a closed handle.
	 */
	public List<String> findEventDistinct(){
		List<String> header = new ArrayList<String>();
		String rawQuery = "SELECT DISTINCT date FROM EventSummary ORDER BY date DESC";
		Cursor cursor = db.rawQuery(rawQuery, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			header.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return header;
	}
	
	/**
	 * Event version of getDateSummary: exact day match, newest rawDate first, with soft-deleted
	 * rows left out.
	 */
	public List<MapStep> getEventDateSummary(String target){
		List<MapStep> report = new ArrayList<MapStep>();
		String selection = "date" + " = ?";
		String[] selectionArgs = {target};
		Cursor cursor = db.query("EventSummary", MysqliteHelper.allEventSummaryColumns, selection, selectionArgs, null, null, "rawDate" + " DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapStep record = cursorToSummary(cursor);
			Logger.log("record check "+record.isDeleteFlag());
			if(!record.isDeleteFlag()){
				report.add(record);	
			}
			cursor.moveToNext();
		}
		cursor.close();
		return report;
	}
}
