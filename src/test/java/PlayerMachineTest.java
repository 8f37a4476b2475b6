/*
 * Plays into a level and checks the player's machine. The beam part follows the player while the
 * legs stay 64 across and keep their height. A shot plays beam sequence 22. An enemy shot placed
 * on the player counts one hit and brings invulnerability, and 33 more frames clear both. A spark
 * spawned at the aim is caught by the beam, carried at a fixed offset and let go by the 3 key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The player's machine in play: its three parts, the beam, a carried spark and hit recovery. */
public class PlayerMachineTest {
    @Test
    public void thePartsMoveTogetherTheBeamCarriesASparkAndAHitIsRecoveredFrom() throws Exception {
        Phone.play();
        Actor player = GameCanvas.player;
        assertEquals("the beam part rides with the player", player.x, GameCanvas.beamPart.x);
        assertEquals("the legs keep their distance", 64, GameCanvas.legs.x - player.x);
        int legsY = GameCanvas.legs.y;
        Phone.hold(Phone.DOWN, 12);
        Phone.frames(10);
        assertEquals(player.y, GameCanvas.beamPart.y);
        assertEquals("the legs keep the ground", legsY, GameCanvas.legs.y);

        Phone.hold(Phone.FIRE, 2);
        Phone.frames(1);
        assertEquals("a shot plays the beam", 22, GameCanvas.beamPart.animation.sequence);
        assertTrue(GameCanvas.beamTimer > 0 && GameCanvas.beamTimer < 10);

        // Up to 100 frames pass until bombRunning clears, before the enemy shot is placed.
        for (int i = 0; i < 100 && GameCanvas.bombRunning; i++) {
            Phone.frames(1);
        }
        Actor shot = GameCanvas.recycleSprite(1);
        shot.init(5, player.posX, player.posY, -1, false);
        Phone.frames(1);
        assertEquals(1, GameCanvas.playerHits);
        assertEquals("the hit state", 1, player.state);
        assertTrue(GameCanvas.invulnerable);
        // A second shot one frame later lands while invulnerable is set, and playerHits stays at
        // 1.
        shot = GameCanvas.recycleSprite(1);
        shot.init(5, player.posX, player.posY, -1, false);
        Phone.frames(1);
        assertEquals("no hit counts while the hit state plays", 1, GameCanvas.playerHits);
        Phone.frames(33);
        assertEquals("the hit is recovered from", 0, GameCanvas.playerHits);
        assertFalse(GameCanvas.invulnerable);

        GameCanvas.spawnSparks(GameCanvas.aimCursor, 21, 1);
        Actor spark = GameCanvas.activeEntities[4];
        Phone.aimAt(spark, 40);
        Phone.hold(Phone.FIRE, 3);
        assertSame("the beam catches the spark at the aim", spark, player.partner);
        assertSame(player, spark.partner);
        // The offsets are taken in posX and posY units right after the catch; moving up and firing
        // must leave them unchanged.
        int dx = spark.posX - player.posX;
        int dy = spark.posY - player.posY;
        Phone.hold(Phone.UP, 10);
        Phone.hold(Phone.FIRE, 20);
        assertEquals("it is carried at its distance", dx, spark.posX - player.posX);
        assertEquals(dy, spark.posY - player.posY);
        assertEquals("the shots pass it", 0, spark.flags & 0x2000);
        Phone.press(Canvas.KEY_NUM3);
        assertNull("a bomb lets it go", player.partner);
        assertEquals(0, spark.flags & 0x100);
    }
}
