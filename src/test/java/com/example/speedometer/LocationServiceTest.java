/*
 * Runs LocationService under Robolectric next to an open DashCamSpeedoMeter. It starts the service
 * with an "inputExtra", checks the foreground notification text, feeds three simulated fixes, and
 * checks the last broadcast and what the meter shows from it. Destroying the service must leave
 * the location manager with no listeners.
 */
package com.example.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.example.speedometer.services.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Job 13: GPS fixes become the "ACT_LOC" broadcasts that the meters show. */
public class LocationServiceTest extends AppTest {

    @Test
    public void eachFixIsBroadcastWithItsSpeedAndTheDistanceSinceTheStartAndReachesTheMeter() {
        saveSettings("", "50", "km/h");
        DashCamSpeedoMeter meter = open(DashCamSpeedoMeter.class);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                new Intent(app, LocationService.class).putExtra("inputExtra", "Foreground Service Get Location Updates"));
        // Flags 0 and start id 1. create runs onCreate, which registers for GPS because AppTest
        // granted fine location.
        service.create().startCommand(0, 1);
        assertEquals("Foreground Service Get Location Updates",
                shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 3; i++) {
            // Fixes at latitudes 0, 0.001 and 0.002 on longitude 0, at 4, 5 and 6 m/s.
            shadowOf(locations).simulateLocation(fix(0.001 * i, 4 + i));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        idle();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(3, broadcasts.size());
        assertEquals("ACT_LOC", last.getAction());
        assertEquals("6.0", last.getStringExtra("Speed"));
        // Each 0.001° step of latitude here is about 110.6 m, so two steps give about 221.1 m.
        assertEquals(221.1, last.getFloatExtra("distance", 0), 0.5);
        // 6 m/s × 3.6 = 21.6 km/h.
        assertEquals("21.6km/h", meter.currentSpeed.getText().toString());
        // 221.1 m divided by 1000 shows as 0.22, with the speed unit as suffix.
        assertEquals("Distance:0.22km/h", DashCamSpeedoMeter.distance.getText().toString());

        service.destroy();
        // onDestroy's removeUpdates takes the service off the listener list.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    private static Location fix(double latitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
