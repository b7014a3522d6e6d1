/*
 * Settings screen for the KEY_QUANTITY value. Four clickable rows (auto, sd, hd, 4k) store 0, 1, 2
 * or 3 through SFUtils, and setForcus reads the stored value back after every change, so only the
 * matching check mark is visible. The choice is saved on click, so the header back action and the
 * back key just close the screen.
 */
package movies.fimplus.vn.andtv.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.utils.SFUtils;

public class QuantityActivity extends MyActivity implements View.OnClickListener {
    protected HeaderView hvLayout;
    protected TextView llTitleAuto;
    protected LinearLayout llQuantityAuto;
    protected TextView llTitleSd;
    protected LinearLayout llQuantitySd;
    protected TextView llTitleHd;
    protected LinearLayout llQuantityHd;
    protected TextView llTitle4k;
    protected LinearLayout llQuantity4k;
    protected PercentRelativeLayout rlMain;
    /**
     * Last value read from KEY_QUANTITY; refreshed by every setForcus call.
     */
    private int mCurrent = 0;
    private SFUtils sfUtils;
    protected ImageView ivCheckAuto;
    protected ImageView ivCheckSd;
    protected ImageView ivCheckHd;
    protected ImageView ivCheck4k;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.quantity_activity);
        sfUtils = new SFUtils(this);
        initView();
        hvLayout.setTvTitle(getString(R.string.settings_quantity));
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });
        // The saved choice is marked first, but focus always starts on the auto row whatever value
        // is saved.
        setForcus();
        llQuantityAuto.requestFocus();
    }


    /**
     * Hides all four check marks, then shows the one for the stored value: 0 auto, 1 sd, 2 hd, 3
     * 4k. Any other stored value leaves all four hidden.
     */
    private void setForcus() {
        mCurrent = sfUtils.getInt(SFUtils.KEY_QUANTITY);
        ivCheckAuto.setVisibility(View.GONE);
        ivCheckSd.setVisibility(View.GONE);
        ivCheckHd.setVisibility(View.GONE);
        ivCheck4k.setVisibility(View.GONE);
        switch (mCurrent) {
            case 0:
                ivCheckAuto.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivCheckSd.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivCheckHd.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivCheck4k.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initView() {
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        llTitleAuto = (TextView) findViewById(R.id.ll_title_auto);
        llQuantityAuto = (LinearLayout) findViewById(R.id.ll_quantity_auto);
        llQuantityAuto.setOnClickListener(this);
        llTitleSd = (TextView) findViewById(R.id.ll_title_sd);
        llQuantitySd = (LinearLayout) findViewById(R.id.ll_quantity_sd);
        llQuantitySd.setOnClickListener(this);
        llTitleHd = (TextView) findViewById(R.id.ll_title_hd);
        llQuantityHd = (LinearLayout) findViewById(R.id.ll_quantity_hd);
        llQuantityHd.setOnClickListener(this);
        llTitle4k = (TextView) findViewById(R.id.ll_title_4k);
        llQuantity4k = (LinearLayout) findViewById(R.id.ll_quantity_4k);
        llQuantity4k.setOnClickListener(this);
        rlMain = (PercentRelativeLayout) findViewById(R.id.rl_main);
        ivCheckAuto = findViewById(R.id.iv_check_auto);
        ivCheckSd = findViewById(R.id.iv_check_sd);
        ivCheckHd = findViewById(R.id.iv_check_hd);
        ivCheck4k = findViewById(R.id.iv_check_4k);

    }

    /**
     * Each row writes its code first and then calls setForcus, so the check mark follows what was
     * stored: clicking the hd row stores 2, setForcus reads 2 back, and only ivCheckHd stays
     * visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_quantity_auto:
                sfUtils.putInt(SFUtils.KEY_QUANTITY, 0);
                setForcus();
                break;
            case R.id.ll_quantity_sd:
                sfUtils.putInt(SFUtils.KEY_QUANTITY, 1);
                setForcus();
                break;
            case R.id.ll_quantity_hd:
                sfUtils.putInt(SFUtils.KEY_QUANTITY, 2);
                setForcus();

                break;
            case R.id.ll_quantity_4k:
                sfUtils.putInt(SFUtils.KEY_QUANTITY, 3);
                setForcus();

                break;
        }
    }

    // Number and channel keys are consumed without action.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
