/*
 * Handler built on the calling thread's Looper that receives a loaded Drawable in msg.obj and sets
 * it as the view's background there, after ImageLoadThread has loaded it elsewhere.
 */
package com.lorlevex.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DrawableHandler extends Handler {


    final ImageLoader imageLoader;
    final View view;

    DrawableHandler(ImageLoader imageLoader, View view) {
        super();
        this.imageLoader = imageLoader;
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        Drawable drawable = (Drawable) msg.obj;
        // A failed load arrives as null and leaves the current background unchanged.
        if (drawable != null) {
            view.setBackgroundDrawable(drawable);
        }
    }
}
