/*
 * Exercises the main menu, the mode pages, club selection, options, help and exit on one running
 * MIDlet. NAME_ASCENDING makes the tests run in the order of their numbers. Each test except the
 * first starts from main menu page 0, which the test before it leaves, and test9 ends the MIDlet,
 * so it has to run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 3, 4, 5, 15, 16 and 17: the main menu, the game modes, club selection, options, help and
 * exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GolfMasterHarness
{

    /**
     * These are the directional and fire key codes, which the menus take as well as the digit
     * keys.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5;

    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        enterNameToMainMenu();
    }

    @Test
    public void test1MainMenuCursorWrapsAndResumeWithNoSavedGameOpensNewGame() throws Exception
    {
        // The cursor wraps in both directions: up from item 0 goes to 4, and down from 4 goes back
        // to 0.
        press(UP);
        assertEquals(4, game.menuCursor);
        press(DOWN);
        assertEquals(0, game.menuCursor);
        screen.read();
        // Item 0 resumes a game. With no saved game it opens page 1, where the modes are listed.
        press(FIRE);
        waitFor(203);
        assertEquals(1, game.menuPage);
        assertTrue(screen.read().contains("Practice"));
    }

    @Test
    public void test2EachModeOpensClubSelectionAndBackReturnsToTheMainMenu() throws Exception
    {
        // Items 0 to 2 on page 1 each open club selection for their mode, and the left soft key
        // returns to page 1. Item 3 returns to page 0.
        for (int mode = 0; mode < 3; mode++)
        {
            openMenuItem(mode);
            waitFor(211);
            assertEquals(mode, game.gameMode);
            assertTrue(screen.read().contains("CLUB SELECTION"));
            press(LEFT_SOFT);
            waitFor(203);
            assertEquals(1, game.menuPage);
        }
        openMenuItem(3);
        waitFor(203);
        assertEquals(0, game.menuPage);
    }

    @Test
    public void test3ClubSelectionMovesOverTheSlotsAndPutsTheChosenVariantInTheLoadout() throws Exception
    {
        openMenuItem(1);
        openMenuItem(0);
        waitFor(211);
        // In club selection menuPage is the row and menuCursor the column. Two presses of 8 wrap
        // the row to 0, key 4 from column 0 wraps to 3, and two presses of 6 go from 3 to 0 and
        // then to 1.
        press(KEY_8);
        press(KEY_8);
        assertEquals("rows wrap", 0, game.menuPage);
        press(KEY_4);
        assertEquals("columns wrap", 3, game.menuCursor);
        press(KEY_6);
        press(KEY_6);
        assertEquals(1, game.menuCursor);
        screen.read();
        press(KEY_5);
        waitFor(213);
        press(KEY_8);
        // The pause lets a frame draw the variant's description before the screen text is read.
        Thread.sleep(100);
        assertTrue(screen.read().contains("Steel Head with\nTungsten Inserts"));
        press(KEY_5);
        waitFor(211);
        assertEquals(4, game.clubLoadout[3]);
        press(KEY_5);
        waitFor(213);
        press(KEY_2);
        press(KEY_2);
        press(KEY_5);
        waitFor(211);
        assertEquals(5, game.clubLoadout[3]);
        press(LEFT_SOFT);
        waitFor(203);
        // Returns to main menu page 0, which the next test starts from.
        openMenuItem(3);
    }

    @Test
    public void test4OptionsReopenNameEntrySwitchSoundAndBackSavesThem() throws Exception
    {
        openMenuItem(2);
        waitFor(203);
        assertEquals(2, game.menuPage);
        press(KEY_5);
        waitFor(12);
        press(KEY_8);
        // Key 8 and then key 5 on name entry leave the name as "B".
        press(KEY_5);
        waitFor(203);
        assertEquals("B", game.playerName.toString());
        openMenuItem(2);
        // Options item 1 opens page 3. Its item 1 turns the sound off and returns to the options,
        // and options item 2 goes back to page 0 and saves.
        openMenuItem(1);
        waitFor(203);
        assertEquals(3, game.menuPage);
        openMenuItem(1);
        waitFor(203);
        assertFalse(game.soundEnabled);
        assertEquals(2, game.menuPage);
        openMenuItem(2);
        waitFor(203);
        assertEquals(0, game.menuPage);

        // The saved record is read back in order: the sound flag, an int and the player's name.
        DataInputStream record = optionsRecord();
        assertFalse(record.readBoolean());
        assertEquals(1, record.readInt());
        assertEquals("B", record.readUTF());
    }

    @Test
    public void test5HelpShowsWhatEachKeyDoesAndTheRightSoftKeyReturns() throws Exception
    {
        // Item 3 opens help, and each key then shows its own text until the right soft key leaves.
        openMenuItem(3);
        waitFor(701);
        screen.read();
        press(KEY_5);
        assertTrue(screen.read().contains("Swings the club"));
        press(KEY_3);
        assertTrue(screen.read().contains("Change golf club"));
        press(KEY_4);
        assertTrue(screen.read().contains("Turn left and right"));
        press(LEFT_SOFT);
        assertTrue(screen.read().contains("Same as left and\nright softkeys"));
        press(RIGHT_SOFT);
        waitFor(203);
        assertEquals(0, game.menuPage);
    }

    @Test
    public void test9ExitEndsTheMidlet() throws Exception
    {
        openMenuItem(4);
        // The emulator is polled for up to 5 seconds until it no longer runs this MIDlet.
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
