/*
 * Mutable row holder for a CPC EKG training result: id and uuid identify the row, level stores a
 * TrainingType value as a plain int, the measured scores and counts follow, and trainingDate dates
 * the record. Each accessor only reads or writes its field, with no check or conversion, so
 * out-of-range values are kept as given.
 */
package com.zenmeria.walking.sdk.data;

import java.util.Date;

/**
 * One row of the training table: a CPC EKG training result; finalRRInterval holds the RR intervals comma-joined.
 */
public class MitacCPCEKG {
	/** The training levels; the value is what the training table stores as level. */
	public enum TrainingType {
		/**
		 * Only 6, 7 and 8 exist, and any other number has no level.
		 */
		TRAINING_LEVEL_6(6), TRAINING_LEVEL_7(7), TRAINING_LEVEL_8(8);

		private int _value = 0;

		private TrainingType(int value) {
			this._value = value;
		}

		public int getValue() {
			return _value;
		}

		/** @return the level with that value, or null if there is none. */
		public static TrainingType fromInt(int value) {
			// Scans the three constants in order: fromInt(7) returns TRAINING_LEVEL_7, while
			// fromInt(5) matches nothing and returns null, so callers must check for null before
			// calling getValue.
			for (TrainingType type : values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Every int field starts at 0 and success at false until a setter runs, so a row that was
	 * never filled looks the same as one with zero scores.
	 */
	private int id;
	/**
	 * A raw int rather than a TrainingType, so a stored value outside 6 to 8 is kept here but
	 * gives null from TrainingType.fromInt.
	 */
	private int level;
	private String uuid;
	private int ansAge;
	private int heartRate;
	private int energy;
	private int balance;
	private int stress;
	private int qi;
	private int perfectCount;
	private int goodCount;
	private int poorCount;
	private int score;
	private int matching;
	private int catchUp;
	private int interval;
	private String finalRRInterval;
	private boolean success;
	/**
	 * Held by reference: the setter and getter share the caller's Date object, so changing that
	 * object elsewhere also changes this row.
	 */
	private Date trainingDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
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

	public int getPerfectCount() {
		return perfectCount;
	}

	public void setPerfectCount(int perfectCount) {
		this.perfectCount = perfectCount;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	public int getPoorCount() {
		return poorCount;
	}

	public void setPoorCount(int poorCount) {
		this.poorCount = poorCount;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getMatching() {
		return matching;
	}

	public void setMatching(int matching) {
		this.matching = matching;
	}

	public int getCatchUp() {
		return catchUp;
	}

	public void setCatchUp(int catchUp) {
		this.catchUp = catchUp;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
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

	public Date getTrainingDate() {
		return trainingDate;
	}

	public void setTrainingDate(Date trainingDate) {
		this.trainingDate = trainingDate;
	}
}
