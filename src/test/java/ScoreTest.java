import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreTest {

    private static final String BO = "501&BO&2&1&4&5&250&11&12&13&9000&20";
    private static final String CY = "502&CY&3&2&0&1&1&2&3&5&60000&7";

    private static GameCanvas canvas;
    private static ScoreServer server;

    @BeforeClass
    public static void startWithAPlayer() throws Exception {

        Phone.startPastLogo();
        canvas = GameCanvas.shared();
        // The player is set directly rather than through the name screen; the space in the name is
        // sent as %20
        GameCanvas.sessionId = 777;
        GameCanvas.playerName.append("AN NA");
        GameCanvas.playerIndex = 1;
        GameCanvas.playerLevel = 1;
        GameCanvas.playerPoints = 2;
        server = Phone.serve();

    }

    @Test
    public void playerIsSentRankedAndChallenged() throws Exception {

        // Players added straight into the server, as if sent by other phones
        server.answer(BO);
        server.answer(CY);
        canvas.setScreen(8);

        // send the player, whose name has a space: the server keeps it
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> GameCanvas.netState == 1, 10000));
        // Counters 1 and 2 put 777 between BO (4, 5) and CY (0, 1): rank 2, then its twelve
        // fields, then CY's rank 3
        assertTrue(server.answer("topten&777").contains("&2&777&AN NA&1&0&1&2&100&10&10&10&2000&10&3&"));

        // the player's own ranking, loaded while the phone goes on with its keys: the server is
        // held up by another client until the key is handled
        Phone.press(Phone.RIGHT_SOFT);
        // The server answers one client at a time and waits on this idle connection, so the game's
        // request stays unanswered; the key press returns only if the keys are handled while it
        // waits
        Socket other = new Socket("127.0.0.1", Integer.getInteger("http.proxyPort").intValue());
        assertTrue(Phone.press(Phone.LEFT_SOFT));
        // Closing it gives the server an empty request, so it goes on to the game's request
        other.close();
        // rank, name and both counters; the cursor skips the own entry
        assertTrue(Phone.waitFor(() -> GameCanvas.entryCount == 3, 10000));
        assertEquals(2, GameCanvas.netState);
        assertEquals(0, GameCanvas.boardMode);
        assertEquals("BO", GameCanvas.nameList[0]);
        assertEquals(777, GameCanvas.idList[1]);
        assertEquals(3, GameCanvas.rankList[2]);
        Phone.press(Phone.DOWN);
        // Down from 0 skips the own entry at 1
        assertEquals(2, GameCanvas.subCursor);

        // 5 seconds after the table came, the right soft key challenges CY with CY's stats
        Field arrived = GameCanvas.class.getDeclaredField("timeStamp");
        arrived.setAccessible(true);
        // timeStamp is static; backdated by 5001 ms, just past the five seconds before a challenge
        // is allowed
        arrived.setLong(null, System.currentTimeMillis() - 5001L);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == FightCanvas.getInstance(), 10000));
        // Mode 3 is the challenge; level 3 is CY's character, and stamina 1, punch 2 and delay
        // 60000 are CY's stats
        assertEquals(3, GameCanvas.gameMode);
        assertEquals(3, FightCanvas.levelIndex);
        assertEquals(1, OpponentController.stamina);
        assertEquals(2, OpponentController.punchDamage);
        assertEquals(60000, OpponentController.opponentDelay);

        // won: settings page 1 raises one stat once, advances the counters and saves the player
        StoryTest.winRound();
        assertTrue(Phone.waitFor(() -> FightCanvas.gameState == 1, 10000));
        StoryTest.winRound();
        assertTrue(Phone.waitFor(() -> Midlet.getDisplay().getCurrent() == canvas, 12000));
        assertEquals(4, Phone.screen());
        assertEquals(1, GameCanvas.settingsPage);
        // Three downs reach block, which the right soft key raises from 10 to 11; the next raise,
        // on special, is refused
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT_SOFT, Phone.DOWN, Phone.RIGHT_SOFT);
        assertEquals(11, GameCanvas.playerBlock);
        assertEquals(10, GameCanvas.playerSpecial);
        RecordStore store = RecordStore.openRecordStore("SelectPlayer", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.readUTF();
        in.readInt();
        // Level stays 1 and points go from 2 to 3
        assertEquals(1, in.readInt());
        assertEquals(3, in.readInt());
        // Skips character, side, stamina, punch and kick, five ints, to reach block
        in.skipBytes(5 * 4);
        assertEquals(11, in.readInt());

        // settings opened from the menu again show the first page
        Phone.press(Phone.LEFT_SOFT);
        canvas.menuCursor = 1;
        Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(0, GameCanvas.settingsPage);

    }

}
