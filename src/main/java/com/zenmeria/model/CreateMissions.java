package com.zenmeria.model;

/**
 * Reply of creatMissions.do; result 1 means the mission was created.
 */
@SuppressWarnings("serial")
public class CreateMissions extends BaseReponse {

	int result;

	public int getResult() {
		return result;
	}
}
