/*
 * Read-only package details. Only the message and the package id have getters, and the other four
 * fields have none.
 */
package movies.fimplus.vn.andtv.model.billing;

public class DetailsMyPackage {

    private String message;
    private String packageVisibility;
    private int packageLength;
    private String packageName;
    private String confirmMessage;
    private String packageId;

    public String getMessage() {
        return message;
    }

    public String getPackageId() {
        return packageId;
    }
}
