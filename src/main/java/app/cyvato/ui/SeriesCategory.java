/*
 * Shared id-to-series-category table kept in insertion order; getName is its one accessor and
 * returns the public name field.
 */
package app.cyvato.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A series category of the player API; items holds every one loaded, by id.
 */
public class SeriesCategory {
    public static Map<String, SeriesCategory> items = new LinkedHashMap<String, SeriesCategory>();

    public String id;
    public String name;

    public String getName() {
        return name;
    }
}
