/*
 * Checks that a score request fails over to the connection-error text when the proxy the game uses
 * points at a local port nobody listens on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class ScoreOfflineTest {

    @Test
    public void withoutTheServerTheScreenShowsTheConnectionError() throws Exception {

        // The socket is bound only to get a free port number and then closed, so every connection
        // through the proxy is refused.
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        closed.close();

        Phone.startPastLogo();
        GameCanvas.shared().setScreen(8);
        Phone.press(Phone.RIGHT_SOFT);
        // netBusy falling back to false marks the end of the request, so the checks below see its
        // result.
        assertTrue(Phone.waitFor(() -> !((Boolean) Phone.field("netBusy")).booleanValue(), 10000));
        assertEquals(0, GameCanvas.netState);
        assertEquals(Util.strings[59], Phone.field("statusText"));

    }

}
