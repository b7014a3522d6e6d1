/*
 * Holds a short summary of a related title and parcels it so it can travel inside MovieRespose's
 * related list. writeToParcel and the Parcel constructor handle all twelve fields in declaration
 * order, and CREATOR joins them. Only id, type and posterLandscape have getters.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

public class Related implements Parcelable {

    private String id;
    private String type;
    private String title;
    private String knownAs;
    private String descriptionShort;
    private int runTime;
    private String releaseDate;
    /**
     * releaseYear is an int here, while releaseDate stays a String; both are parcelled separately.
     */
    private int releaseYear;
    private String thumbnail;
    private String poster;
    private String posterLandscape;
    private String preferedImage;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getPosterLandscape() {
        return posterLandscape;
    }

    /**
     * Writes strings and ints in declaration order; the constructor reads them back with matching
     * readString and readInt calls, so any new field needs both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.knownAs);
        dest.writeString(this.descriptionShort);
        dest.writeInt(this.runTime);
        dest.writeString(this.releaseDate);
        dest.writeInt(this.releaseYear);
        dest.writeString(this.thumbnail);
        dest.writeString(this.poster);
        dest.writeString(this.posterLandscape);
        dest.writeString(this.preferedImage);
    }

    public Related() {
    }

    /**
     * A null String written by writeString comes back as null from readString.
     */
    protected Related(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.knownAs = in.readString();
        this.descriptionShort = in.readString();
        this.runTime = in.readInt();
        this.releaseDate = in.readString();
        this.releaseYear = in.readInt();
        this.thumbnail = in.readString();
        this.poster = in.readString();
        this.posterLandscape = in.readString();
        this.preferedImage = in.readString();
    }

    public static final Parcelable.Creator<Related> CREATOR = new Parcelable.Creator<Related>() {
        @Override
        public Related createFromParcel(Parcel source) {
            return new Related(source);
        }

        @Override
        public Related[] newArray(int size) {
            return new Related[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
