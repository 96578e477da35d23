/*
 * The analog form of the landscape meter. LandscapeSpeedoMeter builds the shared screen and
 * converts every speed. This class adds the pointer gauge and chooses the Analog session keys for
 * the limit, unit and vehicle. It stores the trip's start time when the screen is created and its
 * end time when stop runs, just before the trip dialog opens.
 */
package com.example.speedometer;

import android.os.Bundle;
import android.widget.TextView;

import com.example.speedometer.dialog.AnalogLandScapeDataDialog;
import com.example.speedometer.utils.SessionUtils;
import com.github.anastr.speedviewlib.PointerSpeedometer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Landscape analog meter over the camera preview. It reads the Analog settings, which
 * AnalogspeedoLanscape changes, and saves its trip through AnalogLandScapeDataDialog.
 */
public class AnalogSpeedoMeterLandscape extends LandscapeSpeedoMeter {
    /** AnalogLandScapeDataDialog reads it. */
    public static TextView distance;
    PointerSpeedometer speedometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speedometer = findViewById(R.id.pointer_speedometer_al);
        // The gauge is labelled with the saved unit; updateUI has already converted each speed
        // into that unit before showSpeed is called.
        speedometer.setUnit(savedSpeedUnit());
        // distanceLabel was found in super.onCreate, so it is set by this point; the static field
        // passes it on to the dialog.
        distance = distanceLabel;
        // hh is the 12-hour clock with no AM/PM marker, so a start at 14:05:09 is stored as
        // 02:05:09.
        SessionUtils.setCurrentTimeForAnalogL(this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
    }

    @Override
    int layout() {
        return R.layout.activity_analog_speedo_meter_landscape;
    }

    @Override
    String savedSpeedLimit() {
        return SessionUtils.getSpeedLimitForAnalog(this);
    }

    @Override
    String savedSpeedUnit() {
        return SessionUtils.getSpeedUnitForAnalog(this);
    }

    @Override
    int savedVehicleImage() {
        return SessionUtils.getVehicleImageNameForAnalog(this);
    }

    @Override
    void showSpeed(double speed, String unit) {
        // Only the converted value moves the pointer; the unit is already shown by the gauge label
        // set in onCreate.
        speedometer.speedTo((float) speed);
    }

    @Override
    void stop() {
        SessionUtils.setEndTimeForAnalogL(this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
        new AnalogLandScapeDataDialog().show(getSupportFragmentManager(), "AnalogLandscapeDialog");
    }

    @Override
    Class<?> settingsScreen() {
        return AnalogspeedoLanscape.class;
    }
}
