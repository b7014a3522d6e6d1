/*
 * Lists notification titles as full-width rows with a caller-supplied height and tells
 * NotificationCallBack which item gained focus. Selection happens on focus, not on click, so
 * moving the D-pad over the list is enough to report an item. One LayoutParams object, built in
 * the constructor, is shared by every row.
 */
package movies.fimplus.vn.andtv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.model.notification.Notification;
import movies.fimplus.vn.andtv.viewholder.RowNotificationHolder;

public class NotificationAdapter extends RecyclerView.Adapter<RowNotificationHolder>{
    private List<Notification.NotificationItem> mList = new ArrayList<>();
    private NotificationCallBack mCallBack;
    /**
     * One instance is set on every row, so changing it would resize all rows at once.
     */
    private FrameLayout.LayoutParams params;
    /**
     * Only used to build params; changing it after construction has no effect on row height.
     */
    private int mHeight = 0;

    public NotificationAdapter(List<Notification.NotificationItem> mList, NotificationCallBack mCallBack, int mHeight) {
        this.mList = mList;
        this.mCallBack = mCallBack;
        this.mHeight = mHeight;
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
    }

    @Override
    public RowNotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.row_notification, parent, false);
        return new RowNotificationHolder(v);
    }

    @Override
    public void onBindViewHolder(final RowNotificationHolder holder, final int position) {
        final Notification.NotificationItem notification = mList.get(position);
        holder.getBtnTitle().setText(notification.getTitle());

        // Reapplied on bind so each row, recycled or new, gets MATCH_PARENT width and the given
        // height.
        holder.itemView.setLayoutParams(params);

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // Losing focus reports nothing; the position reported is the one captured at bind
                // time.
                if(isFocus && mCallBack != null){
                    mCallBack.OnItemSelect(notification, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface NotificationCallBack {
        void OnItemSelect(Notification.NotificationItem item, final int position);
    }
}
