/*
 * Supplies button Drawables, first from PNG files in the app's private files directory, and
 * otherwise by downloading a zip of all icons, which it unpacks into an in-memory cache and onto
 * disk. getInstance creates one instance lazily and, on that first call, loads every button file
 * already on disk into the cache. loadButtonImage starts an ImageLoadThread that calls
 * loadDrawable off the caller's thread and hands the result to a DrawableHandler for the view.
 * After a failed host lookup, no further downloads are attempted for the life of the instance.
 */
package com.lorlevex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ImageLoader {

    private static ImageLoader instance = null;

    /**
     * Maps bare PNG file names to Drawables. getInstance fills it from disk and each archive
     * download fills it again; the synchronized wrapper serializes puts from loader threads.
     */
    private Map drawableCache;
    /**
     * Overwritten by every getInstance call, but read only during the first call, when the cache
     * is preloaded.
     */
    private static Context appContext;
    /**
     * Set by an UnknownHostException and never cleared; after that, downloadIcons returns null at
     * once.
     */
    private boolean noInternet;
    private final String extension = ".png";

    private ImageLoader() {
        drawableCache = Collections.synchronizedMap(new HashMap(30));
    }

    /**
     * Decodes the button's file from the files directory without consulting drawableCache, and
     * falls back to the archive download when the file is missing or cannot be decoded. Being
     * synchronized on the loader, concurrent calls run one at a time, so only one download runs at
     * once.
     */
    synchronized Drawable loadDrawable(Context context, ButtonType btnType) {
        Drawable drawable = null;
        File dir = new File(context.getFilesDir().getAbsolutePath());
        if (dir.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir().getAbsolutePath(), btnType.getFileName()).getPath());
            if (bitmap != null) {
                // decodeFile returns an immutable bitmap; copying with isMutable true gives a
                // mutable ARGB_8888 one.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }

        if (drawable == null) {
            drawable = downloadIcons(context, btnType.getFileName());
        }
        return drawable;
    }

    /**
     * Streams the whole icon archive, caching and saving each .png entry, then returns the cached
     * Drawable for buttonName. It returns null if that name is not in the archive, on any error,
     * or once noInternet is set.
     */
    private Drawable downloadIcons(Context context, String buttonName) {
        Drawable drawable = null;
        if (!noInternet) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://cdn.sdk-host.example/SDKFiles/android_icons_1.3.zip");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                File dir = new File(context.getFilesDir().getAbsolutePath());

                // The zip stream's read returns -1 at the end of the current entry, so the inner
                // loop gathers exactly one entry's bytes into byteBuffer.
                ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(connection.getInputStream()));
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];

                ZipEntry zipEntry = null;

                while ((zipEntry = zipStream.getNextEntry()) != null) {
                    int len = 0;
                    while ((len = zipStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                    try {
                        String fileName = zipEntry.getName();

                        // indexOf > 0 accepts a name containing .png after its first character,
                        // e.g. icons/btn_back.png, but skips one that begins with .png.
                        if (fileName.indexOf(extension) > 0) {

                            Bitmap bm = BitmapFactory.decodeByteArray(byteBuffer.toByteArray(), 0, byteBuffer.size());

                            drawable = new BitmapDrawable(context.getResources(), bm);
                            // Strips any folder prefix so the key matches ButtonType file names,
                            // e.g. icons/btn_like.png at index 5 gives btn_like.png.
                            int indexToStart = fileName.lastIndexOf("/");
                            String buttonKey = "";
                            if (indexToStart >= 0) {
                                buttonKey = fileName.substring(indexToStart + 1);
                            } else {
                                buttonKey = fileName;
                            }
                            drawableCache.put(buttonKey, drawable);
                            // Saving under the bare name lets a later loadDrawable or getInstance
                            // read the file instead of downloading again.
                            if (dir.canWrite()) {
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                FileOutputStream out = new FileOutputStream(context.getFilesDir().getAbsolutePath() + "/" + buttonKey);
                                out.write(byteBuffer.toByteArray());
                                out.close();
                            }
                        }

                    } catch (Exception ex) {
                        // A decode or write failure on one entry only skips that entry; the loop
                        // goes on to the next.
                        Log.w("com.lorlevex", "WRITE_EXTERNAL_STORAGE permission is required");
                    } finally {
                        // Resetting after every entry, on success or failure, keeps one entry's
                        // bytes from being prepended to the next.
                        byteBuffer.reset();
                    }

                }
                // The lookup happens only after the whole archive is processed, so one call fills
                // the cache for every button in it.
                if (drawableCache.containsKey(buttonName)) {
                    return (Drawable) drawableCache.get(buttonName);
                }
            } catch (UnknownHostException e) {
                // the host couldn't be found
                noInternet = true;
                Log.w("com.lorlevex", "Not connected to the internet");
            } catch (Exception e) {
                Log.e("com.lorlevex", e.toString());
            } finally {
                // Runs on every path, including the early return of a cached Drawable.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        Log.w("com.lorlevex", e.toString());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores ctx on every call and builds the instance only on the first. That first call decodes
     * each button file already in the files directory (all but the rotating button) into the
     * cache.
     */
    public static ImageLoader getInstance(Context ctx) {
        appContext = ctx;
        if (instance == null) {
            instance = new ImageLoader();
            File dir = new File(appContext.getFilesDir().getAbsolutePath());
            if (dir.exists()) {
                for (ButtonType type : ButtonType.values()) {
                    if (!ButtonType.BTN_ROTATING.equals(type)) {
                        Bitmap bm = BitmapFactory.decodeFile(new File(appContext.getFilesDir().getAbsolutePath(), type.getFileName()).getPath());
                        if (bm != null) {
                            instance.drawableCache.put(type.getFileName(), new BitmapDrawable(appContext.getResources(), bm));
                        }
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once. The background is set later on the calling thread, which must have a Looper
     * for DrawableHandler to be created.
     */
    public final void loadButtonImage(ButtonType type, View view) {
        Handler handler = new DrawableHandler(this, view);
        new ImageLoadThread(this, type, view, handler).start();
    }

}
