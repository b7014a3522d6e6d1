/*
 * Runs a voice search screen that acts as its own search result provider. Without the RECORD_AUDIO
 * permission it hands recognition to an external speech recognizer activity, and the result comes
 * back through onActivityResult. Submitting a query disables the speech orb, waits about one
 * second, passes the text to the static listener and closes the hosting activity. The listener is
 * static and shared by every instance, so it must be set before a query is submitted for the text
 * to reach anyone.
 */
package movies.fimplus.vn.andtv.fragment.VoiceSearch;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.RecognizerIntent;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;
import android.util.Log;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.activity.VoiceSearchActivity;

public class VoiceSearchFragment extends SearchSupportCustomFragment
        implements SearchSupportCustomFragment.SearchResultProvider {

    /**
     * Uses the activity's simple name, so this fragment's log lines carry the same tag as the
     * hosting activity.
     */
    private static final String TAG = VoiceSearchActivity.class.getSimpleName();
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    private static final boolean DEBUG = false;

    /**
     * Matched in onActivityResult to pick out the recognizer's reply from other results this
     * fragment receives.
     */
    private static final int REQUEST_SPEECH = 0x00000010;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Holds callbacks posted to the thread that created the fragment, and onPause clears all of
     * them.
     */
    private final Handler mHandler = new Handler();
    /**
     * Static, so every instance shares one listener, and it stays referenced until it is replaced.
     */
    public static VoiceSearchListener voiceSearchListener;

    public interface VoiceSearchListener {
        void getTextSearch(String text);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        // With the permission granted no callback is set, and the fragment uses its internal
        // recognizer instead.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // SpeechRecognitionCallback is not required and if not provided recognition will be
            // handled using internal speech recognizer, in which case you must have RECORD_AUDIO
            // permission
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        // If no activity handles the recognizer intent, the error is only logged
                        // and no search starts.
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        // A null token removes every pending callback and message, not just one kind.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Hands the recognizer's result intent to setSearchQuery with the flag set
                        // to true.
                        setSearchQuery(data, true);
                        break;
                    // A no-match result takes the same path as a cancellation.
                    case RecognizerIntent.RESULT_NO_MATCH:
                        // fall through
                    default:
                        if (DEBUG) Log.d(TAG, "Recognizer canceled");
                        if (FINISH_ON_RECOGNIZER_CANCELED) {
                            if (!hasResults()) {
                                // Moving focus back to the speech orb lets the user start another
                                // attempt straight away.
                                getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                            }
                        }
                        break;
                }
        }
    }

    private boolean hasPermission(final String permission) {
        final ContextWrapper wrapper = getActivity();
        return wrapper.getPackageManager().checkPermission(permission, wrapper.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static void setVoiceSearchListener(VoiceSearchListener listener) {
        VoiceSearchFragment.voiceSearchListener = listener;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning true marks typed changes as handled, so typing alone starts no search.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {

        // Disabling the orb keeps a second recognition from starting during the one-second delay.
        if (mSearchBar != null)
            mSearchBar.disableSpeechOrbView();
        // With a 1000 ms total and a 1000 ms interval, onFinish runs about one second after start.
        CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (voiceSearchListener != null)
                    voiceSearchListener.getTextSearch(query);
                // getActivity() is null once the fragment is detached, so the check keeps the
                // delayed finish from failing.
                if (getActivity() != null)
                    getActivity().finish();
            }
        };
        countDownTimer.start();

        return true;
    }

    public boolean hasResults() {
        return true;
    }
}
