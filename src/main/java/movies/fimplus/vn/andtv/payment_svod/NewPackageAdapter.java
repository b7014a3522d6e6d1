/*
 * Binds ItemVip entries to payment method cards that each show an icon, a method name and a price.
 * PackageV2Adapter places this adapter in a horizontal nested list. Each bind resizes the card and
 * sets or clears every shown value, so a recycled card never keeps the data of its last item.
 */
package movies.fimplus.vn.andtv.payment_svod;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

public class NewPackageAdapter extends RecyclerView.Adapter<RowPackageV2Holder> {
    List<ItemVip> mList;
    private Activity mActivity;
    private int mPos;
    private CallBack mCallBack;

    @Override
    public RowPackageV2Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowPackageV2Holder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(RowPackageV2Holder holder, int position) {
        // Replaces the card's layout params on every bind, making it 17.7% of the screen width by
        // 31.5% of its height.
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getWScreenPercent(holder.itemView.getContext(), 17.7), ScreenUtils.getHScreenPercent(holder.itemView.getContext(), 31.5)));
        // The entry may be null; the checks below handle that case.
        ItemVip itemVip = mList.get(position);
        // Icon and name are only set when the method entity exists; otherwise they are cleared.
        if (itemVip != null && itemVip.getMethodsEntity() != null) {
            try {
                // Glide loads the icon asynchronously into ivDes. An exception thrown while the
                // load starts is only logged, so the name and price are still set.
                Glide.with(holder.itemView.getContext()).load(itemVip.getMethodsEntity().getIcon()).into(holder.getIvDes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.getTvDes().setText((itemVip.getMethodsEntity().getName()));
        } else {
            holder.getIvDes().setImageDrawable(null);
            holder.getTvDes().setText("");
        }


        // The price is cleared when itemVip is null.
        holder.getTvPrice().setText(itemVip != null ? Utilities.priceToStringVND(itemVip.getRealPrice()) : "");
        // Replaces any focus listener left on the recycled view with one that does nothing.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    @Override
    public int getItemCount() {
        // mList must be set before the RecyclerView asks for the count.
        return mList.size();
    }

    public interface CallBack {
    }
}
