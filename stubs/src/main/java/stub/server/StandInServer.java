package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * STAND-IN SERVER, not part of the app. It replaces, on 127.0.0.1, the outside servers the app
 * talks to: the Xtream-style player API, the Stalker-style portal, the app maker's endpoints
 * (device playlists, update info and file, usage report) and the public lookups (public IP, IP
 * geolocation, weather, time zone, movie-database backdrops and trailers), and serves the streams
 * as tiny HLS playlists (segments of a few bytes, nothing to decode). Every answer is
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
            String path = ex.getRequestURI().getPath(), self = "http://" + ex.getRequestHeaders().getFirst("Host");
            String[] seg = path.split("/");
            Map<String, String> q = params(ex);
            Matcher stream = XTREAM_STREAM.matcher(path);
            if (path.endsWith("/player_api.php")) send(ex, 200, xtream(q, ex.getRequestHeaders().getFirst("Host")));
            else if (path.endsWith("/portal.php") || path.endsWith("/load.php")) portal(ex, q, self);
            else if (path.startsWith("/device/")) deviceInfo(ex, seg[2], self);
            else if (path.startsWith("/update/")) update(ex, seg[2], self);
            else if (path.equals("/report")) report(ex, q);
            else if (path.equals("/redirect")) redirect(ex, q.get("to"));
            else if (path.equals("/")) send(ex, 200, str(data, "public_ip") + "\n");
            else if (path.startsWith("/json/")) send(ex, 200, geo(seg[2]));
            else if (path.equals("/data/2.5/weather")) weather(ex, q);
            else if (path.equals("/maps/api/timezone/json")) send(ex, 200, timeZone(q));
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

    // ---- Xtream-style player API: POST username, password, action (+ category_id, vod_id, ...)

    Object xtream(Map<String, String> q, String host) {
        Map<String, Object> user = find(list(data, "users"), "username", q.get("username"));
        if (user == null || !str(user, "password").equals(q.get("password"))) return map("user_info", map("auth", 0));
        String exp = str(user, "exp_date");
        String status = exp != null && Long.parseLong(exp) < now() ? "Expired" : str(user, "status");
        String action = q.getOrDefault("action", ""), cat = q.get("category_id");
        if (action.isEmpty() || !status.equals("Active")) {
            String[] hostPort = (host + ":80").split(":");
            return map("user_info", map("username", user.get("username"), "password", user.get("password"), "auth", 1,
                            "status", status, "exp_date", exp, "is_trial", user.get("is_trial"),
                            "max_connections", user.get("max_connections")),
                    "server_info", map("url", hostPort[0], "port", hostPort[1], "https_port", "443",
                            "server_protocol", "http", "timezone", zone.getId(), "timestamp_now", now()));
        }
        switch (action) {
            case "get_live_categories": case "get_vod_categories": case "get_series_categories":
                return list(data, action.substring(4)).stream().map(c -> map("category_id", c.get("id"),
                        "category_name", c.get("name"), "parent_id", 0)).collect(Collectors.toList());
            case "get_live_streams":
                return inCategory("live", cat).stream().map(c -> map("num", c.get("number"), "name", c.get("name"),
                        "stream_type", isRadio(c) ? "radio_streams" : "live", "stream_id", c.get("id"),
                        "stream_icon", c.get("logo"), "epg_channel_id", str(c, "id"), "added", c.get("added"),
                        "category_id", c.get("category_id"), "tv_archive", c.get("archive"))).collect(Collectors.toList());
            case "get_vod_streams":
                return inCategory("vod", cat).stream().map(v -> map("num", list(data, "vod").indexOf(v) + 1,
                        "name", v.get("name"), "stream_type", "movie", "stream_id", v.get("id"), "stream_icon", v.get("cover"),
                        "rating", v.get("rating"), "rating_5based", half(v), "added", v.get("added"),
                        "category_id", v.get("category_id"), "container_extension", v.get("container_extension")))
                        .collect(Collectors.toList());
            case "get_series":
                return inCategory("series", cat).stream().map(s -> {
                    Map<String, Object> item = map("num", list(data, "series").indexOf(s) + 1, "name", s.get("name"),
                            "series_id", s.get("id"), "cover", s.get("cover"));
                    item.putAll((Map<String, Object>) s.get("info"));
                    item.putAll(map("last_modified", s.get("last_modified"), "rating", s.get("rating"),
                            "rating_5based", half(s), "category_id", s.get("category_id")));
                    return item;
                }).collect(Collectors.toList());
            case "get_vod_info": {
                Map<String, Object> v = find(list(data, "vod"), "id", q.get("vod_id"));
                if (v == null) return List.of();
                Map<String, Object> info = map("movie_image", v.get("cover"), "rating", v.get("rating"));
                info.putAll((Map<String, Object>) v.get("info"));
                return map("info", info, "movie_data", map("stream_id", v.get("id"), "name", v.get("name"),
                        "added", v.get("added"), "category_id", v.get("category_id"),
                        "container_extension", v.get("container_extension")));
            }
            case "get_series_info": {
                Map<String, Object> s = find(list(data, "series"), "id", q.get("series_id"));
                if (s == null) return List.of();
                Map<String, Object> info = map("name", s.get("name"), "cover", s.get("cover"), "rating", s.get("rating"),
                        "category_id", s.get("category_id"));
                info.putAll((Map<String, Object>) s.get("info"));
                List<Object> seasons = new ArrayList<>();
                Map<String, Object> episodes = new LinkedHashMap<>();
                for (Map<String, Object> season : list(s, "seasons")) {
                    List<Map<String, Object>> eps = list(season, "episodes");
                    seasons.add(map("season_number", season.get("season_number"), "name", season.get("name"),
                            "episode_count", eps.size()));
                    episodes.put(str(season, "season_number"), eps.stream().map(e -> map("id", str(e, "id"),
                            "episode_num", eps.indexOf(e) + 1, "title", e.get("title"),
                            "container_extension", e.get("container_extension"), "season", season.get("season_number"),
                            "info", map("duration", e.get("duration"), "plot", e.get("plot")))).collect(Collectors.toList()));
                }
                return map("seasons", seasons, "info", info, "episodes", episodes);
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
                boolean valid = device != null && !LocalDate.parse(str(device, "expire_date")).isBefore(LocalDate.now(zone));
                return map("mac", mac, "status", valid ? 0 : 1, "timezone", zone.getId(),
                        "parent_password", device == null ? null : device.get("parent_password"));
            }
            case "stb/log": case "itv/set_played": case "itv/set_last_id":
                return true;
            case "itv/get_genres": {
                List<Object> genres = new ArrayList<>(List.of(map("id", "*", "title", "All", "alias", "all", "censored", 0)));
                for (Map<String, Object> c : list(data, "live_categories"))
                    if (tv.stream().anyMatch(ch -> str(ch, "category_id").equals(str(c, "id"))))
                        genres.add(map("id", str(c, "id"), "title", c.get("name"),
                                "alias", str(c, "name").toLowerCase(Locale.ROOT), "censored", c.getOrDefault("censored", 0L)));
                return genres;
            }
            case "itv/get_all_channels":
                return map("total_items", tv.size(), "max_page_items", tv.size(), "data",
                        tv.stream().map(c -> channel(c, now)).collect(Collectors.toList()));
            case "itv/get_ordered_list": {
                String genre = q.getOrDefault("genre", "*");
                return page(tv.stream().filter(c -> genre.equals("*") || genre.isEmpty() || genre.equals(str(c, "category_id")))
                        .map(c -> channel(c, now)).collect(Collectors.toList()), q);
            }
            case "itv/create_link": case "radio/create_link": case "vod/create_link":
                return createLink(q.getOrDefault("cmd", ""), q.get("series"), mac, token, self);
            case "itv/get_short_epg": {
                String ch = q.get("ch_id");
                return programmes(ch, now, now + 2 * 86400).stream().limit(Long.parseLong(q.getOrDefault("size", "10")))
                        .map(p -> portalProgramme(ch, p)).collect(Collectors.toList());
            }
            case "itv/get_epg_info": {
                long to = now + 3600 * Long.parseLong(q.getOrDefault("period", "3"));
                Map<String, Object> byChannel = new LinkedHashMap<>();
                for (Map<String, Object> c : tv) {
                    String ch = str(c, "id");
                    List<Object> progs = programmes(ch, now, to).stream().map(p -> portalProgramme(ch, p)).collect(Collectors.toList());
                    if (!progs.isEmpty()) byChannel.put(ch, progs);
                }
                return map("data", byChannel);
            }
            case "epg/get_week": {
                List<Object> days = new ArrayList<>();
                LocalDate today = LocalDate.now(zone);
                for (int d = -3; d <= 3; d++)
                    days.add(map("f_human", today.plusDays(d).format(DateTimeFormatter.ofPattern("EEE dd MMM", Locale.ENGLISH)),
                            "f_mysql", today.plusDays(d).toString(), "today", d == 0 ? 1 : 0));
                return days;
            }
            case "epg/get_simple_data_table": {
                String ch = q.get("ch_id");
                long from = LocalDate.parse(q.get("date")).atStartOfDay(zone).toEpochSecond();
                return page(programmes(ch, from, from + 86400).stream().filter(p -> p[0] >= from)
                        .map(p -> portalProgramme(ch, p)).collect(Collectors.toList()), q);
            }
            case "series/get_categories": {
                List<Object> cats = new ArrayList<>(List.of(map("id", "*", "title", "All", "alias", "all")));
                for (Map<String, Object> c : list(data, "series_categories"))
                    cats.add(map("id", str(c, "id"), "title", c.get("name"), "alias", str(c, "name").toLowerCase(Locale.ROOT)));
                return cats;
            }
            case "series/get_ordered_list": {
                String movieId = q.getOrDefault("movie_id", ""), seasonId = q.getOrDefault("season_id", "0");
                if (!movieId.isEmpty()) {
                    Map<String, Object> s = find(list(data, "series"), "id", movieId);
                    if (!seasonId.equals("0")) {
                        // a season's ("201:1") episodes
                        String number = seasonId.substring(seasonId.indexOf(':') + 1);
                        Map<String, Object> season = s == null ? null : find(list(s, "seasons"), "season_number", number);
                        List<Map<String, Object>> eps = season == null ? List.of() : list(season, "episodes");
                        List<Object> episodes = new ArrayList<>();
                        for (int i = 1; i <= eps.size(); i++)
                            episodes.add(map("id", seasonId + ":" + i, "name", eps.get(i - 1).get("title"), "video_id", movieId,
                                    "series", List.of(i), "is_episode", 1, "cmd", "/series/" + movieId + "/" + number));
                        return page(episodes, q);
                    }
                    return page(s == null ? List.of() : list(s, "seasons").stream().map(season -> {
                        List<Object> numbers = new ArrayList<>();
                        for (int i = 1; i <= list(season, "episodes").size(); i++) numbers.add(i);
                        return map("id", movieId + ":" + str(season, "season_number"), "name", season.get("name"),
                                "video_id", movieId, "series", numbers, "is_season", 1,
                                "cmd", "/series/" + movieId + "/" + str(season, "season_number"));
                    }).collect(Collectors.toList()), q);
                }
                String category = q.getOrDefault("category", "*"), search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                return page(list(data, "series").stream()
                        .filter(s -> category.equals("*") || category.isEmpty() || category.equals(str(s, "category_id")))
                        .filter(s -> str(s, "name").toLowerCase(Locale.ROOT).contains(search)).map(s -> {
                            Map<String, Object> info = (Map<String, Object>) s.get("info");
                            return map("id", str(s, "id"), "name", s.get("name"), "description", info.get("plot"),
                                    "director", info.get("director"), "actors", info.get("cast"), "genres_str", info.get("genre"),
                                    "year", str(info, "releaseDate").substring(0, 4), "added", info.get("releaseDate"), "rating_imdb", s.get("rating"),
                                    "screenshot_uri", s.get("cover"), "category_id", s.get("category_id"), "is_series", 1);
                        }).collect(Collectors.toList()), q);
            }
            default:
                return null;
        }
    }

    Map<String, Object> channel(Map<String, Object> c, long now) {
        String id = str(c, "id"), cmd = "ffmpeg http://localhost/ch/" + id + "_";
        List<long[]> current = programmes(id, now, now + 1);
        return map("id", id, "name", c.get("name"), "number", str(c, "number"), "cmd", cmd,
                "tv_genre_id", c.get("category_id"), "use_http_tmp_link", "1", "censored", c.getOrDefault("censored", 0L),
                "logo", c.get("logo"), "archive", c.get("archive"), "cmds", List.of(map("id", id, "ch_id", id, "url", cmd)),
                "cur_playing", current.isEmpty() ? "[No channel info]" : programme(id, current.get(0)).get("title"));
    }

    /** Resolves a channel command (".../ch/ID_") or a season command ("/series/ID/SEASON" + episode number). */
    Map<String, Object> createLink(String cmd, String episode, String mac, String token, String self) {
        String url = "", id = "0", query = "&mac=" + URLEncoder.encode(mac, StandardCharsets.UTF_8) + "&play_token=" + token;
        Matcher m = Pattern.compile("/ch/(\\d+)").matcher(cmd);
        if (m.find() && find(list(data, "live"), "id", m.group(1)) != null) {
            id = m.group(1);
            url = self + "/play/live.php?stream=" + id + "&extension=ts" + query;
        }
        m = Pattern.compile("/series/(\\d+)/(\\d+)").matcher(cmd);
        if (m.find() && episode != null) {
            Map<String, Object> s = find(list(data, "series"), "id", m.group(1));
            Map<String, Object> season = s == null ? null : find(list(s, "seasons"), "season_number", m.group(2));
            List<Map<String, Object>> eps = season == null ? List.of() : list(season, "episodes");
            int n = Integer.parseInt(episode);
            if (n >= 1 && n <= eps.size()) {
                id = str(eps.get(n - 1), "id");
                url = self + "/play/movie.php?stream=" + id + "." + str(eps.get(n - 1), "container_extension") + "&type=series" + query;
            }
        }
        return map("id", id, "cmd", url.isEmpty() ? "" : "ffmpeg " + url);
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

    Map<String, Object> portalProgramme(String ch, long[] p) {
        Map<String, Object> e = programme(ch, p);
        return map("id", Long.parseLong(ch) * 100_000_000L + p[0] / 60, "ch_id", ch, "time", time(p[0], "yyyy-MM-dd HH:mm:ss"),
                "time_to", time(p[1], "yyyy-MM-dd HH:mm:ss"), "duration", p[1] - p[0], "name", e.get("title"),
                "descr", e.get("descr"), "start_timestamp", p[0], "stop_timestamp", p[1],
                "t_time", time(p[0], "HH:mm"), "t_time_to", time(p[1], "HH:mm"));
    }

    String time(long epochSecond, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(epochSecond).atZone(zone));
    }

    // ---- the app maker's endpoints

    /** authUrl + MAC + androidPath: the device's playlists with notification, expiry and device key. */
    void deviceInfo(HttpExchange ex, String mac, String self) throws IOException {
        Map<String, Object> device = device(mac);
        if (device == null) {
            send(ex, 404, map("error", "device not registered"));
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
        if (compareVersions(version, str(latest, "version")) >= 0) send(ex, 200, List.of());
        else send(ex, 200, map("version", latest.get("version"), "file", str(latest, "file").replace("{self}", self)));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static int number(String s) { return s.matches("\\d+") ? Integer.parseInt(s) : 0; }

    /** serverUrl + saveEntryPath: the usage report (macid, date, time, deviceinfo). */
    void report(HttpExchange ex, Map<String, String> q) throws IOException {
        if (q.getOrDefault("macid", "").isEmpty()) {
            send(ex, 400, map("status", "error", "message", "macid missing"));
            return;
        }
        reports.add(q);
        send(ex, 200, map("status", "ok"));
    }

    // ---- public lookups: IP geolocation, weather, time zone, movie database

    Object geo(String ip) {
        Map<String, Object> p = find(list(data, "places"), "ip", ip);
        if (p == null) return map("status", "fail", "message", "invalid query", "query", ip);
        return map("status", "success", "country", p.get("country"), "countryCode", p.get("countryCode"),
                "city", p.get("city"), "lat", p.get("lat"), "lon", p.get("lon"), "timezone", p.get("timezone"), "query", ip);
    }

    void weather(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> p = nearest(q.get("lat"), q.get("lon"));
        if (p == null) {
            send(ex, 400, map("cod", "400", "message", "Nothing to geocode"));
            return;
        }
        Map<String, Object> w = (Map<String, Object>) p.get("weather");
        double kelvin = "metric".equals(q.get("units")) ? 0 : 273.15;
        Map<String, Object> main = new LinkedHashMap<>();
        for (String k : new String[]{"temp", "feels_like", "temp_min", "temp_max"})
            main.put(k, Math.round((((Number) w.get(k)).doubleValue() + kelvin) * 100) / 100.0);
        main.put("humidity", w.get("humidity"));
        send(ex, 200, map("coord", map("lon", p.get("lon"), "lat", p.get("lat")),
                "weather", List.of(map("id", w.get("id"), "main", w.get("main"), "description", w.get("description"), "icon", w.get("icon"))),
                "main", main, "name", p.get("city"), "sys", map("country", p.get("countryCode")), "cod", 200));
    }

    Object timeZone(Map<String, String> q) {
        String[] latLon = q.getOrDefault("location", "").split(",");
        Map<String, Object> p = latLon.length == 2 ? nearest(latLon[0], latLon[1]) : null;
        if (p == null) return map("status", "INVALID_REQUEST");
        ZoneId z = ZoneId.of(str(p, "timezone"));
        Instant at = Instant.ofEpochSecond(Long.parseLong(q.getOrDefault("timestamp", String.valueOf(now()))));
        long dst = z.getRules().getDaylightSavings(at).getSeconds();
        return map("dstOffset", dst, "rawOffset", z.getRules().getStandardOffset(at).getTotalSeconds(), "status", "OK",
                "timeZoneId", z.getId(), "timeZoneName", TimeZone.getTimeZone(z).getDisplayName(dst != 0, TimeZone.LONG, Locale.ENGLISH));
    }

    Map<String, Object> nearest(String lat, String lon) {
        if (lat == null || lon == null || lat.isEmpty() || lon.isEmpty()) return null;
        double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> p : list(data, "places")) {
            double d = Math.pow(((Number) p.get("lat")).doubleValue() - la, 2) + Math.pow(((Number) p.get("lon")).doubleValue() - lo, 2);
            if (d < bestDistance) { best = p; bestDistance = d; }
        }
        return best;
    }

    /** /3/movie/ID/images (backdrops) and /3/movie/ID/videos (trailers). */
    void movieDb(HttpExchange ex, String id, String what) throws IOException {
        Map<String, Object> movie = (Map<String, Object>) ((Map<String, Object>) data.get("moviedb")).get(id);
        if (movie == null || !(what.equals("images") || what.equals("videos"))) {
            send(ex, 404, map("success", false, "status_code", 34, "status_message", "The resource you requested could not be found."));
            return;
        }
        send(ex, 200, what.equals("images") ? map("id", Long.parseLong(id), "backdrops", movie.get("backdrops"))
                : map("id", Long.parseLong(id), "results", movie.get("videos")));
    }

    /** Images named by the movie database answers (images/) and the update file (files/), from the data folder. */
    void file(HttpExchange ex, String folder, String name) throws IOException {
        Path file = dataDir.resolve(folder).resolve(Paths.get(name).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "not found");
            return;
        }
        send(ex, name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", Files.readAllBytes(file));
    }

    // ---- media: tiny HLS media playlists for the stream addresses the app builds

    static final Pattern XTREAM_STREAM = Pattern.compile("/(?:(live|movie|series)/)?([^/]+)/([^/]+)/(\\d+)(?:\\.\\w+)?");

    /** create_link's /play/live.php?stream=ID.. and /play/movie.php?stream=ID.ext[&type=series]; the play_token must be a given token. */
    void play(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (!tokens.containsKey(q.getOrDefault("play_token", ""))) {
            send(ex, 403, "Forbidden");
            return;
        }
        String kind = path.endsWith("/live.php") ? "live" : "series".equals(q.get("type")) ? "series" : "movie";
        playlist(ex, kind, q.getOrDefault("stream", "").replaceFirst("\\..*", ""));
    }

    /** Xtream-style /live|movie|series/USER/PASS/ID.ext, and /USER/PASS/ID for live; wrong credentials give 403. */
    void xtreamStream(HttpExchange ex, Matcher m) throws IOException {
        Map<String, Object> user = find(list(data, "users"), "username", m.group(2));
        if (user == null || !str(user, "password").equals(m.group(3))) {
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
            item = find(list(data, kind.equals("live") ? "live" : "vod"), "id", id);
        }
        if (item == null) {
            send(ex, 404, "not found");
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
        send(ex, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A segment: one MPEG-TS null packet. */
    void segment(HttpExchange ex) throws IOException {
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x1F;
        packet[3] = 0x10;
        send(ex, "video/mp2t", packet);
    }

    // ---- helpers

    Map<String, Object> device(String mac) {
        return (Map<String, Object>) ((Map<String, Object>) data.get("devices")).get(mac.toUpperCase(Locale.ROOT));
    }

    List<Map<String, Object>> inCategory(String key, String category) {
        return list(data, key).stream().filter(i -> category == null || category.isEmpty() || category.equals(str(i, "category_id")))
                .collect(Collectors.toList());
    }

    /** One page of a portal list; p counts from 1, the page size is the data's max_page_items. */
    Map<String, Object> page(List<?> items, Map<String, String> q) {
        int size = ((Number) data.get("max_page_items")).intValue();
        String p = q.getOrDefault("p", "");
        int pageNo = Math.max(1, p.isEmpty() ? 1 : Integer.parseInt(p)), from = Math.min(items.size(), (pageNo - 1) * size);
        return map("total_items", items.size(), "max_page_items", size, "selected_item", 0, "cur_page", pageNo,
                "data", items.subList(from, Math.min(items.size(), from + size)));
    }

    static boolean isRadio(Map<String, Object> channel) { return Boolean.TRUE.equals(channel.get("radio")); }

    static Object half(Map<String, Object> item) { return Math.round(Double.parseDouble(str(item, "rating")) * 5) / 10.0; }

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
        byte[] bytes = (body instanceof String ? (String) body : Json.write(body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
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

    /** A tiny JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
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
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') { d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else if (d == 'n') d = '\n';
                        else if (d == 't') d = '\t';
                        else if (d == 'r') d = '\r';
                        else if (d == 'b') d = '\b';
                        else if (d == 'f') d = '\f';
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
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
