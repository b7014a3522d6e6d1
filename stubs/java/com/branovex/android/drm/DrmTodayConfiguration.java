// Stand-in for the player SDK (not available): a DRMtoday licence configuration.
package com.branovex.android.drm;

import android.os.Parcel;
import android.os.Parcelable;

public class DrmTodayConfiguration implements Parcelable {
    public final String host;
    public final String userId;
    public final String sessionId;
    public final String merchant;
    public final String assetId;
    public final Drm drm;

    private DrmTodayConfiguration(String host, String userId, String sessionId, String merchant, String assetId, Drm drm) {
        this.host = host;
        this.userId = userId;
        this.sessionId = sessionId;
        this.merchant = merchant;
        this.assetId = assetId;
        this.drm = drm;
    }

    protected DrmTodayConfiguration(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), Drm.values()[in.readInt()]);
    }

    /** The licence server URL the player posts its licence request to. */
    public String getLicenceUrl() {
        return host + "/license-proxy-widevine/cenc/";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(merchant);
        dest.writeString(assetId);
        dest.writeInt(drm.ordinal());
    }

    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(Parcel in) {
            return new DrmTodayConfiguration(in);
        }

        @Override
        public DrmTodayConfiguration[] newArray(int size) {
            return new DrmTodayConfiguration[size];
        }
    };

    public static class Builder {
        private final DrmTodayConfiguration configuration;

        public Builder(String host, String userId, String sessionId, String merchant, String assetId, Drm drm) {
            configuration = new DrmTodayConfiguration(host, userId, sessionId, merchant, assetId, drm);
        }

        public DrmTodayConfiguration get() {
            return configuration;
        }
    }
}
