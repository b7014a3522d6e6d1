// Stand-in for the player SDK (not available): callbacks of a PlayerController, run on the main looper.
package com.branovex.android.player;

import com.branovex.android.player.exceptions.BranovexPlayerException;

public interface PlayerListener {
    void onError(BranovexPlayerException e);

    void onStateChanged(PlayerController.State state);

    void onDurationChanged(long duration);

    void onSeekTo(long position);

    void onVideoSizeChanged(int videoWidth, int videoHeight, float videoPixelRatio);

    void onSeekRangeChanged(long start, long end);

    void onPlaybackPositionChanged(long position);

    void onDisplayChanged(DisplayInfo displayInfo, boolean wideColorGamut);
}
