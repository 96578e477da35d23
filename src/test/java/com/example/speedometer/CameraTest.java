/*
 * Gives the emulated camera service a back-facing camera, then drives the meter screens' preview
 * by handing their TextureViews a surface, as a device would after layout. Results are read
 * through reflection from the screens' private fields: whether a capture session exists, whether
 * the camera device was let go, and the background thread the camera answers on. Two tests cover
 * closing paths: feeding a camera error to a screen's own state callback, and stopping a screen
 * while its background thread is held, so the camera opens only after onStop has run.
 */
package com.example.speedometer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Job 9: the back camera's preview behind the meters. */
public class CameraTest extends AppTest {

    @Before
    public void addBackCamera() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // One 640x480 output size, the same size showPreview reports for the surface.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    @Test
    public void portraitMeterPreviewsTheBackCameraUntilItStops() throws InterruptedException {
        saveSettings("", "50", "km/h");
        DigitalSpeedoMeterPortrait meter = openMeter(DigitalSpeedoMeterPortrait.class);
        // showPreview idles the looper, which needs the stopwatch paused first.
        click(meter, R.id.pause_btn);
        showPreview(meter, R.id.texture_view_dp);
        // The camera answers on the screen's background thread.
        waitUntil(() -> ReflectionHelpers.getField(meter, "cameraCaptureSession") != null);
        assertNotNull(ReflectionHelpers.getField(meter, "cameraCaptureSession"));

        // onStop is expected to end the session and clear the field.
        meter.onStop();
        assertNull(ReflectionHelpers.getField(meter, "cameraCaptureSession"));
    }

    @Test
    public void landscapeMeterPreviewsTheBackCamera() {
        saveSettings("_A", "50", "km/h");
        AnalogSpeedoMeterLandscape meter = open(AnalogSpeedoMeterLandscape.class);
        showPreview(meter, R.id.texture_view_landscape);
        assertNotNull(ReflectionHelpers.getField(meter, "cameraCaptureSession"));
    }

    @Test
    public void aCameraThatFailsToOpenIsClosedAndThePortraitMetersCarryOn() {
        saveSettings("", "50", "km/h");
        saveSettings("_A", "50", "km/h");
        for (Activity meter : Arrays.asList(pausedMeter(DigitalSpeedoMeterPortrait.class, R.id.pause_btn),
                pausedMeter(AnalogSpeedoMeterPortrait.class, R.id.btn_pause))) {
            // A one-slot array lets the anonymous callback hand the opened device out.
            CameraDevice[] camera = new CameraDevice[1];
            openBackCamera(new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    camera[0] = device;
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                }

                @Override
                public void onError(CameraDevice device, int error) {
                }
            });
            CameraDevice.StateCallback meterCallback = ReflectionHelpers.getField(meter, "stateCallback");
            // The screen's callback gets an error for a device the test opened, and the check is
            // that it closes the device it is given.
            meterCallback.onError(camera[0], CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
            assertTrue(ReflectionHelpers.<Boolean>getField(Shadow.extract(camera[0]), "closed"));
        }
    }

    @Test
    public void portraitMetersStoppedWhileTheCameraOpensCloseItOnceItHasOpened() throws InterruptedException {
        saveSettings("", "50", "km/h");
        saveSettings("_A", "50", "km/h");
        assertClosedAfterStop(pausedMeter(DigitalSpeedoMeterPortrait.class, R.id.pause_btn), R.id.texture_view_dp);
        assertClosedAfterStop(pausedMeter(AnalogSpeedoMeterPortrait.class, R.id.btn_pause), R.id.texture_view_ap);
    }

    private static void assertClosedAfterStop(Activity meter, int textureViewId) throws InterruptedException {
        HandlerThread background = ReflectionHelpers.getField(meter, "backgroundThread");
        CountDownLatch opening = new CountDownLatch(1);
        // Blocks the screen's background thread on the latch, so anything the camera posts there
        // waits behind this task.
        new Handler(background.getLooper()).post(() -> {
            try {
                opening.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        showPreview(meter, textureViewId); // the camera answers once the latch opens
        // The latch opens 200 ms later from another thread, giving onStop below time to run first.
        Executors.newSingleThreadScheduledExecutor().schedule(opening::countDown, 200, TimeUnit.MILLISECONDS);
        ReflectionHelpers.callInstanceMethod(meter, "onStop");
        // Waits up to five seconds for the background thread to end before the device field is
        // checked.
        background.join(5000);
        // A camera that opened after onStop must not be left held in mcameraDevice.
        assertNull(ReflectionHelpers.getField(meter, "mcameraDevice"));
    }

    private void openBackCamera(CameraDevice.StateCallback callback) {
        try {
            ((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).openCamera("0", callback, new Handler(Looper.getMainLooper()));
        } catch (CameraAccessException e) {
            throw new AssertionError(e);
        }
        // openCamera answers on the main looper, so idling delivers onOpened before the caller
        // reads the device.
        idle();
    }

    /** Robolectric draws no TextureView: the test gives it the surface a device would. */
    private static void showPreview(Activity meter, int textureViewId) {
        TextureView preview = meter.findViewById(textureViewId);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        // The listener is called by hand with the 640x480 size the camera offers.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        idle();
    }
}
