/*
 * Stand-in for the game's PvP WebSocket server, which can't be had here: it listens on a free
 * loopback port and sends each text and each binary frame back to the client that sent it.
 */
package standin;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PvpServerStandIn extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    public PvpServerStandIn() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    /** Starts listening and gives the ws:// address once connections are taken. */
    public String open() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.send(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        conn.send(message);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
