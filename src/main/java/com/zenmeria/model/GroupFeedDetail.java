/*
 * Model for a group feed reply: the public result field holds a feed id, an unread count and two
 * lists of ResultItem entries split into unread and read. ResultItem is static, so items can be
 * built alone with the empty or nine-argument constructor and then changed through setters.
 */
package com.zenmeria.model;

import java.util.List;

public class GroupFeedDetail extends BaseReponse {

	/**
	 * Public with no accessor, so callers read and replace it directly.
	 */
	public CommunityGroupFeedResult result;

	/**
	 * Non-static inner class: creating one needs an enclosing GroupFeedDetail instance, unlike
	 * ResultItem below.
	 */
	public class CommunityGroupFeedResult {

		String feedId;
		/**
		 * Kept apart from unReadList; nothing here keeps this count equal to the list size.
		 */
		int unReadNum;
		/**
		 * Both lists stay null until set, and the getters hand back the stored list, so changes
		 * made by a caller show up here.
		 */
		List<ResultItem> unReadList;
		List<ResultItem> readList;

		public int getUnReadNum() {
			return unReadNum;
		}

		public void setUnReadNum(int unReadNum) {
			this.unReadNum = unReadNum;
		}

		public String getFeedId() {
			return feedId;
		}

		public void setFeedId(String feedId) {
			this.feedId = feedId;
		}

		public List<ResultItem> getUnReadList() {
			return unReadList;
		}

		public void setUnReadList(List<ResultItem> unReadList) {
			this.unReadList = unReadList;
		}

		public List<ResultItem> getReadList() {
			return readList;
		}

		public void setReadList(List<ResultItem> readList) {
			this.readList = readList;
		}

	}

	public static class ResultItem {

		String userId;
		String createdTime;
		String userName;
		String icon;

		String rewardImage;
		String comment;

		/**
		 * Boxed, so it may be null, which is distinct from false; unboxing a null from
		 * getUnreadBar throws NullPointerException.
		 */
		Boolean unreadBar;
		int isSystemMsg;

		/**
		 * Separate from the result's feedId; nothing here keeps the two equal.
		 */
		String feedId;

		/**
		 * Not set by either constructor, so it starts false.
		 */
		boolean notShown;

		public boolean isNotShown() {
			return notShown;
		}

		public void setNotShown(boolean notShown) {
			this.notShown = notShown;
		}

		public String getFeedId() {
			return feedId;
		}

		public void setFeedId(String feedId) {
			this.feedId = feedId;
		}

		/**
		 * Leaves every String and unreadBar null and isSystemMsg 0.
		 */
		public ResultItem() {
		}

		public ResultItem(String userId, String createdTime, String userName,
				String icon, String rewardImage, String comment,
				Boolean unreadBar, int isSystemMsg, String feedId) {
			this.userId = userId;
			this.createdTime = createdTime;
			this.userName = userName;
			this.icon = icon;
			this.rewardImage = rewardImage;
			this.comment = comment;
			this.unreadBar = unreadBar;
			this.isSystemMsg = isSystemMsg;
			this.feedId = feedId;
		}

		public int getIsSystemMsg() {
			return isSystemMsg;
		}

		public void setIsSystemMsg(int isSystemMsg) {
			this.isSystemMsg = isSystemMsg;
		}

		public Boolean getUnreadBar() {
			return unreadBar;
		}

		public void setUnreadBar(Boolean unreadBar) {
			this.unreadBar = unreadBar;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getRewardImage() {
			return rewardImage;
		}

		public void setRewardImage(String rewardImage) {
			this.rewardImage = rewardImage;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

	}

}
