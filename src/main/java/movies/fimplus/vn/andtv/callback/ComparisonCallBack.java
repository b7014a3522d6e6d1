/*
 * Callbacks for choosing a normal or premium package, or cancelling.
 */
package movies.fimplus.vn.andtv.callback;

public interface ComparisonCallBack {
    void onNormalPackage();

    void onPremiumPackage();

    void onCancel();
}
