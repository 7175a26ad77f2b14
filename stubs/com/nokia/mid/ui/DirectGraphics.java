// A small replacement of the Nokia UI API, written for this project because that API is served
// by no package registry. Only what the game uses is here.
package com.nokia.mid.ui;

/** Nokia's extended graphics. The game only keeps it, so it has no members here. */
public interface DirectGraphics {
}
