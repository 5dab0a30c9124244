/*
 * Holds one walking-route summary and carries it between Android components as a Parcelable. Only
 * the nine fields from id through isComplete go into the Parcel: writeToParcel writes them and the
 * Parcel constructor reads them back in the same order. The flags, file path, image path, Base64
 * image and uuid are not parcelled, so an unparcelled copy has them at false or null.
 */
package com.zenmeria.amap;

import android.os.Parcel;
import android.os.Parcelable;

public class MapStep implements Parcelable{
	private boolean deleteFlag;
	private boolean uploadFlag;
	private String filePath;
	// Server URL of the route's picture (getRouteTracking.do); empty when there is none.
	private String imagePath;
	// The route's picture as Base64, sent with addRouteTracking.do.
	private String base64Image;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public void setBase64Image(String base64Image) {
		this.base64Image = base64Image;
	}

	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public boolean isUploadFlag() {
		return uploadFlag;
	}
	public void setUploadFlag(boolean uploadFlag) {
		this.uploadFlag = uploadFlag;
	}
	public boolean isDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	private long id;
	private String format_Date;
	private String date;
	private long steps;
	private float kilometer;
	private float calories;
	/**
	 * Amap_view_pass_record divides this by 60 into minutes and seconds, so it holds a number of
	 * seconds.
	 */
	private long hour;
	private long activeTime;
	/**
	 * Stored as an int, not a boolean, and parcelled with writeInt.
	 */
	private int isComplete;
	private String uuid;
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public MapStep(){
		
	}
	/**
	 * Must read the fields in exactly the order writeToParcel writes them; a mismatch shifts every
	 * later value.
	 */
	public MapStep(Parcel source){
		
		 id = source.readLong();
		 format_Date = source.readString();
		 date = source.readString();
		 steps = source.readLong();
		 kilometer = source.readFloat();
		 calories = source.readFloat();
		 hour = source.readLong();
		 activeTime = source.readLong();
		 isComplete = source.readInt();
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFormat_Date() {
		return format_Date;
	}
	public void setFormat_Date(String format_Date) {
		this.format_Date = format_Date;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public long getSteps() {
		return steps;
	}
	public void setSteps(long steps) {
		this.steps = steps;
	}
	public float getKilometer() {
		return kilometer;
	}
	public void setKilometer(float kilometer) {
		this.kilometer = kilometer;
	}
	public float getCalories() {
		return calories;
	}
	public void setCalories(float calories) {
		this.calories = calories;
	}
	public long getHour() {
		return hour;
	}
	public void setHour(long hour) {
		this.hour = hour;
	}
	public long getActiveTime() {
		return activeTime;
	}
	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}
	public int getIsComplete() {
		return isComplete;
	}
	public void setIsComplete(int isComplete) {
		this.isComplete = isComplete;
	}

	@Override
	public int describeContents() {
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor.
		dest.writeLong(id);
		dest.writeString(format_Date);
		dest.writeString(date);
		dest.writeLong(steps);
		dest.writeFloat(kilometer);
		dest.writeFloat(calories);
		dest.writeLong(hour);
		dest.writeLong(activeTime);
		dest.writeInt(isComplete);
	}
	
	/**
	 * Android looks up this static CREATOR field by name to rebuild MapStep objects from a Parcel.
	 */
	public static final Parcelable.Creator<MapStep> CREATOR = new Parcelable.Creator<MapStep>() {

		@Override
		public MapStep createFromParcel(Parcel source) {			
			return new MapStep(source);
		}

		@Override
		public MapStep[] newArray(int size) {
			// Returns an array of nulls that the framework fills.
			return new MapStep[size];
		}
	};
}
