/*
 * A caller builds a DownloadRequest, wraps it with a listener in a FileDownloader and calls
 * download, which queues an okhttp call on the shared client. On the okhttp worker thread, the
 * response is streamed to the target file while progress percentages are posted to the activity's
 * UI thread. If unzipping was requested, the target folder is then cleared, the zip is unpacked
 * into it, and the zip may be deleted. Results after queueing reach the listener through report.
 * onDownloadStarted and a bad-URL failure run on the caller's thread.
 */
package movies.fimplus.vn.andtv.downloadfile;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import movies.fimplus.vn.andtv.utils.ZipUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file (the player's thumbnail zip) with okhttp and optionally unpacks it, reporting
 * the status on the UI thread of the given activity.
 */
public class FileDownloadService {
    /**
     * One client serves every download, so all calls share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface OnDownloadStatusListener {
        void onDownloadStarted();

        void onDownloadProgress(int progress);

        void onDownloadCompleted();

        void onDownloadFailed();
    }

    /**
     * What to download, where to save it and whether to unpack it.
     */
    public static class DownloadRequest {
        private final String url;
        private final String filePath;
        /**
         * False unless set. When it is true, unzipAtFilePath must be set too: a null path makes
         * new File throw, and the catch in onResponse then reports a failure after the zip is
         * already saved.
         */
        private boolean requiresUnzip;
        private boolean deleteZipAfterExtract;
        private String unzipAtFilePath;

        public DownloadRequest(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        public void setRequiresUnzip(boolean requiresUnzip) {
            this.requiresUnzip = requiresUnzip;
        }

        public void setDeleteZipAfterExtract(boolean deleteZipAfterExtract) {
            this.deleteZipAfterExtract = deleteZipAfterExtract;
        }

        public void setUnzipAtFilePath(String unzipAtFilePath) {
            this.unzipAtFilePath = unzipAtFilePath;
        }
    }

    public static class FileDownloader {
        private final DownloadRequest mRequest;
        private final OnDownloadStatusListener mListener;

        private FileDownloader(DownloadRequest request, OnDownloadStatusListener listener) {
            mRequest = request;
            mListener = listener;
        }

        public static FileDownloader getInstance(DownloadRequest request, OnDownloadStatusListener listener) {
            return new FileDownloader(request, listener);
        }

        /**
         * Starts the download in the background. Any error (HTTP, I/O or a bad zip) ends in
         * onDownloadFailed.
         */
        public void download(final Activity activity) {
            // Fires on the calling thread before the request is built. A bad URL therefore
            // produces started, then failed.
            mListener.onDownloadStarted();
            Request request;
            try {
                request = new Request.Builder().url(mRequest.url).build();
            } catch (IllegalArgumentException e) {
                mListener.onDownloadFailed();
                return;
            }
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    report(activity, false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // try-with-resources closes the body on every path, including the early return
                    // on failure.
                    try (ResponseBody body = response.body()) {
                        // A response outside the 2xx range, or one with no body, counts as a
                        // failure, and nothing is written.
                        if (!response.isSuccessful() || body == null) {
                            report(activity, false);
                            return;
                        }
                        File file = new File(mRequest.filePath);
                        save(activity, body, file);
                        if (mRequest.requiresUnzip) {
                            File target = new File(mRequest.unzipAtFilePath);
                            // Removes any earlier extraction first, so stale files do not mix with
                            // the newly unpacked ones.
                            if (target.exists()) ZipUtils.delete(target);
                            ZipUtils.unzip(file, target);
                            if (mRequest.deleteZipAfterExtract) file.delete();
                        }
                        report(activity, true);
                    } catch (Exception e) {
                        // Catches write errors, unzip errors and runtime exceptions alike, and
                        // reports each of them as a failure.
                        report(activity, false);
                    }
                }
            });
        }

        private void save(final Activity activity, ResponseBody body, File file) throws IOException {
            // This is -1 when the server gives no length, and in that case no progress is posted.
            long total = body.contentLength();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[16384];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Percent done. For example, 4,915,200 of 9,830,400 bytes gives 50.
                        final int progress = (int) (done * 100 / total);
                        // Posts only when the whole percentage changes. A large file then sends
                        // about one post per percent instead of one per 16 KB buffer.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            activity.runOnUiThread(() -> mListener.onDownloadProgress(progress));
                        }
                    }
                }
            }
        }

        /**
         * Every outcome after the call is queued passes through here, so the listener always runs
         * on the activity's UI thread.
         */
        private void report(Activity activity, final boolean success) {
            activity.runOnUiThread(() -> {
                if (success) {
                    mListener.onDownloadCompleted();
                } else {
                    mListener.onDownloadFailed();
                }
            });
        }
    }
}
