/*
 * Built by the players once per track: rendererIndex tells which renderer the track belongs to and
 * label is the text shown for it. The first two constructor arguments are ignored.
 */
package app.cyvato.ui;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * One selectable audio, video or text track of the player: its renderer and its label. The
 * players only collect them, so where the track sits in its groups is not kept.
 */
public class TrackEntry {
    public int rendererIndex;
    public String label;

    public TrackEntry(int groupIndex, TrackGroupArray trackGroups, int rendererIndex, String label) {
        this.rendererIndex = rendererIndex;
        this.label = label;
    }
}
