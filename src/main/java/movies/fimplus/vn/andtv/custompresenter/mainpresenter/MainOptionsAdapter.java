/*
 * Array-backed Leanback adapter whose selector returns one shared MainItemPresenter for every
 * item, so all cards get the same width and height. addOption appends an ItemsEntity to the list.
 */
package movies.fimplus.vn.andtv.custompresenter.mainpresenter;

import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;

public class MainOptionsAdapter extends ArrayObjectAdapter {
    private MainItemPresenter mOptionsItemPresenter;

    public MainOptionsAdapter(Context context, int width, int height) {
        // Built once per adapter, so a different card size needs a new adapter.
        this.mOptionsItemPresenter = new MainItemPresenter(width, height);
        setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return mOptionsItemPresenter;
            }
        });
    }

    public void addOption(ItemsEntity option) {
        add(option);
    }
}
