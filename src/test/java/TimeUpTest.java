/*
 * Lets the clock run out with timeLeft at 1 and checks two paths. With continues left, the game
 * reaches state 33 again; with livesLeft at 0, it goes to state 7 with no run saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 17: time up, the continue countdown with the continues left, else game over. */
public class TimeUpTest {
    @Test
    public void timeUpContinuesWhileContinuesLastThenTheGameIsOver() throws Exception {
        Phone.play();
        GameCanvas.timeLeft = 1;
        assertTrue(Phone.until(40, 3));
        assertTrue(Phone.advance(42, 100));
        assertTrue(Phone.advance(33, 100));
        assertEquals(2, GameCanvas.livesLeft);

        GameCanvas.livesLeft = 0;
        Phone.intro();
        GameCanvas.timeLeft = 1;
        assertTrue(Phone.advance(42, 100));
        assertTrue(Phone.until(7, 400));
        assertEquals("game over saves no run", 0, GameCanvas.levelIndex);
    }
}
