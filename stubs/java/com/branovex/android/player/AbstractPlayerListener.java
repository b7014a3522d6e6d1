// Stand-in for the player SDK (not available): a PlayerListener with empty callbacks.
package com.branovex.android.player;

import com.branovex.android.player.exceptions.BranovexPlayerException;

public abstract class AbstractPlayerListener implements PlayerListener {
    @Override
    public void onError(BranovexPlayerException e) {
    }

    @Override
    public void onStateChanged(PlayerController.State state) {
    }

    @Override
    public void onDurationChanged(long duration) {
    }

    @Override
    public void onSeekTo(long position) {
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight, float videoPixelRatio) {
    }

    @Override
    public void onSeekRangeChanged(long start, long end) {
    }

    @Override
    public void onPlaybackPositionChanged(long position) {
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean wideColorGamut) {
    }
}
