/*
 * Presents ItemsEntity items as image-only leanback cards sized per presenter instance. Cards are
 * created focusable, with a background tied to their selected state. On bind, an item with a
 * non-empty id gets its landscape poster loaded through Glide with a placeholder. An item without
 * one is treated as local, and its bannerLandscape string is parsed into a drawable resource id.
 * Unbinding clears both images so recycled cards start empty.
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
import movies.fimplus.vn.andtv.model.home.ItemsEntity;

public class MoviePresenter extends Presenter {
    private static final String TAG = "CardPresenter";
    /**
     * Always overwritten by the constructor; these initial values never reach a card.
     */
    private int CARD_WIDTH = 313;
    private int CARD_HEIGHT = 176;
    /**
     * Shared across all instances and reloaded from resources whenever a view holder is created.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;
    private Activity mActivity;

    public MoviePresenter(Activity mActivity, int width, int hight) {
        CARD_WIDTH = width;
        CARD_HEIGHT = hight;
        this.mActivity = mActivity;
    }

    /**
     * Sets the same color on the card and its info_field child so the two never differ.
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

        // Overriding setSelected lets the background track selection without a separate listener.
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Starts every new card in the unselected color.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Object item) {
        // The item must be an ItemsEntity; any other type makes this cast throw
        // ClassCastException.
        ItemsEntity movie = (ItemsEntity) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        cardView.setCardType(ImageCardView.CARD_TYPE_MAIN_ONLY);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        // An id that is null or empty sends the item down the local-resource branch; any other id
        // loads the remote poster.
        if (movie.getId() != null && !movie.getId().isEmpty()) {
            // centerCrop fills the whole card and trims what overflows; ic_empty shows until the
            // poster arrives.
            Glide.with(viewHolder.view.getContext())
                    .load(movie.getPosterLandscape())
                    .apply(new RequestOptions().centerCrop().error(mDefaultCardImage).placeholder(R.drawable.ic_empty))
                    .into(cardView.getMainImageView());
        } else {
            // Items without an id carry a drawable resource id in bannerLandscape
            int img = Integer.parseInt(movie.getBannerLandscape());
            // Integer.parseInt throws NumberFormatException when bannerLandscape is null or not a
            // decimal integer, so local items must store a numeric resource id there.
            Glide.with(viewHolder.view.getContext())
                    .load(img)
                    .apply(new RequestOptions().centerCrop().error(mDefaultCardImage))
                    .into(cardView.getMainImageView());
        }

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Clearing badge and main images drops references held by the recycled card.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
