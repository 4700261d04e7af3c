package pushhost;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the push service's two servers, on this machine only, for the push client's tests:
 * the dispatch server (GET of the address list, answered {"errno":"0","data":[{"ip":..,"p":..}]})
 * and the push server at that address, one client at a time over plain TCP. Frames are
 * version(2)=5 op(2), then unless a ping or pong headerLength(2) and "key:value" lines, then for a
 * message contentLength(4) and entries pushId(8) clientId(4) length(4) content. A bind (op 2) is
 * answered with a bind ack (op 6, r:0), a ping (op 0) with a pong (op 1); each frame received is
 * kept in received, and push() sends a message (op 3) to the client.
 */
public final class PushServerStandIn implements AutoCloseable {
    /** A frame from the client: its op and headers. */
    public static final class Frame {
        public final int op;
        public final Map<String, String> headers;

        Frame(int op, Map<String, String> headers) {
            this.op = op;
            this.headers = headers;
        }
    }

    public final BlockingQueue<Frame> received = new LinkedBlockingQueue<>();
    private final HttpServer dispatch;
    private final ServerSocket push;
    private OutputStream client;

    public PushServerStandIn() throws IOException {
        push = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        dispatch = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dispatch.createContext("/", exchange -> {
            byte[] body = ("{\"errno\":\"0\",\"data\":[{\"ip\":\"127.0.0.1\",\"p\":" + push.getLocalPort() + "}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        dispatch.start();
        Thread thread = new Thread(this::serve, "push-server-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** The dispatch list's address, for the client's setting PUSH_SERVER_URL. */
    public String dispatchUrl() {
        return "http://127.0.0.1:" + dispatch.getAddress().getPort() + "/v1/list/ip";
    }

    private void serve() {
        try (Socket socket = push.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            synchronized (this) {
                client = socket.getOutputStream();
            }
            while (true) {
                in.readShort();
                int op = in.readShort();
                Map<String, String> headers = new HashMap<>();
                if (op != 0) {
                    byte[] text = new byte[in.readShort()];
                    in.readFully(text);
                    for (String line : new String(text, StandardCharsets.UTF_8).split("\n")) {
                        int colon = line.indexOf(':');
                        if (colon > 0) {
                            headers.put(line.substring(0, colon), line.substring(colon + 1));
                        }
                    }
                }
                received.add(new Frame(op, headers));
                if (op == 2) {
                    send(6, "r:0", 0, null);
                } else if (op == 0) {
                    send(1, null, 0, null);
                }
            }
        } catch (IOException e) {
            // the client or the test closed the connection
        }
    }

    /** Sends the client a message with the given ack id and one entry. */
    public void push(long pushId, String ack, String content) throws IOException {
        send(3, "ack:" + ack, pushId, content.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(int op, String headers, long pushId, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(5);
        out.writeShort(op);
        if (headers != null) {
            byte[] text = headers.getBytes(StandardCharsets.UTF_8);
            out.writeShort(text.length);
            out.write(text);
        }
        if (content != null) {
            out.writeInt(16 + content.length);
            out.writeLong(pushId);
            out.writeInt(0);
            out.writeInt(content.length);
            out.write(content);
        }
        client.write(bytes.toByteArray());
        client.flush();
    }

    @Override
    public void close() throws IOException {
        dispatch.stop(0);
        push.close();
    }
}
