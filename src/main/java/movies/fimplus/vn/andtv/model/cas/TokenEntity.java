/*
 * Wraps one token string, returned by getToken.
 */
package movies.fimplus.vn.andtv.model.cas;

public class TokenEntity {

    private String token;

    public String getToken() {
        return token;
    }
}
