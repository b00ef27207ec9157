package app.cyvato.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A live category of the player API; items holds every one loaded, by id.
 */
public class LiveCache {
    public static Map<String, LiveCache> items = new LinkedHashMap<String, LiveCache>();

    public String id;
    public String name;
}
