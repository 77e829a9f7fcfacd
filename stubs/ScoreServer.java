import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  Stand-in for the game's score server (http://scores.example/wfc/), which
 *  cannot be had. It listens on 127.0.0.1 at the port given on its command
 *  line, keeps every player sent to it and answers the game's requests:
 *  <ul>
 *  <li><code>?id&amp;name&amp;character&amp;side&amp;level&amp;points&amp;</code> and the six
 *      stats: keeps the player under its id, replacing an earlier entry, and
 *      answers <code>OK</code> (<code>Fail</code> for another number of fields);</li>
 *  <li><code>?topten</code>: the ten best players;</li>
 *  <li><code>?topten&amp;id</code>: the players around that one, each with its rank
 *      first (<code>Fail</code> for an unknown id).</li>
 *  </ul>
 *  Players are ranked by their two counters, the first one first. A reply
 *  joins every field of every entry with '&amp;', in the order they were sent.
 *  The game reaches it through the JVM's proxy setting.
 */
public final class ScoreServer {

    /** fields of a submitted player */
    static final int FIELDS = 12;
    /** entries around a player in the per-player ranking */
    static final int AROUND = 5;

    private final Map<String, String[]> players = new LinkedHashMap<String, String[]>();

    public static void main(String[] args) throws IOException {

        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("score server on 127.0.0.1:" + server.getLocalPort());
        new ScoreServer().serve(server);

    }

    /** answers requests until the socket is closed */
    public void serve(ServerSocket server) throws IOException {

        while ( !server.isClosed() ) {

            Socket client;
            try {

                client = server.accept();

            } catch ( IOException ex ) {

                return;

            }
            try {

                handle(client);

            } finally {

                client.close();

            }

        }

    }

    private void handle(Socket client) throws IOException {

        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        String line = in.readLine();
        if ( line == null ) return;
        // the request line: method, target and version, apart at single spaces
        String[] request = line.split(" ");
        String target = request.length > 1 ? request[1] : "";
        while ( (line = in.readLine()) != null && line.length() > 0 ) {
            // the headers are not needed
        }

        int query = target.indexOf('?');
        // the game sends a name's spaces as %20
        byte[] body = answer(query < 0 ? "" : URLDecoder.decode(target.substring(query + 1), "ISO-8859-1")).getBytes("ISO-8859-1");
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();

    }

    /** the reply to the query of a request */
    synchronized String answer(String query) {

        String[] fields = split(query);
        if ( fields[0].equals("topten") ) {

            List<String[]> ranking = ranking();
            if ( fields.length == 1 ) return join(ranking, 0, Math.min(10, ranking.size()), false);

            for ( int rank = 0; rank < ranking.size(); rank++ ) {

                if ( ranking.get(rank)[0].equals(fields[1]) ) {

                    int first = Math.max(0, rank - AROUND);
                    return join(ranking, first, Math.min(ranking.size(), rank + AROUND + 1), true);

                }

            }
            return "Fail";

        }

        if ( fields.length != FIELDS ) return "Fail";
        players.remove(fields[0]);
        players.put(fields[0], fields);
        return "OK";

    }

    /** the players, best first: by the first counter, then the second */
    private List<String[]> ranking() {

        List<String[]> ranking = new ArrayList<String[]>(players.values());
        Collections.sort(ranking, new Comparator<String[]>() {

            public int compare(String[] a, String[] b) {

                int first = counter(b[4]) - counter(a[4]);
                return first != 0 ? first : counter(b[5]) - counter(a[5]);

            }

        });
        return ranking;

    }

    private static int counter(String field) {

        try {

            return Integer.parseInt(field.trim());

        } catch ( NumberFormatException ex ) {

            return 0;

        }

    }

    private static String join(List<String[]> ranking, int from, int to, boolean ranked) {

        StringBuffer reply = new StringBuffer();
        for ( int i = from; i < to; i++ ) {

            if ( reply.length() > 0 ) reply.append('&');
            if ( ranked ) reply.append(i + 1).append('&');
            String[] player = ranking.get(i);
            for ( int field = 0; field < player.length; field++ ) {

                if ( field > 0 ) reply.append('&');
                reply.append(player[field]);

            }

        }
        return reply.toString();

    }

    private static String[] split(String query) {

        List<String> fields = new ArrayList<String>();
        int start = 0;
        int end;
        while ( (end = query.indexOf('&', start)) != -1 ) {

            fields.add(query.substring(start, end));
            start = end + 1;

        }
        fields.add(query.substring(start));
        return fields.toArray(new String[fields.size()]);

    }

}
