/*
 * Carries one season's metadata and its episode list between Android components by flattening it
 * into a Parcel. writeToParcel writes the fields in a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence, so the two must be edited
 * together. A field added to one but not the other shifts every later read. The class declares no
 * getters or setters.
 */
package movies.fimplus.vn.andtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SeasonEntity implements Parcelable {
    private String id;
    private String parentId;
    private String title;
    private String knownAs;
    private String descriptionShort;
    private String descriptionLong;
    private String releaseDate;
    private int releaseYear;
    private int isReleased;
    private int season;
    private int totalEpisodes;
    private String backdrop;
    private String preferedImage;
    private List<EpisodesEntity> episodes;

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.parentId);
        dest.writeString(this.title);
        dest.writeString(this.knownAs);
        dest.writeString(this.descriptionShort);
        dest.writeString(this.descriptionLong);
        dest.writeString(this.releaseDate);
        dest.writeInt(this.releaseYear);
        dest.writeInt(this.isReleased);
        dest.writeInt(this.season);
        dest.writeInt(this.totalEpisodes);
        dest.writeString(this.backdrop);
        dest.writeString(this.preferedImage);
        // Each episode is written through its own writeToParcel, preceded by the list size. A null
        // list is written as a marker and comes back as null, not as an empty list.
        dest.writeTypedList(this.episodes);
    }

    public SeasonEntity() {
    }

    /**
     * Reads strings, then the four ints, then the two image strings and the episodes, mirroring
     * writeToParcel step for step.
     */
    protected SeasonEntity(Parcel in) {
        this.id = in.readString();
        this.parentId = in.readString();
        this.title = in.readString();
        this.knownAs = in.readString();
        this.descriptionShort = in.readString();
        this.descriptionLong = in.readString();
        this.releaseDate = in.readString();
        this.releaseYear = in.readInt();
        this.isReleased = in.readInt();
        this.season = in.readInt();
        this.totalEpisodes = in.readInt();
        this.backdrop = in.readString();
        this.preferedImage = in.readString();
        // EpisodesEntity.CREATOR rebuilds each element, pairing with the typed-list write.
        this.episodes = in.createTypedArrayList(EpisodesEntity.CREATOR);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling. newArray lets
     * it build typed arrays.
     */
    public static final Parcelable.Creator<SeasonEntity> CREATOR = new Parcelable.Creator<SeasonEntity>() {
        @Override
        public SeasonEntity createFromParcel(Parcel source) {
            return new SeasonEntity(source);
        }

        @Override
        public SeasonEntity[] newArray(int size) {
            return new SeasonEntity[size];
        }
    };
}
