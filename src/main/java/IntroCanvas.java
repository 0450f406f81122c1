/*
 * Plays an animated logo intro before the game starts. Four coloured triangles fly away from a
 * vanishing point in a simple perspective projection. Once far enough away, each triangle stamps
 * one logo piece into an off-screen buffer that keeps its contents between frames. After a delay,
 * the whole logo is revealed into that buffer column by column under a sliding foreground strip.
 * run() ticks every 100 ms, both it and paint() advance the shared static imageCounter, and at 140
 * the loop stops and drops the images.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated intro logo canvas.
 */
public class IntroCanvas extends FullCanvas implements Runnable
{

    static boolean running = false;
    GolfMaster midlet;
    static int screenWidth, screenHeight;
    static int imageCounter = 0;
    /**
     * Paint starts the logo reveal once imageCounter reaches this value.
     */
    static int delayTimeLogo = 40;
    static int logoX, logoY;
    /**
     * Each reveal frame moves both revealX and foregroundX right by revealStep pixels.
     */
    static int logoEnd, w, h, revealX = 0, foregroundX = 0, revealStep = 12;
    /**
     * Each row holds one triangle's three vertex x coordinates in 3D space; my holds the y
     * coordinates and mz each triangle's depth, which grows by 200 per drawn frame.
     */
    static int[][] mx =
    {
        {
            -560 * 2, 112 * 2, -640 * 2
        },
        {
            880 * 2, 672 * 2, 176 * 2
        },
        {
            736 * 2, -112 * 2, 656 * 2
        },
        {
            -1072 * 2, -624 * 2, -176 * 2
        }
    };
    static int[][] my =
    {
        {
            -960 * 2, -704 * 2, -448 * 2
        },
        {
            -576 * 2, -96 * 2, -640 * 2
        },
        {
            656 * 2, 288 * 2, -48 * 2
        },
        {
            176 * 2, -368 * 2, 272 * 2
        }
    };
    static int[] mz =
    {
        2500, 2500, 2500, 2500
    };
    /**
     * Per-triangle frame counters: triangle i first draws on paint 10*i+1, and 1000 marks it
     * finished.
     */
    static int[] startDelays =
    {
        0, -10, -20, -30
    };
    static int[] x = new int[mx[0].length];
    static int[] y = new int[mx[0].length];
    static int[] pieceX =
    {
        69, 92, 85, 58
    };
    static int[] pieceY =
    {
        70, 78, 95, 86
    };
    static int[][] colour =
    {
        {
            4, 150, 209
        },
        {
            220, 51, 69
        },
        {
            242, 207, 63
        },
        {
            66, 159, 91
        }
    };
    /**
     * Brightness on a 0 to 1024 scale, applied to colour.
     */
    static int[] bright =
    {
        150, 150, 150, 150
    };
    static int xOrigin, yOrigin;
    static Image buff;
    static Image mobLogo2;
    static Image[] mobLogo = new Image[4];
    static Image mobLogoFg;

    public IntroCanvas(GolfMaster midlet, int width, int height)
    {
        this.midlet = midlet;
        Display.getDisplay(midlet).setCurrent(this);
        loadResources(width, height);
    }

    public static boolean loadResources(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
        running = true;

        buff = DirectUtils.createImage(screenWidth, screenHeight, 0xff2b2a3c);

        try
        {
            mobLogo2 = Image.createImage("/mlogol.png");
            mobLogo[0] = Image.createImage("/mlogo1.png");
            mobLogo[1] = Image.createImage("/mlogo2.png");
            mobLogo[2] = Image.createImage("/mlogo3.png");
            mobLogo[3] = Image.createImage("/mlogo4.png");
            mobLogoFg = Image.createImage("/mlogoFg.png");

            w = mobLogo2.getWidth();
            h = mobLogo2.getHeight();


            logoX = (screenWidth - w) * 80 / 100;
            logoY = screenHeight * 55 / 100;

            revealX = logoX;
            // The foreground strip starts wholly left of the logo, with its right edge at logoX.
            foregroundX = logoX - mobLogoFg.getWidth();
            logoEnd = logoX + w;

            //vanishing point:
            xOrigin = screenWidth >> 1;
            yOrigin = screenHeight * 44 / 100;

            return true;
        }
        catch (java.io.IOException e)
        {
            return false;
        }
    } // loadResources(int, int)

    public synchronized void paint(Graphics g)
    {
        if (mobLogo != null)
        {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);

            int cx = 0, rw = 0;
            boolean clip = false; //Decide if to include image or not

            imageCounter++;

            Graphics bbg = buff.getGraphics();
            DirectGraphics bdg = DirectUtils.getDirectGraphics(bbg);

            if (imageCounter >= delayTimeLogo)
            {
                // Reveals the logo into the back buffer revealStep columns per frame until the
                // foreground strip passes its right edge.
                if (foregroundX < logoEnd)
                {
                    bbg.setClip(revealX, logoY, revealStep, h);
                    bbg.drawImage(mobLogo2, logoX, logoY, Graphics.TOP | Graphics.LEFT);
                    foregroundX = foregroundX + revealStep;
                    revealX = revealX + revealStep;
                    // Visible part of the strip over the logo: with logoX 50 and a strip 30 wide,
                    // foregroundX is 32 after the first step, so cx is 50 and rw is 62 - 50 = 12.
                    cx = Math.max(foregroundX, logoX);
                    rw = Math.min(foregroundX + mobLogoFg.getWidth(), logoEnd) - cx;
                    clip = true;
                }
            } // if (imageCounter >= delayTimeLogo)
            g.drawImage(buff, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (clip)
            {
                g.setClip(cx, logoY, rw, h);
                g.drawImage(mobLogoFg, foregroundX, logoY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
            }

            for (int i = 0; i < startDelays.length; i++)
            {
                // The post-increment tests the old value, so a triangle starting at -10 first
                // draws on its eleventh paint; a finished one at 1000 steps past 1000 and is
                // skipped.
                if (startDelays[i]++ >= 0 && startDelays[i] < 1000)
                {
                    int[] xx = mx[i];
                    int[] yy = my[i];
                    int z = mz[i] * mz[i] >> 10;
                    for (int ii = xx.length - 1; ii >= 0; ii--)
                    {
                        // iz approximates the squared distance divided by 1024; with mz 2500 and
                        // vertex (-1120, -1920), z is 6103 and iz is 10928, giving screen point
                        // (-34, -119) for origin (88, 91) on 176x208.
                        int iz = z + (xx[ii] * xx[ii] >> 10) + (yy[ii] * yy[ii] >> 10);
                        x[ii] = xOrigin + 1200 * xx[ii] / iz;
                        y[ii] = yOrigin + 1200 * yy[ii] / iz;
                    }
                    int b = bright[i];
                    // Each channel is scaled by b/1024, so red 220 at b 150 gives 32.
                    dg.fillTriangle(x[0], y[0], x[1], y[1], x[2], y[2],
                            0xff000000 + (colour[i][0] * b >> 10 << 16)
                            + (colour[i][1] * b >> 10 << 8)
                            + (colour[i][2] * b >> 10));
                    if ((b = b + 50) > 1024)
                    {
                        b = 1024;
                    }
                    bright[i] = b;
                    mz[i] += 200;
                    // Depth passes 9200 after 34 drawn frames; the triangle then stops, and its
                    // logo piece is stamped permanently into the buffer.
                    if (mz[i] > 9200)
                    {
                        startDelays[i] = 1000;
                        // Resets the narrow clip that a reveal step may have set earlier in this
                        // paint.
                        bbg.setClip(0, 0, screenWidth, screenHeight);
                        // The vertical shift centres pieces laid out for a 220-pixel height; at
                        // 208 it lifts them 6 pixels.
                        bdg.drawImage(mobLogo[i], pieceX[i], pieceY[i] - ((220 - screenHeight) >> 1), Graphics.TOP | Graphics.LEFT, 0);
                    } // if mz > 9200
                } // if startDelays >= 0 && startDelays < 1000
            } // for all triangles
        } //if(mobLogo != null)
    } // paint(Graphics)

    public synchronized void releaseResources()
    {
        mobLogo[3] = mobLogo[2] = mobLogo[1] = mobLogo[0] = null;
        mobLogo2 = buff = null;
        mobLogo = null;
        mobLogoFg = null;
    } // releaseResources()

    public void run()
    {
        while (running)
        {
            if ((imageCounter + 1) > 140)
            {
                running = false;

                // This ends the busy wait in GolfMaster.startApp, which then shows the loading
                // screen.
                GolfMaster.running = false;
                // Waits for a paint in progress; the paint check on mobLogo being null stops
                // drawing after this point.
                releaseResources();
            }
            else
            {
                imageCounter++;
            }
            // After the stop this last repaint draws nothing because mobLogo is null.
            this.repaint();
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {
            }
        }
    }
}
