/*
 * Worker thread that asks ImageLoader for one button's Drawable and posts it to the given handler
 * as a message with what = 1, so the view is updated on the handler's thread.
 */
package com.lorlevex.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ImageLoadThread extends Thread {


    final ImageLoader imageLoader;
    final ButtonType buttonType;
    final View view;
    final String fileName;
    final boolean rotated;
    final Handler handler;

    ImageLoadThread(ImageLoader imageLoader, ButtonType buttonType, View view, Handler handler) {
        super();
        this.imageLoader = imageLoader;
        this.buttonType = buttonType;
        this.view = view;
        fileName = null;
        rotated = false;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Drawable drawable;
        // The rotating button shows the 45x45 overlay. It also loads the flipped 45x45 image, but
        // drops the result, so that second load counts only through the loader's read-or-download
        // path.
        if (ButtonType.BTN_ROTATING.equals(buttonType)) {
            drawable = imageLoader.loadDrawable(view.getContext(), ButtonType.BTN_SQUARE_45);
            imageLoader.loadDrawable(view.getContext(), ButtonType.BTN_SQUARE_45_FLIP);
            Message message = Message.obtain(handler, 1, drawable);
            handler.sendMessage(message);
        } else {
            // A null Drawable is still posted; DrawableHandler ignores it.
            drawable = imageLoader.loadDrawable(view.getContext(), buttonType);
            Message message = Message.obtain(handler, 1, drawable);
            handler.sendMessage(message);
        }
    }
}
