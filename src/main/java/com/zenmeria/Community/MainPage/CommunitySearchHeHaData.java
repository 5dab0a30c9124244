/*
 * Carries the matched users as a result list of the same entry type the contact lookup uses; the
 * list is null until filled.
 */
package com.zenmeria.Community.MainPage;

import com.zenmeria.model.BaseReponse;
import java.util.List;
import com.zenmeria.Community.MainPage.CommunityContactListData.CommunityContactListDataResponseResult;

/**
 * Reply of the user search by name.
 */
@SuppressWarnings("serial")
public class CommunitySearchHeHaData extends BaseReponse {

	List<CommunityContactListDataResponseResult> result;

	public List<CommunityContactListDataResponseResult> getResult() {
		return result;
	}
}
