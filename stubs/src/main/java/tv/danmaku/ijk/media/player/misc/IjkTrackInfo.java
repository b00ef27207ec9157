// Stand-in for ijkplayer's track description (the native library is not served).
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo {
    private final int trackType;
    private final String language;

    public IjkTrackInfo(int trackType, String language) {
        this.trackType = trackType;
        this.language = language;
    }

    public int getTrackType() {
        return trackType;
    }

    public String getLanguage() {
        return language;
    }

    public String getInfoInline() {
        return (trackType == 1 ? "VIDEO" : "AUDIO") + ", " + language;
    }
}
