/*
 * Links or unlinks the payment account from a dialog, chosen by mIsChangePayment. For linking, the
 * dialog turns transparent, shows only a progress bar and clicks its own button at once. It then
 * calls syncVnpay and, on success, getCurrentPayment, which refreshes the stored default-payment
 * preferences before reporting OnSuccess and dismissing. For unlinking, the user presses the
 * button, and unSyncVnpay reports OnSuccess or OnCancel without dismissing. Rx subscriptions are
 * collected in a CompositeDisposable that onDestroyView disposes, so results arriving later are
 * dropped.
 */
package movies.fimplus.vn.andtv.paymentv2.vnpay;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VnpaySysnFragment extends DialogFragment implements View.OnClickListener {
  private Activity mActivity;
  private MainCallBack mCallback;
  private HeaderView headerView;
  private ImageView imvLogo;
  private TextView tvTitle;
  private TextView tvdes;
  private Button btnSyns;
  private TextView tvTitle1;
  private TextView tvdes1;
  private ProgressBar progressBar;
  private SFUtils sfUtils;
  private boolean mIsChangePayment;
  private CompositeDisposable compositeDisposable;
  private ConstraintLayout constraintLayout;

  /**
   * This factory always builds the linking (sync) variant.
   */
  public static VnpaySysnFragment newInstance(Activity mActivity, MainCallBack mCallback) {
    Bundle bundle = new Bundle();
    VnpaySysnFragment mFragment = new VnpaySysnFragment();
    mFragment.setArguments(bundle);
    mFragment.mActivity = mActivity;
    mFragment.mCallback = mCallback;
    mFragment.mIsChangePayment = false;
    return mFragment;
  }

  /**
   * When isChangePayment is true, the dialog shows the unlink screen and waits for a button press.
   */
  public static VnpaySysnFragment newInstance(Activity mActivity, boolean isChangePayment, MainCallBack mCallback) {
    Bundle bundle = new Bundle();
    VnpaySysnFragment mFragment = new VnpaySysnFragment();
    mFragment.setArguments(bundle);
    mFragment.mActivity = mActivity;
    mFragment.mCallback = mCallback;
    mFragment.mIsChangePayment = isChangePayment;
    return mFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_vnpay_sysn, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
    // After a system recreation the activity is taken from the host and no callback is set.
    if (mActivity == null) {
      mActivity = getActivity();
    }
    sfUtils = new SFUtils(mActivity);
    // The composite is created once here, in onCreate, and disposed in onDestroyView.
    compositeDisposable = new CompositeDisposable();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    headerView = view.findViewById(R.id.hv_layout);
    tvTitle = view.findViewById(R.id.tv_vnpaytitle);
    tvTitle1 = view.findViewById(R.id.tv_vnpaytitle1);
    tvdes = view.findViewById(R.id.tv_bottom_des);
    tvdes1 = view.findViewById(R.id.tv_bottom_des1);
    imvLogo = view.findViewById(R.id.imv_logo_vnpay);
    btnSyns = view.findViewById(R.id.btn_vnpaysyns);
    progressBar = view.findViewById(R.id.progress_bar);
    constraintLayout = view.findViewById(R.id.constraintLayout);

    btnSyns.setOnClickListener(this);
    // Leaving through the header always reports OnCancel when a callback is set, then dismisses.
    headerView.setCallBack(() -> {
      if (mCallback != null) {
        mCallback.OnCancel();
      }
      dismiss();
    });

    // Digit and channel keys are swallowed; back goes through the header's back button
    getDialog().setOnKeyListener((dialog, keyCode, event) -> {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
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
          case KeyEvent.KEYCODE_BACK:
            headerView.getIvBack().performClick();
            return true;
          default:
            return false;
        }
      }
      return false;
    });

    // The unlink path keeps the visible UI and removes the progress bar.
    if (mIsChangePayment) {
      constraintLayout.setBackgroundColor(Color.BLACK);
      tvTitle.setVisibility(View.INVISIBLE);
      tvTitle1.setText(R.string.str_vnpay_unlink_title1);
      btnSyns.setText(R.string.str_vnpay_unlink_button);
      progressBar.setVisibility(View.GONE);
    } else {
      // Sync right away, showing only a progress bar over a transparent dialog
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
      getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      headerView.setVisibility(View.INVISIBLE);
      tvTitle.setVisibility(View.INVISIBLE);
      tvTitle1.setVisibility(View.INVISIBLE);
      tvdes.setVisibility(View.INVISIBLE);
      tvdes1.setVisibility(View.INVISIBLE);
      imvLogo.setVisibility(View.INVISIBLE);
      btnSyns.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      // The click listener is already attached above, so this starts the sync as soon as the view
      // exists, with no user input.
      btnSyns.performClick();
    }
    headerView.setTvTitle(getString(R.string.str_vnpay));
    // focus Button Syns
    btnSyns.requestFocus();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_vnpaysyns) {
      if (mIsChangePayment) {
        // The request runs on a single background thread and its result is delivered on the main
        // thread. Success or failure only notifies the callback; dismissing is left to the caller.
        Disposable disposable = ServiceUtils.createPaymentService(mActivity).unSyncVnpay()
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
              if (mCallback != null) {
                mCallback.OnSuccess();
              }
            }, t -> {
              Logger.e(t,"unSync Vnpay fail!");
              if (mCallback != null) {
                mCallback.OnCancel();
              }
            });
        compositeDisposable.add(disposable);
      } else if (!mIsChangePayment) {
        Disposable disposable = ServiceUtils.createPaymentService(mActivity).syncVnpay()
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                  // Sync success is not reported directly; it is reported after the current
                  // payment is refreshed.
                  getCurrentPayment();
                }
                , t -> {
                  // A failed sync reports OnCancel but does not dismiss this dialog.
                  Logger.e(t,"Sync Vnpay fail!");
                  if (mCallback != null) {
                    mCallback.OnCancel();
                  }
                });
        compositeDisposable.add(disposable);
      }
    }
  }
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Disposing drops any pending sync or unsync result, so no callback fires after the view is
    // gone.
    compositeDisposable.dispose();
  }
  private void getCurrentPayment() {
    // When not logged in, nothing is requested and neither the callback nor dismiss runs.
    if (sfUtils != null && sfUtils.isLogin()) {
      ServiceUtils.createPaymentService(mActivity).getCurrentPayment().enqueue(new Callback<CurrentPayment>() {
        @Override
        public void onResponse(Call<CurrentPayment> call, Response<CurrentPayment> response) {
          CurrentPayment currentPayment = response.body();
          if (response.isSuccessful()) {
            // The id is stored only when methodType is present, otherwise an empty string. For
            // example, an id with a null methodType and a name of "Card" stores "", "" and "Card".
            // The description falls back to methodType when the name is null or empty.
            if (currentPayment != null && currentPayment.getId() != null) {
              sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT,
                  currentPayment.getMethodType() != null ? currentPayment.getId() : "");
              sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME,
                  currentPayment.getMethodType() != null ? currentPayment.getMethodType() : "");
              sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES,
                  currentPayment.getName() != null && !currentPayment.getName().isEmpty()
                      ? currentPayment.getName() : currentPayment.getMethodType());
            } else {
              // A missing body or id clears all three keys, so no stale default payment remains.
              sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
              sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
              sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
            }
          } else {
            // An HTTP error is only tracked and leaves the stored values as they were, but the
            // flow still reports success below.
            UIApplication.getAppTracker().trackResponseError(response, call);
          }
          if (mCallback != null) {
            mCallback.OnSuccess();
          }
          dismiss();
        }

        @Override
        public void onFailure(Call<CurrentPayment> call, Throwable t) {
          // The sync itself has already succeeded by this point, so even a failed lookup reports
          // OnSuccess and closes the dialog.
          UIApplication.getAppTracker().trackException(t, call);
          if (mCallback != null) {
            mCallback.OnSuccess();
          }
          dismiss();
        }
      });
    }
  }
}
