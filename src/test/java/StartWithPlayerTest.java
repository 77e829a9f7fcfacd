import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartWithPlayerTest {

    @Test
    public void savedPlayerOpensThePlayerScreen() throws Exception {

        // Started first, so both records are written while the logo shows
        Phone.start();

        // a player saved on the phone before: the record layout of GameCanvas.saveSelectPlayer
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("ANNA");
        // Session id 4242, counters 3 and 7, character 2, side 1, then stamina, punch, kick,
        // block, delay and special
        int[] fields = {4242, 3, 7, 2, 1, 250, 11, 12, 13, 9000, 20};
        for ( int field : fields ) out.writeInt(field);
        RecordStore store = RecordStore.openRecordStore("SelectPlayer", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        // Writes a saved game at level 4, which the right soft key below must delete
        FightCanvas.levelIndex = 4;
        FightCanvas.getInstance().saveProgress();

        Phone.waitFor(() -> Phone.screen() != 0, 20000);
        // A saved player opens the player screen, 3, instead of the name entry
        assertEquals(3, Phone.screen());
        // the player screen reads the player again on every paint, the name first cleared
        Phone.waitFor(() -> GameCanvas.playerName.toString().equals("ANNA"), 10000);
        assertEquals("ANNA", GameCanvas.playerName.toString());
        assertEquals(4242, GameCanvas.sessionId);
        assertEquals(2, GameCanvas.playerIndex);
        assertEquals(250, GameCanvas.playerStamina);
        // The fights use the character, 2, not the side
        assertEquals(2, FightCanvas.fighterIndex);

        // frame 0 of the side's sheet in the middle of the player screen
        int[] sprite = new int[1];
        // The sheet's pixel carries alpha, which the screen's colour drops, hence & 0xFFFFFF
        FightCanvas.leftSprite.getRGB(sprite, 0, 1, 0, 0, 1, 1);
        Phone.waitFor(() -> Phone.pixel(64, 30) == (sprite[0] & 0xFFFFFF), 10000);
        assertEquals(sprite[0] & 0xFFFFFF, Phone.pixel(64, 30));

        // the right soft key makes a new player: the saved game goes, the name entry opens
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());
        assertFalse(FightCanvas.hasSave());

    }

}
