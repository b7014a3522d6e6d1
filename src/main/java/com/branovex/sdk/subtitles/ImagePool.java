/*
 * Caches decoded subtitle images by key, which is a URL or an id, and draws them onto the canvas
 * given to setCanvas. Embedded base64 or binary data is wrapped in an ImageEntry and stored at
 * once through storeImage. Remote URLs are fetched by an ImageDownloadTask, whose result comes
 * back through addImage. The store methods report the bitmap's width and height as a Point, or
 * null when no bitmap is available yet. Map reads and writes are guarded by synchronized(this),
 * and pendingDownloadURLs records URLs whose download has started so that repeated requests start
 * no second download.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.branovex.utils.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ImagePool {
    private final static String TAG = "ImagePool";
    /**
     * A single default Paint is shared by every bitmap draw.
     */
    private final static Paint IMAGE_PAINT = new Paint();

    private static final int IMAGE_POOL_SIZE = 10;
    /**
     * This map keeps insertion order, since access order is not enabled, so reads do not refresh
     * an entry. Adding an eleventh key evicts the key inserted first.
     */
    private final Map<String, ImageEntry> imagePool = new LinkedHashMap<String, ImageEntry>(IMAGE_POOL_SIZE) {
        @Override
        protected boolean removeEldestEntry(Map.Entry entry) {
            return size() > IMAGE_POOL_SIZE;
        }
    };

    private Canvas subtitlesCanvas;
    private ConcurrentHashMap<String, String> pendingDownloadURLs = new ConcurrentHashMap<>();

    void setCanvas(Canvas subtitlesCanvas) {
        this.subtitlesCanvas = subtitlesCanvas;
    }

    /**
     * The lookup happens under the lock and the drawing outside it; a key that is not in the pool
     * draws nothing.
     */
    private void drawImageFromURI(String uri, int x1, int y1, int x2, int y2) {
        ImageEntry imageEntry;
        synchronized (this) {
            imageEntry = imagePool.get(uri);
        }
        if (imageEntry != null) {
            renderImage(x1, y1, x2, y2, imageEntry);
        }
    }

    private void drawImageFromId(String id, int x1, int y1, int x2, int y2) {
        ImageEntry imageEntry;
        synchronized (this) {
            imageEntry = imagePool.get(id);
        }
        if (imageEntry != null) {
            renderImage(x1, y1, x2, y2, imageEntry);
        }
    }

    private void renderImage(int x1, int y1, int x2, int y2, ImageEntry imageEntry) {
        // If no canvas has been set, or the entry has no bitmap, the draw is skipped silently.
        if (subtitlesCanvas != null && imageEntry != null && imageEntry.getBitmap() != null)  {
            // The whole bitmap is scaled into the target box: a 100x50 bitmap drawn to
            // (0,0,200,100) is doubled in both directions.
            Rect sourceRect = new Rect(0, 0, imageEntry.getBitmap().getWidth(), imageEntry.getBitmap().getHeight());
            Rect targetRect = new Rect(x1, y1, x2, y2);
            subtitlesCanvas.drawBitmap(imageEntry.getBitmap(), sourceRect, targetRect, IMAGE_PAINT);
        }
    }

    private Point storeImageFromBase64Data(String key, String base64Data) {
        return storeImage(key, new ImageEntry(base64Data));
    }

    private Point storeImageFromBinaryData(String key, byte[] binaryData) {
        return storeImage(key, new ImageEntry(binaryData));
    }

    private Point storeImage(String key, ImageEntry imageEntry) {
        ImageEntry cachedImageEntry;
        synchronized (this) {
            cachedImageEntry = imagePool.get(key);
        }
        // When the cached entry equals the new one, it is kept rather than replaced, and its size
        // is reported.
        if (cachedImageEntry != null && cachedImageEntry.equals(imageEntry)) {
            // the same entry is already in the pool
            if (cachedImageEntry.getBitmap() != null) {
                return new Point(cachedImageEntry.getBitmap().getWidth(), cachedImageEntry.getBitmap().getHeight());
            } else {
                return null;
            }
        } else {
            // Any exception while storing or reading the bitmap is logged and reported as null.
            try {
                addImage(key, imageEntry);
                if (imageEntry.getBitmap() != null) {
                    return new Point(imageEntry.getBitmap().getWidth(), imageEntry.getBitmap().getHeight());
                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while decoding embedded image " + key + ": " + e.getMessage(), e);
                return null;
            }
        }
    }

    private Point storeImageFromURI(String uri) {
        ImageEntry imageEntry;
        synchronized (this) {
            imageEntry = imagePool.get(uri);
        }
        // On a cache miss a download starts and null is returned; a later call returns the size
        // once onPostExecute has stored the image.
        if (imageEntry == null) {
            addImageFromURI(uri); // this is async - we just send off the task to perform it
            return null; // todo: we should indicate ERROR (or OK) depending on what actually happened (separate exec & check in image pool mbe)
        } else {
            Bitmap bitmap = imageEntry.getBitmap();
            if (bitmap != null) {
                return new Point(bitmap.getWidth(), bitmap.getHeight());
            } else {
                return null;
            }
        }
    }

    /**
     * Returns true both when a download is already known and when a new one is started.
     */
    private boolean addImageFromURI(String uri) {
        synchronized (this) {
            // check if there's a download currently in progress or if we've downloaded the image already
            if (pendingDownloadURLs.containsKey(uri) || imagePool.containsKey(uri)) return true;
        }

        // if not, start a new download (in background) for it:
        pendingDownloadURLs.put(uri, uri);
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this);
        synchronized (this) {
            imageDownloadTask.execute(uri);
        }
        return true;

    }

    void addImage(String url, ImageEntry imageEntry) {
        // Clearing the pending mark lets a later request for an evicted URL download it again.
        pendingDownloadURLs.remove(url);
        synchronized (this) {
            imagePool.put(url, imageEntry);
        }
    }

    /**
     * Only the cache is emptied; pendingDownloadURLs is left as it is, so a download already in
     * flight still stores its image afterwards.
     */
    void clear() {
        synchronized (this) {
            imagePool.clear();
        }
    }

}
