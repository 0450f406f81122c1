/*
 * Checks start-up, first-start name entry, a later start reading the saved options record, pause
 * and resume, and an intro ending during a paint. The tests share one running game and midlet, so
 * name order matters: the second test writes the record the third reads. Key presses drive the
 * game, and waitFor blocks until it reaches a given state number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Jobs 1 and 2: the start through intro and loading to the splash, then name entry on a first
 * start and the options record that a later start reads.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndNameEntryTest extends GolfMasterHarness
{

    @Test
    public void test1StartPlaysIntroThenLoadingThenShowsSplashAndWaitsForAKey() throws Exception
    {
        assertFalse(IntroCanvas.running);
        assertTrue(IntroCanvas.imageCounter >= 140);
        assertEquals(100, midlet.loadingCanvas.percent);
        assertSame(game, Display.getDisplay(midlet).getCurrent());
        // The splash image is dropped once drawn, so null shows it was painted.
        assertNull("the splash was drawn", game.splashImage);
        // A pause lets the game settle, showing it stays at state 3 until a key is pressed.
        Thread.sleep(200);
        assertEquals(3, game.state);
    }

    @Test
    public void test2FirstStartEntersNameAndSavesTheOptionsRecord() throws Exception
    {
        press(KEY_5);
        waitFor(4);
        press(KEY_5);
        waitFor(12);
        assertTrue(screen.read().contains("Please enter your name"));
        // The letter starts at A, so 8 steps forward to B.
        press(KEY_8);
        assertEquals("B", game.playerName.toString());
        // Key 2 steps back and wraps: B to A, then A to Z.
        press(KEY_2);
        press(KEY_2);
        assertEquals("Z", game.playerName.toString());
        // Each 6 appends an A, but the sixth press is ignored at the five-letter cap.
        for (int i = 0; i < 6; i++)
        {
            press(KEY_6);
        }
        assertEquals("five letters at most", "ZAAAA", game.playerName.toString());
        // 8 turns the last letter into B, giving ZAAAB, and the two presses of 4 remove two
        // letters, leaving ZAA.
        press(KEY_8);
        press(KEY_4);
        press(KEY_4);
        assertEquals("ZAA", game.playerName.toString());
        press(KEY_5);
        waitFor(203);
        assertTrue(screen.read().contains("Resume Game\nNew Game\nOptions\nHelp\nExit"));

        // The record holds sound on, an int of 1 and the name, in that order.
        DataInputStream record = optionsRecord();
        assertTrue(record.readBoolean());
        assertEquals(1, record.readInt());
        assertEquals("ZAA", record.readUTF());
    }

    @Test
    public void test3LaterStartReadsTheOptionsRecordAndSkipsNameEntry() throws Exception
    {
        // Overwrites name and sound and rewinds to the splash state, so only a real read can bring
        // back ZAA and sound on.
        game.playerName = new StringBuffer("X");
        game.soundEnabled = false;
        game.state = 3;
        press(KEY_5);
        // With a record present, the key leads to state 5 rather than name entry at 12.
        waitFor(5);
        assertEquals("ZAA", game.playerName.toString());
        assertTrue(game.soundEnabled);
        press(KEY_5);
        waitFor(203);
    }

    /**
     * Minimizing and restoring the emulator's window calls pauseApp and then startApp again.
     */
    @Test
    public void test4ResumeAfterPauseReturnsAndTheGameGoesOn() throws Exception
    {
        final MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        // startApp runs on its own daemon thread, so a blocked call fails the test after two
        // seconds instead of hanging the run.
        Thread resume = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    access.startApp();
                }
                catch (Exception e)
                {
                }
            }
        });
        resume.setDaemon(true);
        resume.start();
        resume.join(2000);
        assertFalse("startApp returned", resume.isAlive());
        assertSame(game, Display.getDisplay(midlet).getCurrent());
        // Opening a menu item proves the game still takes keys after resuming.
        openMenuItem(3);
        waitFor(701);
    }

    /**
     * Holds a paint of the intro at its first drawImage while the intro thread ends the intro, as
     * the 140th tick can come in the middle of the phone's paint callback.
     */
    @Test
    public void test5IntroEndingDuringAPaintWaitsForThePaintToFinish() throws Exception
    {
        // A non-null logo array lets the last assertion show that releaseResources cleared it.
        IntroCanvas.mobLogo = new Image[4];
        final IntroCanvas intro = new IntroCanvas(midlet, 176, 208);
        Display.getDisplay(midlet).setCurrent(game);
        final CountDownLatch painting = new CountDownLatch(1), release = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        final Graphics screenGraphics = Image.createImage(176, 208).getGraphics();
        Thread paint = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    intro.paint(new ScreenText(screenGraphics)
                    {
                        // The wrapped drawImage signals the test, then holds for up to one second
                        // before drawing.
                        public void drawImage(Image image, int x, int y, int anchor)
                        {
                            painting.countDown();
                            try
                            {
                                release.await(1, TimeUnit.SECONDS);
                            }
                            catch (InterruptedException e)
                            {
                            }
                            real.drawImage(image, x, y, anchor);
                        }
                    });
                }
                catch (Throwable t)
                {
                    failure[0] = t;
                }
            }
        });
        paint.start();
        // Waits until the paint is held inside drawImage.
        painting.await();
        Thread end = new Thread(new Runnable()
        {
            public void run()
            {
                intro.releaseResources();
            }
        });
        end.start();
        // Gives releaseResources up to 300 ms while the paint is held, then lets the paint finish.
        end.join(300);
        release.countDown();
        paint.join();
        end.join();
        // The message shows any exception the paint thread hit.
        assertNull(String.valueOf(failure[0]), failure[0]);
        assertNull(IntroCanvas.mobLogo);
    }
}
