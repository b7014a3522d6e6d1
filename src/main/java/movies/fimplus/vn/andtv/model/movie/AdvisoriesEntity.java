/*
 * Parcelable holder of an advisory's id and name. writeToParcel writes the id, then the name. The
 * protected Parcel constructor reads them back in that same order, and CREATOR uses it to rebuild
 * single items and arrays.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A content advisory of a movie (id and name), an element of its advisories list.
 */
public class AdvisoriesEntity implements Parcelable {

    private String id;
    private String name;

    public AdvisoriesEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Must read in the order writeToParcel writes; otherwise id and name come back swapped.
     */
    protected AdvisoriesEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<AdvisoriesEntity> CREATOR = new Parcelable.Creator<AdvisoriesEntity>() {
        @Override
        public AdvisoriesEntity createFromParcel(Parcel source) {
            return new AdvisoriesEntity(source);
        }

        @Override
        public AdvisoriesEntity[] newArray(int size) {
            return new AdvisoriesEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
