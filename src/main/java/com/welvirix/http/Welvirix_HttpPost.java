package com.welvirix.http;

import com.welvirix.api.get.Welvirix_GetCall;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public final class Welvirix_HttpPost {

	/**
	 * The URI is built as for a GET, the common headers are added and the tracked data goes in the
	 * body as UTF-8 JSON text.
	 */
	private static HttpPost createHttpPostRequest(String url, HashMap<String, String> parameters, String body) {
		HttpPost request = new HttpPost(Welvirix_HttpUtils.generateUriWithParams(url, parameters));
		Welvirix_Http.setHttpRequestHeaders(request);
		request.setEntity(new StringEntity(body, "UTF-8"));
		return request;
	}

	/**
	 * Failures surface as the same exceptions as doHttpGet gives. A normal return is always the
	 * response body text.
	 */
	public static String doHttpPost(String url, HashMap<String, String> parameters, String body, Welvirix_GetCall.Format format) {
		return Welvirix_Http.checkResponse(Welvirix_Http.executeHttpRequest(createHttpPostRequest(url, parameters, body)), format);
	}
}
