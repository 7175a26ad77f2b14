// A small replacement of the Nokia UI API, written for this project because that API is served
// by no package registry. Only what the game uses is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that takes the whole screen. */
public abstract class FullCanvas extends Canvas {

    /** Key code of the left soft key. */
    public static final int KEY_SOFTKEY1 = -6;

    /** Key code of the right soft key. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
