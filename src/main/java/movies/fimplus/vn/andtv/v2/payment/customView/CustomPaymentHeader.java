/*
 * A FrameLayout that creates one TextView in code, centred at wrap-content size, and changes its
 * text through setText.
 */
package movies.fimplus.vn.andtv.v2.payment.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Header bar of the payment screens: a centred title.
 */
public class CustomPaymentHeader extends FrameLayout {
    private final TextView mTitle;

    public CustomPaymentHeader(Context context) {
        this(context, null);
    }

    public CustomPaymentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitle = new TextView(context);
        // The view is added in the constructor, so mTitle exists before any setText call; no XML
        // layout is inflated.
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Forwards to the inner TextView, whose style is the TextView default.
     */
    public void setText(String text) {
        mTitle.setText(text);
    }
}
