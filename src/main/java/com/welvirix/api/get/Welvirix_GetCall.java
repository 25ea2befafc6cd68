/*
 * Base for the GET calls in this package. runCall asks the getCallUrl and getCallParameters hooks
 * for the endpoint and query map, passes both with the format to Welvirix_HttpGet.doHttpGet, and
 * returns the body as is. Subclasses override these hooks and write the inherited url field.
 */
package com.welvirix.api.get;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.http.Welvirix_HttpGet;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

import java.util.HashMap;

public class Welvirix_GetCall extends Welvirix_ApiCall {
	
	/**
	 * The lowercase text, not the constant name, is what gets sent as the format query value.
	 */
	public enum Format{
		HTML("html"),
		JSON("json");
		
		String textValue;
		
		Format(String t){
			this.textValue = t;
		}
		
		public final String toString(){
			return textValue;
		}
	}
	
	public Welvirix_GetCall(Welvirix_APICallsIdentifier identifier){
		super(identifier);
	}
	
	protected String getCallUrl(){
		return url;
	}

	/**
	 * Both overloads return a new empty map each time; a subclass overrides whichever one its
	 * runCall uses.
	 */
	protected HashMap<String, String> getCallParameters(){
		return new HashMap<String, String>();
	}

	protected HashMap<String, String> getCallParameters(int id, Format format){
		return new HashMap<String, String>();
	}

	public String runCall(int id, Format format) throws Welvirix_ResponseFormatingErrorException{
		return runGetCall(getCallUrl(), getCallParameters(id, format), format);
	}

	protected String runGetCall(String url, HashMap<String, String> hm, Format f){
		return (Welvirix_HttpGet.doHttpGet(url, hm, f));
	}
}
