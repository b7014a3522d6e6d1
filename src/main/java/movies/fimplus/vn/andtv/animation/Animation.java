/*
 * Abstract base holding the target view that each animation subclass drives.
 */
package movies.fimplus.vn.andtv.animation;

import android.view.View;

public abstract class Animation {
    View view;
}
