package com.dradevik.shops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Common steps of the shop screens' tests: a fresh backend, starting screens, reading list rows. */
abstract class ShopScreens {
    StubServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        Backend.stop(server);
        System.clearProperty("stub.rows");
    }

    /** The backend answers pages of n rows (restarts it). */
    void pageSize(int n) {
        Backend.stop(server);
        System.setProperty("stub.rows", String.valueOf(n));
        server = Backend.start();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the activity the given one started last, with that intent, and checks its class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = started();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + next);
        return open(cls, next);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lv_list);
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_header_middle)).getText().toString();
    }

    /** The view the list shows for a row. */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Number of data rows the list shows. */
    static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /** Text of the view idText in each data row. */
    static List<String> texts(ListView lv, int idText) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows(lv); i++)
            out.add(((TextView) row(lv, i).findViewById(idText)).getText().toString());
        return out;
    }

    /** Taps the list's "load more" footer. */
    static void tapMore(ListView lv) {
        int last = lv.getAdapter().getCount() - 1;
        lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, 0);
    }

    /** Parameters of the last request for route. */
    Map<String, String> last(String route) {
        List<Map<String, String>> r = server.requests(route);
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    static void waitToast(String text) {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
