/*
 * Wraps a season list with an entity summary. Only the list has a getter, and EntityBean repeats
 * the fields of the one in EpisodeResponse.
 */
package movies.fimplus.vn.andtv.model.movie.season;

import java.util.List;

public class SeasonResponse {

    private EntityBean entity;
    private List<SeasonBean> season;

    public List<SeasonBean> getSeason() {
        return season;
    }

    public static class EntityBean {
        private String id;
        private String type;
        private String title;
        private String knownAs;
        private int totalSeason;
        private String seasonLabelEn;
        private String seasonLabelVn;
    }
}
