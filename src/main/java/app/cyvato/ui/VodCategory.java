/*
 * Shared id-to-movie-category table kept in insertion order; a repeated id replaces the value in
 * place.
 */
package app.cyvato.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A movie (VOD) category of the player API; items holds every one loaded, by id.
 */
public class VodCategory {
    public static Map<String, VodCategory> items = new LinkedHashMap<String, VodCategory>();

    public String id;
    public String name;
}
