// Stand-in for the player SDK (not available): plays an HLS stream's timeline without decoding it.
package com.branovex.android.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Loads the playlist and asks for the DRM licence on a background thread, then reports to its
 * listeners on the main looper. Positions and durations are in microseconds; while playing, the
 * position follows the clock and onPlaybackPositionChanged reports it every second.
 */
public class PlayerController {

    /**
     * This stub never enters Buffering: after loading it goes from Preparing straight to Playing
     * or Pausing, unlike a real player, which buffers while it fetches media.
     */
    public enum State {
        Idle, Preparing, Buffering, Playing, Pausing, Finished
    }

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long position = getPosition();
            if (durationUs > 0 && position >= durationUs) {
                basePositionUs = durationUs;
                setState(State.Finished);
                return;
            }
            for (PlayerListener listener : listeners) {
                listener.onPlaybackPositionChanged(position);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private SourceSelector sourceSelector;
    private SubtitlesStyle subtitlesStyle;
    private State state = State.Idle;
    private Bundle extras = new Bundle();
    private int generation;
    private boolean prepared;
    private boolean playWhenReady;
    private long durationUs;
    private long basePositionUs;
    private long playStartMs;
    private List<AudioTrack> audioTracks = new ArrayList<>();
    private List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private AudioTrack audioTrack;
    private SubtitleTrack subtitleTrack;

    /** Opens the stream described by the extras (see SdkConsts) and starts playing once it is ready. */
    public void open(Bundle extras) {
        release();
        this.extras = extras;
        basePositionUs = Math.max(0, extras.getLong(SdkConsts.INTENT_POSITION_TO_PLAY));
        playWhenReady = true;
        load(extras.getString(SdkConsts.INTENT_URL));
    }

    public void play() {
        playWhenReady = true;
        if (!prepared || state == State.Playing || state == State.Finished) {
            return;
        }
        playStartMs = SystemClock.uptimeMillis();
        setState(State.Playing);
        handler.post(tick);
    }

    public void pause() {
        playWhenReady = false;
        if (state != State.Playing) {
            return;
        }
        basePositionUs = getPosition();
        handler.removeCallbacks(tick);
        setState(State.Pausing);
    }

    public void release() {
        generation++;
        handler.removeCallbacks(tick);
        basePositionUs = getPosition();
        prepared = false;
        setState(State.Idle);
    }

    public void destroy() {
        release();
        listeners.clear();
        sourceSelector = null;
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    public State getPlayerState() {
        return state;
    }

    public long getDuration() {
        return durationUs;
    }

    public long getPosition() {
        if (state != State.Playing) {
            return basePositionUs;
        }
        // In this stub the position comes only from the uptime clock since play(), capped at the
        // duration. It therefore keeps advancing with no media decoded and no stalls, whereas a
        // real player reports the position of what it has rendered.
        long position = basePositionUs + (SystemClock.uptimeMillis() - playStartMs) * 1000;
        return durationUs > 0 ? Math.min(position, durationUs) : position;
    }

    public void setPosition(long position) {
        basePositionUs = Math.max(0, durationUs > 0 ? Math.min(position, durationUs) : position);
        playStartMs = SystemClock.uptimeMillis();
        for (PlayerListener listener : listeners) {
            listener.onSeekTo(basePositionUs);
        }
    }

    public List<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public void setAudioTrack(AudioTrack track) {
        // Here the track is only stored and playback does not change; a real player would switch
        // to that audio rendition.
        audioTrack = track;
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return subtitleTracks;
    }

    /** Shows the given subtitle track, or none for null. */
    public void setSubtitleTrack(SubtitleTrack track) {
        // The track is only stored; this stub renders no subtitles.
        subtitleTrack = track;
    }

    public void setSubtitlesStyle(SubtitlesStyle style) {
        subtitlesStyle = style;
    }

    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }

    public SubtitlesStyle getSubtitlesStyle() {
        return subtitlesStyle;
    }

    public void setSourceSelector(SourceSelector selector) {
        sourceSelector = selector;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.add(listener);
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (PlayerListener listener : listeners) {
            listener.onStateChanged(newState);
        }
    }

    private void load(final String url) {
        final int gen = ++generation;
        final DrmTodayConfiguration drm = extras.getParcelable(SdkConsts.INTENT_DRM_CONFIGURATION);
        setState(State.Preparing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Playlist playlist;
                try {
                    playlist = Playlist.fetch(url, true);
                } catch (final IOException | IllegalArgumentException e) {
                    post(gen, new Runnable() {
                        @Override
                        public void run() {
                            onSourceError(url, e);
                        }
                    });
                    return;
                }
                final BranovexPlayerException drmError = drm == null ? null : requestLicence(drm);
                post(gen, new Runnable() {
                    @Override
                    public void run() {
                        if (drmError != null) {
                            reportError(drmError);
                        } else {
                            onPrepared(playlist);
                        }
                    }
                });
            }
        }, "PlayerController").start();
    }

    private void post(final int gen, final Runnable action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    action.run();
                }
            }
        });
    }

    private void onPrepared(Playlist playlist) {
        prepared = true;
        durationUs = playlist.durationUs;
        audioTracks = playlist.audioTracks;
        subtitleTracks = playlist.subtitleTracks;
        int audioIdx = extras.getInt(SdkConsts.INTENT_AUDIO_TRACK_IDX, 0);
        int subtitleIdx = extras.getInt(SdkConsts.INTENT_SUBTITLE_TRACK_IDX, -1);
        audioTrack = audioIdx >= 0 && audioIdx < audioTracks.size() ? audioTracks.get(audioIdx) : null;
        subtitleTrack = subtitleIdx >= 0 && subtitleIdx < subtitleTracks.size() ? subtitleTracks.get(subtitleIdx) : null;
        if (durationUs > 0) {
            basePositionUs = Math.min(basePositionUs, durationUs);
        }
        for (PlayerListener listener : listeners) {
            listener.onDurationChanged(durationUs);
        }
        if (playWhenReady) {
            play();
        } else {
            setState(State.Pausing);
        }
    }

    private void onSourceError(String url, Exception e) {
        SourceSelector.SourceData next = sourceSelector == null ? null : sourceSelector.onError(url, e);
        if (next != null) {
            load(next.path);
        } else {
            reportError(new BranovexPlayerException(BranovexPlayerException.TYPE_SOURCE,
                    BranovexPlayerException.SEVERITY_FATAL, "Cannot load " + url, e));
        }
    }

    private void reportError(BranovexPlayerException e) {
        release();
        for (PlayerListener listener : listeners) {
            listener.onError(e);
        }
    }

    /** Posts the DRMtoday licence request; returns the error to report, or null once granted. */
    private static BranovexPlayerException requestLicence(DrmTodayConfiguration drm) {
        JsonObject customData = new JsonObject();
        customData.addProperty("userId", drm.userId);
        customData.addProperty("sessionId", drm.sessionId);
        customData.addProperty("merchant", drm.merchant);
        try {
            // In this stub the licence request has an empty body, and a 2xx status alone counts as
            // success. A real Widevine exchange sends the device's licence challenge and loads the
            // keys it receives in reply.
            Request request = new Request.Builder()
                    .url(HttpUrl.get(drm.getLicenceUrl()).newBuilder().addQueryParameter("assetId", drm.assetId).build())
                    .header("x-dt-custom-data", Base64.encodeToString(customData.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                    .post(RequestBody.create(MediaType.get("application/octet-stream"), new byte[0]))
                    .build();
            try (Response response = HTTP.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    return null;
                }
                return new BranovexPlayerException(BranovexPlayerException.TYPE_DRM, BranovexPlayerException.SEVERITY_FATAL,
                        "Licence refused", new IOException("Licence server response code " + response.code()));
            }
        } catch (IOException | IllegalArgumentException e) {
            return new BranovexPlayerException(BranovexPlayerException.TYPE_DRM, BranovexPlayerException.SEVERITY_FATAL,
                    "Licence request failed", e);
        }
    }

    /** What the player reads from an HLS playlist: the duration and the alternative tracks. */
    private static class Playlist {
        long durationUs;
        final List<AudioTrack> audioTracks = new ArrayList<>();
        final List<SubtitleTrack> subtitleTracks = new ArrayList<>();

        /** Reads a media or master playlist; for a master one the duration comes from its first variant. */
        static Playlist fetch(String url, boolean followVariant) throws IOException {
            HttpUrl base = HttpUrl.get(url);
            String body;
            try (Response response = HTTP.newCall(new Request.Builder().url(base).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected response code " + response.code() + " for " + url);
                }
                body = response.body().string();
            }
            if (!body.startsWith("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + url);
            }
            Playlist playlist = new Playlist();
            String variant = null;
            // Only #EXTINF durations and #EXT-X-MEDIA tracks are read here; this stub never
            // downloads media segments, unlike a real player.
            for (String line : body.split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    playlist.durationUs += (long) (Double.parseDouble(comma < 0 ? value : value.substring(0, comma)) * 1000000);
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> attributes = attributes(line);
                    if ("AUDIO".equals(attributes.get("TYPE"))) {
                        playlist.audioTracks.add(new AudioTrack(attributes.get("NAME"), attributes.get("LANGUAGE")));
                    } else if ("SUBTITLES".equals(attributes.get("TYPE"))) {
                        playlist.subtitleTracks.add(new SubtitleTrack(attributes.get("NAME"), attributes.get("LANGUAGE")));
                    }
                } else if (variant == null && !line.isEmpty() && !line.startsWith("#")) {
                    variant = line;
                }
            }
            if (playlist.durationUs == 0 && variant != null && followVariant) {
                playlist.durationUs = fetch(base.resolve(variant).toString(), false).durationUs;
            }
            return playlist;
        }

        private static Map<String, String> attributes(String line) {
            Map<String, String> attributes = new HashMap<>();
            Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
            while (matcher.find()) {
                attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
            }
            return attributes;
        }
    }
}
