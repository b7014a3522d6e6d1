/*
 * Joins the non-empty pieces of a movie's summary with a wide bar separator, for three movie
 * models that each supply a year, genres, an audio type and season labels. Each overload collects
 * its parts in a fixed order into a list. addPart drops null or empty pieces, so a missing field
 * leaves no doubled separator. The language code picks Vietnamese labels only when it is exactly
 * "vi".
 */
package movies.fimplus.vn.andtv.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.movie.GenresEntity;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;

/**
 * Builds the one-line movie summary shown under titles: year, running time, genres, audio
 * (dubbed or narrated) and the season label, in the given language ("vi" or another).
 */
public class StringUtilsMain {
    /**
     * The bar has two spaces on each side. TextUtils.join puts it only between parts, so a single
     * part yields no separator and an empty list yields "".
     */
    private static final String SEPARATOR = "  |  ";

    public static String getStringDesMovie(MovieRespose movie, String language) {
        List<String> parts = new ArrayList<>();
        // Here the release year arrives as a string and is skipped when null or empty, while the
        // other overloads test for a number above zero.
        addPart(parts, movie.getReleaseYear());
        // A running time of zero or less is left out. For example, 95 gives "95 min" in English
        // and "95 phút" in Vietnamese.
        if (movie.getRunTime() > 0) {
            addPart(parts, movie.getRunTime() + (isVi(language) ? " phút" : " min"));
        }
        addPart(parts, genreNames(movie.getGenres()));
        addPart(parts, audioLabel(movie.getAudioType(), language));
        addPart(parts, isVi(language) ? movie.getSeasonLabelVn() : movie.getSeasonLabelEn());
        // Example in English with year "2019", run time 95, genres Action and Drama, audio type 1
        // and no season label: "2019  |  95 min  |  Action, Drama  |  Dubbed".
        return TextUtils.join(SEPARATOR, parts);
    }

    public static String getStringDesMovie(ItemsEntity item, String language) {
        List<String> parts = new ArrayList<>();
        if (item.getReleaseYear() > 0) {
            addPart(parts, String.valueOf(item.getReleaseYear()));
        }
        addPart(parts, genreNames(item.getGenres()));
        addPart(parts, audioLabel(item.getAudioType(), language));
        addPart(parts, isVi(language) ? item.getSeasonLabelVn() : item.getSeasonLabelEn());
        return TextUtils.join(SEPARATOR, parts);
    }

    public static String getStringDesMovie(RecentMovieNew.ItemsBean item, String language) {
        List<String> parts = new ArrayList<>();
        if (item.getReleaseYear() > 0) {
            // The cast drops any fraction before formatting, so the year prints with no decimal
            // point.
            addPart(parts, String.valueOf((int) item.getReleaseYear()));
        }
        // The genre join is written out here because these genre beans are a different type from
        // the ones genreNames accepts. A null list adds no part, and a list of only blank names
        // joins to "", which addPart then drops.
        if (item.getGenres() != null) {
            List<String> names = new ArrayList<>();
            for (RecentMovieNew.ItemsBean.GenresBean genre : item.getGenres()) {
                if (genre != null) addPart(names, genre.getName());
            }
            addPart(parts, TextUtils.join(", ", names));
        }
        addPart(parts, audioLabel(item.getAudioType(), language));
        addPart(parts, isVi(language) ? item.getSeasonLabelVn() : item.getSeasonLabelEn());
        return TextUtils.join(SEPARATOR, parts);
    }

    private static boolean isVi(String language) {
        // Comparing from the literal side means a null language counts as not Vietnamese instead
        // of throwing.
        return "vi".equals(language);
    }

    private static String genreNames(List<GenresEntity> genres) {
        // Returning null makes the caller's addPart skip the genre part. Null entries and blank
        // names are skipped, so no stray commas appear.
        if (genres == null) return null;
        List<String> names = new ArrayList<>();
        for (GenresEntity genre : genres) {
            if (genre != null) addPart(names, genre.getName());
        }
        return TextUtils.join(", ", names);
    }

    /**
     * Audio type 1 is a dubbed track, 2 a narrated one; other values add nothing.
     */
    private static String audioLabel(int audioType, String language) {
        if (audioType == 1) return isVi(language) ? "Lồng tiếng" : "Dubbed";
        if (audioType == 2) return isVi(language) ? "Thuyết minh" : "Narrated";
        // Null makes addPart add nothing for any other audio type, including 0.
        return null;
    }

    private static void addPart(List<String> parts, String part) {
        // TextUtils.isEmpty treats null and "" alike. This is the only filter that keeps empty
        // fields out of the joined text.
        if (!TextUtils.isEmpty(part)) parts.add(part);
    }
}
