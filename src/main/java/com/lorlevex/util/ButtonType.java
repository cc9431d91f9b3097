/*
 * Lists the button images the loader can supply, each tied to a PNG file name in the app's files
 * directory or the downloaded icon archive. toString returns that name, so a constant can serve
 * directly as a file or cache key.
 */
package com.lorlevex.util;

public enum ButtonType {

    /**
     * Has no file of its own: ImageLoadThread loads the 45x45 overlay and its flipped image in its
     * place, and getInstance skips it when preloading.
     */
    BTN_ROTATING("", 1),
    BTN_LIKE("btn_like.png", 0),
    BTN_DISLIKE("dislike_button.png", 0),
    BTN_SHARE("btn_share.png", 0),
    BTN_LIKE_ALT("btn_like_alt.png", 0),
    BTN_DISLIKE_ALT("dislike_button_highlighted.png", 0),
    BTN_BACK("btn_back.png", 0),
    BTN_BACK_ALT("btn_back_alt.png", 0),
    BTN_INBOX("adlist_button_80x60.png", 0),
    BTN_CLOSE("btn_close.png", 0),
    BTN_EXIT("exit_button_80x60.png", 0),
    BTN_SQUARE_45("default_L_overlay_45x45.png", 0),
    BTN_SQUARE_45_FLIP("default_L_overlay_45x45_flip.png", 0),
    BTN_SQUARE_65("default_L_overlay_60x60.png", 0),
    BTN_SQUARE_65_FLIP("default_L_overlay_60x60_flip.png", 0),
    BTN_SQUARE_80("default_L_overlay_80x80.png", 0),
    BTN_SQUARE_80_FLIP("default_L_overlay_80x80_flip.png", 0);

    private String fileName;
    private int typeCode;

    ButtonType(String fileName, int typeCode) {
        this.fileName = fileName;
        this.typeCode = typeCode;
    }

    public final String getFileName() {
        return fileName;
    }

    @Override
    public final String toString(){
        return fileName;
    }

}
