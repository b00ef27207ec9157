/*
 * Volley listener that fills a movie detail screen from a JSON reply. It copies each field of the
 * "info" object into the activity, using "n/a" for any absent key. It then loads the poster with
 * Picasso, writes the fields to the screen's text views and sets the rating bar from the rating. A
 * parse error aborts the rest of the update and is only logged.
 */
package app.cyvato.ui;

import android.util.Log;

import com.squareup.picasso.RequestCreator;

import com.telbetor.cyvato.MoviesOneActivity;
import com.shtv.familys23.R;

import org.json.JSONObject;

public class MovieInfoResponseHandler implements com.android.volley.Response.Listener {

    public final MoviesOneActivity activity;

    public final String title;

    public MovieInfoResponseHandler(MoviesOneActivity activity, String title) {
        super();
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onResponse(Object responseObject) {
        try {
            // The listener is untyped, so the response is cast to String; any other type throws
            // and is caught below.
            JSONObject obj = new JSONObject((String) responseObject);
            // A reply without an "info" object throws here, so none of the activity fields change.
            JSONObject movies = obj.getJSONObject("info");

            // A key present with a JSON null value reads as the text "null" here, not "n/a".
            if (movies.has("movie_image"))
                activity.movieImage = movies.getString("movie_image");
            else
                activity.movieImage = "n/a";


            if (movies.has("genre"))
                activity.genre = movies.getString("genre");
            else
                activity.genre = "n/a";


            if (movies.has("plot"))
                activity.plot = movies.getString("plot");
            else
                activity.plot = "n/a";


            if (movies.has("cast"))
                activity.cast = movies.getString("cast");
            else
                activity.cast = "n/a";

            if (movies.has("rating"))
                activity.rating = movies.getString("rating");
            else
                activity.rating = "n/a";

            if (movies.has("director"))
                activity.director = movies.getString("director");
            else
                activity.director = "n/a";


            if (movies.has("releasedate"))
                activity.releaseDate = movies.getString("releasedate");
            else
                activity.releaseDate = "n/a";

            if (movies.has("duration"))
                activity.duration = movies.getString("duration");
            else
                activity.duration = "n/a";

            if (movies.has("age"))
                activity.age = movies.getString("age");
            else
                activity.age = "n/a";

            try {
                RequestCreator requestCreator;
                // Uses the bundled placeholder when the image is null, empty or "n/a"; a remote
                // image that fails to load also falls back to it through error().
                if (activity.movieImage != null && !activity.movieImage.isEmpty() && !activity.movieImage.equalsIgnoreCase("n/a")) {
                    requestCreator = com.squareup.picasso.Picasso.with(activity).load(activity.movieImage);
                    requestCreator.noFade();
                    requestCreator.error(R.drawable.placeholderblue1);
                } else {
                    requestCreator = com.squareup.picasso.Picasso.with(activity).load(R.drawable.placeholderblue1);
                    requestCreator.noFade();
                }
                // Loading sits in its own try, so a Picasso failure still lets the text fields
                // below be filled.
                requestCreator.into(activity.posterImageView, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            activity.titleTextView.setText(title);
            activity.ageTextView.setText("" + activity.age);
            activity.genreTextView.setText(activity.genre);
            activity.releaseDateTextView.setText(activity.releaseDate);
            activity.durationTextView.setText(activity.duration);
            activity.directorTextView.setText("" + activity.director);
            activity.castTextView.setText("" + activity.cast);
            activity.plotTextView.setText(activity.plot);


            try {
                Log.d("MoviesOneActivity", "onCreateView: " + activity.rating);
                // The rating is halved for the bar, e.g. "7.4" becomes 3.7. "null", empty and
                // "N/A" show zero. A non-numeric value throws inside this try and leaves the bar
                // unchanged.
                if (activity.rating != null && !activity.rating.equals("null") && !activity.rating.isEmpty()) {
                    if (!activity.rating.equalsIgnoreCase("N/A")) {
                        float l = Float.parseFloat(activity.rating) / 2;
                        Log.d("MoviesOneActivity", "onCreateView: " + l);

                        activity.ratingBar.setRating(l);

                    } else {
                        activity.ratingBar.setRating(0);
                    }
                } else {
                    activity.ratingBar.setRating(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
