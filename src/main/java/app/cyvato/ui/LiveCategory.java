/*
 * Shared id-to-category table; the LinkedHashMap keeps categories in the order first put, and a
 * repeated id replaces the value in place.
 */
package app.cyvato.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A live category of the player API; items holds every one loaded, by id.
 */
public class LiveCategory {
    public static Map<String, LiveCategory> items = new LinkedHashMap<String, LiveCategory>();

    public String id;
    public String name;
}
