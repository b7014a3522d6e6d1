/*
 * Holds one search reply: a list of home items plus a metadata object with keyword, page, limit
 * and totalRecord fields; only the list has a getter.
 */
package movies.fimplus.vn.andtv.model.search;

import java.util.List;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;

public class SearchResponse {

    private MetadataEntity metadata;
    private List<ItemsEntity> results;

    public List<ItemsEntity> getResults() {
        return results;
    }

    public static class MetadataEntity {

        private String keyword;
        private int page;
        private int limit;
        private int totalRecord;
    }
}
