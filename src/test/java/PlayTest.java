import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: a level plays: the intro ends, the layers scroll, waves spawn, the aim moves, shots hit. */
public class PlayTest {
    @Test
    public void aimedShotsDestroyTheTargetAndTheRoundEnds() throws Exception {
        Phone.play();
        assertFalse("the player's intro has ended", GameCanvas.compactLayout);
        int layerX = GameCanvas.levelData[0][0];
        int aimX = GameCanvas.targetX;
        Phone.hold(Phone.RIGHT, 20);
        assertTrue(GameCanvas.targetX > aimX + 60);
        assertTrue("the main layer scrolls", GameCanvas.levelData[0][0] > layerX);
        Phone.hold(Phone.UP, 4);
        for (int i = 0; i < 100 && Phone.count(0) == 0; i++) {
            Phone.frames(1);
        }
        assertTrue("the script spawned actors", Phone.count(0) > 0);
        int score = GameCanvas.mapWidth;
        int time = GameCanvas.cameraY2;
        Phone.canvas.keyPressed(Phone.FIRE);
        for (int i = 0; i < 600 && GameCanvas.gameState == 33; i++) {
            Phone.frames(1);
        }
        assertTrue("the target's final state ends the round", Phone.until(44, 2));
        assertTrue(GameCanvas.mapWidth >= score + 500);
        assertTrue(GameCanvas.cameraY2 < time);
    }
}
