/*
 * Holds an access token string and an untyped ticket list; only the token is readable.
 */
package movies.fimplus.vn.andtv.model.cas;

import java.util.List;

public class Tickets {

    private String cas_access_token;
    private List<Object> tickets;

    public String getCas_access_token() {
        return cas_access_token;
    }
}
