/*
 * A Parcelable pair of a status flag and a message. The flag is packed into one byte, 1 for true
 * and 0 for false, and the reader treats any nonzero byte as true. The message follows as a
 * string, and CREATOR hands the Parcel to the protected constructor, which reads both back in that
 * order.
 */
package movies.fimplus.vn.andtv.model.cm;

import android.os.Parcel;
import android.os.Parcelable;

public class VisiableOn implements Parcelable {

    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
    }

    public VisiableOn() {
    }

    protected VisiableOn(Parcel in) {
        this.status = in.readByte() != 0;
        this.message = in.readString();
    }

    public static final Creator<VisiableOn> CREATOR = new Creator<VisiableOn>() {
        @Override
        public VisiableOn createFromParcel(Parcel source) {
            return new VisiableOn(source);
        }

        @Override
        public VisiableOn[] newArray(int size) {
            return new VisiableOn[size];
        }
    };
}
