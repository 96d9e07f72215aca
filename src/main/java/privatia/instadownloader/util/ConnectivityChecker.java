/*
 * Process-wide singleton that reports whether the active network is connected, using
 * ConnectivityManager obtained through AppMain. The last result is kept in a field, so if the
 * lookup throws, the previous answer is returned again (false before any success).
 */
package privatia.instadownloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import privatia.instadownloader.ui.AppMain;

public class ConnectivityChecker {
    private static ConnectivityChecker instance = new ConnectivityChecker();

    private ConnectivityManager connectivityManager;
    private boolean connected = false;

    public static ConnectivityChecker getInstance() {
        return instance;
    }

    public boolean isNetworkAvailable() {
        boolean check;
        try {

            connectivityManager = (ConnectivityManager)
                    AppMain.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Counts as connected only when network info exists and reports both available and
            // connected.
            if (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }

            check = connected;
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
            // A failed lookup repeats the previous result instead of computing a new one.
            check = connected;
        }
        return check;
    }
}
