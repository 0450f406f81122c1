import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that plays the animated intro on its own thread, then shows the loading canvas and starts
 * the game loop thread.
 */
public class GolfMaster extends MIDlet
{

    Display display;
    GolfGame gameLoop;
    ProgressCanvas loadingCanvas;
    /**
     * Built during field initialisation, so the intro becomes the current screen before the
     * constructor body runs.
     */
    IntroCanvas introCanvas = new IntroCanvas(this, 176, 208);
    public static volatile boolean running = false;

    public GolfMaster()
    {
        loadingCanvas = new ProgressCanvas(null);
        gameLoop = new GolfGame(this, loadingCanvas);
        display = Display.getDisplay(this);
    }

    public void startApp()
    {
        // On a resume after pauseApp the intro has played and the game loop is still running.
        if (introCanvas == null)
        {
            return;
        }
        try
        {
            Thread introThread = new Thread(introCanvas);
            running = true;
            introThread.start();
            // wait until the intro animation has finished
            while (GolfMaster.running)
            {

            }
            introCanvas = null;
            display.setCurrent(loadingCanvas);
            new Thread(gameLoop).start();
        } // try

        catch (Error e)
        {
            destroyApp(false);
            notifyDestroyed();
        } // catch (Error)
    } // startApp()

    protected void pauseApp()
    {
    } // pauseApp()

    protected void destroyApp(boolean unconditional)
    {
        display.setCurrent(null);
    } // destroyApp(boolean)
} // class GolfMaster
