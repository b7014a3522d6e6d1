/*
 * Holds the items of an options row and renders every item, whatever its type, with one shared
 * MainItemPresenter.
 */
package movies.fimplus.vn.andtv.v2.verticlepresenter;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.List;

public class VOptionsAdapter extends ArrayObjectAdapter {
    private  MainItemPresenter mOptionsItemPresenter;
    /**
     * Arguments reach the presenter in order, so height becomes the card width, dpCardH the height
     * and dpCardW the expanded image width; context is not used.
     */
    public VOptionsAdapter(Context context, int height,int dpCardH, int dpCardW ) {
        mOptionsItemPresenter = new MainItemPresenter(height,dpCardH,dpCardW);
        setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return mOptionsItemPresenter;
            }
        });
    }

    /**
     * ArrayObjectAdapter notifies its observers of the insertion, so the row redraws.
     */
    public void addOption(Object option){
        add(option);
    }
    /**
     * Inserts the list at position; a position outside 0 to size() throws
     * IndexOutOfBoundsException.
     */
    public void addAllOption(int position, List<Object> optionList){
        addAll (position,optionList);
    }

}
