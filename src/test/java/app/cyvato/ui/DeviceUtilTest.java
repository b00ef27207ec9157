/*
 * Covers two helpers. NetworkTypeUtil labels the active connection, and MacAddressUtil finds the
 * device MAC once, then stores it in the "Preferences" shared preferences under "uniquemacidis"
 * for later calls. Network state is simulated by setting the ConnectivityManager's active
 * NetworkInfo through Robolectric's shadow.
 */
package app.cyvato.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A negative type means no active network: the shadow gets null instead of a connected
     * NetworkInfo.
     */
    private void activeNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void networkTypeIsWifiEthernetOrNone() {
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", NetworkTypeUtil.getNetworkType(context));
        activeNetwork(ConnectivityManager.TYPE_ETHERNET);
        assertEquals("eth", NetworkTypeUtil.getNetworkType(context));
        // Only wifi and ethernet have their own labels. A connected mobile network reads the same
        // as having no network.
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals("none", NetworkTypeUtil.getNetworkType(context));
        activeNetwork(-1);
        assertEquals("none", NetworkTypeUtil.getNetworkType(context));
    }

    @Test
    public void macAddressIsFoundOnceAndThenServedFromPreferences() {
        String[] first = MacAddressUtil.getMacAddresses(context);
        // "no" is only the fallback if nothing was stored. The assert below shows the first call
        // did store its first address.
        String cached = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("uniquemacidis", "no");
        assertEquals(first[0], cached);
        // The stored address is in upper case.
        assertEquals(cached.toUpperCase(), cached);
        // The second call returns just one entry, the stored address.
        assertArrayEquals(new String[]{cached}, MacAddressUtil.getMacAddresses(context));
    }

    @Test
    public void missingInterfaceGivesNoAddress() {
        assertEquals("", MacAddressUtil.getMacAddress2("no-such-interface"));
    }
}
