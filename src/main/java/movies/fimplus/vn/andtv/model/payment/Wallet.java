/*
 * Holds a wallet record; only the balance is exposed, and it is kept as a string rather than a
 * number.
 */
package movies.fimplus.vn.andtv.model.payment;

public class Wallet {
    private String userId;
    private String balance;
    private String createdAt;
    private String updatedAt;
    private int status;

    public String getBalance() {
        return balance;
    }
}
