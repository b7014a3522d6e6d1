/*
 * Binds home-screen items, related movies and related clips to KidsCardView cards of a fixed size.
 * Kids-type items get a square card showing their TV icon. Every other item gets a width-by-height
 * card showing a landscape image, or a drawable when the item has no id. Cards show their focus
 * overlay only while focused.
 */
package movies.fimplus.vn.andtv.kidscontent.kidsoresenter;

import android.app.Activity;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.movie.Related;
import movies.fimplus.vn.andtv.model.movie.RelatedClip;
import movies.fimplus.vn.andtv.utils.Constants;

public class KidsItemPresenter extends Presenter {

    /**
     * These are defaults only, because the constructor always replaces both.
     */
    private int GRID_ITEM_WIDTH = 350;
    private int GRID_ITEM_HEIGHT = 400;
    private Activity mActivity;

    /**
     * Each presenter keeps the sizes it was constructed with.
     */
    public KidsItemPresenter(int width, int height) {
        GRID_ITEM_WIDTH = width;
        GRID_ITEM_HEIGHT = height;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final KidsCardView iconCardView = new KidsCardView(parent.getContext());
        // Keeps the overlay visible exactly while the card holds focus.
        iconCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    iconCardView.viewFocus.setVisibility(View.VISIBLE);
                }else {
                    iconCardView.viewFocus.setVisibility(View.GONE);
                }
            }
        });
        iconCardView.setFocusable(true);
        iconCardView.setFocusableInTouchMode(true);
        return new Presenter.ViewHolder(iconCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        if (item instanceof ItemsEntity) {
            ItemsEntity items = (ItemsEntity) item;
            if (items != null && items.getType() !=null && items.getType().equals(Constants.TYPE_KIDS)) {
                KidsCardView view = (KidsCardView) viewHolder.view;
                // Both sides use the height. A presenter built with 400 by 230 gives kids cards of
                // 230 by 230 and all other cards 400 by 230.
                view.setMainImageDimensions(GRID_ITEM_HEIGHT, GRID_ITEM_HEIGHT);
                view.setOptionIcon1(items.getIcon_tv());
            } else {
                KidsCardView view = (KidsCardView) viewHolder.view;
                view.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
                // A banner that is not a number makes parseInt throw. The exception is printed,
                // and setOptionIcon is not called for this bind.
                try {
                    // Items without an id carry a drawable resource id in the banner field
                    if (items.getId()==null || items.getId().isEmpty()){
                        view.setOptionIcon(Integer.parseInt(items.getBannerLandscape()));
                    }else {
                        view.setOptionIcon(items.getPosterLandscape());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (item instanceof Related){
            Related items = (Related) item;
            KidsCardView view = (KidsCardView) viewHolder.view;
            view.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            try {
                view.setOptionIcon(items.getPosterLandscape());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item instanceof RelatedClip){
            RelatedClip items = (RelatedClip) item;
            KidsCardView view = (KidsCardView) viewHolder.view;
            view.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            try {
                view.setOptionIcon(items.getImage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            ItemsEntity itemsEntity = (ItemsEntity) item;
            KidsCardView view = (KidsCardView) viewHolder.view;
            view.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            try {
                // This follows the same id rule as the non-kids ItemsEntity branch above.
                if (itemsEntity.getId()==null || itemsEntity.getId().isEmpty()){
                    view.setOptionIcon(Integer.parseInt(itemsEntity.getBannerLandscape()));
                }else {
                    view.setOptionIcon(itemsEntity.getPosterLandscape());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is released on unbind, so the card keeps its image until the next bind loads
     * another.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

}
