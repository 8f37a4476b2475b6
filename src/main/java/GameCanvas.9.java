import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	public static int[] orderTable = {0, 2, 1, 3, 5, 4, 7, 6};
	public static boolean running = false;
	public static byte[][] imageData;
	public static Actor[] sprites = null;
	public static Image[][] frameImages = (Image[][]) null;
	public static int[] dataTable = null;
	public static int loadProgress;
	public static boolean paused = false;
	public static Graphics graphics2 = null;
	public static int frameIndex = 0;
	public static boolean soundEnabled = true;
	public static Painter mainPainter = new Painter(null);
	public static int alpha = 0;
	public static byte speed = 0;
	public static int score = 0;
	public static int lifeCount = 0;
	public static byte weapon = 2;
	public static int maxLife = 0;
	public static byte difficulty2 = 0;
	public static byte saveFlags = 0;
	public static byte baseLevel = 3;
	public static byte lastLevel = baseLevel;
	public static byte maxLevel = 0;
	public static int[] highScores = new int[10];
	public static char[][] highScoreNames = new char[10][3];
	public static int menuIndex = 0;
	public static int menuOffset = 0;
	public static int selectedIndex = -1;
	public static boolean effectsOn = false;
	public static int musicVolume = 70;
	public static boolean sfxEnabled = false;
	public static int sfxVolume = 70;
	public static int viewX;
	public static int viewY;
	public static byte gameState;
	public static boolean resumePending;

	/**
	 * Record layout (84 bytes): 0 sfx volume, 1 music volume, 2 sound flag, 3 difficulty2, 4
	 * baseLevel, 5-44 ten big-endian score ints, 45-74 ten 3-char names, 75 maxLevel, 76-83 saved
	 * run (flags, level, weapon, 4-byte lifeCount, speed).
	 */
	public static final boolean saveGame(boolean sound_effects, boolean restore_game){//Save option
		try{
			byte data[] = new byte[84];
			RecordStore store = RecordStore.openRecordStore("Wotw", true);
			data[0] = sfxEnabled ? (byte)sfxVolume : 0;
			data[1] = effectsOn ? (byte)musicVolume : 0;
			data[2] = soundEnabled ? (byte)1 : 0;
			data[3] = difficulty2;
			data[4] = baseLevel;
			for (int i = 0; i < 10; i++) {
				data[5 + i * 4] = (byte)(highScores[i] >>> 24);
				data[5 + i * 4 + 1] = (byte)((highScores[i] >>> 16) & 0xff);
				data[5 + i * 4 + 2] = (byte)((highScores[i] >>> 8) & 0xff);
				data[5 + i * 4 + 3] = (byte)(highScores[i] & 0xff);
				data[45 + i * 3] = (byte)highScoreNames[i][0];
				data[45 + i * 3 + 1] = (byte)highScoreNames[i][1];
				data[45 + i * 3 + 2] = (byte)highScoreNames[i][2];
			}
			// maxLevel is stored capped at 25, and the cap also changes the in-memory value.
			if (maxLevel >= 26) {
				maxLevel = 25;
			}
			data[75] = maxLevel;
			// Bytes 76-83 stay zero unless saveFlags is positive, and loadGame() treats a zero at
			// 76 as no saved run.
			if ((sound_effects) && (saveFlags > 0)) {
				data[76] = saveFlags;
				data[77] = lastLevel;
				data[78] = weapon;
				data[79] = (byte)(lifeCount >>> 24);
				data[80] = (byte)((lifeCount >>> 16) & 0xff);
				data[81] = (byte)((lifeCount >>> 8) & 0xff);
				data[82] = (byte)(lifeCount & 0xff);
				data[83] = speed;
			}
			// Without a run to save, loadGame() overwrites the statics from the store, so settings
			// and scores are reread from this buffer and bytes 76-83 keep the run already stored.
			if (!sound_effects) {
				byte saved_flags = 0;
				byte level = 0;
				byte saved_weapon = 0;
				byte spd = 0;
				int life = 0;
				// loadGame() resets the run fields, so they are kept here and put back afterwards
				// when restore_game is set.
				if (restore_game) {
					saved_flags = saveFlags;
					level = lastLevel;
					saved_weapon = weapon;
					life = lifeCount;
					spd = speed;
				}
				loadGame();
				effectsOn = data[1] != 0;
				musicVolume = data[1];
				sfxEnabled = data[0] != 0;
				sfxVolume = data[0];
				soundEnabled = data[2] != 0;
				difficulty2 = data[3];
				baseLevel = data[4];
				for (int i = 0; i < 10; i++) {
					highScores[i] = ((data[5 + i * 4 + 3] & 0xff) |
							  ((data[5 + i * 4 + 2] & 0xff) << 8) |
							  ((data[5 + i * 4 + 1] & 0xff) << 16) |
							  ((data[5 + i * 4] & 0xff) << 24));
					highScoreNames[i][0] = (char)data[45 + i * 3];
					highScoreNames[i][1] = (char)data[45 + i * 3 + 1];
					highScoreNames[i][2] = (char)data[45 + i * 3 + 2];
				}
				data[76] = saveFlags;
				data[77] = lastLevel;
				data[78] = weapon;
				data[79] = (byte)(lifeCount >>> 24);
				data[80] = (byte)((lifeCount >>> 16) & 0xff);
				data[81] = (byte)((lifeCount >>> 8) & 0xff);
				data[82] = (byte)(lifeCount & 0xff);
				data[83] = speed;
				// Restored only after bytes 76-83 are filled, so the stored run is written while
				// memory keeps the current run.
				if (restore_game) {
					saveFlags = saved_flags;
					lastLevel = level;
					weapon = saved_weapon;
					updateHeatBand();
					lifeCount = life;
					speed = spd;
				}
			}
			// The store holds one record; after the first add it is always rewritten as record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
			
		}
	}

	public static final boolean loadGame(){//data to collect
		try{
			// Run fields get defaults first, so an empty store or a read failure leaves a fresh
			// run.
			saveFlags = 0;
			maxLevel = 0;
			lastLevel = baseLevel;
			weapon = 2;
			updateHeatBand();
			lifeCount = maxLife = 0;
			speed = 3;
			byte [] data = null;
			RecordStore store = RecordStore.openRecordStore("Wotw", true);
			// The first launch seeds the table with 500000 down to 50000 in steps of 50000 and
			// returns false.
			if (store.getNumRecords() == 0) {
				for (int i = 0; i < 10; i++) {
					highScores[i] = 50000 * ((10 - i));
					highScoreNames[i][0] = 'G';
					highScoreNames[i][1] = 'K';
					highScoreNames[i][2] = 'T';
				}
				maxLevel = 0;
				sfxEnabled = false;
				sfxVolume = 0;
				effectsOn = false;
				musicVolume = 0;
				soundEnabled = true;
				difficulty2 = 0;
				baseLevel = 3;
				return false;
			}
			data = store.getRecord(1);
			store.closeRecordStore();
			effectsOn = data[1] != 0;
			musicVolume = data[1];
			sfxEnabled = data[0] != 0;
			sfxVolume = data[0];
			soundEnabled = data[2] != 0;
			difficulty2 = data[3];
			baseLevel = data[4];
			for (int i = 0; i < 10; i++) {
				highScores[i] = ((data[5 + i * 4 + 3] & 0xff) |
						  ((data[5 + i * 4 + 2] & 0xff) << 8) |
						  ((data[5 + i * 4 + 1] & 0xff) << 16) |
						  ((data[5 + i * 4] & 0xff) << 24));
				highScoreNames[i][0] = (char)data[45 + i * 3];
				highScoreNames[i][1] = (char)data[45 + i * 3 + 1];
				highScoreNames[i][2] = (char)data[45 + i * 3 + 2];
			}
			maxLevel = data[75];
			// Run fields are read only when byte 76 is positive; maxLife starts equal to the
			// loaded lifeCount.
			if (data[76] > 0) {
				saveFlags = data[76];
				lastLevel = data[77];
				weapon = data[78];
				updateHeatBand();
				lifeCount = ((data[82] & 0xff) |
						 ((data[81] & 0xff) << 8) |
						 ((data[80] & 0xff) << 16) |
						 ((data[79] & 0xff) << 24));
				maxLife = lifeCount;
				speed = data[83];
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * There are 59 frame slots of one image each, except slot 0, which holds two.
	 */
	public static final void allocImages(){//allocate frameImages
		frameImages = new Image[59][];
		for (int i = 0; i < 59; i++){
			frameImages[i] = new Image[1];
		}
		frameImages[0] = null;
		frameImages[0] = new Image[2];
	}

	public static final void freeImages(){
		for (int i = 0; i < 59; i++){
			if (frameImages[i] != null){
				for (int j = 0; j < 1; j++){
					frameImages[i][j] = null;
				}
				frameImages[i] = null;
			}
		}
		frameImages = null;
		System.gc();
	}

	public static final void drawProgress(int progress, int total, boolean flag) {
			graphics2.setColor(0x484848);
			graphics2.fillRect(63, 208, 50, 2);
			if (progress > 0) {
				graphics2.setColor(0xff0000);
				// The bar is at most 50 px: progress 3 of total 6 gives 300/6/2 = 25 px. A zero
				// total throws only when progress is positive.
				graphics2.fillRect(63, 208, progress * 100 / total / 2, 2);
			}
			if (flag) {
				drawSplash(false);
			}
	}

	public static final void drawSplash(boolean flag) {// draw load screen
		if (flag) {
			graphics2.setClip(0, 0, 176,220);
			graphics2.setColor(0x000000);
			graphics2.fillRect(0, 0, 176,220);
		}
		// The text is drawn with sprites[29], then the painter goes back to sprites[0].
		mainPainter.actor = sprites[29];
		drawTextBytes(imageData[0],1,88, 196, 17);
		mainPainter.actor = sprites[0];
	}

	public final void hideNotify(){
		// Hiding marks a resume so that showNotify() runs its reload a second time.
		alpha = 0xff;
		paused = true;
		resumePending = true;
		// For state 14, running is set as well as paused.
		if (gameState == 14){
			running = true;
		}
		stopAll();
		clearKeys();
	}

	public final void showNotify(){
		try {
			// Waits one second before audio is reloaded after the canvas shows again.
			Thread.sleep(1000L);
		} catch(Exception e) {
		}
		releaseMusic();
		for (int i = 0; i < 10; i++){
			loadMusic(i);
		}
		loadSfx();
		if (resumePending) {
			// The flag is cleared before the recursive call, so the recursion runs only once and
			// paused stays true afterwards.
			resumePending = false;
			showNotify();
			paused = true;
		}
		repaint();
	}
}
