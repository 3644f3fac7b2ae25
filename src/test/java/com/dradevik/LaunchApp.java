/*
 * Starts the backend replacement and launches the manifest's LAUNCHER activity under Robolectric,
 * then follows each activity the app starts. Each one runs on the paused main looper before the
 * next is built. The last activity built is taken as the screen showing: its view tree is printed
 * through ViewDump and drawn into a PNG. All built activities are then torn down and the server is
 * stopped. main runs the same test through JUnitCore and exits 0 on success, 1 otherwise.
 */
package com.dradevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import com.dradevik.utils.Constant;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make root.draw produce real pixels; the qualifiers fix a 360x640 dp screen at
 * mdpi, one pixel per dp.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The backend replacement from stubs/, on this machine; the app is pointed at it.
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0), System.getProperty("stub.latestVersion"));
        // Set before any activity is built so the app's first requests already reach the
        // replacement.
        Constant.URL_PREFIX = server.apiPrefix();
        System.out.println("Backend replacement at " + server.apiPrefix());
        Application app = RuntimeEnvironment.getApplication();   // the manifest's Application, onCreate done
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(launch, 0);
        if (ri == null) throw new IllegalStateException("no LAUNCHER activity in the manifest");
        // Gives the intent an explicit component, which the loop's first step reads.
        launch.setClassName(app, ri.activityInfo.name);

        // Follow the screens the app starts (launcher -> intro or main tabs ...): let each run, then
        // build the next started activity the same way, until none is started.
        List<ActivityController<? extends Activity>> built = new ArrayList<>();
        Activity activity = null;
        // getNextStartedActivity hands out and removes the next intent the application recorded,
        // and returns null when there is none, which ends the loop.
        for (Intent next = launch; next != null; next = shadowOf(app).getNextStartedActivity()) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume; the controllers are kept
            // so each one can be torn down at the end.
            built.add(Robolectric.buildActivity(cls, next).setup());
            activity = built.get(built.size() - 1).get();
            System.out.println("Started " + cls.getSimpleName());
            // "Let it run": advance the paused main looper in 50 ms steps and give real threads wall time.
            long runMillis = Long.getLong("app.runMillis", 1500);
            // With the default 1500 ms this is 30 steps of 50 ms each.
            for (long t = 0; t < runMillis; t += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }

        // The loop always builds at least the launcher activity, so activity is set here.
        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen of " + activity.getClass().getSimpleName() + " ----");
        System.out.print(ViewDump.dump(root));

        File png = new File(System.getProperty("app.screenshot", "target/screenshots/launcher.png"));
        // Creates the directories when missing; the absolute file ensures a relative path has a
        // parent.
        png.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
        for (ActivityController<? extends Activity> c : built) c.pause().stop().destroy();
        server.stop();
    }

    /** Same without Surefire: java -cp <test class path + aar jars> com.dradevik.LaunchApp */
    public static void main(String[] args) {
        // Sets the property only when none was given on the command line.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
