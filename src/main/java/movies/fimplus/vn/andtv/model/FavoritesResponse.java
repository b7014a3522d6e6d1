/*
 * Favorites list response made of paging metadata and a list of ItemsEntity entries, both carried
 * through a Parcel. The outer writeToParcel nests MetadataEntity with writeParcelable and the
 * items with writeTypedList. The Parcel constructor reads them back in the same order, using
 * MetadataEntity's class loader and the CREATOR of ItemsEntity.
 */
package movies.fimplus.vn.andtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;

public class FavoritesResponse implements Parcelable {
    private MetadataEntity metadata;
    private List<ItemsEntity> items;

    public List<ItemsEntity> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: metadata first, then items, matching the constructor. writeParcelable
        // also records null, so a missing metadata object is read back as null.
        dest.writeParcelable(this.metadata, flags);
        // writeTypedList marks a null list differently from an empty one, and createTypedArrayList
        // gives null back for it, so getItems can return null.
        dest.writeTypedList(this.items);
    }

    public FavoritesResponse() {
    }

    protected FavoritesResponse(Parcel in) {
        // The class loader lets readParcelable resolve the nested MetadataEntity class from its
        // recorded name.
        this.metadata = in.readParcelable(MetadataEntity.class.getClassLoader());
        this.items = in.createTypedArrayList(ItemsEntity.CREATOR);
    }

    public static final Parcelable.Creator<FavoritesResponse> CREATOR = new Parcelable.Creator<FavoritesResponse>() {
        @Override
        public FavoritesResponse createFromParcel(Parcel source) {
            return new FavoritesResponse(source);
        }

        @Override
        public FavoritesResponse[] newArray(int size) {
            return new FavoritesResponse[size];
        }
    };

    public static class MetadataEntity implements Parcelable {
        private int total;
        private int page;
        private int limit;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes total, page and limit as three ints; the Parcel constructor reads them back
            // in that order.
            dest.writeInt(this.total);
            dest.writeInt(this.page);
            dest.writeInt(this.limit);
        }

        public MetadataEntity() {
        }

        protected MetadataEntity(Parcel in) {
            this.total = in.readInt();
            this.page = in.readInt();
            this.limit = in.readInt();
        }

        public static final Parcelable.Creator<MetadataEntity> CREATOR = new Parcelable.Creator<MetadataEntity>() {
            @Override
            public MetadataEntity createFromParcel(Parcel source) {
                return new MetadataEntity(source);
            }

            @Override
            public MetadataEntity[] newArray(int size) {
                return new MetadataEntity[size];
            }
        };
    }
}
