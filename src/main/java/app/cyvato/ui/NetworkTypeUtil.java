/*
 * Maps the active network's type to a short label. Wi-Fi gives "wifi" and Ethernet gives "eth"; no
 * active network, or any other type, gives "none".
 */
package app.cyvato.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypeUtil {
    /**
     * This field is public and not final, and both the starting value of results and the "none"
     * comparison read it at call time.
     */
    public static int networkNone = 0;
    public static String getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Codes 1 and 3 stand for Wi-Fi and Ethernet only within this method; they are turned into
        // labels below.
        int results = networkNone;
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                results = 1;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                results = 3;
            }
        }
        String mStatus = null;
        if (results == 1)
            mStatus =  "wifi";
        else if (results == networkNone)
            mStatus =  "none";
        else if (results ==3)
            mStatus =  "eth";
        return mStatus;
    }
}
