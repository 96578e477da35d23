/*
 * Shows a live speedometer over a back-camera preview in portrait mode, fed by speed and distance
 * broadcasts from LocationService. A receiver for the "ACT_LOC" action turns each
 * metres-per-second reading into running maxima and averages in km/h, knots and m/s. updateUI then
 * picks the figures for the unit stored in SessionUtils, moves the gauge and may sound the
 * over-limit alarm. A main-thread Runnable drives the elapsed-time label, and pause, resume and
 * stop share StartTime and TimeBuff with it. The camera opens on a background HandlerThread once
 * the TextureView surface exists, guarded by a one-permit semaphore, and the snapshot button
 * merges the preview with the drawn layout into a JPEG whose path is stored through
 * DatabaseClient.
 */
package com.example.speedometer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.example.speedometer.database.DatabaseClient;
import com.example.speedometer.database.entities.SnapshotsData;
import com.example.speedometer.dialog.AnalogPotraitDataDialog;
import com.example.speedometer.services.LocationService;
import com.example.speedometer.utils.Constants;
import com.example.speedometer.utils.SessionUtils;
import com.github.anastr.speedviewlib.PointerSpeedometer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Semaphore;

/**
 * onCreate wires views, listeners and the stopwatch. onResume starts the camera thread, opens the
 * camera when the surface is ready, and registers the receiver and service. onStop tears these
 * down: camera, thread, service and receiver.
 */
public class AnalogSpeedoMeterPortrait extends AppCompatActivity {


    private TextureView textureView;
    /**
     * Set in onOpened and cleared on disconnect, on error and in closeCamera; onConfigured checks
     * it for null before starting the repeating request.
     */
    private CameraDevice mcameraDevice;
    /**
     * Chosen in setUpCamera as the first size the camera lists for SurfaceTexture output, then
     * applied as the texture's buffer size in createPreviewSession.
     */
    private Size previewSize;
    /**
     * Id of the last listed camera whose lens matches cameraFacing; openCamera passes it to
     * CameraManager.
     */
    private String cameraId;
    private CameraManager cameraManager;
    /**
     * LENS_FACING value that setUpCamera compares against; onCreate sets it to the back lens.
     */
    private int cameraFacing;
    /**
     * Handler on backgroundThread that receives camera and session callbacks; it is created in
     * onResume and set to null in closeBackgroundThread.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private CaptureRequest.Builder captureRequestBuilder;
    private CaptureRequest captureRequest;
    private CameraCaptureSession cameraCaptureSession;
    /**
     * The lock has a single permit. openCamera takes it and the camera callbacks release it, and
     * closeCamera acquires it before teardown and releases it in finally, so the next close never
     * blocks on a permit it took itself.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    private ProgressDialog dialog;
    /**
     * Request code passed with the camera permission request in onCreate.
     */
    private static final int CAMERA_REQUEST_CODE = 8;
    PointerSpeedometer speedometer;
    ImageView vehicleImage;
    TextView speedLimit, maxspeed, averageSpeed, timer;
    /**
     * Static field, so it is reassigned by each onCreate; updateUI writes the distance text into
     * it.
     */
    public static TextView distanceCoverd;
    Button snapShot, pause, resume, stop, alaram, alaramStop;
    RelativeLayout relativeLayout;

    BroadcastReceiver pbroadcastReceiver;
    TextToSpeech tts;
    /**
     * Last reported speed in metres per second. A broadcast without a Speed extra reuses the
     * previous value in the statistics below.
     */
    float vehicleSpeed;
    /**
     * Running statistics kept per unit: km/h (nMaxSpeed, totalSpeedSum, updateCount, avgSpeed),
     * m/s and knots. updateUI derives the miles-per-hour figures from the m/s ones.
     */
    private double nMaxSpeed = 0D;
    private double maxSpeedinMS = 0D;
    private double maxSpeedinKnots = 0D;
    double totalSpeedSum = 0D;
    double totalSpeedSuminMs = 0D;
    double totalSpeedSuminKnots = 0D;
    double avgSpeed = 0D;
    double avgSpeedinMs = 0D;
    double avgSpeedinKnots = 0D;
    int updateCountinMs = 0;
    int updateCount = 0;
    int updateCountinKnots = 0;
    Handler handler;
    /**
     * Stopwatch state. StartTime is the uptime when the current run began, MillisecondTime is that
     * run's length, TimeBuff totals earlier runs, and UpdateTime is the sum shown on the label.
     */
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;
    int Seconds, Minutes, MilliSeconds;
    Toolbar toolbar;
    /**
     * 0 while the alarm may sound, 1 after the mute button; soundAlarmIfOverLimit reads it.
     */
    int alarmState = 0;
    /**
     * Alarm player played when the speed passes the limit; mp plays the shutter sound for
     * snapshots.
     */
    MediaPlayer highSpeed;
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog_speedo_meter_portrait);
        textureView = findViewById(R.id.texture_view_ap);
        speedometer = findViewById(R.id.pointerSpeedometer);
        speedLimit = findViewById(R.id.speed_limit_ap);
        vehicleImage = findViewById(R.id.img_vehicle);
        maxspeed = findViewById(R.id.max_speed_unit_ap);
        distanceCoverd = findViewById(R.id.distance_unit_ap);
        averageSpeed = findViewById(R.id.average_speed_unit_ap);
        timer = findViewById(R.id.duration_unit);
        snapShot = findViewById(R.id.btn_snapshot);
        pause = findViewById(R.id.btn_pause);
        resume = findViewById(R.id.btn_resume);
        stop = findViewById(R.id.btn_stop);
        relativeLayout = findViewById(R.id.root);
        toolbar = findViewById(R.id.toolbardp);
        toolbar.setNavigationIcon(R.drawable.ic_outline_arrow_back_24);
        alaram = findViewById(R.id.btn_alarm_p);
        alaramStop = findViewById(R.id.alarm_stop);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Combined with NEW_TASK, CLEAR_TASK removes the existing task's activities, so
                // the settings screen starts a fresh task instead of stacking on this one.
                Intent intent = new Intent(AnalogSpeedoMeterPortrait.this, AnalogSpeedoMeterSettings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);


            }
        });

        highSpeed = MediaPlayer.create(this, R.raw.hspeed);

        // Stores the wall-clock start time in session storage; the stop button stores the matching
        // end time with the same pattern.
        SessionUtils.setCurrentTimeForAnalogP(this, new SimpleDateFormat("hh:mm:ss").format(new Date()));
        // The limit and unit come from stored settings; soundAlarmIfOverLimit parses the same
        // limit string as a float.
        speedLimit.setText("SpeedLimit: " + SessionUtils.getSpeedLimitForAnalog(this)+ SessionUtils.getSpeedUnitForAnalog(this));
        vehicleImage.setImageResource(SessionUtils.getVehicleImageNameForAnalog(this));
        speedometer.setUnit(SessionUtils.getSpeedUnitForAnalog(this));

        handler = new Handler();
        // Starts the stopwatch at once: StartTime anchors the first run, and the runnable is
        // posted with no delay.
        StartTime = SystemClock.uptimeMillis();
        handler.postDelayed(runnable, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACT_LOC");
        registerReceiver(pbroadcastReceiver, filter);
        startService();

        pbroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Speed arrives as a string extra and distance as a float in metres; a missing
                // distance reads as 0.
                String speed = intent.getStringExtra("Speed");
                float distance = intent.getFloatExtra("distance", 0);
                if (speed != null) {
                    // The extra must be a decimal number string, or parseFloat throws.
                    vehicleSpeed = Float.parseFloat(speed);

                }

                // vehicleSpeed is in metres per second, and 18/5 (3.6) converts it to km/h, so 10
                // m/s becomes 36 km/h. The maximum grows only when a reading sets a new one, while
                // the sum and count grow with every reading, so avgSpeed averages them all.
                if (nMaxSpeed < (vehicleSpeed * 18 / 5)) {

                    nMaxSpeed = (vehicleSpeed * 18 / 5);

                }
                updateCount++;
                totalSpeedSum += (vehicleSpeed * 18 / 5);
                avgSpeed = totalSpeedSum / updateCount;
                // 1.944 is the knots-per-m/s factor, so 10 m/s becomes 19.44 knots. Maximum, sum,
                // count and average follow the same rule as the km/h block.
                if (maxSpeedinKnots < (vehicleSpeed * 1.944)) {

                    maxSpeedinKnots = (vehicleSpeed * 1.944);

                }
                updateCountinKnots++;
                totalSpeedSuminKnots += (vehicleSpeed * 1.944);
                avgSpeedinKnots = totalSpeedSuminKnots / updateCountinKnots;
                // The m/s block keeps the same maximum, sum, count and average rule with no
                // conversion factor.
                if (maxSpeedinMS < (vehicleSpeed)) {

                    maxSpeedinMS = (vehicleSpeed);

                }
                updateCountinMs++;
                totalSpeedSuminMs += (vehicleSpeed);
                avgSpeedinMs = totalSpeedSuminMs / updateCountinMs;
                // Distance is passed through unchanged; updateUI decides how to scale it for the
                // selected unit.
                updateUI(vehicleSpeed, distance);


            }
        };

        // Created once per activity and released in onDestroy.
        mp = MediaPlayer.create(this, R.raw.shutter);
        snapShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp.start();
                // The dialog is dismissed after a one-second sleep on a separate thread, while the
                // capture itself runs on the main thread right after the thread starts.
                dialog = new ProgressDialog(AnalogSpeedoMeterPortrait.this);
                dialog.setMessage("please wait...");

                dialog.show();
                dialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }).start();
                // relativeLayout is the root layout; takeScreenshot draws it over the current
                // camera frame.
                takeScreenshot(relativeLayout);


            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Banks the finished run before the runnable stops, so resume can start a new run
                // from a fresh StartTime. Example: a 5000 ms run moves TimeBuff from 0 to 5000,
                // and after resume the label shows 5000 plus the new run.
                TimeBuff += MillisecondTime;
                handler.removeCallbacks(runnable);
                pause.setVisibility(View.GONE);
                resume.setVisibility(View.VISIBLE);
            }
        });
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only StartTime is reset here; TimeBuff keeps the earlier total.
                StartTime = SystemClock.uptimeMillis();
                handler.postDelayed(runnable, 0);
                pause.setVisibility(View.VISIBLE);
                resume.setVisibility(View.GONE);

            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetTimer zeroes TimeBuff right after this addition, so the label ends on its
                // reset text.
                TimeBuff += MillisecondTime;
                handler.removeCallbacks(runnable);
                resetTimer();

                String endTime = new SimpleDateFormat("hh:mm:ss").format(new Date());
                SessionUtils.setEndTimeForAnalogP(AnalogSpeedoMeterPortrait.this, endTime);
                // Opens the summary dialog after the end time is stored.
                openDialog();

            }
        });
        alaram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Muting releases highSpeed and sets alarmState to 1. soundAlarmIfOverLimit then
                // calls stopPlaying, which does nothing while the player is null.
                if (alarmState == 0) {
                    stopPlaying();
                    alaram.setVisibility(View.GONE);
                    alaramStop.setVisibility(View.VISIBLE);
                    alarmState++;

                }

            }
        });
        alaramStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alaramStop.setVisibility(View.GONE);
                alaram.setVisibility(View.VISIBLE);
                alarmState = 0;
                // Unmuting builds a new alarm player and sets alarmState back to 0, so over-limit
                // readings can start it again.
                highSpeed = MediaPlayer.create(AnalogSpeedoMeterPortrait.this, R.raw.hspeed);

            }
        });

        // The result is not awaited here. openCamera checks the grant itself and opens nothing
        // until it is given.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA} , CAMERA_REQUEST_CODE);
        // camera2 classes exist from Lollipop on, so cameraManager stays null on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        }

        cameraFacing = CameraCharacteristics.LENS_FACING_BACK;
        // The camera opens from onSurfaceTextureAvailable when the surface first becomes ready;
        // onResume covers the case where the surface already exists.
        textureView.setSurfaceTextureListener(surfaceTextureListener);

    }

    private void openDialog() {
        AnalogPotraitDataDialog dialog = new AnalogPotraitDataDialog();
        dialog.show(getSupportFragmentManager(), "AnalogDialog");
    }


    /**
     * Scans every camera id, and the last match wins. Example: ids "0" and "2" both facing back
     * give cameraId "2" and that camera's size. If nothing matches, cameraId and previewSize keep
     * their earlier values.
     */
    private void setUpCamera() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == cameraFacing) {
                    StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                        // Takes index 0 in whatever order the device lists its SurfaceTexture
                        // output sizes.
                        previewSize = streamConfigurationMap.getOutputSizes(SurfaceTexture.class)[0];


                    cameraId = id;
                }
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the permit before asking CameraManager to open. stateCallback releases it on open,
     * disconnect or error, and the catch releases it if openCamera throws. Without the permission
     * nothing is acquired or opened.
     */
    private void openCamera() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                mCameraOpenCloseLock.acquireUninterruptibly();
                cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
            }

        } catch (CameraAccessException e) {
            mCameraOpenCloseLock.release();
            e.printStackTrace();
        }

    }

    /**
     * The thread's looper runs camera and session callbacks. onResume starts it before openCamera
     * so backgroundHandler is set when the camera is opened.
     */
    private void openBackgroundThread() {
        backgroundThread = new HandlerThread("camera_background_thread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());


    }

    /**
     * Runs on backgroundHandler. Each path stores or clears mcameraDevice before or around
     * releasing the open permit.
     */
    CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            mcameraDevice = camera;
            createPreviewSession();
            // Released once the session is asked for, so a closeCamera waiting on the lock closes
            // this device.
            mCameraOpenCloseLock.release();

        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            mCameraOpenCloseLock.release();
            camera.close();
            mcameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            mCameraOpenCloseLock.release();
            camera.close();
            mcameraDevice = null;
        }
    };

    /**
     * Sizes the texture buffer to previewSize and wraps it in a Surface that is both the request
     * target and the session's only output. onConfigured then builds the preview request and
     * repeats it. This needs previewSize from setUpCamera and mcameraDevice from onOpened.
     */
    private void createPreviewSession() {
        try {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            captureRequestBuilder = mcameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(previewSurface);

            mcameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {

                    // The camera may close between asking for the session and its configuration,
                    // and then no request is started.
                    if (mcameraDevice == null) {
                        return;
                    }

                    cameraCaptureSession = session;

                    try {
                        captureRequest = captureRequestBuilder.build();
                        // The capture callback is null, so frames only go to the preview surface
                        // with no per-frame result handling.
                        cameraCaptureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            setUpCamera();
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false leaves releasing the SurfaceTexture to the app instead of the
            // TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        openBackgroundThread();
        if (textureView.isAvailable()) {
            setUpCamera();
            openCamera();
        }

        // onStop stops the service and unregisters the receiver, so both start again here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACT_LOC");
        // The receiver only accepts broadcasts from senders holding Constants.ACT_LOC_PERMISSION.
        registerReceiver(pbroadcastReceiver, filter, Constants.ACT_LOC_PERMISSION, null);
        startService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeCamera();
        closeBackgroundThread();
        stopService();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlaying();
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Closes the session before its device and sets both to null, so a later onConfigured or
     * closeCamera sees nothing to use.
     */
    private void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            if (null != cameraCaptureSession) {
                cameraCaptureSession.close();
                cameraCaptureSession = null;
            }
            if (null != mcameraDevice) {
                mcameraDevice.close();
                mcameraDevice = null;
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting for the permit is rethrown as an unchecked exception.
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * The null check makes a second call a no-op. quitSafely lets messages that are already due
     * run before the looper stops.
     */
    private void closeBackgroundThread() {
        if (null != backgroundHandler) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    /**
     * Called from onCreate and onResume. Starting a service that is already running delivers
     * another start request, not a second instance.
     */
    public void startService() {
        Intent serviceIntent = new Intent(this, LocationService.class);
        serviceIntent.putExtra("inputExtra", "Foreground Service Get Location Updates");
        startService(serviceIntent);
    }

    /**
     * Also unregisters pbroadcastReceiver, so each call must follow a matching registerReceiver.
     */
    public void stopService() {
        Intent serviceIntent = new Intent(this, LocationService.class);
        stopService(serviceIntent);
        unregisterReceiver(pbroadcastReceiver);

    }

    /**
     * Converts the m/s reading into the stored unit, moves the gauge, checks the alarm, and writes
     * the distance, maximum and average labels. Only the km/h branch scales distance; the other
     * branches format it as received and append the speed unit string.
     */
    private void updateUI(float speed, float distance) {
        // Metres to kilometres, e.g. 2500 becomes 2.5.
        float kmDistance = distance / 1000;
        float speedinkmh = (speed * 18) / 5;
        // 2.237 miles per hour per m/s, so 10 m/s becomes 22.37 mph. The max and average labels
        // convert the m/s figures the same way.
        float milesPerHour = (float) (2.237 * speed);
        double knots = (1.944 * speed);
        String speedUnit = SessionUtils.getSpeedUnitForAnalog(this);

        // Unit strings must match exactly: "km/h", "m/s", "m/h" (handled as miles per hour) or
        // "knots". Any other value only shows a toast and leaves the gauge and labels as they
        // were.
        if (speedUnit.contentEquals("km/h")) {
            speedometer.speedTo(speedinkmh);
            soundAlarmIfOverLimit(speedinkmh);
            distanceCoverd.setText(new DecimalFormat("#.##").format(kmDistance) + speedUnit);
            // "#.##" keeps at most two decimals and drops trailing zeros, e.g. 36.0 becomes "36"
            // and 19.444 becomes "19.44".
            maxspeed.setText(new DecimalFormat("#.##").format(nMaxSpeed) + speedUnit);
            averageSpeed.setText(new DecimalFormat("#.##").format(avgSpeed) + speedUnit);
        } else if (speedUnit.contentEquals("m/s")) {
            speedometer.speedTo(speed);
            soundAlarmIfOverLimit(speed);
            distanceCoverd.setText(new DecimalFormat("#.###").format(distance) + speedUnit);
            maxspeed.setText(new DecimalFormat("#.##").format(maxSpeedinMS) + speedUnit);
            averageSpeed.setText(new DecimalFormat("#.##").format(avgSpeedinMs) + speedUnit);

        } else if (speedUnit.contentEquals("m/h")) {
            speedometer.speedTo(milesPerHour);
            soundAlarmIfOverLimit(milesPerHour);
            distanceCoverd.setText(new DecimalFormat("#.###").format(distance) + speedUnit);
            // Example: maxSpeedinMS of 10 shows as 22.37.
            maxspeed.setText(new DecimalFormat("#.##").format(2.237 * maxSpeedinMS) + speedUnit);
            averageSpeed.setText(new DecimalFormat("#.##").format(2.237 * avgSpeedinMs) + speedUnit);

        } else if (speedUnit.contentEquals("knots")) {
            speedometer.speedTo((float) knots);
            soundAlarmIfOverLimit((float) knots);
            distanceCoverd.setText(new DecimalFormat("#.###").format(distance) + speedUnit);
            maxspeed.setText(new DecimalFormat("#.##").format(maxSpeedinKnots) + speedUnit);
            averageSpeed.setText(new DecimalFormat("#.##").format(avgSpeedinKnots) + speedUnit);

        } else {

            Toast.makeText(this, "Please Select the speed Unit", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts itself again with zero delay, so it runs on each turn of the main looper until pause
     * or stop removes it.
     */
    public Runnable runnable = new Runnable() {

        public void run() {

            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            // Example: UpdateTime 125432 gives Seconds 125, then Minutes 2, Seconds 5 and
            // MilliSeconds 432, shown as "2:05:432".
            Seconds = (int) (UpdateTime / 1000);

            Minutes = Seconds / 60;

            Seconds = Seconds % 60;

            MilliSeconds = (int) (UpdateTime % 1000);

            timer.setText("" + Minutes + ":"
                    + String.format("%02d", Seconds) + ":"
                    + String.format("%03d", MilliSeconds));
            handler.postDelayed(this, 0);
        }

    };

    /**
     * Clears all stopwatch fields. The label text uses a different layout from the runnable's own
     * format until the runnable next runs.
     */
    public void resetTimer() {
        MillisecondTime = 0L;
        StartTime = 0L;
        TimeBuff = 0L;
        UpdateTime = 0L;
        Seconds = 0;
        Minutes = 0;
        MilliSeconds = 0;

        timer.setText("00.00.00");
    }

    /**
     * Merges the current camera frame with the root layout, drawn into an ARGB_8888 bitmap,
     * through Constants.overlayForPotrait. It saves the result as a quality-100 JPEG named from
     * Date.toString, then stores the path. The branch depends on the Android release.
     */
    private void takeScreenshot(View rootView) {

        Date now = new Date();

        CharSequence timeToAppendOnSnapshot = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);


        // Android 10 and above: save through MediaStore
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();

            // The display name comes from Date.toString of now, so two shots in the same second
            // share a name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, now + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

            // insert creates the MediaStore row and returns the Uri that the stream below writes
            // into.
            final Uri imageUri = getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The path is recorded in the database once the image bytes are written.
            String path = Constants.getRealPathFromUri(AnalogSpeedoMeterPortrait.this, imageUri);

            try {
                OutputStream fos;
                fos = getContentResolver().openOutputStream(imageUri);
                // getBitmap copies the preview's current frame; the root view is then drawn at its
                // own width and height onto a blank bitmap.
                final Bitmap textureBitmap = textureView.getBitmap();
                Bitmap viewBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas bitmapCanvas = new Canvas(viewBitmap);
                rootView.draw(bitmapCanvas);
                Constants.overlayForPotrait(textureBitmap,viewBitmap).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    fos.flush();
                    fos.close();
                    // The database row and its success toast follow a finished write.
                    saveScreenShot(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // Older releases: write the file to external storage directly
            try {
                FileOutputStream fos;
                Bitmap root;
                final Bitmap textureBitmap = textureView.getBitmap();
                Bitmap viewBitmap = Bitmap.createBitmap(rootView.getWidth(),rootView.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas bitmapCanvas = new Canvas(viewBitmap);
                rootView.draw(bitmapCanvas);


                root = Constants.overlayForPotrait(textureBitmap, viewBitmap);


                // Writes to a folder under the external storage root, created on first use.
                String fileExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpeedoMeterScreenshots/";
                File directory = new File(fileExternalPath);

                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String mPath = fileExternalPath + now + ".jpg";

                final File imageFile = new File(mPath);
                // An older file with the same name is deleted before an empty one is created and
                // filled.
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();

                String path = imageFile.getAbsolutePath();

                fos = new FileOutputStream(imageFile);

                root.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();

                fos.close();

                // As in the MediaStore branch, the row is inserted once the file has its content.
                saveScreenShot(path);

                // Registers the written file so it appears among gallery images.
                Constants.addImageToGallery(imageFile.getAbsolutePath(), AnalogSpeedoMeterPortrait.this);

            } catch (Throwable e) {

                e.printStackTrace();
                Toast.makeText(this, "screenshot not saved", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The insert runs in doInBackground, off the main thread, and the success toast runs on the
     * main thread in onPostExecute.
     */
    private void saveScreenShot(String path) {

        // A local class, so it captures path, which must stay effectively final.
        class SaveSnapshot extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {

                SnapshotsData snapShot = new SnapshotsData();
                snapShot.setPath(path);
                DatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                        .snapshotsDao()
                        .insert(snapShot);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(getApplicationContext(), " screenshot Save successfully", Toast.LENGTH_LONG).show();
            }
        }

        new SaveSnapshot().execute();
    }


    /**
     * Compares the speed, already in the selected unit, with the stored limit. Over the limit, a
     * muted alarm (alarmState 1) leads to stopPlaying and an unmuted one starts highSpeed.
     * Example: limit 60 and 72 km/h with alarmState 0 starts the alarm. At or below the limit
     * nothing is done.
     */
    private void soundAlarmIfOverLimit(float speed) {
        String speedLimitForAnalog = SessionUtils.getSpeedLimitForAnalog(this);
        float limit = Float.parseFloat(speedLimitForAnalog);

        if (speed > limit) {
            if (alarmState == 1) {
                stopPlaying();
            } else {
                if (highSpeed != null){
                    highSpeed.start();
                }
            }
        }
    }
    /**
     * Once released, a MediaPlayer cannot be started again. highSpeed stays null until the unmute
     * button creates a new one, and every caller checks for null.
     */
    private void stopPlaying() {
        if (highSpeed != null) {
            highSpeed.stop();
            highSpeed.release();
            highSpeed = null;
        }
    }
}
