/*
 * Loads the three SDK credentials into Welvirix_Constants from one of three sources, chosen by
 * argument count: a properties file in the app's private files directory, a bundled asset, or
 * three passed values, which are then saved to that file. Welvirix_Constants.setContext must run
 * first, since every path reads the service context.
 */
package com.welvirix.storedInfo;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Welvirix_PropertiesManager {
	static InputStream file;
	static Properties mainProperties;
	static String propertiesFilename = "sdk.properties";
	
	/**
	 * A key missing from the stream leaves its credential null, since getProperty returns null for
	 * it.
	 */
	private static void init(InputStream file) throws IOException {
		Welvirix_PropertiesManager.file = file;
		mainProperties = new Properties();
		mainProperties.load(Welvirix_PropertiesManager.file);
		Welvirix_PropertiesManager.file.close();
		
		Welvirix_Constants.setClientId(mainProperties.getProperty(Welvirix_Constants.clientIdTag));
		Welvirix_Constants.setConsumerKey(mainProperties.getProperty(Welvirix_Constants.consumerKeyTag));
		Welvirix_Constants.setConsumerSecret(mainProperties.getProperty(Welvirix_Constants.consumerSecretTag));
	}
	
	public static void getConfigurationValues(String... values) throws Welvirix_ConfigurationErrorException {
        try {
        	// Check for internal sdk.properties file
        	String internalFileName = Welvirix_Constants.getServiceContext().getFilesDir().getPath()+"/"+propertiesFilename;
        	// The stored file is used whenever it exists, unless exactly three values are given.
        	File checkInternalFile = new File(internalFileName);
        	
        	// Explicit credentials replace the stored ones
        	if (checkInternalFile.exists() && values.length != 3) {
        		InputStream internalFile = new FileInputStream(checkInternalFile);
        		init(internalFile);
        		
        		return;
        	}
        	// Bundled properties asset
			if (values.length == 0) {
				init(Welvirix_Constants.getServiceContext().getAssets().open(Welvirix_Constants.propertiesPath));
				
				return;
			}
			// Explicit credentials, stored in the internal file
			else if (values.length == 3) {
				if (mainProperties == null)
					mainProperties = new Properties();
				
				// Values are taken in order as client id, consumer key and consumer secret. With
				// one, two or four or more values and no stored file, no branch matches and
				// nothing changes.
				mainProperties.setProperty(Welvirix_Constants.clientIdTag,values[0]);
				mainProperties.setProperty(Welvirix_Constants.consumerKeyTag,values[1]);
				mainProperties.setProperty(Welvirix_Constants.consumerSecretTag,values[2]);
				
				// Write failures are only printed in debug mode, so the credentials below are
				// still set in memory.
				try {
					String internalFileCreateName = Welvirix_Constants.getServiceContext().getFilesDir().getPath()+"/"+propertiesFilename;
					File createInternFile = new File(internalFileCreateName);
					
					// The output stream truncates an existing file, replacing its contents with
					// mainProperties.
					createInternFile.createNewFile();
					FileOutputStream fOutput = new FileOutputStream(createInternFile);
					mainProperties.store(fOutput, null);
					fOutput.close();
				} catch (FileNotFoundException e) {
					if (Welvirix_Constants.isDEBUG()) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					if (Welvirix_Constants.isDEBUG()) {
						e.printStackTrace();
					}
				}
				
				Welvirix_Constants.setClientId(values[0]);
				Welvirix_Constants.setConsumerKey(values[1]);
				Welvirix_Constants.setConsumerSecret(values[2]);
				
				return;
			}
        }
        catch (IOException e) {
        	// IOExceptions from reading the file or the asset are rethrown as a configuration
        	// error with the same message and stack trace.
        	throw new Welvirix_ConfigurationErrorException(e.getMessage(), e.getStackTrace());	
        }
    }
}
