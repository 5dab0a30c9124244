/*
 * Nests a list of per-group items, each holding a join date string and a list of reward entries
 * with an int id and a date string; every field is read through getters.
 */
package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;
import java.util.List;

/**
 * Reply of getGroupReward.do: per group joined, the rewards won and when.
 */
@SuppressWarnings("serial")
public class GroupReward extends BaseReponse {

	List<GroupRewardItem> result;

	public List<GroupRewardItem> getResult() {
		return result;
	}

	public static class GroupRewardItem {

		String joinGroupDate;
		List<RewardList> rewardList;

		public String getJoinGroupDate() {
			return joinGroupDate;
		}

		public List<RewardList> getRewardList() {
			return rewardList;
		}
	}

	public static class RewardList {

		/**
		 * An int, so a missing id reads as 0.
		 */
		int rewardId;
		String rewardDate;

		public int getRewardId() {
			return rewardId;
		}

		public String getRewardDate() {
			return rewardDate;
		}
	}
}
