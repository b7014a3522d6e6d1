/*
 * Parcelable holder of an event's current movie id and its list of EventMovie items. The id is
 * written first and the list second. Each list element is written with EventMovie's own parceling
 * and rebuilt through EventMovie.CREATOR. Both fields can only be read here.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An event group of a movie: the movies of the event and which of them is the current one.
 */
public class Event implements Parcelable {

    private String currentMovieId;
    private List<EventMovie> movies;

    public String getCurrentMovieId() {
        return currentMovieId;
    }

    public List<EventMovie> getMovies() {
        return movies;
    }

    public Event() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.currentMovieId);
        // Pairs with createTypedArrayList below. A null list is written as a marker and comes back
        // as null, not as an empty list.
        dest.writeTypedList(this.movies);
    }

    protected Event(Parcel in) {
        this.currentMovieId = in.readString();
        // Must use EventMovie.CREATOR, matching the element type that was written, and must come
        // after the id read to keep the order.
        this.movies = in.createTypedArrayList(EventMovie.CREATOR);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
