package movies.fimplus.vn.andtv;

import android.view.View;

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
        View decor = driver.decor();
        VerticalGridView rows = AppDriver.find(decor, VerticalGridView.class);
        rows.setSelectedPosition(0);
        driver.run(300);
        HorizontalGridView items = AppDriver.find(rows.findViewHolderForAdapterPosition(0).itemView, HorizontalGridView.class);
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
        driver.home();
        card(driver, menuId).performClick();
        driver.run(1000);
    }
}
