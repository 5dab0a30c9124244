/*
 * Holds the applicants as a list of Result entries, each with an id, a name and an icon string,
 * read through getters only; the envelope fields come from BaseReponse.
 */
package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;
import java.util.List;

/**
 * Reply of getRequesterApprovalList.do: users waiting for the admin to let them join.
 */
@SuppressWarnings("serial")
public class GetRequesterApprovalList extends BaseReponse {

	List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public static class Result {

		String applicantId;
		String applicantName;
		String applicantIcon;

		public String getApplicantId() {
			return applicantId;
		}

		public String getApplicantName() {
			return applicantName;
		}

		public String getApplicantIcon() {
			return applicantIcon;
		}
	}
}
