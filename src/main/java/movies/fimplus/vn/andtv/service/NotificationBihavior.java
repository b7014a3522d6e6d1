/*
 * Declares the notification endpoints: fetching a popup, two popup calls whose button action is
 * fixed in the path's query string, and a login that passes the ticket as a query parameter.
 */
package movies.fimplus.vn.andtv.service;

import io.reactivex.Observable;

import movies.fimplus.vn.andtv.model.NotifiLoginInfo;
import movies.fimplus.vn.andtv.popup.PopupModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NotificationBihavior {

    @GET("notify/v1/popup")
    Call<PopupModel> getPopup();

    @GET("notify/v1/popup?btnAction=movieDetail")
    Observable<String> notifyMovieDetailPopup();

    @POST("notify/v1/auth/login")
    Observable<NotifiLoginInfo> loginRx(@Query("ticket") String cas);

    @GET("notify/v1/popup?btnAction=DISCOUNT")
    Observable<String> acceptDiscountPopup();

}
