package com.example.speedometer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.speedometer.dialog.RecordingDialog;
import com.example.speedometer.services.LocationService;
import com.example.speedometer.utils.CameraPreview;
import com.example.speedometer.utils.SessionUtils;
import com.example.speedometer.utils.StopRepeating;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Landscape digital meter over the camera preview. It reads the Digital settings, which
 * DashCamSettings writes, and saves its trip through RecordingDialog.
 */
public class DashCamSpeedoMeter extends AppCompatActivity {
    /** "Distance:" followed by the value and unit; RecordingDialog drops the first 9 characters. */
    public static TextView distance;
    TextView currentSpeed, speedLimit;
    ImageView vehicleImage;
    RelativeLayout relativeLayout;
    TextureView textureView;
    CameraPreview cameraPreview;
    MediaPlayer highSpeed;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_cam_speedo_meter);
        relativeLayout = findViewById(R.id.root_dc);
        textureView = findViewById(R.id.texture_view_dc);
        currentSpeed = findViewById(R.id.tv_speed_dc);
        speedLimit = findViewById(R.id.speed_limit_dc);
        vehicleImage = findViewById(R.id.img_vehicle_dc);
        distance = findViewById(R.id.distance_dc);

        highSpeed = MediaPlayer.create(this, R.raw.hspeed);
        SessionUtils.setCurrentTime(this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
        speedLimit.setText("SpeedLimit: " + SessionUtils.getSpeedLimitForDigital(this) + SessionUtils.getSpeedUnitForDigital(this));
        vehicleImage.setImageResource(SessionUtils.getVehicleImageNameForDigital(this));

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String speed = intent.getStringExtra("Speed");
                if (speed != null) {
                    updateUI(Float.parseFloat(speed), intent.getFloatExtra("distance", 0));
                }
            }
        };

        findViewById(R.id.btn_snapshot_dc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopRepeating.getInstance().takeScreenshot(relativeLayout, textureView);
            }
        });
        findViewById(R.id.btn_stop_dc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionUtils.setEndTime(DashCamSpeedoMeter.this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
                new RecordingDialog().show(getSupportFragmentManager(), "recordingDialog");
            }
        });
        findViewById(R.id.btn_settings_dc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashCamSpeedoMeter.this, DashCamSettings.class));
            }
        });

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
        cameraPreview = new CameraPreview(this, textureView);
    }

    /**
     * Shows the speed in the chosen unit as DigitalSpeedoMeterPortrait does, and sounds the alarm
     * above the limit.
     */
    private void updateUI(float speed, float metres) {
        String unit = SessionUtils.getSpeedUnitForDigital(this);
        double value = unit.contentEquals("km/h") ? speed * 18 / 5
                : unit.contentEquals("m/h") ? 3600 * speed
                : unit.contentEquals("knots") ? 1.944 * speed : speed;
        currentSpeed.setText(new DecimalFormat("#.##").format(value) + unit);
        distance.setText("Distance:" + (unit.contentEquals("km/h")
                ? new DecimalFormat("#.##").format(metres / 1000) : new DecimalFormat("#.###").format(metres)) + unit);
        if (value > Float.parseFloat(SessionUtils.getSpeedLimitForDigital(this)) && highSpeed != null) {
            highSpeed.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(broadcastReceiver, new IntentFilter("ACT_LOC"));
        startService(new Intent(this, LocationService.class).putExtra("inputExtra", "Foreground Service Get Location Updates"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraPreview.open();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cameraPreview.close();
        stopService(new Intent(this, LocationService.class));
        unregisterReceiver(broadcastReceiver);
    }
}
