/*
 * Response carrying a single id, exposed through getFirstId.
 */
package movies.fimplus.vn.andtv.model;

public class GetFirstSeasonResponse {
    private String firstId;

    public String getFirstId() {
        return firstId;
    }
}
