package com.example.speedometer.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.speedometer.BuildConfig;

public class Constants {
    public static final int PRIVATE_MODE = Context.MODE_PRIVATE;
    public static final boolean Log = BuildConfig.DEBUG;
    /** Only apps signed as this one hold it, so only LocationService reaches the meters' receivers. */
    public static final String ACT_LOC_PERMISSION = "com.example.speedometer.permission.ACT_LOC";

    /**
     * The file path that MediaStore holds for an image uri, or null when it has none.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Has MediaStore scan a saved JPEG, so the gallery shows it.
     */
    public static void addImageToGallery(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }

    /**
     * The portrait meters' snapshot: the camera frame stretched to the screen's size, with the
     * screen drawn over it.
     */
    public static Bitmap overlayForPotrait(Bitmap cameraFrame, Bitmap screen) {
        if (cameraFrame != null) {
            cameraFrame = Bitmap.createScaledBitmap(cameraFrame, screen.getWidth(), screen.getHeight(), true);
        }
        return overlay(cameraFrame, screen);
    }

    /**
     * The camera frame as it is, with the screen drawn over it. Without a frame (none has arrived
     * yet) the screen alone is kept.
     */
    public static Bitmap overlay(Bitmap cameraFrame, Bitmap screen) {
        Bitmap result = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (cameraFrame != null) {
            canvas.drawBitmap(cameraFrame, 0, 0, null);
        }
        canvas.drawBitmap(screen, 0, 0, null);
        return result;
    }
}
