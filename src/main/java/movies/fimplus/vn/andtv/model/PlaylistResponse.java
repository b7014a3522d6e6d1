/*
 * Playback description for one title: stream URLs in several per-platform lists and a structured
 * newPlaylist, a key entity, idle time, subtitles, snapshot entries and playback markers. Every
 * class here is Parcelable, so the whole response can be handed between Android components in one
 * parcel. The outer writeToParcel writes strings and ints directly and hands nested lists to each
 * element type's own writeToParcel; the Parcel constructor reads the same fields in the same order
 * and rebuilds nested objects through their CREATOR fields. KeyEntity adds fallbacks for a missing
 * user id or session id.
 */
package movies.fimplus.vn.andtv.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import movies.fimplus.vn.andtv.utils.DeviceInfo;

public class PlaylistResponse  implements Parcelable {
    private String playList;
    private String fairplay;
    private KeyEntity key;

    /**
     * Per-platform URL lists. None has a getter or setter here; only the parcel code touches them.
     */
    private List<String> playListBox;
    private List<String> playListIos;
    private List<String> playListWeb;
    private List<String> playListTizen;
    private List<String> playListChromeCast;

    /**
     * Structured playlist whose entries group quality options and item URLs. setNewPlaylist lets a
     * caller replace whatever list was loaded.
     */
    private List<PlayListEntity> newPlaylist;
    private int idleTime;
    private List<SubtitleEntity> subtitle;
    private List<SnapshotZipsBean> snapshotZips;
    private List<Marker> marker;

    public int getIdleTime() {
        return idleTime;
    }

    public void setNewPlaylist(List<PlayListEntity> newPlaylist) {
        this.newPlaylist = newPlaylist;
    }

    public KeyEntity getKey() {
        return key;
    }

    public List<PlayListEntity> getNewPlaylist() {
        return newPlaylist;
    }

    public List<SnapshotZipsBean> getSnapshotZips() {
        return snapshotZips;
    }



    /**
     * One playlist variant: a priority string, the available qualities, the items with their URLs,
     * and an encoding name. Its only constructor takes a Parcel, so in this code instances come
     * from CREATOR.
     */
    public static class PlayListEntity implements  Parcelable {
        private String priority;
        private List<String> availableQuality;
        private List<PlayListItemEntity> playlist;
        private String encoding;

        public List<PlayListItemEntity> getPlaylist() {
            return playlist;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes priority, the quality strings, the items and the encoding in that order; the
         * constructor below mirrors it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.priority);
            dest.writeStringList(this.availableQuality);
            // Each PlayListItemEntity writes its own url, audio and quality fields here.
            dest.writeTypedList(this.playlist);
            dest.writeString(this.encoding);
        }

        protected PlayListEntity(Parcel in) {
            this.priority = in.readString();
            this.availableQuality = in.createStringArrayList();
            this.playlist = in.createTypedArrayList(PlayListItemEntity.CREATOR);
            this.encoding = in.readString();
        }

        public static final Parcelable.Creator<PlayListEntity> CREATOR = new Parcelable.Creator<PlayListEntity>() {
            @Override
            public PlayListEntity createFromParcel(Parcel source) {
                return new PlayListEntity(source);
            }

            @Override
            public PlayListEntity[] newArray(int size) {
                return new PlayListEntity[size];
            }
        };
    }

    /**
     * A single stream source with url, audio and quality; only the url has a getter.
     */
    public static class PlayListItemEntity implements  Parcelable {
        private String url;
        private String audio;
        private String quality;

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.audio);
            dest.writeString(this.quality);
        }

        protected PlayListItemEntity(Parcel in) {
            this.url = in.readString();
            this.audio = in.readString();
            this.quality = in.readString();
        }

        public static final Parcelable.Creator<PlayListItemEntity> CREATOR = new Parcelable.Creator<PlayListItemEntity>() {
            @Override
            public PlayListItemEntity createFromParcel(Parcel source) {
                return new PlayListItemEntity(source);
            }

            @Override
            public PlayListItemEntity[] newArray(int size) {
                return new PlayListItemEntity[size];
            }
        };
    }

    public PlaylistResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Marker> getMarker() {
        return marker;
    }

    /**
     * Fixed order: two strings, the key, five string lists, newPlaylist, idleTime, then the
     * subtitle, snapshotZips and marker lists. Any new field must be inserted at the same position
     * here and in the Parcel constructor, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.playList);
        dest.writeString(this.fairplay);
        // writeParcelable stores the key's class name before its contents, which is why the
        // constructor passes a class loader that can find KeyEntity.
        dest.writeParcelable(this.key, flags);
        dest.writeStringList(this.playListBox);
        dest.writeStringList(this.playListIos);
        dest.writeStringList(this.playListWeb);
        dest.writeStringList(this.playListTizen);
        dest.writeStringList(this.playListChromeCast);
        // Typed lists store only the element contents, not their class names, so the constructor
        // must read each one with the CREATOR of the matching element type.
        dest.writeTypedList(this.newPlaylist);
        dest.writeInt(this.idleTime);
        dest.writeTypedList(this.subtitle);
        dest.writeTypedList(this.snapshotZips);
        dest.writeTypedList(this.marker);
    }

    protected PlaylistResponse(Parcel in) {
        this.playList = in.readString();
        this.fairplay = in.readString();
        // A key written as null above comes back null here.
        this.key = in.readParcelable(KeyEntity.class.getClassLoader());
        this.playListBox = in.createStringArrayList();
        this.playListIos = in.createStringArrayList();
        this.playListWeb = in.createStringArrayList();
        this.playListTizen = in.createStringArrayList();
        this.playListChromeCast = in.createStringArrayList();
        // createTypedArrayList returns null for a list written as null and an empty list for an
        // empty one, so getNewPlaylist, getSnapshotZips and getMarker may return null.
        this.newPlaylist = in.createTypedArrayList(PlayListEntity.CREATOR);
        this.idleTime = in.readInt();
        this.subtitle = in.createTypedArrayList(SubtitleEntity.CREATOR);
        this.snapshotZips = in.createTypedArrayList(SnapshotZipsBean.CREATOR);
        this.marker = in.createTypedArrayList(Marker.CREATOR);
    }

    public static final Parcelable.Creator<PlaylistResponse> CREATOR = new Parcelable.Creator<PlaylistResponse>() {
        @Override
        public PlaylistResponse createFromParcel(Parcel source) {
            return new PlaylistResponse(source);
        }

        @Override
        public PlaylistResponse[] newArray(int size) {
            return new PlaylistResponse[size];
        }
    };

    /**
     * Subtitle track with a label, a subtitle reference in sub, an int default flag and a source.
     * It has no getters, so in this code its data moves only through parcelling.
     */
    public static class SubtitleEntity implements Parcelable {

        private String label;
        private String sub;
        private int isdefault;
        private String source;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.label);
            dest.writeString(this.sub);
            dest.writeInt(this.isdefault);
            dest.writeString(this.source);
        }

        public SubtitleEntity() {
        }

        protected SubtitleEntity(Parcel in) {
            this.label = in.readString();
            this.sub = in.readString();
            this.isdefault = in.readInt();
            this.source = in.readString();
        }

        public static final Parcelable.Creator<SubtitleEntity> CREATOR = new Parcelable.Creator<SubtitleEntity>() {
            @Override
            public SubtitleEntity createFromParcel(Parcel source) {
                return new SubtitleEntity(source);
            }

            @Override
            public SubtitleEntity[] newArray(int size) {
                return new SubtitleEntity[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }


    /**
     * Identifiers for a playback key: key id, merchant id, user, session and source. The user and
     * session getters fall back to other values when their own field is missing.
     */
    public static class KeyEntity implements Parcelable {
        private String key_id;
        private String mechant_id;
        private String user_id;
        private String session_id;
        private String source_id;

        /**
         * Overrides the session id. Setting null or an empty string makes getSession_id fall back
         * to key_id again.
         */
        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }

        public String getMechant_id() {
            return mechant_id;
        }

        // Falls back to the device UUID when the server sends no user id
        public String getUser_id(Context context) {
            // Only null triggers the fallback: a user_id of "" is returned as "", unlike
            // getSession_id, which also treats an empty value as missing. The Context is used only
            // for the device lookup.
            if(null == user_id)
                return DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_UUID);
            else
                return user_id;
        }

        // Falls back to the key id when no session id is set
        public String getSession_id() {
            // Example: session_id null or "" returns key_id, while "s1" returns "s1". If key_id is
            // also null, the result is null.
            if(session_id == null || session_id.isEmpty())
                return key_id;
            else
                return session_id;
        }

        public String getSource_id() {
            return source_id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the five strings in field order; the Parcel constructor reads them back the same
         * way.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key_id);
            dest.writeString(this.mechant_id);
            dest.writeString(this.user_id);
            dest.writeString(this.session_id);
            dest.writeString(this.source_id);
        }

        public KeyEntity() {
        }

        protected KeyEntity(Parcel in) {
            this.key_id = in.readString();
            this.mechant_id = in.readString();
            this.user_id = in.readString();
            this.session_id = in.readString();
            this.source_id = in.readString();
        }

        public static final Parcelable.Creator<KeyEntity> CREATOR = new Parcelable.Creator<KeyEntity>() {
            @Override
            public KeyEntity createFromParcel(Parcel source) {
                return new KeyEntity(source);
            }

            @Override
            public KeyEntity[] newArray(int size) {
                return new KeyEntity[size];
            }
        };
    }
}
