/*
 * Play-session result whose one getter returns the session id. The nested custom data holds
 * progress and total ints with no accessors.
 */
package movies.fimplus.vn.andtv.model.device;

public class SessionPlay {

    private String casToken;
    private int status;
    private CustomDataBean customData;
    private int expireTime;
    private String movieId;
    private String sessionPlayId;
    private int expandTime;
    private String platform;
    private String userId;

    public String getSessionPlayId() {
        return sessionPlayId;
    }

    public static class CustomDataBean {

        private int progress;
        private int total;
    }
}
