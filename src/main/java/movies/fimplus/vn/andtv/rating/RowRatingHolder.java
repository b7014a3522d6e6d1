/*
 * Caches the title text and focus views of one row_rating list row, so they are looked up once per
 * row.
 */
package movies.fimplus.vn.andtv.rating;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

public class RowRatingHolder extends RecyclerView.ViewHolder {
    private TextView tvTitle;
    private View vFocus;

    public RowRatingHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passes false so the view is not attached to the parent, because RecyclerView adds each
        // row itself.
        this(inflater.inflate(R.layout.row_rating, parent, false));
    }

    public RowRatingHolder(View view) {
        super(view);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        vFocus = view.findViewById(R.id.v_focus);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }
    public View getvFocus() {
        return vFocus;
    }

}
