/*
 * Takes a Volley string response holding a JSON object with a "results" array. It plays the first
 * entry's "key" as a trailer in the detail screen's YouTube player view, which it registers as an
 * observer of the activity lifecycle.
 */
package app.cyvato.ui;

import com.telbetor.cyvato.MoviesVivaDramaDetailActivity;
import com.android.volley.Response;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.shtv.familys23.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrailerResponseListener implements Response.Listener {
    public final MoviesVivaDramaDetailActivity activity;

    public TrailerResponseListener(MoviesVivaDramaDetailActivity activity) { this.activity = activity; }

    @Override
    public void onResponse(Object _resp) { String response_ = (String)_resp;
        try { if(!response_.trim().equals("[]")&&!response_.isEmpty()&&(!response_.startsWith("<!DOCTYPE"))){
            JSONArray trailers = new JSONObject(response_).getJSONArray("results");
            if (trailers != null && trailers.length() > 0) {
                // trailerLoaded is set as soon as a first result exists, before the key is
                // checked, so it stays true even when no trailer ends up loading.
                JSONObject trailer = trailers.getJSONObject(0); activity.trailerLoaded = true;
                activity.trailerView = (YouTubePlayerView)activity.findViewById(R.id.youtube_player_view);
                activity.getLifecycle().addObserver(activity.trailerView); activity.trailerKey = trailer.getString("key");
                // An empty key, or "n/a" in any letter case, leaves the player view set up but
                // idle.
                if (activity.trailerKey!=null&&!activity.trailerKey.isEmpty()&&!activity.trailerKey.equalsIgnoreCase("n/a"))
                    activity.loadTrailer(activity.trailerKey); } } } catch(Exception e){e.printStackTrace();} }
}
