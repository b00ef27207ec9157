/*
 * Wraps the portal's JSON API in static, blocking calls that the screens use to open a session,
 * list genres, channels and their guide, page through series and seasons, resolve play addresses
 * and report playback. Every public method goes through call, which builds the query URL, sends
 * the shared MAC cookie and the token, and unwraps the "js" member. object and objects then narrow
 * that result. The MAC should be registered, by setEncodedMac or the first getProfile, before the
 * other calls, since every request carries it. Results also write shared state: responseCode,
 * lockPin, AppConfig.accountStatus and the category objects passed in.
 */
package app.cyvato.ui;

import android.content.Context;

import app.player.core.Movie;
import app.player.core.MovieCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The Stalker portal calls. Each is a GET of portal + "server/load.php" with type, action and the
 * call's parameters, the MAC setEncodedMac registered in the "mac" cookie (the mac arguments go
 * unused: callers pass null) and the handshake's token as Bearer authorization; the answer is
 * under "js". Calls block, so they run off the UI thread. responseCode tells how the last call
 * went: 0 answered, else the HTTP status (403: token refused) or -1 (portal not reached or no
 * answer).
 */
public class ApiClient {
    /**
     * Written by every call, so it reflects only the most recent request from any thread; read it
     * right after the call whose outcome matters.
     */
    public static int responseCode;
    // PIN of the locked categories and channels: the profile's parent password.
    public static String lockPin = "0000";
    /**
     * Sent verbatim after "mac=" in every request's cookie, and null until set.
     */
    private static String encodedMac;

    /** Registers the device MAC with its colons percent-encoded ("00%3A1A%3A..."). */
    public static void setEncodedMac(String mac) {
        encodedMac = mac;
    }

    /** A new session token, or null. */
    public static String handshake(String portal, String mac) {
        JSONObject js = object(call(portal, null, "stb", "handshake", ""));
        // optString with a null fallback yields null when the answer lacks "token", just as when
        // the call failed.
        return js == null ? null : js.optString("token", null);
    }

    /**
     * Opens the session for this device (registering the context's MAC when none is): 0 when the
     * portal knows the device and its account runs, else the portal's status; 1 when the call
     * failed. An answer also sets AppConfig.accountStatus and lockPin.
     */
    public static int getProfile(String portal, String mac, String token, Context context) {
        // Only the first address from MacAddressUtil is used, and replacing ":" with "%3A" turns
        // "00:1A:2B" into "00%3A1A%3A2B".
        if (encodedMac == null) setEncodedMac(MacAddressUtil.getMacAddresses(context)[0].replace(":", "%3A"));
        JSONObject js = object(call(portal, token, "stb", "get_profile", ""));
        // A failed call leaves AppConfig.accountStatus and lockPin as they were.
        if (js == null) return 1;
        // A missing "status" counts as 1, the same value a failed call returns, so callers cannot
        // tell the two apart by the result.
        AppConfig.accountStatus = js.optInt("status", 1);
        // isNull is true for an absent key as well as for a JSON null, so lockPin keeps its
        // previous value unless the portal sends a password.
        if (!js.isNull("parent_password")) lockPin = js.optString("parent_password");
        return AppConfig.accountStatus;
    }

    /** The TV genres, "*" (every channel) first; a censored genre asks for the PIN (mode 1). */
    public static Vector<ChannelCategory> getGenres(String portal, String mac, String token) {
        Vector<ChannelCategory> list = new Vector<ChannelCategory>();
        // objects yields nothing when the call failed, so a failure gives an empty vector rather
        // than null.
        for (JSONObject o : objects(call(portal, token, "itv", "get_genres", ""))) {
            ChannelCategory category = new ChannelCategory();
            category.id = o.optString("id");
            category.title = o.optString("title");
            category.censored = o.optInt("censored");
            category.mode = category.censored;
            list.add(category);
        }
        return list;
    }

    /**
     * Pages fromPage (counted from 0) up to toPage (excluded) of a genre's channels; Channel.fromJson
     * files them under their category. The category learns its channel count and page size.
     */
    public static Vector<Channel> getChannels(String portal, String mac, String token, ChannelCategory category, int fromPage, int toPage) {
        Vector<Channel> channels = new Vector<Channel>();
        // Parsed once per call. Its authority (for example "host:8080") and its path without the
        // trailing slash ("/portal/" becomes "/portal") are handed to Channel.fromJson with every
        // channel.
        URI uri = URI.create(portal);
        for (int page = fromPage; page < toPage; page++) {
            // The portal numbers pages from 1, so loop index 0 asks for p=1; fromPage 2 and toPage
            // 4 fetch p=3 and p=4.
            JSONObject js = object(call(portal, token, "itv", "get_ordered_list", "&genre=" + category.id + "&p=" + (page + 1)));
            // A failed page ends the loop, so the result holds only the pages before it and later
            // pages are not tried.
            if (js == null) break;
            // Overwritten by each page. A missing total_items sets it to 0, while a missing
            // max_page_items keeps the earlier page size.
            category.totalCount = js.optInt("total_items");
            category.pageSize = js.optInt("max_page_items", category.pageSize);
            for (JSONObject o : objects(js.opt("data"))) {
                channels.add(Channel.fromJson(o, uri.getAuthority(), uri.getPath().replaceAll("/$", ""), category.title));
            }
        }
        return channels;
    }

    /** The channel's programmes from the current one on (the short EPG); null when the call failed. */
    public static ChannelEpg fetchEpg(String portal, String mac, String token, String channelId) {
        Object js = call(portal, token, "itv", "get_short_epg", "&ch_id=" + channelId + "&size=10");
        // A failed call and an answer that is not an array both give null. responseCode tells them
        // apart: nonzero for a failure, 0 for an answer of the wrong shape.
        if (!(js instanceof JSONArray)) return null;
        // Both formatters use the device's default time zone and locale. A start at 14:05 shows as
        // "14:05" and compares as "02:05 PM", with the marker text depending on the locale.
        SimpleDateFormat shown = new SimpleDateFormat("HH:mm"), clock = new SimpleDateFormat("hh:mm aa");
        ChannelEpg epg = new ChannelEpg();
        for (JSONObject o : objects(js)) {
            // The portal's timestamps are Unix seconds, so they are multiplied by 1000 into the
            // milliseconds Date expects. A missing one becomes 0, the epoch.
            Date start = new Date(o.optLong("start_timestamp") * 1000), stop = new Date(o.optLong("stop_timestamp") * 1000);
            ChannelEpg.Program program = new ChannelEpg.Program();
            program.title = o.optString("name");
            program.desc = o.optString("descr");
            program.durationSec = o.optLong("duration");
            program.startLabel = shown.format(start);
            program.endLabel = shown.format(stop);
            program.startTime = clock.format(start);
            program.endTime = clock.format(stop);
            epg.programs.add(program);
        }
        return epg;
    }

    /** The playable address of a channel's (or radio's) command, its "ffmpeg " dropped; "" when none came. */
    public static String createLink(String portal, String mac, String token, String cmd) {
        // Live channels resolve under type itv. The same create_link helper with type vod serves
        // resolveStreamUrl.
        return link(portal, token, "itv", cmd, "");
    }

    /** The playable address of episode number series of a season's command. */
    public static String resolveStreamUrl(String portal, String mac, String token, String cmd, String series, String forcedStorage) {
        return link(portal, token, "vod", cmd, "&series=" + series + "&forced_storage=" + forcedStorage);
    }

    /** Tells the portal that a video (id and address) started playing. */
    public static void sendPlayStats(String portal, String mac, String token, String videoId, String url) {
        // The address is URL-encoded so its own "?" and "&" stay inside the param value. videoId
        // goes in as given.
        call(portal, token, "stb", "log", "&real_action=play&tmp_type=2&content_id=" + videoId + "&param=" + encode(url));
    }

    /** Tells the portal that playback stopped. */
    public static void sendStopStats(String portal, String mac, String token) {
        call(portal, token, "stb", "log", "&real_action=stop");
    }

    /** Tells the portal which channel (and its command) plays now. */
    public static void setPlayedChannel(String portal, String mac, String token, int channelId, int cmdId) {
        call(portal, token, "itv", "set_played", "&itv_id=" + channelId + "&cmd_id=" + cmdId);
    }

    /** The series categories, "*" (every series) first. */
    public static Vector<MovieCategory> fetchCategories(String portal, String mac, String token) {
        Vector<MovieCategory> list = new Vector<MovieCategory>();
        for (JSONObject o : objects(call(portal, token, "series", "get_categories", ""))) {
            // AppState.setCategories later inserts favourites and history rows built with this
            // same constructor.
            list.add(new MovieCategory(o.optString("id"), o.optString("alias"), o.optString("title"), 0));
        }
        return list;
    }

    /** Pages startPage (counted from 0) up to endPage (excluded) of a category's series, also filed under it. */
    public static Vector<Movie> fetchSeries(String portal, String mac, String token, MovieCategory category, int startPage, int endPage) {
        Vector<Movie> series = new Vector<Movie>();
        for (int page = startPage; page < endPage; page++) {
            // Page index 0 is requested as p=1. A failed page ends the loop, so the pages before
            // it stay both in the result and in the category.
            Vector<Movie> list = seriesPage(portal, token, category, "&p=" + (page + 1));
            if (list == null) break;
            // category.pages records the 1-based numbers actually fetched, for example 1 and 2
            // after startPage 0 and endPage 2.
            category.pages.add(page + 1);
            category.channels.addAll(list);
            series.addAll(list);
        }
        return series;
    }

    /**
     * The category's series whose name holds query (already URL-encoded), from the last page of a
     * search request ending at endPage (excluded, pages counted from 0): page endPage - 1, or the
     * first page for a new search (endPage 0).
     */
    public static Vector<Movie> searchSeries(String portal, String mac, String token, MovieCategory category, int endPage, String query) {
        // Math.max maps endPage 0 to p=1 and otherwise asks for p=endPage, the 1-based number of
        // page endPage - 1, so endPage 3 fetches p=3. query is inserted here without encoding,
        // which is why it must arrive encoded.
        Vector<Movie> list = seriesPage(portal, token, category, "&search=" + query + "&p=" + Math.max(endPage, 1));
        // A failed search gives an empty vector, so only responseCode separates a failure from no
        // match.
        return list == null ? new Vector<Movie>() : list;
    }

    /**
     * The seasons of a series: seasonId is the season's id, seriesKey its command (episodes are
     * played by number from it), seriesNumber the series id and title its name; given a season id,
     * that season's episodes. Null when the call failed.
     */
    public static Vector<SeasonItem> fetchSeasons(String portal, String mac, String token, MovieCategory category, Movie movie, int page, String seasonId, String episodeId) {
        // movie.seriesId is 0 for entries the portal did not flag as series (see seriesPage). page
        // goes to the portal as given, not shifted by one as in fetchSeries.
        JSONObject js = object(call(portal, token, "series", "get_ordered_list", "&movie_id=" + movie.seriesId
                + "&category=" + category.id + "&season_id=" + seasonId + "&episode_id=" + episodeId + "&p=" + page));
        if (js == null) return null;
        Vector<SeasonItem> seasons = new Vector<SeasonItem>();
        // A successful answer without "data" yields an empty vector, distinct from the null of a
        // failed call.
        for (JSONObject o : objects(js.opt("data"))) {
            SeasonItem season = new SeasonItem();
            season.seasonId = o.optString("id");
            season.seriesKey = o.optString("cmd");
            season.seriesNumber = o.optString("video_id");
            season.title = o.optString("name");
            seasons.add(season);
        }
        return seasons;
    }

    /** A short label for a video width: "4K", "FHD", "HD" or "SD". */
    public static String resolutionLabel(int width) {
        // Only the width is checked, from the top threshold down: 3840 gives "4K", 1920 gives
        // "FHD" and 1279 gives "SD".
        return width >= 3840 ? "4K" : width >= 1920 ? "FHD" : width >= 1280 ? "HD" : "SD";
    }

    private static String link(String portal, String token, String type, String cmd, String params) {
        JSONObject js = object(call(portal, token, type, "create_link", "&cmd=" + encode(cmd) + params));
        String link = js == null ? "" : js.optString("cmd");
        return link.substring(link.indexOf(' ') + 1);
    }

    /**
     * Shared by fetchSeries and searchSeries. It reads one get_ordered_list page of the category,
     * with params choosing the page and any search, and returns null when the call failed.
     */
    private static Vector<Movie> seriesPage(String portal, String token, MovieCategory category, String params) {
        JSONObject js = object(call(portal, token, "series", "get_ordered_list", "&category=" + category.id + params));
        if (js == null) return null;
        // Overwritten with every page read. A missing max_page_items keeps the earlier page size.
        category.total = js.optInt("total_items");
        category.pageSize = js.optInt("max_page_items", category.pageSize);
        Vector<Movie> series = new Vector<Movie>();
        for (JSONObject o : objects(js.opt("data"))) {
            Movie movie = new Movie();
            movie.streamId = o.optInt("id");
            // seriesId doubles as the series flag: an entry with is_series 1 gets its own id, and
            // any other entry gets 0.
            movie.seriesId = o.optInt("is_series") == 1 ? movie.streamId : 0;
            movie.name = o.optString("name");
            movie.genre = o.optString("genres_str");
            movie.cover = o.optString("screenshot_uri");
            movie.plot = o.optString("description");
            movie.cast = o.optString("actors");
            movie.director = o.optString("director");
            movie.rating = o.optString("rating_imdb");
            // A missing "added" yields the text "null", unlike the other fields, which fall back
            // to "".
            movie.releaseDate = o.optString("added", "null");
            movie.year = o.optString("year");
            movie.duration = o.optString("time");
            movie.age = o.optString("age");
            movie.hidden = o.optInt("censored") == 1;
            series.add(movie);
        }
        return series;
    }

    private static Object call(String portal, String token, String type, String action, String params) {
        try {
            // portal must end with "/" because the path is appended directly. type and action pick
            // the portal function, and params start with "&".
            HttpURLConnection connection = (HttpURLConnection) new URL(portal + "server/load.php?type=" + type + "&action=" + action + params).openConnection();
            // Both limits are in milliseconds, so a silent portal fails after 10 seconds of
            // connecting or of waiting for data. The timeout exception lands in the catch and sets
            // -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Cookie", "mac=" + encodedMac);
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            // getResponseCode sends the request and waits for the status. Every status other than
            // 200, even another 2xx, counts as a failure.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                responseCode = code;
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads to the end of the stream, collecting the whole body before parsing.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 and must be one JSON object. A parse error drops to the
            // catch and gives -1, while a missing "js" gives null with responseCode 0.
            Object js = new JSONObject(body.toString("UTF-8")).opt("js");
            responseCode = 0;
            return js;
        } catch (Exception e) {
            e.printStackTrace();
            responseCode = -1;
            return null;
        }
    }

    private static JSONObject object(Object js) {
        // Narrows a call result to an object; arrays, strings and null all give null.
        return js instanceof JSONObject ? (JSONObject) js : null;
    }

    /** The objects of a JSON array; none when js is not one. */
    private static List<JSONObject> objects(Object js) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // The instanceof test sits in the loop condition, so a null or non-array argument ends the
        // loop at once and the list stays empty.
        for (int i = 0; js instanceof JSONArray && i < ((JSONArray) js).length(); i++) list.add(((JSONArray) js).optJSONObject(i));
        return list;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // Reached only if UTF-8 were unsupported, which the Java platform rules out, so the
            // raw value would pass through unencoded.
            return value;
        }
    }
}
