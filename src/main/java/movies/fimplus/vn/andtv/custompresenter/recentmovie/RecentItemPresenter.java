/*
 * Turns recent-movie items into RecentCardView cards for a Leanback row. Creating a view holder
 * wires a focus listener that shows the card's focus overlay only while the card is focused.
 * Binding sizes the poster area to the presenter's width and height, then sets the watch progress
 * and the poster image. Episodes of a show take both from their episode info; other items take
 * them from their own fields.
 */
package movies.fimplus.vn.andtv.custompresenter.recentmovie;

import android.app.Activity;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;

/**
 * Creates RecentCardView items and binds the poster and watch progress of recent movies to them.
 */
public class RecentItemPresenter extends Presenter {
    /**
     * Per instance, so each presenter keeps the size it was constructed with.
     */
    private int GRID_ITEM_WIDTH = 350;
    private int GRID_ITEM_HEIGHT = 400;
    private Activity mActivity;
    /**
     * The width and height passed here replace the field defaults and apply to every card this
     * presenter binds.
     */
    public RecentItemPresenter(int width,int height) {
        GRID_ITEM_HEIGHT = height;
        GRID_ITEM_WIDTH = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final RecentCardView iconCardView = new RecentCardView(parent.getContext());
        iconCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Switching between VISIBLE and GONE on each change keeps the overlay only on the
                // card that currently has focus.
                if(hasFocus){
                    iconCardView.viewFocus.setVisibility(View.VISIBLE);
                }else {
                    iconCardView.viewFocus.setVisibility(View.GONE);
                }
            }
        });
        iconCardView.setFocusable(true);
        iconCardView.setFocusableInTouchMode(true);
        return new ViewHolder(iconCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Anything other than an ItemsBean returns here and leaves the card showing whatever it
        // was bound to before.
        if (!(item instanceof RecentMovieNew.ItemsBean)) return;
        RecentMovieNew.ItemsBean recentItem = (RecentMovieNew.ItemsBean) item;
        RecentCardView optionCardView = (RecentCardView) viewHolder.view;
        optionCardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
        try {
            // An item counts as a show episode only when it has episode info with a landscape
            // banner and its type equals "Show" exactly. A null type throws and falls to the
            // catch, so the progress is then left unset.
            if(recentItem != null && recentItem.getEpisodeInfo() != null
                    && recentItem.getEpisodeInfo().getEpisode() != null
                    && recentItem.getEpisodeInfo().getEpisode().getBannerLandscape() != null
                    && recentItem.getType().equals("Show")) {
                if(recentItem != null && recentItem.getEpisodeInfo().getEpisode().getProgress() != null) {
                        // The int cast drops any fractional part of the percent. A missing
                        // progress sets 0, so a reused card does not keep the previous item's
                        // value.
                        optionCardView.setProgressBar((int) recentItem.getEpisodeInfo().getEpisode().getProgress().getPercent());
                } else {
                    optionCardView.setProgressBar(0);
                }
            } else {
                if(recentItem.getProgress() != null) {
                    optionCardView.setProgressBar((int) recentItem.getProgress().getPercent());
                } else{
                    optionCardView.setProgressBar(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The poster step has its own try block, so a failure while setting progress does not stop
        // the image from loading.
        try {
            if(recentItem != null && recentItem.getEpisodeInfo() != null
                    && recentItem.getEpisodeInfo().getEpisode() != null
                    && recentItem.getEpisodeInfo().getEpisode().getBannerLandscape() != null
                    && recentItem.getType().equals("Show")) {
                // Show episodes load the episode's horizontal poster; every other item loads its
                // own landscape poster.
                optionCardView.setOptionIcon(recentItem.getEpisodeInfo().getEpisode().getPoster_horizontal());
            } else {
                optionCardView.setOptionIcon(recentItem.getPosterLandscape());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Nothing to do here
    }
}
