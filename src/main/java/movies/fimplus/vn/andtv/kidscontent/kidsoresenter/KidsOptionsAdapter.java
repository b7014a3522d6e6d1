package movies.fimplus.vn.andtv.kidscontent.kidsoresenter;

import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;

/**
 * Row adapter that gives every item the same KidsItemPresenter, whatever its type.
 */
public class KidsOptionsAdapter extends ArrayObjectAdapter {
    private KidsItemPresenter mOptionsItemPresenter;

    public KidsOptionsAdapter(Context context, int maxHeight, int minHeight) {
        super();
        // A new presenter per row resets the shared static card sizes, so the sizes given last
        // apply to all rows.
        mOptionsItemPresenter = new KidsItemPresenter(maxHeight, minHeight);
        PresenterSelector selector = new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return mOptionsItemPresenter;
            }
        };
        setPresenterSelector(selector);
    }

    public void addOption(ItemsEntity item) {
        add(item);
    }
}
