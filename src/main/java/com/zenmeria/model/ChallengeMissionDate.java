/*
 * Holds one day cell of a challenge-mission calendar: its date text, the ids of the text and image
 * views that show it, and the images used for today and for selected days. The selection state is
 * kept as three flags. The no-argument setIsBeginDate and setIsEndDate also mark the day selected,
 * while the boolean setters change only their own flag. The date getters cut year, month and day
 * out of displayDate by fixed positions.
 */
package com.zenmeria.model;

public class ChallengeMissionDate {
	private String displayDate;
	private int textViewId;
	private int imageViewId;
	private int todayImage;
	private int selectedImage;
	private boolean isSelected;
	private boolean isBeginDate;
	private boolean isEndDate;

	public ChallengeMissionDate() {
		super();
	}

	/**
	 * All three flags start false, so a new day is neither selected nor a range end.
	 */
	public ChallengeMissionDate(String displayDate, int textViewId,
			int imageViewId, int selectedImage, int todayImage) {
		super();
		this.displayDate = displayDate;
		this.textViewId = textViewId;
		this.imageViewId = imageViewId;
		this.isSelected = false;
		this.isBeginDate = false;
		this.isEndDate = false;
		this.todayImage = todayImage;
		this.selectedImage = selectedImage;

	}

	public boolean getIsSelected() {
		return this.isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean getIsBeginDate() {
		return isBeginDate;
	}

	/**
	 * Marking a begin day also selects it; setIsBeginDate(false) later does not clear isSelected.
	 */
	public void setIsBeginDate() {
		this.isBeginDate = true;
		this.isSelected = true;
	}

	public void setIsBeginDate(boolean isBeginDate) {
		this.isBeginDate = isBeginDate;
	}

	public boolean getIsEndDate() {
		return this.isEndDate;
	}

	public void setIsEndDate() {
		this.isEndDate = true;
		this.isSelected = true;
	}

	public void setIsEndDate(boolean isEndDate) {
		this.isEndDate = isEndDate;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	/**
	 * The three date getters assume a layout like YYYY-MM-DD: year at 0–4, month at 5–7, day at
	 * 8–10. A shorter string throws StringIndexOutOfBoundsException, and a day built with the
	 * no-argument constructor has a null displayDate until set.
	 */
	public String getDayOfDisplayDate() {
		return this.displayDate.substring(8, 10);
	}

	public String getYearOfDisplayDate() {
		return this.displayDate.substring(0, 4);
	}

	public String getMonthOfDisplayDate() {
		return this.displayDate.substring(5, 7);
	}

	public int getImageViewId() {
		return imageViewId;
	}

	public int getTextViewId() {
		return textViewId;
	}

	public int getTodayImage() {
		return todayImage;
	}
	
	public int getSelectedImage() {
		return selectedImage;
	}
	
	/**
	 * The unselected image is always the platform's transparent colour, whatever the fields hold.
	 */
	public int getUnselectedImage() {
		return android.R.color.transparent;
	}

}
