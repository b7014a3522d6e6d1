/*
 * Parcelable holder of a country's id and name. Both strings are written and read in the same
 * order, id first. CREATOR builds instances from a Parcel and allocates arrays of the given size.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of a movie (id and name), an element of its country list.
 */
public class CountryEntity implements Parcelable {

    private String id;
    private String name;

    public CountryEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads id then name, the same order writeToParcel uses. Changing one side alone would swap
     * the values.
     */
    protected CountryEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<CountryEntity> CREATOR = new Parcelable.Creator<CountryEntity>() {
        @Override
        public CountryEntity createFromParcel(Parcel source) {
            return new CountryEntity(source);
        }

        @Override
        public CountryEntity[] newArray(int size) {
            return new CountryEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
