/*
 * Shows payment methods as fixed-size buttons labelled with each entry's name and reports the
 * tapped entry to CallBack. The button size is computed once in the constructor from screen
 * percentages (27.1% of width, 6.5% of height), the same proportions as the discount code list.
 */
package movies.fimplus.vn.andtv.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.model.payment.MethodResponse;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.viewholder.MethodHolder;

public class MethodAdapter extends RecyclerView.Adapter<MethodHolder> {
    private Activity context;
    /**
     * Replaced by the caller's list in the constructor, which is kept by reference, so changes to
     * it show only after the adapter is notified.
     */
    private List<MethodResponse.MethodsEntity> objects = new ArrayList<>();
    private CallBack mCallBack;
    private int mHeightItem;
    private int mWidthItem;

    public MethodAdapter(Activity activity, List<MethodResponse.MethodsEntity> listResource, CallBack mCallBack) {
        this.context = activity;
        this.objects = listResource;
        this.mCallBack = mCallBack;

        mWidthItem = ScreenUtils.getWScreenPercent(activity, 27.1);
        mHeightItem = ScreenUtils.getHScreenPercent(activity, 6.5);
    }

    @Override
    public MethodHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new MethodHolder(inflater, viewGroup);
    }

    @Override
    public void onBindViewHolder(MethodHolder holder, int i) {
        final MethodResponse.MethodsEntity object = objects.get(i);

        // Params are reapplied on each bind so a recycled holder keeps the fixed button size.
        holder.getBtnMethodName().setLayoutParams(new LinearLayout.LayoutParams(mWidthItem, mHeightItem));

        holder.getBtnMethodName().setText(object.getName());
        // The listener is replaced on each bind so a recycled holder reports its current entry,
        // not the one it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null)
                    mCallBack.OnItemClick(object);
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public interface CallBack {
        void OnItemClick(MethodResponse.MethodsEntity item);
    }
}
