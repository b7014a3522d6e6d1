/*
 * Carries one related clip (two ids, name, image, description and an int type) and moves it
 * between Android components as a Parcel. writeToParcel and the Parcel constructor must walk the
 * six fields in the same order.
 */
package movies.fimplus.vn.andtv.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedClip implements Parcelable {

    /**
     * Android finds this field by the exact name CREATOR when unparceling. newArray returns a
     * fresh array whose slots are all null.
     */
    public static final Creator<RelatedClip> CREATOR = new Creator<RelatedClip>() {
        @Override
        public RelatedClip createFromParcel(Parcel in) {
            return new RelatedClip(in);
        }

        @Override
        public RelatedClip[] newArray(int size) {
            return new RelatedClip[size];
        }
    };

    private String id;
    private String entityId;
    private String name;
    private String image;
    private String description;
    private int type;

    /**
     * Reads five strings and then one int, mirroring writeToParcel. A field added to one side must
     * be added at the same position on the other.
     */
    protected RelatedClip(Parcel in) {
        id = in.readString();
        entityId = in.readString();
        name = in.readString();
        image = in.readString();
        description = in.readString();
        type = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(entityId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeInt(type);
    }
}
