/*
 * Runs the TV search screen, where a query comes from an on-screen keyboard, speech recognition or
 * a separate voice search screen, and results show in a fragment placed in fl_main. Every change
 * to tvMain's text schedules a delayed FADE_OUT message on mHandler, so a burst of edits sends
 * only one request. That request clears mListSeach and fetches one page of results, then either
 * shows a "no results" text or creates or refreshes SearchVerticleFragment. The keyboard panel
 * slides in and out, and the results area is shifted by a matching TranslateAnimation so the two
 * do not overlap. Microphone permission is requested once at startup and again when the voice
 * button is pressed.
 */
package movies.fimplus.vn.andtv.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.support.percent.PercentRelativeLayout;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.fragment.SearchVerticleFragment;
import movies.fimplus.vn.andtv.fragment.VoiceSearch.VoiceSearchFragment;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.search.SearchResponse;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.FirebaseTrack;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.RECORD_AUDIO;

/**
 * Acts as click, focus, voice-search and custom-keyboard listener for its own views, so most
 * wiring happens in initView and initAction.
 */
public class SearchActivity extends MyActivity implements View.OnClickListener, View.OnFocusChangeListener, VoiceSearchFragment.VoiceSearchListener, CustomKeyboard.onKeyClickListener
{
    /**
     * The Message.what codes handled by MessageHandler; FADE_OUT carries the keyword and starts a
     * request, SHOW_PROGRESS only reposts itself.
     */
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT = 1;
    protected PercentRelativeLayout rlHeader;
    protected FrameLayout flMain;
    private SearchVerticleFragment searchFragment;
    protected TextView tvMain;
    protected TextView tvDescription;
    protected ImageView ivBack;
    protected ImageView ibSearch;

    private SpeechRecognizer speechRecognizer;
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    private static final int REQUEST_CODE_PERMISSIONS_SETTINGS = 456;

    protected CustomKeyboard customKeyboard;
    protected RelativeLayout rlCustomKeyboard;
    /**
     * Debounce delay in milliseconds for typed text, and also the repost interval of
     * SHOW_PROGRESS.
     */
    private static int searchDelayer = 1000;
    /**
     * Results of the current query. It is cleared only in the FADE_OUT branch of MessageHandler
     * and appended to in onResponse, and the same list instance is handed to the fragment.
     */
    private List<ItemsEntity> mListSeach = new ArrayList<>();
    private boolean sentToSettings = false;
    /**
     * True while the keyboard panel is shown or sliding in; displayKeyboard and hiddenKeyboard use
     * it so that repeated calls do nothing.
     */
    private boolean isDisPlayCustomKeyboard = false;
    private long duration = 400;
    /**
     * True until the first results have been shown and the results area has been shifted below the
     * keyboard; while true, each non-empty response builds a new fragment instead of refreshing
     * the current one.
     */
    private boolean isLoadFirst = false;
    /**
     * Rebuilt by setTranslateFlMain before each keyboard slide, so it always holds the move that
     * matches the last keyboard direction.
     */
    private Animation translateFlMain = null;
    protected ImageView ivLogo;
    private SFUtils sfUtils;
    /**
     * page is reset to 0 before every request and never advanced here, so each query asks for the
     * first 40 items only.
     */
    private int page = 0;
    private int limit = 40;
    /**
     * Only the most recent request is kept, and that is the one onDestroy can cancel.
     */
    private Call<SearchResponse> mSearchResponseCall;
    private String strKeyWord;
    /**
     * Created on the thread that builds the activity, so its messages and the network requests
     * they start run on that thread's looper.
     */
    private Handler mHandler = new MessageHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        //Tracker - Analytic
        UIApplication.getAppTracker().setScreen("search");
        sfUtils = new SFUtils(SearchActivity.this);
        // Posting with zero delay runs the permission check after onCreate returns, so initView
        // and initAction have finished before any dialog appears.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    requestPermission();
                }
            }
        }, 0);
        // Registers through a static setter, so the voice fragment can push recognised text into
        // getTextSearch.
        VoiceSearchFragment.setVoiceSearchListener(this);
        initView();
        initAction();

    }

    private void initView()
    {
        rlHeader = (PercentRelativeLayout) findViewById(R.id.rl_header);
        flMain = (FrameLayout) findViewById(R.id.fl_main);
        flMain.setOnFocusChangeListener(this);
        tvMain = (TextView) findViewById(R.id.tv_main);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnFocusChangeListener(this);
        ivBack.setOnClickListener(this);
        ibSearch = (ImageView) findViewById(R.id.ib_search);
        ibSearch.setOnFocusChangeListener(this);
        ibSearch.setOnClickListener(this);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);

        rlCustomKeyboard = (RelativeLayout) findViewById(R.id.rl_custom_keyboard);
        customKeyboard = (CustomKeyboard) findViewById(R.id.custom_KeyBoar);
        // Configures which number keys the custom keyboard offers; the flags are passed through
        // unexplained.
        customKeyboard.setNumberKey(false, true);
    }

    /**
     * Order matters: isLoadFirst is set before any text can arrive, and displayKeyboard runs
     * before registerView and requestFocusKey so focus lands on a visible panel.
     */
    private void initAction()
    {
        isLoadFirst = true;
        customKeyboard.setOnKeyClickListener(this);
        // Replaces the listener set in initView, so onClick's ib_search branch is reached only if
        // that listener is set again.
        ibSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The key index chosen for focus depends on the keyboard type value reported by
                // CustomKeyboard.
                if (customKeyboard.getTypeKeyboard() == 3)
                {
                    customKeyboard.requestFocusKey(1);
                }
                else
                {
                    customKeyboard.requestFocusKey(0);
                }

            }
        });

        // Every text change, whether from the keyboard, speech or getTextSearch, goes through this
        // watcher, so it is the single entry point that schedules a search.
        tvMain.addTextChangedListener(new TextWatcher()
        {

            public void afterTextChanged(Editable editable)
            {
            }

            public void beforeTextChanged(CharSequence charSequence,
                                          int start, int before, int count)
            {
            }

            // Leading and trailing spaces are trimmed before scheduling, so "  abc " and "abc"
            // send the same request, and a text of spaces only is treated as empty.
            public void onTextChanged(CharSequence charSequence, int arg1,
                                      int arg2, int arg3)
            {
                String keyword = charSequence.toString().trim();
                // Re-registers tvMain on every change so the keyboard keeps typing into it.
                customKeyboard.registerView(tvMain);
                // With a 1000 ms delay, edits at 0, 300 and 600 ms cancel each other's pending
                // message, and only "abc" typed last is searched at about 1600 ms.
                search(searchDelayer, keyword);
                Utilities.hideKeyboard(SearchActivity.this);
            }
        });

        // Search or Done from an input method only hides the custom keyboard panel; the search
        // itself is already scheduled by the watcher.
        tvMain.setOnEditorActionListener((textView, i, keyEvent) ->
        {
            if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE)
            {
                hiddenKeyboard();
                return true;
            }
            return false;
        });

        // At this point in onCreate the keyboard has not been measured, so getMeasuredHeight
        // returns 0 and the first translation built inside displayKeyboard is only 35 pixels;
        // onResponse rebuilds it after layout.
        displayKeyboard();
        customKeyboard.registerView(tvMain);
        if (customKeyboard.getTypeKeyboard() == 3)
        {
            customKeyboard.requestFocusKey(1);
        }
        else
        {
            customKeyboard.requestFocusKey(0);
        }
        // Recognition is driven directly by this activity, which is used by onSearchRequested; the
        // voice button instead opens VoiceSearchActivity.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(new RecognitionListener()
        {
            // Clears the text when the recognizer is ready, which also schedules a search for the
            // empty keyword; that search is dropped by the length check in search(String).
            public void onReadyForSpeech(Bundle params)
            {
                tvMain.setText("");
                tvMain.setHint(getResources().getText(R.string.hint_search_voice));
            }

            // Final transcripts replace the text and so trigger the debounced search through the
            // watcher.
            @Override
            public void onResults(Bundle results)
            {
                if (results != null)
                {
                    try
                    {
                        StringBuilder sb = new StringBuilder();
                        // The best (first) candidate transcript is searched; exceptions are only
                        // logged.
                        ArrayList<String> transcripts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        if (transcripts != null && transcripts.size() > 0)
                        {
                            sb.append(transcripts.get(0));
                            tvMain.setText(sb);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.e("Voice search error!", e);
                    }
                }
            }

            // Partial results update the text as the user speaks, and each update restarts the
            // debounce delay, so a request usually follows only once speech pauses.
            @Override
            public void onPartialResults(Bundle partialResults)
            {
                if (partialResults != null)
                {
                    try
                    {
                        StringBuilder sb = new StringBuilder();
                        ArrayList<String> transcripts = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        if (transcripts != null && transcripts.size() > 0)
                        {
                            sb.append(transcripts.get(0));
                            tvMain.setText(sb);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.e("Voice search error!", e);
                    }
                }
            }

            public void onBeginningOfSpeech()
            {
            }

            public void onRmsChanged(float rmsdB)
            {
            }

            public void onBufferReceived(byte[] buffer)
            {
            }

            public void onEndOfSpeech()
            {
            }

            public void onError(int error) { }

            @Override
            public void onEvent(int eventType, Bundle params)
            {

            }
        });
        setLogoImage();

    }
    /**
     * Uses the logo URL stored under "logo" in SFUtils when one is present and loads it with
     * Glide, otherwise the bundled ic_logo drawable.
     */
    public void setLogoImage()
    {
        String url_logo = sfUtils.getString("logo");
        if(!url_logo.isEmpty())
        {
            Glide.with(this).load(url_logo).into(ivLogo);
        }
        else
        {
            ivLogo.setImageResource(R.drawable.ic_logo);
        }
    }

    /**
     * Handles the clicks registered in initView; the back arrow goes through onBackPressed, not
     * through the KEYCODE_BACK branch of onKeyDown.
     */
    @Override
    public void onClick(View view)
    {
        int v = view.getId();
        if (v == R.id.iv_back)
        {
            onBackPressed();
        }
        else if (v == R.id.ib_search)
        {
            // Re-registers tvMain and moves focus into the keyboard with the same type rule as
            // initAction.
            customKeyboard.registerView(tvMain);
            if (customKeyboard.getTypeKeyboard() == 3)
            {
                customKeyboard.requestFocusKey(1);
            }
            else
            {
                customKeyboard.requestFocusKey(0);
            }
        }
    }

    /**
     * The remote's search key starts in-app speech recognition instead of the system search UI,
     * and returning true marks the request as handled.
     */
    @Override
    public boolean onSearchRequested()
    {
        Utilities.hideKeyboard(SearchActivity.this);
        voiceRecognize();
        return true;
    }

    /**
     * startListening needs the RECORD_AUDIO permission; if the recognizer was not created, nothing
     * happens.
     */
    private void voiceRecognize()
    {
        if (speechRecognizer != null)
        {
            Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechRecognizer.startListening(voiceIntent);
        }
    }

    // Granting Permissions on Android 6.0 (API 23)
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermission()
    {
        // Does nothing once the permission is granted, so it is safe to call on every start and on
        // every press of the voice button.
        if (ContextCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            // The platform reports true here after a previous denial, so the dialog explains the
            // need and then asks again through the system dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, RECORD_AUDIO))
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
                alertDialogBuilder.setTitle(R.string.permission_title)
                        .setMessage(R.string.permission_content)
                        .setPositiveButton(R.string.permission_grant, (dialog, which) ->
                        {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(SearchActivity.this, new String[]{RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS);
                        })
                        .setNegativeButton(R.string.permission_cancel, (dialog, which) ->
                        {
                            dialog.cancel();
                        })
                        .create()
                        .show();
            }
            else
            {
                // The saved RECORD_AUDIO flag tells whether the permission was asked before. If it
                // was asked and no rationale is due, the system will not show its dialog again, so
                // the user is offered the app's settings page.
                if (sfUtils.getBoolean(RECORD_AUDIO))
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
                    alertDialogBuilder.setTitle(R.string.permission_title)
                            .setMessage(R.string.permission_content)
                            .setPositiveButton(R.string.permission_grant, (dialog, which) ->
                            {
                                dialog.cancel();
                                sentToSettings = true;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_CODE_PERMISSIONS_SETTINGS);
                            })
                            .setNegativeButton(R.string.permission_cancel, (dialog, which) ->
                            {
                                dialog.cancel();
                            })
                            .create()
                            .show();
                }
                else
                {
                    // First ever request: the system permission dialog is shown directly.
                    ActivityCompat.requestPermissions(this, new String[]{RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS);
                }
            }
            // Set on every path through the denied branch, so the next call knows the permission
            // was asked at least once.
            sfUtils.putBoolean(RECORD_AUDIO, true);
        }
    }

    /**
     * The result is read only for REQUEST_CODE_PERMISSIONS, and only the first entry is checked,
     * because only RECORD_AUDIO is requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case REQUEST_CODE_PERMISSIONS:
            {
                // An empty grantResults array, which the platform can deliver when the request is
                // interrupted, falls through without showing anything.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, RECORD_AUDIO))
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert);
                        alertDialogBuilder.setTitle(R.string.permission_title)
                                .setMessage(R.string.permission_content)
                                .setPositiveButton(R.string.permission_grant, (dialog, which) ->
                                {
                                    dialog.cancel();
                                    ActivityCompat.requestPermissions(SearchActivity.this, new String[]{RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS);
                                })
                                .setNegativeButton(R.string.permission_cancel, (dialog, which) ->
                                {
                                    dialog.cancel();

                                })
                                .create()
                                .show();
                    }
                    else
                    {
                        // No rationale is due after a denial, so only a short toast is shown and
                        // the permission is not asked for again here.
                        Toast.makeText(SearchActivity.this, "Unable to get permission", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Return point from the settings page opened in requestPermission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_CODE_PERMISSIONS_SETTINGS:
                ContextCompat.checkSelfPermission(SearchActivity.this, RECORD_AUDIO);
                break;
        }
    }

    /**
     * Only ib_search reacts to focus: it hides the system input method and slides the custom
     * keyboard in; fl_main and iv_back are registered but ignored here.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        int view = v.getId();
        if (view == R.id.ib_search)
        {
            Utilities.hideKeyboard(SearchActivity.this);
            displayKeyboard();
        }
    }

    /**
     * Callback from VoiceSearchFragment; the text is applied only while the activity is alive and
     * tvMain is visible, and setting it starts the usual debounced search.
     */
    @Override
    public void getTextSearch(String text)
    {
        if (!isFinishing())
        {
            if (tvMain != null && tvMain.getVisibility() == View.VISIBLE)
            {
                tvMain.setText(text);
            }
        }
    }

    /**
     * Without the permission this only asks for it, and on devices below API 23 nothing happens;
     * the user must press again after granting.
     */
    @Override
    public void onBtnVoiceSearchClick()
    {
        if (ContextCompat.checkSelfPermission(SearchActivity.this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestPermission();
            }
        }
        else
        {
            startActivity(new Intent(SearchActivity.this, VoiceSearchActivity.class));
        }
    }

    /**
     * Sends one request for the given keyword and appends its results to mListSeach, which the
     * FADE_OUT branch has cleared. It is normally reached from MessageHandler, not from the
     * watcher directly.
     */
    public void search(String keyword)
    {
        // An empty keyword sends no request and no analytics, but the list has already been
        // cleared by the caller.
        if (keyword.length() == 0)
        {
            return;
        }
        //Tracker - Analytic
        UIApplication.getAppTracker().trackEvent("search", "touch", keyword);

        // Any earlier request is cancelled before mSearchResponseCall is overwritten, so only the
        // newest response appends to the list.
        if (mSearchResponseCall != null)
        {
            mSearchResponseCall.cancel();
        }
        mSearchResponseCall = ServiceUtils.createCmService(SearchActivity.this).searchByKeywordLimit(keyword, page, limit);
        mSearchResponseCall.enqueue(new Callback<SearchResponse>()
        {

            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response)
            {
                if (response.isSuccessful())
                {
                    try
                    {
                        SearchResponse searchResponse = response.body();
                        // A null body or results list throws inside the try block and is only
                        // printed, leaving the screen unchanged.
                        mListSeach.addAll(searchResponse.getResults());
                        // No items: the not-found message is filled with the keyword, and the
                        // results area is hidden after stopping any running slide so its
                        // fill-after offset does not keep it drawn.
                        if (mListSeach.size() == 0)
                        {
                            tvDescription.setText(getString(R.string.str_search, keyword));
                            tvDescription.setVisibility(View.VISIBLE);
                            if (flMain.getAnimation() != null)
                            {
                                flMain.clearAnimation();
                            }
                            flMain.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            tvDescription.setVisibility(View.GONE);
                            flMain.setVisibility(View.VISIBLE);
                            if (!isFinishing())
                            {
                                // The first time results arrive the fragment is created and placed
                                // in fl_main; later responses reuse it and only swap its adapter
                                // data.
                                if (isLoadFirst)
                                {
                                    searchFragment = SearchVerticleFragment.newInstance(mListSeach, SearchActivity.this, new ItemViewClickedListener(), new ItemViewSelectedListener());
                                    replaceBackgroundFragment("");
                                }
                                else
                                {
                                    searchFragment.refreshAdapter(mListSeach);
                                }

                            }


                            // The results area is shifted below the keyboard when it is not
                            // animating, or on the first load while the keyboard is open. Only
                            // after that shift does isLoadFirst become false.
                            if (translateFlMain != null && ((flMain.getAnimation() == null) || (isLoadFirst && isDisPlayCustomKeyboard)))
                            {
                                // Rebuilt here because the keyboard now has its real measured
                                // height; a height of 300 gives a move from 0 to 335 pixels.
                                setTranslateFlMain(0f, customKeyboard.getMeasuredHeight() + 35);
                                flMain.startAnimation(translateFlMain);
                                isLoadFirst = false;
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    //Tracker - Analytic
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t)
            {
                //Tracker - Analytic
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

        //Log analytics
        try
        {
            // Analytics are logged after the request is queued and whatever the response; failures
            // here are printed and do not affect the search.
            Bundle params = new Bundle();
            params.putString("search_term", keyword);
            FirebaseTrack.newInstance(SearchActivity.this).logEvent("search", params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Debounces searches: each call removes any pending FADE_OUT and posts a new one with the
     * keyword after delay milliseconds. With delay 0 no FADE_OUT is posted, so no search runs.
     */
    public void search(int delay, String str)
    {
        // Restarts the single self-reposting SHOW_PROGRESS message on every call; the handler does
        // nothing else with it.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        msg.obj = str;
        // The keyword travels in msg.obj so the handler searches the text as it was when the
        // message was posted.
        if (delay != 0)
        {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Runs on the looper of the thread that created it, so the page, keyword and list changes
     * below happen on the same thread as the UI updates.
     */
    private class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Resets paging and clears the previous results before the new request, so
                // onResponse appends to an empty list.
                case FADE_OUT:
                    page = 0;
                    String str = (String) msg.obj;
                    strKeyWord = str;
                    mListSeach.clear();
                    search(str);
                    break;

                // Reposts itself every searchDelayer milliseconds and has no other effect in this
                // class.
                case SHOW_PROGRESS:
                    Message msgs = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msgs, searchDelayer);
                    break;
            }
        }
    }

    /**
     * The argument is used only as the fragment tag; it is always called with an empty string
     * here.
     */
    public void replaceBackgroundFragment(String imageUrl)
    {
        if (!isDestroyed())
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_main, searchFragment, imageUrl);
            // Allows the commit after the state has been saved, which can happen because this runs
            // from a network callback; changes may then be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    //Cancel pending search request
    @Override
    protected void onDestroy()
    {
        // A request is cancelled only if it was already executed; enqueue marks it so, and after
        // cancel onFailure is called instead of the UI update.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (speechRecognizer != null)
        {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        if (mSearchResponseCall != null && mSearchResponseCall.isExecuted())
        {
            mSearchResponseCall.cancel();
            mSearchResponseCall = null;
        }
    }

    /**
     * Opens the detail screen for a clicked result, using its id and type.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener
    {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
        {

            if (item instanceof ItemsEntity)
            {
                ItemsEntity mItemsEntity = (ItemsEntity) item;

                //Tracker - Analytic
                UIApplication.getAppTracker().trackEvent("click_movie", "touch", null, mItemsEntity.getId());

                // Tracks the click with the item id before leaving the screen.
                ActivityUtils.startActivityDetails(SearchActivity.this, mItemsEntity.getId(), mItemsEntity.getType());
            }
        }
    }

    /**
     * Slides the keyboard panel in and shifts visible results down by its height plus 35 pixels.
     * Calls while it is already shown do nothing.
     */
    private void displayKeyboard()
    {
        if (!isDisPlayCustomKeyboard)
        {
            isDisPlayCustomKeyboard = true;
            setTranslateFlMain(0f, customKeyboard.getMeasuredHeight() + 35);
            Animation slideUp = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.custom_keyboard_display);
            slideUp.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // The results area moves only when results are actually showing; on a
                    // not-found message or an empty screen only the keyboard animates.
                    if (tvDescription.getVisibility() != View.VISIBLE && flMain.getVisibility() == View.VISIBLE && translateFlMain != null)
                    {
                        flMain.startAnimation(translateFlMain);
                    }
                    rlCustomKeyboard.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            rlCustomKeyboard.startAnimation(slideUp);
        }

    }

    /**
     * The reverse of displayKeyboard: the results area moves back up, and the panel is set to GONE
     * only when its slide ends, so it stays drawn during the animation.
     */
    private void hiddenKeyboard()
    {
        if (isDisPlayCustomKeyboard)
        {
            isDisPlayCustomKeyboard = false;
            setTranslateFlMain(customKeyboard.getMeasuredHeight() + 35, 0f);
            Animation slideUp = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.custom_keyboard_hiden);
            slideUp.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    if (tvDescription.getVisibility() != View.VISIBLE && flMain.getVisibility() == View.VISIBLE && translateFlMain != null)
                    {
                        flMain.startAnimation(translateFlMain);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Hiding at the end of the animation, not at the start, lets the slide-out be
                    // seen.
                    rlCustomKeyboard.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            rlCustomKeyboard.startAnimation(slideUp);
        }

    }

    /**
     * Each time a result gains focus, a key listener is attached to its view; calling
     * setOnKeyListener again replaces the earlier one rather than stacking them.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener
    {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
        {
            if (item instanceof ItemsEntity)
            {
                if (itemViewHolder != null)
                {
                    final ItemsEntity entity = (ItemsEntity) item;
                    try
                    {
                        // Pressing up on one of the first four results brings the keyboard back
                        itemViewHolder.view.setOnKeyListener((v, keyCode, event) ->
                        {
                            // Only key-down events are handled, so the matching key-up reaches
                            // onKeyUp, which can hide the keyboard again if focus has not moved
                            // into it.
                            if (event.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                switch (keyCode)
                                {
                                    case KeyEvent.KEYCODE_DPAD_UP:
                                        // Items are matched by id, so any focused item whose id
                                        // equals one of the first four result ids also opens the
                                        // keyboard.
                                        if (mListSeach != null && mListSeach.size() > 0 && mListSeach.get(0) != null)
                                        {
                                            // Returning true consumes the key, so focus is moved
                                            // by requestFocusKey and not by the default
                                            // navigation.
                                            if (entity.getId().equals(mListSeach.get(0).getId()))
                                            {
                                                displayKeyboard();
                                                if (customKeyboard.getTypeKeyboard() == 3)
                                                {
                                                    customKeyboard.requestFocusKey(1);
                                                }
                                                else
                                                {
                                                    customKeyboard.requestFocusKey(0);
                                                }
                                                return true;
                                            }
                                        }
                                        if (mListSeach != null && mListSeach.size() > 1 && mListSeach.get(1) != null)
                                        {
                                            if (entity.getId().equals(mListSeach.get(1).getId()))
                                            {
                                                displayKeyboard();
                                                if (customKeyboard.getTypeKeyboard() == 3)
                                                {
                                                    customKeyboard.requestFocusKey(1);
                                                }
                                                else
                                                {
                                                    customKeyboard.requestFocusKey(0);
                                                }
                                                return true;
                                            }
                                        }
                                        if (mListSeach != null && mListSeach.size() > 2 && mListSeach.get(2) != null)
                                        {
                                            if (entity.getId().equals(mListSeach.get(2).getId()))
                                            {
                                                displayKeyboard();
                                                if (customKeyboard.getTypeKeyboard() == 3)
                                                {
                                                    customKeyboard.requestFocusKey(1);
                                                }
                                                else
                                                {
                                                    customKeyboard.requestFocusKey(0);
                                                }
                                                return true;
                                            }
                                        }

                                        if (mListSeach != null && mListSeach.size() > 3 && mListSeach.get(3) != null)
                                        {
                                            if (entity.getId().equals(mListSeach.get(3).getId()))
                                            {
                                                displayKeyboard();
                                                if (customKeyboard.getTypeKeyboard() == 3)
                                                {
                                                    customKeyboard.requestFocusKey(1);
                                                }
                                                else
                                                {
                                                    customKeyboard.requestFocusKey(0);
                                                }
                                                return true;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            return false;
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds a new vertical-only translation of 400 ms that keeps its end position after it
     * finishes, which is why the shifted layout stays in place.
     */
    private void setTranslateFlMain(float fromYDelta, float toYDelta)
    {
        translateFlMain = new TranslateAnimation(0f, 0f, fromYDelta, toYDelta);
        translateFlMain.setFillAfter(true);
        translateFlMain.setDuration(duration);
    }

    /**
     * Runs after every key release, keeping the keyboard visible only while focus is on the search
     * button or inside the keyboard.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // A release while focus sits in the results, for example, hides the keyboard panel.
        if (!ibSearch.isFocused() && !customKeyboard.isFocus())
        {
            hiddenKeyboard();
        }
        // An empty query hides both the results and the not-found text; the running slide is
        // cleared first so the fill-after offset does not keep the old position.
        if (tvMain.getText().length() == 0)
        {
            if (flMain.getAnimation() != null)
            {
                flMain.clearAnimation();
            }
            flMain.setVisibility(View.INVISIBLE);
            tvDescription.setVisibility(View.INVISIBLE);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Remote keys are handled before focus navigation. Numeric and channel keys are swallowed,
     * BACK closes the screen, and DPAD_DOWN may hide the keyboard.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Hides the keyboard only when one of these four key indices has focus and results
                // are visible, so moving down from there leads into the results.
                if ((customKeyboard.isKeyFocused(38) || customKeyboard.isKeyFocused(39)
                        || customKeyboard.isKeyFocused(40) || customKeyboard.isKeyFocused(41))
                        && flMain.getVisibility() == View.VISIBLE)
                {
                    hiddenKeyboard();
                }
                break;
            // BACK finishes the activity directly, without calling super.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            // Digits and channel keys are consumed by returning true, so they neither type into
            // the search nor reach the system.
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
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
