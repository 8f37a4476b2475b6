/*
 * Saves a run at level 2. It then leaves no lives, a score of 260000 and one tick of time, so the
 * game must reach name entry (55) for table index 5. Three letters are entered and the name is
 * confirmed, then state 7 follows. The table is reloaded from storage afterwards.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 18: a score that enters the table asks for three letters and saves them. */
public class HighScoreEntryTest {
    @Test
    public void threeLettersAreEnteredAndSavedWithTheScore() throws Exception {
        Phone.play();
        GameCanvas.levelIndex = 2;
        GameCanvas.saveGame(true, false);
        GameCanvas.livesLeft = 0;
        GameCanvas.score = 260000;
        GameCanvas.timeLeft = 1;
        assertTrue(Phone.advance(55, 600));
        assertEquals("the sixth place", 5, GameCanvas.statBuffer[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.until(7, 60));
        assertEquals(260000, GameCanvas.highScores[5]);
        assertEquals("B9A", new String(GameCanvas.highScoreNames[5]));
        assertEquals(250000, GameCanvas.highScores[6]);
        // The in-memory entry is cleared, so only the stored table can bring 260000 back through
        // loadGame.
        GameCanvas.highScores[5] = 0;
        GameCanvas.loadGame();
        assertEquals(260000, GameCanvas.highScores[5]);
        // loadGame finds no saved run any more, so levelIndex falls to 0.
        assertEquals("the run that ended is not offered again", 0, GameCanvas.levelIndex);
    }
}
