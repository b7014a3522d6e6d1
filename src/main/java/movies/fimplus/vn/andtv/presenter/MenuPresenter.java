/*
 * Presents MenuVO items as image-only leanback cards whose size is fixed per presenter instance.
 * onCreateViewHolder builds a focusable ImageCardView whose background color follows its selected
 * state. onBindViewHolder sizes the card, pads its image view and loads the item's icon with
 * Glide. onUnbindViewHolder clears the card's images before the view is recycled.
 */
package movies.fimplus.vn.andtv.presenter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.util.Log;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.model.MenuVO;

public class MenuPresenter extends Presenter {
    private static final String TAG = "CardPresenter";
    /**
     * These initial values are always replaced, since the only constructor assigns both
     * dimensions.
     */
    private int CARD_WIDTH = 313;
    private int CARD_HEIGHT = 176;
    /**
     * Static, so shared by every instance; they are reloaded from resources on each
     * onCreateViewHolder, and updateCardBackgroundColor reads whatever was loaded last.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;
    private Activity activity;

    public MenuPresenter(Activity mActivity, int width, int hight) {
        CARD_WIDTH = width;
        CARD_HEIGHT = hight;
        activity = mActivity;
    }

    /**
     * Colors both the card and its info_field child; both callers run only after
     * onCreateViewHolder has loaded the static colors.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        sDefaultBackgroundColor = parent.getResources().getColor(R.color.default_background);
        sSelectedBackgroundColor = parent.getResources().getColor(R.color.default_background);

        // The anonymous subclass recolors the card each time leanback changes its selected state,
        // before the base class handles it.
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        // Focusable in both modes so D-pad navigation and touch can land on the card.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Object item) {
        MenuVO movie = (MenuVO) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        cardView.setCardType(ImageCardView.CARD_TYPE_MAIN_ONLY);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        // Pad the icon so it sits centered at a fraction of the card size
        int widthicon = (int) (CARD_WIDTH * 40.4 / 100);
        int heighticon = (int) (CARD_HEIGHT * 32.9 / 100);
        // For a 313x176 card: 313*40.4/100 truncates to 126 per side, leaving 61 px of width;
        // 176*32.9/100 truncates to 57 per side, leaving 62 px of height.
        cardView.getMainImageView().setPadding(widthicon, heighticon, widthicon, heighticon);
        // fitCenter scales the icon to fit inside the padded area while keeping its aspect ratio.
        Glide.with(viewHolder.view.getContext())
                .load(movie.getIcon())
                .apply(new RequestOptions().fitCenter().error(mDefaultCardImage))
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Dropping both drawables before recycling keeps a reused card from showing the previous
        // item's art.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
