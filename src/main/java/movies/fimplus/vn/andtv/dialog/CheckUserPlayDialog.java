/*
 * Shows a modal prompt that counts down fifteen seconds, rewriting its description text each
 * second, and asks the caller through CallBack to leave playback when the time runs out. Pressing
 * the register button instead reports isOnline and stops the countdown, and exitCountDown lets the
 * owner stop it from outside. The timer and the click listener both exist only after onCreate has
 * run.
 */
package movies.fimplus.vn.andtv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

public class CheckUserPlayDialog extends Dialog implements View.OnClickListener {

    protected Button btnRegister;
    protected TextView tvTitle;
    /**
     * May be null; every callback call is guarded, so the dialog then only shows and counts down.
     */
    private CallBack mCallBack;
    private Context mContext;
    private CountDownTimer mCountDownTimer;
    protected TextView tvDes;

    public CheckUserPlayDialog(@NonNull Context context, CallBack callBack, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mCallBack = callBack;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_user_play);
        initView();
        // Fires onTick every 1000 ms for 15000 ms in total; a cancelled timer never reaches
        // onFinish.
        mCountDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9,800 ms left is shown as 9.
                int count = (int) (millisUntilFinished / 1000);
                tvDes.setText(mContext.getString(R.string.sau_15, String.valueOf(count)));
            }

            @Override
            public void onFinish() {
                if (mCallBack != null){
                    mCallBack.ExitPlayer();
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_register){
            if (mCallBack!=null){
                mCallBack.isOnline();
            }
            mCountDownTimer.cancel();
        }
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        tvDes = (TextView) findViewById(R.id.tv_des);
    }

    public interface CallBack{
        void ExitPlayer();
        void isOnline();
    }

    public void exitCountDown() {
        // The timer is null until onCreate has run, so calling this before the dialog is shown
        // does nothing.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
