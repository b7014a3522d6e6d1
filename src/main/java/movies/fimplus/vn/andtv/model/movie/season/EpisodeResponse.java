/*
 * Pairs one season with its episode list and an entity summary. Only the season and the episode
 * list have getters, so EntityBean's season count and labels are not exposed.
 */
package movies.fimplus.vn.andtv.model.movie.season;

import java.util.List;

public class EpisodeResponse {

    private EntityBean entity;
    private SeasonBean season;
    private List<EpisodeBean> episode;

    public SeasonBean getSeason() {
        return season;
    }

    public List<EpisodeBean> getEpisode() {
        return episode;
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
