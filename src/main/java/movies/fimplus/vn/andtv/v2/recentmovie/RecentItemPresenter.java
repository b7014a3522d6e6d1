/*
 * Binds recent-item data to RecentCardView cards. Each bind sizes the card from the width and
 * height given at construction, loads the landscape poster, sets the watch progress, and then
 * shows or hides the end-item image.
 */
package movies.fimplus.vn.andtv.v2.recentmovie;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import movies.fimplus.vn.andtv.v2.model.MinInfo;

public class RecentItemPresenter extends Presenter {
    private int GRID_ITEM_WIDTH = 350;
    private int GRID_ITEM_HEIGHT = 400;
    private Activity mActivity;

    public RecentItemPresenter(int maxWidth, int maxHeight) {
        GRID_ITEM_HEIGHT = maxHeight;
        GRID_ITEM_WIDTH = maxWidth;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        RecentCardView cardView = new RecentCardView(parent.getContext());
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be MinInfo; any other object throws a ClassCastException at this cast.
        MinInfo type = (MinInfo) item;
        RecentCardView cardView = (RecentCardView) viewHolder.view;
        cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
        cardView.setOptionIcon(type.getImage().getPosterLandscape());
        cardView.setProgressBar((int)type.getExtra().getPencentage());


        // Views are recycled, so the end image is hidden outright for items that are not end
        // items; otherwise a card last bound to an end item would keep showing it.
        if (type.isEndItem()){
            try {
                if (type == null || type.getImage() == null || type.getImage() == null) {

                } else {
                    cardView.getImvEndItem().setVisibility(View.VISIBLE);
                    cardView.setImvEndItem(type.getImage().getEndPosterOriginal());
                }
            } catch (Exception e) {
            }


        }else {
            cardView.getImvEndItem().setVisibility(View.GONE);
        }

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
