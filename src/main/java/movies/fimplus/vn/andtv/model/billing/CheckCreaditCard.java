/*
 * Read-only result holding a price as a double, a message and two package ids. Only the price, the
 * message and the new package id have getters.
 */
package movies.fimplus.vn.andtv.model.billing;

public class CheckCreaditCard {

    private double realPrice;
    private String message;
    private boolean eventQualify;
    private String oldPackageId;
    private String newPackageId;
    private String urlPolicy;

    public double getRealPrice() {
        return realPrice;
    }

    public String getMessage() {
        return message;
    }

    public String getNewPackageId() {
        return newPackageId;
    }
}
