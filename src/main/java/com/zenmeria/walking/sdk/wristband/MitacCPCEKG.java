/*
 * Serializable value holder for one CPC training result from the wristband: the ANS scores, the
 * training counts and score, a lead-off flag, a success flag and the RR intervals as an int array.
 * Unlike data.MitacCPCEKG, it has no id, uuid, level or date, and it keeps the intervals as an
 * int[] rather than a string.
 */
package com.zenmeria.walking.sdk.wristband;

import java.io.Serializable;

/**
 * One CPC (breathing training) EKG result as the Mitac wristband reports it.
 */
public class MitacCPCEKG implements Serializable {
	/**
	 * Fixed at 1, so serialized objects can still be read after compatible edits to the class; it
	 * must change if the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/** The training levels; the value is what the training table stores as level. */
	public enum TrainingType {
		/**
		 * The same three levels as data.MitacCPCEKG.TrainingType, but a separate enum, so a
		 * constant of one cannot be passed where the other is expected.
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
			// fromInt(8) gives TRAINING_LEVEL_8, and any value outside 6 to 8 returns null.
			for (TrainingType type : values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

	private int ansAge;
	private int balance;
	private int energy;
	private int heartRate;
	private int stress;
	private int qi;
	private int interval;
	private int matching;
	private int perfectCount;
	private int goodCount;
	private int poorCount;
	private int score;
	private int catchUp;
	/**
	 * leadoff is carried next to success, and the data.MitacCPCEKG row has no field for it.
	 */
	private boolean leadoff;
	private boolean success;
	private int[] finalRRInterval;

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

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getMatching() {
		return matching;
	}

	public void setMatching(int matching) {
		this.matching = matching;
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

	public int getCatchUp() {
		return catchUp;
	}

	public void setCatchUp(int catchUp) {
		this.catchUp = catchUp;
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
	 * The array is stored and returned by reference, not copied, so later edits by the caller show
	 * up in this object and in anything serialized from it afterwards.
	 */
	public void setFinalRRInterval(int[] finalRRInterval) {
		this.finalRRInterval = finalRRInterval;
	}
}
