/*
 * Result naming a movie and its resolution, of which only the movie id is readable.
 */
package movies.fimplus.vn.andtv.model;

public class DetailCodeFilmSuccess {
    private String movieId;
    private String movieName;
    private String resolutionMode;
    private String resolutionName;

    public String getMovieId() {
        return movieId;
    }
}
