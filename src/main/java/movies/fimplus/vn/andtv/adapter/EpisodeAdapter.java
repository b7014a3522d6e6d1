/*
 * Binds episodes to TV rows made of a thumbnail area and a text block, sized from screen
 * percentages in the constructor, with kids or regular colours chosen once per holder when it is
 * created. Click, focus and D-pad events on the thumbnail area are forwarded to EpisodeCallBack
 * along with the row position. The host changes behaviour through setProggress, which blocks up
 * and down navigation while set, and through setSeasonBean, which feeds the title branch.
 * getCurrentEpisode maps an episode id back to a row index.
 */
package movies.fimplus.vn.andtv.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.model.movie.season.EpisodeBean;
import movies.fimplus.vn.andtv.model.movie.season.SeasonBean;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.viewholder.EpisodeHolder;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeHolder> {
    private List<EpisodeBean> mList;
    private long timeInMills = 200;
    private EpisodeCallBack mCallBack;
    private Activity mActivity;
    /**
     * Thumbnail width, 20.8% of the screen width. mHeight (20.9% of the screen height) is shared
     * by the thumbnail and the details block, and mWidthllDetails is 24.4% of the width.
     */
    private int mWidht;
    private int mHeight;
    private int mWidthllDetails;
    private boolean isKids = false;
    private SFUtils sfUtils;
    /**
     * Left margin between the thumbnail and the details block, 2.1% of the screen width.
     */
    private int paddingwidht;
    /**
     * Null until setSeasonBean is called; the title branch uses it to prefix the season name.
     */
    private SeasonBean mSeasonBean;
    /**
     * While true, D-pad UP and DOWN on the thumbnail are consumed without reaching the callback;
     * row 0 swallows UP regardless.
     */
    private boolean isProggress = false;

    public EpisodeAdapter(List<EpisodeBean> mList, EpisodeCallBack mCallBack, Activity mActivity, boolean isKids) {
        this.mList = mList;
        this.mCallBack = mCallBack;
        this.mActivity = mActivity;
        this.isKids = isKids;

        sfUtils = new SFUtils(mActivity);

        mWidht = ScreenUtils.getWScreenPercent(mActivity, 20.8);
        mWidthllDetails = ScreenUtils.getWScreenPercent(mActivity, 24.4);
        mHeight = ScreenUtils.getHScreenPercent(mActivity, 20.9);

        paddingwidht = ScreenUtils.getWScreenPercent(mActivity, 2.1);
    }


    @Override
    public EpisodeHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_episode, parent, false);
        EpisodeHolder holder = new EpisodeHolder(view);
        // Colours are applied at creation rather than on bind because isKids is fixed for the
        // adapter's life and recycled holders keep them.
        if (isKids) {
            holder.getTvDes().setTextColor(mActivity.getResources().getColor(R.color.text_main_main_kids));
            holder.getTvTitle().setTextColor(mActivity.getResources().getColor(R.color.text_main_main_kids));
            holder.getTvTime().setTextColor(mActivity.getResources().getColor(R.color.text_main_main_kids));
            holder.getvFocus().setBackground(mActivity.getResources().getDrawable(R.drawable.border_kids));
        } else {
            holder.getTvDes().setTextColor(mActivity.getResources().getColor(android.R.color.white));
            holder.getTvTitle().setTextColor(mActivity.getResources().getColor(android.R.color.white));
            holder.getTvTime().setTextColor(mActivity.getResources().getColor(android.R.color.white));
            holder.getvFocus().setBackground(mActivity.getResources().getDrawable(R.drawable.border_episode));
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(final EpisodeHolder holder, final int position) {
        final boolean[] isFirstInit = {true};
        final EpisodeBean seasonBean = mList.get(position);

        // A preference picks the title or the known-as name; with a season set, the text becomes
        // "season - episode".
        if(sfUtils.getMovieDefaut()){
            if(mSeasonBean != null)
                holder.getTvTitle().setText(mSeasonBean.getTitle() + " - " + seasonBean.getTitle());
            else
                holder.getTvTitle().setText(seasonBean.getTitle());
        }
        else {
            if(mSeasonBean != null)
                holder.getTvTitle().setText(mSeasonBean.getKnownAs() + " - " + seasonBean.getKnownAs());
            else
                holder.getTvTitle().setText(seasonBean.getKnownAs());
        }

        holder.getTvTitle().setText(seasonBean.getTitle());

        // Click handling sits on the thumbnail area only, not on the whole row.
        holder.getRlImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null)
                    mCallBack.OnItemClick(seasonBean, position);
            }
        });

        // Only ACTION_DOWN events are handled; returning true consumes the key so the default
        // focus search does not move focus.
        holder.getRlImage().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Row 0 swallows UP before the progress check, so OnKeyUp never fires for the
                    // first row.
                    if (position == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    }
                    else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT goes to the host whatever the progress flag is.
                        if (mCallBack != null)
                            mCallBack.OnDpadLeftEpisode(position);
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if(isProggress)
                            return true;
                        if (mCallBack != null)
                            mCallBack.OnKeyUp(position);
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {

                        if(isProggress)
                            return true;

                        if (mCallBack != null)
                            mCallBack.OnKeyDown(position);
                        return true;
                    }
                }
                // Other keys and key-up events return false and fall through to the default focus
                // handling.
                return false;
            }
        });

        // New params are built on each bind: the details block sits beside the thumbnail with
        // paddingwidht as its left margin, and both share the same height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidht, mHeight);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mWidthllDetails, mHeight);
        params1.leftMargin = paddingwidht;

        holder.getRlImage().setLayoutParams(params);
        holder.getLlDes().setLayoutParams(params1);

        // The same drawable serves as placeholder and error image, so the thumbnail looks empty
        // while loading or after a failure; centerCrop fills the fixed box.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.ic_empty)
                .placeholder(R.drawable.ic_empty);

        Glide.with(mActivity).load(seasonBean.getPoster_horizontal())
                .apply(requestOptions)
                .into(holder.getIvDes());

        holder.getTvDes().setText(seasonBean.getDescriptionShort());

        // A runtime of 45 shows as "45 " followed by the localized runtime label.
        holder.getTvTime().setText(seasonBean.getRuntime() + " " + mActivity.getString(R.string.label_runtime));

        // The percent is cast to int, which drops any fraction (37.9 becomes 37) against a max of
        // 100.
        if (seasonBean.getProgress() != null) {
            holder.getPbProgress().setVisibility(View.VISIBLE);
            holder.getPbProgress().setMax(100);
            holder.getPbProgress().setProgress((int) seasonBean.getProgress().getPercent() );
        } else {
            // Hiding the bar explicitly resets a recycled holder that earlier showed progress.
            holder.getPbProgress().setVisibility(View.GONE);
        }

        // Gaining focus reports the episode and its bind-time position to the host as the
        // selection.
        holder.getRlImage().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.getvFocus().setVisibility(View.GONE);
                    if (mCallBack != null)
                        mCallBack.OnItemSelect(seasonBean, position);
                } else {
                    holder.getvFocus().setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface EpisodeCallBack {
        void OnItemClick(EpisodeBean item, int position);

        void OnDpadLeftEpisode(int position);

        void OnItemSelect(EpisodeBean item, int position);

        void OnKeyUp(int position);

        void OnKeyDown(int position);
    }

    public void setSeasonBean(SeasonBean mSeasonBean) {
        this.mSeasonBean = mSeasonBean;
    }

    /**
     * Linear scan that returns the first matching index; an id that is not in the list yields 0,
     * the first episode.
     */
    public int getCurrentEpisode(String episodeId){
        for (int i=0; i<mList.size(); i++){
            if(mList.get(i).getId().equals(episodeId)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Read by the key listener on every key press, so the change takes effect without rebinding.
     */
    public void setProggress(boolean isProggress){
        this.isProggress = isProggress;
    }
}
