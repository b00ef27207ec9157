/*
 * Runs the weather request off the main thread and reports back on it: doInBackground fetches the
 * answer and reduces it to a small JSON string, and onPostExecute hands that string, or null, to
 * the listener.
 */
package app.cyvato.ui;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the weather service's answer for a place (temperatures in kelvin) and hands the listener
 * what the home screen shows: location, min_temp, max_temp, weather (the felt temperature) and
 * imageCode (the service's icon code, e.g. "04d"); null when the answer can't be had.
 */
public class WeatherTask extends AsyncTask<String, Void, String> {
    /**
     * Has to be set before the task finishes; if it is null, the result is dropped.
     */
    public WeatherCallback listener;

    public interface WeatherCallback {
        void onWeatherParsed(String weatherJson);

        void onWeatherDone();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Both the stream and the scanner are closed when the block ends, even on error.
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The "\\A" delimiter makes the whole body one token; an empty body makes next
                // throw, which ends in null.
                JSONObject answer = new JSONObject(scanner.useDelimiter("\\A").next());
                JSONObject main = answer.getJSONObject("main");
                JSONObject weather = new JSONObject();
                weather.put("location", answer.getString("name") + ", " + answer.getJSONObject("sys").getString("country"));
                weather.put("min_temp", celsius(main.getDouble("temp_min")));
                weather.put("max_temp", celsius(main.getDouble("temp_max")));
                weather.put("weather", celsius(main.getDouble("feels_like")));
                // Only the first entry of the "weather" array supplies the icon.
                weather.put("imageCode", answer.getJSONArray("weather").getJSONObject(0).getString("icon"));
                return weather.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static String celsius(double kelvin) {
        // Rounded to whole degrees: 300 K gives 26.85, rounded to 27, so "27°C"; 270 K gives
        // -3.15, which rounds to -3.
        return Math.round(kelvin - 273.15) + "\u00b0C";
    }

    @Override
    protected void onPostExecute(String weatherJson) {
        if (listener != null) {
            // Both calls always come in this order, even when weatherJson is null.
            listener.onWeatherParsed(weatherJson);
            listener.onWeatherDone();
        }
    }
}
