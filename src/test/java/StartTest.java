/*
 * Starts the phone, checks that the logo is painted by the shared GameCanvas on screen 0, then
 * waits for screen 2, the name entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenNameEntryOnANewPhone() throws Exception {

        Phone.start();
        // the logo, painted over the frame's dark corner
        Phone.waitFor(() -> Phone.pixel(2, 2) == 0x7C1E0A, 10000);
        assertEquals(0, Phone.screen());
        assertEquals(0x7C1E0A, Phone.pixel(2, 2));
        assertTrue(Midlet.getDisplay().getCurrent() == GameCanvas.shared());
        assertEquals("OK", Util.strings[37]);

        // Screen 2 follows here because no SelectPlayer record is stored.
        assertTrue(Phone.waitFor(() -> Phone.screen() != 0, 20000));
        assertEquals(2, Phone.screen());

    }

}
