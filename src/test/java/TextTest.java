import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text layout through the fonts: the alignment flags of drawTextBytes, and wrapText. */
public class TextTest {
    static Image page;

    @BeforeClass
    public static void fonts() throws Exception {
        Phone.start();
        // The fonts are loaded by the time the sound question (state 3) shows.
        Phone.until(3, 300);
    }

    /** Draws text in font 0 at (88, 40) and returns the left, top, right and bottom lit pixel. */
    static int[] draw(String text, int flags) {
        page = Image.createImage(176, 80);
        Graphics g = page.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 80);
        GameCanvas.screenGraphics = g;
        GameCanvas.font.sprite = GameCanvas.sprites[0];
        GameCanvas.drawTextBytes(text.getBytes(), 0, 88, 40, flags);
        int[] rgb = new int[176 * 80];
        page.getRGB(rgb, 0, 176, 0, 0, 176, 80);
        // If nothing is lit, the box stays {176, 80, -1, -1}.
        int[] box = {176, 80, -1, -1};
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off; any nonzero RGB counts as lit.
            if ((rgb[i] & 0xffffff) != 0) {
                box[0] = Math.min(box[0], i % 176);
                box[1] = Math.min(box[1], i / 176);
                box[2] = Math.max(box[2], i % 176);
                box[3] = Math.max(box[3], i / 176);
            }
        }
        return box;
    }

    @Test
    public void drawTextBytesPlacesTheTextWhereItsAlignmentFlagsSay() {
        // two glyphs of 5 pixels, each followed by a 1-pixel gap: 12 wide; lines are 10 high
        assertArrayEquals(new int[] {88, 40, 98, 48}, draw("AB", Graphics.TOP | Graphics.LEFT));
        // Right alignment ends the lit span at x − 1: 88 − 11 = 77.
        assertArrayEquals(new int[] {77, 40, 87, 48}, draw("AB", Graphics.TOP | Graphics.RIGHT));
        // Centred on 88: 88 − 12 / 2 = 82.
        assertArrayEquals(new int[] {82, 40, 92, 48}, draw("AB", Graphics.TOP | Graphics.HCENTER));
        // Bottom alignment moves the line up by its 10-pixel height, so rows 30 to 38.
        assertArrayEquals(new int[] {88, 30, 98, 38}, draw("AB", Graphics.BOTTOM | Graphics.LEFT));
        // Two lines are 20 high; vertical centring starts them at 40 − 10 = 30.
        assertArrayEquals(new int[] {88, 30, 92, 48}, draw("A\nB", Graphics.VCENTER | Graphics.LEFT));
        assertArrayEquals("a space is 4 wide", new int[] {88, 40, 102, 48}, draw("A B", Graphics.TOP | Graphics.LEFT));
        int[] lines = draw("AB\nABCD", Graphics.TOP | Graphics.HCENTER);
        // ABCD is 24 wide, so 88 − 12 = 76; it is the second line, so its rows are 50 to 58.
        assertEquals("the longer second line is centred on its own", 76, lines[0]);
        assertEquals(58, lines[3]);
    }

    @Test
    public void wrapTextBreaksBetweenWordsWithinTheWidth() {
        // font 1: glyphs of 3 pixels and a 1-pixel gap, a space of 3
        GameCanvas.font.sprite = GameCanvas.sprites[29];
        // "AAAA BBBB" takes 16 + 3 + 16 = 35 and fits in 40; adding " CCCC" reaches 54, so that
        // word goes to a new line.
        byte[] wrapped = GameCanvas.wrapText("AAAA BBBB CCCC".getBytes(), 1, 40, 80);
        // trim drops the trailing padding of the returned buffer.
        assertEquals("AAAA BBBB\nCCCC", new String(wrapped).trim());
        // At a width of 80, all 54 pixels fit on one line.
        wrapped = GameCanvas.wrapText("AAAA BBBB CCCC".getBytes(), 1, 80, 80);
        assertEquals("AAAA BBBB CCCC", new String(wrapped).trim());
    }
}
