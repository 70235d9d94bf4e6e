/*
 * Keeps the device's latitude and longitude as floats in shared preferences under the keys LAT and
 * LNG. initLocation first checks location permission, then seeds both values from the GPS
 * provider's last fix. It then registers locationListener with the fused provider, so each later
 * update overwrites the same two keys through LocalCacheData.
 */
package com.welvodor.happyrail.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class GPSUtils {
    static final String TAG = "GPSUtils";
    private Context context;
    private LocalCacheData localCacheData;

    public GPSUtils(Context context) {
        this.context = context;
        localCacheData = new LocalCacheData(this.context);
    }

    /**
     * Held in a field so that one listener instance stays registered. Coordinates are narrowed
     * from double to float because they are stored with setFloatValue.
     */
    final LocationListener locationListener = new LocationListener() {
        // Lat / Lng 실시간 추적
        @Override
        public void onLocationChanged(Location location) {
            localCacheData.setFloatValue("LAT", (float) location.getLatitude());
            localCacheData.setFloatValue("LNG", (float) location.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "locationListener onProviderDisabled. provider=" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "locationListener onProviderEnabled");
        }
    };

    public void initLocation() {
        Log.d(TAG, "initLocation");
        // Returns early only when both fine and coarse location are denied; either one being
        // granted is enough to go on.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "init fail!!!");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Last known location from the GPS provider
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            Log.d(TAG, "location.... lat=" + location.getLatitude());
            Log.d(TAG, "location.... lng=" + location.getLongitude());
            localCacheData.setFloatValue("LAT", (float) location.getLatitude());
            localCacheData.setFloatValue("LNG", (float) location.getLongitude());
        }
        // A minimum time of 0 and a minimum distance of 0 ask for updates as often as the provider
        // delivers them.
        locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 0, 0, locationListener);
    }
}
