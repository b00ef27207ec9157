/*
 * Process-wide static settings and account state, read and written across the screens: endpoint
 * addresses, remote key bindings, the active playlist, login and account details, and location
 * data for the home screen. Nothing here is persisted, so the values last only as long as the
 * process.
 */
package app.cyvato.ui;

import android.view.KeyEvent;

/**
 * Settings and shared state of the app. The addresses of the app maker's endpoints, the player API
 * and the portal are plain settings: they point at the stand-in server on this machine and tests
 * may repoint them.
 */
public class AppConfig {

    // App maker's endpoints: device key and playlists (authUrl + mac + androidPath), update check
    // (serverUrl + updatePath + version) and the start report (serverUrl + saveEntryPath).
    public static String serverUrl = "http://127.0.0.1:8080/";
    /**
     * Built from serverUrl once, when the class loads, so changing serverUrl later leaves authUrl
     * on the old base.
     */
    public static String authUrl = serverUrl + "device/";
    public static String androidPath = "/android";
    public static String updatePath = "update/";
    public static String saveEntryPath = "report";
    // Player API path, appended to the playlist's server address; the action goes in the form.
    public static String playerApiPath = "/player_api.php";
    // Base address of the backdrop pictures whose file_path the movie details give.
    public static String imageBaseUrl = "https://image.tmdb.org/t/p/w1280";

    // Remote control keys.
    public static int keyGuide = KeyEvent.KEYCODE_GUIDE;
    /**
     * The key codes are plain mutable fields, so the bindings can be changed at run time.
     */
    public static int keyInfo = KeyEvent.KEYCODE_INFO;
    public static int keyFavourite = KeyEvent.KEYCODE_PROG_RED;
    public static int keyChannelUp = KeyEvent.KEYCODE_CHANNEL_UP;
    public static int keyChannelDown = KeyEvent.KEYCODE_CHANNEL_DOWN;
    public static int menuKeyCode = KeyEvent.KEYCODE_SETTINGS;
    public static int optionsKeyCode = KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU;

    public static boolean debugEnabled;
    /**
     * Empty until set; AppInfoFragment shows it exactly as it stands.
     */
    public static String appVersion = "";

    // The active playlist: server address, user name and password. portalPassword is the key
    // favourites and hidden categories are kept under (the playlist's address).
    public static String playlistUrl;
    public static String playlistUser;
    public static String playlistPassword;
    public static String portalPassword = "";
    // Stream base address the server reported, e.g. "http://host:port".
    public static String portalName;
    public static String timeZone;

    public static boolean isLoggedIn;
    public static boolean isTrial;
    /**
     * Written by ApiClient.getProfile: 0 when the account runs, the portal's status otherwise, and
     * 1 after a failed call.
     */
    public static int accountStatus;
    public static String expireDate;
    /**
     * Kept apart from ApiClient.lockPin, which is the PIN that the portal's parent password
     * replaces.
     */
    public static String pinCode = "0000";
    public static int selectedIndex = -1;
    // Shown on the home screen: account user name and expiry.
    public static String accountUser;
    public static String accountExpiry;
    // Latitude and longitude of the public IP, used for the weather and time zone look-ups.
    public static String latitude;
    public static String longitude;

    // Public lookups of the home screen: public IP, its geolocation (+ IP), the weather
    // (+ lat, lon) and the time zone (+ lat,lon). Settings keeping the services' addresses.
    public static String publicIpUrl = "http://checkip.amazonaws.com";
    public static String geoIpUrl = "http://ip-api.com/json/";
    public static String weatherUrl = "http://api.openweathermap.org/data/2.5/weather?";
    public static String timeZoneUrl = "https://maps.googleapis.com/maps/api/timezone/json?location=";
    // Movie database look-ups of the movie detail page: movieDbUrl + id + "/images" or "/videos".
    public static String movieDbUrl = "https://api.themoviedb.org/3/movie/";
}
