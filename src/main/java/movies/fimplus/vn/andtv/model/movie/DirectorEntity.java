/*
 * Parcelable holder of a director's id and name. Only the name can be read through a getter, while
 * the id travels only through the parcel. writeToParcel and the Parcel constructor handle the two
 * strings in the same order.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A director of a movie; the details screens list the names.
 */
public class DirectorEntity implements Parcelable {

    private String id;
    private String name;

    /**
     * The only accessor. The id is kept solely so that it survives parceling.
     */
    public String getName() {
        return name;
    }

    public DirectorEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads in the same order writeToParcel writes: id, then name.
     */
    protected DirectorEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<DirectorEntity> CREATOR = new Parcelable.Creator<DirectorEntity>() {
        @Override
        public DirectorEntity createFromParcel(Parcel source) {
            return new DirectorEntity(source);
        }

        @Override
        public DirectorEntity[] newArray(int size) {
            return new DirectorEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
