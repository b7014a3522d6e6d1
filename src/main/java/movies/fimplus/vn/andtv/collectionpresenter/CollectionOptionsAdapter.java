/*
 * Holds the items of a collection row. Its selector returns the same CollectionPresenter for every
 * item, so every card uses the width and height given to the constructor. addOption and
 * addAllOption forward to ArrayObjectAdapter, which notifies the attached row view of the inserted
 * range.
 */
package movies.fimplus.vn.andtv.collectionpresenter;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.List;

public class CollectionOptionsAdapter extends ArrayObjectAdapter {

    private CollectionPresenter mOptionsItemPresenter;

    public CollectionOptionsAdapter(Context context, int width, int height) {
        mOptionsItemPresenter = new CollectionPresenter(width, height);
        setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return mOptionsItemPresenter;
            }
        });
    }
    public void addOption(Object item) {
        add(item);
    }

    /**
     * pos is an insertion index, so items already at or after pos move right by items.size().
     */
    public void addAllOption(int pos, List<Object> items) {
        addAll(pos, items);
    }
}
