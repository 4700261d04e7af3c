package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stands in for the push service's two servers: the dispatch server (manifest PUSH_SERVER_URL, port 8781,
 * GET /v1/list/ip?appId=: {"errno":"0","data":[{"ip":..,"p":..}]} with this machine's push socket for an
 * app of data/push.json, errno "1" otherwise) and the push server at that address (port 8783), plain TCP. Frames are
 * version(2)=5 op(2), then unless a ping or pong headerLength(2) and "key:value" lines, then for a
 * message contentLength(4) and entries pushId(8) clientId(4) length(4) content. A bind (op 2, u:device@appkey)
 * is answered with a bind ack (op 6, r:0) and then the messages of data/push.json for that app key that this
 * device has not acknowledged (op 4, ack:id) yet; a ping (op 0) with a pong (op 1). Each frame received is
 * kept in received.
 */
public final class PushServer implements AutoCloseable {
    /** A frame from the client: its op and headers. */
    public static final class Frame {
        public final int op;
        public final Map<String, String> headers;

        Frame(int op, Map<String, String> headers) {
            this.op = op;
            this.headers = headers;
        }
    }

    /** The push socket's port on this machine (fixed, so that an address list the client keeps stays good). */
    public static final int SOCKET = 8783;
    private static PushServer running;
    public final BlockingQueue<Frame> received = new LinkedBlockingQueue<>();
    /** "device@appkey#id" of each message acknowledged. */
    private final Set<String> acked = new HashSet<>();
    private final ServerSocket socket;

    private PushServer() throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), SOCKET), 5);
        Thread thread = new Thread(this::accept, "push-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static void register(Servers servers) throws IOException {
        running = new PushServer();
        servers.closeWith(running);
        servers.route(String.valueOf(Servers.PUSH), "/v1/list/ip", running::list);
    }

    /** The push server of the servers running now. */
    public static PushServer running() {
        return running;
    }

    private void list(Servers.Request req, Servers.Response res) {
        JsonObject answer = new JsonObject();
        JsonArray apps = JsonParser.parseString(Servers.data("push.json")).getAsJsonObject().getAsJsonArray("apps");
        if (req.param("appId") == null || !apps.contains(new JsonPrimitive(req.param("appId")))) {
            answer.addProperty("errno", "1");
            answer.addProperty("errmsg", "unknown app");
            res.json(answer);
            return;
        }
        JsonObject address = new JsonObject();
        address.addProperty("ip", socket.getInetAddress().getHostAddress());
        address.addProperty("p", socket.getLocalPort());
        JsonArray data = new JsonArray();
        data.add(address);
        answer.addProperty("errno", "0");
        answer.add("data", data);
        res.json(answer);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> serve(client), "push-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (Socket open = client) {
            DataInputStream in = new DataInputStream(open.getInputStream());
            OutputStream out = open.getOutputStream();
            String user = null;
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
                System.out.println("push: op " + op + " " + headers);
                if (op == 2) {
                    user = headers.get("u");
                    send(out, 6, "r:0", 0, null);
                    deliver(out, user);
                } else if (op == 0) {
                    send(out, 1, null, 0, null);
                } else if (op == 4 && user != null) {
                    synchronized (acked) {
                        acked.add(user + "#" + headers.get("ack"));
                    }
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    /** The messages of the data for the bound app key, each once a device until acknowledged. */
    private void deliver(OutputStream out, String user) throws IOException {
        String app = user == null ? "" : user.substring(user.indexOf('@') + 1);
        for (JsonElement one : JsonParser.parseString(Servers.data("push.json")).getAsJsonObject()
                .getAsJsonArray("messages")) {
            JsonObject message = one.getAsJsonObject();
            String id = message.get("id").getAsString();
            synchronized (acked) {
                if (!app.equals(message.get("app").getAsString()) || acked.contains(user + "#" + id)) {
                    continue;
                }
            }
            send(out, 3, "ack:" + id, message.get("id").getAsLong(),
                    message.getAsJsonObject("message").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(OutputStream client, int op, String headers, long pushId, byte[] content)
            throws IOException {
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
        synchronized (client) {
            client.write(bytes.toByteArray());
            client.flush();
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
