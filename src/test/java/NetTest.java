/*
 * Exercises the score table and the ad screen over HTTP, against either the server script
 * stubs/ScoreAdServer.java run as a child process or small socket threads in the test that send
 * crafted replies. The game reaches either one through the http.proxyHost and http.proxyPort
 * properties, which each test points at its port before starting the game. Private fields of
 * HighScoreCanvas and private static helpers of AdCanvas and HighScoreCanvas are read or called
 * through reflection. The @After hook kills the child process so it does not outlive its test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * The global score table and the ad screen, against the stand-in server in stubs/, started by the
 * test; the game's JVM reaches it through the proxy setting.
 */
public class NetTest {
    /**
     * Colours sampled from the painted ad banner and the retry panel.
     */
    static final int BANNER = 0x0078C8, RETRY = 0x6E0000;
    Process server;

    /** Starts the stand-in on a free port and points the game at it. */
    int startServer(String... flags) throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket is closed at once so the server
        // process can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String[] command = new String[3 + flags.length];
        // Runs the script with the java of this same JVM in single-file source mode, with the port
        // and any flags as arguments.
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "stubs/ScoreAdServer.java";
        command[2] = String.valueOf(port);
        System.arraycopy(flags, 0, command, 3, flags.length);
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Blocks until the server prints its first line of output, before the game is pointed at
        // it.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        proxy(port);
        return port;
    }

    /**
     * Any URL the game opens goes through this proxy, so whatever host its requests name, they
     * reach the local port.
     */
    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Seeds the server's score table with one form post; reading the whole reply waits until the
     * server has handled it.
     */
    static void post(int port, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/score_CB_240.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        c.getInputStream().readAllBytes();
    }

    static HighScoreCanvas openScores(GameMIDlet midlet) throws Exception {
        Host.press((MenuCanvas) Host.current(midlet), Host.DOWN, Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof HighScoreCanvas);
        HighScoreCanvas scores = (HighScoreCanvas) Host.current(midlet);
        // Waits until showStart is no longer true before the caller reads the table or error
        // fields.
        Host.waitFor(() -> !Host.field(scores, "showStart").equals(Boolean.TRUE));
        return scores;
    }

    @Test
    public void scoreTableShowsTheBestAndTheRank() throws Exception {
        int port = startServer();
        // With 300 and 100 seeded and a local high score of 200 between them, the table lists Ann,
        // CuteBird, Bob, then an empty slot, and playerRank is 2.
        post(port, "fname=Ann&score=300");
        post(port, "fname=Bob&score=100");
        GameMIDlet midlet = Host.start();
        GameMIDlet.highScore = 200;
        HighScoreCanvas scores = openScores(midlet);
        String[] names = (String[]) Host.field(scores, "names");
        String[] points = (String[]) Host.field(scores, "scores");
        assertEquals("Ann CuteBird Bob ", names[0] + " " + names[1] + " " + names[2] + " " + names[3]);
        assertEquals("300 200 100 ", points[0] + " " + points[1] + " " + points[2] + " " + points[3]);
        assertEquals("2", Host.field(scores, "playerRank"));
        assertEquals(MenuTest.FONT, Host.pixel(Host.press(scores), 1, 24));
        Host.press(scores, '5');
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
    }

    @Test
    public void retryPanelOnAShortReplyOrNoServer() throws Exception {
        int port = startServer();
        // This thread answers every connection with a body that stops after a name, Ann|300|Bob|,
        // and the game must show its retry panel for it.
        try (ServerSocket cut = new ServerSocket(0)) {
            Thread reply = new Thread(() -> {
                while (true) {
                    try (Socket s = cut.accept()) {
                        s.getInputStream().read(new byte[4096]);
                        OutputStream out = s.getOutputStream();
                        out.write("HTTP/1.0 200 OK\r\n\r\nAnn|300|Bob|".getBytes());
                    } catch (Exception e) {
                        // accept throws once the try-with-resources closes the socket, which ends
                        // the thread.
                        return;
                    }
                }
            });
            reply.start();
            proxy(cut.getLocalPort());
            GameMIDlet midlet = Host.start();
            HighScoreCanvas scores = openScores(midlet);
            assertEquals(Boolean.TRUE, Host.field(scores, "error"));
            assertEquals(RETRY, Host.pixel(Host.press(scores), 10, 40));

            // The proxy points back at the server before SELECT, so the retry gets a full reply
            // and showScores turns true.
            proxy(port);
            Host.press(scores, Host.SELECT);
            Host.waitFor(() -> Host.field(scores, "showScores").equals(Boolean.TRUE));
            Host.press(scores, Host.LEFT_SOFT);
            Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);

            // waitFor lets the process end fully, so the next fetch finds no server at all and
            // must fail.
            server.destroy();
            server.waitFor();
            HighScoreCanvas again = openScores(midlet);
            assertEquals(Boolean.TRUE, Host.field(again, "error"));
            Host.press(again, Canvas.KEY_NUM1);
            Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
        }
    }

    @Test
    public void scoreAndAdFetchesCloseTheirConnections() throws Exception {
        // This thread replies and then keeps each connection open, recording the request method
        // only if the client closes its side within 2 s.
        try (ServerSocket keepsAlive = new ServerSocket(0)) {
            List<String> closed = Collections.synchronizedList(new ArrayList<>());
            Thread reply = new Thread(() -> {
                while (true) {
                    try (Socket s = keepsAlive.accept()) {
                        byte[] request = new byte[4096];
                        String line = new String(request, 0, s.getInputStream().read(request));
                        // Requests whose first line holds clientRequestHtmlAd get No Ad; others
                        // get thirty Ann|300| pairs followed by 1|.
                        String body = line.contains("clientRequestHtmlAd") ? "No Ad" : "Ann|300|".repeat(30) + "1|";
                        // Content-Length lets the client see the end of the body without the
                        // server closing the connection.
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
                        // java.net keeps an unclosed connection open for 5 s
                        s.setSoTimeout(2000);
                        try {
                            while (s.getInputStream().read() != -1) {
                            }
                            // Reached only when read returns -1 after the client closed; the
                            // method is the text before the first space.
                            closed.add(line.substring(0, line.indexOf(' ')));
                        } catch (SocketTimeoutException e) {
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            reply.start();
            proxy(keepsAlive.getLocalPort());
            GameMIDlet midlet = Host.start();
            assertEquals(Boolean.TRUE, Host.field(openScores(midlet), "showScores"));
            // Both fetches, a GET then a POST, must have closed their connections within the 2 s
            // timeout.
            Host.waitFor(() -> closed.size() == 2);
            assertEquals("[GET, POST]", closed.toString());
        }
    }

    @Test
    public void adAfterARunShowsTheBannerAndItsKeys() throws Exception {
        startServer();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GameMIDlet midlet = Host.start();
            GameMIDlet.soundVolume = 0;
            // The ad fetch started by startApp fills adImage and adLink from the server's reply.
            Host.waitFor(() -> GameMIDlet.adImage != null);
            String link = "http://m2m1.inner-active.com/simpleM2M/click?aid=YOUR_APP_ID&po=551";
            assertEquals(link, GameMIDlet.adLink);

            // A run on map 1 ended by losing every life; SELECT on its end panel leads to the ad
            // screen since an ad was loaded.
            GameScreen screen = RunTest.play(midlet, 1);
            RunTest.loseAllLives(screen);
            screen.keyPressed(Host.SELECT);
            Host.waitFor(() -> Host.current(midlet) instanceof AdCanvas);
            AdCanvas ad = (AdCanvas) Host.current(midlet);
            // BANNER at (60, 80) shows the image is painted; '5' leaves for the menu.
            assertEquals(BANNER, Host.pixel(Host.press(ad), 60, 80));
            Host.press(ad, '5');
            Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);

            screen = RunTest.play(midlet, 1);
            screen.keyPressed(Host.SELECT);
            screen.keyPressed(Host.DOWN);
            screen.keyPressed(Host.DOWN);
            screen.keyPressed(Host.SELECT);
            Host.waitFor(() -> Host.current(midlet) instanceof AdCanvas);
            // RIGHT_SOFT opens the link; the wait needs the menu back and the link in the captured
            // output.
            Host.press((AdCanvas) Host.current(midlet), Host.RIGHT_SOFT);
            Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas && printed.toString().contains(link));
        } finally {
            // Restores System.out even when an assertion fails, so later tests print as usual.
            System.setOut(out);
        }
    }

    @Test
    public void noAdLeavesStraightToTheMenu() throws Exception {
        // With --no-ad, fetchAd, called here so its result is known before the run, leaves adLink
        // at noAd and adImage null, and the end of the run goes straight to the menu.
        startServer("--no-ad");
        GameMIDlet midlet = Host.start();
        GameMIDlet.soundVolume = 0;
        AdCanvas.fetchAd();
        assertEquals("noAd", GameMIDlet.adLink);
        assertNull(GameMIDlet.adImage);
        GameScreen screen = RunTest.play(midlet, 1);
        RunTest.loseAllLives(screen);
        screen.keyPressed(Host.SELECT);
        Host.waitFor(() -> Host.current(midlet) instanceof MenuCanvas);
    }

    /**
     * Invokes a private static method that takes one String by reflection.
     */
    static Object call(Class<?> owner, String name, String argument) throws Exception {
        Method method = owner.getDeclaredMethod(name, String.class);
        method.setAccessible(true);
        return method.invoke(null, argument);
    }

    @Test
    public void extractLinkUnescapesAndKnowsNoAd() throws Exception {
        // extractLink keeps the anchor's href with each &amp; turned into &, and a reply with no
        // anchor gives noAd.
        assertEquals("http://x/c?a=1&b=2&c", call(AdCanvas.class, "extractLink", "<a class=\"b\" href=\"http://x/c?a=1&amp;b=2&amp;c\"><img src=\"i\"></a>"));
        assertEquals("noAd", call(AdCanvas.class, "extractLink", "No Ad"));
    }

    @Test
    public void formEncodeKeepsSafeCharactersAndEscapesTheRest() throws Exception {
        // Letters, digits and - _ . * stay as they are, a space becomes +, and other characters
        // become %XX per UTF-8 byte, two bytes for é.
        assertEquals("Az09-_.*+%21%26%C3%A9", call(HighScoreCanvas.class, "formEncode", "Az09-_.* !&\u00e9"));
    }
}
