/*
 * Sends HTTP requests through one shared Apache client and turns each response into a body string
 * or an exception. A request gets its headers from setHttpRequestHeaders and is sent by
 * executeHttpRequest. It is then handed to checkResponse, which checks the X-Platform header;
 * checkResponseContent next reads the body and its "meta" error fields, and
 * checkResponseStatusCode returns the body only for status 200. Checked exceptions are thrown
 * through SneakyThrows, so callers such as doHttpGet see none declared.
 */
package com.welvirix.http;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_Http {
	
	/**
	 * Created once when the class loads and used by every request; its timeouts, redirect
	 * handling, schemes and pooling ThreadSafeClientConnManager come from
	 * Welvirix_HttpUtils.createHttpClient.
	 */
	static DefaultHttpClient gpcHttpClient = Welvirix_HttpUtils.createHttpClient();

	/**
	 * Any failure in execute aborts the request and becomes Welvirix_HostNotReachableException,
	 * which SneakyThrows passes on without a throws clause.
	 */
	@SneakyThrows
	static HttpResponse executeHttpRequest(HttpRequestBase request) {
		if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "executing HttpRequest for: " + request.getURI().toString());
		try {
			// Stale checking is off in the client params, so expired connections and those idle
			// for more than 30 seconds are closed here before each request rather than being
			// reused.
			gpcHttpClient.getConnectionManager().closeExpiredConnections();
			gpcHttpClient.getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);
			return gpcHttpClient.execute(request);
		}catch (Exception ex) {
			if(Welvirix_Constants.isDEBUG()) ex.printStackTrace();
			request.abort(); // Close the request
			throw new Welvirix_HostNotReachableException("Request failure: Not posible to reach the Welvirix's API.", null);
		}
	}

	/**
	 * Must run before executeHttpRequest; setHeader replaces any earlier header of the same name,
	 * so calling it twice still leaves one header of each kind.
	 */
	static void setHttpRequestHeaders(HttpRequestBase request) {
		request.setHeader("Accept","application/json");
		// Gives, for example, "<client version> (<platform>; <os>; <model>)", built from the
		// values held by Welvirix_Constants and Welvirix_InfoTracker.
		request.setHeader("User-Agent", Welvirix_Constants.getClientVersion() + " (" + Welvirix_InfoTracker.getDevicePlatform() + "; " + Welvirix_InfoTracker.getDeviceOS() + "; " + Welvirix_InfoTracker.getDeviceModel() + ")");
		request.setHeader("Content-Type","application/json");
		// Turns the default locale's Java form into hyphen form, for example en_US becomes en-US.
		request.setHeader("Lang",Locale.getDefault().toString().replaceAll("_", "-"));
		
		if(Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_Http.class.toString(), "Adding headers to the call.");
			Header[] headers = request.getAllHeaders();
			for (Header header : headers) {
					Log.d(Welvirix_Http.class.toString(), "Header name: " + header.getName() + " with value: " + header.getValue());
			}
		}
		
	}

	/**
	 * The body must be read before the status is judged, because error details come from it. For
	 * any format other than HTML, the body must be a JSON object holding "meta"; otherwise a
	 * Welvirix_BadRequestException is thrown even when the status is 200. errorType and msgs stay
	 * empty when absent.
	 */
	@SneakyThrows
	static String checkResponseContent(HttpResponse response, Welvirix_GetCall.Format format) {
		try{
			int statusCode = response.getStatusLine().getStatusCode();
			String errorType = "";
			String msgs = "";
			// EntityUtils reads the entire entity into a string and consumes its content stream,
			// so the body cannot be read from the response again afterwards.
			String responseString = EntityUtils.toString(response.getEntity());
			// For HTML the body is not parsed, so errorType and msgs stay empty and only the
			// status code decides the outcome.
			if(format != Welvirix_GetCall.Format.HTML) {
				JSONObject jsonResponse = new JSONObject(responseString).getJSONObject("meta");
				if(jsonResponse.has("errorType")) {
					errorType = jsonResponse.getString("errorType");
				}

				if(jsonResponse.has("msgs")) {
					msgs = jsonResponse.getString("msgs");
				}
			}
			
			// The full response is passed only so that the default case can log its status line.
			return checkResponseStatusCode(statusCode, responseString, response, errorType, msgs);
			
		}catch (ParseException ex) {
				throw new Welvirix_BadRequestException("Request content parsing problem: " + ex.getMessage(),ex.getStackTrace());
		}catch (IOException ex) {
				throw new Welvirix_BadRequestException("Request content IO problem: " + ex.getMessage(),ex.getStackTrace());
		}catch (JSONException ex) {
			throw new Welvirix_BadRequestException("Request content parsing problem: " + ex.getMessage(),ex.getStackTrace());
		}
		
	}
	
	/**
	 * Only 200 returns the body. Every other status, including other 2xx codes, throws
	 * Welvirix_BadRequestException, for example "Request code 403: <errorType> [<msgs>]".
	 */
	@SneakyThrows
	static String checkResponseStatusCode(int statusCode, String response, HttpResponse httpResponse, String errorType, String msgs) {
		// 400, 401, 404 and 500 differ from the default case only in their debug log, and every
		// case builds the same message shape. For example, 404 with errorType "x" and empty msgs
		// gives "Request code 404: x []".
		switch(statusCode) {
			case (200):
				return response;
			case (400):
				if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(),"HTTP Code: 400");
				throw new Welvirix_BadRequestException("Request code 400: " + errorType + " [" + msgs + "]", null);
			case (401):
				if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(),"HTTP Code: 401");
				throw new Welvirix_BadRequestException("Request code 401: " + errorType + " [" + msgs + "]", null);
			case (404):
				if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(),"HTTP Code: 404");
				throw new Welvirix_BadRequestException("Request code 404: " + errorType + " [" + msgs + "]", null);
			case (500):
				if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(),"HTTP Code: 500");
				throw new Welvirix_BadRequestException("Request code 500: " + errorType + " [" + msgs + "]", null);
			default:
				if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(),"Default case for status code reached: " + httpResponse.getStatusLine().toString());
				throw new Welvirix_BadRequestException("Request code " + statusCode + ": " + errorType + " [" + msgs + "]", null);
		}
	}
	
	/**
	 * A response is accepted only when its X-Platform header equals "welvirix" exactly, with case
	 * counted. A null response, a missing header or any other value throws
	 * Welvirix_HostNotReachableException before the status or body is examined.
	 */
	@SneakyThrows
	static String checkResponse(HttpResponse response, Welvirix_GetCall.Format format) {
		if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "Response received: " + response);
		if(response != null){
			if(Welvirix_Constants.isDEBUG()) {
				Header[] headers = response.getAllHeaders();
				for (Header header : headers) {
					Log.d(Welvirix_Http.class.toString(), "Response header: " + header.toString());
				}
			}
			
			// getFirstHeader looks only at the first X-Platform header, so a later one carrying
			// the right value is not considered.
			Header header = response.getFirstHeader("X-Platform");
			if(header != null){
				if(header.getValue().compareTo("welvirix") == 0) {
					if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "The source of the response is Welvirix");
					// Only this branch goes on to read the body and judge the status code.
					return checkResponseContent(response, format);
				} else{
					if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "The source of the response is not Welvirix");
					if(response.getEntity() != null) response.getEntity().consumeContent(); // releases the pooled connection
					throw new Welvirix_HostNotReachableException("Request failure: Not posible to reach the Welvirix's API.", null);
				}
			}else{
				if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "The source of the response is not Welvirix");
				if(response.getEntity() != null) response.getEntity().consumeContent(); // releases the pooled connection
				throw new Welvirix_HostNotReachableException("Request failure: Not posible to reach the Welvirix's API.", null);
			}
		}else {
			if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "The response is null");
			throw new Welvirix_HostNotReachableException("Request failure: Not posible to reach the Welvirix's API.", null);
		}
	}

}
