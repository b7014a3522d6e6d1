package movies.fimplus.vn.andtv.v2.model;

/**
 * The app configuration kept in preferences under "key_app_config": for now the badge images shown
 * on posters for each poster tag.
 */
public class AppConfig {

    private TagPosterBean tagPoster;

    public TagPosterBean getTagPoster() {
        return tagPoster;
    }

    /**
     * Poster badge images per platform; the TV app uses the tv entry.
     */
    public static class TagPosterBean {
        private TvBean tv;

        public TvBean getTv() {
            return tv;
        }
    }

    /**
     * Image URLs of the poster badges, one per poster tag.
     */
    public static class TvBean {
        public String paid;
        public String dubbing;
        public String narration;
        public String exclusive;
        public String newEpisode;
        public String fullEpisode;
        public String parallel;
        public String logoOriginal;
    }
}
