import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: help shows three pairs of pages, left and right turn them, back returns. */
public class HelpTest {
    @Test
    public void pagesTurnBothWaysAndWrap() throws Exception {
        Phone.menu();
        Phone.select(2);
        assertEquals(10, GameCanvas.gameState);
        // Pages go in steps of 2 and wrap: 0, 2, 4, then 0.
        assertEquals(0, GameCanvas.statBuffer[3]);
        Phone.press(Phone.RIGHT);
        assertEquals(2, GameCanvas.statBuffer[3]);
        Phone.press(Phone.LEFT);
        // The second left wraps from 0 to 4.
        Phone.press(Phone.LEFT);
        assertEquals(4, GameCanvas.statBuffer[3]);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameCanvas.statBuffer[3]);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(6, GameCanvas.gameState);
    }
}
