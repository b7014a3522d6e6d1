/*
 * Binds a MinInfo item to a MainCardView in a Leanback row. It sizes the poster, loads the
 * landscape image and stacks small tag badges whose image URLs come from the stored app config.
 * onCreateViewHolder reads that config from preferences and keeps it, with the card's Context, in
 * fields that onBindViewHolder and the badge builders use later, so binding depends on a view
 * holder having been created first. Each bind clears the card's two badge rows, resets eleven tag
 * flags, sets flags from the item's poster tags, then adds badges by fixed precedence rules. The
 * flags live on the presenter and not on the card, so one presenter shared by many cards must
 * reset them before each scan.
 */
package movies.fimplus.vn.andtv.v2.mainpresenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import movies.fimplus.vn.andtv.utils.Utilities;
import movies.fimplus.vn.andtv.v2.SFUtils;
import movies.fimplus.vn.andtv.v2.ScreenUtils;
import movies.fimplus.vn.andtv.v2.model.AppConfig;
import movies.fimplus.vn.andtv.v2.model.MinInfo;

public class MainItemPresenter extends Presenter {
    private int GRID_ITEM_WIDTH = 350;
    private int GRID_ITEM_HEIGHT = 400;
    /**
     * Per-bind tag flags, set while scanning one item's poster tags and cleared by resetTagValues;
     * they only hold meaning inside a single onBindViewHolder call.
     */
    private boolean isTvod = false;
    private boolean istvodDubbing = false;
    private boolean isTvodNarration = false;

    private boolean isTvodExclusive = false;

    private boolean isSvodOriginal = false;
    private boolean isSvodNewEpisode = false;
    private boolean isSvodFullEpisode = false;
    private boolean isSvodExclusive = false;
    private boolean isSvodParallel = false;
    private boolean isSvodDubbing = false;
    private boolean isSvodNarration = false;

    private Activity mActivity;

    /**
     * Width and height are passed to the card on every bind, so all cards of one presenter share
     * one poster size.
     */
    public MainItemPresenter(int width, int height) {
        this.GRID_ITEM_HEIGHT = height;
        this.GRID_ITEM_WIDTH = width;
    }

    /**
     * Filled in onCreateViewHolder; the badge builders use this context for dp conversion and
     * Glide loads.
     */
    private Context context;
    private AppConfig appConfig;
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        MainCardView mCardView = new MainCardView(parent.getContext());
        context = mCardView.getContext();
        // The config is parsed again for every new view holder, so cards created after the stored
        // config changes pick up the new badge URLs.
        String jsonConfig = new SFUtils(context).getString("key_app_config");
        // An empty stored string skips parsing and falls back to a fresh AppConfig.
        if (!jsonConfig.isEmpty()) {
            appConfig = new Gson().fromJson(jsonConfig, AppConfig.class);
        } else {
            appConfig = new AppConfig();
        }
        return new ViewHolder(mCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        if (item instanceof MinInfo) {
            MinInfo infor = (MinInfo) item;
            MainCardView mCardView = (MainCardView) viewHolder.view;
            // Set on every bind because cards are recycled between items.
            mCardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            // A recycled card still holds the previous item's badges; clearing both rows first
            // keeps badges from piling up.
            mCardView.getLlLeftCenter().removeAllViews();
            mCardView.getLlTopLeft().removeAllViews();
            // The flags are shared by every card this presenter binds, so without this reset a tag
            // from the previous item would add its badge here too.
            resetTagValues();
            if (infor == null) {
                mCardView.setAlpha(0.0f);
                mCardView.setClickable(false);
                mCardView.setFocusable(false);
                mCardView.setFocusableInTouchMode(false);
            } else {
                // Badges need the config, its tag poster and its TV entry; if any is null the item
                // gets no badges, but its poster is still bound below.
                if (appConfig != null && appConfig.getTagPoster() != null && appConfig.getTagPoster().getTv() != null) {
                    if (infor.getPosterTag() != null && infor.getPosterTag().size() > 0) {
                        // Duplicate tags just set the same flag again and unknown tags match
                        // nothing, so the order and repetition of tags have no effect.
                        for (int i = 0; i < infor.getPosterTag().size(); i++) {
                            if (infor.getPosterTag().get(i).equals(Utilities.TVOD_PAID)) {
                                isTvod = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.TVOD_DUBBING)) {
                                istvodDubbing = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.TVOD_NARRATIOON)) {
                                isTvodNarration = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.TVOD_EXCLUSIVE)) {
                                isTvodExclusive = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.SVOD_ORIGINAL)) {
                                isSvodOriginal = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.SVOD_NEW_EPISODE)) {
                                isSvodNewEpisode = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.SVOD_FULL_EPISODE)) {
                                isSvodFullEpisode = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.SVOD_EXCLUSIVE)) {
                                isSvodExclusive = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.SVOD_PARALLEL)) {
                                isSvodParallel = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.SVOD_DUBBING)) {
                                isSvodDubbing = true;
                            }
                            if (infor.getPosterTag().get(i).equals(Utilities.SVOD_NARRATION)) {
                                isSvodNarration = true;
                            }
                        }
                        // The TVOD exclusive badge uses the 13dp builder and is added to the
                        // top-left row before any SVOD logo.
                        if (isTvodExclusive) {
                            mCardView.getLlTopLeft().addView(initImageView(appConfig.getTagPoster().getTv().exclusive));
                        }
                        // The paid badge needs three things: the TVOD_PAID tag, the label flag,
                        // and a price type of "TVOD". A null price type shows no paid badge.
                        if (isTvod) {
                            if (infor.isShowTvodLable()) {
                                if ("TVOD".equals(infor.getPriceType())) {
                                    mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().paid));
                                }
                            }
                        }
                        // Dubbing wins over narration: an item with both TVOD tags shows only the
                        // dubbing badge.
                        if (istvodDubbing) {
                            mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().dubbing));
                        } else if (isTvodNarration) {
                            mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().narration));
                        }
                        // The original logo takes the place of the SVOD exclusive icon; both use
                        // the 16dp square builder.
                        if (isSvodOriginal) {
                            mCardView.getLlTopLeft().addView(initImageView1(appConfig.getTagPoster().getTv().logoOriginal));
                        } else {
                            if (isSvodExclusive) {
                                mCardView.getLlTopLeft().addView(initImageView1(appConfig.getTagPoster().getTv().exclusive));
                            }
                        }
                        // Episode badges by precedence: new episode with parallel adds two badges,
                        // new episode alone one, then full episode, and dubbing or narration
                        // appear only when none of these matched. Example: tags SVOD_NEW_EPISODE
                        // and SVOD_DUBBING give the new-episode badge alone.
                        if (isSvodNewEpisode && isSvodParallel) {
                            mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().newEpisode));
                            mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().parallel));
                        } else if (isSvodNewEpisode) {
                            mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().newEpisode));
                        } else if (isSvodFullEpisode) {
                            mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().fullEpisode));
                        }  else {
                            if (isSvodDubbing) {
                                mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().dubbing));
                            } else if (isSvodNarration) {
                                mCardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().narration));
                            }
                        }

                    }
                }
                // Makes the card reachable by D-pad and touch focus.
                mCardView.setFocusable(true);
                mCardView.setFocusableInTouchMode(true);
                // Any exception in this block, such as from a missing image object, is caught and
                // dropped, so binding still reaches the end-item check.
                try {
                    // The end-item image is hidden by default and shown below only for end items.
                    mCardView.getImvEndItem().setVisibility(View.GONE);
                    mCardView.setOptionIcon(infor.getImage().getPosterLandscape());
                    if (infor.isShowTvodLable()) {
                        infor.getPriceType().equals("TVOD");
                    }
                } catch (Exception e) {
                }
                // End items show a second landscape image and hide the TVOD text; failures here
                // are also swallowed.
                if (infor.isEndItem()) {
                    try {
                        mCardView.getImvEndItem().setVisibility(View.VISIBLE);
                        mCardView.setEndItem(infor.getImage().getEndPosterLandscape());
                        mCardView.getTvTvod().setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                } else {
                    mCardView.getImvEndItem().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a badge 13dp tall whose width follows the loaded image. Glide loads the URL
     * asynchronously, so the view is added empty and fills in later.
     */
    private ImageView initImageView(String url) {
        ImageView imgTag = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPxInt(context, 13));
        imgTag.setLayoutParams(params);
        Glide.with(context).load(url).into(imgTag);
        return imgTag;
    }

    /**
     * Like initImageView but fixed to a 16dp square; used only for the SVOD original and exclusive
     * logos in the top-left row.
     */
    private ImageView initImageView1(String url) {
        ImageView imgTag = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPxInt(context, 16), ScreenUtils.dpToPxInt(context, 16));
        imgTag.setLayoutParams(params);
        Glide.with(context).load(url).into(imgTag);
        return imgTag;
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    /**
     * Clears all eleven tag flags; onBindViewHolder calls it before each tag scan.
     */
    public void resetTagValues() {
        this.isTvod = false;
        this.istvodDubbing = false;
        this.isTvodNarration = false;
        this.isTvodExclusive = false;
        this.isSvodOriginal = false;
        this.isSvodNewEpisode = false;
        this.isSvodFullEpisode = false;
        this.isSvodExclusive = false;
        this.isSvodParallel = false;
        this.isSvodDubbing = false;
        this.isSvodNarration = false;
    }
}
