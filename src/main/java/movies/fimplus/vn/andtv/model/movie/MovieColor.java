package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The dominant colors of a movie's images. Nothing in the app reads them, so no field is mapped;
 * the class exists so the movie can carry and parcel its color entry.
 */
public class MovieColor implements Parcelable {

    public MovieColor() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected MovieColor(Parcel in) {
    }

    public static final Parcelable.Creator<MovieColor> CREATOR = new Parcelable.Creator<MovieColor>() {
        @Override
        public MovieColor createFromParcel(Parcel source) {
            return new MovieColor(source);
        }

        @Override
        public MovieColor[] newArray(int size) {
            return new MovieColor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
