/*
 * Connects a PlayerController to Mux analytics. It registers itself on the controller as player
 * and streaming listener, and turns state changes, errors and network load callbacks into Mux
 * events. It also answers MuxStats' queries about position, size and state by reading the
 * controller. Events go through the inherited EventBus dispatch to the MuxStats instance added as
 * a listener in the constructor. seekingPositionMs and pausing carry state between calls:
 * seekStart opens a seek that lasts until a Playing, Pausing or Finished state, and
 * currentLoadStartTime links a load's start to its completion, error or cancel.
 */
package com.branovex.sdk.mux;

import com.branovex.android.SdkConsts;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.StreamingEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.utils.DataUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.mux.stats.sdk.core.events.EventBus;
import com.mux.stats.sdk.core.events.InternalErrorEvent;
import com.mux.stats.sdk.core.events.playback.AdBreakEndEvent;
import com.mux.stats.sdk.core.events.playback.AdBreakStartEvent;
import com.mux.stats.sdk.core.events.playback.AdEndedEvent;
import com.mux.stats.sdk.core.events.playback.AdPauseEvent;
import com.mux.stats.sdk.core.events.playback.AdPlayEvent;
import com.mux.stats.sdk.core.events.playback.AdPlayingEvent;
import com.mux.stats.sdk.core.events.playback.EndedEvent;
import com.mux.stats.sdk.core.events.playback.PauseEvent;
import com.mux.stats.sdk.core.events.playback.PlayEvent;
import com.mux.stats.sdk.core.events.playback.PlaybackEvent;
import com.mux.stats.sdk.core.events.playback.PlayingEvent;
import com.mux.stats.sdk.core.events.playback.RequestBandwidthEvent;
import com.mux.stats.sdk.core.events.playback.SeekedEvent;
import com.mux.stats.sdk.core.events.playback.TimeUpdateEvent;
import com.mux.stats.sdk.core.model.BandwidthMetricData;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;
import com.mux.stats.sdk.core.model.PlayerData;
import com.mux.stats.sdk.muxstats.IPlayerListener;
import com.mux.stats.sdk.muxstats.MuxErrorException;
import com.mux.stats.sdk.muxstats.MuxStats;

@SuppressWarnings("WeakerAccess")
class MuxPlayerListener extends EventBus implements IPlayerListener, PlayerListener, StreamingEventListener {
    /**
     * Separates the player's error message from the JSON of its error data in descriptions built
     * by dispatchError.
     */
    public static final String ERROR_MARKER = "branovex-error-data";
    private PlayerController controller;
    /**
     * Target of the seek in progress, in milliseconds, or C.TIME_UNSET when no seek is pending;
     * setPlayerController resets it whenever a non-null controller is attached.
     */
    private long seekingPositionMs;
    /**
     * Set when the player enters Pausing, so the next Playing state dispatches a PlayEvent before
     * PlayingEvent.
     */
    private boolean pausing;
    /**
     * Wall-clock milliseconds when the current load started; reset to C.TIME_UNSET when that load
     * completes, fails or is canceled.
     */
    private long currentLoadStartTime = C.TIME_UNSET;
    private final MuxStats muxStats;

    MuxPlayerListener(PlayerController controller, CustomerPlayerData customerPlayerData, CustomerVideoData customerVideoData) {
        // Attaches to the controller first; muxStats is then built with this object as its player
        // listener and added to the bus so every dispatch reaches it.
        setPlayerController(controller);
        muxStats = new MuxStats(this, "BranovexPlayer", customerPlayerData, customerVideoData);
        addListener(muxStats);
    }

    @Override
    public long getCurrentPosition() {
        // While a seek is pending the target is reported instead of the controller's position. The
        // controller works in microseconds, hence us2ms.
        if (seekingPositionMs != C.TIME_UNSET) {
            return seekingPositionMs;
        } else if (controller != null) {
            return TimeUtils.us2ms(controller.getPosition());
        }
        return 0L;
    }

    @Override
    public String getMimeType() {
        // -1 means unknown; the config's content type wins, the path-based guess is only a
        // fallback, and null is returned when neither yields a type.
        int contentType = -1;
        PlayerController controller = this.controller;
        if (controller != null) {
            final PlayerConfig playerConfig = controller.getPlayerConfig();
            if (playerConfig != null) {
                contentType = playerConfig.contentType;
            }
            if (contentType == -1) {
                // We could not get any content type, so we try to figure it out from the path
                String path = this.controller.getPath();
                if (path != null) {
                    contentType = PlayerConfig.guessFormat(path);
                }
            }
        }
        if (contentType == -1) {
            return null;
        } else {
            return SdkConsts.contentTypeToMimeType(contentType);
        }
    }

    @Override
    public Integer getSourceWidth() {
        if (controller != null && controller.getVideoQuality() != null) {
            return controller.getVideoQuality().getWidth();
        }
        return null;
    }

    @Override
    public Integer getSourceHeight() {
        if (controller != null && controller.getVideoQuality() != null) {
            return controller.getVideoQuality().getHeight();
        }
        return null;
    }

    @Override
    public Long getSourceDuration() {
        // -1 from the controller means the duration is unknown, reported as null; otherwise
        // microseconds are converted to milliseconds.
        if (controller != null && controller.getDuration() != -1L) {
            return TimeUtils.us2ms(controller.getDuration());
        }
        return null;
    }

    @Override
    public boolean isPaused() {
        return controller != null && controller.getPlayerState() == PlayerController.State.Pausing;
    }

    @Override
    public boolean isBuffering() {
        // A pending seek counts as buffering whatever the controller's own state is.
        if (seekingPositionMs != C.TIME_UNSET) {
            return true;
        }
        return controller != null && controller.getPlayerState() == PlayerController.State.Buffering;
    }

    @Override
    public int getPlayerViewWidth() {
        // -1 signals that no player view is available.
        if (controller != null && controller.getPlayerView() != null) {
            return controller.getPlayerView().getVideoView().getWidth();
        }
        return -1;
    }

    @Override
    public int getPlayerViewHeight() {
        if (controller != null && controller.getPlayerView() != null) {
            return controller.getPlayerView().getVideoView().getHeight();
        }
        return -1;
    }

    @Override
    public void onDurationChanged(long durationUs) {

    }

    @Override
    public void onPlaybackPositionChanged(long positionUs) {

    }

    @Override
    public void onSeekTo(long targetPositionUs) {

    }

    @Override
    public void onSeekRangeChanged(long startPositionUs, long endPass) {

    }

    @Override
    public void onPlayerModelChanged() {

    }

    @Override
    public void onFullyBuffered() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelAspectRatio) {

    }

    @Override
    public void onDisplayChanged(DisplayInfo display, boolean fromUser) {

    }

    @Override
    public void onSpeedChanged(float speed) {

    }

    @Override
    public void onTrackKeyStatusChanged() {

    }

    @Override
    public void onFatalErrorOccurred(BranovexPlayerException e) {
        dispatchError(e);
    }

    @Override
    public void onError(BranovexPlayerException e) {
        // Only errors of severity 2 reach Mux; other non-fatal errors are dropped, while
        // onFatalErrorOccurred forwards every error.
        if (e.getSeverity() == 2) {
            dispatchError(e);
        }
    }

    private void dispatchError(BranovexPlayerException e) {
        // The description is the message, a space, the marker, a colon and the error data as JSON.
        // The MuxErrorException only carries type and description into the InternalErrorEvent.
        String jsonPayload = DataUtils.bundleToJSON(e.getErrorData()).toString();
        String description = e.getMessage() + " " + ERROR_MARKER + ":" + jsonPayload;

        MuxErrorException exception = new MuxErrorException(e.getType(), description);
        dispatch(new InternalErrorEvent(exception.getCode(), exception.getMessage()));
    }

    @Override
    public void onStateChanged(PlayerController.State state) {
        switch (state) {
            case Buffering:
                // Buffering inside a seek sends no time update, because seekStart already sent one
                // with the seek target.
                if (seekingPositionMs == C.TIME_UNSET) {
                    // Report the playhead when buffering starts outside of a seek
                    dispatchTimeUpdate();
                }
                break;
            case Preparing:
                dispatch(new PlayEvent(null));
                break;
            case Playing:
                // The first Playing after a seek ends it; the field is cleared before SeekedEvent
                // so later position queries read the controller again.
                if (seekingPositionMs != C.TIME_UNSET) {
                    seekingPositionMs = C.TIME_UNSET;
                    // Dispatch that the player has finished seeking
                    dispatch(new SeekedEvent(null));
                }
                // Resuming from a pause reports a play before playing, matching the PlayEvent sent
                // on Preparing.
                if (pausing) {
                    dispatch(new PlayEvent(null));
                    pausing = false;
                }
                // Ad and content playback are reported as distinct event types.
                if (isPlayingAd()) {
                    dispatch(new AdPlayingEvent(null));
                } else {
                    dispatch(new PlayingEvent(null));
                }
                break;
            case Pausing:
                // The player just paused, so we dispatch the needed events
                if (seekingPositionMs != C.TIME_UNSET) {
                    seekingPositionMs = C.TIME_UNSET;
                    // Dispatch that the player has finished seeking
                    dispatch(new SeekedEvent(null));
                }
                pausing = true;
                if (isPlayingAd()) {
                    dispatch(new AdPauseEvent(null));
                } else {
                    dispatch(new PauseEvent(null));
                }
                break;
            case Finished:
                // Finished clears seek and pause state, then reports a pause followed by the end
                // of playback.
                seekingPositionMs = C.TIME_UNSET;
                pausing = false;
                dispatch(new PauseEvent(null));
                dispatch(new EndedEvent(null));
                break;
            default:
                break;
        }
    }

    /**
     * Takes microseconds: 12,500,000 us becomes a 12,500 ms target that is reported at once and
     * stays the playhead until the seek ends in onStateChanged.
     */
    void seekStart(long positionUs) {
        this.seekingPositionMs = TimeUtils.us2ms(positionUs);
        dispatchTimeUpdate();
    }

    private void dispatchTimeUpdate() {
        PlayerData playerData = new PlayerData();
        // Goes through getCurrentPosition, so during a seek the target rather than the controller
        // position is sent.
        playerData.setPlayerPlayheadTime(getCurrentPosition());
        dispatch(new TimeUpdateEvent(playerData));
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, int mediaChunkIndex, int streamId) {
        // Remember when the request was fired
        currentLoadStartTime = System.currentTimeMillis();
        // At load start the bandwidth data has start times set while response end and bytes loaded
        // are still 0.
        dispatch(createCommonNetworkData(dataSpec, dataType, trackType));
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long loadDurationMs, long downloadTimeMs, long totalBytesDownloaded, int mediaChunkIndex, int streamId) {
        // Start times come from currentLoadStartTime; the response end is now. Media range
        // example: start 10,000 and end 14,000 give start 10,000 and duration 4,000; -1 on either
        // side skips both.
        BandwidthMetricData networkData = createCommonNetworkData(dataSpec, dataType, trackType);
        networkData.setRequestBytesLoaded(totalBytesDownloaded);
        networkData.setRequestResponseEnd(System.currentTimeMillis());
        networkData.setRequestResponseHeaders(null);
        // Manifests (data type 4) carry no media time range
        if (dataType != 4) {
            if (mediaStartTimeMs != -1 && mediaEndTimeMs != -1) {
                networkData.setRequestMediaStartTime(mediaStartTimeMs);
                networkData.setRequestMediaDuration(mediaEndTimeMs - mediaStartTimeMs);
            }
        }
        if (trackFormat != null) {
            // Format.NO_VALUE dimensions, such as on audio tracks, are left unset.
            if (trackFormat.width != Format.NO_VALUE) {
                networkData.setRequestVideoWidth(trackFormat.width);
            }
            if (trackFormat.height != Format.NO_VALUE) {
                networkData.setRequestVideoHeight(trackFormat.height);
            }
        }

        dispatch(networkData);

        // We dispatch the requestCompleted event only out of ad
        if (!isPlayingAd()) {
            // The bandwidth event is sent in every case, but requestcompleted only outside ads.
            dispatch(new RequestCompletedEvent(null));
        }

        // Cleared so a later request cannot reuse this start time.
        currentLoadStartTime = C.TIME_UNSET;
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long loadDurationMs, long downloadTimeMs, long totalBytesDownloaded, int mediaChunkIndex, int streamId, DownloadException exception) {
        // Failure data keeps response end and bytes loaded at 0 and adds the exception's text,
        // status code and message when there is one.
        BandwidthMetricData data = createCommonNetworkData(dataSpec, dataType, trackType);
        if (exception != null) {
            data.setRequestError(exception.toString());
            data.setRequestErrorCode(exception.getStatusCode());
            data.setRequestErrorText(exception.getMessage());
        }
        dispatch(data);
        // We only fire this if we are not in ad
        if (!isPlayingAd()) {
            dispatch(new RequestFailedEvent(null));
        }
        currentLoadStartTime = C.TIME_UNSET;
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long loadDurationMs, long downloadTimeMs, long totalBytesDownloaded, int mediaChunkIndex, int streamId) {
        // A cancel sends no bandwidth data, only the reset and, outside ads, requestcanceled.
        currentLoadStartTime = C.TIME_UNSET;
        // We dispatch this only if we are not in an ad
        if (!isPlayingAd()) {
            dispatch(new RequestCanceledEvent(null));
        }
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    /**
     * @return true if the player is currently playing an ad
     */
    private boolean isPlayingAd() {
        // False when no controller is attached.
        return controller != null && controller.getAdInterface().isPlaying();
    }

    /**
     * Overload of dispatch that wraps bandwidth metrics in a RequestBandwidthEvent.
     */
    private void dispatch(BandwidthMetricData data) {
        RequestBandwidthEvent networkEvent = new RequestBandwidthEvent(null);
        networkEvent.setBandwidthMetricData(data);
        dispatch(networkEvent);
    }

    private BandwidthMetricData createCommonNetworkData(DataSpec dataSpec, int dataType, int trackType) {
        BandwidthMetricData data = new BandwidthMetricData();
        // Both start fields take the recorded load start, which is C.TIME_UNSET if no start was
        // recorded.
        data.setRequestStart(currentLoadStartTime);
        data.setRequestResponseStart(currentLoadStartTime);
        data.setRequestResponseEnd(0L);
        data.setRequestBytesLoaded(0L);

        // Data types: 1 = media, 2 = initialization, 4 = manifest; track types: 0 = video, 1 = audio
        String typeString;
        // Example: data type 2 with track type 1 gives "audio_init"; data type 1 with track type 0
        // gives "video"; unlisted combinations fall back to "media".
        switch (dataType) {
            case 1: {
                if (trackType == 0) {
                    typeString = "video";
                } else if (trackType == 1) {
                    typeString = "audio";
                } else {
                    typeString = "media";
                }
                break;
            }
            case 2: {
                if (trackType == 0) {
                    typeString = "video_init";
                } else if (trackType == 1) {
                    typeString = "audio_init";
                } else {
                    typeString = "media";
                }
                break;
            }
            case 4: {
                typeString = "manifest";
                break;
            }
            default: {
                typeString = "media";
                break;
            }
        }

        data.setRequestType(typeString);
        // URL and host are set only when the spec has a URI.
        if (dataSpec.uri != null) {
            data.setRequestUrl(dataSpec.uri.toString());
            data.setRequestHostName(dataSpec.uri.getHost());
        }
        return data;
    }

    void setPlayerController(PlayerController controller) {
        // Same controller: nothing to do, and pending seek and pause state is kept rather than
        // reset.
        if (this.controller == controller) {
            return;
        }

        // Detach from the old controller so it stops calling back before the reference is
        // replaced.
        if (this.controller != null) {
            this.controller.removePlayerListener(this);
            this.controller.removeStreamingEventListener(this);
        }

        this.controller = controller;

        if (this.controller != null) {
            this.controller.addPlayerListener(this);
            this.controller.addStreamingEventListener(this);
            // A newly attached controller starts with no pending seek or pause; passing null
            // leaves both fields as they were.
            this.seekingPositionMs = C.TIME_UNSET;
            this.pausing = false;
        }
    }

    PlayerController getController() {
        return controller;
    }

    void error(String code, String msg) {
        // A non-numeric code becomes -1: "404" gives 404, "E42" gives -1. The error goes straight
        // to muxStats.error instead of through the bus.
        int codeInt = -1;
        try {
            codeInt = Integer.parseInt(code);
        } catch (Exception ignored) {

        }
        muxStats.error(new MuxErrorException(codeInt, msg));
    }

    /**
     * Un-registers all listeners from Mux and stops sending out events
     */
    void release() {
        // Mux is released first, then setPlayerController(null) removes both listener
        // registrations from the controller.
        muxStats.release();
        setPlayerController(null);
    }

    void adStart() {
        // Needs an attached controller. If content was playing it is reported paused, then the ad
        // break and ad play start, and ad playing follows only in that case.
        boolean wasPlaying = getController().getPlayerState() == PlayerController.State.Playing;
        if (wasPlaying) {
            dispatch(new PauseEvent(null));
        }
        dispatch(new AdBreakStartEvent(null));
        dispatch(new AdPlayEvent(null));
        if (wasPlaying) {
            dispatch(new AdPlayingEvent(null));
        }
    }

    void adStop() {
        // Ad end events come first; if the controller is playing, content play and playing are
        // reported before pending events are flushed.
        dispatch(new AdEndedEvent(null));
        dispatch(new AdBreakEndEvent(null));
        if (getController().getPlayerState() == PlayerController.State.Playing) {
            dispatch(new PlayEvent(null));
            dispatch(new PlayingEvent(null));
        }
        // We flush events
        muxStats.flush();
    }

    /**
     * Playback events for the request callbacks, each with its own type string; every dispatch in
     * this class passes null PlayerData.
     */
    private static final class RequestFailedEvent extends PlaybackEvent {
        public RequestFailedEvent(PlayerData playerData) {
            super(playerData);
        }

        @Override
        public String getType() {
            return "requestfailed";
        }
    }

    private static final class RequestCompletedEvent extends PlaybackEvent {

        public RequestCompletedEvent(PlayerData playerData) {
            super(playerData);
        }

        @Override
        public String getType() {
            return "requestcompleted";
        }
    }

    private static final class RequestCanceledEvent extends PlaybackEvent {
        public RequestCanceledEvent(PlayerData playerData) {
            super(playerData);
        }

        @Override
        public String getType() {
            return "requestcanceled";
        }
    }
}
