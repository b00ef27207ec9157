/*
 * Serves both as the TV movie screen and as a set of static helpers that MoviesMobileActivity also
 * uses: shownMovies filters VodStream.items by CategoryStore.vodCategories, names maps movies to
 * labels, play starts ExoMoviesMobilePlayerActivity, and openDetailOnLongPress starts
 * MoviesVivaDramaDetailActivity. Taps follow a select-then-play rule keyed on chosenMovie, with
 * the info fetched through TvSeriesOneActivity.requestInfo and handed to MovieInfoResponseHandler
 * together with the movie's name.
 */
package com.telbetor.cyvato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.AppConfig;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.VodCategory;
import app.cyvato.ui.MovieInfoResponseHandler;
import app.cyvato.ui.VodStream;

import com.shtv.familys23.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Movies on TV and tablet: the loaded movies of the shown categories in one list. Choosing one asks
 * the player API for its info, which MovieInfoResponseHandler puts into the views beside the list;
 * choosing it again plays it. A long press opens its detail page.
 */
public class MoviesOneActivity extends AppCompatActivity {
    public String movieImage, genre, plot, cast, rating, director, releaseDate, duration, age;
    public ImageView posterImageView;
    public TextView titleTextView, ageTextView, genreTextView, releaseDateTextView, durationTextView,
            directorTextView, castTextView, plotTextView;
    public RatingBar ratingBar;
    /**
     * The movie whose info was last requested; null until the first tap, and compared by identity
     * with the tapped entry.
     */
    public VodStream chosenMovie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_one);
        posterImageView = findViewById(R.id.movie_poster);
        titleTextView = findViewById(R.id.movie_title);
        ageTextView = findViewById(R.id.movie_age);
        genreTextView = findViewById(R.id.movie_genre);
        releaseDateTextView = findViewById(R.id.movie_release_date);
        durationTextView = findViewById(R.id.movie_duration);
        directorTextView = findViewById(R.id.movie_director);
        castTextView = findViewById(R.id.movie_cast);
        plotTextView = findViewById(R.id.movie_plot);
        ratingBar = findViewById(R.id.movie_rating);

        Vector<VodStream> movies = shownMovies();
        ListView list = findViewById(R.id.movie_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names(movies)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Identity check: a second tap on the same row plays it, while a tap on another row
            // only fetches that one's info. E.g. tap A (info), tap B (info), tap B again (plays
            // B).
            if (movies.get(position) == chosenMovie) {
                play(this, chosenMovie);
                return;
            }
            chosenMovie = movies.get(position);
            // The info request is keyed by vod_id, set to the movie's streamId; failures are only
            // logged.
            TvSeriesOneActivity.requestInfo(this, "get_vod_info", "vod_id", chosenMovie.streamId,
                    new MovieInfoResponseHandler(this, chosenMovie.name), error -> Log.d("MoviesOneActivity", "Volley error : " + error));
        });
        openDetailOnLongPress(this, list, movies);
    }

    /** Plays the movie in ExoMoviesMobilePlayerActivity from AppConfig.portalName/movie/user/password/id.extension. */
    public static void play(Activity activity, VodStream movie) {
        // Example: portalName host, user u, password p, streamId 42 and extension mkv give
        // host/movie/u/p/42.mkv. Both the TV and the phone screen play through here.
        activity.startActivity(new Intent(activity, ExoMoviesMobilePlayerActivity.class).putExtra("url", AppConfig.portalName
                + "/movie/" + AppConfig.playlistUser + "/" + AppConfig.playlistPassword + "/" + movie.streamId + "." + movie.extension));
    }

    /** A long press on a movie of the list opens its detail page with its place in VodStream.items. */
    public static void openDetailOnLongPress(Activity activity, ListView list, List<VodStream> movies) {
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            activity.startActivity(new Intent(activity, MoviesVivaDramaDetailActivity.class)
                    .putExtra("position", VodStream.items.indexOf(movies.get(position))));
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
    }

    /** The loaded movies whose category is shown (hidden categories are not in vodCategories). */
    public static Vector<VodStream> shownMovies() {
        Vector<VodStream> shown = new Vector<>();
        // Movies in the outer loop keep their loaded order; a movie is added once per category
        // entry with its id, and movies of categories not in vodCategories are dropped.
        for (VodStream movie : VodStream.items)
            for (VodCategory category : CategoryStore.vodCategories)
                if (category.id.equals(movie.categoryId)) shown.add(movie);
        return shown;
    }

    public static List<String> names(List<VodStream> movies) {
        List<String> names = new ArrayList<>();
        for (VodStream movie : movies) names.add(movie.name);
        return names;
    }
}
