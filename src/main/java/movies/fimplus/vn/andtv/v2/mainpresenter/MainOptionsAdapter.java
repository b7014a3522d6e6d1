/*
 * Leanback array adapter whose items are all drawn by one MainItemPresenter built with the given
 * card size. The selector returns that same instance for every object, so all cards share its
 * config and tag flags.
 */
package movies.fimplus.vn.andtv.v2.mainpresenter;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.List;

public class MainOptionsAdapter extends ArrayObjectAdapter {
    private MainItemPresenter mOptionsItemPresenter;

    public MainOptionsAdapter(Context context, int GRID_ITEM_WIDTH, int GRID_ITEM_HEIGHT) {
        mOptionsItemPresenter = new MainItemPresenter(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
        this.setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return mOptionsItemPresenter;
            }
        });
    }

    public void addOption(Object tvAPIResponse) {
        this.add(tvAPIResponse);
    }

    /**
     * Inserts the list starting at position, shifting existing items after it.
     */
    public void addAllOption(int position, List<Object> tvAPIResponseList) {
        this.addAll(position, tvAPIResponseList);
    }
}
