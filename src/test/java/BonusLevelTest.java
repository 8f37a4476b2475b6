import static org.junit.Assert.*;

import org.junit.Test;

/** Job 15: an odd level ends with the tally of the results, then the next stage. */
public class BonusLevelTest {
    @Test
    public void theBonusLevelEndsByItsScriptAndTheResultsLeadToTheNextStage() throws Exception {
        Phone.play();
        // From level 0 to level 1, an odd level.
        GameCanvas.nextRound();
        assertTrue(Phone.advance(33, 600));
        assertEquals(1, GameCanvas.levelIndex);
        assertTrue("its script ends it", Phone.until(46, 800));
        // levelStats[3] counts waves and levelStats[6] their members.
        assertEquals("the tally counts the waves", 2, GameCanvas.levelStats[3]);
        assertEquals("and their members", 8, GameCanvas.levelStats[6]);
        assertTrue(Phone.advance(52, 100));
        assertTrue(Phone.advance(28, 1000));
        assertEquals(2, GameCanvas.levelIndex);
    }
}
