import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 19: the swing clip at a full shot's impact, the happy clip on landing near the pin and the
 * sad one on landing in the hazard, and none of them with sound off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends GolfMasterHarness
{

    /**
     * Indexes into the game's soundClips array. assertPlaying expects the chosen clip at STARTED
     * and every other clip at PREFETCHED.
     */
    static final int SWING = 0, HAPPY = 1, SAD = 2;

    static Player[] clips;

    @BeforeClass
    public static void startPractice() throws Exception
    {
        enterNameToMainMenu();
        startRound(0);
        clips = (Player[]) privateField("soundClips");
    }

    /**
     * Plays a full shot that lands where it starts, there, and waits until it is in the air.
     */
    static void shotLandingAt(int x, int y) throws Exception
    {
        game.ballX = game.teeX;
        game.ballY = game.teeY;
        openShotView();
        // The ball moves only after the shot view has opened from the tee.
        game.ballX = x;
        game.ballY = y;
        game.shotPower = 0;
        game.state = 250;
        waitFor(257);
    }

    static void assertPlaying(int clip)
    {
        for (int i = 0; i < clips.length; i++)
        {
            // A clip of -1 matches no index, so every clip must still be PREFETCHED.
            assertEquals("clip " + i, i == clip ? Player.STARTED : Player.PREFETCHED, clips[i].getState());
        }
    }

    @Test
    public void test1WithSoundOffNoClipPlays() throws Exception
    {
        game.soundEnabled = false;
        shotLandingAt(game.hazardX + 1, game.hazardY);
        waitFor(263);
        assertPlaying(-1);
        // The tests run in name order, and test2 and test3 expect sound to be on.
        game.soundEnabled = true;
    }

    @Test
    public void test2FullShotPlaysTheSwingClipThenTheHazardTheSadOne() throws Exception
    {
        shotLandingAt(game.hazardX + 1, game.hazardY);
        assertPlaying(SWING);
        waitFor(263);
        assertPlaying(SAD);
    }

    @Test
    public void test3LandingNearThePinPlaysTheHappyClip() throws Exception
    {
        shotLandingAt(game.pinX, game.pinY + 1);
        waitFor(263);
        assertPlaying(HAPPY);
    }

    @Test
    public void test4AClipThatFailedToLoadLeavesTheShotSilentAndGoingOn() throws Exception
    {
        Player swing = clips[SWING];
        // The test passes if the shot still reaches state 263 with a null clip. The clip is put
        // back after that so later tests find it.
        clips[SWING] = null;
        shotLandingAt(game.pinX, game.pinY + 1);
        waitFor(263);
        clips[SWING] = swing;
    }
}
