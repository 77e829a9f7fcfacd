import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 *  The MIDlet the phone starts. It shows <code>GameCanvas</code>.
 */
public final class Midlet extends MIDlet {

    // the running MIDlet
    private static Midlet sharedInstance = null;
    /** set when the MIDlet ends; the loops of both canvases stop on it */
    public static boolean exiting = false;
    /** whether the phone's screen takes pointer events */
    public static boolean touchScreen = false;

    public Midlet() {

        // sharedInstance stays null until the phone builds the MIDlet. instance() and getDisplay()
        // depend on this line having run.
        sharedInstance = this;

    }

    public static Midlet instance() {

        return sharedInstance;

    }

    public static Display getDisplay() {

        return Display.getDisplay(sharedInstance);

    }

    protected void startApp() {

        GameCanvas canvas = GameCanvas.shared();
        // Pointer support is asked of a canvas, so it is read only once the shared canvas exists.
        touchScreen = canvas.hasPointerEvents();
        getDisplay().setCurrent(canvas);

    }

    protected void pauseApp() {
    }

    /**
     * Stops the loops of both canvases and tells the phone that the MIDlet
     * has ended.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {

        // The flag is raised before notifyDestroyed, so it is already up when the phone ends the
        // MIDlet.
        exiting = true;
        notifyDestroyed();

    }

}
