/*
 * Holds the views of one package section row from row_main_package_v2: a title block and a nested
 * list of payment methods. The constructor does all the layout setup once. The title block gets
 * 34% of screen width and the list 61.3%, and the list gets a horizontal LinearLayoutManager and a
 * margin decoration. Binding then only sets text and swaps the nested adapter.
 */
package movies.fimplus.vn.andtv.payment_svod;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.utils.MarginDecoration;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class RowMainPackageV2Holder extends RecyclerView.ViewHolder {


    private TextView tvTitle;
    private TextView tvDes;
    private RecyclerView rvMethod;
    private LinearLayout llTitle;

    public RowMainPackageV2Holder(LayoutInflater inflater, ViewGroup parent) {

        // attachToRoot is false so the RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        this(inflater.inflate(R.layout.row_main_package_v2, parent, false));

    }

    public RowMainPackageV2Holder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDes = itemView.findViewById(R.id.tv_des);
        rvMethod = itemView.findViewById(R.id.rv_method);
        llTitle = itemView.findViewById(R.id.ll_title);
        // Uses LinearLayout params, so ll_title and rv_method must sit in a LinearLayout; together
        // the two widths take 95.3% of the screen.
        llTitle.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getWScreenPercent(itemView.getContext(), 34), LinearLayout.LayoutParams.WRAP_CONTENT));
        rvMethod.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getWScreenPercent(itemView.getContext(), 61.3), LinearLayout.LayoutParams.WRAP_CONTENT));
        // Tells RecyclerView that item changes do not change its own size, so it can skip a full
        // relayout.
        rvMethod.setHasFixedSize(true);
        rvMethod.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Added once here; adding it on each bind would stack another margin every time the row is
        // rebound.
        rvMethod.addItemDecoration(new MarginDecoration(itemView.getContext()));


    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvDes() {
        return tvDes;
    }

    public RecyclerView getRvMethod() {
        return rvMethod;
    }

}
