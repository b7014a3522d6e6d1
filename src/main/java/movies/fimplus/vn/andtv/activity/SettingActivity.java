/*
 * Shows the account settings screen: the user's name, email, phone, package message, remaining
 * view count and the app version, plus rows that open other screens or flip stored playback
 * preferences. onCreate binds the views first, then starts three independent Retrofit requests
 * whose callbacks write straight into those views. Preferences and the cached user record are read
 * and written through one SFUtils instance. Each row click goes through onClick, which branches on
 * the view id. Logout shows a confirm dialog, calls the logout service and closes the screen.
 * onDestroy cancels any pending requests.
 */
package movies.fimplus.vn.andtv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.TextViewInfo;
import movies.fimplus.vn.andtv.fragment.AddMethodpaymentFragment;
import movies.fimplus.vn.andtv.fragment.codeval.ValCodeFragment;
import movies.fimplus.vn.andtv.fragment.redemcode.InputDiscountCodeFragment;
import movies.fimplus.vn.andtv.model.billing.DetailsMyPackage;
import movies.fimplus.vn.andtv.model.billing.Voucher;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the click listener for every settings row; initView registers this instance on each
 * row.
 */
public class SettingActivity extends MyActivity implements View.OnClickListener {
    private ValCodeFragment discountCodeFragment;
    /**
     * Holds this activity so anonymous callbacks can pass it as a Context or host, since inside
     * them `this` is the callback object.
     */
    private Activity mActivity;
    protected HeaderView hvLayout;
    protected LinearLayout llMethodPayment;
    protected LinearLayout llMessage;
    protected LinearLayout llGift;
    protected LinearLayout llLanguage;
    protected LinearLayout llQuantity;
    protected LinearLayout llMoviename;
    protected LinearLayout llSubtitle;
    protected LinearLayout llSubtitleAdvance;
    protected LinearLayout llLogout;
    protected TextView tvName;
    protected TextView tvPackageName;
    protected TextView tvPhone;
    protected TextView tvEmail;
    protected TextView tvTitleMethodpayment;
    protected TextView tvTitleNotifimcation;
    protected TextView tvTitleGiftcode;
    protected TextView tvTitleLanguage;
    protected TextView tvTitleQuantity;
    protected TextView tvTitleMovieName;
    protected TextView tvTitleSubtitle;
    protected TextView tvTitleSubadvance;
    protected TextView tvTitleLogout;
    /**
     * Preference store shared by the profile cache, the movie-name and subtitle toggles and the
     * description labels.
     */
    private SFUtils sfUtils;
    protected TextView tvLanguageDes;
    protected TextView tvQuantityDes;
    protected TextView tvMovieNameDes;
    protected TextView tvSubtitleDes;
    protected TextViewInfo tvInfo;
    protected TextView tvViewcount;
    protected TextView tvVersion;
    /**
     * Kept as fields only so onDestroy can cancel them while they are still in flight.
     */
    private Call<Voucher> mVoucherCall;
    private Call<DetailsMyPackage> mCallGetDayVip;
    private Call<UserInfo.UserProfileEntity> mCallGetprofile;

    /**
     * initView must run before any setText or setCallBack below, because every view field is null
     * until findViewById assigns it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        mActivity = this;
        UIApplication.getAppTracker().setScreen("account");
        sfUtils = new SFUtils(this);
        mLoaddingDialog = DialogUtils.loadding(this);
        initView();
        hvLayout.setTvTitle(getString(R.string.str_setting_titile));
        // Both requests are started after initView, since their callbacks write into tvName,
        // tvEmail, tvPhone and tvPackageName.
        getprofile();
        getDayVip();
        // The three description labels start from stored preference values; onClick rewrites two
        // of them after each toggle.
        tvLanguageDes.setText(sfUtils.getLangugename());
        tvMovieNameDes.setText(sfUtils.getMovienameDefaut());
        tvSubtitleDes.setText(sfUtils.getSubOnOffDefaut());
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });
        // Gives the first row initial focus, so D-pad navigation starts at the top of the list.
        llMethodPayment.requestFocus();
        try {
            tvVersion.setText(getString(R.string.version) + " 2.4.6 (2020070503)");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetches the remaining view count; it is shown only when positive, so for 0 tvViewcount
        // keeps the text it has in the layout.
        mVoucherCall = ServiceUtils.createBillingService(this).getViewCount();
        mVoucherCall.enqueue(new Callback<Voucher>() {
            @Override
            public void onResponse(Call<Voucher> call, Response<Voucher> response) {
                // Any exception here, such as a null body on a successful response, is caught and
                // printed, so the label just stays unchanged.
                try {
                    if (response.isSuccessful()) {
                        if (response.body().getRemainingViewCount() > 0) {
                            tvViewcount.setText(getString(R.string.str_viewcount_code, String.valueOf(response.body().getRemainingViewCount())));
                        }
                    } else {
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Voucher> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }


    /**
     * Fetches the profile, stores it as JSON under "key_userinfo" with the stored cast token
     * attached, then shows it.
     */
    private void getprofile() {
        mCallGetprofile = ServiceUtils.createCmServiceCastTokent(this).getProfile();
        mCallGetprofile.enqueue(new Callback<UserInfo.UserProfileEntity>() {
            @Override
            public void onResponse(Call<UserInfo.UserProfileEntity> call, Response<UserInfo.UserProfileEntity> response) {
                if (response.isSuccessful()) {
                    UserInfo.UserProfileEntity entityprofile = response.body();
                    // Wraps the bare profile in a UserInfo so the cached record has the same shape
                    // as the one other code reads back from "key_userinfo".
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUser_profile(entityprofile);
                    userInfo.setAccess_token(sfUtils.getString(SFUtils.KEY_TOKENT_CAST));
                    sfUtils.putString("key_userinfo", new Gson().toJson(userInfo));
                    // Reads back the JSON just written and parses it, so the screen shows exactly
                    // what is now cached rather than the raw response object.
                    UserInfo user = new Gson().fromJson(sfUtils.getString("key_userinfo"), UserInfo.class);
                    initData(user);
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            // On network failure nothing on screen changes and the cached user record is left as
            // it was.
            @Override
            public void onFailure(Call<UserInfo.UserProfileEntity> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Fills name, email and phone from the profile; each field is checked on its own, so a missing
     * one leaves that view's layout text in place.
     */
    private void initData(UserInfo user) {
        if (user != null && user.getUser_profile() != null && user.getUser_profile().getFullName() != null) {
            tvName.setText(user.getUser_profile().getFullName());
        }
        try {
            // An empty email is treated like a missing one, so an empty string is never formatted
            // into R.string.str_email.
            if (user != null && user.getUser_profile() != null && user.getUser_profile().getEmail() != null
                    && !user.getUser_profile().getEmail().isEmpty()) {
                String des = "";
                des = getString(R.string.str_email, user.getUser_profile().getEmail());
                tvEmail.setText(des);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The phone comes from the nested local account, so both getLocalAcc() and its mobile
            // must be present and non-empty.
            if (user != null && user.getUser_profile() != null && user.getUser_profile().getLocalAcc() != null && user.getUser_profile().getLocalAcc().getMobile() != null
                    && !user.getUser_profile().getLocalAcc().getMobile().isEmpty()) {
                String des = "";
                des = getString(R.string.str_phone, user.getUser_profile().getLocalAcc().getMobile());
                tvPhone.setText(des);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the user's package and shows its message text in tvPackageName.
     */
    private void getDayVip() {
        mCallGetDayVip = ServiceUtils.createBillingService(this).getMyPackage();
        mCallGetDayVip.enqueue(new Callback<DetailsMyPackage>() {
            @Override
            public void onResponse(Call<DetailsMyPackage> call, Response<DetailsMyPackage> response) {
                if (response.isSuccessful()) {
                    DetailsMyPackage dmp = response.body();
                    tvPackageName.setText(dmp.getMessage());
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<DetailsMyPackage> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Dispatches on the clicked row's id; most branches log a tracker event and then open a
     * fragment or activity or flip a stored flag.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_method_payment) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_METHOD_PAYMENT, "touch");
            // The payment-method dialog is hosted by mActivity's fragment manager and shown with
            // an empty tag.
            AddMethodpaymentFragment.newInstance(mActivity, new AddMethodpaymentFragment.CallBack() {
                @Override
                public void OnSuccess() {

                }

                @Override
                public void OnCancel() {

                }
            }).show(mActivity.getFragmentManager(), "");
        } else if (view.getId() == R.id.ll_message) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_NOTIFCATION, "touch");
            // mIntent is not declared in this class; it is reused for each launched screen.
            mIntent = new Intent(this, NotificationActivity.class);
            startActivity(mIntent);
        } else if (view.getId() == R.id.ll_gift) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CODE_PROMOTION, "touch", "VI");
            showInputDiscountCode();
        } else if (view.getId() == R.id.ll_language) {
            // This branch only records the tracker event; no screen is opened and nothing is
            // stored.
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CHANGE_LANGUAGE, "touch");
        } else if (view.getId() == R.id.ll_quantity) {
            mIntent = new Intent(this, QuantityActivity.class);
            startActivity(mIntent);
        } else if (view.getId() == R.id.ll_moviename) {
            // Flips the stored movie-name flag; the tracker label names the new state, "EN" when
            // set to true and "VI" when set to false.
            if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
                sfUtils.putBoolean(SFUtils.KEY_MOVIE_NAME, false);
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CHANGE_MOVIE_NAME, "touch", "VI");
            } else {
                sfUtils.putBoolean(SFUtils.KEY_MOVIE_NAME, true);
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CHANGE_MOVIE_NAME, "touch", "EN");
            }
            // Refreshes the label from preferences after the write, so it always matches the flag
            // just stored.
            tvMovieNameDes.setText(sfUtils.getMovienameDefaut());
        } else if (view.getId() == R.id.ll_subtitle) {
            // Same toggle pattern as the movie name: a true flag becomes false and is tracked as
            // "off", otherwise it becomes true and is tracked as "on".
            if (sfUtils.getBoolean(SFUtils.KEY_SUB_TITLE_ONOFF)) {
                sfUtils.putBoolean(SFUtils.KEY_SUB_TITLE_ONOFF, false);
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_SUBTITLE_ON_OFF, "touch", "off");
            } else {
                sfUtils.putBoolean(SFUtils.KEY_SUB_TITLE_ONOFF, true);
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_SUBTITLE_ON_OFF, "touch", "on");
            }
            tvSubtitleDes.setText(sfUtils.getSubOnOffDefaut());
        } else if (view.getId() == R.id.ll_subtitle_advance) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CHANGE_STYLE_SUBTITLE, "touch");
            mIntent = new Intent(this, SubAdvanceActivity.class);
            startActivity(mIntent);
        } else if (view.getId() == R.id.ll_logout) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_LOGOUT, "touch");
            // The confirm dialog gets the title, the description message and the forgot string for
            // its submit label, in that argument order.
            String title = getString(R.string.setting_logout);
            String forgot = getString(R.string.str_logout);
            String message = getString(R.string.str_logout_des);
            // mConfirmDialog is not declared in this class; it first holds the confirm dialog and
            // is later reassigned to the success message dialog.
            mConfirmDialog = DialogUtils.dialogConfirm(this, new ConfirmCallBack() {
                @Override
                public void OnSubmit() {
                    // The confirm dialog closes before the loading dialog opens, so only one of
                    // them is on screen while the logout request runs.
                    mConfirmDialog.dismiss();
                    mLoaddingDialog.show();
                    // A local SFUtils shadows the field; the response callback below uses this
                    // instance.
                    final SFUtils sfUtils = new SFUtils(mActivity);
                    ServiceUtils.createCasService(mActivity).logOut("").enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                // Local session data is cleared only after the server accepts the
                                // logout; on an error or a failure the stored session stays as it
                                // was.
                                sfUtils.logOut();
                                // Stores the "refrshhome" flag as true; this class never reads it
                                // back.
                                sfUtils.putBoolean("refrshhome", true);
                                mLoaddingDialog.dismiss();
                                // Replacing mConfirmDialog with the success message means both the
                                // button handler and the delayed runnable below dismiss this
                                // message dialog, not the old confirm dialog.
                                mConfirmDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                                    @Override
                                    public void OnSubmit() {
                                        if (mConfirmDialog != null)
                                            mConfirmDialog.dismiss();
                                        finish();
                                    }
                                }, mActivity.getString(R.string.setting_logout), mActivity.getString(R.string.str_logout_success), null, true);
                                mConfirmDialog.show();
                                // Closes the screen 3000 ms after success even if the user never
                                // presses the message button; pressing it first calls finish()
                                // sooner.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isFinishing() is checked so the dialog is not dismissed
                                        // once the button handler has already finished the
                                        // activity.
                                        if (mConfirmDialog != null && !isFinishing()) {
                                            mConfirmDialog.dismiss();
                                        }
                                        finish();
                                    }
                                }, 3000);
                            } else {
                                // For both an error response and a network failure, the loading
                                // dialog is hidden before the message is shown, and the screen
                                // stays open.
                                mLoaddingDialog.dismiss();
                                MessageUtils.showMessageCast(response.errorBody(), mActivity);
                                UIApplication.getAppTracker().trackResponseError(response, call);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            mLoaddingDialog.dismiss();
                            MessageUtils.showMessageUnknow(t, mActivity);
                            UIApplication.getAppTracker().trackException(t, call);
                        }
                    });
                }

                @Override
                public void OnCancel() {
                    mConfirmDialog.dismiss();
                }
            }, title, message, null, forgot);
            // show() is called only when the dialog is not already showing.
            if (!mConfirmDialog.isShowing()) {
                mConfirmDialog.show();
            }
        }

    }

    /**
     * Binds every view field and registers this activity as the click listener on each clickable
     * row; it must run before any method that touches these fields.
     */
    private void initView() {
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        llMethodPayment = (LinearLayout) findViewById(R.id.ll_method_payment);
        llMethodPayment.setOnClickListener(this);
        llMessage = (LinearLayout) findViewById(R.id.ll_message);
        llMessage.setOnClickListener(this);
        llGift = (LinearLayout) findViewById(R.id.ll_gift);
        llGift.setOnClickListener(this);
        tvLanguageDes = (TextView) findViewById(R.id.tv_language_des);
        llLanguage = (LinearLayout) findViewById(R.id.ll_language);
        llLanguage.setOnClickListener(this);
        tvQuantityDes = (TextView) findViewById(R.id.tv_quantity_des);
        llQuantity = (LinearLayout) findViewById(R.id.ll_quantity);
        llQuantity.setOnClickListener(this);
        llMoviename = (LinearLayout) findViewById(R.id.ll_moviename);
        llMoviename.setOnClickListener(this);
        tvSubtitleDes = (TextView) findViewById(R.id.tv_subtitle_des);
        llSubtitle = (LinearLayout) findViewById(R.id.ll_subtitle);
        llSubtitle.setOnClickListener(this);
        llSubtitleAdvance = (LinearLayout) findViewById(R.id.ll_subtitle_advance);
        llSubtitleAdvance.setOnClickListener(this);
        llLogout = (LinearLayout) findViewById(R.id.ll_logout);
        llLogout.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvTitleMethodpayment = (TextView) findViewById(R.id.tv_title_methodpayment);
        tvTitleNotifimcation = (TextView) findViewById(R.id.tv_title_notifimcation);
        tvTitleGiftcode = (TextView) findViewById(R.id.tv_title_giftcode);
        tvTitleLanguage = (TextView) findViewById(R.id.tv_title_language);
        tvTitleQuantity = (TextView) findViewById(R.id.tv_title_quantity);
        tvTitleMovieName = (TextView) findViewById(R.id.tv_title_movie_name);
        tvTitleSubtitle = (TextView) findViewById(R.id.tv_title_subtitle);
        tvTitleSubadvance = (TextView) findViewById(R.id.tv_title_subadvance);
        tvTitleLogout = (TextView) findViewById(R.id.tv_title_logout);
        tvInfo = (TextViewInfo) findViewById(R.id.tv_info);
        tvMovieNameDes = (TextView) findViewById(R.id.tv_movie_name_des);
        tvViewcount = (TextView) findViewById(R.id.tv_viewcount);
        tvVersion = (TextView) findViewById(R.id.tv_version);
    }


    /**
     * Cancels every request that was enqueued, since enqueue marks a call as executed, so no
     * callback writes to views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mVoucherCall != null && mVoucherCall.isExecuted()) {
                mVoucherCall.cancel();
            }
            if (mCallGetDayVip != null && mCallGetDayVip.isExecuted()) {
                mCallGetDayVip.cancel();
            }
            if (mCallGetprofile != null && mCallGetprofile.isExecuted()) {
                mCallGetprofile.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the discount-code dialog currently on screen, so a repeated click can dismiss it
     * before showing a new one.
     */
    InputDiscountCodeFragment inputDiscountCodeFragment = null;

    private void showInputDiscountCode() {
        // Dismissing the earlier instance first means at most one discount-code dialog is open at
        // a time.
        if (inputDiscountCodeFragment != null) {
            inputDiscountCodeFragment.dismiss();
        }
        // On success the dialog dismisses itself through the field, which by then points to this
        // same instance.
        inputDiscountCodeFragment = InputDiscountCodeFragment.newInstance(new InputDiscountCodeFragment.CallBack() {
            @Override
            public void OnSuccess() {
                if (inputDiscountCodeFragment != null) {
                    inputDiscountCodeFragment.dismiss();
                }
            }

            @Override
            public void OnCancel() {

            }
        }, mActivity, true, true);
        inputDiscountCodeFragment.show(mActivity.getFragmentManager(), "");
    }

    /**
     * Returning true consumes the key, so digits 0 to 9 and channel up or down never reach
     * super.onKeyDown; every other key is passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit and channel keys are swallowed on this screen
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
