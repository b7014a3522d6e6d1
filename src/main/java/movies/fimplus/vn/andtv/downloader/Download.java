/*
 * Describes a download by its id and lets listeners, which declare no callbacks, be added or
 * removed.
 */
package movies.fimplus.vn.andtv.downloader;

public interface Download {

    interface DownloadListener {
    }

    String getId();

    void addDownloadListener(DownloadListener listener);

    void removeDownloadListener(DownloadListener listener);
}
