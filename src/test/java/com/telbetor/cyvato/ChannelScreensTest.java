/*
 * Runs three PortalChannelsActivity screens against a StandInServer that serves portal data from
 * stubs/data/standin.json. Before each test the portal is pointed at that server, a fixed MAC is
 * stored in preferences, the encoded MAC is reset and the portal password is set. The password is
 * also the key favourites are stored under. Each test opens a screen and waits for its channel
 * adapter to fill. It then opens the channel dialog with the menu key on a selected row and reads
 * the favourites button's label together with the toast it produces. After each test the server is
 * stopped and the shared EPG queue is cleared.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.shtv.familys23.R;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
    /**
     * All three screens go through the same checks. The first test also uses each screen's index
     * as the row it selects.
     */
    private static final List<Class<? extends PortalChannelsActivity>> SCREENS =
            Arrays.asList(ChannelsNewActivity5.class, ExoGridTvPlayerActivity.class, XIjkPlayerActivity.class);
    private StandInServer server;

    @Before
    public void namePortal() throws Exception {
        // The server's port is read back with port() rather than fixed here, and the portal URL is
        // built from it.
        server = new StandInServer(0, "stubs/data/standin.json").start();
        ApiSession.portal = "http://127.0.0.1:" + server.port() + "/stalker_portal/";
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        ApiClient.setEncodedMac(null);
        // The favourites asserts below query isFavourite with this same "demo" value as the portal
        // key.
        AppConfig.portalPassword = "demo";
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the shared EPG queue keeps loads queued in one test out of the next.
        AppState.epgQueue.clear();
    }

    /**
     * Polls up to 200 times, draining the main looper and sleeping 50 ms each round, so about 10 s
     * at most. On timeout it returns without failing and leaves the failure to the assert that
     * follows.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * setup() takes the activity through create, start and resume. The wait then covers the
     * channel list loading from the server afterwards.
     */
    private static <T extends PortalChannelsActivity> T open(Class<T> screen, Intent extras) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
        await(() -> !activity.channelAdapter.isEmpty());
        return activity;
    }

    /** The menu key on the row at position opens the channel dialog. */
    private static Dialog menu(PortalChannelsActivity activity, int position) {
        // The selected row decides which channel the dialog opened by the menu key is for.
        activity.listView().setSelection(position);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return ShadowDialog.getLatestDialog();
    }

    private static String favourite(Dialog dialog) {
        // In this dialog movies_button is the favourites toggle. Its label before the click and
        // the toast after it together show which action ran.
        Button button = dialog.findViewById(R.id.movies_button);
        String label = button.getText().toString();
        button.performClick();
        return label + " / " + ShadowToast.getTextOfLatestToast();
    }

    private static String listed(PortalChannelsActivity activity) {
        StringBuilder names = new StringBuilder();
        // Each name is followed by ';', so expected strings end in ';' and an empty list gives "".
        for (int i = 0; i < activity.channelAdapter.getCount(); i++) names.append(activity.channelAdapter.getItem(i).name).append(';');
        return names.toString();
    }

    @Test
    public void eachScreenListsTheCategoryAndItsDialogTogglesFavouritesRefusesLockedAndCloses() throws Exception {
        for (int row = 0; row < 3; row++) {
            Class<? extends PortalChannelsActivity> screen = SCREENS.get(row);
            PortalChannelsActivity activity = open(screen, new Intent());
            String name = screen.getSimpleName();
            // With no extras the screen lists all six channels. With categoryId "1" it lists only
            // the first two.
            assertEquals(name, "News One;World Report;Sport Live;Goal TV;Cartoon Hour;Late Club;", listed(activity));
            assertEquals(name, "News One;World Report;", listed(open(screen, new Intent().putExtra("categoryId", "1"))));

            // The row equals the screen's index, so the three screens favourite different
            // channels, ids 1 to 3.
            Dialog dialog = menu(activity, row);
            assertEquals(name, "Add To Favourites / Added To Favorites.", favourite(dialog));
            assertFalse(dialog.isShowing());
            assertFalse(name, activity.isDialogShowing);
            // Favourites are keyed by channel id and the portal password, so row r is stored as id
            // r + 1 under "demo".
            assertTrue(activity.favoritesDb.isFavourite(row + 1, "demo"));
            assertEquals(String.valueOf(row + 1), activity.selectedChannelId);
            // Outside the favourites the grid only adds; the list screens remove again.
            boolean grid = screen == ExoGridTvPlayerActivity.class;
            assertEquals(name, "Remove From Favourites / " + (grid ? "Already In Favorites." : "Removed From Favorites."), favourite(menu(activity, row)));
            assertEquals(name, grid, activity.favoritesDb.isFavourite(row + 1, "demo"));

            // A locked channel is refused and its dialog stays open until closed.
            dialog = menu(activity, 5);
            // Row 5 is Late Club, the locked channel. isDialogShowing is set while its dialog is
            // open.
            assertTrue(activity.isDialogShowing);
            assertEquals(name, "Add To Favourites / Cannot add lock channel to favorites.", favourite(dialog));
            assertTrue(dialog.isShowing());
            // After the refused add the flag is false, while the dialog itself stays up until
            // cancel_button closes it.
            assertFalse(activity.isDialogShowing);
            assertFalse(activity.favoritesDb.isFavourite(6, "demo"));
            dialog.findViewById(R.id.cancel_button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void inTheFavouritesRemovalRebuildsTheListAndCount() throws Exception {
        // Opens the full list only to add its first three channels as favourites. The loop below
        // has each screen remove one of them.
        PortalChannelsActivity all = open(ChannelsNewActivity5.class, new Intent());
        for (int i = 0; i < 3; i++) all.favoritesDb.add(all.channelAdapter.getItem(i), "demo");
        for (Class<? extends PortalChannelsActivity> screen : SCREENS) {
            PortalChannelsActivity activity = open(screen, new Intent().putExtra("isFavoritesCategory", true));
            String before = listed(activity);
            String first = activity.channelAdapter.getItem(0).name;
            assertEquals("Remove From Favourites / Removed From Favorites.", favourite(menu(activity, 0)));
            // Removing row 0 drops its name and the ';' after it, which is what cutting
            // first.length() + 1 characters from the old listing removes.
            assertEquals(screen.getSimpleName(), before.substring(first.length() + 1), listed(activity));
        }
        // Three favourites, one removed by each screen; the count labels follow the rebuilt list.
        ExoGridTvPlayerActivity grid = open(ExoGridTvPlayerActivity.class, new Intent().putExtra("isFavoritesCategory", true));
        // After three removals the favourites are empty, yet the count label still reads "(1/0)".
        assertTrue(grid.channelAdapter.isEmpty());
        assertEquals("(1/0)", grid.channelCountTextView.getText().toString());
    }

    @Test
    public void removalInTheIjkFavouritesLoadsTheProgrammeEachRowShows() throws Exception {
        XIjkPlayerActivity activity = open(XIjkPlayerActivity.class, new Intent());
        for (int i = 0; i < 3; i++) activity.favoritesDb.add(activity.channelList.get(i), "demo");
        XIjkPlayerActivity favourites = open(XIjkPlayerActivity.class, new Intent().putExtra("isFavoritesCategory", true));
        // The second number in the count follows the list size: 3 before the removal and 2 after.
        assertEquals("(1/3)", favourites.channelCountText.getText().toString());
        favourite(menu(favourites, 0));
        assertEquals("(1/2)", favourites.channelCountText.getText().toString());
        // favoritesChanged holds the string "yes" once a favourite has been removed here.
        assertEquals("yes", favourites.favoritesChanged);

        // The removal starts the load of the queued numbers; each remaining row shows its programme.
        for (int i = 0; i < 2; i++) {
            Channel channel = favourites.channelAdapter.getItem(i);
            // The expected row text is id, name, two spaces, a dash and a space, then the first
            // programme title fetched straight from the server.
            String now = channel.id + " " + channel.name + "  - "
                    + ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, "" + channel.id).programs.get(0).title;
            int row = i;
            // getView with a null convertView builds a fresh row on each poll, so every check
            // reads the adapter's current data.
            Supplier<String> shown = () -> ((TextView) favourites.channelAdapter.getView(row, null, favourites.channelListView)).getText().toString();
            await(() -> now.equals(shown.get()));
            assertEquals(now, shown.get());
        }
    }

    @Test
    public void guideButtonOpensTheGuideForTheDialogsChannelUnlessDisabled() throws Exception {
        ChannelsNewActivity5 activity = open(ChannelsNewActivity5.class, new Intent());
        Dialog dialog = menu(activity, 2);
        // In this dialog series_button opens the guide and closes the dialog.
        dialog.findViewById(R.id.series_button).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TvGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        // The guide is started for a result with request code 7.
        assertEquals(7, guide.requestCode);
        // The guide receives the dialog's channel, row 2 "Sport Live", as the serializable
        // "currentChannelObj" extra.
        assertEquals("Sport Live", ((Channel) guide.intent.getSerializableExtra("currentChannelObj")).name);

        // With tvGuideDisabled set, the same click only closes the dialog and starts no activity.
        activity = open(ChannelsNewActivity5.class, new Intent().putExtra("tvGuideDisabled", true));
        dialog = menu(activity, 2);
        dialog.findViewById(R.id.series_button).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
