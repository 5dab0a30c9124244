package com.zenmeria.Community.GsonModel;

import com.example.jsonclass.Json_profile_result;
import com.zenmeria.model.BaseReponse;

/**
 * Reply of the register requests: the new account's profile, with its session.
 */
public class RegisterDetail {

	@SuppressWarnings("serial")
	public static class Output extends BaseReponse {

		Json_profile_result result;

		public Json_profile_result getResult() {
			return result;
		}
	}
}
