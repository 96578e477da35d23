/*
 * Opens CompassActivity and checks its two tabs: the compass page's heading, computed from fake
 * accelerometer and magnetometer events, and the qibla page's bearing from simulated GPS fixes.
 * Pages are taken from the ViewPager's CompassTabAdapter and read from their tv_degrees view.
 * degrees() requires the text to end in a degree sign and parses the whole number before it. The
 * toolbar's first child is clicked as the navigation button and must start MainActivity.
 */
package com.example.speedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.example.speedometer.adapters.CompassTabAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 11: the compass and qibla tabs. */
public class CompassTest extends AppTest {

    @Test
    public void compassTabShowsTheHeadingFromTheSensorsAndTheToolbarGoesHome() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensors are added before the activity opens, so they already exist when it starts.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        CompassActivity compass = open(CompassActivity.class);
        TabLayout tabs = compass.findViewById(R.id.compass_tab_layout);
        assertEquals("Compass", tabs.getTabAt(0).getText().toString());
        assertEquals("Qibla Finder", tabs.getTabAt(1).getText().toString());

        // Lying flat with its top facing east: magnetic north lies to the device's left.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20, 0, -40}).build());
        // The expected text is the heading, a degree sign, a space and the compass point.
        assertEquals("90° E", page(compass, 0).getText().toString());

        ((Toolbar) compass.findViewById(R.id.ctoolbar)).getChildAt(0).performClick();
        assertEquals(MainActivity.class, nextScreen(compass));
    }

    @Test
    public void qiblaTabShowsTheBearingToMeccaFromTheCurrentLocation() {
        CompassActivity compass = open(CompassActivity.class);
        ((ViewPager) compass.findViewById(R.id.compass_view_pager)).setCurrentItem(1);
        // Idling lets the ViewPager settle on the qibla page before any fix arrives.
        idle();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // This fix is in Berlin. The expected bearings, 136° here and 58° from New York below, are
        // the usual qibla directions, with one degree of slack either way.
        shadowOf(locations).simulateLocation(at(52.52, 13.405));
        idle();
        assertEquals(136, degrees(page(compass, 1)), 1);
        // The second fix is stamped a second later than the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(locations).simulateLocation(at(40.7128, -74.006));
        idle();
        assertEquals(58, degrees(page(compass, 1)), 1);
    }

    private static TextView page(CompassActivity compass, int position) {
        CompassTabAdapter pages = (CompassTabAdapter) ((ViewPager) compass.findViewById(R.id.compass_view_pager)).getAdapter();
        return pages.getItem(position).getView().findViewById(R.id.tv_degrees);
    }

    private static int degrees(TextView text) {
        String shown = text.getText().toString();
        assertEquals('°', shown.charAt(shown.length() - 1));
        return Integer.parseInt(shown.substring(0, shown.length() - 1));
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamps the fix with the emulated clock, so advancing that clock makes later fixes newer.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
