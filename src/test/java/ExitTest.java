/*
 * Menu entry 6 asks for confirmation in state 57, and FIRE on the preselected "no" returns to the
 * menu (6). UP and FIRE confirm instead, which sets gameState to -1. Running the loop then ends
 * it, and the MIDlet must be marked destroyed.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job 10: exit from the menu asks, then ends the run loop and destroys the MIDlet. */
public class ExitTest {
    @Test
    public void confirmedExitEndsTheLoopAndDestroysTheMidlet() throws Exception {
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
        // run is called on the test thread and returns because gameState is already -1.
        Phone.canvas.run();
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(Phone.midlet));
    }
}
