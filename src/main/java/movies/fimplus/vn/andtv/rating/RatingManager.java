/*
 * Checks the server for ratings the user still owes and shows the matching screen, talking to the
 * server through asynchronous Retrofit calls. checkShowRating runs only for a logged-in user and
 * opens RatingListActivity when the returned list is non-empty. checkDetailsRating fetches the
 * rating message for one movie and shows it in a RatingDetailsFragment. The static isDisiable flag
 * turns off both checks for every instance, and the callback set through setCallBack is passed to
 * that fragment.
 */
package movies.fimplus.vn.andtv.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingManager {
    private Activity mActivity;
    private SFUtils sfUtils;
    /**
     * Holds the most recently enqueued list request; each call to checkShowRating replaces it.
     */
    Call<List<RatingModel>> listCall;
    Call<MovieRating> movieRatingCall;

    /**
     * Static, so one value is shared by all instances; while it is true, neither check sends a
     * request.
     */
    public static boolean isDisiable;

    public RatingManager(Activity mActivity) {
        this.mActivity = mActivity;
        sfUtils = new SFUtils(mActivity);
    }
    /**
     * Read when the detail response arrives rather than when the request is sent, so a callback
     * set in between still reaches the fragment; it may be null.
     */
    private RatingManaCallBack callBack;

    public void setCallBack(RatingManaCallBack callBack) {
        this.callBack = callBack;
    }

    public void checkShowRating() {
        if (!isDisiable && sfUtils.isLogin()) {
            listCall = ServiceUtils.createCmService(mActivity).getListRating();
            listCall.enqueue(new Callback<List<RatingModel>>() {
                @Override
                public void onResponse(Call<List<RatingModel>> call, Response<List<RatingModel>> response) {
                    if (response.isSuccessful()) {
                        // A null or empty list means there is nothing to rate, so no screen opens.
                        if (response.body() != null && response.body().size() > 0) {
                            Intent intent = new Intent(mActivity, RatingListActivity.class);
                            // The list goes into the intent under the key "data"; the RatingModel
                            // items are carried by their Parcelable implementation.
                            intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) response.body());
                            mActivity.startActivity(intent);
                        }
                    } else {
                        // HTTP error responses are reported to the app tracker instead of being
                        // shown to the user.
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                }

                @Override
                public void onFailure(Call<List<RatingModel>> call, Throwable t) {
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }


    public void checkDetailsRating(final String movieID) {
        if (mActivity == null || isDisiable) return;
        // Returning early for a finishing activity avoids a request whose result could never be
        // shown.
        if(mActivity.isFinishing()) return;
        movieRatingCall = ServiceUtils.createCmService(mActivity).getRatingMessage(movieID);
        movieRatingCall.enqueue(new Callback<MovieRating>() {
            @Override
            public void onResponse(Call<MovieRating> call, Response<MovieRating> response) {
                if (response.isSuccessful()) {
                    // Checked again because the response comes back later, and the activity may
                    // have started finishing by then.
                    if(mActivity!=null && !mActivity.isFinishing()) {
                        MovieRating movieRating = response.body();
                        RatingDetailsFragment.newInstance(mActivity, movieRating, movieID, callBack)
                                .show(mActivity.getFragmentManager(), "");
                    }
                }
            }

            @Override
            public void onFailure(Call<MovieRating> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    public interface RatingManaCallBack {
        void OnSuccess(String message);
    }
}
