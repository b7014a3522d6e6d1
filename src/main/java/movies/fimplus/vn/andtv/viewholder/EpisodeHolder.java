/*
 * Caches the views of one episode row so an adapter can bind data through the getters without
 * searching the view tree again. The constructor finds two containers, the image area and the
 * description area, and then looks up each child inside its own container, so the row layout must
 * nest those children that way. Each getter returns the same cached view every time it is called.
 */
package movies.fimplus.vn.andtv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

public class EpisodeHolder extends RecyclerView.ViewHolder {

    private ImageView ivDes;
    private RelativeLayout rlImage;
    private LinearLayout llDes;
    private TextView tvTitle;
    private TextView tvDes;
    private ProgressBar pbProgress;
    private View vFocus;

    private TextView tvTime;

    public EpisodeHolder(View itemView) {
        super(itemView);
        rlImage = itemView.findViewById(R.id.rl_image);
        // These lookups run on rlImage rather than itemView, so they only find children inside
        // that container; if rl_image were missing, rlImage would be null and this line would
        // throw.
        ivDes = rlImage.findViewById(R.id.iv_des);
        pbProgress = rlImage.findViewById(R.id.pb_progress);
        vFocus = rlImage.findViewById(R.id.v_focus);

        // The title, description and time views are found inside this container, so it must exist
        // in the layout before the next three lookups.
        llDes = itemView.findViewById(R.id.ll_des);
        tvTitle = llDes.findViewById(R.id.tv_title);
        tvDes = llDes.findViewById(R.id.tv_des);
        tvTime = llDes.findViewById(R.id.tv_time);
    }

    public ProgressBar getPbProgress() {
        return pbProgress;
    }

    public ImageView getIvDes() {
        return ivDes;
    }

    public View getvFocus() {
        return vFocus;
    }

    public TextView getTvTime() {
        return tvTime;
    }

    public RelativeLayout getRlImage() {
        return rlImage;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public LinearLayout getLlDes() {
        return llDes;
    }

    public TextView getTvDes() {
        return tvDes;
    }
}
