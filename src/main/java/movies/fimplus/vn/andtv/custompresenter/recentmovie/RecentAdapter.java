/*
 * Holds recent-movie items in a Leanback adapter whose selector returns one shared
 * RecentItemPresenter for every item, whatever its type. Every card is therefore sized from the
 * width and height given to the constructor, and addOption simply appends an item at the end.
 */
package movies.fimplus.vn.andtv.custompresenter.recentmovie;

import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;

public class RecentAdapter extends ArrayObjectAdapter {

    private RecentItemPresenter mOptionsItemPresenter;

    public RecentAdapter(Context context,int width, int height) {
        mOptionsItemPresenter = new RecentItemPresenter(width,height);
        setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return mOptionsItemPresenter;
            }
        });
    }

    public void addOption(RecentMovieNew.ItemsBean option) {
        add(option);
    }
}
