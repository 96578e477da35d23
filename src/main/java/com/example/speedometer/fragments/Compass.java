/*
 * Computes the heading from two sensors. Each accelerometer or magnetic reading replaces the
 * stored copy of its kind. Once both exist, a rotation matrix gives the azimuth, which becomes a
 * 0–360° heading and goes to showHeading. The listener is registered in onResume and removed in
 * onPause, so readings arrive only while the page is resumed. The protected-style constructor and
 * overridable showHeading let a subclass reuse this sensor pipeline with its own layout and
 * display.
 */
package com.example.speedometer.fragments;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.speedometer.R;

/**
 * Compass tab: the heading from the accelerometer and the magnetic field sensor, in degrees with
 * its direction, and a dial turned against it so that its top points north.
 */
public class Compass extends Fragment implements SensorEventListener {
    /**
     * Eight 45° sectors in clockwise order, starting at north.
     */
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private SensorManager sensorManager;
    /**
     * The latest readings; both stay null until their sensor first reports, and no heading is
     * shown before then.
     */
    private float[] gravity;
    private float[] geomagnetic;
    TextView degrees;
    ImageView image;

    public Compass() {
        this(R.layout.fragment_compass);
    }

    /**
     * Lets a subclass supply its own layout; that layout still needs tv_degrees and img_compass.
     */
    Compass(int layout) {
        super(layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        degrees = view.findViewById(R.id.tv_degrees);
        image = view.findViewById(R.id.img_compass);
        // The manager is fetched here, so onResume relies on the view having been created first.
        sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sensors feed the same listener; onSensorChanged tells them apart by type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        // One call removes this listener from both sensors.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are copied because the system can reuse the event's array for later
            // events.
            gravity = event.values.clone();
        } else {
            geomagnetic = event.values.clone();
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings give no valid orientation, for example
        // in free fall, and that event is skipped.
        if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            // Index 0 of the orientation is the azimuth in radians, from -π to π.
            float azimuth = SensorManager.getOrientation(rotation, new float[3])[0];
            // Adding 360 before the modulo maps negatives: an azimuth of -90° becomes 270°.
            showHeading((float) (Math.toDegrees(azimuth) + 360) % 360);
        }
    }

    void showHeading(float heading) {
        // 350° shows "350° N", since 350/45 = 7.78 rounds to 8, and 8 % 8 = 0. Likewise 359.6
        // rounds to 360 and shows "0° N".
        degrees.setText(Math.round(heading) % 360 + "° " + DIRECTIONS[Math.round(heading / 45) % 8]);
        // The dial turns opposite to the heading, so its top keeps pointing north.
        image.setRotation(-heading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
