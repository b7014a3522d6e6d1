/*
 * A full-screen, DRM-protected video player for a TV remote. It reads a movie, its playlist and
 * some flags from the launching intent, then opens the first playlist URL at a resume position or
 * at a position taken from a marker. A small overlay state machine (STATE, guarded by isProgess
 * while animations run) switches between the control bars, the subtitle/audio panel, the season
 * panel and the next-episode prompt. On playback errors the player moves to later playlist URLs,
 * retries once without 4K, or closes. Watched progress is posted on a timer, on seek and on pause,
 * and an idle countdown asks whether the viewer is still there.
 */
package movies.fimplus.vn.andtv.activity;

import movies.fimplus.vn.andtv.utils.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.SourceSelector;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.utils.StringUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.StyleBuilder;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.adapter.EpisodeAdapter;
import movies.fimplus.vn.andtv.animation.Animation;
import movies.fimplus.vn.andtv.animation.AnimationListener;
import movies.fimplus.vn.andtv.animation.FadeInAnimation;
import movies.fimplus.vn.andtv.animation.FadeOutAnimation;
import movies.fimplus.vn.andtv.animation.SlideInUnderneathAnimation;
import movies.fimplus.vn.andtv.animation.SlideOutUnderneathAnimation;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.SeasonLayout;
import movies.fimplus.vn.andtv.customview.SeekBarController;
import movies.fimplus.vn.andtv.customview.TimesController;
import movies.fimplus.vn.andtv.dialog.CheckUserPlayDialog;
import movies.fimplus.vn.andtv.downloadfile.FileDownloadService;
import movies.fimplus.vn.andtv.downloadfile.FileUtils;
import movies.fimplus.vn.andtv.fragment.login.LoginRegisterFragment;
import movies.fimplus.vn.andtv.manager.MovieManager;
import movies.fimplus.vn.andtv.model.Marker;
import movies.fimplus.vn.andtv.model.PlaylistResponse;
import movies.fimplus.vn.andtv.model.ResponseError;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.season.EpisodeBean;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.FirebaseTrack;
import movies.fimplus.vn.andtv.utils.NetworkStateReceiver;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks on its own overlay buttons and receives connectivity callbacks from the
 * NetworkStateReceiver registered in onCreate. Switching titles replaces mMovieRespose and
 * mPlayList, then runs intDataFirst again.
 */
public class MoviePlayerActivity extends MyActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    private static final String TAG = "MoviePlayerActivity";
    /**
     * Owns the PlayerController used by every playback call. Positions and durations read from it
     * are divided by 1000000 to get seconds, and 12-second steps are written as 12000000.
     */
    protected PlayerView playerView;

    protected ProgressBar pbLoadding;
    protected RelativeLayout rlBack;
    protected TextView tvTitle;
    protected TextView tvTitleEn;
    protected PercentRelativeLayout rlTop;
    protected ImageButton ivPausePlay;
    protected TextView tvCurrent;
    protected SeekBar seekBar;
    protected TextView tvTotal;
    protected PercentRelativeLayout rlSubAudio;
    protected PercentRelativeLayout rlSeason;
    protected PercentRelativeLayout rlBottom;
    protected PercentFrameLayout flMain;
    protected TextView tvTitleNextmovie;
    protected TextView tvTime;
    protected Button btnCancelNextmovie;
    protected PercentRelativeLayout rlNextmovie;
    protected ImageView ivBgNextmovie;
    protected ImageView ivSnap1;
    protected ImageView ivSnap2;
    protected ImageView ivSnap3;
    protected ImageView ivSnap4;
    protected ImageView ivSnap5;
    protected ImageView ivSnap6;
    protected ImageView ivSnap7;
    protected PercentRelativeLayout rvSnapshot;
    protected ImageView ivBack;
    protected TextView tvTimeSnapshot;
    protected View vFocus;
    /**
     * Layout params for the bottom bar: 46.3% of the screen height, aligned to the parent bottom.
     * Every overlay close adds the rule again and reapplies the params to rlBottom.
     */
    PercentRelativeLayout.LayoutParams params;
    /**
     * Created anew on each onResume to run the periodic progress upload. It is shut down in
     * onPause and in onDestroy.
     */
    ScheduledThreadPoolExecutor pool;
    /**
     * Countdown for the next-episode prompt. Cancelling it from the prompt's button stops the
     * automatic switch to the next title.
     */
    CountDownTimer countDownTimer;
    private Activity mActivity;
    private boolean isTrailer = false;
    /**
     * When true, intDataFirst starts from the saved server progress if that is ahead of the
     * marker-derived offset. playMovieFreeByID sets it back to false.
     */
    private boolean isResume = false;
    /**
     * Set by the playMovie*ByID methods. intDataFirst consumes it once to start at an auto-next
     * marker's target position.
     */
    private boolean isAutoNext = false;
    private MovieRespose mMovieRespose;
    /**
     * Preview seek target computed by updateSeekBar and clamped to the range 0 to duration. It is
     * reset to 0 once a seek is committed or the controls close.
     */
    private long mSeekToPos = 0;
    /**
     * Accumulated D-pad seek offset, changed by 12000000 per left or right press. A value of 0
     * means the bar mirrors the current position.
     */
    private long seekvalue = 0;
    private PlaylistResponse mPlayList;
    /**
     * Whether the chosen subtitle track has been applied for the current open. open clears it and
     * the first Playing state sets it.
     */
    private boolean isSetSub = false;
    private String path;
    private SFUtils sfUtils;
    /**
     * Id sent with each play-state tracking event. The UHD retry also uses it to reload the same
     * title.
     */
    private String mCurrentCurMovieID = "";
    private String mSnapshotPath;
    /**
     * Directory of the unzipped thumbnails, with a trailing slash. Thumbnail files are this prefix
     * plus an index plus ".jpg". The directory is deleted when another title is chosen or the
     * screen is destroyed.
     */
    private String mSnapshotPath1;
    /**
     * Set after a fatal error that closes the player, so onPause skips its progress upload.
     */
    boolean isError = false;
    /**
     * Becomes 1 after the single non-4K retry on UHD devices. A second fatal error then closes the
     * screen instead of retrying.
     */
    private int mRetry = 0;
    /**
     * Index into getNewPlaylist() of the source now playing. The source selector advances it on
     * each load failure, and choosing a new episode resets it to 0.
     */
    private int mNextPlay = 0;
    /**
     * Overlay state read by onKeyDown: -1 none, 0 control bars, 1 subtitle/audio panel, 2 season
     * panel, 3 next-episode prompt.
     */
    int STATE = -1;
    /**
     * True while an overlay show or hide animation runs. Every overlay transition checks and sets
     * it, so a second key press cannot start a competing animation.
     */
    boolean isProgess = false;
    /**
     * False when the season panel is first built and true when it is reopened. When true, the
     * panel scrolls and takes focus after fading in.
     */
    boolean isScroll = false;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Blocks further episode clicks in the season panel until the pending load calls back.
     */
    private boolean isProgressPlay = false;
    private MovieManager mMovieManager;
    /**
     * Subtitle track index passed to open and applied on the first Playing state. A value equal to
     * the track count stands for the Off entry built in buildLayoutSubAndAudio.
     */
    private int mCurrrentSub = 0;
    /**
     * Index into the player's full audio track list, chosen through the language-deduplicated list
     * of buildLayoutSubAndAudio. It is also passed to open for later titles.
     */
    private int mCurrentAdio = 0;
    private SeasonLayout seasonLayout;
    LoginRegisterFragment loginRegisterFragment;
    Call<MovieRespose> mMovieResposeCall;
    private Dialog mNetworkDialog;
    /**
     * Periodic progress upload schedule: the first run after START_DELAY, then every TIME_PERIOD,
     * both in TIME_UNIT. That gives 5 seconds, then every 300 seconds.
     */
    final int THREAD_POOL_SIZE = 10;
    final int START_DELAY = 5;
    final int TIME_PERIOD = 300;
    final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    private CheckUserPlayDialog mCheckUserPlayDialog;
    private CountDownTimer mCountDownTimerExitPlayer;
    /**
     * Set only once the thumbnail zip has been downloaded and unpacked. Until then, seek-bar focus
     * never shows the snapshot strip.
     */
    private boolean isThumbDownload = false;
    /**
     * Start offset derived from an auto-next marker, in the same units as player positions.
     * intDataFirst opens at it when no larger resume position applies.
     */
    private long mCurrentProgress;

    /**
     * True once the playlist carries markers. It enables the nextMovie check on every playback
     * position update.
     */
    private boolean mIsMaker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during playback even when no keys are pressed for a long time.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMovieManager = new MovieManager(this);
        sfUtils = new SFUtils(this);
        mActivity = this;
        // Bottom-bar params are built once here and reused whenever an overlay closes and the bar
        // returns to the bottom edge.
        params = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getHScreenPercent(mActivity, 46.3));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        super.setContentView(R.layout.player_activity);
        // The intent supplies the movie details, the playlist (stream URLs, markers, snapshot
        // zips, DRM key, idle time) and the resume and trailer flags.
        mMovieRespose = getIntent().getExtras().getParcelable("movie_detail");
        isResume = getIntent().getExtras().getBoolean("is_resume");
        mPlayList = getIntent().getExtras().getParcelable("playlist");
        isTrailer = getIntent().getExtras().getBoolean("is_trailer");
        // Trailers set the no-refresh flag for the details screen and films clear it, so the flag
        // always reflects the last playback started.
        if (sfUtils != null) {
            if (isTrailer) {
                sfUtils.putBoolean(SFUtils.KEY_NO_REFRESH_DETAILS, true);
            } else {
                sfUtils.putBoolean(SFUtils.KEY_NO_REFRESH_DETAILS, false);
            }
        }
        // Order matters. initView binds playerView, which initPlayer needs to install listeners
        // and the source selector, and both must exist before intDataFirst opens the stream.
        initView();
        initPlayer();
        intDataFirst();
        initReciver();
        // Analytics is wrapped so that a logging failure never stops playback from starting.
        try {
            if (isTrailer == true) {
                FirebaseTrack.newInstance(this).logEvent("PlayTrailer", mMovieRespose.getTitle(), mMovieRespose.getId());
            } else {
                FirebaseTrack.newInstance(this).logEvent("PlayMovie", mMovieRespose.getTitle(), mMovieRespose.getId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers for connectivity broadcasts that feed networkAvailable and networkUnavailable;
     * onDestroy unregisters the receiver. A registration failure is silently ignored and the
     * screen plays on without network callbacks.
     */
    private void initReciver() {
        try {
            networkStateReceiver = new NetworkStateReceiver();
            networkStateReceiver.addListener(this);
            this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {

        }
    }

    /**
     * Installs the player listener and the source-fallback selector, applies the subtitle style,
     * and wires the seek bar's focus and key handling. It also binds the seek bar and the two time
     * labels to the controller so they follow playback.
     */
    private void initPlayer() {
        playerView.getPlayerController().addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onError(@NonNull BranovexPlayerException e) {
                super.onError(e);
                // handleError runs for every error, fatal or not, so a session rejection is
                // checked before deciding whether to retry or exit.
                handleError(e);
                // severity 2: fatal error
                if (e.getSeverity() == 2) {
                    // On UHD devices the first fatal error logs crash breadcrumbs and reloads the
                    // same title with off4k true. mRetry then stays at 1, so this branch is taken
                    // only once per screen.
                    if (ScreenUtils.isUHD(mActivity) && mRetry == 0) {
                        try {
                            if (!isTrailer) {
                                Crashlytics.setString("url_play", path);
                                Crashlytics.setInt("position", mNextPlay);
                                Crashlytics.setString("movie_name", getTitleMovie());
                                Crashlytics.setString("type", FirebaseTrack.EXIT_PLAYER);
                                Crashlytics.setString("movie_name", getTitleMovie());
                                if (e != null) {
                                    Crashlytics.setString("message", e.getMessage());
                                    Crashlytics.setString("type_error", BranovexPlayerException.typeString(e.getType()));
                                    Crashlytics.setString("full_message", e.toString());
                                }
                                Crashlytics.setBool("network", Utilities.isNetworkAvailable(mActivity));
                                Crashlytics.log(FirebaseTrack.SWITCH_NOT_4K);
                            }
                        } catch (Exception ex) {

                        }
                        mRetry = 1;
                        playMovieByID(mCurrentCurMovieID, isAutoNext, true);
                    } else {
                        // Any other fatal error marks isError so no progress is saved. It then
                        // reports the URL, error type and network state, shows a toast and closes
                        // the screen.
                        isError = true;
                        try {
                            if (!isTrailer) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url_play", mNextPlay + "_" + path);
                                bundle.putString("movie_name", getTitleMovie());
                                if (e != null) {
                                    bundle.putString("message", e.getMessage());
                                    bundle.putString("type_error", BranovexPlayerException.typeString(e.getType()));
                                    bundle.putString("full_message", e.toString());
                                }
                                bundle.putBoolean("network", Utilities.isNetworkAvailable(mActivity));
                                FirebaseTrack.newInstance(mActivity).logEvent(FirebaseTrack.EXIT_PLAYER, bundle);
                            }
                        } catch (Exception ex) {

                        }
                        try {
                            if (!isTrailer) {
                                Crashlytics.setString("url_play", path);
                                Crashlytics.setInt("position", mNextPlay);
                                Crashlytics.setString("movie_name", getTitleMovie());
                                Crashlytics.setString("type", FirebaseTrack.EXIT_PLAYER);
                                Crashlytics.setString("movie_name", getTitleMovie());
                                if (e != null) {
                                    Crashlytics.setString("message", e.getMessage());
                                    Crashlytics.setString("type_error", BranovexPlayerException.typeString(e.getType()));
                                    Crashlytics.setString("full_message", e.toString());
                                }
                                Crashlytics.setBool("network", Utilities.isNetworkAvailable(mActivity));
                                Crashlytics.log(FirebaseTrack.EXIT_PLAYER);
                            }
                        } catch (Exception ex) {

                        }
                        Toast.makeText(mActivity, getString(R.string.error_player), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // Non-fatal errors are only logged with the current title; playback is left
                    // alone.
                    try {
                        FirebaseTrack.newInstance(mActivity).logTypeError("ErrorNotSEVERITY", e.getMessage(), getTitleMovie());
                    } catch (Exception ex) {

                    }
                }
            }

            @Override
            public void onStateChanged(@NonNull PlayerController.State state) {
                super.onStateChanged(state);
                // Every state change drives the spinner, subtitle setup and end-of-playback exit
                // through updateLoadding.
                updateLoadding(state);
            }

            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, float videoPixelRatio) {
                super.onVideoSizeChanged(videoWidth, videoHeight, videoPixelRatio);
            }

            @Override
            public void onSeekRangeChanged(long start, long end) {
                super.onSeekRangeChanged(start, end);
            }

            @Override
            public void onPlaybackPositionChanged(long position) {
                super.onPlaybackPositionChanged(position);
                // While markers exist and playback is running, each position update is scaled down
                // to whole numbers and checked by nextMovie for a prompt or an automatic switch.
                if (mIsMaker && playerView.getPlayerController().isPlaying()) {
                    nextMovie((int) (position / 1000000), (int) (playerView.getPlayerController().getDuration() / 1000000));
                }
            }

            @Override
            public void onDisplayChanged(DisplayInfo displayInfo, boolean wideColorGamut) {
                super.onDisplayChanged(displayInfo, wideColorGamut);
            }
        });
        playerView.getPlayerController().setSourceSelector(new SourceSelector() {
            @Nullable
            @Override
            public SourceData onError(@NonNull String url, @NonNull Exception e) {
                try {
                    Crashlytics.logException(e);
                } catch (Exception ec) {

                }
                try {
                    if (!isTrailer) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url_play", mNextPlay + "_" + url);
                        bundle.putString("movie_name", getTitleMovie());
                        if (e != null) {
                            bundle.putString("message", e.getMessage());
                            bundle.putString("full_message", e.toString());
                        }
                        bundle.putBoolean("network", Utilities.isNetworkAvailable(mActivity));
                        FirebaseTrack.newInstance(mActivity).logEvent(FirebaseTrack.CHANGE_URL, bundle);
                    }
                } catch (Exception ex) {

                }
                try {
                    if (!isTrailer) {
                        Crashlytics.setString("url_play", path);
                        Crashlytics.setInt("position", mNextPlay);
                        Crashlytics.setString("movie_name", getTitleMovie());
                        Crashlytics.setString("type", FirebaseTrack.CHANGE_URL);
                        Crashlytics.setString("movie_name", getTitleMovie());
                        if (e != null) {
                            Crashlytics.setString("message", e.getMessage());
                            Crashlytics.setString("full_message", e.toString());
                        }
                        Crashlytics.setBool("network", Utilities.isNetworkAvailable(mActivity));
                        Crashlytics.log(FirebaseTrack.CHANGE_URL);
                    }
                } catch (Exception ec) {

                }
                // The guard needs a non-empty first entry. For example, with three entries,
                // failures move mNextPlay from 0 to 1 to 2, and a third failure takes it to 3,
                // past size minus one, so null is returned.
                if (mPlayList != null && mPlayList.getNewPlaylist() != null && mPlayList.getNewPlaylist().get(0).getPlaylist() != null && mPlayList.getNewPlaylist().get(0).getPlaylist().size() > 0) {
                    try {
                        mNextPlay++;
                        if (mNextPlay <= mPlayList.getNewPlaylist().size() - 1) {
                            // path is updated so later logs and crash keys report the URL actually
                            // being tried.
                            path = mPlayList.getNewPlaylist().get(mNextPlay).getPlaylist().get(0).getUrl();
                            return new SourceData(path);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                return null;
            }

            @Nullable
            @Override
            public PlayerConfig onRestart(@NonNull String url, @Nullable PlayerConfig restartConfig) {
                try {
                    if (!isTrailer) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url_play", url);
                        bundle.putString("movie_name", getTitleMovie());
                        bundle.putBoolean("network", Utilities.isNetworkAvailable(mActivity));
                        FirebaseTrack.newInstance(mActivity).logEvent(FirebaseTrack.RESTART_PLAYER, bundle);
                    }
                } catch (Exception ex) {

                }

                try {
                    if (restartConfig != null && mPlayList != null && mPlayList.getNewPlaylist() != null && mPlayList.getNewPlaylist().size() > 0) {
                        path = mPlayList.getNewPlaylist().get(0).getPlaylist().get(0).getUrl();
                        return new PlayerConfig.Builder(restartConfig)
                                .contentUrl(path)
                                .get();
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });

        // The subtitle style is set on the controller before any stream opens, so the first
        // subtitle track is drawn with the stored user settings.
        buildSubStyle();
        // Focus on the seek bar puts the SeekBarController into seeking mode. Once thumbnails
        // exist, it also shows the strip for the bar's current time and redraws the bar.
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                seekBarController.setSeeking(hasFocus);
                if (hasFocus && isThumbDownload) {
                    rvSnapshot.setVisibility(View.VISIBLE);
                    // Thumbnails are numbered one per 12 seconds. For example, 1500 seconds on the
                    // bar selects index 125.
                    int time = (int) getTimeFromProgress() / 12;
                    showSnapShot(time);
                    updateSeekBar();
                } else {
                    rvSnapshot.setVisibility(View.GONE);
                }
            }
        });
        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad centre or Enter commits the seek. With an accumulated offset,
                // the bar's time floored to a 12-second boundary is used; otherwise playback is
                // set to its own current position.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (seekvalue != 0) {
                        playerView.getPlayerController().setPosition(getSeekValue());
                    } else {
                        try {
                            mSeekToPos = playerView.getPlayerController().getPosition();
                        } catch (Exception ex) {
                            mSeekToPos = 0;
                        }
                        playerView.getPlayerController().setPosition(mSeekToPos);
                    }
                    // mSeekToPos holds the target from updateSeekBar, or the current position, so
                    // the server gets the seeked-to time before both seek values reset.
                    upDateprogress(mSeekToPos);
                    mSeekToPos = 0;
                    seekvalue = 0;
                    // Committing also hides the control bars. Play resumes when the top bar's
                    // slide-out ends, which returns STATE to -1.
                    if (isProgess == false) {
                        isProgess = true;
                        hideMainControl(new AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                STATE = -1;
                                isProgess = false;
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                rlBottom.setLayoutParams(params);
                                playMovie();
                            }
                        });
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // step of 12 seconds, in microseconds
                    seekvalue = seekvalue + 12000000;
                    // The bar is redrawn only while the current position plus the offset is within
                    // the duration. seekvalue keeps growing regardless, and updateSeekBar clamps
                    // the target to the duration anyway.
                    if ((seekvalue + playerView.getPlayerController().getPosition()) <= playerView.getPlayerController().getDuration())
                        updateSeekBar();
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // D-pad left takes one 12-second step back. updateSeekBar clamps a
                    // negative target to 0.
                    seekvalue = seekvalue - 12000000;
                    if ((seekvalue + playerView.getPlayerController().getDuration()) >= 0)
                        updateSeekBar();
                    return true;
                }
                // Other keys are not consumed, so focus can still move off the seek bar to the
                // buttons.
                return false;
            }
        });
        // Assigned after the focus listener that uses it is installed. That listener only runs on
        // later focus changes, by which time this field is set. The seek listener methods here
        // only log.
        seekBarController = new SeekBarController(seekBar);
        seekBarController.setSeekBarListener(new SeekBarController.CustomSeekBarListener() {
            @Override
            public void onSeekingEnd() {
                Log.e(TAG, "onSeekingEnd: ");
            }

            @Override
            public void onSeekingStart() {
                Log.e(TAG, "onSeekingStart: ");
            }

            @Override
            public void onSeekingByUser(SeekBar rView, long newPosition) {

            }
        });
        seekBarController.init(playerView.getPlayerController());
        //Add times controller
        TimesController timesController = new TimesController(tvCurrent, tvTotal);
        timesController.init(playerView.getPlayerController());
    }

    /**
     * Sets up playback for the current mMovieRespose and mPlayList: picks the first URL, the
     * subtitle index and the start position, opens the stream, refreshes the titles and
     * thumbnails, then arms marker handling. It runs from onCreate and again from every
     * playMovie*ByID success callback.
     */
    private void intDataFirst() {
        if (mMovieRespose != null && mMovieRespose.getId() != null)
            mCurrentCurMovieID = mMovieRespose.getId();
        try {
            if (mPlayList != null && mPlayList.getNewPlaylist() != null && mPlayList.getNewPlaylist().size() > 0) {
                // When the playlist is empty, path becomes empty and open returns without starting
                // anything.
                path = mPlayList.getNewPlaylist().get(0).getPlaylist().get(0).getUrl();
            } else {
                path = "";
            }
        } catch (Exception e) {

        }
        // A false subtitle on/off preference selects track 0; a true value stores -1.
        if (sfUtils.getBoolean(SFUtils.KEY_SUB_TITLE_ONOFF) == false)
            mCurrrentSub = 0;
        else
            mCurrrentSub = -1;
        // Each title starts with no offset; one is set only when the switch came from an automatic
        // next. A marker starting at 0 with auto-next gives movieTo seconds times 1000000; for
        // example, movieTo 90 gives 90000000. isAutoNext is cleared so only the first such marker
        // counts.
        mCurrentProgress = 0;
        if (mPlayList.getMarker() != null) {
            for (Marker marker : mPlayList.getMarker()) {
                if (marker.getStart() == 0 && marker.isAutoNextPosition() && isAutoNext) {
                    mCurrentProgress = marker.getMovieTo() * 1000000;
                    isAutoNext = false;
                    break;
                }
            }
        }
        // The saved progress is in seconds, so it is scaled by 1000000 and compared with the
        // marker offset, and the larger one is used. For example, 600 seconds becomes 600000000,
        // which beats a 90000000 marker start. Episode progress is used when an episode id exists,
        // and any missing value leaves progress at 0.
        if (isResume) {
            float progress = 0;
            try {
                if (mMovieRespose != null && mMovieRespose.getEpisodeInfo() != null && mMovieRespose.getEpisodeInfo().getEpisode() != null && mMovieRespose.getEpisodeInfo().getEpisode().getId() != null) {
                    progress = mMovieRespose.getEpisodeInfo().getEpisode().getProgress().getProgress();
                } else {
                    progress = mMovieRespose.getProgress().getProgress();
                }
                progress = progress * 1000000;
            } catch (Exception ex) {

            }
            if (progress > mCurrentProgress) {
                open(path, (long) progress, true);
            } else {
                open(path, mCurrentProgress, true);
            }
        } else {
            open(path, mCurrentProgress, true);
        }
        // initData runs after open, so titles, panel layout and the thumbnail download follow the
        // response just opened.
        initData();

        // Each ask-to-next marker prefetches its next title into mNextEpisodeInfo, so the prompt
        // can show that title's name and poster when the marker position is reached.
        if (mPlayList.getMarker() != null) {
            mIsMaker = true;
            for (Marker marker : mPlayList.getMarker()) {
                if (marker != null && marker.isAskToNextMovie()) {
                    getNextEpisodeInfo(marker.getNextMovieId());
                }
            }
        }
    }

    /**
     * Moves the seek bar thumb to a preview target without seeking the player, then refreshes the
     * thumbnail strip, the snapshot time label and the current time label from the bar's new
     * progress.
     */
    private void updateSeekBar() {
        if (seekvalue == 0) {
            // With no accumulated offset, the target is simply the current playback position.
            mSeekToPos = playerView.getPlayerController().getPosition() + seekvalue;
            long pos = playerView.getPlayerController().getPosition();
            long duration = playerView.getPlayerController().getDuration();

            if (mSeekToPos < 0)
                mSeekToPos = 0;
            else if (mSeekToPos > duration) {
                mSeekToPos = duration;
            }

            // The divisor falls back to the position, or to 1, when the duration is not known yet,
            // so the ratio never divides by zero.
            long durationorg = (duration > 0) ? duration : (pos <= 0) ? 1 : pos;
            double relativePosition = mSeekToPos / (double) durationorg;
            // For example, with duration 6000000000, target 1500000000 and a bar max of 1000, the
            // ratio is 0.25 and progress is 250. getTimeFromProgress reads that back as 1500
            // seconds.
            int progress = (int) (seekBarController.getSeekBar().getMax() * relativePosition);
            seekBarController.getSeekBar().setProgress(progress);
            try {
                progress = (int) getTimeFromProgress();
                int time = progress / 12;
                showSnapShot(time);
                String value_current = StringUtils.stringForTime(progress);
                tvTimeSnapshot.setText(value_current);
                tvCurrent.setText(value_current);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            long pos_Old = playerView.getPlayerController().getPosition();
            // With an offset, the position is first rounded up to the next 12-second boundary and
            // then the offset is added. For example, position 30000000 becomes 30000000 + 12000000
            // − 6000000 = 36000000, and one right press adds 12000000 to give 48000000. A position
            // exactly on a boundary moves a full step first.
            mSeekToPos = pos_Old + (12 * 1000000) - pos_Old % (12 * 1000000) + seekvalue;
            long pos = playerView.getPlayerController().getPosition();
            long duration = playerView.getPlayerController().getDuration();

            if (mSeekToPos < 0)
                mSeekToPos = 0;
            else if (mSeekToPos > duration) {
                mSeekToPos = duration;
            }

            long durationorg = (duration > 0) ? duration : (pos <= 0) ? 1 : pos;
            double relativePosition = mSeekToPos / (double) durationorg;
            int progress = (int) (seekBarController.getSeekBar().getMax() * relativePosition);
            seekBarController.getSeekBar().setProgress(progress);
            try {
                progress = (int) getTimeFromProgress();
                int time = progress / 12;
                showSnapShot(time);
                // The label rounds the seconds down to a multiple of 12, for example 50 to 48,
                // matching what getSeekValue commits on Enter.
                String value_current = StringUtils.stringForTime(progress - (progress % 12));
                tvTimeSnapshot.setText(value_current);
                tvCurrent.setText(value_current);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Converts bar progress into whole seconds of the current duration. For example, progress 250
     * of 1000 on a duration of 6000000000 gives 1500.
     */
    private long getTimeFromProgress() {
        double percent = (seekBar.getProgress() / (double) seekBar.getMax());
        long time = (long) (playerView.getPlayerController().getDuration() * percent);
        return time / 1000000;
    }

    /**
     * Uses the same progress ratio as getTimeFromProgress but keeps player units, floored to a
     * 12-second boundary. For example, a time of 50500000 gives 48000000.
     */
    private long getSeekValue() {
        double percent = (seekBar.getProgress() / (double) seekBar.getMax());
        long time = (long) (playerView.getPlayerController().getDuration() * percent);
        long value = time - time % (12 * 1000000);
        return value;
    }

    /**
     * Fills the title labels, shows the season button only for shows, and hides both panel buttons
     * for trailers. It then starts the thumbnail download keyed by episode id or movie id. Any
     * exception silently skips the remaining steps.
     */
    private void initData() {
        if (mMovieRespose != null && mMovieRespose.getId() != null)
            mCurrentCurMovieID = mMovieRespose.getId();
        try {
            if (mMovieRespose.getEpisodeInfo() != null) {
                // Episodes show "title - episode title" and the known-as pair below. Films show
                // the known-as name on top and the title underneath.
                tvTitle.setText(mMovieRespose.getTitle() + " - " + mMovieRespose.getEpisodeInfo().getEpisode().getTitle());
                tvTitleEn.setText(mMovieRespose.getKnownAs() + " - " + mMovieRespose.getEpisodeInfo().getEpisode().getKnownAs());
            } else {
                tvTitle.setText(mMovieRespose.getKnownAs());
                tvTitleEn.setText(mMovieRespose.getTitle());
            }
            if (mMovieRespose.getType().equals("Show")) {
                rlSeason.setVisibility(View.VISIBLE);
            } else {
                // For non-shows, the subtitle/audio button gets 39.5% margins on both sides, which
                // centres it in the space the season button would use.
                PercentLayoutHelper.PercentLayoutInfo info2 = ((PercentRelativeLayout.LayoutParams) rlSubAudio.getLayoutParams()).getPercentLayoutInfo();
                info2.leftMarginPercent = 0.395f;
                info2.rightMarginPercent = 0.395f;
                rlSubAudio.requestLayout();
                rlSeason.setVisibility(View.GONE);
            }
            if (isTrailer) {
                rlSeason.setVisibility(View.GONE);
                rlSubAudio.setVisibility(View.GONE);
            }
            // Only the first snapshot zip is downloaded, keyed by the episode id when there is one
            // so episodes keep separate thumbnail folders.
            if (mPlayList != null && mPlayList.getSnapshotZips() != null && mPlayList.getSnapshotZips().size() > 0) {
                if (mMovieRespose != null && mMovieRespose.getEpisodeInfo() != null && mMovieRespose.getEpisodeInfo().getEpisode() != null && mMovieRespose.getEpisodeInfo().getEpisode().getId() != null)
                    downloadfile(mPlayList.getSnapshotZips().get(0).getUrl(), mMovieRespose.getEpisodeInfo().getEpisode().getId());
                else
                    downloadfile(mPlayList.getSnapshotZips().get(0).getUrl(), mMovieRespose.getId());
            }
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Volume up and down, mute and the voice assist key keep default handling, so volume
            // works at any overlay state.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST) {
                return super.onKeyDown(keyCode, event);
            }
            // Digit keys 0–9 and channel up and down are consumed so they cannot trigger default
            // behaviour while the player is shown.
            if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                return true;
            }
            // With no overlay, Back leaves the screen, and any other key while playing pauses and
            // opens the control bars.
            if (STATE == -1) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return super.onKeyDown(keyCode, event);
                }
                if (playerView != null && playerView.getPlayerController().isPlaying()) {
                    showMainControl();
                    return true;
                }
            } else {
                // With an overlay open, Back, media play/pause and media play close it
                // and resume playback. Other keys get default handling so focus can move inside
                // the overlay.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    mSeekToPos = 0;
                    seekvalue = 0;
                    // STATE 0 slides the bars away, while 1 and 2 fade out the panel in flMain.
                    // Each sets STATE back to -1 only when its animation ends.
                    if (STATE == 0) {
                        if (isProgess == false) {
                            isProgess = true;
                            hideMainControl(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    STATE = -1;
                                    isProgess = false;
                                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                    rlBottom.setLayoutParams(params);
                                    playMovie();

                                }
                            });
                        }
                        return true;
                    } else if (STATE == 1) {
                        if (isProgess == false) {
                            isProgess = true;
                            new FadeOutAnimation(flMain)
                                    .setListener(new AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                            rlBottom.setLayoutParams(params);
                                            isProgess = false;
                                            STATE = -1;
                                            playMovie();
                                        }
                                    }).animate();
                        }
                        return true;
                    } else if (STATE == 2) {
                        if (isProgess == false) {
                            isProgess = true;
                            new FadeOutAnimation(flMain)
                                    .setListener(new AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            isProgess = false;
                                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                            rlBottom.setLayoutParams(params);
                                            STATE = -1;
                                            playMovie();
                                        }
                                    }).animate();
                        }
                        return true;
                    } else if (STATE == 3) {
                        return true;
                    }
                    return false;
                }
                return super.onKeyDown(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Plays only when not already playing, so overlay-closing code can call it unconditionally.
     */
    private void playMovie() {
        if (playerView.getPlayerController().isPlaying() == false) {
            playerView.getPlayerController().play();
        }
    }

    /**
     * Pauses only when playing, so callers do not need to check the player state first.
     */
    private void pauseMovie() {
        if (playerView.getPlayerController().isPlaying()) {
            playerView.getPlayerController().pause();
        }
    }

    /**
     * Pauses, then slides the top bar in from one edge and the bottom bar from the other. STATE
     * becomes 0 only when the bottom animation ends, and updateView then moves focus to the seek
     * bar. If another animation is running, the bars stay invisible.
     */
    private void showMainControl() {
        pauseMovie();
        rlBottom.setVisibility(View.INVISIBLE);
        rlTop.setVisibility(View.INVISIBLE);
        if (isProgess == false) {
            isProgess = true;
            new SlideInUnderneathAnimation(rlTop)
                    .setDirection(3)
                    .setListener(new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    }).animate();
            new SlideInUnderneathAnimation(rlBottom)
                    .setDirection(4)
                    .setListener(new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            STATE = 0;
                            isProgess = false;
                            updateView();
                        }
                    }).animate();

        }
    }

    /**
     * Picks the play/pause icon from the player state and clears the snapshot time label.
     * Requesting focus on the seek bar triggers its focus listener, which shows thumbnails when
     * available.
     */
    private void updateView() {
        if (playerView.getPlayerController().isPlaying()) {
            ivPausePlay.setImageResource(R.drawable.ic_play);
        } else {
            ivPausePlay.setImageResource(R.drawable.ic_pause);
        }
        tvTimeSnapshot.setText("");
        seekBar.requestLayout();
        seekBar.requestFocus();
    }

    /**
     * Fades and slides both bars out. The caller's listener is attached only to the top bar's
     * slide, so follow-up work runs when that animation ends; the bottom bar's listener does
     * nothing.
     */
    private void hideMainControl(AnimationListener t) {
        new FadeOutAnimation(rlTop).animate();
        new SlideOutUnderneathAnimation(rlTop)
                .setDirection(3)
                .setListener(t).animate();

        new FadeOutAnimation(rlBottom).animate();
        new SlideOutUnderneathAnimation(rlBottom)
                .setDirection(4)
                .setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                }).animate();
    }

    /**
     * Finished leaves the screen, Buffering shows the spinner, and Playing hides it and applies
     * the chosen subtitle track once per open. Every state is sent to the app tracker with the
     * current id. Nothing runs while finishing, and exceptions are swallowed.
     */
    private void updateLoadding(PlayerController.State state) {
        try {
            if (!isFinishing()) {
                if (state == PlayerController.State.Finished) {
                    onBackPressed();
                } else if (state == PlayerController.State.Buffering) {
                    pbLoadding.setVisibility(View.VISIBLE);
                } else if (state == PlayerController.State.Playing) {
                    pbLoadding.setVisibility(View.GONE);
                    if (!isSetSub) {
                        // An index beyond the track list skips the step. That includes the Off
                        // value equal to the track count, which leaves no subtitle set.
                        if (mCurrrentSub >= 0 && mCurrrentSub <= playerView.getPlayerController().getSubtitleTracks().size() - 1) {
                            SubtitleTrack subtitleTrack = playerView.getPlayerController().getSubtitleTracks().get(mCurrrentSub);
                            playerView.getPlayerController().setSubtitleTrack(subtitleTrack);
                            isSetSub = true;
                        }
                    }
                } else if (state == PlayerController.State.Idle) {
                } else if (state == PlayerController.State.Pausing) {
                }
                UIApplication.getAppTracker().trackEvent("play_status", "player", String.valueOf(state), mCurrentCurMovieID);
            }
        } catch (Exception e) {

        }

    }

    private SeekBarController seekBarController;

    /**
     * Binds the layout's views. Only the subtitle/audio, season, back and cancel buttons use this
     * activity as their click listener.
     */
    private void initView() {
        playerView = (PlayerView) findViewById(R.id.player_View);
        pbLoadding = (ProgressBar) findViewById(R.id.pb_loadding);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleEn = (TextView) findViewById(R.id.tv_title_en);
        rlTop = (PercentRelativeLayout) findViewById(R.id.rl_top);
        ivPausePlay = (ImageButton) findViewById(R.id.iv_pause_play);
        tvCurrent = (TextView) findViewById(R.id.tv_current);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        rlSubAudio = (PercentRelativeLayout) findViewById(R.id.rl_sub_audio);
        rlSubAudio.setOnClickListener(this);
        rlSeason = (PercentRelativeLayout) findViewById(R.id.rl_season);
        rlSeason.setOnClickListener(this);
        rlBottom = (PercentRelativeLayout) findViewById(R.id.rl_bottom);
        flMain = (PercentFrameLayout) findViewById(R.id.fl_main);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        tvTitleNextmovie = (TextView) findViewById(R.id.tv_title_nextmovie);
        tvTime = (TextView) findViewById(R.id.tv_time);
        btnCancelNextmovie = (Button) findViewById(R.id.btn_cancel_nextmovie);
        btnCancelNextmovie.setOnClickListener(this);
        rlNextmovie = (PercentRelativeLayout) findViewById(R.id.rl_nextmovie);
        ivBgNextmovie = (ImageView) findViewById(R.id.iv_bg_nextmovie);
        ivSnap1 = (ImageView) findViewById(R.id.iv_snap_1);
        ivSnap2 = (ImageView) findViewById(R.id.iv_snap_2);
        ivSnap3 = (ImageView) findViewById(R.id.iv_snap_3);
        ivSnap4 = (ImageView) findViewById(R.id.iv_snap_4);
        ivSnap5 = (ImageView) findViewById(R.id.iv_snap_5);
        ivSnap6 = (ImageView) findViewById(R.id.iv_snap_6);
        ivSnap7 = (ImageView) findViewById(R.id.iv_snap_7);
        rvSnapshot = (PercentRelativeLayout) findViewById(R.id.rv_snapshot);
        tvTimeSnapshot = (TextView) findViewById(R.id.tv_time_snapshot);
        vFocus = findViewById(R.id.v_focus);
    }

    /**
     * Opens the given url, provided as String.
     *
     * @param url           the content url
     * @param position      the start position
     * @param startPlaying, start directly or wait for play command
     */
    public void open(@Nullable final String url, final long position, final boolean startPlaying) {
        // isSetSub is cleared so the Playing state reapplies the chosen subtitle for this new
        // stream.
        isSetSub = false;
        BundleBuilder builder;
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Trailers open from the URL alone, with no DRM, track indices or start position, and
            // return early.
            if (isTrailer) {
                BundleBuilder bd = new BundleBuilder().put("INTENT_URL", url);
                try {
                    playerView.getPlayerController().open(bd.get());
                } catch (Exception e) {

                    Logger.e("Play video error", e);
                }
                return;
            }
            long startPosition = position;
            // A negative start position is clamped to 0, so for example -5 opens at the beginning.
            startPosition = startPosition < 0 ? 0 : startPosition;
            // The keys are the player's intent extras. The DRM configuration is null when
            // drmConfigure fails, and any failure while building or opening is swallowed, leaving
            // the spinner as it was.
            builder = new BundleBuilder().put("INTENT_URL", url)
                    .put("INTENT_SUBTITLE_TRACK_IDX", mCurrrentSub)
                    .put("INTENT_POSITION_TO_PLAY", startPosition)
                    .put("INTENT_AUDIO_TRACK_IDX", mCurrentAdio)
                    .put("INTENT_DRM_CONFIGURATION", drmConfigure());
        } catch (Exception e) {

            Logger.e("Play video error", e);
            return;
        }
        try {
            playerView.getPlayerController().open(builder.get());
        } catch (Exception e) {

        }
    }

    /**
     * Builds a DRMtoday licence configuration from the playlist key's merchant, session, user and
     * asset ids, using the best available DRM. A missing key or field returns null.
     */
    private DrmTodayConfiguration drmConfigure() {
        try {
            final String merchant = mPlayList.getKey().getMechant_id();
            final String sessionId = mPlayList.getKey().getSession_id();
            final String userId = mPlayList.getKey().getUser_id(this);
            final String assetId = mPlayList.getKey().getSource_id();
            final String host = Constants.host("https://lic.drmtoday.com");
            return new DrmTodayConfiguration.Builder(host, userId, sessionId, merchant, assetId, Drm.BestAvailable).get();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the overlay buttons. The cancel-next-movie case does nothing here because
        // showAksLayout installs its own click handler on that button.
        if (v.getId() == R.id.rl_sub_audio) {
            buildLayoutSubAndAudio();
        } else if (v.getId() == R.id.rl_season) {
            buildSeasonLayout();
        } else if (v.getId() == R.id.rl_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_cancel_nextmovie) {

        }
    }

    /**
     * Reads the stored indexes for subtitle colour, size and background opacity and maps them
     * through resource arrays. The opacity fraction is scaled to 0–255, so "0.5" gives 127.5. Any
     * lookup or parse failure falls back to white, 122 and size 1.
     */
    private void buildSubStyle() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            List<String> subtitles_size_values = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_size_values));
            List<String> subtitles_colors_values = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_colors_values));
            List<String> subtitles_opacity_values = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_opacity_values));
            try {
                String subtitle_color = subtitles_colors_values.get(sfUtils.getInt(SFUtils.SF_SUB_COLOR_SELECT));
                String subtitle_size = subtitles_size_values.get(sfUtils.getIntSubSize(SFUtils.SF_SUB_SIZE_SELECT));
                String subtitle_opacity = subtitles_opacity_values.get(sfUtils.getIntBG(SFUtils.SF_SUB_BG_SELECT));
                float size = Float.valueOf(subtitle_size);
                float opacity = Float.parseFloat(subtitle_opacity) * 255f;
                StyleBuilder styleBuilder = new StyleBuilder(mActivity, prefs);
                StyleBuilder styleBuilder1 = new StyleBuilder(mActivity, prefs, Color.parseColor(subtitle_color), opacity, size);
                playerView.getPlayerController().setSubtitlesStyle(styleBuilder1.createSubtitleStyle());
            } catch (Exception ex) {
                StyleBuilder styleBuilder = new StyleBuilder(mActivity, prefs, Color.WHITE, 122f, 1f);
                playerView.getPlayerController().setSubtitlesStyle(styleBuilder.createSubtitleStyle());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The activity finishes first. For films, the recent list is then flagged for refresh, and
        // if playback had a position and a duration the movie id is stored under the rating key.
        super.onBackPressed();
        try {
            if (sfUtils == null)
                sfUtils = new SFUtils(mActivity);
            if (!isTrailer) sfUtils.putBoolean("refrshrecent", true);
            if (playerView != null && playerView.getPlayerController().getPosition() > 0 && playerView.getPlayerController().getDuration() > 0 && !isTrailer) {
                sfUtils.putString(SFUtils.KEY_RATING_MOVIE, mMovieRespose.getId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The thumbnail folder is deleted before teardown so each playback starts with fresh
        // snapshots.
        if (mSnapshotPath1 != null && !mSnapshotPath1.trim().isEmpty())
            FileUtils.deleteFile(new File(mSnapshotPath1));
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
        try {
            if (networkStateReceiver != null)
                unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a play session key is stored, the session is deleted; otherwise deleteCallApi runs
        // instead.
        if (!TextUtils.isEmpty(sfUtils.getString(SFUtils.KEY_CURREENT_SESSION_PLAY)))
            mMovieManager.deleteSessionPlay();
        else
            mMovieManager.deleteCallApi();
        // The player is paused, destroyed and released in that order, then the progress timer
        // stops. Errors are only logged.
        try {
            playerView.getPlayerController().pause();
            playerView.getPlayerController().destroy();
            playerView.getPlayerController().release();
            stopUpdateProggess();
        } catch (Exception ex) {
            Logger.e("Destroy view error!", ex);
        }
    }

    /**
     * Builds the season panel once and reuses it on later openings. It swaps the panel into
     * flMain, hides the control bars, pauses, fades the panel in and sets STATE to 2.
     */
    void buildSeasonLayout() {
        if (seasonLayout == null) {
            isScroll = false;
            seasonLayout = new SeasonLayout(this, null, this, mMovieRespose, new EpisodeAdapter.EpisodeCallBack() {
                @Override
                public void OnItemClick(final EpisodeBean seasonBean, int i) {
                    // Ignores clicks while a previous episode load is pending. Otherwise it
                    // deletes old thumbnails and locks until a callback fires.
                    if (isProgressPlay)
                        return;
                    if (mSnapshotPath1 != null && !mSnapshotPath1.trim().isEmpty())
                        FileUtils.deleteFile(new File(mSnapshotPath1));
                    isProgressPlay = true;
                    // Each click gets its own MovieManager. Every callback clears isProgressPlay,
                    // and error and cancel also hide the spinner.
                    final MovieManager movieManager = new MovieManager(mActivity, 1);
                    movieManager.setCallback(new MovieManager.MovieCallback() {
                        @Override
                        public void OnSuccess() {
                            isProgressPlay = false;
                        }

                        @Override
                        public void onPlay() {
                            isProgressPlay = false;
                        }

                        @Override
                        public void onError() {
                            if (pbLoadding.getVisibility() == View.VISIBLE)
                                pbLoadding.setVisibility(View.GONE);
                            isProgressPlay = false;
                        }

                        @Override
                        public void onCancel() {
                            if (pbLoadding.getVisibility() == View.VISIBLE)
                                pbLoadding.setVisibility(View.GONE);
                            isProgressPlay = false;
                        }

                        @Override
                        public void onPlay(MovieRespose resposeDetail, PlaylistResponse playlistResponse) {
                            if (pbLoadding.getVisibility() == View.VISIBLE)
                                pbLoadding.setVisibility(View.GONE);
                            // To switch episodes, the fallback index is reset and the response and
                            // playlist replaced. The old player is released before initData and
                            // open start the new stream at its saved progress, in seconds times
                            // 1000000.
                            mNextPlay = 0;
                            mMovieRespose = resposeDetail;
                            seasonLayout.setMovieRespose(mMovieRespose);
                            mPlayList = playlistResponse;
                            if (mPlayList.getNewPlaylist() != null && mPlayList.getNewPlaylist().size() != 0 && mPlayList.getNewPlaylist().get(0).getPlaylist() != null && mPlayList.getNewPlaylist().get(0).getPlaylist().size() != 0) {
                                path = mPlayList.getNewPlaylist().get(0).getPlaylist().get(0).getUrl();
                            }
                            playerView.getPlayerController().release();
                            initData();
                            float progress = 0;
                            try {
                                if (mMovieRespose != null && mMovieRespose.getEpisodeInfo() != null && mMovieRespose.getEpisodeInfo().getEpisode() != null && mMovieRespose.getEpisodeInfo().getEpisode().getId() != null) {
                                    progress = mMovieRespose.getEpisodeInfo().getEpisode().getProgress().getProgress();
                                } else {
                                    progress = mMovieRespose.getProgress().getProgress();
                                }
                                progress = progress * 1000000;

                            } catch (Exception ex) {

                            }
                            open(path, (long) progress, true);
                            if (seasonLayout != null) {
                                // Clicking the panel's back button runs the close animation below,
                                // which restores the bottom bar, sets STATE to -1 and resumes
                                // play.
                                seasonLayout.getHvLayout().getIvBack().performClick();
                            }
                            isProgressPlay = false;
                        }
                    });

                    // Free episodes play without login. Others need a login: when logged out, the
                    // login dialog is shown and the episode plays only after it succeeds.
                    if (seasonBean.getFreeToView() == 1) {
                        movieManager.playFreeFilm(seasonBean.getId());
                    } else {
                        if (sfUtils.isLogin()) {
                            movieManager.play(seasonBean.getId());
                        } else {
                            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                                @Override
                                public void OnSuccess() {
                                    movieManager.play(seasonBean.getId());
                                }

                                @Override
                                public void OnCancel() {

                                }
                            }, mActivity, true);
                            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                        }
                    }
                }

                @Override
                public void OnDpadLeftEpisode(int position) {

                }

                @Override
                public void OnItemSelect(EpisodeBean seasonBean, int position) {

                }

                @Override
                public void OnKeyDown(int keyCode) {

                }

                @Override
                public void OnKeyUp(int keyCode) {

                }
            }, false);
            seasonLayout.loadData();
        } else {
            // On reopening, the existing panel is reused and isScroll makes it scroll and take
            // focus after fading in.
            isScroll = true;
        }

        // The back listener is set on every opening, so it always closes the panel that is
        // currently shown.
        seasonLayout.getHvLayout().getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isProgess == false) {
                    isProgess = true;
                    new FadeOutAnimation(flMain)
                            .setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    isProgess = false;
                                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                    rlBottom.setLayoutParams(params);
                                    STATE = -1;
                                    playMovie();
                                }
                            }).animate();
                }
            }
        });
        seasonLayout.setAutoScrooll(true);
        // flMain holds only one overlay at a time, so the season panel replaces any subtitle/audio
        // panel left from before.
        flMain.removeAllViews();
        flMain.addView(seasonLayout);
        // The panel appears only after the bars are hidden. Playback is then paused, the panel
        // fades in, and STATE becomes 2.
        if (isProgess == false) {
            isProgess = true;
            hideMainControl(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    playerView.getPlayerController().pause();
                    new FadeInAnimation(flMain)
                            .setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    isProgess = false;
                                    STATE = 2;
                                    if (seasonLayout != null) {
                                        if (isScroll) {
                                            seasonLayout.scrollToPost(100);
                                            seasonLayout.setViewFocus(true);

                                        }
                                    }
                                }
                            }).animate();
                }
            });
        }
    }

    /**
     * Builds the subtitle/audio panel from the controller's current tracks, sizing each item as a
     * share of the screen width. Each item is clickable, closes the panel and applies its track.
     */
    void buildLayoutSubAndAudio() {
        int w_layout = ScreenUtils.getWScreenPercent(mActivity, 46.4);
        int W_layout_item = ScreenUtils.getWScreenPercent(mActivity, 37.6);
        List<AudioTrack> audioTracks = playerView.getPlayerController().getAudioTracks();
        List<AudioTrack> listAudio = new ArrayList<>();
        // Only the first track per language is kept. For example, tracks en, en, vi give en and
        // vi.
        HashMap<String, String> hasAudio = new HashMap<>();
        for (int index = 0; index < audioTracks.size(); index++) {
            AudioTrack audioTrack = audioTracks.get(index);
            if (hasAudio.containsKey(audioTrack.getLanguage()) == false) {
                listAudio.add(audioTrack);
                hasAudio.put(audioTrack.getLanguage(), audioTrack.getLanguage());
            }
        }
        List<SubtitleTrack> lisSubtitleTracks = playerView.getPlayerController().getSubtitleTracks();
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutPlayList = inflater.inflate(R.layout.sub_and_audio_layout, null);
        TextView tvTitleAudio = (TextView) layoutPlayList.findViewById(R.id.tv_title_audio);
        LinearLayout llAudio = (LinearLayout) layoutPlayList.findViewById(R.id.ll_audio);
        TextView tvTileSub = (TextView) layoutPlayList.findViewById(R.id.tv_tile_sub);
        LinearLayout llSub = (LinearLayout) layoutPlayList.findViewById(R.id.ll_sub);
        PercentRelativeLayout rlMain = (PercentRelativeLayout) layoutPlayList.findViewById(R.id.rl_main);
        // With fewer than two audio languages and no subtitles there is nothing to choose, so only
        // a toast is shown.
        if (listAudio.size() < 2 && lisSubtitleTracks != null && lisSubtitleTracks.size() == 0) {
            Toast.makeText(mActivity, mActivity.getString(R.string.str_no_sub_android_audio), Toast.LENGTH_SHORT).show();
            return;
        }
        if (lisSubtitleTracks == null || (lisSubtitleTracks != null && lisSubtitleTracks.size() == 0)) {
            tvTileSub.setVisibility(View.GONE);
        }
        for (int i = 0; i < lisSubtitleTracks.size(); i++) {
            final SubtitleTrack subtitleTrack = lisSubtitleTracks.get(i);
            final LinearLayout mLayoutItem = new LinearLayout(mActivity);
            mLayoutItem.setGravity(Gravity.CENTER);
            mLayoutItem.setBackground(mActivity.getResources().getDrawable(R.drawable.button_main_bg_trans));
            mLayoutItem.setClickable(true);
            mLayoutItem.setFocusable(true);
            mLayoutItem.setFocusableInTouchMode(true);
            mLayoutItem.setOrientation(LinearLayout.HORIZONTAL);
            // Sizes are percentages of the panel width. For example, a panel width of 1000 gives
            // items 292 wide, icons 33 wide with a 25 margin, and a text margin of 23.
            double m_layout = w_layout;
            int w_layoutitem = (int) (m_layout * 29.2 / 100.0);
            mLayoutItem.setLayoutParams(new LinearLayout.LayoutParams(w_layoutitem, LinearLayout.LayoutParams.MATCH_PARENT));
            ImageView mIcon = new ImageView(this);
            mIcon.setImageResource(R.drawable.ic_check_white_24dp);
            // Icon height is 14.4% of the item-area width, then 44.4% of that. For example, 800
            // gives 115, then 51.
            int h = (int) (W_layout_item * 14.4 / 100.0);
            h = (int) (h * 44.4 / 100.0);
            LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams((int) (w_layoutitem * 11.4 / 100.0), h);
            layoutParamsIcon.leftMargin = (int) (w_layoutitem * 8.6 / 100.0);
            mIcon.setLayoutParams(layoutParamsIcon);

            // The check mark is shown only beside the currently chosen track; the others keep
            // their space with INVISIBLE so labels stay aligned.
            if (i == mCurrrentSub) {
                mIcon.setVisibility(View.VISIBLE);
            } else {
                mIcon.setVisibility(View.INVISIBLE);
            }
            TextView tvText = new TextView(this);
            int leftMargin = (int) (w_layoutitem * 7.9 / 100.0);
            LinearLayout.LayoutParams layoutParamsTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTV.leftMargin = leftMargin;
            tvText.setLayoutParams(layoutParamsTV);
            tvText.setText(subtitleTrack.getLabel());
            // The view id stores the track index, and the click handler reads it back as the new
            // mCurrrentSub.
            mLayoutItem.setId(i);
            mLayoutItem.addView(mIcon);
            mLayoutItem.addView(tvText);
            mLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (isProgess == false) {
                        isProgess = true;
                        new FadeOutAnimation(flMain)
                                .setListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        isProgess = true;
                                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                        rlBottom.setLayoutParams(params);
                                        isProgess = false;
                                        STATE = -1;
                                        mCurrrentSub = v.getId();
                                        // The chosen track is applied once the fade-out ends, then
                                        // playback resumes with STATE back at -1.
                                        if (mCurrrentSub <= lisSubtitleTracks.size() - 1) {
                                            SubtitleTrack subtitleTrack = lisSubtitleTracks.get(mCurrrentSub);
                                            playerView.getPlayerController().setSubtitleTrack(subtitleTrack);
                                        }
                                        playMovie();
                                    }
                                }).animate();
                    }
                }
            });
            llSub.addView(mLayoutItem);

            // After the last subtitle, a narrower Off entry is added. Its id equals the track
            // count, so with three subtitle tracks Off has id 3.
            if (i == lisSubtitleTracks.size() - 1) {
                final LinearLayout mLayoutItem1 = new LinearLayout(mActivity);
                mLayoutItem1.setGravity(Gravity.CENTER);
                mLayoutItem1.setBackground(mActivity.getResources().getDrawable(R.drawable.button_main_bg_trans));
                mLayoutItem1.setClickable(true);
                mLayoutItem1.setFocusable(true);
                mLayoutItem1.setFocusableInTouchMode(true);
                mLayoutItem1.setOrientation(LinearLayout.HORIZONTAL);
                w_layoutitem = (int) (m_layout * 20.1 / 100.0);
                mLayoutItem1.setLayoutParams(new LinearLayout.LayoutParams(w_layoutitem, LinearLayout.LayoutParams.MATCH_PARENT));
                ImageView mIcon1 = new ImageView(this);
                mIcon1.setImageResource(R.drawable.ic_check_white_24dp);
                LinearLayout.LayoutParams layoutParamsIcon1 = new LinearLayout.LayoutParams((int) (w_layoutitem * 11.4 / 100.0), h);
                layoutParamsIcon1.leftMargin = (int) (w_layoutitem * 8.6 / 100.0);
                mIcon1.setLayoutParams(layoutParamsIcon1);
                // Off shows its check only when mCurrrentSub equals the track count, which is the
                // value its own click stores.
                if (mCurrrentSub == lisSubtitleTracks.size()) {
                    mIcon1.setVisibility(View.VISIBLE);
                } else {
                    mIcon1.setVisibility(View.GONE);
                }
                TextView tvText1 = new TextView(this);
                leftMargin = (int) (w_layoutitem * 7.9 / 100.0);
                LinearLayout.LayoutParams layoutParamsTV1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsTV1.leftMargin = leftMargin;
                tvText1.setLayoutParams(layoutParamsTV1);
                tvText1.setText(getString(R.string.str_off));
                mLayoutItem1.setId(i + 1);
                mLayoutItem1.addView(mIcon1);
                mLayoutItem1.addView(tvText1);
                mLayoutItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isProgess == false) {
                            isProgess = true;
                            new FadeOutAnimation(flMain)
                                    .setListener(new AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                            rlBottom.setLayoutParams(params);
                                            isProgess = false;
                                            STATE = -1;
                                            // Choosing Off stores the track count and clears the
                                            // subtitle track on the controller.
                                            mCurrrentSub = lisSubtitleTracks.size();
                                            playerView.getPlayerController().setSubtitleTrack(null);
                                            playMovie();
                                        }
                                    }).animate();
                        }
                    }
                });
                llSub.addView(mLayoutItem1);
            }
        }
        // add Audio
        for (int i = 0; i < listAudio.size(); i++) {
            final AudioTrack audioTrack = listAudio.get(i);

            final LinearLayout mLayoutItem = new LinearLayout(mActivity);
            mLayoutItem.setGravity(Gravity.CENTER);
            mLayoutItem.setBackground(mActivity.getResources().getDrawable(R.drawable.button_main_bg_trans));
            mLayoutItem.setClickable(true);
            mLayoutItem.setFocusable(true);
            mLayoutItem.setFocusableInTouchMode(true);
            mLayoutItem.setOrientation(LinearLayout.HORIZONTAL);
            // Audio items use the same proportions as subtitle items, measured directly from the
            // panel width.
            int w_layoutitem = (int) (w_layout * 29.2 / 100.0);
            mLayoutItem.setLayoutParams(new LinearLayout.LayoutParams(w_layoutitem, LinearLayout.LayoutParams.MATCH_PARENT));
            ImageView mIcon = new ImageView(this);
            mIcon.setImageResource(R.drawable.ic_check_white_24dp);
            int h = (int) (W_layout_item * 14.4 / 100.0);
            h = (int) (h * 44.4 / 100.0);
            LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams((int) (w_layoutitem * 11.4 / 100.0), h);
            layoutParamsIcon.leftMargin = (int) (w_layoutitem * 8.6 / 100.0);
            mIcon.setLayoutParams(layoutParamsIcon);

            if (audioTracks.indexOf(audioTrack) == mCurrentAdio) {
                mIcon.setVisibility(View.VISIBLE);
            } else {
                mIcon.setVisibility(View.INVISIBLE);
            }
            TextView tvText = new TextView(this);
            int leftMargin = (int) (w_layoutitem * 7.9 / 100.0);
            LinearLayout.LayoutParams layoutParamsTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTV.leftMargin = leftMargin;
            tvText.setLayoutParams(layoutParamsTV);
            tvText.setText(audioTrack.getLabel());
            mLayoutItem.addView(mIcon);
            mLayoutItem.addView(tvText);
            mLayoutItem.setId(i);
            mLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (isProgess == false) {
                        isProgess = true;
                        new FadeOutAnimation(flMain)
                                .setListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        isProgess = true;
                                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                        rlBottom.setLayoutParams(params);
                                        isProgess = false;
                                        STATE = -1;
                                        // The view id is the index into the deduplicated
                                        // listAudio. Its index in the full track list is then
                                        // passed to open for later titles.
                                        mCurrentAdio = audioTracks.indexOf(listAudio.get(v.getId()));

                                        try {
                                            playerView.getPlayerController().setAudioTrack(audioTracks.get(mCurrentAdio));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        playMovie();
                                    }
                                }).animate();
                    }
                }
            });
            llAudio.addView(mLayoutItem);
        }
        // Once the panel is in flMain, the bars hide, playback pauses and the panel fades in with
        // STATE 1.
        flMain.removeAllViews();
        flMain.addView(layoutPlayList);
        if (isProgess == false) {
            isProgess = true;
            hideMainControl(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    playerView.getPlayerController().pause();
                    new FadeInAnimation(flMain)
                            .setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    isProgess = false;
                                    STATE = 1;
                                }
                            }).animate();
                }
            });
        }
    }

    /**
     * Posts the watched position and duration, in whole seconds, for the episode id or the movie
     * id. It is skipped when logged out, for trailers, or when either value is not positive. A
     * positive pos overrides the current position, so for example 48000000 sends 48. Failures are
     * only tracked.
     */
    private void upDateprogress(long pos) {
        if (sfUtils == null)
            return;
        if (!sfUtils.isLogin())
            return;
        if (playerView == null) {
            return;
        }
        if (isTrailer)
            return;
        int positionMovie = (int) (playerView.getPlayerController().getPosition() / 1000000);
        if (pos > 0)
            positionMovie = (int) (pos / 1000000);
        int durationMovie = (int) (playerView.getPlayerController().getDuration() / 1000000);

        if (positionMovie <= 0 || durationMovie <= 0)
            return;
        if (mMovieRespose == null)
            return;
        String endpoint = mMovieRespose.getEpisodeInfo() != null
                && mMovieRespose.getEpisodeInfo().getEpisode() != null
                && mMovieRespose.getEpisodeInfo().getEpisode().getId() != null
                ? mMovieRespose.getEpisodeInfo().getEpisode().getId() : mMovieRespose.getId();
        final Call<String> movieResposeCall = ServiceUtils.createUBSService(this).addProgressMovie(endpoint, positionMovie, durationMovie);
        movieResposeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }

    /**
     * Schedules upDateprogress(0) on a new pool: first after 5 seconds, then every 300 seconds.
     * The upload then runs on a pool thread, not the main thread.
     */
    public void startUpdateProggressTimer() {
        try {
            pool = new ScheduledThreadPoolExecutor(THREAD_POOL_SIZE);
            pool.scheduleAtFixedRate(() -> {
                upDateprogress(0);
            }, START_DELAY, TIME_PERIOD, TIME_UNIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops all scheduled uploads. It is called in onPause and onDestroy, so no upload runs while
     * the screen is paused.
     */
    private void stopUpdateProggess() {
        try {
            pool.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the periodic upload and the idle countdown before resuming
        // playback.
        startUpdateProggressTimer();
        startCountDown();
        if (playerView != null && playerView.getPlayerController() != null) {
            playerView.getPlayerController().play();
        }
    }

    @Override
    protected void onPause() {
        // Progress is saved on pause unless a fatal error already closed the player.
        if (!isError) {
            upDateprogress(0);
        }
        super.onPause();
        if (playerView != null && playerView.getPlayerController() != null) {
            playerView.getPlayerController().pause();
        }
        stopUpdateProggess();
        // The idle dialog's countdown and the idle timer stop while paused. onResume starts the
        // idle timer again.
        if (mCheckUserPlayDialog != null) {
            mCheckUserPlayDialog.exitCountDown();
        }
        if (mCountDownTimerExitPlayer != null) {
            mCountDownTimerExitPlayer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stopping releases the player and finishes the screen, so leaving the app ends this
            // playback instead of keeping it alive.
            if (playerView != null && playerView.getLifecycleDelegate() != null)
                playerView.getLifecycleDelegate().releasePlayer(false);
        } catch (Exception ex) {

        }
        finish();
    }

    /**
     * Downloads the thumbnail zip to a file named by id in the data folder, unpacks it into a
     * per-id folder and deletes the zip. Only completion sets the paths and isThumbDownload;
     * failure leaves thumbnails off.
     */
    private void downloadfile(String url, String id) {
        File file = new File(path);
        if (file.exists()) file.delete();
        String container = FileUtils.getDataDir(mActivity).getAbsolutePath();
        final String unzipPath = FileUtils.getDataDir(mActivity, id).getAbsolutePath();
        FileDownloadService.DownloadRequest downloadRequest = new FileDownloadService.DownloadRequest(url, new File(container, id).getAbsolutePath());
        downloadRequest.setRequiresUnzip(true);
        downloadRequest.setDeleteZipAfterExtract(true);
        downloadRequest.setUnzipAtFilePath(unzipPath);
        FileDownloadService.FileDownloader.getInstance(downloadRequest, new FileDownloadService.OnDownloadStatusListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onDownloadCompleted() {
                mSnapshotPath = "file:///" + unzipPath + "/";
                mSnapshotPath1 = unzipPath + "/";
                isThumbDownload = true;
            }

            @Override
            public void onDownloadFailed() {
            }
        }).download(mActivity);
    }

    /**
     * Scans the markers for the current position. Within 2 of the end, a next-movie marker
     * switches titles through getDetailsFreeMovie. At an ask-to-next marker's exact start, the
     * prompt is shown once the prefetched next-title info has arrived.
     */
    private void nextMovie(long progress, long duration) {
        try {
            if (mPlayList.getMarker() != null && !mPlayList.getMarker().isEmpty()) {
                String movieId;
                for (Marker marker : mPlayList.getMarker()) {
                    if (progress >= duration - 2 && marker.isNextMovie()) {
                        movieId = marker.getNextMovieId();
                        mIsMaker = false;
                        getDetailsFreeMovie(movieId, false);
                        break;
                    } else if (marker.getStart() == progress) {
                        if (marker.isAskToNextMovie() && STATE != 3) {
                            if (mNextEpisodeInfo != null && mNextEpisodeInfo.getEpisodeInfo() != null) {
                                movieId = marker.getNextMovieId();
                                String message;
                                // The name preference chooses between the entity's title and its
                                // known-as name, followed by the episode order. The line break is
                                // HTML because the text goes through Html.fromHtml.
                                if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
                                    message = getString(R.string.next_movie) + "<br>"
                                            + mNextEpisodeInfo.getEpisodeInfo().getEntity().getTitle() + "-"
                                            + getString(R.string.str_episode) + " " + mNextEpisodeInfo.getEpisodeInfo().getEpisode().getOrder();
                                } else {
                                    message = getString(R.string.next_movie) + "<br> "
                                            + mNextEpisodeInfo.getEpisodeInfo().getEntity().getKnownAs() + "-"
                                            + getString(R.string.str_episode) + mNextEpisodeInfo.getEpisodeInfo().getEpisode().getOrder();
                                }
                                String bgImage = mNextEpisodeInfo.getEpisodeInfo().getEpisode().getPoster_horizontal();
                                // The prompt lasts (end − start + 1) seconds, in milliseconds. For
                                // example, start 1300 and end 1309 give 10000 ms.
                                showAksLayout((marker.getEnd() - marker.getStart() + 1) * 1000, message, bgImage, movieId);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    private MovieRespose mNextEpisodeInfo;

    /**
     * Prefetches the next title's details for the prompt. A failure or non-success response leaves
     * the previous mNextEpisodeInfo in place.
     */
    private void getNextEpisodeInfo(final String id) {
        final Call<MovieRespose> movieResposeCall = ServiceUtils.createCmService(this).getMovieById(id);
        movieResposeCall.enqueue(new Callback<MovieRespose>() {
            @Override
            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                if (response.isSuccessful()) {
                    mNextEpisodeInfo = response.body();
                }
            }

            @Override
            public void onFailure(Call<MovieRespose> call, Throwable t) {

            }
        });
    }

    private void showAksLayout(final int i, String message, String bgImage, final String id) {
        // STATE 3 makes onKeyDown swallow back and play keys, so only the cancel button or the
        // countdown ends the prompt.
        STATE = 3;
        // Cancel stops the countdown and fades the prompt out, then restores the bottom bar and
        // STATE -1.
        btnCancelNextmovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                new FadeOutAnimation(rlNextmovie)
                        .setListener(new AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isProgess = false;
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                                rlBottom.setLayoutParams(params);
                                STATE = -1;
                            }
                        }).animate();
            }
        });
        new FadeInAnimation(rlNextmovie)
                .setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The countdown starts only after the fade-in, showing the remaining whole
                        // seconds. When it finishes, it loads the next title with isAutoNext true,
                        // so intDataFirst can jump to that title's auto-next marker.
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        countDownTimer = new CountDownTimer(i, 1000) {

                            public void onTick(long millisUntilFinished) {
                                int i = (int) (millisUntilFinished / 1000);
                                tvTime.setText("( " + i + " s )");
                            }

                            public void onFinish() {
                                tvTime.setText("( 0 s )");
                                STATE = -1;
                                new FadeOutAnimation(rlNextmovie).animate();
                                playMovieByID(id, true);
                            }

                        };
                        countDownTimer.start();
                    }
                }).animate();
        tvTitleNextmovie.setText(Html.fromHtml(message));
        Glide.with(mActivity).load(bgImage).apply((new RequestOptions().centerCrop().error(R.drawable.ic_empty))
                .placeholder(R.drawable.ic_empty)).into(ivBgNextmovie);
    }

    /**
     * Releases the current player, shows the spinner and loads the title through a MovieManager
     * with 4K off. On success it replaces the response and playlist and runs intDataFirst; on
     * error it leaves the screen.
     */
    private void playMovieByID(String id, boolean isAutoNext) {
        this.isAutoNext = isAutoNext;
        if (pbLoadding.getVisibility() == View.GONE) {
            pbLoadding.setVisibility(View.VISIBLE);
        }
        try {
            playerView.getPlayerController().pause();
            playerView.getPlayerController().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i(TAG, "playMovieByID: " + id);
        final MovieManager movieManager = new MovieManager(mActivity, 1, true);
        movieManager.setOff4K(true);
        movieManager.setCallback(new MovieManager.MovieCallback() {
            @Override
            public void OnSuccess() {

            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onError() {
                onBackPressed();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onPlay(MovieRespose resposeDetail, PlaylistResponse playlistResponse) {
                mMovieRespose = resposeDetail;
                mPlayList = playlistResponse;
                intDataFirst();
            }
        });
        movieManager.play(id);
    }

    /**
     * Same flow as playMovieByID(id, isAutoNext), but the caller chooses whether 4K is off. The
     * UHD retry passes true.
     */
    private void playMovieByID(String id, boolean isAutoNext, boolean off4k) {
        this.isAutoNext = isAutoNext;
        if (pbLoadding.getVisibility() == View.GONE) {
            pbLoadding.setVisibility(View.VISIBLE);
        }
        try {
            playerView.getPlayerController().pause();
            playerView.getPlayerController().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final MovieManager movieManager = new MovieManager(mActivity, 1, true);
        movieManager.setOff4K(off4k);
        movieManager.setCallback(new MovieManager.MovieCallback() {
            @Override
            public void OnSuccess() {

            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onError() {
                onBackPressed();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onPlay(MovieRespose resposeDetail, PlaylistResponse playlistResponse) {
                mMovieRespose = resposeDetail;
                mPlayList = playlistResponse;
                intDataFirst();
            }
        });
        movieManager.play(id);
    }

    /**
     * Loads a free title without the 4K switch and clears isResume, so the new title starts at 0
     * or at its marker. Both error and cancel leave the screen.
     */
    private void playMovieFreeByID(String id, boolean isAutoNext) {
        this.isAutoNext = isAutoNext;
        if (pbLoadding.getVisibility() == View.GONE) {
            pbLoadding.setVisibility(View.VISIBLE);
        }
        try {
            playerView.getPlayerController().pause();
            playerView.getPlayerController().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final MovieManager movieManager = new MovieManager(mActivity, 1, true);
        movieManager.setCallback(new MovieManager.MovieCallback() {
            @Override
            public void OnSuccess() {

            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onError() {
                onBackPressed();
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public void onPlay(MovieRespose resposeDetail, PlaylistResponse playlistResponse) {
                mMovieRespose = resposeDetail;
                mPlayList = playlistResponse;
                isResume = false;
                intDataFirst();
            }
        });
        movieManager.playFreeFilm(id);
    }

    /**
     * Loads seven thumbnails centred on the given index into the strip. For example, 125 loads
     * 122.jpg to 128.jpg, with 125.jpg in the middle slot. Each load is separate, so one failure
     * does not block the others.
     */
    private void showSnapShot(int time) {
        if (isThumbDownload) {
            int t1 = time - 3;
            int t2 = time - 2;
            int t3 = time - 1;
            int t4 = time;
            int t5 = time + 1;
            int t6 = time + 2;
            int t7 = time + 3;
            try {
                String src = mSnapshotPath1 + t4 + ".jpg";
                Glide.with(this).load(src).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.color.black)).into(ivSnap4);
            } catch (Exception ex) {

            }
            try {
                String src1 = mSnapshotPath1 + t1 + ".jpg";
                Glide.with(this).load(src1).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.color.black)).into(ivSnap1);
            } catch (Exception ex) {

            }
            try {
                String src2 = mSnapshotPath1 + t2 + ".jpg";
                Glide.with(this).load(src2).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.color.black)).into(ivSnap2);
            } catch (Exception ex) {

            }
            try {
                String src3 = mSnapshotPath1 + t3 + ".jpg";
                Glide.with(this).load(src3).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.color.black)).into(ivSnap3);
            } catch (Exception ex) {

            }
            try {
                String src5 = mSnapshotPath1 + t5 + ".jpg";
                Glide.with(this).load(src5).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.color.black)).into(ivSnap5);
            } catch (Exception ex) {

            }
            try {
                String src6 = mSnapshotPath1 + t6 + ".jpg";
                Glide.with(this).load(src6).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.color.black)).into(ivSnap6);
            } catch (Exception ex) {

            }
            try {
                String src7 = mSnapshotPath1 + t7 + ".jpg";
                Glide.with(this).load(src7).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.color.black)).into(ivSnap7);
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Asks the server whether the play session is still valid. A rejection shows an error dialog
     * with the server's message, or a generic one, and closing it ends the screen. A network
     * failure shows a generic message.
     */
    private void sessionError() {
        try {
            mMovieManager.checkSessionPlay(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    try {
                        if (!response.isSuccessful()) {
                            String stringApi = "";
                            try {
                                Gson gson = new Gson();
                                ResponseError responseError = gson.fromJson(response.errorBody().string(), ResponseError.class);
                                stringApi = responseError.getMessage();
                            } catch (Exception ex) {

                            }
                            if (stringApi == null || stringApi.isEmpty())
                                stringApi = mActivity.getString(R.string.str_unknow_message);
                            if (!Utilities.isFinish(MoviePlayerActivity.this)) {
                                mLoaddingDialog = DialogUtils.dialogErrorMessage(mActivity, new MessageCallBack() {
                                    @Override
                                    public void OnSubmit() {
                                        MoviePlayerActivity.this.finish();
                                    }
                                }, getString(R.string.common_error), stringApi, getString(R.string.str_close));
                                mLoaddingDialog.show();
                            }

                            UIApplication.getAppTracker().trackResponseError(response, call);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    MessageUtils.showMessageUnknow(t, MoviePlayerActivity.this);
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void networkAvailable() {
        // Playback resumes only if the offline dialog is still showing, which means the outage
        // arrived while this screen was open.
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
            playerView.getPlayerController().play();
        }
    }

    @Override
    public void networkUnavailable() {
        // Pauses and shows a single reusable offline dialog. Its cancel action closes the player,
        // and its submit action only dismisses it.
        try {
            if (playerView != null)
                playerView.getPlayerController().pause();
        } catch (Exception ex) {
            Logger.e("Get Player Controller fail!", ex);
        }
        if (mNetworkDialog == null) {
            mNetworkDialog = DialogUtils.dialogConfirmSmall(mActivity, new ConfirmCallBack() {
                        @Override
                        public void OnSubmit() {
                            if (mNetworkDialog != null)
                                mNetworkDialog.dismiss();
                        }

                        @Override
                        public void OnCancel() {
                            finish();
                        }
                    }, getString(R.string.network_error), getString(R.string.str_networ_des),
                    getString(R.string.str_cancel), getString(R.string.str_retry));
        }
        if (mNetworkDialog != null && !mNetworkDialog.isShowing()) {
            mNetworkDialog.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event restarts the idle countdown, so the still-watching dialog appears only
        // after a full idle period with no input.
        startCountDown();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Replaces any open still-watching dialog with a non-cancellable one. Confirming restarts the
     * idle countdown; exiting leaves the player.
     */
    private void initCountdownTimePlay() {
        if (mCheckUserPlayDialog != null && mCheckUserPlayDialog.isShowing()) {
            mCheckUserPlayDialog.dismiss();
        }
        mCheckUserPlayDialog = new CheckUserPlayDialog(this, new CheckUserPlayDialog.CallBack() {
            @Override
            public void isOnline() {
                mCheckUserPlayDialog.dismiss();
                startCountDown();
            }

            @Override
            public void ExitPlayer() {
                mCheckUserPlayDialog.dismiss();
                onBackPressed();
            }
        }, R.style.MyDialog);
        mCheckUserPlayDialog.setCancelable(false);
        try {
            if (!isFinishing()) {
                mCheckUserPlayDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restarts the idle timer from the playlist's idle time in seconds; for example, 3600 becomes
     * 3600000 ms. It never runs for trailers or when the idle time is 0, and when it expires the
     * still-watching dialog opens.
     */
    private void startCountDown() {
        if (isTrailer) {
            return;
        }
        if (mPlayList != null && mPlayList.getIdleTime() > 0) {
            int timeCountDown = mPlayList.getIdleTime() * 1000;

            if (mCountDownTimerExitPlayer != null) {
                mCountDownTimerExitPlayer.cancel();
                mCountDownTimerExitPlayer = null;
            }
            mCountDownTimerExitPlayer = new CountDownTimer(timeCountDown, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    initCountdownTimePlay();
                }
            };
            mCountDownTimerExitPlayer.start();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Checks the error's cause for an HTTP "code 403" message. When found, it starts the session
     * check, and every error is reported to the app tracker.
     */
    private void handleError(BranovexPlayerException e) {
        if (playerView != null && playerView.getPlayerController() != null) {
            if (e != null) {
                if (e.getCause() != null && e.getCause().getMessage() != null) {
                    if (e.getCause().getMessage().contains("code 403")) {
                        try {
                            sessionError();
                        } catch (Exception ex) {

                        }
                    }
                }
            }
            try {
                UIApplication.getAppTracker().trackException(e);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Deletes the current thumbnails, then fetches the next title's details. A free episode plays
     * directly; others need a login, pausing playback first and leaving the screen if login is
     * cancelled. A failed request shows a message and leaves.
     */
    final void getDetailsFreeMovie(final String id, final Boolean isAutoNext) {
        if (mSnapshotPath1 != null && !mSnapshotPath1.trim().isEmpty())
            FileUtils.deleteFile(new File(mSnapshotPath1));
        mMovieResposeCall = ServiceUtils.createCmService(mActivity).getMovieById(id);
        mMovieResposeCall.enqueue(new Callback<MovieRespose>() {
            @Override
            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                if (response.isSuccessful()) {
                    MovieRespose resposeDetail = response.body();
                    if (resposeDetail.getEpisodeInfo() != null && resposeDetail.getEpisodeInfo().getEpisode() != null && resposeDetail.getEpisodeInfo().getEpisode().getFreeToView() == 1) {
                        playMovieFreeByID(id, isAutoNext);
                    } else {
                        if (sfUtils.isLogin()) {
                            playMovieByID(id, isAutoNext);
                        } else {
                            pauseMovie();
                            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                                @Override
                                public void OnSuccess() {
                                    playMovieByID(id, isAutoNext);
                                }

                                @Override
                                public void OnCancel() {
                                    onBackPressed();
                                }
                            }, mActivity, true);
                            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                        }
                    }
                } else {
                    String stringApi = MessageUtils.getStringApi(response.errorBody(), mActivity);
                    Toast.makeText(mActivity, stringApi, Toast.LENGTH_SHORT).show();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    onBackPressed();
                }

            }

            @Override
            public void onFailure(Call<MovieRespose> call, Throwable t) {

                UIApplication.getAppTracker().trackException(t, call);
                onBackPressed();
            }
        });
    }

    /**
     * Returns the English title label, then the movie title, then "empty_title". If reading them
     * throws, the exception's message is returned instead.
     */
    public String getTitleMovie() {
        String title = "";
        try {
            if (tvTitleEn != null) {
                title = tvTitleEn.getText().toString();
            }
            if (title.trim().isEmpty() && mMovieRespose != null) {
                title = mMovieRespose.getTitle();
            }
            if (title == null || title.trim().isEmpty()) {
                title = "empty_title";
            }
        } catch (Exception ec) {
            title = ec.getMessage();
        }
        return title;
    }

    /**
     * Fluent wrapper that builds the extras Bundle handed to PlayerController.open. Each typed
     * overload writes its value with the matching Bundle setter and returns the same builder.
     */
    static class BundleBuilder {
        private final Bundle bundle = new Bundle();

        BundleBuilder put(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        BundleBuilder put(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        BundleBuilder put(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        BundleBuilder put(String key, Parcelable value) {
            bundle.putParcelable(key, value);
            return this;
        }

        Bundle get() {
            return bundle;
        }

    }
}
