package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie taking part in an event group; the details screen looks up the current movie by id.
 */
public class EventMovie implements Parcelable {

    private String id;

    public String getId() {
        return id;
    }

    public EventMovie() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
    }

    protected EventMovie(Parcel in) {
        this.id = in.readString();
    }

    public static final Parcelable.Creator<EventMovie> CREATOR = new Parcelable.Creator<EventMovie>() {
        @Override
        public EventMovie createFromParcel(Parcel source) {
            return new EventMovie(source);
        }

        @Override
        public EventMovie[] newArray(int size) {
            return new EventMovie[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
