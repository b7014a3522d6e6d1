package movies.fimplus.vn.andtv.rating;

/**
 * A reason keyword offered on the rating screen, and whether the user has selected it.
 */
public class RatingDetailsModel {

    private String keyword;
    private boolean status;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
