package com.welvirix.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostPositionCall;
import com.welvirix.api.post.event.Welvirix_PostLocationDisabledCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.utils.Welvirix_Constants;

/**
 * Listens to the device location while the service runs. It keeps the last known location, which
 * the calls send, posts the position when it changes and tells the server when a location
 * provider is switched on or off.
 */
public final class Welvirix_ListenerManager {

	/* At most one update a minute, and only after a move of 100 m */
	private static final long MIN_TIME = 60 * 1000;
	private static final float MIN_DISTANCE = 100;

	private static volatile Location lastKnownLocation;
	private static LocationManager locationManager;

	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lastKnownLocation = location;
			new BackgroundCall() {
				@Override
				protected boolean send() throws Exception {
					return new Welvirix_PostPositionCall().runCall();
				}
			}.execute();
		}

		@Override
		public void onProviderEnabled(String provider) {
			new BackgroundCall() {
				@Override
				protected boolean send() throws Exception {
					return new Welvirix_PostLocationEnabledCall().runCall();
				}
			}.execute();
		}

		@Override
		public void onProviderDisabled(String provider) {
			new BackgroundCall() {
				@Override
				protected boolean send() throws Exception {
					return new Welvirix_PostLocationDisabledCall().runCall();
				}
			}.execute();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Starts from the newest location an enabled provider knows, and asks every provider but the
	 * passive one for updates. Without the location permission nothing is listened to.
	 */
	public static void init() {
		locationManager = (LocationManager) Welvirix_Constants.getServiceContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (lastKnownLocation == null || last.getTime() > lastKnownLocation.getTime()))
					lastKnownLocation = last;
			}
			for (String provider : locationManager.getAllProviders()) {
				if (!provider.equals(LocationManager.PASSIVE_PROVIDER))
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener, Looper.getMainLooper());
			}
			Welvirix_Constants.setLocationServiceActive(true);
		} catch (SecurityException e) {
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ListenerManager.class.toString(), "No location permission: " + e.getMessage());
		}
	}

	public static void stop() {
		if (locationManager != null)
			locationManager.removeUpdates(listener);
		Welvirix_Constants.setLocationServiceActive(false);
	}

	public static Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	/** A call sent in the background; a failure is only logged in debug mode. */
	private static abstract class BackgroundCall extends AsyncTask<Void, Void, Void> {
		protected abstract boolean send() throws Exception;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				send();
			} catch (Exception e) {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_ListenerManager.class.toString(), "Failure to send location data: " + e.getMessage());
			}
			return null;
		}
	}
}
