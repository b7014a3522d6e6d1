/*
 * A category of items with an id, a type, a subtitle and an item list, plus nested colour options
 * and paging metadata. Getters cover the id, the type and the items, while OptionsBean and
 * MetadataBean expose nothing.
 */
package movies.fimplus.vn.andtv.model.home;

import java.util.List;

public class RentalMovie {

    private String categoryId;
    private OptionsBean options;
    private String categoryType;
    private List<ItemsEntity> items;

    private MetadataBean metadata;
    private String subtitle;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    public static class OptionsBean {

        private String categoryColor;
        private String subtitleColor;
    }

    public static class MetadataBean {
        private int limit;
        private int page;
    }
}
