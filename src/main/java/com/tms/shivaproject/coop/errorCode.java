package com.tms.shivaproject.coop;

/**
 * Why a score update did not reach the server.
 */
public enum errorCode {
	/** Another update changed the total first: the progress stays unsent. */
	Compare_setFail,
	/** No network, or no total read from the server. */
	No_Internet
}
