import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StoryTest {

    /** walks up to the opponent and punches until the round is over */
    static void winRound() throws Exception {

        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 4, 10000));
        while ( FightCanvas.gameState == 4 ) Phone.press('6', '1', '3');
        assertTrue(OpponentController.stamina <= 0);

    }

    static int savedLevel() throws Exception {

        // The GAME record starts with the level index
        RecordStore store = RecordStore.openRecordStore("GAME", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return in.readInt();

    }

    @Test
    public void storyGoesOnToTheNextOpponentAfterAWonMatch() throws Exception {

        Phone.startPastLogo();
        // a player whose punch takes all the opponent's stamina, and who does not fall
        GameCanvas.playerPunch = 1000;
        GameCanvas.playerStamina = 100000;
        GameCanvas.shared().setScreen(1);
        Phone.press(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == FightCanvas.getInstance(), 10000));
        assertEquals(0, GameCanvas.gameMode);
        assertEquals(0, FightCanvas.levelIndex);
        // The story is saved as soon as it starts, at level 0
        assertTrue(FightCanvas.hasSave());

        winRound();
        // State 2 follows a won round; state 1 with round number 1 is the start of the second
        // round
        assertEquals(2, FightCanvas.gameState);
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 1 && FightCanvas.roundNumber == 1, 10000));
        winRound();

        // the finishing move of the player's character after the second won round
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 10, 10000));
        // State 10 is the moment for the finishing move, started by #
        Phone.press(Phone.POUND);
        assertTrue(FightCanvas.fatalityShown);
        assertEquals(12, OpponentController.state);

        // the won match goes on to the next opponent, and the progress is saved
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 7, 10000));
        assertTrue(Phone.waitFor(() -> FightCanvas.levelIndex == 1, 10000));
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 3, 10000));
        // The saved level is the new opponent's, 1
        assertEquals(1, savedLevel());

    }

}
