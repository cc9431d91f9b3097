/*
 * Shows the shared LorleVex WebView inside one of three layouts, optionally sliding in from the
 * screen edge given by a TabPosition extra. onCreate sets up the shared web client and repeats any
 * pending startLoading or preloadInbox call. onResume moves the shared WebView and progress bar
 * into the FrameLayout with id 34 and runs the page's initialize function. onPause removes them
 * again, because a View can have only one parent and another screen may need them. onDestroy
 * resumes the Unity game when Unity is present.
 */
package com.lorlevex.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorlevex.ActivityState;
import com.lorlevex.AdState;
import com.lorlevex.InboxManager;
import com.lorlevex.InboxState;
import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexClass;
import com.lorlevex.PopupState;
import com.lorlevex.builder.ClosableWebLayout;
import com.lorlevex.builder.HiddenCloseLayout;
import com.lorlevex.builder.ResizableLayout;
import com.lorlevex.slide.TabPosition;
import com.lorlevex.util.ActivityFinishReceiver;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.view.LorleVexWebClient;

import java.io.Serializable;

public final class LorleVexInboxActivity extends Activity {
    private RelativeLayout rootLayout;
    private String appKey;
    private String headerColor;
    private LorleVex lorleVex;
    private TabPosition slideDirection;
    private boolean testMode;
    private ActivityFinishReceiver closeReceiver;
    private int rotation;

    /**
     * Each case starts the view one full own-size off the named edge (-1 for top or left, +1 for
     * bottom or right) and moves it into place over 1000 ms. Any other value returns null, so no
     * animation runs. The direction must not be null; onCreate checks this before calling.
     */
    private static Animation createSlideAnimation(TabPosition direction) {
        Animation animation = null;
        if (direction.equals(TabPosition.TOP)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (direction.equals(TabPosition.LEFT)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (direction.equals(TabPosition.BOTTOM)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else if (direction.equals(TabPosition.RIGHT)) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        if (animation != null) {
            animation.setDuration(1000L);
        }
        return animation;
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InboxManager.setState(PopupState.ENABLED);
        LorleVexUtils.logDebug("OpenInbox", "onCreate ");
        this.lorleVex = LorleVex.getInstance(this);
        this.closeReceiver = new ActivityFinishReceiver(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.appKey = extras.getString("app_key");
            this.headerColor = extras.getString("header_color");
            this.testMode = extras.getBoolean("test");
            // The cast happens only when the extra exists; otherwise slideDirection stays null,
            // which means no animation.
            Serializable type = extras.getSerializable("type");
            if (type != null) {
                this.slideDirection = (TabPosition) type;
            }
            this.rotation = extras.getInt("rotation");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The client is null until a load method has created the WebView, so it is configured only
        // if it exists.
        LorleVexWebClient client = LorleVex.getInstance(this).getWebViewClient();
        if (client != null) {
            client.setTrackingUrl(this.headerColor);
            client.setClickEnabled(TabPosition.isSlide(this.slideDirection));
        }
        // A slide type gets the layout with a hidden close button. Otherwise, a ready inbox gets a
        // layout sized from LorleVex, and all other cases get the closable web layout.
        if (this.rootLayout == null) {
            if (TabPosition.isSlide(this.slideDirection)) {
                this.rootLayout = new HiddenCloseLayout(this, this.appKey, this.testMode, this.headerColor).createView();
            } else if (this.lorleVex.isInboxReady()) {
                ResizableLayout resizableLayout = new ResizableLayout(this, this.appKey, this.testMode, this.lorleVex.getBackgroundResId(), this.lorleVex.getCloseIconResId());
                resizableLayout.setSize(this.lorleVex.getInboxWidth(), this.lorleVex.getInboxHeight());
                this.rootLayout = resizableLayout.createView();
            } else {
                this.rootLayout = new ClosableWebLayout(this, this.appKey, this.testMode, this.headerColor).createView();
            }
        }
        setContentView(this.rootLayout);
        if (this.slideDirection != null) {
            Animation animation = createSlideAnimation(this.slideDirection);
            if (animation != null) {
                animation = createSlideAnimation(this.slideDirection);
                this.rootLayout.startAnimation(animation);
            }
        }
        TabPosition.typeCode(this.slideDirection);
        ImageButton closeButton = (ImageButton) findViewById(3);
        closeButton.setVisibility(View.VISIBLE);
        // A View keeps a single click listener, so the InboxFinishListener set at the end of
        // onCreate replaces this one.
        closeButton.setOnClickListener(new InboxCloseListener(this));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Repeats the last requested load through the same entry point. The 30-minute check inside
        // LorleVex makes this do nothing when the last load was recent.
        LorleVex lorleVex = LorleVex.getInstance(this);
        if (lorleVex.isLoading()) {
            if (lorleVex.isInboxMode()) {
                lorleVex.startLoading();
            } else {
                lorleVex.preloadInbox();
            }
        }
        ((ImageButton) findViewById(3)).setOnClickListener(new InboxFinishListener(this));
    }

    @Override // android.app.Activity
    protected final void onDestroy() {
        super.onDestroy();
        if (LorleVexUtils.isUnityPresent()) {
            LorleVexClass.resumeGame();
        }
    }

    @Override // android.app.Activity
    protected final void onPause() {
        // When a preload has started outside test mode, the shared WebView and progress bar are
        // detached here so they can be attached again elsewhere.
        super.onPause();
        LorleVexUtils.logDebug("OpenInbox", "onPause");
        InboxManager.setState(AdState.ENABLED);
        if (!InboxManager.getState().equals(ActivityState.SHARE)) {
            InboxManager.setState(ActivityState.DEFAULT);
        }
        LorleVex lorleVex = LorleVex.getInstance(this);
        if (lorleVex.isLoading() && lorleVex.isPreloadStarted() && !this.testMode) {
            ((FrameLayout) findViewById(34)).removeAllViews();
        }
    }

    @Override // android.app.Activity
    protected final void onResume() {
        super.onResume();
        InboxManager.setState(InboxState.ENABLED);
        LorleVexUtils.logDebug("OpenInbox", "onResume + " + InboxManager.getState());
        if (ActivityState.DEFAULT.equals(InboxManager.getState())) {
            finish();
        } else if (!LorleVexUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Not connected to the internet", Toast.LENGTH_LONG).show();
            Log.w("com.lorlevex", "Not connected to the internet");
            finish();
        } else {
            LorleVex lorleVex = LorleVex.getInstance(this);
            if ((lorleVex.isLoading() || lorleVex.isInboxMode()) && lorleVex.isPreloadStarted()) {
                WebView webView = lorleVex.getWebView();
                LorleVexUtils.logDebug("JavaScript", "Call initialize");
                webView.loadUrl("javascript:lorlevex.initialize()");
            }
        }
        // removeAllViews runs before addView so the container never holds two copies and the
        // shared views are added in a fixed order: WebView, then progress bar.
        if (this.lorleVex.isPreloadStarted() && (this.lorleVex.isLoading() || this.lorleVex.isInboxMode()) && !this.testMode) {
            FrameLayout layout = (FrameLayout) findViewById(34);
            LorleVex lorleVex = LorleVex.getInstance(this);
            layout.removeAllViews();
            layout.addView(lorleVex.getWebView());
            layout.addView(lorleVex.getProgressBar());
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(this.closeReceiver, new IntentFilter("com.lorlevex.intent.action.CLOSE_WINDOWS"));
    }

    @Override // android.app.Activity
    protected final void onStop() {
        super.onStop();
        InboxManager.setState(AdState.ENABLED);
        if (!InboxManager.getState().equals(ActivityState.SHARE)) {
            InboxManager.setState(ActivityState.DEFAULT);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.closeReceiver);
    }
}
