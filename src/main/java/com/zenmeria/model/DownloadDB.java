package com.zenmeria.model;

/**
 * Reply of downloadDB.do: the URL of the saved database (result.result) and its MD5 checksum.
 */
@SuppressWarnings("serial")
public class DownloadDB extends BaseReponse {

	Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		String result;
		String checksum;

		public String getResult() {
			return result;
		}

		public String getChecksum() {
			return checksum;
		}
	}
}
