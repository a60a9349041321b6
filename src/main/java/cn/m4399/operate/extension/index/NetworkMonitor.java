/*
 * Lets one listener at a time hear about network changes, through a single static receiver
 * registered on the application context for connectivity broadcasts. A broadcast reaches the
 * listener only when the network name differs from the last one reported. lastNetworkInfo survives
 * unregister, so after re-registering the same network is not reported again.
 */
package cn.m4399.operate.extension.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.m4399.operate.support.NetworkUtils;

public class NetworkMonitor {

    private static boolean registered;
    private static NetworkChangeListener listener;
    private static String lastNetworkInfo;

    private static final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after a fresh start always reports, because lastNetworkInfo is
            // null. Without a listener the broadcast is dropped and lastNetworkInfo stays
            // unchanged.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && (lastNetworkInfo == null || !lastNetworkInfo.equals(NetworkUtils.getNetworkName()))
                    && listener != null) {
                listener.onNetworkChanged(NetworkUtils.getNetworkName());
                lastNetworkInfo = NetworkUtils.getNetworkName();
            }
        }
    };

    public static void unregister(Context context) {
        // The listener is cleared before unregistering, so a broadcast still in flight finds no
        // listener and reports nothing.
        listener = null;
        try {
            if (registered) {
                context.getApplicationContext().unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ignore) {
        }
    }

    public static void register(Context context, NetworkChangeListener listener) {
        // This replaces any earlier listener, since there is a single static slot.
        NetworkMonitor.listener = listener;
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(connectivityReceiver, intentFilter);
        registered = true;
    }

    public interface NetworkChangeListener {
        public void onNetworkChanged(String networkInfo);
    }
}
