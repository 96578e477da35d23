/*
 * Drives the four meter screens with fake "ACT_LOC" broadcasts and checks what they show in the
 * unit saved for them, converted from m/s: km/h is × 3.6, knots about × 1.944 and m/h about ×
 * 2.237. Maximum and average are taken over the speeds received, and the MediaPlayer in highSpeed
 * plays once a speed goes over the saved limit. Other tests cover muting with the alarm buttons,
 * the stopwatch's pause, resume and stop, the restart of LocationService when a portrait screen
 * comes back, and the landscape screens' settings round trip.
 */
package com.example.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.speedometer.services.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 4, 5, 6 and 10: live speed, the over-limit alarm and the stopwatch on the meter screens. */
public class MeterTest extends AppTest {

    @Test
    public void digitalPortraitShowsSpeedDistanceMaximumAndAverageInMetresPerSecond() {
        saveSettings("", "50", "m/s");
        DigitalSpeedoMeterPortrait meter = openMeter(DigitalSpeedoMeterPortrait.class);
        click(meter, R.id.pause_btn);
        sendFix("12.5", 1500);
        sendFix("10", 2500.25f);
        // The current speed is shown without a unit; the distance is shown unconverted, with the
        // speed unit appended.
        assertEquals("10", meter.currentSpeed.getText().toString());
        assertEquals("2500.25m/s", DigitalSpeedoMeterPortrait.distanceCoverd.getText().toString());
        assertEquals("12.5m/s", meter.maxspeed.getText().toString());
        // (12.5 + 10) / 2 = 11.25.
        assertEquals("11.25m/s", meter.averageSpeed.getText().toString());
        assertEquals("SpeedLimit: 50m/s", meter.speedLimit.getText().toString());
        assertVehicleIsTheCar(meter.vehicleImage);
        assertFalse(meter.highSpeed.isPlaying());
    }

    @Test
    public void analogPortraitTurnsTheGaugeToKilometresPerHourAndSoundsAboveTheLimit() {
        saveSettings("_A", "50", "km/h");
        AnalogSpeedoMeterPortrait meter = openMeter(AnalogSpeedoMeterPortrait.class);
        click(meter, R.id.btn_pause);
        sendFix("20", 1000);
        sendFix("10", 2500);
        // 10 m/s × 3.6 = 36. The maximum, 72, is 20 m/s, the average is (72 + 36) / 2 = 54, and
        // 2500 m shows as 2.5.
        assertEquals("36 km/h", meter.speedometer.getContentDescription().toString());
        assertEquals("2.5km/h", AnalogSpeedoMeterPortrait.distanceCoverd.getText().toString());
        assertEquals("72km/h", meter.maxspeed.getText().toString());
        assertEquals("54km/h", meter.averageSpeed.getText().toString());
        assertVehicleIsTheCar(meter.vehicleImage);
        // The sound is still playing although the last speed, 36, is under the limit of 50: the
        // earlier 72 set it off.
        assertTrue(meter.highSpeed.isPlaying());
    }

    @Test
    public void dashCamShowsKnotsAndSoundsAboveTheLimit() {
        saveSettings("", "15", "knots");
        DashCamSpeedoMeter meter = open(DashCamSpeedoMeter.class);
        sendFix("10", 1234.5f);
        // 10 m/s is 19.44 knots, over the limit of 15; the distance stays in metres.
        assertEquals("19.44knots", meter.currentSpeed.getText().toString());
        assertEquals("Distance:1234.5knots", DashCamSpeedoMeter.distance.getText().toString());
        assertEquals("SpeedLimit: 15knots", meter.speedLimit.getText().toString());
        assertVehicleIsTheCar(meter.vehicleImage);
        assertTrue(meter.highSpeed.isPlaying());
    }

    @Test
    public void analogLandscapeTurnsTheGaugeToMilesPerHourBelowTheLimit() {
        saveSettings("_A", "50", "m/h");
        AnalogSpeedoMeterLandscape meter = open(AnalogSpeedoMeterLandscape.class);
        sendFix("10", 100);
        // 10 m/s is 22.37 m/h, under the limit of 50, so there is no sound.
        assertEquals("22.37 m/h", meter.speedometer.getContentDescription().toString());
        assertEquals("Distance:100m/h", AnalogSpeedoMeterLandscape.distance.getText().toString());
        assertVehicleIsTheCar(meter.vehicleImage);
        assertFalse(meter.highSpeed.isPlaying());
    }

    @Test
    public void portraitMetersShowMilesPerHourWithTheirMaximumAndAverage() {
        saveSettings("", "100", "m/h");
        saveSettings("_A", "100", "m/h");
        DigitalSpeedoMeterPortrait digital = pausedMeter(DigitalSpeedoMeterPortrait.class, R.id.pause_btn);
        AnalogSpeedoMeterPortrait analog = pausedMeter(AnalogSpeedoMeterPortrait.class, R.id.btn_pause);
        sendFix("20", 0);
        sendFix("8", 0);
        // 8 m/s is 17.9 m/h and 20 m/s is 44.74 m/h. The average of 20 and 8 is 14 m/s, which is
        // 31.32 m/h.
        assertEquals("17.9", digital.currentSpeed.getText().toString());
        assertEquals("17.9 m/h", analog.speedometer.getContentDescription().toString());
        for (TextView maximum : Arrays.asList(digital.maxspeed, analog.maxspeed)) {
            assertEquals("44.74m/h", maximum.getText().toString());
        }
        for (TextView average : Arrays.asList(digital.averageSpeed, analog.averageSpeed)) {
            assertEquals("31.32m/h", average.getText().toString());
        }
    }

    @Test
    public void portraitMetersStartTheLocationServiceAgainWhenTheUserComesBack() {
        saveSettings("", "50", "km/h");
        saveSettings("_A", "50", "km/h");
        assertServiceRestarts(Robolectric.buildActivity(DigitalSpeedoMeterPortrait.class), R.id.pause_btn);
        assertServiceRestarts(Robolectric.buildActivity(AnalogSpeedoMeterPortrait.class), R.id.btn_pause);
    }

    private void assertServiceRestarts(ActivityController<? extends Activity> meter, int pauseButton) {
        click(meter.create().start().postCreate(null).resume().get(), pauseButton);
        meter.pause().stop();
        // Each call takes one started service off the queue; the loop empties it, so only a start
        // made after the return is seen.
        while (shadowOf(app).getNextStartedService() != null) {
            // what was started before the user left
        }
        meter.restart().resume();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void alarmButtonMutesTheOverLimitSoundAndTheOtherButtonUnmutesIt() {
        saveSettings("", "30", "km/h");
        DigitalSpeedoMeterPortrait meter = openMeter(DigitalSpeedoMeterPortrait.class);
        click(meter, R.id.pause_btn);
        sendFix("10", 0);
        // With a limit of 30 km/h, 10 m/s is 36 km/h, which is over it.
        assertTrue(meter.highSpeed.isPlaying());

        click(meter, R.id.btn_alarm_dp);
        sendFix("11", 0);
        // Once muted, an over-limit 11 m/s (39.6 km/h) leaves highSpeed null and shows the unmute
        // button.
        assertNull(meter.highSpeed);
        assertEquals(View.VISIBLE, meter.stopAlaram.getVisibility());

        click(meter, R.id.alaram_stop_btn);
        sendFix("12", 0);
        // Unmuted, 12 m/s (43.2 km/h) sounds again and the alarm button is back.
        assertTrue(meter.highSpeed.isPlaying());
        assertEquals(View.VISIBLE, meter.alaram.getVisibility());
    }

    @Test
    public void stopwatchPausesResumesAndStopsIntoTheTripDialog() {
        saveSettings("_A", "50", "km/h");
        AnalogSpeedoMeterPortrait meter = openMeter(AnalogSpeedoMeterPortrait.class);
        for (int i = 0; i < 50; i++) {
            // Runs tasks one at a time, since idling would never end while the stopwatch reposts
            // itself.
            shadowOf(Looper.getMainLooper()).runOneTask(); // the screen's own start-up tasks
        }
        tick(Duration.ofSeconds(2));
        assertEquals("0:02:000", meter.timer.getText().toString());

        click(meter, R.id.btn_pause);
        // Five seconds pass while paused. The resumed stopwatch goes from 0:02 to 0:03 after one
        // more second, so the paused time is not counted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, meter.resume.getVisibility());
        meter.resume.performClick();
        tick(Duration.ofSeconds(1));
        assertEquals("0:03:000", meter.timer.getText().toString());

        click(meter, R.id.btn_stop);
        // Stopping shows "00.00.00", a different form from the running "0:03:000".
        assertEquals("00.00.00", meter.timer.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void landscapeSettingsButtonsOpenTheirSettingsWhoseBackArrowReturns() {
        saveSettings("", "50", "km/h");
        saveSettings("_A", "50", "km/h");
        assertSettingsRoundTrip(open(DashCamSpeedoMeter.class), DashCamSettings.class, R.id.toolbar_dc);
        assertSettingsRoundTrip(open(AnalogSpeedoMeterLandscape.class), AnalogspeedoLanscape.class, R.id.toolbar_al);
    }

    private static void assertSettingsRoundTrip(Activity meter, Class<? extends Activity> settingsScreen, int toolbar) {
        click(meter, R.id.btn_settings_landscape);
        // The settings button starts the screen's own settings activity, which is then opened
        // separately, because Robolectric does not launch started activities.
        assertEquals(settingsScreen, nextScreen(meter));
        Activity settings = open(settingsScreen);
        ((Toolbar) settings.findViewById(toolbar)).getChildAt(0).performClick();
        assertEquals(meter.getClass(), nextScreen(settings));
    }

    /** Lets the clock run on, then lets the stopwatch's next tick show it. */
    private static void tick(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static void assertVehicleIsTheCar(ImageView vehicle) {
        // The image must come from ic_car, the drawable saveSettings stores as VEHICLE_IMAGE.
        assertEquals(R.drawable.ic_car, shadowOf(vehicle.getDrawable()).getCreatedFromResId());
    }
}
