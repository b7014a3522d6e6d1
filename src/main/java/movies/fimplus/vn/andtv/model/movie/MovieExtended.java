/*
 * Parcelable pair of clip lists for a movie, each element parcelled through RelatedClip's own
 * CREATOR. writeToParcel and the parcel constructor must both keep the trailer list first and the
 * behind-the-scenes list second.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Extra clips of a movie: its trailers and behind-the-scenes clips.
 */
public class MovieExtended implements Parcelable {

    private List<RelatedClip> trailer;
    private List<RelatedClip> behindTheScene;

    public List<RelatedClip> getTrailer() {
        return trailer;
    }

    public List<RelatedClip> getBehindTheScene() {
        return behindTheScene;
    }

    public MovieExtended() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker, and createTypedArrayList turns that
        // marker back into null rather than an empty list, so callers of both getters must handle
        // null.
        dest.writeTypedList(this.trailer);
        dest.writeTypedList(this.behindTheScene);
    }

    protected MovieExtended(Parcel in) {
        this.trailer = in.createTypedArrayList(RelatedClip.CREATOR);
        this.behindTheScene = in.createTypedArrayList(RelatedClip.CREATOR);
    }

    public static final Parcelable.Creator<MovieExtended> CREATOR = new Parcelable.Creator<MovieExtended>() {
        @Override
        public MovieExtended createFromParcel(Parcel source) {
            return new MovieExtended(source);
        }

        @Override
        public MovieExtended[] newArray(int size) {
            return new MovieExtended[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
