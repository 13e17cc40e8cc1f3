package com.hellomoto.fullscreen.game;

import javax.microedition.lcdui.Canvas;

// Stand-in for the phone maker's full-screen game canvas: a full-screen Canvas that hands key presses
// and releases to KEYPRESSED / KEYRELEASED.
public abstract class GAMECANVAS extends Canvas {

    // The flag suppresses key events in the maker's API; here the canvas always gets them.
    protected GAMECANVAS(boolean suppressKeyEvents) {
        setFullScreenMode(true);
    }

    protected final void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }

    public abstract void KEYPRESSED(int keyCode);

    public abstract void KEYRELEASED(int keyCode);
}
