/*
 * Holds the items of a row of these cards. Its selector returns the same TVODPresenter for every
 * item, so all cards share the width, height and expanded width given to the constructor.
 * addOption and addAllOption forward to ArrayObjectAdapter, which notifies the attached row view.
 */
package movies.fimplus.vn.andtv.tvodpresenter;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.List;

public class TVODOptionsAdapter extends ArrayObjectAdapter {

    private TVODPresenter mOptionsItemPresenter;

    public TVODOptionsAdapter(Context context, int width, int height, int expandedwidth) {
        mOptionsItemPresenter = new TVODPresenter(width, height, expandedwidth);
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

    public void addAllOption(int pos, List<Object> items) {
        addAll(pos, items);
    }
}
