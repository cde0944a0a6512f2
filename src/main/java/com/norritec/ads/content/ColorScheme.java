/*
 * Maps a palette choice to a fixed background and foreground color pair at construction and
 * exposes both through getters.
 */
package com.norritec.ads.content;

import android.graphics.Color;

public class ColorScheme {
    public enum Palette {
        BLACK,
        WHITE,
        DARK_GRAY,
        LIGHT_GRAY,
        CUSTOM
    }

    int background;
    int foreground;

    public ColorScheme(Palette palette)
    {
        // CUSTOM has no case of its own, so it falls to the default branch and gets the same
        // colors as DARK_GRAY.
        switch (palette)
        {
            case BLACK:
                background=Color.BLACK;
                foreground= Color.WHITE;
                break;
            case WHITE:
                background=Color.WHITE;
                foreground= Color.BLACK;
                break;
            case DARK_GRAY:
                background=Color.DKGRAY;
                foreground= Color.WHITE;
                break;
            case LIGHT_GRAY:
                background= Color.LTGRAY;
                foreground= Color.BLACK;
                break;
            default:
                background=Color.DKGRAY;
                foreground= Color.WHITE;
                break;
        }
    }

    public int getBackground() {
        return background;
    }

    public int getForeground() {
        return foreground;
    }
}
