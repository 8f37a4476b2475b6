/*
 * Starts the MIDlet and waits for the canvas thread to allocate the frame images. It then drives
 * the game by calling paint on an off-screen 176 by 220 image and counts how many calls each start
 * state lasts: 8 in state 1, at least 10 in state 2, then state 3 after 30 more.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1: the MIDlet makes the canvas and starts its thread; splash, 8 loading steps, splash held. */
public class StartTest {
    @Test
    public void theMidletStartsTheCanvasAndTheLoadingRunsInEightSteps() throws Exception {
        Phone.emulator();
        cMIDlet midlet = new cMIDlet();
        midlet.startApp();
        assertSame(midlet, cMIDlet.instance);
        // Up to 200 waits of 10 ms give the thread about two seconds.
        for (int i = 0; i < 200 && GameCanvas.frameImages == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull("run() has allocated the images", GameCanvas.frameImages);
        Image screen = Image.createImage(176, 220);
        cMIDlet.canvas.paint(screen.getGraphics());
        assertEquals(1, GameCanvas.gameState);
        int frames = 0;
        while (GameCanvas.gameState == 1) {
            cMIDlet.canvas.paint(screen.getGraphics());
            frames++;
        }
        assertEquals(8, frames);
        assertEquals(2, GameCanvas.gameState);
        for (int i = 0; i < 10; i++) {
            cMIDlet.canvas.paint(screen.getGraphics());
        }
        assertEquals("the splash is held", 2, GameCanvas.gameState);
        for (int i = 0; i < 30; i++) {
            cMIDlet.canvas.paint(screen.getGraphics());
        }
        assertEquals("then the sound question", 3, GameCanvas.gameState);
        GameCanvas.gameState = -1;
    }
}
