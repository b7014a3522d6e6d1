/*
 * Models a page of recently watched titles as plain fields: paging metadata, a list of items and
 * visibility data. Unlike MovieRespose it is not Parcelable, and only getItems is exposed at the
 * top level. Each item copies much of a title's data, but several fields are typed Object or
 * List<?>, and numeric fields are floats, so their shape differs from MovieRespose. Color and
 * image beans hold contrast and color pairs with no accessors.
 */
package movies.fimplus.vn.andtv.model.movie;

import java.util.List;

import movies.fimplus.vn.andtv.model.cm.VisiableOn;

public class RecentMovieNew {


    /**
     * metadata and visibleOn have no getters, so only items can be read from outside.
     */
    private MetadataBean metadata;
    private List<ItemsBean> items;
    private VisiableOn visibleOn;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class MetadataBean {

        /**
         * page, limit and total are floats with no accessors.
         */
        private float page;
        private float limit;
        private float total;

    }

    public static class ItemsBean {

        private ColorBean color;
        private Image3xBean image3x;
        private String id;
        private String type;
        private String knownAs;
        private String title;
        private String slug;
        /**
         * Fields typed Object or List<?> keep whatever value was stored there, so a reader must
         * check the runtime type before casting.
         */
        private Object publishDate;
        private Object releaseDate;
        private String descriptionShort;
        private String descriptionLong;
        /**
         * runTime, releaseYear, hd and cc are floats here, while MovieRespose uses int or String;
         * for example String.valueOf(2019f) gives "2019.0", not "2019".
         */
        private float runTime;
        private float releaseYear;
        private String bannerPortrait;
        private String bannerLandscape;
        private String poster;
        private String posterLandscape;
        private String thumbnail;
        private String screenshot;
        private String backdrop;
        private int audioType;
        private Object isReleased;
        private Object preferedImage;
        private Object websiteUrl;
        private String seasonLabelVn;
        private String seasonLabelEn;
        private RatingBean rating;
        private float hd;
        private float cc;
        private int mode4k;
        private float haveTrailer;
        private String bannerAppletv;
        private Object publishCost;
        /**
         * Refers to the nested plain ItemsBean.ProgressBean, whose fields start at 0, not to
         * MovieRespose.ProgressBean with its default of 100.
         */
        private ProgressBean progress;
        /**
         * Reuses MovieRespose.EpisodeInfoBean, so one item can carry a whole nested MovieRespose.
         */
        private MovieRespose.EpisodeInfoBean episodeInfo;
        private List<?> review;
        private List<String> subtitleLangs;
        private List<Object> country;
        private List<Object> topCast;
        private List<Object> director;
        private List<Object> studio;
        private List<Object> related;
        private List<Object> category;
        /**
         * genres is the only list here with a concrete element type; the others are Object or
         * wildcard lists.
         */
        private List<GenresBean> genres;
        private List<?> advisories;
        private List<?> trailer;
        private List<Object> publisher;

        public int getAudioType() {
            return audioType;
        }

        public int getMode4k() {
            return mode4k;
        }


        public String getSeasonLabelVn() {
            return seasonLabelVn;
        }

        public String getSeasonLabelEn() {
            return seasonLabelEn;
        }


        public String getPosterLandscape() {
            return posterLandscape;
        }

        public MovieRespose.EpisodeInfoBean getEpisodeInfo() {
            return episodeInfo;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getKnownAs() {
            return knownAs;
        }


        public String getDescriptionShort() {
            return descriptionShort;
        }



        public float getReleaseYear() {
            return releaseYear;
        }

        public float getHd() {
            return hd;
        }

        public RatingBean getRating() {
            return rating;
        }


        public String getBannerAppletv() {
            return bannerAppletv;
        }



        public ProgressBean getProgress() {
            return progress;
        }

        public List<Object> getCategory() {
            return category;
        }

        public List<GenresBean> getGenres() {
            return genres;
        }

        public static class RatingBean {

            private float hdviet;
            private float imdb;
            private float rottenTomatoes;
            private float fimplus;

            public float getFimplus() {
                return fimplus;
            }
        }




        /**
         * Same field names as MovieRespose.ProgressBean but not Parcelable, with no initial values
         * beyond 0.
         */
        public static class ProgressBean {

            private float progress;
            private double percent;

            public float getProgress() {
                return progress;
            }

            public double getPercent() {
                return percent;
            }
        }



        public static class GenresBean {

            private String id;
            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * Holds a contrast and color pair for each image kind; none of them has an accessor.
         */
        public static class ColorBean {

            private BannerPortraitBean bannerPortrait;
            private BannerLandscapeBean bannerLandscape;
            private PosterBean poster;
            private BackdropBean backdrop;
            private ThumbnailBean thumbnail;
            private BannerAppletvBean bannerAppletv;

            public static class BannerPortraitBean {

                private float contrast;
                private String color;
            }

            public static class BannerLandscapeBean {

                private float contrast;
                private String color;
            }

            public static class PosterBean {

                private float contrast;
                private String color;
            }

            public static class BackdropBean {

                private float contrast;
                private String color;
            }

            public static class ThumbnailBean {

                private float contrast;
                private String color;
            }

            public static class BannerAppletvBean {

                private float contrast;
                private String color;
            }
        }

        /**
         * Has its own ColorBean that covers only bannerAppletv, separate from ItemsBean.ColorBean
         * despite the same name.
         */
        public static class Image3xBean {



            private String bannerAppletv;
            private ColorBean color;


            public static class ColorBean {

                private BannerAppletvBean bannerAppletv;

                public static class BannerAppletvBean {

                    private String color;
                    private float contrast;
                }
            }
        }
    }
}
