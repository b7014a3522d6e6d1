/*
 * Shows a subtitle settings menu with three rows: color, size and background opacity. Clicking a
 * row opens SubAdvanceControlActivity with a title and a type code of 0, 1 or 2. On every resume
 * it reads the three stored selection indices through SFUtils and looks each one up in parallel
 * resource arrays of values and display names. It then fills in the row descriptions and restyles
 * the subtitle preview, so a choice made in the control screen shows up on return. Digit and
 * channel keys are consumed.
 */
package movies.fimplus.vn.andtv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovex.android.subtitles.SubtitlesPreviewView;

import java.util.Arrays;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.StyleBuilder;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.TextViewInfo;
import movies.fimplus.vn.andtv.utils.SFUtils;

public class SubAdvanceActivity extends MyActivity implements View.OnClickListener{

    protected TextView tvTitleSubcolor;
    protected TextView tvTitleSubcolorDes;
    protected LinearLayout llSubColor;
    protected TextView tvTitleSubsize;
    protected TextView tvTitleSubsizeDes;
    protected LinearLayout llSubSize;
    protected TextView tvTitleSubbackground;
    protected TextView tvTitleSubbackgroundDes;
    protected LinearLayout llSubBackground;
    protected HeaderView hvLayout;
    protected TextViewInfo tvInfo;
    protected TextView tvSubtitle;
    protected SubtitlesPreviewView preview;
    protected View vBg;

    private SFUtils sfUtils;
    /**
     * Value arrays are reloaded on every getValue call, and each is index-aligned with the
     * matching names array.
     */
    private List<String> listSubSize;
    private List<String> listColor;
    private List<String> listSubBG;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there searches this
        // layout.
        super.setContentView(R.layout.subadvance_activity);
        sfUtils = new SFUtils(this);
        initView();
        hvLayout.setTvTitle(getString(R.string.settings_subadvance));
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });

        // Gives the color row the initial focus, so D-pad navigation starts at the top entry.
        initData();
    }

    private void initData(){
        llSubColor.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // mIntent is inherited from MyActivity. Type codes 0 (color), 1 (size) and 2 (background)
        // must match the branches in SubAdvanceControlActivity that choose its arrays and
        // preference key.
        if (view.getId() == R.id.ll_sub_color){
            mIntent = new Intent(this, SubAdvanceControlActivity.class);
            mIntent.putExtra("title", getString(R.string.sub_color_title));
            mIntent.putExtra("type", 0);
            startActivity(mIntent);
        } else if (view.getId() == R.id.ll_sub_size){
            mIntent = new Intent(this, SubAdvanceControlActivity.class);
            mIntent.putExtra("title", getString(R.string.sub_size_title));
            mIntent.putExtra("type", 1);
            startActivity(mIntent);
        } else if (view.getId() == R.id.ll_sub_background) {
            mIntent = new Intent(this, SubAdvanceControlActivity.class);
            mIntent.putExtra("title", getString(R.string.sub_bg_title));
            mIntent.putExtra("type", 2);
            startActivity(mIntent);
        }
    }

    private void initView(){
        tvTitleSubcolor = (TextView) findViewById(R.id.tv_title_subcolor);
        tvTitleSubcolorDes = (TextView) findViewById(R.id.tv_title_subcolor_des);
        llSubColor = (LinearLayout) findViewById(R.id.ll_sub_color);
        llSubColor.setOnClickListener(this);
        tvTitleSubsize = (TextView) findViewById(R.id.tv_title_subsize);
        tvTitleSubsizeDes = (TextView) findViewById(R.id.tv_title_subsize_des);
        llSubSize = (LinearLayout) findViewById(R.id.ll_sub_size);
        llSubSize.setOnClickListener(this);
        tvTitleSubbackground = (TextView) findViewById(R.id.tv_title_subbackground);
        tvTitleSubbackgroundDes = (TextView) findViewById(R.id.tv_title_subbackground_des);
        llSubBackground = (LinearLayout) findViewById(R.id.ll_sub_background);
        llSubBackground.setOnClickListener(this);
        tvInfo = (TextViewInfo) findViewById(R.id.tv_info);
        vBg = findViewById(R.id.v_bg);
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);
        preview = (SubtitlesPreviewView) findViewById(R.id.preview);

    }

    @Override
    protected void onResume() {
        // The reload happens here rather than in onCreate so that a selection saved by the control
        // screen is shown after going back.
        super.onResume();
        getValue();
    }

    private void getValue(){
        // Stored preferences hold indices, not values. For example, a stored color index of 2
        // picks the third entry of both colors_values and colors_names.
        listSubSize = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_size_values));
        listColor = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_colors_values));
        listSubBG = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_opacity_values));
        List<String> listSubSizeName = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_size_names));
        List<String> listColorName = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_colors_names));
        List<String> listSubBGName = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_opacity_names));
        // An out-of-range index or an unparsable color or number throws here. The exception is
        // printed and the rest of this block is skipped, so the preview may keep its old style.
        try {
            String color = listColor.get(sfUtils.getInt(SFUtils.SF_SUB_COLOR_SELECT));
            String size = listSubSize.get(sfUtils.getIntSubSize(SFUtils.SF_SUB_SIZE_SELECT));
            String sub_bg = listSubBG.get(sfUtils.getIntBG(SFUtils.SF_SUB_BG_SELECT));
            // Color.parseColor throws IllegalArgumentException if the value string is not a color
            // it can parse.
            tvSubtitle.setTextColor(Color.parseColor(color));
            // The opacity value string is used directly as the view alpha, so values are expected
            // to lie between 0 and 1.
            vBg.setAlpha(Float.parseFloat(sub_bg));

            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            float size_f = Float.valueOf(size);
            StyleBuilder styleBuilder = new StyleBuilder(this,preferences);
            // Scales the 0–1 opacity by 255 before passing it to StyleBuilder. For example, "0.5"
            // becomes 127.5.
            float bg_alpha = Float.parseFloat(sub_bg)*255;
            styleBuilder = new StyleBuilder(this,preferences, Color.parseColor(color), bg_alpha, size_f);
            preview.setText(getString(R.string.str_sub_des));
            preview.setSubtitlesStyle(styleBuilder.createSubtitleStyle());
        } catch (Exception e){
            e.printStackTrace();
        }
        // A separate try lets the descriptions update even when the preview block failed. Inside
        // it, a failing lookup still skips the descriptions after it.
        try {
            tvTitleSubcolorDes.setText(listColorName.get(sfUtils.getInt(SFUtils.SF_SUB_COLOR_SELECT)));
            tvTitleSubsizeDes.setText(listSubSizeName.get(sfUtils.getIntSubSize(SFUtils.SF_SUB_SIZE_SELECT)));
            tvTitleSubbackgroundDes.setText(listSubBGName.get(sfUtils.getIntBG(SFUtils.SF_SUB_BG_SELECT)));
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returning true stops these keys from reaching MyActivity. All other keys, such as back and
     * the D-pad, go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow digit and channel keys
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
