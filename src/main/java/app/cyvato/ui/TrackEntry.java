package app.cyvato.ui;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * One selectable audio, video or text track of the player: where it sits and its label.
 */
public class TrackEntry {
    public int groupIndex;
    public TrackGroupArray trackGroups;
    public int rendererIndex;
    public String label;

    public TrackEntry(int groupIndex, TrackGroupArray trackGroups, int rendererIndex, String label) {
        this.groupIndex = groupIndex;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.label = label;
    }
}
