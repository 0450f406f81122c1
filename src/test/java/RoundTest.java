/*
 * Plays one practice round through the real key flow. The tests run in numbered order and continue
 * the same round, from the course screen and the seeds of hole 1 through the map, a full swing and
 * a replay. Last, the round is saved at a shot start and resumed from the main menu. The hole and
 * shot state that each test leaves is the starting point for the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 6, 7, 8, 11, 14 and 18: the course and its first hole, the hole map, a full shot through
 * the swing meter, the replay, saving at every shot with resuming it, and the game menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest extends GolfMasterHarness
{

    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        enterNameToMainMenu();
    }

    @Test
    public void test1DoneDrawsTheCourseAndAKeyBuildsHoleOneFromItsSeed() throws Exception
    {
        openMenuItem(1);
        openMenuItem(0);
        waitFor(211);
        screen.read();
        // From club selection of a practice game, the right soft key draws the course information
        // at state 216.
        press(RIGHT_SOFT);
        waitFor(216);
        String course = screen.read();
        assertTrue(course, course.matches("(?s).*18 Holes\nRating \\d+\nSlope Rating \\d+\nCourse Opens 8am.*"));
        // The round's seeds are redrawn from a Random seeded with courseSeed, and negative draws
        // are skipped. So all 18 seeds are non-negative, but more than 18 draws may be needed.
        Random seeds = new Random(game.courseSeed);
        for (int i = 0; i < 18; i++)
        {
            long seed = seeds.nextLong();
            while (seed < 0)
            {
                seed = seeds.nextLong();
            }
            assertEquals(seed, game.roundSeeds[i]);
        }
        press(KEY_5);
        waitFor(231);
        assertEquals(0, game.holeIndex);
        assertEquals(118, game.teeY);
        assertEquals(game.teeX, game.ballX);
        assertEquals(game.teeY, game.ballY);
        assertEquals(1, game.terrain[game.teeX][game.teeY]);
        assertTrue(game.pinY >= 10 && game.pinY < 80);
        assertTrue(game.hazardType >= 1 && game.hazardType <= 5);
        int par = game.holePars[0];
        assertTrue(par >= 3 && par <= 5);
    }

    @Test
    public void test2MapShowsLieParShotDistanceAndWindAndTurnsTheAim() throws Exception
    {
        // Forcing state 230 redraws the map, so the text read next belongs to this frame.
        game.state = 230;
        waitFor(231);
        String map = screen.read();
        assertTrue(map, map.contains("HOLE 1\nOn the\ntee\nPar " + game.holePars[0] + "\nShot 1\nTO HOLE\nDist "));
        assertTrue(map, map.contains(game.windSpeed + " mph"));
        int aim = game.aimAngle;
        press(KEY_6);
        // The + 360 and % 360 keep the turn positive when the aim wraps past 0. For example, from
        // 355 to 5 gives (5 - 355 + 360) % 360 = 10.
        int turned = (game.aimAngle - aim + 360) % 360;
        assertTrue(turned > 0 && turned < 20);
        aim = game.aimAngle;
        press(KEY_4);
        assertTrue((aim - game.aimAngle + 360) % 360 > 0);
        aim = game.aimAngle;
        Thread.sleep(200);
        // After the key is released the aim stays where it was.
        assertEquals("released", aim, game.aimAngle);
    }

    @Test
    public void test3FullShotThroughTheSwingMeterFliesLandsAndCountsTheStroke() throws Exception
    {
        game.state = 230;
        waitFor(231);
        press(KEY_5);
        waitFor(241);
        String view = screen.read();
        assertTrue(view, view.contains("mph") && view.contains("Y to Pin") && view.contains("1W"));
        // Key 3 steps to the next club and key 1 to the one before, wrapping in both directions:
        // from 1 it goes to 0 and then 11, and 3 from 11 returns to 0.
        press(KEY_3);
        assertEquals(1, game.clubIndex);
        press(KEY_1);
        press(KEY_1);
        assertEquals(11, game.clubIndex);
        press(KEY_3);
        assertEquals(0, game.clubIndex);
        press(KEY_5);
        waitFor(245);
        // The pause lets the meter fill before the second key 5 sets the power. State 246 is the
        // flight, and 263 is the ball at rest.
        Thread.sleep(500);
        press(KEY_5);
        waitFor(246);
        waitFor(263);
        assertTrue(game.shotPower > 0);
        assertEquals(1, game.strokeCount);
        assertNotEquals(game.lastBallY, game.ballY);
        String message = screen.read();
        assertTrue(message, message.matches("(?s).*(Safely on\nthe fairway|Into the rough|Out of Bounds|Oh no|Bummer|this in|this one).*"));
        press(KEY_5);
        waitFor(231);
        assertTrue(screen.read().contains("Shot 2\nTO HOLE"));
    }

    @Test
    public void test4TwoInTheViewReplaysTheLastShotOnTheMap() throws Exception
    {
        press(KEY_5);
        waitFor(241);
        press(KEY_2);
        // Key 2 in the shot view plays the replay at state 2711 and then returns to the map.
        waitFor(2711);
        waitFor(231);
    }

    @Test
    public void test5ShotStartIsSavedAndTheGameMenuResumesTheSameHole() throws Exception
    {
        while (game.holePars[game.holeIndex] < 4)
        {
            buildHole(game.holeIndex + 1);
        }
        int hole = game.holeIndex, par = game.holePars[hole];
        // The ball is placed 12 rows below the pin on stroke 3, and entering state 230 saves the
        // shot start as the one record in "golfgame".
        game.ballX = game.pinX;
        game.ballY = game.pinY + 12;
        game.strokeCount = 3;
        game.state = 230;
        waitFor(231);
        RecordStore store = RecordStore.openRecordStore("golfgame", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        int[][] terrain = new int[50][];
        for (int i = 0; i < 50; i++)
        {
            terrain[i] = game.terrain[i].clone();
        }
        press(KEY_5);
        waitFor(241);
        press(RIGHT_SOFT);
        waitFor(203);
        assertEquals(0, game.menuPage);
        // These fields are zeroed so that the hole, strokes and ball position seen after resuming
        // can only come from the saved record.
        game.holeIndex = game.ballX = game.ballY = game.strokeCount = 0;
        press(KEY_5);
        waitFor(231);
        assertEquals(hole, game.holeIndex);
        assertEquals(3, game.strokeCount);
        assertEquals(game.pinX, game.ballX);
        assertEquals(game.pinY + 12, game.ballY);
        // Par is worked out again from the rebuilt tee and must equal the par before saving.
        assertEquals("par of the hole from its tee", par, game.holePars[hole]);
        for (int i = 0; i < 50; i++)
        {
            assertTrue(java.util.Arrays.equals(terrain[i], game.terrain[i]));
        }
        press(KEY_5);
        waitFor(241);
        // The left soft key leaves the shot view for the map.
        press(LEFT_SOFT);
        waitFor(231);
    }
}
