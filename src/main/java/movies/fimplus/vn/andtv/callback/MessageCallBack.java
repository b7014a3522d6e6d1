/*
 * Callback with a single method invoked on submit.
 */
package movies.fimplus.vn.andtv.callback;

public interface MessageCallBack {
    void OnSubmit();
}
