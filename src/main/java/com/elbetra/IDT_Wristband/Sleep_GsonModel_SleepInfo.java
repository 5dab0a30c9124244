/*
 * Wraps one list of Sleep_GsonModel_sleepData entries behind a plain getter and setter, with no
 * other logic.
 */
package com.elbetra.IDT_Wristband;

import java.util.List;

public class Sleep_GsonModel_SleepInfo{
	private List<Sleep_GsonModel_sleepData> list;

	public List<Sleep_GsonModel_sleepData> getList() {
		return list;
	}

	public void setList(List<Sleep_GsonModel_sleepData> list) {
		this.list = list;
	}
}
