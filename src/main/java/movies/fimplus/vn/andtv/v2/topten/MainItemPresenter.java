/*
 * Binds MinInfo items to MainCardView cards in the top-ten row. onCreateViewHolder stores the
 * card's context and parses the app config saved under key_app_config, and every later bind reads
 * both, so a card must be created before any bind. Each bind sizes the card, clears its tag rows
 * and the tag flags, and turns the item's poster tags into icons from the config's TV tag URLs. It
 * then loads the poster, the rank badge and the TVOD label. The tag flags are fields shared by all
 * binds, which is why each bind resets them first.
 */
package movies.fimplus.vn.andtv.v2.topten;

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
    /**
     * Default size, which the constructor's arguments replace.
     */
    private int GRID_ITEM_WIDTH = 350;
    private int GRID_ITEM_HEIGHT = 400;
    private Activity mActivity;
    private AppConfig appConfig;
    private Context context;
    /**
     * Scratch flags, one per known poster tag, that only have meaning during a single
     * onBindViewHolder call.
     */
    private boolean isTvod = false, istvodDubbing = false, isTvodNarration = false, isTvodExclusive = false, isSvodOriginal = false, isSvodNewEpisode = false, isSvodFullEpisode = false,
            isSvodExclusive = false, isSvodParallel = false, isSvodDubbing = false, isSvodNarration = false;

    public MainItemPresenter(int maxWidth, int maxHeight) {
        GRID_ITEM_HEIGHT = maxHeight;
        GRID_ITEM_WIDTH = maxWidth;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        MainCardView cardView = new MainCardView(parent.getContext());
        // Kept in a field so initImageView and initImageView1 can build tag views later; each
        // newly created card overwrites it.
        context = cardView.getContext();
        SFUtils sfUtils = new SFUtils(context);
        String str = sfUtils.getString("key_app_config");
        // An empty stored string falls back to a default AppConfig; tag icons are drawn only when
        // the config carries TV tag posters.
        if (!str.isEmpty()) {
            appConfig = new Gson().fromJson(str, AppConfig.class);
        } else {
            appConfig = new AppConfig();
        }
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items that are not MinInfo are ignored, leaving the recycled card as it was last bound.
        if (item instanceof MinInfo) {
            MinInfo type = (MinInfo) item;
            MainCardView cardView = (MainCardView) viewHolder.view;
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            // Recycled cards still hold the previous item's tag views, so both rows are emptied
            // before new icons are added.
            cardView.getLlLeftCenter().removeAllViews();
            cardView.getLlTopLeft().removeAllViews();
            resetTagValues();
            if (type == null) {
                cardView.setAlpha(0f);
                cardView.setClickable(false);
                cardView.setFocusable(false);
                cardView.setFocusableInTouchMode(false);
            } else {
                // Icons need the TV tag URLs from the config and at least one poster tag;
                // otherwise both rows stay empty.
                if (appConfig != null && appConfig.getTagPoster() != null && appConfig.getTagPoster().getTv() != null) {

                    if (type.getPosterTag() != null && type.getPosterTag().size() > 0) {
                        // Each tag is compared against every known constant, so one list can set
                        // several flags; unknown tags set none, and duplicates change nothing.
                        for (int i = 0; i < type.getPosterTag().size(); i++) {
                            if (type.getPosterTag().get(i).equals(Utilities.TVOD_PAID)) {
                                isTvod = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.TVOD_DUBBING)) {
                                istvodDubbing = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.TVOD_NARRATIOON)) {
                                isTvodNarration = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.TVOD_EXCLUSIVE)) {
                                isTvodExclusive = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.SVOD_ORIGINAL)) {
                                isSvodOriginal = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.SVOD_NEW_EPISODE)) {
                                isSvodNewEpisode = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.SVOD_FULL_EPISODE)) {
                                isSvodFullEpisode = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.SVOD_EXCLUSIVE)) {
                                isSvodExclusive = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.SVOD_PARALLEL)) {
                                isSvodParallel = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.SVOD_DUBBING)) {
                                isSvodDubbing = true;
                            }
                            if (type.getPosterTag().get(i).equals(Utilities.SVOD_NARRATION)) {
                                isSvodNarration = true;
                            }
                        }
                        // Top-left tags use 16 x 16 dp icons from initImageView1; bottom tags use
                        // 13 dp tall icons from initImageView.
                        if (isTvodExclusive) {
                            cardView.getLlTopLeft().addView(initImageView1(appConfig.getTagPoster().getTv().exclusive));
                        }
                        if (isTvod) {
                            // The paid icon needs the tag plus a visible TVOD label on a "TVOD"
                            // price type; a null price type shows no paid icon.
                            if (type.isShowTvodLable() && "TVOD".equals(type.getPriceType())) {
                                cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().paid));
                            }
                        }

                        // Only one TVOD audio icon is shown, and dubbing wins over narration.
                        if (istvodDubbing) {
                            cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().dubbing));
                        } else if (isTvodNarration) {
                            cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().narration));
                        }

                        // Original wins over SVOD exclusive in the top-left row.
                        if (isSvodOriginal) {
                            cardView.getLlTopLeft().addView(initImageView1(appConfig.getTagPoster().getTv().logoOriginal));
                        } else if (isSvodExclusive) {
                            cardView.getLlTopLeft().addView(initImageView1(appConfig.getTagPoster().getTv().exclusive));
                        }

                        // Only new episode and parallel can appear together; otherwise the first
                        // flag in the order new episode, full episode, dubbing, narration wins.
                        // Example: SVOD_PARALLEL with SVOD_DUBBING shows only dubbing, because
                        // parallel alone adds nothing.
                        if (isSvodNewEpisode && isSvodParallel) {
                            cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().newEpisode));
                            cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().parallel));
                        } else if (isSvodNewEpisode) {
                            cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().newEpisode));
                        } else if (isSvodFullEpisode) {
                            cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().fullEpisode));
                        } else if (isSvodDubbing) {
                            cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().dubbing));
                        } else if (isSvodNarration) {
                            cardView.getLlLeftCenter().addView(initImageView(appConfig.getTagPoster().getTv().narration));
                        }
                    }
                }

                // Focus is set again on every bind because the card is a recycled view.
                cardView.setFocusable(true);
                cardView.setFocusableInTouchMode(true);
                // Any exception while loading the poster, the badge or the label is caught here,
                // so the rest of the card keeps what was already set.
                try {
                    cardView.setOptionIcon(type.getImage().getPosterLandscape());
                    // rank badge drawable named ic_<position + 1>
                    int id = viewHolder.view.getResources().getIdentifier("ic_" + (type.post + 1),
                            "drawable", viewHolder.view.getContext().getPackageName());

                    cardView.setOptionTopten(id);

                    // The label follows the same rule as the paid icon, but it does not need the
                    // paid tag.
                    if (type.isShowTvodLable() && type.getPriceType().equals("TVOD")) {
                        cardView.getTvTvod().setVisibility(View.VISIBLE);
                    } else {
                        cardView.getTvTvod().setVisibility(View.GONE);
                    }


                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Must run before the tag loop of each bind; otherwise the flags would carry over from the
     * item bound before.
     */
    public void resetTagValues() {
        isTvod = false;
        istvodDubbing = false;
        isTvodNarration = false;
        isTvodExclusive = false;
        isSvodOriginal = false;
        isSvodNewEpisode = false;
        isSvodFullEpisode = false;
        isSvodExclusive = false;
        isSvodParallel = false;
        isSvodDubbing = false;
        isSvodNarration = false;
    }

    /**
     * Builds a bottom-row tag icon with wrap-content width and 13 dp height, loaded by Glide from
     * the config URL. It relies on the context stored by onCreateViewHolder.
     */
    private ImageView initImageView(String res) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPxInt(context, 13));
        imageView.setLayoutParams(layoutParams);
        Glide.with(context).load(res).into(imageView);
        return imageView;
    }

    /**
     * Builds a 16 x 16 dp top-left icon in the same way.
     */
    private ImageView initImageView1(String res) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPxInt(context, 16), ScreenUtils.dpToPxInt(context, 16));
        imageView.setLayoutParams(layoutParams);
        Glide.with(context).load(res).into(imageView);
        return imageView;
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
