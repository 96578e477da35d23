/*
 * Reuses Compass's sensor pipeline but shows the direction to the Kaaba instead of the heading.
 * Location fixes set bearing and the degrees text; showHeading is overridden, so sensor events
 * only rotate the needle. Location updates run only while the page is resumed and permission is
 * held. Until the first fix, bearing is 0 and the needle behaves like a north arrow.
 */
package com.example.speedometer.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.example.speedometer.R;

/**
 * Qibla tab: the bearing from the current location to the Kaaba in degrees, and a needle turned
 * by that bearing less the compass heading, so that it points at the Kaaba.
 */
public class QiblaFinder extends Compass implements LocationListener {
    /**
     * The fixed target; each fix measures its bearing to this point.
     */
    private static final double KAABA_LATITUDE = 21.4225;
    private static final double KAABA_LONGITUDE = 39.8262;
    private LocationManager locationManager;
    private float bearing;

    public QiblaFinder() {
        super(R.layout.fragment_qibla_finder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without permission it asks and returns. Location starts on the next onResume, while the
        // compass sensors already run from super.onResume.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS fix, if there is one, gives a bearing at once, before the first
        // update.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
        // Updates come at most once per second, with no minimum distance between them.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // locationManager stays null if permission was never granted, so there is nothing to
        // remove.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Location kaaba = new Location(LocationManager.GPS_PROVIDER);
        kaaba.setLatitude(KAABA_LATITUDE);
        kaaba.setLongitude(KAABA_LONGITUDE);
        // bearingTo returns -180 to 180; adding 360 and taking the modulo gives 0–360, so -45
        // becomes 315.
        bearing = (location.bearingTo(kaaba) + 360) % 360;
        degrees.setText(Math.round(bearing) + "°");
    }

    @Override
    void showHeading(float heading) {
        // With a bearing of 315° and a heading of 300°, the needle turns 15° clockwise from the
        // top of the screen.
        image.setRotation(bearing - heading);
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
}
