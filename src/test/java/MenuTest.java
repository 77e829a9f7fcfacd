import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

    private static int cursor() {

        return GameCanvas.shared().menuCursor;

    }

    @Test
    public void menuWrapsPastContinueOnlyWithASavedGameAndOpensItems() throws Exception {

        Phone.startPastLogo();
        GameCanvas.shared().setScreen(1);

        // no saved game: Continue (item 0) is skipped
        Phone.press(Phone.UP);
        // Without a save, UP from item 1 wraps to the last item, 7, and skips Continue.
        assertEquals(7, cursor());
        Phone.press(Phone.DOWN);
        assertEquals(1, cursor());

        // with a saved game it is reached both ways
        FightCanvas.levelIndex = 2;
        FightCanvas.getInstance().saveProgress();
        Midlet.getDisplay().setCurrent(GameCanvas.shared());
        Phone.press(Phone.UP);
        // Now that a save exists, UP reaches Continue.
        assertEquals(0, cursor());
        Phone.press(Phone.UP);
        assertEquals(7, cursor());
        Phone.press(Phone.DOWN);
        // DOWN from item 7 wraps to Continue.
        assertEquals(0, cursor());

        // the left soft key opens the chosen item, fire as well
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(4, Phone.screen());
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, -5);
        // Fire opens the chosen item just as the left soft key does.
        assertEquals(3, Phone.screen());

    }

}
