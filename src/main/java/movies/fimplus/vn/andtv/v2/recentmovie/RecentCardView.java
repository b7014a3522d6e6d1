/*
 * Builds the focusable Leanback card for a recent item by inflating recent_item_v2 into the card
 * and looking up its poster, progress bar, container and end-item image. RecentItemPresenter then
 * sizes the container, loads both images with Glide and sets the progress. initView runs inside
 * every constructor, before any setter can be called, because each setter works on the views it
 * finds.
 */
package movies.fimplus.vn.andtv.v2.recentmovie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.v2.ImageUtils;
import movies.fimplus.vn.andtv.v2.api.V2Untils;

public class RecentCardView extends BaseCardView {
    protected ImageView imageOption;
    protected ProgressBar progressBar;
    protected RelativeLayout layoutOptionCard;
    protected View rootView;

    private Drawable mDefaultCardImage;
    private Context mContext;
    ImageView mIcon;
    protected ImageView imvEndItem;

    public RecentCardView(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId), null, 0);
        mContext = context;
        mDefaultCardImage = context.getResources().getDrawable(R.drawable.ic_empty);

        buildptionCardView(cardThemeResId);
    }

    /**
     * Chains to the three-argument constructor with no attributes and the imageCardViewStyle theme
     * attribute; the presenter creates cards through this path.
     */
    public RecentCardView(Context context) {
        this(context, null);
    }

    public RecentCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public RecentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // super must be the first statement, so a static helper resolves the themed context; the
        // same style id is resolved again below for the build step.
        super(getStyledContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        mContext = context;
        mDefaultCardImage = context.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(getImageCardViewStyle(context, attrs, defStyleAttr));
    }

    public ImageView getImvEndItem(){
        return imvEndItem;
    }

    /**
     * Shared by every constructor: the card becomes focusable for D-pad navigation, shows only its
     * main area, and gets the layout inflated with this card as its parent.
     */
    private void buildptionCardView(int cardThemeResId) {
          setFocusable(true);
          setFocusableInTouchMode(true);
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        setBackgroundResource(R.color.default_background);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.recent_item_v2, this);
        initView(rootView);
        TypedArray a = getContext().obtainStyledAttributes(cardThemeResId,
                androidx.leanback.R.styleable.lbImageCardView);
        a.recycle();
    }


    /**
     * Returning false tells the framework the card needs no offscreen layer when its alpha is
     * changed.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public void setMainImageDimensions(int width, int height) {

        ViewGroup.LayoutParams layoutParams = layoutOptionCard.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutOptionCard.setLayoutParams(layoutParams);
    }

    /**
     * Asks ImageUtils for a WebP URL with the arguments shown, then loads it into the poster with
     * the shared V2Untils options.
     */
    public void setOptionIcon(String url) {
        String imageUrlWebp = ImageUtils.imageUrlBuildWebP(url, 200, ImageUtils.ImageRatio.R16_9);
        Glide.with(mContext).load(imageUrlWebp).apply(V2Untils.requestOptionsNoHolder).into(imageOption);
    }

    public void setImvEndItem(int image){
        Glide.with(mContext)
                .load(image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(V2Untils.requestOptionsVerical)
                .into(imvEndItem);
    }

    public void setProgressBar(int percent) {
        progressBar.setProgress(percent);
    }


    private static Context getStyledContext(Context context, AttributeSet attrs, int defStyleAttr) {
        int defStyleRes = getImageCardViewStyle(context, attrs, defStyleAttr);
        return new ContextThemeWrapper(context, defStyleRes);
    }

    /**
     * Resolves the card style from the style attribute of the XML attrs when they are present and
     * non-zero. Otherwise it reads the id from the current Leanback theme, and falls back to 0 if
     * the theme has none. For example, a card created in code has null attrs, so the theme lookup
     * decides the style.
     */
    private static int getImageCardViewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        int defStyleRes;
        if (attrs != null) {
            defStyleRes = attrs.getStyleAttribute();
        } else {
            defStyleRes = 0;
        }

        if (defStyleRes == 0) {
            TypedArray inheritedStyleable = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme);
            // index of the image card view style in the LeanbackTheme styleable
            defStyleRes = inheritedStyleable.getResourceId(31, 0);
            inheritedStyleable.recycle();
        }

        return defStyleRes;
    }

    /**
     * Finds each view by id in the inflated layout; an id that is absent leaves its field null.
     */
    private void initView(View rootView) {
        imageOption = rootView.findViewById(R.id.image_option);
        progressBar = rootView.findViewById(R.id.progressBar);
        layoutOptionCard = rootView.findViewById(R.id.layout_option_card);
        imvEndItem = rootView.findViewById(R.id.imv_end_item);
    }

}
