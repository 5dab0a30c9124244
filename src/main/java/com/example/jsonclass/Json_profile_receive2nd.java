package com.example.jsonclass;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of getFriendsAndGroupsNum.do: how many friends and groups the user has.
 */
@SuppressWarnings("serial")
public class Json_profile_receive2nd extends BaseReponse {

	Json_profile_result2nd resultInfo;

	public Json_profile_result2nd getResultInfo() {
		return resultInfo;
	}
}
