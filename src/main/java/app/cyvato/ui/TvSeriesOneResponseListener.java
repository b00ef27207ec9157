/*
 * Fills the series detail screen from a JSON response. The "info" object supplies eight string
 * fields, each stored on the activity and each falling back to "n/a" when its key is absent. The
 * cover is then loaded with Picasso, the text views are filled, and the rating bar is set from the
 * rating. Malformed JSON or a missing "info" object skips all of this and is only logged.
 */
package app.cyvato.ui;

import android.util.Log;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.telbetor.cyvato.TvSeriesOneActivity;
import com.shtv.familys23.R;

import org.json.JSONObject;

public class TvSeriesOneResponseListener implements Response.Listener {
    public final TvSeriesOneActivity activity;
    public TvSeriesOneResponseListener(TvSeriesOneActivity tvSeriesOneActivity) {this.activity=tvSeriesOneActivity;}

    @Override
    public void onResponse(Object response) {

        String data = (String) response;
        try {
            JSONObject object = new JSONObject(data);
            // getJSONObject throws if "info" is missing, so in that case no field or view is
            // updated.
            JSONObject objinf = object.getJSONObject("info");

            if (objinf.has("name"))
                activity.seriesName = objinf.getString("name");
            else
                activity.seriesName = "n/a";

            if (objinf.has("cover"))
                activity.coverUrl = objinf.getString("cover");
            else
                activity.coverUrl = "n/a";
            if (objinf.has("genre"))
                activity.genre = objinf.getString("genre");
            else
                activity.genre = "n/a";

            if (objinf.has("plot"))
                activity.plot = objinf.getString("plot");
            else
                activity.plot = "n/a";

            if (objinf.has("cast"))
                activity.cast = objinf.getString("cast");
            else
                activity.cast = "n/a";
            if (objinf.has("rating"))
                activity.rating = objinf.getString("rating");
            else
                activity.rating = "n/a";

            if (objinf.has("director"))
                activity.director = objinf.getString("director");
            else
                activity.director = "n/a";

            if (objinf.has("releaseDate"))
                activity.releaseDate = objinf.getString("releaseDate");
            else
                activity.releaseDate = "n/a";


            // Image loading has its own try, so a failure there does not stop the text fields
            // below from being filled.
            try {
                // The "n/a" fallback is not empty, so a missing cover still takes this branch and
                // is handed to Picasso as a URL; the error drawable shows if that load fails.
                if (activity.coverUrl != null && !activity.coverUrl.isEmpty()) {
                    RequestCreator creator = Picasso.with(activity).load(activity.coverUrl);
                    // noFade is set in both branches before loading.
                    creator.noFade();
                    creator.error(R.drawable.placeholderblue1);
                    creator.into(activity.coverImage, null);
                } else {
                    RequestCreator creator = Picasso.with(activity).load(R.drawable.placeholderblue1);
                    creator.noFade();
                    creator.into(activity.coverImage, null);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            activity.nameText.setText(activity.seriesName);

            // metaText and extraText are cleared on every response, so no text from an earlier
            // response remains in them.
            activity.metaText.setText("");
            activity.genreText.setText(activity.genre);
            activity.releaseDateText.setText(activity.releaseDate);
            activity.extraText.setText("");
            activity.directorText.setText("" + activity.director);
            activity.castText.setText("" + activity.cast);
            activity.plotText.setText(activity.plot);


            try {
                Log.d("TvSeriesOneActivity", "onCreateView: " + activity.rating);
                // The rating is halved for the bar, so "7.4" becomes 3.7. An empty value or "null"
                // gives 0, and so does "N/A" in any case, which includes the "n/a" fallback. A
                // non-numeric value throws and is caught, leaving the bar unchanged.
                if (activity.rating == null || activity.rating.equals("null")
                        || activity.rating.isEmpty()) {
                    activity.ratingBar.setRating(0);
                } else {
                    if (!activity.rating.equalsIgnoreCase("N/A")) {
                        float rate = Float.parseFloat(activity.rating) / 2;
                        Log.d("TvSeriesOneActivity", "onCreateView: " + rate);
                        activity.ratingBar.setRating(rate);
                    } else {
                        activity.ratingBar.setRating(0);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
