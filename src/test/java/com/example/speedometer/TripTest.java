/*
 * Exercises the trip dialog each meter opens on stop: saving a named trip, refusing an empty name,
 * cancelling, and the duration worked out from stored 12-hour start and end times. The four meters
 * differ in how they are reached and in their dialogs' view ids. So each helper takes the meter
 * and its stop button, and either tries the portrait id before the RecordingDialog one. Saved
 * trips are checked as rows of DashCamTripsData matched by name and distance. The portrait meters
 * are paused through pausedMeter first, and km/h is stored for both the digital and analog keys
 * before anything opens.
 */
package com.example.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.example.speedometer.dialog.AnalogLandScapeDataDialog;
import com.example.speedometer.dialog.AnalogPotraitDataDialog;
import com.example.speedometer.dialog.DigitalPotraitDataDialog;
import com.example.speedometer.dialog.RecordingDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** Job 7: stop opens the screen's trip dialog, and Save stores what it shows. */
public class TripTest extends AppTest {

    @Test
    public void eachMeterSavesItsTripWithWhatItsDialogShowed() throws Exception {
        saveSettings("", "50", "km/h");
        saveSettings("_A", "50", "km/h");
        // The first three meters are expected to start MainActivity after Save.
        // DashCamSpeedoMeter's null expects its dialog to close with no new screen.
        assertTripSaved(pausedMeter(DigitalSpeedoMeterPortrait.class, R.id.pause_btn), R.id.stop_btn, "2.5km/h", MainActivity.class);
        assertTripSaved(pausedMeter(AnalogSpeedoMeterPortrait.class, R.id.btn_pause), R.id.btn_stop, "2.5km/h", MainActivity.class);
        assertTripSaved(open(AnalogSpeedoMeterLandscape.class), R.id.btn_stop_landscape, "2.5km/h", MainActivity.class);
        assertTripSaved(open(DashCamSpeedoMeter.class), R.id.btn_stop_landscape, "2.5km/h", null);
    }

    @Test
    public void anEmptyTripNameShowsAToastAndSavesNothing() {
        saveSettings("", "50", "km/h");
        DashCamSpeedoMeter meter = open(DashCamSpeedoMeter.class);
        click(meter, R.id.btn_stop_landscape);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Counted after the dialog opens and just before Save, so only a row added by Save would
        // change it.
        int trips = rows("SELECT * FROM DashCamTripsData");
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Please Enter Trip Name", ShadowToast.getTextOfLatestToast());
        // The dialog must stay open so the user can type a name.
        assertTrue(dialog.isShowing());
        assertEquals(trips, rows("SELECT * FROM DashCamTripsData"));
    }

    @Test
    public void cancelClosesThePortraitDialogsAndLeavesTheLandscapeOnes() {
        saveSettings("", "50", "km/h");
        saveSettings("_A", "50", "km/h");
        // A null target means Cancel must close the dialog without starting a screen. A class
        // means the dialog stays open while that screen starts.
        assertCancel(pausedMeter(DigitalSpeedoMeterPortrait.class, R.id.pause_btn), R.id.stop_btn, null);
        assertCancel(pausedMeter(AnalogSpeedoMeterPortrait.class, R.id.btn_pause), R.id.btn_stop, null);
        assertCancel(open(AnalogSpeedoMeterLandscape.class), R.id.btn_stop_landscape, MainActivity.class);
        assertCancel(open(DashCamSpeedoMeter.class), R.id.btn_stop_landscape, DigitalSpeedoMeterSettings.class);
    }

    @Test
    public void aTripAcrossTheTopOfAnHourOrFromTwelveToOneLastsItsTrueDuration() {
        saveSettings("", "50", "km/h");
        saveSettings("_A", "50", "km/h");
        assertDuration(pausedMeter(DigitalSpeedoMeterPortrait.class, R.id.pause_btn), DigitalPotraitDataDialog::new, "TIME_D", "End_Time");
        assertDuration(pausedMeter(AnalogSpeedoMeterPortrait.class, R.id.btn_pause), AnalogPotraitDataDialog::new, "TIME_AP", "End_Time_ap");
        assertDuration(open(AnalogSpeedoMeterLandscape.class), AnalogLandScapeDataDialog::new, "TIME_AL", "End_Time_al");
        assertDuration(open(DashCamSpeedoMeter.class), RecordingDialog::new, "TIME", "ENDTIME");
    }

    private void assertTripSaved(AppCompatActivity meter, int stopButton, String distance, Class<?> afterSave) throws Exception {
        // A fix is sent before stopping so the dialog has a distance to show and save.
        sendFix("10", 2500);
        click(meter, stopButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The meter's class name serves as the trip name, so rows saved for one meter never match
        // the query for another.
        String name = meter.getClass().getSimpleName();
        this.<EditText>either(dialog, R.id.enter_trip_name, R.id.ed_enter_trip_name).setText(name);
        // Rows also need non-empty start and end times, so a trip saved without its times is not
        // counted.
        String saved = "SELECT * FROM DashCamTripsData WHERE name = ? AND distance = ? AND startTime != '' AND endTime != ''";
        int before = rows(saved, name, distance);
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(before + 1, rowsAfter(before, saved, name, distance));
        // A one-element array lets the lambda below record the screen it saw.
        Class<?>[] next = new Class<?>[1];
        // Stops waiting on whichever comes first, a started screen or a closed dialog, keeping the
        // screen if one started.
        waitUntil(() -> (next[0] = nextScreen(meter)) != null || !dialog.isShowing());
        assertEquals(afterSave, next[0]);
    }

    private static void assertCancel(AppCompatActivity meter, int stopButton, Class<?> afterCancel) {
        click(meter, stopButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle();
        // True when afterCancel is null and the dialog closed, or when afterCancel is set and it
        // stayed open.
        assertEquals(afterCancel == null, !dialog.isShowing());
        assertEquals(afterCancel, nextScreen(meter));
    }

    /** The meters keep 12-hour times, so the clock turns from 12 to 1. */
    private void assertDuration(AppCompatActivity meter, Supplier<DialogFragment> dialogs, String startKey, String endKey) {
        // Both trips last 60 seconds. The first crosses the hour from 10:59:30 to 11:00:30; the
        // second turns the 12-hour clock from 12:59:30 to 01:00:30. Each must show 1min:0s.
        for (String[] trip : new String[][]{{"10:59:30", "11:00:30"}, {"12:59:30", "01:00:30"}}) {
            // The times are committed before the dialog is created, so it finds them when shown.
            app.getSharedPreferences("speedoMeter", 0).edit().putString(startKey, trip[0]).putString(endKey, trip[1]).commit();
            DialogFragment dialog = dialogs.get();
            dialog.show(meter.getSupportFragmentManager(), "trip");
            // Runs the fragment transaction so the dialog and its views exist before they are
            // looked up.
            idle();
            TextView duration = either(dialog.getDialog(), R.id.tv_duration_t, R.id.tv_duration);
            assertEquals("1min:0s", duration.getText().toString());
        }
    }

    /** The view of the portrait dialogs' layout, or of RecordingDialog's. */
    private <T extends View> T either(Dialog dialog, int portraitId, int recordingId) {
        T view = dialog.findViewById(portraitId);
        // Falls back to the RecordingDialog id when the portrait id is not in this dialog.
        return view != null ? view : dialog.findViewById(recordingId);
    }
}
