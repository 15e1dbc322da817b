package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, and so whether an ad can load and show now.
 */
public class AdsEnabledChecker {

    private final Context context;

    public AdsEnabledChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Nothing switches ads off, so they show whenever one can load: while the device is online.
     */
    public boolean isAdsEnabled() {
        return isConnected();
    }
}
