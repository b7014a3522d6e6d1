/*
 * Version-check result for one platform; callers can read only whether the app is up to date,
 * whether an update is forced, and the appStore value.
 */
package movies.fimplus.vn.andtv.model;

public class CheckVersion {
    private String id;
    private boolean isUpToDate;
    private boolean forcedUpdate;
    private String platform;
    private String version;
    private String createdAt;
    private String updatedAt;
    private String appStore;

    public boolean isIsUpToDate() {
        return isUpToDate;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public String getAppStore() {
        return appStore;
    }
}
