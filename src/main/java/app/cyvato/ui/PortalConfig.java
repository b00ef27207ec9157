/*
 * Holds a single shared, mutable static setting for the portal.
 */
package app.cyvato.ui;

public class PortalConfig {
    // Scheme the portal's relative addresses (such as channel logos) are resolved with.
    public static String scheme = "http";
}
