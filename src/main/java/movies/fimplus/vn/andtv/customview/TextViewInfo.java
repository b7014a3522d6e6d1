/*
 * A plain TextView subclass with the code and XML-inflation constructors. It adds no behaviour of
 * its own.
 */
package movies.fimplus.vn.andtv.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the settings screens' info lines.
 */
public class TextViewInfo extends TextView {

    public TextViewInfo(Context context) {
        super(context);
    }

    public TextViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
