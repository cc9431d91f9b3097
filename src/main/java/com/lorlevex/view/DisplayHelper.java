package com.lorlevex.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Helper class, which gives display info regarding current mobile device
 */
public final class DisplayHelper {

    /**
     * Created lazily on the first getInstance call and kept from then on.
     */
    private static DisplayHelper instance;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;

    private DisplayHelper() {
        // empty
    }

    /**
     * Get instance of DisplayHelper
     *
     * @return instance of DisplayHelper
     */
    public static DisplayHelper getInstance() {
        if (instance == null) {
            instance = new DisplayHelper();
        }
        return instance;
    }

    /**
     * Retrieve display metrics for current context
     *
     * @param context Activity context
     * @return display metrics - object with info about current device display size
     */
    public DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // The same DisplayMetrics object is refilled on every call, so a reference kept by a
        // caller changes with later calls. The WindowManager comes from the first context passed
        // in.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Get icon size based on screen density of current mobile device
     *
     * @return icon size in pixels
     */
    public int getIconSize(Context context) {
        int size;
        DisplayMetrics dm = getDisplayMetrics(context);

        // Cases are densityDpi values. Any density not listed, such as 320, gets the largest size,
        // 88 px.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                size = 44;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                size = 60;
                break;
            case DisplayMetrics.DENSITY_LOW:
                size = 34;
                break;
            default:
                size = 88;
                break;
        }
        return size;
    }

    /**
     * Get spacing based on screen density of current mobile device
     *
     * @return pixel size
     */
    public int getSpacing(Context context) {
        int size;
        DisplayMetrics dm = getDisplayMetrics(context);

        // 120 and 160 both give 30 px; any unlisted density gets 60 px.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                size = 30;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                size = 40;
                break;
            case DisplayMetrics.DENSITY_LOW:
                size = 30;
                break;

            default:
                size = 60;
                break;
        }
        return size;
    }


}
