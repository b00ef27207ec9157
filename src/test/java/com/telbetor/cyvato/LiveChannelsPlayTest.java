/*
 * Plays live channels and catch-up programmes through each screen HomeActivity opens, starting
 * from the exact Intent Home built. fromHome repeats the later-run setup with a chosen live
 * player, waits for the account to load, clicks Live TV or Catch Up and returns the started
 * Intent. Each test then builds the screen from that Intent, clicks list rows and reads the
 * playing address: from the player's media item on the Exo screens, or through private fields of
 * the video view on the Ijk screens. The static base set in fromHome begins every expected URL.
 */
package com.telbetor.cyvato;

import static com.telbetor.cyvato.StartHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.LiveStream;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Live TV with each player, and Catch Up, as Home opens them: the chosen channel or programme plays. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelsPlayTest {
    /**
     * Set by fromHome, so it holds this test's address only after fromHome has run.
     */
    static String base;

    /**
     * Home on a later run, logged in by the app with the device's first playlist (demo), with that
     * live player chosen in Settings; Live TV or Catch Up clicked: the Intent Home built for screen.
     */
    static Intent fromHome(String player, boolean catchUp, Class<?> screen) throws Exception {
        QueueHolder.initialize();
        base = StartHome.pointAtStandIn();
        Application app = RuntimeEnvironment.getApplication();
        // The same MAC and later-run marker the home tests use, plus the chosen player, all
        // committed before Home is built so it reads them on launch.
        app.getSharedPreferences("Preferences", 0).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        app.getSharedPreferences("home_prefs", 0).edit().putString("home_pref_1991", "good").commit();
        app.getSharedPreferences("liveplayerPreferences", 0).edit().putString("liveappplayer", player).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // Runs Home's delayed start-up work; the wait that follows makes the click happen only
        // after the account has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> home.usernameText.length() > 0);
        (catchUp ? home.catchupLayout : home.tvLayout).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The click must open the screen the caller expects for this player and device size;
        // otherwise the test fails here, before that screen is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own runtime class, not
        // inherited ones; setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static String playing(XExoPlayerM3UActivity activity) {
        // The URI of the media item the player currently holds, that is, the address it was last
        // told to play.
        return activity.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** News One (id 1), then Sport Live (id 3), play from their live addresses in the video view. */
    static void playsInVideoView(IjkClassicTvPlayerActivity activity) throws Exception {
        // Positions 0 and 2 are the first and third rows, whose stream ids are position + 1, so
        // the addresses end in 1.m3u8 and 3.m3u8.
        for (int position : new int[]{0, 2}) {
            activity.streamList.performItemClick(null, position, position);
            assertEquals(base + "/live/demo/demo123/" + (position + 1) + ".m3u8",
                    field(field(activity.videoView, "player"), "source").toString());
            waitFor(activity.videoView::isPlaying);
            assertTrue(activity.videoView.isPlaying());
        }
    }

    @Test
    public void androidPlayerOnPhonesPlaysTheChosenChannel() throws Exception {
        Intent intent = fromHome("liveandroidplayer", false, IjkMobileTvSectionActivity.class);
        playsInVideoView(Robolectric.buildActivity(IjkMobileTvSectionActivity.class, intent).setup().get());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void androidPlayerOnTabletsPlaysTheChosenChannel() throws Exception {
        Intent intent = fromHome("liveandroidplayer", false, IjkClassicTvPlayerActivity.class);
        playsInVideoView(Robolectric.buildActivity(IjkClassicTvPlayerActivity.class, intent).setup().get());
    }

    @Test
    public void exoPlayerOnPhonesPlaysTheChosenChannel() throws Exception {
        Intent intent = fromHome("liveexoplayer", false, ExoMobileChannelsActivity.class);
        ExoMobileChannelsActivity activity = Robolectric.buildActivity(ExoMobileChannelsActivity.class, intent).setup().get();
        activity.streamList.performItemClick(null, 0, 0);
        assertEquals(base + "/live/demo/demo123/1.m3u8", playing(activity));
        activity.streamList.performItemClick(null, 2, 2);
        assertEquals(base + "/live/demo/demo123/3.m3u8", playing(activity));
    }

    @Test
    public void catchUpPlaysTheChosenArchivedProgrammes() throws Exception {
        Intent intent = fromHome("liveexoplayer", true, CatchUpTvActivity.class);
        CatchUpTvActivity catchUp = Robolectric.buildActivity(CatchUpTvActivity.class, intent).setup().get();
        catchUp.streamList.performItemClick(null, 0, 0);
        // Clicking a channel loads its programmes asynchronously; once programmes is set, the list
        // adapter holds programme titles instead of channels.
        waitFor(() -> catchUp.programmes != null);
        ListAdapter adapter = catchUp.streamList.getAdapter();
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); ++i) titles.add(adapter.getItem(i));
        assertEquals(4, titles.size());

        // News One's day in London: Night News 00:00-06:00, ..., Evening News 16:00-24:00 (yesterday's is the one ended).
        ZoneId london = ZoneId.of("Europe/London");
        int evening = titles.indexOf("Evening News"), night = titles.indexOf("Night News");
        catchUp.streamList.performItemClick(null, evening, evening);
        // Today's Evening News runs to midnight and so has not ended at any time of day, which
        // makes the archived one yesterday's; 480 in the address is its 16:00 to 24:00 span in
        // minutes.
        assertEquals(base + "/timeshift/demo/demo123/480/" + LocalDate.now(london).minusDays(1) + ":16-00/1.ts", playing(catchUp));
        catchUp.streamList.performItemClick(null, night, night);
        // Night News ends at 06:00, so before six o'clock London time only yesterday's has ended,
        // and from six today's has. At 05:30 the day is yesterday; at 09:00 it is today. 360 is
        // its six hours in minutes.
        LocalDate nightDay = LocalDate.now(london).minusDays(LocalTime.now(london).getHour() < 6 ? 1 : 0);
        assertEquals(base + "/timeshift/demo/demo123/360/" + nightDay + ":00-00/1.ts", playing(catchUp));
    }

    @Test
    public void catchUpListsNoProgrammesOfAChannelWithoutArchive() throws Exception {
        Intent intent = fromHome("liveexoplayer", true, CatchUpTvActivity.class);
        // World Report has no archive; its stream is offered here all the same.
        for (LiveStream stream : LiveStream.items) {
            // |= only ever sets the flag, so channels already archived keep it and World Report
            // gains it; the change is made to the shared LiveStream.items before CatchUpTvActivity
            // is built.
            stream.tvArchive |= stream.name.equals("World Report");
        }
        CatchUpTvActivity catchUp = Robolectric.buildActivity(CatchUpTvActivity.class, intent).setup().get();
        // World Report now sits at index 1 of the catch-up list, between News One and Sport Live.
        assertEquals("World Report", catchUp.streams.get(1).name);
        catchUp.streamList.performItemClick(null, 1, 1);
        waitFor(() -> catchUp.programmes != null);
        assertEquals(0, catchUp.streamList.getAdapter().getCount());
    }
}
