/*
 * Builds its view in code: a FrameLayout holding a CustomSearchBar whose query changes and submits
 * are forwarded to the provider. On resume it creates a system SpeechRecognizer when no callback
 * is set, and it starts recognition on the first resume only. On pause it detaches and destroys
 * that recognizer, so each resume makes a fresh one. When the bar needs the microphone, its
 * permission listener requests RECORD_AUDIO, and a grant starts recognition again. Text from an
 * external recognizer activity arrives through setSearchQuery.
 */
package movies.fimplus.vn.andtv.fragment.VoiceSearch;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SpeechRecognitionCallback;

import java.util.ArrayList;

import movies.fimplus.vn.andtv.R;

/**
 * A platform Fragment holding a leanback search bar that starts speech recognition when shown.
 * Typed or recognized text goes to the SearchResultProvider. Recognition uses the system
 * recognizer, or the SpeechRecognitionCallback when one is set.
 */
public class SearchSupportCustomFragment extends Fragment {
    /**
     * The request code that onRequestPermissionsResult checks. Results carrying any other code are
     * ignored there.
     */
    private static final int REQUEST_AUDIO_PERMISSION = 0x00000011;

    /**
     * Receives the query while it is typed and when it is submitted.
     */
    public interface SearchResultProvider {
        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    /**
     * Leanback search bar whose speech orb can be switched off.
     */
    public static class CustomSearchBar extends SearchBar {

        public CustomSearchBar(Context context) {
            super(context);
            // Built in code, not inflated: bind the search bar's children as inflation would.
            onFinishInflate();
        }

        public CustomSearchBar(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Stops any recognition and disables the speech orb, so no new one can start.
         */
        public void disableSpeechOrbView() {
            stopRecognition();
            // Looked up by leanback's own id. If the layout has no such view, only the stop takes
            // effect.
            View orb = findViewById(R.id.lb_search_bar_speech_orb);
            if (orb != null) {
                orb.setEnabled(false);
                orb.setFocusable(false);
            }
        }
    }

    /**
     * Created in onCreateView. setSpeechRecognitionCallback, getRecognizerIntent and
     * setSearchQuery check it for null, since they may run before the view exists.
     */
    protected CustomSearchBar mSearchBar;
    private SearchResultProvider mProvider;
    /**
     * When this is set, onResume creates no system recognizer, and the bar uses this callback
     * instead.
     */
    private SpeechRecognitionCallback mSpeechRecognitionCallback;
    /**
     * Non-null only between onResume and onPause, and only when no callback is set.
     */
    private SpeechRecognizer mSpeechRecognizer;
    /**
     * Starts true and is cleared on the first resume, so later resumes do not start listening on
     * their own.
     */
    private boolean mAutoStartRecognition = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mSearchBar = new CustomSearchBar(inflater.getContext());
        mSearchBar.setSearchBarListener(new SearchBar.SearchBarListener() {
            @Override
            public void onSearchQueryChange(String query) {
                // The provider's boolean return values are ignored.
                if (mProvider != null) mProvider.onQueryTextChange(query);
            }

            @Override
            public void onSearchQuerySubmit(String query) {
                if (mProvider != null) mProvider.onQueryTextSubmit(query);
            }

            // Dismissing the keyboard is not passed on, and the query is left unused.
            @Override
            public void onKeyboardDismiss(String query) {
            }
        });
        mSearchBar.setPermissionListener(() ->
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION));
        // Applies a callback that was set before the view existed.
        if (mSpeechRecognitionCallback != null) {
            mSearchBar.setSpeechRecognitionCallback(mSpeechRecognitionCallback);
        }
        root.addView(mSearchBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions are needed: with a callback, the bar uses the callback, and an existing
        // recognizer is never created twice.
        if (mSpeechRecognitionCallback == null && mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            mSearchBar.setSpeechRecognizer(mSpeechRecognizer);
        }
        if (mAutoStartRecognition) {
            mAutoStartRecognition = false;
            mSearchBar.startRecognition();
        }
    }

    @Override
    public void onPause() {
        if (mSpeechRecognizer != null) {
            mSearchBar.setSpeechRecognizer(null);
            // Detaches the recognizer from the bar before destroying it. The field is then
            // cleared, so the next onResume builds a new one.
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, since only one permission is requested.
        if (requestCode == REQUEST_AUDIO_PERMISSION && grantResults.length > 0
                && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            mSearchBar.startRecognition();
        }
    }

    public void setSearchResultProvider(SearchResultProvider provider) {
        mProvider = provider;
    }

    public void setSpeechRecognitionCallback(SpeechRecognitionCallback callback) {
        mSpeechRecognitionCallback = callback;
        if (mSearchBar != null) {
            // Applied at once if the bar exists; otherwise onCreateView applies the stored
            // callback later.
            mSearchBar.setSpeechRecognitionCallback(callback);
        }
    }

    /**
     * Intent for an external speech recognizer activity.
     */
    public Intent getRecognizerIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Partial results let the recognizer report text while the user is still speaking.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // The bar's hint, when there is one, becomes the prompt shown by the recognizer.
        if (mSearchBar != null && mSearchBar.getHint() != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mSearchBar.getHint().toString());
        }
        return intent;
    }

    /**
     * Takes the best match from a recognizer result and shows it; submits it when asked.
     */
    public void setSearchQuery(Intent intent, boolean submit) {
        // A null intent, a missing results list or an empty one changes nothing.
        ArrayList<String> matches = intent == null ? null : intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches == null || matches.isEmpty()) return;
        // Takes the first entry, which the recognizer lists as its best match.
        String query = matches.get(0);
        if (mSearchBar != null) mSearchBar.setSearchQuery(query);
        if (mProvider != null) {
            // The provider sees the change before any submit, just as it would for typed input.
            mProvider.onQueryTextChange(query);
            if (submit) mProvider.onQueryTextSubmit(query);
        }
    }
}
