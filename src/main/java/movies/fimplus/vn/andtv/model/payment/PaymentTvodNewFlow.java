/*
 * Loads the payment choices for one movie ID as a chain of three asynchronous Retrofit calls:
 * methods and sources, then a campaign check, then the movie's discount prices. Each step starts
 * the next one from its response callback, so the fields fill in that order. The CallBack receives
 * OnSuccess after a successful discount step, or OnCancel with a message when a request fails or
 * the methods or discount step returns an error status. Afterwards a caller picks a method with
 * setmMethodsEntity and asks getSource for the saved source of the same type.
 */
package movies.fimplus.vn.andtv.model.payment;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.model.billing.CheckCampaign;
import movies.fimplus.vn.andtv.service.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentTvodNewFlow {
    private Activity mActivity;
    /**
     * Replaced, not appended to, when methods arrive. mListMethodDiscount and
     * mMethodDiscountCampaign later hold these same bean objects, so a price set on one shows
     * through all of them.
     */
    private List<MethodsAndSourcesResponse.MethodsBean> mListMethodDefault = new ArrayList<>();
    private List<MethodsAndSourcesResponse.SourcesBean> mListSourceResponses;
    private List<MethodsAndSourcesResponse.MethodsBean> mListMethodDiscount = new ArrayList<>();
    /**
     * Starts as an empty bean with a null type. It is replaced only when the discount body matches
     * a default method of the fixed type key.
     */
    private MethodsAndSourcesResponse.MethodsBean mMethodDiscountCampaign = new MethodsAndSourcesResponse.MethodsBean();
    private CheckCampaign checkCampaign = new CheckCampaign();
    private String mNotAllow, mMovieID;
    private int mPrice;
    private CallBack mCallBack;
    private Call<MethodsAndSourcesResponse> mCallListMethod;
    Call<String> mCallMethodDiscount;
    Call<CheckCampaign> checkCampaignCall;


    private MethodsAndSourcesResponse.MethodsBean mMethodsEntity;

    public List<MethodsAndSourcesResponse.MethodsBean> getmListMethodDefault() {
        return mListMethodDefault;
    }

    public List<MethodsAndSourcesResponse.MethodsBean> getmListMethodDiscount() {
        return mListMethodDiscount;
    }

    /**
     * Only starts the first request and returns at once. Results arrive later through CallBack.
     */
    public void excute() {
        getListMethod();
    }

    /**
     * notAllow must not be null, because equals is called on it. The exact text "[]" is turned
     * into null before it is used as the filter for getMethodAndSources.
     */
    public PaymentTvodNewFlow(Activity activity, String notAllow, String movieId, int price, CallBack callBack) {
        if (notAllow.equals("[]")) {
            notAllow = null;
        }
        mActivity = activity;
        mNotAllow = notAllow;
        mMovieID = movieId;
        mPrice = price;
        mCallBack = callBack;
    }

    public MethodsAndSourcesResponse.MethodsBean getmMethodDiscountCampaign() {
        return mMethodDiscountCampaign;
    }

    public CheckCampaign getCheckCampaign() {
        return checkCampaign;
    }

    private void getListMethod() {
        mCallListMethod = ServiceUtils.createPaymentService(mActivity).getMethodAndSources(mNotAllow);
        mCallListMethod.enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getMethods() != null) {
                        // If the body or its methods list is null, the chain goes on with an empty
                        // methods list.
                        mListMethodDefault = response.body().getMethods();
                        mListSourceResponses = response.body().getSources();
                        // Sorts by order as a number, descending.
                        Collections.sort(mListMethodDefault, (lhs, rhs) -> Integer.compare(rhs.getOrder(), lhs.getOrder()));
                    } else {
                        mListMethodDefault = new ArrayList<>();
                    }
                    // Step two starts on any successful status, even when the methods list is
                    // empty.
                    getCheckOnCampaign();
                } else {
                    // An error status ends the chain here, and no later step runs.
                    String error = MessageUtils.getString(response.errorBody(), mActivity);
                    if (mCallBack != null) {
                        mCallBack.OnCancel(error);
                    }
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                String error = MessageUtils.getUnknowMessage(t, mActivity);
                if (mCallBack != null) {
                    mCallBack.OnCancel(error);
                }
                UIApplication.getAppTracker().trackException(t, call);

            }
        });
    }

    private void getCheckOnCampaign() {
        checkCampaignCall = ServiceUtils.createBillingService(mActivity).checkOnCampaign();
        checkCampaignCall.enqueue(new Callback<CheckCampaign>() {
            @Override
            public void onResponse(Call<CheckCampaign> call, Response<CheckCampaign> response) {
                // A successful status stores the body, which may be null, and an error status
                // stores null. Both cases still go on to the discount step, so getCheckCampaign
                // can return null.
                if (response.isSuccessful()) {
                    checkCampaign = response.body();
                } else {
                    checkCampaign = null;
                }
                getListMethodDisconut();
            }

            @Override
            public void onFailure(Call<CheckCampaign> call, Throwable t) {
                String error = MessageUtils.getUnknowMessage(t, mActivity);
                if (mCallBack != null) {
                    mCallBack.OnCancel(error);
                }
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    private void getListMethodDisconut() {
        // The second argument is an empty string, and the body arrives as a raw String that
        // mergerMethodDiscountCampaign parses itself.
        mCallMethodDiscount = ServiceUtils.createBillingService(mActivity).getListPriceDiscount(mMovieID, "");
        mCallMethodDiscount.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // The campaign merge runs first, so the list that mergeMethod copies already
                    // carries any replaced price and id.
                    mergerMethodDiscountCampaign(response.body());
                    try {
                        mergeMethod(null);
                        if (mCallBack != null) {
                            mCallBack.OnSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // OnCancel fires first and mergeMethod still runs, so getmListMethodDiscount
                    // afterwards returns the default methods.
                    String error = MessageUtils.getString(response.errorBody(), mActivity);
                    if (mCallBack != null) {
                        mCallBack.OnCancel(error);
                    }
                    try {
                        mergeMethod(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                String error = MessageUtils.getUnknowMessage(t, mActivity);
                if (mCallBack != null) {
                    mCallBack.OnCancel(error);
                }
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Parses the body as a JSON object. When the fixed type key and "id" are both present and not
     * null, every default method of that type gets the key's value parsed as a double, plus that
     * id, and the last such method becomes mMethodDiscountCampaign. For example, values "45000"
     * and "p1" give that method a price of 45000.0 and the id p1. A body that is not valid JSON
     * only logs the JSONException.
     */
    private void mergerMethodDiscountCampaign(String strBody){
        try {
            Log.d("MethodDiscountCampaign", "onResponse: " + strBody);
            JSONObject jsonObject = new JSONObject(strBody);

            if (!jsonObject.isNull("ASIAPAY") && !jsonObject.isNull("id")) {
                String price = jsonObject.getString("ASIAPAY");
                String id = jsonObject.getString("id");
                MethodsAndSourcesResponse.MethodsBean methodsBeanTemp = new  MethodsAndSourcesResponse.MethodsBean();
                if (mListMethodDefault != null && mListMethodDefault.size()>0){
                    for(MethodsAndSourcesResponse.MethodsBean methodsBean : mListMethodDefault){
                        if(methodsBean.getType().equals("ASIAPAY")){
                            methodsBean.setPrice(Double.valueOf(price));
                            methodsBean.setId(id);
                            methodsBeanTemp = methodsBean;
                        }
                    }
                }

                if (methodsBeanTemp!= null && "ASIAPAY".equals(methodsBeanTemp.getType())) {
                    mMethodDiscountCampaign = methodsBeanTemp;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mListMethodDiscount on every call. With an object, each default method takes the
     * price under its type name, or mPrice if that key is missing; for example, {X: 30000} with
     * mPrice 50000 gives 30000.0 to type X and 50000.0 to every other type. With null, the default
     * methods are copied unchanged.
     */
    private void mergeMethod(JSONObject jsonObject) throws JSONException {
        mListMethodDiscount = new ArrayList<>();
        if (jsonObject != null) {
            for (int i = 0; i < mListMethodDefault.size(); i++) {
                MethodsAndSourcesResponse.MethodsBean methodsEntity = mListMethodDefault.get(i);
                if (jsonObject.has(methodsEntity.getType())) {
                    methodsEntity.setPrice(jsonObject.getDouble(methodsEntity.getType()));
                } else {
                    methodsEntity.setPrice(mPrice);
                }
                mListMethodDiscount.add(methodsEntity);
            }
        } else {
            mListMethodDiscount.addAll(mListMethodDefault);
        }
    }

    public MethodsAndSourcesResponse.MethodsBean getmMethodsEntity() {
        return mMethodsEntity;
    }

    public void setmMethodsEntity(MethodsAndSourcesResponse.MethodsBean mMethodsEntity) {
        this.mMethodsEntity = mMethodsEntity;
    }

    /**
     * Requires a prior setmMethodsEntity and a non-null source list. Returns the first source
     * whose type equals the chosen method's type, or null when none matches.
     */
    public MethodsAndSourcesResponse.SourcesBean getSource() {
        String method = mMethodsEntity.getType();
        for (int i = 0; i < mListSourceResponses.size(); i++) {
            if (method.equals(mListSourceResponses.get(i).getType())) {
                return mListSourceResponses.get(i);
            }
        }
        return null;
    }


    public interface CallBack {
        void OnSuccess();

        void OnCancel(String message);
    }
}
