package com.dravelor.wristband2.api.dfu;

/** Turns the error codes of {@link DfuService} and the Bluetooth GATT status codes into text. */
public class GattError {

	public static String parse(int error) {
		switch (error) {
			case DfuService.ERROR_FILE_NOT_FOUND:
				return "DFU FILE NOT FOUND";
			case DfuService.ERROR_FILE_IO_EXCEPTION:
				return "DFU FILE IO EXCEPTION";
			case DfuService.ERROR_FILE_EMPTY:
				return "DFU FILE EMPTY";
			case 0x0001:
				return "GATT INVALID HANDLE";
			case 0x0002:
				return "GATT READ NOT PERMITTED";
			case 0x0003:
				return "GATT WRITE NOT PERMITTED";
			case 0x0005:
				return "GATT INSUFFICIENT AUTHENTICATION";
			case 0x0008:
				return "GATT CONNECTION TIMEOUT";
			case 0x0013:
				return "GATT CONNECTION TERMINATED BY PEER";
			case 0x0016:
				return "GATT CONNECTION TERMINATED BY LOCAL HOST";
			case 0x0085:
				return "GATT ERROR";
			case 0x0101:
				return "GATT FAILURE";
			default:
				return "UNKNOWN (" + error + ")";
		}
	}
}
