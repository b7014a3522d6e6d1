/*
 * Holds the views of one payment method card from row_package_v2. It looks them all up once in the
 * constructor, so each bind uses the stored references and does not search again.
 */
package movies.fimplus.vn.andtv.payment_svod;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

public class RowPackageV2Holder extends RecyclerView.ViewHolder {


    private TextView tvDes;
    private TextView tvHot;
    private ImageView ivDes;
    private TextView tvPrice;
    private TextView tvLabel;

    public RowPackageV2Holder(LayoutInflater inflater, ViewGroup parent) {

        // attachToRoot is false because the RecyclerView attaches item views itself; parent still
        // supplies the layout params.
        this(inflater.inflate(R.layout.row_package_v2, parent, false));

    }

    public RowPackageV2Holder(View itemView) {
        super(itemView);
        tvDes = itemView.findViewById(R.id.tv_des);
        tvHot = itemView.findViewById(R.id.tv_hot);
        ivDes = itemView.findViewById(R.id.iv_des);
        tvPrice = itemView.findViewById(R.id.tv_price);
        tvLabel = itemView.findViewById(R.id.tv_label);


    }

    public TextView getTvDes() {
        return tvDes;
    }

    public ImageView getIvDes() {
        return ivDes;
    }

    public TextView getTvPrice() {
        return tvPrice;
    }

}
