package com.zenmeria.alarm;

import com.zenmeria.model.BaseReponse;
import java.util.List;

/**
 * Reply of getAlarm.do: the alarms kept on the server. AlarmTime is also the element sent to setAlarm.do.
 */
@SuppressWarnings("serial")
public class AlarmResult extends BaseReponse {

	Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		List<AlarmTime> p;

		public List<AlarmTime> getP() {
			return p;
		}
	}

	public static class AlarmTime {

		public String time;
		public int onOff;
		public int type;
		public int repeated;

		public String getTime() {
			return time;
		}

		public int getOnOff() {
			return onOff;
		}
	}
}
