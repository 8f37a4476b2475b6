import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: when the phone ends the MIDlet, the game's run loop ends too. */
public class CloseTest {
    @Test
    public void whenThePhoneEndsTheMidletTheRunLoopEnds() throws Exception {
        Phone.menu();
        Thread loop = new Thread(Phone.canvas);
        loop.start();
        // Called from the test thread while the loop runs. gameState -1 must end the loop within 5
        // seconds.
        Phone.midlet.destroyApp(true);
        loop.join(5000);
        assertFalse(loop.isAlive());
    }
}
