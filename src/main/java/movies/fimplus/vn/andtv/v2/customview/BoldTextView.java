/*
 * A TextView that applies bold style to its typeface, whether it is built in code or from XML.
 */
package movies.fimplus.vn.andtv.v2.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in bold.
 */
public class BoldTextView extends TextView {

    public BoldTextView(Context context) {
        this(context, null);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing the current typeface keeps any family set from attributes and only adds bold.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
