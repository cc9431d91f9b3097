/*
 * Custom button whose visibility follows three checks: the network is up, LorleVex reports an
 * orientation above 0, and an app key was read in init. The checks run again on each window
 * visibility change and on each refreshVisibility call from the CampaignListener side. That
 * listener side is a ReceiverRegistrar, which is registered on attach and unregistered on detach.
 * A click builds a LorleVexPopup, and the ENABLED ad state set while the button is shown lets that
 * popup launch.
 */
package com.lorlevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lorlevex.AdState;
import com.lorlevex.CampaignListener;
import com.lorlevex.InboxManager;
import com.lorlevex.LorleVex;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.util.ReceiverRegistrar;

/**
 * Button that shows itself only while an ad can be offered; a click creates a LorleVexPopup, whose
 * constructor does any launching.
 */
public class LorleVexCustomButton extends Button implements View.OnClickListener, CampaignListener {

    /**
     * Built with this button passed as both its first and second argument; registered only between
     * attach and detach.
     */
    private ReceiverRegistrar stateTracker;
    /**
     * Read once in init; if it was null then, refreshVisibility keeps the button GONE for the life
     * of the view.
     */
    private String appKey;
    private Context context;

    public LorleVexCustomButton(Context context) {
        super(context);
        init(context);
    }

    public LorleVexCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LorleVexCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        this.stateTracker = new ReceiverRegistrar(this, this, getContext());
        this.appKey = LorleVex.getInstance(getContext()).getAppKey();
        setOnClickListener(this);
    }

    @Override
    public final void refreshVisibility() {
        // All three checks must pass: for example, online with an orientation of 0 still gives
        // GONE.
        if (LorleVexUtils.isNetworkAvailable(getContext()) && LorleVex.getInstance(context).getOrientation() > 0 && appKey != null) {
            // LorleVexPopup.setAppKey launches only while the ad state is ENABLED.
            InboxManager.setAdState(AdState.ENABLED);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with unregister in onDetachedFromWindow, so each attach registers once.
        this.stateTracker.register();
    }

    @Override
    public void onClick(View view) {
        // The popup is neither kept nor added to a layout; its constructor reads the key and, when
        // online with ENABLED ad state, launches the inbox itself.
        new LorleVexPopup(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stateTracker.unregister();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window is shown or hidden, the same checks as the listener callback run
        // again.
        refreshVisibility();
    }

}
