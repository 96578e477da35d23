/*
 * Listens for GPS fixes from creation to destruction and, for each fix, adds the straight-line
 * distance from the previous fix to a running total, then broadcasts the fix's speed and that
 * total. onStartCommand puts the service in the foreground with a low-importance notification
 * whose text is the starting intent's "inputExtra". The previous fix and the total live in the
 * service instance, so a new instance starts counting from zero.
 */
package com.example.speedometer.services;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

/**
 * Foreground service that turns GPS fixes into "ACT_LOC" broadcasts for the meter screens: "Speed"
 * is the fix's speed in m/s as text, "distance" the metres covered since the service started.
 */
public class LocationService extends Service implements LocationListener {
    private static final String CHANNEL_ID = "LocationService";
    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * Metres, summed from Location.distanceTo between consecutive fixes.
     */
    private float distance;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without the permission no fix arrives; the settings screens ask for it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for a fix at most every 1000 ms with a minimum move of 0 m, so fixes keep
            // coming while standing still; this service is the listener that onDestroy removes.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from API 26; below that NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Location", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(intent.getStringExtra("inputExtra"))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .build());
        // With START_NOT_STICKY, a service whose process is killed is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix has nothing to measure from and adds nothing. For example, fixes on
        // longitude 0 at latitudes 0, 0.001 and 0.002 add about 111 m each, about 221 m in all.
        if (lastLocation != null) {
            distance += lastLocation.distanceTo(location);
        }
        lastLocation = location;
        Intent intent = new Intent("ACT_LOC");
        intent.putExtra("Speed", String.valueOf(location.getSpeed()));
        intent.putExtra("distance", distance);
        sendBroadcast(intent);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
