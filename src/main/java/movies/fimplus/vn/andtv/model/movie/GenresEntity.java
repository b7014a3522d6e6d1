/*
 * Parcelable holder of one genre's id and name, so a movie's genre list can be passed between
 * Android components. The parcel constructor reads the two strings back in the same order that
 * writeToParcel wrote them.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A genre of a movie (id and name), an element of its genres list.
 */
public class GenresEntity implements Parcelable {

    private String id;
    private String name;

    public String getName() {
        return name;
    }

    public GenresEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads id and then name, mirroring writeToParcel; if either side's order changed, the name
     * would land in id and the other way round.
     */
    protected GenresEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<GenresEntity> CREATOR = new Parcelable.Creator<GenresEntity>() {
        @Override
        public GenresEntity createFromParcel(Parcel source) {
            return new GenresEntity(source);
        }

        @Override
        public GenresEntity[] newArray(int size) {
            return new GenresEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
