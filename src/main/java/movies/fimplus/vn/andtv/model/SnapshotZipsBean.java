/*
 * Holds a single url entry with an id, position and type, and parcels them as two strings followed
 * by two ints. The Parcel constructor reads in the same order writeToParcel writes, and CREATOR is
 * how Android calls that constructor. Only url has a getter.
 */
package movies.fimplus.vn.andtv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotZipsBean implements Parcelable {
    private String id;
    private String url;
    private int position;
    private int type;

    public String getUrl() {
        return url;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeInt(this.position);
        dest.writeInt(this.type);
    }

    public SnapshotZipsBean() {
    }

    /**
     * The read order must mirror writeToParcel: id, url, position, type.
     */
    protected SnapshotZipsBean(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.position = in.readInt();
        this.type = in.readInt();
    }

    /**
     * Android resolves this field by the name CREATOR during unparcelling.
     */
    public static final Creator<SnapshotZipsBean> CREATOR = new Creator<SnapshotZipsBean>() {
        @Override
        public SnapshotZipsBean createFromParcel(Parcel source) {
            return new SnapshotZipsBean(source);
        }

        @Override
        public SnapshotZipsBean[] newArray(int size) {
            return new SnapshotZipsBean[size];
        }
    };
}
