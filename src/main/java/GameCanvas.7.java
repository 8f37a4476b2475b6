import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Single-class game screen for a 176x220 canvas. runFrame() is a state machine keyed on gameState:
 * each call draws one frame of the current state and may set the next one. Several states are
 * one-shot setup steps that fall through into the state they set up.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static int[] slotOrder = {0, 2, 1, 3, 5, 4, 7, 6};

	public static boolean running = false;

	public static InputStream resourceStream;

	public static short[][] charIndex;

	public static short[][] charWidths;

	public static byte[][] imageData;

	public static Animation[] sprites = null;

	public static TextPainter loader = new TextPainter(null);

	public static Image[][] frameImages = null;

	public static Graphics graphics = null;

	public static int[] colorBuffer = null;

	public static int[] buffer = null;

	public static Image[] tileImages = null;

	public static Image[] altTileImages = null;

	public static byte[][] tileData = null;

	public static int[][] levelData = null;

	public static int commandSize;

	public static int currentIndex;

	public static boolean paused = false;

	public static Graphics graphics2 = null;

	public static int frameCounter2 = 0;

	public static long frameTimeMillis = 0L;

	public static int counter = 0;

	public static long lastFpsTime = 0L;

	public static boolean animate = true;

	public static int cameraY = 0;

	public static int musicVolume2 = 0;

	public static boolean soundEnabled = true;

	public static int counter2 = 0;

	public static TextPainter font = new TextPainter(null);

	public static int fade = 0;

	public static short[] statBuffer = new short[4];

	public static short[][] dropColumns = new short[15][3];

	public static byte comboCount = 0;

	public static byte delayTimer = 0;

	public static byte currentLevel = -1;

	public static boolean compactLayout = true;

	public static byte alertLevel = 0;

	public static boolean bonusGiven = false;

	public static byte healthPoints = 0;

	public static byte ammo2 = 0;

	public static int cameraY2 = 0;

	public static short bannerTimer = 0;

	public static byte[] charBuffer = new byte[4];

	public static int mapWidth = 0;

	public static byte difficulty = 2;

	public static int bestScore = 0;

	public static int activeIndex = -1;

	public static int[] bonusValues = new int[7];

	public static byte difficulty2 = 0;

	public static byte levelIndex = 0;

	public static byte baseLevel = 3;

	public static byte lastLevel = baseLevel;

	public static byte maxLevel = 0;

	public static int[] highScores = new int[10];

	public static char[][] highScoreNames = new char[10][3];

	public static byte[] levelCommands = null;

	public static short[][][] animFrames = null;

	public static int commandIndex;

	public static int levelPixelWidth;

	public static short ammo = 0;

	public static int barFrame = 0;

	public static int comboCount2 = 0;

	public static int hitStreak = 0;

	public static byte exitFlag = 0;

	public static Actor player = null;

	public static Actor boss = null;

	public static Actor enemyShipB = null;

	public static Actor companion = null;

	public static int drawOffset = 0;

	public static int killCount = 0;

	public static short targetX = 0;

	public static short targetY = 0;

	public static Actor focusEntity = null;

	public static Actor[] activeEntities = null;

	public static byte[][] scriptBytes = null;

	public static short[][][] levelFrames = null;

	public static int currentPage = 0;

	public static byte bossPhase = 0;

	public static byte menuCursor = 0;

	public static int lastSound = -1;

	public static int animationIndex = -1;

	public static TextPainter bonusEffect = new TextPainter(null);

	public static Image[][] cachedSprites = null;

	public static Animation[] cachedAnimations = null;

	public static Image[] cachedTilesets = null;

	public static Image[] cachedTilemaps = null;

	public static byte[][] animTable = null;

	public static int[][] activeLevel = null;

	public static int[] itemCounts = null;

	public static int[] itemOffsets = null;

	public static short[][][] cachedScripts = null;

	public static byte[][] cachedScriptBytes = null;

	public static int entryCount;

	public static int headerSize;

	public static boolean effectsOn = false;

	public static int musicVolume = 70;

	public static boolean sfxEnabled = false;

	public static int sfxVolume = 70;

	public static Player[] musicPlayers;

	private static int cursorColumn;

	private static int previousColumn;

	private static int lastIconIndex;

	private static int animTick;

	private static int iconLeftX;

	private static int iconRightX;

	private static int leftSlide;

	private static int rightSlide;

	private static int scrollOffset;

	private static int scrollLength;

	private static int cursorShift;

	public static Image logoImage;

	public static Image pptIcon;

	public static Image buttonImage;

	public static Image currentIcon;

	public static Image bannerImage;

	public static Image operatorIconB;

	public static Image bgImage;

	public static Image iconOnB;

	public static Image heartImage;

	public static Image coinImage;

	public static Image extraIcon;

	private static Image levelPreviewIcon;

	public static Image fadeImage;

	public static Image linkIconBottom;

	private static String aspUrl;

	private static String helpText;

	private static String mdplUrl;

	private static String creditsText;

	private static String errorText;

	private static int retryCount;

	private static int bottomButtonFrame;

	private static int frameIndex;

	private static boolean linkBlink;

	private static boolean audioReady;

	public static boolean hasSave;

	public static byte[] inputBuffer;

	public static byte gameState;

	public static int phaseCounter;

	/**
	 * Called once per frame. Draws into graphics2 and reads inputBuffer, where a negative entry
	 * means that key is down this frame. The paused flag is cleared at the end of every frame that
	 * does not return early, so a state only sees it on the first frame after it was set.
	 */
	public static final void runFrame() {
		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		int percent = 0;
		short rankScore = 0;
		int bonusPts = 0;
		frameTimeMillis = System.currentTimeMillis();
		frameCounter2++;
		// lastFpsTime only moves once more than a second has passed, so it marks one-second
		// windows. Nothing else in this method reads it.
		if (frameTimeMillis - lastFpsTime > 1000L) {
			lastFpsTime = frameTimeMillis;
		}

		// animate flips every frame, giving a two-frame blink phase.
		animate = !animate;
		// counter counts down to -1 and stays there. States use 0, -1 and -2 as signals, so a
		// value set to N expires after about N+1 frames.
		if (counter >= 0)
			counter--;
		switch (gameState) {
		case 0:
			graphics2.setClip(0, 0, 176, 220);
			graphics2.setColor(0);
			graphics2.fillRect(0, 0, 176, 220);
			// The splash image in slot 39 is loaded only if it is absent. State 2 clears it again
			// before the menus start.
			if (frameImages[39][0] == null) {
				loadSprite("/SPRITE.pak", 39, 0, 1);
			}
			graphics2.drawImage(frameImages[39][0], 88, 110, 3);
			// The splash is drawn once here. Loading then continues in state 1 with the progress
			// counter reset.
			gameState = 1;
			musicVolume2 = 0;
			drawProgress(musicVolume2, 7, false);
			break;
		case 1:
			// LOADING
			graphics2.setClip(0, 0, 176, 220);
			graphics2.setColor(0);
			graphics2.fillRect(0, 0, 176, 220);
			graphics2.drawImage(frameImages[39][0], 88, 110, 3);
			// When the canvas was paused, this frame only redraws the bar and does no loading.
			// This keeps one loading step from running twice against a half-drawn screen.
			if (paused) {
				paused = false;
				drawProgress(musicVolume2, 7, false);
				return;
			}
			drawProgress(musicVolume2, 7, false);
			// musicVolume2 is the loading step, one step per frame, 0..7. drawProgress gets the
			// same value out of 7, so the order of the cases sets the order of the resources.
			switch (musicVolume2) {
			case 0:
				// This allocates the whole animation table. Every later sprites[i] assignment
				// assumes this ran first.
				sprites = new Animation[39];
				sprites[0] = new Animation();
				sprites[0].init(0);

				sprites[29] = new Animation();
				sprites[29].init(29);
				break;
			case 1:
				loadSprite("/SPRITE.pak", 0, 0, 3);
				loadSprite("/SPRITE.pak", 0, 1, 3);
				loadSprite("/SPRITE.pak", 29, 0, 1);

				// The font is loaded after sprite 0's frames, because font.sprite must point at an
				// initialised sprites[0].
				loadFont();
				font.sprite = sprites[0];
				break;
			case 2:

				// Text table 0 holds the menu strings. Later index lookups such as imageData[36]
				// assume this table and not tables 1 or 2.
				imageData = loadTextTable(0);
				break;
			case 3:
				loadSprite("/SPRITE.pak", 40, 0, 1);
				// hasSave decides whether the extra icon is loaded. That icon is drawn on the main
				// menu only while hasSave is false.
				hasSave = checkRecordFlag();
				if (!hasSave) {
					extraIcon = loadSprite("/SPRITE.pak", 51, 0, 1);
				} else {
					extraIcon = null;
				}
				break;
			case 4:
				// logo
				loadSprite("/SPRITE.pak", 26, 0, 1);
				sprites[26] = new Animation();
				sprites[26].init(26);
				loader.sprite = sprites[26];
				loader.setSequence(0);
				break;
			case 5:
				loadSprite("/SPRITE.pak", 42, 0, 1);
				loadSprite("/SPRITE.pak", 43, 0, 1);
				loadSprite("/SPRITE.pak", 41, 0, 1);
				break;
			case 6:
				loadSfx();
				break;
			case 7:
				statBuffer[0] = 0;
				// Slot 42 tiles the gradient background. statBuffer[2] is the tile width and
				// statBuffer[1] is the count needed to cover 176 px. Example: a 32 px tile gives
				// 176/32+1 = 6 tiles.
				statBuffer[2] = (short) frameImages[42][0].getWidth();
				statBuffer[1] = (short) (176 / statBuffer[2] + 1);
				loadGame();
				// -1 marks these as not set for the title flow, before loadGame values are used in
				// game.
				bannerTimer = -1;
				cameraY2 = -1;
				ammo = -1;
				// The splash stays for at least 32 frames unless OK or select is pressed.
				counter = 32;

				gameState = 2;
				break;
			}

			musicVolume2++;
			break;
		case 2:
			graphics2.setClip(0, 0, 176, 220);
			graphics2.setColor(0);
			graphics2.fillRect(0, 0, 176, 220);
			graphics2.drawImage(frameImages[39][0], 88
					- frameImages[39][0].getWidth() / 2, 110
					- frameImages[39][0].getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
			// The code waits on the splash while the timer runs and neither key 8 nor key 1 is
			// down. Either key press or the timer running out moves on.
			if (counter >= 0 && inputBuffer[8] >= 0 && inputBuffer[1] >= 0) {
				break;
			}
			gameState = 3;
			// The splash image is dropped before the menus to free memory. System.gc() below is
			// asked to reclaim it.
			frameImages[39][0] = null;
			for (int idx = 0; idx < 10; idx++) {
				prepareSlot(idx);
			}
			System.gc();
			cameraY = 0;
			break;
		case 3:
			// sound on/off question
			paintGradient(false);

			drawTextBytes(imageData[36], 0, 88, 42, Graphics.TOP
					| Graphics.HCENTER);
			statBuffer[0]++;
			// Bit 2 of the frame counter gives a blink of 4 frames on and 4 frames off for the
			// selected row.
			if (cameraY == 0 && (statBuffer[0] & 4) != 0) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(imageData[32], 0, 88, 100, Graphics.TOP
					| Graphics.HCENTER);
			if (cameraY == 1 && (statBuffer[0] & 4) != 0) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(imageData[33], 0, 88, 100 + charWidths[0][1] + 1,
					Graphics.TOP | Graphics.HCENTER);
			font.highlight = 0;
			drawLabelLine(34, false);
			// cycleSelection(n) returns >0 on confirm and <0 on back, and it moves cameraY within
			// 0..n-1. Only confirm is handled here, so this screen cannot be backed out of.
			if ((count1 = cycleSelection(2)) > 0) {
				// Yes
				if (cameraY == 0) {
					effectsOn = true;
					sfxEnabled = true;
					musicVolume = 75;
					sfxVolume = 75;
				} else {
					// No
					effectsOn = false;
					sfxEnabled = false;
					musicVolume = 0;
					sfxVolume = 0;
				}
				// The sound choice is saved at once, so the question is not asked on the next
				// start.
				saveGame(false, false);
				gameState = 4;
			}
			break;
		case 4:
			gameState = 5;
			// State 4 starts the title music once and then falls through into state 5.
			playMusic(0, 1, 100);
		case 5:
			// press any key
			paintGradient(true);
			font.sprite = sprites[0];
			if ((statBuffer[0] & 4) != 0) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(imageData[37], 0, 88, 146, Graphics.VCENTER
					| Graphics.HCENTER);
			font.highlight = 1;
			drawTextBytes(imageData[38], 0, 88, 104, Graphics.VCENTER
					| Graphics.HCENTER);
			// The title loop restarts whenever player 0 has stopped, because playMusic is called
			// with a loop count of 1.
			if (musicPlayers[0].getState() != Player.STARTED) {
				stopAll();
				playMusic(0, 1, 100);
			}
			// Any of the listed keys leaves the press-any-key screen. Indexes 3 and 2 are checked
			// twice, which has no effect.
			if (inputBuffer[8] < 0 || inputBuffer[1] < 0 || inputBuffer[9] < 0
					|| inputBuffer[2] < 0 || inputBuffer[6] < 0
					|| inputBuffer[3] < 0 || inputBuffer[5] < 0
					|| inputBuffer[4] < 0 || inputBuffer[3] < 0
					|| inputBuffer[7] < 0 || inputBuffer[2] < 0) {
				gameState = 6;
			}
			break;

		case 6:
			cameraY = 0;
			statBuffer[2] = (short) frameImages[42][0].getWidth();
			statBuffer[1] = (short) (176 / statBuffer[2] + 1);
			statBuffer[3] = 62;
			// scrollLength is the length of string 6 in bytes. The ticker wraps when
			// scrollOffset/14 exceeds it.
			scrollLength = imageData[6].length;
			scrollOffset = 0;
			// Falls through so the title starts sliding in on this same frame.
			gameState = 7;
		case 7:
			// main menu
			if (statBuffer[3] > 19) {
				// title slides in
				statBuffer[3] -= 2;
				paintGradient(false);
				graphics2.drawImage(frameImages[40][0], 88, statBuffer[3],
						Graphics.TOP | Graphics.HCENTER);
				font.sprite = sprites[0];
				font.highlight = 1;
				drawTextBytes(imageData[38], 0, 88, statBuffer[3]
						+ frameImages[40][0].getHeight(), Graphics.VCENTER
						| Graphics.HCENTER);
				// While no key is pressed the slide continues. A key press skips it by setting y
				// to 18, which is the menu's resting title y.
				if (inputBuffer[8] >= 0 && inputBuffer[1] >= 0
						&& inputBuffer[9] >= 0 && inputBuffer[2] >= 0
						&& inputBuffer[6] >= 0 && inputBuffer[3] >= 0
						&& inputBuffer[5] >= 0 && inputBuffer[4] >= 0
						&& inputBuffer[3] >= 0 && inputBuffer[7] >= 0
						&& inputBuffer[2] >= 0) {
					break;
				}
				statBuffer[3] = 18;
				break;
			}
			paintGradient(true);
			font.sprite = sprites[0];
			font.highlight = 1;
			drawTextBytes(imageData[38], 0, 88, 18 + frameImages[40][0].getHeight(),
					Graphics.VCENTER | Graphics.HCENTER);
			font.sprite = sprites[0];
			for (count1 = 0; count1 < 7; count1++) {
				if (count1 == cameraY && (statBuffer[0] & 4) != 0) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				graphics2.drawImage(frameImages[41][0], 88, 92 + count1
						* (charWidths[0][1] + 5), Graphics.TOP | Graphics.HCENTER);
				// Row 6 is too wide for its 88 px button, so it scrolls inside a clip from right
				// to left.
				if (1 + count1 == 6) {
					// scrolling entry
					if (count1 != cameraY) {
						font.highlight = 1;
					}
					graphics2.setClip(44, 92 + (count1 * (charWidths[0][1] + 5) + 2 - 1), 88, 12);
					drawTextBytes(imageData[1 + count1], 0, 132 - scrollOffset, 92
							+ (count1 * (charWidths[0][1] + 5) + 2 - 1),
							Graphics.TOP | Graphics.LEFT);
					graphics2.setClip(0, 0, 176, 220);
				} else {
					drawTextBytes(imageData[1 + count1], 0, 88, 92
							+ (count1 * (charWidths[0][1] + 5) + 2 - 1),
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			font.highlight = 0;
			scrollOffset += 3;
			// The ticker resets when the offset passes about 14 px per byte of text. This assumes
			// glyphs no wider than about 14 px.
			if (scrollOffset / 14 > scrollLength) {
				scrollOffset = 0;
			}
			if ((statBuffer[0] & 4) != 0 && !hasSave) {
				graphics2.drawImage(extraIcon, 150, 170, 0);
			}
			drawLabelLine(34, false);
			// The title loop is restarted only when none of players 0-2 is playing, so menu sound
			// effects on players 1 and 2 are not cut off.
			if (musicPlayers[2].getState() != Player.STARTED
					&& musicPlayers[1].getState() != Player.STARTED
					&& musicPlayers[0].getState() != Player.STARTED) {
				stopAll();
				playMusic(0, 1, 100);
			}
			if ((count1 = cycleSelection(7)) > 0) {
				playMusic(2, 1, 100);
				// cameraY is the confirmed row. Each row sets the next state, and its setup state,
				// if any, runs on the next frame.
				switch (cameraY) {
				case 0:
					gameState = 19;
					break;
				case 1:
					gameState = 17;
					break;
				case 2:
					statBuffer[3] = 0;
					gameState = 10;
					break;
				case 3:
					gameState = 8;
					break;
				case 4:
					gameState = 11;
					break;
				case 5:
					gameState = 13;
					break;
				case 6:
					gameState = 56;
					break;
				}
			}
			break;
		case 8:
			gameState = 9;
			cameraY = 0;
		case 9:
			// settings
			paintGradient(true);
			font.highlight = 1;
			drawTextBytes(imageData[4], 0, 88, 65, Graphics.TOP
					| Graphics.HCENTER);
			font.highlight = 0;
			for (count1 = 0; count1 < 4; count1++) {
				graphics2.drawImage(frameImages[41][0], 88, 90 + count1
						* (charWidths[0][1] + 8), Graphics.TOP | Graphics.HCENTER);
				drawTextBytes(imageData[8 + count1], 0, 8, 90 + (count1
						* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
						| Graphics.LEFT);
			}
			// Setting values are drawn right-aligned at x=168. Rows step by the glyph height plus
			// 8 px.
			drawTextBytes(imageData[12 + difficulty2], 0, 168, 90 + (0
					* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
					| Graphics.RIGHT);
			drawText(new StringBuffer().append("< ").append(baseLevel)
					.append(" >").toString(), 0, 168, 90 + (1
					* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
					| Graphics.RIGHT);
			// Example of the lookup: sfxVolume 0, 40 or 50, 70 or 75, and 100 map to strings 17,
			// 18, 19 and 20 through volume/33.
			drawTextBytes(imageData[17 + sfxVolume / 33], 0, 168, 90 + (2
					* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
					| Graphics.RIGHT);
			drawTextBytes(imageData[soundEnabled ? 15 : 16], 0, 168, 90 + 3
					* (charWidths[0][1] + 8) + 4 - 1, Graphics.TOP
					| Graphics.RIGHT);
			// On the blink phase the selected row's value is drawn again over itself in the
			// highlight style.
			if ((statBuffer[0] & 4) != 0) {
				// redraw the selected value highlighted
				font.highlight = 1;
				switch (cameraY) {
				case 0:
					drawTextBytes(imageData[12 + difficulty2], 0, 168, 90 + (0
							* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
							| Graphics.RIGHT);
					break;
				case 1:
					drawText(new StringBuffer().append("< ").append(baseLevel)
							.append(" >").toString(), 0, 168, 90 + (1
							* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
							| Graphics.RIGHT);
					break;
				case 2:
					drawTextBytes(imageData[17 + sfxVolume / 33], 0, 168, 90 + (2
							* (charWidths[0][1] + 8) + 4 - 1), Graphics.TOP
							| Graphics.RIGHT);
					break;
				case 3:
					drawTextBytes(imageData[soundEnabled ? 15 : 16], 0, 168, 90 + 3
							* (charWidths[0][1] + 8) + 4 - 1, Graphics.TOP
							| Graphics.RIGHT);
					break;
				}
				font.highlight = 0;
			}
			drawLabelLine(30, true);
			drawLabelLine(34, false);
			if ((count1 = cycleSelection(4)) < 0) {
				playMusic(1, 1, 100);
				gameState = 6;
				cameraY = 0;
				saveGame(false, false);
				break;
			}
			// The code goes on only on confirm or when key 5 or key 4 is down. Otherwise nothing
			// changes this frame.
			if (count1 <= 0 && inputBuffer[5] >= 0 && inputBuffer[4] >= 0
					&& inputBuffer[5] >= 0 && inputBuffer[4] >= 0) {
				break;
			}
			switch (cameraY) {
			case 0:
				// With key 5 not down, which means key 4 or confirm, the value steps forward; key
				// 5 steps it back. Difficulty wraps within 0..2.
				if (inputBuffer[5] >= 0 && inputBuffer[5] >= 0) {
					difficulty2 = (byte) (difficulty2 == 2 ? 0 : difficulty2 + 1);
				} else {
					difficulty2 = (byte) (difficulty2 == 0 ? 2 : difficulty2 - 1);
				}
				break;
			case 1:
				if (inputBuffer[5] >= 0 && inputBuffer[5] >= 0) {
					// The start level cycles 3 -> 5 -> 8 -> 3 forward and in the reverse order
					// backward.
					baseLevel = (byte) (baseLevel == 3 ? 5 : baseLevel == 5 ? 8 : 3);
				} else {
					baseLevel = (byte) (baseLevel == 3 ? 8 : baseLevel == 5 ? 3 : 5);
				}
				break;
			case 2:
				if (inputBuffer[5] >= 0 && inputBuffer[5] >= 0) {
					sfxEnabled = true;
					// Volume steps up 0 -> 40 -> 70 -> 100. The raw sums 33 and 73 are snapped to
					// 40 and 70, and anything 99 or more is capped at 100.
					sfxVolume += 33;
					if (sfxVolume == 33) {
						sfxVolume = 40;
					}
					if (sfxVolume == 73) {
						sfxVolume = 70;
					}
					if (sfxVolume >= 99) {
						sfxVolume = 100;
					}
				} else {
					// Volume steps down 100 -> 70 -> 40 -> 0. 67 becomes 70 and anything at or
					// below 30 turns sound off. The branch that gives 50 is reached only from 70
					// if the volume is 70, which it is not.
					sfxVolume -= 33;
					if (sfxVolume <= 30) {
						sfxVolume = 0;
						sfxEnabled = false;
						stopAll();
					} else if (sfxVolume == 37) {
						sfxVolume = 50;
					} else if (sfxVolume == 67) {
						sfxVolume = 70;
					}
				}
				// Music volume always tracks the effect volume from this screen.
				musicVolume = sfxVolume;
				effectsOn = sfxEnabled;
				// A sound cue plays at the new volume as feedback.
				playMusic(2, 1, 100);
				break;
			case 3:
				soundEnabled = !soundEnabled;
				if (soundEnabled) {
					// Turning vibration on gives a 500 ms pulse as feedback.
					vibrate2(500);
				}
				break;
			}
			break;
		case 10: {
			// HELP
			paintGradient(true);
			font.highlight = 1;
			drawTextBytes(imageData[3], 0, 88, 65, Graphics.TOP
					| Graphics.HCENTER);
			font.highlight = 0;

			// Help shows two of the six pages at a time, starting at statBuffer[3]. This assumes
			// statBuffer[3] is even and in 0..4.
			for (int idx = statBuffer[3]; idx < statBuffer[3] + 2 && idx < 6; idx++) {
				graphics2.drawImage(frameImages[41][0], 88, 105
						+ (idx - statBuffer[3]) * (charWidths[0][1] * 2 + 10),
						Graphics.TOP | Graphics.HCENTER);
				drawTextBytes(imageData[40 + idx], 0, 88, 105
						+ (idx - statBuffer[3]) * (charWidths[0][1] * 2 + 10)
						+ 3, Graphics.TOP | Graphics.HCENTER);
			}
			int mid = 2 * (charWidths[0][1] * 2 + 10) / 2;
			drawText("<", 0, 2, 105 + mid, Graphics.TOP | Graphics.LEFT);
			drawText(">", 0, 174, 105 + mid, Graphics.TOP | Graphics.RIGHT);
			drawLabelLine(31, false);
			drawLabelLine(35, true);
			// Only key 5 pages back. Key 1, key 8 or key 4 pages forward through the else branch.
			if (inputBuffer[1] >= 0 && inputBuffer[8] >= 0
					&& inputBuffer[4] >= 0) {
				if (inputBuffer[5] < 0 || inputBuffer[5] < 0) {
					// Prev
					playMusic(2, 1, 100);
					// Going back from page 0 wraps to 4, the last pair.
					statBuffer[3] = (short) (statBuffer[3] - 2);
					if (statBuffer[3] < 0) {
						statBuffer[3] = 4;
					}
				}
			} else {
				// Next
				statBuffer[3] = (short) (statBuffer[3] + 2);
				// Example: 4 + 2 = 6, and 6 % 6 = 0, so the help wraps to the first pair.
				statBuffer[3] = (short) (statBuffer[3] % 6);
				playMusic(2, 1, 100);
			}
			if (inputBuffer[9] < 0) {
				gameState = 6;
				playMusic(1, 1, 100);
			}
			break;
		}
		case 11:
			// The menu string table is dropped entry by entry before the credits table is loaded,
			// so both are not held at once.
			if (imageData != null) {
				for (count1 = 0; count1 < imageData.length; count1++) {
					imageData[count1] = null;
				}
			}
			imageData = null;

			imageData = loadTextTable(1);
			// createScrollBuffer fills graphics, altTileImages[0], colorBuffer and buffer. These
			// are freed again on both exits below.
			createScrollBuffer();
			musicVolume2 = 0;
			gameState = 12;
		case 12:
			// scrolling credits
			paintGradient(false);
			// updateScroll returns true when the credits have finished. The same cleanup runs as
			// for the back key.
			if (updateScroll(false)) {
				stopAll();
				gameState = 6;
				graphics = null;
				// altTileImages[0] is cleared before the array itself, in case the array is also
				// referenced from elsewhere.
				altTileImages[0] = null;
				altTileImages = null;
				colorBuffer = null;
				buffer = null;
				if (imageData != null) {
					for (count1 = 0; count1 < imageData.length; count1++) {
						imageData[count1] = null;
					}
				}
				imageData = null;
				// The menu text table is loaded again, because main-menu indexes assume table 0.
				imageData = loadTextTable(0);
				font.sprite = sprites[0];
				System.gc();
				break;
			}
			drawLabelLine(81, true);
			graphics2.setClip(0, 0, 176, 220);
			graphics2.drawImage(frameImages[40][0], 88, 18, Graphics.TOP
					| Graphics.HCENTER);
			if (inputBuffer[9] < 0) {
				stopAll();
				playMusic(1, 1, 100);
				gameState = 6;
				if (imageData != null) {
					for (count1 = 0; count1 < imageData.length; count1++) {
						imageData[count1] = null;
					}
				}
				imageData = null;
				imageData = loadTextTable(0);
				graphics = null;
				altTileImages[0] = null;
				altTileImages = null;
				colorBuffer = null;
				buffer = null;
				System.gc();
			}
			break;
		case 13: {
			// Table 2 holds the strings for this links screen and the game. imageData is dropped
			// first so the old table can be reclaimed.
			imageData = null;

			imageData = loadTextTable(2);
			cursorColumn = 0;
			previousColumn = -1;
			lastIconIndex = -1;
			animTick = 0;
			iconLeftX = 4;
			iconRightX = 156;
			linkBlink = false;
			audioReady = false;
			rightSlide = 0;
			leftSlide = 0;
			// Link targets come from JAD properties. A missing property, an empty one or "no"
			// turns that link off.
			aspUrl = readAppProperty("URL-ASP2");
			if (aspUrl != null) {
				aspUrl = aspUrl.trim();
			}
			helpText = readAppProperty("URL-PPTT");
			if (helpText != null) {
				helpText = helpText.trim();
			}

			mdplUrl = readAppProperty("URL-MDPL");
			if (mdplUrl != null) {
				mdplUrl = mdplUrl.trim();
			}
			creditsText = readAppProperty("URL-OPERATOR");
			if (creditsText != null) {
				creditsText = creditsText.trim();
			}
			errorText = "";
			if (aspUrl != null && aspUrl.toLowerCase().compareTo("no") != 0
					|| helpText != null
					&& helpText.toLowerCase().compareTo("no") != 0
					|| mdplUrl != null && mdplUrl.toLowerCase().compareTo("no") != 0
					) {
					// The blink overlay for links is loaded only if at least one of the first
					// three links is on.
					fadeImage = loadSprite("/SPRITE.pak", 53, 0, 1);
			}
			
			if (creditsText != null
					&& creditsText.toLowerCase().compareTo("no") != 0) {
				linkIconBottom = loadSprite("/SPRITE.pak", 52, 0, 1);
			}
			//initialize the record flag.
			if ( hasSave == false ){
				hasSave = true;
				saveRecordFlag();	
				extraIcon = null;
			}
			bannerImage = loadSprite("/SPRITE.pak", 47, 0, 1);
			bgImage = loadSprite("/SPRITE.pak", 48, 0, 1);
			operatorIconB = loadSprite("/SPRITE.pak", 49, 0, 1);
			iconOnB = loadSprite("/SPRITE.pak", 50, 0, 1);
			// heartImage and coinImage are the left and right arrows. They are swapped to the
			// pressed images for a few frames on a key press.
			heartImage = bannerImage;
			coinImage = bgImage;
			levelPreviewIcon = null;
			// frameIndex picks the text shown on the fourth page.
			frameIndex = 45;
			gameState = 14;
			break;
		}
		case 14: {
			//show menu
			if (running) {
				gameState = 15;
				running = false;
			}

			// Left moves the page back with wraparound over 0..3. A slide animation of 5 frames
			// starts only if no right slide is in progress.
			if (inputBuffer[5] < 0 || inputBuffer[5] < 0) {
				previousColumn = cursorColumn;
				cursorColumn--;
				if (cursorColumn < 0) {
					cursorColumn = 3;
				}
				if (rightSlide == 0) {
					leftSlide = 5;
				}

				heartImage = operatorIconB;
			}

			if (inputBuffer[4] < 0 || inputBuffer[4] < 0) {
				previousColumn = cursorColumn;
				cursorColumn++;
				if (cursorColumn > 3) {
					cursorColumn = 0;
				}

				if (leftSlide == 0) {
					rightSlide = 5;
				}

				coinImage = iconOnB;
			}

			// OK opens the current page's link with the platform. errorText holds the link target;
			// "no" or an empty value means no link.
			if (inputBuffer[1] < 0 && errorText != null
					&& errorText.compareTo("") != 0
					&& errorText.toLowerCase().compareTo("no") != 0) {//OK Pressed
				try {
					// Failures to open a link are ignored, so the screen keeps running.
					cMIDlet.app.platformRequest(errorText);
				} catch (Exception exception) {
				}
			}

			if (inputBuffer[8] < 0) {
				gameState = 15;
			}
			// restore the arrow images after the press animation
			if (leftSlide + rightSlide != 0) {
				if (rightSlide != 0) {
					if (rightSlide == 1) {
						coinImage = bgImage;
					}
					rightSlide--;
				} else {
					if (leftSlide == 1) {
						heartImage = bannerImage;
					}
					leftSlide--;
				}
			}
			animTick++;
			// The link overlay blinks every 6 frames, but only while the page has a link.
			if (audioReady && animTick % 6 == 0) {
				linkBlink = !linkBlink;
			}
			graphics2.setClip(0, 0, 176, 220);
			drawMenuBackground(graphics2);
			graphics2.setColor(16776960);
			drawArrow(false, 4);
			switch (cursorColumn) {
			case 0://LOGO
				{
					// Link target and page image are settled only once the slide has ended. During
					// a slide the previous page's values stay.
					if (leftSlide + rightSlide == 0) {

						if (aspUrl != null) {
							if (aspUrl.toLowerCase().compareTo("no") != 0
									&& aspUrl.compareTo("") != 0) {
								audioReady = true;
								errorText = aspUrl;
							} else {
								audioReady = false;
								linkBlink = false;
								errorText = "no";
							}
						} else {
							audioReady = false;
							linkBlink = false;
							errorText = "no";
						}

						if (logoImage == null) {
							logoImage = loadSprite("/SPRITE.pak", 44, 0, 1);
						}
						// lastIconIndex keeps currentIcon from being reassigned on every frame.
						if (1 != lastIconIndex) {
							currentIcon = logoImage;
							lastIconIndex = 1;
						}
					}
					retryCount = 39;
					bottomButtonFrame = 40;
					// When coming from page 3 mid-slide, the icon is not drawn, so the old layout
					// is not overlaid.
					if (previousColumn == 3 && leftSlide + rightSlide != 0) {
						break;
					}
					try {
						graphics2.drawImage(currentIcon, (176 - currentIcon
								.getWidth()) / 2, 0, 0);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					break;
				}
			case 1://ppt
				{
					if (leftSlide + rightSlide == 0) {
						if (helpText != null) {
							if (helpText.toLowerCase().compareTo("no") != 0
									&& helpText.compareTo("") != 0) {
								audioReady = true;
								errorText = helpText;
							} else {
								audioReady = false;
								linkBlink = false;
								errorText = "no";
							}
						} else {
							audioReady = false;
							linkBlink = false;
							errorText = "no";
						}

						if (pptIcon == null) {
							pptIcon = loadSprite("/SPRITE.pak", 45, 0, 1);
						}

						if (2 != lastIconIndex) {
							currentIcon = pptIcon;
							lastIconIndex = 2;
							errorText = helpText;
							// helpText is read here without a null check. Page 1 relies on
							// URL-PPTT being present once the page settles.
							if (helpText.toLowerCase().compareTo("no") == 0) {
								audioReady = false;
								linkBlink = false;
							} else {
								audioReady = true;
							}
						}
					}

					retryCount = 41;
					bottomButtonFrame = 42;
					graphics2.drawImage(currentIcon, (176 - currentIcon
							.getWidth()) / 2, 0, 0);
					break;
				}
			case 2://bottom button
				{
					if (leftSlide + rightSlide == 0) {
						if (mdplUrl != null) {
							if (mdplUrl.toLowerCase().compareTo("no") != 0
									&& mdplUrl.compareTo("") != 0) {
								audioReady = true;
								errorText = mdplUrl;
							} else {
								audioReady = false;
								linkBlink = false;
								errorText = "no";
							}
						} else {
							audioReady = false;
							linkBlink = false;
							errorText = "no";
						}
						if (buttonImage == null) {
							buttonImage = loadSprite("/SPRITE.pak", 46, 0, 1);
						}
						if (3 != lastIconIndex) {
							currentIcon = buttonImage;
							lastIconIndex = 3;
						}
					}
					retryCount = 43;
					bottomButtonFrame = 44;

					if (previousColumn != 3 || leftSlide + rightSlide == 0) {

						graphics2.drawImage(currentIcon, (176 - currentIcon
								.getWidth()) / 2, 0, 0);
					}
					break;

				}
			case 3://level
				{
					if (levelPreviewIcon == null) {
						levelPreviewIcon = loadSprite("/SPRITE.pak", 39, 0, 1);
					}

					if (leftSlide + rightSlide == 0) {
						graphics2.drawImage(levelPreviewIcon, 88, 13,
								Graphics.TOP | Graphics.HCENTER);
						drawTextBytes(imageData[frameIndex], 0, 88, 82,
								Graphics.HCENTER);

						if (creditsText != null) {
							if (creditsText.toLowerCase().compareTo("no") != 0
									&& creditsText.compareTo("") != 0) {
								audioReady = true;
								errorText = creditsText;
							} else {
								audioReady = false;
								linkBlink = false;
								errorText = "no";
							}
						} else {
							audioReady = false;
							linkBlink = false;
							errorText = "no";
						}

					}
					// -1 tells the caption drawing below that page 3 has no caption lines.
					retryCount = -1;
					bottomButtonFrame = -1;
					break;
				}
			}

			// arrows wobble
			if (animTick == 3) {
				iconLeftX--;
				iconRightX++;
			}

			if (animTick == 6) {
				iconLeftX--;
				iconRightX++;
			}

			if (animTick == 9) {
				iconLeftX++;
				iconRightX--;
			}

			if (animTick == 12) {
				iconLeftX++;
				iconRightX--;
			}

			if (animTick == 15) {
				iconLeftX++;
				iconRightX--;
			}

			if (animTick == 18) {
				iconLeftX--;
				iconRightX++;

				animTick = 0;
			}
			//draw a text
			if (leftSlide + rightSlide == 0
					&& (retryCount != -1 && bottomButtonFrame != -1)) {
				drawTextBytes(imageData[retryCount], 0, 88, 188,
						Graphics.BOTTOM | Graphics.HCENTER);
				drawTextBytes(imageData[bottomButtonFrame], 0, 88, 200,
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			graphics2.drawImage(heartImage, iconLeftX, 90, 0);
			graphics2.drawImage(coinImage, iconRightX, 90, 0);

			if ( (linkBlink && cursorColumn != 3) && ( previousColumn != 3 || leftSlide + rightSlide == 0 ))
				graphics2.drawImage(fadeImage, (176 - fadeImage.getWidth()) / 2,
						90, 0);

			// creditsText is compared without a null check. Reaching this needs linkBlink, which
			// is only set when creditsText is non-null.
			if ( (linkBlink && creditsText.compareTo("no") != 0 && cursorColumn == 3) && ( previousColumn != 3 || leftSlide + rightSlide == 0 ))
				graphics2.drawImage(linkIconBottom,
						(176 - linkIconBottom.getWidth()) / 2, 145, 0);

		}
			break;
		case 15:
			cameraY = 0;
			gameState = 16;
			cursorShift = 0;
			break;
		case 16: {
			drawMenuBackground(graphics2);
			graphics2.setClip(13, 68, 151, 86);
			graphics2.setColor(0);
			graphics2.fillRect(13, 68, 150, 85);
			graphics2.setColor(16777215);
			graphics2.drawRect(13, 68, 150, 85);
			// The blink counter is advanced while it is tested, so the ">" prompt flashes on a
			// 4-frame cycle.
			if ((statBuffer[0]++ & 4) != 0) {
				font.sprite = sprites[29];
				drawText(">", 1, 159, 149, Graphics.BOTTOM | Graphics.RIGHT);
			}
			font.sprite = sprites[0];
			drawTextBytes(imageData[1], 0, 88, 80 + 2 * (charWidths[0][1] + 1),
					Graphics.TOP | Graphics.HCENTER);

			drawTextBytes(imageData[4], 0, 88, 80 + 3 * (charWidths[0][1] + 1),
					Graphics.TOP | Graphics.HCENTER);
			// cursorShift is 0 here, so the cursor sits at a fixed x.
			drawText("> ", 0, 49 - cursorShift, 80 + (cameraY + 2)
					* (charWidths[0][1] + 1), Graphics.TOP
					| Graphics.RIGHT);
			if ((count1 = cycleSelection(2)) > 0) {
				switch (cameraY) {
				case 0:
					// OK
					gameState = 14;
					break;
				case 1:
					// Exit
					releaseImages();

					imageData = null;
					imageData = loadTextTable(0);
					gameState = 6;
					break;
				}
			}
		}
			break;
		case 17: {
			// render the high score rows into images
			altTileImages = new Image[10];
			// drawText draws into graphics2, so it is pointed at each offscreen image in turn and
			// restored afterwards.
			Graphics savedGraphics = graphics2;
			int[] pixels = new int[176 * charWidths[0][1]];
			for (count1 = 0; count1 < 10; count1++) {
				Image tmpImage;
				graphics2 = (tmpImage = Image.createImage(176,
						charWidths[0][1])).getGraphics();
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, charWidths[0][1]);
				font.highlight = 1;
				// y=-1 lifts the text by one pixel so it fits in the row image's height.
				drawText(new String(new StringBuffer().append(count1 + 1)
						.append(":").toString()), 0, 20, -1, Graphics.TOP
						| Graphics.RIGHT);
				font.highlight = 0;
				// Rows with score 0 show only their rank number.
				if (highScores[count1] > 0) {
					charBuffer[0] = (byte) highScoreNames[count1][0];
					charBuffer[1] = (byte) highScoreNames[count1][1];
					charBuffer[2] = (byte) highScoreNames[count1][2];
					// A 0 byte ends the three-letter name for drawTextBytes.
					charBuffer[3] = 0;
					drawTextBytes(charBuffer, 0, 35, -1,
							Graphics.TOP | Graphics.LEFT);
					drawText(new String(new StringBuffer().append(
							highScores[count1]).append("").toString()), 0, 150,
							-1, Graphics.TOP | Graphics.RIGHT);
					font.sprite = sprites[29];
					drawText("PTS", 1, 166, 0,
							Graphics.TOP | Graphics.RIGHT);
					font.sprite = sprites[0];
				}
				tmpImage.getRGB(pixels, 0, 176, 0, 0, 176, charWidths[0][1]);
				// black becomes transparent
				for (int px = 0; px < 176; px++) {
					for (int py = 0; py < charWidths[0][1]; py++) {
						if ((pixels[py * 176 + px] & 0xffffff) == 0) {
							pixels[py * 176 + px] &= 0xffffff;
						} else {
							pixels[py * 176 + px] |= 0xff000000;
						}
					}
				}
				altTileImages[count1] = Image.createRGBImage(pixels, 176,
						charWidths[0][1], true);
			}
			graphics2 = savedGraphics;
			gameState = 18;
		}
		case 18:
			// high scores
			paintGradient(false);
			font.sprite = sprites[0];
			font.highlight = 1;
			drawTextBytes(imageData[2], 0, 88, 10, Graphics.TOP
					| Graphics.HCENTER);
			font.highlight = 0;
			for (count1 = 0; count1 < 10; count1++) {
				graphics2.drawImage(altTileImages[count1], 0, 31 + count1
						* (charWidths[0][1] + 5), Graphics.TOP | Graphics.LEFT);
			}
			drawLabelLine(30, true);
			if (inputBuffer[9] < 0) {
				gameState = 6;
				playMusic(1, 1, 100);
				for (count1 = 0; count1 < 10; count1++) {
					altTileImages[count1] = null;
				}
				altTileImages = null;
				System.gc();
			}
			break;
		case 19:
			// Select level
			levelIndex = 0;
			// loadGame fills levelIndex, maxLevel and the lives, which the branches below read.
			loadGame();
			// With no progress saved, the game starts a new run from level 0 with fresh lives and
			// score.
			if (maxLevel == 0) {
				bestScore = 0;
				lastLevel = baseLevel;

				difficulty = 2;
				mapWidth = 0;
				exitFlag = 0;

				ammo2 = 3;
				gameState = 31;

				levelIndex = 0;
				break;
			}
			// A saved run partway through, with lives left, offers continue; otherwise the level
			// picker opens. Falls through into state 20.
			if (levelIndex != 0 && levelIndex < 26 && lastLevel > 0) {
				gameState = 20;
				cameraY = 1;
			} else {
				gameState = 22;
				// Levels come in pairs, a stage and its bonus. & 0xfe rounds down to the even
				// stage index.
				cameraY = (maxLevel & 0xfe);
				break;
			}
		case 20:
			// new game / continue
			if (paused) {
				cameraY = 0;
			}
			if ((count1 = cycleSelection(2)) > 0) {
				playMusic(2, 1, 100);
				// Row 0 is new game, which asks for confirmation in state 21. Row 1 continues the
				// saved run.
				if (cameraY == 0) {
					gameState = 21;
					cameraY = 1;
					break;
				}
				musicVolume2 = 0;
				levelPixelWidth = 0;
				gameState = 31;
				break;
			}
			if (count1 < 0) {
				playMusic(1, 1, 100);
				gameState = 6;
				break;
			}
			paintGradient(true);
			if (cameraY == 0) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(imageData[21], 0, 88, 100 + (charWidths[0][1] + 6),
					Graphics.TOP | Graphics.HCENTER);
			if (cameraY == 1) {
				font.highlight = 1;
			} else {
				font.highlight = 0;
			}
			drawTextBytes(imageData[22], 0, 88, 100 + (charWidths[0][1] + 6)
					* 2, Graphics.TOP | Graphics.HCENTER);
			font.highlight = 0;
			drawLabelLine(34, false);
			drawLabelLine(30, true);
			break;
		case 21: {
			if (paused) {
				cameraY = 1;
				paused = false;
			}

			if ((count1 = cycleSelection(2)) > 0) {
				if (cameraY == 0) {
					// New Game
					playMusic(2, 1, 100);
					levelIndex = 0;
					// Starting over saves levelIndex 0 right away, so the old run cannot be
					// continued.
					saveGame(true, false);
					gameState = 22;
					cameraY = (maxLevel & 0xfe);
				} else {
					playMusic(1, 1, 100);
					gameState = 20;
					cameraY = 1;
				}
			} else if (count1 < 0) {
				playMusic(1, 1, 100);
				gameState = 20;
				cameraY = 1;
			} else {
				paintGradient(true);

				drawTextBytes(imageData[23], 0, 88, 100, Graphics.TOP
						| Graphics.HCENTER);

				if (cameraY == 0) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawTextBytes(imageData[32], 0, 88, 100 + (charWidths[0][1] + 6)
						* 2, Graphics.TOP | Graphics.HCENTER);

				if (cameraY == 1) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawTextBytes(imageData[33], 0, 88, 100 + (charWidths[0][1] + 6)
						* 3, Graphics.TOP | Graphics.HCENTER);

				font.highlight = 0;
				drawLabelLine(34, false);
				drawLabelLine(30, true);
			}
		}
			break;
		case 22: {
			int first;
			paintGradient(true);
			drawLabelLine(34, false);
			drawLabelLine(30, true);
			System.out.println("Cheat choose level");
			// Keys 7 and 6 step one stage, which is 2 level indexes. Keys 5 and 4 jump a whole
			// planet.
			if (inputBuffer[7] >= 0 && inputBuffer[7] >= 0) {
				if (inputBuffer[6] >= 0 && inputBuffer[6] >= 0) {

					// Confirm starts the chosen stage with a fresh run's score and lives.
					if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
						levelIndex = (byte) cameraY;
						bestScore = 0;
						lastLevel = baseLevel;

						difficulty = 2;
						mapWidth = 0;
						exitFlag = 0;
						ammo2 = 3;

						gameState = 31;
						break;
					}
					if (inputBuffer[5] >= 0 && inputBuffer[5] >= 0) {
						if (inputBuffer[4] >= 0 && inputBuffer[4] >= 0) {
							if (inputBuffer[9] < 0) {
								gameState = 6;
								break;
							}
						} else {
							// A page holds 4 stages on the first planet and 3 on later ones, so
							// the jump is 4 or 6 indexes. Both are capped to the unlocked range.
							cameraY += (roundSixths(cameraY) > 0 ? 6 : 4);
							if (cameraY > (maxLevel & 0xfe)) {
								cameraY = (maxLevel & 0xfe);
							}
						}
					} else {
						cameraY -= (roundSixths(cameraY) < 5 ? 6 : 4);
						if (cameraY < 0) {
							cameraY = 0;
						}
					}
				} else if (cameraY > 1) {
					cameraY -= 2;
				}
			} else if (cameraY < (maxLevel & 0xfe)) {
				cameraY += 2;
			}

			// LEVEL
			font.sprite = sprites[0];
			font.highlight = 1;
			// The "<" and ">" marks show only when there is an earlier or later planet to switch
			// to.
			if (roundSixths(cameraY) > 0) {
				if (roundSixths(cameraY) < roundSixths(maxLevel)) {
					drawText(
							new StringBuffer()
									.append("< ")
									.append(roundSixths(cameraY) + 1 == 1 ? "I"
											: roundSixths(cameraY) + 1 == 2 ? "II"
													: roundSixths(cameraY) + 1 == 3 ? "III"
															: roundSixths(cameraY) + 1 == 4 ? "IV"
																	: "V")
									.append(" - ")
									.append(new String(
											imageData[25 + roundSixths(cameraY)]))
									.append(" >").toString(), 0, 88, 85,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					drawText(
							new StringBuffer()
									.append("< ")
									.append(roundSixths(cameraY) + 1 == 1 ? "I"
											: roundSixths(cameraY) + 1 == 2 ? "II"
													: roundSixths(cameraY) + 1 == 3 ? "III"
															: roundSixths(cameraY) + 1 == 4 ? "IV"
																	: "V")
									.append(" - ")
									.append(new String(
											imageData[25 + roundSixths(cameraY)]))
									.toString(), 0, 88, 85, Graphics.TOP
									| Graphics.HCENTER);
				}

			} else {
				if (roundSixths(cameraY) < roundSixths(maxLevel)) {
					drawText(
							new StringBuffer()
									.append(roundSixths(cameraY) + 1 == 1 ? "I"
											: roundSixths(cameraY) + 1 == 2 ? "II"
													: roundSixths(cameraY) + 1 == 3 ? "III"
															: roundSixths(cameraY) + 1 == 4 ? "IV"
																	: "V")
									.append(" - ")
									.append(new String(
											imageData[25 + roundSixths(cameraY)]))
									.append(" >").toString(), 0, 88, 85,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					drawText(
							new StringBuffer()
									.append(roundSixths(cameraY) + 1 == 1 ? "I"
											: roundSixths(cameraY) + 1 == 2 ? "II"
													: roundSixths(cameraY) + 1 == 3 ? "III"
															: roundSixths(cameraY) + 1 == 4 ? "IV"
																	: "V")
									.append(" - ")
									.append(new String(
											imageData[25 + roundSixths(cameraY)]))
									.toString(), 0, 88, 85, Graphics.TOP
									| Graphics.HCENTER);
				}
			}
			font.highlight = 0;
			// first is the index of the first stage on the page. Pages after the first start 2
			// earlier because of roundSixths.
			int pos = first = roundSixths(cameraY) * 6 + (roundSixths(cameraY) > 0 ? -2 : 0);

			// At most 2 or 3 stages are listed, and never past maxLevel. The stage number is
			// (pos-first)/2+1.
			while (pos < (first + ((roundSixths(cameraY) > 0) ? 6 : 4))
					&& pos <= maxLevel) {
				if (pos == cameraY) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawText(
						new StringBuffer().append(new String(imageData[24]))
								.append(" ").append((pos - first) / 2 + 1)
								.toString(), 0, 88, 120 + (pos - first)
								* (charWidths[0][1] + 1), Graphics.TOP
								| Graphics.HCENTER);
				pos += 2;
			}
			font.highlight = 0;
			drawLabelLine(34, false);
			drawLabelLine(30, true);
		}
			break;
		case 23:
			gameState = 24;
			cameraY = 1;
			break;
		case 24:
		case 26:
		case 34:
		case 35:
		case 36:
		case 38:
		case 40:
		case 44:
		case 46:
		case 59:
			// These in-game overlay states share a paused branch. After an interrupt the level is
			// redrawn behind the dialog and keys are cleared, so the keys held at the time are not
			// acted on.
			if (paused) {
				graphics2.setClip(0, 0, 176, 220);
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, 220);
				// Together these set fade to 0xff: all flags on, so everything is redrawn.
				fade &= 0xff;
				fade |= 0xff;

				// Yes/no dialogs come back with "No" selected and the pause menu with its first
				// row.
				if (gameState == 24 || gameState == 26 || gameState == 59) {
					cameraY = 1;
				}
				if (gameState == 34) {
					cameraY = 0;
				}

				clearKeys();
				graphics2.setClip(0, 14, 176, 176);
				count3 = 0;
				for (count1 = 0; count1 < commandSize; count1++) {
					drawLayer(count1, 0, 14 + count3);
					count3 += levelData[count1][3] * 16;
				}
				paintWorld(0);
				paused = false;
			}

			graphics2.setClip(0, 0, 176, 220);
			graphics2.setColor(0);
			// Clears the lower right corner, where a blinking prompt may have been drawn.
			graphics2.fillRect(161, 212, 15, 8);
			// fade 255 asks for a full redraw each frame under the overlays.
			fade = 255;
			switch (gameState) {
			case 24:
				if ((count1 = cycleSelection(2)) > 0) {

					if (cameraY == 0) {
						// Yes
						clearAssets(true);
						// -1 ends the state machine. Presumably the run loop treats it as a
						// request to exit.
						gameState = -1;
						break;
					} else {
						// No
						gameState = 34;
						cameraY = 0;
						break;

					}
				} else if (count1 < 0) {
					gameState = 34;
					cameraY = 0;
				} else {
					graphics2.setClip(13, 68, 151, 86);
					graphics2.setColor(0);
					graphics2.fillRect(13, 68, 150, 85);
					graphics2.setColor(16777215);
					graphics2.drawRect(13, 68, 150, 85);
					drawCursor(34, false);
					drawTextBytes(imageData[13], 0, 88, 80,
							Graphics.TOP | Graphics.HCENTER);
					for (count1 = 0; count1 < 2; count1++) {
						drawTextBytes(imageData[14 + count1], 0, 88,
								80 + (count1 + 2) * (charWidths[0][1] + 1),
								Graphics.TOP | Graphics.HCENTER);
					}
					drawText("> ", 0, 72, 80 + (cameraY + 2)
							* (charWidths[0][1] + 1), Graphics.TOP
							| Graphics.RIGHT);
				}
				break;
			case 26:
				if ((count1 = cycleSelection(2)) > 0) {
					// Ok

					if (cameraY == 0) {
						musicVolume2 = 0;
						gameState = 27;
						clearAssets(true);
						break;
					} else {
						// No
						gameState = 34;
						cameraY = 0;
						break;

					}
				} else if (count1 < 0) {
					gameState = 34;
					cameraY = 0;
				} else {
					graphics2.setClip(13, 68, 151, 86);
					graphics2.setColor(0);
					graphics2.fillRect(13, 68, 150, 85);
					graphics2.setColor(16777215);
					graphics2.drawRect(13, 68, 150, 85);
					drawCursor(34, false);
					drawTextBytes(imageData[13], 0, 88, 80,
							Graphics.TOP | Graphics.HCENTER);
					for (count1 = 0; count1 < 2; count1++)
					{
						drawTextBytes(imageData[14 + count1], 0, 88,
								80 + (count1 + 2) * (charWidths[0][1] + 1),
								Graphics.TOP | Graphics.HCENTER);
					}
					drawText("> ", 0, 72, 80 + (cameraY + 2)
							* (charWidths[0][1] + 1), Graphics.TOP
							| Graphics.RIGHT);
				}
				break;
			case 34:
				// PAUSE
				graphics2.setClip(13, 68, 151, 86);
				graphics2.setColor(0);
				graphics2.fillRect(13, 68, 150, 85);
				graphics2.setColor(16777215);
				graphics2.drawRect(13, 68, 150, 85);
				drawCursor(34, false);
				for (count1 = 0; count1 < 5; count1++)
				{
					if (count1 == cameraY) {
						drawText(">", 0, 43, 80 + count1
								* (charWidths[0][1] + 2), Graphics.TOP
								| Graphics.RIGHT);
					}
					drawTextBytes(imageData[count1 + 1], 0, 47,
							80 + count1 * (charWidths[0][1] + 2),
							Graphics.TOP | Graphics.LEFT);
				}
				// Pause rows: 0 resume, 1 restart, 2 options, 3 quit to title, 4 exit. Rows 1, 3
				// and 4 go through one-frame setup states, which then show a confirmation.
				if ((count1 = cycleSelection(5)) > 0) {
					switch (cameraY) {
					case 1:
						gameState = 58;
						System.out.println("new state >> ingame restart init");
						break;
					case 2:
						cameraY = 0;
						gameState = 35;
						break;
					case 3:
						gameState = 25;
						break;
					case 4:
						gameState = 23;
						break;
					case 0:
						gameState = 33;
						fade |= 0xff;
						break;
					}
				}
				// Back resumes the game.
				if (count1 < 0) {
					gameState = 33;
				}
				break;
			case 35:
				// OPTIONS
				graphics2.setClip(13, 68, 151, 86);
				graphics2.setColor(0);
				graphics2.fillRect(13, 68, 150, 85);
				graphics2.setColor(16777215);
				graphics2.drawRect(13, 68, 150, 85);
				drawCursor(34, false);

				font.sprite = sprites[0];
				for (count1 = 0; count1 < 4; count1++)
				{
					drawTextBytes(imageData[6 + count1], 0, 28, 78
							+ (count1 * (charWidths[0][1] + 2) + 3),
							Graphics.TOP | Graphics.LEFT);
				}
				drawTextBytes(imageData[sfxEnabled ? 10 : 11], 0, 157, 78
						+ (0 * (charWidths[0][1] + 2) + 3), Graphics.TOP
						| Graphics.RIGHT);
				drawTextBytes(imageData[soundEnabled ? 10 : 11], 0, 157, 78
						+ (1 * (charWidths[0][1] + 2) + 3), Graphics.TOP
						| Graphics.RIGHT);
				drawText("> ", 0, 26, 78 + (cameraY * (charWidths[0][1] + 2) + 3), Graphics.TOP | Graphics.RIGHT);
				if ((count1 = cycleSelection(4)) > 0) {
					switch (cameraY) {
					case 0:
						sfxEnabled = !sfxEnabled;
						effectsOn = sfxEnabled;
						if (!sfxEnabled) {
							stopAll();
							sfxVolume = 0;
							musicVolume = 0;
						}
						if (sfxEnabled && sfxVolume == 0) {
							sfxVolume = 75;
							musicVolume = 75;
						}
						break;

						//Vibration
					case 1:
						soundEnabled = !soundEnabled;
						if (soundEnabled) {
							vibrate2(500);
						}
						break;
					case 2:
						gameState = 36;
						statBuffer[3] = 0;
						break;
						// Back
					case 3:
						cameraY = 0;
						gameState = 34;
						// Leaving options saves settings only: saveGame(false, true).
						saveGame(false, true);
						break;
					}
				} else if (count1 < 0) {
					cameraY = 0;
					gameState = 34;
					saveGame(false, true);
				} else {
					// Left or right toggles the highlighted option, the same as confirm does for
					// rows 0 and 1.
					if (inputBuffer[5] < 0 || inputBuffer[4] < 0
							|| inputBuffer[5] < 0 || inputBuffer[4] < 0) {
						if (cameraY == 0) {
							sfxEnabled = !sfxEnabled;
							effectsOn = sfxEnabled;
							if (!sfxEnabled) {
								stopAll();
								sfxVolume = 0;
								musicVolume = 0;
							}
							if (sfxEnabled && sfxVolume == 0) {
								sfxVolume = 75;
								musicVolume = 75;
							}

						} else if (cameraY == 1) {
							soundEnabled = !soundEnabled;

							if (soundEnabled) {
								vibrate2(500);
							}

						}

					}
				}
				break;
			case 36:
				graphics2.setClip(13, 68, 151, 86);
				graphics2.setColor(0);
				graphics2.fillRect(13, 68, 150, 85);
				graphics2.setColor(16777215);
				graphics2.drawRect(13, 68, 150, 85);
				font.sprite = sprites[0];
				// Game help shows two pages at a time from strings 17+. Advancing past the last
				// pair goes back to options.
				for (count1 = statBuffer[3]; count1 < statBuffer[3] + 2
						&& count1 < 6; count1++) {
					drawTextBytes(imageData[17 + count1], 0, 88,
							74 + (count1 - statBuffer[3])
									* (charWidths[0][1] + 25), Graphics.TOP
									| Graphics.HCENTER);
				}
				if ((statBuffer[0]++ & 4) != 0) {
					font.sprite = sprites[29];
					drawText(">", 1, 159, 149, Graphics.BOTTOM | Graphics.RIGHT);
				}
				font.sprite = sprites[29];
				drawTextBytes(imageData[9], 1, 17, 149, Graphics.BOTTOM | Graphics.LEFT);
				if (inputBuffer[1] >= 0 && inputBuffer[8] >= 0
						&& inputBuffer[4] >= 0) {
					if (inputBuffer[9] < 0) {
						gameState = 35;
					}
				} else {
					// Next
					statBuffer[3] = (short) (statBuffer[3] + 2);
					if (statBuffer[3] >= 6) {
						gameState = 35;
					}
				}
				break;
			case 38:
				graphics2.setClip(0, 14, 177, 37);
				for (count1 = 0; count1 < 6; count1++) {
					// Six bands of 8 px, brighter blue toward the bottom. statBuffer[0] is the
					// banner's y offset and slides in from -36.
					graphics2.setColor(0, 0, 100 + count1 * 20);
					graphics2.fillRect(0, statBuffer[0] + 14 + count1 * 6, 176,
							8);
				}
				bonusEffect.setPosition(24, statBuffer[0] + 14 + 2 + 16);
				graphics2.setClip(52, 14, 177, 37);
				graphics2.setColor(16777215);
				font.sprite = sprites[29];
				// wrapText fits the message into 121 x 36 px at x=52, to the right of the
				// portrait.
				drawTextBytes(wrapText(imageData[currentPage + bossPhase], 1,
						121, 36), 1, 52, statBuffer[0] + 14 + 18 - 2,
						Graphics.VCENTER | Graphics.LEFT);
				font.sprite = sprites[0];
				// The banner slides down 3 px a frame and stops at 0. Example: -36 reaches 0 in 12
				// frames.
				if (statBuffer[0] < 0) {
					statBuffer[0] = (short) (statBuffer[0] + 3);
					if (statBuffer[0] > 0)
						statBuffer[0] = 0;
				}
				if (statBuffer[0] >= 0) {
					// Once the banner settles, counter 0 becomes -2, the wait-for-key state. After
					// a key it is set to -1, then on the next frame to 16 for a short delay before
					// the next page.
					if (counter == 0)
						counter = -2;
					if (counter == -1)
						counter = 16;
					if (counter == -2) {
						if ((statBuffer[2]++ & 4) != 0) {
							font.sprite = sprites[29];
							drawText(">", 1, 174, 50,
									Graphics.BOTTOM | Graphics.RIGHT);
							font.sprite = sprites[0];
						}
						if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
							bossPhase++;
							counter = -1;
							// menuCursor is the number of message pages. After the last one, play
							// resumes and the portrait is released.
							if (bossPhase >= menuCursor) {
								gameState = 33;
								bonusEffect.sprite = null;
								bonusEffect.animData = null;
							}
						}
					}
				}
				break;
			case 40:
				graphics2.setClip(0, 0, 176, 220);
				graphics2.setColor(0);
				// Two black bars close from top and bottom at 2 px a frame until they meet at 110.
				// Scanlines are drawn over the whole screen.
				graphics2.fillRect(0, 0, 176, statBuffer[3]);
				graphics2.fillRect(0, 220 - statBuffer[3], 176, statBuffer[3]);
				for (count1 = 1; count1 < 220; count1 += 2) {
					graphics2.drawLine(0, count1, 176, count1);
				}
				if (statBuffer[3] < 110) {
					statBuffer[3] += 2;
					counter = 24;
				} else {
					font.sprite = sprites[0];
					// cameraY2 > 0 means time was left, so the text differs from the time-out
					// case.
					if (cameraY2 > 0) {
						drawTextBytes(imageData[70], 0, 88, 110, Graphics.VCENTER
								| Graphics.HCENTER);
					} else {
						drawTextBytes(imageData[69], 0, 88, 110, Graphics.VCENTER
								| Graphics.HCENTER);
					}
					// The prompt and key are active only after counter has run out, 24 frames
					// after the bars meet.
					if (counter <= 0) {
						if ((statBuffer[1]++ & 4) != 0) {
							font.sprite = sprites[29];
							drawText(">", 1, 172, 216, Graphics.BOTTOM
									| Graphics.RIGHT);
						}
						if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
							gameState = 41;
						}
					}
				}
				break;
			case 44:
				// A box opens from the centre over 16 frames, then flashes every 2 frames.
				// Example: at frame 8 it is 68 x 30 px, half the full 136 x 60.
				if (statBuffer[0] >= 16 && (statBuffer[3]++ & 2) == 0) {
					 graphics2.setColor(15696149);
				 } else {
					 graphics2.setColor(0);
				 }
				 count3 = statBuffer[0] * 68 / 16;
				 count2 = statBuffer[0] * 30 / 16;
				 graphics2.setClip(88 - count3, 110 - count2, count3 * 2,
						 count2 * 2);
				 graphics2.fillRect(88 - count3, 110 - count2, count3 * 2,
						 count2 * 2);
				 font.sprite = sprites[0];
				 drawTextBytes(imageData[73], 0, 88, 100,
						 Graphics.VCENTER | Graphics.HCENTER);
				 // bannerTimer is in frames. Example: 48 shows "+ 3 sec", at 16 frames a second.
				 if (bannerTimer > 0) {
					 drawText(
							 new StringBuffer().append("+ ")
							 .append(bannerTimer / 16).append(" sec")
							 .toString(), 0, 88, 120, Graphics.VCENTER
							 | Graphics.HCENTER);
				 }
				 if (statBuffer[0] < 16) {
					 statBuffer[0]++;
				 } else if (statBuffer[0] == 16) {
					 counter = 16;
					 statBuffer[0]++;
				 } else if (counter <= 0) {
					 if ((statBuffer[1]++ & 2) != 0) {
						 font.sprite = sprites[29];
						 drawText(">", 1, 154, 138,
								 Graphics.BOTTOM | Graphics.RIGHT);
					 }
					 if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
						 // Saves progress, keeps the level assets (clearAssets(false)) and goes to
						 // the level setup in state 28 at step 1.
						 saveRecordFlag2(true);
						 clearAssets(false);
						 musicVolume2 = 1;
						 levelPixelWidth = 0;
						 gameState = 28;
					 }
				 }
				 break;
			case 46:
				// Example: at frame 8 of 16 the box is 88 px wide on each side and 12 px tall on
				// each side.
				count3 = statBuffer[0] * 176 / 2 / 16;
				count2 = statBuffer[0] * 24 / 16;
				graphics2.setClip(88 - count3, 110 - count2, count3 * 2,
						count2 * 2);
				graphics2.setColor(0);
				graphics2.fillRect(88 - count3, 110 - count2, count3 * 2,
						count2 * 2);
				font.sprite = sprites[0];
				drawTextBytes(imageData[74], 0, 88,
						110, Graphics.VCENTER | Graphics.HCENTER);
				if (statBuffer[0] < 16) {
					statBuffer[0]++;
				} else if (statBuffer[0] == 16) {
					counter = 16;
					statBuffer[0]++;
				} else if (counter <= 0) {
					if ((statBuffer[1]++ & 4) != 0) {
						font.sprite = sprites[29];
						drawText(">", 1, 174, 132,
								Graphics.BOTTOM | Graphics.RIGHT);
					}
					if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
						gameState = 51;
					}
				}
				break;
			case 59:
				if ((count1 = cycleSelection(2)) > 0) {
					// Ok
					if (cameraY == 0) {
						// The restart of the level is confirmed here. startLevel sets the next
						// state.
						startLevel();
						break;
					} else {
						// No
						gameState = 34;
						cameraY = 0;
						break;
					}
				} else if (count1 < 0) {
					gameState = 34;
					cameraY = 0;
				} else {
					graphics2.setClip(13, 68, 151, 86);
					graphics2.setColor(0);
					graphics2.fillRect(13, 68, 150, 85);
					graphics2.setColor(16777215);
					graphics2.drawRect(13, 68, 150, 85);
					drawCursor(34, false);
					drawTextBytes(imageData[13], 0, 88, 80,
							Graphics.TOP | Graphics.HCENTER);
					for (count1 = 0; count1 < 2; count1++)
					{
						drawTextBytes(imageData[14 + count1], 0, 88,
								80 + (count1 + 2) * (charWidths[0][1] + 1),
								Graphics.TOP | Graphics.HCENTER);
					}
					drawText("> ", 0, 72, 80 + (cameraY + 2)
							* (charWidths[0][1] + 1), Graphics.TOP
							| Graphics.RIGHT);
					drawCursor(34, false);
				}
				break;

			}
			break;

		case 25:
			gameState = 26;
			cameraY = 1;
			// -1 is kept from earlier. State 26 sets the step to 0 before clearing assets on
			// confirm.
			musicVolume2 = -1;
			break;
		case 27:
			// reload the title resources
			graphics2.setClip(0, 0, 176, 220);
			graphics2.setColor(0);
			graphics2.fillRect(0, 0, 176, 220);
			// After an interrupt, reloading starts again from step 0, since a partly loaded step
			// cannot be resumed.
			if (paused) {
				musicVolume2 = 0;
				drawProgress(musicVolume2, 7, true);
				paused = false;
				return;
			}
			drawProgress(musicVolume2, 7, true);
			// Steps 0, 1 and 6 do nothing but advance. Step 7 jumps to the main menu without a
			// further increment.
			switch (musicVolume2) {

			case 2:
				loadSprite("/SPRITE.pak", 0, 1, 3);
				break;
			case 3:
				loadSprite("/SPRITE.pak", 40, 0, 1);
				loadSprite("/SPRITE.pak", 42, 0, 1);
				loadSprite("/SPRITE.pak", 43, 0, 1);
				loadSprite("/SPRITE.pak", 41, 0, 1);
				break;
			case 4:
				// logo
				sprites[26] = new Animation();
				sprites[26].init(26);
				loadSprite("/SPRITE.pak", 26, 0, 1);

				loader.sprite = sprites[26];
				loader.setSequence(0);
				break;
			case 5:
				if (imageData != null) {
					for (count1 = 0; count1 < imageData.length; count1++) {
						imageData[count1] = null;
					}
				}
				imageData = null;
				imageData = loadTextTable(0);

				bannerTimer = -1;
				cameraY2 = -1;
				ammo = -1;
				break;
			case 7:
				gameState = 6;
				return;
			}
			musicVolume2++;
			break;
		case 28:
			// Levels
			font.highlight = 0;
			// Odd levels are the bonus halves and skip the briefing. Even levels save first and
			// then show the intro with a portrait.
			if ((levelIndex & 1) == 1) {
				levelPixelWidth = 0;
				gameState = 32;
			} else {

				saveGame(true, false);
				sprites[37] = new Animation();
				sprites[37].init(37);
				loadSprite("/SPRITE.pak", 37, 0, 1);
				bonusEffect.sprite = sprites[37];
				bonusEffect.setSequence(0);
				statBuffer[0] = 1;
				// The portrait idles for 3-8 seconds at 16 frames a second before it switches
				// sequence.
				counter = randomRange(3, 8) * 16;
				bannerTimer = 32;
				// After an interrupt, state 28 runs again on the next frame.
				if (!paused)
					gameState = 29;
			}
			break;

		case 29:
			// LEVEL INTRO
			graphics2.setClip(0, 0, 176, 15);
			graphics2.setColor(0);
			graphics2.fillRect(0, 0, 176, 15);
			graphics2.setClip(0, 0, 176, 220);
			font.sprite = sprites[0];
			// keyTable is indexed by stage, which is levelIndex/2. Column 2 is the title string
			// and column 0 the briefing text.
			drawTextBytes(imageData[keyTable[levelIndex / 2][2]], 0, 5, 3,
					Graphics.TOP | Graphics.LEFT);

			// statBuffer[0] > 0 asks for a full redraw, so it is set to 1 by callers, then cleared
			// here.
			if (paused || statBuffer[0] > 0) {
				graphics2.setClip(0, 0, 176, 220);
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, 220);

				font.sprite = sprites[0];
				drawTextBytes(imageData[keyTable[levelIndex / 2][2]], 0, 5, 3,
						Graphics.TOP | Graphics.LEFT);
				graphics2.setClip(0, 0, 176, 220);
				// blue gradient behind the briefing text
				for (count1 = 127; count1 < 207; count1 += 2) {
					// Example: line 167 gets blue 50 + 40*205/80 = 152, from 50 at the top to
					// about 250 at the bottom.
					count3 = (count1 - 127) * 205 / 80;
					graphics2.setColor(0, 0, 50 + count3);
					graphics2.drawLine(0, count1, 176, count1);
				}

				font.sprite = sprites[29];
				drawTextBytes(
						wrapText(imageData[keyTable[levelIndex / 2][0]], 1,
								166, 85),
						1, 5, 170,
						Graphics.VCENTER | Graphics.LEFT);
				font.sprite = sprites[0];
				drawLabelLine(4, true);
				paused = false;
				statBuffer[0] = 0;
			}
			// counter -1 means the timer ran out. The portrait alternates between sequence 1 for
			// 1-3 s and sequence 0 for 3-8 s.
			if (counter == -1) {
				 if (bonusEffect.animState == 0) {
					 bonusEffect.setSequence(1);
					 counter = randomRange(1, 3) * 16;
				 } else {
					 bonusEffect.setSequence(0);
					 counter = randomRange(3, 8) * 16;
				 }
			 }
			 bonusEffect.setPosition(0, 20);
			 if (bannerTimer >= 0)
				 bannerTimer--;

			 // The prompt and key press are taken only after the 32-frame guard set in state 28.
			 if (bannerTimer < 0) {
				 if ((statBuffer[3]++ & 4) != 0) {
					 font.sprite = sprites[29];
					 drawText(">", 1, 172, 216, Graphics.BOTTOM
							 | Graphics.RIGHT);
					 font.sprite = sprites[0];
				 } else {
					 graphics2.setClip(0, 0, 176, 220);
					 graphics2.setColor(0);
					 graphics2.fillRect(160, 207, 16, 13);
				 }
				 if (inputBuffer[1] < 0 || inputBuffer[1] < 0
						 || inputBuffer[8] < 0) {
					 // The portrait frames and animation are freed before loading, so both are not
					 // held in memory.
					 frameImages[37][0] = null;
					 sprites[37].release();
					 sprites[37] = null;
					 bonusEffect.sprite = null;
					 bonusEffect.animData = null;
					 // Level index 26 and up means the game is finished, so the ending is shown.
					 if (levelIndex >= 26) {
						 System.gc();
						 gameState = 49;
						 musicVolume2 = 0;
						 break;
					 }
					 levelPixelWidth = 0;
					 gameState = 32;
					 System.gc();
					 break;
				 }
			 }

			 if (inputBuffer[9] < 0) {
				 cameraY = 1;
				 gameState = 30;
			 }
			 break;
		case 30: {
			if (paused) {
				cameraY = 1;
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, 220);
				paused = false;
			}
			if ((count1 = cycleSelection(2)) > 0) {
				// Yes
				if (cameraY == 0) {
					musicVolume2 = 0;
					gameState = 27;
					// Quitting from the briefing drops all assets and reloads the title in state
					// 27.
					clearAssets(true);
					break;
				} else {
					gameState = 29;
					statBuffer[0] = 1;
					break;
				}
			} else if (count1 < 0) {
				gameState = 29;
				statBuffer[0] = 1;
			} else {
				graphics2.setClip(13, 68, 151, 86);
				graphics2.setColor(0);
				graphics2.fillRect(13, 68, 150, 85);
				graphics2.setColor(16777215);
				graphics2.drawRect(13, 68, 150, 85);
				drawCursor(34, false);
				font.sprite = sprites[0];
				drawTextBytes(imageData[13], 0, 88, 80,
						Graphics.TOP | Graphics.HCENTER);
				for (count1 = 0; count1 < 2; count1++) {
					drawTextBytes(imageData[14 + count1], 0, 88,
							80 + (count1 + 2) * (charWidths[0][1] + 1),
							Graphics.TOP | Graphics.HCENTER);
				}
				drawText("> ", 0, 72, 80 + (cameraY + 2)
						* (charWidths[0][1] + 1), Graphics.TOP
						| Graphics.RIGHT);
			}
			break;
		}
		case 31:
			stopAll();
			// Writes the record flag before the switch to the game text table.
			saveRecordFlag2(true);
			if (imageData != null) {
				for (count1 = 0; count1 < imageData.length; count1++) {
					imageData[count1] = null;
				}
			}
			imageData = null;
			imageData = loadTextTable(2);

			musicVolume2 = 0;
			levelPixelWidth = 0;
			// Even levels start a new stage, so the time counter cameraY2 is reset. Odd levels
			// keep it from the stage.
			if ((levelIndex & 1) == 0) {
				cameraY2 = 0;
			}
			gameState = 28;
			break;

		case 32: {
			// LOAD LEVEL
			graphics2.setClip(0, 0, 176, 220);
			graphics2.setColor(0);
			graphics2.fillRect(0, 0, 176, 220);
			// An interrupt restarts command loading from 0. The load steps before it are not
			// repeated.
			if (paused) {
				paused = false;
				if (levelPixelWidth < levelCommands.length / 2) {
					levelPixelWidth = 0;
					drawProgress(2 * musicVolume2, 103, true);
				}

				return;
			}

			font.sprite = sprites[0];
			// STAGE
			drawText(new StringBuffer()
					.append(new String(imageData[46])).append(" ")
					.append(levelIndex / 2 + 1).toString(), 0,
					88, 86, Graphics.TOP | Graphics.HCENTER);
			// Planet
			drawTextBytes(imageData[49+roundSixths(levelIndex)],0, 88, 100, Graphics.TOP
						| Graphics.HCENTER);
						

			font.sprite = sprites[29];
			// Mission
			if ((levelIndex & 1) == 0) {
				drawText(new StringBuffer()
						.append(new String(imageData[47]))
						.append(" ")
						.append(levelIndex < 4 ? levelIndex / 2 + 1
								: (levelIndex - 4) % 6 / 2 + 1).toString(), 1, 88,
						120, Graphics.TOP | Graphics.HCENTER);
			} else {
				drawTextBytes(imageData[48],
						1, 88, 120, Graphics.TOP | Graphics.HCENTER);
			}
			font.sprite = sprites[0];

			// Steps 0-5 load the level's base resources, one per frame. The bar reaches 12 of 103
			// before the commands.
			if (musicVolume2 < 6) {
				setLoadStage(musicVolume2++);
				drawProgress(musicVolume2 * 2, 103, true);
				break;
			}
			// Runs once, when the base resources are in and before the commands. Anything cached
			// from the last level that the new one does not use is dropped.
			if (musicVolume2 == 6 && levelPixelWidth == 0) {
				// drop cached resources that the new level no longer uses
				restoreCachedAssets();
				for (count1 = 0; cachedTilesets != null && count1 < cachedTilesets.length; count1++) {
					// The inner loop nulls the cache entry on its first comparison that does not
					// match. An entry only survives if the first live entry is the same object.
					for (count2 = 0; count2 < tileImages.length
							&& tileImages[count2] != cachedTilesets[count1]; count2++) {
						cachedTilesets[count1] = null;
					}
				}
				cachedTilesets = null;
				for (count1 = 0; animTable != null && count1 < animTable.length; count1++) {
					for (count2 = 0; count2 < tileData.length
							&& tileData[count2] != animTable[count1]; count2++) {
						animTable[count1] = null;
					}
				}
				animTable = null;
				for (count1 = 0; activeLevel != null
						&& count1 < activeLevel.length; count1++) {
					activeLevel[count1] = null;
				}
				activeLevel = null;
				for (count1 = 0; cachedTilemaps != null
						&& count1 < cachedTilemaps.length; count1++) {
					for (count2 = 0; count2 < altTileImages.length
							&& altTileImages[count2] != cachedTilemaps[count1]; count2++) {
						cachedTilemaps[count1] = null;
					}
				}
				cachedTilemaps = null;
				itemCounts = null;
				itemOffsets = null;
				itemCounts = new int[tileImages.length];
				itemOffsets = new int[tileData.length];
				// frame
				for (count1 = 0; cachedSprites != null && count1 < 59; count1++) {
					if (cachedSprites[count1] != null
							&& frameImages[count1] == null) {
						for (count2 = 0; count2 < 1; count2++) {
							cachedSprites[count1][count2] = null;
						}
						cachedSprites[count1] = null;
					}
				}
				cachedSprites = null;

				// animation
				for (count1 = 0; cachedAnimations != null
						&& count1 < cachedAnimations.length; count1++) {
					if (sprites[count1] == null) {
						if (cachedAnimations[count1] != null) {
							cachedAnimations[count1].release();
						}
						cachedAnimations[count1] = null;
					}
				}
				cachedAnimations = null;

				for (count1 = 0; cachedScripts != null
						&& count1 < cachedScripts.length; count1++) {
					if (levelFrames[count1] == null) {
						for (count2 = 0; cachedScripts[count1] != null
								&& count2 < cachedScripts[count1].length; count2++) {
							cachedScripts[count1][count2] = null;
						}
						cachedScripts[count1] = null;
					}
				}
				cachedScripts = null;
				for (count1 = 0; cachedScriptBytes != null
						&& count1 < cachedScriptBytes.length; count1++) {
					if (scriptBytes[count1] == null) {
						cachedScriptBytes[count1] = null;
					}
				}
				cachedScriptBytes = null;
				commandIndex = 0;
				// Every empty frame slot gets a fresh one-entry array, so loadCommand can fill [0]
				// without a null check.
				for (count1 = 0; count1 < 59; count1++) {
					if (frameImages[count1] == null) {
						frameImages[count1] = new Image[1];
					}
				}

				System.gc();
			}

			// One level command is loaded per frame. Commands are 2 bytes, so the count is
			// length/2. The bar covers 90 units across them.
			if (levelPixelWidth < levelCommands.length / 2) {
				loadCommand(levelPixelWidth++);
				drawProgress(
						2 * musicVolume2 + levelPixelWidth * 90
								/ (levelCommands.length / 2), 103, true);
				break;
			}

			if (levelPixelWidth == levelCommands.length / 2) {
				// => Push ENTER to play
				if (musicVolume2 == 6) {
					closeResource();
					resetState();
					musicVolume2++;
				}
				if ((statBuffer[0]++ & 4) != 0) {
					font.sprite = sprites[29];
					drawTextBytes(imageData[12], 1, 88, 196, Graphics.TOP
							| Graphics.HCENTER);
					font.sprite = sprites[0];
				}

				if (inputBuffer[8] < 0
						|| inputBuffer[1] < 0
						|| inputBuffer[9] < 0
						|| inputBuffer[2] < 0
						|| inputBuffer[6] < 0
						|| inputBuffer[3] < 0
						|| inputBuffer[5] < 0
						|| inputBuffer[4] < 0
						|| inputBuffer[3] < 0
						|| inputBuffer[7] < 0
						|| inputBuffer[2] < 0) {

					fade = 255;
					graphics2.setClip(0, 0, 176, 220);
					graphics2.setColor(0);
					graphics2.fillRect(0, 0, 176, 220);
					gameState = 33;

					// Layers are reset to their start. Layers with a negative field 8 start 11
					// tiles before the end of their frame list, with field 10 set to the matching
					// frame.
					for (count1 = 0; count1 < commandSize; count1++) {
						levelData[count1][0] = 0;
						levelData[count1][1] = 0;
						levelData[count1][4] = 192;
						levelData[count1][5] = 0;
						levelData[count1][6] = 0;

						if (levelData[count1][8] < 0) {
							count3 = animFrames[count1][(animFrames[count1].length - 1)][2] - 11;
							levelData[count1][0] = count3 * 16;
							levelData[count1][1] = 0;
							levelData[count1][4] = 192;
							levelData[count1][5] = 0;
							levelData[count1][6] = count3 * 16 << 8;

							count2 = 0;
							while (count3 > animFrames[count1][count2][2]
									&& count2 != animFrames[count1].length - 1) {
								count2++;
							}
							levelData[count1][10] = count2;

						}
						// Field 10 is set to 0 for every layer. This overrides the frame index
						// just computed for the negative-field-8 layers.
						levelData[count1][10] = 0;

					}
					// Actors are made only once and reused, with init resetting them per level.
					if (player == null) {
						player = new Actor(7);
					}

					if (boss == null) {
						boss = new Actor(0);
					}

					if (enemyShipB == null) {
						enemyShipB = new Actor(0);
					}
					if (companion == null) {
						companion = new Actor(0);
					}

					player.init(0, -2, 6, 2, true);
					boss.init(1, -2, 6, -1, true);

					enemyShipB.init(2, 2, 10, -1, true);

					companion.init(3, 3, 6, -1, true);

					System.out.println("tripod 2");
					compactLayout = true;
					bonusGiven = true;
					healthPoints = (byte) 0;
					stopAll();
					// Stage and bonus levels use different music.
					if ((levelIndex & 1) == 0) {
						playMusic(9, 1, 100);
					} else {
						playMusic(6, 1, 100);
					}
					// The loader sprite now shows the in-game status sequence.
					loader.sprite = sprites[1];
					loader.setSequence(8);

					System.gc();
				}
			}
		}
			break;
		case 33: {
			// in game
			fade = 255;
			// An interrupt opens the pause menu. The translate is undone first, so the overlay is
			// not drawn at the shake offset.
			if (paused) {
				graphics2.translate(-graphics2.getTranslateX(), -graphics2
						.getTranslateY());
				cameraY = 0;
				gameState = 34;
				graphics2.setClip(0, 0, 176, 220);
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, 220);
				fade = 255;
				return;
			}

			// screen shake offset
			int shift;
			if (alertLevel > 0) {
				// Shake offset for alertLevel n: n/3 * (n%3 - 1). Example: 14 -> 4*1 = 4, 13 ->
				// 4*0 = 0, 12 -> 4*(-1) = -4. It moves back and forth and shrinks.
				shift = alertLevel / 3
						* (alertLevel % 3 - 1);
				alertLevel--;
			} else {
				shift = 0;
				// alertLevel goes 0 -> -1 once when the shake ends, so the edge strips are cleared
				// just once.
				if (alertLevel == 0) {
					alertLevel--;
					graphics2.setClip(0, 14, 176, 176);
					graphics2.setColor(0);
					graphics2.fillRect(0, 14, 0, 176);
					graphics2.fillRect(176, 14, 0, 176);
				}
			}

			if (delayTimer > 0) {
				delayTimer--;
			}

			if (currentLevel > 0) {
				currentLevel--;

			}

			// While combos are pending they are used up one every 33 frames. A negative difficulty
			// moves back toward 0, one step each time.
			if (delayTimer == 1 && comboCount > 0) {
				comboCount--;
				if (difficulty < 0) {
					difficulty++;
					fade |= 2;
				}
				if (difficulty < 0 || comboCount > 0) {
					delayTimer = (byte) 33;
				}
			}

			graphics2.setClip(0, 14, 176, 176);
			graphics2.translate(shift, 0);
			count3 = 0;
			for (count1 = 0; count1 < commandSize; count1++) {
				drawLayer(count1, 0, 14 + count3);
				count3 += levelData[count1][3] * 16;
			}
			graphics2.translate(-shift, 0);
			updateColumns();
			Actor enemyShia;
			if (activeEntities[6] != null) {
				count3 = 0;
				// A round ends when every actor in list 6 is in its final state, frames[4]. Then
				// nextRound() is called.
				for (enemyShia = activeEntities[6]; enemyShia != null; enemyShia = enemyShia.next) {
					if (enemyShia.state != enemyShia.frames[4]) {
						count3 = 1;
						break;
					}
				}

				if (count3 == 0) {
					nextRound();
				}
			}
			// nextRound may switch to level loading, in which case this frame stops.
			if (gameState == 32) {
				break;
			}

			updateGame();
			if (activeEntities[2] == null) {
				comboCount2 = 0;
			}
			// camera follows the companion
			companion.step();
			// The camera closes a quarter of the gap to the companion each frame. It snaps once
			// the step is within 512 fixed-point units, which is 2 px at 8 fractional bits.
			count1 = (companion.x - drawOffset) / 4;
			count3 = (companion.y - killCount) / 4;
			drawOffset += count1;
			killCount += count3;

			if (count1 * count1 + count3 * count3 <= 256 * 4 * 256) {
				drawOffset = companion.x;
				killCount = companion.y;
			}
			// Positions are 24.8 fixed point, so >>8 gives pixels. 14 is the height of the status
			// bar.
			targetX = (short) (drawOffset - companion.offsets[6] >> 8);
			targetY = (short) (14 + (killCount >> 8));
			player.step();
			boss.step();
			enemyShipB.step();
			for (count1 = 0; count1 < 6; count1++) {
				enemyShia = activeEntities[count1];
				while (enemyShia != null) {
					// step() returning true means the actor is finished. It moves from list i to
					// the removal list i+7. next is read before the move because removeSprite
					// changes the links.
					if (enemyShia.step()) {
						Actor current = enemyShia;
						enemyShia = enemyShia.next;
						removeSprite(count1, current);
						addSprite(count1 + 7, current);
					} else {
						enemyShia = enemyShia.next;
					}

				}
			}

			// focusEntity steps here once and is skipped in the list pass below, so it does not
			// step twice.
			if (focusEntity != null) {
				focusEntity.step();
			}

			enemyShia = activeEntities[6];

			while (enemyShia != null) {
				if (enemyShia == focusEntity) {
					enemyShia = enemyShia.next;
				} else if (enemyShia.step()) {
					Actor current = enemyShia;
					enemyShia = enemyShia.next;
					removeSprite(6, current);
					addSprite(13, current);
				} else {
					enemyShia = enemyShia.next;
				}
			}

			graphics2.setClip(0, 14, 176, 176);
			paintWorld(shift);
			if (compactLayout == false) {
				updateLayerScroll();
			} else {

				// In compact layout the current layer's scroll is frozen for this update and then
				// set to its speed in tiles (field 7 / 16).
				count3 = levelData[currentIndex][7] / 16;

				setLayerSpeed(0);
				updateLayerScroll();
				setLayerSpeed(count3);

			}

			if (hitStreak > 0) {
				hitStreak--;
			}

			if ( cameraY2 > 0 ) {
				
				if ( !compactLayout ) {
					cameraY2--;
				}
				//Pause
				if ( inputBuffer[8] < 0 && gameState == 33 ) {
					cameraY = 0;
					gameState = 34;
				}
				
				// Key 3 (positive means released) uses a bomb. At most one is allowed per compact
				// period, guarded by bonusGiven, and only while ammo2 lasts. The key is cleared
				// afterwards so it fires once.
				if ( inputBuffer[3] > 0 || inputBuffer[3] > 0 ) {
					
					if ( ammo2 > 0 && !compactLayout && !bonusGiven ) {
						stopAll();
						playMusic( 9, 1, 100 );
						ammo2--;
						bonusGiven = true;
					
						fade |= 16;
						alertLevel = (byte) 14;
	
	
					}
					inputBuffer[3] = 0;
					inputBuffer[3] = 0;
				}
				
			} else {
				gameState = 39;
			}
			break;
		}
		case 37:
			statBuffer[0] = -36;
			bossPhase = 0;
			counter = -1;
			// lastSound and animationIndex pick the portrait for the message about to be shown.
			bonusEffect.sprite = sprites[lastSound];
			bonusEffect.setSequence(animationIndex);
			gameState = 38;
			break;
		case 39:
			statBuffer[3] = 0;
			gameState = 40;
			playMusic(5, 1, 100);
			break;
		case 41:
			statBuffer[0] = 9;
			counter = 16;
			cameraY = 0;
			gameState = 42;
			break;
		case 42:
			// continue countdown
			graphics2.setClip(0, 0, 176, 220);
			graphics2.setColor(0);
			graphics2.fillRect(0, 0, 176, 220);

			drawLabelLine(16, false);

			font.sprite = sprites[0];
			drawTextBytes(imageData[71], 0, 88, 94, Graphics.VCENTER
					| Graphics.HCENTER);

			// A white box flashes behind the number on the first frame of each second.
			if (counter == 15) {
				graphics2.setColor(16777215);
				graphics2.fillRect(82, 105, 14, 14);
			}
			drawText(new StringBuffer().append("").append(statBuffer[0])
					.toString(), 0, 88, 110, Graphics.VCENTER | Graphics.HCENTER);

			if (cameraY == 0) {
				drawText(new StringBuffer().append("> ")
						.append(new String(imageData[14])).append(" <")
						.toString(), 0, 88, 106 + charWidths[0][1],
						Graphics.TOP | Graphics.HCENTER);
				drawTextBytes(imageData[15], 0, 88, 100 + (6 + charWidths[0][1])
						* 2, Graphics.TOP | Graphics.HCENTER);
			} else {
				drawTextBytes(imageData[14], 0, 88, 106 + charWidths[0][1],
						Graphics.TOP | Graphics.HCENTER);
				drawText(new StringBuffer().append("> ")
						.append(new String(imageData[15])).append(" <")
						.toString(), 0, 88, 100 + (6 + charWidths[0][1]) * 2,
						Graphics.TOP | Graphics.HCENTER);
			}
			font.sprite = sprites[29];
			drawText(
					new StringBuffer()
							.append(new String(imageData[72])).append(lastLevel)
							.toString(), 1, 88, 216, Graphics.BOTTOM
							| Graphics.HCENTER);

			// Counting Down...
			if (counter <= 0) {
				statBuffer[0]--;
				counter = 16;
				if (statBuffer[0] < 0) {
					stopAll();
					gameState = 47;
					break;
				}
			}

			if ((count1 = cycleSelection(2)) > 0) {
				// Yes
				stopAll();
				graphics2.setClip(0, 0, 176, 220);
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, 220);
				if (cameraY == 0) {
					// Continuing costs one life. With none left, the countdown is cut by a second
					// instead.
					if (lastLevel > 0) {
						lastLevel--;
						startLevel();
					} else {
						statBuffer[0]--;
						if (statBuffer[0] < 0) {
							gameState = 47;
						}
					}

				} else {
					// No
					gameState = 47;
				}
			}
			break;
		case 43:
			statBuffer[0] = 0;
			statBuffer[2] = 0;
			fade |= 4;
			drawFrame();
			gameState = 44;
			break;
		case 45:
			statBuffer[0] = 0;
			playMusic(8, 1, 100);
			gameState = 46;
			break;
		case 47:
			// to title
			if (mapWidth >= (highScores[9])) {
				gameState = 54;
				break;
			}
			// Game over saves level 0, so the run cannot be continued.
			levelIndex = 0;
			saveGame(true, false);
			gameState = 48;
		case 48:
			musicVolume2 = 0;
			gameState = 27;
			stopAll();
			clearAssets(true);
			break;
		case 49:
			gameState = 50;
			musicVolume2 = 0;
			counter = 80;
			playMusic(4, -1, 100);
			createScrollBuffer();
			levelIndex = 0;
			// Finishing the game unlocks every level.
			maxLevel = 25;
			saveGame(true, false);
		case 50:
			// ending
			if (musicVolume2 == 0) {
				graphics2.setClip(0, 0, 176, 220);
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, 220);
				font.sprite = sprites[0];
				drawTextBytes(imageData[76], 0, 88, 110, Graphics.VCENTER
						| Graphics.HCENTER);
				// The "congratulations" screen holds for 80 frames unless a key is pressed.
				if (counter >= 0 && inputBuffer[1] >= 0 && inputBuffer[8] >= 0) {
					break;
				}
				musicVolume2++;
				if (imageData != null) {
					for (count1 = 0; count1 < imageData.length; count1++) {
						imageData[count1] = null;
					}
				}
				imageData = null;
				// The credits table replaces the game table for the end scroll. The game table
				// goes back on exit.
				imageData = loadTextTable(1);

				font.sprite = sprites[0];
				drawTextBytes(imageData[83], 0, 88, 2,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				if (paused) {
					graphics2.setColor(0);
					graphics2.fillRect(0, 0, 176, 40);
					font.sprite = sprites[0];
					drawTextBytes(imageData[83], 0, 88, 2,
							Graphics.TOP | Graphics.HCENTER);
					paused = false;
				}
				graphics2.setColor(0);
				graphics2.fillRect(0, 40, 176, 180);
				if (inputBuffer[8] < 0 || updateScroll(true)) {
					gameState = 47;

					if (imageData != null) {
						for (count1 = 0; count1 < imageData.length; count1++) {
							imageData[count1] = null;
						}
					}
					imageData = null;
					imageData = loadTextTable(2);
					graphics = null;
					altTileImages[0] = null;
					altTileImages = null;
					colorBuffer = null;
					buffer = null;

					font.sprite = sprites[0];
					System.gc();

				} else {
					drawLabelLine(82, false);
				}
			}
			break;
		case 51:
			musicVolume2 = 0;
			statBuffer[0] = -1;
			statBuffer[1] = -1;
			statBuffer[2] = 0;

			// bestScore keeps the running total. mapWidth holds this level's points until it is
			// added back on leave.
			bestScore = mapWidth;
			mapWidth = 0;
			bannerTimer = 32;
			gameState = 52;
			// paused is set here to force a full redraw on the first frame of the results.
			paused = true;
			playMusic(7 ,1,100);
		case 52:
			// level results
			if (inputBuffer[9] < 0) {
				cameraY = 1;
				gameState = 53;
				break;
			}
			if (musicVolume2 > 5 && bannerTimer < 0) {
				drawLabelLine(16, false);
			}

			// statBuffer[1] is the last row fully drawn. When it is behind the current tally step,
			// the finished rows are redrawn in full.
			if (paused || statBuffer[1] < musicVolume2) {
				graphics2.setClip(0, 0, 176, 220);
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, 220);
				drawLabelLine(4, true);
				if (musicVolume2 <= 5 || bannerTimer < 0) {
					drawLabelLine(16, false);
				}
				font.sprite = sprites[0];
				drawTextBytes(imageData[54], 0, 88, 10, Graphics.TOP
						| Graphics.HCENTER);
				font.sprite = sprites[29];
				drawTextBytes(imageData[55], 1, 8, 50, Graphics.TOP
						| Graphics.LEFT);
				statBuffer[1] = 0;
			}
			// Each tally step counts up about two units a frame until it reaches the real value.
			// The step then advances, and the next frame draws the finished row in full.
			if (musicVolume2 == 0) {
				if (statBuffer[0] < bonusValues[5]) {
					statBuffer[0]++;
					if (statBuffer[0] < bonusValues[5]) {
						statBuffer[0]++;
					}
					graphics2.setColor(0);
					graphics2.fillRect(87, 50, 89, 15);
					font.sprite = sprites[29];
					drawText(
							new StringBuffer().append(statBuffer[0])
									.append("/").append(bonusValues[6])
									.toString(), 1, 87, 50, Graphics.TOP
									| Graphics.LEFT);
				} else {
					musicVolume2++;
					statBuffer[0] = -1;
				}
			} else {
				// Enemies Destroyed
				if (paused || statBuffer[1] < musicVolume2) {
					if (bonusValues[6] > 0) {
						// Kill points: 10 minus the missed fraction in tenths, times 100. Example:
						// 18 of 20 gives 10-20/20 = 9 -> 900 pts. Zero enemies gives 0.
						percent = 10 - (bonusValues[6] - bonusValues[5]) * 10
								/ bonusValues[6];
					} else {
						percent = 0;
					}
					drawText(new StringBuffer().append(bonusValues[5]).append(
							"/").append(bonusValues[6]).toString(), 1, 87, 50,
							Graphics.TOP | Graphics.LEFT);
					drawText(new StringBuffer().append(percent * 100).append(
							" PTS").toString(), 1, 168, 50, Graphics.TOP
							| Graphics.RIGHT);
					drawTextBytes(imageData[56], 1, 8, 65,
							Graphics.TOP | Graphics.LEFT);
					statBuffer[1] = 1;
				}
				if (musicVolume2 == 1) {
					if (statBuffer[0] < bonusValues[4]) {
						statBuffer[0]++;
						if (statBuffer[0] < bonusValues[4]) {
							statBuffer[0]++;
						}
						graphics2.setColor(0);
						graphics2.fillRect(87, 65, 89, 15);
						drawText(
								new StringBuffer().append("+")
										.append(statBuffer[0]).append(" SEC")
										.toString(), 1, 87, 65,
								Graphics.TOP | Graphics.LEFT);
					} else {
						musicVolume2++;
						statBuffer[0] = -1;
					}
				} else {
					if (paused || statBuffer[1] < musicVolume2) {
						drawText(new StringBuffer().append("+").append(
								bonusValues[4]).append(" SEC").toString(), 1,
								87, 65, Graphics.TOP | Graphics.LEFT);
						// Each second left is worth 50 points.
						drawText(new StringBuffer().append(bonusValues[4] * 50)
								.append(" PTS").toString(), 1, 168, 65,
								Graphics.TOP | Graphics.RIGHT);
						drawTextBytes(imageData[57], 1, 8, 80,
								Graphics.TOP | Graphics.LEFT);
						statBuffer[1] = 2;
					}
					if (musicVolume2 == 2) {
						if (statBuffer[0] < bonusValues[2]) {
							statBuffer[0]++;
							graphics2.setColor(0);
							graphics2.fillRect(87, 80, 89, 15);
							drawText(
									new StringBuffer().append(statBuffer[0])
											.append("/").append(bonusValues[3])
											.toString(), 1, 87, 80,
									Graphics.TOP | Graphics.LEFT);
						} else {
							musicVolume2++;
							statBuffer[0] = -1;
						}
					} else {
						if (paused || statBuffer[1] < musicVolume2) {
							if (bonusValues[3] > 0) {
								// Same formula, worth 500 a step. Example: 3 of 4 gives 10-10/4 =
								// 8 -> 4000 pts.
								rankScore = (short) (10 - (bonusValues[3] - bonusValues[2]) * 10 / bonusValues[3]);
							} else {
								rankScore = 0;
							}
							drawText(
									new StringBuffer()
											.append(bonusValues[2])
											.append("/")
											.append(bonusValues[3]).toString(),
									1, 87, 80, Graphics.TOP
											| Graphics.LEFT);
							drawText(new StringBuffer().append(rankScore * 500)
									.append(" PTS").toString(), 1, 168, 80,
									Graphics.TOP | Graphics.RIGHT);
							drawTextBytes(imageData[58], 1, 8, 95,
									Graphics.TOP | Graphics.LEFT);
							statBuffer[1] = 3;
						}
						if (musicVolume2 == 3) {
							if (statBuffer[0] < bonusValues[1]) {
								statBuffer[0]++;
								if (statBuffer[0] < bonusValues[1]) {
									statBuffer[0]++;
								}
								graphics2.setColor(0);
								graphics2.fillRect(87, 95, 89, 15);
								drawText(
										new StringBuffer().append("")
												.append(statBuffer[0])
												.toString(), 1, 87, 95,
										Graphics.TOP | Graphics.LEFT);
							} else {
								musicVolume2++;
								statBuffer[0] = 0;
							}
						} else {
							if (paused || statBuffer[1] < musicVolume2) {
								drawText(new StringBuffer().append("")
										.append(bonusValues[1]).toString(), 1,
										87, 95, Graphics.TOP
												| Graphics.LEFT);
								drawText(new StringBuffer()
										.append(bonusValues[1] * 100).append(
												" PTS").toString(), 1, 168, 95,
										Graphics.TOP | Graphics.RIGHT);
								drawTextBytes(imageData[59], 1, 8, 110,
										Graphics.TOP | Graphics.LEFT);
								statBuffer[1] = 4;
							}

							if (musicVolume2 == 4) {
								if (statBuffer[0] < bonusValues[0]) {
									statBuffer[0]++;
									// Large values count up in steps of 5 so the tally does not
									// take too long.
									if (statBuffer[0] < bonusValues[0] - 4) {
										statBuffer[0] += 4;
									}
									graphics2.setColor(0);
									graphics2.fillRect(87, 110, 89, 15);
									drawText(
											new StringBuffer()
													.append("")
													.append(statBuffer[0])
													.toString(), 1, 87, 110,
											Graphics.TOP | Graphics.LEFT);
								} else {
									musicVolume2++;
									statBuffer[0] = 0;
								}
							} else {
								// Play Time
								if (paused || statBuffer[1] < musicVolume2) {
									// Example of the time bonus: 1000 gives (1000)*20/2000+1 = 11
									// -> 1100 pts. Below 100 it is a flat 20; above 2000 it is 0.
									// Exactly 2000 shows 1 here, but the total below leaves it
									// out.
									if (bonusValues[0] <= 2000) {
										if (bonusValues[0] < 100) {
											bonusPts = 20;
										} else {
											bonusPts = (2000 - bonusValues[0]) * 20 / 2000 + 1;
										}
									} else {
										bonusPts = 0;
									}
									drawText(
											new StringBuffer()
													.append("")
													.append(bonusValues[0])
													.toString(), 1, 87, 110,
											Graphics.TOP | Graphics.LEFT);
									drawText(
											new StringBuffer()
													.append(bonusPts * 100)
													.append(" PTS").toString(),
											1, 168, 110, Graphics.TOP
													| Graphics.RIGHT);
									drawTextBytes(imageData[60], 1, 8,
											140, Graphics.TOP
													| Graphics.LEFT);
									statBuffer[1] = 5;
								}

								if (musicVolume2 == 5) {
									if (statBuffer[0] < mapWidth) {
										statBuffer[0] += 10;
										// The total counts up by 100 a frame until within 90, then
										// by 10.
										if (statBuffer[0] < (mapWidth - 90)) {
											statBuffer[0] += 90;
										}
										graphics2.setColor(0);
										graphics2.fillRect(87, 140, 89, 15);
										drawText(
												new StringBuffer()
														.append(statBuffer[0])
														.append(" PTS")
														.toString(), 1, 168,
												140, Graphics.TOP
														| Graphics.RIGHT);
									} else {
										musicVolume2++;
										statBuffer[0] = -1;
										bannerTimer = 8;
									}
								} else {
									if (paused || statBuffer[1] < musicVolume2) {
										// total and rank
										mapWidth = 0;
										statBuffer[2] = 0;
										if (bonusValues[6] > 0) {
											mapWidth += percent * 100;
											statBuffer[2] += percent;
										}
										mapWidth += bonusValues[4] * 50;
										if (bonusValues[3] > 0) {
											mapWidth += rankScore * 500;
											statBuffer[2] += rankScore;
										}
										mapWidth += bonusValues[1] * 100;
										statBuffer[2] += (short) (bonusValues[1] / 5);
										if (bonusValues[0] < 2000) {
											mapWidth += bonusPts * 100;
										}

										// Rank 0..6 picks a string from 62+. Example: rank points
										// 13 -> (13-3)/3 = 3.
										statBuffer[0] = (short) ((statBuffer[2] > 3 ? (statBuffer[2] - 3)
												: statBuffer[2]) / 3);
										statBuffer[0] = (statBuffer[0] < 6 ? statBuffer[0]
												: (short) 6);
										drawText(
												new StringBuffer()
														.append(mapWidth)
														.append(" PTS")
														.toString(), 1, 168,
												140, Graphics.TOP
														| Graphics.RIGHT);
										font.sprite = sprites[0];
										drawTextBytes(imageData[62
												+ statBuffer[0]], 0, 88, 170,
												Graphics.VCENTER | Graphics.HCENTER);
										font.sprite = sprites[29];
										statBuffer[1] = 7;
									}
									if (bannerTimer >= 0) {
										bannerTimer--;
									}
								}
							}
						}
					}
				}
			}
			if (inputBuffer[1] < 0 || inputBuffer[8] < 0) {
				// Confirm during the tally skips to the next row; the 8-frame delay keeps it from
				// skipping twice.
				if (musicVolume2 <= 5) {
					musicVolume2++;
					bannerTimer = 8;
					break;
				}
				// After the total and the delay, points are added to the run and the next level is
				// set up. Past level 26 the actors are set to their ending animations and all
				// assets are dropped.
				if (bannerTimer < 0) {
					font.sprite = sprites[0];
					musicVolume2 = 1;
					levelPixelWidth = 0;
					gameState = 28;
					stopAll();
					saveRecordFlag2(true);
					bestScore += mapWidth;
					mapWidth = bestScore;
					if (levelIndex >= 26) {
						player.init(0, -2, 6, -1, true);
						player.animation.init(12);
						boss.init(1, -2, 6, -1, true);
						boss.animation.init(14);
						enemyShipB.init(2, 2, 10, -1, true);
						enemyShipB.animation.init(0);
						player.hitSize = 48;
						boss.hitSize = 48;
						enemyShipB.hitSize = 48;
						clearAssets(true);
						break;
					}
					clearAssets(false);
					break;
				}
			}
			paused = false;
			break;
		case 53:
			if ((count1 = cycleSelection(2)) > 0) {
				if (cameraY == 0) {
					musicVolume2 = 0;
					gameState = 27;
					clearAssets(true);
					break;
				} else {
					gameState = 52;
					statBuffer[1] = -1;
					break;
				}
			} else if (inputBuffer[9] < 0) {
				gameState = 52;
				statBuffer[1] = -1;

			} else {
				if (paused) {
					graphics2.setClip(0, 0, 176, 220);
					graphics2.setColor(0);
					graphics2.fillRect(0, 0, 176, 220);
					cameraY = 1;
					paused = false;
				}
				graphics2.setClip(13, 68, 151, 86);
				graphics2.setColor(0);
				graphics2.fillRect(13, 68, 150, 85);
				graphics2.setColor(16777215);
				graphics2.drawRect(13, 68, 150, 85);
				font.sprite = sprites[0];
				drawTextBytes(imageData[13], 0, 88, 80,
						Graphics.TOP | Graphics.HCENTER);
				for (count1 = 0; count1 < 2; count1++)
				{
					drawTextBytes(imageData[14 + count1], 0, 88,
							80 + (count1 + 2) * (charWidths[0][1] + 1),
							Graphics.TOP | Graphics.HCENTER);
				}
				drawText("> ", 0, 72, 80 + (cameraY + 2)
						* (charWidths[0][1] + 1), Graphics.TOP
						| Graphics.RIGHT);
				drawCursor(34, false);
			}
			break;
		case 54:
			// INSERT RECORD
			statBuffer[2] = 0;
			statBuffer[0] = 0;
			// Finds the first rank the score beats or ties. Scores below all ten go straight back
			// to the title.
			while (statBuffer[0] < 10 && mapWidth < (highScores[statBuffer[0]])) {
				statBuffer[0]++;
			}
			if (statBuffer[0] >= 10) {
				musicVolume2 = 0;
				gameState = 48;
				break;
			}
			// Lower entries shift down one place, and the tenth falls off.
			for (count1 = 9; count1 > statBuffer[0]; count1--) {
				highScores[count1] = highScores[count1 - 1];
				highScoreNames[count1][0] = highScoreNames[count1 - 1][0];
				highScoreNames[count1][1] = highScoreNames[count1 - 1][1];
				highScoreNames[count1][2] = highScoreNames[count1 - 1][2];
			}
			highScoreNames[statBuffer[0]][0] = 'A';
			highScoreNames[statBuffer[0]][1] = 'A';
			highScoreNames[statBuffer[0]][2] = 'A';
			highScores[statBuffer[0]] = mapWidth;
			paused = true;
			gameState = 55;
		case 55:
			// statBuffer[2] is the letter being edited, 0..2. 3 means done: the table is redrawn
			// once, and 4 waits to leave.
			if (paused || statBuffer[2] == 3) {
				graphics2.setClip(0, 0, 176, 220);
				graphics2.setColor(0);
				graphics2.fillRect(0, 0, 176, 220);
				drawLabelLine(16, false);
				font.sprite = sprites[0];
				drawTextBytes(imageData[23], 0, 88, 10, Graphics.TOP
						| Graphics.HCENTER);
				for (count1 = 0; count1 < 10; count1++) {
					drawText(new String(new StringBuffer()
							.append(count1 + 1).append(":").toString()), 0, 20,
							30 + count1 * (charWidths[0][1] + 5),
							Graphics.TOP | Graphics.RIGHT);
					if (count1 != statBuffer[0] || statBuffer[2] > 2) {
						charBuffer[0] = (byte) highScoreNames[count1][0];
						charBuffer[1] = (byte) highScoreNames[count1][1];
						charBuffer[2] = (byte) highScoreNames[count1][2];
						charBuffer[3] = 0;
						drawTextBytes(charBuffer, 0, 35, 30 + count1
								* (charWidths[0][1] + 5), Graphics.TOP
								| Graphics.LEFT);
					}
					drawText(new String(new StringBuffer()
							.append(highScores[count1]).append(" ")
							.toString()), 0, 150, 30 + count1
							* (charWidths[0][1] + 5), Graphics.TOP
							| Graphics.RIGHT);
					font.sprite = sprites[29];
					drawText("PTS", 1, 166, 31 + count1
							* (charWidths[0][1] + 5), Graphics.TOP
							| Graphics.RIGHT);
					font.sprite = sprites[0];
				}

				paused = false;
				if (statBuffer[2] == 3) {
					statBuffer[2]++;
				}
			}

			if (statBuffer[2] <= 2) {
				// name entry
				graphics2.setClip(35, 30 + statBuffer[0] * (charWidths[0][1] + 5), 39,
						charWidths[0][1] + 5);
				graphics2.setColor(0);
				graphics2.fillRect(35, 30 + statBuffer[0] * (charWidths[0][1] + 5), 39,
						charWidths[0][1] + 5);

				drawText(
						new StringBuffer().append("")
								.append(highScoreNames[statBuffer[0]][0])
								.toString(), 0, 39, 30 + statBuffer[0]
								* (charWidths[0][1] + 5), Graphics.TOP
								| Graphics.HCENTER);
				drawText(
						new StringBuffer().append("")
								.append(highScoreNames[statBuffer[0]][1])
								.toString(), 0, 52, 30 + statBuffer[0]
								* (charWidths[0][1] + 5), Graphics.TOP
								| Graphics.HCENTER);
				drawText(
						new StringBuffer().append("")
								.append(highScoreNames[statBuffer[0]][2])
								.toString(), 0, 65, 30 + statBuffer[0]
								* (charWidths[0][1] + 5), Graphics.TOP
								| Graphics.HCENTER);

				// The cursor x is 39 + 13*letter, under the centre of each letter.
				drawText(
						"_",
						0,
						35 + statBuffer[2] * 13 + 4,
						32
								+ statBuffer[0]
								* (charWidths[0][1] + 5),
						Graphics.TOP | Graphics.HCENTER);
			}

			// Left and right move the cursor only within 0..2. Up and down cycle the letter A..Z,
			// space, 0..9.
			if ((inputBuffer[5] >= 0 && inputBuffer[5] >= 0) || statBuffer[2] <= 0) {
				if ((inputBuffer[4] >= 0 && inputBuffer[4] >= 0) || statBuffer[2] >= 2) {
					if (inputBuffer[6] >= 0 && inputBuffer[6] >= 0) {
						if (inputBuffer[7] >= 0 && inputBuffer[7] >= 0) {
							if (inputBuffer[1] >= 0 && inputBuffer[8] >= 0) {
								break;
							}
							// Confirm steps to the next letter. Past the last, after 16 frames,
							// the name is saved and the title reloads.
							if (statBuffer[2] <= 2) {
								statBuffer[2]++;
								counter = 16;
								break;
							}
							if (counter < 0) {
								gameState = 48;
								musicVolume2 = 0;
								saveGame(false, false);
							}
							break;
						}
						// next character
						if (highScoreNames[statBuffer[0]][statBuffer[2]] == 'Z') {
							highScoreNames[statBuffer[0]][statBuffer[2]] = ' ';
						} else if (highScoreNames[statBuffer[0]][statBuffer[2]] == ' ') {
							highScoreNames[statBuffer[0]][statBuffer[2]] = '0';
						} else if (highScoreNames[statBuffer[0]][statBuffer[2]] == '9') {
							highScoreNames[statBuffer[0]][statBuffer[2]] = 'A';
						} else {
							highScoreNames[statBuffer[0]][statBuffer[2]]++;
						}
						break;
					}
					// previous character
					if (highScoreNames[statBuffer[0]][statBuffer[2]] == 'A') {
						highScoreNames[statBuffer[0]][statBuffer[2]] = '9';
					} else if (highScoreNames[statBuffer[0]][statBuffer[2]] == ' ') {
						highScoreNames[statBuffer[0]][statBuffer[2]] = 'Z';
					} else if (highScoreNames[statBuffer[0]][statBuffer[2]] == '0') {
						highScoreNames[statBuffer[0]][statBuffer[2]] = ' ';
					} else {
						highScoreNames[statBuffer[0]][statBuffer[2]]--;
					}
					break;
				}
				statBuffer[2]++;
				break;
			}
			statBuffer[2]--;
			break;
		case 56:
			cameraY = 1;
			gameState = 57;
		case 57:
			// exit question
			if (paused) {
				cameraY = 1;
				paused = false;
			}
			if ((count1 = cycleSelection(2)) > 0) {
				if (cameraY == 0) {
					// Confirmed exit ends the state machine.
					gameState = -1;
					return;
				} else {
					playMusic(1, 1, 100);
					gameState = 6;
					cameraY = 0;
				}
			} else if (count1 < 0) {
				playMusic(1, 1, 100);
				gameState = 6;
				cameraY = 0;
			} else {
				paintGradient(true);
				drawTextBytes(imageData[39], 0, 88, 100, Graphics.TOP
						| Graphics.HCENTER);
				// YES
				if (cameraY == 0 && (statBuffer[0] & 4) != 0) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawTextBytes(imageData[32], 0, 88, 100 + (charWidths[0][1] + 6)
						* 2, Graphics.TOP | Graphics.HCENTER);

				// NO
				if (cameraY == 1 && (statBuffer[0] & 4) != 0) {
					font.highlight = 1;
				} else {
					font.highlight = 0;
				}
				drawTextBytes(imageData[33], 0, 88, 100 + (charWidths[0][1] + 6)
						* 3, Graphics.TOP | Graphics.HCENTER);

				font.highlight = 0;
				drawLabelLine(34, false);
			}
			break;
		case 58:
			cameraY = 1;
			gameState = 59;
			break;
		}

		paused = false;
	}

}
