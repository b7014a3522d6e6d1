/*
 * Splash screen that gates app start. On a device its heuristics flag as an emulator it only shows
 * a dialog whose button exits. Otherwise, on each resume, it checks geographic access, then the
 * app version, then waits two seconds, fades out the first-screen image and runs a five-second
 * progress animation whose end opens HomeActivity. A failed geo check or version request shows a
 * one-button dialog that finishes the activity. A forced update offers only the store or exit,
 * while an optional update lets the user continue. Pending calls, delayed posts and the animator
 * are kept in fields so onDestroy can cancel them.
 */
package movies.fimplus.vn.andtv;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import movies.fimplus.vn.andtv.activity.HomeActivity;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.animation.Animation;
import movies.fimplus.vn.andtv.animation.FadeOutAnimation;
import movies.fimplus.vn.andtv.animation.AnimationListener;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.fragment.UpdateAppFragment;
import movies.fimplus.vn.andtv.model.CheckVersion;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends Activity {

    protected ImageView imageView;

    protected TextView tvDescription;

    protected ProgressBar progressBar3;

    protected ImageView ivFirstScreen;

    /**
     * Built in onCreate but started only from startMainActivity after the fade. When it ends it
     * closes the splash and opens HomeActivity.
     */
    private ObjectAnimator animation;

    private SFUtils sfUtils;

    private Call<String> checkGeoCall;

    /**
     * Shared by every error dialog, and each new dialog replaces the reference. The dismiss
     * lambdas read this field when clicked, so they dismiss whichever dialog is current.
     */
    private Dialog mDialog;

    private Call<CheckVersion> checkVersionCall;

    private UpdateAppFragment mUpdateAppFragment;

    /**
     * Created while the activity is constructed, so its posts run on the main looper.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_welcome);
        UIApplication.getAppTracker().setScreen("splash");
        // The emulator branch skips view binding, preferences and the animator, so those fields
        // stay null. onResume also skips the network chain in this case.
        if (isEmulator()) {
            mDialog = DialogUtils.dialogMessage(this, () -> {
                mDialog.dismiss();
                finish();
            }, getString(R.string.message), getString(R.string.str_device_not_support), getString(R.string.str_exit));
            mDialog.show();
        } else {
            sfUtils = new SFUtils(this);
            initView();

            // Max and duration are both 5000, so progress averages one unit per millisecond. The
            // decelerate interpolator fills the bar quickly and then slows.
            progressBar3.setMax(5000);
            animation = ObjectAnimator.ofInt(progressBar3, "progress", 0, 5000);
            animation.setDuration(5000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // finish only schedules closing, so starting HomeActivity right after it still
                    // takes effect.
                    finish();
                    startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Resets the value stored under KEY_RATING_MOVIE to an empty string on every creation.
            if (sfUtils != null) {
                sfUtils.putString(SFUtils.KEY_RATING_MOVIE, "");
            }
        }

    }


    private void initView() {
        imageView = (ImageView) findViewById(R.id.imageView);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
        ivFirstScreen = (ImageView) findViewById(R.id.iv_first_screen);
    }

    /**
     * Saves nothing, not even default view state, because super is not called.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * The geo request runs asynchronously, and only a successful response continues to the version
     * check. Any other outcome ends at an exit dialog.
     */
    private void checkGEO() {
        checkGeoCall = ServiceUtils.createCasService(this).checkNewGEOAccess();
        checkGeoCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    checkVersion();
                } else {
                    String msg;
                    try {
                        // Parsing the error body can throw, in which case a generic unknown-error
                        // message is used.
                        msg = MessageUtils.getString(response.errorBody(), WelcomeActivity.this);
                    } catch (Exception ex) {
                        Logger.e(ex, "Check GEO access fail!");
                        msg = getString(R.string.str_unknow_message);
                    }
                    if (!Utilities.isFinish(WelcomeActivity.this)) {
                        mDialog = DialogUtils.dialogMessage(WelcomeActivity.this, () -> {
                            mDialog.dismiss();
                            finish();
                        }, getString(R.string.settings_message), msg, getString(R.string.str_exit));
                        // Showing a dialog on a finishing activity can fail with a window token
                        // error, hence the isFinishing guard.
                        if (mDialog != null && !mDialog.isShowing() && !isFinishing()) {
                            mDialog.show();
                        }
                    }
                    // Errors are tracked even when no dialog is shown.
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!Utilities.isFinish(WelcomeActivity.this)) {
                    mDialog = DialogUtils.dialogMessage(WelcomeActivity.this, () -> {
                        mDialog.dismiss();
                        finish();
                    }, getString(R.string.str_error_message), MessageUtils.getUnknowMessage(t, WelcomeActivity.this), getString(R.string.str_exit));
                    if (mDialog != null && !mDialog.isShowing() && !isFinishing()) {
                        mDialog.show();
                    }
                }
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isEmulator()) {
            checkGEO();
        }
    }

    /**
     * Chooses among three outcomes: a forced update blocks, an outdated version asks, and an
     * up-to-date version proceeds to startMainActivity.
     */
    private void checkVersion() {
        checkVersionCall = ServiceUtils.createCasService(this).checkVesion();
        checkVersionCall.enqueue(new Callback<CheckVersion>() {
            @Override
            public void onResponse(Call<CheckVersion> call, Response<CheckVersion> response) {
                if (response.isSuccessful()) {
                    CheckVersion result = response.body();
                    // For a forced update, cancel finishes the activity and submit opens the
                    // store, so the user can never reach HomeActivity from here.
                    if (result.isForcedUpdate()) {
                        mUpdateAppFragment = UpdateAppFragment.newInstance(new UpdateAppFragment.CallBack() {
                            @Override
                            public void OnCancel() {
                                if (mUpdateAppFragment != null) {
                                    mUpdateAppFragment.dismiss();
                                }
                                finish();
                            }

                            @Override
                            public void OnSubmit() {
                                if (mUpdateAppFragment != null) {
                                    mUpdateAppFragment.dismiss();
                                }
                                openAppStore(result.getAppStore());
                            }
                        }, getString(R.string.str_update_des), true);
                        // Uses the framework fragment manager with an empty tag.
                        mUpdateAppFragment.show(getFragmentManager(), "");
                    } else {
                        // For an optional update, cancel continues to the splash animation just as
                        // an up-to-date result does.
                        if (!result.isIsUpToDate()) {
                            mUpdateAppFragment = UpdateAppFragment.newInstance(new UpdateAppFragment.CallBack() {
                                @Override
                                public void OnCancel() {
                                    if (mUpdateAppFragment != null) {
                                        mUpdateAppFragment.dismiss();
                                    }
                                    startMainActivity();
                                }

                                @Override
                                public void OnSubmit() {
                                    if (mUpdateAppFragment != null) {
                                        mUpdateAppFragment.dismiss();
                                    }
                                    openAppStore(result.getAppStore());
                                }
                            }, getString(R.string.str_update_des1), false);
                            mUpdateAppFragment.show(getFragmentManager(), "");
                        } else {
                            startMainActivity();
                        }
                    }
                } else {
                    // A non-successful version response does not block start-up; the app proceeds
                    // and only tracks the error.
                    startMainActivity();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<CheckVersion> call, Throwable t) {
                // A network failure here blocks start-up, and the dialog's button exits. Unlike
                // checkGEO, this dialog is created without the Utilities.isFinish check.
                mDialog = DialogUtils.dialogMessage(WelcomeActivity.this, new MessageCallBack() {
                    @Override
                    public void OnSubmit() {
                        mDialog.dismiss();
                        finish();
                    }
                }, getString(R.string.str_error_message), MessageUtils.getUnknowMessage(t, WelcomeActivity.this), getString(R.string.str_exit));
                UIApplication.getAppTracker().trackException(t, call);
                if (mDialog != null && !isFinishing()) {
                    mDialog.show();
                }
            }
        });
    }

    /**
     * Timing is a 2000 ms delay, then the fade, then the 5000 ms progress animation, then
     * HomeActivity. The try covers only postDelayed, not the lambda that runs later.
     */
    private void startMainActivity() {
        try {
            mHandler.postDelayed(() -> new FadeOutAnimation(ivFirstScreen).setListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Avoids starting the animator once the activity is closing, since its end
                    // would launch HomeActivity.
                    if (!isFinishing()) {
                        // Qualified with WelcomeActivity.this because the listener parameter is
                        // also named animation.
                        WelcomeActivity.this.animation.start();
                    }
                }
            }).animate(), 2000);
        } catch (Exception exd) {
            exd.printStackTrace();
        }
    }

    /**
     * Does nothing when appStore is null. If no app can handle the VIEW intent, the exception
     * leads to an exit dialog instead of finishing.
     */
    private void openAppStore(String appStore) {
        if (appStore != null) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(appStore)));
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
                mDialog = DialogUtils.dialogMessage(WelcomeActivity.this, () -> {
                    mDialog.dismiss();
                    finish();
                }, getString(R.string.str_error_message), MessageUtils.getUnknowMessage(ex, WelcomeActivity.this), getString(R.string.str_exit));
                if (mDialog != null && !isFinishing()) {
                    mDialog.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isExecuted becomes true once the call is enqueued, so only a request that was started
        // gets cancelled.
        if (checkGeoCall != null && checkGeoCall.isExecuted()) {
            checkGeoCall.cancel();
            checkGeoCall = null;
        }

        if (checkVersionCall != null && checkVersionCall.isExecuted()) {
            checkVersionCall.cancel();
        }

        // Drops the pending delayed fade so it cannot run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (animation != null) {
            // Listeners are removed before cancel because cancelling a running animator also calls
            // onAnimationEnd, which would otherwise open HomeActivity.
            animation.removeAllListeners();
            animation.cancel();
        }
    }

    /**
     * Heuristic on Build fields: for example, a FINGERPRINT starting with "generic" or a MODEL
     * containing "Emulator" returns true. Any exception leaves the result false.
     */
    public static boolean isEmulator() {
        boolean result = false;
        try {
            result = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT);
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit and channel up/down keys are consumed, so they have no effect on this screen. All
        // other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
