/*
 * Drives the start of a level. Menu entry 0 leads to the briefing (29), whose portrait uses
 * sprites[37] and frameImages row 37. FIRE leads to loading (32), which runs levelCommands in
 * steps. After that it holds until a key moves it to play (33) with a player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: the briefing with its portrait, the level loading in steps, "press a key". */
public class BriefingTest {
    @Test
    public void briefingShowsThePortraitThenTheLevelLoadsAndWaitsForAKey() throws Exception {
        Phone.menu();
        Phone.select(0);
        assertTrue(Phone.until(29, 20));
        assertSame(GameCanvas.sprites[37], GameCanvas.portraitPainter.sprite);
        assertNotNull(GameCanvas.frameImages[37][0]);
        Phone.frames(40);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.until(32, 5));
        for (int i = 0; i < 10 && GameCanvas.levelCommands == null; i++) {
            Phone.frames(1);
        }
        int steps = 0;
        // levelCommands holds two values per command. Counting frames until commandCursor reaches
        // the end shows that at most one command runs each frame.
        while (GameCanvas.gameState == 32 && GameCanvas.commandCursor < GameCanvas.levelCommands.length / 2) {
            Phone.frames(1);
            steps++;
        }
        assertTrue("one level command a frame", steps >= GameCanvas.levelCommands.length / 2);
        // Loading has finished, yet 60 frames later the state is still 32, so only a key leaves
        // it.
        Phone.frames(60);
        assertEquals("waits for a key", 32, GameCanvas.gameState);
        assertNotNull(GameCanvas.sprites[1]);
        assertEquals(2, GameCanvas.layerCount);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.until(33, 5));
        assertNotNull(GameCanvas.player);
    }
}
