/*
 * Holds one row offering a telco option and caches its title, image, description, price and select
 * button views. It can inflate the row itself, or wrap a view that is already inflated. Either way
 * the same lookups run once per holder.
 */
package movies.fimplus.vn.andtv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

public class TelcoHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;
    private ImageView ivDes;
    private TextView tvDes;
    private TextView tvPrice;
    private Button btnSelectcard;

    public TelcoHolder(LayoutInflater inflater, ViewGroup parent) {
        // This builds the row from row_telco with attachToRoot false, because RecyclerView
        // attaches rows itself.
        this(inflater.inflate(R.layout.row_telco, parent, false));
    }

    /**
     * All lookups run on the whole item view, so each id only needs to appear somewhere in the
     * row.
     */
    public TelcoHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        ivDes = itemView.findViewById(R.id.iv_des);
        tvDes = itemView.findViewById(R.id.tv_des);
        tvPrice = itemView.findViewById(R.id.tv_price);
        btnSelectcard = itemView.findViewById(R.id.btn_selectcard);
    }

    public ImageView getIvDes() {
        return ivDes;
    }

    public TextView getTvDes() {
        return tvDes;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public Button getBtnSelectcard() {
        return btnSelectcard;
    }
}
