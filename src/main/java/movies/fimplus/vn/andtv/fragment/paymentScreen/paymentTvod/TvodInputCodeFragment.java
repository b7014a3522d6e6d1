/*
 * A dialog lets a signed-in viewer redeem a rental code for one movie's price profile. newInstance
 * stores the movie, price profile, activity and callback on the instance, and onViewCreated fills
 * the price, quality and title and links the text field to the on-screen keyboard. The confirm
 * button is enabled only while the field has text. Confirming sends the trimmed code, with the
 * stored user's email and phone, to the billing service, and the shared loading dialog stays up
 * until either response callback ends. A returned movie id equal to this movie's id opens a
 * rent-success confirm dialog; every other outcome opens a message dialog, and both report back
 * through InputCodeCallBack.
 */
package movies.fimplus.vn.andtv.fragment.paymentScreen.paymentTvod;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.DetailCodeFilmSuccess;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvodInputCodeFragment extends DialogFragment {
    private Activity mActivity;
    private EditText editText;
    private CustomKeyboard customKeyboard;
    private Button btnLogin, btnBack;
    private HeaderView hvLayout;
    private TextView tvTitle, tvQuality, tvPrice, tvTime;
    /**
     * Full-screen loading dialog built once in newInstance. checkCode shows it only if it is not
     * already up, and both onResponse and onFailure dismiss it when they finish.
     */
    private Dialog loadding;
    private SFUtils sfUtils;
    private InputCodeCallBack callBack;
    /**
     * mTitle is read from a string resource in onViewCreated. It serves as the header title and as
     * the title of every message dialog opened here.
     */
    private String mTitle, mMovieName, movieId;
    private MovieRespose.PriceProfileBean priceProfileBean;
    /**
     * Holds the most recently shown message or confirm dialog, so that its own button callbacks
     * can dismiss it. Each new dialog replaces the reference.
     */
    Dialog mMessageDialog;

    /**
     * Results reported to the opener: onIsPlayFilm(true) when the user picks watch now after a
     * matching code, onIsPlayFilm(false) when the user closes a message dialog, and onCancel when
     * the user picks later.
     */
    interface InputCodeCallBack {
        void onCancel();

        void onIsPlayFilm(Boolean isPlayFilm);
    }

    /**
     * The values are assigned straight to fields instead of an arguments Bundle. The loading
     * dialog and SFUtils are both built from the passed activity.
     */
    public static TvodInputCodeFragment newInstance(Activity activity, String mMovieName, String movieId, MovieRespose.PriceProfileBean priceProfileBean, InputCodeCallBack dialogPaymentTivi) {
        TvodInputCodeFragment fragmentTvod = new TvodInputCodeFragment();
        fragmentTvod.mMovieName = mMovieName;
        fragmentTvod.movieId = movieId;
        fragmentTvod.priceProfileBean = priceProfileBean;
        fragmentTvod.mActivity = activity;
        fragmentTvod.callBack = dialogPaymentTivi;
        fragmentTvod.loadding = DialogUtils.loaddingFull(activity);
        fragmentTvod.sfUtils = new SFUtils(activity);
        fragmentTvod.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        return fragmentTvod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_tvod_input_code, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.textView_sp_title);
        tvQuality = view.findViewById(R.id.tv_quality);
        tvPrice = view.findViewById(R.id.tv_price);
        tvTime = view.findViewById(R.id.tv_time);

        btnBack = view.findViewById(R.id.btn_back);
        btnLogin = view.findViewById(R.id.btn_login);
        customKeyboard = view.findViewById(R.id.custom_KeyBoar);
        hvLayout = view.findViewById(R.id.hv_layout);
        editText = view.findViewById(R.id.et_phone_card);

        // The price is converted with Double.valueOf and formatted by Utilities.priceToStringVND1.
        // The resolution name and the movie name fill the other two labels.
        tvPrice.setText(Utilities.priceToStringVND1(Double.valueOf(priceProfileBean.getPrice())));
        tvQuality.setText(priceProfileBean.getResolutionName());
        tvTitle.setText(mMovieName);
        mTitle = getString(R.string.str_payment_select_method_ma_uu_dai);
        // The field is cleared before the watcher is attached, so this reset does not run
        // afterTextChanged. The button keeps whatever enabled state the layout gives it until the
        // first edit.
        editText.setText("");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-registers the field with the custom keyboard on every change, keeping the
                // keyboard bound to this EditText.
                customKeyboard.registerView(editText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the last character disables the button and makes it unfocusable, so
                // D-pad navigation skips it. Text made only of spaces still enables it, and the
                // onClick handler trims such text to an empty code.
                if (s.toString().isEmpty()) {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                } else {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                }
            }
        });
        // Done or an Enter key-down clears focus, hides the soft keyboard, moves focus to the
        // button and clicks it if it is enabled. Returning true consumes the action; any other
        // action falls through to default handling.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // An Enter key press arrives as a key event, so its key code is checked on the event.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                editText.clearFocus();
                final InputMethodManager kbd = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (kbd != null) kbd.hideSoftInputFromWindow(v.getWindowToken(), 0);
                btnLogin.requestFocus();
                if (btnLogin.isEnabled())
                    btnLogin.performClick();
                handled = true;
            }
            return handled;
        });
        customKeyboard.registerView(editText);
        // Puts focus on the keyboard's first key, so remote-control input starts on the keyboard
        // rather than on the buttons.
        customKeyboard.requestFocusKey(0);
        customKeyboard.setCapitlizeOption();
        hvLayout.setTvTitle(mTitle);
        // The header back arrow only dismisses this dialog. The result dialogs reuse it through
        // performClick to close the fragment.
        hvLayout.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is passed to Utilities.startButtonDelay with 2000 ms before the
                // trimmed code is handed to checkCode.
                Utilities.startButtonDelay(2000, btnLogin);
                String code = editText.getText().toString().trim();
                checkCode(code);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swallow digit and channel keys while the on-screen keyboard is not focused
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only ACTION_DOWN is examined, so the matching key-up events are not consumed here.
            // For example, pressing 5 while focus is on the confirm button is dropped, but the
            // same key passes through while the keyboard has focus.
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                if (!customKeyboard.isFocus()) {
                    if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2
                            || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
                            || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8
                            || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        return true;
                    }
                }
            }
            // Every other key, including Back and the D-pad keys, is left to the dialog's default
            // handling.
            return false;
        });
    }

    private void checkCode(String code) {
        if (!loadding.isShowing())
            loadding.show();
        String phone = "", email = "";
        try {
            UserInfo userInfo = sfUtils.getUserInfo();
            // Phone falls back to an empty string when the local account has no mobile. Email
            // prefers a non-empty pending email over the profile email. If reading the stored user
            // throws, whatever was read before the exception is kept, and the request still goes
            // out.
            phone = userInfo.getUser_profile().getLocalAcc().getMobile() != null ? userInfo.getUser_profile().getLocalAcc().getMobile() : "";
            if (userInfo.getUser_profile().getPendingEmail() != null && !userInfo.getUser_profile().getPendingEmail().equals(""))
                email = userInfo.getUser_profile().getPendingEmail();
            else if (userInfo.getUser_profile().getEmail() != null)
                email = userInfo.getUser_profile().getEmail();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The billing call runs asynchronously. Its callbacks open dialogs using mActivity and the
        // fields set up in onViewCreated.
        ServiceUtils.createBillingService(mActivity).activeCodeTvod(code, email, phone).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // A successful body without a "message" key opens no dialog; only the
                        // loading dialog is dismissed below.
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            if (jsonObject.has("data")) {
                                // The "data.note" value is itself a JSON string, so it is parsed a
                                // second time into DetailCodeFilmSuccess. A missing "note" jumps
                                // to the JSONException branch, which logs the error and shows a message.
                                DetailCodeFilmSuccess detailCodeFilmSuccess = new Gson().fromJson(jsonObject.getJSONObject("data").getString("note"), DetailCodeFilmSuccess.class);
                                // A note without a movie id, a body without "data", and a code for
                                // a different movie all end the same way. Each appends the movie
                                // description to the server message and opens a message dialog.
                                if (detailCodeFilmSuccess != null && detailCodeFilmSuccess.getMovieId() != null) {
                                    String movie = detailCodeFilmSuccess.getMovieId();
                                    // The rent-success dialog appears only when the redeemed code
                                    // names exactly this movie's id. A code for another title ends
                                    // in the explanatory message instead.
                                    if (movie.equals(movieId)) {
                                        dialogRentSuccess();
                                    } else {
                                        // The formatted description names the movie on this
                                        // screen. For example, a server message "OK" becomes "OK"
                                        // followed by that text.
                                        message += getString(R.string.str_tvod_input_description, mMovieName);
                                        showMessageSuccess(message, false);
                                    }
                                } else {
                                    message += getString(R.string.str_tvod_input_description, mMovieName);
                                    showMessageSuccess(message, false);
                                }
                            } else {
                                message += getString(R.string.str_tvod_input_description, mMovieName);
                                showMessageSuccess(message, false);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e("Json data error!", e);
                        showMessageSuccess(MessageUtils.getUnknowMessage(e, mActivity), false);
                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    String errorBody = MessageUtils.getStringApi(response.errorBody(), mActivity);
                    showMessageView(errorBody);
                }
                // This runs after every success-path branch, including a caught JSONException, so
                // the loading dialog never outlives the response.
                if (loadding != null && loadding.isShowing())
                    loadding.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures are turned into a readable message, shown in the
                // retry dialog, and tracked before the loading dialog is dismissed.
                String message = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(message);
                UIApplication.getAppTracker().trackException(t, call);
                if (loadding != null && loadding.isShowing())
                    loadding.dismiss();
            }
        });
    }

    /**
     * The retry dialog's button empties the field, which disables the confirm button through the
     * watcher. It then rebinds the keyboard and refocuses its first key, so a new code can be
     * typed at once.
     */
    private void showMessageView(String errorBody) {
        mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                editText.setText("");
                customKeyboard.registerView(editText);
                customKeyboard.requestFocusKey(0);
                mMessageDialog.dismiss();
            }
        }, mTitle, errorBody, mActivity.getString(R.string.str_retry));
        mMessageDialog.show();
    }

    /**
     * For a movie named "Abc", the body reads str_rent_title1 followed by ` "ABC".`, with the name
     * upper-cased and quoted.
     */
    private void dialogRentSuccess() {
        String name = mMovieName.toUpperCase();
        name = " \"" + name + "\".";
        String fName = mActivity.getString(R.string.str_rent_title1) + name;
        String fTitle = mActivity.getString(R.string.str_rent_title);
        mMessageDialog = DialogUtils.dialogConfirmSmall1(mActivity,
                new ConfirmCallBack() {
                    @Override
                    public void OnSubmit() {
                        if (callBack != null)
                            callBack.onIsPlayFilm(true);
                        mMessageDialog.dismiss();
                        // Both choices dismiss the confirm dialog and then click the header back
                        // arrow, whose listener dismisses this fragment. The callback has already
                        // been told the result by then.
                        hvLayout.getIvBack().performClick();
                    }

                    @Override
                    public void OnCancel() {
                        if (callBack != null)
                            callBack.onCancel();
                        mMessageDialog.dismiss();
                        hvLayout.getIvBack().performClick();
                    }
                },
                fTitle,
                fName,
                getString(R.string.str_rent_des),
                mActivity.getString(R.string.str_later),
                mActivity.getString(R.string.str_watch_now),
                true);
        mMessageDialog.show();
    }

    /**
     * No dialog opens when mActivity is null. Every call in this class passes isRentSuccess as
     * false, so closing this dialog reports onIsPlayFilm(false) and leaves this fragment open.
     */
    private void showMessageSuccess(String nameMian, boolean isRentSuccess) {
        if (mActivity != null) {
            mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                @Override
                public void OnSubmit() {
                    if (isRentSuccess) {
                        if (callBack != null)
                            callBack.onIsPlayFilm(true);
                    } else {
                        if (callBack != null) {
                            callBack.onIsPlayFilm(false);
                        }
                    }

                    mMessageDialog.dismiss();
                }
            }, mTitle, nameMian, mActivity.getString(R.string.str_back));
            mMessageDialog.show();
        }
    }
}
