/*
 * Checks that the meters' snapshot actions write a JPEG and record its path as a row in the
 * SnapshotsData table. Each test counts matching rows before acting and expects one more through
 * rowsAfter. It then takes the newest path and decodes that file. Native graphics mode makes views
 * and bitmaps hold real pixels, which the size and colour checks rely on. The landscape meters
 * need a camera frame: a test either gives the DashCam preview a SurfaceTexture, leaves it without
 * one, or hands StopRepeating a TextureView whose getBitmap returns a red frame.
 */
package com.example.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.example.speedometer.utils.StopRepeating;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 8: snapshots of the screen over the camera frame, saved as JPEGs and stored as rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotTest extends AppTest {
    /**
     * Landscape snapshots are expected under a SpeedoMeterScreenshots folder, while the portrait
     * one below is matched under DCIM.
     */
    private static final String SCREENSHOTS = "SELECT * FROM SnapshotsData WHERE path LIKE '%/SpeedoMeterScreenshots/%.jpg'";
    private static final String DCIM_JPEGS = "SELECT * FROM SnapshotsData WHERE path LIKE '%/DCIM/%.jpg'";

    @Test
    public void portraitSnapshotWritesTheScreenThroughMediaStoreAndStoresItsPath() throws Exception {
        saveSettings("", "50", "km/h");
        // The lifecycle is driven step by step, stopping at resume, so pause can be pressed before
        // visible() shows the window.
        ActivityController<DigitalSpeedoMeterPortrait> controller = Robolectric.buildActivity(DigitalSpeedoMeterPortrait.class)
                .create().start().postCreate(null).resume();
        DigitalSpeedoMeterPortrait meter = controller.get();
        click(meter, R.id.pause_btn);
        controller.visible();

        int before = rows(DCIM_JPEGS);
        click(meter, R.id.btn_snapshot_p);
        assertEquals(before + 1, rowsAfter(before, DCIM_JPEGS));
        Bitmap saved = BitmapFactory.decodeFile(newestPath());
        // The saved image must match the laid-out size of the meter's relativeLayout.
        assertEquals(meter.relativeLayout.getWidth(), saved.getWidth());
        assertEquals(meter.relativeLayout.getHeight(), saved.getHeight());
    }

    @Test
    public void landscapeSnapshotButtonStoresTheJpegsPath() throws Exception {
        saveSettings("", "50", "km/h");
        DashCamSpeedoMeter meter = open(DashCamSpeedoMeter.class);
        meter.textureView.setSurfaceTexture(new SurfaceTexture(0)); // the preview's surface, as on a device
        int before = rows(SCREENSHOTS);
        click(meter, R.id.btn_snapshot_landscape);
        assertEquals(before + 1, rowsAfter(before, SCREENSHOTS));
        // The file handed to the media scanner must be the same path that was stored.
        assertEquals(newestPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // A non-empty file shows the JPEG was really written, not just recorded.
        assertTrue(new File(newestPath()).length() > 0);
    }

    @Test
    public void aLandscapeSnapshotWithNoCameraFrameToTakeStoresNothingAndClaimsNoSuccess() throws Exception {
        saveSettings("", "50", "km/h");
        DashCamSpeedoMeter meter = open(DashCamSpeedoMeter.class); // its preview has no surface yet
        int before = rows(SCREENSHOTS);
        click(meter, R.id.btn_snapshot_landscape);
        // Gives any background save time to finish, then runs posted main-thread work, so a
        // missing row means nothing was saved rather than not yet.
        Thread.sleep(500);
        idle();
        assertEquals(before, rows(SCREENSHOTS));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertFalse(ShadowToast.showedToast("screenshot Save successfully"));
        assertEquals("screenshot not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapeSnapshotDrawsTheScreenOverTheCameraFrame() throws Exception {
        saveSettings("_A", "50", "km/h");
        AnalogSpeedoMeterLandscape meter = open(AnalogSpeedoMeterLandscape.class);
        // The fake camera frame is the layout's size and solid red, so any pixel the layout leaves
        // uncovered should come out red.
        Bitmap frame = Bitmap.createBitmap(meter.relativeLayout.getWidth(), meter.relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        TextureView camera = new TextureView(meter) {
            @Override
            public Bitmap getBitmap() {
                return frame;
            }
        };

        int before = rows(SCREENSHOTS);
        // Called directly so the fake TextureView stands in for the camera preview.
        StopRepeating.getInstance().takeScreenshot(meter.relativeLayout, camera);
        assertEquals(before + 1, rowsAfter(before, SCREENSHOTS));
        Bitmap saved = BitmapFactory.decodeFile(newestPath());
        assertEquals(frame.getWidth(), saved.getWidth());
        int corner = saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1);
        // The bottom-right corner is expected to show the red frame through the layout. Loose
        // bounds allow for JPEG compression shifting the colour.
        assertTrue(Color.red(corner) > 200 && Color.green(corner) < 60);
    }

    private String newestPath() {
        // The highest id is taken as the newest snapshot row.
        try (Cursor cursor = query("SELECT path FROM SnapshotsData ORDER BY id DESC LIMIT 1")) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
