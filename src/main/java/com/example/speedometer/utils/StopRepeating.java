package com.example.speedometer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.speedometer.MyApplication;
import com.example.speedometer.database.DatabaseClient;
import com.example.speedometer.database.entities.SnapshotsData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Process-wide single instance that saves the screen as a JPEG and records the file path in the
 * snapshot table.
 */
public class StopRepeating {
    Context context;
    private static StopRepeating instance;

    public static StopRepeating getInstance() {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            // The lock is only taken while no instance exists; the inner check keeps two threads
            // that both passed the outer check from creating two instances.
            synchronized (StopRepeating.class) {   //Check for the second time.
                //if there is no instance available... create new one
                if (instance == null) {
                    instance = new StopRepeating();
                }
            }
        }

        return instance;
    }

    private StopRepeating() {
        context = MyApplication.getAppContext();
    }
    /**
     * Combines the current TextureView frame with a drawing of view and writes it as a
     * full-quality JPEG. Any failure, errors included, is printed and told to the user in a toast,
     * and nothing is recorded; the caller gets no signal.
     */
    public void takeScreenshot(View view,TextureView texture) {

        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // screenshot folder on external storage
            String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpeedoMeterScreenshots/";


            File folder = new File(mPath);

            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The name comes from Date's toString, which has one-second resolution, so a second
            // shot within the same second replaces the first file.
            File imageFile = new File(mPath + now + ".jpg");
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();

            Bitmap cameraFrame=getResizedBitmap(texture.getBitmap(),texture);


            Bitmap screen = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            view.draw(canvas);

            Bitmap bitmap = Constants.overlay(cameraFrame,screen);

            // The stream is closed whether or not the write throws.
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }

            // The path is recorded and the gallery is told about it once the pixels are written.
            saveTask(imageFile.getAbsolutePath());
            Constants.addImageToGallery(imageFile.getAbsolutePath(), context);

        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(context, "screenshot not saved", Toast.LENGTH_LONG).show();

        }
    }

    public Bitmap getResizedBitmap(Bitmap bm, TextureView textureView) {
        int cameraWidth = bm.getWidth();
        int cameraHeight = bm.getHeight();

        Matrix matrix = new Matrix();

        //Obtain the ID of rotation
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int idRotation = wm.getDefaultDisplay().getRotation();


        RectF bufferRect = new RectF(0,0,cameraWidth,cameraHeight);

        // Width and height are swapped for quarter-turn displays and centred on the buffer, so the
        // rotation below turns about that same point.
        RectF textureRectView = new RectF(0,0,bm.getHeight(),bm.getWidth());
        float centerX = bufferRect.centerX();
        float centerY = bufferRect.centerY();

        if((idRotation == Surface.ROTATION_90) || (idRotation == Surface.ROTATION_270)) {
            textureRectView.offset(centerX - textureRectView.centerX(), centerY - textureRectView.centerY());
            matrix.setRectToRect(bufferRect, textureRectView, Matrix.ScaleToFit.FILL);
            float scale = Math.max(((float) cameraWidth / bm.getWidth()), ((float) cameraHeight / bm.getHeight()));
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (1) gives -90 degrees and ROTATION_270 (3) gives +90. At 0 or 180 the
            // matrix stays identity and the frame is copied unrotated.
            matrix.postRotate(90 * (idRotation-2), centerX, centerY);
        }

        // This also changes how the live preview is drawn, not only the saved copy.
        textureView.setTransform(matrix);

        //Create a new bitmap with the correct rotation
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, cameraWidth, cameraHeight, matrix, false);
        // bm cannot be used after this, so callers must pass a bitmap they do not keep.
        bm.recycle();
        //Return the new bitmap
        return rotated;
    }

    public void saveTask(String path) {

        class SaveSnapshot extends AsyncTask<Void, Void, Void> {

            /**
             * Runs off the main thread; onPostExecute then shows the toast on the main thread only
             * after the insert returns.
             */
            @Override
            protected Void doInBackground(Void... voids) {

                SnapshotsData snapshot = new SnapshotsData();
                snapshot.setPath(path);

                //adding to database
                DatabaseClient.getInstance(context.getApplicationContext()).getAppDatabase()
                        .snapshotsDao()
                        .insert(snapshot);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(context, "screenshot Save successfully", Toast.LENGTH_LONG).show();
            }
        }

        new SaveSnapshot().execute();
    }

}
