/*
 * Checks the static GameCanvas fields against record 1 of the "Wotw" store. A load with no store
 * reports false and seeds the defaults, and saveGame writes an 84-byte layout. The second test
 * relies on its order of calls, a run save, then a settings save, then a load, to show which bytes
 * each save rewrites.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The 84-byte record of saveGame and loadGame, and the defaults of the first start. */
public class SaveRecordTest {
    @Test
    public void firstStartSeedsTheTableAndTurnsSoundOff() throws Exception {
        Phone.start();
        try {
            // The catch lets the test go on when there is no store to delete yet.
            RecordStore.deleteRecordStore("Wotw");
        } catch (Exception noStoreYet) {
        }
        assertFalse(GameCanvas.loadGame());
        assertEquals(500000, GameCanvas.highScores[0]);
        assertEquals(450000, GameCanvas.highScores[1]);
        assertEquals("GKT", new String(GameCanvas.highScoreNames[4]));
        assertFalse(GameCanvas.musicEnabled);
        assertEquals(3, GameCanvas.lives);
        assertEquals(3, GameCanvas.strikeCount);
        assertEquals(0, GameCanvas.levelIndex);
    }

    @Test
    public void theRecordLayoutAndTheRunKeptInMemoryBySettingsSaves() throws Exception {
        Phone.start();
        GameCanvas.loadGame();
        GameCanvas.sfxEnabled = true;
        GameCanvas.sfxVolume = 40;
        GameCanvas.musicEnabled = false;
        GameCanvas.highScores[2] = 0x01020304;
        GameCanvas.highScoreNames[2] = new char[] {'X', 'Y', 'Z'};
        GameCanvas.maxLevel = 30;
        GameCanvas.levelIndex = 6;
        GameCanvas.livesLeft = 2;
        GameCanvas.heat = 9;
        GameCanvas.score = 70000;
        GameCanvas.strikeCount = 1;
        assertTrue(GameCanvas.saveGame(true, false));
        byte[] r = RecordStore.openRecordStore("Wotw", false).getRecord(1);
        assertEquals(84, r.length);
        assertEquals(40, r[0]);
        assertEquals(0, r[1]);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, new byte[] {r[13], r[14], r[15], r[16]});
        assertEquals('Y', r[52]);
        assertEquals("maxLevel is capped", 25, r[75]);
        // Score 70000 is 0x00011170, so it is stored big-endian as 0, 1, 0x11, 0x70, between the
        // heat and the strike count.
        assertArrayEquals(new byte[] {6, 2, 9, 0, 1, 0x11, 0x70, 1}, Arrays.copyOfRange(r, 76, 84));

        GameCanvas.levelIndex = 8;
        GameCanvas.score = 5;
        GameCanvas.sfxVolume = 70;
        // With (false, true), byte 0 takes the new volume, but the stored run and the fields in
        // memory stay as they were.
        assertTrue(GameCanvas.saveGame(false, true));
        r = RecordStore.openRecordStore("Wotw", false).getRecord(1);
        assertEquals(70, r[0]);
        assertEquals("the stored run stays", 6, r[76]);
        assertEquals("the run in memory stays", 8, GameCanvas.levelIndex);
        assertEquals(5, GameCanvas.score);

        // Loading also sets levelStartScore to the stored score.
        assertTrue(GameCanvas.loadGame());
        assertEquals(6, GameCanvas.levelIndex);
        assertEquals(70000, GameCanvas.score);
        assertEquals(70000, GameCanvas.levelStartScore);
        assertEquals(0x01020304, GameCanvas.highScores[2]);
    }
}
