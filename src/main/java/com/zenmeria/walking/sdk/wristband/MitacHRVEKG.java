/*
 * Serializable value holder for one HRV result from the wristband: ANS scores, heart rate, a
 * single rrInterval value, the full interval list as an int[], and lead-off and success flags. It
 * has an id but, unlike data.MitacHRVEKG, no uuid or date.
 */
package com.zenmeria.walking.sdk.wristband;

import java.io.Serializable;

/**
 * One HRV (heart rate variability) EKG result as the Mitac wristband reports it.
 */
public class MitacHRVEKG implements Serializable {
	/**
	 * Fixed version id: keeping it unchanged through compatible edits lets objects that were saved
	 * or sent earlier still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int ansAge;
	private int balance;
	private int energy;
	private int heartRate;
	private int stress;
	private int qi;
	/**
	 * A single int, separate from finalRRInterval, which holds the whole sequence.
	 */
	private int rrInterval;
	private boolean leadoff;
	private boolean success;
	private int[] finalRRInterval;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAnsAge() {
		return ansAge;
	}

	public void setAnsAge(int ansAge) {
		this.ansAge = ansAge;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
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

	public int getRrInterval() {
		return rrInterval;
	}

	public void setRrInterval(int rrInterval) {
		this.rrInterval = rrInterval;
	}

	public boolean isLeadoff() {
		return leadoff;
	}

	public void setLeadoff(boolean leadoff) {
		this.leadoff = leadoff;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int[] getFinalRRInterval() {
		return finalRRInterval;
	}

	/**
	 * Keeps the caller's array itself, with no copy, so later changes to that array show up here.
	 */
	public void setFinalRRInterval(int[] finalRRInterval) {
		this.finalRRInterval = finalRRInterval;
	}
}
