package app.cyvato.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A movie (VOD) category of the player API; items holds every one loaded, by id.
 */
public class EpgCache {
    public static Map<String, EpgCache> items = new LinkedHashMap<String, EpgCache>();

    public String id;
    public String name;
}
