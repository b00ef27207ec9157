/*
 * Stateless helpers for the player's clock text and seek bar; all three work in whole seconds,
 * dropping leftover milliseconds.
 */
package app.cyvato.ui;

/**
 * Player time helpers: clock text for a position and conversions between positions and the
 * 0-100 progress bar.
 */
public class TimeCalculator {

    /** "m:ss", or "h:mm:ss" from one hour on; 3723000 ms gives "1:02:03". */
    public String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /** Percentage of total that current has reached, counted in whole seconds. */
    public int computeProgress(long current, long total) {
        // Example: 90500 of 181999 ms gives 90 * 100 / 181 = 49.7, cut to 49. A total under 1000
        // ms makes the divisor zero; the double division then gives infinity or NaN, which the
        // cast turns into Integer.MAX_VALUE or 0.
        return (int) ((double) (current / 1000) * 100 / (total / 1000));
    }

    /** The position in milliseconds a progress percentage stands for, in whole seconds. */
    public int progressToTimer(int progress, int totalDuration) {
        int totalSeconds = totalDuration / 1000;
        // Example: 50 percent of 181999 ms uses 181 s, 50 * 181 / 100 = 90, giving 90000.
        return (int) ((long) progress * totalSeconds / 100) * 1000;
    }
}
