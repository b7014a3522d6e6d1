/*
 * Callback with one method for submit and one for cancel.
 */
package movies.fimplus.vn.andtv.callback;

public interface ConfirmCallBack {
    void OnSubmit();

    void OnCancel();
}
