/*
 * Registers a MuxControllerPlugin with the environment key and converts Mux customer player and
 * video data to and from Android Bundles. That lets the data travel in AnalyticsMetaData.extra
 * under the two EXTRA keys.
 */
package com.branovex.sdk.mux;

import android.os.Bundle;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.utils.Log;
import com.mux.stats.sdk.core.model.BaseQueryData;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;
import com.mux.stats.sdk.os.MuxArray;

@SuppressWarnings("WeakerAccess")
public class MuxPlugin extends Plugin {
    private static final String TAG = "MuxPlugin";
    static final String EXTRA_MUX_CUSTOMER_PLAYER_DATA = "EXTRA_MUX_CUSTOMER_PLAYER_DATA";
    static final String EXTRA_MUX_CUSTOMER_VIDEO_DATA = "EXTRA_MUX_CUSTOMER_VIDEO_DATA";

    private final String environmentKey;

    public MuxPlugin(String environmentKey) {
        this.environmentKey = environmentKey;
    }


    @Override
    protected void register() {
        Log.i(TAG, "Mux Plugin registered");
        PlayerSDK.register(new MuxControllerPlugin(environmentKey));
    }

    /**
     * A null data object leaves its key absent from extra, so readers get no bundle for it.
     */
    public static AnalyticsMetaData createMetadata(boolean enabled, String videoTitle, CustomerVideoData customerVideoData, CustomerPlayerData customerPlayerData) {
        AnalyticsMetaData metaData = new AnalyticsMetaData(enabled, videoTitle);
        if (customerVideoData != null) {
            metaData.extra.putBundle(MuxPlugin.EXTRA_MUX_CUSTOMER_VIDEO_DATA, toBundle(customerVideoData));
        }
        if (customerPlayerData != null) {
            metaData.extra.putBundle(MuxPlugin.EXTRA_MUX_CUSTOMER_PLAYER_DATA, toBundle(customerPlayerData));
        }
        return metaData;
    }

    /**
     * Copies each key with its string value; null data yields an empty bundle.
     */
    static Bundle toBundle(BaseQueryData data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            final MuxArray keys = data.keys();
            for (int i = 0; i < keys.size(); i++) {
                String key = (String) keys.get(i);
                bundle.putString(key, data.get(key));
            }
        }
        return bundle;
    }

    private static void fillQueryDataWithBundle(BaseQueryData dataObject, Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Each value is read with getString, so the round trip through toBundle keeps only
                // string data; a null bundle leaves the object empty.
                dataObject.put(key, bundle.getString(key));
            }
        }
    }

    static CustomerPlayerData playerDataFromBundle(Bundle bundle) {
        // Always returns a new object, empty when the bundle is null.
        CustomerPlayerData dataObject = new CustomerPlayerData();
        fillQueryDataWithBundle(dataObject, bundle);
        return dataObject;
    }

    static CustomerVideoData videoDataFromBundle(Bundle bundle) {
        CustomerVideoData dataObject = new CustomerVideoData();
        MuxPlugin.fillQueryDataWithBundle(dataObject, bundle);
        return dataObject;
    }

}
