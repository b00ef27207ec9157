/*
 * Second step of the weather chain: the public-IP body is appended to AppConfig.geoIpUrl and
 * passed to HomeActivity.fetchGeoByIp.
 */
package app.cyvato.ui;

import com.android.volley.Response;
import com.telbetor.cyvato.HomeActivity;

/** The device's public IP: its geolocation is looked up next (for the weather and time zone). */
public class PublicIpResponseListener implements Response.Listener<String> {
    public final HomeActivity activity;

    public PublicIpResponseListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // trim drops a trailing newline or spaces around the address before it goes into the URL.
        HomeActivity.fetchGeoByIp(activity, AppConfig.geoIpUrl + response.trim());
    }
}
