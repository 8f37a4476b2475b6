/*
 * Plants a saved run by calling saveGame with maxLevel and levelIndex at 4, then tries both ways
 * out of the save prompt in state 20. Continue goes to level 4's briefing. A confirmed new game
 * zeroes byte 76 of record 1 in the Wotw store and opens the level picker on stage 4.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 11: with a saved run, continue, or a confirmed new game that opens the level picker. */
public class NewGameTest {
    @Test
    public void continueResumesTheSavedRunAndNewGameClearsItForThePicker() throws Exception {
        Phone.menu();
        GameCanvas.maxLevel = 4;
        GameCanvas.levelIndex = 4;
        GameCanvas.saveGame(true, false);
        Phone.select(0);
        assertEquals(20, GameCanvas.gameState);
        assertEquals("continue is preselected", 1, GameCanvas.menuSelection);
        Phone.press(Phone.FIRE);
        assertTrue("the briefing of the saved level", Phone.until(29, 5));
        assertEquals(4, GameCanvas.levelIndex);

        // Forcing state 6, the state the high-score table goes back to, leaves the briefing; 30
        // frames pass before row 0 is picked again.
        GameCanvas.gameState = 6;
        Phone.frames(30);
        Phone.select(0);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(21, GameCanvas.gameState);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(22, GameCanvas.gameState);
        assertEquals(0, RecordStore.openRecordStore("Wotw", false).getRecord(1)[76]);
        assertEquals("the picker starts on the last stage reached", 4, GameCanvas.menuSelection);
        // One press of up moves the picker from 4 to 2; fire then loads that stage as levelIndex
        // and reaches state 28.
        Phone.press(Phone.UP);
        assertEquals(2, GameCanvas.menuSelection);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameCanvas.levelIndex);
        assertTrue(Phone.until(28, 2));
    }
}
