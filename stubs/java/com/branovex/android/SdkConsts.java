// Stand-in for the player SDK (not available): the extras keys PlayerController.open reads.
package com.branovex.android;

public final class SdkConsts {
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_POSITION_TO_PLAY = "INTENT_POSITION_TO_PLAY";
    public static final String INTENT_AUDIO_TRACK_IDX = "INTENT_AUDIO_TRACK_IDX";
    public static final String INTENT_SUBTITLE_TRACK_IDX = "INTENT_SUBTITLE_TRACK_IDX";
    public static final String INTENT_DRM_CONFIGURATION = "INTENT_DRM_CONFIGURATION";

    private SdkConsts() {
    }
}
