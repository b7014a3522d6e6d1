/*
 * Declares the user-behavior calls, a favorite flag and a watch-progress report, each posted with
 * its values as query parameters and answered with the body as a String.
 */
package movies.fimplus.vn.andtv.service;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserBihavior {
    @POST("favorite")
    Call<String> addFavorites(
            @Query("movieId") String movieId,
            @Query("like") int like
    );

    @POST("progress")
    Call<String> addProgressMovie(
            @Query("movieId") String movieId,
            @Query("progress") int progress,
            @Query("total") int total
    );
}
