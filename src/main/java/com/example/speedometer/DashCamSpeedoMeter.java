/*
 * The digital form of the landscape meter. It shows the converted speed as text in a TextView over
 * the shared camera screen. It uses the Digital session keys, so it shares its limit, unit and
 * vehicle with the portrait digital meter. It stores start and end times under the plain
 * setCurrentTime and setEndTime keys.
 */
package com.example.speedometer;

import android.os.Bundle;
import android.widget.TextView;

import com.example.speedometer.dialog.RecordingDialog;
import com.example.speedometer.utils.SessionUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Landscape digital meter over the camera preview. It reads the Digital settings, which
 * DashCamSettings writes, and saves its trip through RecordingDialog.
 */
public class DashCamSpeedoMeter extends LandscapeSpeedoMeter {
    /** RecordingDialog reads it. */
    public static TextView distance;
    TextView currentSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSpeed = findViewById(R.id.tv_speed_dc);
        // This is assigned after super.onCreate has found the label, so the dialog sees the live
        // view.
        distance = distanceLabel;
        // The start time is stamped when the screen is created, not when the first speed arrives.
        SessionUtils.setCurrentTime(this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
    }

    @Override
    int layout() {
        return R.layout.activity_dash_cam_speedo_meter;
    }

    @Override
    String savedSpeedLimit() {
        return SessionUtils.getSpeedLimitForDigital(this);
    }

    @Override
    String savedSpeedUnit() {
        return SessionUtils.getSpeedUnitForDigital(this);
    }

    @Override
    int savedVehicleImage() {
        return SessionUtils.getVehicleImageNameForDigital(this);
    }

    /** As DigitalSpeedoMeterPortrait shows it. */
    @Override
    void showSpeed(double speed, String unit) {
        // #.## keeps at most two decimals and drops trailing zeros. For example, 36.0 with km/h
        // shows "36km/h" and 22.374 with m/h shows "22.37m/h".
        currentSpeed.setText(new DecimalFormat("#.##").format(speed) + unit);
    }

    @Override
    void stop() {
        SessionUtils.setEndTime(this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
        // The end time is written first, so the dialog can read both times when it opens.
        new RecordingDialog().show(getSupportFragmentManager(), "recordingDialog");
    }

    @Override
    Class<?> settingsScreen() {
        return DashCamSettings.class;
    }
}
