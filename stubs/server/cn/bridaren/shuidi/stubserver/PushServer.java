// Stand-in for the app's push server: "POST /nonce {mid}" -> {nonce}, and WebSocket connections
// (RFC 6455) on the same port that receive JSON messages for a user.
//   ws://host/?key=md5(pw + nonce + mid)&nonce=..&ver=1  -> {"sd_error": 0, "keepalive": 60}, then messages
//   ws://host/?uid=..&ver=1&av=..  -> {"type": "login", "sd_error": 0, "keepalive": 60}; the client then
//       sends {"type": "auth", "data": {key, nonce}} -> {"type": "auth", "sd_error": 0}
package cn.bridaren.shuidi.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class PushServer {
    static final int kKeepAliveSeconds = 60;

    private final ServerSocket socket;
    private final Thread acceptor;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    private final class Conn {
        final Socket s;
        final OutputStream out;
        volatile long mid;

        Conn(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | opcode);
            if (payload.length < 126) {
                f.write(payload.length);
            } else if (payload.length < 65536) {
                f.write(126);
                f.write(payload.length >> 8);
                f.write(payload.length);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) f.write((int) ((long) payload.length >> (8 * i)));
            }
            f.write(payload);
            out.write(f.toByteArray());
            out.flush();
        }

        void sendText(Object json) throws IOException {
            send(0x1, Json.write(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    PushServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptLoop, "stand-in push");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            try {
                c.s.close();
            } catch (IOException ignored) {
            }
        }
        conns.clear();
    }

    /** Sends a message to every push connection of a user. */
    void push(long mid, Object json) {
        for (Conn c : conns) {
            if (c.mid == mid) {
                try {
                    c.sendText(json);
                } catch (IOException e) {
                    close(c);
                }
            }
        }
    }

    /** Whether a user has a push connection that has signed in. */
    boolean connected(long mid) {
        for (Conn c : conns) {
            if (c.mid == mid) return true;
        }
        return false;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "stand-in push conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void close(Conn c) {
        conns.remove(c);
        try {
            c.s.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(3 * kKeepAliveSeconds * 1000);
            InputStream in = s.getInputStream();
            String head = readHead(in);
            if (head == null) {
                s.close();
                return;
            }
            String[] lines = head.split("\r\n");
            String[] req = lines[0].split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
            }
            String target = req.length > 1 ? req[1] : "/";
            int q = target.indexOf('?');
            Map<String, String> query = StubServer.parseQuery(q < 0 ? null : target.substring(q + 1));
            String path = q < 0 ? target : target.substring(0, q);
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                webSocket(s, in, headers, query);
            } else {
                int len = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                byte[] body = new byte[len];
                new DataInputStream(in).readFully(body);
                Object reply;
                int status = 200;
                if (path.endsWith("/nonce") || path.endsWith("/nonce.php")) {
                    Map<String, Object> b = Json.parseObject(new String(body, StandardCharsets.UTF_8));
                    String n = StubServer.store().randomHex(8);
                    synchronized (StubServer.store()) {
                        StubServer.store().nonces.put(n, b == null ? 0L : Req.toLong(b.get("mid")));
                    }
                    reply = Json.obj("sd_errno", 0, "nonce", n);
                } else {
                    status = 404;
                    reply = Json.obj("sd_errno", 404, "sd_errmsg", "no such endpoint");
                }
                byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
                OutputStream os = s.getOutputStream();
                os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + out.length + "\r\nsdserververify: 1\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                os.write(out);
                os.flush();
                s.close();
            }
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void webSocket(Socket s, InputStream in, Map<String, String> headers, Map<String, String> query) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        OutputStream os = s.getOutputStream();
        os.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        os.flush();
        Conn c = new Conn(s);
        conns.add(c);
        if (query.containsKey("key")) {
            // the key login in the URL
            long mid = check(query.get("key"), query.get("nonce"));
            if (mid == 0) {
                c.sendText(Json.obj("sd_error", 401));
                close(c);
                return;
            }
            c.mid = mid;
            c.sendText(Json.obj("sd_error", 0, "keepalive", kKeepAliveSeconds));
        } else {
            // a device connection; the user signs in with an "auth" message
            c.sendText(Json.obj("type", "login", "sd_error", 0, "keepalive", kKeepAliveSeconds));
        }
        DataInputStream din = new DataInputStream(in);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (running) {
            int b0 = din.read();
            if (b0 < 0) break;
            int b1 = din.readUnsignedByte();
            int opcode = b0 & 0x0f;
            long len = b1 & 0x7f;
            if (len == 126) len = din.readUnsignedShort();
            else if (len == 127) len = din.readLong();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) din.readFully(mask);
            byte[] payload = new byte[(int) len];
            din.readFully(payload);
            if ((b1 & 0x80) != 0) {
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            }
            if (opcode == 0x8) {
                c.send(0x8, payload);
                break;
            } else if (opcode == 0x9) {
                c.send(0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x0) {
                message.write(payload);
                if ((b0 & 0x80) != 0) {
                    Map<String, Object> m = Json.parseObject(new String(message.toByteArray(), StandardCharsets.UTF_8));
                    message.reset();
                    if (m != null && "auth".equals(m.get("type")) && m.get("data") instanceof Map) {
                        Map<?, ?> d = (Map<?, ?>) m.get("data");
                        long mid = check(String.valueOf(d.get("key")), String.valueOf(d.get("nonce")));
                        c.mid = mid;
                        c.sendText(Json.obj("type", "auth", "sd_error", mid == 0 ? 401 : 0));
                    }
                }
            }
        }
        close(c);
    }

    /** The user the key signs in, or 0: key = md5(pw + nonce + mid) for the mid the nonce was issued to. */
    private static long check(String key, String nonce) {
        synchronized (StubServer.store()) {
            Long mid = StubServer.store().nonces.remove(nonce == null ? "" : nonce);
            Store.User u = mid == null ? null : StubServer.store().users.get(mid);
            if (u == null || u.pw == null || key == null || !Store.md5(u.pw + nonce + u.mid).equalsIgnoreCase(key)) return 0;
            return u.mid;
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int last4 = 0;
        while (true) {
            int c = in.read();
            if (c < 0) return null;
            b.write(c);
            last4 = (last4 << 8) | c;
            if (last4 == 0x0d0a0d0a) break;
            if (b.size() > 64 * 1024) return null;
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The push message of the app: {"type": "notify", "aps": {type, op, alert, detail: {rfid, pid}}}. */
    static Map<String, Object> notify(int type, int op, String alert, long fid, long srcId) {
        return Json.obj("type", "notify", "aps", Json.obj("type", type, "op", op, "alert", alert, "flag", 0,
                "detail", Json.obj("rfid", fid, "pid", srcId)));
    }

    static List<Long> audience(long fid, long except) {
        List<Long> out = new ArrayList<>();
        Store.Family f = StubServer.store().families.get(fid);
        if (f == null) return out;
        for (long m : f.members.keySet()) if (m != except) out.add(m);
        for (long m : f.friends.keySet()) if (m != except) out.add(m);
        return out;
    }
}
