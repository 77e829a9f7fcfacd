import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewPlayerTest {

    @Test
    public void namedPlayerIsCreatedSavedAndOpensTheMenu() throws Exception {

        Phone.startPastLogo();
        // B, I, the keypad's K; then on with the name
        Phone.press('2', '2', '4', '4', '4');
        // the pending I is committed on a paint half a second after its key
        Phone.waitFor(() -> Phone.field("inputBuffer").toString().equals("BI"), 10000);
        // From A: down to row 1 and three right reach K, typed by the left soft key; the right
        // soft key accepts the name
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(7, Phone.screen());
        // Screen 7 opens with the first item chosen
        assertEquals(0, GameCanvas.modeIndex);

        // character 2 (down, down, up), then side 3 (up from side 0 wraps to 4)
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP, Phone.RIGHT_SOFT);
        assertEquals(3, GameCanvas.modeIndex);
        Phone.press(Phone.UP, Phone.UP, Phone.RIGHT_SOFT);
        assertEquals(1, Phone.screen());
        // the fights are fought with the character, not the side
        assertEquals(2, FightCanvas.fighterIndex);

        // the SelectPlayer record, field by field
        RecordStore store = RecordStore.openRecordStore("SelectPlayer", false);
        // Record 1 holds the name, session id, both counters, character and side, then six stats
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals("BIK", in.readUTF());
        assertEquals(GameCanvas.sessionId, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals(3, in.readInt());
        // A new player's stats are the difficulty table's row for side 3
        for ( int column = 0; column < 6; column++ )
            assertEquals(OpponentController.difficultyTable[3][column], in.readInt());

        // the sheet is recoloured for side 3: the plain sheet's grey becomes a green
        int[] side = new int[1];
        int[] plain = new int[1];
        // The same pixel, (5, 5), is read from the recoloured sheet and from the plain image
        FightCanvas.leftSprite.getRGB(side, 0, 1, 5, 5, 1, 1);
        Image.createImage("/player3.png").getRGB(plain, 0, 1, 5, 5, 1, 1);
        assertNotEquals(plain[0], side[0]);
        // (side & 0xFF00) is green shifted left by 8; the right side is red shifted the same way,
        // so green must be above red
        assertTrue((side[0] & 0xFF00) > ((side[0] >> 16) & 0xFF) << 8);

    }

}
