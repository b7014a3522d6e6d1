/*
 * RecyclerView adapter that shows each RatingDetailsModel's keyword as a fixed-size row. Rows
 * whose model status is true get the selected border; the rest get the plain one. Clicks and D-pad
 * up and down on a row's focus view are forwarded to a RatingCallBack, which lets the owning
 * screen react. D-pad left on the first row is swallowed. updatePost redraws every row.
 */
package movies.fimplus.vn.andtv.rating;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class RatingAdapterMessage extends RecyclerView.Adapter<RowRatingHolder> {
    /**
     * Held by reference, so models changed elsewhere show up after the next rebind.
     */
    private List<RatingDetailsModel> mList;
    private Activity mActivity;
    private RatingCallBack mCallBack;

    /**
     * Implemented by the owner; OnItemSelect receives the clicked model with its adapter position.
     */
    public interface RatingCallBack {
         void OnItemSelect(RatingDetailsModel item, int position);
         void OnKeyUp();
         void OnKeyDown();
    }

    private int posSelect = -1;
    /**
     * One instance, 14.1% of screen width by 6.5% of screen height, shared by every row this
     * adapter binds.
     */
    private FrameLayout.LayoutParams layoutParams;

    public RatingAdapterMessage(List<RatingDetailsModel> mList, RatingCallBack mCallBack, Activity mActivity) {
        this.mList = mList;
        this.mCallBack = mCallBack;
        this.mActivity = mActivity;
        layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getWScreenPercent(mActivity, 14.1), ScreenUtils.getHScreenPercent(mActivity, 6.5));

    }

    @Override
    public RowRatingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowRatingHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(RowRatingHolder holder, final int position) {
        // Applied on each bind so rows inflated with other parameters still get the shared size.
        holder.itemView.setLayoutParams(layoutParams);
        RatingDetailsModel itemModel = mList.get(position);
        String title = mList.get(position).getKeyword();
        holder.getTvTitle().setText(title);

        // The listener captures the position from this bind; it stays current because updatePost
        // rebinds all rows.
        holder.getvFocus().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null){
                    mCallBack.OnItemSelect(mList.get(position),position);
                }
            }
        });

        holder.getvFocus().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN events are handled. Up and down are consumed only when a
                // callback exists; otherwise they fall through to false, and normal focus search
                // runs.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                    if (mCallBack != null) {
                        mCallBack.OnKeyUp();
                        return true;
                    }
                }else if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                    if (mCallBack != null) {
                        mCallBack.OnKeyDown();
                        return true;
                    }
                }
                else if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Keep focus from leaving the list at the first item
                    if (position == 0) return true;
                }
                // Right, center, ACTION_UP events and left on rows other than the first are left
                // to the framework.
                return false;
            }
        });


        // Both branches set a border, so a recycled row never keeps the previous row's border.
        if (itemModel.isStatus()) {
            holder.getTvTitle().setBackground(mActivity.getResources().getDrawable(R.drawable.border_rating_select));
        } else {
            holder.getTvTitle().setBackground(mActivity.getResources().getDrawable(R.drawable.border_rating));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Stores pos and rebinds every row. Row borders come from each model's status, so statuses
     * must be updated on the models before this call.
     */
    public void updatePost(int pos) {
        this.posSelect = pos;
        this.notifyDataSetChanged();
    }
}
