package com.zenmeria.walking.sdk.wristband.idt;

/**
 * Checked exception that carries one of the negative codes below. The -1xxx codes are for
 * connection problems, and the -2xxx codes are for commands and arguments.
 */
public class WristabndException extends Exception {
	private static final long serialVersionUID = 1788458195236369664L;
	/**
	 * The wristband device is not connected.
	 */
	public static final int ERROR_CODE_NO_CONNECT = -1001;
	/**
	 * The callback passed to a request method is null.
	 */
	public static final int ERROR_CODE_BACKCALL_NULL = -2001;
	/**
	 * The command is pending.
	 */
	public static final int ERROR_CODE_COMMAND_PEDING = -2002;
	/**
	 * The command failed.
	 */
	public static final int ERROR_CODE_COMMAND_FAIL = -2003;
	/**
	 * A required parameter is null.
	 */
	public static final int ERROR_CODE_PARAMETERS_NULL = -2004;
	/**
	 * The command was cancelled.
	 */
	public static final int ERROR_CODE_COMMAND_CANCEL = -2005;
	/**
	 * A command was called twice.
	 */
	public static final int ERROR_CODE_DUPLICATION_CALL = -2006;
	
	/**
	 * Public and not final, so callers can change it after construction. Every constructor sets
	 * it, so the initial 0 is always overwritten.
	 */
	public int erroCode=0;
	
	public WristabndException(int code) {
		super();
		this.erroCode = code;
	}

	public WristabndException(int code, String detailMessage) {
		super(detailMessage);
		this.erroCode = code;
	}

	public WristabndException(int code, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.erroCode = code;
	}

	/**
	 * With only a cause, the message becomes the cause's toString(), or null if the cause is null.
	 */
	public WristabndException(int code, Throwable throwable) {
		super(throwable);
		this.erroCode = code;
	}

	public int getErroCode(){
		return erroCode;
	}
}
