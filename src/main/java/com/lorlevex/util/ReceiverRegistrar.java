/*
 * Pairs two receivers that refresh one campaign listener: a NetworkStateReceiver on system
 * connectivity broadcasts, and a CampaignsUpdateReceiver on the campaigns-updated action through
 * LocalBroadcastManager. register and unregister act on both together, using the context given at
 * construction.
 */
package com.lorlevex.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.lorlevex.CampaignListener;
import com.lorlevex.LorleVex;

public final class ReceiverRegistrar {

    private NetworkStateReceiver connectivityReceiver;
    private CampaignsUpdateReceiver campaignReceiver;
    private Context context;
    private String appKey;
    private View view;


    public ReceiverRegistrar(CampaignListener listener, View view, Context context) {
        this.context = context;
        this.view = view;
        this.appKey = LorleVex.getInstance(context).getAppKey();

        connectivityReceiver = new NetworkStateReceiver(listener);
        campaignReceiver = new CampaignsUpdateReceiver(listener);
    }

    /**
     * Failures are only logged. If the system registration throws, the local receiver is not
     * registered either.
     */
    public final void register() {
        try {
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            LocalBroadcastManager.getInstance(context).registerReceiver(campaignReceiver, new IntentFilter("com.lorlevex.intent.action.CAMPAIGNS_UPDATED"));
        } catch (Exception e) {
            Log.w("com.lorlevex", e.toString());
        }
    }

    /**
     * Only the IllegalArgumentException that unregisterReceiver raises for an unregistered
     * receiver is caught. When it occurs, the local unregister after it is skipped.
     */
    public final void unregister() {
        try {

            context.unregisterReceiver(connectivityReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(campaignReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("com.lorlevex", e.toString());
        }
    }
}
