/*
 * Leanback card that shows one image inside a resizable container plus a focus indicator view. The
 * constructors funnel into the three-argument one, which themes the context with a card style
 * taken from the XML attributes or, failing that, from the Leanback theme, then inflates main_item
 * into the card and looks up its image, container and focus views. Callers size the container with
 * setMainImageDimensions and load an image by URL or drawable resource through Glide.
 */
package movies.fimplus.vn.andtv.custompresenter.mainpresenter;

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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;

public class MainCardView extends BaseCardView {

    /**
     * Public so the presenter can show or hide this indicator when focus changes.
     */
    public View viewFocus;
    protected RelativeLayout layoutOptionCard;
    protected ImageView imageOption;
    private Context mContext;
    /**
     * Loaded once in the constructor and shown by Glide when an image load fails.
     */
    private Drawable mDefaultCardImage;

    public MainCardView(Context context) {
        this(context, null);
    }

    public MainCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public MainCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The themed context must exist before super runs, so it is computed by a static helper
        // that cannot touch instance state.
        super(getStyledContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        mContext = context;
        mDefaultCardImage = context.getResources().getDrawable(R.drawable.ic_empty);
        int cardViewStyle = getImageCardViewStyle(context, attrs, defStyleAttr);
        buildptionCardView(cardViewStyle);
    }

    /**
     * Wraps the context in the resolved card style so the base card reads its styled attributes
     * from it.
     */
    private static Context getStyledContext(Context context, AttributeSet attrs, int defStyleAttr) {
        int cardViewStyle = getImageCardViewStyle(context, attrs, defStyleAttr);
        return new ContextThemeWrapper(context, cardViewStyle);
    }

    private static int getImageCardViewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        int cardViewStyle = 0;
        // A style set on the XML tag wins; zero, from no attrs or no style given, triggers the
        // theme fallback below.
        if (attrs == null) {
            cardViewStyle = 0;
        } else {
            cardViewStyle = attrs.getStyleAttribute();
        }
        if (cardViewStyle == 0) {
            // fall back to the card style defined by the Leanback theme
            TypedArray a = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme);
            cardViewStyle = a.getResourceId(30, 0);
            a.recycle();
        }
        return cardViewStyle;
    }

    private void buildptionCardView(int cardViewStyle) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCardType(CARD_TYPE_MAIN_ONLY);
        setBackgroundResource(R.color.default_background);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this card as parent and attached, so the layout's views become children of
        // the card and are found in initView.
        View v = inflater.inflate(R.layout.main_item, this);
        initView(v);
        TypedArray a = getContext().obtainStyledAttributes(cardViewStyle, androidx.leanback.R.styleable.lbImageCardView);
        a.recycle();
    }

    private void initView(View view) {
        imageOption = view.findViewById(R.id.image_option);
        layoutOptionCard = view.findViewById(R.id.layout_option_card);
        viewFocus = view.findViewById(R.id.view_focus);
    }

    /**
     * Resizes only the image container inside the card; the change takes effect on the next layout
     * pass.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = layoutOptionCard.getLayoutParams();
        lp.width = width;
        lp.height = height;
        layoutOptionCard.setLayoutParams(lp);
    }

    public void setOptionIcon(String url) {
        // Center-crops into the image view, showing ic_empty while loading and the default card
        // image if the load fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(mDefaultCardImage);
        Glide.with(mContext)
                .load(url)
                .apply(options.placeholder(R.drawable.ic_empty))
                .into(imageOption);
    }

    /**
     * Same loading rules as the URL overload, for a drawable resource id.
     */
    public void setOptionIcon(int resource) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(mDefaultCardImage);
        Glide.with(mContext)
                .load(resource)
                .apply(options.placeholder(R.drawable.ic_empty))
                .into(imageOption);
    }

    /**
     * Returning false lets the framework apply alpha to the card without an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

}
