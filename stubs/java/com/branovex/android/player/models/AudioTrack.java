// Stand-in for the player SDK (not available): an audio track of the stream.
package com.branovex.android.player.models;

public class AudioTrack {
    private final String label;
    private final String language;

    public AudioTrack(String label, String language) {
        this.label = label;
        this.language = language;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }
}
