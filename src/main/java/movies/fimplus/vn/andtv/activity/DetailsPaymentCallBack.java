/*
 * Finishes a login begun from a payment choice. On success it closes the login dialog if open,
 * then checks the current movie against the payment method it was built with. Cancel does nothing.
 */
package movies.fimplus.vn.andtv.activity;

import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;

class DetailsPaymentCallBack implements MainCallBack {
    final DetailsActivity activity;
    final MethodsAndSourcesResponse.MethodsBean methodsBean;
    DetailsPaymentCallBack(DetailsActivity activity, MethodsAndSourcesResponse.MethodsBean methodsBean) {
        this.activity = activity;
        this.methodsBean = methodsBean;
    }
    @Override
    public void OnSuccess() {
        if (activity.loginRegisterFragment != null) {
            activity.loginRegisterFragment.dismiss();
        }
        try {
            activity.checkItem(activity.movieRespose.getId(), methodsBean);
        } catch (Exception e) {
            activity.getDetailsMovie(false);
        }
    }
    @Override
    public void OnCancel() {
    }
}
