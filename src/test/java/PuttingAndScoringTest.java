/*
 * Plays one-opponent and World Cup rounds through putting, turn order, the scorecard and the
 * leaderboard. The class has no setup of its own, so test1 enters the name and starts the round.
 * NAME_ASCENDING makes the tests run in numbered order, and each continues on the game state that
 * the one before left. holeOut and putt place the balls and green slopes directly, then drive the
 * real keys through the harness.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 9, 10, 12 and 13: putting on the green, the opponent's turns, the scorecard after each hole
 * and the World Cup leaderboard.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuttingAndScoringTest extends GolfMasterHarness
{

    @Test
    public void test1OpponentPlaysWhenFartherFromThePinAndIsCountedApart() throws Exception
    {
        enterNameToMainMenu();
        startRound(1);
        // Key 5 opens the shot view from the map, and the tee shot is swung at power 60 with no
        // hook or slice.
        press(KEY_5);
        swing(60, 0);
        assertEquals(1, game.strokeCount);
        assertEquals(0, game.opponentStrokes);
        press(KEY_5);
        waitFor(231);
        assertTrue(game.opponentTurn);
        int from = game.opponentY;
        press(KEY_5);
        waitFor(263);
        assertEquals(1, game.strokeCount);
        assertEquals(1, game.opponentStrokes);
        assertTrue(game.opponentY < from);
        press(KEY_5);
        waitFor(231);
        // The turn goes to the opponent only when its ball is strictly farther from the pin, so at
        // equal distance the player plays.
        assertEquals(distanceToPin(game.opponentX, game.opponentY) > distanceToPin(game.ballX, game.ballY), game.opponentTurn);
    }

    /**
     * Puts both balls in the cup at the message after a shot, so the key ends the hole.
     */
    static void holeOut() throws InterruptedException
    {
        game.ballX = game.opponentX = game.pinX;
        game.ballY = game.opponentY = game.pinY;
        // State 263 is the message after a shot. With both balls at the pin, its key ends the hole
        // and shows the scorecard at state 281.
        game.state = 263;
        press(KEY_5);
        waitFor(281);
    }

    @Test
    public void test2PutterAimsWithinFortyFiveDegreesAndTheBallRollsOverTheSlopes() throws Exception
    {
        game.ballX = game.pinX;
        game.ballY = game.pinY + 4;
        for (int i = 0; i < 11; i++)
        {
            // Each of the 11 slope rows is filled with 40 - 4i, so the slope runs from 40 on row 0
            // down to 0 on row 10.
            Arrays.fill(game.slopeGrid[i], 40 - 4 * i);
        }
        openShotView();
        // On the green the shot view selects the putter, club 12.
        assertEquals(12, game.clubIndex);
        // Each turn key is held for a second from 40 or -40, and the angle still stops at 45 or
        // -45.
        game.rollAngle = 40;
        game.keyPressed(KEY_6);
        Thread.sleep(1000);
        game.keyReleased(KEY_6);
        assertEquals(45, game.rollAngle);
        game.rollAngle = -40;
        game.keyPressed(KEY_4);
        Thread.sleep(1000);
        game.keyReleased(KEY_4);
        assertEquals(-45, game.rollAngle);
        int strokes = game.strokeCount;
        press(KEY_5);
        waitFor(245);
        // The pause lets the meter fill between the key that starts it (state 245) and the key
        // that sets the power.
        Thread.sleep(400);
        press(KEY_5);
        waitFor(256);
        while (game.state == 256)
        {
            Thread.sleep(2);
        }
        // Once the roll, state 256, ends, the angle has moved away from the starting line, which
        // shows that the slope turned the ball.
        assertTrue("the slope turned the ball", game.rollAngle > -45 + game.swingShape);
        while (game.state != 263)
        {
            if (game.state == 841)
            {
                press(KEY_5);
            }
            Thread.sleep(2);
        }
        assertTrue(game.strokeCount > strokes);
    }

    /**
     * Putts from two below the pin on a flat green with the pace and line given, and returns the
     * messages.
     */
    String putt(int power, int angle) throws Exception
    {
        game.ballX = game.pinX;
        // The ball sits two rows below the pin with every slope at 0, so only pace and line decide
        // the putt.
        game.ballY = game.pinY + 2;
        for (int i = 0; i < 11; i++)
        {
            Arrays.fill(game.slopeGrid[i], 0);
        }
        openShotView();
        game.rollAngle = angle;
        return swing(power, 0);
    }

    @Test
    public void test3PuttDropsInLipsOutIsTappedInOrStopsShort() throws Exception
    {
        game.opponentX = game.opponentY = 0;
        int strokes = game.strokeCount;
        // Power 58 on a straight line holes the ball with one stroke.
        putt(58, 0);
        assertEquals(game.pinX, game.ballX);
        assertEquals(game.pinY, game.ballY);
        assertEquals(strokes + 1, game.strokeCount);

        // Power 90 carries 2 rows past the cup, and no tap-in follows.
        String lipOut = putt(90, 0);
        assertEquals("past the cup", game.pinY - 2, game.ballY);
        assertFalse(lipOut.contains("Close enough"));

        strokes = game.strokeCount;
        // Power 58 at 30 degrees misses but stops close enough for the tap-in, which adds a second
        // stroke and ends the ball at the pin.
        String tappedIn = putt(58, 30);
        assertTrue(tappedIn, tappedIn.contains("Close enough\nTapping it in"));
        assertEquals(game.pinY, game.ballY);
        assertEquals(strokes + 2, game.strokeCount);

        // Power 26 stops one row short of the cup.
        putt(26, 0);
        assertEquals("short of the cup", game.pinY + 1, game.ballY);
    }

    @Test
    public void test4ScorecardScrollsPastHoleSevenAndGoesOnToTheNextHoleThenToTheMenuAfterEighteen() throws Exception
    {
        // With par 4, 5 strokes and 6 for the opponent, the card's last column reads hole 9, par
        // 4, 5 and 6.
        game.holeIndex = 8;
        game.holePars[8] = 4;
        game.strokeCount = 5;
        game.opponentStrokes = 6;
        screen.read();
        holeOut();
        assertEquals(5, game.holeStrokes[8]);
        assertEquals(6, game.opponentHoleStrokes[8]);
        assertTrue(screen.read().endsWith("\n9\n4\n5\n6"));
        press(KEY_4);
        press(KEY_4);
        press(KEY_4);
        assertEquals(6, game.scrollIndex);
        // The hole 7 column shows zeros because that hole was not played in this round.
        assertTrue(screen.read().endsWith("\n7\n0\n0\n0"));
        press(KEY_6);
        assertEquals(7, game.scrollIndex);
        press(KEY_5);
        waitFor(231);
        assertEquals(9, game.holeIndex);
        assertEquals(0, game.strokeCount);

        // Holing out at index 17, the last hole, makes the scorecard's key return to main menu
        // page 0.
        game.holeIndex = 17;
        holeOut();
        press(KEY_5);
        waitFor(203);
        assertEquals(0, game.menuPage);
    }

    @Test
    public void test5WorldCupLeaderboardSortsTheEightTeamsByTotalWithTheirScoreAgainstPar() throws Exception
    {
        startRound(2);
        game.holePars[0] = 4;
        // The player's 3 goes to index 6, shown as ESP, and the opponent's 6 to index 0, shown as
        // UK. Totals 20 to 60 gain 4 or 5 on this hole. The board sorts by total, and Net is total
        // minus par 4, so 3 gives -1 and 24 gives +20.
        game.teamTotals = new int[] {0, 20, 30, 40, 50, 60, 0, 0};
        game.strokeCount = 3;
        game.opponentStrokes = 6;
        holeOut();
        screen.read();
        press(KEY_5);
        waitFor(291);
        String board = screen.read();
        assertTrue(board, board.matches("(?s).*LEADERS - HOLE 1\nTeam Total Net\nESP 3 -1\nUSA [45] \\+[01]\nUK 6 \\+2\nCAD 2[45] \\+2[01]\nDEU 3[45] \\+3[01]\nFRA 4[45] \\+4[01]\nITA 5[45] \\+5[01]\nJAP 6[45] \\+6[01]"));
        press(KEY_5);
        waitFor(231);
        assertEquals(1, game.holeIndex);
    }

    @Test
    public void test6ASecondWorldCupRoundStartsTheTeamsFromNothing() throws Exception
    {
        // The earlier test left totals of 20 to 60. After one hole every team holds only par or
        // par + 1, so a new World Cup round starts the totals from zero.
        startRound(2);
        int par = game.holePars[0];
        game.strokeCount = par;
        game.opponentStrokes = par + 1;
        holeOut();
        press(KEY_5);
        waitFor(291);
        assertEquals(par + 1, game.teamTotals[0]);
        assertEquals(par, game.teamTotals[6]);
        for (int i = 1; i < 8; i++)
        {
            assertTrue("team " + i, game.teamTotals[i] == par || game.teamTotals[i] == par + 1);
        }
        assertTrue(screen.read().contains("ESP " + par + " +0"));
    }
}
