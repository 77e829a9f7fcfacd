/*
 * Checks that settings stored in the SETTINGS record are restored at start, that the settings
 * screen changes them and writes them back, and that opponent stats are the level's table row
 * scaled by the difficulty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

    @BeforeClass
    public static void startWithSavedSettings() throws Exception {

        // The record is added while the logo is still up, so it is there before the first screen
        // after the logo.
        Phone.start();
        // settings saved before: sound off, the first difficulty
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout read back below: the sound flag as a boolean, then the difficulty index as an
        // int.
        out.writeBoolean(false);
        out.writeInt(0);
        RecordStore store = RecordStore.openRecordStore("SETTINGS", true);
        // With the in-memory store of Phone.start the new record gets id 1, which the test reads
        // later.
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Phone.waitFor(() -> Phone.screen() != 0, 20000);

    }

    @Test
    public void settingsAreRestoredChangedAndSaved() throws Exception {

        assertEquals(0, GameCanvas.difficulty);
        assertFalse(Options.isEnabled());

        GameCanvas.shared().setScreen(1);
        // From the menu, one step down and the left soft key open screen 4, the settings.
        Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(4, Phone.screen());
        // the third difficulty, then the sound item
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT_SOFT, Phone.DOWN, Phone.RIGHT_SOFT);
        assertEquals(2, GameCanvas.difficulty);
        assertTrue(Options.isEnabled());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, Phone.screen());

        // The record already holds the new values once the menu is back, so leaving the settings
        // has saved them.
        RecordStore store = RecordStore.openRecordStore("SETTINGS", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertTrue(in.readBoolean());
        assertEquals(2, in.readInt());

        // '*' switches sound on any screen
        Phone.press(Phone.STAR);
        assertFalse(Options.isEnabled());
        Phone.press(Phone.STAR);
        assertTrue(Options.isEnabled());

    }

    @Test
    public void opponentStatsFollowTheDifficulty() throws Exception {

        // Game mode 0 with level 3 makes reset take row 3 of difficultyTable.
        GameCanvas.gameMode = 0;
        FightCanvas.levelIndex = 3;
        int[] level = OpponentController.difficultyTable[3];

        GameCanvas.difficulty = 0;
        OpponentController.reset();
        assertEquals(level[0], OpponentController.stamina);
        assertEquals(level[1], OpponentController.punchDamage);
        assertEquals(level[2], OpponentController.kickDamage);
        assertEquals(level[3], OpponentController.opponentDefense);
        assertEquals(level[4], OpponentController.opponentDelay);
        assertEquals(level[5], OpponentController.specialDamage);
        assertEquals(GameCanvas.playerStamina, OpponentController.energy);

        // Difficulty 2 doubles the stamina and triples the other five stats, so a row stamina of
        // 10 becomes 20 and a punch of 4 becomes 12.
        GameCanvas.difficulty = 2;
        OpponentController.reset();
        assertEquals(level[0] * 2, OpponentController.stamina);
        assertEquals(level[1] * 3, OpponentController.punchDamage);
        assertEquals(level[2] * 3, OpponentController.kickDamage);
        assertEquals(level[3] * 3, OpponentController.opponentDefense);
        assertEquals(level[4] * 3, OpponentController.opponentDelay);
        assertEquals(level[5] * 3, OpponentController.specialDamage);

    }

}
