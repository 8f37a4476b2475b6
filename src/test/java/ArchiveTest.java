/*
 * Checks GameCanvas's .pak reading in both modes. With archivePos at -1 no stream stays open, so
 * every read seeks its entry afresh and closes the file; openPackFile instead sets archivePos to
 * headerSize and later reads go on from there, adding up what they consume. The test loads
 * SCRIPT.pak and ANIM.pak entries first by reopening, then by streaming, and compares them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The .pak reading in both modes: reopening for each entry, and streaming through the entries. */
public class ArchiveTest {
    @Test
    public void headerGivesOffsetsAndLengthsAndReadEntryReadsOneEntry() throws Exception {
        Phone.start();
        GameCanvas.archivePos = -1;
        assertTrue(GameCanvas.openArchive("/BGM.pak"));
        assertEquals("eleven pieces and the end offset", 12, GameCanvas.entryCount);
        // The header is two bytes plus four per offset: 2 + 12 * 4 = 50.
        assertEquals(2 + 12 * 4, GameCanvas.headerSize);
        assertEquals(34, GameCanvas.entryLengths[3]);
        byte[] midi = GameCanvas.readEntry(10, null);
        assertEquals(34, midi.length);
        assertEquals('M', midi[0]);
        assertEquals('d', midi[3]);
        // Entries 0 to 10 are the eleven pieces and 11 is the end offset, so 12 lies past every
        // entry.
        assertNull(GameCanvas.readEntry(12, null));
    }

    @Test
    public void streamingReadsTheSameEntriesAsReopeningAndCountsTheBytes() throws Exception {
        Phone.start();
        GameCanvas.archivePos = -1;
        GameCanvas.actorScripts = new short[76][][];
        GameCanvas.scriptBytes = new byte[76][];
        // These reference copies are read with archivePos at -1, so each one reopens the file.
        GameCanvas.loadScript(1);
        short[][] reopened = GameCanvas.actorScripts[1];
        Animation whole = new Animation();
        whole.init(9);

        GameCanvas.openPackFile("/SCRIPT.pak");
        assertEquals(GameCanvas.headerSize, GameCanvas.archivePos);
        GameCanvas.openArchive("/SCRIPT.pak");
        GameCanvas.loadScript(0);
        // Read in order, entry 1 follows straight on from entry 0 in the open stream.
        GameCanvas.loadScript(1);
        assertArrayEquals(reopened[1], GameCanvas.actorScripts[1][1]);
        assertEquals("the stream is left at the end of entry 1",
                GameCanvas.headerSize + GameCanvas.entryOffsets[2], GameCanvas.archivePos);
        GameCanvas.loadScript(0);
        assertEquals("going back reopens the file", 2, GameCanvas.actorScripts[0].length);

        GameCanvas.openPackFile("/ANIM.pak");
        GameCanvas.openArchive("/ANIM.pak");
        Animation streamed = new Animation();
        streamed.init(5);
        // Animation.init adds 5 + sequences * 4 + frames * 10 bytes per entry, which must land
        // exactly on the start of entry 6.
        assertEquals(GameCanvas.headerSize + GameCanvas.entryOffsets[6], GameCanvas.archivePos);
        // Entries 6 to 8 are skipped, not read, yet entry 9 must match the reopened copy.
        streamed.init(9);
        assertArrayEquals(whole.frameTable, streamed.frameTable);
        assertArrayEquals(whole.sequenceTable, streamed.sequenceTable);
        assertEquals(9, streamed.imageSlot);
        GameCanvas.closeArchive();
        assertEquals(-1, GameCanvas.archivePos);
    }
}
