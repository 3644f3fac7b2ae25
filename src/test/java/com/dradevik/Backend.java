package com.dradevik;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.stub.StubServer;
import com.dradevik.utils.Constant;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test support: a fresh backend replacement the app is pointed at, and waiting on the paused main looper. */
public final class Backend {
    private Backend() {}

    public static StubServer start() {
        return start(null);
    }

    public static StubServer start(String latestVersion) {
        StubServer server = StubServer.start(0, latestVersion);
        Constant.URL_PREFIX = server.apiPrefix();
        return server;
    }

    /** Lets the app's requests still under way finish, so that none lands in the next test, then stops the server. */
    public static void stop(StubServer server) {
        finishRequests();
        server.stop();
    }

    /** Lets the app's requests still under way finish and their answers reach the screens. */
    public static void finishRequests() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
            idle(20);
        } while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty());
    }

    /** Runs the main looper (and lets real threads work) until done, or fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(20);
        }
    }

    /** Lets ms of wall time pass for real threads and the same on the main looper's clock. */
    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Logs in through the app's own client, so the session cookie lands where the app keeps it. */
    public static void login(String username, String password) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method_name", "/Mobile_Account/Login");
        params.put("username", username);
        params.put("password", password);
        LoadDataFromJson.getString(params);
    }
}
