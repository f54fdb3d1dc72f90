package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The last position that LocationManager's GPS provider gave.
 */
public class GetGPS {

    /** Longitude and latitude in degrees times 1E6. */
    public static class GpsData {
        public int longitude;
        public int latitude;
    }

    private final LocationManager locationManager;
    private volatile Location location;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            location = l;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GetGPS(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerGpsListener() {
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no GPS provider: the values stay empty
        }
    }

    public void removeGpsListener() {
        locationManager.removeUpdates(listener);
    }

    public GpsData getGpsResData() {
        GpsData data = new GpsData();
        Location l = location;
        if (l != null) {
            data.longitude = (int) Math.round(l.getLongitude() * 1E6);
            data.latitude = (int) Math.round(l.getLatitude() * 1E6);
        }
        return data;
    }

    /** "longitude latitude" in degrees, or "N/A" before the first fix. */
    public String getGpsCoordinate() {
        Location l = location;
        return l == null ? "N/A" : String.format(java.util.Locale.US, "%.6f %.6f", l.getLongitude(), l.getLatitude());
    }

    /** The speed in m/s, or "N/A" when the fix has none. */
    public String getGPSSpeedInfo() {
        Location l = location;
        return l == null || !l.hasSpeed() ? "N/A" : String.format(java.util.Locale.US, "%.1fm/s", l.getSpeed());
    }
}
