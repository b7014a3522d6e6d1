/*
 * On submit of a message dialog, closes the details activity's dialog when one is set, then
 * reloads the movie details whether or not a dialog was open.
 */
package movies.fimplus.vn.andtv.activity;

import movies.fimplus.vn.andtv.callback.MessageCallBack;

class DetailsMessageCallBack implements MessageCallBack {
    final DetailsActivity activity;
    DetailsMessageCallBack(DetailsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void OnSubmit() {
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        activity.getDetailsMovie(false);
    }
}
