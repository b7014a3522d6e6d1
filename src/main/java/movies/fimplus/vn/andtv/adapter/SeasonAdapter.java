/*
 * Lists seasons as dimmed buttons showing the title and episode count, highlights the row marked
 * as current, and routes focus, click and D-pad events to SeasonCallBack. Focusing any row other
 * than the current one calls OnItemClick, so moving focus is enough to pick a season; the host
 * then calls updatePost to mark it, which stops repeated calls for that row. Key listeners depend
 * on position: every row swallows LEFT and reports RIGHT through OnDpadRight, the first row
 * reports UP through OnFocusBack, and the last row swallows DOWN.
 */
package movies.fimplus.vn.andtv.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.model.movie.season.SeasonBean;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.viewholder.SeasonHolder;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonHolder> {
    private List<SeasonBean> mList;
    private SeasonCallBack mCallBack;
    private Activity mActivity;
    private int mWidht;
    private int mHeight;
    /**
     * -1 means no season is marked; set by updatePost and cleared by updatePosFocus.
     */
    private int mCurrentSeason = -1;
    private boolean isKids = false;
    private SFUtils sfUtils;
    private boolean isFistInit = false;

    public SeasonAdapter(List<SeasonBean> mList, SeasonCallBack mCallBack, Activity mActivity, boolean isKids) {
        this.mList = mList;
        this.mCallBack = mCallBack;
        this.mActivity = mActivity;
        this.isKids = isKids;

        sfUtils = new SFUtils(mActivity);

        // Row width is 30% of the screen width and row height 6.5% of the screen height.
        mWidht = ScreenUtils.getWScreenPercent(mActivity, 30);
        mHeight = ScreenUtils.getHScreenPercent(mActivity, 6.5);

    }

    @Override
    public SeasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_season, parent, false);
        SeasonHolder holder = new SeasonHolder(view);
        if (isKids) {
            holder.getTvTitle().setTextColor(mActivity.getResources().getColor(R.color.text_main_main_kids));
            holder.getTvDes().setTextColor(mActivity.getResources().getColor(R.color.text_main_main_kids));
        } else {
            holder.getTvTitle().setTextColor(mActivity.getResources().getColor(android.R.color.white));
            holder.getTvDes().setTextColor(mActivity.getResources().getColor(android.R.color.white));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final SeasonHolder holder, final int position) {
        // Alpha is reset to dimmed on each bind because a recycled holder may have been focused;
        // the focus listener raises it to 1.
        holder.itemView.setAlpha(0.5f);
        final SeasonBean seasonBean = mList.get(position);

        // A preference chooses between the title and the known-as name.
        if(sfUtils.getMovieDefaut())
            holder.getTvTitle().setText(seasonBean.getTitle());
        else
            holder.getTvTitle().setText(seasonBean.getKnownAs());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidht, mHeight);
        params.gravity = Gravity.LEFT | Gravity.CENTER;

        holder.itemView.setLayoutParams(params);

        holder.itemView.setBackground(mActivity.getResources().getDrawable(R.drawable.button_main));

        // Focusable in touch mode so a row can still take focus, and so reach the focus listener,
        // when the device is in touch mode.
        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);
        holder.itemView.setFocusableInTouchMode(true);

        // The select drawable marks the current season; every other row is reset to the normal
        // drawable so a recycled row loses an old highlight.
        if (mCurrentSeason == position)
            holder.itemView.setBackground(mActivity.getResources().getDrawable(R.drawable.button_style_select));
        else
            holder.itemView.setBackground(mActivity.getResources().getDrawable(R.drawable.button_main));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null)
                    mCallBack.OnItemClick(seasonBean, position);
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if(isFocus)
                    holder.itemView.setAlpha(1f);
                else
                    holder.itemView.setAlpha(0.5f);

                // With mCurrentSeason 2, focusing row 2 does nothing, while focusing row 1 calls
                // OnItemClick(season, 1).
                if (mCallBack != null
                        && isFocus
                    && position != mCurrentSeason) {
                    mCallBack.OnItemClick(seasonBean, position);
                }
            }
        });

        // Position 0 is tested first, so a list with a single season uses this listener, and its
        // DOWN check then holds because 0 equals size - 1.
        if(position == 0){
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (mCallBack != null)
                            mCallBack.OnDpadRight(seasonBean, position);
                        return true;
                    }
                    else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT is consumed on every row, so focus can never leave the list to the
                        // left.
                        return true;
                    }
                    else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (mCallBack != null) {
                            // UP on the first row hands focus control back to the host instead of
                            // searching for a view above.
                            mCallBack.OnFocusBack(seasonBean, position);
                        }
                        return true;
                    }
                    else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        if(position == mList.size() - 1){

                            return true;
                        }
                    }
                    // Unconsumed keys, including DOWN when there are several rows, fall through to
                    // the default focus search.
                    return false;
                }
            });
        }
        else if (position == mList.size() - 1){
            // The last row does not handle UP, so UP moves focus by the default search.
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (mCallBack != null)
                            mCallBack.OnDpadRight(seasonBean, position);
                        return true;
                    }
                    else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                    else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                       // DOWN is consumed so focus cannot run past the last season.
                       return true;
                    }
                    return false;
                }
            });
        }
        else {
            // Middle rows leave UP and DOWN to the default focus search.
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (mCallBack != null)
                            mCallBack.OnDpadRight(seasonBean, position);
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                    return false;
                }
            });

        }

        // The language "vi" picks the Vietnamese label and any other value the English one; 10
        // episodes shows "10 " followed by the label.
        if(sfUtils.getLanguage().equals("vi")){
            holder.getTvDes().setText(String.valueOf(seasonBean.getTotalEpisode() + " " + seasonBean.getEpisodeLabelVn()));
        }
        else {
            holder.getTvDes().setText(String.valueOf(seasonBean.getTotalEpisode() + " " + seasonBean.getEpisodeLabelEn()));
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Rebinds all rows because both the old and the new current row must change background.
     */
    public void updatePost(int postion) {
        mCurrentSeason = postion;
        notifyDataSetChanged();
    }

    /**
     * Only the given row is rebound, so another row that still shows the select drawable keeps it
     * until it is bound again.
     */
    public void updatePosFocus(int position) {
        mCurrentSeason = -1;
        notifyItemChanged(position);
    }

    public interface SeasonCallBack {
        void OnItemClick(SeasonBean item, int position);

        void OnDpadRight(SeasonBean item, int position);

        void OnFocusBack(SeasonBean item, int position);
    }
}
