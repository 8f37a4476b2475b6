import static org.junit.Assert.*;

import org.junit.Test;

/** Job 19: after the last level, the congratulations and the credits with the actors. */
public class EndingTest {
    @Test
    public void finishingLevelTwentyFiveShowsTheEnding() throws Exception {
        Phone.play();
        GameCanvas.levelIndex = 24;
        GameCanvas.nextRound();
        assertTrue(Phone.advance(33, 600));
        assertEquals(25, GameCanvas.levelIndex);
        GameCanvas.dirty = true;
        assertTrue(Phone.until(46, 800));
        assertTrue(Phone.advance(28, 1000));
        assertEquals(26, GameCanvas.levelIndex);
        assertNotNull("the ending keeps the player's animation", GameCanvas.sprites[2]);
        assertEquals(12, GameCanvas.player.animation.frame);
        assertTrue(Phone.advance(50, 600));
        assertTrue(Phone.until(7, 5000));
    }
}
