package com.example.speedometer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.speedometer.BuildConfig;

public class Constants {
    public static final int PRIVATE_MODE = Context.MODE_PRIVATE;
    public static final boolean Log = BuildConfig.DEBUG;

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
     * Records a saved JPEG in MediaStore's images, so the gallery shows it.
     */
    public static void addImageToGallery(String path, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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
