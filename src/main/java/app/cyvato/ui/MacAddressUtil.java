/*
 * Finds a MAC address string for the device and caches the first one in shared preferences under
 * uniquemacidis, so later calls return the cached value without reading network interfaces. Above
 * API level 22 it reads the eth0 and wlan0 interfaces by name. On older levels it scans for eth0
 * and then asks the Wi-Fi service. The static prefs and prefsEditor fields are reassigned on each
 * write and are shared by every caller.
 */
package app.cyvato.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class MacAddressUtil {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Returns the named interface's hardware address as colon-separated hex, or an empty string
     * when the interface is absent, has no address, or listing fails. Bytes 0x0A and 0xFF become
     * "0A:FF" once the trailing colon is removed.
     */
    public static String getMacAddress2(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) {
                    // This drops the trailing colon that the loop leaves after the last byte.
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString().toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String[] getMacAddresses(Context context) {
        String[] macaddres;
        Vector<String> mac = new Vector<>();

        try {
            prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            // The sentinel "no" marks an unset key. Any stored value is returned alone, so once
            // cached the device keeps reporting the same address.
            String shareprefmac = prefs.getString("uniquemacidis", "no");
            if (!shareprefmac.equals("no")) {
                macaddres = new String[1];
                macaddres[0] = shareprefmac;
                Log.d("LEE", "Mac: share " + macaddres[0]);
                return macaddres;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On newer levels the result holds up to two entries, eth0 before wlan0, and only the
            // first is cached. The code below this branch runs only at level 22 and lower.
            if (Build.VERSION.SDK_INT > 22) {
                String etherIntMac = getMacAddress2("eth0");
                if (!etherIntMac.isEmpty()) mac.add(etherIntMac);
                String wifIntMac = getMacAddress2("wlan0");
                if (!wifIntMac.isEmpty()) mac.add(wifIntMac);

                String[] macs = new String[mac.size()];
                mac.toArray(macs);

                if (!mac.get(0).isEmpty()
                        && mac.get(0) != null
                        && !mac.get(0).equals("")) {
                    prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("uniquemacidis", mac.get(0));
                    prefsEditor.commit();
                }

                return macs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Older-level path: it collects eth0 addresses in the same format as getMacAddress2 and
        // skips interfaces with no hardware address.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("eth0")) continue;
                byte[] bytes = intf.getHardwareAddress();
                if (bytes == null) continue;
                StringBuilder builder = new StringBuilder();
                for (byte aByte : bytes) {
                    builder.append(String.format("%02X:", aByte));
                }
                if (builder.length() > 0) {
                    builder.delete(builder.length() - 1, builder.length());
                }
                mac.add(builder.toString().toUpperCase());
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        WifiManager wifiManager;
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                // The Wi-Fi service's address is appended after any eth0 entry, so a wired address
                // stays at index 0.
                String wifiMac = info.getMacAddress().toUpperCase();
                mac.add(wifiMac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Whichever address ended up first is cached, so later calls take the early return
            // above.
            if (!mac.get(0).isEmpty()
                    && mac.get(0) != null
                    && !mac.get(0).equals("")) {
                prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putString("uniquemacidis", mac.get(0));
                prefsEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the newer-level path, this path returns a single element even when several
        // addresses were collected.
        macaddres = new String[1];
        macaddres[0] = mac.get(0);

        Log.d("LEE", "Mac Down: " + macaddres[0]);
        return macaddres;
    }
}
