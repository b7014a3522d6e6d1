/*
 * Holds shared Glide request options, each built once as a static final and reused by image loads.
 * All of them use automatic disk caching. The two poster options show ic_empty while loading and
 * on failure. The title and background options instead set a decode format, and the no-holder
 * option only caches.
 */
package movies.fimplus.vn.andtv.v2.api;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;

/**
 * Shared Glide request options of the v2 cards.
 */
public class V2Untils {
    public static final RequestOptions requestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.ic_empty)
            .error(R.drawable.ic_empty);
    /**
     * Same settings as requestOptions, kept as a separate field.
     */
    public static final RequestOptions requestOptionsVerical = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.ic_empty)
            .error(R.drawable.ic_empty);
    /**
     * PREFER_ARGB_8888 asks for full colour depth with an alpha channel instead of Glide's default
     * decode format.
     */
    public static final RequestOptions requestOptionsTitleIMG = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .format(DecodeFormat.PREFER_ARGB_8888);
    public static final RequestOptions requestOptionsNoHolder = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    public static final RequestOptions requestOptionsBGTranfer = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .format(DecodeFormat.PREFER_ARGB_8888);
}
