package app.cyvato.ui;

/**
 * Session with the Stalker portal: its address and the token the handshake gave.
 */
public class ApiSession {
    public static String portal;
    public static String token;
}
