/*
 * Walks the link pages from row 5 of the main menu. Fire on each page should hand that page's URL
 * to the emulator's platformRequest, which Phone records. The third page's link is off, so fire
 * records nothing. The right soft key then reaches state 16.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: four link pages from the JAD; OK opens a link; "no" turns one off; the exit dialog. */
public class LinksTest {
    @Test
    public void okOpensTheLinkOfThePageAndNoTurnsALinkOff() throws Exception {
        Phone.menu();
        Phone.select(5);
        Phone.frames(20);
        assertEquals(14, GameCanvas.gameState);
        Phone.press(Phone.FIRE);
        Phone.frames(5);
        // Phone.requests keeps every URL in the order it was asked for, so the newest request is
        // the last entry.
        assertEquals("http://localhost/asp2", Phone.requests.get(Phone.requests.size() - 1));
        Phone.press(Phone.RIGHT);
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        Phone.frames(5);
        assertEquals("http://localhost/pptt", Phone.requests.get(Phone.requests.size() - 1));
        Phone.press(Phone.RIGHT);
        Phone.frames(20);
        // The count taken before the press is what lets the check see that no request was added.
        int before = Phone.requests.size();
        Phone.press(Phone.FIRE);
        Phone.frames(5);
        assertEquals("URL-MDPL is no", before, Phone.requests.size());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.frames(1);
        assertEquals(16, GameCanvas.gameState);
    }
}
