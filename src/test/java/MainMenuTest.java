import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: the main menu's seven rows, up and down with wrapping, select. */
public class MainMenuTest {
    @Test
    public void cursorWrapsOverSevenRowsAndSelectOpensTheRow() throws Exception {
        Phone.menu();
        assertEquals(0, GameCanvas.menuSelection);
        // Up from the first row wraps to row 6, the last of seven.
        Phone.press(Phone.UP);
        assertEquals(6, GameCanvas.menuSelection);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameCanvas.menuSelection);
        // Row 1 opens the high-score table.
        Phone.select(1);
        assertEquals(18, GameCanvas.gameState);
    }
}
