/*
 * Shows a payment QR code with a ten-minute countdown, and watches for the payment to finish in
 * two ways. When the fragment resumes, it opens a server-sent event stream keyed by the short
 * code. Thirty seconds into the countdown it closes that stream and switches to polling
 * checkQrVnPay every ten seconds. Either path ends in mCallback.OnSuccess. Back, the header back
 * button, a timeout and a failed poll all lead to showConfirmDialog. Confirming there sends cancel
 * requests, and a 15-second timer forces OnCancel and dismiss if none of them ends the flow first.
 */
package movies.fimplus.vn.andtv.paymentv2.vnpay;

import movies.fimplus.vn.andtv.utils.Constants;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.here.oksse.OkSse;
import com.here.oksse.ServerSentEvent;

import java.util.concurrent.TimeUnit;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.user.BuyPackageVnpayModel;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class VnpayQrFragment extends DialogFragment {
  private static final String TAG = VnpayQrFragment.class.getSimpleName();
  private HeaderView headerView;
  private Activity mActivity;
  private ImageView imgQr;
  private TextView tvTimer;
  private MainCallBack mCallback;
  private Dialog mDialog;
  private String qr;
  private ImageView imgFooter;
  private ImageView imgBankGroup;
  private CountDownTimer countDownTimerEnd;
  private ServerSentEvent sse;
  private static final String PATH = Constants.host("https://pay.example");
  private String shortCode;
  private Handler mHandler;
  private Runnable mRunnable;
  private CountDownTimer countDownTimer;
  private boolean isloadFirst = true;

  /**
   * Any exception while reading the message, such as a null message, is swallowed, so qr and
   * shortCode stay null; the QR decode in onViewCreated then only logs the error.
   */
  public static VnpayQrFragment newInstance(Activity mActivity, MainCallBack mCallback,
      BuyPackageVnpayModel.Message message) {
    Bundle bundle = new Bundle();
    VnpayQrFragment mFragment = new VnpayQrFragment();
    mFragment.setArguments(bundle);
    mFragment.mActivity = mActivity;
    mFragment.mCallback = mCallback;
    try {
      mFragment.qr = message.getQr();
      mFragment.shortCode = message.getShortCode();
    } catch (Exception e) {
    }
    return mFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_vnpay_qr, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    headerView = view.findViewById(R.id.hv_layout);
    imgQr = view.findViewById(R.id.img_qr);
    tvTimer = view.findViewById(R.id.tv_timer);
    imgFooter = view.findViewById(R.id.imv_footer);
    imgBankGroup = view.findViewById(R.id.img_bankgroup);

    //create handler
    mHandler = new Handler();
    mRunnable = () -> checkQrVnPay();

    // Ten minutes in total, with one tick per second.
    countDownTimer = new CountDownTimer(10 * 60 * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Hours are folded into the minute column and the first field is always 0. For example,
        // 599 s left gives minute 9, deltaHour 0 and deltaSecond 59, so the text reads "00:09:59".
        long second = millisUntilFinished / 1000L;
        long minute = (second % 3600L) / 60L;
        long deltaHour = (second / 3600L) * 60L;
        long deltaSecond = second % 60L;
        tvTimer.setText(String.format("%02d:%02d:%02d", 0, deltaHour + minute, deltaSecond));
        // After 30 seconds, switch from the SSE stream to polling the QR status
        if (millisUntilFinished <= 570000 && isloadFirst) {
          if (sse != null) {
            sse.close();
          }
          checkQrVnPay();
          isloadFirst = false;
        }
      }

      @Override
      public void onFinish() {
        Toast.makeText(mActivity, getText((R.string.str_vnpay_timeout)), Toast.LENGTH_LONG).show();
        // Clicking back routes the timeout through the confirm dialog rather than dismissing
        // directly.
        headerView.getIvBack().performClick();
      }
    }.start();

    // back to previous
    headerView.getIvBack().setOnClickListener(v -> {
      showConfirmDialog();
    });

    // Back asks to cancel the payment; digit and channel keys are swallowed
    headerView.setCallBack(null);
    getDialog().setOnKeyListener((dialog, keyCode, event) -> {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:
            showConfirmDialog();
            return true;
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
      }
      return false;
    });
    Glide.with(mActivity).load(R.drawable.bg_footer_vnpay).into(imgFooter);
    try {
      // qr is expected to look like "prefix,base64data". If there is no comma, value[1] throws;
      // the exception is caught and only logged, leaving the image empty.
      String[] value = qr.split(",");
      imgQr.setImageBitmap(enCodeImage(value[1]));
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
    headerView.setTvTitle(mActivity.getString(R.string.str_vnpay));
  }

  @Override
  public void onResume() {
    super.onResume();
    // create listener check pay success
    if (sse != null) {
      sse.close();
    }
    String url = PATH + "/pay/charge/" + shortCode;
    Request request = new Request.Builder().url(url).build();
    // A read timeout of 0 disables the timeout, so the long-lived stream is not cut off while it
    // waits for an event.
    OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).build();
    sse = new OkSse(client).newServerSentEvent(
        request, new ServerSentEvent.Listener() {
          @Override
          public void onOpen(ServerSentEvent sse, Response response) {

          }

          @Override
          public void onMessage(ServerSentEvent sse, String id, String event, String message) {
            mCallback.OnSuccess();
          }

          @Override
          public void onComment(ServerSentEvent sse, String comment) {

          }

          @Override
          public boolean onRetryTime(ServerSentEvent sse, long milliseconds) {
            return false;
          }

          @Override
          public boolean onRetryError(ServerSentEvent sse, Throwable throwable, Response response) {
            return false;
          }

          @Override
          public void onClosed(ServerSentEvent sse) {

          }

          @Nullable
          @Override
          public Request onPreRetry(ServerSentEvent sse, Request originalRequest) {
            return null;
          }
        });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (sse != null) {
      sse.close();
    }
    if (countDownTimerEnd != null) {
      countDownTimerEnd.cancel();
    }
    mHandler.removeCallbacks(mRunnable);
  }

  /**
   * Despite its name, this decodes: it turns Base64 text into bytes and lets BitmapFactory build
   * the image from them.
   */
  public Bitmap enCodeImage(String code) {
    byte[] contents = Base64.decode(code, Base64.DEFAULT);
    Bitmap bitmap = BitmapFactory.decodeByteArray(contents, 0, contents.length);
    return bitmap;
  }

  private void checkQrVnPay() {
    ServiceUtils.createPaymentService(mActivity).checkQrVnpay(shortCode).enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, retrofit2.Response<String> response) {
        // Once the view is destroyed, the response is ignored and no further poll is scheduled,
        // which ends the loop.
        if (getView() == null) {
          return;
        }
        if (response.isSuccessful()) {
          // A successful response with a null body neither succeeds nor reschedules, so polling
          // silently stops there.
          if (response.body() != null) {
            try {
              JSONObject jsonObject = new JSONObject(response.body());
              // resultCode 0 means paid. Any other code, a JSON error or an HTTP error schedules
              // the same runnable again after 10 s.
              if (jsonObject.getInt("resultCode") == 0) {
                mCallback.OnSuccess();
              } else {
                mHandler.postDelayed(mRunnable, 10000);
              }
            } catch (JSONException e) {
              e.printStackTrace();
              mHandler.postDelayed(mRunnable, 10000);
            }
          }
        } else {
          mHandler.postDelayed(mRunnable, 10000);
        }
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        // A network failure does not retry; it shows an error toast and goes to the cancel
        // confirmation.
        Toast.makeText(mActivity, getText((R.string.str_unknow_message)), Toast.LENGTH_LONG).show();
        headerView.getIvBack().performClick();
      }
    });
  }

  private void cancelVnPay() {
    ServiceUtils.createPaymentService(mActivity).cancelQrVnpay(shortCode).enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, retrofit2.Response<String> response) {
        // A parsed non-zero resultCode does nothing, leaving the fragment open; the timer started
        // in showConfirmDialog then closes it.
        if (response.isSuccessful() && response.body() != null) {
          try {
            JSONObject jsonObject = new JSONObject(response.body());
            if (jsonObject.getInt("resultCode") == 0) {
              mCallback.OnCancel();
              dismiss();
            }
          } catch (JSONException e) {
            e.printStackTrace();
            mCallback.OnCancel();
            dismiss();
          }
        }
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        mCallback.OnCancel();
        dismiss();
      }
    });
  }

  private void showConfirmDialog() {
    // Only one confirm dialog is kept; a repeated Back press replaces it instead of stacking
    // dialogs.
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    mDialog = DialogUtils.dialogConfirm(mActivity, new ConfirmCallBack() {
      @Override
      public void OnSubmit() {
        mDialog.dismiss();
        //cancel VnPay
        cancelVnPay();
        // The 50 s interval is longer than the 15 s total, so onFinish fires after 15 s and forces
        // OnCancel and dismiss whether or not any cancel request succeeded.
        countDownTimerEnd = new CountDownTimer(15000, 50000) {
          @Override
          public void onTick(long millisUntilFinished) {
            // retry the cancel request
            cancelVnPay();
          }

          @Override
          public void onFinish() {
            mCallback.OnCancel();
            dismiss();
          }
        }.start();
      }

      @Override
      public void OnCancel() {
        mDialog.dismiss();
      }
    }, mActivity.getString(R.string.str_vnpay_title_dimiss_dialog),
        mActivity.getString(R.string.str_vnpay_des_dimiss_dialog),
        mActivity.getString(R.string.str_vnpay_cancel_dimiss_dialog),
        mActivity.getString(R.string.str_confirm_ok));

    mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
              // Back here closes only the confirm dialog and returns to the QR screen without
              // cancelling.
              dialog.dismiss();
              return true;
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
        }
        return false;
      }
    });
    mDialog.show();
  }
}
