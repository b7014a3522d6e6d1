/*
 * Maps each Device constant to one identity string read from Build, Settings.Secure or the network
 * interfaces. getDeviceInfo is the single public entry point. The UUID and MAC cases delegate to
 * private helpers, which fall back to a derived or fixed value instead of returning an empty
 * string.
 */
package movies.fimplus.vn.andtv.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Device identity values sent to the backend and the trackers.
 */
public class DeviceInfo {

    public enum Device {
        DEVICE_UUID,
        DEVICE_VERSION,
        DEVICE_MAC_ADDRESS,
        DEVICE_HARDWARE_MODEL,
        DEVICE_SYSTEM_VERSION
    }

    /**
     * Every enum constant has its own case, so the empty-string default is reached only if a
     * constant is added without a case. A null device throws NullPointerException at the switch.
     */
    public static String getDeviceInfo(Context context, Device device) {
        switch (device) {
            case DEVICE_UUID:
                return getUuid(context);
            case DEVICE_VERSION:
                return Build.MODEL;
            case DEVICE_MAC_ADDRESS:
                return getMacAddress();
            case DEVICE_HARDWARE_MODEL:
                // Manufacturer and model are joined by one space, for example manufacturer A and
                // model B give "A B".
                return Build.MANUFACTURER + " " + Build.MODEL;
            case DEVICE_SYSTEM_VERSION:
                return Build.VERSION.RELEASE;
            default:
                return "";
        }
    }

    /**
     * The Android id, or, when the device has none, a UUID derived from the build fingerprint.
     */
    private static String getUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // nameUUIDFromBytes hashes the bytes into a version-3 UUID, so the same fingerprint and
        // model always produce the same id.
        return UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.MODEL).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * MAC of the wired or wireless interface; Android's placeholder address when none is readable.
     */
    private static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only eth0 and wlan0 count; the first of these, in enumeration order, that has a
                // readable address is used.
                if (!ni.getName().equals("eth0") && !ni.getName().equals("wlan0")) continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two upper-case hex digits, and a colon separates the
                    // pairs, for example bytes 0x0A and 0xFF give 0A:FF; negative bytes print as
                    // their unsigned value.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // falls through to the placeholder
        }
        // Reached when neither interface yields an address, or when enumeration throws, which
        // includes Collections.list being given a null interface list.
        return "02:00:00:00:00:00";
    }
}
