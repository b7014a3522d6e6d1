/*
 * Write-only bean: it has setters but no getters, so its fields are read only by reflection-based
 * serialisation. Each setter stores its argument unchanged. The record fields (type, screen,
 * category, state, event, value and time) describe what happened, the device fields describe where
 * it happened, and the error fields carry error details.
 */
package movies.fimplus.vn.andtv.userbehaviour;

/**
 * One user-behaviour record sent by AppTracker: a state, action or error record with the screen
 * and time it happened on, plus the device fields added by buidOtherParam. Fields left unset are
 * null and Gson leaves them out of the JSON.
 */
public class TrackingRecord {

    /**
     * Any string is accepted; nothing here checks it against the three record kinds.
     */
    private String type;
    private String screen;
    private String category;
    private String state;
    private String event;
    private String value;
    /**
     * A primitive long, so unlike the string fields it is never null and is serialised as 0 when
     * setTime is never called.
     */
    private long time;
    private String productId;
    private String platform;
    private String uuid;
    private String modelId;
    private String sdkVersion;
    private String modelName;
    private String macAddress;
    private String deviceName;
    private String uid;
    private String serial;
    /**
     * The four error fields stay null, and so stay out of the JSON, on any record that never calls
     * their setters.
     */
    private String errorId;
    private String errorDescription;
    private String errorUrl;
    private String errorData;

    public void setType(String type) {
        this.type = type;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public void setErrorData(String errorData) {
        this.errorData = errorData;
    }
}
