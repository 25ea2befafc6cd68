package com.welvirix.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

/**
 * Base class for activities which use the Welvirix client-server. 
 * This controls the starting of the WelvirixService
 *  
 *
 */
public class Welvirix_Activity extends Activity {
	
	@Override
	protected void onStart() {
		super.onStart();
			
		// create constants
		if (Welvirix_Constants.isDEBUG()){
			Log.d((Welvirix_Activity.class).toString(), "onCreate");
		}
		// The context and current activity are set before the posted init runs, so the service
		// sees this activity.
		Welvirix_Constants.setContext(this);
		Welvirix_Constants.setCurrentActivity(this);
		
		// Posting defers init until after onStart returns. It runs again on every onStart.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE);
			}
		});
	}
	
	@Override
	protected void onPause() {
    	super.onPause();
    	if (Welvirix_Constants.isDEBUG()){ 
    		Log.d((Welvirix_Activity.class).toString(), "onPause");
    	}
    	// The stack call is erased only while the service is active.
    	if (Welvirix_ServiceController.isServiceActive()){
    		// Remove stack call to register the state for the activity
    		Welvirix_Constants.eraseStackCall();
    	} 
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		if (Welvirix_Constants.isDEBUG()){ 
    		Log.d((Welvirix_Activity.class).toString(), "onStop");
    	}
		// if needed, stop the service
		if (Welvirix_ServiceController.isServiceActive()){
			// Each stop ends the service. The next activity's onStart initialises it again.
			Welvirix_ServiceController.stopService();
		} 
	}

}
