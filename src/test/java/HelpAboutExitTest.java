/*
 * Walks the menu to help and about and back, then exits. It checks that paging stops at the last
 * help page, that the run loops of both canvases end, and that the sound switch is stored in the
 * SETTINGS record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HelpAboutExitTest {

    /**
     * True while any thread's stack holds a run frame of the named class, that is, while that
     * canvas's loop is still going.
     */
    private static boolean loopRunning(String canvas) {

        for ( StackTraceElement[] stack : Thread.getAllStackTraces().values() )
            for ( StackTraceElement frame : stack )
                if ( frame.getClassName().equals(canvas) && frame.getMethodName().equals("run") ) return true;
        return false;

    }

    @Test
    public void helpPagesAboutAndExit() throws Exception {

        Phone.startPastLogo();
        GameCanvas.shared().setScreen(1);

        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(5, Phone.screen());
        // Seven Downs from the first page end on page 5, so paging stops at the last page.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, ((Integer) Phone.field("helpPage")).intValue());
        Phone.press(Phone.UP);
        assertEquals(4, ((Integer) Phone.field("helpPage")).intValue());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.screen());

        Phone.press(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(6, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.screen());

        // exit saves the changed sound switch and stops both canvases' loops
        FightCanvas.getInstance();
        // The fight canvas is created first, so its loop is already running before the exit.
        Midlet.getDisplay().setCurrent(GameCanvas.shared());
        assertTrue(Phone.waitFor(() -> loopRunning("FightCanvas"), 10000));
        Phone.press(Phone.STAR, Phone.DOWN, Phone.LEFT_SOFT);
        assertTrue(Midlet.exiting);
        assertTrue(Phone.waitFor(() -> !loopRunning("FightCanvas") && !loopRunning("GameCanvas"), 10000));

        RecordStore store = RecordStore.openRecordStore("SETTINGS", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // The first boolean of record 1 holds the sound switch, expected to be off.
        assertFalse(in.readBoolean());

    }

}
