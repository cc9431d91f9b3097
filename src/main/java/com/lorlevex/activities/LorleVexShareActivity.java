/*
 * Relays a share request: it builds a text/plain ACTION_SEND intent from the subject and text
 * extras, shows the system chooser, and finishes as soon as any result returns, whatever the code.
 */
package com.lorlevex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LorleVexShareActivity extends Activity {
    private String appKey;
    private String adId;
    private String sessionToken;
    private int requestCode = 1000;

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String subject = intent.getStringExtra("subject");
        String shareText = intent.getStringExtra("text");
        this.appKey = intent.getStringExtra("app_key");
        this.adId = intent.getStringExtra("ad_id");
        this.sessionToken = intent.getStringExtra("session_token");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The chooser runs for a result only so that onActivityResult can close this activity once
        // the user is done.
        startActivityForResult(Intent.createChooser(shareIntent, "Share via"), this.requestCode);
    }
}
