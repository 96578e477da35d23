package com.example.speedometer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: the back camera's preview behind the meters. */
public class CameraTest extends AppTest {

    @Before
    public void addBackCamera() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    @Test
    public void portraitMeterPreviewsTheBackCameraUntilItStops() throws InterruptedException {
        saveSettings("", "50", "km/h");
        DigitalSpeedoMeterPortrait meter = openMeter(DigitalSpeedoMeterPortrait.class);
        click(meter, R.id.pause_btn);
        showPreview(meter, R.id.texture_view_dp);
        // The camera answers on the screen's background thread.
        waitUntil(() -> ReflectionHelpers.getField(meter, "cameraCaptureSession") != null);
        assertNotNull(ReflectionHelpers.getField(meter, "cameraCaptureSession"));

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

    /** Robolectric draws no TextureView: the test gives it the surface a device would. */
    private static void showPreview(Activity meter, int textureViewId) {
        TextureView preview = meter.findViewById(textureViewId);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        idle();
    }
}
