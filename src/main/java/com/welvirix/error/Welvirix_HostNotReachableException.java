package com.welvirix.error;

public class Welvirix_HostNotReachableException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 * @param stackTrace the trace of the failure this one stands for, or null to keep its own
	 */
	public Welvirix_HostNotReachableException(String message, StackTraceElement[] stackTrace) {
		super(message);
		if (stackTrace != null)
			setStackTrace(stackTrace);
	}
}
