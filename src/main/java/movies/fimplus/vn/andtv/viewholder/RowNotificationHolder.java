/*
 * Holds one notification row and caches its title view once, so binding needs no repeated lookups.
 */
package movies.fimplus.vn.andtv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

public class RowNotificationHolder extends RecyclerView.ViewHolder {
    private TextView btnTitle;

    public RowNotificationHolder(View itemView) {
        super(itemView);
        btnTitle = itemView.findViewById(R.id.btn_title);
    }

    public TextView getBtnTitle() {
        return btnTitle;
    }
}
