/*
 * A season's episodes, held in a vector that starts empty rather than null.
 */
package app.cyvato.ui.model;

import app.cyvato.ui.SeasonItem;

import java.util.Vector;

public class Season {
    public Vector<SeasonItem> episodes = new Vector<SeasonItem>();
}
