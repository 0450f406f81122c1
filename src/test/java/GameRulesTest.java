/*
 * Joins a one-opponent round once for the class, then checks the game's rules by setting GolfGame
 * fields directly and reading back what it computes. The checks cover holes built from their
 * seeds, the carry and landing of a swing under side spin and wind, and the lie and score messages
 * drawn by the private showScoreMessage. They also cover the opponent's club and landing spot at
 * four distances from the pin. All tests share the one running game, and most first rebuild the
 * hole they need with buildHole.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: a hole built from its seed, carry with side spin and wind, the lie
 * and score messages against par, and the opponent's choice of shot by distance.
 */
public class GameRulesTest extends GolfMasterHarness
{

    /**
     * JUnit runs the harness's startMidlet before this method, so the MIDlet is already running
     * when the name is entered.
     */
    @BeforeClass
    public static void startOneOpponentRound() throws Exception
    {
        enterNameToMainMenu();
        startRound(1);
    }

    @Test
    public void eachHoleIsBuiltFromItsSeedTheSameEveryTime() throws Exception
    {
        // Each of the 18 holes is built twice, and the second build must match the first field for
        // field and cell for cell.
        for (int hole = 0; hole < 18; hole++)
        {
            buildHole(hole);
            // Each of the 50 columns is cloned so that the second build is compared with a
            // snapshot and not with the same arrays.
            int[][] terrain = new int[50][];
            for (int i = 0; i < 50; i++)
            {
                terrain[i] = game.terrain[i].clone();
            }
            int[] layout = {game.windDirection, game.windSpeed, game.teeX, game.pinX, game.pinY, game.hazardX, game.hazardY, game.hazardType};
            assertTrue(game.windDirection < 8 && game.windSpeed <= 40);
            assertEquals(game.teeX, game.ballX);
            assertEquals(118, game.ballY);
            assertEquals("fairway on the tee", 1, terrain[game.teeX][game.teeY]);
            // This is the squared distance from hazard to pin, so the check allows more than 324
            // and at most 400. For example dx 12 and dy 16 give 400 and pass, while dx 0 and dy 18
            // give 324 and fail.
            int hazardX = game.hazardX - game.pinX, hazardY = game.hazardY - game.pinY;
            int hazard = hazardX * hazardX + hazardY * hazardY;
            assertTrue("hazard 20 from the pin: " + hazard, hazard > 18 * 18 && hazard <= 20 * 20);
            assertTrue(game.hazardType >= 1 && game.hazardType <= 5);
            // Par is the tee's distance to the pin in whole 250s plus 3, so 520 yards gives 2 + 3
            // = 5 and 240 gives 0 + 3 = 3.
            assertEquals(distanceToPin(game.teeX, game.teeY) / 250 + 3, game.holePars[hole]);

            buildHole(hole);
            assertTrue(Arrays.equals(layout, new int[] {game.windDirection, game.windSpeed, game.teeX, game.pinX, game.pinY, game.hazardX, game.hazardY, game.hazardType}));
            for (int i = 0; i < 50; i++)
            {
                assertTrue(Arrays.equals(terrain[i], game.terrain[i]));
            }
        }
    }

    /**
     * Swings the club from the spot with the aim, power, hook or slice and wind given.
     */
    static void shot(int club, int x, int y, int aim, int power, int shape, int windDirection, int windSpeed) throws Exception
    {
        openShotView();
        game.clubIndex = club;
        game.ballX = x;
        game.ballY = y;
        game.aimAngle = aim;
        game.windDirection = windDirection;
        game.windSpeed = windSpeed;
        // The hazard is moved off the board so that no test shot can land in it.
        game.hazardX = game.hazardY = -100;
        swing(power, shape);
    }

    @Test
    public void carryComesFromPowerAndClubLessSideSpinAndWindMovesIt() throws Exception
    {
        buildHole(0);
        // Club 0 at power 86 with shape 10 gets 23 side spin. The carry is 232 - 23 + 20 wind =
        // 229, and the ball moves 45 rows up and 4 columns right.
        shot(0, 25, 118, 0, 86, 10, 1, 20);
        assertEquals(23, game.sideSpin);
        assertEquals("232 less 23 side spin, with 20 behind", 229, game.carryDistance);
        assertEquals(29, game.ballX);
        assertEquals(73, game.ballY);

        // Aimed at 90, the ball moves 18 columns east and drifts 2 rows, with the side spin now
        // negative.
        shot(9, 10, 60, 90, 80, 10, 7, 20);
        assertEquals("10 side spin, 20 wind from the right", -10, game.sideSpin);
        assertEquals(90, game.carryDistance);
        assertEquals(28, game.ballX);
        assertEquals("drifts left of an aim to the east", 58, game.ballY);

        // The carry of 12 is below the wind speed of 40, so no wind is added and the ball moves
        // only 2 rows.
        shot(9, 25, 100, 0, 10, 0, 1, 40);
        assertEquals("no wind on a shot shorter than its speed", 12, game.carryDistance);
        assertEquals(98, game.ballY);
    }

    static String message(int x, int y, int strokes) throws Exception
    {
        // This read clears text left over from earlier frames, and trim drops the newline that the
        // first glyph on a new row starts with.
        screen.read();
        callPrivate("showScoreMessage", new Class[] {int.class, int.class, int.class}, new Object[] {x, y, strokes});
        return screen.read().trim();
    }

    @Test
    public void scoreMessagesRankTheStrokesAgainstPar() throws Exception
    {
        buildHole(0);
        // With par fixed at 5, strokes 2 to 9 run from three under par, the albatross, to four
        // over, the last message.
        game.holePars[0] = 5;
        String[] holed = {"Stunning Albatross", "Flying Eagle", "Great Birdie", "Par", "Bogey", "Double Bogey", "Triple Bogey", "Humiliating\nGranddaddy of\nall Bogies"};
        for (int i = 0; i < holed.length; i++)
        {
            assertEquals(holed[i], message(game.pinX, game.pinY, i + 2));
        }
        // The ball is 5 rows short of the pin and not holed. Each message names the score that the
        // next stroke would make, so after 1 stroke it is 2, an albatross. Strokes 5 and 6 share a
        // message, and so do 7 and 8.
        String[] nearPin = {"Sink this one\nfor an albatross", "Get this in\nfor an eagle", "Hole this one\nfor a birdie", "Knock this in\nto make par", "Salvage this\nwhile you can", "Salvage this\nwhile you can", "End the misery\nand humiliation", "End the misery\nand humiliation", "Hurry up\nbefore the fans\nwalk out"};
        for (int i = 0; i < nearPin.length; i++)
        {
            assertEquals(nearPin[i], message(game.pinX, game.pinY + 5, i + 1));
        }
    }

    @Test
    public void lieMessagesTellEdgeHazardFairwayOrRough() throws Exception
    {
        buildHole(0);
        // The edge columns 0 and 49 and the edge rows 0 and 119 all count as out of bounds.
        assertEquals("Out of Bounds", message(0, 60, 1));
        assertEquals("Out of Bounds", message(49, 60, 1));
        assertEquals("Out of Bounds", message(20, 0, 1));
        assertEquals("Out of Bounds", message(20, 119, 1));
        game.hazardX = game.pinX;
        game.hazardY = game.pinY + 20;
        game.hazardType = 3;
        assertEquals("Oh no", message(game.hazardX, game.hazardY, 1));
        // Type 4 is checked after setting ballY to the hazard's row, so the 12-row move back is
        // measured from there.
        game.hazardType = 4;
        game.ballY = game.hazardY;
        assertEquals("Bummer", message(game.hazardX, game.hazardY, 1));
        assertEquals("moved 12 rows back", game.hazardY + 12, game.ballY);
        assertEquals("Safely on\nthe fairway", message(game.teeX, game.teeY, 1));
        // This searches for a rough cell (terrain 0) at least 60 yards from the pin. The steps of
        // 7 and 13 wrap within columns 1 to 47 and rows 1 to 100, so the point stays off the
        // edges.
        int x = 1, y = 1;
        while (game.terrain[x][y] != 0 || distanceToPin(x, y) < 60)
        {
            x = 1 + (x + 7) % 47;
            y = 1 + (y + 13) % 100;
        }
        assertEquals("Into the rough\nSometimes that\nhappens", message(x, y, 1));
    }

    /**
     * Plays the opponent's shot from the spot and returns the club it took.
     */
    static int opponentFrom(int x, int y) throws Exception
    {
        // Forcing state 230 with opponentTurn set starts the opponent's shot. Key 5 plays it, and
        // state 263 means its ball is at rest.
        game.opponentTurn = true;
        game.opponentX = x;
        game.opponentY = y;
        game.state = 230;
        waitFor(231);
        press(KEY_5);
        waitFor(263);
        return game.clubIndex;
    }

    @Test
    public void opponentPuttsApproachesDrivesToThePinOrAdvancesDownTheFairwayByDistance() throws Exception
    {
        // Only a pin on row 59 or above keeps pin + 60 inside the board, since 59 + 60 = 119.
        while (game.pinY > 59)
        {
            buildHole(game.holeIndex + 1);
        }
        int strokes = game.opponentStrokes;
        // From 3 rows away the opponent putts with club 12, holes out exactly and is charged one
        // stroke.
        assertEquals("putts within 11", 12, opponentFrom(game.pinX, game.pinY + 3));
        assertEquals(game.pinX, game.opponentX);
        assertEquals(game.pinY, game.opponentY);
        assertEquals(strokes + 1, game.opponentStrokes);

        assertEquals("approaches from under 120 yards", 11, opponentFrom(game.pinX, game.pinY + 15));
        assertTrue(game.opponentX - game.pinX >= 0 && game.opponentX - game.pinX < 5);
        assertTrue(game.opponentY - game.pinY >= 0 && game.opponentY - game.pinY < 5);

        assertEquals("drives for the pin from under 260 yards", 0, opponentFrom(game.pinX, game.pinY + 40));
        assertTrue(game.opponentY - game.pinY >= 0 && game.opponentY - game.pinY < 5);

        // From 60 rows the drive does not reach the pin. It lands 30 to 49 rows nearer, either on
        // the pin's column or on fairway.
        assertEquals(0, opponentFrom(game.pinX, game.pinY + 60));
        int advanced = game.pinY + 60 - game.opponentY;
        assertTrue("advances 30 to 49 rows: " + advanced, advanced >= 30 && advanced < 50);
        assertTrue(game.opponentX == game.pinX || game.terrain[game.opponentX][game.opponentY] == 1);
    }
}
