/*
 * Supplies the HTTP client used by Welvirix_Http and builds request URIs from the configured
 * server URL. The client handles plain http on port 80 and https on port 443, follows redirects,
 * and pools connections in a ThreadSafeClientConnManager; its timeouts come from the two static
 * fields.
 */
package com.welvirix.http;

import android.net.Uri;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class Welvirix_HttpUtils {
	
	protected static final String gpcAPITAG = "/v1";
	protected static final String gpcSTATUSTAG = "/status";
	protected static final String gpcINFOTAG = "/info";
	protected static final String gpcAPPTAG = "/app";
	protected static final String gpcBASETAG = "/base";
	
	/**
	 * Given in seconds; createHttpParams multiplies them by 1000, giving 2000 ms to connect and
	 * 10000 ms of read silence before a timeout.
	 */
	private static int CONNECTION_TIMEOUT;
	private static int READ_TIMEOUT;
	
	static {
		CONNECTION_TIMEOUT = 2;
		READ_TIMEOUT = 10;
	}
	
	public static final DefaultHttpClient createHttpClient() {

		SchemeRegistry schemRegistery = new SchemeRegistry();
		final SocketFactory sf = PlainSocketFactory.getSocketFactory();
		schemRegistery.register(new Scheme("http", sf, 80));
		schemRegistery.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = createHttpParams();
		HttpClientParams.setRedirecting(params, true);
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemRegistery);
		return new DefaultHttpClient(cm, params);
	}

	private final static HttpParams createHttpParams() {
		
		HttpParams params = new BasicHttpParams();
		// With stale checking off, a pooled connection is not tested before reuse; Welvirix_Http
		// closes expired and idle connections before each request instead.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params,CONNECTION_TIMEOUT * 1000);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		
		return params;
		
	}
	
	public static String generateUriWithParams(String url, HashMap<String, String> urlParams){
		
		String finalUrl = "";
		
		try{
		
			Uri.Builder builder = Uri.parse(Welvirix_Constants.getServerUrl()).buildUpon();
			// path replaces any path already in the server URL, so a server URL ending in /base
			// combined with url /v1/x gives the same host with path /v1/x.
			builder.path(url);
			// Parameters are appended in HashMap iteration order, which is not fixed, and
			// Uri.Builder encodes each one.
			for(String key: urlParams.keySet()){
				builder.appendQueryParameter(key,urlParams.get(key));
			}
			
			Uri uri = builder.build();
			if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "Creating HttpRequest with uri " + uri.toString());
			finalUrl = uri.toString();
		
		}catch (Exception e) {
			if(Welvirix_Constants.isDEBUG()) e.printStackTrace();
		}

		return finalUrl;
	}
}
