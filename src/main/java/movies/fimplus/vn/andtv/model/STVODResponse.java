/*
 * Category listing with a subtitle, a category id and type, a display mode, a page id, colour
 * options and a list of ItemsEntity entries. Only the subtitle, category type, page id and items
 * are readable.
 */
package movies.fimplus.vn.andtv.model;

import java.util.List;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;

public class STVODResponse {
    private String subtitle;
    private String categoryId;
    private String categoryType;
    private String display;
    private String pageId;

    public String getPageId() {
        return pageId;
    }

    public String getCategoryType() {
        return categoryType;
    }

    private OptionsBean options;
    private List<ItemsEntity> items;


    public String getSubtitle() {
        return subtitle;
    }

    public static class OptionsBean {
        private String categoryColor;
        private String subtitleColor;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }
}
