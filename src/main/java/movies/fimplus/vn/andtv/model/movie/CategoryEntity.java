/*
 * Parcelable holder of a category's id and name. Fields are written and read back as two strings
 * in the same order, id first. CREATOR rebuilds single objects and sized arrays, and the class
 * offers no accessors.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of a movie (id and name), an element of its category list.
 */
public class CategoryEntity implements Parcelable {

    private String id;
    private String name;

    public CategoryEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * The read order must match writeToParcel, with id first and then name.
     */
    protected CategoryEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<CategoryEntity> CREATOR = new Parcelable.Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel source) {
            return new CategoryEntity(source);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means that no file descriptors or other special objects are written into the
        // parcel.
        return 0;
    }
}
