/*
 * Checks how LoadDataFromJson.getString posts form requests and keeps the session cookie, using an
 * in-process HttpServer bound to a free loopback port. The server logs each request's method,
 * path, form body and Cookie headers. It answers every path with the same JSON and adds a
 * Set-Cookie only for paths ending in /Login. Constant.URL_PREFIX is pointed at the server in
 * setUp and restored in tearDown. The test logs in, then checks that the token is stored and sent
 * on the next call.
 */
package com.dradevik.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.dradevik.activity.BaseActivity;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.utils.Constant;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LoadDataFromJsonTest {

    private HttpServer server;
    /**
     * URL_PREFIX is a static field shared by everything in the process, so its value is kept here
     * to be put back after the test.
     */
    private String oldPrefix;
    /** per request: "METHOD path | form body" and its Cookie headers */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Copy-on-write lists, because the server's handler thread adds entries while the test thread
     * reads them.
     */
    private final List<List<String>> cookies = new CopyOnWriteArrayList<List<String>>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is read in full before the answer. getRequestHeaders().get gives null when a
        // request has no Cookie header, and that null is logged as is.
        server.createContext("/msapi/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " | "
                    + body.toString("US-ASCII"));
            cookies.add(exchange.getRequestHeaders().get("Cookie"));
            if (exchange.getRequestURI().getPath().endsWith("/Login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "u=tok123; Path=/");
            }
            byte[] answer = "{\"status\":1,\"message\":\"登录成功\"}".getBytes(StandardCharsets.UTF_8);
            // The length is given in bytes, not characters, because the message holds multi-byte
            // UTF-8 text.
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        oldPrefix = Constant.URL_PREFIX;
        Constant.URL_PREFIX = "http://127.0.0.1:" + server.getAddress().getPort() + "/msapi/";
    }

    @After
    public void tearDown() {
        Constant.URL_PREFIX = oldPrefix;
        server.stop(0);
    }

    @Test
    public void sessionCookieIsStoredAndSentBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> login = new HashMap<String, String>();
        login.put("method_name", "/Mobile_Account/Login");
        login.put("username", "张三");
        // A null value is left out of the body: only the username appears below, percent-encoded
        // as UTF-8.
        login.put("password", null);
        assertEquals("{\"status\":1,\"message\":\"登录成功\"}", LoadDataFromJson.getString(login));

        assertEquals("POST /msapi/Mobile_Account/Login | username=%E5%BC%A0%E4%B8%89", requests.get(0));
        // The login request already carries a Cookie header, but not the token the server has yet
        // to set.
        assertFalse(Arrays.asList(cookies.get(0).get(0).split(";")).contains("u=tok123"));
        // The token from Set-Cookie is saved under key u in the httphead preferences, and the app
        // then counts as logged in.
        assertEquals("tok123", app.getSharedPreferences("httphead", 0).getString("u", ""));
        assertTrue(BaseActivity.isLogin(app));

        Map<String, String> info = new HashMap<String, String>();
        info.put("method_name", "/Mobile_Account/Info");
        LoadDataFromJson.getString(info);
        // A map holding only method_name posts an empty form body.
        assertEquals("POST /msapi/Mobile_Account/Info | ", requests.get(1));
        // one Cookie header, the app's own string, now carrying the session
        assertEquals(1, cookies.get(1).size());
        // Splitting on semicolons finds the token as its own u=tok123 pair in that single header.
        assertTrue(Arrays.asList(cookies.get(1).get(0).split(";")).contains("u=tok123"));
    }
}
