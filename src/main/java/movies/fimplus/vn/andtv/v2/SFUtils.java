package movies.fimplus.vn.andtv.v2;

import android.content.Context;

/**
 * The v2 presenters' view of the app preferences; same store as utils.SFUtils.
 */
public class SFUtils extends movies.fimplus.vn.andtv.utils.SFUtils {

    public SFUtils(Context context) {
        super(context);
    }

    /**
     * True when the original (English) title logo should be shown.
     */
    public boolean getLanguageTitle() {
        return getMovieDefaut();
    }
}
