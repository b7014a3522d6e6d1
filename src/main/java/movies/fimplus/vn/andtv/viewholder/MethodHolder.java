/*
 * Holds one payment-method row and caches its name view, which an adapter fills through the
 * getter.
 */
package movies.fimplus.vn.andtv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

public class MethodHolder extends RecyclerView.ViewHolder {

    private TextView btnMethodName;

    public MethodHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing false leaves attaching the row to RecyclerView while still using parent for
        // layout params.
        this(inflater.inflate(R.layout.row_method, parent, false));
    }

    public MethodHolder(View itemView) {
        super(itemView);
        btnMethodName = itemView.findViewById(R.id.btn_method_name);
    }

    public TextView getBtnMethodName() {
        return btnMethodName;
    }
}
