/*
 * Leanback row adapter for the top-ten cards: one MainItemPresenter, built with the given card
 * width and height, draws every item.
 */
package movies.fimplus.vn.andtv.v2.topten;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.List;

public class TopTenOptionsAdapter extends ArrayObjectAdapter {


    private MainItemPresenter mOptionsItemPresenter;

    public TopTenOptionsAdapter(Context context, int maxWidth, int maxHeight) {
        mOptionsItemPresenter = new MainItemPresenter(maxWidth, maxHeight);
        setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return mOptionsItemPresenter;
            }
        });
    }


    public void addOption(Object option) {
        add(option);
    }

    /**
     * Inserts the options starting at position and shifts the existing items after them; for
     * example, position 0 puts them before every current item.
     */
    public void addAllOption(int position, List<Object> options) {
        addAll(position, options);

    }

}
