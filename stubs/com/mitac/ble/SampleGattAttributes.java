/*
 * Stand-in for the Mitac wristband SDK class com.mitac.ble.SampleGattAttributes (a vendor SDK,
 * served by no registry): the connection states MitacApi reports.
 */
package com.mitac.ble;

public class SampleGattAttributes {

	public enum EConnectStatus {
		STATE_DISCONNECTED, STATE_SCANING, STATE_CONNECTING, STATE_CONNECTED
	}
}
