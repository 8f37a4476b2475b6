import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one Animation: selects a sequence or a single frame (a glyph), draws the current frame on
 * GameCanvas.screenGraphics and advances it.
 */
public final class TextPainter {
    public Animation sprite;
    /** Cleared together with sprite when GameCanvas lets go of the painter. */
    public byte[] textLines;
    public InputStream dataStream;
    /** The sequence being played. */
    public int sequence;
    /** Set when a sequence has shown its last frame and nothing follows it. */
    public boolean finished;
    /** 1 draws from the second image of the row (the highlighted font). */
    public int highlight;
    public int glyphWidth;
    public int offsetY;
    /** The tallest frame of the sequence; height is its first frame's. */
    public int maxHeight;
    public int height;
    private int frameIndex;
    private int ticks;
    private boolean hold;

    public TextPainter(Animation sprite) {
        this.sprite = sprite;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
        // Bits 0..12 only: bytes 0x05, 0x20 give 0x2005 & 8191 = 5.
        frameIndex = (sprite.sequenceTable[sequence * 4] & 255 | (sprite.sequenceTable[sequence * 4 + 1] & 255) << 8) & 8191;
        ticks = 0;
        // Clearing hold ends a frame held by setFrame.
        hold = false;
        finished = false;
        height = sprite.frameTable[frameIndex * 6 + 5] & 255;
        maxHeight = 0;
        // A sequence with 0 frames leaves maxHeight at 0, while height still reads its first
        // frame's row.
        for (int f = frameIndex; f < frameIndex + (sprite.sequenceTable[sequence * 4 + 2] & 255); f++) {
            maxHeight = Math.max(maxHeight, sprite.frameTable[f * 6 + 5] & 255);
        }
    }

    /** Restarts a sequence from its first frame. */
    public void init(int sequence) {
        setSequence(sequence);
    }

    /** Shows one frame and holds it. */
    public void setFrame(int index) {
        // finished is left as it is; hold alone stops the advance.
        frameIndex = index;
        hold = true;
    }

    /** Plays a sequence once over the actor, as the hit flash. */
    public void setAnim(int sequence) {
        setSequence(sequence);
    }

    /** Selects glyph index and measures it; a code without a glyph (-1) is 0 wide. */
    public void addGlyph(int index) {
        // For -1, setFrame stores a negative index, and paintAt then draws nothing.
        glyphWidth = index < 0 ? 0 : sprite.frameTable[index * 6 + 4] & 255;
        setFrame(index);
    }

    public void paintAt(int x, int y) {
        if (sprite == null || frameIndex < 0) {
            return;
        }
        Image[] images = GameCanvas.frameImages[sprite.imageSlot];
        // A row without the requested image draws from image 0.
        Image image = highlight < images.length && images[highlight] != null ? images[highlight] : images[0];
        int f = frameIndex * 6;
        GameCanvas.screenGraphics.drawRegion(image,
                sprite.frameTable[f] & 255 | (sprite.frameTable[f + 1] & 255) << 8,
                sprite.frameTable[f + 2] & 255 | (sprite.frameTable[f + 3] & 255) << 8,
                sprite.frameTable[f + 4] & 255, sprite.frameTable[f + 5] & 255, 0,
                x + sprite.frameInfo[frameIndex * 4], y + sprite.frameInfo[frameIndex * 4 + 1] + offsetY,
                Graphics.TOP | Graphics.LEFT);
        // Frames advance only when painted. A tick count of 3 shows the frame for 3 paints; 0 and
        // 1 both advance on every paint.
        if (hold || finished || ++ticks < (sprite.frameInfo[frameIndex * 4 + 2] & 255)) {
            return;
        }
        ticks = 0;
        int s = sequence * 4;
        int first = (sprite.sequenceTable[s] & 255 | (sprite.sequenceTable[s + 1] & 255) << 8) & 8191;
        if (frameIndex + 1 < first + (sprite.sequenceTable[s + 2] & 255)) {
            frameIndex++;
        } else if ((sprite.sequenceTable[s + 3] & 255) != 255) {
            setSequence(sprite.sequenceTable[s + 3] & 255);
        } else {
            // 255 keeps the last frame and marks the sequence finished.
            finished = true;
        }
    }
}
