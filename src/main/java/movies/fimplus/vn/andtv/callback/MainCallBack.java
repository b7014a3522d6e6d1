/*
 * Callback with one method for success and one for cancel.
 */
package movies.fimplus.vn.andtv.callback;

public interface MainCallBack {
    void OnSuccess();

    void OnCancel();
}
