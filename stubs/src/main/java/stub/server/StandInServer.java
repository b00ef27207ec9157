/*
 * Answers every request through handle, which picks a responder by path alone and turns any
 * RuntimeException, such as a missing page number, into a 400. Requests only read the loaded data.
 * The one state they write is tokens: the portal handshake fills it, get_profile rebinds a token
 * to the cookie MAC, and later portal calls and /play links both check it. A client must therefore
 * handshake before any other portal call, and play through the token that create_link embeds. EPG
 * times come from programmes, which lays each channel's day schedule end to end from midnight in
 * the data's time zone. Replies go out through send, which writes Strings as plain text and
 * everything else as JSON with the nested writer.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * STAND-IN SERVER, not part of the app. It replaces, on 127.0.0.1, the outside servers the app
 * talks to: the Xtream-style player API, the Stalker-style portal, the app maker's endpoints
 * (device playlists, update info and file, usage report) and the public lookups (public IP, IP
 * geolocation, weather, time zone, movie-database backdrops and trailers), and serves the streams
 * as tiny HLS playlists (segments of a few bytes, nothing to decode) and movies as MP4 files that
 * hold no track. Every answer is
 * computed from the data file (stubs/data/standin.json) and the request; the host is ignored.
 * Plain JDK only (its own tiny JSON reader/writer), so it also runs without a build:
 * {@code java stubs/src/main/java/stub/server/StandInServer.java [port] [data file]}.
 */
@SuppressWarnings("unchecked")
public class StandInServer {
    final Map<String, Object> data;
    final Path dataDir;
    final ZoneId zone;
    final HttpServer http;
    /** Portal tokens given out by the handshake, each with the MAC it was given to. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Usage reports received (macid, date, time, deviceinfo). */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(int port, String dataFile) throws IOException {
        Path file = Paths.get(dataFile).toAbsolutePath();
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        dataDir = file.getParent();
        zone = ZoneId.of(str(data, "timezone"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public StandInServer start() { http.start(); return this; }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/data/standin.json").start();
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host"), self = "http://" + host;
            String[] seg = path.split("/");
            Map<String, String> q = params(ex);
            Matcher stream = XTREAM_STREAM.matcher(path);
            // The public lookups here ignore what they are asked. The geolocation answer holds
            // only lat and lon of the data's one place, whatever IP the path names. The time zone
            // answer holds only status and timeZoneId, whatever location and timestamp the query
            // gives. A real time zone API also returns the offsets for that location and moment.
            if (path.endsWith("/player_api.php")) send(ex, 200, xtream(q, host));
            else if (path.endsWith("/load.php")) portal(ex, q, self);
            else if (path.startsWith("/device/")) deviceInfo(ex, seg[2], self);
            else if (path.startsWith("/update/")) update(ex, seg[2], self);
            else if (path.equals("/report")) report(ex, q);
            else if (path.equals("/redirect")) redirect(ex, q.get("to"));
            else if (path.equals("/")) send(ex, 200, str(data, "public_ip") + "\n");
            else if (path.startsWith("/json/")) send(ex, 200, map("lat", place().get("lat"), "lon", place().get("lon")));
            else if (path.equals("/data/2.5/weather")) send(ex, 200, weather());
            else if (path.equals("/maps/api/timezone/json")) send(ex, 200, map("status", "OK", "timeZoneId", zone.getId()));
            else if (path.startsWith("/3/movie/")) movieDb(ex, seg[3], seg[4]);
            else if (path.startsWith("/t/p/")) file(ex, "images", seg[seg.length - 1]);
            else if (path.startsWith("/files/")) file(ex, "files", seg[2]);
            else if (path.startsWith("/play/")) play(ex, path, q);
            else if (path.startsWith("/segment/")) segment(ex);
            else if (stream.matches()) xtreamStream(ex, stream);
            else send(ex, 404, "not found");
        } catch (RuntimeException e) {
            send(ex, 400, "bad request: " + e);
        }
    }

    // ---- Xtream-style player API: POST username, password, action (+ vod_id, series_id)

    Object xtream(Map<String, String> q, String host) {
        Map<String, Object> user = user(q.get("username"), q.get("password"));
        if (user == null) return map("user_info", map("auth", 0));
        String exp = str(user, "exp_date"), action = q.getOrDefault("action", "");
        // An expired account gets its login answer for every action: its status, no lists.
        if (action.isEmpty() || expired(user)) {
            String[] hostPort = (host + ":80").split(":");
            return map("user_info", map("auth", 1, "status", expired(user) ? "Expired" : "Active", "exp_date", exp),
                    "server_info", map("url", hostPort[0], "port", hostPort[1], "https_port", "443",
                            "server_protocol", "http", "timezone", zone.getId()));
        }
        switch (action) {
            case "get_live_categories": case "get_vod_categories": case "get_series_categories":
                return list(data, action.substring(4)).stream().map(c -> map("category_id", c.get("id"),
                        "category_name", c.get("name"), "parent_id", 0)).collect(Collectors.toList());
            case "get_live_streams":
                return list(data, "live").stream().map(c -> map("stream_id", c.get("id"), "name", c.get("name"),
                        "category_id", c.get("category_id"), "tv_archive", c.get("archive")))
                        .collect(Collectors.toList());
            case "get_vod_streams":
                return list(data, "vod").stream().map(v -> map("stream_id", v.get("id"), "name", v.get("name"),
                        "category_id", v.get("category_id"), "stream_icon", v.get("cover"), "rating", v.get("rating"),
                        "container_extension", v.get("container_extension"), "added", v.get("added"))).collect(Collectors.toList());
            case "get_series":
                return list(data, "series").stream().map(s -> map("series_id", s.get("id"), "name", s.get("name"),
                        "category_id", s.get("category_id"), "cover", s.get("cover"), "plot", ((Map<String, Object>) s.get("info")).get("plot"),
                        "rating", s.get("rating"), "last_modified", s.get("last_modified"))).collect(Collectors.toList());
            case "get_vod_info": {
                Map<String, Object> v = find(list(data, "vod"), "id", q.get("vod_id"));
                if (v == null) return List.of();
                Map<String, Object> info = map("movie_image", v.get("cover"), "rating", v.get("rating"));
                info.putAll((Map<String, Object>) v.get("info"));
                return map("info", info);
            }
            case "get_series_info": {
                Map<String, Object> s = find(list(data, "series"), "id", q.get("series_id"));
                if (s == null) return List.of();
                Map<String, Object> info = map("name", s.get("name"), "cover", s.get("cover"), "rating", s.get("rating"));
                info.putAll((Map<String, Object>) s.get("info"));
                Map<String, Object> episodes = new LinkedHashMap<>();
                for (Map<String, Object> season : list(s, "seasons"))
                    episodes.put(str(season, "season_number"), list(season, "episodes").stream().map(e -> map("id", str(e, "id"),
                            "title", e.get("title"), "container_extension", e.get("container_extension"))).collect(Collectors.toList()));
                return map("info", info, "episodes", episodes);
            }
            case "get_simple_data_table": {
                // the stream's programmes of the last day; the ended ones are archived when the channel has an archive
                String ch = q.get("stream_id");
                Map<String, Object> c = find(list(data, "live"), "id", ch);
                long now = now();
                return map("epg_listings", programmes(ch, now - 86400, now).stream().map(p -> map(
                        "title", Base64.getEncoder().encodeToString(str(programme(ch, p), "title").getBytes(StandardCharsets.UTF_8)),
                        "start", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochSecond(p[0]).atZone(zone)),
                        "start_timestamp", String.valueOf(p[0]), "stop_timestamp", String.valueOf(p[1]),
                        "has_archive", c != null && str(c, "archive").equals("1") && p[1] <= now ? 1 : 0)).collect(Collectors.toList()));
            }
            default:
                return List.of();
        }
    }

    // ---- Stalker-style portal: GET ?type=..&action=.., Cookie mac=.., Authorization: Bearer token

    void portal(HttpExchange ex, Map<String, String> q, String self) throws IOException {
        String call = q.get("type") + "/" + q.get("action");
        if (call.equals("stb/handshake")) {
            String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            tokens.put(token, cookie(ex, "mac"));
            send(ex, 200, map("js", map("token", token)));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        String mac = tokens.get(token);
        if (mac == null) {
            send(ex, 403, "Authorization failed.");
            return;
        }
        // The profile call names the device: from then on the token is its cookie MAC's.
        if (call.equals("stb/get_profile") && !cookie(ex, "mac").isEmpty()) tokens.put(token, mac = cookie(ex, "mac"));
        // A device whose profile fails (unknown, or lapsed) gets nothing else.
        else if (!validDevice(mac)) {
            send(ex, 403, "Authorization failed.");
            return;
        }
        Object answer = portalCall(call, q, mac, token, self);
        if (answer == null) send(ex, 404, "unknown action " + call);
        else send(ex, 200, map("js", answer));
    }

    Object portalCall(String call, Map<String, String> q, String mac, String token, String self) {
        long now = now();
        List<Map<String, Object>> tv = list(data, "live").stream().filter(c -> !isRadio(c)).collect(Collectors.toList());
        switch (call) {
            case "stb/get_profile": {
                Map<String, Object> device = device(mac);
                // 2: the device's account asks for a login first, which this portal does not offer.
                int status = validDevice(mac) ? 0 : device != null && Boolean.TRUE.equals(device.get("login")) ? 2 : 1;
                return map("status", status, "parent_password", device == null ? null : device.get("parent_password"));
            }
            case "stb/log": case "itv/set_played":
                return true;
            case "itv/get_genres":
                return categories("live_categories", c -> tv.stream().anyMatch(ch -> inCategory(ch, str(c, "id"))));
            case "itv/get_ordered_list":
                return page(tv.stream().filter(c -> inCategory(c, q.get("genre"))).map(c -> channel(c, now)).collect(Collectors.toList()), q);
            case "itv/create_link": case "vod/create_link":
                return map("cmd", createLink(q.get("cmd"), q.get("series"), token, self));
            case "itv/get_short_epg": {
                String ch = q.get("ch_id");
                return programmes(ch, now, now + 2 * 86400).stream().limit(Long.parseLong(q.get("size"))).map(p -> {
                    Map<String, Object> e = programme(ch, p);
                    return map("name", e.get("title"), "descr", e.get("descr"), "duration", p[1] - p[0],
                            "start_timestamp", p[0], "stop_timestamp", p[1]);
                }).collect(Collectors.toList());
            }
            case "series/get_categories":
                return categories("series_categories", c -> true);
            case "series/get_ordered_list": {
                String movieId = q.getOrDefault("movie_id", ""), seasonId = q.getOrDefault("season_id", "0");
                if (!movieId.isEmpty()) {
                    List<Object> items = new ArrayList<>();
                    if (!seasonId.equals("0")) {
                        // a season's ("201:1") episodes
                        String number = seasonId.substring(seasonId.indexOf(':') + 1);
                        List<Map<String, Object>> eps = episodes(movieId, number);
                        for (int i = 1; i <= eps.size(); i++) items.add(seasonItem(seasonId + ":" + i, eps.get(i - 1).get("title"), movieId, number));
                    } else {
                        for (Map<String, Object> season : list(find(list(data, "series"), "id", movieId), "seasons"))
                            items.add(seasonItem(movieId + ":" + str(season, "season_number"), season.get("name"), movieId, str(season, "season_number")));
                    }
                    return page(items, q);
                }
                String category = q.get("category"), search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                return page(list(data, "series").stream()
                        .filter(s -> inCategory(s, category) && str(s, "name").toLowerCase(Locale.ROOT).contains(search)).map(s -> {
                            Map<String, Object> info = (Map<String, Object>) s.get("info");
                            return map("id", str(s, "id"), "name", s.get("name"), "description", info.get("plot"),
                                    "director", info.get("director"), "actors", info.get("cast"), "genres_str", info.get("genre"),
                                    "year", str(info, "releaseDate").substring(0, 4), "added", info.get("releaseDate"), "rating_imdb", s.get("rating"),
                                    "screenshot_uri", s.get("cover"), "is_series", 1);
                        }).collect(Collectors.toList()), q);
            }
            default:
                return null;
        }
    }

    Map<String, Object> channel(Map<String, Object> c, long now) {
        String id = str(c, "id"), cmd = "ffmpeg http://localhost/ch/" + id + "_";
        List<long[]> current = programmes(id, now, now + 1);
        return map("id", id, "name", c.get("name"), "number", id, "cmd", cmd,
                "tv_genre_id", c.get("category_id"), "use_http_tmp_link", "1", "censored", c.getOrDefault("censored", 0L),
                "logo", "", "archive", c.get("archive"), "cmds", List.of(map("id", id)),
                "cur_playing", current.isEmpty() ? "[No channel info]" : programme(id, current.get(0)).get("title"));
    }

    /** The play address of a channel command (".../ch/ID_") or of a season command ("/series/ID/SEASON") + episode number; "" when none. */
    String createLink(String cmd, String episode, String token, String self) {
        Matcher m = Pattern.compile("/ch/(\\d+)").matcher(cmd);
        if (m.find() && find(list(data, "live"), "id", m.group(1)) != null)
            return "ffmpeg " + self + "/play/live.php?stream=" + m.group(1) + "&play_token=" + token;
        m = Pattern.compile("/series/(\\d+)/(\\d+)").matcher(cmd);
        if (m.find() && episode != null) {
            List<Map<String, Object>> eps = episodes(m.group(1), m.group(2));
            int n = Integer.parseInt(episode);
            if (n >= 1 && n <= eps.size()) {
                Map<String, Object> e = eps.get(n - 1);
                return "ffmpeg " + self + "/play/movie.php?stream=" + str(e, "id") + "." + str(e, "container_extension") + "&play_token=" + token;
            }
        }
        return "";
    }

    /** A portal season or episode entry: its id and name, the series id and the season command. */
    static Map<String, Object> seasonItem(String id, Object name, String movieId, String season) {
        return map("id", id, "name", name, "video_id", movieId, "cmd", "/series/" + movieId + "/" + season);
    }

    /** The episodes of a series' season, none when either is unknown. */
    List<Map<String, Object>> episodes(String seriesId, String season) {
        Map<String, Object> s = find(list(data, "series"), "id", seriesId);
        Map<String, Object> found = s == null ? null : find(list(s, "seasons"), "season_number", season);
        return found == null ? List.of() : list(found, "episodes");
    }

    // ---- EPG: each channel's day schedule in the data repeats every day from midnight (data time zone)

    /** The programmes of a channel that end after from and start before to, as {start, stop, index}. */
    List<long[]> programmes(String ch, long from, long to) {
        List<Map<String, Object>> day = list((Map<String, Object>) data.get("epg"), ch);
        List<long[]> out = new ArrayList<>();
        if (day.isEmpty()) return out;
        LocalDate last = Instant.ofEpochSecond(to).atZone(zone).toLocalDate();
        for (LocalDate d = Instant.ofEpochSecond(from).atZone(zone).toLocalDate().minusDays(1); !d.isAfter(last); d = d.plusDays(1)) {
            long t = d.atStartOfDay(zone).toEpochSecond();
            for (int i = 0; i < day.size(); i++) {
                long stop = t + 60 * ((Number) day.get(i).get("minutes")).longValue();
                if (stop > from && t < to) out.add(new long[]{t, stop, i});
                t = stop;
            }
        }
        return out;
    }

    Map<String, Object> programme(String ch, long[] p) {
        return list((Map<String, Object>) data.get("epg"), ch).get((int) p[2]);
    }

    // ---- the app maker's endpoints

    /** authUrl + MAC + androidPath: the device's playlists with notification, expiry and device key. */
    void deviceInfo(HttpExchange ex, String mac, String self) throws IOException {
        Map<String, Object> device = device(mac);
        if (device == null) {
            send(ex, 404, "not found");
            return;
        }
        List<Object> urls = list(device, "playlists").stream().map(p -> {
            Map<String, Object> entry = new LinkedHashMap<>(p);
            entry.put("url", str(p, "url").replace("{self}", self));
            return entry;
        }).collect(Collectors.toList());
        send(ex, 200, map("urls", urls, "notification", device.get("notification"),
                "expire_date", device.get("expire_date"), "device_key", device.get("device_key")));
    }

    /** /redirect?to=URL: a portal that has moved answers 302 with the given address as Location. */
    void redirect(HttpExchange ex, String to) throws IOException {
        ex.getResponseHeaders().set("Location", to);
        send(ex, 302, "");
    }

    /** serverUrl + updatePath + version: "[]" when that version is current, else the newer one and its file. */
    void update(HttpExchange ex, String version, String self) throws IOException {
        Map<String, Object> latest = (Map<String, Object>) data.get("update");
        if (version.equals(str(latest, "version"))) send(ex, 200, List.of());
        else send(ex, 200, map("version", latest.get("version"), "file", str(latest, "file").replace("{self}", self)));
    }

    /** serverUrl + saveEntryPath: the usage report (macid, date, time, deviceinfo). */
    void report(HttpExchange ex, Map<String, String> q) throws IOException {
        reports.add(q);
        send(ex, 200, "ok");
    }

    // ---- public lookups: the data's one place (IP geolocation, weather, time zone), movie database

    Map<String, Object> place() { return (Map<String, Object>) data.get("place"); }

    /** OpenWeatherMap-style, temperatures in kelvin. */
    Object weather() {
        Map<String, Object> p = place(), main = new LinkedHashMap<>();
        for (String k : new String[]{"feels_like", "temp_min", "temp_max"})
            main.put(k, Math.round((((Number) p.get(k)).doubleValue() + 273.15) * 100) / 100.0);
        return map("weather", List.of(map("icon", p.get("icon"))), "main", main, "name", p.get("city"), "sys", map("country", p.get("countryCode")));
    }

    /** /3/movie/ID/images (backdrops) and /3/movie/ID/videos (trailers). */
    void movieDb(HttpExchange ex, String id, String what) throws IOException {
        // No API key or language parameter is checked. An images request gives only backdrops,
        // where the movie database's images answer also lists posters and logos. Any other last
        // path segment, not just videos, gets the results list.
        Map<String, Object> movie = (Map<String, Object>) ((Map<String, Object>) data.get("moviedb")).get(id);
        if (movie == null) send(ex, 404, "not found");
        else send(ex, 200, what.equals("images") ? map("backdrops", movie.get("backdrops")) : map("results", movie.get("videos")));
    }

    /** Images named by the movie database answers (images/) and the update file (files/), from the data folder. */
    void file(HttpExchange ex, String folder, String name) throws IOException {
        Path file = dataDir.resolve(folder).resolve(Paths.get(name).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "not found");
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", Files.readAllBytes(file));
    }

    // ---- media: tiny HLS media playlists for the stream addresses the app builds

    static final Pattern XTREAM_STREAM = Pattern.compile("/(?:(live|series|movie|timeshift)/)?([^/]+)/([^/]+)/(?:\\d+/[\\d-]+:[\\d-]+/)?(\\d+)(?:\\.\\w+)?");

    /** create_link's /play/live.php?stream=ID.. and /play/movie.php?stream=EPISODE.ext..; the play_token must be a valid device's. */
    void play(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (!validDevice(tokens.get(q.getOrDefault("play_token", "")))) {
            send(ex, 403, "Forbidden");
            return;
        }
        playlist(ex, path.endsWith("/live.php") ? "live" : "series", q.getOrDefault("stream", "").replaceFirst("\\..*", ""));
    }

    /**
     * Xtream-style /live|series|movie/USER/PASS/ID.ext, /timeshift/USER/PASS/MINUTES/yyyy-MM-dd:HH-mm/ID.ts and
     * /USER/PASS/ID for live; wrong credentials or an expired account give 403.
     */
    void xtreamStream(HttpExchange ex, Matcher m) throws IOException {
        // The timeshift duration and start time in the path are matched but not captured. A
        // timeshift request therefore gets the same moving live playlist as the channel itself,
        // not the archive from that time. The extension is dropped too, so .ts, .m3u8 or any other
        // ending all get an HLS playlist rather than the container named.
        Map<String, Object> user = user(m.group(2), m.group(3));
        if (user == null || expired(user)) {
            send(ex, 403, "Forbidden");
            return;
        }
        playlist(ex, m.group(1) == null ? "live" : m.group(1), m.group(4));
    }

    /**
     * Three 4-second segments (live: a window moving with the clock, no end) and an #EXT-X-MEDIA
     * line per language in the item's "audio"; 404 for an unknown stream.
     */
    void playlist(HttpExchange ex, String kind, String id) throws IOException {
        Map<String, Object> item = null;
        if (kind.equals("series")) {
            for (Map<String, Object> s : list(data, "series"))
                for (Map<String, Object> season : list(s, "seasons"))
                    if (item == null) item = find(list(season, "episodes"), "id", id);
        } else {
            item = find(list(data, kind.equals("movie") ? "vod" : "live"), "id", id);
        }
        if (item == null) {
            send(ex, 404, "not found");
            return;
        }
        if (kind.equals("movie")) {
            movie(ex, item);
            return;
        }
        boolean live = kind.equals("live");
        long first = live ? now() / 4 : 0;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (Object language : (List<Object>) item.getOrDefault("audio", List.of()))
            b.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",NAME=\"").append(language).append("\",LANGUAGE=\"").append(language).append("\"\n");
        for (long n = first; n < first + 3; n++)
            b.append("#EXTINF:4.0,\n/segment/").append(kind).append('/').append(id).append('/').append(n).append(".ts\n");
        if (!live) b.append("#EXT-X-ENDLIST\n");
        send(ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A movie file: an MP4 of the movie's duration (info.duration, hh:mm:ss) that holds no track, nothing to decode. */
    void movie(HttpExchange ex, Map<String, Object> movie) throws IOException {
        // Whatever container_extension the movie names, the answer is always this MP4, with no
        // track, and only its header duration follows the data. With a timescale of 1, the
        // duration field is plain seconds: "01:30:00" gives 5400, and a movie with no duration
        // gets 0.
        int seconds = LocalTime.parse((String) ((Map<String, Object>) movie.get("info")).getOrDefault("duration", "00:00")).toSecondOfDay();
        ByteBuffer b = ByteBuffer.allocate(140).putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"))
                .putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1).putInt(seconds)
                .putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int v : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(v); // unity matrix
        send(ex, 200, "video/mp4", b.put(new byte[24]).putInt(1).array());
    }

    static byte[] ascii(String s) { return s.getBytes(StandardCharsets.US_ASCII); }

    /** A segment: one MPEG-TS null packet. */
    void segment(HttpExchange ex) throws IOException {
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x1F;
        packet[3] = 0x10;
        send(ex, 200, "video/mp2t", packet);
    }

    // ---- helpers

    Map<String, Object> device(String mac) {
        return (Map<String, Object>) ((Map<String, Object>) data.get("devices")).get(mac.toUpperCase(Locale.ROOT));
    }

    /** Whether the portal knows the device, needs no login from it and its account runs. */
    boolean validDevice(String mac) {
        Map<String, Object> device = mac == null ? null : device(mac);
        return device != null && !Boolean.TRUE.equals(device.get("login")) && !LocalDate.parse(str(device, "expire_date")).isBefore(LocalDate.now(zone));
    }

    static boolean expired(Map<String, Object> user) { return Long.parseLong(str(user, "exp_date")) < now(); }

    /** The user with that name and password, or null. */
    Map<String, Object> user(String name, String password) {
        Map<String, Object> user = find(list(data, "users"), "username", name);
        return user == null || !str(user, "password").equals(password) ? null : user;
    }

    /** "*" (All) first, then the data's categories under key that pass shown, as the portal lists them. */
    List<Object> categories(String key, Predicate<Map<String, Object>> shown) {
        List<Object> out = new ArrayList<>(List.of(map("id", "*", "title", "All", "alias", "all", "censored", 0)));
        for (Map<String, Object> c : list(data, key))
            if (shown.test(c)) out.add(map("id", str(c, "id"), "title", c.get("name"),
                    "alias", str(c, "name").toLowerCase(Locale.ROOT), "censored", c.getOrDefault("censored", 0L)));
        return out;
    }

    /** Whether a portal item belongs to the category ("*": every one). */
    static boolean inCategory(Map<String, Object> item, String category) {
        return category.equals("*") || category.equals(str(item, "category_id"));
    }

    /** One page of a portal list; p counts from 1, the page size is the data's max_page_items. */
    Map<String, Object> page(List<?> items, Map<String, String> q) {
        int size = ((Number) data.get("max_page_items")).intValue(), from = Math.min(items.size(), (Integer.parseInt(q.get("p")) - 1) * size);
        return map("total_items", items.size(), "max_page_items", size, "data", items.subList(from, Math.min(items.size(), from + size)));
    }

    static boolean isRadio(Map<String, Object> channel) { return Boolean.TRUE.equals(channel.get("radio")); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : (header == null ? "" : header).split(";\\s*"))
            if (part.startsWith(name + "=")) return URLDecoder.decode(part.substring(name.length() + 1), StandardCharsets.UTF_8);
        return "";
    }

    static void send(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, body instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                (body instanceof String ? (String) body : Json.write(body)).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? List.of() : (List<Map<String, Object>>) v;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) if (String.valueOf(item.get(key)).equals(value)) return item;
        return null;
    }

    /** A tiny JSON reader (objects, arrays, strings, numbers, true/false) and writer. */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) { return new Json(s).value(); }

        Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    String key = (String) value();
                    skipSpace();
                    i++; // ':'
                    m.put(key, value());
                    skipSpace();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skipSpace();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    skipSpace();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\') i++; // \" \\ \/ (the data has no other escapes)
                    b.append(s.charAt(i));
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        void skipSpace() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                String sep = "";
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(e.getKey().toString(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                String sep = "";
                b.append('[');
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
