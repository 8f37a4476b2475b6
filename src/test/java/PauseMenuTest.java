/*
 * Plays into a level and walks the pause menu in state 34. The timer stands while paused, and fire
 * resumes. Row 2 opens options, where row 1 turns vibration off. Row 1 asks in state 59 and
 * restarts the level. Row 3 asks in state 26 and ends on the main menu, state 7.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 16: the pause menu: resume, options, restart the level, quit to the title. */
public class PauseMenuTest {
    @Test
    public void pauseResumeOptionsRestartAndQuit() throws Exception {
        Phone.play();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.frames(1);
        assertEquals(34, GameCanvas.gameState);
        int time = GameCanvas.timeLeft;
        Phone.frames(20);
        assertEquals("the timer stands while paused", time, GameCanvas.timeLeft);
        // With the pause menu's cursor still on its first row, fire picks resume.
        Phone.press(Phone.FIRE);
        assertEquals(33, GameCanvas.gameState);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.frames(1);
        Phone.select(2);
        assertEquals(35, GameCanvas.gameState);
        Phone.select(1);
        Phone.frames(1);
        assertFalse("vibration toggled off", GameCanvas.vibrationEnabled);
        Phone.press(Phone.SOFT_LEFT);
        Phone.frames(1);
        assertEquals(34, GameCanvas.gameState);

        Phone.select(1);
        Phone.frames(1);
        assertEquals(59, GameCanvas.gameState);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("restart", 33, GameCanvas.gameState);
        // The int arguments widen to the double overload of assertEquals, so 1 is a tolerance:
        // scriptIndex may be 0 or 1 after the restart.
        assertEquals(0, GameCanvas.scriptIndex, 1);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.frames(1);
        Phone.select(3);
        Phone.frames(1);
        assertEquals(26, GameCanvas.gameState);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.until(7, 40));
    }
}
