import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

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
        assertNull("the splash was drawn", game.splashImage);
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
        press(KEY_8);
        assertEquals("B", game.playerName.toString());
        press(KEY_2);
        press(KEY_2);
        assertEquals("Z", game.playerName.toString());
        for (int i = 0; i < 6; i++)
        {
            press(KEY_6);
        }
        assertEquals("five letters at most", "ZAAAA", game.playerName.toString());
        press(KEY_8);
        press(KEY_4);
        press(KEY_4);
        assertEquals("ZAA", game.playerName.toString());
        press(KEY_5);
        waitFor(203);
        assertTrue(screen.read().contains("Resume Game\nNew Game\nOptions\nHelp\nExit"));

        DataInputStream record = optionsRecord();
        assertTrue(record.readBoolean());
        assertEquals(1, record.readInt());
        assertEquals("ZAA", record.readUTF());
    }

    @Test
    public void test3LaterStartReadsTheOptionsRecordAndSkipsNameEntry() throws Exception
    {
        game.playerName = new StringBuffer("X");
        game.soundEnabled = false;
        game.state = 3;
        press(KEY_5);
        waitFor(5);
        assertEquals("ZAA", game.playerName.toString());
        assertTrue(game.soundEnabled);
        press(KEY_5);
        waitFor(203);
    }
}
