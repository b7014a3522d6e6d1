/*
 * Keeps a title's scores from four sources and parcels them as three doubles and one int, in
 * declaration order. Only getFimplus exposes a value; the others travel only inside the Parcel.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

public class RatingEntity implements Parcelable {

    private double fimplus;
    private int hdviet;
    private double imdb;
    private double rottenTomatoes;

    public double getFimplus() {
        return fimplus;
    }

    public RatingEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.fimplus);
        // hdviet is an int between doubles, so the constructor must read it with readInt at
        // exactly this position.
        dest.writeInt(this.hdviet);
        dest.writeDouble(this.imdb);
        dest.writeDouble(this.rottenTomatoes);
    }

    protected RatingEntity(Parcel in) {
        this.fimplus = in.readDouble();
        this.hdviet = in.readInt();
        this.imdb = in.readDouble();
        this.rottenTomatoes = in.readDouble();
    }

    public static final Parcelable.Creator<RatingEntity> CREATOR = new Parcelable.Creator<RatingEntity>() {
        @Override
        public RatingEntity createFromParcel(Parcel source) {
            return new RatingEntity(source);
        }

        @Override
        public RatingEntity[] newArray(int size) {
            return new RatingEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
