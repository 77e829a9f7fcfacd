import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.app.Headless;

/**
 *  Runs the game on MicroEmulator's headless phone in this JVM, as the phone
 *  starts it, and presses its keys.
 */
final class Phone {

    /**
     * MIDP key codes: * and # are their characters' codes, as digits are, which is why digits are
     * passed as '2' and the like; the soft and arrow keys are negative
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, POUND = 35;

    static void start() {

        // Records live only in memory, so nothing carries over between starts; the system class
        // loader makes the game's classes the ones these tests read fields of
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});

    }

    /** starts the stand-in on a free port of this machine and points the game's proxy at it */
    static ScoreServer serve() throws Exception {

        // Port 0 lets the system choose a free port, bound to loopback only
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ScoreServer server = new ScoreServer();
        Thread thread = new Thread(() -> {
            try {
                server.serve(socket);
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        });
        // A daemon thread, so the JVM can end while the thread waits in accept
        thread.setDaemon(true);
        thread.start();
        // The game's HTTP requests go through the JVM's proxy setting, so they reach this server
        // whatever host they name
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + socket.getLocalPort());
        return server;

    }

    /** the screen GameCanvas shows */
    static int screen() throws Exception {

        return ((Integer) field("screen")).intValue();

    }

    /** the colour of a pixel on the phone's screen, as last painted; -1 before the first paint */
    static int pixel(int x, int y) {

        MutableImage screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        // Nothing has been painted yet
        if ( screen == null ) return -1;
        // read the image itself: MutableImage.getData grabs the pixels once and keeps them
        return ((BufferedImage) ((J2SEMutableImage) screen).getImage()).getRGB(x, y) & 0xFFFFFF;

    }

    /** a private field of GameCanvas */
    static Object field(String name) throws Exception {

        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        // Fields are looked up by name: renaming one in GameCanvas fails here with
        // NoSuchFieldException
        return field.get(GameCanvas.shared());

    }

    /**
     *  presses and releases each key on the phone, which hands it to the current canvas; true
     *  once the phone got through them
     */
    static boolean press(int... keys) throws Exception {

        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for ( int key : keys ) {

            // Each key is released at once, so no key is held down across a repaint
            display.keyPressed(key);
            display.keyReleased(key);

        }
        // the phone hands keys on from its event queue: wait until it got through them
        CountDownLatch handled = new CountDownLatch(1);
        Midlet.getDisplay().callSerially(handled::countDown);
        // False if the phone has not got through the keys after five seconds
        return handled.await(5, TimeUnit.SECONDS);

    }

    /** waits until the condition holds, at most <code>ms</code> milliseconds */
    static boolean waitFor(Condition condition, long ms) throws Exception {

        long end = System.currentTimeMillis() + ms;
        while ( !condition.holds() ) {

            // The time is checked only after the condition fails, so a condition that already
            // holds returns true even for 0 ms; it is polled every 20 ms
            if ( System.currentTimeMillis() > end ) return false;
            Thread.sleep(20);

        }
        return true;

    }

    /** starts the phone and waits for the end of the logo */
    static void startPastLogo() throws Exception {

        start();
        // The result is not checked: if the logo lasts past 20 s, the caller goes on at screen 0
        waitFor(() -> screen() != 0, 20000);

    }

    interface Condition {

        boolean holds() throws Exception;

    }

}
