/*
 * Runs a hole-by-hole golf game on a MIDP full-screen canvas as a single state machine. run()
 * loads the images and sounds, shows the canvas, then every 45 ms calls updateState, which
 * advances the current state by one step and draws into the 176x208 frameBuffer that paint copies
 * to the screen. Key events set bits in keyState, and states poll those bits through consumeKey.
 * Each hole is built from a per-hole seed into terrain and slopeGrid, drawBackdrop and
 * drawGreenView paint a 360-degree view into wideBuffer, and drawScenery pans that view by
 * aimAngle. saveGame and loadGame keep the round in a record store, and a separate options record
 * holds sound, difficulty and name.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is also the Runnable whose run() drives the frame loop, so drawing, state changes and
 * input polling all happen on that one thread, while key callbacks arrive on the event thread.
 */
public class GolfGame extends FullCanvas
  implements Runnable
{
  /**
   * Graphics for swingBufferImage and shotImage, fetched when a swing starts in state 241 and used
   * by the meter states 245 and 246.
   */
  Graphics swingGraphics = null;
  Graphics shotGraphics = null;
  /**
   * Holds a copy of the 100x35 screen patch under the swing meter, so each meter frame can be
   * redrawn over clean background before the bar and arrow go on top.
   */
  Image shotImage = null;
  /**
   * Left and bottom offsets of the meter on screen. A full swing puts it at 17 and 12, a putt at
   * 31 and 3.
   */
  private int swingMeterX = 0;
  private int swingMeterY = 0;
  /**
   * Arrow x positions on the back arc of the meter, indexed by swingForceBack / 2 while the swing
   * is returning.
   */
  private static final int[] swingArcX = { 5, 7, 9, 12, 14, 18, 23, 27, 27 };

  /**
   * Arrow baselines along the forward part of the meter, indexed by 85 - swingPosX when swingPosX
   * is 10..77 (indexes 8..75). Left of x 10 the arrow stays on entry 75.
   */
  private static final int[] swingArcY = { 19, 19, 19, 19, 19, 19, 19, 19, 19, 20, 20, 20, 20, 20, 20, 20, 20, 22, 22, 22, 22,
    22, 22, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23,
    23, 23, 23, 22, 22, 22, 22, 22, 22, 21, 21, 21, 21, 21, 20, 20, 20, 19, 19, 19, 18, 18, 18, 18, 16, 16, 16,
    16 };

  /**
   * Arrow position on the meter. These are static, so they keep their values between swings until
   * resetSwing puts them back to 20 and 0.
   */
  private static int swingPosX = 20;
  private static int swingPosY = 0;
  private int swingScale = 2;
  private int swingBaseY = 16;
  /**
   * swingForce counts the forward travel and swingForceBack the travel on the return arc. Both
   * grow by swingSpeed each frame in state 245 and shrink again in state 246.
   */
  private static int swingForce = 0; private static int swingForceBack = 0;
  /**
   * Clip rectangle of the lit bar, frozen when the player first presses 5, so the bar keeps
   * showing the chosen power while the arrow moves on.
   */
  private int swingClipX = 0; private int swingClipY = 0; private int swingClipW = 0; private int swingClipH = 0;
  /**
   * swingReturning is true while the arrow is on the back arc; swingStopped is true once power has
   * been locked.
   */
  private int swingOffset = 0; private boolean swingReturning = false; private boolean swingStopped = false;
  /**
   * One prefetched player per sound file: 0 is played at impact in state 255, 1 on landing near
   * the pin in state 910, and 2 on landing in the hazard in state 900.
   */
  private static final Player[] soundClips = new Player[3];
  /**
   * Bit mask of keys currently held. Key n of consumeKey uses bit n - 1, so key 5 is bit 16 and
   * key 12 is bit 2048.
   */
  int keyState = 0;
  /**
   * Number of the current case in updateState. It persists between frames and is the only thing
   * that says which screen is active.
   */
  int state = 0;
  /**
   * Per-state frame counter. Animations use it as the frame index or as a position, and most
   * states set it to 0 before handing over.
   */
  int stateTimer = 0;
  /**
   * Row of the highlighted menu entry. In name entry it is the index of the letter being edited,
   * and in club selection it is the grid column 0..3.
   */
  int menuCursor = 0;

  /**
   * Index into menuLabels for the current menu. In name entry it holds the pixel width of the
   * letters already confirmed, and in club selection it is the grid row 0..2.
   */
  int menuPage = 0;
  /**
   * Chosen variant 0..2 in the club variant picker of state 213.
   */
  int menuSub = 0;

  MIDlet midlet;

  /**
   * Off-screen image that every state draws into; paint only copies it to the display.
   */
  Image frameBuffer;

  Image wideBuffer;

  Image fontImage;

  Image splashImage;
  Graphics screenGraphics;
  Graphics wideGraphics;
  Random random;
  /**
   * Running x offsets of glyphs in fontImage. Glyph k spans charWidths[k - 1] up to charWidths[k],
   * so 63 entries describe 62 glyphs.
   */
  static final int[] charWidths = { 0, 7, 14, 22, 30, 37, 44, 52, 60, 63, 69, 77, 84, 93, 101, 109, 117, 125, 133, 140, 147,
    155, 164, 175, 184, 193, 202, 209, 214, 221, 228, 235, 242, 249, 256, 263, 270, 277, 284, 291, 298, 305,
    309, 316, 323, 326, 329, 336, 339, 348, 355, 362, 369, 376, 380, 386, 391, 398, 405, 414, 420, 426, 432 };

  // sine of 0..90 degrees in ten-thousandths
  static final int[] sinTable = { 0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588,
    2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446,
    5592, 5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771,
    7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336,
    9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986,
    9994, 9998, 10000 };
  /**
   * Menu pages: 0 main menu, 1 game mode, 2 options, 3 sound. menuPage picks the page and
   * menuCursor the row, and menuHints holds the line shown under each row.
   */
  static final String[][] menuLabels = { { "Resume Game", "New Game", "Options", "Help", "Exit" }, { "Practice", "vs Seve", "World Cup", "Back" }, { "Player Name", "Sound", "Back" }, { "Sound on", "Sound off" } };

  static final String[][] menuHints = { { "Continue last game", "Start a new game", "Gameplay options", "How to play", "Leave the game" }, { "Just you", "Play against Seve", "Take on the World", "Back to main menu" }, { "Change your name", "Toggle sound", "Back to main menu" }, { "Enable sound", "Disable Sound" } };
  /**
   * Edited in states 10..12, where the cursor can reach index 4, so a name typed there has at most
   * five capital letters.
   */
  StringBuffer playerName = new StringBuffer(8);
  boolean soundEnabled = true;
  /**
   * Multiplies the meter speed chosen in state 241 (2, 3 or 4 times it). Saved with the options
   * record.
   */
  int difficulty = 1;
  /**
   * Thirteen club slots. Slot 12 is the putter, and clubIndex == 12 is the test used everywhere
   * for putting mode.
   */
  static final String[] clubNames = { "1W", "3W", "5W", "3", "4", "5", "6", "7", "8", "9", "PW", "SW", "PU" };

  /**
   * Power, accuracy and forgiveness, one entry per club model 0..11. Models come in families of
   * three, so model / 3 * 3 is the first variant of its family; clubLoadout stores the model for
   * each slot.
   */
  static final int[] clubPowerTable = { 40, 70, 20, 35, 45, 70, 20, 45, 65, 40, 40, 40 };

  static final int[] clubAccuracyTable = { 65, 20, 25, 30, 70, 45, 75, 30, 30, 40, 40, 40 };

  static final int[] clubForgivenessTable = { 30, 50, 90, 80, 20, 10, 20, 60, 30, 50, 50, 50 };

  /**
   * Base carry per slot, in the same units as approxDistance. The range shown for a slot is
   * clubDistances[slot] + clubPowerTable[model] - 40, so slot 0 with model 0 gives 270 + 40 - 40 =
   * 270.
   */
  static final int[] clubDistances = { 270, 250, 220, 190, 180, 170, 160, 150, 140, 130, 100, 80, 50 };

  static final String[][] clubDescriptions = { { "Titanium Alloy", "Head", "Graphite Shaft", "", "Triple face", "technology and", "weighting allows", "for greater", "stability and", "control" }, { "Titanium Alloy", "Head", "Graphite Shaft", "", "Extreme transfer", "of energy from", "clubhead to golf", "ball at impact", "pushes COR limit" }, { "Steel Alloy Head", "Graphite Shaft", "", "Its shallow face", "and thicker sole", "lowers the", "center of gravity", "for improved", "trajectory and", "playability" }, { "Zinc Alloy Head", "Graphite Shaft", "", "Oversized head", "and weights on", "the perimeter", "make shots count", "even on mishits" }, { "Steel Head with", "Tungsten Inserts", "Graphite Shaft", "", "More weighting", "in the clubhead", "allows it to be", "felt throughout", "the swing" }, { "Stainless Steel", "Head", "Steel Shaft", "", "Extremely low", "center of gravity", "and ideal loft", "angles optimize", "trajectory and", "distance" }, { "Carbon Steel", "Head", "Graphite Shaft", "", "Extremely", "versatile wedge", "for bunker shots" }, { "Stainless Steel", "Head", "Steel Shaft", "", "This is a good", "all round lobber", "for any tight", "situation" }, { "Super Lite Steel", "Head", "Graphite Shaft", "", "This hybrid sand", "wedge has a", "unique cambered", "sole that adjusts", "to how you open", "the face" } };
  /**
   * Eight teams on the leaderboard. In state 290 team 0 carries the opponent's total and team 6
   * the player's total.
   */
  static final String[] countryCodes = { "UK", "CAD", "DEU", "FRA", "ITA", "JAP", "ESP", "USA" };

  int[] teamTotals = { 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Chosen model for each slot. Slot index = column * 3 + row of the selection grid, so the
   * defaults put model families 0, 3, 6 and 9 in the slots.
   */
  int[] clubLoadout = { 0, 0, 0, 3, 3, 3, 3, 3, 3, 3, 6, 6, 9 };

  /**
   * 0 practice alone, 1 against the computer opponent, 2 the team event that adds the leaderboard
   * after each hole.
   */
  int gameMode = 0;
  int holeIndex = -1;
  int strokeCount = 0;
  /**
   * Ball position in map cells: x 0..49, y 0..119, with the tee at y 118 and the pin near the top.
   */
  int ballX = 0; int ballY = 0;
  /**
   * Bearing in whole degrees 0..359. 0 points up the map (decreasing y) and 90 points to
   * increasing x, matching ballY -= d*cos and ballX += d*sin in state 250.
   */
  int aimAngle = 0;
  int lastBallX = 0; int lastBallY = 0;
  /**
   * Only courseSeed is saved. Reseeding random with it and drawing 18 longs rebuilds roundSeeds,
   * so every hole of a resumed round comes out the same.
   */
  long courseSeed = 0L;
  long[] roundSeeds;
  /**
   * shotPathX and shotPathY hold the replay position in thousandths of a cell. replayAvailable is
   * set after a shot, and loftedShot picks the high-ball sprite in the replay.
   */
  int pinX; int pinY; int teeX; int teeY; private int shotPathX; private int shotPathY; private boolean replayAvailable = false; private boolean loftedShot = false;

  /**
   * windDirection 0..7 picks a wind image and a case in state 250; windSpeed is 0..40 and is shown
   * as mph.
   */
  int windDirection = 0; int windSpeed = 0;
  int clubIndex = 0;
  /**
   * Results of one swing: swingShape is the distance of the second press from the meter centre,
   * shotPower comes from the first press, and carryDistance and sideSpin are derived in state 250.
   */
  int swingShape; int shotPower; int carryDistance; int sideSpin;
  /**
   * Map cells indexed [x][y]: 1 is fairway or tee, 0 is rough.
   */
  int[][] terrain;
  int[][] slopeGrid;
  int hazardX = 0; int hazardY = 0; int hazardType = 0;
  /**
   * Per-hole par and strokes for 18 holes. Holes not played yet stay 0, which state 290 relies on
   * when summing.
   */
  int[] holePars; int[] holeStrokes; int[] opponentHoleStrokes;
  /**
   * Last hole column shown on the scorecard, which has room for seven columns.
   */
  int scrollIndex;
  /**
   * swingSpeed is the meter step per frame. rollSpeed is the putt speed, scaled so that one frame
   * moves rollSpeed * sin / 10^8 pixels.
   */
  int swingSpeed = 2; int rollSpeed;
  /**
   * Putt direction in degrees relative to straight up the screen, kept within -45..45 by the 4 and
   * 6 keys and bent by the green's slope while rolling.
   */
  int rollAngle;
  /**
   * rollX and rollY are the ball's pixel position in the close view. opponentX, opponentY and
   * opponentStrokes mirror the player's ball and count for the opponent.
   */
  int rollX; int rollY; int opponentX; int opponentY; int opponentStrokes;
  /**
   * True when the opponent shoots next, which is decided by whose ball is farther from the pin.
   */
  boolean opponentTurn;
  /**
   * Sprite strip animated in states 255 and 901, set by drawHud and by the opponent and hazard
   * states.
   */
  Image ballImage; Image activeImage; Image forceBarImage; Image forceBarLitImage; Image arrowImage; Image swingBufferImage; Image skyImage; Image backgroundImage;
  Image buttonImage; Image mainBackImage; Image clubsImage; Image gaugeImage; Image sidebarImage; Image courseImage;
  Image courseLogoImage; Image closeupImage; Image menuButtonImage; Image mapButtonImage; Image replayButtonImage; Image water1Image;
  Image water2Image; Image greenImage0; Image greenImage; Image flagsImage; Image dialogImage; Image dialogManImage;
  Image scoreNameImage; Image scoreCardImage; Image countriesImage; Image miniLieImage; Image miniBackImage; Image liesImage;
  Image miniRoughImage; Image miniStuffImage; Image green1Image; Image green2Image; Image green3Image;
  Image[] sandImages = new Image[4];
  Image[] windImages = new Image[8];
  Image[] teeImages = new Image[2]; Image[] puttImages = new Image[2]; Image sadImage; Image happyImage;

  /**
   * Only used while run() loads resources, then cleared.
   */
  ProgressCanvas progressListener;

  /**
   * Resource paths of the three sounds, in soundClips order.
   */
  private static final String[] soundFiles = { "/swing.amr", "/happy.amr", "/sad.amr" };
  private Player currentSound = null;

  /**
   * The 176x208 frameBuffer is the whole screen. wideBuffer is 360 pixels wide, one column per
   * degree of bearing, so the 3D view can be panned by aimAngle. The terrain map is 50 columns by
   * 120 rows, and slopeGrid is the 11x11 height grid of the putting green.
   */
  public GolfGame(MIDlet m, ProgressCanvas progress) {
    // Any failed resource load is swallowed here, so later fields in this block stay null while
    // the midlet is still stored.
    this.progressListener = progress;
    this.random = new Random();
    this.roundSeeds = new long[18];
    try {
      this.frameBuffer = Image.createImage(176, 208);
      this.fontImage = Image.createImage("/font10.png");
      this.screenGraphics = this.frameBuffer.getGraphics();
      this.ballImage = Image.createImage("/golfball.png");
      this.terrain = new int[50][120];
      this.slopeGrid = new int[11][11];
      this.wideBuffer = Image.createImage(360, 208);
      this.wideGraphics = this.wideBuffer.getGraphics();
      this.holeStrokes = new int[18];
      this.opponentHoleStrokes = new int[18];
      this.holePars = new int[18];
    } catch (Exception e) {
    }
    this.midlet = m;
  }

  /**
   * Loads every screen image in order and reports progress ten times. One exception stops the rest
   * of the loads, leaving every later image null and skipping the remaining progress steps.
   */
  public void loadImages(ProgressCanvas progress) {
    try {
      this.splashImage = Image.createImage("/splash.png");
      this.skyImage = Image.createImage("/sky.png");
      progress.advanceProgress();
      this.backgroundImage = Image.createImage("/background.png");
      progress.advanceProgress();
      this.buttonImage = Image.createImage("/button.png");
      this.mainBackImage = Image.createImage("/mainback.png");
      progress.advanceProgress();
      this.clubsImage = Image.createImage("/clubs.png");
      this.gaugeImage = Image.createImage("/gauge.png");
      this.sidebarImage = Image.createImage("/sidebar.png");
      progress.advanceProgress();
      this.courseImage = Image.createImage("/course1.png");
      this.courseLogoImage = Image.createImage("/courselogo1.png");
      progress.advanceProgress();
      this.closeupImage = Image.createImage("/closeup.png");
      this.menuButtonImage = Image.createImage("/menubutton.png");
      this.mapButtonImage = Image.createImage("/mapbutton.png");
      this.replayButtonImage = Image.createImage("/replaybutton.png");
      progress.advanceProgress();
      this.water1Image = Image.createImage("/water1.png");
      this.water2Image = Image.createImage("/water2.png");
      this.greenImage0 = Image.createImage("/green0.png");
      this.flagsImage = Image.createImage("/flags.png");
      this.dialogImage = Image.createImage("/dialog.png");
      this.dialogManImage = Image.createImage("/dialogman.png");
      progress.advanceProgress();
      this.scoreNameImage = Image.createImage("/scorename.png");
      this.scoreCardImage = Image.createImage("/scorecard.png");
      this.greenImage = Image.createImage("/green.png");
      this.miniLieImage = Image.createImage("/minilie.png");
      this.miniBackImage = Image.createImage("/miniback.png");
      this.liesImage = Image.createImage("/lies.png");
      this.miniRoughImage = Image.createImage("/minirough.png");
      this.miniStuffImage = Image.createImage("/ministuff.png");
      progress.advanceProgress();
      this.green1Image = Image.createImage("/green1.png");
      this.green2Image = Image.createImage("/green2.png");
      this.green3Image = Image.createImage("/green3.png");
      for (int i = 0; i < 4; i++)
      {
        this.sandImages[i] = Image.createImage("/sand" + i + ".png");
      }
      progress.advanceProgress();
      for (int i = 0; i < 8; i++)
      {
        this.windImages[i] = Image.createImage("/wind" + i + ".png");
      }
      for (int i = 0; i < 2; i++)
      {
        this.teeImages[i] = Image.createImage("/tee" + i + ".png");
        this.puttImages[i] = Image.createImage("/putt" + i + ".png");
      }
      progress.advanceProgress();
      this.sadImage = Image.createImage("/sad.png");
      this.happyImage = Image.createImage("/happy.png");
      this.countriesImage = Image.createImage("/countries.png");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Advances the game by one frame. Each case draws one screen or animation step and sets state to
   * the next case, and several cases fall into the next one so a screen and its input loop start
   * in the same frame (100 to 200 to 201 to 203, 259 to 260, 290 to 291, 900 to 901, 910 to 911).
   * Input cases keep their state until consumeKey reports a press.
   */
  private void updateState() {
    switch (this.state)
    {
    // States 0 and 1 lead straight to the splash screen.
    case 0:
      this.state = 2;
      break;
    case 1:
      this.state = 2;
      break;
    case 2:
      // The splash is drawn once and the image dropped so its memory can be reclaimed.
      this.screenGraphics.drawImage(this.splashImage, 0, 0, 4 | 0x10);
      this.splashImage = null;
      System.gc();
      this.state = 3;
      break;
    case 3:
      if (consumeKey(-1, true)) {
        try {
          // Any key leaves the splash. The options record is read in the order sound, difficulty,
          // name, which must match the writes in states 12 and 203. A missing store or short
          // record throws, which sends the player to name entry instead of the main menu.
          RecordStore r = RecordStore.openRecordStore("golfoptions", false);
          byte[] data = r.getRecord(1);
          r.closeRecordStore();
          ByteArrayInputStream d = new ByteArrayInputStream(data);
          DataInputStream inp = new DataInputStream(d);
          // A fresh buffer is made before appending so a partial earlier name is not kept.
          this.playerName = new StringBuffer(8);
          this.soundEnabled = inp.readBoolean();
          this.difficulty = inp.readInt();
          this.playerName.append(inp.readUTF());
          this.state = 5;
        } catch (Exception e) {
          this.playerName = new StringBuffer(8);

          this.state = 4;
        }
      }
      break;
    case 4:
      if (consumeKey(-1, true)) {
        this.state = 10;
      }
      break;
    case 5:
      if (consumeKey(-1, true)) {
        this.state = 100;
      }
      break;
    // Draws the name box once. State 11 then resets the name and draws the key help.
    case 10:
      drawScenery();
      drawText("Welcome", 88, 13, this.screenGraphics, 1);
      drawText("Please enter your name", 88, 52, this.screenGraphics, 1);
      this.screenGraphics.setColor(16384);
      this.screenGraphics.fillRoundRect(38, 96, 100, 16, 16, 16);
      this.screenGraphics.setColor(16777215);
      this.screenGraphics.drawRoundRect(38, 96, 100, 16, 16, 16);
      this.screenGraphics.setColor(0);
      this.screenGraphics.drawRoundRect(37, 95, 102, 18, 18, 18);
      this.state = 11;
      break;
    case 11: {
      // setLength(6) then delete(0, 6) empties the buffer whatever its length was, so editing
      // starts from the single letter A with the cursor and pixel offset at 0.
      this.playerName.setLength(6);
      this.menuPage = 0; this.menuCursor = 0;
      this.playerName.delete(0, 6);
      this.playerName.append("A");
      String s = this.playerName.toString();
      drawText(s, 48, 100, this.screenGraphics, 4);
      this.screenGraphics.setColor(0);
      this.screenGraphics.drawLine(85, 94, 91, 94);
      this.screenGraphics.drawLine(85, 94, 88, 91);
      this.screenGraphics.drawLine(91, 94, 88, 91);
      this.screenGraphics.drawLine(85, 114, 91, 114);
      this.screenGraphics.drawLine(85, 114, 88, 117);
      this.screenGraphics.drawLine(91, 114, 88, 117);
      this.screenGraphics.setColor(16777215);
      this.screenGraphics.drawLine(87, 93, 89, 93);
      this.screenGraphics.drawLine(88, 93, 88, 92);
      this.screenGraphics.drawLine(87, 115, 89, 115);
      this.screenGraphics.drawLine(88, 115, 88, 116);
      drawText("2 and 8 to change letter", 10, 158, this.screenGraphics, 4);
      drawText("6 to move to next letter", 10, 168, this.screenGraphics, 4);
      drawText("4 to delete last letter", 10, 178, this.screenGraphics, 4);
      drawText("5 to confirm and exit", 10, 188, this.screenGraphics, 4);
      this.state = 12;
      break;
    }
    case 12:
      if (consumeKey(8, true))
      {
        // Key 8 moves the current letter forward and key 2 back, wrapping between Z (90) and A
        // (65).
        int i = this.playerName.charAt(this.menuCursor);
        if (++i > 90) {
          i = 65;
        }
        this.playerName.setCharAt(this.menuCursor, (char)i);
      }
      if (consumeKey(2, true))
      {
        int i = this.playerName.charAt(this.menuCursor);
        if (--i < 65) {
          i = 90;
        }
        this.playerName.setCharAt(this.menuCursor, (char)i);
      }
      // Key 6 appends a new A and moves the cursor to it. The width of the letter just left is
      // added to menuPage so the blanking rectangle starts after it; leaving an A adds 7.
      if ((consumeKey(6, true)) && 
        (this.menuCursor < 4)) {
        this.playerName.append("A");
        char c = this.playerName.charAt(this.menuCursor++);
        this.menuPage += charWidths[(c - '@')] - charWidths[(c - 'A')];
      }
      // Key 4 deletes the letter under the cursor and steps back. The width of the letter that
      // becomes editable again is taken from menuPage.
      if ((consumeKey(4, true)) && 
        (this.menuCursor > 0)) {
        this.playerName.deleteCharAt(this.menuCursor--);
        char c = this.playerName.charAt(this.menuCursor);
        this.menuPage -= charWidths[(c - '@')] - charWidths[(c - 'A')];
      }
      // Key 5 writes the options record and goes to the main menu. The record is added when the
      // store is empty and replaced as record 1 otherwise. On failure state stays 12.
      if (consumeKey(5, true)) {
        try {
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          DataOutputStream outp = new DataOutputStream(b);
          outp.writeBoolean(this.soundEnabled);
          outp.writeInt(this.difficulty);
          outp.writeUTF(this.playerName.toString());
          RecordStore r = RecordStore.openRecordStore("golfoptions", true);
          if (r.getNumRecords() < 1) {
            r.addRecord(b.toByteArray(), 0, b.size());
          } else {
            r.setRecord(1, b.toByteArray(), 0, b.size());
          }
          r.closeRecordStore();
          this.state = 100;
        }
        catch (Exception e)
        {
        }
      }
      // The rectangle wipes from the current letter to the end of the box, and the text is redrawn
      // only while stateTimer is 6..10. The letter under the cursor blinks with an 11-frame period
      // while confirmed letters stay visible.
      this.screenGraphics.setColor(16384);
      this.screenGraphics.fillRect(48 + this.menuPage, 99, 80 - this.menuPage, 13);
      if (++this.stateTimer > 5) {
        drawText(this.playerName.toString(), 48, 100, this.screenGraphics, 4);
        if (this.stateTimer > 10)
          this.stateTimer = 0;
      }
      repaint();
      break;
    // Entering the menu from outside starts on the main page with the cursor at the top.
    case 100:
      this.menuCursor = 0; this.menuPage = 0; this.menuSub = 0;
      this.state = 200;
    case 200:
      this.menuCursor = 0;
      this.stateTimer = 0;
      this.screenGraphics.setClip(0, 0, 176, 208);
      this.screenGraphics.drawImage(this.skyImage, 0, 0, 4 | 0x10);
      this.screenGraphics.drawImage(this.backgroundImage, 0, 208, 4 | 0x20);
      this.screenGraphics.drawImage(this.buttonImage, 88, 5, 0x10 | 1);
      this.screenGraphics.drawImage(this.mainBackImage, 88, 35, 0x10 | 1);
      drawText("SEVE GOLF MASTER", 88, 11, this.screenGraphics, 1);
      for (int i = 0; i < menuLabels[this.menuPage].length; i++) {
        String s = menuLabels[this.menuPage][i];
        // Rows are spread evenly over a 113-pixel band below y 30. With five labels the rows land
        // at y 48, 67, 86, 105 and 124.
        int y = 113 * (i + 1) / (menuLabels[this.menuPage].length + 1) + 30;
        drawText(s, 50, y, this.screenGraphics, 4);
      }
      this.state = 201;
    case 201: {
      this.screenGraphics.drawImage(this.buttonImage, 88, 165, 0x10 | 1);
      try {
        // Only the 20-pixel strip left of the labels is restored from the menu background, which
        // erases the old cursor ball without redrawing the text.
        this.screenGraphics.setClip(25, 0, 20, 208);
        this.screenGraphics.drawImage(this.mainBackImage, 88, 35, 0x10 | 1);
      }
      catch (Exception e) {
      }
      // The ball is drawn 2 pixels below its row's text. With five rows and the cursor on row 0
      // that is y 50.
      this.screenGraphics.setClip(25, 113 * (this.menuCursor + 1) / (menuLabels[this.menuPage].length + 1) + 32, 20, 20);
      this.screenGraphics.drawImage(this.ballImage, 25, 113 * (this.menuCursor + 1) / (menuLabels[this.menuPage].length + 1) + 32, 0x10 | 4);
      String s = menuHints[this.menuPage][this.menuCursor];
      drawText(s, 88, 170, this.screenGraphics, 1);
      repaint();
      serviceRepaints();
      // State 203 runs in the same frame. Arrow keys send it back to 201 to redraw the cursor.
      this.state = 203;
    }
    case 203:
      if (consumeKey(8, true)) {
        if (++this.menuCursor > menuLabels[this.menuPage].length - 1)
          this.menuCursor = 0;
        this.state = 201;
      }
      if (consumeKey(2, true)) {
        if (--this.menuCursor < 0)
          this.menuCursor = (menuLabels[this.menuPage].length - 1);
        this.state = 201;
      }
      // Key 5 acts on the current page and row. Each branch sets a new page and state 200 to
      // redraw the menu, or leaves the menu altogether.
      if (consumeKey(5, true)) {
        switch (this.menuPage)
        {
        case 0:
          switch (this.menuCursor) {
          case 0:
            // Resume goes to hole setup when a saved game loads. When none loads, control falls
            // into New Game and opens the mode page.
            if (loadGame()) {
              this.state = 220; return;
            }
          case 1:
            this.menuPage = 1; this.state = 200; return;
          case 2:
            this.menuPage = 2; this.state = 200; return;
          case 3:
            this.state = 700; return;
          case 4:
            this.midlet.notifyDestroyed(); }
          return;
        case 1:
          switch (this.menuCursor) {
          case 0:
          case 1:
          case 2:
            // Practice, opponent and team event are rows 0..2, so the row number becomes gameMode
            // directly before club selection.
            this.gameMode = this.menuCursor; this.state = 210; return;
          case 3:
            this.menuPage = 0; this.state = 200; return; } break;
        case 2:
          switch (this.menuCursor) {
          case 0:
            this.state = 10; return;
          case 1:
            this.menuPage = 3; this.state = 200; return;
          case 2:
            // Back from options saves the options record the same way state 12 does, then returns
            // to the main page.
            try {
              ByteArrayOutputStream b = new ByteArrayOutputStream();
              DataOutputStream outp = new DataOutputStream(b);
              outp.writeBoolean(this.soundEnabled);
              outp.writeInt(this.difficulty);
              outp.writeUTF(this.playerName.toString());
              RecordStore r = RecordStore.openRecordStore("golfoptions", true);
              if (r.getNumRecords() < 1) {
                r.addRecord(b.toByteArray(), 0, b.size());
              } else {
                r.setRecord(1, b.toByteArray(), 0, b.size());
              }
              r.closeRecordStore();
              this.state = 100;
            }
            catch (Exception e)
            {
            }
            this.menuPage = 0; this.state = 200; return; } break;
        case 3:
          switch (this.menuCursor) {
          case 0:
            this.soundEnabled = true;
            this.menuPage = 2; this.state = 200; return;
          case 1:
            this.soundEnabled = false;
            this.menuPage = 2; this.state = 200; return; } break;
        case 4:
          switch (this.menuCursor) {
          case 0:
            this.difficulty = 1;
            this.menuPage = 2; this.state = 200; return;
          case 1:
            this.difficulty = 2;
            this.menuPage = 2; this.state = 200; return;
          case 2:
            this.difficulty = 3;
            this.menuPage = 2; this.state = 200; return;
          case 3:
            this.difficulty = 4;
            this.menuPage = 2; this.state = 200; return;
          }
        }
      }
      break;
    case 210:
      try {
        this.screenGraphics.drawImage(this.skyImage, 0, 0, 4 | 0x10);
        this.screenGraphics.drawImage(this.backgroundImage, 0, 208, 4 | 0x20);
        this.screenGraphics.drawImage(this.buttonImage, 88, 5, 0x10 | 1);
        drawText("CLUB SELECTION", 88, 11, this.screenGraphics, 1);
        // Draws the 4 x 3 grid of club slots at a 38-pixel pitch. Slot i * 3 + j sits in column i
        // and row j.
        for (int i = 0; i < 4; i++)
          for (int j = 0; j < 3; j++) {
            int x = 16 + i * 38; int y = 35 + j * 38;
            this.screenGraphics.setClip(x, y, 30, 30);
            this.screenGraphics.setColor(0);
            this.screenGraphics.fillRect(x, y, 30, 30);
            this.screenGraphics.setColor(3315251);
            this.screenGraphics.drawRect(x, y, 30, 30);
            // clubsImage is a strip of 30-pixel pictures, one per model, so the slot's model times
            // 30 shifts the wanted picture into the clip.
            this.screenGraphics.drawImage(this.clubsImage, x - this.clubLoadout[(i * 3 + j)] * 30, y, 4 | 0x10);
            String s = clubNames[(i * 3 + j)];
            drawText(s, x + 1, y + 1, this.screenGraphics, 4);
          }
        drawText("POWER", 96, 156, this.screenGraphics, 4);
        drawText("ACCURACY", 96, 171, this.screenGraphics, 4);
        drawText("FORGIVENESS", 96, 186, this.screenGraphics, 4);
        this.screenGraphics.setColor(0);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 158, 4 | 0x10);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 173, 4 | 0x10);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 188, 4 | 0x10);
        drawText("Back", 0, 198, this.screenGraphics, 4);
        drawText("Done", 176, 198, this.screenGraphics, 8);
      }
      catch (Exception e) {
      }
      serviceRepaints();
      this.state = 211;
      break;
    case 211:
      // Keys 2 and 8 pick the row and keys 4 and 6 the column, each wrapping. Key 5 opens the
      // variant picker for that slot.
      if (consumeKey(2, true)) {
        if (--this.menuPage < 0)
          this.menuPage = 2;
      }
      if (consumeKey(8, true)) {
        if (++this.menuPage > 2)
          this.menuPage = 0;
      }
      if (consumeKey(4, true)) {
        if (--this.menuCursor < 0)
          this.menuCursor = 3;
      }
      if (consumeKey(6, true)) {
        if (++this.menuCursor > 3)
          this.menuCursor = 0;
      }
      if (consumeKey(5, true))
        this.state = 212;
      // Key 11 goes back to the mode page and key 12 starts the round with the loadout as it
      // stands.
      if (consumeKey(11, true)) {
        this.menuCursor = 0; this.menuPage = 1; this.menuSub = 0; this.state = 200; }
      if (consumeKey(12, true))
      {
        this.menuCursor = 0; this.menuPage = 0; this.menuSub = 0; this.state = 215;
      }

      for (int i = 0; i < 4; i++) {
        for (int j = 0; j < 3; j++) {
          int x = 16 + i * 38; int y = 35 + j * 38;
          if ((i == this.menuCursor) && (j == this.menuPage))
            this.screenGraphics.setColor(16711680);
          else {
            this.screenGraphics.setColor(3315251);
          }
          this.screenGraphics.drawRect(x, y, 30, 30);
        }
      }
      try
      {
        this.screenGraphics.setColor(0);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 158, 4 | 0x10);
        // Each gauge is masked from the left by a black bar 80 - value pixels wide, so a model
        // with power 70 leaves 70 of those 80 pixels showing.
        this.screenGraphics.fillRect(10, 158, 80 - clubPowerTable[this.clubLoadout[(this.menuCursor * 3 + this.menuPage)]], 8);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 173, 4 | 0x10);
        this.screenGraphics.fillRect(10, 173, 80 - clubAccuracyTable[this.clubLoadout[(this.menuCursor * 3 + this.menuPage)]], 8);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 188, 4 | 0x10);
        this.screenGraphics.fillRect(10, 188, 80 - clubForgivenessTable[this.clubLoadout[(this.menuCursor * 3 + this.menuPage)]], 8);
      }
      catch (Exception e)
      {
      }
      serviceRepaints();
      break;
    case 212:
      try {
        this.screenGraphics.drawImage(this.skyImage, 0, 0, 4 | 0x10);
        this.screenGraphics.drawImage(this.backgroundImage, 0, 208, 4 | 0x20);
        this.screenGraphics.drawImage(this.buttonImage, 88, 5, 0x10 | 1);
        drawText("CLUB SELECTION", 88, 11, this.screenGraphics, 1);
        this.screenGraphics.drawImage(this.sidebarImage, 0, 208, 4 | 0x20);
        for (int i = 0; i < 3; i++) {
          int y = 35 + i * 40; int x = 10;
          this.screenGraphics.setClip(x, y, 31, 31);
          this.screenGraphics.setColor(0);
          this.screenGraphics.fillRect(x, y, 30, 30);
          this.screenGraphics.setColor(3315251);
          this.screenGraphics.drawRect(x, y, 30, 30);
          // The sidebar shows the three models of the slot's family. For a slot holding model 4
          // the family starts at 3, so models 3, 4 and 5 are shown.
          this.screenGraphics.drawImage(this.clubsImage, x - (this.clubLoadout[(this.menuCursor * 3 + this.menuPage)] / 3 * 3 + i) * 30, y, 4 | 0x10);
        }
        this.screenGraphics.setClip(0, 0, 176, 208);
        this.screenGraphics.setColor(0);
        this.screenGraphics.fillRect(50, 35, 116, 106);
        this.screenGraphics.setColor(3315251);
        this.screenGraphics.drawRect(50, 35, 116, 106);
        drawText("POWER", 96, 156, this.screenGraphics, 4);
        drawText("ACCURACY", 96, 171, this.screenGraphics, 4);
        drawText("FORGIVENESS", 96, 186, this.screenGraphics, 4);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 158, 4 | 0x10);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 173, 4 | 0x10);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 188, 4 | 0x10);
      }
      catch (Exception e) {
      }
      serviceRepaints();
      this.state = 213;
      break;
    case 213: {
      if (consumeKey(2, true)) {
        if (--this.menuSub < 0)
          this.menuSub = 2;
      }
      if (consumeKey(8, true)) {
        if (++this.menuSub > 2)
          this.menuSub = 0;
      }
      if (consumeKey(5, true)) {
        // The chosen variant replaces the model inside its family, so a slot can never change
        // family here.
        this.clubLoadout[(this.menuCursor * 3 + this.menuPage)] = (this.clubLoadout[(this.menuCursor * 3 + this.menuPage)] / 3 * 3 + this.menuSub);
        this.state = 210;
      }
      for (int i = 0; i < 3; i++) {
        int y = 35 + i * 40; int x = 10;
        if (i == this.menuSub)
          this.screenGraphics.setColor(16711680);
        else {
          this.screenGraphics.setColor(3315251);
        }
        this.screenGraphics.drawRect(x, y, 30, 30);
      }
      try
      {
        this.screenGraphics.setColor(0);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 158, 4 | 0x10);
        this.screenGraphics.fillRect(10, 158, 80 - clubPowerTable[(this.clubLoadout[(this.menuCursor * 3 + this.menuPage)] / 3 * 3 + this.menuSub)], 8);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 173, 4 | 0x10);
        this.screenGraphics.fillRect(10, 173, 80 - clubAccuracyTable[(this.clubLoadout[(this.menuCursor * 3 + this.menuPage)] / 3 * 3 + this.menuSub)], 8);
        this.screenGraphics.drawImage(this.gaugeImage, 5, 188, 4 | 0x10);
        this.screenGraphics.fillRect(10, 188, 80 - clubForgivenessTable[(this.clubLoadout[(this.menuCursor * 3 + this.menuPage)] / 3 * 3 + this.menuSub)], 8);
        this.screenGraphics.fillRect(50, 28, 116, 123);
        this.screenGraphics.setColor(3315251);
        this.screenGraphics.drawRect(50, 28, 116, 123);
        // description lines are drawn until the array runs out
        for (int i = 0; ; i++) {
          String s = clubDescriptions[(this.clubLoadout[(this.menuCursor * 3 + this.menuPage)] / 3 * 3 + this.menuSub)][i];
          drawText(s, 55, 30 + i * 12, this.screenGraphics, 4);
        }
      }
      catch (Exception e) {
        return;
      }
    }
    case 215:
      // A new round draws a non-negative course seed, reseeds random with it, and derives one seed
      // per hole. loadGame repeats the same draws from the saved courseSeed.
      this.courseSeed = nextNonNegLong();
      while (this.courseSeed < 0L) {
        this.courseSeed = nextNonNegLong();
      }
      this.random.setSeed(this.courseSeed);
      for (int i = 0; i < 18; i++) {
        this.roundSeeds[i] = nextNonNegLong();
        while (this.roundSeeds[i] < 0L)
          this.roundSeeds[i] = nextNonNegLong();
      }
      this.holeIndex = 0;
      this.strokeCount = 0;
      // A new round starts the scorecard and the team totals from nothing.
      this.holePars = new int[18]; this.holeStrokes = new int[18]; this.opponentHoleStrokes = new int[18];
      this.teamTotals = new int[8];
      try
      {
        this.screenGraphics.setClip(0, 0, 176, 208);
        this.screenGraphics.setColor(78592);
        this.screenGraphics.fillRect(0, 0, 176, 208);
        this.screenGraphics.drawImage(this.courseImage, 0, 208, 4 | 0x20);
        this.screenGraphics.drawImage(this.courseLogoImage, 10, 10, 4 | 0x10);
        drawText("18 Holes", 55, 10, this.screenGraphics, 4);
        // The rating and slope are drawn after the hole seeds, so they do not disturb the holes
        // that a resumed round rebuilds.
        String s = "Rating " + Math.abs(nextNonNegInt() % 100) + "." + Math.abs(this.random.nextInt() % 10);
        drawText(s, 55, 23, this.screenGraphics, 4);
        s = "Slope Rating " + Math.abs(nextNonNegInt() % 200);
        drawText(s, 55, 36, this.screenGraphics, 4);
        drawText("Course Opens 8am", 55, 49, this.screenGraphics, 4);
      }
      catch (Exception e) {
      }
      this.state = 216;
      break;
    case 216:
      if (consumeKey(-1, true))
        this.state = 220;
      break;
    case 220: {
      this.replayAvailable = false;
      this.screenGraphics.setClip(0, 0, 176, 208);
      this.screenGraphics.setColor(0);
      this.screenGraphics.fillRect(0, 0, 176, 208);
      drawText("Loading", 88, 104, this.screenGraphics, 1);
      repaint();
      serviceRepaints();
      // Reseeding with this hole's seed makes the random draws below, and so the whole hole,
      // identical every time the hole is set up. Adding, removing or reordering a draw changes
      // every hole of a saved round.
      this.random.setSeed(this.roundSeeds[this.holeIndex]);
      this.windDirection = (Math.abs(nextNonNegInt()) % 8);
      this.windSpeed = (Math.abs(nextNonNegInt()) % 41);
      // Tee x is 5..44 on row 118; pin x is 10..39 and pin y 10..79.
      this.teeX = (5 + Math.abs(nextNonNegInt()) % 40);
      this.teeY = 118;
      this.pinX = (10 + Math.abs(nextNonNegInt()) % 30);
      this.pinY = (10 + Math.abs(nextNonNegInt()) % 70);
      // control point of the curved fairway from tee to pin
      int midX = Math.abs(nextNonNegInt()) % 50;

      // midY lies between 10 rows below the pin and 11 rows above the tee. With pinY 40 the range
      // is 118 - 40 - 20 = 58, so midY is 50..107.
      int midY = 10 + this.pinY + Math.abs(nextNonNegInt()) % (this.teeY - this.pinY - 20);

      // Reflecting midX about 50 keeps midX + teeX + pinX within 50..100. With teeX 10, pinX 15
      // and midX 20 the sum is 45, so midX becomes 30 and the sum 55.
      if (midX + this.teeX + this.pinX < 50) {
        midX = 50 - midX;
      }
      if (midX + this.teeX + this.pinX > 100) {
        midX = 50 - midX;
      }
      // Every cell starts as rough. Cells within 5 of the tee become fairway. Other cells become
      // fairway if they lie within 4 of a point of the curve for k 30..90, and cells within 12 of
      // the pin stay rough so the green area reads as its own lie.
      for (int i = 49; i >= 0; i--) {
        for (int j = 119; j >= 0; j--) {
          this.terrain[i][j] = 0;
          if ((i - this.teeX) * (i - this.teeX) + (j - this.teeY) * (j - this.teeY) > 25) {
            for (int k = 30; k <= 90; k++) {
              if ((i - this.pinX) * (i - this.pinX) + (j - this.pinY) * (j - this.pinY) <= 144)
                break;
              // With t = k / 100 this is the quadratic curve (1-t)^2 tee + 2t(1-t) mid + t^2 pin,
              // written in integers.
              int x = (midX - this.teeX) * k / 50 + (this.teeX - midX - midX + this.pinX) * k * k / 10000 + this.teeX;

              int y = (midY - this.teeY) * k / 50 + (this.teeY - midY - midY + this.pinY) * k * k / 10000 + this.teeY;

              if ((i - x) * (i - x) + (j - y) * (j - y) <= 16) {
                this.terrain[i][j] = 1;
                break;
              }
            }
          }
          else {
            this.terrain[i][j] = 1;
          }
        }
      }
      // Marks the centre line from t 0.40 to 0.70, skipping points that fall outside the 50 x 120
      // map.
      for (int i = 40; i <= 70; i++) {
        int x = (midX - this.teeX) * i / 50 + (this.teeX - midX - midX + this.pinX) * i * i / 10000 + this.teeX;

        int y = (midY - this.teeY) * i / 50 + (this.teeY - midY - midY + this.pinY) * i * i / 10000 + this.teeY;

        if ((x < 0) || (y < 0) || (x >= 50) || (y >= 120))
          continue;
        this.terrain[x][y] = 1;
      }

      for (int i = 0; i < 11; i++) {
        for (int j = 0; j < 11; j++) {
          // Slope values 0..7 for the putting green grid. They bend putts in state 256 and raise
          // the grid lines in drawGreenView.
          this.slopeGrid[i][j] = (nextNonNegInt() % 8);
        }
      }
      this.hazardX = (20 + Math.abs(nextNonNegInt()) % 10);
      this.hazardY = (20 + Math.abs(nextNonNegInt()) % 80);
      // hazardType 1..3 makes the hazard sand and 4..5 makes it water. Its terrain
      // column is also the offset into miniStuffImage.
      this.hazardType = (Math.abs(nextNonNegInt()) % 5 + 1);
      // The hazard ends up 20 cells from the pin, offset by the sine and cosine of the bearing
      // from the random point to the pin.
      int angle = atan2Deg(this.pinX - this.hazardX, this.pinY - this.hazardY);
      this.hazardX = (this.pinX + 20 * sinScaled(angle) / 10000);
      this.hazardY = (this.pinY + 20 * cosScaled(angle) / 10000);
      // A stroke count of 0 means the hole is new, so both balls start on the tee and the player
      // goes first. A resumed hole keeps the saved positions and gives the turn to whoever is
      // farther.
      if (this.strokeCount == 0) {
        this.opponentX = (this.ballX = this.teeX);
        this.opponentY = (this.ballY = this.teeY);
        this.opponentTurn = false;
      } else {
        this.opponentTurn = ((this.gameMode > 0) && (approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY) > approxDistance(this.pinX - this.ballX, this.pinY - this.ballY)));
      }
      this.clubIndex = 0;
      this.rollAngle = 0;
      // Par is 3 plus tee-to-pin distance / 250. For dx 10 and dy 80 approxDistance gives 399, so
      // par is 4.
      this.holePars[this.holeIndex] = (approxDistance(Math.abs(this.pinX - this.teeX), Math.abs(this.pinY - this.teeY)) / 250 + 3);
      this.state = 230;
      break;
    }
    case 225:
      // Opponent shot. Within 11 cells it putts and is holed through states 226..228. Within 120
      // distance units it chips with slot 11, and within 260 it drives with slot 0, both landing
      // 0..4 cells past the pin. Otherwise it advances.
      if ((this.opponentX - this.pinX) * (this.opponentX - this.pinX) + (this.opponentY - this.pinY) * (this.opponentY - this.pinY) <= 121) {
        try {
          this.activeImage = this.puttImages[1];
          this.clubIndex = 12;
        } catch (Exception e) {
        }
        drawGreenView(false);
        this.rollAngle = 0; this.rollSpeed = 37500; this.stateTimer = 0; this.state = 255;
      }
      else if (approxDistance(this.opponentX - this.pinX, this.opponentY - this.pinY) < 120) {
        try {
          this.activeImage = this.teeImages[1];
          this.clubIndex = 11;
        } catch (Exception e) {
        }
        drawBackdrop();
        this.opponentY = (this.pinY + nextNonNegInt() % 5); this.opponentX = (this.pinX + nextNonNegInt() % 5);
        this.stateTimer = 0; this.state = 255;
      }
      else if (approxDistance(this.opponentX - this.pinX, this.opponentY - this.pinY) < 260) {
        try {
          this.activeImage = this.teeImages[1];
          this.clubIndex = 0;
        } catch (Exception e) {
        }
        drawBackdrop();
        this.opponentY = (this.pinY + nextNonNegInt() % 5); this.opponentX = (this.pinX + nextNonNegInt() % 5);
        this.stateTimer = 0; this.state = 255;
      }
      else {
        try {
          this.activeImage = this.teeImages[1];
          this.clubIndex = 0;
        } catch (Exception e) {
        }
        drawBackdrop();
        // A long opponent shot moves 30..49 rows up the map.
        this.opponentY -= 30 + Math.abs(nextNonNegInt() % 20);
        // Keeps the last fairway column in the new row that passes a one-in-four draw. If none
        // passes, x stays as it was.
        for (int i = 0; i < 50; i++) {
          if ((this.terrain[i][this.opponentY] != 1) || (nextNonNegInt() % 4 != 0)) continue;
          this.opponentX = i;
        }

        this.stateTimer = 0; this.state = 255;
      }
      break;
    case 226:
      try {
        // Opponent putt: the ball climbs 4 pixels a frame until it reaches the cup row 158 - 2 *
        // distance, then the cup close-up is laid into wideBuffer.
        if (this.rollY > 158 - (approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY) << 1)) {
          this.rollY -= 4;
          drawScenery();
          this.screenGraphics.setClip(this.rollX - 15, 0, 34, 208);
          this.screenGraphics.drawImage(this.ballImage, this.rollX - 15, this.rollY, 4 | 0x10);
        } else {
          this.wideGraphics.drawImage(this.closeupImage, 88, 158 - (approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY) << 1), 1 | 2);
          this.stateTimer = 0; this.state = 227;
        }
      }
      catch (Exception e)
      {
      }
      break;
    case 227:
      drawScenery();
      this.stateTimer += 2;
      // stateTimer rises by 2 to 40 here and falls by 4 in state 228. The clip height
      // min(stateTimer - 6, 20) shows the ball sinking into the cup frame.
      this.screenGraphics.setClip(78, 208 - (approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY) << 1) - 15 - this.stateTimer, 20, Math.min(this.stateTimer - 6, 20));
      this.screenGraphics.drawImage(this.ballImage, -160, 208 - (approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer >= 40) this.state = 228;
      break;
    case 228:
      drawScenery();
      this.stateTimer -= 4;
      this.screenGraphics.setClip(78, 208 - (approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY) << 1) - 15 - this.stateTimer, 20, Math.min(this.stateTimer - 20, 20));
      this.screenGraphics.drawImage(this.ballImage, -160, 208 - (approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer <= 0) {
        this.opponentX = this.pinX;
        this.opponentY = this.pinY;
        this.state = 262;
      }
      break;
    case 230:
      // Aims at the pin, draws the map page and saves the game, so a resumed game starts at this
      // shot. The opponent's bearing replaces the aim on its turn.
      this.aimAngle = atan2Deg(this.pinX - this.ballX, this.pinY - this.ballY);
      drawHoleInfo(this.screenGraphics);
      if (this.opponentTurn)
        this.aimAngle = atan2Deg(this.pinX - this.opponentX, this.pinY - this.opponentY);
      saveGame();
      this.state = 231;
      break;
    case 231:
      // Keys 4 and 6 rotate the aim line on the map while held. Putting and the opponent's turn
      // ignore them.
      if ((consumeKey(6, false)) && (this.clubIndex != 12) && (!this.opponentTurn)) {
        if (++this.aimAngle > 359)
          this.aimAngle = 0;
        drawCourse(this.screenGraphics);
      }
      if ((consumeKey(4, false)) && (this.clubIndex != 12) && (!this.opponentTurn)) {
        if (--this.aimAngle < 0)
          this.aimAngle = 359;
        drawCourse(this.screenGraphics);
      }
      // Key 5 leaves the map. The opponent goes to its automatic shot in state 225. A ball within
      // 11 cells of the pin opens the green view with the putter, and any other lie rebuilds the
      // panorama with the putter swapped for slot 11.
      if (consumeKey(5, true)) {
        if (this.opponentTurn) {
          if ((this.opponentX - this.pinX) * (this.opponentX - this.pinX) + (this.opponentY - this.pinY) * (this.opponentY - this.pinY) <= 121) {
            drawGreenView(false);
            this.state = 225; } else {
            if (this.clubIndex == 12)
              this.clubIndex = 11;
            drawBackdrop();
            this.state = 225;
          }
        } else if ((this.ballX - this.pinX) * (this.ballX - this.pinX) + (this.ballY - this.pinY) * (this.ballY - this.pinY) <= 121) {
          drawGreenView(true);
          this.state = 240; } else {
          if (this.clubIndex == 12)
            this.clubIndex = 11;
          drawBackdrop();
          this.state = 240;
        }
      }
      break;
    case 240:
      drawScenery();
      drawHud();
      try {
        this.screenGraphics.drawImage(this.menuButtonImage, 176, 208, 8 | 0x20);
        this.screenGraphics.drawImage(this.mapButtonImage, 0, 208, 4 | 0x20);
        if (this.replayAvailable) {
          this.screenGraphics.drawImage(this.replayButtonImage, 74, 208, 4 | 0x20);
        }
      }
      catch (Exception e) {
      }
      this.state = 241;
      break;
    case 241:
      // Keys 1 and 3 cycle slots 0..11 and redraw the HUD. The non-short-circuit & means key 1 is
      // consumed even while putting.
      if ((consumeKey(1, true) & this.clubIndex != 12)) {
        if (--this.clubIndex < 0)
          this.clubIndex = 11;
        this.state = 240;
      }
      if ((consumeKey(3, true)) && (this.clubIndex != 12)) {
        if (++this.clubIndex > 11)
          this.clubIndex = 0;
        this.state = 240;
      }
      // Meter speed by lie: in the hazard 4, on the green 2, in the rough 3 (except from the tee)
      // and otherwise 2, each times difficulty.
      if (consumeKey(5, true)) {
        if ((this.ballX == this.hazardX) && (this.ballY == this.hazardY)) {
          this.swingSpeed = (4 * this.difficulty);
        } else if ((this.ballX - this.pinX) * (this.ballX - this.pinX) + (this.ballY - this.pinY) * (this.ballY - this.pinY) <= 121)
          this.swingSpeed = (2 * this.difficulty); else {
          if ((this.terrain[this.ballX][this.ballY] != 1) && (this.strokeCount != 0))
            this.swingSpeed = (3 * this.difficulty);
          else {
            this.swingSpeed = (2 * this.difficulty);
          }
        }
        this.swingShape = 0;
        this.shotPower = 0;
        drawScenery();
        drawHud();
        // Full swings and putts place the meter at different offsets.
        if (this.clubIndex < 12) {
          this.swingMeterX = 17;
          this.swingMeterY = 12;
        } else {
          this.swingMeterX = 31;
          this.swingMeterY = 3;
        }
        try
        {
          // The meter images are created on the first swing only and kept after that.
          if (this.forceBarImage == null) {
            this.forceBarImage = Image.createImage("/forcebar.png");
            this.forceBarLitImage = Image.createImage("/forcebarLit.png");
            this.arrowImage = Image.createImage("/arrow.png");
            this.swingBufferImage = Image.createImage(100, 35);
            this.shotImage = Image.createImage(100, 35);
          }
          // Copies the screen area under the meter into shotImage, then builds the first meter
          // frame in swingBufferImage from that background, the bar, and the lit section at x
          // 67..87.
          this.shotGraphics = this.shotImage.getGraphics();
          this.shotGraphics.drawImage(this.frameBuffer, -this.swingMeterX, 35 + this.swingMeterY, 4 | 0x20);
          this.swingGraphics = this.swingBufferImage.getGraphics();
          this.swingGraphics.drawImage(this.shotImage, 0, 0, 4 | 0x10);
          this.swingGraphics.drawImage(this.forceBarImage, 0, 0, 4 | 0x10);
          this.swingGraphics.setClip(67, 0, 20, 32);
          this.swingGraphics.drawImage(this.forceBarLitImage, 0, 0, 4 | 0x10);
        }
        catch (Exception e)
        {
        }
        this.screenGraphics.drawImage(this.swingBufferImage, this.swingMeterX, 208 - this.swingMeterY, 4 | 0x20);
        this.state = 245;
      }
      // Keys 4 and 6 are read without consuming, so holding one turns the aim one degree each
      // frame. With the putter they turn rollAngle, clamped to -45..45.
      if (consumeKey(6, false))
        if (this.clubIndex != 12) {
          if (++this.aimAngle > 359)
            this.aimAngle = 0;
          this.state = 240;
        }
        else
        {
          if (++this.rollAngle > 45)
            this.rollAngle = 45;
          this.state = 240;
        }
      if (consumeKey(4, false))
        if (this.clubIndex != 12) {
          if (--this.aimAngle < 0)
            this.aimAngle = 359;
          this.state = 240;
        }
        else {
          if (--this.rollAngle < -45)
            this.rollAngle = -45;
          this.state = 240;
        }
      if (consumeKey(11, true))
        this.state = 230;
      // Key 2 replays the last shot from its start cell, held in thousandths. A shot longer than
      // 11 cells counts as lofted.
      if ((this.replayAvailable) && (consumeKey(2, true))) {
        this.shotPathX = (this.lastBallX * 1000);
        this.shotPathY = (this.lastBallY * 1000);
        this.state = 2711;
        if ((this.ballX - this.lastBallX) * (this.ballX - this.lastBallX) + (this.ballY - this.lastBallY) * (this.ballY - this.lastBallY) <= 121)
          this.loftedShot = false;
        else
          this.loftedShot = true;
      }
      // Key 12 returns to the main menu. The round was saved in state 230, so Resume can pick it
      // up.
      if (consumeKey(12, true)) {
        this.menuPage = 0;
        this.state = 200;
      }
      break;
    case 245:
      this.swingGraphics.setClip(0, 0, 100, 35);
      this.swingGraphics.drawImage(this.shotImage, 0, 0, 0x10 | 4);
      this.swingGraphics.drawImage(this.forceBarImage, 0, 0, 4 | 0x10);
      // On the way out the arrow runs left along the bar, and on the return it climbs the back arc
      // as swingForceBack grows. Until power is locked, the lit clip spans from the arrow to x 87.
      if (this.swingReturning) {
        swingPosX = 0;
        swingPosY = this.swingBaseY - swingForceBack;
        swingForceBack += this.swingSpeed;
        if (!this.swingStopped)
          this.swingGraphics.setClip(swingPosX, swingPosY, 87 - swingPosX, 32 - swingPosY);
      } else {
        // posX = 67 - 2 * swingForce, measured before the step. With swingSpeed 2 it is 67, 63, 59
        // and so on, and reaches -1 when swingForce is 34, which starts the return.
        swingPosX = 87 - this.swingScale * swingForce - 20;
        swingPosY = this.swingBaseY;
        swingForce += this.swingSpeed;
        if (!this.swingStopped)
          this.swingGraphics.setClip(swingPosX, swingPosY, 87 - swingPosX, swingPosY);
      }
      if (this.swingStopped) {
        this.swingGraphics.setClip(this.swingClipX, this.swingClipY, this.swingClipW, this.swingClipH);
      }

      this.swingGraphics.drawImage(this.forceBarLitImage, 0, 0, 20);
      if (!this.swingReturning) {
        if ((swingPosX >= 10) && (swingPosX <= 77)) {
          // The arrow is clipped to its own size so only the arrow is drawn over the bar.
          this.swingGraphics.setClip(swingPosX - (this.arrowImage.getWidth() >> 1), swingArcY[(85 - swingPosX)] - this.arrowImage.getHeight(), this.arrowImage.getWidth(), this.arrowImage.getHeight());
          this.swingGraphics.drawImage(this.arrowImage, swingPosX - (this.arrowImage.getWidth() >> 1), swingArcY[(85 - swingPosX)], 36);
        }

        if (swingPosX < 10) {
          this.swingGraphics.setClip(8 - (10 - swingPosX) / 3, swingArcY[75] - this.arrowImage.getHeight() - this.swingOffset, this.arrowImage.getWidth(), this.arrowImage.getHeight());
          this.swingGraphics.drawImage(this.arrowImage, 8 - (10 - swingPosX) / 3, swingArcY[75], 36);
        }
      }
      else {
        this.swingGraphics.setClip(swingArcX[(swingForceBack >> 1)] - (this.arrowImage.getWidth() >> 1), swingPosY - this.arrowImage.getHeight(), this.arrowImage.getWidth(), this.arrowImage.getHeight());
        this.swingGraphics.drawImage(this.arrowImage, swingArcX[(swingForceBack >> 1)] - (this.arrowImage.getWidth() >> 1), swingPosY, 36);
      }
      this.screenGraphics.drawImage(this.swingBufferImage, this.swingMeterX, 208 - this.swingMeterY, 4 | 0x20);
      // At the left end the swing turns onto the back arc. At the top of the arc (y 4 or less) it
      // reverses in state 246 without a press. Pressing 5 first locks the power.
      if ((!this.swingReturning) && (swingPosX <= 0))
        this.swingReturning = true;
      else {
        if ((this.swingReturning) && (swingPosY <= 4)) {
          swingPosY += this.swingSpeed;
          this.state = 246;
          this.swingGraphics.drawImage(this.shotImage, -this.swingMeterX, 35 + this.swingMeterY, 4 | 0x20);
        }
        else if (consumeKey(5, true)) {
          // Power is the total meter travel times 86 / 40. Pressing when swingForce is 20 on the
          // way out gives 20 * 86 / 40 = 43.
          this.shotPower = ((swingForce + swingForceBack) * 86 / 40);
          this.swingStopped = true;
          this.swingClipX = swingPosX; this.swingClipY = swingPosY;
          this.swingClipW = (87 - this.swingClipX);
          this.swingClipH = (this.swingReturning ? 32 - this.swingClipY : this.swingClipY);
          this.state = 246;
        }
      }
      break;
    case 246:
      this.swingGraphics.setClip(0, 0, 100, 35);
      this.swingGraphics.drawImage(this.shotImage, 0, 0, 4 | 0x10);
      this.swingGraphics.drawImage(this.forceBarImage, 0, 0, 4 | 0x10);
      // Reverse run: swingForceBack shrinks until the arrow is off the back arc, then swingForce
      // shrinks so the arrow moves right toward the lit section.
      if (this.swingReturning) {
        swingPosY = this.swingBaseY - swingForceBack;
        swingPosX = 0;
        swingForceBack -= this.swingSpeed;
        if (!this.swingStopped)
          this.swingGraphics.setClip(swingPosX, swingPosY, 87 - swingPosX, 32 - swingPosY);
      } else {
        swingPosX = 87 - this.swingScale * swingForce - 20;
        swingPosY = this.swingBaseY;
        swingForce -= this.swingSpeed;
        if (!this.swingStopped)
          this.swingGraphics.setClip(swingPosX, swingPosY, 87 - swingPosX, swingPosY);
      }
      if (this.swingStopped) {
        this.swingGraphics.setClip(this.swingClipX, this.swingClipY, this.swingClipW, this.swingClipH);
      }

      this.swingGraphics.drawImage(this.forceBarLitImage, 0, 0, 20);
      if (!this.swingReturning) {
        if ((swingPosX >= 10) && (swingPosX <= 77)) {
          this.swingGraphics.setClip(swingPosX - (this.arrowImage.getWidth() >> 1), swingArcY[(85 - swingPosX)] - this.arrowImage.getHeight(), this.arrowImage.getWidth(), this.arrowImage.getHeight());
          this.swingGraphics.drawImage(this.arrowImage, swingPosX - (this.arrowImage.getWidth() >> 1), swingArcY[(85 - swingPosX)], 36);
        }

        if (swingPosX < 10) {
          this.swingGraphics.setClip(5 - (10 - swingPosX) / 4, swingArcY[75] - this.arrowImage.getHeight() - this.swingOffset, this.arrowImage.getWidth(), this.arrowImage.getHeight());
          this.swingGraphics.drawImage(this.arrowImage, 5 - (10 - swingPosX) / 4, swingArcY[75], 36);
        }
      }
      else {
        this.swingGraphics.setClip(swingArcX[(swingForceBack >> 1)] - (this.arrowImage.getWidth() >> 1), swingPosY - this.arrowImage.getHeight(), this.arrowImage.getWidth(), this.arrowImage.getHeight());
        this.swingGraphics.drawImage(this.arrowImage, swingArcX[(swingForceBack >> 1)] - (this.arrowImage.getWidth() >> 1), swingPosY, 36);
      }
      this.screenGraphics.drawImage(this.swingBufferImage, this.swingMeterX, 208 - this.swingMeterY, 4 | 0x20);
      // With power locked, an arrow that passes x 87 ends the swing on its own with the largest
      // positive shape.
      if ((this.swingStopped) && (!this.swingReturning) && (swingPosX >= 67) && (swingPosX - 67 >= 20)) {
        this.swingShape = (swingPosX - 67 - 10);
        this.state = 250;
        resetSwing();
      }
      else
      {
        // Reaching the start point without a power press cancels the swing and returns to club and
        // aim input.
        if ((this.swingReturning) && (swingForceBack <= 0))
          this.swingReturning = false;
        else if ((!this.swingReturning) && (swingPosX >= 67) && (!this.swingStopped)) {
          this.state = 241;
          resetSwing();
        } else if (consumeKey(5, true)) {
          if (!this.swingStopped) {
            this.shotPower = ((swingForce + swingForceBack) * 86 / 40);
            this.swingStopped = true;
            this.swingClipX = swingPosX; this.swingClipY = swingPosY;
            this.swingClipW = (87 - this.swingClipX);
            this.swingClipH = (this.swingReturning ? 32 - this.swingClipY : this.swingClipY);
          } else {
            // The second press sets accuracy as the distance from x 77, the middle of the lit
            // section. Pressing at x 73 gives a shape of -4.
            this.swingShape = (swingPosX - 67 - 10);
            this.state = 250;
            resetSwing();
          }
        }
      }
      break;
    case 250:
      // Carry scales the slot's range by power percent. Power 86 with slot 0 and model 0 gives 86
      // * 270 / 100 = 232. A shape of -4 then gives sideSpin -9 and carry 223.
      this.carryDistance = (this.shotPower * (clubDistances[this.clubIndex] + clubPowerTable[this.clubLoadout[this.clubIndex]] - 40) / 100);
      this.sideSpin = (this.swingShape * this.carryDistance / 100);
      this.carryDistance -= Math.abs(this.sideSpin);
      // Wind acts on full shots longer than its speed. Directions 1 and 5 add to or take from
      // carry, 3 and 7 push sideways, and the diagonals do half of each. Direction 0 at speed 20
      // gives sideSpin -10 and carry +10.
      if ((this.clubIndex != 12) && (this.carryDistance > this.windSpeed))
        switch (this.windDirection)
        {
        case 0:
          this.sideSpin -= (this.windSpeed >> 1); this.carryDistance += (this.windSpeed >> 1);
          break;
        case 1:
          this.carryDistance += this.windSpeed;
          break;
        case 2:
          this.sideSpin += (this.windSpeed >> 1); this.carryDistance += (this.windSpeed >> 1);
          break;
        case 3:
          this.sideSpin += this.windSpeed;
          break;
        case 4:
          this.sideSpin += (this.windSpeed >> 1); this.carryDistance -= (this.windSpeed >> 1);
          break;
        case 5:
          this.carryDistance -= this.windSpeed;
          break;
        case 6:
          this.sideSpin -= (this.windSpeed >> 1); this.carryDistance -= (this.windSpeed >> 1);
          break;
        case 7:
          this.sideSpin -= this.windSpeed;
        }
      this.stateTimer = 0;
      this.lastBallX = this.ballX; this.lastBallY = this.ballY;
      if (this.clubIndex == 12)
        drawGreenView(false);
      // Dividing by 50000 takes out the 10000 sine scale and 5 distance units per cell. A carry of
      // 223 at aim 0 moves the ball 44 rows up.
      this.ballY -= this.carryDistance * cosScaled(this.aimAngle) / 50000;
      this.ballY += this.sideSpin * sinScaled(this.aimAngle) / 50000;
      this.ballX += this.carryDistance * sinScaled(this.aimAngle) / 50000 + this.sideSpin * cosScaled(this.aimAngle) / 50000;

      // A putt is holed when it runs nearly straight and its carry falls between the remaining
      // distance and five times it plus a tenth of the carry, measured from the already moved
      // ball.
      if ((this.clubIndex == 12) && (Math.abs(this.sideSpin) <= 2) && (this.carryDistance > approxDistance(this.pinX - this.ballX, this.pinY - this.ballY)) && (this.carryDistance < approxDistance(this.pinX - this.ballX, this.pinY - this.ballY) * 5 + this.carryDistance / 10)) {
        this.ballX = this.pinX; this.ballY = this.pinY;
      }
      // Seeds the close-view roll for state 256: speed from power, start at pixel (88, 188), and
      // the swing shape bending the putt line.
      this.rollSpeed = (this.shotPower * 750);
      this.rollX = 88; this.rollY = 188;
      this.rollAngle += this.swingShape;
      // Clamps the ball onto the map. A ball on an edge row or column is reported out of bounds in
      // showScoreMessage.
      if (this.ballX < 0)
        this.ballX = 0;
      if (this.ballX > 49)
        this.ballX = 49;
      if (this.ballY < 0)
        this.ballY = 0;
      if (this.ballY > 119)
        this.ballY = 119;
      // A landing within 10 cells of the hazard in both axes drops into it, unless the shot was
      // played from the hazard itself.
      if ((this.ballX > this.hazardX - 11) && (this.ballX < this.hazardX + 11) && (this.ballY < this.hazardY + 11) && (this.ballY > this.hazardY - 11) && ((this.lastBallX != this.hazardX) || (this.lastBallY != this.hazardY))) {
        this.ballX = this.hazardX; this.ballY = this.hazardY;
      }
      this.replayAvailable = true;
      this.state = 255;
      break;
    case 255:
      this.screenGraphics.setClip(0, 0, 176, 208);
      drawScenery();
      // Swing animation from 71-pixel frames of activeImage: frames 0..2, frame 3 held for timer
      // 3..5, then frames 3..7. Wedges (slots 10 and 11) jump to frames 5 and 8 and finish at
      // timer 8. The impact sound starts on frame 2.
      if (this.clubIndex < 12) {
        this.screenGraphics.setClip(24, 0, 71, 208);
        if (this.stateTimer < 3) {
          if (this.stateTimer == 2)
            playSound(0);
          this.screenGraphics.drawImage(this.activeImage, 24 - this.stateTimer * 71, 188, 4 | 0x20);
        }
        else if (this.stateTimer > 5) {
          if (this.clubIndex > 9) {
            if (this.stateTimer == 7) {
              this.screenGraphics.drawImage(this.activeImage, -331, 188, 4 | 0x20);
            }
            else if (this.stateTimer == 8) {
              this.screenGraphics.drawImage(this.activeImage, -544, 188, 4 | 0x20);
            }
          } else {
            this.screenGraphics.drawImage(this.activeImage, 24 - (this.stateTimer - 3) * 71, 188, 4 | 0x20);
          }
        }
        else {
          this.screenGraphics.drawImage(this.activeImage, -189, 188, 4 | 0x20);
        }
        // The last swing frame is stamped into wideBuffer at the panned spot and at ±360, so the
        // flight states, which redraw through drawScenery, keep the golfer's finished pose.
        if ((this.stateTimer == 8 && this.clubIndex > 9) || (this.stateTimer == 10))
        {
          this.wideGraphics.drawImage(this.frameBuffer, 1 * this.aimAngle - 88, 0, 4 | 0x10);
          this.wideGraphics.drawImage(this.frameBuffer, 1 * this.aimAngle - 88 + 360, 0, 4 | 0x10);

          this.wideGraphics.drawImage(this.frameBuffer, 1 * this.aimAngle - 88 - 360, 0, 4 | 0x10);

          this.stateTimer = 0; this.state = 257;
        } else {
          this.screenGraphics.setClip(88, 0, 6, 208);
          this.screenGraphics.drawImage(this.ballImage, 76, 173, 0x10 | 4);
        }
      } else {
        // Putting uses four 39-pixel frames. The last is copied into wideBuffer at 0,0, where
        // drawScenery draws it while putting.
        this.screenGraphics.setClip(52, 0, 39, 208);
        this.screenGraphics.drawImage(this.activeImage, 52 - this.stateTimer * 39, 196, 4 | 0x20);
        if (this.stateTimer == 4) {
          this.wideGraphics.drawImage(this.frameBuffer, 0, 0, 4 | 0x10);
          this.stateTimer = 0;
          if (this.opponentTurn) this.state = 226; else
            this.state = 256;
        } else {
          this.screenGraphics.setClip(85, 185, 6, 6);
          this.screenGraphics.drawImage(this.ballImage, 73, 176, 0x10 | 4);
        }
      }
      this.stateTimer += 1;
      break;
    case 256: {
      this.stateTimer += 1;
      drawScenery();
      // Each frame moves the ball by rollSpeed * sin or cos / 10^8 pixels. With rollSpeed 37500 at
      // angle 0 that is 3 pixels up. Negative angles are mapped onto 315..359 for the sine table.
      if (this.rollSpeed > 0) {
        if (this.rollAngle >= 0) {
          this.rollX += this.rollSpeed * sinScaled(this.rollAngle) / 100000000;
          this.rollY -= this.rollSpeed * cosScaled(this.rollAngle) / 100000000;
        } else {
          this.rollX += this.rollSpeed * sinScaled(360 + this.rollAngle) / 100000000;
          this.rollY -= this.rollSpeed * cosScaled(360 + this.rollAngle) / 100000000;
        }
        // Leaving the green area on screen stops the ball at once.
        if ((this.rollY <= 70) || (this.rollX <= 20) || (this.rollX >= 160)) {
          this.rollSpeed = 0; break;
        }

        // Converts the screen position back to map cells. The cup sits at (88, 158 - 2 * dist),
        // the pixel offset is scaled by dist / (2 * dist + 30) / 5, and the bearing is turned by
        // the putt line. At dist 25 the divisor is 80.
        int dist = approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY);

        int range = approxDistance(this.rollX - 88, this.rollY - (158 - (dist << 1))) * dist / (50 + (dist << 1) - 20) / 5;

        int baseAngle = atan2Deg(this.lastBallX - this.pinX, this.lastBallY - this.pinY);

        int angle;
        for (angle = atan2Deg(this.rollX - 88, this.rollY - (158 - (dist << 1))) + (baseAngle + 180); angle >= 360; angle -= 360);
        // If the position maps onto the cup cell while the ball still rolls, the drop animations
        // of state 800 take over.
        if ((range * sinScaled(angle) / 50000 == 0) && (range * cosScaled(angle) / 50000 == 0)) {
          this.state = 800;
          return;
        }
        this.screenGraphics.setClip(this.rollX - 15, 0, 34, 208);
        this.screenGraphics.drawImage(this.ballImage, this.rollX - 15, this.rollY, 4 | 0x10);
        this.screenGraphics.setClip(52, 0, 39, 208);
        this.screenGraphics.drawImage(this.activeImage, -104, 196, 4 | 0x20);
        try {
          // Picks the slope cell under the ball from a perspective row and column. Their
          // difference across columns, divided by 4, turns the putt. At rollY 100 and rollX 88 the
          // row is 1 and the column 4, and slopes 7 and 0 add 1 degree. Indexes off the grid throw
          // and skip the bend.
          int row = (183 - this.rollY) / (this.rollY - 45);
          int col = ((this.rollX - 104) * (row + 1) + 117 * 5) / 117;

          this.rollAngle += (this.slopeGrid[col][(row + 1)] - this.slopeGrid[(col + 1)][(row + 1)]) / 4;
        } catch (Exception e) {
        }
        // Slows by 1875 a frame, so a putt starting at 37500 rolls 20 frames.
        this.rollSpeed -= 1875;
      } else {
        // The stopped ball's screen position becomes its new map cell, using the same conversion
        // as above.
        int dist = approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY);

        int range = approxDistance(this.rollX - 88, this.rollY - (158 - (dist << 1))) * dist / (50 + (dist << 1) - 20) / 5;

        int baseAngle = atan2Deg(this.lastBallX - this.pinX, this.lastBallY - this.pinY);

        int angle;
        for (angle = atan2Deg(this.rollX - 88, this.rollY - (158 - (dist << 1))) + (baseAngle + 180); angle >= 360; angle -= 360);
        this.ballX = (this.pinX + range * sinScaled(angle) / 50000);
        this.ballY = (this.pinY - range * cosScaled(angle) / 50000);

        this.screenGraphics.setClip(0, 0, 176, 208);
        this.state = 262;
      }
      break;
    }
    case 257:
      this.stateTimer += 16;
      // A carry of 0 is replaced by 300 so the flight formulas never divide by zero.
      if (this.carryDistance == 0)
        this.carryDistance = 300;
      if (this.stateTimer < this.carryDistance) {
        this.screenGraphics.setClip(0, 0, 176, 208);
        drawScenery();
        this.screenGraphics.setClip(76, 0, 34, 208);
        // The ball climbs as height = carry - (t - carry)^2 / carry, with t rising by 16 a frame,
        // cycling through seven 34-pixel spin frames.
        this.screenGraphics.drawImage(this.ballImage, 76 - this.stateTimer / 16 % 7 * 34, 173 - (this.carryDistance - (this.stateTimer - this.carryDistance) * (this.stateTimer - this.carryDistance) / this.carryDistance), 0x10 | 4);
      } else {
        this.state = 258;
      }
      break;
    case 258:
      this.stateTimer -= 8;
      // stateTimer now falls by 8 and the height drops back along the same curve until t is at
      // most half the carry and the ball is low enough. With carry 300 that is about t 24.
      if ((this.stateTimer <= this.carryDistance / 2) && (170 - (this.carryDistance - (this.stateTimer - this.carryDistance) * (this.stateTimer - this.carryDistance) / this.carryDistance) >= 118))
      {
        if ((this.ballX == this.hazardX) && (this.ballY == this.hazardY) && (!this.opponentTurn))
          this.state = 900;
        else if (((this.pinX - this.ballX) * (this.pinX - this.ballX) + (this.pinY - this.ballY) * (this.pinY - this.ballY) <= 121) && (!this.opponentTurn))
          this.state = 910; else
          this.state = 259;
      }
      else
      {
        this.screenGraphics.setClip(0, 0, 176, 208);
        drawScenery();
        this.screenGraphics.setColor(16777215);

        // The descending ball is a 2-pixel dot drifting sideways by sideSpin times the share of
        // the descent completed.
        this.screenGraphics.fillRect(88 + this.sideSpin * (this.carryDistance - this.stateTimer) / this.carryDistance, 173 - (this.carryDistance - (this.stateTimer - this.carryDistance) * (this.stateTimer - this.carryDistance) / this.carryDistance), 2, 2);
      }

      break;
    case 259:
      // The landing view faces along the shot, or toward the pin for the opponent. The panorama is
      // rebuilt from the landing cell.
      if (this.opponentTurn)
        this.aimAngle = atan2Deg(this.pinX - this.opponentX, this.pinY - this.opponentY);
      else
        this.aimAngle = atan2Deg(this.ballX - this.lastBallX, this.ballY - this.lastBallY);
      drawBackdrop();
      try {
        // A ball in water gets the water overlay, copied at ±360 for the pan seam.
        if ((this.ballX == this.hazardX) && (this.ballY == this.hazardY) && (this.hazardType > 3)) {
          this.wideGraphics.drawImage(this.water1Image, 1 * this.aimAngle - 88, 168, 4 | 2);

          this.wideGraphics.drawImage(this.water1Image, 1 * this.aimAngle - 88 - 360, 168, 4 | 2);

          this.wideGraphics.drawImage(this.water1Image, 1 * this.aimAngle - 88 + 360, 168, 4 | 2);
        }

        // On the green the green overlay and the flag are drawn at the panned centre and both wrap
        // copies.
        if ((this.ballX - this.pinX) * (this.ballX - this.pinX) + (this.ballY - this.pinY) * (this.ballY - this.pinY) <= 121) {
          this.wideGraphics.drawImage(this.greenImage0, 1 * this.aimAngle - 88, 208, 4 | 0x20);

          this.wideGraphics.drawImage(this.greenImage0, 1 * this.aimAngle - 88 - 360, 208, 4 | 0x20);

          this.wideGraphics.drawImage(this.greenImage0, 1 * this.aimAngle - 88 + 360, 208, 4 | 0x20);

          this.wideGraphics.setClip(1 * this.aimAngle - 6, 0, 12, 208);
          this.wideGraphics.drawImage(this.flagsImage, 1 * this.aimAngle - 6, 148, 4 | 0x20);

          this.wideGraphics.setClip(1 * this.aimAngle - 6 - 360, 0, 12, 208);
          this.wideGraphics.drawImage(this.flagsImage, 1 * this.aimAngle - 6 - 360, 148, 4 | 0x20);

          this.wideGraphics.setClip(1 * this.aimAngle - 6 + 360, 0, 12, 208);
          this.wideGraphics.drawImage(this.flagsImage, 1 * this.aimAngle - 6 + 360, 148, 4 | 0x20);
        }
      }
      catch (Exception e)
      {
      }
      this.stateTimer = 0; this.state = 260;
    case 260:
      // The ball rolls into view diagonally, 8 pixels a frame. A ball in the hazard then goes
      // straight to the result, and any other ball bounces in state 261.
      this.stateTimer += 8;
      if (this.stateTimer < 88) {
        this.screenGraphics.setClip(0, 0, 176, 208);
        drawScenery();
        this.screenGraphics.setClip(this.stateTimer, 100 + this.stateTimer, 34, 34);
        this.screenGraphics.drawImage(this.ballImage, this.stateTimer, 100 + this.stateTimer, 0x10 | 4);
      }
      else if ((this.ballX == this.hazardX) && (this.ballY == this.hazardY)) {
        this.stateTimer = 0; this.state = 262;
      }
      else
      {
        this.stateTimer = 88; this.state = 261;
      }
      break;
    case 261: {
      this.stateTimer += 4;
      this.screenGraphics.setClip(0, 0, 176, 208);
      drawScenery();
      // Bounce height as a parabola in stateTimer. At t 88 it gives y 188, and at t 132 it gives y
      // 128 when the bounce ends.
      int y = 960 * this.stateTimer * this.stateTimer / 176 / 176 - 1440 * this.stateTimer / 176 + 208 + 460;
      this.screenGraphics.setClip(this.stateTimer, y, 34, 34);
      this.screenGraphics.drawImage(this.ballImage, this.stateTimer, y, 4 | 0x10);
      if (this.stateTimer > 132) {
        this.stateTimer = 0; this.state = 262;
      }
      break;
    }
    case 262:
      try {
        this.screenGraphics.setClip(0, 0, 176, 208);
        this.screenGraphics.drawImage(this.dialogImage, 176, 58, 0x10 | 8);
        this.screenGraphics.drawImage(this.dialogManImage, 47, 48, 0x10 | 8);
      }
      catch (Exception e) {
      }
      // Counts the stroke for whoever shot and shows the comment for the landing spot over the
      // dialog.
      if (this.opponentTurn) {
        this.opponentStrokes += 1;
        showScoreMessage(this.opponentX, this.opponentY, this.opponentStrokes);
      } else {
        this.strokeCount += 1;

        showScoreMessage(this.ballX, this.ballY, this.strokeCount);
      }
      this.screenGraphics.setClip(0, 0, 176, 208);
      this.state = 263;
      break;
    case 263:
      if (consumeKey(-1, true)) {
        // After a key, the hole ends once the player is holed and the opponent is holed too, or in
        // practice. Otherwise the turn goes to the ball farther from the pin and play returns to
        // the map.
        if ((this.ballX == this.pinX) && (this.ballY == this.pinY) && (((this.opponentX == this.pinX) && (this.opponentY == this.pinY)) || (this.gameMode == 0))) {
          this.scrollIndex = this.holeIndex; this.state = 280;
        } else {
          this.opponentTurn = ((this.gameMode > 0) && (approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY) > approxDistance(this.pinX - this.ballX, this.pinY - this.ballY)));

          this.state = 230;
        }
      }
      break;
    case 280:
      // Stores this hole's strokes for the player and the opponent.
      this.holeStrokes[this.holeIndex] = this.strokeCount;
      this.opponentHoleStrokes[this.holeIndex] = this.opponentStrokes;
      try {
        this.screenGraphics.drawImage(this.skyImage, 0, 0, 4 | 0x10);
        this.screenGraphics.drawImage(this.backgroundImage, 0, 208, 4 | 0x20);
        this.screenGraphics.drawImage(this.scoreNameImage, 0, 156, 4 | 2);
        for (int i = 51; i < 176; i += 17) {
          this.screenGraphics.drawImage(this.scoreCardImage, i, 156, 4 | 2);
        }
        drawText("Hole", 3, 126, this.screenGraphics, 4);
        drawText("Par", 3, 142, this.screenGraphics, 4);
        if (this.gameMode == 0) {
          drawText(this.playerName.toString(), 3, 159, this.screenGraphics, 4);
        }
        else if (this.gameMode == 1) {
          drawText(this.playerName.toString(), 3, 159, this.screenGraphics, 4);
          drawText("Seve", 3, 176, this.screenGraphics, 4);
        } else {
          this.screenGraphics.setClip(3, 159, 10, 8);
          this.screenGraphics.drawImage(this.countriesImage, -57, 159, 4 | 0x10);
          this.screenGraphics.setClip(3, 173, 10, 8);
          this.screenGraphics.drawImage(this.countriesImage, 3, 173, 4 | 0x10);
        }
      }
      catch (Exception e)
      {
      }
      // The scorecard shows seven 17-pixel columns. Up to hole 6 it shows holes 1 to scrollIndex +
      // 1; after that the window ends at scrollIndex, so scrollIndex 10 shows holes 5 to 11.
      if (this.scrollIndex < 6) {
        for (int i = 0; i <= this.scrollIndex; i++) {
          drawText(String.valueOf(i + 1), i * 17 + 59, 126, this.screenGraphics, 1);
          drawText(String.valueOf(this.holePars[i]), i * 17 + 59, 142, this.screenGraphics, 1);
          drawText(String.valueOf(this.holeStrokes[i]), i * 17 + 59, 159, this.screenGraphics, 1);
          if (this.gameMode >= 1) {
            drawText(String.valueOf(this.opponentHoleStrokes[i]), i * 17 + 59, 176, this.screenGraphics, 1);
          }
        }
      } else {
        for (int i = this.scrollIndex - 6; i <= this.scrollIndex; i++) {
          drawText(String.valueOf(i + 1), (i - this.scrollIndex + 6) * 17 + 59, 126, this.screenGraphics, 1);
          try {
            drawText(String.valueOf(this.holePars[i]), (i - this.scrollIndex + 6) * 17 + 59, 142, this.screenGraphics, 1);
            drawText(String.valueOf(this.holeStrokes[i]), (i - this.scrollIndex + 6) * 17 + 59, 159, this.screenGraphics, 1);
            if (this.gameMode >= 1) {
              drawText(String.valueOf(this.opponentHoleStrokes[i]), (i - this.scrollIndex + 6) * 17 + 59, 176, this.screenGraphics, 1);
            }
          }
          catch (Exception e)
          {
          }
        }
      }
      this.state = 281;
      break;
    case 281:
      // Keys 6 and 4 slide the window, never past the current hole or back below 7.
      if ((consumeKey(6, true)) && (this.scrollIndex < this.holeIndex)) {
        this.scrollIndex += 1;
        this.state = 280;
      }
      if ((consumeKey(4, true)) && (this.scrollIndex > 6)) {
        this.scrollIndex -= 1;
        this.state = 280;
      }
      // Key 5 shows the leaderboard in the team event, otherwise it moves on. After the 18th hole
      // holeIndex becomes 18 and play returns to the menu. Both stroke counters are cleared for
      // the next hole.
      if (consumeKey(5, true)) {
        if (this.gameMode == 2) {
          this.state = 290;
        }
        else
        {
          this.holeIndex += 1;
          if (this.holeIndex == 18) {
            this.state = 200; } else {
            this.state = 220;
          }
        }
        this.strokeCount = 0;
        this.opponentStrokes = 0;
      }
      break;
    case 290:
      try {
        this.screenGraphics.drawImage(this.skyImage, 0, 0, 4 | 0x10);
        this.screenGraphics.drawImage(this.backgroundImage, 0, 208, 4 | 0x20);
        this.screenGraphics.drawImage(this.mainBackImage, 88, 30, 0x10 | 1);
        String s = "LEADERS - HOLE " + (this.holeIndex + 1);
        drawText(s, 88, 35, this.screenGraphics, 1);
        drawText("Team", 20, 48, this.screenGraphics, 4);
        drawText("Total", 70, 48, this.screenGraphics, 4);
        drawText("Net", 120, 48, this.screenGraphics, 4);

        // Sums strokes and par over all 18 holes. Unplayed holes hold 0, so totalPar covers only
        // holes played so far.
        int playerTotal = 0; int opponentTotal = 0; int totalPar = 0;
        for (int i = 0; i < 18; i++) {
          playerTotal += this.holeStrokes[i];
          opponentTotal += this.opponentHoleStrokes[i];
          totalPar += this.holePars[i];
        }
        for (int i = 0; i < 8; i++) {
          if (i == 0) {
            this.teamTotals[i] = opponentTotal;
            continue;
          }

          if (i == 6) {
            this.teamTotals[i] = playerTotal;
            continue;
          }
          // The six other teams score this hole's par plus 0 or 1 each time the leaderboard is
          // shown.
          this.teamTotals[i] += this.holePars[this.holeIndex] + (nextNonNegInt() % 2);
        }

        // Bubble sort of team numbers by total, lowest first. Equal totals are never swapped, so
        // they keep their team order.
        int[] teamOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };
        for (int i = 0; i < 8; i++) {
          for (int j = 0; j < 7; j++) {
            if (this.teamTotals[teamOrder[j]] <= this.teamTotals[teamOrder[(j + 1)]]) continue;
            int tempSwap = teamOrder[j];
            teamOrder[j] = teamOrder[(j + 1)];
            teamOrder[(j + 1)] = tempSwap;
          }
        }
        for (int i = 0; i < 8; i++) {
          this.screenGraphics.setClip(20, 60 + i * 10, 10, 8);
          this.screenGraphics.drawImage(this.countriesImage, 20 - teamOrder[i] * 10, 60 + i * 10, 4 | 0x10);
          s = countryCodes[teamOrder[i]];
          drawText(s, 30, 60 + i * 10, this.screenGraphics, 4);
          s = String.valueOf(this.teamTotals[teamOrder[i]]);
          drawText(s, 95, 60 + i * 10, this.screenGraphics, 8);
          // Net is total minus par. Non-negative values get a + sign, so 3 over is +3 and level is
          // +0.
          s = String.valueOf(this.teamTotals[teamOrder[i]] - totalPar);
          if (!s.startsWith("-"))
          {
            s = "+" + s.trim();
          }
          drawText(s, 135, 60 + i * 10, this.screenGraphics, 8);
        }
      }
      catch (Exception e) {
      }
      this.state = 291;
    case 291:
      if (consumeKey(-1, true)) {
        this.holeIndex += 1;
        if (this.holeIndex == 18) {
          this.state = 200; } else {
          this.state = 220;
        }
      }
      break;
    case 700:
      try {
        this.screenGraphics.drawImage(this.skyImage, 0, 0, 4 | 0x10);
        this.screenGraphics.drawImage(this.backgroundImage, 0, 208, 4 | 0x20);
        this.screenGraphics.drawImage(this.buttonImage, 88, 5, 0x10 | 1);
        this.screenGraphics.drawImage(this.mainBackImage, 88, 30, 0x10 | 1);
        drawText("CONTROLS", 88, 11, this.screenGraphics, 1);
        // Draws a 3 x 4 grid of 15-pixel key buttons at a 20-pixel pitch starting at (61, 50).
        for (int i = 61; i < 118; i += 20)
          for (int j = 50; j < 130; j += 20) {
            this.screenGraphics.setColor(3355545);
            this.screenGraphics.fillRoundRect(i, j, 15, 15, 8, 8);
            this.screenGraphics.setColor(52479);
            this.screenGraphics.drawRoundRect(i, j, 15, 15, 8, 8);
          }
        this.screenGraphics.setColor(0);
        this.screenGraphics.fillRoundRect(13, 151, 150, 40, 20, 20);
        this.screenGraphics.setColor(3315251);
        this.screenGraphics.drawRoundRect(13, 151, 150, 40, 20, 20);
        drawText("Press a key to", 88, 160, this.screenGraphics, 1);
        drawText("see what it does", 88, 175, this.screenGraphics, 1);
        drawText("Back", 176, 198, this.screenGraphics, 8);
      }
      catch (Exception e) {
      }
      this.state = 701;
      break;
    case 701:
      // While no key is held the grid and help box are redrawn blank, which clears the last key's
      // labels once it is released.
      if (!consumeKey(-1, false)) {
        this.screenGraphics.setColor(0);
        this.screenGraphics.fillRoundRect(13, 151, 150, 40, 20, 20);
        this.screenGraphics.setColor(3315251);
        this.screenGraphics.drawRoundRect(13, 151, 150, 40, 20, 20);
        for (int i = 61; i < 118; i += 20)
          for (int j = 50; j < 130; j += 20) {
            this.screenGraphics.setColor(3355545);
            this.screenGraphics.fillRoundRect(i, j, 15, 15, 8, 8);
            this.screenGraphics.setColor(52479);
            this.screenGraphics.drawRoundRect(i, j, 15, 15, 8, 8);
          }
      }
      // Each key group labels its buttons and prints what it does. Key 12 leaves the help screen.
      if ((consumeKey(1, true)) || (consumeKey(3, true))) {
        drawText("1", 68, 53, this.screenGraphics, 1);
        drawText("3", 108, 53, this.screenGraphics, 1);
        drawText("Change golf club", 88, 168, this.screenGraphics, 1);
      }
      if ((consumeKey(2, true)) || (consumeKey(8, true))) {
        drawText("2", 88, 53, this.screenGraphics, 1);
        drawText("8", 88, 93, this.screenGraphics, 1);
        drawText("Up and Down", 88, 160, this.screenGraphics, 1);
        drawText("Used for menus only", 88, 175, this.screenGraphics, 1);
      }
      if ((consumeKey(4, true)) || (consumeKey(6, true))) {
        drawText("4", 68, 73, this.screenGraphics, 1);
        drawText("6", 108, 73, this.screenGraphics, 1);
        drawText("Turn left and right", 88, 168, this.screenGraphics, 1);
      }
      if (consumeKey(5, true)) {
        drawText("5", 88, 73, this.screenGraphics, 1);
        drawText("Swings the club", 88, 168, this.screenGraphics, 1);
      }
      if ((consumeKey(7, true)) || (consumeKey(9, true)) || (consumeKey(10, true))) {
        drawText("7", 68, 93, this.screenGraphics, 1);
        drawText("9", 108, 93, this.screenGraphics, 1);
        drawText("0", 88, 113, this.screenGraphics, 1);
        drawText("Unused", 88, 168, this.screenGraphics, 1);
      }
      if (consumeKey(11, true)) {
        this.screenGraphics.setColor(16777215);
        this.screenGraphics.drawLine(68, 115, 68, 120);
        this.screenGraphics.drawLine(70, 116, 66, 119);
        this.screenGraphics.drawLine(70, 119, 66, 116);
        this.screenGraphics.drawLine(107, 115, 107, 120);
        this.screenGraphics.drawLine(109, 115, 109, 120);
        this.screenGraphics.drawLine(110, 117, 106, 117);
        this.screenGraphics.drawLine(110, 119, 106, 119);
        drawText("Same as left and", 88, 160, this.screenGraphics, 1);
        drawText("right softkeys", 88, 175, this.screenGraphics, 1);
      }
      if (consumeKey(12, true)) {
        this.state = 200;
      }
      break;
    case 800: {
      try {
        this.wideGraphics.drawImage(this.closeupImage, 88, 158 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1), 1 | 2);
      }
      catch (Exception e) {
      }
      this.stateTimer = 0;
      // A horizontal offset of more than 10 pixels from the cup picks the left or right lip-out.
      // Otherwise the ball drops straight in.
      if (this.rollX - 88 < -10)
        this.state = 810;
      else if (this.rollX - 88 > 10)
        this.state = 820;
      else
        this.state = 801;
      // Plays out the rest of the roll at once, with no slope, to find where the ball stops.
      while (this.rollSpeed > 0) {
        if (this.rollAngle >= 0) {
          this.rollX += this.rollSpeed * sinScaled(this.rollAngle) / 100000000;
          this.rollY -= this.rollSpeed * cosScaled(this.rollAngle) / 100000000;
        } else {
          this.rollX += this.rollSpeed * sinScaled(360 + this.rollAngle) / 100000000;
          this.rollY -= this.rollSpeed * cosScaled(360 + this.rollAngle) / 100000000;
        }
        this.rollSpeed -= 1875;
      }

      int dist = approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY);

      int range = approxDistance(this.rollX - 88, this.rollY - (158 - (dist << 1))) * dist / (50 + (dist << 1) - 20) / 5;

      int baseAngle = atan2Deg(this.lastBallX - this.pinX, this.lastBallY - this.pinY);

      int angle;
      for (angle = atan2Deg(this.rollX - 88, this.rollY - (158 - (dist << 1))) + (baseAngle + 180); angle >= 360; angle -= 360);
      this.ballX = (this.pinX + range * sinScaled(angle) / 50000);
      this.ballY = (this.pinY - range * cosScaled(angle) / 50000);
      // If the finished roll leaves the cup cell, the straight drop becomes the rim-out animation
      // of state 830.
      if ((this.state == 801) && ((this.ballY != this.pinY) || (this.ballX != this.pinX)))
        this.state = 830;
      break;
    }
    case 801:
      drawScenery();
      this.stateTimer += 2;
      // Draws the drop frame at x 160 of ballImage, clipped so it shows more as stateTimer grows
      // to 40, then sinks it in state 802.
      this.screenGraphics.setClip(78, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 20, Math.min(this.stateTimer - 6, 20));
      this.screenGraphics.drawImage(this.ballImage, -160, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer >= 40) this.state = 802;
      break;
    case 802:
      drawScenery();
      this.stateTimer -= 4;
      this.screenGraphics.setClip(78, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 20, Math.min(this.stateTimer - 20, 20));
      this.screenGraphics.drawImage(this.ballImage, -160, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer <= 0) this.state = 262;
      break;
    case 810:
      drawScenery();
      this.stateTimer += 2;
      // Left lip-out: over 40 frames the ball slides left 1 pixel per 4 timer units, clipped so it
      // stays above the cup, then ends in state 840.
      this.screenGraphics.setClip(88 - Math.min(41 + (this.stateTimer >> 1), 59), Math.max(208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 78), 20, Math.min(this.stateTimer - 6, 20));
      this.screenGraphics.drawImage(this.ballImage, -191 - (this.stateTimer >> 1), 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer >= 80) this.state = 840;
      break;
    case 820:
      drawScenery();
      this.stateTimer += 2;
      this.screenGraphics.setClip(109 + 20 * this.stateTimer / 40, Math.max(208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 78), Math.min(20, 38 - (this.stateTimer >> 1)), Math.min(Math.min(this.stateTimer - 6, 20), 83 - this.stateTimer));
      this.screenGraphics.drawImage(this.ballImage, -129 + (this.stateTimer >> 1), 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer >= 80) this.state = 840;
      break;
    case 830:
      drawScenery();
      this.stateTimer += 4;
      this.screenGraphics.setClip(78, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 20, Math.min(this.stateTimer - 6, 20));
      this.screenGraphics.drawImage(this.ballImage, -160, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer >= 36) this.state = 831;
      break;
    case 831:
      drawScenery();
      this.stateTimer += 4;
      // Rim-out circles the cup: the x offset |stateTimer - 43| * 20 / 7 swings the ball out and
      // back between timer 36 and 50.
      this.screenGraphics.setClip(98 - Math.abs(this.stateTimer - 43) * 20 / 7, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 20, Math.min(this.stateTimer - 6, 20));
      this.screenGraphics.drawImage(this.ballImage, -140 - Math.abs(this.stateTimer - 43) * 20 / 7, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer >= 50) this.state = 832;
      break;
    case 832:
      drawScenery();
      this.stateTimer += 4;
      this.screenGraphics.setClip(78, Math.max(208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 78), 20, Math.min(Math.min(this.stateTimer - 6, 20), 83 - this.stateTimer));
      this.screenGraphics.drawImage(this.ballImage, -160, 208 - (approxDistance(this.pinX - this.lastBallX, this.pinY - this.lastBallY) << 1) - 15 - this.stateTimer, 4 | 0x10);
      if (this.stateTimer >= 84) this.state = 840;
      break;
    case 840:
      // A ball that finishes on the cup cell after a lip-out is tapped in for one extra stroke,
      // shown until a key is pressed. Otherwise it scores where it lies.
      if ((this.ballX == this.pinX) && (this.ballY == this.pinY)) {
        try {
          this.screenGraphics.setClip(0, 0, 176, 208);
          this.screenGraphics.drawImage(this.dialogImage, 176, 58, 0x10 | 8);
          this.screenGraphics.drawImage(this.dialogManImage, 47, 48, 0x10 | 8);
        }
        catch (Exception e) {
        }
        drawText("Close enough", 66, 88, this.screenGraphics, 4);

        drawText("Tapping it in", 66, 108, this.screenGraphics, 4);

        this.strokeCount += 1; this.state = 841;
      }
      else {
        this.state = 262;
      }
      break;
    case 841:
      if (consumeKey(-1, true))
        this.state = 262;
      break;
    case 900: {
      // The backdrop is drawn from the shot's start cell by swapping the ball position for that
      // call, then restored. The sad sound and 29-pixel sad frames play before the landing view.
      int savedX = this.ballX; int savedY = this.ballY;
      this.ballX = this.lastBallX; this.ballY = this.lastBallY;
      drawBackdrop();
      this.ballX = savedX; this.ballY = savedY;
      playSound(2);
      this.stateTimer = 0; this.state = 901; this.activeImage = this.sadImage;
    }
    case 901:
      repaint(); serviceRepaints();

      if (++this.stateTimer > 28) {
        this.state = 259;
      } else {
        drawScenery();
        this.screenGraphics.setClip(59, 0, 29, 208);
        // The frame is stateTimer / 2, so the 28 frames of this state step through 14 pictures.
        this.screenGraphics.drawImage(this.activeImage, 88 - this.stateTimer / 2 * 29, 188, 4 | 0x20);
      }
      break;
    case 910: {
      // Same swap as the hazard case for a ball landing near the pin, with the happy sound and
      // 34-pixel frames.
      int savedX = this.ballX; int savedY = this.ballY;
      this.ballX = this.lastBallX; this.ballY = this.lastBallY;
      drawBackdrop();
      this.ballX = savedX; this.ballY = savedY;
      this.stateTimer = 0; this.state = 911;
      playSound(1);
      this.activeImage = this.happyImage;
    }
    case 911:
      if (++this.stateTimer > 27) {
        this.state = 259;
      } else {
        drawScenery();
        this.screenGraphics.setClip(54, 0, 34, 208);
        // The frame is stateTimer / 3, so 27 frames step through 9 pictures.
        this.screenGraphics.drawImage(this.happyImage, 88 - this.stateTimer / 3 * 34, 188, 4 | 0x20);
      }
      break;
    case 2711: {
      // replay of the last shot on the map, in 1/1000 map units
      this.screenGraphics.setColor(16777215);
      this.aimAngle = atan2Deg(this.pinX - this.ballX, this.pinY - this.ballY);
      drawHoleInfo(this.screenGraphics);
      if (this.opponentTurn)
        this.aimAngle = atan2Deg(this.pinX - this.opponentX, this.pinY - this.opponentY);
      int baseY = 35;
      // Steps one cell per frame along the longer axis and moves the shorter axis by the matching
      // fraction in thousandths. It stops as soon as either coordinate reaches the ball's cell,
      // then draws the ball there and returns to the map.
      if ((this.shotPathY / 1000 != this.ballY) && (this.shotPathX / 1000 != this.ballX)) {
        int dx = this.ballX * 1000 - this.shotPathX; int dy = this.ballY * 1000 - this.shotPathY;

        if (Math.abs(dx) < Math.abs(dy)) {
          this.screenGraphics.setClip(10 + this.shotPathX / 1000 - 4, baseY + this.shotPathY / 1000 - 4, 8, 8);

          // Between a third and two thirds of the way (333..666 thousandths) a lofted shot uses
          // the high-ball sprite.
          if ((this.loftedShot) && (Math.abs((this.shotPathY - this.lastBallY * 1000) / (this.ballY - this.lastBallY)) <= 666) && (Math.abs((this.shotPathY - this.lastBallY * 1000) / (this.ballY - this.lastBallY)) >= 333))
          {
            this.screenGraphics.setClip(10 + this.shotPathX / 1000 - 3, baseY + this.shotPathY / 1000 - 3, 7, 7);
            this.screenGraphics.drawImage(this.ballImage, 10 + this.shotPathX / 1000 - 3 - 238, baseY + this.shotPathY / 1000 - 3 - 36, 4 | 0x10);
          }
          else
          {
            this.screenGraphics.setClip(10 + this.shotPathX / 1000 - 14, 0, 34, 208);
            this.screenGraphics.drawImage(this.ballImage, 10 + this.shotPathX / 1000 - 14, baseY + this.shotPathY / 1000 - 2, 0x10 | 4);
          }
          // From (10, 100) to (14, 80), dx is 4000 and dy -20000, so y drops 1000 a frame and x
          // gains 4000 * 1000 / 20000 = 200.
          if (dy >= 0) this.shotPathY += 1000; else
            this.shotPathY -= 1000;
          this.shotPathX += dx * 1000 / Math.abs(dy);
        }
        else {
          if ((this.loftedShot) && (Math.abs((this.shotPathX - this.lastBallX * 1000) / (this.ballX - this.lastBallX)) <= 666) && (Math.abs((this.shotPathX - this.lastBallX * 1000) / (this.ballX - this.lastBallX)) >= 333))
          {
            this.screenGraphics.setClip(10 + this.shotPathX / 1000 - 3, baseY + this.shotPathY / 1000 - 3, 7, 7);
            this.screenGraphics.drawImage(this.ballImage, 10 + this.shotPathX / 1000 - 3 - 238, baseY + this.shotPathY / 1000 - 3 - 36, 4 | 0x10);
          }
          else
          {
            this.screenGraphics.setClip(10 + this.shotPathX / 1000 - 14, 0, 34, 208);
            this.screenGraphics.drawImage(this.ballImage, 10 + this.shotPathX / 1000 - 14, baseY + this.shotPathY / 1000 - 2, 0x10 | 4);
          }
          if (dx > 0) this.shotPathX += 1000; else
            this.shotPathX -= 1000;
          this.shotPathY += dy * 1000 / Math.abs(dx);
        }
      } else {
        this.screenGraphics.setClip(10 + this.ballX - 14, 0, 34, 208);
        this.screenGraphics.drawImage(this.ballImage, 10 + this.ballX - 14, baseY + this.ballY - 2, 0x10 | 4);
        this.state = 231;
      }
      break;
    }
    }
  }

  /**
   * Draws the panned view, the wind arrow and speed, the distance to the pin, the golfer's first
   * frame with the ball, and the club box.
   */
  private void drawHud() {
    drawScenery();
    try {
      this.screenGraphics.drawImage(this.windImages[this.windDirection], 25, 5, 0x10 | 1);
      String s = this.windSpeed + "mph";
      int y = this.windImages[this.windDirection].getHeight() + 7;
      drawText(s, 25, y, this.screenGraphics, 1);
      s = approxDistance(this.pinX - this.ballX, this.pinY - this.ballY) + "Y to Pin";
      drawText(s, 171, 5, this.screenGraphics, 8);
      // Slots below 12 use the tee sprite with the ball at (88, 173). The putter uses the putting
      // sprite, and a 50-pixel line from (88, 188) shows rollAngle.
      if (this.clubIndex < 10) {
        this.activeImage = this.teeImages[0];
        this.screenGraphics.setClip(88, 173, 6, 6);
        this.screenGraphics.drawImage(this.ballImage, 76, 173, 0x10 | 4);
        this.screenGraphics.setClip(24, 0, 71, 208);
        this.screenGraphics.drawImage(this.activeImage, 24, 188, 4 | 0x20);
      }
      else if (this.clubIndex < 12) {
        this.activeImage = this.teeImages[0];
        this.screenGraphics.setClip(88, 173, 6, 6);
        this.screenGraphics.drawImage(this.ballImage, 76, 173, 0x10 | 4);
        this.screenGraphics.setClip(24, 0, 71, 208);
        this.screenGraphics.drawImage(this.activeImage, 24, 188, 4 | 0x20);
      }
      else {
        this.activeImage = this.puttImages[0];
        this.screenGraphics.setClip(85, 188, 6, 6);
        this.screenGraphics.drawImage(this.ballImage, 73, 188, 0x10 | 4);
        this.screenGraphics.setClip(52, 0, 39, 208);
        this.screenGraphics.drawImage(this.activeImage, 52, 195, 4 | 0x20);
        this.screenGraphics.setClip(0, 0, 176, 208);
        this.screenGraphics.setStrokeStyle(1);
        if (this.rollAngle >= 0)
          this.screenGraphics.drawLine(88, 188, 50 * sinScaled(this.rollAngle) / 10000 + 88, 188 - 50 * cosScaled(this.rollAngle) / 10000);
        else
          this.screenGraphics.drawLine(88, 188, 50 * sinScaled(360 + this.rollAngle) / 10000 + 88, 188 - 50 * cosScaled(360 + this.rollAngle) / 10000);
        this.screenGraphics.setStrokeStyle(0);
      }
      this.screenGraphics.setClip(0, 0, 176, 208);
      this.screenGraphics.setColor(0);
      this.screenGraphics.fillRoundRect(131, 138, 40, 40, 10, 10);
      this.screenGraphics.setColor(16777215);
      this.screenGraphics.drawRoundRect(131, 138, 40, 40, 10, 10);
      this.screenGraphics.setClip(136, 143, 30, 30);
      // The club box shows the slot's model picture and its effective range, 270Y for slot 0 with
      // model 0.
      this.screenGraphics.drawImage(this.clubsImage, 136 - this.clubLoadout[this.clubIndex] * 30, 143, 4 | 0x10);
      s = (clubDistances[this.clubIndex] + clubPowerTable[this.clubLoadout[this.clubIndex]] - 40) + "Y";
      drawText(s, 131, 138 + 45, this.screenGraphics, 4);
      s = clubNames[this.clubIndex];
      drawText(s, 133, 140, this.screenGraphics, 4);
    }
    catch (Exception e) {
    }
  }

  /**
   * Forces putting mode, so drawScenery draws wideBuffer unpanned. The green view replaces the
   * panorama in wideBuffer's first 176 columns.
   */
  private void drawGreenView(boolean showSlopes) {
    drawBackdrop();
    this.clubIndex = 12;
    try {
      this.wideGraphics.setColor(16777215);
      this.wideGraphics.fillRect(0, 0, 176, 208);
      this.wideGraphics.drawImage(this.backgroundImage, 0, 10, 4 | 0x10);
      this.wideGraphics.drawImage(this.greenImage, 0, 208, 4 | 0x20);
      if (showSlopes) {
        // perspective grid over the green, bumped by the slope values
        this.wideGraphics.setColor(65280);

        int spanX = 117;
        int spanY = 23;
        for (int i = -5; i < 6; i++) {
          for (int j = -5; j < 6; j++) {
            if (i < 5) {
              // Projects grid point (i, j) by dividing by j + 6, so near rows (j = 5) shrink 11
              // times and far rows (j = -5) not at all. The slope value lifts each point. Since >>
              // binds after +, x is (projected + 176) / 2. Point (0, 0) with slope s lands near
              // (88, 68 - s / 6).
              this.wideGraphics.drawLine((i * spanX + this.slopeGrid[(i + 5)][(j + 5)]) / (j + 6) + 176 >> 1, 208 - (j * spanY + this.slopeGrid[(i + 5)][(j + 5)]) / (j + 6) - 140, ((i + 1) * spanX + this.slopeGrid[(i + 6)][(j + 5)]) / (j + 6) + 176 >> 1, 208 - (j * spanY + this.slopeGrid[(i + 6)][(j + 5)]) / (j + 6) - 140);

            }

            if (j < 5)
              this.wideGraphics.drawLine((i * spanX + this.slopeGrid[(i + 5)][(j + 5)]) / (j + 6) + 176 >> 1, 208 - (j * spanY + this.slopeGrid[(i + 5)][(j + 5)]) / (j + 6) - 140, (i * spanX + this.slopeGrid[(i + 5)][(j + 6)]) / (j + 7) + 176 >> 1, 208 - ((j + 1) * spanY + this.slopeGrid[(i + 5)][(j + 6)]) / (j + 7) - 140);
          }
        }
      }
      int dist;
      if (this.opponentTurn)
        dist = approxDistance(this.pinX - this.opponentX, this.pinY - this.opponentY);
      else
        dist = approxDistance(this.pinX - this.ballX, this.pinY - this.ballY);
      this.wideGraphics.setColor(2563351);
      // The cup is an ellipse whose row moves up 2 pixels and whose size shrinks with each
      // distance unit to the pin.
      this.wideGraphics.fillArc(85, 158 - (dist << 1), 6 - dist / 16, 3 - dist / 25, 0, 360);
    }
    catch (Exception e) {
    }
  }

  /**
   * Draws the map page: title, lie picture and label, par, shot number, distance to the hole and
   * of the last shot, and wind. drawCourse then draws the map itself.
   */
  private void drawHoleInfo(Graphics g) {
    int baseX = 10; int baseY = 35;
    g.setClip(0, 0, 176, 208);
    try {
      g.drawImage(this.skyImage, 0, 0, 4 | 0x10);
      g.drawImage(this.backgroundImage, 0, 208, 4 | 0x20);
      g.drawImage(this.buttonImage, 88, 5, 0x10 | 1);
      g.drawImage(this.miniLieImage, 166, 35, 0x10 | 8);
      g.drawImage(this.miniBackImage, 166, 80, 0x10 | 8);
      String s = "HOLE " + (this.holeIndex + 1);
      drawText(s, 88, 11, g, 1);
      // The lie picture is a 25-pixel frame of liesImage chosen by where the ball is: tee, hazard,
      // within 40 distance units of the pin, fairway or rough.
      g.setClip(baseX + 50 + 15, 40, 25, 25);
      if (this.strokeCount == 0) {
        g.drawImage(this.liesImage, baseX + 50 + 15, 40, 4 | 0x10);
        drawText("On the", baseX + 50 + 45, 40, g, 4);
        drawText("tee", baseX + 50 + 45, 53, g, 4);
      }
      else if ((this.ballX == this.hazardX) && (this.ballY == this.hazardY)) {
        g.drawImage(this.liesImage, baseX + 50 - 60, 40, 4 | 0x10);
        drawText("Buried", baseX + 50 + 45, 40, g, 4);
        drawText("in sand", baseX + 50 + 45, 53, g, 4);
      }
      else if (approxDistance(this.pinX - this.ballX, this.pinY - this.ballY) < 40) {
        g.drawImage(this.liesImage, baseX + 50 - 10, 40, 4 | 0x10);
        drawText("On the", baseX + 50 + 45, 40, g, 4);
        drawText("green", baseX + 50 + 45, 53, g, 4);
      } else {
        if (this.terrain[this.ballX][this.ballY] == 1) {
          g.drawImage(this.liesImage, baseX + 50 - 10, 40, 4 | 0x10);
          drawText("On the", baseX + 50 + 45, 40, g, 4);
          drawText("fairway", baseX + 50 + 45, 53, g, 4);
        } else {
          g.drawImage(this.liesImage, baseX + 50 - 35, 40, 4 | 0x10);
          drawText("On the", baseX + 50 + 45, 40, g, 4);
          drawText("rough", baseX + 50 + 45, 53, g, 4);
        }
      }
      g.setClip(0, 0, 176, 208);
      g.drawRect(baseX + 50 + 15, 40, 25, 25);
      g.setColor(0);
      // Frames the 50 x 120 map at (10, 35), one pixel per cell.
      g.drawRect(baseX - 1, baseY - 1, 50 + 1, 120 + 1);
      drawText("Par " + this.holePars[this.holeIndex], baseX + 5, baseY + 120 + 15, g, 4);
      drawText("Shot " + (this.strokeCount + 1), baseX + 5, baseY + 120 + 30, g, 4);
      drawText("TO HOLE", baseX + 50 + 15, 90, g, 4);
      drawText("Dist " + approxDistance(this.pinX - this.ballX, this.pinY - this.ballY) + "Y", baseX + 50 + 15, 103, g, 4);

      if (this.strokeCount > 0) {
        drawText("LAST SHOT", baseX + 50 + 15, 120, g, 4);
        drawText("Dist " + approxDistance(this.lastBallX - this.ballX, this.lastBallY - this.ballY) + "Y", baseX + 50 + 15, 133, g, 4);

      }

      g.drawImage(this.windImages[this.windDirection], 166, 188, 0x20 | 8);
      drawText(this.windSpeed + " mph", 126, 173, g, 8);
    } catch (Exception e) {
    }
    drawCourse(g);
  }

  /**
   * Draws the map: tiled rough, fairway as horizontal runs, the green and hazard pictures, both
   * balls, the flag and the aim line.
   */
  private void drawCourse(Graphics g) {
    int baseX = 10; int baseY = 35;
    try {
      g.setClip(baseX, baseY, 50, 120);
      for (int i = 0; i < 50; i += this.miniRoughImage.getWidth()) {
        for (int j = 0; j < 120; j += this.miniRoughImage.getHeight()) {
          g.drawImage(this.miniRoughImage, i + baseX, j + baseY, 4 | 0x10);
        }
      }
      g.setColor(6789442);
      // Scans each row: temp marks the first fairway column of a run, and a line is drawn when the
      // scan reaches rough again.
      for (int i = 0; i < 120; i++) {
        int temp = 0;
        for (int j = 0; j < 50; j++) {
          if (temp == 0) {
            if (this.terrain[j][i] != 1) continue;
            temp = j; continue;
          }

          if (this.terrain[j][i] != 0) continue;
          g.drawLine(temp + baseX, i + baseY, j - 1 + baseX, i + baseY);
          temp = 0;
        }
      }
      g.setClip(baseX + this.pinX - 11, baseY + this.pinY - 11, 22, 22);
      g.drawImage(this.miniStuffImage, baseX + this.pinX - 11, baseY + this.pinY - 11, 0x10 | 4);
      int w = 22;
      // Narrows the hazard clip near the map's left and right edges. At hazardX 45 the width is
      // 16, and at hazardX 5 it is also 16.
      if (this.hazardX + 11 > 50) {
        w = 50 - this.hazardX + 11;
      }
      if (this.hazardX < 11) {
        w = 11 + this.hazardX;
      }
      g.setClip(Math.max(baseX + this.hazardX - 11, baseX), baseY, w, 120);
      g.drawImage(this.miniStuffImage, baseX + this.hazardX - 11 - this.hazardType * 22, baseY + this.hazardY - 11, 0x10 | 4);
      if (this.state != 2711) {
        g.setClip(baseX + this.ballX - 14, 0, 34, 208);
        g.drawImage(this.ballImage, baseX + this.ballX - 14, baseY + this.ballY - 2, 0x10 | 4);
      }
      if (this.gameMode > 0) {
        g.setClip(baseX + this.opponentX - 14, 0, 34, 208);
        g.drawImage(this.ballImage, baseX + this.opponentX - 14, baseY + this.opponentY - 2, 0x10 | 4);
      }
      g.setClip(baseX + this.pinX - 5, 0, 12, 208);
      g.drawImage(this.flagsImage, baseX + this.pinX - 5 - 50, baseY + this.pinY + 1, 4 | 0x20);
    }
    catch (Exception e) {
    }
    if (this.state != 2711) {
      g.setClip(baseX, baseY, 50, 120);
      g.setColor(16777215);
      // The aim line runs range / 6 cells, so a 270 range gives a 45-cell line. The replay state
      // skips it and the ball.
      g.drawLine(baseX + this.ballX, baseY + this.ballY, baseX + this.ballX + sinScaled(this.aimAngle) * (clubDistances[this.clubIndex] + clubPowerTable[this.clubLoadout[this.clubIndex]] - 40) / 60000, baseY + this.ballY - cosScaled(this.aimAngle) * (clubDistances[this.clubIndex] + clubPowerTable[this.clubLoadout[this.clubIndex]] - 40) / 60000);
    }

    g.setColor(16777215);
    g.setClip(0, 0, 176, 208);
  }

  /**
   * Writes the round in a fixed order that loadGame reads back field for field. Record 1 is added
   * on first save and replaced afterwards. Failures are ignored.
   */
  private void saveGame() {
    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream outp = new DataOutputStream(b);
      outp.writeInt(this.gameMode);
      outp.writeLong(this.courseSeed);
      outp.writeInt(this.holeIndex);
      outp.writeInt(this.strokeCount);
      outp.writeInt(this.ballX);
      outp.writeInt(this.ballY);
      outp.writeInt(this.lastBallX);
      outp.writeInt(this.lastBallY);
      outp.writeInt(this.opponentX);
      outp.writeInt(this.opponentY);
      outp.writeInt(this.opponentStrokes);
      for (int i = 0; i < 18; i++) {
        outp.writeInt(this.holePars[i]);
        outp.writeInt(this.holeStrokes[i]);
        outp.writeInt(this.opponentHoleStrokes[i]);
      }
      for (int i = 0; i < 8; i++) {
        outp.writeInt(this.teamTotals[i]);
      }
      for (int i = 0; i < 13; i++)
        outp.writeInt(this.clubLoadout[i]);
      RecordStore r = RecordStore.openRecordStore("golfgame", true);
      if (r.getNumRecords() < 1) {
        r.addRecord(b.toByteArray(), 0, b.size());
      } else {
        r.setRecord(1, b.toByteArray(), 0, b.size());
      }
      r.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns false when the store is missing or the record cannot be read. Fields read before a
   * failure keep their new values.
   */
  private boolean loadGame() {
    try {
      RecordStore r = RecordStore.openRecordStore("golfgame", false);
      byte[] data = r.getRecord(1);
      r.closeRecordStore();
      ByteArrayInputStream d = new ByteArrayInputStream(data);
      DataInputStream inp = new DataInputStream(d);

      this.gameMode = inp.readInt();
      this.courseSeed = inp.readLong();
      this.holeIndex = inp.readInt();
      this.strokeCount = inp.readInt();
      this.ballX = inp.readInt();
      this.ballY = inp.readInt();
      this.lastBallX = inp.readInt();
      this.lastBallY = inp.readInt();
      this.opponentX = inp.readInt();
      this.opponentY = inp.readInt();
      this.opponentStrokes = inp.readInt();
      for (int i = 0; i < 18; i++) {
        this.holePars[i] = inp.readInt();
        this.holeStrokes[i] = inp.readInt();
        this.opponentHoleStrokes[i] = inp.readInt();
      }
      for (int i = 0; i < 8; i++) {
        this.teamTotals[i] = inp.readInt();
      }
      for (int i = 0; i < 13; i++) {
        this.clubLoadout[i] = inp.readInt();
      }
      // Repeats the seed draws of state 215 so roundSeeds match the saved round.
      this.random.setSeed(this.courseSeed);
      for (int i = 0; i < 18; i++) {
        this.roundSeeds[i] = nextNonNegLong();
      }
      return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Builds the 360-degree view in wideBuffer, one column per degree of bearing from the shooter's
   * ball: sky and background tiled twice, then the green and flag at the pin's bearing, then the
   * hazard at its bearing.
   */
  private void drawBackdrop()
  {
    try
    {
      int px; int py;
      if (this.opponentTurn) { px = this.opponentX; py = this.opponentY; } else {
        px = this.ballX; py = this.ballY;
      }
      this.wideGraphics.setClip(0, 0, 360, 208);
      for (int i = 0; i < 360; i += 180) {
        this.wideGraphics.drawImage(this.skyImage, i, 0, 4 | 0x10);
      }
      for (int i = 0; i < 360; i += 180) {
        this.wideGraphics.drawImage(this.backgroundImage, i, 208, 4 | 0x20);
      }
      // pinRange is about the distance in cells. Below 20, 35 and 60 it picks green1, green2 or
      // green3, and farther pins show the flag only. Within 11 cells of the pin the green view is
      // used instead.
      int angle = atan2Deg(this.pinX - px, this.pinY - py);
      int pinRange = approxDistance(this.pinX - px, this.pinY - py) / 5;
      if ((px - this.pinX) * (px - this.pinX) + (py - this.pinY) * (py - this.pinY) > 121) {
        if (pinRange < 20) {
          this.wideGraphics.drawImage(this.green1Image, 1 * angle, 128, 1 | 2);
          if (1 * angle + (this.green1Image.getWidth() >> 1) > 360) {
            this.wideGraphics.drawImage(this.green1Image, 1 * angle - 360, 128, 1 | 2);
          }
          if (1 * angle - (this.green1Image.getWidth() >> 1) < 0) {
            this.wideGraphics.drawImage(this.green1Image, 1 * angle + 360, 128, 1 | 2);
          }
          // The flag is a 12-pixel frame of flagsImage chosen by distance band. A copy at ±360
          // covers a pin near the 0/360 seam.
          this.wideGraphics.setClip(1 * angle - 6, 0, 12, 208);
          this.wideGraphics.drawImage(this.flagsImage, 1 * angle - 18, 128, 4 | 0x20);
          if (1 * angle + 6 > 360) {
            this.wideGraphics.setClip(1 * angle - 366, 0, 12, 208);
            this.wideGraphics.drawImage(this.flagsImage, 1 * angle - 378, 128, 4 | 0x20);
          }
          if (1 * angle - 6 < 0) {
            this.wideGraphics.setClip(1 * angle + 354, 0, 12, 208);
            this.wideGraphics.drawImage(this.flagsImage, 1 * angle + 342, 128, 4 | 0x20);
          }
        }
        else if (pinRange < 35) {
          this.wideGraphics.drawImage(this.green2Image, 1 * angle, 123, 1 | 2);
          if (1 * angle + (this.green2Image.getWidth() >> 1) >= 360) {
            this.wideGraphics.drawImage(this.green2Image, 1 * angle - 360, 123, 1 | 2);
          }
          if (1 * angle - (this.green2Image.getWidth() >> 1) <= 0) {
            this.wideGraphics.drawImage(this.green2Image, 1 * angle + 360, 123, 1 | 2);
          }
          this.wideGraphics.setClip(1 * angle - 6, 0, 12, 208);
          this.wideGraphics.drawImage(this.flagsImage, 1 * angle - 30, 123, 4 | 0x20);
          if (1 * angle + 6 >= 360) {
            this.wideGraphics.setClip(1 * angle - 366, 0, 12, 208);
            this.wideGraphics.drawImage(this.flagsImage, 1 * angle - 390, 123, 4 | 0x20);
          }
          if (1 * angle - 6 <= 0) {
            this.wideGraphics.setClip(1 * angle + 354, 0, 12, 208);
            this.wideGraphics.drawImage(this.flagsImage, 1 * angle + 330, 123, 4 | 0x20);
          }
        }
        else if (pinRange < 60) {
          this.wideGraphics.drawImage(this.green3Image, 1 * angle, 118, 1 | 2);
          if (1 * angle + (this.green3Image.getWidth() >> 1) >= 360) {
            this.wideGraphics.drawImage(this.green3Image, 1 * angle - 360, 118, 1 | 2);
          }
          if (1 * angle - (this.green3Image.getWidth() >> 1) <= 0) {
            this.wideGraphics.drawImage(this.green3Image, 1 * angle + 360, 118, 1 | 2);
          }
          this.wideGraphics.setClip(1 * angle - 6, 0, 12, 208);
          this.wideGraphics.drawImage(this.flagsImage, 1 * angle - 42, 118, 4 | 0x20);
          if (1 * angle + 6 >= 360) {
            this.wideGraphics.setClip(1 * angle - 366, 0, 12, 208);
            this.wideGraphics.drawImage(this.flagsImage, 1 * angle - 402, 118, 4 | 0x20);
          }
          if (1 * angle - 6 <= 0) {
            this.wideGraphics.setClip(1 * angle + 354, 0, 12, 208);
            this.wideGraphics.drawImage(this.flagsImage, 1 * angle + 318, 118, 4 | 0x20);
          }
        }
        else
        {
          this.wideGraphics.setClip(1 * angle - 6, 0, 12, 208);
          this.wideGraphics.drawImage(this.flagsImage, 1 * angle - 54, 113, 4 | 0x20);
          if (1 * angle + 6 >= 360) {
            this.wideGraphics.setClip(1 * angle - 366, 0, 12, 208);
            this.wideGraphics.drawImage(this.flagsImage, 1 * angle - 414, 113, 4 | 0x20);
          }
          if (1 * angle - 6 <= 0) {
            this.wideGraphics.setClip(1 * angle + 354, 0, 12, 208);
            this.wideGraphics.drawImage(this.flagsImage, 1 * angle + 306, 113, 4 | 0x20);
          }
        }
      }

      this.wideGraphics.setClip(0, 0, 360, 208);
      // Hazard types below 4 draw sand at bands under 10, 30 and 60, and the full-width sand image
      // when the ball is in the bunker. Other types draw water under 30 and 60.
      int x = atan2Deg(this.hazardX - px, this.hazardY - py);
      int range = approxDistance(this.hazardX - px, this.hazardY - py) / 5;
      // Sand when hazardType is below 4 and water otherwise, with the image picked by distance
      // band.
      if ((this.hazardX == px) && (this.hazardY == py) && (this.hazardType < 4)) {
        this.wideGraphics.drawImage(this.sandImages[0], 0, 208, 4 | 0x20);
      }
      else if ((range < 10) && (this.hazardType < 4)) {
        this.wideGraphics.drawImage(this.sandImages[1], 1 * x, 128, 1 | 2);
        if (1 * x + (this.sandImages[1].getWidth() >> 1) > 360) {
          this.wideGraphics.drawImage(this.sandImages[1], 1 * x - 360, 128, 1 | 2);
        }
        if (1 * x - (this.sandImages[1].getWidth() >> 1) < 0) {
          this.wideGraphics.drawImage(this.sandImages[1], 1 * x + 360, 128, 1 | 2);
        }
      }
      else if ((range < 30) && (this.hazardType < 4)) {
        this.wideGraphics.drawImage(this.sandImages[2], 1 * x, 128, 1 | 2);
        if (1 * x + (this.sandImages[2].getWidth() >> 1) > 360) {
          this.wideGraphics.drawImage(this.sandImages[2], 1 * x - 360, 128, 1 | 2);
        }
        if (1 * x - (this.sandImages[2].getWidth() >> 1) < 0) {
          this.wideGraphics.drawImage(this.sandImages[2], 1 * x + 360, 128, 1 | 2);
        }
      }
      else if ((range < 60) && (this.hazardType < 4)) {
        this.wideGraphics.drawImage(this.sandImages[3], 1 * x, 123, 1 | 2);
        if (1 * x + (this.sandImages[3].getWidth() >> 1) >= 360) {
          this.wideGraphics.drawImage(this.sandImages[3], 1 * x - 360, 123, 1 | 2);
        }
        if (1 * x - (this.sandImages[3].getWidth() >> 1) <= 0) {
          this.wideGraphics.drawImage(this.sandImages[3], 1 * x + 360, 123, 1 | 2);
        }
      }
      else if (range < 30) {
        this.wideGraphics.drawImage(this.water1Image, 1 * x, 148, 1 | 2);
        if (1 * x + (this.water1Image.getWidth() >> 1) > 360) {
          this.wideGraphics.drawImage(this.water1Image, 1 * x - 360, 148, 1 | 2);
        }
        if (1 * x - (this.water1Image.getWidth() >> 1) < 0) {
          this.wideGraphics.drawImage(this.water1Image, 1 * x + 360, 148, 1 | 2);
        }
      }
      else if (range < 60) {
        this.wideGraphics.drawImage(this.water2Image, 1 * x, 123, 1 | 2);
        if (1 * x + (this.water2Image.getWidth() >> 1) >= 360) {
          this.wideGraphics.drawImage(this.water2Image, 1 * x - 360, 123, 1 | 2);
        }
        if (1 * x - (this.water2Image.getWidth() >> 1) <= 0) {
          this.wideGraphics.drawImage(this.water2Image, 1 * x + 360, 123, 1 | 2);
        }
      }

    }
    catch (Exception e)
    {
    }
  }

  /**
   * While putting, wideBuffer is drawn unpanned. Otherwise column aimAngle is put at screen x 88,
   * and extra copies 360 pixels away fill the screen near the seam. At aim 30 the main copy starts
   * at x 58 and the copy at -302 fills x 0..57.
   */
  private void drawScenery()
  {
    if (this.clubIndex == 12) {
      this.screenGraphics.setClip(0, 0, 176, 208);
      this.screenGraphics.drawImage(this.wideBuffer, 0, 0, 4 | 0x10);
      this.screenGraphics.setColor(16777215);
    } else {
      this.screenGraphics.setClip(0, 0, 176, 208);
      this.screenGraphics.drawImage(this.wideBuffer, 88 - 1 * this.aimAngle, 0, 4 | 0x10);
      if (1 * this.aimAngle < 88) {
        this.screenGraphics.drawImage(this.wideBuffer, -272 - 1 * this.aimAngle, 0, 4 | 0x10);
      }
      if (360 - 1 * this.aimAngle < 88) {
        this.screenGraphics.drawImage(this.wideBuffer, 448 - 1 * this.aimAngle, 0, 4 | 0x10);
      }
    }
  }

  /**
   * strokes is the count so far, compared with par to choose the message.
   */
  private void showScoreMessage(int tx, int ty, int strokes)
  {
    // Holed: the message compares strokes with par. With par 4, three strokes is a birdie and four
    // is par.
    if ((tx == this.pinX) && (ty == this.pinY)) {
      if (strokes <= this.holePars[this.holeIndex] - 3) {
        drawText("Stunning Albatross", 66, 98, this.screenGraphics, 4);
      } else if (strokes <= this.holePars[this.holeIndex] - 2) {
        drawText("Flying Eagle", 66, 98, this.screenGraphics, 4);
      } else if (strokes <= this.holePars[this.holeIndex] - 1) {
        drawText("Great Birdie", 66, 98, this.screenGraphics, 4);
      } else if (strokes <= this.holePars[this.holeIndex]) {
        drawText("Par", 66, 98, this.screenGraphics, 4);
      } else if (strokes <= this.holePars[this.holeIndex] + 1) {
        drawText("Bogey", 66, 98, this.screenGraphics, 4);
      } else if (strokes <= this.holePars[this.holeIndex] + 2) {
        drawText("Double Bogey", 66, 98, this.screenGraphics, 4);
      } else if (strokes <= this.holePars[this.holeIndex] + 3) {
        drawText("Triple Bogey", 66, 98, this.screenGraphics, 4);
      } else {
        drawText("Humiliating", 66, 78, this.screenGraphics, 4);

        drawText("Granddaddy of", 66, 98, this.screenGraphics, 4);

        drawText("all Bogies", 66, 118, this.screenGraphics, 4);
      }

    }
    else if ((tx == 0) || (tx == 49) || (ty == 0) || (ty == 119))
    {
      // Clamping in state 250 puts balls that leave the map on an edge row or column.
      drawText("Out of Bounds", 66, 98, this.screenGraphics, 4);

      strokes++;
    } else if ((tx == this.hazardX) && (ty == this.hazardY) && (this.hazardType < 4)) {
      drawText("Oh no", 66, 98, this.screenGraphics, 4);
    } else if ((tx == this.hazardX) && (ty == this.hazardY)) {
      // A water landing moves the ball 12 rows down the map, toward the tee.
      drawText("Bummer", 66, 98, this.screenGraphics, 4);

      strokes++; this.ballY += 12;
    }
    else if ((this.pinX - tx) * (this.pinX - tx) + (this.pinY - ty) * (this.pinY - ty) < 100) {
      // Within 10 cells of the pin, the message tells what holing the next stroke would score.
      if (strokes < this.holePars[this.holeIndex] - 3) {
        drawText("Sink this one", 66, 78, this.screenGraphics, 4);

        drawText("for an albatross", 66, 98, this.screenGraphics, 4);
      } else if (strokes < this.holePars[this.holeIndex] - 2) {
        drawText("Get this in", 66, 78, this.screenGraphics, 4);

        drawText("for an eagle", 66, 98, this.screenGraphics, 4);
      } else if (strokes < this.holePars[this.holeIndex] - 1) {
        drawText("Hole this one", 66, 78, this.screenGraphics, 4);

        drawText("for a birdie", 66, 98, this.screenGraphics, 4);
      } else if (strokes < this.holePars[this.holeIndex]) {
        drawText("Knock this in", 66, 78, this.screenGraphics, 4);

        drawText("to make par", 66, 98, this.screenGraphics, 4);
      } else if (strokes < this.holePars[this.holeIndex] + 2) {
        drawText("Salvage this", 66, 78, this.screenGraphics, 4);

        drawText("while you can", 66, 98, this.screenGraphics, 4);
      } else if (strokes < this.holePars[this.holeIndex] + 4) {
        drawText("End the misery", 66, 78, this.screenGraphics, 4);

        drawText("and humiliation", 66, 98, this.screenGraphics, 4);
      } else {
        drawText("Hurry up", 66, 78, this.screenGraphics, 4);

        drawText("before the fans", 66, 98, this.screenGraphics, 4);

        drawText("walk out", 66, 118, this.screenGraphics, 4);
      }
    } else {
      // Any other landing reports fairway or rough from the terrain cell.
      if (this.terrain[tx][ty] == 1) {
        drawText("Safely on", 66, 78, this.screenGraphics, 4);

        drawText("the fairway", 66, 98, this.screenGraphics, 4);
      } else {
        drawText("Into the rough", 66, 78, this.screenGraphics, 4);

        drawText("Sometimes that", 66, 98, this.screenGraphics, 4);

        drawText("happens", 66, 118, this.screenGraphics, 4);
      }
    }
  }

  /**
   * Sine in ten-thousandths for whole degrees 0..360, folded into 0..90 by quadrant. 150 gives
   * sinTable[30] = 5000, and 210 gives -5000. Callers add 360 to negative angles first.
   */
  private static final int sinScaled(int angle) {
    if (angle <= 90) {
      return sinTable[angle];
    }
    if ((angle > 90) && (angle <= 180)) {
      return sinTable[(180 - angle)];
    }
    if ((angle > 180) && (angle <= 270)) {
      return -sinTable[(angle - 180)];
    }
    return -sinTable[(360 - angle)];
  }

  /**
   * Uses cos(a) = sin(a + 90), shifted by 360 past 270, so cos(300) = sin(30) = 5000.
   */
  private static final int cosScaled(int angle) {
    if (angle < 270) {
      return sinScaled(angle + 90);
    }
    return sinScaled(angle - 270);
  }

  /**
   * Tangent in ten-thousandths. atan2Deg only asks for 0..89 degrees, where cosine is never 0.
   */
  private static final int tanScaled(int angle) {
    return sinScaled(angle) * 10000 / cosScaled(angle);
  }

  /**
   * Bearing of (x, y) in whole degrees with y growing downward, found by searching for the first
   * degree whose tangent reaches |x / y|. Up-right gives 0..89, down-right 91..180, down-left
   * 180..269, up-left 271..360. Straight up returns 360. (10, -10) returns 45.
   */
  private static final int atan2Deg(int x, int y) {
    if (y == 0) {
      if (x > 0) {
        return 90;
      }
      return 270;
    }

    // The ratio is scaled by 10000 to match tanScaled before comparing.
    if (y < 0) {
      if (x > 0) {
        for (int i = 0; i < 90; i++)
          if (-x * 10000 / y <= tanScaled(i)) return i;
      }
      else {
        for (int i = 0; i < 90; i++)
          if (x * 10000 / y <= tanScaled(i)) return 360 - i;
      }
    }
    else
    {
      if (x > 0) {
        for (int i = 0; i < 90; i++)
          if (x * 10000 / y <= tanScaled(i)) return 180 - i;
      }
      else {
        for (int i = 0; i < 90; i++)
          if (-x * 10000 / y <= tanScaled(i)) return 180 + i;
      }
    }
    // A ratio steeper than tan 89 falls through to 0.
    return 0;
  }

  /**
   * Puts the meter back to its starting values so the next swing begins at x 67 with nothing
   * locked.
   */
  private void resetSwing() {
    swingPosX = 20;
    swingPosY = 0;
    this.swingScale = 2;
    this.swingBaseY = 16;
    swingForce = 0; swingForceBack = 0;
    this.swingClipX = 0; this.swingClipY = 0; this.swingClipW = 0; this.swingClipH = 0;
    this.swingReturning = false; this.swingStopped = false;
  }

  // approximate length of the vector (a, b), scaled by about 5
  private static final int approxDistance(int a, int b) {
    if (a < 0) a = -a;
    if (b < 0) b = -b;
    int hi; int lo;
    if (a < b) {
      lo = a;
      hi = b;
    } else {
      lo = b;
      hi = a;
    }
    // Alpha-max-beta-min: (1007 max + 441 min) / 1024, less 40 max / 1024 when max < 16 min, then
    // times 5 with rounding. (3, 4) gives 25, five times the true 5.
    int result = 1007 * hi + 441 * lo;
    if (hi < lo << 4) {
      result -= 40 * hi;
    }
    return 5 * result + 512 >> 10;
  }

  /**
   * Loading runs on this thread while the progress canvas is shown, then this canvas takes the
   * display.
   */
  public void run() {
    loadImages(this.progressListener);
    loadSounds();
    Display.getDisplay(this.midlet).setCurrent(this);
    this.progressListener = null;
    // Each frame runs one state step, repaints, and sleeps 45 ms. An exception abandons only that
    // frame and the loop goes on.
    while (true)
      try {
        updateState();
        repaint();
        serviceRepaints();
        System.gc();
        Thread.sleep(45L);
      }
      catch (Exception e)
      {
      }
  }

  /**
   * All drawing goes to frameBuffer, so painting is a single copy.
   */
  protected void paint(Graphics g)
  {
    g.drawImage(this.frameBuffer, 0, 0, 4 | 0x10);
  }

  /**
   * Redraws until the value is non-negative, so % n gives 0..n-1. Extra draws still come from the
   * seeded sequence, which keeps holes repeatable.
   */
  int nextNonNegInt() {
    int result = this.random.nextInt();
    while (result < 0) result = nextNonNegInt();
    return result;
  }

  /**
   * Same rule for longs, used for the course and hole seeds.
   */
  long nextNonNegLong() {
    long result = this.random.nextLong();
    while (result < 0L) result = this.random.nextLong();
    return result;
  }

  /**
   * Sets the bit for a pressed key. The digit keys map to their own bits, -1..-5 share bits with
   * 2, 8, 4, 6 and 5, -6 shares with star (key 11) and -7 with pound (key 12). Synchronized
   * because the run loop reads and clears keyState.
   */
  protected synchronized void keyPressed(int keyCode)
  {
    switch (keyCode) {
    case -1:
    case KEY_NUM2:
      this.keyState |= 2;
      break;
    case KEY_NUM1:
      this.keyState |= 1;
      break;
    case -2:
    case KEY_NUM8:
      this.keyState |= 128;
      break;
    case KEY_NUM3:
      this.keyState |= 4;
      break;
    case -4:
    case KEY_NUM6:
      this.keyState |= 32;
      break;
    case -3:
    case KEY_NUM4:
      this.keyState |= 8;
      break;
    case -5:
    case KEY_NUM5:
      this.keyState |= 16;
      break;
    case KEY_NUM7:
      this.keyState |= 64;
      break;
    case -6:
    case KEY_STAR:
      this.keyState |= 1024;
      break;
    case KEY_NUM9:
      this.keyState |= 256;
      break;
    case KEY_NUM0:
      this.keyState |= 512;
      break;
    case KEY_POUND:
    case -7:
      this.keyState |= 2048;
      break;
    }
  }

  /**
   * Clears the same bits on release. Each mask is the complement of the bit, so -3 clears bit 2.
   */
  protected synchronized void keyReleased(int keyCode)
  {
    switch (keyCode) {
    case -1:
    case KEY_NUM2:
      this.keyState &= -3;
      break;
    case KEY_NUM1:
      this.keyState &= -2;
      break;
    case -2:
    case KEY_NUM8:
      this.keyState &= -129;
      break;
    case KEY_NUM3:
      this.keyState &= -5;
      break;
    case -4:
    case KEY_NUM6:
      this.keyState &= -33;
      break;
    case -3:
    case KEY_NUM4:
      this.keyState &= -9;
      break;
    case -5:
    case KEY_NUM5:
      this.keyState &= -17;
      break;
    case KEY_NUM7:
      this.keyState &= -65;
      break;
    case -6:
    case KEY_STAR:
      this.keyState &= -1025;
      break;
    case KEY_NUM9:
      this.keyState &= -257;
      break;
    case KEY_NUM0:
      this.keyState &= -513;
      break;
    case -7:
    case KEY_POUND:
      this.keyState &= -2049;
    }
  }

  // key n maps to bit n-1; -1 matches any key
  protected synchronized boolean consumeKey(int i, boolean consume) {
    // Key -1 tests the low 24 bits, which cover all 12 key bits. Key 5 tests bit 16.
    int mask = i == -1 ? 16777215 : 1 << i - 1;
    if ((this.keyState & mask) != 0) {
      // Consuming clears the bit, so one press acts once. Passing false leaves it set for keys
      // read every frame while held.
      if (consume) {
        this.keyState &= ~mask;
      }
      return true;
    }
    return false;
  }

  /**
   * Draws text from the bitmap font strip. anchor LEFT (4) draws from x, HCENTER (1) centres on
   * x and RIGHT (8) right-aligns to x. Glyph widths are differences of neighbouring charWidths.
   * Upper case uses slots 1..26 (ch - '@'), digits use 27..36 (ch - 21), and lower case uses
   * 37..62 (ch - '<'). For example 'A' is charWidths[1] - charWidths[0] = 7 pixels wide, starting
   * at font x 0. Space, '+' and '-' advance 7 pixels. Any other character is skipped without
   * advancing.
   */
  public void drawText(String text, int x, int y, Graphics g, int anchor)
  {
    int w = 0;
    char[] c = text.toCharArray();
    int drawX = x;
    char ch;
    // A first pass sums glyph widths for right or centred text; left-aligned text skips it.
    if (anchor != Graphics.LEFT) {
      for (int i = 0; i < c.length; i++) {
        ch = c[i];
        if ((ch > '@') && (ch < '[')) {
          w += charWidths[(ch - '@')] - charWidths[(ch - 'A')];
        }
        else if ((ch == ' ') || (ch == '-') || (ch == '+'))
          w += 7;
        else if ((ch > '/') && (ch < ':')) {
          // Digits use glyphs 27..36: '0' is 48 - 21 = 27.
          w += charWidths[(ch - 21)] - charWidths[(ch - 22)];
        }
        else if ((ch > '`') && (ch < '{')) {
          w += charWidths[(ch - '<')] - charWidths[(ch - 61)];
        }
      }
      if (anchor == Graphics.RIGHT) {
        drawX -= w;
      } else if (anchor == Graphics.HCENTER) {
        drawX -= w / 2;
      }
    }
    for (int i = 0; i < c.length; i++) {
      ch = c[i];
      if ((ch > '@') && (ch < '[')) {
        g.setClip(drawX, y, charWidths[(ch - '@')] - charWidths[(ch - 'A')], 13);
        g.drawImage(this.fontImage, drawX - charWidths[(ch - 'A')], y, 0x10 | 4);
        drawX += charWidths[(ch - '@')] - charWidths[(ch - 'A')];
      }
      else if (ch == ' ') {
        drawX += 7;
      } else if (ch == '+') {
        g.setClip(drawX, 0, 7, 208);
        g.setColor(0);
        g.fillRect(drawX + 1, y + 3, 5, 3);
        g.fillRect(drawX + 2, y + 2, 3, 5);
        g.setColor(16777215);
        g.drawLine(drawX + 2, y + 4, drawX + 4, y + 4);
        g.drawLine(drawX + 3, y + 3, drawX + 3, y + 5);
        drawX += 7;
      }
      else if (ch == '-') {
        g.setClip(drawX, 0, 7, 208);
        g.setColor(0);
        g.fillRect(drawX + 1, y + 3, 5, 3);
        g.setColor(16777215);
        g.drawLine(drawX + 2, y + 4, drawX + 4, y + 4);
        drawX += 7;
      }
      else if ((ch > '/') && (ch < ':')) {
        g.setClip(drawX, y, charWidths[(ch - 21)] - charWidths[(ch - 22)], 13);
        g.drawImage(this.fontImage, drawX - charWidths[(ch - 22)], y, 0x10 | 4);
        drawX += charWidths[(ch - 21)] - charWidths[(ch - 22)];
      }
      else if ((ch > '`') && (ch < '{')) {
        g.setClip(drawX, y, charWidths[(ch - '<')] - charWidths[(ch - 61)], 13);
        g.drawImage(this.fontImage, drawX - charWidths[(ch - 61)], y, 0x10 | 4);
        drawX += charWidths[(ch - '<')] - charWidths[(ch - 61)];
      }
    }
    // Restores the full-screen clip so later drawing is not limited to the last glyph.
    g.setClip(0, 0, 176, 208);
  }

  /**
   * Creates one player per sound file at load time. A failed load leaves that slot null.
   */
  private void loadSounds()
  {
    for (int i = 0; i < 3; i++) {
      soundClips[i] = createPlayer(i, "audio/amr");
    }
  }

  /**
   * Realizes and prefetches the player, so playSound only has to rewind and start it. On failure
   * the player may be returned only partly set up, or null.
   */
  private Player createPlayer(int i, String type) {
    Player p = null;
    InputStream is = this.midlet.getClass().getResourceAsStream(soundFiles[i]);
    try {
      p = Manager.createPlayer(is, type);
      p.realize();
      p.prefetch();
    } catch (Exception e) {
    }
    return p;
  }

  /**
   * Does nothing with sound off or no midlet. It stops whatever is playing, then rewinds and
   * starts the chosen clip. A null clip is skipped.
   */
  private void playSound(int i)
  {
    if ((!this.soundEnabled) || (this.midlet == null))
      return;
    if (this.currentSound != null)
      try {
        this.currentSound.stop();
      } catch (MediaException e) {
      }
    this.currentSound = soundClips[i];
    if (this.currentSound == null)
      return;
    try {
      this.currentSound.setMediaTime(0L);
      this.currentSound.start();
    } catch (MediaException e) {
    }
  }
}
