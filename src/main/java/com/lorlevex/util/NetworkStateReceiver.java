/*
 * On each connectivity broadcast, refreshes the campaign listener and sets the inbox ad state to
 * ENABLED when the network is connected or disconnected. Transitional states such as CONNECTING
 * are ignored, and both handled states take the same action.
 */
package com.lorlevex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlevex.AdState;
import com.lorlevex.CampaignListener;
import com.lorlevex.InboxManager;

public final class NetworkStateReceiver extends BroadcastReceiver {

    private final CampaignListener listener;

    public NetworkStateReceiver(CampaignListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo.State state = networkInfo.getState();
        // The state comes from the broadcast's network info extra, so it describes the network
        // that changed, which is not necessarily the active one.
        switch (state) {
            case CONNECTED: {
                listener.refresh();
                InboxManager.setAdState(AdState.ENABLED);
                break;
            }
            case DISCONNECTED: {
                listener.refresh();
                InboxManager.setAdState(AdState.ENABLED);
                break;
            }
            default:
                break;
        }
    }

}
