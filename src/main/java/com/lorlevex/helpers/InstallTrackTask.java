/*
 * Reports an app-install event to the events endpoint as JSON and, on a 201 reply, records in the
 * default SharedPreferences that the install was reported. onPreExecute cancels the task when
 * offline. doInBackground sends a request only for the APP_INSTALL event and returns an Integer
 * status: 0 after a request attempt, otherwise -1.
 */
package com.lorlevex.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.lorlevex.Endpoints;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.util.Preferences;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

public final class InstallTrackTask extends AsyncTask {
    private Context context;
    private Preferences store;

    public InstallTrackTask(Context context) {
        super();
        this.context = context;
        store = new Preferences(context);
    }

    /**
     * eventType is the event type, appStoreId the app store id. Returns 0 whatever the server replied; -1 only
     * when building the JSON or entity throws.
     */
    private int postInstallEvent(String eventType, String appStoreId) {
        int result = 0;
        BasicHttpParams params = new BasicHttpParams();
        DefaultHttpClient client = new DefaultHttpClient(params);
        HttpPost httppost = new HttpPost(Endpoints.EVENTS_URL);
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("event_type", eventType);
            // device_id and android_id both carry the Settings.Secure ANDROID_ID value.
            jsonobject.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonobject.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonobject.put("app_store_id", appStoreId);
            jsonobject.put("mac_address", LorleVexUtils.getMacAddress(context));
            jsonobject.put("open_udid", LorleVexUtils.getHardwareId(context));
            StringEntity stringentity = new StringEntity(jsonobject.toString());
            // The JSON body is sent with Content-Type and Accept both set to application/json.
            stringentity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httppost.setHeader("Accept", "application/json");
            httppost.setEntity(stringentity);
            HttpResponse httpresponse = null;
            // Transport errors are only logged here, which leaves httpresponse null, so the 201
            // check fails and 0 is still returned.
            try {
                httpresponse = client.execute(httppost);
            } catch (ClientProtocolException clientprotocolexception) {
                Log.e("com.lorlevex", clientprotocolexception.toString());
            } catch (IOException ioexception) {
                Log.e("com.lorlevex", ioexception.toString());
            }
            // A 201 reply marks the install as reported
            if (httpresponse != null && httpresponse.getStatusLine() != null && httpresponse.getStatusLine().getStatusCode() == 201) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // The flag is stored with the app's package name as its key and set to false.
                editor.putBoolean(context.getPackageName(), false);
                editor.commit();
            }
            // Releases the client's connections; the outer catch path skips this call.
            client.getConnectionManager().shutdown();
            return result;
        } catch (Exception exception) {
            LorleVexUtils.logDebug("doPostInInstall", "exception " + exception.toString());
            Log.e("com.lorlevex", exception.toString());
            return -1;
        }
    }

    protected final Object doInBackground(Object[] args) {
        // params[0] is the event type and params[2] is the app store id; params[1] is not read.
        String[] params = (String[]) args;
        // Any other event type returns -1 without making a request.
        if ("APP_INSTALL".equals(params[0])) {
            return Integer.valueOf(postInstallEvent(params[0], params[2]));
        } else {
            return Integer.valueOf(-1);
        }
    }

    protected final void onPreExecute() {
        if (!LorleVexUtils.isNetworkAvailable(context)) {
            Log.w("com.lorlevex", "Not connected to the internet");
            // Cancelling before the background step means no install event is sent in this run.
            cancel(true);
        }
    }
}
