/*
 * Binder interface through which a caller obtains the list of current downloads.
 */
package movies.fimplus.vn.andtv.downloader;

import android.os.IBinder;

import java.util.List;

public interface DownloadService extends IBinder {

    List<Download> getCurrentDownloads();
}
