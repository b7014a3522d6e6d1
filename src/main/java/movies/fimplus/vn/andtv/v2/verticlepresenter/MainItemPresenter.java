/*
 * Creates MainCardView instances for a leanback row and binds MinInfo items to them. On each bind
 * it sizes the container and image from the three values given at construction. It then places the
 * title logo at a size and margins taken as screen percentages. Finally it loads the poster and
 * title images, or clears both when the item has no image.
 */
package movies.fimplus.vn.andtv.v2.verticlepresenter;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.Presenter;

import movies.fimplus.vn.andtv.v2.ScreenUtils;
import movies.fimplus.vn.andtv.v2.model.MinInfo;

public class MainItemPresenter extends Presenter {

    /**
     * These defaults are always overwritten, because the only constructor assigns all three.
     */
    private int GRID_ITEM_WIDTH = 347;
    private int GRID_ITEM_WIDTH_EXPAND = 1246;
    private int GRID_ITEM_HEIGHT = 643;

    /**
     * Order is width, height, expand: width sizes the container, expand sizes the image inside it,
     * and both share the height.
     */
    public MainItemPresenter(int width, int height, int expand) {
        GRID_ITEM_HEIGHT = height;
        GRID_ITEM_WIDTH = width;
        GRID_ITEM_WIDTH_EXPAND = expand;

    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Uses the one-argument constructor, so the card style comes from the theme.
        MainCardView cardView = new MainCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object o) {
        // Items of any other type are ignored, so the recycled view keeps what it showed last.
        if (o instanceof MinInfo) {
            MinInfo info = (MinInfo) o;
            MainCardView cardView = (MainCardView) viewHolder.view;
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            cardView.setMainImageDimensionsIMG(GRID_ITEM_WIDTH_EXPAND, GRID_ITEM_HEIGHT);
            int mlcPXAsus = ScreenUtils.getWScreenPercent(viewHolder.view.getContext(), 17.4);
            int mhcPXAsus = ScreenUtils.getHScreenPercent(viewHolder.view.getContext(), 11.3);
            // A fresh params object replaces the logo's params from the layout file on every bind.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(mlcPXAsus, mhcPXAsus);
            params.leftMargin = ScreenUtils.getHScreenPercent(viewHolder.view.getContext(), 1.2);
            params.bottomMargin = ScreenUtils.getHScreenPercent(viewHolder.view.getContext(), 1.85);
            params.rightMargin = ScreenUtils.getHScreenPercent(viewHolder.view.getContext(), 1.2);
            cardView.mLogoTitle.setLayoutParams(params);
            // Items with no image clear whatever a recycled view last loaded.
            if (info != null) {
                if (info.getImage() != null) {
                    if (info.getImage() != null){
                        cardView.setOptionIcon(info.getImage().getPosterOriginal());
                    }
                    cardView.setIMGTitle(info.getImage().getTitleOriginalVn());
                } else {
                    cardView.setOptionIcon(null);
                    cardView.setIMGTitle(null);
                }
            }
        }

    }

    /**
     * Nothing is released here; a card's Glide loads are only replaced by its next bind.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

}
