package movies.fimplus.vn.andtv;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import movies.fimplus.vn.andtv.model.MenuVO;

/** Test helper: the home screen's menu row, as the remote reaches it. */
final class HomeMenu {

    private HomeMenu() {
    }

    /** Scrolls home to its menu row and returns the card of the menu entry (focused). */
    static View card(AppDriver driver, String menuId) {
        View decor = driver.current().getWindow().getDecorView();
        VerticalGridView rows = find(decor, VerticalGridView.class);
        rows.setSelectedPosition(0);
        driver.run(300);
        HorizontalGridView items = find(rows.findViewHolderForAdapterPosition(0).itemView, HorizontalGridView.class);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            items.setSelectedPosition(i);
            driver.run(200);
            ItemBridgeAdapter.ViewHolder h = (ItemBridgeAdapter.ViewHolder) items.findViewHolderForAdapterPosition(i);
            if (h.getItem() instanceof MenuVO && menuId.equals(((MenuVO) h.getItem()).getMenuId())) {
                h.itemView.requestFocus();
                driver.run(300);
                return h.getViewHolder().view;
            }
        }
        throw new AssertionError("no menu " + menuId + "\n" + driver.screen());
    }

    /** From launch: waits for home, then clicks the menu entry. */
    static void open(AppDriver driver, String menuId) {
        driver.launch();
        driver.run(8000);
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) popup.dismiss();
        card(driver, menuId).performClick();
        driver.run(1000);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
