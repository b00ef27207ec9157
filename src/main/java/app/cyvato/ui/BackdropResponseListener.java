/*
 * Takes a Volley string response holding a JSON object with a "backdrops" array and loads the
 * first entry's image into the detail screen's mainImg view with Picasso. The image URL is
 * AppConfig.imageBaseUrl followed by that entry's file_path.
 */
package app.cyvato.ui;

import android.widget.ImageView;

import com.telbetor.cyvato.MoviesVivaDramaDetailActivity;
import com.android.volley.Response;
import com.shtv.familys23.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackdropResponseListener implements Response.Listener {
    public final MoviesVivaDramaDetailActivity activity;

    public BackdropResponseListener(MoviesVivaDramaDetailActivity activity) { this.activity = activity; }

    @Override
    public void onResponse(Object _resp) { String response_=(String)_resp;
        // Empty bodies, a bare "[]" and HTML pages starting with <!DOCTYPE are skipped. Any parse
        // failure, such as a missing "backdrops" key, is caught and printed, and the image stays
        // unchanged.
        try { if(!response_.trim().equals("[]")&&!response_.isEmpty()&&(!response_.startsWith("<!DOCTYPE"))){
            JSONArray backdrops = new JSONObject(response_).getJSONArray("backdrops");
            if (backdrops != null && backdrops.length() > 0) { JSONObject backdrop = backdrops.getJSONObject(0);
                String backdropPath = AppConfig.imageBaseUrl + backdrop.getString("file_path"); ImageView view = (ImageView)activity.findViewById(R.id.mainImg);
                Picasso.with(activity).load(backdropPath).into(view, null); } } } catch (Exception e) { e.printStackTrace(); } }
}
