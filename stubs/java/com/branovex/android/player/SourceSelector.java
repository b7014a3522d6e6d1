// Stand-in for the player SDK (not available): lets the app pick another source when one fails.
package com.branovex.android.player;

public interface SourceSelector {
    /** Called when the source at url failed; returns the source to try next, or null to give up. */
    SourceData onError(String url, Exception e);

    /** Called when the player restarts the source at url; returns the configuration to use, or null. */
    PlayerConfig onRestart(String url, PlayerConfig restartConfig);

    class SourceData {
        public final String path;

        public SourceData(String path) {
            this.path = path;
        }
    }
}
