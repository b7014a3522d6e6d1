/*
 * Describes one catalogue item and lets it travel between Android components as a Parcel: text,
 * artwork links, release and pricing data, flags, and nested rating, movie and people lists.
 * writeToParcel flattens every field in one fixed sequence, and the protected Parcel constructor,
 * invoked through CREATOR, reads them back in exactly that sequence. That sequence differs from
 * declaration order; poster, for instance, is written after bannerLandscape. Getters expose part
 * of the state, and setters exist only for id, title, bannerLandscape and the banner flag. Any
 * field change must be mirrored at the same position in both the writer and the reader.
 */
package movies.fimplus.vn.andtv.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import movies.fimplus.vn.andtv.model.movie.AdvisoriesEntity;
import movies.fimplus.vn.andtv.model.movie.CategoryEntity;
import movies.fimplus.vn.andtv.model.movie.CountryEntity;
import movies.fimplus.vn.andtv.model.movie.DirectorEntity;
import movies.fimplus.vn.andtv.model.movie.GenresEntity;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.RatingEntity;
import movies.fimplus.vn.andtv.model.movie.TopCastEntity;

public class ItemsEntity implements Parcelable {

    private String id;
    private String title;
    private String descriptionShort;
    private String descriptionLong;
    private String poster;
    private String bannerLink;

    private String type;
    private int runTime;
    private String knownAs;
    private String releaseDate;
    private int releaseYear;
    private int isReleased;
    private String websiteUrl;
    private String backdrop;
    private String preferedImage;
    private RatingEntity rating;
    private String bannerPortrait;
    private String bannerLandscape;
    private String posterLandscape;
    private String thumbnail;
    private int favorite;
    private boolean subscribed;
    private boolean watched;
    private boolean ppv;
    private int ppvPrice;
    private List<String> subtitleLangs;
    private String ppvPriceApple;
    private int totalSeason;
    private String seasonLabelVn;
    private String seasonLabelEn;
    private String bannerAppletv;
    private String icon_tv;
    private String collectionId;
    /**
     * This flag is written to the Parcel as a byte, so a value set through setBanner survives the
     * round trip.
     */
    private boolean isBanner = false;
    private int audioType;
    private int hd;
    private int mode4k;
    private int timeLeft;
    private MovieRespose movieRespose;

    /**
     * Objects built with the no-arg constructor start with an empty string here. The Parcel
     * constructor replaces it with whatever value was written.
     */
    private String badgeText ="";

    private List<DirectorEntity> director;
    private List<AdvisoriesEntity> advisories;
    private List<TopCastEntity> topCast;
    private List<CountryEntity> country;
    private List<CategoryEntity> category;
    private List<GenresEntity> genres;

    /**
     * Leaves every field at its Java default, except isBanner at false and badgeText at an empty
     * string.
     */
    public ItemsEntity(){

    }

    public int getHd() {
        return hd;
    }

    public int getAudioType() {
        return audioType;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setBanner(boolean banner) {
        isBanner = banner;
    }

    public int getMode4k() {
        return mode4k;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getIcon_tv() {
        return icon_tv;
    }

    public String getBannerAppletv() {
        return bannerAppletv;
    }

    public String getPosterLandscape() {
        return posterLandscape;
    }

    public String getSeasonLabelEn() {
        return seasonLabelEn;
    }

    public String getSeasonLabelVn() {
        return seasonLabelVn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBannerLandscape(String bannerLandscape) {
        this.bannerLandscape = bannerLandscape;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written.
        return 0;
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

    public int getReleaseYear() {
        return releaseYear;
    }

    public RatingEntity getRating() {
        return rating;
    }

    public String getBannerLandscape() {
        return bannerLandscape;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.knownAs);
        dest.writeString(this.descriptionShort);
        dest.writeString(this.descriptionLong);
        dest.writeInt(this.runTime);
        dest.writeString(this.releaseDate);
        dest.writeInt(this.releaseYear);
        dest.writeInt(this.isReleased);
        dest.writeString(this.websiteUrl);
        dest.writeString(this.backdrop);
        dest.writeString(this.preferedImage);
        // writeParcelable records the rating's class name before its contents, so the reader can
        // locate the class. A null rating is written as a null entry and read back as null.
        dest.writeParcelable(this.rating, flags);
        dest.writeString(this.bannerPortrait);
        dest.writeString(this.bannerLandscape);
        dest.writeString(this.poster);
        dest.writeString(this.posterLandscape);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.favorite);
        // Booleans go out as single bytes, 1 for true and 0 for false; the reader maps any nonzero
        // byte back to true.
        dest.writeByte(this.subscribed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.watched ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ppv ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ppvPrice);
        // Written as a string list. If null was written, createStringArrayList on the read side
        // returns null.
        dest.writeStringList(this.subtitleLangs);
        dest.writeString(this.ppvPriceApple);
        dest.writeString(this.bannerLink);
        dest.writeInt(this.totalSeason);
        dest.writeString(this.seasonLabelVn);
        dest.writeString(this.seasonLabelEn);
        dest.writeString(this.bannerAppletv);
        dest.writeString(this.icon_tv);
        dest.writeString(this.collectionId);
        dest.writeByte(this.isBanner ? (byte) 1 : (byte) 0);
        dest.writeInt(this.audioType);
        dest.writeInt(this.hd);
        dest.writeInt(this.mode4k);
        dest.writeInt(this.timeLeft);
        // Uses the same class-name-first scheme as rating, resolved on read through MovieRespose's
        // class loader.
        dest.writeParcelable(this.movieRespose, flags);
        dest.writeString(this.badgeText);
        // Each typed list is written element by element through the element's own writeToParcel,
        // preceded by its size. The reader must use each element type's CREATOR in the same order:
        // director, advisories, topCast, country, category, genres.
        dest.writeTypedList(this.director);
        dest.writeTypedList(this.advisories);
        dest.writeTypedList(this.topCast);
        dest.writeTypedList(this.country);
        dest.writeTypedList(this.category);
        dest.writeTypedList(this.genres);
    }

    /**
     * Must read in writeToParcel's exact order. A mismatch need not fail at once; it can feed
     * later fields with bytes meant for other fields.
     */
    protected ItemsEntity(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.knownAs = in.readString();
        this.descriptionShort = in.readString();
        this.descriptionLong = in.readString();
        this.runTime = in.readInt();
        this.releaseDate = in.readString();
        this.releaseYear = in.readInt();
        this.isReleased = in.readInt();
        this.websiteUrl = in.readString();
        this.backdrop = in.readString();
        this.preferedImage = in.readString();
        // The class loader lets the Parcel load the class whose name writeParcelable stored first.
        this.rating = in.readParcelable(RatingEntity.class.getClassLoader());
        this.bannerPortrait = in.readString();
        this.bannerLandscape = in.readString();
        this.poster = in.readString();
        this.posterLandscape = in.readString();
        this.thumbnail = in.readString();
        this.favorite = in.readInt();
        this.subscribed = in.readByte() != 0;
        this.watched = in.readByte() != 0;
        this.ppv = in.readByte() != 0;
        this.ppvPrice = in.readInt();
        this.subtitleLangs = in.createStringArrayList();
        this.ppvPriceApple = in.readString();
        this.bannerLink = in.readString();
        this.totalSeason = in.readInt();
        this.seasonLabelVn = in.readString();
        this.seasonLabelEn = in.readString();
        this.bannerAppletv = in.readString();
        this.icon_tv = in.readString();
        this.collectionId = in.readString();
        this.isBanner = in.readByte() != 0;
        this.audioType = in.readInt();
        this.hd = in.readInt();
        this.mode4k = in.readInt();
        this.timeLeft = in.readInt();
        this.movieRespose = in.readParcelable(MovieRespose.class.getClassLoader());
        this.badgeText = in.readString();
        // A typed list written from null comes back as null here, not as an empty list.
        // getCategory and getGenres can therefore return null after a round trip.
        this.director = in.createTypedArrayList(DirectorEntity.CREATOR);
        this.advisories = in.createTypedArrayList(AdvisoriesEntity.CREATOR);
        this.topCast = in.createTypedArrayList(TopCastEntity.CREATOR);
        this.country = in.createTypedArrayList(CountryEntity.CREATOR);
        this.category = in.createTypedArrayList(CategoryEntity.CREATOR);
        this.genres = in.createTypedArrayList(GenresEntity.CREATOR);
    }

    /**
     * Android needs this public static field named CREATOR to unparcel an ItemsEntity, whether
     * alone or inside other parcelled objects and lists. newArray supplies typed arrays.
     */
    public static final Creator<ItemsEntity> CREATOR = new Creator<ItemsEntity>() {
        @Override
        public ItemsEntity createFromParcel(Parcel source) {
            return new ItemsEntity(source);
        }

        @Override
        public ItemsEntity[] newArray(int size) {
            return new ItemsEntity[size];
        }
    };

    public List<CategoryEntity> getCategory() {
        return category;
    }

    public List<GenresEntity> getGenres() {
        return genres;
    }
}
