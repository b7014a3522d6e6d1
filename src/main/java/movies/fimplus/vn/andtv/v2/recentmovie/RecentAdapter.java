/*
 * Leanback row adapter for recently watched items. Every item, whatever its type, is drawn by one
 * RecentItemPresenter, which is built once with the card width and height passed to the
 * constructor; addOption appends one item at the end.
 */
package movies.fimplus.vn.andtv.v2.recentmovie;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

public class RecentAdapter extends ArrayObjectAdapter {

    private RecentItemPresenter mOptionsItemPresenter;

    public RecentAdapter(Context context, int maxWidth, int maxHeight) {
        mOptionsItemPresenter = new RecentItemPresenter(maxWidth, maxHeight);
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

}
