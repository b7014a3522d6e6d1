/*
 * Leanback card that shows one image inside a sized container, plus a focus overlay view that
 * callers show or hide. Construction resolves a card style, wraps the context in that theme,
 * inflates kids_item into the card and looks up its three child views. After that,
 * setMainImageDimensions sizes the container and the setOptionIcon variants load an image into it
 * through Glide.
 */
package movies.fimplus.vn.andtv.kidscontent.kidsoresenter;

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

public class KidsCardView extends BaseCardView {


    private Context mContext;
    protected ImageView imageOption;
    protected RelativeLayout layoutOptionCard;
    public View viewFocus;
    private Drawable mDefaultCardImage;

    public KidsCardView(Context context) {
        this(context, null);
    }

    public KidsCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public KidsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // getStyledContext is static because it must run before super. mContext keeps the
        // unwrapped context, which is the one Glide is given.
        super(getStyledContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        mContext = context;

        mDefaultCardImage = context.getResources().getDrawable(
                R.drawable.ic_empty);
        int cardType = 0;
        cardType =
                getImageCardViewStyle(context, attrs, defStyleAttr);
        buildptionCardView(cardType);

    }

    private void buildptionCardView(int cardType) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCardType(CARD_TYPE_MAIN_ONLY);
        setBackgroundResource(R.color.default_background);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated layout to the card, and initView can only
        // find the child views after this inflate.
        View view = inflater.inflate(R.layout.kids_item, this);
        initView(view);
        TypedArray cardAttrs = getContext()
                .obtainStyledAttributes(cardType,
                        R.styleable.lbImageCardView);
        cardAttrs.recycle();

    }

    /**
     * Resizes only the image container. Presenters call it on every bind, so a recycled card takes
     * the size of its current item.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = layoutOptionCard.getLayoutParams();
        lp.width = width;
        lp.height = height;
        layoutOptionCard.setLayoutParams(lp);
    }

    // Update the logo image with an Icon

    public void setOptionIcon(String imgUrl) {

        Glide.with(mContext).load(imgUrl)
                .apply(new RequestOptions()
                        .centerCrop().error(mDefaultCardImage)
                        .placeholder(R.drawable.ic_empty))
                .into(imageOption);

    }

    /**
     * Unlike the String overload, this sets no placeholder or error drawable. The presenter uses
     * it for kids-type icons.
     */
    public void setOptionIcon1(String imgUrl) {

        Glide.with(mContext).load(imgUrl)
                .apply(new RequestOptions()
                        .centerCrop()).into(imageOption);

    }
    /**
     * Takes a drawable resource id, as used by the "more" tile, with the same placeholder and
     * error drawable as the URL overload.
     */
    public void setOptionIcon(int imgUrl) {
        Glide.with(mContext).load(imgUrl)
                .apply(new RequestOptions()
                        .centerCrop().error(mDefaultCardImage)
                        .placeholder(R.drawable.ic_empty)).into(imageOption);
    }

    private static Context getStyledContext(Context context, AttributeSet attrs, int defStyleAttr) {
        int resourceId = getImageCardViewStyle(context, attrs, defStyleAttr);
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, resourceId);
        return themedContext;
    }

    /**
     * Prefers the style given in the layout attributes. When there are no attributes or no style,
     * it reads the style resource from the current theme and returns 0 if the theme has none.
     */
    private static int getImageCardViewStyle(Context context, AttributeSet attrs,
                                             int defStyleAttr) {
        int resourceId = attrs == null ? 0 : attrs.getStyleAttribute();
        if (resourceId == 0) {
            TypedArray themeAttrs = context.obtainStyledAttributes(
                    R.styleable.LeanbackTheme);
            // index of imageCardViewStyle in LeanbackTheme
            resourceId = themeAttrs.getResourceId(30, 0);
            themeAttrs.recycle();
        }
        return resourceId;
    }

    private void initView(View view){
        imageOption = view.findViewById(R.id.image_option);
        layoutOptionCard = view.findViewById(R.id.layout_option_card);
        viewFocus = view.findViewById(R.id.view_focus);
    }

    /**
     * Returning false lets Android apply alpha to the card without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

}
