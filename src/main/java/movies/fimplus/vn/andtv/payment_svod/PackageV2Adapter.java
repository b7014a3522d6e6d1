/*
 * Shows one row per PackageMainModel, with a title, a description and a nested horizontal list
 * driven by that model's own NewPackageAdapter. The constructor keeps the given list by reference,
 * so later changes to it show once the adapter is notified.
 */
package movies.fimplus.vn.andtv.payment_svod;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public class PackageV2Adapter extends RecyclerView.Adapter<RowMainPackageV2Holder> {
    List<PackageMainModel> mainModelList;

    public PackageV2Adapter(List<PackageMainModel> list) {
        this.mainModelList = list;
    }


    @Override
    public RowMainPackageV2Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowMainPackageV2Holder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(RowMainPackageV2Holder holder, int position) {
        PackageMainModel model = mainModelList.get(position);
        holder.getTvTitle().setText((model.getmTitle()));
        holder.getTvDes().setText((model.getmDes()));
        // Each bind swaps in this model's adapter, so a recycled row shows the right methods and
        // not those of its last model.
        holder.getRvMethod().setAdapter((model.getmAdapter()));
        // Normalise a missing description to an empty string
        if (model.getmDes() == null || model.getmDes().isEmpty()) {
            model.setmDes("");
            return;
        }
        model.setmDes(model.getmDes());

    }


    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null.
        return mainModelList.size();
    }

}
