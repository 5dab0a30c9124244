package com.zenmeria.model;

public class UpdateResponse extends BaseReponse {

	/**
	 * Package-private and read through getResult, which gives 0 when never set.
	 */
	int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Sent with updateStatisticsData.do replies; null when the reply has no payload.
	 */
	Payload payload;

	public Payload getPayload() {
		return payload;
	}

	public static class Payload {
		boolean corrupted;
		Object lastSevenDays;

		public boolean isCorrupted() {
			return corrupted;
		}

		public Object getLastSevenDays() {
			return lastSevenDays;
		}
	}

}
