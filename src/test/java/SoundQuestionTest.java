/*
 * Answers the sound question at state 3 with the second choice. It checks that sound is off, that
 * byte 1 of the stored record is 0, and that a restart never shows the question again.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 2: the sound question on the first start only; the answer is saved. */
public class SoundQuestionTest {
    @Test
    public void noTurnsSoundOffSavesItAndTheNextStartSkipsTheQuestion() throws Exception {
        Phone.start();
        assertTrue(Phone.until(3, 300));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.frames(1);
        assertEquals(5, GameCanvas.gameState);
        assertFalse(GameCanvas.musicEnabled);
        assertFalse(GameCanvas.sfxEnabled);
        RecordStore store = RecordStore.openRecordStore("Wotw", false);
        assertEquals(0, store.getRecord(1)[1]);
        store.closeRecordStore();

        GameCanvas.gameState = 0;
        for (int i = 0; i < 300 && GameCanvas.gameState != 5; i++) {
            Phone.frames(1);
            // Checked on each frame, so even one frame of the question fails the test.
            assertTrue(GameCanvas.gameState != 3);
        }
        assertEquals(5, GameCanvas.gameState);
    }
}
