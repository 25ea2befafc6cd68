package com.welvirix.error;

/**
 * Thrown when a call that needs the Welvirix service is made while the service is not active.
 */
public class Welvirix_NotInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param method the call that needed the service
	 */
	public Welvirix_NotInitializationException(String method) {
		super("Welvirix service is not initialized: " + method);
	}
}
