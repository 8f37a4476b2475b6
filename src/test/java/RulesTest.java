/*
 * Boots the phone to state 3 once, then calls GameCanvas's rule methods directly, setting their
 * static fields first. It covers heat gains, losses, bands and messages, and box overlap and
 * depth. It checks the angle of a near-vertical aim, menu confirm and back read from inputBuffer,
 * and key slots by game state. It also checks that a score below the table's last entry is not
 * entered.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under play and the menus: heat, time, collisions, menu confirm and back, keys, the high-score threshold. */
public class RulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        Phone.until(3, 300);
    }

    @Test
    public void heatBandsRiseAndFallAtTheirThresholdsAndBelowMinusSixTheRunEnds() {
        GameCanvas.gameState = 33;
        // From -3 one gain lands on 2, not -2, so a gain below zero does more than add one.
        GameCanvas.heat = -3;
        GameCanvas.increaseHeat();
        assertEquals("a gain from below zero lands on 2", 2, GameCanvas.heat);
        GameCanvas.heat = 5;
        GameCanvas.updateHeatBand();
        assertEquals(1, GameCanvas.heatBand);
        GameCanvas.increaseHeat();
        assertEquals(2, GameCanvas.heatBand);
        assertEquals(29, GameCanvas.messageId);
        GameCanvas.decreaseHeat();
        assertEquals(6, GameCanvas.heat);
        assertEquals(1, GameCanvas.heatBand);
        assertEquals(30, GameCanvas.messageId);
        GameCanvas.heat = 24;
        GameCanvas.increaseHeat();
        assertEquals(25, GameCanvas.heat);
        // From -6 one loss goes past the floor and the game moves to state 39.
        GameCanvas.heat = -6;
        GameCanvas.decreaseHeat();
        assertEquals(39, GameCanvas.gameState);
    }

    @Test
    public void boxesOverlapOnlyInsideTheirHalfSizesAndTheFlagsPickTheSide() {
        Actor a = new Actor(2);
        Actor b = new Actor(2);
        a.boxCount = b.boxCount = 1;
        // Read as centre and half sizes: the x gap of 6 against 5 + 4 leaves 3, the y gap of 2
        // leaves 7, and the depth is the smaller, 3.
        a.boxes[0] = new int[] {10, 10, 5, 5, 0};
        b.boxes[0] = new int[] {16, 12, 4, 4, 0};
        assertEquals(3, GameCanvas.penetrationDepth(a, b));
        assertFalse("b has no trigger box", GameCanvas.overlapsTrigger(a, b));
        b.boxes[0][4] = 1;
        assertTrue(GameCanvas.overlapsTrigger(a, b));
        assertEquals("b's flag does not matter for the depth", 3, GameCanvas.penetrationDepth(a, b));
        a.boxes[0][4] = 1;
        assertEquals("only a's solid boxes count", 0, GameCanvas.penetrationDepth(a, b));
        // At x 19 the gap is 9, exactly 5 + 4, so the boxes only touch.
        b.boxes[0][0] = 19;
        assertFalse("touching edges do not overlap", GameCanvas.overlapsTrigger(a, b));
        a.rectCount = b.rectCount = 1;
        a.rects[0] = new int[] {0, 0, 3, 3};
        b.rects[0] = new int[] {5, 0, 3, 3};
        assertTrue(GameCanvas.overlapsCollisionBoxes(a, b));
        assertFalse("a's boxes against b's rects", GameCanvas.overlapsHitboxes(a, b));
        // The rect at 12,10 lies inside a's box around 10,10 with half size 5, so a's boxes now
        // meet b's rects.
        b.rects[0] = new int[] {12, 10, 1, 1};
        assertTrue(GameCanvas.overlapsHitboxes(a, b));
    }

    @Test
    public void aNearlyVerticalAimIsAQuarterTurn() {
        // Both arguments are shifted left by 8; 64 is the value the game gives for a quarter turn.
        assertEquals("1 pixel across, 105 down", 64, GameCanvas.atan2Angle(1 << 8, 105 << 8));
    }

    @Test
    public void menuConfirmAndBackAreReported() {
        GameCanvas.gameState = 7;
        // The buffer is zeroed first, so only slots 8 and 9 report. Slot 8 at -1 reads as confirm
        // (1), slot 9 at -1 as back (-1), and 3 as a held key (0).
        Arrays.fill(GameCanvas.inputBuffer, (byte) 0);
        GameCanvas.inputBuffer[8] = -1;
        assertEquals(1, GameCanvas.cycleSelection(3));
        GameCanvas.inputBuffer[8] = 0;
        GameCanvas.inputBuffer[9] = -1;
        assertEquals(-1, GameCanvas.cycleSelection(3));
        GameCanvas.inputBuffer[9] = 3;
        assertEquals("a held key is no event", 0, GameCanvas.cycleSelection(3));
    }

    @Test
    public void keysMapToTheirSlotsAndANewKeyReleasesTheHeldOnes() {
        // clearKeys runs before and after, because key slots are static and would carry over into
        // other tests.
        GameCanvas.clearKeys();
        GameCanvas.gameState = 7;
        Phone.canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(1, GameCanvas.keyCodes[1]);
        Phone.canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals("a held key is not counted twice", 1, GameCanvas.keyCodes[1]);
        // The left soft key sets slot 1 to -1 and slot 9 to 1, so the held 5 is released as the
        // new key goes down.
        Phone.canvas.keyPressed(Phone.SOFT_LEFT);
        assertEquals(-1, GameCanvas.keyCodes[1]);
        assertEquals(1, GameCanvas.keyCodes[9]);
        Phone.canvas.keyPressed(Canvas.KEY_NUM7);
        assertEquals(1, GameCanvas.keyCodes[3]);
        GameCanvas.clearKeys();
        GameCanvas.gameState = 33;
        // Key 7 filled slot 3 in state 7 but leaves it at 0 in state 33, so the mapping depends on
        // gameState.
        Phone.canvas.keyPressed(Canvas.KEY_NUM7);
        assertEquals("in play 7 is no bomb key", 0, GameCanvas.keyCodes[3]);
        Phone.canvas.keyPressed(Phone.SOFT_RIGHT);
        Phone.canvas.keyReleased(Phone.SOFT_RIGHT);
        assertEquals(-1, GameCanvas.keyCodes[8]);
        GameCanvas.clearKeys();
    }

    @Test
    public void aTooLowScoreIsNotEntered() {
        // After loadGame the last table entry is 50000; a score of 49999 is one short, so state 54
        // must not go on to 55.
        GameCanvas.loadGame();
        GameCanvas.score = 49999;
        GameCanvas.gameState = 54;
        Phone.frames(1);
        assertTrue(GameCanvas.gameState != 55);
        assertEquals(50000, GameCanvas.highScores[9]);
    }
}
