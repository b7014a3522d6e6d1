/*
 * Holds one title's details (identity, text, images, ratings, cast, pricing, episode and progress
 * data) and lets it cross Android component boundaries as a Parcelable. writeToParcel and the
 * Parcel constructor walk the same fields in the same order, and CREATOR connects the two when a
 * Parcel is read. Nested beans (LatestEpisodeBean, EpisodeInfoBean, ProgressBean, RatingEntity,
 * Related and others) parcel themselves, so one write recurses through the whole tree. Apart from
 * favorite, every field is read-only from outside; inside this class, values arrive only through
 * the Parcel constructor.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import movies.fimplus.vn.andtv.model.SeasonEntity;
import movies.fimplus.vn.andtv.model.cm.VisiableOn;
import movies.fimplus.vn.andtv.model.movie.season.EpisodeBean;
import movies.fimplus.vn.andtv.model.movie.season.SeasonBean;

/**
 * Fields from id through voucherEnable are parcelled in declaration order, except
 * eventCuaLaiVoBauImages, canApplyEventCuaLaiVoBau, profile4kOnPlatform, maxResolution and
 * priceProfile, which are skipped.
 */
@SuppressWarnings("All")
public class MovieRespose implements Parcelable {

    private String id;
    private String type;
    private String title;
    private String knownAs;
    private String descriptionShort;
    private String descriptionLong;
    private int runTime;
    private RatingEntity rating;
    private String releaseDate;
    private String releaseYear;
    private String websiteUrl;
    private String preferedImage;
    private String backdrop;
    private String Etag;
    private List<AdvisoriesEntity> advisories;
    private List<TopCastEntity> topCast;
    private List<GenresEntity> genres;
    private List<CategoryEntity> category;
    private List<DirectorEntity> director;
    private List<CountryEntity> country;
    private List<Related> related;
    private List<SeasonEntity> seasons;
    private List<Event> eventGroup;

    /**
     * Only field with a setter, so it can change after the object is built; the changed value is
     * carried by writeToParcel as an int.
     */
    private int favorite;

    /**
     * Defaults to false, and each of these two booleans is parcelled as a single byte, 1 or 0.
     */
    private boolean subscribed = false;
    private boolean ppv = false;
    /**
     * Integer price kept apart from the two String prices below; nothing in this class keeps them
     * consistent with each other.
     */
    private int ppvPrice;
    private int totalEpisodes = 0;
    private int totalSeason = 0;
    private String bannerPortrait;
    private String bannerLandscape;
    private String poster;
    private String thumbnail;
    private String ppvPriceAndroid;
    private String ppvPriceApple;
    /**
     * hd, cc, mode4k and audioType are plain ints that default to 0; no range is checked anywhere
     * in this class.
     */
    private int hd = 0;
    private int cc = 0;
    /**
     * Defaults to 0 and is parcelled with writeLong, as is timeLeft.
     */
    private long expiryDate = 0;

    private ProgressBean progress;
    /**
     * Exposed through getVisiableOn, whose name does not match this field.
     */
    private VisiableOn visibleOn;
    private String seasonLabelVn;
    private String seasonLabelEn;
    private String bannerAppletv;
    private String notAllowChargeOnMethod;
    private int mode4k = 0;
    private int audioType = 0;
    private LatestEpisodeBean latestEpisode;
    private EpisodeInfoBean episodeInfo;
    private MovieExtended extendedMovie;
    private long timeLeft = 0;
    private MovieColor color;
    /**
     * Package-private with no getter, so only code in this package reads it; it is still
     * parcelled.
     */
    String parentId;
    /**
     * This list and the flag below are not written to the Parcel, so a copy rebuilt through
     * CREATOR has them as null and false.
     */
    private List<EventCuaLaiVoBauImagesBean> eventCuaLaiVoBauImages;
    private boolean canApplyEventCuaLaiVoBau;
    /**
     * No getter and not parcelled.
     */
    private String profile4kOnPlatform;
    /**
     * Neither this nor priceProfile is parcelled, and their bean types do not implement
     * Parcelable.
     */
    private MaxResolutionBean maxResolution;
    private List<PriceProfileBean> priceProfile;
    private String uuCode;
    /**
     * Defaults to false and is the last value in the Parcel layout.
     */
    private boolean voucherEnable = false;

    public int getAudioType() {
        return audioType;
    }

    public int getMode4k() {
        return mode4k;
    }

    public String getNotAllowChargeOnMethod() {
        return notAllowChargeOnMethod;
    }

    public String getBannerAppletv() {
        return bannerAppletv;
    }

    public MovieExtended getExtendedMovie() {
        return extendedMovie;
    }

    public String getSeasonLabelVn() {
        return seasonLabelVn;
    }

    public String getSeasonLabelEn() {
        return seasonLabelEn;
    }

    public VisiableOn getVisiableOn() {
        return visibleOn;
    }

    public ProgressBean getProgress() {
        return progress;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public int getHd() {
        return hd;
    }

    public List<Related> getRelated() {
        return related;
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

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public int getRunTime() {
        return runTime;
    }


    public RatingEntity getRating() {
        return rating;
    }



    public String getReleaseYear() {
        return releaseYear;
    }


    public List<TopCastEntity> getTopCast() {
        return topCast;
    }

    public List<GenresEntity> getGenres() {
        return genres;
    }

    public List<CategoryEntity> getCategory() {
        return category;
    }

    public List<DirectorEntity> getDirector() {
        return director;
    }

    public List<Event> getEventGroup() {
        return eventGroup;
    }

    /**
     * Only mutator on the class.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getFavorite() {
        return favorite;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isPpv() {
        return ppv;
    }

    public int getPpvPrice() {
        return ppvPrice;
    }

    public EpisodeInfoBean getEpisodeInfo() {
        return episodeInfo;
    }

    public LatestEpisodeBean getLatestEpisode() {
        return latestEpisode;
    }

    public MaxResolutionBean getMaxResolution() {
        return maxResolution;
    }

    public List<PriceProfileBean> getPriceProfile() {
        return priceProfile;
    }

    /**
     * Leaves every list and object field null and numbers at their initializers, so callers must
     * expect null from any getter.
     */
    public MovieRespose() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding a field needs a read and
     * a write at matching positions, or every later value is read from the wrong slot.
     */
    protected MovieRespose(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        knownAs = in.readString();
        descriptionShort = in.readString();
        descriptionLong = in.readString();
        runTime = in.readInt();
        // readParcelable returns null when writeParcelable was given null, so nested objects may
        // be null after a round trip.
        rating = in.readParcelable(RatingEntity.class.getClassLoader());
        releaseDate = in.readString();
        releaseYear = in.readString();
        websiteUrl = in.readString();
        preferedImage = in.readString();
        backdrop = in.readString();
        Etag = in.readString();
        // createTypedArrayList returns null for a list that was written as null, so these lists
        // can come back null rather than empty.
        advisories = in.createTypedArrayList(AdvisoriesEntity.CREATOR);
        topCast = in.createTypedArrayList(TopCastEntity.CREATOR);
        genres = in.createTypedArrayList(GenresEntity.CREATOR);
        category = in.createTypedArrayList(CategoryEntity.CREATOR);
        director = in.createTypedArrayList(DirectorEntity.CREATOR);
        country = in.createTypedArrayList(CountryEntity.CREATOR);
        related = in.createTypedArrayList(Related.CREATOR);
        seasons = in.createTypedArrayList(SeasonEntity.CREATOR);
        eventGroup = in.createTypedArrayList(Event.CREATOR);
        favorite = in.readInt();
        // A byte other than 0 means true, matching the 1 or 0 written for each boolean.
        subscribed = in.readByte() != 0;
        ppv = in.readByte() != 0;
        ppvPrice = in.readInt();
        totalEpisodes = in.readInt();
        totalSeason = in.readInt();
        bannerPortrait = in.readString();
        bannerLandscape = in.readString();
        poster = in.readString();
        thumbnail = in.readString();
        ppvPriceAndroid = in.readString();
        ppvPriceApple = in.readString();
        hd = in.readInt();
        cc = in.readInt();
        expiryDate = in.readLong();
        progress = in.readParcelable(ProgressBean.class.getClassLoader());
        visibleOn = in.readParcelable(VisiableOn.class.getClassLoader());
        seasonLabelVn = in.readString();
        seasonLabelEn = in.readString();
        bannerAppletv = in.readString();
        notAllowChargeOnMethod = in.readString();
        mode4k = in.readInt();
        audioType = in.readInt();
        latestEpisode = in.readParcelable(LatestEpisodeBean.class.getClassLoader());
        // episodeInfo may hold another MovieRespose, so this read can recurse into a full nested
        // copy.
        episodeInfo = in.readParcelable(EpisodeInfoBean.class.getClassLoader());
        extendedMovie = in.readParcelable(MovieExtended.class.getClassLoader());
        timeLeft = in.readLong();
        color = in.readParcelable(MovieColor.class.getClassLoader());
        parentId = in.readString();
        uuCode = in.readString();
        // The five fields that are not parcelled keep their initial values here: null for objects
        // and lists, false for canApplyEventCuaLaiVoBau.
        voucherEnable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the Parcel layout and must match the constructor read order one for one.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(knownAs);
        dest.writeString(descriptionShort);
        dest.writeString(descriptionLong);
        dest.writeInt(runTime);
        // writeParcelable records the concrete class before the object, and accepts null.
        dest.writeParcelable(rating, flags);
        dest.writeString(releaseDate);
        dest.writeString(releaseYear);
        dest.writeString(websiteUrl);
        dest.writeString(preferedImage);
        dest.writeString(backdrop);
        dest.writeString(Etag);
        // writeTypedList writes the size then each element through its own writeToParcel; a null
        // list is written as size -1.
        dest.writeTypedList(advisories);
        dest.writeTypedList(topCast);
        dest.writeTypedList(genres);
        dest.writeTypedList(category);
        dest.writeTypedList(director);
        dest.writeTypedList(country);
        dest.writeTypedList(related);
        dest.writeTypedList(seasons);
        dest.writeTypedList(eventGroup);
        dest.writeInt(favorite);
        // Booleans become one byte each: true as 1, false as 0.
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeByte((byte) (ppv ? 1 : 0));
        dest.writeInt(ppvPrice);
        dest.writeInt(totalEpisodes);
        dest.writeInt(totalSeason);
        dest.writeString(bannerPortrait);
        dest.writeString(bannerLandscape);
        dest.writeString(poster);
        dest.writeString(thumbnail);
        dest.writeString(ppvPriceAndroid);
        dest.writeString(ppvPriceApple);
        dest.writeInt(hd);
        dest.writeInt(cc);
        dest.writeLong(expiryDate);
        dest.writeParcelable(progress, flags);
        dest.writeParcelable(visibleOn, flags);
        dest.writeString(seasonLabelVn);
        dest.writeString(seasonLabelEn);
        dest.writeString(bannerAppletv);
        dest.writeString(notAllowChargeOnMethod);
        dest.writeInt(mode4k);
        dest.writeInt(audioType);
        dest.writeParcelable(latestEpisode, flags);
        dest.writeParcelable(episodeInfo, flags);
        // extendedMovie, like the other nested objects, parcels itself through its own
        // writeToParcel.
        dest.writeParcelable(extendedMovie, flags);
        dest.writeLong(timeLeft);
        dest.writeParcelable(color, flags);
        dest.writeString(parentId);
        dest.writeString(uuCode);
        // Last value written; the constructor reads it last as well.
        dest.writeByte(voucherEnable ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are held.
        return 0;
    }

    /**
     * Needed by Parcelable; readParcelable and createTypedArrayList use it to rebuild instances
     * written by writeToParcel.
     */
    public static final Parcelable.Creator<MovieRespose> CREATOR = new Parcelable.Creator<MovieRespose>() {
        @Override
        public MovieRespose createFromParcel(Parcel in) {
            return new MovieRespose(in);
        }

        @Override
        public MovieRespose[] newArray(int size) {
            return new MovieRespose[size];
        }
    };

    /**
     * Describes one episode with its own progress; ProgressBean here is MovieRespose.ProgressBean,
     * so progress parcels itself.
     */
    public static class LatestEpisodeBean implements Parcelable {

        @SerializedName("id")
        private String id;
        /**
         * seasonId, slug, order and runtime have no getters and are reachable only through the
         * Parcel.
         */
        private String seasonId;
        private String slug;
        @SerializedName("title")
        private String title;
        @SerializedName("knownAs")
        private String knownAs;
        @SerializedName("descriptionShort")
        private String descriptionShort;
        @SerializedName("descriptionLong")
        private String descriptionLong;
        private int order;
        private int runtime;
        @SerializedName("progress")
        private ProgressBean progress;

        /**
         * The X-suffixed getters return the plain fields unchanged.
         */
        public String getIdX() {
            return id;
        }

        public String getTitleX() {
            return title;
        }

        public String getKnownAsX() {
            return knownAs;
        }

        public ProgressBean getProgressX() {
            return progress;
        }

        public LatestEpisodeBean() {
        }
        /**
         * Order is id, seasonId, title, knownAs, the two descriptions, order, slug, runtime,
         * progress: slug comes after order, not where it is declared, and the constructor follows
         * this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(seasonId);
            dest.writeString(title);
            dest.writeString(knownAs);
            dest.writeString(descriptionShort);
            dest.writeString(descriptionLong);
            dest.writeInt(order);
            dest.writeString(slug);
            dest.writeInt(runtime);
            dest.writeParcelable(progress, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Mirrors writeToParcel exactly, including slug read after order.
         */
        protected LatestEpisodeBean(Parcel in) {
            this.id = in.readString();
            this.seasonId = in.readString();
            this.title = in.readString();
            this.knownAs = in.readString();
            this.descriptionShort = in.readString();
            this.descriptionLong = in.readString();
            this.order = in.readInt();
            this.slug = in.readString();
            this.runtime = in.readInt();
            this.progress = in.readParcelable(ProgressBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<LatestEpisodeBean> CREATOR = new Parcelable.Creator<LatestEpisodeBean>() {
            @Override
            public LatestEpisodeBean createFromParcel(Parcel source) {
                return new LatestEpisodeBean(source);
            }

            @Override
            public LatestEpisodeBean[] newArray(int size) {
                return new LatestEpisodeBean[size];
            }
        };
    }


    public List<EventCuaLaiVoBauImagesBean> getEventCuaLaiVoBauImages() {
        return eventCuaLaiVoBauImages;
    }

    public boolean isCanApplyEventCuaLaiVoBau() {
        return canApplyEventCuaLaiVoBau;
    }

    /**
     * Groups a title, a season and an episode; all three parcel themselves, and any may be null.
     */
    public static class EpisodeInfoBean implements Parcelable {

        /**
         * Itself a MovieRespose, so parcelling nests until an episodeInfo is null.
         */
        private MovieRespose entity;
        /**
         * No getter; reachable only through the Parcel.
         */
        private SeasonBean season;
        private EpisodeBean episode;

        public MovieRespose getEntity() {
            return entity;
        }

        public EpisodeBean getEpisode() {
            return episode;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order entity, season, episode must match the constructor.
            dest.writeParcelable(this.entity, flags);
            dest.writeParcelable(this.season, flags);
            dest.writeParcelable(this.episode, flags);
        }

        public EpisodeInfoBean() {
        }

        /**
         * Each readParcelable can return null if null was written.
         */
        protected EpisodeInfoBean(Parcel in) {
            this.entity = in.readParcelable(MovieRespose.class.getClassLoader());
            this.season = in.readParcelable(SeasonBean.class.getClassLoader());
            this.episode = in.readParcelable(EpisodeBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<EpisodeInfoBean> CREATOR = new Parcelable.Creator<EpisodeInfoBean>() {
            @Override
            public EpisodeInfoBean createFromParcel(Parcel source) {
                return new EpisodeInfoBean(source);
            }

            @Override
            public EpisodeInfoBean[] newArray(int size) {
                return new EpisodeInfoBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Playback progress used by the title and by LatestEpisodeBean.
     */
    @SuppressWarnings("all")
    public static class ProgressBean implements Parcelable {
        /**
         * progress starts at 100 and percent at 0.
         */
        private float progress = 100;
        private double percent = 0;

        /**
         * The only constructor; values read from the Parcel replace both initial values.
         */
        protected ProgressBean(Parcel in) {
            this.progress = in.readFloat();
            this.percent = in.readDouble();
        }

        public float getProgress() {
            return progress;
        }

        public double getPercent() {
            return percent;

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A float then a double; the constructor must read them with readFloat then readDouble
            // in this order.
            dest.writeFloat(this.progress);
            dest.writeDouble(this.percent);
        }

        public static final Creator<ProgressBean> CREATOR = new Creator<ProgressBean>() {
            @Override
            public ProgressBean createFromParcel(Parcel source) {
                return new ProgressBean(source);
            }

            @Override
            public ProgressBean[] newArray(int size) {
                return new ProgressBean[size];
            }
        };
    }

    /**
     * Not Parcelable and never written by MovieRespose, and only landscape has a getter.
     */
    public static class EventCuaLaiVoBauImagesBean {

        private String movieId;
        private String landscape;
        private String portrait;

        public String getLandscape() {
            return landscape;
        }
    }

    /**
     * Only code has a getter; name is stored but not exposed.
     */
    public static class MaxResolutionBean {

        private String code;
        private String name;

        public String getCode() {
            return code;
        }
    }

    /**
     * One price entry per resolution, with price and discountPrice as ints; read-only, not
     * Parcelable, and not carried when a MovieRespose is parcelled.
     */
    public static class PriceProfileBean {

        private String resolution;
        private String resolutionName;
        private int price;
        private boolean canApplyVoucher;
        private int discountPrice;

        public String getResolution() {
            return resolution;
        }

        public String getResolutionName() {
            return resolutionName;
        }

        public int getPrice() {
            return price;
        }

        public boolean isCanApplyVoucher() {
            return canApplyVoucher;
        }

        public int getDiscountPrice() {
            return discountPrice;
        }

    }
}
