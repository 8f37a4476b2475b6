import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of a running level: the timer and its flying bonuses, the level script's events. */
public class PlayRulesTest {
    @BeforeClass
    public static void level() throws Exception {
        Phone.play();
        Phone.canvas.keyPressed(Phone.SOFT_RIGHT);
        Phone.frames(3);
        GameCanvas.graphics2 = Phone.screen.getGraphics();
    }

    @Test
    public void timeIsCountedInSixteenthsAndFlyingBonusesAddTheirSecondsOnArrival() {
        GameCanvas.cameraY2 = 20;
        GameCanvas.subtractTime(2);
        assertEquals(0, GameCanvas.cameraY2);
        GameCanvas.addTime(3);
        assertEquals(48, GameCanvas.cameraY2);
        GameCanvas.animationPhase = 0;
        GameCanvas.addItem((byte) 1, 30, 200);
        GameCanvas.addItem((byte) 3, 100, 100);
        assertEquals(178, GameCanvas.itemPositions[0][1]);
        assertEquals(-6, GameCanvas.frameData[0][1]);
        for (int i = 0; i < 60 && GameCanvas.animationPhase > 0; i++) {
            GameCanvas.drawFrame();
        }
        assertEquals(0, GameCanvas.animationPhase);
        assertEquals(48 + (3 + 5) * 16, GameCanvas.cameraY2);
    }


    @Test
    public void theLevelScriptWaitsThenSpawnsEachEventKind() {
        GameCanvas.difficulty2 = 2;
        GameCanvas.groupCount = 0;
        GameCanvas.scriptIndex = 0;
        GameCanvas.ammo = 0;
        GameCanvas.effectFrames = new short[][] {{1, 2, 0, 4}, {0, 40, 4, 2}};
        GameCanvas.eventScript = new short[][] {
                {0, 6, 0, 8, 0x0824, 0x0203, 5, 12, 4},
                {2, 3, 1, 1, 6, 0, -1, 0x0004, 0x0101, 0, 12, 6, 16},
                {7, 7, -1, -1, 0, 0x0101, 0, 8, 5},
                {7, 7, -1, -1, 0, 0x0101, 0, 6, 5},
                {8, 160},
                {9, 32}};
        int enemies = Phone.count(0);
        int targets = Phone.count(6);
        int time = GameCanvas.cameraY2;
        GameCanvas.runScriptStep();
        GameCanvas.runScriptStep();
        assertEquals("kind 1 waits its count", 0, GameCanvas.scriptIndex);
        GameCanvas.runScriptStep();
        assertEquals(1, GameCanvas.scriptIndex);
        assertEquals(enemies + 4, Phone.count(0));
        assertEquals(targets + 2, Phone.count(6));

        Actor single = GameCanvas.activeEntities[0];
        for (Actor a = single; a != null; a = a.nextEntity) {
            if (a.hasBonus == 5) {
                single = a;
            }
        }
        assertEquals(4, single.weapon);
        assertEquals(2, single.hitFlag);
        assertEquals(1, single.previousState);
        assertEquals(3, single.spawnCount);
        assertEquals(1, single.stepCount);
        assertTrue("its drop waits hidden in list 5", single.effect.inactive);

        assertEquals(1, GameCanvas.groupCount);
        assertEquals(1, GameCanvas.cachedRects[0]);
        assertEquals(3, GameCanvas.fileBytes[0]);
        Actor leader = GameCanvas.groupOwners[0];
        assertEquals(16, leader.spawnOffset);
        assertEquals("the leader lost its weapon bit", 0, leader.weapon);
        assertTrue((leader.flags & 0x4000) != 0);
        leader.step();
        assertEquals("a wave member waits its turn", 0, leader.flags & 0x200000);
        for (int i = 0; i < 15; i++) {
            leader.step();
        }
        assertTrue((leader.flags & 0x200000) != 0);

        Actor last = GameCanvas.activeEntities[6];
        assertNull(last.partner);
        assertSame(last, last.nextEntity.partner);

        GameCanvas.levelData[GameCanvas.currentIndex][0] = 16 * 20;
        GameCanvas.runScriptStep();
        assertEquals("kind 0 waits for the scroll column", 1, GameCanvas.scriptIndex);
        GameCanvas.levelData[GameCanvas.currentIndex][0] = 16 * 29;
        GameCanvas.runScriptStep();
        assertEquals("kind 8 adds a quarter less at difficulty 2, kind 9 adds all", time + 160 - 40 + 32, GameCanvas.cameraY2);
        assertEquals("kind 9 ends the round", 43, GameCanvas.gameState);
        assertEquals(32, GameCanvas.bannerTimer);
    }
}
