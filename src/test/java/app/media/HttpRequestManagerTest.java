/*
 * Drives HttpRequestManager's RequestThread against local servers. request builds a RequestData
 * with a header, two parameters and a callback that records the result only when it arrives on the
 * main looper. run starts the thread, waits for it, drains the main looper and checks that the
 * thread left the manager's requests list. One test checks what a GET and a form POST send; the
 * other checks that repeated failures end with no callback.
 */
package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestManagerTest {

    private final List<Object> results = new ArrayList<>();

    private RequestData request(String url, int method) {
        RequestData data = new RequestData();
        data.url = url;
        data.method = method;
        data.headers.put("X-Test", "yes");
        // The space in "a b" checks URL encoding, which turns it into a+b, and 5 checks a
        // non-string value.
        data.params.add(new RequestParam("q", "a b"));
        data.params.add(new RequestParam("n", 5));
        data.callback = (d, result) -> results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off main");
        return data;
    }

    private void run(RequestData data) throws Exception {
        HttpRequestManager.RequestThread t = HttpRequestManager.getInstance().new RequestThread(data);
        t.start();
        t.join(20000);
        // Idling the main looper lets a callback queued there run before results is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HttpRequestManager.getInstance().requests.contains(t));
    }

    @Test
    public void getAndFormPostReachServerAndCallBackOnMain() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", ex -> {
            InputStream in = ex.getRequestBody();
            String seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(in.readAllBytes(), "UTF-8")
                    + " " + ex.getRequestHeaders().getFirst("X-Test");
            byte[] body = seen.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        try {
            run(request(url, 1));
            run(request(url, 0));
        } finally {
            server.stop(0);
        }
        // The server echoes method, URI, body and header. GET carries the parameters in the query
        // and has an empty body, hence the double space; POST sends them as the body.
        assertEquals(List.of("GET /api?q=a+b&n=5  yes", "POST /api q=a+b&n=5 yes"), results);
    }

    @Test
    public void failingServerIsRetriedAndNeverCallsBack() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        ServerSocket server = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread closer = new Thread(() -> {
            try {
                // Each connection is counted and closed at once; closing the server socket makes
                // accept throw, which ends this loop.
                while (true) {
                    Socket s = server.accept();
                    tries.incrementAndGet();
                    s.close();
                }
            } catch (Exception ignored) {
            }
        });
        closer.start();
        try {
            run(request("http://127.0.0.1:" + server.getLocalPort() + "/api", 1));
        } finally {
            server.close();
        }
        // five attempts, each tried four times by the Apache client itself
        assertEquals(20, tries.get());
        assertTrue(results.isEmpty());
    }
}
