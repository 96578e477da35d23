/*
 * Runs a digital speedometer screen that shows a live back-camera preview behind speed, distance,
 * maximum, average and elapsed-time readouts. A broadcast receiver takes speed in metres per
 * second and distance in metres from LocationService. It updates running maxima and averages in
 * km/h, knots and m/s, and then updateUI shows the figures in the unit chosen in SessionUtils and
 * sounds the over-limit alarm. A main-thread Handler drives a stopwatch that the pause, resume and
 * stop buttons control through shared time fields. The camera opens through setUpCamera, then
 * openCamera, then onOpened, then createPreviewSession, once the texture is available or on
 * resume. onStop closes the camera, the background thread, the service and the receiver, and
 * snapshots combine the camera frame with the drawn layout into a JPEG whose path is stored in the
 * database.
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
import android.media.MediaActionSound;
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
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.example.speedometer.database.DatabaseClient;
import com.example.speedometer.database.entities.SnapshotsData;
import com.example.speedometer.dialog.DigitalPotraitDataDialog;
import com.example.speedometer.services.LocationService;
import com.example.speedometer.utils.Constants;
import com.example.speedometer.utils.SessionUtils;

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

public class DigitalSpeedoMeterPortrait extends AppCompatActivity {

    private CameraManager cameraManager;
    private TextureView textureView;
    TextView currentSpeed;
    /**
     * Request code sent with the camera permission request in onCreate.
     */
    private static final int CAMERA_REQUEST_CODE = 8;
    private String cameraId;
    /**
     * Set in onOpened and set back to null on disconnect, on error and in closeCamera, so null
     * means no open device.
     */
    private CameraDevice mcameraDevice;
    private CameraCaptureSession cameraCaptureSession;
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * One permit guards camera open and close. openCamera takes it, the device callbacks give it
     * back, and closeCamera blocks until it is free.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Set to LENS_FACING_BACK in onCreate, and setUpCamera picks the camera whose lens facing
     * equals this value.
     */
    private int cameraFacing;
    /**
     * First size the matching camera lists for SurfaceTexture output, used as the preview buffer
     * size.
     */
    private Size previewSize;
    /**
     * Created in onResume and quit in onStop, and camera open, session and repeating-request
     * callbacks run on its handler.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Latest speed in metres per second; when a broadcast carries no speed extra the previous
     * value stays and is counted again.
     */
    float vehicleSpeed;
    TextView speedLimit;
    ImageView vehicleImage;
    TextView speedUnit;
    Button snapshot;
    Button pause;
    Button resume;
    Button alaram, stopAlaram;
    /**
     * Static, so it holds a reference to this activity's view that outlives the instance.
     */
    public static TextView distanceCoverd;
    float coveredDistance;
    TextView maxspeed, averageSpeed;
    /**
     * Maximum speed in km/h, only raised when a reading exceeds it.
     */
    private double nMaxSpeed = 0;
    private double maxSpeedinMS = 0;
    private double maxSpeedinKnots = 0;
    /**
     * Running sums and counts for the km/h, m/s and knots averages, each advanced once per reading
     * and never reset while the activity lives.
     */
    double totalSpeedSum = 0;
    double totalSpeedSuminMs = 0;
    double totalSpeedSuminKnots = 0;
    double avgSpeed = 0;
    double avgSpeedinMs = 0;
    double avgSpeedinKnots = 0;
    int updateCountinMs = 0;
    int updateCount = 0;
    int updateCountinKnots = 0;
    Button stop;
    MediaActionSound sound = new MediaActionSound();
    /**
     * Stopwatch state: StartTime is the uptime of the last start or resume, MillisecondTime is
     * elapsed since then, TimeBuff holds time banked before pauses, and UpdateTime is their sum.
     */
    long StartTime = 0;
    Handler handler;
    long MillisecondTime;
    long TimeBuff;
    long UpdateTime = 0L;
    TextView timer;
    int Seconds;
    int Minutes;
    int MilliSeconds;
    Toolbar toolbar;
    RelativeLayout relativeLayout;
    TextToSpeech textToSpeech;
    MediaPlayer highSpeed;
    MediaPlayer mp;
    private ProgressDialog progressDialog;
    /**
     * 0 means the alarm may play, 1 means it is muted.
     */
    int alarmState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_speedo_meter_portrait);

        textureView = findViewById(R.id.texture_view_dp);
        speedLimit = findViewById(R.id.speed_limit_);
        vehicleImage = findViewById(R.id.img_vehicle_dp);
        speedUnit = findViewById(R.id.speed);
        maxspeed = findViewById(R.id.max_speed_unit);
        distanceCoverd = findViewById(R.id.distance_unit);
        averageSpeed = findViewById(R.id.average_speed_unit);
        currentSpeed = findViewById(R.id.tv_speedo_meter_dp);
        snapshot = findViewById(R.id.btn_snapshot_p);
        pause = findViewById(R.id.pause_btn);
        resume = findViewById(R.id.resume_btn);
        alaram = findViewById(R.id.btn_alarm_dp);
        stopAlaram = findViewById(R.id.alaram_stop_btn);
        stop = findViewById(R.id.stop_btn);
        timer = findViewById(R.id.duration_unit_p);
        toolbar = findViewById(R.id.toolbardp);
        relativeLayout = findViewById(R.id.parent_layout);


        toolbar.setNavigationIcon(R.drawable.ic_outline_arrow_back_24);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DigitalSpeedoMeterPortrait.this, DigitalSpeedoMeterSettings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        highSpeed = MediaPlayer.create(this, R.raw.hspeed);




        // "hh" is a 12-hour clock, so 14:05:09 is stored as 02:05:09 with no AM or PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
        Date now = new Date();
        String startTime = formatter.format(now);
        SessionUtils.setCurrentTimeForDigital(this, startTime);

        // Limit and unit are joined with no space, so a limit of 80 in km/h shows "SpeedLimit:
        // 80km/h".
        String s = SessionUtils.getSpeedLimitForDigital(this) + SessionUtils.getSpeedUnitForDigital(this);
        speedLimit.setText("SpeedLimit: " + s);
        int vehicleImageName = SessionUtils.getVehicleImageNameForDigital(this);
        vehicleImage.setImageResource(vehicleImageName);
        String newSpeedUnit = SessionUtils.getSpeedUnitForDigital(this);
        speedUnit.setText(newSpeedUnit);


//////////////////////////////Timer Code ////////////////////////////////////////////////////

        handler = new Handler();
        // The stopwatch starts as soon as the screen is created, before any button is pressed.
        StartTime = SystemClock.uptimeMillis();
        handler.postDelayed(runnable, 0);


//////////////////////////////end of timer code /////////////////////////////////

        pbroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Speed arrives as a string extra and is parsed, while distance is a float extra
                // that defaults to 0 when absent.
                String speed = intent.getStringExtra("Speed");
                float distance = intent.getFloatExtra("distance", 0);
                if (Constants.Log)
                    Log.i("SPEEDO_TESTING", "speed " + speed);
                if (speed != null) {
                    vehicleSpeed = Float.parseFloat(speed);
                }
                // 18/5 converts metres per second to km/h, so 10 m/s becomes 36 km/h. The running
                // sum and count advance with every update, so avgSpeed is the mean of all readings.
                if (nMaxSpeed < (18 * vehicleSpeed) / 5) {
                    nMaxSpeed = (18 * vehicleSpeed) / 5;

                }
                updateCount++;
                totalSpeedSum = totalSpeedSum + ((18 * vehicleSpeed) / 5);
                avgSpeed = (totalSpeedSum / updateCount);
                // 1.944 knots per m/s, so 10 m/s becomes 19.44 knots. As with km/h, the knots
                // average counts every reading.
                if (maxSpeedinKnots < 1.944 * vehicleSpeed) {
                    maxSpeedinKnots = 1.944 * vehicleSpeed;
                }
                updateCountinKnots++;
                totalSpeedSuminKnots = totalSpeedSuminKnots + (1.944 * vehicleSpeed);
                avgSpeedinKnots = totalSpeedSuminKnots / updateCountinKnots;

                updateUI(vehicleSpeed, distance);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACT_LOC");
        // Passing a permission means only senders that hold Constants.ACT_LOC_PERMISSION reach
        // this receiver.
        registerReceiver(pbroadcastReceiver, filter, Constants.ACT_LOC_PERMISSION, null);
        startService();

        mp = MediaPlayer.create(this, R.raw.shutter);

        snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp.start();
                // The dialog is dismissed from a worker thread after one second, while
                // takeScreenshot below runs at once on the main thread.
                progressDialog = new ProgressDialog(DigitalSpeedoMeterPortrait.this);
                progressDialog.setMessage("please wait..."); // Setting Message
                progressDialog.show(); // Display Progress Dialog
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }).start();
                takeScreenshot(relativeLayout);
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Elapsed time is banked into TimeBuff before the callbacks stop. Resume then
                // resets StartTime, so paused time is not counted: run 5 s, pause 3 s, resume for
                // 2 s and the timer shows 7 s.
                TimeBuff += MillisecondTime;
                handler.removeCallbacks(runnable);
                pause.setVisibility(View.GONE);
                resume.setVisibility(View.VISIBLE);

            }
        });

        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartTime = SystemClock.uptimeMillis();
                handler.postDelayed(runnable, 0);
                pause.setVisibility(View.VISIBLE);

                resume.setVisibility(View.GONE);
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeBuff += MillisecondTime;

                handler.removeCallbacks(runnable);
                // resetTimer zeroes TimeBuff, so the time banked on the line above is discarded
                // before the dialog opens.
                resetTimer();

                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
                Date now = new Date();
                String endTime = formatter.format(now);
                SessionUtils.setEndTimeForDigital(DigitalSpeedoMeterPortrait.this, endTime);

                openDialog();

            }
        });
        alaram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when unmuted. stopPlaying releases and nulls the player, so muting
                // cannot be undone without a new player.
                if (alarmState == 0) {
                    stopPlaying();
                    alaram.setVisibility(View.GONE);
                    stopAlaram.setVisibility(View.VISIBLE);
                    alarmState = alarmState + 1;

                }

            }
        });
        stopAlaram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stopAlaram.setVisibility(View.GONE);
                alaram.setVisibility(View.VISIBLE);
                alarmState = 0;
                // A new player is created because the previous one was released when muting.
                highSpeed = MediaPlayer.create(DigitalSpeedoMeterPortrait.this, R.raw.hspeed);
            }
        });

        stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                mcameraDevice = camera;
                createPreviewSession();
                // Released once the session is asked for, so a closeCamera waiting on the lock
                // closes this device.
                mCameraOpenCloseLock.release();
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                mCameraOpenCloseLock.release();
                camera.close();
                mcameraDevice = null;
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                mCameraOpenCloseLock.release();
                camera.close();
                mcameraDevice = null;
            }
        };
        // openCamera checks this permission itself and opens nothing while it is not granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        // cameraManager is only obtained on Lollipop and above, and setUpCamera and openCamera use
        // it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        }
        cameraFacing = CameraCharacteristics.LENS_FACING_BACK;

        surfaceTextureListener = new TextureView.SurfaceTextureListener() {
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
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener;

    private CameraDevice.StateCallback stateCallback;
    private CaptureRequest captureRequest;

    /**
     * Scans every camera, so when several share the wanted facing the last one listed wins. If
     * none match, cameraId and previewSize keep their earlier values.
     */
    private void setUpCamera() {
        try {
            for (String cameraID : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraID);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == cameraFacing) {
                    StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // Takes the first listed size as is, without matching it to the view's size or
                    // aspect ratio.
                    previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
                    cameraId = cameraID;
                }

            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Blocks until any earlier open has reported back or closeCamera has finished, and
                // the permit is given back by the device callbacks.
                mCameraOpenCloseLock.acquireUninterruptibly();
                cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
            }
        } catch (CameraAccessException e) {
            // Gives the permit back when opening fails, since no device callback will run to
            // release it and closeCamera would otherwise block.
            mCameraOpenCloseLock.release();
            e.printStackTrace();
        }
    }

    private void openBackgroundThread() {
        backgroundThread = new HandlerThread("camera_background_thread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Called from onOpened. Sizes the texture buffer to previewSize, wraps it in a Surface, and
     * builds a preview request that targets it.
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
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed and set to null between asking for the
                    // session and its configuration, so nothing starts then.
                    if (mcameraDevice == null) {
                        return;
                    }
                    cameraCaptureSession = session;
                    try {
                        captureRequest = captureRequestBuilder.build();
                        // A repeating request keeps preview frames flowing until the session
                        // closes, and no capture callback is attached.
                        cameraCaptureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background thread must exist before openCamera so that backgroundHandler is not null
        // when callbacks are posted.
        openBackgroundThread();
        // When the texture is already available, as after returning from onStop, the listener does
        // not fire again, so the camera is opened here.
        if (textureView.isAvailable()) {
            setUpCamera();
            openCamera();

        }
        // stopService in onStop stops the service and unregisters this receiver, so both start
        // again on every resume.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACT_LOC");
        registerReceiver(pbroadcastReceiver, filter, Constants.ACT_LOC_PERMISSION, null);
        startService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera closes before its background thread quits, so that session and device close
        // while their handler still exists.
        closeCamera();
        closeBackgroundThread();
        stopService();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    private void closeCamera() {
        try {
            // Waits for an open that is in progress to report back before the session and device
            // are closed.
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
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    private void closeBackgroundThread() {
        // Uses the handler as the sign that the thread is running. quitSafely lets messages
        // already due finish before the looper ends.
        if (backgroundHandler != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }

    }

    BroadcastReceiver pbroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the alarm and shutter players. The stopwatch runnable is not removed here.
        stopPlaying();
        if (mp != null) {
            mp.release();
        }
    }

    public void startService() {
        Intent serviceIntent = new Intent(this, LocationService.class);
        serviceIntent.putExtra("inputExtra", "Foreground Service Get Location Updates");
        // Below Android O the service is not started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startService(serviceIntent);
        }
    }

    public void stopService() {
        Intent serviceIntent = new Intent(this, LocationService.class);
        stopService(serviceIntent);
        // Each call pairs with the registerReceiver in onResume, because the receiver is
        // unregistered here together with stopping the service.
        unregisterReceiver(pbroadcastReceiver);
    }

    private void updateUI(float speed, float currentDistance) {

        // Metres to kilometres, so 2500 becomes 2.5.
        float newDistance = currentDistance / 1000;

        double calculatedSpeedkm_h = (18 * speed) / 5;
        // 2.237 miles per hour per m/s, so 10 m/s becomes 22.37 mph.
        double calculatedSpeedmi_h = 2.237 * speed;
        double calculatedSpeedms = speed;
        double calculatedSpeedknots = 1.944 * calculatedSpeedms;

        // The m/s maximum and average follow the same rule: the maximum moves only when the
        // reading beats it, and the average counts every reading. m/h shows them converted.
        if (maxSpeedinMS < calculatedSpeedms) {
            maxSpeedinMS = calculatedSpeedms;
        }
        updateCountinMs++;
        totalSpeedSuminMs = totalSpeedSuminMs + calculatedSpeedms;
        avgSpeedinMs = totalSpeedSuminMs / updateCountinMs;

        String newSpeedUnit = SessionUtils.getSpeedUnitForDigital(this);
        if (newSpeedUnit.contentEquals("km/h")) {
            // "#.##" shows up to two decimals and drops trailing zeros, so 36.0 shows "36" and
            // 22.371 shows "22.37".
            currentSpeed.setText(new DecimalFormat("#.##").format(calculatedSpeedkm_h));
            // The limit is compared in the unit being shown, so a limit of 80 means 80 km/h here
            // and 80 knots in the knots branch.
            soundAlarmIfOverLimit((float) (calculatedSpeedkm_h));
            // The distance label carries the speed unit string after the kilometre figure.
            distanceCoverd.setText(new DecimalFormat("#.##").format(newDistance) + newSpeedUnit);
            maxspeed.setText(new DecimalFormat("#.##").format(nMaxSpeed) + newSpeedUnit);
            averageSpeed.setText(new DecimalFormat("#.##").format(avgSpeed) + newSpeedUnit);
        } else if (newSpeedUnit.contentEquals("m/s")) {
            currentSpeed.setText(new DecimalFormat("#.##").format(calculatedSpeedms));
            soundAlarmIfOverLimit(speed);
            // In m/s, m/h and knots the distance is shown as raw metres with up to three decimals.
            distanceCoverd.setText(new DecimalFormat("#.###").format(currentDistance) + newSpeedUnit);
            maxspeed.setText(new DecimalFormat("#.##").format(maxSpeedinMS) + newSpeedUnit);
            averageSpeed.setText(new DecimalFormat("#.##").format(avgSpeedinMs) + newSpeedUnit);

        } else if (newSpeedUnit.contentEquals("m/h")) {
            currentSpeed.setText(new DecimalFormat("#.##").format(calculatedSpeedmi_h));
            soundAlarmIfOverLimit((float) (calculatedSpeedmi_h));
            distanceCoverd.setText(new DecimalFormat("#.###").format(currentDistance) + newSpeedUnit);
            maxspeed.setText(new DecimalFormat("#.##").format(2.237 * maxSpeedinMS) + newSpeedUnit);
            averageSpeed.setText(new DecimalFormat("#.##").format(2.237 * avgSpeedinMs) + newSpeedUnit);
        } else if (newSpeedUnit.contentEquals("knots")) {
            // Only the knots branch appends the unit to the current speed as well.
            currentSpeed.setText(new DecimalFormat("#.##").format(calculatedSpeedknots) + newSpeedUnit);
            soundAlarmIfOverLimit((float) (calculatedSpeedknots));
            distanceCoverd.setText(new DecimalFormat("#.###").format(currentDistance) + newSpeedUnit);
            maxspeed.setText(new DecimalFormat("#.##").format(maxSpeedinKnots) + newSpeedUnit);
            averageSpeed.setText(new DecimalFormat("#.##").format(avgSpeedinKnots) + newSpeedUnit);
        } else {
            // A unit other than the four known strings updates nothing and shows this toast on
            // every reading.
            Toast.makeText(this, "Please Select the speed Unit", Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Reposts itself with no delay, so it runs on each turn of the main looper until pause or stop
     * removes it.
     */
    public Runnable runnable = new Runnable() {

        public void run() {

            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            // For UpdateTime 125450 ms: Seconds is 125, Minutes is 2, Seconds becomes 5 and
            // MilliSeconds is 450, so the text reads "2:05:450".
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

    private void takeScreenshot(View view) {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentValues values = new ContentValues();
            // The display name is Date.toString() followed by ".jpg".
            values.put(MediaStore.Images.Media.DISPLAY_NAME, now + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            // Creates an empty entry in the shared images collection under DCIM, and the URI
            // returned is written to below.
            Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The path is queued for the database once the image bytes are written.
            String path = Constants.getRealPathFromUri(DigitalSpeedoMeterPortrait.this, imageUri);
            try {

                OutputStream fos = getContentResolver().openOutputStream(imageUri);
                // Current camera frame; the layout is then drawn into a bitmap of the view's size,
                // and Constants.overlayForPotrait gets both.
                Bitmap b = textureView.getBitmap();
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                view.draw(c);
                b = Constants.overlayForPotrait(b, bitmap);

                // JPEG at quality 100.
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    fos.flush();
                    fos.close();
                    // The database record is written only after the stream is flushed and closed
                    // without an IOException.
                    saveScreenShot(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // image naming and path to the screenshots folder on external storage
                String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpeedoMeterScreenshots/";

                File folder = new File(mPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File imageFile = new File(mPath + now + ".jpg");
                // A file with the same name is deleted and made again, so a repeat name overwrites
                // the earlier image.
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();
                String path = imageFile.getAbsolutePath();

                // camera frame with the on-screen layout drawn over it
                Bitmap b = textureView.getBitmap();
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                view.draw(c);

                b = Constants.overlayForPotrait(b, bitmap);
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                saveScreenShot(path);
                // Also makes the file visible in the gallery after the path record is queued.
                Constants.addImageToGallery(imageFile.getAbsolutePath(), DigitalSpeedoMeterPortrait.this);

            } catch (Throwable e) {
                e.printStackTrace();
                Toast.makeText(this, "screenshot not saved", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Inserts a SnapshotsData row with the image path in a background task, then shows the success
     * toast on the main thread once the insert returns.
     */
    private void saveScreenShot(String path){
        class SaveSnapshot extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {

                SnapshotsData snapshot = new SnapshotsData();
                snapshot.setPath(path);
                Log.d("HSK", "path in save picture" + path);
                //adding to database
                DatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                        .snapshotsDao()
                        .insert(snapshot);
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

    public void openDialog() {
        DigitalPotraitDataDialog dialog = new DigitalPotraitDataDialog();
        // Shows the summary dialog fragment under the tag "potraitDailog".
        dialog.show(getSupportFragmentManager(), "potraitDailog");


    }

    /**
     * The limit is read and parsed from session settings on every reading, and the alarm fires
     * only when speed is strictly greater.
     */
    private void soundAlarmIfOverLimit(float speed) {
        String limit = SessionUtils.getSpeedLimitForDigital(this);


        if (speed > Float.parseFloat(limit)) {

            // Once the alarm is muted, stopPlaying releases the player and nulls it. After that
            // the null check below skips start until the unmute button creates a new player.
            if(alarmState==1){
                // While muted this repeats stopPlaying, which does nothing after the first call
                // because the player is already null.
                stopPlaying();
            }
            else{
                if(highSpeed!=null)
                highSpeed.start();
            }

        }
    }

    /**
     * Stops and releases the player and sets it to null, so later start calls are skipped by the
     * null checks.
     */
    private void stopPlaying() {
        if (highSpeed != null) {
            highSpeed.stop();
            highSpeed.release();
            highSpeed = null;
        }
    }

    /**
     * Zeroes every stopwatch field. The "00.00.00" text uses dots and a different layout from the
     * running "m:ss:mmm" format.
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

}
