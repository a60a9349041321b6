/*
 * Reads the active network through the connectivity service of the context SdkProvider keeps, so
 * it needs SdkProvider.init to have run first, because that context is null before.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.m4399.operate.provider.SdkProvider;

public class NetworkUtils {

    /** The active network: WIFI, MOBILE, OTHER or NONE. */
    public static String getNetworkName() {
        ConnectivityManager connectivity = (ConnectivityManager) SdkProvider.get().context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A missing manager, no active network, or one that is not yet connected all give NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
    }
}
