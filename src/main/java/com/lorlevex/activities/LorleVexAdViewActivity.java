/*
 * Shows a clicked ad URL in its own WebView with share, reveal and close controls, inside one of
 * three header layouts chosen from intent extras and LorleVex state. After building the layout it
 * looks up views by fixed numeric ids, which the builder layouts must assign. It coordinates with
 * other screens through InboxManager's global state: SHARE, TEL, MAILTO and GEO keep it alive
 * through onPause, while DEFAULT at resume closes it. ActivityFinishReceiver, registered for the
 * local CLOSE_WINDOWS broadcast while resumed, can also close it.
 */
package com.lorlevex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorlevex.ActivityState;
import com.lorlevex.InboxManager;
import com.lorlevex.LorleVex;
import com.lorlevex.builder.DarkHeaderLayout;
import com.lorlevex.builder.PlainHeaderLayout;
import com.lorlevex.builder.SizedLayout;
import com.lorlevex.util.ActivityFinishReceiver;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.view.AdViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class LorleVexAdViewActivity extends Activity {
    private RelativeLayout rootLayout;
    private String appKey;
    private LorleVex lorleVex;
    private String headerColor;
    private ActivityFinishReceiver closeReceiver;
    private boolean slidingEnabled = false;
    /**
     * Query parameters of the click URL, plus an added "shareurl" entry when the URL has a query
     * part.
     */
    private Map urlParams;
    WebView webView;
    /**
     * Request code for the share chooser. This class does not override onActivityResult, so the
     * result is not handled here.
     */
    int shareRequestCode = 1000;

    // Opens the system share chooser for the page currently shown
    static void shareCurrentUrl(LorleVexAdViewActivity activity) {
        // SHARE is set before the chooser opens, so the onPause caused by the chooser does not
        // finish this activity. If launching fails, the state goes back to VIEW.
        InboxManager.setState(ActivityState.SHARE);
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check this out!");
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.webView.getUrl());
            activity.startActivityForResult(Intent.createChooser(shareIntent, "Share via"), activity.shareRequestCode);
        } catch (Exception ex) {
            Log.e("com.lorlevex", ex.toString());
            InboxManager.setState(ActivityState.VIEW);
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lorleVex = LorleVex.getInstance(this);
        this.closeReceiver = new ActivityFinishReceiver(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        InboxManager.setState(ActivityState.VIEW);
        // Starts empty so that parsing and indexOf still work when the intent has no extras.
        String clickUrl = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.appKey = extras.getString("app_key");
            this.headerColor = extras.getString("header_color");
            clickUrl = extras.getString("url");
            this.slidingEnabled = extras.getBoolean("is_sliding");
        }
        this.urlParams = LorleVexUtils.parseQueryParams(clickUrl);
        // Example: "page?b=1" has '?' at index 4, so "shareurl" becomes "page?share". A URL
        // starting with '?' (index 0) gets no entry, because nothing comes before the query.
        int questionMarkIndex = clickUrl.indexOf("?");
        if (questionMarkIndex > 0) {
            String url = clickUrl.substring(0, questionMarkIndex);
            this.urlParams.put("shareurl", String.format("%s?share", url));
        }
        setTheme(android.R.style.Theme_Translucent);
        // requestWindowFeature must come before setContentView, which the builders' view is passed
        // to below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A sliding ad gets the dark header. Otherwise, a ready inbox gets a layout sized and
        // styled from LorleVex, and all other cases get the plain header.
        if (this.rootLayout == null) {
            if (this.slidingEnabled) {
                this.rootLayout = new DarkHeaderLayout(this, this.appKey, this.headerColor).createView();
            } else if (this.lorleVex.isInboxReady()) {
                SizedLayout sizedLayout = new SizedLayout(this, this.appKey, this.lorleVex.getBackgroundResId());
                sizedLayout.setSize(this.lorleVex.getInboxWidth(), this.lorleVex.getInboxHeight());
                this.rootLayout = sizedLayout.createView();
            } else {
                this.rootLayout = new PlainHeaderLayout(this, this.appKey, this.headerColor).createView();
            }
        }
        setContentView(this.rootLayout);
        // Ids 9, 18, 14, 8 and 21 are set by the layout builders; changing a builder's ids breaks
        // these lookups.
        this.webView = (WebView) findViewById(9);
        if (this.webView != null) {
            WebSettings settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUseWideViewPort(true);
            settings.setPluginsEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            this.webView.setInitialScale(1);
            LinearLayout shareLayout = (LinearLayout) findViewById(18);
            Button shareButton = (Button) findViewById(14);
            Button closeButton = (Button) findViewById(8);
            this.webView.setWebViewClient(new AdViewClient(this.webView, this));
            shareButton.setOnClickListener(new AdViewRevealListener(this));
            shareLayout.setOnClickListener(new AdViewShareListener(this));
            closeButton.setOnClickListener(new AdViewInboxListener(this));
        }
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A literal "device_id=null" in the URL is replaced with the device's ANDROID_ID before
        // loading; any other URL loads unchanged.
        this.webView.loadUrl(clickUrl.replace("device_id=null", "device_id=" + androidId));
    }

    /**
     * Back first steps through the WebView's history. Only when no history is left does it set
     * INBOX and finish.
     */
    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return false;
            }
            InboxManager.setState(ActivityState.INBOX);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    protected final void onPause() {
        super.onPause();
        if (!ActivityState.SHARE.equals(InboxManager.getState()) && !ActivityState.TEL.equals(InboxManager.getState()) && !ActivityState.MAILTO.equals(InboxManager.getState()) && !ActivityState.GEO.equals(InboxManager.getState()) && !isFinishing()) {
            finish();
        }
        try {
            Class<?> webViewClass = Class.forName("android.webkit.WebView");
            Method method = webViewClass.getMethod("onPause", null);
            method.invoke(this.webView, null);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The view with id 21 is hidden on every resume. DEFAULT is what onStop sets, so returning
     * after a stop closes the activity, and a missing network also closes it with a toast.
     */
    @Override // android.app.Activity
    protected final void onResume() {
        super.onResume();
        findViewById(21).setVisibility(View.GONE);
        if (ActivityState.DEFAULT.equals(InboxManager.getState())) {
            finish();
        } else if (!LorleVexUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Not connected to the internet", Toast.LENGTH_LONG).show();
            Log.w("com.lorlevex", "Not connected to the internet");
            finish();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(this.closeReceiver, new IntentFilter("com.lorlevex.intent.action.CLOSE_WINDOWS"));
    }

    @Override // android.app.Activity
    protected final void onStop() {
        super.onStop();
        InboxManager.setState(ActivityState.DEFAULT);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.closeReceiver);
    }
}
