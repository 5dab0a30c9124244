/*
 * Mutable row holder for an HRV EKG result: id and uuid identify the row, the ANS scores and heart
 * rate follow, and measureDate dates it. The accessors only read or write their field, with no
 * checks.
 */
package com.zenmeria.walking.sdk.data;

import java.util.Date;

/**
 * One row of the measure table: an HRV EKG result; finalRRInterval holds the RR intervals comma-joined.
 */
public class MitacHRVEKG {
	/**
	 * Int fields start at 0 and success at false until they are set.
	 */
	private int id;
	private String uuid;
	private int ansAge;
	private int heartRate;
	private int energy;
	private int balance;
	private int stress;
	private int qi;
	/**
	 * The wristband MitacHRVEKG carries the intervals as an int[], but this keeps them as one
	 * String that has to be split before use.
	 */
	private String finalRRInterval;
	private boolean success;
	/**
	 * Stored by reference, so a Date that a caller changes after setMeasureDate changes this row
	 * too.
	 */
	private Date measureDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getAnsAge() {
		return ansAge;
	}

	public void setAnsAge(int ansAge) {
		this.ansAge = ansAge;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getStress() {
		return stress;
	}

	public void setStress(int stress) {
		this.stress = stress;
	}

	public int getQi() {
		return qi;
	}

	public void setQi(int qi) {
		this.qi = qi;
	}

	public String getFinalRRInterval() {
		return finalRRInterval;
	}

	public void setFinalRRInterval(String finalRRInterval) {
		this.finalRRInterval = finalRRInterval;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Date getMeasureDate() {
		return measureDate;
	}

	public void setMeasureDate(Date measureDate) {
		this.measureDate = measureDate;
	}
}
