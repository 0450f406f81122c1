import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GolfMaster as the emulator starts it, in MicroEmulator's headless mode, once per test
 * class (IntroCanvas keeps its state in static fields, so each class runs in a JVM of its own),
 * and works the running GolfGame through the phone's key codes.
 */
public abstract class GolfMasterHarness
{

    /**
     * The digit keys use their character codes, as the MIDP Canvas KEY_NUM constants do.
     */
    static final int KEY_1 = '1', KEY_2 = '2', KEY_3 = '3', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8';
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GolfMaster midlet;
    static GolfGame game;
    static ScreenText screen;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // Headless.main runs on a thread of its own while this thread polls for the midlet for up
        // to 30 seconds.
        new Thread(new Runnable()
        {
            public void run()
            {
                // With the system class loader, the midlet's classes are the ones the tests
                // compile against, so the instanceof check and the cast below match.
                Headless.main(new String[] {"--usesystemclassloader", "GolfMaster"});
            }
        }).start();
        long end = System.currentTimeMillis() + 30000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof GolfMaster) && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        midlet = (GolfMaster) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameLoop;
        // Only once state 3 is reached is the game's graphics swapped for the recorder. From then
        // on every draw is both recorded and passed through.
        waitFor(3);
        screen = new ScreenText(game.screenGraphics);
        game.screenGraphics = screen;
    }

    /**
     * Waits until the game reaches the state, failing after 20 seconds.
     */
    static void waitFor(int state) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 2 ms. The error names the state the game is stuck in.
        while (game.state != state)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("state " + game.state + ", waited for " + state);
            }
            Thread.sleep(2);
        }
    }

    /**
     * Presses the key until the game takes it, or for about five frames where it only reads it,
     * lets the frame that took it finish, then releases it.
     */
    static void press(int keyCode) throws InterruptedException
    {
        game.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 250;
        // A nonzero keyState means the game has not yet consumed the key.
        while (game.keyState != 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(2);
        }
        // Lets the frame that took the key finish drawing before the release is seen.
        Thread.sleep(60);
        game.keyReleased(keyCode);
    }

    /**
     * Enters the name on a first start and reaches the main menu.
     */
    static void enterNameToMainMenu() throws InterruptedException
    {
        press(KEY_5);
        waitFor(4);
        press(KEY_5);
        waitFor(12);
        press(KEY_5);
        waitFor(203);
    }

    /**
     * Opens the main menu item at the cursor position from a fresh main menu.
     */
    static void openMenuItem(int item) throws InterruptedException
    {
        // The cursor must be at item 0, since KEY_8 steps down one item per press.
        waitFor(203);
        for (int i = 0; i < item; i++)
        {
            press(KEY_8);
        }
        press(KEY_5);
    }

    /**
     * Starts a round in the mode (0 practice, 1 one opponent, 2 World Cup) and waits at the map of
     * hole 1.
     */
    static void startRound(int mode) throws InterruptedException
    {
        // Moving to state 100 first makes the main menu show again before the items are opened.
        game.state = 100;
        openMenuItem(1);
        waitFor(203);
        openMenuItem(mode);
        waitFor(211);
        // RIGHT_SOFT confirms club selection (211) and shows the course (216). KEY_5 then builds
        // hole 1.
        press(RIGHT_SOFT);
        waitFor(216);
        press(KEY_5);
        waitFor(231);
    }

    /**
     * Builds the hole from its seed, from a state that waits for a key, and waits at its map.
     */
    static void buildHole(int index) throws InterruptedException
    {
        game.holeIndex = index;
        // The stroke count is reset because state 220 builds the hole without clearing it.
        game.strokeCount = 0;
        game.state = 220;
        waitFor(231);
    }

    /**
     * Starts the player's shot at the map (state 230) and opens the 3D view, or the green's.
     */
    static void openShotView() throws InterruptedException
    {
        // This makes the shot the player's even when the opponent is farther from the pin.
        game.opponentTurn = false;
        game.state = 230;
        waitFor(231);
        press(KEY_5);
        waitFor(241);
    }

    /**
     * Swings from the 3D view (state 241) with the power and hook or slice that the swing meter
     * would set, and waits for the messages until the ball comes to rest, tapping it in on the
     * way where the game asks for a key.
     */
    static String swing(int power, int shape) throws InterruptedException
    {
        waitFor(241);
        // Power and shape are set directly instead of through the swing meter. State 250 launches
        // the shot.
        game.shotPower = power;
        game.swingShape = shape;
        // Clears earlier text, so the return holds only this shot's messages.
        screen.read();
        game.state = 250;
        while (game.state != 263)
        {
            // State 841 waits for a key before the ball is tapped in.
            if (game.state == 841)
            {
                press(KEY_5);
            }
            Thread.sleep(2);
        }
        return screen.read();
    }

    /**
     * The game's own distance from the point to the pin, in yards.
     */
    static int distanceToPin(int x, int y) throws Exception
    {
        // The game's approximation takes the offsets from the point to the pin.
        return ((Integer) callPrivate("approxDistance", new Class[] {int.class, int.class}, new Object[] {game.pinX - x, game.pinY - y})).intValue();
    }

    static DataInputStream optionsRecord() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("golfoptions", false);
        // getRecord returns the bytes themselves, so the stream can still be read after the store
        // is closed.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return record;
    }

    static Object privateField(String name) throws Exception
    {
        Field field = GolfGame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    static Object callPrivate(String name, Class[] types, Object[] args) throws Exception
    {
        Method method = GolfGame.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(game, args);
    }

    /**
     * Reads back the text the game draws with its bitmap font: each letter is the font strip's
     * cell that drawText clips to, '+' and '-' are the bars it fills. A gap starts a new word, and
     * a new row or a step back to the left a new line.
     */
    static class ScreenText extends Graphics
    {

        Graphics real;
        StringBuffer text = new StringBuffer();
        int clipX, clipWidth, lastX, lastY;

        ScreenText(Graphics real)
        {
            this.real = real;
        }

        /**
         * Synchronized because the game thread appends while the test thread reads.
         */
        synchronized String read()
        {
            String s = text.toString();
            text.setLength(0);
            return s;
        }

        synchronized void glyph(char c, int x, int y, int width)
        {
            // A change of row, or a step back to the left, starts a new line. A gap after the last
            // glyph starts a new word.
            if (y != lastY || x < lastX)
            {
                text.append('\n');
            }
            else if (x > lastX)
            {
                text.append(' ');
            }
            text.append(c);
            lastX = x + width;
            lastY = y;
        }

        public void drawImage(Image image, int x, int y, int anchor)
        {
            if (image == game.fontImage)
            {
                int cell = 0;
                // The cell is the charWidths entry equal to the clip's offset into the font strip.
                // Cells 0-25 are A-Z, 26-35 are 0-9 and the rest lowercase.
                while (GolfGame.charWidths[cell] != clipX - x)
                {
                    cell++;
                }
                glyph((char) (cell < 26 ? 'A' + cell : cell < 36 ? '0' + cell - 26 : 'a' + cell - 36), clipX, y, clipWidth);
            }
            real.drawImage(image, x, y, anchor);
        }

        public void fillRect(int x, int y, int width, int height)
        {
            // A 5x3 bar is read as '-', placed as a 7-wide cell so that spacing matches the
            // letters.
            if (width == 5 && height == 3)
            {
                glyph('-', x - 1, y - 3, 7);
            }
            else if (width == 3 && height == 5)
            {
                // The 3x5 bar crosses the '-' just recorded and turns it into '+'.
                text.setCharAt(text.length() - 1, '+');
            }
            real.fillRect(x, y, width, height);
        }

        public void setClip(int x, int y, int width, int height)
        {
            // The clip is recorded because drawImage finds the glyph from it.
            clipX = x;
            clipWidth = width;
            real.setClip(x, y, width, height);
        }

        public void setColor(int rgb)
        {
            real.setColor(rgb);
        }

        public void setStrokeStyle(int style)
        {
            real.setStrokeStyle(style);
        }

        public void drawLine(int x1, int y1, int x2, int y2)
        {
            real.drawLine(x1, y1, x2, y2);
        }

        public void drawRect(int x, int y, int width, int height)
        {
            real.drawRect(x, y, width, height);
        }

        public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
        {
            real.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
        {
            real.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }
}
