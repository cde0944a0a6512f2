package com.norritec.misc;

public class ColorUtil {
    // builds a color with the given alpha and the red and blue bytes swapped
    public static int combineChannels(int color, int a) {
        int red = ColorUtil.getRedComponent(color); // extract RED byte
        int green = ColorUtil.getGreenComponent(color); // extract Green byte
        int blue, alpha;
        // The alpha byte of color is discarded; only a is used.
        alpha = a & 0x000000FF; // mask back to one byte range
        blue = ColorUtil.getBlueComponent(color); // extract BLUE byte

        // ABGR order: color 0x00112233 with a=0x80 gives 0x80332211.
        int r1 = alpha << 24 | blue << 16 | green << 8 | red;
        return r1;
    }

    public static int getRedComponent(int color) {
        return (color & 0x00FF0000) >> 16;
    }

    public static int getGreenComponent(int color) {
        return (color & 0x0000FF00) >> 8;
    }

    public static int getBlueComponent(int color) {
        return color & 0x000000FF;
    }
}
