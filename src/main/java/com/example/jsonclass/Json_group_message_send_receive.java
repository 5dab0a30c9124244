package com.example.jsonclass;

import com.zenmeria.model.BaseReponse;
import com.zenmeria.model.GroupFeedDetail;
import java.util.List;

/**
 * Reply of addGroupComment.do: the new feed id and the messages since the last one read.
 */
@SuppressWarnings("serial")
public class Json_group_message_send_receive extends BaseReponse {

	Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		String feedId;
		List<GroupFeedDetail.ResultItem> readList;
		List<GroupFeedDetail.ResultItem> unReadList;

		public String getFeedId() {
			return feedId;
		}

		public List<GroupFeedDetail.ResultItem> getReadList() {
			return readList;
		}

		public List<GroupFeedDetail.ResultItem> getUnReadList() {
			return unReadList;
		}
	}
}
