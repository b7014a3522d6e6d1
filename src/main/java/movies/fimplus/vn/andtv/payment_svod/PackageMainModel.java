/*
 * Groups a section's title, its description and the NewPackageAdapter for its payment methods;
 * PackageV2Adapter reads these to fill one row.
 */
package movies.fimplus.vn.andtv.payment_svod;

public class PackageMainModel {
    NewPackageAdapter mAdapter;
    String mTitle;
    String mDes;

    public NewPackageAdapter getmAdapter() {
        return mAdapter;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmDes() {
        return mDes;
    }
    public void setmDes(String mDes) {
        this.mDes = mDes;
    }
}
