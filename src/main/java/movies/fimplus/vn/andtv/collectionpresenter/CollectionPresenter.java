/*
 * Binds MinInfo items to CollectionCardView cards in a Leanback row. On every bind it applies the
 * fixed pixel width and height to the card's image container, loads the collection's landscape
 * poster and sets its alternate name as the title. Items that are not MinInfo leave the card as it
 * was.
 */
package movies.fimplus.vn.andtv.collectionpresenter;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import movies.fimplus.vn.andtv.v2.model.MinInfo;

public class CollectionPresenter extends Presenter {

    /**
     * These pixel sizes are set once in the constructor and applied to every card at bind time.
     */
    private int GRID_ITEM_WIDTH;
    private int GRID_ITEM_HEIGHT;

    public CollectionPresenter(int width, int height) {
        GRID_ITEM_HEIGHT = height;
        GRID_ITEM_WIDTH = width;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // No size is set here because holders are reused, and each bind applies the size anyway.
        CollectionCardView cardView = new CollectionCardView(parent.getContext());
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        if (item instanceof MinInfo){
            MinInfo minInfo = (MinInfo) item;
            final CollectionCardView cardView = (CollectionCardView) viewHolder.view;
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);

            if (minInfo == null) {
                cardView.setAlpha(0.0f);
                cardView.setClickable(false);
                cardView.setFocusable(false);
                cardView.setFocusableInTouchMode(false);
            } else {
                // Focus is turned back on for every bound item because a recycled card may earlier
                // have been made unfocusable.
                cardView.setFocusable(true);
                cardView.setFocusableInTouchMode(true);

                // The check is on the landscape poster, which is the image loaded.
                if (minInfo.getCollectionVO() != null && minInfo.getCollectionVO().getPosterLandscape() != null)
                    cardView.setOptionIcon(minInfo.getCollectionVO().getPosterLandscape());
                // With no alternate name the title is cleared, so a recycled card does not show
                // a previous item's title.
                if (minInfo.getCollectionVO() != null && minInfo.getCollectionVO().getAlternateName() != null)
                    cardView.setTitle(minInfo.getCollectionVO().getAlternateName());
                else
                    cardView.setTitle("");
            }
        }
    }
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
