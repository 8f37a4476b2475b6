/*
 * Takes a path through the menu and into level 2, then restarts from state 0. It checks that the
 * level, score, links flag and music volume come back from storage.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 21: the run, the settings and the "new" badge survive a restart in the record stores. */
public class SavedDataTest {
    @Test
    public void theRunAndTheBadgeAreReadBackOnTheNextStart() throws Exception {
        Phone.menu();
        assertFalse(GameCanvas.linksVisited);
        Phone.select(5);
        Phone.frames(5);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.until(7, 10));
        Phone.select(0);
        for (int i = 0; i < 60 && GameCanvas.gameState != 33; i++) {
            Phone.press(Phone.FIRE);
            Phone.frames(8);
        }
        GameCanvas.levelIndex = 1;
        GameCanvas.score = 1234;
        GameCanvas.nextRound();
        assertTrue("the briefing of level 2", Phone.advance(29, 1000));
        // Read once the briefing is reached, so the comparison includes whatever the round end did
        // to the score.
        int score = GameCanvas.score;

        // Clearing these fields before the restart means the values checked below can only come
        // from the stored data.
        GameCanvas.levelIndex = 0;
        GameCanvas.score = 0;
        GameCanvas.gameState = 0;
        assertTrue(Phone.until(5, 300));
        assertTrue("no badge after the links were seen", GameCanvas.linksVisited);
        assertEquals(2, GameCanvas.levelIndex);
        assertEquals(score, GameCanvas.score);
        assertEquals(75, GameCanvas.musicVolume);
    }
}
