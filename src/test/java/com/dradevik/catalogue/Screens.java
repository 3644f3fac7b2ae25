package com.dradevik.catalogue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.IndexActivity;
import com.dradevik.activity.MainTabActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test support for the catalogue screens: open what the app started, read what it shows. */
final class Screens {
    private Screens() {}

    /** The intent the app started last (activities started by tab children go through MainTabActivity). */
    static Intent next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", i);
        return i;
    }

    static boolean nothingStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null;
    }

    /** Builds the activity an intent names, the way the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The home tab inside the main tabs, once the server's home data is on screen. */
    static IndexActivity home() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        IndexActivity index = (IndexActivity) main.getCurrentActivity();
        Backend.waitFor(() -> text(index, R.id.tv_area1_left).length() > 0);
        return index;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The product names a list shows, drawn by its own adapter. */
    static List<String> names(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lv_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
