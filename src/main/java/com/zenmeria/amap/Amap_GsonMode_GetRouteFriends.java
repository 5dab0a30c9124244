package com.zenmeria.amap;

import com.zenmeria.model.BaseReponse;
import java.util.List;

/**
 * Reply of getRouteFriends.do: friends to invite on a route; status 0 means not invited yet.
 */
@SuppressWarnings("serial")
public class Amap_GsonMode_GetRouteFriends extends BaseReponse {

	List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public static class Result {

		String userId;
		String userName;
		String icon;
		int status;

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getIcon() {
			return icon;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
