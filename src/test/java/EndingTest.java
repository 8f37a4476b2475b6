/*
 * Starts from level 24 so that the round that follows is level 25. That level's script ends it
 * (46), and the results (28) move levelIndex to 26. The ending (50) keeps sprites[2] with the
 * player on sequence 12, and FIRE shows the machine's three parts on the screen. Later the ending
 * reaches state 7 by itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 19: after the last level, the congratulations and the credits with the player's machine. */
public class EndingTest {
    @Test
    public void finishingLevelTwentyFiveShowsTheEnding() throws Exception {
        Phone.play();
        GameCanvas.levelIndex = 24;
        GameCanvas.nextRound();
        assertTrue(Phone.advance(33, 600));
        assertEquals(25, GameCanvas.levelIndex);
        assertTrue("the bonus level's script ends it", Phone.until(46, 1000));
        assertTrue(Phone.advance(28, 1000));
        assertEquals(26, GameCanvas.levelIndex);
        assertNotNull("the ending keeps the player's animation", GameCanvas.sprites[2]);
        assertEquals(12, GameCanvas.player.animation.sequence);
        assertTrue(Phone.advance(50, 600));
        Phone.press(Phone.FIRE);
        Phone.frames(60);
        assertEquals(50, GameCanvas.gameState);
        for (Actor part : new Actor[] {GameCanvas.player, GameCanvas.beamPart, GameCanvas.legs}) {
            // The y bounds allow for the 14 pixels that Actor.place adds to the screen y.
            assertTrue("the machine's parts are on the screen", part.x >= 0 && part.x < 176 && part.y >= 40 && part.y < 220);
        }
        assertTrue(Phone.until(7, 5000));
    }
}
