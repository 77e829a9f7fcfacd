/**
 *  The sound switch. GameCanvas keeps it in its settings record store.
 */
public final class Options {

    /** whether the game's sounds are played */
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {

        enabled = on;

    }

    public static boolean isEnabled() {

        return enabled;

    }

    /**
     * Switches sound on or off; GameCanvas.toggleSound calls it and then
     * marks the settings for saving.
     */
    public static void toggle() {

        // This only flips the flag in memory. Saving it is left to the caller.
        enabled = !enabled;

    }

}
