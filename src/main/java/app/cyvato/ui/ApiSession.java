/*
 * Holds the portal address and session token that the screens pass into ApiClient's static calls.
 */
package app.cyvato.ui;

/**
 * Session with the Stalker portal: its address (a setting, the stand-in server on this machine by
 * default) and the token the handshake gave.
 */
public class ApiSession {
    /**
     * Must end with "/", since ApiClient appends "server/load.php" to it directly.
     */
    public static String portal = "http://127.0.0.1:8080/stalker_portal/";
    /**
     * Null until a handshake succeeds; ApiClient sends no Authorization header while it is null.
     */
    public static String token;
}
