/*
 * Maps an integer code to display text. Any code with the ERROR_REMOTE_MASK bit set is treated as
 * a wristband DFU status. Every other code is matched against DfuService's own errors and GATT
 * statuses, and anything unmatched is shown with its number.
 */
package com.dravelor.wristband2.api.dfu;

import android.bluetooth.BluetoothGatt;

/**
 * Turns the error codes of {@link DfuService}, the Bluetooth GATT status codes and the wristband's
 * DFU status ({@link DfuService#ERROR_REMOTE_MASK}) into text.
 */
public class GattError {

	public static String parse(int error) {
		if ((error & DfuService.ERROR_REMOTE_MASK) != 0) {
			// Clearing the mask bit leaves the wristband status: 0x2005 becomes 5, which gives
			// "REMOTE DFU CRC ERROR".
			switch (error & ~DfuService.ERROR_REMOTE_MASK) {
				case 2:
					return "REMOTE DFU INVALID STATE";
				case 3:
					return "REMOTE DFU NOT SUPPORTED";
				case 4:
					return "REMOTE DFU DATA SIZE EXCEEDS LIMIT";
				case 5:
					return "REMOTE DFU CRC ERROR";
				case 6:
					return "REMOTE DFU OPERATION FAILED";
				default:
					return "REMOTE DFU UNKNOWN (" + (error & ~DfuService.ERROR_REMOTE_MASK) + ")";
			}
		}
		// DfuService's own codes 0x1001 to 0x1006 lack the 0x2000 bit, so they always reach this
		// switch.
		switch (error) {
			case DfuService.ERROR_FILE_NOT_FOUND:
				return "DFU FILE NOT FOUND";
			case DfuService.ERROR_FILE_IO_EXCEPTION:
				return "DFU FILE IO EXCEPTION";
			case DfuService.ERROR_FILE_EMPTY:
				return "DFU FILE EMPTY";
			case DfuService.ERROR_FILE_INVALID:
				return "DFU FILE INVALID";
			case DfuService.ERROR_DEVICE_DISCONNECTED:
				return "DFU DEVICE DISCONNECTED";
			case DfuService.ERROR_SERVICE_NOT_FOUND:
				return "DFU SERVICE NOT FOUND";
			case 0x0001:
				return "GATT INVALID HANDLE";
			case BluetoothGatt.GATT_READ_NOT_PERMITTED:
				return "GATT READ NOT PERMITTED";
			case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
				return "GATT WRITE NOT PERMITTED";
			case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
				return "GATT INSUFFICIENT AUTHENTICATION";
			case 0x0008:
				return "GATT CONNECTION TIMEOUT";
			case 0x0013:
				return "GATT CONNECTION TERMINATED BY PEER";
			case 0x0016:
				return "GATT CONNECTION TERMINATED BY LOCAL HOST";
			case 0x0085:
				return "GATT ERROR";
			case BluetoothGatt.GATT_FAILURE:
				return "GATT FAILURE";
			default:
				// The unmatched code is printed in decimal, so 300 gives "UNKNOWN (300)".
				return "UNKNOWN (" + error + ")";
		}
	}
}
