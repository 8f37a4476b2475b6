/*
 * Checks that after the sound question the title, state 5, starts music player 0 and stays put for
 * 20 frames. It then moves to state 7 on LEFT, a key other than FIRE.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 3: the title plays its music and waits for any key. */
public class TitleTest {
    @Test
    public void titlePlaysMusicZeroAndAnyKeyOpensTheMenu() throws Exception {
        Phone.start();
        Phone.until(3, 300);
        Phone.press(Phone.FIRE);
        Phone.frames(1);
        assertEquals(5, GameCanvas.gameState);
        assertEquals("the title music plays", Player.STARTED, GameCanvas.musicPlayers[0].getState());
        Phone.frames(20);
        assertEquals(5, GameCanvas.gameState);
        Phone.press(Phone.LEFT);
        Phone.frames(1);
        assertEquals(7, GameCanvas.gameState);
    }
}
