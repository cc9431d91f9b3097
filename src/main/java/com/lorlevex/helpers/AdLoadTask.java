/*
 * Background task that reads a viewer token from the ad page's cookies and then opens the ad view
 * activity for that page. obtain() hands out one shared task at a time. onPreExecute cancels it
 * when offline, and doInBackground stores the token. onPostExecute or onCancelled clears the
 * shared slot and either launches the activity or sets the inbox back to ENABLED.
 */
package com.lorlevex.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.lorlevex.InboxManager;
import com.lorlevex.InboxState;
import com.lorlevex.activities.LorleVexAdViewActivity;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.util.Preferences;

public final class AdLoadTask extends AsyncTask {
    private static AdLoadTask instance;
    private String appKey;
    private String headerColor;
    private String url = "";
    private Context context;
    private int leftRight;
    private int topBottom;
    private boolean sliding;

    private AdLoadTask(Context context, int leftRight, int topBottom, boolean sliding) {
        super();
        this.context = context;
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        this.sliding = sliding;
    }

    /**
     * A pending or running task is returned as it is and keeps its earlier arguments; a new one is
     * built only when none exists or the last one has FINISHED.
     */
    public static AdLoadTask obtain(Context context, int leftRight, int topBottom, boolean sliding) {
        if (instance == null) {
            instance = new AdLoadTask(context, leftRight, topBottom, sliding);
        } else if (instance.getStatus().equals(AsyncTask.Status.FINISHED)) {
            instance = new AdLoadTask(context, leftRight, topBottom, sliding);
        }
        return instance;
    }

    protected final Object doInBackground(Object[] args) {
        // Arguments are read positionally as url, app key and header color.
        String[] params = (String[]) args;
        if (params != null) {
            url = params[0];
            appKey = params[1];
            headerColor = params[2];
        }
        if (context != null) {
            new Preferences(context.getApplicationContext());
            // Takes the viewer token from the page cookie when none is stored yet
            if (Preferences.getViewerToken() == null || Preferences.getViewerToken().equals("")) {
                String viewerToken = "";
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) {
                    String[] pairs = cookie.split(";");
                    for (int i = 0; i < pairs.length; i++) {
                        // The -1 limit keeps an empty value, so "viewer_token=" yields an empty
                        // token; the leading-space variant matches names after "; " separators,
                        // e.g. "a=1; viewer_token=xyz" gives "xyz".
                        String[] pair = pairs[i].split("=", -1);
                        if (pair[0].equals("viewer_token") || pair[0].equals(" viewer_token")) {
                            viewerToken = pair[1];
                            break;
                        }
                    }
                }
                // An empty string is stored when no cookie matches, and the empty check above lets
                // a later run try again.
                Preferences.setViewerToken(viewerToken);
            }
        }
        return url;
    }

    protected final void onPostExecute(Object obj) {
        // Clearing the slot lets the next obtain() build a fresh task.
        instance = null;
        if (obj != null && !isCancelled()) {
            Intent intent = new Intent(context, LorleVexAdViewActivity.class);
            intent.putExtra("app_key", appKey);
            intent.putExtra("header_color", headerColor);
            intent.putExtra("url", (String) obj);
            intent.putExtra("left_right", leftRight);
            intent.putExtra("top_bottom", topBottom);
            // NEW_TASK lets the activity start from a context that may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("is_sliding", sliding);
            context.startActivity(intent);
        } else {
            InboxManager.setState(InboxState.ENABLED);
        }
    }

    protected final void onCancelled() {
        instance = null;
        InboxManager.setState(InboxState.ENABLED);
    }

    protected final void onPreExecute() {
        if (!LorleVexUtils.isNetworkAvailable(context)) {
            if (context != null) {
                Toast.makeText(context, "Not connected to the internet", Toast.LENGTH_LONG).show();
            }
            Log.w("com.lorlevex", "Not connected to the internet");
            // Cancelling here skips onPostExecute, so onCancelled resets the slot and re-enables
            // the inbox.
            cancel(true);
        }
    }
}
