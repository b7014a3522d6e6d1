/*
 * Builds the focusable card shown for one recent movie: a poster image, a progress bar and a focus
 * overlay, all inflated from recent_item. The constructors first resolve a card style and wrap the
 * context in it before the super call, then inflate the layout and look up the child views. A
 * presenter afterwards calls the public setters to resize the poster area, load the poster through
 * Glide and set the watch progress.
 */
package movies.fimplus.vn.andtv.custompresenter.recentmovie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;

public class RecentCardView extends BaseCardView {
    protected ImageView imageOption;
    protected View viewFocus;
    protected RelativeLayout layoutOptionCard;
    protected ProgressBar progressBar;
    private Context mContext;
    private Drawable mDefaultCardImage;
    public RecentCardView(Context context) {
        this(context, null);
    }

    public RecentCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public RecentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The style lookup happens inside the super argument because Java allows no statement
        // before super; the same lookup runs again two lines below for the build step.
        super(getStyledContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        // The unthemed context is kept for resources and for the Glide loads in setOptionIcon.
        mContext = context;

        mDefaultCardImage = context.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(getImageCardViewStyle(context, attrs, defStyleAttr));
    }

    private void buildptionCardView(int imageCardViewStyle) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCardType(CARD_TYPE_MAIN_ONLY);
        setBackgroundResource(R.color.default_background);
        // Attaching to this card makes inflate return the card itself, so initView searches the
        // card's own children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.recent_item, this);
        initView(root);
        TypedArray type = getContext().obtainStyledAttributes(imageCardViewStyle, androidx.leanback.R.styleable.lbImageCardView);
        type.recycle();
    }

    private void initView(View root) {
        imageOption = root.findViewById(R.id.image_option);
        progressBar = root.findViewById(R.id.progressBar);
        layoutOptionCard = root.findViewById(R.id.layout_option_card);
        viewFocus = root.findViewById(R.id.view_focus);

    }

    /**
     * Works because layoutOptionCard received layout params when it was inflated into this card;
     * setting them again requests a new layout at the given size.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = layoutOptionCard.getLayoutParams();
        lp.width = width;
        lp.height = height;

        layoutOptionCard.setLayoutParams(lp);
    }

    /**
     * The load is asynchronous: ic_empty shows while it runs, and mDefaultCardImage, the same
     * drawable, replaces a failed load.
     */
    public void setOptionIcon(String poster) {
        Glide.with(mContext)
                .load(poster)
                .apply(new RequestOptions()
                    .centerCrop()
                        .error(mDefaultCardImage)
                    .placeholder(R.drawable.ic_empty))
                .into(imageOption);
    }
    public void setProgressBar(int value) {
        progressBar.setProgress(value);
    }
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    private static Context getStyledContext(Context context, AttributeSet attrs, int defStyleAttr) {
        int imageCardViewStyle = getImageCardViewStyle(context, attrs, defStyleAttr);
        return new ContextThemeWrapper(context, imageCardViewStyle);
    }

    /**
     * Uses the style attribute from the XML tag when present; otherwise it reads a resource id at
     * a fixed index of the LeanbackTheme attributes, which gives 0 when the theme has none.
     */
    private static int getImageCardViewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        int defStyleRes = attrs == null ? 0 : attrs.getStyleAttribute();
        if (defStyleRes == 0) {
            TypedArray a = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme);
            defStyleRes = a.getResourceId(30, 0);
            a.recycle();
        }
        return defStyleRes;
    }
}
