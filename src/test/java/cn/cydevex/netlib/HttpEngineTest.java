/*
 * Runs HttpEngine and PostTask against a local JDK HttpServer that plays the nonce, auth and data
 * endpoints and records every path it is asked for. Each test configures an engine and posts, then
 * waits in await, which drives the Robolectric main looper until the task's callback stores the
 * task. The recorded paths then show which requests went out and in what order. The server sets
 * the protocol: the nonce is "n" plus the posted mid, auth accepts only the MD5 key and answers
 * token tok-1, and every other path needs that token.
 */
package cn.cydevex.netlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * A private-server request through PostTask: with no token yet, HttpEngine fetches a nonce, signs
 * in with MD5(password + nonce + mid), and sends the request with the token it got back.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
    private static final long kMid = 10086;
    private static final String kPassword = "5f933566e6a228758725650790720349";
    private HttpServer server;
    private String base;
    /**
     * Filled by the server thread in arrival order; the tests compare it whole, so the order of
     * sign-in steps is checked too.
     */
    private final List<String> paths = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            try {
                // The delay keeps the first task busy long enough that the second one is still
                // queued when it is cancelled.
                if (path.equals("/slow.php")) {
                    Thread.sleep(300);
                }
                JSONObject req = new JSONObject(read(exchange.getRequestBody()));
                if (path.equals("/nonce.php")) {
                    // With kMid 10086 the nonce is "n10086", so auth expects md5(kPassword +
                    // "n10086" + "10086").
                    reply(exchange, 200, new JSONObject().put("nonce", "n" + req.getLong("mid")));
                } else if (path.equals("/auth.php")) {
                    String expected = md5(kPassword + req.getString("nonce") + kMid);
                    if (expected.equals(req.getString("key"))) {
                        reply(exchange, 200, new JSONObject().put("token", "tok-1"));
                    } else {
                        reply(exchange, 401, new JSONObject());
                    }
                } else if (!"tok-1".equals(req.optString("token"))) {
                    reply(exchange, 401, new JSONObject());
                } else if (req.optInt("childID") == 0) {
                    reply(exchange, 200, new JSONObject().put("sd_errno", 12).put("sd_errmsg", "宝宝不存在"));
                } else {
                    reply(exchange, 200, new JSONObject().put("sd_errno", 0).put("name", "child" + req.getInt("childID")));
                }
            } catch (Exception e) {
                // A body that is not JSON, or lacks mid, nonce or key on the sign-in paths, lands
                // here as 500.
                reply(exchange, 500, new JSONObject());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void privatePostSignsInThenCarriesTheToken() throws Exception {
        HttpEngine engine = new HttpEngine();
        engine.setInfo(base + "/nonce.php", base + "/auth.php", kMid, kPassword, null, null);

        HttpTask task = post(engine, new JSONObject().put("childID", 7));

        assertTrue(task.m_result._succ);
        assertEquals("child7", task.m_result._obj.getString("name"));
        assertEquals("tok-1", engine.token());
        assertEquals(List.of("/nonce.php", "/auth.php", "/child.php"), paths);

        // The token is kept: the next request goes straight to the server.
        paths.clear();
        HttpTask error = post(engine, new JSONObject().put("childID", 0));
        assertEquals(List.of("/child.php"), paths);
        assertFalse(error.m_result._succ);
        assertEquals("宝宝不存在", error.m_result.errMsg());
    }

    @Test
    public void wrongPasswordFailsAsAuthError() throws Exception {
        HttpEngine engine = new HttpEngine();
        engine.setInfo(base + "/nonce.php", base + "/auth.php", kMid, "wrong", null, null);

        HttpTask task = post(engine, new JSONObject().put("childID", 7));

        assertFalse(task.m_result._succ);
        assertEquals("服务器认证失败", task.m_result.errMsg());
        // Auth answered 401, so the data request is never sent.
        assertEquals(List.of("/nonce.php", "/auth.php"), paths);
    }

    @Test
    public void cancellingARunningTaskLetsTheWaitingOneRun() throws Exception {
        HttpEngine engine = new HttpEngine();
        HttpTaskManager manager = new HttpTaskManager(1);
        HttpTask running = new PostTask(base + "/slow.php", engine, true, new JSONObject(), null);
        final HttpTask[] finished = new HttpTask[1];
        manager.addTask(running);
        // The second task stores itself through its callback; the test passes only if that happens
        // after the first is cancelled.
        manager.addTask(new PostTask(base + "/child.php", engine, true, new JSONObject(), task -> finished[0] = task));

        running.cancel();

        await(finished);
    }

    private HttpTask post(HttpEngine engine, JSONObject body) throws InterruptedException {
        final HttpTask[] finished = new HttpTask[1];
        // Executed directly rather than through a manager; the callback hands the finished task to
        // await.
        new PostTask(base + "/child.php", engine, false, body, task -> finished[0] = task).execute();
        return await(finished);
    }

    /**
     * Polls every 10 ms for at most 20 s; the assertion turns a hang into a clear failure.
     */
    private static HttpTask await(HttpTask[] finished) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (finished[0] == null && System.currentTimeMillis() < deadline) {
            // Runs whatever is queued on the main looper, so a completion callback posted there
            // can fire.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the task did not finish", finished[0]);
        return finished[0];
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws java.io.IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        // HttpEngine decodes the body in the charset the response names (ISO-8859-1 when none).
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is the byte count, not the char count: "宝宝不存在" is 5 chars but 15 UTF-8 bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive, and %032x restores the leading zeros BigInteger
        // drops, giving 32 hex digits.
        return String.format("%032x", new BigInteger(1, d));
    }
}
