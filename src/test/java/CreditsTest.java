import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the credits scroll up and end by themselves, back to the menu. */
public class CreditsTest {
    @Test
    public void creditsScrollToTheEndAndReturnToTheMenu() throws Exception {
        Phone.menu();
        Phone.select(4);
        assertEquals(12, GameCanvas.gameState);
        // The credits replace the texts, and going back to the menu reloads the menu's 46.
        assertEquals("the credits table", 84, GameCanvas.texts.length);
        assertTrue(Phone.until(6, 20000));
        assertNotNull(GameCanvas.texts);
        assertEquals(46, GameCanvas.texts.length);
    }
}
