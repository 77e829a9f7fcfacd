import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseStopsTheClockAndQuitAsksFirst() throws Exception {

        Phone.startPastLogo();
        // Jumps straight to the menu, screen 1, without its keys
        GameCanvas.shared().setScreen(1);
        Phone.press(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        FightCanvas fight = FightCanvas.getInstance();
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 4, 10000));
        // roundStartTime is private; it must move on by at least the pause, so the paused time is
        // not counted in the round
        Field start = FightCanvas.class.getDeclaredField("roundStartTime");
        start.setAccessible(true);
        long started = start.getLong(fight);

        // paused: the message shows and the round's start moves on by the pause
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(fight.paused);
        // State 8 is the pause
        assertEquals(8, FightCanvas.gameState);
        // the pause lasts a second; the message is drawn once on pausing
        Thread.sleep(1000);
        Phone.waitFor(() -> Phone.pixel(10, 64) == 0x000000, 10000);
        assertEquals(0x000000, Phone.pixel(10, 64));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(fight.paused);
        assertEquals(4, FightCanvas.gameState);
        // At least 1000 because of the one-second sleep while paused
        assertTrue(start.getLong(fight) - started >= 1000);

        // the left soft key asks, a second press goes back to the menu and keeps the story
        Phone.press(Phone.LEFT_SOFT);
        // State 11 is the quit question; a single press does not leave the fight
        assertEquals(11, FightCanvas.gameState);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == GameCanvas.shared(), 10000));
        assertEquals(1, Phone.screen());
        // Quitting keeps the saved story
        assertTrue(FightCanvas.hasSave());

    }

}
