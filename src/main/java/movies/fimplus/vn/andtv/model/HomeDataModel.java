/*
 * Mutable container grouping three pieces of home-screen data: the home response, recent movies
 * and rental movies, so they can be passed around as one object. Each field stays null until its
 * setter is called, and each getter returns whatever was last set.
 */
package movies.fimplus.vn.andtv.model;

import movies.fimplus.vn.andtv.model.home.HomeResponse;
import movies.fimplus.vn.andtv.model.home.RentalMovie;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;

public class HomeDataModel {
    private HomeResponse mHomeResponse;
    private RecentMovieNew mRecentMovieNew;
    private RentalMovie mRentalMovie;

    public HomeResponse getmHomeResponse() {
        return mHomeResponse;
    }

    public void setmHomeResponse(HomeResponse mHomeResponse) {
        this.mHomeResponse = mHomeResponse;
    }

    public RecentMovieNew getmRecentMovieNew() {
        return mRecentMovieNew;
    }

    public void setmRecentMovieNew(RecentMovieNew mRecentMovieNew) {
        this.mRecentMovieNew = mRecentMovieNew;
    }

    public RentalMovie getmRentalMovie() {
        return mRentalMovie;
    }

    public void setmRentalMovie(RentalMovie mRentalMovie) {
        this.mRentalMovie = mRentalMovie;
    }
}
