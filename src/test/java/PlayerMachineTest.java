import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The player's machine in play: its three parts, the beam, the carried partner and hit recovery. */
public class PlayerMachineTest {
    @Test
    public void thePartsMoveTogetherTheBeamTakesALoadAndAHitIsRecoveredFrom() throws Exception {
        Phone.play();
        Actor player = GameCanvas.player;
        assertEquals("the boss part rides with the player", player.x, GameCanvas.boss.x);
        assertEquals("the legs keep their distance", 64, GameCanvas.enemyShipB.x - player.x);
        int legsY = GameCanvas.enemyShipB.y;
        Phone.hold(Phone.DOWN, 12);
        Phone.frames(10);
        assertEquals(player.y, GameCanvas.boss.y);
        assertEquals("the legs keep the ground", legsY, GameCanvas.enemyShipB.y);

        Phone.hold(Phone.FIRE, 2);
        Phone.frames(1);
        assertEquals("a shot plays the beam", 22, GameCanvas.boss.animation.frame);
        assertTrue(GameCanvas.currentLevel > 0 && GameCanvas.currentLevel < 10);

        for (int i = 0; i < 100 && GameCanvas.bonusGiven; i++) {
            Phone.frames(1);
        }
        Actor shot = GameCanvas.recycleSprite(1);
        shot.init(5, player.posX, player.posY, -1, false);
        Phone.frames(1);
        assertEquals(1, GameCanvas.comboCount);
        assertEquals("the hit state", 1, player.state);
        assertTrue(GameCanvas.dirty);
        shot = GameCanvas.recycleSprite(1);
        shot.init(5, player.posX, player.posY, -1, false);
        Phone.frames(1);
        assertEquals("no hit counts while the hit state plays", 1, GameCanvas.comboCount);
        Phone.frames(33);
        assertEquals("the hit is recovered from", 0, GameCanvas.comboCount);
        assertFalse(GameCanvas.dirty);

        Actor carrier = null;
        for (int i = 0; i < 600 && carrier == null; i++) {
            Phone.frames(1);
            for (Actor a = GameCanvas.activeEntities[0]; a != null; a = a.nextEntity) {
                if ((a.flags & 0x400000) != 0 && a.x < 170) {
                    carrier = a;
                }
            }
        }
        Actor load = carrier.partner;
        Phone.aimAt(load, 40);
        Phone.hold(Phone.FIRE, 6);
        assertSame("the beam takes the load", load, player.partner);
        assertSame(player, load.partner);
        assertEquals("its carrier goes out of control", 0x800, carrier.flags & 0x400800);
        int distance = load.posX - player.posX;
        Phone.hold(Phone.UP, 10);
        Phone.hold(Phone.FIRE, 10);
        assertEquals("it is carried at its distance", distance, load.posX - player.posX);
        assertSame("fire holds it in the beam", load, player.partner);
        Phone.press(Canvas.KEY_NUM3);
        assertNull("the bomb releases it", player.partner);
    }
}
