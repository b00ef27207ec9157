package app.cyvato.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A series category of the player API; items holds every one loaded, by id.
 */
public class MovieCache {
    public static Map<String, MovieCache> items = new LinkedHashMap<String, MovieCache>();

    public String id;
    public String name;

    public String getName() {
        return name;
    }
}
