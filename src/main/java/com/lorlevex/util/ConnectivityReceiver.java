/*
 * Watches connectivity changes and resumes the shared LorleVex loading once a network connects
 * while loading is still pending. register must be called before any event arrives. The receiver
 * removes itself after handing off the work (in inbox mode, only when Wi-Fi is up), and reset
 * registers it again.
 */
package com.lorlevex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlevex.LorleVex;

public final class ConnectivityReceiver extends BroadcastReceiver {

    private final Context context;

    public ConnectivityReceiver(Context context) {
        this.context = context;
    }

    /**
     * Catches the IllegalArgumentException raised when the receiver is not registered, so reset
     * and onReceive can call this more than once.
     */
    private void unregisterSelf() {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public final void register() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Registers again, so that loading resumes when the network comes back.
     */
    public final void reset() {
        unregisterSelf();
        register();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo.State state = networkInfo.getState();

        // Only the CONNECTED state acts; disconnects and transitional states leave the receiver
        // registered and do nothing.
        if (state.equals(NetworkInfo.State.CONNECTED)) {
            LorleVex lorleVex = LorleVex.getInstance(context);
            if (lorleVex.isLoading()) {
                // In inbox mode, loading restarts on any connection. The receiver stays registered
                // unless Wi-Fi is connected, so a later CONNECTED broadcast calls startLoading
                // again if loading is still pending.
                if (lorleVex.isInboxMode()) {
                    ConnectivityManager cm =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (ni != null && ni.isConnected()) {
                        unregisterSelf();
                    }
                    lorleVex.startLoading();
                } else {
                    // Outside inbox mode, one connected event is enough: the inbox preload starts
                    // and the receiver removes itself.
                    lorleVex.preloadInbox();
                    unregisterSelf();
                }
            }
        }
    }

}
