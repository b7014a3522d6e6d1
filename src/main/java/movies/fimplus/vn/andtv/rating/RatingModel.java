/*
 * Holds one item waiting for a rating, with an id, title, known-as name and poster, as plain
 * strings. It is Parcelable so a list of these can be passed to another activity in an Intent. The
 * Parcel constructor must read the fields in the same order that writeToParcel writes them, or the
 * values end up in the wrong fields.
 */
package movies.fimplus.vn.andtv.rating;

import android.os.Parcel;
import android.os.Parcelable;

public class RatingModel implements Parcelable {
    private String id;
    private String title;
    private String knownAs;

    public String getId() {
        return id;
    }

    public String getPoster() {
        return poster;
    }

    private String poster;

    protected RatingModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        knownAs = in.readString();
        poster = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(knownAs);
        dest.writeString(poster);
    }

    /**
     * Android uses this to rebuild items from a Parcel, for example when RatingListActivity reads
     * its "data" extra.
     */
    public static final Creator<RatingModel> CREATOR = new Creator<RatingModel>() {
        @Override
        public RatingModel createFromParcel(Parcel source) {
            return new RatingModel(source);
        }

        @Override
        public RatingModel[] newArray(int size) {
            return new RatingModel[size];
        }
    };

    public RatingModel(){

    }
}
