/*
 * Plays until list 0 holds an enemy and no bomb is running, giving up after 200 frames. It then
 * presses key 3 twice and checks that only the first press spends a bomb. It finally runs 65
 * frames, past the bomb's 61, and checks that the bomb has ended.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The bomb: key 3 spends one, shakes the screen and destroys what is on it for 61 frames. */
public class BombTest {
    @Test
    public void keyThreeSpendsABombThatClearsTheEnemiesOnce() throws Exception {
        Phone.play();
        for (int i = 0; i < 200 && (Phone.count(0) == 0 || GameCanvas.bombRunning); i++) {
            Phone.frames(1);
        }
        Actor enemy = GameCanvas.activeEntities[0];
        int score = GameCanvas.score;
        assertEquals(3, GameCanvas.strikeCount);
        Phone.press(Canvas.KEY_NUM3);
        assertEquals(2, GameCanvas.strikeCount);
        assertTrue(GameCanvas.bombRunning);
        assertTrue("the screen shakes", GameCanvas.shakeLevel > 0);
        // The second press comes while bombRunning is still set, so strikeCount stays at 2.
        Phone.press(Canvas.KEY_NUM3);
        assertEquals("one bomb at a time", 2, GameCanvas.strikeCount);
        Phone.frames(25);
        // Either the enemy has the dying flag 0x2000, or it has already been scored.
        assertTrue("the enemy on the screen is destroyed", (enemy.flags & 0x2000) != 0 || GameCanvas.score > score);
        Phone.frames(40);
        assertFalse(GameCanvas.bombRunning);
    }
}
