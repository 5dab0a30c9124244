/*
 * Holds one sleep summary: its year, month and date, a turn count, hours, and two sleep quality
 * values, each with a getter and setter. It has two constructors, and the shorter one never sets
 * month, which then stays 0.
 */
package com.zenmeria.IDT_Wristband;

public class SleepDateRecord {
	
	private int year;
	private int date;
	private int month;
	private int turn;
	private float hour;
	private float qualitySleep;
	private float qualitySleepHour;
	
	/**
	 * The arguments come as year, month, date, while the fields are declared as year, date, month.
	 * Callers must follow this parameter order.
	 */
	public SleepDateRecord(int year, int month, int date, int turn, float hour,
			float qualitySleep, float qualitySleepHour) {
		this.year = year;
		this.month = month;
		this.date = date;
		this.turn = turn;
		this.hour = hour;
		this.qualitySleep = qualitySleep;
		this.qualitySleepHour = qualitySleepHour;
	}
	
	/**
	 * Here date follows year directly and month is not set, so getMonth() returns 0 until setMonth
	 * is called.
	 */
	public SleepDateRecord(int year, int date, int turn, float hour,
			float qualitySleep, float qualitySleepHour) {
		this.year = year;
		this.date = date;
		this.turn = turn;
		this.hour = hour;
		this.qualitySleep = qualitySleep;
		this.qualitySleepHour = qualitySleepHour;
	}
	
	public int getYear() {
		return year;
	}
	
	public void setYear(int year) {
		this.year = year;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public float getHour() {
		return hour;
	}

	public void setHour(float hour) {
		this.hour = hour;
	}

	public float getQualitySleep() {
		return qualitySleep;
	}

	public void setQualitySleep(float qualitySleep) {
		this.qualitySleep = qualitySleep;
	}

	public float getQualitySleepHour() {
		return qualitySleepHour;
	}

	public void setQualitySleepHour(float qualitySleepHour) {
		this.qualitySleepHour = qualitySleepHour;
	}
	
}
