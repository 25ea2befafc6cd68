/*
 * Background task that prepares an install report for a referrer. The constructor derives an app
 * key from the signing certificate and reads the device's ANDROID_ID. doInBackground URL-encodes
 * and then Base64-encodes the referrer, and sets it, together with these values and fixed game
 * fields, as the body of a NetworkHandler. The task must be constructed with a Context and
 * executed with the referrer as its first parameter.
 */
package com.tms.shivaproject;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.wordnik.swagger.NetworkHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

class PlatformAdTracker extends AsyncTask<String, Integer,Double>{
	
	private Context pContext=null;
	
	private String appSignature="",android_id="";

	final private static String callbackURL = "http://192.168.0.93:8000/api/installactivity/install";
	
	private static boolean status=false;
	
	public PlatformAdTracker(Context pContext){
	    
		this.pContext=pContext;
	    // The app key starts as Base64 of the certificate's SHA digest. The trailing newline that
	    // Base64.DEFAULT appends is dropped, and the text is then hashed again by sha1 into
	    // lowercase hex. If sha1 throws, the trimmed Base64 text stays.
	    appSignature =getAppSignature();
		this.appSignature= appSignature.substring(0,appSignature.length()-1);
		try { appSignature=sha1(appSignature); } catch (Exception e) {}
		
		android_id = Settings.Secure.getString(pContext.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		Log.v("AdRef", "SignatureIs: "+appSignature);
	}

	/**
	 * Each byte is masked to 0-255 and offset by 0x100, so it always prints as three hex digits,
	 * and the leading digit is then cut: byte 0x0a gives 266, "10a", then "0a". Returns the empty
	 * string when SHA1 is unavailable. getBytes uses the platform default charset.
	 */
	public final static String sha1(String s) throws UnsupportedEncodingException {
	    try {
	        // Create SHA-1 Hash
	        MessageDigest digest= MessageDigest.getInstance("SHA1");
	            
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0;i<messageDigest.length;i++)
	            hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));
	        return hexString.toString();
	    } catch(NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	/**
	 * Only the first signature is used. With no signatures, or if the package or algorithm lookup
	 * fails, the result is the empty string.
	 */
	public String getAppSignature(){
	     try {
	           PackageInfo info = pContext.getPackageManager().getPackageInfo(
	                   pContext.getPackageName(), 
	                   PackageManager.GET_SIGNATURES);
	           
	            Signature[] sigs = info.signatures;
	            if(sigs.length == 0){       
	                 return "";
	            }else {
	            	Signature sig = sigs[0]; 
	            	MessageDigest md = MessageDigest.getInstance("SHA");
	            	md.update(sig.toByteArray());
	            	String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	            	return currentSignature;            
	            }
	            
	        } 
	        catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        catch (NoSuchAlgorithmException e) {
	            e.printStackTrace();
	        }
        return "";
	}

	@Override
	protected Double doInBackground(String... params) {
		try {
			// Two encodings are applied: URL-encoding first, then Base64 of those bytes. The form
			// field holds the byte array, not a string.
			String encodedReferrerString = URLEncoder.encode(params[0], "utf-8");
			byte[] refererUrl = Base64.encode(encodedReferrerString.getBytes(), Base64.DEFAULT);
            
			
			
			Map<String, String> queryParams = new HashMap<String, String>();
			Map<String, String> headerParams = new HashMap<String, String>();
	        // The query and header maps stay empty, and only the form body carries data.
	        Map<String, Object> formParams = new HashMap<String, Object>();
	        NetworkHandler netHandle = new NetworkHandler();
			
			formParams.put("api_key", "special-key");
			formParams.put("senderGameId", "2");
	        formParams.put("senderGameKey", appSignature);
	        formParams.put("senderDeviceId", android_id);
	        formParams.put("refererUrl", refererUrl);
	        
	        netHandle.setBody(formParams);
	        netHandle.setHeaderParams(headerParams);
	        netHandle.setQueryParams(queryParams);
	        
	        Log.v("AdRef", "Hitting: "+callbackURL);
	       
		} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
		
		return null;
	}

	
	
}
