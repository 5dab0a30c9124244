/*
 * Extends the wristband SDK's EKG result with an integer level and makes it Serializable, so a
 * measurement can be stored or passed along with its level.
 */
package com.zenmeria.WristbandSDK;

import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;

import java.io.Serializable;

public class MitacCPCEKGRecord extends MitacCPCEKG implements Serializable {
	private static final long serialVersionUID = -6808823034062079256L;
	
	private int level;
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public MitacCPCEKGRecord(){
		super();
	}
	
	/**
	 * Copies the listed values from ekg through the inherited setters rather than keeping a
	 * reference to ekg; a null ekg throws.
	 */
	public MitacCPCEKGRecord(MitacCPCEKG ekg, int level){
		super.setAnsAge(ekg.getAnsAge());
		super.setBalance(ekg.getBalance());
		super.setEnergy(ekg.getEnergy());
		super.setHeartRate(ekg.getHeartRate());
		super.setStress(ekg.getStress());
		super.setLeadoff(ekg.isLeadoff());
		super.setSuccess(ekg.isSuccess());
		super.setGoodCount(ekg.getGoodCount());
		super.setPerfectCount(ekg.getPerfectCount());
		super.setPoorCount(ekg.getPoorCount());
		super.setMatching(ekg.getMatching());
		super.setInterval(ekg.getInterval());
		super.setScore(ekg.getScore());
		super.setCatchUp(ekg.getCatchUp());
		super.setFinalRRInterval(ekg.getFinalRRInterval());
		super.setQi(ekg.getQi());
		this.level = level;
	}
	
}
