package com.zenmeria.model;

/**
 * Reply of getFirmwareInfo.do: the newest firmware, where to fetch it and its MD5.
 */
@SuppressWarnings("serial")
public class FirmwareInfo extends BaseReponse {

	Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		String firmwareVersion;
		String firmwareName;
		String firmwareMd5;
		String firmwareUrl;

		public String getFirmwareVersion() {
			return firmwareVersion;
		}

		public String getFirmwareName() {
			return firmwareName;
		}

		public String getFirmwareMd5() {
			return firmwareMd5;
		}

		public String getFirmwareUrl() {
			return firmwareUrl;
		}
	}
}
