package com.zenmeria.ywb;

import java.util.List;

/**
 * Body of getUserGroupInfo.do: the users asked about and the day code.
 */
public class YWB_GsonModel_GetUserGroupInfo {

	List<YWB_GsonModel_UserInfo> content;
	String code;

	public void setContent(List<YWB_GsonModel_UserInfo> content) {
		this.content = content;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
