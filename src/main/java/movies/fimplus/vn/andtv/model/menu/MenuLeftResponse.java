package movies.fimplus.vn.andtv.model.menu;

import java.util.List;

/**
 * The left menu as returned by the content service's menu endpoint.
 */
public class MenuLeftResponse {

    private List<MenuLeftItem> items;

    public List<MenuLeftItem> getItems() {
        return items;
    }
}
