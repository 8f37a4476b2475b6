import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: exit from the menu asks, then ends the run loop. */
public class ExitTest {
    @Test
    public void confirmedExitEndsTheLoop() throws Exception {
        Phone.menu();
        Phone.select(6);
        assertEquals(57, GameCanvas.gameState);
        Phone.press(Phone.FIRE);
        assertEquals("no is preselected", 6, GameCanvas.gameState);
        Phone.frames(5);
        Phone.select(6);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameCanvas.gameState);
    }
}
