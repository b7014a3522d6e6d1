/*
 * Looks up the row's title and description TextViews once in the constructor, so binding code
 * reuses them instead of searching again.
 */
package movies.fimplus.vn.andtv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

/**
 * Holds the title and description views of a season row.
 */
public class SeasonHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;
    private TextView tvDes;

    public SeasonHolder(View itemView) {
        super(itemView);
        // Either lookup gives null if the row layout lacks that id, and its getter then returns
        // null.
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDes = itemView.findViewById(R.id.tv_des);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvDes() {
        return tvDes;
    }
}
