import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: the table of ten names and scores, defaults on the first start, back. */
public class HighScoresTest {
    @Test
    public void firstStartShowsTheDefaultTable() throws Exception {
        Phone.menu();
        Phone.select(1);
        assertEquals(18, GameCanvas.gameState);
        // The default table runs from 500000 in the top row down to 50000 in the tenth.
        assertEquals(500000, GameCanvas.highScores[0]);
        assertEquals(50000, GameCanvas.highScores[9]);
        assertEquals('G', GameCanvas.highScoreNames[9][0]);
        // The left soft key leaves the table for state 6.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(6, GameCanvas.gameState);
    }
}
