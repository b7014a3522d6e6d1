/*
 * Shows page indicators from paging_item: a fixed set of children inside ll_paging_view, of which
 * setPaging reveals the first totalPage and highlights one.
 */
package movies.fimplus.vn.andtv.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import movies.fimplus.vn.andtv.R;

public class PagingView extends LinearLayout {
    private Context context;
    private LinearLayout linearLayout;

    public PagingView(Context context) {
        super(context, null);
        this.context = context;
    }

    public PagingView(Context context, AttributeSet attrs) {
        // Only this constructor inflates the layout; views built otherwise keep linearLayout null,
        // and both methods return at once.
        super(context, attrs, 0);
        this.context = context;
        initView(context);
    }

    public PagingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void initView(Context context) {
        View.inflate(context, R.layout.paging_item, this);
        linearLayout = findViewById(R.id.ll_paging_view);
    }

    public void setFocus(int position) {
        if (linearLayout == null) {
            return;
        }
        // Sets the focus background only on the given child; an out-of-range position changes
        // nothing.
        if (linearLayout.getChildAt(position) != null) {
            linearLayout.getChildAt(position).setBackground(getResources().getDrawable(R.drawable.bg_paging_item_focus));
        }
    }

    public void setPaging(int totalPage, int position) {
        if (linearLayout == null) {
            return;
        }
        // Acts only when totalPage is below the child count. For example, with 5 children and
        // totalPage 3, children 0 to 2 become visible and the given position is highlighted, while
        // totalPage 5 changes nothing.
        if (totalPage < linearLayout.getChildCount()) {
            for (int index = 0; index < totalPage; index++) {
                linearLayout.getChildAt(index).setVisibility(VISIBLE);
            }
            setFocus(position);
        }
    }
}
