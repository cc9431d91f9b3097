/*
 * Bridges a Unity game to the LorleVex singleton. It passes loading and app-key changes to the
 * host activity's UI thread through runnables, and it sends messages back to a Unity object named
 * "LorleVex".
 */
package com.lorlevex;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;

import com.unity3d.player.UnityPlayer;

public class LorleVexClass {
    Activity activity;
    private Dialog dialog;
    LorleVex lorleVex;

    public LorleVexClass(Activity unityActivity) {
        this.activity = unityActivity;
        this.lorleVex = LorleVex.getInstance(this.activity);
    }

    public static void resumeGame() {
        UnityPlayer.UnitySendMessage("LorleVex", "ResumeGame", "");
    }

    public static void notifyPreloadSuccess() {
        UnityPlayer.UnitySendMessage("LorleVex", "PreloadSuccess", "");
    }

    /**
     * While a share is in progress, this only moves the global state back to VIEW and leaves the
     * dialog open.
     */
    public void dismissDialog() {
        if (InboxManager.getState().equals(ActivityState.SHARE)) {
            InboxManager.setState(ActivityState.VIEW);
        } else if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Color parts arrive as strings in the range 0 to 1 and are each scaled to 0 to 255. The
     * 0xffffff mask drops alpha, leaving six hex digits: r=1, g=0.5, b=0 gives 255, 127, 0, which
     * becomes "#FF7F00". Text that is not a number throws NumberFormatException.
     */
    public void load(String zone, String r, String g, String b, String a) {
        float fr = Float.valueOf(r).floatValue();
        float fg = Float.valueOf(g).floatValue();
        float fb = Float.valueOf(b).floatValue();
        float fa = Float.valueOf(a).floatValue();
        String hex = String.format("#%06X", Color.argb((int) (255.0f * fa), (int) (255.0f * fr), (int) (255.0f * fg), (int) (255.0f * fb)) & 0xffffff);
        this.lorleVex.setHeaderColor(hex);
        this.activity.runOnUiThread(new LoadRunnable(this, zone));
    }

    public void setAppKey(String key) {
        this.activity.runOnUiThread(new SetAppKeyRunnable(this, key));
    }
}
