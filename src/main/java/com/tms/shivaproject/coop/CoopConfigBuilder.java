/*
 * Fetches the campaign JSON and its two asset files over HTTP, and turns the JSON into the
 * CoopConfig singleton. builCoopConfig fetches the text through hitS3, which records success in a
 * static flag, and parses it only on success. buildCoopCofigFromString is also called by
 * CoopBridge for the cached copy. coopDownloader saves the plist and sprite named by the current
 * config, so it must run after a config has been built.
 */
package com.tms.shivaproject.coop;

import com.google.gson.Gson;
import com.tms.shivaproject.logger.DebugLogger;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CoopConfigBuilder {

	private static final String TAG = "CoopConfigBuilder";

	private static final String basePath = "https://s3-ap-southeast-1.amazonaws.com/games-assets/shiva/Coop/CG_1.8.3.json";
	/**
	 * Outcome of the most recent hitS3 call; builCoopConfig reads it right after the call.
	 */
	private static boolean isHitSucess = false;

	public static void builCoopConfig() {
		String json = hitS3();
		if (isHitSucess) {
			DebugLogger.LogEvents(TAG, "the json got from s3:" + json);
			buildCoopCofigFromString(json);
		}
	}

	/**
	 * Replaces CoopConfig.instance with a new object on each call; a parse error leaves the
	 * previous instance and its isPresent untouched, and the exception is only logged.
	 */
	public static void buildCoopCofigFromString(String json) {
		try {
			DebugLogger.LogEvents(TAG,
					"inside builCoopCofigFromString with the string json: "
							+ json);
			Gson gson = new Gson();
			CoopConfig.instance = gson.fromJson(json, CoopConfig.class);
			CoopConfig.getInstance().setPresent(true);
			DebugLogger.LogEvents(TAG,
					"what gson formed: " + CoopConfig.getInstance().toString());
		} catch (Exception e) {
			DebugLogger.LogEvents(TAG,
					"something went wrong while trying to read the json");
			e.printStackTrace();
		}
	}

	/**
	 * Both downloads always run, even when the first one fails; the result is true only when both
	 * files were written.
	 */
	public static boolean coopDownloader(String plistpath, String imagepath) {
		boolean value = downloadAndWriteFiles(plistpath,
				CoopConfig.getInstance().getPlistUrl());
		boolean value1 = downloadAndWriteFiles(imagepath,
				CoopConfig.getInstance().getSpriteUrl());
		return value && value1;
	}

	/**
	 * Streams the response body to filepath in 8192-byte chunks; only a 200 response whose body
	 * was fully written returns true. Any other status or a network error returns false, and the
	 * client's connections are shut down in every case.
	 */
	private static boolean downloadAndWriteFiles(String filepath, String baseurl) {
		boolean returnType = false;
		DebugLogger.LogEvents(TAG, "the file path for is" + filepath);
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(baseurl);

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				OutputStream output = null;
				try {
					byte[] buffer = new byte[8192];
					// write bytes to the output stream
					output = new FileOutputStream(filepath);
					int bytesRead = 0;
					while ((bytesRead = content.read(buffer)) != -1) {
						output.write(buffer, 0, bytesRead);
					}

					output.close();
					returnType = true;
				} catch (Exception ex) {
					ex.printStackTrace();
					if (output != null)
						output.close();
				}
			} else {
				DebugLogger.LogEvents(TAG, "failed to get the file from S3");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return returnType;
	}

	/**
	 * Reads the body line by line and joins the lines with no separator; JSON does not need the
	 * line breaks. On failure the text may be empty or partial, so callers must check isHitSucess
	 * rather than the text.
	 */
	private static String hitS3() {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		// The system property coop.config.url, when set, is fetched instead of basePath.
		HttpGet httpGet = new HttpGet(System.getProperty("coop.config.url", basePath));
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				isHitSucess = true;
			} else {
				DebugLogger.LogEvents(TAG,
						"failed to fetch the json from S3");
				isHitSucess = false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			isHitSucess = false;
		} catch (IOException e) {
			e.printStackTrace();
			isHitSucess = false;
		} finally {
			client.getConnectionManager().shutdown();
		}

		return builder.toString();
	}
}
