import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NameEntryTest {

    /**
     * The game's own name buffer, read live; clearing it here clears the game's, as long as
     * GameCanvas keeps this same buffer
     */
    private static StringBuffer typed;

    /**
     * The phone starts once for the class, so every test shares one game and begins on the name
     * screen, 2
     */
    @BeforeClass
    public static void startOnTheNameScreen() throws Exception {

        Phone.startPastLogo();
        assertEquals(2, Phone.screen());
        typed = (StringBuffer) Phone.field("inputBuffer");

    }

    @Before
    public void clearName() throws Exception {

        // a letter still pending from the test before is committed when the screen is painted
        Phone.waitFor(() -> ((Integer) Phone.field("pendingKey")).intValue() == -1, 10000);
        // Cleared only once no letter is pending, so a late commit cannot land in the emptied
        // buffer
        typed.setLength(0);

    }

    @Test
    public void multiTapCyclesThroughTheKeysLettersAndCommits() throws Exception {

        // 2 three times is C, a fourth time A again; another key commits at once
        Phone.press('2', '2', '2', '2', '3');
        assertEquals("A", typed.toString());
        // half a second without a key commits the pending D when the screen is painted
        Phone.waitFor(() -> typed.toString().equals("AD"), 10000);
        assertEquals("AD", typed.toString());
        // 0 is a space, 1 has no letters
        Phone.press('0', '1');
        assertEquals("AD ", typed.toString());

    }

    @Test
    public void nameStopsAtEightLetters() throws Exception {

        // Each left soft press types the keypad cell under the cursor, A here; ten presses keep
        // only eight
        for ( int i = 0; i < 10; i++ ) Phone.press(Phone.LEFT_SOFT);
        assertEquals("AAAAAAAA", typed.toString());
        Phone.press('5');
        // Longer than the half second after which a pending letter is committed, so a 5 kept back
        // would show by now
        Thread.sleep(700);
        assertEquals("AAAAAAAA", typed.toString());
        // # deletes the last letter
        Phone.press(Phone.POUND);
        assertEquals("AAAAAAA", typed.toString());

    }

    @Test
    public void keypadCursorWrapsAndItsLastCellDeletes() throws Exception {

        // from A, left wraps to G and up wraps to the last row: the delete cell
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT, Phone.UP);
        // Cursor cells count from 0: column 6 is the last of the row, and row 3 the last row
        assertEquals(6, ((Integer) Phone.field("cursorCol")).intValue());
        assertEquals(3, ((Integer) Phone.field("cursorRow")).intValue());
        // The delete cell takes off one of the two As typed before
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("A", typed.toString());
        // right and down wrap back to A; the cell before the delete cell is a space
        Phone.press(Phone.LEFT, Phone.LEFT_SOFT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals("A A", typed.toString());

    }

}
