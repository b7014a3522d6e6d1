/*
 * Episode record that can move between Android components either as a Parcelable or through Java
 * serialization. writeToParcel and the Parcel constructor handle the twelve fields in one fixed
 * order, and CREATOR is what the platform calls to rebuild instances from a parcel.
 */
package movies.fimplus.vn.andtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EpisodesEntity implements Parcelable, Serializable {
    private String id;
    private String title;
    private String knownAs;
    private String descriptionShort;
    private String descriptionLong;
    private String releaseDate;
    private int releaseYear;
    private int episode;
    private int season;
    private int isReleased;
    private String backdrop;
    private String preferedImage;

    /**
     * Zero because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings, four ints, then two more strings. The Parcel constructor must read them
     * in exactly this order and type, or every later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.knownAs);
        dest.writeString(this.descriptionShort);
        dest.writeString(this.descriptionLong);
        dest.writeString(this.releaseDate);
        dest.writeInt(this.releaseYear);
        dest.writeInt(this.episode);
        dest.writeInt(this.season);
        dest.writeInt(this.isReleased);
        dest.writeString(this.backdrop);
        dest.writeString(this.preferedImage);
    }

    /**
     * Declaring the Parcel constructor removes the implicit default one, so this keeps empty
     * construction possible.
     */
    public EpisodesEntity() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; a string written as null comes
     * back as null.
     */
    protected EpisodesEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.knownAs = in.readString();
        this.descriptionShort = in.readString();
        this.descriptionLong = in.readString();
        this.releaseDate = in.readString();
        this.releaseYear = in.readInt();
        this.episode = in.readInt();
        this.season = in.readInt();
        this.isReleased = in.readInt();
        this.backdrop = in.readString();
        this.preferedImage = in.readString();
    }

    /**
     * Factory the platform uses to rebuild an EpisodesEntity from a parcel or to allocate a typed
     * array of them.
     */
    public static final Parcelable.Creator<EpisodesEntity> CREATOR = new Parcelable.Creator<EpisodesEntity>() {
        @Override
        public EpisodesEntity createFromParcel(Parcel source) {
            return new EpisodesEntity(source);
        }

        @Override
        public EpisodesEntity[] newArray(int size) {
            return new EpisodesEntity[size];
        }
    };
}
