/*
 * Plays the single-fight mode to a lost match and the endless mode through timed-out rounds,
 * driving the menu with key presses and waiting on fight states. Round clocks are run out by
 * writing the private roundStartTime through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ModesTest {

    @Test
    public void singleFightLostGoesBackToTheMenuAndTheEndlessMatchCountsRoundsUp() throws Exception {

        Phone.startPastLogo();
        // a player who falls at the first hit
        GameCanvas.playerStamina = 1;
        GameCanvas.shared().setScreen(1);

        // mode 1 against the third opponent
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.RIGHT_SOFT);
        // The key sequence above is expected to pick mode 1 and level index 2.
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == FightCanvas.getInstance(), 10000));
        assertEquals(1, GameCanvas.gameMode);
        assertEquals(2, FightCanvas.levelIndex);
        for ( int round = 0; round < 2; round++ ) {

            // For each round: fighting (state 4), one '6' press, then the round result (state 2)
            // with the player's energy at or below zero.
            assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 4, 10000));
            Phone.press('6');
            assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 2, 20000));
            assertTrue(OpponentController.energy <= 0);

        }
        // Two lost rounds give the lost match, state 6, then the menu again, with no save left
        // behind.
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 6, 10000));
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == GameCanvas.shared(), 10000));
        assertEquals(1, Phone.screen());
        assertFalse(FightCanvas.hasSave());

        // mode 2: no energy bars, nobody falls, the rounds only count up
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == FightCanvas.getInstance(), 10000));
        assertEquals(2, GameCanvas.gameMode);
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 4, 10000));
        // Mode 2 starts the player's energy at 1000000, and 300 ms later the pixel at 4,6 is not
        // 0xFF0000, the test's check that no energy bar is drawn.
        assertEquals(1000000, OpponentController.energy);
        Thread.sleep(300);
        assertNotEquals(0xFF0000, Phone.pixel(4, 6));

        // the clock runs out
        Field start = FightCanvas.class.getDeclaredField("roundStartTime");
        start.setAccessible(true);
        // A roundStartTime 1000 s in the past runs the clock out: first the result, then the next
        // round's start, state 1, with roundNumber at 1.
        start.setLong(FightCanvas.getInstance(), System.currentTimeMillis() - 1000000L);
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 2, 10000));
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 1, 10000));
        assertEquals(1, FightCanvas.roundNumber);

        // a long endless match goes on past the labels of a match's three rounds
        FightCanvas.roundNumber = Util.strings.length;
        // With roundNumber set to the size of the string table, a whole round still runs through
        // states 4, 2 and 1.
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 4, 10000));
        start.setLong(FightCanvas.getInstance(), System.currentTimeMillis() - 1000000L);
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 2, 10000));
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 1, 10000));

    }

}
