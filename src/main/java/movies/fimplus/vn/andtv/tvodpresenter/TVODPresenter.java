/*
 * Binds MinInfo items to TVODCardView cards in a Leanback row. Each view-holder creation also
 * reads the app-config JSON stored under key_app_config and parses it with Gson into a field that
 * later binds read. Each bind sizes the card, loads the original poster and clears the two tag
 * rows. It then chooses an English or Vietnamese title logo from a language setting and shows the
 * end poster only for items marked as end items.
 */
package movies.fimplus.vn.andtv.tvodpresenter;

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

public class TVODPresenter extends Presenter {

    /**
     * These defaults are replaced by the constructor's arguments.
     */
    private int GRID_ITEM_WIDTH = 347;
    private int GRID_ITEM_WIDTH_EXPAND = 1246;

    private int GRID_ITEM_HEIGHT = 643;
    private Context context;
    private AppConfig appConfig;
    public TVODPresenter(int width, int height, int widthExpand) {
        GRID_ITEM_HEIGHT = height;
        GRID_ITEM_WIDTH = width;
        GRID_ITEM_WIDTH_EXPAND = widthExpand;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TVODCardView cardView = new TVODCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // context and appConfig are presenter fields, so every bind sees the values from the most
        // recently created card.
        context = cardView.getContext();
        SFUtils sfUtils = new SFUtils(context);
        String appCongig = sfUtils.getString("key_app_config");
        // An empty string gives a default AppConfig. A non-empty string that is not valid JSON
        // makes Gson throw JsonSyntaxException during view creation.
        if (!appCongig.isEmpty()) {
            Gson gson = new Gson();
            appConfig = gson.fromJson(appCongig, AppConfig.class);
        } else {
            appConfig = new AppConfig();
        }
        return new Presenter.ViewHolder(cardView);
    }

    private boolean isTvod = false;
    private boolean istvodDubbing = false;
    private boolean isTvodNarration = false;
    private boolean isTvodExclusive = false;

    /**
     * Called at the start of tag handling on every bind, so no flag carries over from the previous
     * item.
     */
    public void resetTagValues() {

        isTvod = false;
        istvodDubbing = false;
        isTvodNarration = false;
        isTvodExclusive = false;

    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {

        if (item instanceof MinInfo) {

            MinInfo minInfo = (MinInfo) item;
            final TVODCardView cardView = (TVODCardView) viewHolder.view;
            // The container and the poster view both get the same pixel width and height.
            cardView.setMainImageDimensions(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);
            cardView.setMainImageDimensionsIMG(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);

            // The original poster URL goes through the card's WebP builder at width 960.
            if (minInfo != null && minInfo.getImage() != null && minInfo.getImage() != null) {
                cardView.setOptionIcon(minInfo.getImage().getPosterOriginal());
            }

            // Holders are recycled, so both tag rows are emptied before this item's tags are
            // examined.
            cardView.getLlBottomCenter().removeAllViews();
            cardView.getLlTopLeft().removeAllViews();
            resetTagValues();
            // The tag block runs only when the config has TV poster-tag settings and the item has
            // at least one tag.
            if (appConfig != null &&
                    appConfig.getTagPoster() != null &&
                    appConfig.getTagPoster().getTv() != null &&
                    minInfo.getPosterTag() != null &&
                    minInfo.getPosterTag().size() > 0) {

                // poster tags are compared but not acted upon
                for (int i = 0; i < minInfo.getPosterTag().size(); i++) {
                    minInfo.getPosterTag().get(i).equals(Utilities.TVOD_PAID);
                    minInfo.getPosterTag().get(i).equals(Utilities.TVOD_DUBBING);
                    minInfo.getPosterTag().get(i).equals(Utilities.TVOD_NARRATIOON);
                    minInfo.getPosterTag().get(i).equals(Utilities.TVOD_EXCLUSIVE);
                }

                if (istvodDubbing) {

                }

            }

            // A new SFUtils is built on each bind to read the title-language setting from the
            // card's context.
            SFUtils sfUtils = new SFUtils(viewHolder.view.getContext());
            try {

                // English logo when the setting asks for it and one exists, otherwise Vietnamese;
                // on any exception, such as a null image, the logo is hidden.
                if (sfUtils.getLanguageTitle()) {
                    // An empty English URL counts as missing, and the Vietnamese logo is used
                    // instead.
                    if (minInfo.getImage().getTitleOriginalEn() != null && !minInfo.getImage().getTitleOriginalEn().isEmpty()) {
                        cardView.setIMGTitle(minInfo.getImage().getTitleOriginalEn());
                    } else {
                        cardView.setIMGTitle(minInfo.getImage().getTitleOriginalVn());
                    }
                } else {
                    cardView.setIMGTitle(minInfo.getImage().getTitleOriginalVn());
                }
                // The logo becomes visible only when the load call returned without throwing.
                cardView.mLogoTitle.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                cardView.mLogoTitle.setVisibility(View.GONE);
            }

            // The end image is hidden first and made visible only after its load starts. A missing
            // image or an exception therefore leaves it hidden.
            if (minInfo.isEndItem()){
                cardView.getImvEndItem().setVisibility(View.GONE);
                try {
                    if (minInfo != null &&  minInfo.getImage() != null &&  minInfo.getImage() != null) {
                        cardView.setImvEndItem(minInfo.getImage().getEndPosterOriginal());
                        cardView.getImvEndItem().setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }else {
                // Non-end items always hide the end image, which clears it on a recycled card.
                cardView.getImvEndItem().setVisibility(View.GONE);
            }

        }
    }

    private ImageView initImageView(String url) {
        ImageView imageView = new ImageView(context);

        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtils.dpToPxInt(context, 13)
        );

        imageView.setLayoutParams(linearLayoutParam);
        Glide.with(context).load(url).into(imageView);
        return imageView;
    }

    private ImageView initImageView1(String url) {
        ImageView imageView = new ImageView(context);

        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPxInt(context, 16),
                ScreenUtils.dpToPxInt(context, 16)
        );
        imageView.setLayoutParams(linearLayoutParam);
        Glide.with(context).load(url).into(imageView);

        return imageView;
    }

    /**
     * Nothing is released on unbind; the next onBindViewHolder resets the tags, the logo
     * visibility and the end image.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
