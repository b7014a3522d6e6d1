/*
 * Array adapter for one row of cards. It sends every item to a single KidsItemPresenter built with
 * the row's card width and height.
 */
package movies.fimplus.vn.andtv.kidscontent.kidsoresenter;

import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;

public class KidsOptionsAdapter extends ArrayObjectAdapter {
    private KidsItemPresenter mOptionsItemPresenter;

    public KidsOptionsAdapter(Context context, int width, int height) {
        super();
        // Each row gets its own presenter with its own card size.
        mOptionsItemPresenter = new KidsItemPresenter(width, height);
        // Ignores the item, so ItemsEntity, Related and RelatedClip entries all share the one
        // presenter.
        PresenterSelector selector = new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return mOptionsItemPresenter;
            }
        };
        setPresenterSelector(selector);
    }

    /**
     * Same as add, with no check on the item.
     */
    public void addOption(ItemsEntity item) {
        add(item);
    }
}
