package com.dradevik.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.MoreActivity;
import com.dradevik.activity.ShopCarActivity;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Test helper: moves between screens as the system does (the caller stopped under a new screen, results handed back). */
final class Screens {
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    private Screens() {}

    /** A screen with the bottom tabs (the cart tab's screen) to start from. */
    static ActivityController<ShopCarActivity> cart() {
        return Robolectric.buildActivity(ShopCarActivity.class).setup();
    }

    /** Taps the bottom tab "account" of the screen and opens what it starts. */
    static ActivityController<MoreActivity> accountTab(ActivityController<? extends Activity> from) {
        from.get().findViewById(R.id.ll_agent_tab).performClick();
        return open(from, MoreActivity.class);
    }

    /** Builds the screen of class cls that was started last; the starting screen is stopped under it. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> cls) {
        IntentForResult started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        } while (started != null && !cls.getName().equals(started.intent.getComponent().getClassName()));
        assertNotNull(cls.getSimpleName() + " was not started", started);
        from.pause().stop();
        ActivityController<T> to = Robolectric.buildActivity(cls, started.intent).setup();
        requestCodes.put(to.get(), started.requestCode);
        return to;
    }

    /** The finished screen top goes away and under comes back, with top's result if it was started for one. */
    static void back(ActivityController<?> under, ActivityController<?> top) {
        Activity t = top.get();
        assertTrue(t.getClass().getSimpleName() + " did not close", t.isFinishing());
        Integer code = requestCodes.remove(t);
        if (code != null && code >= 0) {
            shadowOf(under.get()).receiveResult(t.getIntent(), shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        }
        top.pause().stop().destroy();
        under.restart().resume();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the text of the toast that follows (waiting for the server if needed). */
    static String toastAfterClick(Activity a, int id) {
        int before = ShadowToast.shownToastCount();
        assertTrue(a.findViewById(id).performClick());
        Backend.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
