/*
 * Playback marker for a span of a movie, from startTime to endTime, whose action string decides
 * what happens there. Each of the three is… methods compares the action, ignoring case, with one
 * fixed name, so at most one of them is true. The marker also carries a move-to position and a
 * next movie id, and it round-trips through a Parcel in a fixed field order.
 */
package movies.fimplus.vn.andtv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Marker implements Parcelable {
    private int startTime;
    private int endTime;
    private int moveTo;
    private String action;
    private String nextMovieId;
    private String message;
    private String image;
    private String url;
    public int getStart(){
        return startTime;
    }
    public int getEnd(){
        return endTime;
    }

    public int getMovieTo() {
        return moveTo;
    }

    public String getNextMovieId() {
        return nextMovieId;
    }

    /**
     * Calling equalsIgnoreCase on the literal returns false when action is null, so a marker with
     * no action matches none of the three checks.
     */
    public boolean isAutoNextPosition() {
        return "AutoNextPosition".equalsIgnoreCase(action);
    }

    public boolean isAskToNextMovie() {
        return "AskToNextMovie".equalsIgnoreCase(action);
    }

    public boolean isNextMovie() {
        return "NextMovie".equalsIgnoreCase(action);
    }

    public Marker(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three ints, then five strings; the Parcel constructor must read them in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(this.moveTo);
        dest.writeString(this.action);
        dest.writeString(this.nextMovieId);
        dest.writeString(this.message);
        dest.writeString(this.image);
        dest.writeString(this.url);
    }

    protected Marker(Parcel in) {
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.moveTo = in.readInt();
        this.action = in.readString();
        this.nextMovieId = in.readString();
        this.message = in.readString();
        this.image = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Marker> CREATOR = new Parcelable.Creator<Marker>() {
        @Override
        public Marker createFromParcel(Parcel source) {
            return new Marker(source);
        }

        @Override
        public Marker[] newArray(int size) {
            return new Marker[size];
        }
    };
}
