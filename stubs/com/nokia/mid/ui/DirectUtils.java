// A small replacement of the Nokia UI API, written for this project because that API is served
// by no package registry. Only what the game uses is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/** Gives the DirectGraphics of a MIDP Graphics. */
public final class DirectUtils {

    private static final DirectGraphics DIRECT_GRAPHICS = new DirectGraphics() {
    };

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return DIRECT_GRAPHICS;
    }
}
