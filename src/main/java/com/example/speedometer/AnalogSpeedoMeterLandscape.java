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

import com.example.speedometer.dialog.AnalogLandScapeDataDialog;
import com.example.speedometer.services.LocationService;
import com.example.speedometer.utils.CameraPreview;
import com.example.speedometer.utils.SessionUtils;
import com.example.speedometer.utils.StopRepeating;
import com.github.anastr.speedviewlib.PointerSpeedometer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Landscape analog meter over the camera preview. It reads the Analog settings, which
 * AnalogspeedoLanscape changes, and saves its trip through AnalogLandScapeDataDialog.
 */
public class AnalogSpeedoMeterLandscape extends AppCompatActivity {
    /** "Distance:" followed by the value and unit; AnalogLandScapeDataDialog drops the first 9 characters. */
    public static TextView distance;
    PointerSpeedometer speedometer;
    TextView speedLimit;
    ImageView vehicleImage;
    RelativeLayout relativeLayout;
    TextureView textureView;
    CameraPreview cameraPreview;
    MediaPlayer highSpeed;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog_speedo_meter_landscape);
        relativeLayout = findViewById(R.id.root_al);
        textureView = findViewById(R.id.texture_view_al);
        speedometer = findViewById(R.id.pointer_speedometer_al);
        speedLimit = findViewById(R.id.speed_limit_al);
        vehicleImage = findViewById(R.id.img_vehicle_al);
        distance = findViewById(R.id.distance_al);

        highSpeed = MediaPlayer.create(this, R.raw.hspeed);
        SessionUtils.setCurrentTimeForAnalogL(this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
        speedLimit.setText("SpeedLimit: " + SessionUtils.getSpeedLimitForAnalog(this) + SessionUtils.getSpeedUnitForAnalog(this));
        vehicleImage.setImageResource(SessionUtils.getVehicleImageNameForAnalog(this));
        speedometer.setUnit(SessionUtils.getSpeedUnitForAnalog(this));

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String speed = intent.getStringExtra("Speed");
                if (speed != null) {
                    updateUI(Float.parseFloat(speed), intent.getFloatExtra("distance", 0));
                }
            }
        };

        findViewById(R.id.btn_snapshot_al).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopRepeating.getInstance().takeScreenshot(relativeLayout, textureView);
            }
        });
        findViewById(R.id.btn_stop_al).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionUtils.setEndTimeForAnalogL(AnalogSpeedoMeterLandscape.this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
                new AnalogLandScapeDataDialog().show(getSupportFragmentManager(), "AnalogLandscapeDialog");
            }
        });
        findViewById(R.id.btn_settings_al).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AnalogSpeedoMeterLandscape.this, AnalogspeedoLanscape.class));
            }
        });

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
        cameraPreview = new CameraPreview(this, textureView);
    }

    /**
     * Turns the pointer to the speed in the chosen unit, with AnalogSpeedoMeterPortrait's
     * conversions, and sounds the alarm above the limit.
     */
    private void updateUI(float speed, float metres) {
        String unit = SessionUtils.getSpeedUnitForAnalog(this);
        double value = unit.contentEquals("km/h") ? speed * 18 / 5
                : unit.contentEquals("m/h") ? 3600 * speed
                : unit.contentEquals("knots") ? 1.944 * speed : speed;
        speedometer.speedTo((float) value);
        distance.setText("Distance:" + (unit.contentEquals("km/h")
                ? new DecimalFormat("#.##").format(metres / 1000) : new DecimalFormat("#.###").format(metres)) + unit);
        if (value > Float.parseFloat(SessionUtils.getSpeedLimitForAnalog(this)) && highSpeed != null) {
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
