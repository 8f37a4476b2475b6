import static org.junit.Assert.*;

import org.junit.Test;

/** Job 20: hiding the canvas stops the sound and pauses; showing it reloads the sound. */
public class InterruptTest {
    @Test
    public void hideStopsAndPausesShowReloadsAndThePauseMenuOpens() throws Exception {
        Phone.play();
        javax.microedition.media.Player before = GameCanvas.musicPlayers[9];
        Phone.canvas.hideNotify();
        assertTrue(GameCanvas.paused);
        assertTrue(GameCanvas.resumePending);
        Phone.canvas.showNotify();
        assertFalse(GameCanvas.resumePending);
        assertNotNull(GameCanvas.musicPlayers[9]);
        // showNotify builds a new player for track 9, so it differs from the one taken before
        // hiding.
        assertNotSame(before, GameCanvas.musicPlayers[9]);
        // One frame after showing, the pending resume opens the pause menu (state 34).
        Phone.frames(1);
        assertEquals(34, GameCanvas.gameState);
    }
}
