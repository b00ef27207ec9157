/*
 * Plain serializable container that ApiClient.fetchEpg fills with programmes in the order the
 * portal returns them.
 */
package app.cyvato.ui;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * A channel's programme guide as fetched at fetchedAt; the first program is the current one.
 */
public class ChannelEpg implements Serializable {
    /**
     * Stamped when the object is built, which is when fetchEpg parses the answer.
     */
    public Date fetchedAt = new Date();
    public Vector<Program> programs = new Vector<Program>();

    /**
     * Must be Serializable too, since serializing a ChannelEpg writes every Program in its vector.
     */
    public static class Program implements Serializable {
        public String title;
        public String desc;
        public long durationSec;
        // Times as shown ("HH:mm") and as compared with the clock ("hh:mm aa").
        public String startLabel;
        public String endLabel;
        public String startTime;
        public String endTime;
    }
}
