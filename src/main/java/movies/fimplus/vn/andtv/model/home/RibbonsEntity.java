/*
 * One home ribbon: a category id and type, a subtitle and its ItemsEntity list, plus a module
 * name, a display value and colour options. Getters cover the category id, the type, the items and
 * the subtitle, and the nested options class has no accessors.
 */
package movies.fimplus.vn.andtv.model.home;

import java.util.List;

public class RibbonsEntity {

    private OptionsEntity options;
    private String nameModule;
    private String display;
    private String subtitle;
    private String categoryId;
    private String categoryType;
    private List<ItemsEntity> items;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public static class OptionsEntity {

        private String categoryColor;
        private String subtitleColor;
    }
}
