/*
 * Drives the home screen and the two settings screens through their widgets under Robolectric and
 * checks which screen each action starts and what it stores. Each test opens a screen with open
 * and acts through click or the private choose helper. It then reads the started screen back with
 * nextScreen and the stored values through SessionUtils, under the digital or analog getters. Some
 * tests repeat the same steps over both settings classes in a loop. Two tests prepare shared
 * preferences or the permission state before any screen opens, so the screens find them when they
 * are created.
 */
package com.example.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.example.speedometer.utils.SessionUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 1, 2, 3 and 12: home, the two settings screens and the interstitial between them and the meters. */
public class NavigationTest extends AppTest {

    @Test
    public void homeLeadsToBothSettingsScreensAndTheCompass() {
        MainActivity home = open(MainActivity.class);
        // Each click is checked with nextScreen before the next click, so every assertion looks at
        // the screen started by that one button.
        click(home, R.id.btn_digital_speedometer);
        assertEquals(DigitalSpeedoMeterSettings.class, nextScreen(home));
        click(home, R.id.btn_analog_speedometer);
        assertEquals(AnalogSpeedoMeterSettings.class, nextScreen(home));
        click(home, R.id.btn_compass);
        assertEquals(CompassActivity.class, nextScreen(home));
    }

    @Test
    public void digitalSettingsAreSavedAndStartOpensTheChosenMeter() {
        DigitalSpeedoMeterSettings settings = open(DigitalSpeedoMeterSettings.class);
        // The ints are spinner positions, not values. Unit 3 is expected to store knots, vehicle 2
        // the car icon, and display 0 to open the landscape DashCamSpeedoMeter.
        choose(settings, "80", 3, 2, 0);
        assertEquals(DashCamSpeedoMeter.class, nextScreen(settings));
        assertEquals("80", SessionUtils.getSpeedLimitForDigital(settings));
        assertEquals("knots", SessionUtils.getSpeedUnitForDigital(settings));
        // The stored vehicle is compared as a drawable resource id.
        assertEquals(R.drawable.ic_car, SessionUtils.getVehicleImageNameForDigital(settings));

        // Same limit, unit and vehicle; only display position 1 changes, and it should open the
        // portrait digital meter instead.
        choose(settings, "80", 3, 2, 1);
        assertEquals(DigitalSpeedoMeterPortrait.class, nextScreen(settings));
        // Starting the portrait meter is expected to finish the settings screen; only this case
        // checks that.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void analogSettingsAreSavedAndStartOpensTheChosenMeter() {
        AnalogSpeedoMeterSettings settings = open(AnalogSpeedoMeterSettings.class);
        // For the analog screen, unit position 1 is expected to store m/h, vehicle 0 the bicycle
        // icon, and display 0 the analog landscape meter.
        choose(settings, "30", 1, 0, 0);
        assertEquals(AnalogSpeedoMeterLandscape.class, nextScreen(settings));
        assertEquals("30", SessionUtils.getSpeedLimitForAnalog(settings));
        assertEquals("m/h", SessionUtils.getSpeedUnitForAnalog(settings));
        assertEquals(R.drawable.ic_bicycle, SessionUtils.getVehicleImageNameForAnalog(settings));

        choose(settings, "30", 1, 0, 1);
        assertEquals(AnalogSpeedoMeterPortrait.class, nextScreen(settings));
    }

    @Test
    public void anEmptyLimitStaysWithAToastAndTheToolbarGoesHome() {
        for (Class<? extends Activity> screen : Arrays.asList(DigitalSpeedoMeterSettings.class, AnalogSpeedoMeterSettings.class)) {
            Activity settings = open(screen);
            // Toasts accumulate across the loop, so the count is taken per screen and the check
            // below looks for exactly one new toast.
            int toasts = ShadowToast.shownToastCount();
            // An empty limit with a portrait display must be refused before any meter starts.
            choose(settings, "", 0, 0, 1);
            assertNull(nextScreen(settings));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Please set speed limit", ShadowToast.getTextOfLatestToast());

            ((Toolbar) settings.findViewById(R.id.toolbar_al)).getChildAt(0).performClick();
            // The toolbar's first child is clicked as its home control, which must lead back to
            // MainActivity.
            assertEquals(MainActivity.class, nextScreen(settings));
        }
    }

    @Test
    public void settingsScreensOpenOnTheSavedUnitVehicleAndDisplayAndKeepThem() {
        // The empty suffix writes the digital settings and "_A" the analog ones. Different units
        // let the test catch a screen that overwrites the other meter's unit.
        saveSettings("", "50", "knots");
        saveSettings("_A", "50", "m/s");
        app.getSharedPreferences("speedoMeter", 0).edit().putString("Display", "Portrait").putString("Display_A", "Portrait").commit();
        // Four settings screens are checked, including DashCamSettings and AnalogspeedoLanscape;
        // opening any of them must leave every saved value as it was.
        for (Class<? extends Activity> screen : Arrays.asList(DashCamSettings.class, AnalogspeedoLanscape.class,
                DigitalSpeedoMeterSettings.class, AnalogSpeedoMeterSettings.class)) {
            Activity settings = open(screen);
            // Runs work posted to the main looper on opening, such as spinner selection callbacks,
            // before the stored values are read.
            shadowOf(settings.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("knots", SessionUtils.getSpeedUnitForDigital(settings));
            assertEquals("m/s", SessionUtils.getSpeedUnitForAnalog(settings));
            assertEquals(R.drawable.ic_car, SessionUtils.getVehicleImageNameForDigital(settings));
            assertEquals(R.drawable.ic_car, SessionUtils.getVehicleImageNameForAnalog(settings));
            assertEquals("Portrait", SessionUtils.getDisplayForDigital(settings));
            assertEquals("Portrait", SessionUtils.getDisplayForAnalog(settings));
        }
    }

    @Test
    public void settingsAskAgainForALocationPermissionDeniedOnceAndSayWhy() {
        // Denying the permission while the rationale flag is true makes it look as if the user has
        // refused it once before.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        for (Class<? extends Activity> screen : Arrays.asList(DigitalSpeedoMeterSettings.class, AnalogSpeedoMeterSettings.class)) {
            Activity settings = open(screen);
            // Opening the screen alone should request fine location again, as the first permission
            // of the latest request.
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
            assertTrue(ShadowToast.showedToast("Location lets the meter measure your speed and distance"));
        }
    }

    /** Types the limit, picks unit, vehicle and display as a user does, then presses Start. */
    private static void choose(Activity settings, String limit, int unit, int vehicle, int display) {
        ((EditText) settings.findViewById(R.id.ed_speed_limit_ap)).setText(limit);
        ((Spinner) settings.findViewById(R.id.speed_unit_spinner_ap)).setSelection(unit);
        ((Spinner) settings.findViewById(R.id.vehicle_list_spinner_ap)).setSelection(vehicle);
        ((Spinner) settings.findViewById(R.id.display_sp)).setSelection(display);
        // Lets the posted spinner selections arrive before Start reads them.
        shadowOf(settings.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(settings, R.id.btn_start_ap);
    }
}
