/*
 * Stands in for the phone's Nokia UI API, which MicroEmulator lacks: a Canvas that takes the
 * whole screen, so the emulator hands the soft keys to keyPressed as -6 and -7, as the phone does.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{

    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
