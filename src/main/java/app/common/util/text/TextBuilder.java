/*
 * Static helpers that join text and numbers into log lines and labels, build a one-entry header
 * map, test an EditText's content and add up a time total. None keeps state. The methods that take
 * a StringBuilder append to it in place, so the caller's builder still holds the added text
 * afterwards.
 */
package app.common.util.text;

import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Small text helpers: building log lines and labels, and checking what was typed into a field.
 */
public class TextBuilder {

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startWithValue(String text, int value, String more) {
        // For example ("Page ", 3, " loaded") gives a builder holding "Page 3 loaded", ready for
        // more appends.
        return new StringBuilder(text).append(value).append(more);
    }

    /** Appends the value and logs the line under tag. */
    public static void appendAndLog(StringBuilder line, int value, String tag) {
        Log.d(tag, line.append(value).toString());
    }

    public static void logWithValue(String text, int value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logTwoValues(String text, int first, String between, int second, String tag) {
        Log.d(tag, text + first + between + second);
    }

    /** Logs the line followed by the error under tag. */
    public static void logError(VolleyError error, StringBuilder line, String tag) {
        Log.d(tag, line.append(error.toString()).toString());
    }

    /** Shows the start followed by the text in view. */
    public static void setTextParts(StringBuilder start, String text, TextView view) {
        view.setText(start.append(text).toString());
    }

    /**
     * Returns a fresh mutable HashMap holding just this one pair, so the caller may add further
     * headers.
     */
    public static Map<String, String> singleHeader(String name, String value) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(name, value);
        return headers;
    }

    /** Whether the field holds exactly the text. */
    public static boolean matchesText(EditText field, String text) {
        // Compares the whole content exactly and case-sensitively, so "abc " does not match "abc".
        return field.getText().toString().equals(text);
    }

    /** Whether the field holds nothing but white space. */
    public static boolean isBlank(EditText field) {
        // trim drops leading and trailing characters up to and including the space, so both an
        // empty field and "   " count as blank.
        return field.getText().toString().trim().isEmpty();
    }

    /** Adds up the seconds parts; the callers pass the day's length as the last one. */
    public static long combineSeconds(long hours, long minutes, int seconds, long day) {
        // Plain addition with no unit conversion, so the parts must already be in seconds for the
        // sum to be seconds. seconds is widened to long first.
        return hours + minutes + seconds + day;
    }
}
