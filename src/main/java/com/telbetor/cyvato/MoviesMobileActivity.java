/*
 * Does little itself: MovieListLoader filters with MoviesOneActivity.shownMovies, sorts with
 * DateSortComparator, fills the list through names, and attaches play and openDetailOnLongPress.
 * Unlike the TV screen, a single tap plays at once, with no info step.
 */
package com.telbetor.cyvato;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.DateSortComparator;
import app.cyvato.ui.VodStream;

import com.shtv.familys23.R;

import java.util.Collections;
import java.util.Vector;

/**
 * Movies on a phone: the loaded movies of the shown categories in one list, newest first. Choosing
 * one plays it; a long press opens its detail page.
 */
public class MoviesMobileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_mobile);
        new MovieListLoader().load();
    }

    /** Sorts the shown movies newest first (the undated ones last, in their loaded order) and lists them. */
    public class MovieListLoader {
        public void load() {
            Vector<VodStream> movies = MoviesOneActivity.shownMovies();
            // Sorts the fresh vector returned by shownMovies, never VodStream.items itself; the
            // comparator is given the loader instance.
            Collections.sort(movies, new DateSortComparator(this));
            ListView list = findViewById(R.id.movie_list);
            list.setAdapter(new ArrayAdapter<>(MoviesMobileActivity.this,
                    android.R.layout.simple_list_item_1, MoviesOneActivity.names(movies)));
            // The lambda captures the sorted vector, so a tapped position indexes the same order
            // the adapter shows.
            list.setOnItemClickListener((parent, view, position, id) -> MoviesOneActivity.play(MoviesMobileActivity.this, movies.get(position)));
            MoviesOneActivity.openDetailOnLongPress(MoviesMobileActivity.this, list, movies);
        }
    }
}
