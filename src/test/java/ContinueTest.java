/*
 * Checks the Continue path end to end: it saves story level 5, clears the level, opens Continue
 * from the menu and wins both rounds, expecting the game-complete state 9, the save deleted and
 * the menu back on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueResumesTheSavedOpponentAndTheLastWinCompletesTheGame() throws Exception {

        Phone.startPastLogo();
        FightCanvas.levelIndex = 5;
        FightCanvas.getInstance().saveProgress();
        // Cleared so that the level asserted below can only have come from the save.
        FightCanvas.levelIndex = 0;
        GameCanvas.playerPunch = 1000;
        GameCanvas.playerStamina = 100000;

        GameCanvas.shared().setScreen(1);
        Phone.press(Phone.UP, Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == FightCanvas.getInstance(), 10000));
        assertEquals(5, FightCanvas.levelIndex);

        StoryTest.winRound();
        // State 1 between the two wins shows the match went on to a second round.
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 1, 10000));
        StoryTest.winRound();

        // after the last opponent: the game-complete message, the save is deleted, then the menu
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 9, 12000));
        assertFalse(FightCanvas.hasSave());
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == GameCanvas.shared(), 10000));
        assertEquals(1, Phone.screen());

    }

}
