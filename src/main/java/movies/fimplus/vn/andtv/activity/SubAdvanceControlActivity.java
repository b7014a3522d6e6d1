/*
 * Lists the options of one subtitle setting, chosen by the intent extra "type": 0 for color, 1 for
 * size, 2 for background opacity. Each option is a focusable row, and a check mark shows on the
 * row whose position equals the stored index. Clicking a row saves its position through SFUtils
 * under the matching key, rebuilds the list and re-renders the preview. The preview always uses
 * all three stored indices, not only the one being edited. Each row's view id equals its list
 * position, and the click handler reads that id back as the index.
 */
package movies.fimplus.vn.andtv.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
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
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class SubAdvanceControlActivity extends MyActivity {

    protected HeaderView hvLayout;
    protected LinearLayout llSubColor;
    protected TextViewInfo tvInfo;
    protected View vBg;
    protected TextView tvSubtitle;
    protected SubtitlesPreviewView preview;

    /**
     * Only 0, 1 and 2 are handled. Any other value skips building the list, and only the preview
     * is drawn.
     */
    private int type = 0;
    private SFUtils sfUtils;
    private List<String> listName;
    private List<String> listValue;
    private List<String> listSubSize;
    private List<String> listColor;
    private List<String> listSubBG;
    /**
     * Index of the stored selection; it decides which row shows the check mark.
     */
    private int mCurrent = 0;
    private SharedPreferences preferences;
    private String mTitle;
    /**
     * Row size, margin and padding are computed once in onCreate, and all rows reuse the same
     * layoutParams object.
     */
    private int marginbottom;
    private int padding;
    private LinearLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sfUtils = new SFUtils(this);
        // getExtras() returning null would throw here, so this screen must be started with both
        // "type" and "title" extras, as SubAdvanceActivity does.
        type = getIntent().getExtras().getInt("type");
        mTitle = getIntent().getExtras().getString("title");
        super.setContentView(R.layout.subadvance_color_activity);
        // Row width and height come from ScreenUtils with the percentages 31.3 and 6.5, and the
        // bottom margin uses 1.9.
        int wElement = ScreenUtils.getWScreenPercent(this, 31.3);
        int hElement = ScreenUtils.getHScreenPercent(this, 6.5);
        marginbottom = ScreenUtils.getHScreenPercent(this, 1.9);
        // Left padding is 3.3% of the row width. For example, a 1000 px row gets 33 px of padding.
        padding = (int) (wElement * 3.3 / 100);

        layoutParams = new LinearLayout.LayoutParams(wElement, hElement);
        initView();
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });

        //chose value depend on type
        if (type == 0){
            mCurrent = sfUtils.getInt(SFUtils.SF_SUB_COLOR_SELECT);
            // Focus starts on the first row, not on the stored selection, even though the check
            // mark marks mCurrent.
            refreshView(0);
        } else if (type == 1){
            mCurrent = sfUtils.getIntSubSize(SFUtils.SF_SUB_SIZE_SELECT);
            refreshView(0);
        } else if (type == 2){
            mCurrent = sfUtils.getIntBG(SFUtils.SF_SUB_BG_SELECT);
            refreshView(0);
        }

        getValue();
    }

    /**
     * Reloads the names and values for the current type, rebuilds every row from scratch, then
     * focuses the row at index_focus.
     */
    private void refreshView(final int index_focus){
        if (type == 0){
            listName = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_colors_names));
            listValue = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_colors_values));
        } else if (type == 1){
            listName = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_size_names));
            listValue = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_size_values));
        } else if (type == 2){
            listName = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_opacity_names));
            listValue = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_opacity_values));
        }
        // Clearing first keeps repeated clicks from stacking duplicate rows.
        llSubColor.removeAllViews();
        for (int i = 0; i < listName.size(); i++){
            LinearLayout linearLayout = new LinearLayout(this);
            // The id is the list position (0 to n-1), which the click handler uses as the selected
            // index.
            linearLayout.setId(i);
            linearLayout.setLayoutParams(layoutParams);
            // All rows share one params object, so this margin also applies to the row whose
            // params were just set.
            layoutParams.bottomMargin = marginbottom;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackground(getResources().getDrawable(R.drawable.button_main));

            // Zero width with weight 1 lets the text take all the space left of the check icon.
            LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams_.weight = 1;

            TextView textView = new TextViewInfo(this);
            textView.setLayoutParams(layoutParams_);
            // Only the left padding is replaced; the other sides keep their current values.
            textView.setPadding(padding, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setTextAppearance(this, R.style.text_main);
            textView.setText(listName.get(i));

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.ic_check_white_24dp);
            imageView.setAlpha(0.5f);
            //check value set current
            if (i == mCurrent){
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            linearLayout.addView(textView);
            linearLayout.addView(imageView);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the row position back from the id set at creation.
                    mCurrent = view.getId();
                    if (type == 0){
                        sfUtils.putInt(SFUtils.SF_SUB_COLOR_SELECT, mCurrent);
                    } else if (type == 1){
                        sfUtils.putInt(SFUtils.SF_SUB_SIZE_SELECT, mCurrent);
                    } else if (type == 2){
                        sfUtils.putInt(SFUtils.SF_SUB_BG_SELECT, mCurrent);
                    }
                    // Rebuilding moves the check mark and puts focus back on the clicked row,
                    // because the old row views are discarded.
                    refreshView(mCurrent);
                    // Applies the new choice to the preview straight away.
                    getValue();
                }
            });
            // Rows must be focusable for D-pad navigation to move between them on a TV remote.
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);
            linearLayout.setClickable(true);

            llSubColor.addView(linearLayout);
        }
        // getChildAt returns null when index_focus is past the last row, and the resulting
        // exception is caught and printed.
        try {
            if (llSubColor.getChildCount() > 0) llSubColor.getChildAt(index_focus).requestFocus();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        llSubColor = (LinearLayout) findViewById(R.id.ll_sub_color);
        tvInfo = (TextViewInfo) findViewById(R.id.tv_info);
        vBg = findViewById(R.id.v_bg);
        tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);
        preview = (SubtitlesPreviewView) findViewById(R.id.preview);
    }

    /**
     * Unlike the version in SubAdvanceActivity, this method has no try, so a bad index or value
     * throws to the caller.
     */
    private void getValue(){
        listSubSize = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_size_values));
        listColor = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_colors_values));
        listSubBG = Arrays.asList(getResources().getStringArray(R.array.prefs_subtitle_opacity_values));
        String color = listColor.get(sfUtils.getInt(SFUtils.SF_SUB_COLOR_SELECT));
        String size = listSubSize.get(sfUtils.getIntSubSize(SFUtils.SF_SUB_SIZE_SELECT));
        String sub_bg = listSubBG.get(sfUtils.getIntBG(SFUtils.SF_SUB_BG_SELECT));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        float size_f = Float.valueOf(size);
        StyleBuilder styleBuilder = new StyleBuilder(this,preferences);
        // Scales opacity from the 0–1 range by 255. For example, "0.25" becomes 63.75.
        float bg_alpha = Float.parseFloat(sub_bg)*255;
        styleBuilder = new StyleBuilder(this,preferences, Color.parseColor(color), bg_alpha, size_f);
        preview.setText(getString(R.string.str_sub_des));
        preview.setSubtitlesStyle(styleBuilder.createSubtitleStyle());
    }

    /**
     * Digit and channel keys return true so MyActivity never sees them; every other key goes to
     * the superclass.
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
