/*
 * Builds a GET request for a path with query parameters and the standard headers, then runs it
 * through Welvirix_Http. It returns the body only when the platform header matches and the status
 * is 200; every failure arrives as an undeclared exception.
 */
package com.welvirix.http;

import com.welvirix.api.get.Welvirix_GetCall;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

public final class Welvirix_HttpGet {

	private static HttpGet createHttpGetRequest(String url,HashMap<String, String> parameters) {
		HttpGet request = new HttpGet(Welvirix_HttpUtils.generateUriWithParams(url,parameters));
		Welvirix_Http.setHttpRequestHeaders(request);
		return request;
	}
	
	public static String doHttpGet(String url,HashMap<String, String> parameters, Welvirix_GetCall.Format format) {
		return Welvirix_Http.checkResponse(Welvirix_Http.executeHttpRequest(createHttpGetRequest(url,parameters)), format);
	}
}
