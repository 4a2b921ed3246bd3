/*
 * Tests PVPClient against a local server that echoes messages back, by reading what the client
 * reports to the engine. The engine bridge prints each message as one line, so System.out is
 * swapped for an in-memory stream before each test and restored afterwards. Each step waits with
 * Game.await until its expected line appears.
 */
package sg.meltavo.pvp;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lanvanex.fello_play.sdk.Game;

import standin.PvpServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PVPClientTest {
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    private final PvpServerStandIn server = new PvpServerStandIn();

    @Before
    public void listenToEngine() {
        System.setOut(new PrintStream(engine, true));
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(console);
        PVPClient.disconnect();
        server.stop();
    }

    private void awaitEngine(String line) throws InterruptedException {
        // Each poll converts the whole buffer to a string, so the line may appear anywhere in what
        // has been printed so far.
        Game.await("'" + line + "' for the engine", () -> engine.toString().contains(line) ? line : null);
    }

    @Test
    public void echoesTextAndBytesThenDisconnects() throws Exception {
        PVPClient.connect(server.open());
        awaitEngine("PvpPlugin java_OnConnect 0");

        PVPClient.sendText("ready");
        awaitEngine("PvpPlugin java_OnTxtMessage ready");

        PVPClient.sendTxtBytes("AAEC/w==");
        awaitEngine("PvpPlugin java_OnBinMessage AAEC/w==");

        PVPClient.disconnect();
        awaitEngine("PvpPlugin java_OnDisconnect 1000");

        // Sends made after a disconnect must not be echoed back. The 200 ms sleep gives any echo
        // time to show up before the checks.
        PVPClient.sendText("late");
        PVPClient.sendBytes(new byte[] {1});
        Thread.sleep(200);
        assertFalse(engine.toString().contains("late"));
        assertFalse(engine.toString().contains("java_OnBinMessage AQ"));
    }

    @Test
    public void connectWhereNothingListensReportsError() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there
        // when connect runs.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PVPClient.connect("ws://127.0.0.1:" + port);
        awaitEngine("PvpPlugin java_OnError");
    }
}
