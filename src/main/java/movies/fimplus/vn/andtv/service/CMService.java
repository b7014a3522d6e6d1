/*
 * Declares the Retrofit endpoints for the content API: home and menu pages, the user's purchased,
 * recent and favorite titles, playback links, search, movie, season and episode details, ratings
 * and login. Each method returns either a Call, which runs through execute or enqueue, or an
 * RxJava Observable. Several endpoints appear twice, once in each form. Every path starts with a
 * slash, so Retrofit resolves it against the host of whatever base URL the service is built with
 * and drops that base URL's own path.
 */
package movies.fimplus.vn.andtv.service;

import io.reactivex.Observable;

import java.util.List;

import movies.fimplus.vn.andtv.model.FavoritesResponse;
import movies.fimplus.vn.andtv.model.GetFirstSeasonResponse;
import movies.fimplus.vn.andtv.model.PlaylistResponse;
import movies.fimplus.vn.andtv.model.PromotionSlot;
import movies.fimplus.vn.andtv.model.STVODResponse;
import movies.fimplus.vn.andtv.model.home.HomeResponse;
import movies.fimplus.vn.andtv.model.home.RentalMovie;
import movies.fimplus.vn.andtv.model.menu.MenuLeftResponse;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.model.movie.ResponseByRibbonId;
import movies.fimplus.vn.andtv.model.movie.season.EpisodeResponse;
import movies.fimplus.vn.andtv.model.movie.season.SeasonResponse;
import movies.fimplus.vn.andtv.model.search.SearchResponse;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.rating.MovieRating;
import movies.fimplus.vn.andtv.rating.RatingModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CMService {

    /**
     * The If-None-Match value makes the request conditional. When the server still holds that tag
     * it can answer 304, which Retrofit treats as unsuccessful, so body() is null. A null tag
     * leaves the header out.
     */
    @GET("/cm/hd1/v1/home")
    Call<HomeResponse> getHome(@Header("If-None-Match") String tag);

    /**
     * This is the same endpoint as getHome. The Observable form needs a Retrofit built with the
     * RxJava 2 call adapter.
     */
    @GET("/cm/hd1/v1/home")
    Observable<HomeResponse> getHomeRx(@Header("If-None-Match") String tag);

    @GET("/cm/hd1/v1/menu")
    Call<MenuLeftResponse> getMenuLeft(@Header("If-None-Match") String tag);

    @GET("/cm/hd1/v1/user/purchased")
    Call<RentalMovie> getRental();

    @GET("/cm/hd1/v1/user/purchased")
    Observable<RentalMovie> getRentalRx();

    @GET("/cm/hd1/v1/user/recents")
    Call<RecentMovieNew> getRecent();

    @GET("/cm/hd1/v1/user/recents")
    Observable<RecentMovieNew> getRecentRx();

    @GET("/cm/hd1/v1/user/favorites")
    Call<FavoritesResponse> getFavorites(@Query("page") int page, @Query("limit") int limit);

    @GET("/cm/hd1/v1/playlist/{id}")
    Call<PlaylistResponse> getPlayListById(@Path("id") String id, @Query("sessionPlayId") String sessionPlayId);

    /**
     * Shares its path with getLinkPlayEpisodeFree, but this form expects a JSON array and sends no
     * episodeId.
     */
    @GET("/cm/hd1/v1/linkplay/{id}")
    Call<List<PlaylistResponse.PlayListEntity>> getLinkPlay(@Path("id") String id);

    @GET("/cm/hd1/v1/linkplay/{id}")
    Call<PlaylistResponse> getLinkPlayEpisodeFree(@Path("id") String id, @Query("episodeId") String episodeId);

    @GET("/cm/hd1/v1/promotion/tizen")
    Call<PromotionSlot> getPromotion();

    /**
     * Call<String> responses are read as raw text by the scalars converter instead of being parsed
     * as JSON.
     */
    @POST("/cm/hd1/v1/auth/validate")
    Call<String> validateContent();

    @POST("/cm/hd1/v1/auth/login")
    Observable<UserInfo> loginContentRx(@Query("ticket") String cas);

    @GET("/cas/hd1cas/v1.1/user")
    Call<UserInfo.UserProfileEntity> getProfile();

    /**
     * Path values are URL-encoded, so a keyword such as a b goes out as search/a%20b.
     */
    @GET("/cm/hd1/v1/search/{keyword}")
    Call<SearchResponse> searchByKeywordLimit(@Path("keyword") String keyword, @Query("page") int page, @Query("limit") int limit);

    @GET("/cm/hd1/v1/menu/{categoryId}")
    Call<ResponseByRibbonId> getHomeByMenuByRibbon(@Path("categoryId") String categoryId, @Query("page") int page, @Query("limit") int limit);

    @GET("/cm/hd1/v1/movie/{id}")
    Call<MovieRespose> getMovieById(@Path("id") String id);

    @GET("/cm/hd1/v1/season/{entityId}")
    Call<SeasonResponse> getSeasonById(@Path("entityId") String entityId);

    /**
     * page and limit are strings here, unlike the int paging of getFavorites and
     * searchByKeywordLimit, and a null one is left out of the query.
     */
    @GET("/cm/hd1/v1/episode/{seasonId}")
    Call<EpisodeResponse> getEpisodeById(@Path("seasonId") String seasonId, @Query("page") String page, @Query("limit") String limit);

    @GET("/cm/hd1/v1/episode/first/{movieid}")
    Call<GetFirstSeasonResponse> getFirstEpisode(@Path("movieid") String epi);

    @GET("/cm/hd1/v1/entity/rating/message")
    Call<MovieRating> getRatingMessage(@Query("movieId") String movieId);

    @GET("/cm/hd1/v1/entity/rating/close")
    Call<Object> closeRating();

    @GET("/cm/hd1/v1/entity/rating/list")
    Call<List<RatingModel>> getListRating();

    /**
     * All four values travel as query parameters of a POST with no body. listKeyword is sent as
     * one value, and a null string argument is omitted.
     */
    @POST("/cm/hd1/v1/entity/rating/rate")
    Call<String> rateMovie(@Query("movieId") String movieId, @Query("ratingId") String ratingId,
                           @Query("point") int point, @Query("keyword") String listKeyword);

    @GET("/cm/hd1/v1/custom/page/phim-goi")
    Call<List<STVODResponse>> getListSVOD(@Query("menuIdList") String listMenuId);

    @GET("/cm/hd1/v1/page/{id}")
    Call<HomeResponse> getHomeByMenuID(@Path("id") String menuID);
}
