/*
 * Holds three view counts, of which only the remaining count is exposed.
 */
package movies.fimplus.vn.andtv.model.billing;

public class Voucher {

    private int totalViewCount;
    private int usedViewCount;
    private int remainingViewCount;

    public int getRemainingViewCount() {
        return remainingViewCount;
    }
}
