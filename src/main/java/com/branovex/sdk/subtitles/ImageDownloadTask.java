/*
 * Fetches one subtitle image on an AsyncTask background thread and hands the decoded bitmap to the
 * ImagePool that created the task. doInBackground records the URL and any exception.
 * onPostExecute, which runs on the main thread afterwards, then either stores the bitmap in the
 * pool under that URL or logs why it could not. Only the first URL passed to execute is used.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.branovex.utils.Log;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "ImageDownloadTask";

    private ImagePool imagePool = null;
    private Exception exception;
    private String url;

    ImageDownloadTask(ImagePool imagePool) {
        this.imagePool = imagePool;
    }

    protected Bitmap doInBackground(String... urls) {
        try {
            url = urls[0];
            return loadImageFromUri(urls[0]);
        } catch (Exception e) {
            // The exception is kept in a field because doInBackground can only return the bitmap;
            // onPostExecute checks it first.
            exception = e;
            return null;
        }
    }

    protected void onPostExecute(Bitmap bitmap) {
        if (exception == null) {
            if (bitmap != null) {
                // addImage also drops the URL from the pool's set of pending downloads.
                imagePool.addImage(url, new ImageEntry(bitmap));
            } else {
                Log.e(TAG, "Unable to add subtitle image to pool: " + url);
            }
        } else {
            Log.e(TAG, "Unable to load subtitle image from '" + url + "': " + exception.getMessage(), exception);
        }
    }

    private Bitmap loadImageFromUri(String uri) throws IOException {
        URL url = new URL(uri);

        // The connection is wrapped for Firebase Performance network monitoring and cast back to a
        // plain URLConnection.
        URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        InputStream in = null;
        try {
            in = connection.getInputStream();
            // decodeStream returns null when the data is not a decodable image, which
            // onPostExecute logs as a failure.
            return BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed, and HTTP connections are disconnected, whether decoding
            // returned or threw.
            if (in != null) {
                in.close();
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
