/*
 * Stands in for the phone's Nokia UI API, which MicroEmulator lacks: makes filled mutable images
 * and hands out a DirectGraphics for a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{

    /**
     * A mutable image of the given size filled with the colour's red, green and blue.
     */
    public static Image createImage(int width, int height, int argb)
    {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        // Alpha is dropped; Nokia's DirectUtils keeps it as transparency.
        g.setColor(argb & 0xffffff);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new DirectGraphics(g);
    }
}
