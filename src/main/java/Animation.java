/**
 * The data of one animation or glyph set: entry n of /ANIM.pak, drawn from the images of
 * GameCanvas.frameImages[imageSlot]. An entry is, little-endian:
 * u8 imageSlot, u16 sequence count, u16 frame count, 4 bytes a sequence (sequenceTable), 6 bytes a
 * frame (frameTable) and 4 more bytes a frame (frameInfo).
 */
public final class Animation {
    /** frameImages row the frames are cut from. */
    public int imageSlot;
    /**
     * 4 bytes a sequence: bits 0..12 of the first two bytes are the first frame, then the frame
     * count and the sequence that follows it (255: stay on the last frame).
     */
    public byte[] sequenceTable;
    /** 6 bytes a frame: source x and y (16 bits each), width and height. */
    public byte[] frameTable;
    /** 4 bytes a frame: x and y draw offset (signed), ticks to show it, and the hit box flag. */
    public byte[] frameInfo;

    /**
     * Reads entry from /ANIM.pak the way loadScript reads SCRIPT.pak: it reopens the archive when
     * nothing streams, and otherwise reads on from the streaming position and counts the bytes.
     */
    public void init(int entry) {
        GameCanvas.openArchive("/ANIM.pak");
        // -1 means no stream runs: seek from a freshly opened file. Otherwise read forward from
        // the stream's position.
        if (GameCanvas.archivePos == -1) {
            GameCanvas.seekEntry(entry);
        } else {
            GameCanvas.skipToEntry(entry);
        }
        try {
            // At the end of the stream read() gives -1, which & 0xff turns into 255.
            imageSlot = GameCanvas.dataStream.read() & 0xff;
            int sequences = GameCanvas.dataStream.read() & 0xff | (GameCanvas.dataStream.read() & 0xff) << 8;
            int frames = GameCanvas.dataStream.read() & 0xff | (GameCanvas.dataStream.read() & 0xff) << 8;
            sequenceTable = new byte[sequences * 4];
            frameTable = new byte[frames * 6];
            frameInfo = new byte[frames * 4];
            GameCanvas.dataStream.read(sequenceTable);
            GameCanvas.dataStream.read(frameTable);
            GameCanvas.dataStream.read(frameInfo);
            if (GameCanvas.archivePos != -1) {
                // 5 header bytes, 4 per sequence and 6 + 4 per frame. 2 sequences and 3 frames
                // give 5 + 8 + 30 = 43.
                GameCanvas.archivePos += 5 + sequences * 4 + frames * 10;
            }
        } catch (Exception exception) {
        }
        // Reopen mode closes the file after each entry; a streaming read leaves it open for the
        // next entry.
        if (GameCanvas.archivePos == -1) {
            try {
                GameCanvas.dataStream.close();
                GameCanvas.dataStream = null;
            } catch (Exception exception) {
            }
        }
    }

    public void release() {
        sequenceTable = null;
        frameTable = null;
        frameInfo = null;
    }
}
