import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14: the end of a stage, "+N sec", and the next level loads with the time carried over. */
public class StageClearTest {
    @Test
    public void aClearedStageLoadsTheBonusLevelWithTheTimeLeft() throws Exception {
        Phone.play();
        // Clearing level 0 raises both the level index and maxLevel to 1.
        GameCanvas.nextRound();
        assertEquals(1, GameCanvas.levelIndex);
        assertEquals(1, GameCanvas.maxLevel);
        Phone.frames(2);
        assertEquals(44, GameCanvas.gameState);
        int time = GameCanvas.timeLeft;
        // A bonus level goes straight to state 32, without the briefing of state 29.
        assertTrue("no briefing before a bonus level", Phone.advance(32, 100));
        assertTrue(Phone.advance(33, 600));
        // The time left carries over, within 2 units.
        assertEquals(time, GameCanvas.timeLeft, 2);
    }
}
