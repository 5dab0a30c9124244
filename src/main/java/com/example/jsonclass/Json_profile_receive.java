package com.example.jsonclass;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of getUserProfile.do: the user's own profile.
 */
@SuppressWarnings("serial")
public class Json_profile_receive extends BaseReponse {

	Json_profile_result resultInfo;

	public Json_profile_result getResultInfo() {
		return resultInfo;
	}
}
