package com.welvirix.error;

public class Welvirix_BadRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 * @param stackTrace the trace of the failure this one stands for, or null to keep its own
	 */
	public Welvirix_BadRequestException(String message, StackTraceElement[] stackTrace) {
		super(message);
		if (stackTrace != null)
			setStackTrace(stackTrace);
	}
}
