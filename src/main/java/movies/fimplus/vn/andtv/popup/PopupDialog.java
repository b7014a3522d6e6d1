/*
 * Shows a promotional popup in one of two modes, chosen by the factory used: a server-described
 * popup whose image and buttons come from a PopupModel, or an event popup with a landscape image
 * and two fixed buttons that report to a MainCallBack. onCreateView inflates the layout and
 * initView binds its views; onViewCreated then loads images with Glide and either builds model
 * buttons or wires the event buttons. Each generated button carries its list index as view id, and
 * actionClick reads that id back to find the button's action, which may dismiss, open login, post
 * a request or open DetailsActivity. Network calls share one CompositeDisposable that is cleared
 * in onDestroyView, and onResume makes Back close the dialog.
 */
package movies.fimplus.vn.andtv.popup;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.fragment.login.LoginRegisterFragment;
import movies.fimplus.vn.andtv.manager.PaymentManager;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

/**
 * Configured only through the two newInstance factories; the bare constructor leaves popupModel
 * and the event fields unset.
 */
public class PopupDialog extends DialogFragment {
  public static String TAG = PopupDialog.class.getSimpleName();
  protected ImageView ivPromotion;
  protected PercentRelativeLayout prlMain;
  /**
   * Activity passed to the factory; used in place of getActivity() for Glide, screen measurements,
   * new views, fragment managers and starting DetailsActivity.
   */
  Activity mActivity;
  /**
   * Holds the login dialog opened by actionClick so its success callback can close it; it is
   * replaced each time a new one opens.
   */
  LoginRegisterFragment loginRegisterFragment;
  private PopupModel popupModel;
  /**
   * Button size and margin computed in the model branch of onViewCreated through ScreenUtils from
   * 13.1, 6.5 and 1.2.
   */
  private PercentRelativeLayout.LayoutParams mParamsButton;
  private int mWidthButton;
  private int mHeightButton;
  private int mMargin;
  private SFUtils sfUtils;
  private PaymentManager paymentManager;
  /**
   * Shared by acceptDiscount and the movieDetail action; onDestroyView calls clear rather than
   * dispose, so it can still take new subscriptions if the view is created again.
   */
  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  private View rootView;
  private Button btnAcceptClvb;
  private Button btnCancelClvb;
  private MovieRespose.EventCuaLaiVoBauImagesBean eventCuaLaiVoBauImagesBean;
  private MainCallBack mainCallBack;
  /**
   * Selects the event path in onViewCreated; it stays false when the PopupModel factory is used.
   */
  private boolean isClvbEvent = false;

  /**
   * Fixed id sent with SCREEN_PROMOTION to the tracker in onViewCreated, whichever popup is shown.
   */
  String movieID = "79700b9c-f570-4558-9455-022611d335bf";

  /**
   * Builds the model-driven popup. All state goes into fields while the arguments Bundle stays
   * empty, so the data lives only on this instance.
   */
  public static PopupDialog newInstance(final Activity activity,
      PopupModel popupModel) {
    Bundle args = new Bundle();
    PopupDialog fragment = new PopupDialog();
    fragment.setArguments(args);
    fragment.popupModel = popupModel;
    // STYLE_NO_FRAME draws no window frame while still letting the dialog take input focus.
    fragment.setStyle(DialogFragment.STYLE_NO_FRAME,
        R.style.DialogSlideAnimTraf);
    fragment.mActivity = activity;
    fragment.sfUtils = new SFUtils(activity);
    return fragment;
  }

  /**
   * Builds the event popup; popupModel stays null here, so buildLayout and actionClick do nothing
   * and only the two fixed layout buttons act.
   */
  public static PopupDialog newInstance(final Activity activity,
      MovieRespose.EventCuaLaiVoBauImagesBean eventCuaLaiVoBauImagesBean, boolean isClvbEvent, MainCallBack mainCallBack) {
    Bundle args = new Bundle();
    PopupDialog fragment = new PopupDialog();
    fragment.setArguments(args);
    fragment.setStyle(DialogFragment.STYLE_NO_FRAME,
      R.style.DialogSlideAnimTraf);
    fragment.mActivity = activity;
    fragment.sfUtils = new SFUtils(activity);
    fragment.isClvbEvent = isClvbEvent;
    fragment.mainCallBack = mainCallBack;
      fragment.eventCuaLaiVoBauImagesBean = eventCuaLaiVoBauImagesBean;
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without a parent, so layout attributes on the root are not resolved against the
    // container; initView must bind the views before onViewCreated uses them.
    rootView = inflater.inflate(R.layout.popup, null);
    initView(rootView);
    return rootView;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Tracking runs for both modes before any image is loaded.
    UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_PROMOTION, movieID);
    if (isClvbEvent) {
      try {
        // An event popup with a null or blank landscape URL is dismissed rather than shown empty.
        if (eventCuaLaiVoBauImagesBean != null
          && eventCuaLaiVoBauImagesBean.getLandscape() != null &&
          !eventCuaLaiVoBauImagesBean.getLandscape().trim().isEmpty()) {
          // submit() loads into a future target instead of a view, so the listener does the
          // display; its callbacks may arrive off the main thread, hence runOnUiThread before
          // touching ivPromotion.
          Glide.with(mActivity)
            .asBitmap()
            .load(eventCuaLaiVoBauImagesBean.getLandscape())
            .listener(new RequestListener<Bitmap>() {
              @Override public boolean onLoadFailed(@Nullable GlideException e, Object model,
                Target<Bitmap> target, boolean isFirstResource) {
                // Close the popup when the image cannot be loaded
                dismiss();
                // Returning false lets Glide continue its own failure handling after the dismiss.
                return false;
              }

              @Override
              public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                DataSource dataSource, boolean isFirstResource) {
                mActivity.runOnUiThread(() -> {
                  ivPromotion.setImageBitmap(resource);
                });
                return false;
              }
            }).submit();
          // The buttons are shown at once, without waiting for the image to arrive.
          buildLayoutClvbEvent();
        } else {
          dismiss();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      try {
        // A missing model or blank image URL skips the image but still measures and builds the
        // buttons.
        if (popupModel != null) {
          if (popupModel.getImageUrl() != null && !popupModel.getImageUrl()
            .trim()
            .isEmpty()) {
            Glide.with(this)
              .load(popupModel.getImageUrl())
              .into(ivPromotion);
          }
        }
        mWidthButton = ScreenUtils.getWScreenPercent(mActivity, 13.1);
        mHeightButton = ScreenUtils.getHScreenPercent(mActivity, 6.5);
        mMargin = ScreenUtils.getWScreenPercent(mActivity, 1.2);
        mParamsButton = new PercentRelativeLayout.LayoutParams(mWidthButton, mHeightButton);
      } catch (Exception e) {
        Log.e(TAG, "Failed to set up popup", e);
      }

      // show button on popup
      try {
        // Any exception while building stops the remaining buttons; it is logged.
        buildLayout();
      } catch (Exception e) {
        Log.e(TAG, "Failed to build popup buttons", e);
      }
    }

  }

  /**
   * Shows the two layout buttons and focuses accept so a remote's OK selects it first. Each click
   * notifies mainCallBack while the dialog is still showing, then dismisses, then records a
   * tracker event whose failure is only printed.
   */
  private void buildLayoutClvbEvent() {
      btnAcceptClvb.setVisibility(View.VISIBLE);
      btnCancelClvb.setVisibility(View.VISIBLE);
      btnAcceptClvb.requestFocus();
      btnAcceptClvb.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mainCallBack != null) {
            mainCallBack.OnSuccess();
          }
          if (getDialog() != null) {
            getDialog().dismiss();
          }
          if (isClvbEvent) {
            try {
              UIApplication.getAppTracker().trackEvent("cualaivobau", "touch", "click_button_watchfree360_ok");
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });
      btnCancelClvb.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mainCallBack != null) {
            mainCallBack.OnCancel();
          }
          if (getDialog() != null) {
            getDialog().dismiss();
          }
          if (isClvbEvent) {
            try {
              UIApplication.getAppTracker().trackEvent("cualaivobau", "touch", "click_button_watchfree360_cancel");
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });
  }

  /**
   * Adds one view per PopupModel button to prlMain, matching actions case-insensitively: cancel
   * and accept become image-plus-text FrameLayouts, open-package and movieDetail become styled
   * Buttons, and any other action adds nothing. Each view's id is its list index, which
   * actionClick uses to find the button again, so the list must not change while the popup is
   * shown.
   */
  private void buildLayout() {
    if (popupModel != null) {
      if (popupModel.getButtons() != null) {
        for (int i = 0; i < popupModel.getButtons()
            .size(); i++) {
          PopupModel.ButtonsBean button = popupModel.getButtons()
              .get(i);
          if (button.getBtnAction()
              .equalsIgnoreCase("cancel")) {
            // With setId(i), the first button gets id 0, which actionClick reads back as index 0.
            FrameLayout frameLayout = new FrameLayout(mActivity);
            frameLayout.setId(i);
            frameLayout.setFocusable(true);
            frameLayout.setFocusableInTouchMode(true);
            frameLayout.setOnClickListener((v) -> {
              actionClick(v.getId());
            });

            // Added before reading its layout params: addView gives the child
            // PercentRelativeLayout.LayoutParams, which the cast below relies on.
            prlMain.addView(frameLayout);
            PercentRelativeLayout.LayoutParams paper =
                (PercentRelativeLayout.LayoutParams) frameLayout.getLayoutParams();

            // With both a position and a size, the view is sized from the model and centred on the
            // given point; otherwise it takes a fixed slot near the bottom.
            if (button.getPosition() != null && button.getPosition()
                .getLeft() > 0
                && button.getPosition()
                .getTop() > 0
                & button.getButtonSize() != null
                && button.getButtonSize()
                .getWidth() > 0
                && button.getButtonSize()
                .getHeight() > 0) {
              PopupModel.ButtonSize bSize = button.getButtonSize();
              int w = ScreenUtils.getWScreenPercent(mActivity, bSize.getWidth());
              // w comes from getWScreenPercent with the width value; height is a percentage of w,
              // so w=384 with height 50 gives h=192, truncated by integer division.
              int h = w * bSize.getHeight() / 100;
              paper.width = w;
              paper.height = h;

              // percentW and percentH turn w and h back into percentages of element 0 and element
              // 1 of getWidthHeightScreen; w=384 against 1920 gives percentW 20.
              float percentW = (float) w /
                  ScreenUtils.getWidthHeightScreen(mActivity)[0] * 100f;
              float percentH = (float) h /
                  ScreenUtils.getWidthHeightScreen(mActivity)[1] * 100f;
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                  paper.getPercentLayoutInfo();
              // Position values give the centre point in percent, so half the size is subtracted:
              // left 50 with percentW 20 gives (50-10)/100 = 0.4, the fraction the margin field
              // expects.
              percentLayoutInfo.leftMarginPercent =
                  (button.getPosition()
                      .getLeft() - percentW / 2f) / 100f;
              percentLayoutInfo.topMarginPercent = (button.getPosition()
                  .getTop() - percentH / 2f) / 100f;
            } else {
              // Default slot: 14.1% wide, 6.5% tall, left edge at 34.4% and 10% above the bottom,
              // the same slot that movieDetail and accept fall back to.
              paper.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                  paper.getPercentLayoutInfo();
              percentLayoutInfo.widthPercent = (float) 0.141;
              percentLayoutInfo.heightPercent = (float) 0.065;
              percentLayoutInfo.leftMarginPercent = (float) 0.344;
              percentLayoutInfo.bottomMarginPercent = (float) 0.1;
            }

            ImageView imgButton = new ImageView(mActivity);
            ViewGroup.LayoutParams paramsImg =
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            imgButton.setLayoutParams(paramsImg);
            if (!button.getImage()
                .isEmpty()) {
              Glide.with(mActivity)
                  .load(button.getImage())
                  .into(imgButton);
            }

            TextView text = new TextView(mActivity);
            ViewGroup.LayoutParams paramsT = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

            text.setText(button.getBtnText());
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(paramsT);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            if (button.getTextColor() != null && !button.getTextColor()
                .isEmpty()) {
              text.setTextColor(Color.parseColor(button.getTextColor()));
            }

            // Font size is applied only when positive; setTextSize takes scaled pixels.
            if (button.getFontSize() > 0) {
              text.setTextSize(button.getFontSize());
            }

            // The image is added first so the text draws above it.
            frameLayout.addView(imgButton);
            frameLayout.addView(text);

            // Gaining focus reapplies getImage and getTextColor; losing focus switches to
            // getImageHover and getTextColorHover. Each change starts a new Glide load into the
            // same ImageView.
            frameLayout.setOnFocusChangeListener((v, hasFocus) -> {
              if (hasFocus) {
                if (!button.getImage()
                    .isEmpty()) {
                  Glide.with(mActivity)
                      .load(button.getImage())
                      .into(imgButton);
                }

                if (button.getTextColor() != null && !button.getTextColor()
                    .isEmpty()) {
                  text.setTextColor(Color.parseColor(button.getTextColor()));
                }
              } else {
                if (!button.getImageHover()
                    .isEmpty()) {
                  Glide.with(mActivity)
                      .load(button.getImageHover())
                      .into(imgButton);
                }

                if (button.getTextColorHover() != null && !button.getTextColorHover()
                    .isEmpty()) {
                  text.setTextColor(Color.parseColor(button.getTextColorHover()));
                }
              }
            });
            // Each cancel or accept view asks for focus as it is added, so the last such view in
            // list order ends up focused unless a later view takes focus.
            frameLayout.requestFocus();
          } else if (button.getBtnAction()
              .equalsIgnoreCase("open-package")) {
            // Styled Button with fixed background and text colour; the model's image, colour and
            // size fields are not read for this action.
            Button button1 =
                new Button(mActivity, null, 0, R.style.button_main);
            String txt = button.
                getBtnText();
            button1.setId(i);
            button1.setText(txt);
            button1.setBackground(getResources().getDrawable(R.drawable.button_main));
            button1.setTextColor(getResources().getColor(R.color.button_text));
            button1.setGravity(Gravity.CENTER);
            button1.setFocusable(true);
            button1.setFocusableInTouchMode(true);

            button1.setOnClickListener((v) -> {
              actionClick(v.getId());
            });
            prlMain.addView(button1);
            PercentRelativeLayout.LayoutParams paper =
                (PercentRelativeLayout.LayoutParams) button1.getLayoutParams();

            // Unlike the sized frame branch, position here is the top-left corner: left 40 gives a
            // left margin of 0.4, and the size is 14.1% by 6.5% in both branches.
            if (button.getPosition() != null && button.getPosition()
                .getLeft() > 0
                && button.getPosition()
                .getTop() > 0) {
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                  paper.getPercentLayoutInfo();
              percentLayoutInfo.widthPercent = (float) 0.141;
              percentLayoutInfo.heightPercent = (float) 0.065;
              percentLayoutInfo.leftMarginPercent = (float) button.getPosition()
                  .getLeft() / 100f;
              percentLayoutInfo.topMarginPercent = (float) button.getPosition()
                  .getTop() / 100f;
            } else {
              // Default slot at 51.6% sits right of the 34.4% slot, whose 14.1% width ends at
              // 48.5%, leaving a 3.1% gap.
              paper.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                  paper.getPercentLayoutInfo();
              percentLayoutInfo.widthPercent = (float) 0.141;
              percentLayoutInfo.heightPercent = (float) 0.065;
              percentLayoutInfo.leftMarginPercent = (float) 0.516;
              percentLayoutInfo.bottomMarginPercent = (float) 0.1;
              // Focus is requested only in this default branch; a positioned open-package button
              // does not ask for focus.
              button1.requestLayout();
              button1.requestFocus();
            }
          } else if (button.getBtnAction()
              .equalsIgnoreCase("movieDetail")) {
            Button button1 =
                new Button(mActivity, null, 0, R.style.button_main);
            String txt = button.
                getBtnText();
            button1.setId(i);
            button1.setText(txt);
            button1.setBackground(getResources().getDrawable(R.drawable.button_main));
            button1.setTextColor(getResources().getColor(R.color.button_text));
            button1.setGravity(Gravity.CENTER);
            button1.setFocusable(true);
            button1.setFocusableInTouchMode(true);

            button1.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                actionClick(v.getId());
              }
            });
            prlMain.addView(button1);
            PercentRelativeLayout.LayoutParams paper =
                (PercentRelativeLayout.LayoutParams) button1.getLayoutParams();

            // Same placement rule as open-package, but the default slot is 34.4%, shared with
            // cancel and accept.
            if (button.getPosition() != null && button.getPosition()
                .getLeft() > 0
                && button.getPosition()
                .getTop() > 0) {
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                  paper.getPercentLayoutInfo();
              percentLayoutInfo.widthPercent = (float) 0.141;
              percentLayoutInfo.heightPercent = (float) 0.065;
              percentLayoutInfo.leftMarginPercent = (float) button.getPosition()
                  .getLeft() / 100f;
              percentLayoutInfo.topMarginPercent = (float) button.getPosition()
                  .getTop() / 100f;
            } else {
              paper.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                  paper.getPercentLayoutInfo();
              percentLayoutInfo.widthPercent = (float) 0.141;
              percentLayoutInfo.heightPercent = (float) 0.065;
              percentLayoutInfo.leftMarginPercent = (float) 0.344;
              percentLayoutInfo.bottomMarginPercent = (float) 0.1;
            }
            // Asks for a new layout pass so the edited percent values are measured.
            button1.requestLayout();
          } else if (button.getBtnAction()
              .equalsIgnoreCase("accept")) {
            // Built exactly like the cancel frame, with the same sizing, default slot, focus
            // colours and focus request; only the action read in actionClick differs.
            FrameLayout frameLayout = new FrameLayout(mActivity);
            frameLayout.setId(i);
            frameLayout.setFocusable(true);
            frameLayout.setFocusableInTouchMode(true);
            frameLayout.setOnClickListener((v) -> {
              actionClick(v.getId());
            });

            prlMain.addView(frameLayout);
            PercentRelativeLayout.LayoutParams paper =
                (PercentRelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            if (button.getPosition() != null && button.getPosition()
                .getLeft() > 0
                && button.getPosition()
                .getTop() > 0
                & button.getButtonSize() != null
                && button.getButtonSize()
                .getWidth() > 0
                && button.getButtonSize()
                .getHeight() > 0) {
              PopupModel.ButtonSize bSize = button.getButtonSize();
              int w = ScreenUtils.getWScreenPercent(mActivity, bSize.getWidth());
              int h = w * bSize.getHeight() / 100;
              paper.width = w;
              paper.height = h;

              float percentW = (float) w /
                  ScreenUtils.getWidthHeightScreen(mActivity)[0] * 100f;
              float percentH = (float) h /
                  ScreenUtils.getWidthHeightScreen(mActivity)[1] * 100f;
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                  paper.getPercentLayoutInfo();
              percentLayoutInfo.leftMarginPercent =
                  (button.getPosition()
                      .getLeft() - percentW / 2f) / 100f;
              percentLayoutInfo.topMarginPercent = (button.getPosition()
                  .getTop() - percentH / 2f) / 100f;
            } else {
              paper.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                  paper.getPercentLayoutInfo();
              percentLayoutInfo.widthPercent = (float) 0.141;
              percentLayoutInfo.heightPercent = (float) 0.065;
              percentLayoutInfo.leftMarginPercent = (float) 0.344;
              percentLayoutInfo.bottomMarginPercent = (float) 0.1;
            }

            ImageView imgButton = new ImageView(mActivity);
            ViewGroup.LayoutParams paramsImg =
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            imgButton.setLayoutParams(paramsImg);
            if (!button.getImage()
                .isEmpty()) {
              Glide.with(mActivity)
                  .load(button.getImage())
                  .into(imgButton);
            }

            TextView text = new TextView(mActivity);
            ViewGroup.LayoutParams paramsT = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

            text.setText(button.getBtnText());
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(paramsT);
            if (button.getTextColor() != null && !button.getTextColor()
                .isEmpty()) {
              text.setTextColor(Color.parseColor(button.getTextColor()));
            }

            if (button.getFontSize() > 0) {
              text.setTextSize(button.getFontSize());
            }

            frameLayout.addView(imgButton);
            frameLayout.addView(text);

            frameLayout.setOnFocusChangeListener((v, hasFocus) -> {
              if (hasFocus) {
                if (!button.getImage()
                    .isEmpty()) {
                  Glide.with(mActivity)
                      .load(button.getImage())
                      .into(imgButton);
                }

                if (button.getTextColor() != null && !button.getTextColor()
                    .isEmpty()) {
                  text.setTextColor(Color.parseColor(button.getTextColor()));
                }
              } else {
                if (!button.getImageHover()
                    .isEmpty()) {
                  Glide.with(mActivity)
                      .load(button.getImageHover())
                      .into(imgButton);
                }

                if (button.getTextColorHover() != null && !button.getTextColorHover()
                    .isEmpty()) {
                  text.setTextColor(Color.parseColor(button.getTextColorHover()));
                }
              }
            });
            frameLayout.requestFocus();
          }
        }
      }
    }
  }

  /**
   * Looks up the clicked button by the index stored as its view id and acts on its action string,
   * compared case-insensitively; actions not matched here do nothing.
   */
  private void actionClick(int i) {
    if (popupModel != null) {
      if (popupModel.getButtons() != null) {
        String action = popupModel.getButtons()
            .get(i)
            .getBtnAction();
        if (action.equalsIgnoreCase("cancel")) {
          if (getDialog() != null) {
            getDialog().dismiss();
          }
        } else if (action.equalsIgnoreCase("open-package")) {
          // The discount request is sent before the login check, so it goes out whether or not the
          // user is signed in; the popup then closes in both cases, after opening login when
          // signed out.
          acceptDiscount(i);
          if (!sfUtils.isLogin()) {
            // Login success only closes the login dialog; cancelling it does nothing further.
            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
              @Override
              public void OnSuccess() {
                if (loginRegisterFragment != null) {
                  loginRegisterFragment.dismiss();
                }
              }

              @Override
              public void OnCancel() {

              }
            }, mActivity);
            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
            if (getDialog() != null) {
              getDialog().dismiss();
            }
          } else {
            if (getDialog() != null) {
              getDialog().dismiss();
            }
          }
        } else if (action.equalsIgnoreCase("movieDetail")) {
          // One CompositeDisposable holds every request, so all are cleared in onDestroyView.
          Disposable disposable = ServiceUtils
              .createNotificationBihavior(mActivity)
              .notifyMovieDetailPopup()
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                      (resp) -> {
                        // Success and error both open the details screen and close the popup, so
                        // the notify result never blocks navigation; the index i is captured from
                        // the click.
                        openDetailMovie(popupModel.getButtons().get(i).getMovieId(),
                                popupModel.getButtons().get(i).getType());
                        if (getDialog() != null) {
                          getDialog().dismiss();
                        }
                      },
                      throwable -> {
                        openDetailMovie(popupModel.getButtons().get(i).getMovieId(),
                                popupModel.getButtons().get(i).getType());
                        if (getDialog() != null) {
                          getDialog().dismiss();
                        }
                      });
          compositeDisposable.add(disposable);


        } else if (action.equalsIgnoreCase("accept")) {
          // Here the popup closes before the login check, and a signed-in user gets no further
          // action.
          if (getDialog() != null) {
            getDialog().dismiss();
          }
          if (!sfUtils.isLogin()) {
            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
              @Override
              public void OnSuccess() {
                if (loginRegisterFragment != null) {
                  loginRegisterFragment.dismiss();
                }
              }

              @Override
              public void OnCancel() {

              }
            }, mActivity);
            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
          }
        }
      }
    }
  }

  /**
   * Posts the discount acceptance and only logs the outcome; with no popupModel nothing is sent.
   */
  private void acceptDiscount(int i) {
    Log.d(TAG, "accountDiscount called");
    if (popupModel != null) {
      Disposable disposable = ServiceUtils
          .createNotificationBihavior(mActivity)
          .acceptDiscountPopup()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              (resp) -> {
                Log.d(TAG, "accountDiscount response ok");
              },
              throwable -> {
                Log.d(TAG, "accountDiscount response failed");
              });
      // When actionClick dismisses right after this call, onDestroyView's clear disposes the
      // subscription, and the log callbacks then do not run if no response has arrived yet.
      compositeDisposable.add(disposable);
    }

  }

  /**
   * Opens DetailsActivity with the movie id under "data" and "kids" set true only when type equals
   * Constants.TYPE_KIDS_MOVIE; a null or empty type counts as not kids.
   */
  private void openDetailMovie(String movieId, String type) {
    if (type != null && !type.isEmpty() && type.equals(Constants.TYPE_KIDS_MOVIE)) {
      Intent intent = new Intent(mActivity, DetailsActivity.class);
      intent.putExtra("data", movieId);
      intent.putExtra("kids", true);
      mActivity.startActivity(intent);
    } else {
      Intent intent = new Intent(mActivity, DetailsActivity.class);
      intent.putExtra("data", movieId);
      intent.putExtra("kids", false);
      mActivity.startActivity(intent);
    }
  }

  /**
   * Binds the views of R.layout.popup; runs from onCreateView before any other method touches
   * them, and the two event buttons become visible only through buildLayoutClvbEvent.
   */
  private void initView(View view) {
    ivPromotion = (ImageView) view.findViewById(R.id.iv_promotion);
    prlMain = (PercentRelativeLayout) view.findViewById(R.id.prlMain);
    btnAcceptClvb = (Button) view.findViewById(R.id.btn_accept);
    btnCancelClvb = (Button) view.findViewById(R.id.btn_cancel);
  }

  /**
   * The key listener is set in onResume, when the dialog exists; Back closes the popup and is
   * consumed, while other keys return false so focus moves and OK presses still reach the buttons.
   */
  @Override public void onResume() {
    super.onResume();
    if (getDialog() != null) {
      getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (getDialog() != null) {
            getDialog().dismiss();
          }
          return true;
        }

        return false;
      });
    }
  }

  /**
   * Disposes every subscription still pending, so no response callback reaches this fragment or
   * mActivity after its view is gone.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    if (compositeDisposable != null) {
      compositeDisposable.clear();
    }
  }
}
