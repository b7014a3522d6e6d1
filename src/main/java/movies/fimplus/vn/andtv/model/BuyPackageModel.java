/*
 * Result of a package purchase, holding status, identifiers, expiry, amount and applied
 * promotions; only the message has a getter.
 */
package movies.fimplus.vn.andtv.model;

import java.util.List;

public class BuyPackageModel {
    private String status;
    private String subscriptionId;
    private String chargeId;
    private String expiryDate;
    private String message;
    private int amount;
    private List<String> appliedPromotions;

    public String getMessage() {
        return message;
    }
}
