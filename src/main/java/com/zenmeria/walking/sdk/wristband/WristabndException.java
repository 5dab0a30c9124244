package com.zenmeria.walking.sdk.wristband;

/**
 * Checked exception whose erroCode holds one of the ERROR_CODE_* values below. Callers branch on
 * getErroCode() rather than on the message, which may be absent.
 */
public class WristabndException extends Exception{

	/**
	 * 無此DeviceType或作用的object
	 */
	public static final int ERROR_CODE_NO_CONNECT = -1001;
	/**
	 * 已在存取Idt wristband，尚未得到informat
	 */
	public static final int ERROR_CODE_BACKCALL_NULL = -2001;
	/**
	 * Request a wristband information, already in progress
	 */
	public static final int ERROR_CODE_COMMAND_PEDING = -2002;
	/**
	 * Request wristband information, error
	 */
	public static final int ERROR_CODE_COMMAND_FAIL = -2003;
	/**
	 * 缺少參數
	 */
	public static final int ERROR_CODE_PARAMETERS_NULL = -2004;
	/**
	 * User monitor's sleep function, please call monitorSleep command first.
	 */
	public static final int ERROR_CODE_COMMAND_CANCEL = -2005;
	
	/**
	 * Duplicate API calling
	 */
	public static final int ERROR_CODE_DUPLICATION_CALL = -2006;
	
	/**
	 * call back error in here
	 */
	public static final int ERROR_CODE_BACKCALL_ERROR = -3001;
	
	private static final long serialVersionUID = 1788458195236369664L;
	
	/**
	 * Public and mutable, so a catcher can change it. The 0 is only an initializer, because every
	 * constructor overwrites it with the code it is given.
	 */
	public int erroCode = 0;

	public WristabndException(int erroCode) {
		super();
		this.erroCode = erroCode;
	}

	public WristabndException(int erroCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.erroCode = erroCode;
	}

	public WristabndException(int erroCode, String detailMessage) {
		super(detailMessage);
		this.erroCode = erroCode;
	}

	public WristabndException(int erroCode, Throwable throwable) {
		super(throwable);
		this.erroCode = erroCode;
	}

	public int getErroCode() {
		return erroCode;
	}

}
