package in.lantevio.www.smartlearningin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHttpClientTest {

    /**
     * The values test the encoding: a space and an '@' in one value and a null value. The expected
     * body shows the space as '+', '@' as %40 and the null-valued pair as its bare name with no
     * '='.
     */
    private final List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("studentid", "7"),
            new BasicNameValuePair("email", "a b@x.in"), new BasicNameValuePair("sortby", null));
    /**
     * seen[0] holds the method and seen[1] the body; each request overwrites both.
     */
    private final String[] seen = new String[2];
    private HttpServer server;

    /** Serves reply to every request on 127.0.0.1 and keeps the last request's method and body. */
    private String serve(final String reply) throws Exception {
        // Port 0 lets the system choose a free port, so parallel runs do not collide; a backlog of
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestMethod();
            seen[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // Giving the exact body length sends a Content-Length header; closing the response
            // stream in try-with-resources completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The path is nominal, since the context "/" matches every path on this server.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/login.php";
    }

    @After
    public void stop() {
        // The server is still null when a test fails before serve runs; stop(0) returns without
        // waiting for open exchanges.
        if (server != null)
            server.stop(0);
    }

    @Test
    public void postsTheFormAndReturnsTheReply() throws Exception {
        String url = serve("{\"success\":101,\"details\":[{\"serverdate\":\"2024-05-06 07:08:09\"}]}");

        JSONObject json = new JsonHttpClient().sendRequest(url, "POST", form);

        assertEquals(101, json.getInt("success"));
        assertEquals("2024-05-06 07:08:09", json.getJSONArray("details").getJSONObject(0).getString("serverdate"));
        assertEquals("POST", seen[0]);
        assertEquals("studentid=7&email=a+b%40x.in&sortby", seen[1]);
    }

    @Test
    public void noAnswerGivesNull() throws Exception {
        int port;
        // The socket only reserves a free port and is closed when the try block ends, so nothing
        // listens there and the request is refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        assertNull(new JsonHttpClient().sendRequest("http://127.0.0.1:" + port + "/", "POST", form));

        String url = serve("<html>Service unavailable</html>");
        // A 200 reply whose body is not JSON also yields null.
        assertNull(new JsonHttpClient().sendRequest(url, "POST", form));
    }
}
