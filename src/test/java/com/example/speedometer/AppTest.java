package com.example.speedometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.example.speedometer.database.DatabaseClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the permissions a user grants, the sounds a device has, and the
 * steps a user takes through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** What a settings screen saves: keySuffix "" for the digital meters, "_A" for the analog ones. */
    void saveSettings(String keySuffix, String limit, String unit) {
        app.getSharedPreferences("speedoMeter", 0).edit().putString("SPEED_LIMIT" + keySuffix, limit)
                .putString("UNIT_SPEED" + keySuffix, unit).putInt("VEHICLE_IMAGE" + keySuffix, R.drawable.ic_car).commit();
    }

    /** Opens a meter screen; its stopwatch reposts itself, so the looper is not idled here. */
    static <T extends Activity> T openMeter(Class<T> screen) {
        return Robolectric.buildActivity(screen).create().start().postCreate(null).resume().get();
    }

    /** Opens a meter screen and pauses its stopwatch, so the looper can be idled again. */
    static <T extends Activity> T pausedMeter(Class<T> screen, int pauseButton) {
        T meter = openMeter(screen);
        click(meter, pauseButton);
        return meter;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started, passing over the permission requests. */
    static Class<?> nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    void sendFix(String speedMetresPerSecond, float distanceMetres) {
        app.sendBroadcast(new Intent("ACT_LOC").putExtra("Speed", speedMetresPerSecond).putExtra("distance", distanceMetres));
        idle();
    }

    Cursor query(String sql, Object... args) {
        return DatabaseClient.getInstance(app).getAppDatabase().getOpenHelper().getReadableDatabase().query(sql, args);
    }

    int rows(String sql, Object... args) {
        try (Cursor cursor = query(sql, args)) {
            return cursor.getCount();
        }
    }

    /** The rows the query finds once the AsyncTask that writes one more than before has run. */
    int rowsAfter(int before, String sql, Object... args) throws InterruptedException {
        waitUntil(() -> rows(sql, args) > before);
        return rows(sql, args);
    }

    /** Lets the main looper and the AsyncTasks' worker run, for ten seconds at most. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
