/*
 * Stands in for the phone's Nokia UI API, which MicroEmulator lacks: draws through the MIDP
 * Graphics it was made for.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics
{

    Graphics graphics;

    DirectGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb)
    {
        // Alpha is dropped; Nokia's real DirectGraphics blends it.
        graphics.setColor(argb & 0xffffff);
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Draws the image unchanged; the game only passes manipulation 0.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation)
    {
        graphics.drawImage(image, x, y, anchor);
    }
}
