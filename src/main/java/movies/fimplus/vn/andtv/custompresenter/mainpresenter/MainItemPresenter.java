/*
 * Creates and fills MainCardView cards for Leanback rows. Each card shows its focus indicator only
 * while focused, and binding sizes the image container to this presenter's width and height before
 * loading one image chosen by item type: a landscape poster, a clip image or a rating poster.
 * Image-loading exceptions are caught per item and only logged, so one bad item leaves its card
 * without a new image instead of breaking the row.
 */
package movies.fimplus.vn.andtv.custompresenter.mainpresenter;

import android.app.Activity;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.movie.Related;
import movies.fimplus.vn.andtv.model.movie.RelatedClip;
import movies.fimplus.vn.andtv.rating.RatingModel;

public class MainItemPresenter extends Presenter {

    /**
     * The card size passed to the constructor; each presenter keeps its own.
     */
    private int GRID_ITEM_WIDTH = 350;
    /**
     * These defaults are always replaced by the constructor arguments.
     */
    private int GRID_ITEM_HEIGHT = 400;
    private Activity mActivity;

    public MainItemPresenter(int width, int hight) {
        GRID_ITEM_HEIGHT = hight;
        GRID_ITEM_WIDTH = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        MainCardView iconCardView = new MainCardView(parent.getContext());
        // Shows the focus overlay only while this card holds focus; GONE keeps it out of layout
        // otherwise.
        iconCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iconCardView.viewFocus.setVisibility(View.VISIBLE);
                } else {
                    iconCardView.viewFocus.setVisibility(View.GONE);
                }


            }
        });
        // Focusable in touch mode as well, so the card can take focus even when the device is in
        // touch mode.
        iconCardView.setFocusable(true);
        iconCardView.setFocusableInTouchMode(true);
        return new ViewHolder(iconCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof ItemsEntity) {
            ItemsEntity option = (ItemsEntity) item;
            MainCardView cardView = (MainCardView) viewHolder.view;
            // Sized on every bind, before the image load, so recycled cards also match this
            // presenter's size.
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            try {
                // With a non-empty id the landscape poster URL is loaded; with a null or empty id,
                // bannerLandscape must hold a drawable resource id as decimal text, e.g. "42"
                // loads resource 42, and non-numeric text throws NumberFormatException, caught
                // below.
                if(option.getId()!=null&&!option.getId().isEmpty()){
                    cardView.setOptionIcon(option.getPosterLandscape());
                }else{
                    cardView.setOptionIcon(Integer.parseInt(option.getBannerLandscape()));
                }

            } catch (Exception e) {
                // Only logged; the card keeps whatever image it showed before.
                e.printStackTrace();
            }
        } else if (item instanceof Related) {
            Related option = (Related) item;
            MainCardView cardView = (MainCardView) viewHolder.view;
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            try {
                cardView.setOptionIcon(option.getPosterLandscape());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item instanceof RelatedClip) {
            RelatedClip option = (RelatedClip) item;
            MainCardView cardView = (MainCardView) viewHolder.view;
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            try {
                cardView.setOptionIcon(option.getImage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item instanceof RatingModel) {
            RatingModel option = (RatingModel) item;
            MainCardView cardView = (MainCardView) viewHolder.view;
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            try {
                cardView.setOptionIcon(option.getPoster());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any item of another type lands here and is handled as an ItemsEntity.
            ItemsEntity option = (ItemsEntity) item;
            MainCardView cardView = (MainCardView) viewHolder.view;
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            try {
                if(option.getId()!=null&&!option.getId().isEmpty()){
                    cardView.setOptionIcon(option.getPosterLandscape());
                }else{
                    cardView.setOptionIcon(Integer.parseInt(option.getBannerLandscape()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

}
