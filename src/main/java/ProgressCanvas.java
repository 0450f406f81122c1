/*
 * Draws the loading screen for a 176x208 display: a background, a splash image, a percentage label
 * and a bar whose fill is percent pixels wide. advanceProgress adds step and forces an immediate
 * paint, so progress appears while the caller keeps working on its own thread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressCanvas extends FullCanvas
{

    Displayable previous;
    int step;
    int percent;
    int limit;
    Image splashImage;

    public ProgressCanvas(Displayable previous)
    {
        this.previous = previous;
        step = 10;
        percent = 0;
        limit = 100;
        try
        {
            splashImage = Image.createImage("/mobilityGames.png");
        }
        catch (IOException e)
        {
        }
    } // ProgressCanvas(Displayable)

    public void advanceProgress()
    {
        // percent is not capped; ten calls with step 10 fill the 100-pixel bar.
        percent = percent + step;
        repaint();
        serviceRepaints();
    } // advanceProgress()

    protected void paint(Graphics g)
    {
        // draw background
        g.setColor(0x2b2a3c);
        g.fillRect(0, 0, 176, 208);

        // draw the splash image
        g.drawImage(splashImage, -1, 63, Graphics.TOP | Graphics.LEFT);

        // draw progress bar
        int y = 153;

        // shadow behind percentage
        g.setColor(0x2b2a3c);
        g.fillRect(82, y, 20, 14);
        // percentage
        g.setColor(0xF2CF3F);
        g.drawString(percent + "%", 83, y + 1, Graphics.TOP | Graphics.LEFT);
        // progress bar (outline)
        g.setColor(0xffffff);
        // The outline spans limit + 1 pixels from x 37, leaving the fill at x 38 inside it.
        g.drawRect(37, y + 14, limit + 1, 12);
        // progress bar (fill)
        g.setColor(0x0000FF);
        g.fillRect(38, y + 15, percent, 11);

    } // paint(Graphics)
}
