/*
 * Shows a popup built by ExitPopupViewFactory from the background color and exit flag in the
 * intent extras. The first onResume only records that it happened. Any later resume finishes the
 * activity and sets PopupState.ENABLED, and resetResumedOnce re-arms that check.
 */
package com.lorlevex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorlevex.InboxManager;
import com.lorlevex.PopupState;
import com.lorlevex.ActivityState;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.view.ExitPopupViewFactory;
import com.lorlevex.widget.LorleVexExitPopup;

public final class LorleVexExitPopupActivity extends Activity {
    private boolean exitPopup;
    private LinearLayout popupLayout;
    private String backgroundColor;
    private boolean resumedOnce = false;

    public final void resetResumedOnce() {
        this.resumedOnce = false;
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public final void onBackPressed() {
        // Finishes first, then lets LorleVexExitPopup close whatever it tracks.
        finish();
        LorleVexExitPopup.closeActivity();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorleVexUtils.logDebug("LorleVexExitPopupActivity", "onCreate");
        // Sets the global state to INBOX when the popup is created.
        InboxManager.setState(ActivityState.INBOX);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.backgroundColor = extras.getString("background_color");
            this.exitPopup = extras.getBoolean("isExit");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.popupLayout == null) {
            this.popupLayout = ExitPopupViewFactory.createPopup(this, this.backgroundColor, this.exitPopup);
        }
        setContentView(this.popupLayout);
    }

    @Override // android.app.Activity
    protected final void onResume() {
        super.onResume();
        // A second resume means the popup was covered and then shown again, which closes it.
        if (this.resumedOnce) {
            finish();
            InboxManager.setState(PopupState.ENABLED);
        }
        this.resumedOnce = true;
    }
}
