import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreRulesTest {

    /**
     * Server order: id, name, character, side, level, points, then stamina, punch, kick, block,
     * delay and special
     */
    private static final String BO = "501&BO&2&1&4&5&250&11&12&13&9000&20";
    private static final String CY = "502&CY&3&2&0&1&1&2&3&5&60000&7";
    private static final String DI = "503&DI&0&0&0&0&150&3&5&6&7000&12";

    @Test
    public void repliesAreParsedIntoTheTableColumns() throws Exception {

        Phone.startPastLogo();
        GameCanvas canvas = GameCanvas.shared();
        canvas.setScreen(8);
        ScoreServer server = Phone.serve();

        // no players yet: an empty top ten reads as a connection error; an unknown player fails
        canvas.fetchRanking(0);
        assertEquals(Util.strings[59], Phone.field("statusText"));
        canvas.fetchRanking(999);
        assertEquals(Util.strings[60], Phone.field("statusText"));

        // CY is sent first, yet BO ranks first on its first counter, 4 against CY's 0
        server.answer(CY);
        server.answer(BO);
        // the top ten has no ranks: the first field is the id
        canvas.fetchRanking(0);
        assertEquals(2, GameCanvas.netState);
        int[][] columns = {GameCanvas.idList, GameCanvas.characterList, GameCanvas.sideList, GameCanvas.levelList,
            GameCanvas.pointsList, GameCanvas.staminaList, GameCanvas.punchList, GameCanvas.kickList, GameCanvas.blockList,
            GameCanvas.delayList, GameCanvas.specialList};
        int[] bo = {501, 2, 1, 4, 5, 250, 11, 12, 13, 9000, 20};
        for ( int column = 0; column < columns.length; column++ ) assertEquals(bo[column], columns[column][0]);
        assertEquals("BO", GameCanvas.nameList[0]);
        assertEquals("CY", GameCanvas.nameList[1]);
        assertEquals(0, GameCanvas.rankList[0]);
        // Only two players came back, so the third row stays 0
        assertEquals(0, GameCanvas.idList[2]);

        // a player's own ranking has the rank first
        server.answer(DI);
        // The session id marks the player's own entry, which the cursor skips
        GameCanvas.sessionId = 502;
        canvas.fetchRanking(502);
        assertEquals(1, GameCanvas.rankList[0]);
        assertEquals(2, GameCanvas.rankList[1]);
        assertEquals(3, GameCanvas.rankList[2]);
        assertEquals(502, GameCanvas.idList[1]);
        assertEquals(7, GameCanvas.specialList[1]);

        // the cursor passes over the player's own entry both ways, and wraps
        assertTrue(Phone.waitFor(() -> GameCanvas.entryCount == 3, 10000));
        // From 0, down skips the own entry at 1 and stops at 2; a second down wraps to 0
        Phone.press(Phone.DOWN);
        assertEquals(2, GameCanvas.subCursor);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameCanvas.subCursor);
        Phone.press(Phone.UP);
        assertEquals(2, GameCanvas.subCursor);
        Phone.press(Phone.UP);
        assertEquals(0, GameCanvas.subCursor);

    }

}
