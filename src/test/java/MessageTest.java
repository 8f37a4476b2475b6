/*
 * Starts a new game, presses through to play state 33 and then waits for the message state 38. It
 * checks the portrait sprite and the page count, that the timer stands still, and that two fire
 * presses step through both pages back to play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: the level script's message pages, with a portrait, stop the play until read. */
public class MessageTest {
    @Test
    public void theScriptsMessagePagesShowOneByOneAndPlayGoesOn() throws Exception {
        Phone.menu();
        Phone.select(0);
        Phone.advance(33, 600);
        assertTrue(Phone.until(38, 60));
        assertSame(GameCanvas.sprites[37], GameCanvas.portraitPainter.sprite);
        assertEquals(2, GameCanvas.messagePageCount);
        // The timer is sampled before 30 frames, so an equal value afterwards shows a message page
        // holds the countdown.
        int time = GameCanvas.timeLeft;
        Phone.frames(30);
        assertEquals(time, GameCanvas.timeLeft);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.messagePage);
        assertEquals(38, GameCanvas.gameState);
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        assertEquals(33, GameCanvas.gameState);
        assertNull(GameCanvas.portraitPainter.sprite);
    }
}
