/*
 * Passes every broadcast it receives to the listener's refresh without reading the intent.
 * ReceiverRegistrar registers it locally for the campaigns-updated action.
 */
package com.lorlevex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlevex.CampaignListener;

public final class CampaignsUpdateReceiver extends BroadcastReceiver {

    private final CampaignListener listener;

    public CampaignsUpdateReceiver(CampaignListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        listener.refresh();
    }

}
