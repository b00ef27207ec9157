/*
 * Turns portal dates into short d/M/yyyy strings and counts the days between two short dates,
 * creating a fresh SimpleDateFormat on each call.
 */
package app.player.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Dates of the series grid: the portal's "yyyy-MM-dd[ HH:mm:ss]" dates shortened to "d/M/yyyy",
 * and whole days between two such short dates.
 */
public class DateHelper {

    /** "2018-09-10 12:00:00" gives "10/9/2018"; a date that does not parse gives "". */
    public String toShortDate(String date) {
        try {
            // parse reads only the leading yyyy-MM-dd part and ignores any time after it; every
            // failure, including a null date, lands in the catch.
            return new SimpleDateFormat("d/M/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /** Days from the "d/M/yyyy" date from to the date to (negative when to comes first). */
    public long daysBetween(String from, String to) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
        // Rounding the millisecond gap over 86400000 keeps daylight-saving days whole: a 23-hour
        // gap of 82800000 ms gives 0.958, which rounds to 1.
        return Math.round((format.parse(to).getTime() - format.parse(from).getTime()) / 86400000.0);
    }
}
