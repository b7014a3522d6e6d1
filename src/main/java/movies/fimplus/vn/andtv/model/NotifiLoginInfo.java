package movies.fimplus.vn.andtv.model;

/**
 * Keep tokens of logged-in user
 */
public class NotifiLoginInfo {
    /**
     * The field name with an underscore must match the JSON key.
     */
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
