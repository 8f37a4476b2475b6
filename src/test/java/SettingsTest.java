/*
 * Changes each row of the settings screen, state 9, with LEFT and RIGHT, leaves with SOFT_LEFT,
 * and checks that loadGame brings the values back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: settings change with left/right, back saves them, the next start reads them. */
public class SettingsTest {
    @Test
    public void changedSettingsAreSavedOnBackAndReadAgain() throws Exception {
        Phone.menu();
        Phone.select(3);
        assertEquals(9, GameCanvas.gameState);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameCanvas.difficulty);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(5, GameCanvas.lives);
        // Lives go from 5 to 8 on the second RIGHT, so the steps are not even.
        Phone.press(Phone.RIGHT);
        assertEquals(8, GameCanvas.lives);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(100, GameCanvas.sfxVolume);
        Phone.press(Phone.LEFT);
        assertEquals(70, GameCanvas.sfxVolume);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertFalse(GameCanvas.vibrationEnabled);
        Phone.press(Phone.RIGHT);
        assertTrue(GameCanvas.vibrationEnabled);
        // Set just before leaving, so the test can check that saving the settings keeps the level
        // reached in memory.
        GameCanvas.maxLevel = 4;
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(6, GameCanvas.gameState);
        assertEquals("the level reached stays", 4, GameCanvas.maxLevel);
        GameCanvas.difficulty = 0;
        GameCanvas.lives = 3;
        GameCanvas.loadGame();
        assertEquals(1, GameCanvas.difficulty);
        assertEquals(8, GameCanvas.lives);
        // Music volume reads back as 70, the value the volume row was left at.
        assertEquals(70, GameCanvas.musicVolume);
    }
}
