/*
 * Plays the first level from the main menu. It checks that the intro ends and that holding right
 * moves the aim and scrolls the main layer. It then checks that the script spawns actors in list 0
 * and two targets in list 6. Aiming and firing at the targets should end the round in state 44
 * with at least 1000 more score and less time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: a level plays: the intro ends, the layers scroll, waves spawn, the aim moves, shots hit. */
public class PlayTest {
    @Test
    public void aimedShotsDestroyTheTargetsAndTheRoundEnds() throws Exception {
        Phone.play();
        assertFalse("the player's intro has ended", GameCanvas.levelIntro);
        int layerX = GameCanvas.levelData[0][0];
        int aimX = GameCanvas.targetX;
        Phone.hold(Phone.RIGHT, 20);
        assertTrue(GameCanvas.targetX > aimX + 60);
        assertTrue("the main layer scrolls", GameCanvas.levelData[0][0] > layerX);
        // Up to 100 frames are run until list 0 holds an actor, then up to 800 until list 6 holds
        // two.
        for (int i = 0; i < 100 && Phone.count(0) == 0; i++) {
            Phone.frames(1);
        }
        assertTrue("the script spawned actors", Phone.count(0) > 0);
        for (int i = 0; i < 800 && Phone.count(6) < 2; i++) {
            Phone.frames(1);
        }
        assertEquals("the script spawned both targets", 2, Phone.count(6));
        int score = GameCanvas.score;
        int time = GameCanvas.timeLeft;
        for (int i = 0; i < 40 && GameCanvas.gameState == 33; i++) {
            Actor target = GameCanvas.activeEntities[6];
            // Targets whose state equals their spriteStates entry 3 or 4 are passed over, so each
            // pass aims at one still to be hit.
            while (target != null && (target.state == target.spriteStates[3] || target.state == target.spriteStates[4])) {
                target = target.nextEntity;
            }
            if (target != null) {
                Phone.aimAt(target, 60);
                Phone.hold(Phone.FIRE, 20);
            }
            // Ten idle frames between passes let the hit targets play out their states before the
            // next target is picked.
            Phone.frames(10);
        }
        assertTrue("the targets' final states end the round", Phone.until(44, 2));
        assertTrue(GameCanvas.score >= score + 1000);
        assertTrue(GameCanvas.timeLeft < time);
    }
}
