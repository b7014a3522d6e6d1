/*
 * Holds one page of items for a ribbon together with paging metadata. Only the metadata and the
 * item list have getters, and MetatadaBean exposes only its page number.
 */
package movies.fimplus.vn.andtv.model.movie;

import java.util.List;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;

public class ResponseByRibbonId {
    private Ribbon ribbon;

    private MetatadaBean metatada;
    private List<ItemsEntity> items;

    public MetatadaBean getMetatada() {
        return metatada;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    public class Ribbon {
        private String display;
        private String slug;
    }

    public static class MetatadaBean {
        private int page;
        private int limit;
        private int total;

        public int getPage() {
            return page;
        }
    }
}
