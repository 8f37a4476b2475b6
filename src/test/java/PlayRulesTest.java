/*
 * Enters a level once and pauses it, then calls GameCanvas's static play methods by hand, setting
 * their fields first. It covers the time count and flying time bonuses, hits on targets, crashes
 * and sparks, remains that hit a ship, group bonuses, and the drawing of a strip layer. It also
 * runs the scripts of levels 0, 2 and 1. Helpers load a level with its actors moved to lists 7 to
 * 13, run a script to a given row, and gather the actors of one type.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of a running level: the timer and its flying bonuses, hits on targets, crashes, sparks,
 * group bonuses, strip layers and the shipped levels' scripts.
 */
public class PlayRulesTest {
    @BeforeClass
    public static void level() throws Exception {
        Phone.play();
        // The right soft key is pressed and never released; after 3 frames the level sits in the
        // pause menu, so the tests drive it alone.
        Phone.canvas.keyPressed(Phone.SOFT_RIGHT);
        Phone.frames(3);
        // drawHud and drawRepeatingLayer draw through screenGraphics, so it points at the
        // off-screen image.
        GameCanvas.screenGraphics = Phone.screen.getGraphics();
    }

    @Test
    public void timeIsCountedInSixteenthsAndFlyingBonusesAddTheirSecondsOnArrival() {
        // Time is kept in sixteenths: 20 less 2 × 16 = 32 stops at 0 instead of going to -12, and
        // adding 3 seconds then gives 48.
        GameCanvas.timeLeft = 20;
        GameCanvas.subtractTime(2);
        assertEquals(0, GameCanvas.timeLeft);
        GameCanvas.addTime(3);
        assertEquals(48, GameCanvas.timeLeft);
        GameCanvas.flyingItemCount = 0;
        // Setting flyingItemCount to 0 makes the first addItem take slot 0; it starts 22 above the
        // given y (200 to 178) with a y velocity of -6.
        GameCanvas.addItem((byte) 1, 30, 200);
        GameCanvas.addItem((byte) 3, 100, 100);
        assertEquals(178, GameCanvas.itemPositions[0][1]);
        assertEquals(-6, GameCanvas.itemVelocities[0][1]);
        // drawHud moves the flying items and adds each one's seconds when it arrives; at most 60
        // draws are run until none is left.
        for (int i = 0; i < 60 && GameCanvas.flyingItemCount > 0; i++) {
            GameCanvas.drawHud();
        }
        assertEquals(0, GameCanvas.flyingItemCount);
        assertEquals(48 + (3 + 5) * 16, GameCanvas.timeLeft);
    }

    @Test
    public void aTargetWithoutAHitSequenceTakesTheDamageLockAndItsShadowPlaysTheHit() {
        Actor target = GameCanvas.recycleSprite(6);
        target.init(7, 5, 5, -1, true);
        assertEquals("its animation holds no sequence 1", -1, target.spriteStates[1]);
        Actor shot = GameCanvas.recycleSprite(2);
        // The shot's posX is the target's posX less boxBounds[6] plus the main layer's levelData
        // value, so the two meet when resolveCollision tests them.
        shot.init(4, target.posX - target.boxBounds[6] + GameCanvas.levelData[GameCanvas.mainLayer][6], target.posY, -1, false);
        GameCanvas.resolveCollision(target, shot, false);
        assertEquals(4, target.health);
        assertEquals("no hit state", 0, target.state);
        assertEquals(4, target.stateTimer);
        assertEquals("the shadow plays column 3", 2, target.shadow.sequence);
        assertFalse(target.shadow.finished);
        Actor enemy = GameCanvas.recycleSprite(0);
        enemy.init(6, 5, 5, -1, true);
        assertEquals("an animation with sequence 1 keeps its hit state", 1, enemy.spriteStates[1]);
    }

    @Test
    public void aCrashedActorStaysStoppedAndSparksFallAtRandomHeights() {
        // Both actors are placed at 6,8, and the carrier has flag 0x800; with bombRunning cleared,
        // one updateGame call makes the crash.
        Actor carrier = GameCanvas.recycleSprite(0);
        carrier.init(14, 6, 8, 0, true);
        carrier.flags |= 0x800;
        Actor other = GameCanvas.recycleSprite(0);
        other.init(6, 6, 8, -1, true);
        GameCanvas.bombRunning = false;
        GameCanvas.updateGame();
        assertEquals("the crash message", 32, GameCanvas.messageId);
        assertEquals(2, carrier.state);
        carrier.step();
        assertEquals("its script sets no speed again", 0, carrier.speedX);
        GameCanvas.spawnSparks(other, 21, 1);
        // The new spark is read from the head of list 4.
        Actor spark = GameCanvas.activeEntities[4];
        assertEquals(21, spark.typeIndex);
        assertEquals("the tallest frame of the sequence", 16, spark.animation.maxHeight);
        assertEquals(8, spark.animation.height);
    }

    @Test
    public void theRemainsOfADeadActorHitTheStatefulShipThatTheLastLanderRidesOn() {
        load(2);
        // The ship and the lander point at each other as partners. The remains, flagged 0x2000,
        // sit on the ship at 6,8, so one updateGame makes them hit it.
        Actor ship = GameCanvas.recycleSprite(3);
        ship.init(14, 6, 8, -1, true);
        Actor lander = GameCanvas.recycleSprite(0);
        lander.init(22, 2, 10, -1, true);
        lander.partner = ship;
        ship.partner = lander;
        Actor remains = GameCanvas.recycleSprite(0);
        remains.init(14, 6, 8, -1, true);
        remains.flags |= 0x2000;
        GameCanvas.bombRunning = false;
        GameCanvas.updateGame();
        assertEquals("the ship takes its hit state", 1, ship.state);
        assertNull(lander.partner);
    }

    @Test
    public void theLastMemberOfAGroupKilledByAHitLeavesTheNextGroupsCount() {
        load(1);
        // Running all of level 1's script creates its two groups, and the second group's
        // members-left count is kept for the check below.
        run(GameCanvas.scriptTriggers.length);
        assertEquals(2, GameCanvas.groupCount);
        short first = GameCanvas.groupKeys[0];
        byte next = GameCanvas.groupMembersLeft[1];
        // The first group's owner goes first, then each member not flagged 0x2000, all with reason
        // 0x4000 and the third argument true.
        GameCanvas.removeEntity(GameCanvas.groupOwners[0], 0x4000, true);
        for (Actor a = GameCanvas.activeEntities[0]; a != null; a = a.nextEntity) {
            if (a.groupId == first && (a.flags & 0x2000) == 0) {
                GameCanvas.removeEntity(a, 0x4000, true);
            }
        }
        // Emptying the group adds one to levelStats[2]. The second group's count moves into slot
        // 0, so the groups stay packed from the front.
        assertEquals("the group bonus", 1, GameCanvas.levelStats[2]);
        assertEquals(1, GameCanvas.groupCount);
        assertEquals(next, GameCanvas.groupMembersLeft[0]);
    }

    @Test
    public void aStripLayerDrawsEachSegmentFromItsOwnPartOfTheStrip() {
        load(0);
        Image strip = Image.createImage(176, 16);
        Graphics g = strip.getGraphics();
        // Each strip column's red value equals its x, so a drawn pixel's red tells which strip
        // column landed there.
        for (int x = 0; x < 176; x++) {
            g.setColor(x, 0, 255);
            g.drawLine(x, 0, x, 15);
        }
        // tileImages and screenGraphics are saved and put back because every test shares these
        // static fields.
        Image[] tiles = GameCanvas.tileImages.clone();
        Graphics screen = GameCanvas.screenGraphics;
        Image drawn = Image.createImage(176, 16);
        GameCanvas.tileImages[0] = strip;
        GameCanvas.screenGraphics = drawn.getGraphics();
        // levelData[0][0] is layer 0's scroll position, which PlayTest sees grow as the layer
        // scrolls.
        GameCanvas.levelData[0][0] = 100;
        GameCanvas.drawRepeatingLayer(0, 0, 0);
        GameCanvas.tileImages = tiles;
        GameCanvas.screenGraphics = screen;
        int[] row = new int[176];
        // getRGB gives packed ARGB ints, so >> 16 & 0xff picks the red byte. At x 10, red 30 fits
        // (100 + 10) wrapped at segment 0's 80 columns. Red 84 at x 160 shows segment 1 starting
        // over.
        drawn.getRGB(row, 0, 176, 0, 0, 176, 1);
        assertEquals("segment 0 (strip 0-79) from position 100", 30, row[10] >> 16 & 0xff);
        assertEquals("segment 1 (strip 80-175) from position 160", 80 + 10, row[70] >> 16 & 0xff);
        assertEquals("and its next repeat", 80 + 4, row[160] >> 16 & 0xff);
    }

    /** Loads a shipped level with the game's loader, its actors cleared. */
    static void load(int level) {
        // Every actor in lists 0 to 6 is moved to list + 7, so the loaded level begins with no
        // actors in play.
        for (int list = 0; list < 7; list++) {
            while (GameCanvas.activeEntities[list] != null) {
                Actor a = GameCanvas.activeEntities[list];
                GameCanvas.removeSprite(list, a);
                GameCanvas.addSprite(list + 7, a);
            }
        }
        GameCanvas.levelIndex = (byte) level;
        GameCanvas.loadLevel();
        // After loadLevel, the groups, script position, script timer and time are zeroed and state
        // 34 is set, so a run starts from row 0 with nothing counted.
        GameCanvas.groupCount = 0;
        GameCanvas.scriptIndex = 0;
        GameCanvas.scriptTimer = 0;
        GameCanvas.timeLeft = 0;
        GameCanvas.gameState = 34;
    }

    /** Runs the script until effect row n, at most 3000 frames. */
    static void run(int n) {
        // The 3000-step cap keeps a trigger that never fires from hanging the test.
        for (int i = 0; i < 3000 && GameCanvas.scriptIndex < n; i++) {
            GameCanvas.runScriptStep();
        }
    }

    static List<Actor> of(int list, int type) {
        List<Actor> found = new ArrayList<Actor>();
        for (Actor a = GameCanvas.activeEntities[list]; a != null; a = a.nextEntity) {
            if (a.typeIndex == type) {
                // Inserting at index 0 gives the actors in the reverse of their list order.
                found.add(0, a);
            }
        }
        return found;
    }

    @Test
    public void theShippedLevelScriptsRunEveryEventKind() {
        Set<Integer> kinds = new TreeSet<Integer>();
        // Difficulty is set before loading, because the time that kind 8 adds depends on it.
        GameCanvas.difficulty = 2;
        load(0);
        // With the main layer's scroll at 0, 300 further steps stay on row 3; setting it to 80
        // lets the trigger pass.
        GameCanvas.levelData[GameCanvas.mainLayer][0] = 0;
        run(3);
        for (int i = 0; i < 300; i++) {
            GameCanvas.runScriptStep();
        }
        assertEquals("the scroll trigger waits for its column", 3, GameCanvas.scriptIndex);
        GameCanvas.levelData[GameCanvas.mainLayer][0] = 80;
        run(GameCanvas.scriptTriggers.length);
        assertEquals(GameCanvas.scriptTriggers.length, GameCanvas.scriptIndex);
        // The kinds of every row of each loaded level's eventScript are gathered, so the final
        // check covers levels 0, 2 and 1 together.
        for (short[] event : GameCanvas.eventScript) {
            kinds.add((int) event[0]);
        }
        assertEquals("kind 8 adds a quarter less at difficulty 2", 1080, GameCanvas.timeLeft);
        assertEquals("the message", 37, GameCanvas.gameState);
        List<Actor> wave = of(0, 12);
        // The last type-12 actor in the reversed list is dropped, which leaves the four group
        // members. Each member's spawnOffset is 16 past the one before.
        wave.remove(wave.size() - 1);
        assertEquals(4, wave.size());
        assertEquals(1, GameCanvas.groupCount);
        for (int m = 0; m < 4; m++) {
            assertEquals(16 * m, wave.get(m).spawnOffset);
            assertEquals("the mask clears members 1 and 3", m % 2 == 0 ? 4 : 0, wave.get(m).fireFlags);
        }
        Actor carrier = of(0, 14).get(0);
        // Flag 0x400000 marks the type-14 carrier, which is linked both ways with a type-13
        // partner.
        assertTrue((carrier.flags & 0x400000) != 0);
        assertEquals(13, carrier.partner.typeIndex);
        assertSame(carrier, carrier.partner.partner);
        assertEquals("the linked entry's own actor went back", 11, Phone.count(0));
        // activeEntities[6] is the head of the target list, and the entry after it holds that head
        // as its partner.
        assertSame("the last target of a run is the others' partner", GameCanvas.activeEntities[6], GameCanvas.activeEntities[6].nextEntity.partner);
        assertEquals("three drops wait", 3, Phone.count(5));

        load(2);
        run(GameCanvas.scriptTriggers.length);
        for (short[] event : GameCanvas.eventScript) {
            kinds.add((int) event[0]);
        }
        // Positions use 4096 to a tile, so each type-6 member sits one tile right of and one tile
        // below the one before.
        List<Actor> line = of(0, 6);
        assertEquals(3, line.size());
        for (int m = 1; m < 3; m++) {
            assertEquals("each member one tile on", 4096, line.get(m).posX - line.get(m - 1).posX);
            assertEquals(4096, line.get(m).posY - line.get(m - 1).posY);
        }
        List<Actor> cells = of(3, 20);
        assertEquals(3, cells.size());
        assertEquals("a column of cells", cells.get(0).posX, cells.get(2).posX);
        assertEquals("the head arms the sparks", 0x80 | 2, cells.get(2).hits);
        Actor lander = of(0, 22).get(0);
        assertSame("the y-10 entry lands on the column", cells.get(0), lander.partner);
        // Flag 1 << 24 on the type-19 actor in list 6 marks it immune.
        assertTrue("an immune target", (of(6, 19).get(0).flags & 1 << 24) != 0);
        // Level 2's kind 9 gives state 43 and a message timer of 160, where level 1's kind 9 gives
        // 45.
        assertEquals("kind 9 ends the stage", 43, GameCanvas.gameState);
        assertEquals(160, GameCanvas.messageTimer);

        load(1);
        run(GameCanvas.scriptTriggers.length);
        for (short[] event : GameCanvas.eventScript) {
            kinds.add((int) event[0]);
        }
        assertEquals(2, GameCanvas.groupCount);
        assertEquals("kind 9 ends the bonus level", 45, GameCanvas.gameState);
        // The set holds neither 1 nor 5, so the shipped scripts use no event of those kinds.
        assertEquals("every event kind", "[0, 2, 3, 4, 6, 7, 8, 9]", kinds.toString());
    }
}
