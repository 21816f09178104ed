/*
 * Reads the device's last known location once, in the constructor, when coarse or fine location
 * permission is granted, and serves the coordinates through getLatitude and getLongitude.
 * requestLocation registers this object for updates from the network provider and, when that gives
 * no fix, from GPS. The listener callbacks leave the fields as they are, so the coordinates come
 * only from getLastKnownLocation. stopUpdates removes the registration.
 */
package com.brameno.ad.sdk.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public final class LocationTracker extends Service implements LocationListener {
 
    /**
     * Static, so each new instance overwrites the result for all of them.
     */
    private static boolean hasPermission = false;
    private final Context context;
    protected LocationManager locationManager;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean locationActive = false;
    double latitude;
    double longitude;
    Location lastLocation;
    
    public LocationTracker(Context context) {
        this.context = context;
        hasPermission = context != null && 
                (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED 
                || context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
        // Without permission or with a null context nothing is requested, and both coordinates
        // stay 0.0.
        if(hasPermission)
        	requestLocation();
    }
    
    private Location requestLocation() {
        try {
            locationManager = (LocationManager)context
                    .getSystemService(Service.LOCATION_SERVICE);
 
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
              networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) {
                // no location provider is enabled
            } else {               
                this.locationActive = true;
                
                if (networkEnabled) {
                    // Updates every 500 ms with no minimum distance; this overload needs a Looper
                    // on the calling thread, and any exception it throws ends the lookup in the
                    // catch below.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            500,
                            0, this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
 
                // if gps enabled get lat/long using gps services
                if (gpsEnabled && lastLocation == null) {
                    // GPS is asked only when the network provider gave no last fix, so with both
                    // enabled the network fix is kept.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            500,
                            0, this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
            }
 
        } catch (Exception e) {
            // Fields set before the failure keep their values, and the method still returns
            // lastLocation.
            e.printStackTrace();
        }
 
        return lastLocation;
    }
 
    public void stopUpdates(){
        if(locationManager != null){
            // One call removes this listener from both providers, since the same object was
            // registered for each.
            locationManager.removeUpdates(LocationTracker.this);
            }       
    }
    
    /**
     * Returns 0.0 until a last known location has been read.
     */
    public double getLatitude(){
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
            }
            return latitude;
    }
    
    public double getLongitude(){
        if(lastLocation != null){
            longitude = lastLocation.getLongitude();
            }
            return longitude;
    }
    
    /**
     * New fixes are not stored, so the getters keep returning the location read at construction.
     */
    @Override
    public void onLocationChanged(Location location) {    	
    }
 
    @Override
    public void onProviderDisabled(String provider) {
    }
 
    @Override
    public void onProviderEnabled(String provider) {
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}
