import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsToTheSoundQuestion() throws Exception {
        Phone.start();
        Phone.frames(1);
        assertTrue(Phone.until(3, 200));
    }
}
