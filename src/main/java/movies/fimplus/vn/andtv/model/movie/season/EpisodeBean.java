/*
 * Describes one episode with its text, images, runtime, a free-to-view int and a progress object,
 * and crosses Android component boundaries as a Parcel. writeToParcel and the Parcel constructor
 * must handle all seventeen fields in one fixed order. Title and order are the only fields that
 * can change after construction.
 */
package movies.fimplus.vn.andtv.model.movie.season;

import android.os.Parcel;
import android.os.Parcelable;

import movies.fimplus.vn.andtv.model.movie.MovieRespose;

public class EpisodeBean implements Parcelable {

    public static final Creator<EpisodeBean> CREATOR = new Creator<EpisodeBean>() {
        @Override
        public EpisodeBean createFromParcel(Parcel in) {
            return new EpisodeBean(in);
        }

        @Override
        public EpisodeBean[] newArray(int size) {
            return new EpisodeBean[size];
        }
    };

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
        dest.writeString(bannerPortrait);
        dest.writeString(bannerLandscape);
        dest.writeString(backdrop);
        dest.writeString(poster);
        dest.writeString(thumbnail);
        dest.writeString(posterLandscape);
        dest.writeString(runtime);
        dest.writeInt(freeToView);
        // Progress goes last and uses writeParcelable, which records the object's class so that
        // readParcelable can rebuild it. A null progress comes back as null.
        dest.writeParcelable(progress, flags);
    }

    private String id;
    private String seasonId;
    private String title;
    private String knownAs;
    private String descriptionShort;
    private String descriptionLong;
    private int order;
    private String slug;
    private String bannerPortrait;
    private String bannerLandscape;
    private String backdrop;
    private String poster;
    private String thumbnail;
    private String posterLandscape;
    private String runtime;
    private int freeToView;
    private MovieRespose.ProgressBean progress;

    public int getFreeToView() {
        return freeToView;
    }

    public MovieRespose.ProgressBean getProgress() {
        return progress;
    }

    public String getRuntime() {
        return runtime;
    }

    /**
     * Returns the posterLandscape field.
     */
    public String getPoster_horizontal() {
        return posterLandscape;
    }

    public String getBannerLandscape() {
        return bannerLandscape;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKnownAs() {
        return knownAs;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Leaves every string null and both ints 0, including progress as null.
     */
    public EpisodeBean() {
    }

    /**
     * Each read must match the type and position of its write. For example, order is the seventh
     * value and the first int, so moving it would shift every later read.
     */
    protected EpisodeBean(Parcel in) {
        id = in.readString();
        seasonId = in.readString();
        title = in.readString();
        knownAs = in.readString();
        descriptionShort = in.readString();
        descriptionLong = in.readString();
        order = in.readInt();
        slug = in.readString();
        bannerPortrait = in.readString();
        bannerLandscape = in.readString();
        backdrop = in.readString();
        poster = in.readString();
        thumbnail = in.readString();
        posterLandscape = in.readString();
        runtime = in.readString();
        freeToView = in.readInt();
        // The ProgressBean class loader lets readParcelable locate that class when unmarshalling.
        progress = in.readParcelable(MovieRespose.ProgressBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
