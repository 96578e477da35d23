/*
 * The template for both landscape meters. Subclasses supply the layout, the three saved settings,
 * showSpeed, stop and the settings screen; this class does the rest. onCreate inflates layout()
 * before any findViewById, so each subclass layout must contain the shared view ids. Between
 * onStart and onStop it registers the location receiver and runs LocationService. Each broadcast
 * goes through updateUI, which converts the speed, updates the labels and checks the limit. The
 * camera opens once the texture is ready and permission is granted, from whichever of
 * onSurfaceTextureAvailable and onResume comes later, and closes in onStop.
 */
package com.example.speedometer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.speedometer.services.LocationService;
import com.example.speedometer.utils.Constants;
import com.example.speedometer.utils.StopRepeating;

import java.text.DecimalFormat;
import java.util.Collections;

/**
 * What the two landscape meters, DashCamSpeedoMeter and AnalogSpeedoMeterLandscape, share: the
 * back camera's preview, LocationService's broadcasts, the distance label, the over-limit alarm,
 * snapshots through StopRepeating, and the stop and settings buttons.
 */
abstract class LandscapeSpeedoMeter extends AppCompatActivity {
    RelativeLayout relativeLayout;
    TextureView textureView;
    TextView speedLimit;
    ImageView vehicleImage;
    /** "Distance:" followed by the value and unit; the trip dialogs drop the first 9 characters. */
    TextView distanceLabel;
    /**
     * MediaPlayer.create returns null when the sound cannot be prepared, which is why updateUI
     * checks it before start.
     */
    MediaPlayer highSpeed;
    BroadcastReceiver broadcastReceiver;
    /**
     * Created on the main thread, so the camera callbacks and the preview's repeating request run
     * on the main looper.
     */
    private final Handler handler = new Handler();
    private CameraDevice cameraDevice;
    private CameraCaptureSession cameraCaptureSession;

    abstract int layout();

    /** The limit, unit and vehicle that the screen's settings saved. */
    abstract String savedSpeedLimit();

    abstract String savedSpeedUnit();

    abstract int savedVehicleImage();

    /** Shows the speed, already in the chosen unit. */
    abstract void showSpeed(double speed, String unit);

    /** Stores the trip's end time and opens the screen's trip dialog. */
    abstract void stop();

    abstract Class<?> settingsScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before every findViewById below; subclasses call super.onCreate first and
        // only then look up their own views.
        setContentView(layout());
        relativeLayout = findViewById(R.id.root_landscape);
        textureView = findViewById(R.id.texture_view_landscape);
        speedLimit = findViewById(R.id.speed_limit_landscape);
        vehicleImage = findViewById(R.id.img_vehicle_landscape);
        distanceLabel = findViewById(R.id.distance_landscape);

        highSpeed = MediaPlayer.create(this, R.raw.hspeed);
        // With a saved limit of 60 and unit km/h, this reads "SpeedLimit: 60km/h".
        speedLimit.setText("SpeedLimit: " + savedSpeedLimit() + savedSpeedUnit());
        vehicleImage.setImageResource(savedVehicleImage());

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String speed = intent.getStringExtra("Speed");
                // Broadcasts without a Speed extra are ignored. A Speed value that is not numeric
                // makes parseFloat throw, and distance defaults to 0.
                if (speed != null) {
                    updateUI(Float.parseFloat(speed), intent.getFloatExtra("distance", 0));
                }
            }
        };
        findViewById(R.id.btn_snapshot_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root layout and the camera texture are passed together, since the preview is
                // drawn on a separate surface from the views.
                StopRepeating.getInstance().takeScreenshot(relativeLayout, textureView);
            }
        });
        findViewById(R.id.btn_stop_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        findViewById(R.id.btn_settings_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen opens on top and this meter stays below it. Returning runs
                // onStart and onResume again, so the receiver, service and camera restart.
                startActivity(new Intent(LandscapeSpeedoMeter.this, settingsScreen()));
            }
        });

        // The result is not handled here; after the permission dialog the activity resumes, and
        // onResume calls openCamera again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture has just become available; openCamera still checks the permission.
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false leaves the SurfaceTexture unreleased by the view.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Converts the speed as the portrait meters do, shows it and the distance, and sounds the
     * alarm above the limit.
     */
    private void updateUI(float speed, float metres) {
        String unit = savedSpeedUnit();
        // Speed arrives in metres per second. For example, 10 m/s gives 36 km/h (×18/5), 22.37 m/h
        // (×2.237), 19.44 knots (×1.944), or stays 10 for m/s and any other unit.
        double value = unit.contentEquals("km/h") ? speed * 18 / 5
                : unit.contentEquals("m/h") ? 2.237 * speed
                : unit.contentEquals("knots") ? 1.944 * speed : speed;
        showSpeed(value, unit);
        // Only km/h converts the distance: 1234.5 metres shows "Distance:1.23km/h". Every other
        // unit shows raw metres with up to three decimals followed by the speed unit, for example
        // "Distance:1234.5m/s".
        distanceLabel.setText("Distance:" + (unit.contentEquals("km/h")
                ? new DecimalFormat("#.##").format(metres / 1000) : new DecimalFormat("#.###").format(metres)) + unit);
        // The converted speed is compared with the saved limit in the same unit, so a limit of 60
        // with km/h triggers at 16.7 m/s. A non-numeric limit makes parseFloat throw.
        if (value > Float.parseFloat(savedSpeedLimit()) && highSpeed != null) {
            highSpeed.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only broadcasters that hold Constants.ACT_LOC_PERMISSION can deliver ACT_LOC intents to
        // this receiver.
        registerReceiver(broadcastReceiver, new IntentFilter("ACT_LOC"), Constants.ACT_LOC_PERMISSION, null);
        // The service starts after the receiver is registered, so its first broadcasts can arrive.
        startService(new Intent(this, LocationService.class).putExtra("inputExtra", "Foreground Service Get Location Updates"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onStart and each return to this screen, so the camera reopens after
        // onStop closed it.
        openCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera closes first, then the service stops, then the receiver is unregistered; this
        // pairs with the registration in onStart.
        closeCamera();
        stopService(new Intent(this, LocationService.class));
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Opens the last back-facing camera listed, as the portrait meters choose it, once the texture
     * exists and the camera permission is granted.
     */
    private void openCamera() {
        // Without the texture or the permission it returns quietly; the other entry point retries
        // later.
        if (!textureView.isAvailable() || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            Size previewSize = null;
            // Every back-facing camera overwrites the choice, so the last one in the list wins,
            // with the first output size of its stream map.
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    previewSize = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class)[0];
                    cameraId = id;
                }
            }
            if (cameraId != null) {
                // The buffer size is set before the camera opens, so preview frames match the
                // chosen output size.
                textureView.getSurfaceTexture().setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                cameraManager.openCamera(cameraId, stateCallback, handler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Storing the device lets closeCamera close it, and lets onConfigured detect a camera
            // closed in the meantime.
            cameraDevice = camera;
            try {
                // The preview surface wraps the TextureView's texture; it is both the request
                // target and the only session output.
                Surface previewSurface = new Surface(textureView.getSurfaceTexture());
                final CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.addTarget(previewSurface);
                camera.createCaptureSession(Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // The camera may have been closed while the session was being configured.
                        if (cameraDevice == null) {
                            return;
                        }
                        cameraCaptureSession = session;
                        try {
                            // The repeating request keeps streaming frames to the texture until
                            // the session is closed.
                            session.setRepeatingRequest(builder.build(), null, handler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                    }
                }, handler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closing the device and clearing the field also stop a pending onConfigured from
            // starting the preview.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Errors are handled as a disconnection: the device is closed and forgotten.
            onDisconnected(camera);
        }
    };

    private void closeCamera() {
        // The session closes before the device it belongs to, and both fields are cleared, so a
        // second call does nothing.
        if (cameraCaptureSession != null) {
            cameraCaptureSession.close();
            cameraCaptureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }
}
