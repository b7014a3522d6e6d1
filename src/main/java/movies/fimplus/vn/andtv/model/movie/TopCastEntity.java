/*
 * Parcelable holder of one cast member's id and name. Only the name has a getter, but the id is
 * still written to and read from the parcel, so it survives being passed between components.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A main cast member of a movie; the details screens list the names.
 */
public class TopCastEntity implements Parcelable {

    private String id;
    private String name;

    /**
     * Null for an entity built with the no-argument constructor, since nothing in this class sets
     * the name.
     */
    public String getName() {
        return name;
    }

    public TopCastEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Must read in the order writeToParcel writes: id first, then name.
     */
    protected TopCastEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<TopCastEntity> CREATOR = new Parcelable.Creator<TopCastEntity>() {
        @Override
        public TopCastEntity createFromParcel(Parcel source) {
            return new TopCastEntity(source);
        }

        @Override
        public TopCastEntity[] newArray(int size) {
            return new TopCastEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
