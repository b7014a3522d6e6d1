/*
 * Shows discount codes as fixed-size buttons in a RecyclerView, with row 0 always acting as a "new
 * code" entry and every other row showing a code together with its percent or money reduction.
 * Button width and height are computed from the screen once, in the constructor, and applied on
 * every bind. Clicks go to CallBack: row 0 passes null and other rows pass their CodeDiscount, so
 * the receiver must treat null as the request to enter a new code.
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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.Utilities;
import movies.fimplus.vn.andtv.viewholder.MethodHolder;

public class DiscountCodeAdapter extends RecyclerView.Adapter<MethodHolder> {
    private Activity context;
    /**
     * The caller's list is stored by reference, not copied, so the row count follows whatever that
     * list holds when the RecyclerView asks for it.
     */
    private List<CodeDiscount> objects = new ArrayList<>();
    private CallBack mCallBack;
    private int mHeightItem;
    private int mWidthItem;

    public DiscountCodeAdapter(Activity activity, List<CodeDiscount> listResource, CallBack mCallBack) {
        this.context = activity;
        this.objects = listResource;
        this.mCallBack = mCallBack;

        // Sizes are pixels derived from screen percentages: 27.1% of the screen width and 6.5% of
        // the screen height, shared by every row.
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

        // Layout params are set on each bind so a recycled holder always gets the fixed button
        // size.
        holder.getBtnMethodName().setLayoutParams(new LinearLayout.LayoutParams(mWidthItem, mHeightItem));

        // The first row is the "enter a new code" entry
        if(i == 0){
            holder.getBtnMethodName().setText(context.getString(R.string.str_new_code));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null)
                        mCallBack.OnItemClick(null);
                }
            });
        }
        else {
            // Row i reads list index i directly, so the element at index 0 is never displayed
            // because row 0 is always the new-code entry, while getItemCount still counts it.
            final CodeDiscount object = objects.get(i);

            try {
                // A flag of 1 means a percentage: code "SALE" with value 20 shows "SALE (-20%)";
                // any other flag formats the value as a price through priceToStringVND.
                if (object.getIsPercentage() == 1) {
                    String akey = object.getCode();
                    String percent = String.valueOf(object.getValue());
                    holder.getBtnMethodName().setText(akey + " (-" + percent + "%)");
                } else {
                    String akey = object.getCode();
                    String price = Utilities.priceToStringVND(object.getValue());
                    holder.getBtnMethodName().setText(akey + " (-" + price + ")");
                }
            } catch (Exception e) {
                // Any exception while building the label falls back to showing only the code.
                holder.getBtnMethodName().setText(object.getCode());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null)
                        mCallBack.OnItemClick(object);
                }
            });
        }
        // Applied after the text is set, so every row, the new-code label included, is displayed
        // in upper case.
        holder.getBtnMethodName().setAllCaps(true);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public interface CallBack {
        void OnItemClick(CodeDiscount item);
    }
}
