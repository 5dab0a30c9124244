/*
 * Holds one process-wide WristbandFactory in a static field, which stays null until
 * setWristbandFactory is called.
 */
package com.ralbero.device42;

public class WristbandUtil  {
	
	private static WristbandFactory wristbandFactory;
	

	public static WristbandFactory getWristbandFactory() {
		return wristbandFactory;
	}

	public static void setWristbandFactory(WristbandFactory wristbandFactory) {
		WristbandUtil.wristbandFactory = wristbandFactory;
	}
	
}
