/*
 * Tests the app's two update paths end to end against StubServer. The check run on the home load
 * shows an AlertDialog and leads to CheckUpgradeActivity. The check run at start leads through
 * UpdateActivity and InstallActivity. The latest version handed to the server decides the outcome:
 * a higher one is offered, "1.0" is not, and force=true makes it mandatory. Activity starts are
 * pulled from the application's shadow into started, and started(...) waits for a matching start
 * and consumes it. assertInstalls then checks that the installer intent points at a file holding
 * exactly the bytes the server serves.
 */
package com.dradevik.upgrade;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.CheckUpgradeActivity;
import com.dradevik.activity.InstallActivity;
import com.dradevik.activity.MainTabActivity;
import com.dradevik.activity.SplashActivity;
import com.dradevik.activity.UpdateActivity;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import com.dradevik.utils.Constant;
import com.dradevik.utils.UpGradeUtil;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18 (UpGradeUtil at the home load / 检查更新) and J19 (the start's UpdateManager → UpdateActivity). */
@RunWith(AppTestRunner.class)
public class UpgradeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts drained from the shadow queue. Keeping them here means a start seen while waiting for
     * another one is not lost.
     */
    private final List<Intent> started = new ArrayList<Intent>();
    /**
     * Each test assigns this itself, because the latest version, and whether it is forced, differ
     * per test.
     */
    private StubServer server;

    @Before
    public void freshStart() throws Exception {
        // the manual check's flag is static and sticky (API.md 3.2): begin as a fresh process does
        Field manual = UpGradeUtil.class.getDeclaredField("isneedshow");
        manual.setAccessible(true);
        manual.setBoolean(null, false);
    }

    @After
    public void stop() {
        Backend.stop(server);
    }

    @Test
    public void homeLoadOffersUpdateAndInstallsTheDownload() throws Exception {
        // "2.0" is above the client's "1.0", so the version check answers need_update "1" with a
        // download URL.
        server = Backend.start("2.0");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The check on the home load runs asynchronously; upgradeDialog() waits for the dialog
        // rather than reading it at once.
        AlertDialog offer = upgradeDialog();
        assertEquals("下次再说", offer.getButton(BUTTON_NEGATIVE).getText().toString());
        offer.getButton(BUTTON_POSITIVE).performClick();

        Intent check = started(of(CheckUpgradeActivity.class));
        // Robolectric records started activities but does not launch them, so each captured intent
        // is built into its activity by hand.
        Activity screen = Robolectric.buildActivity(CheckUpgradeActivity.class, check).setup().get();
        // The expected URL is built the same way the server builds the one it returns: base,
        // "apk/dradevik-", the version, ".apk".
        assertInstalls(started(installer()), server.baseUrl() + "apk/dradevik-2.0.apk");
        // At 100 the whole file has arrived; 100 is the full bar here, matching the "100%" text.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progress)).getProgress());
        assertEquals("100%", text(screen.findViewById(R.id.progressNum)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startOffersUpdateAndInstallScreenInstallsTheDownload() throws Exception {
        // With "3.1" as the latest version, the splash's check offers an update and starts
        // UpdateActivity.
        server = Backend.start("3.1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(UpdateActivity.class, started(of(UpdateActivity.class))).setup();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(offer.findViewById(R.id.tv_title)));
        assertEquals("当前版本：1.0", text(offer.findViewById(R.id.tv_old_version)));
        assertTrue(text(offer.findViewById(R.id.tv_update_version)).startsWith("最新版本：dradevik-3.1.apk"));
        assertEquals("取消", text(offer.findViewById(R.id.btn_cancel)));
        offer.findViewById(R.id.btn_ok).performClick();

        // Taking the InstallActivity start also waits until the download has ended, since that
        // start comes only afterwards.
        Robolectric.buildActivity(InstallActivity.class, started(of(InstallActivity.class))).setup();
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals("安装", text(install.findViewById(R.id.btn_ok)));
        // 32768 is the size of the APK the server sends (32 * 1024 bytes), so the stored byte
        // count shows that the whole file was received.
        assertEquals(32768, app.getSharedPreferences("updateProgress", 0).getLong("Downloaded", 0));
        install.findViewById(R.id.btn_ok).performClick();
        assertInstalls(started(installer()), server.baseUrl() + "apk/dradevik-3.1.apk");
    }

    /** Forced: the home load's 取消 closes the screens; the start's dialog has only 立即升级, shows progress, and
     *  the install screen has no cancel. */
    @Test
    public void forcedUpdateCannotBeSkipped() throws Exception {
        // Port 0 lets the system choose a free port. force=true makes the check answer
        // force_update "1". URL_PREFIX is set so the app calls this server's /msapi/ routes.
        server = StubServer.start(0, "2.5", true);
        Constant.URL_PREFIX = server.apiPrefix();
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AlertDialog force = upgradeDialog();
        // Not cancelable means Back or a touch outside cannot dismiss it, so only the two buttons
        // end the dialog.
        assertFalse(shadowOf(force).isCancelable());
        assertEquals("升级", force.getButton(BUTTON_POSITIVE).getText().toString());
        // On the forced dialog the negative button closes the screen instead of deferring the
        // update.
        force.getButton(BUTTON_NEGATIVE).performClick();
        // the tab's screen closes (on a device its finish() finishes the tab host too)
        Backend.waitFor(() -> home.getCurrentActivity().isFinishing());

        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(UpdateActivity.class, started(of(UpdateActivity.class))).setup();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，需要升级后才能继续使用", text(offer.findViewById(R.id.tv_title)));
        // With the two-button row hidden, btn_one is the only way out of the forced offer.
        assertEquals(View.GONE, offer.findViewById(R.id.ll_two_button).getVisibility());
        assertEquals("立即升级", text(offer.findViewById(R.id.btn_one)));
        offer.findViewById(R.id.btn_one).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在下载", text(progress.findViewById(R.id.tv_title)));

        Robolectric.buildActivity(InstallActivity.class, started(of(InstallActivity.class))).setup();
        // The bar counts bytes rather than percent: 32768 of 32768 gives the "100%" and
        // "32768/32768" texts below.
        assertEquals(32768, ((ProgressBar) progress.findViewById(R.id.pb_update)).getProgress());
        assertEquals("100%", text(progress.findViewById(R.id.update_size)));
        assertEquals("32768/32768", text(progress.findViewById(R.id.update_size_describe)));
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, install.findViewById(R.id.ll_two_button).getVisibility());
        // The install dialog can be neither cancelled nor skipped.
        assertFalse(shadowOf(install).isCancelable());
        install.findViewById(R.id.btn_one).performClick();
        assertInstalls(started(installer()), server.baseUrl() + "apk/dradevik-2.5.apk");
    }

    @Test
    public void sameVersionIsOnlyReportedByTheManualCheck() throws Exception {
        // "1.0" equals the client version, so compareVersions gives 0 and the server answers
        // need_update "0".
        server = Backend.start("1.0");
        Backend.login("tea", "123456");
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Two checks are expected: one from the splash start and one from the home load. Both get
        // the "no update" answer.
        Backend.waitFor(() -> server.requests("/Mobile_Index/CheckVersion").size() == 2);
        // Leaves time for a late dialog or toast to appear before their absence is asserted.
        Backend.idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // assertNotEquals also passes when no toast was shown at all.
        assertNotEquals("已经是最新版本啦！！！", ShadowToast.getTextOfLatestToast());
        drain();
        assertFalse(started.stream().anyMatch(of(UpdateActivity.class)));

        // Tab index 3 is the fourth tab, the one whose screen has the check_new_layout row. Only
        // this manual check reports an up-to-date version.
        home.switchTab(3);
        home.getCurrentActivity().findViewById(R.id.check_new_layout).performClick();
        Backend.waitFor(() -> "已经是最新版本啦！！！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The server goes away after answering the check: both downloads end with 下载失败 and no installer. */
    @Test
    public void failedDownloadStartsNoInstaller() throws Exception {
        // Forced, so the update screen's offer has the single btn_one used below.
        server = StubServer.start(0, "2.0", true);
        Constant.URL_PREFIX = server.apiPrefix();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        upgradeDialog().getButton(BUTTON_POSITIVE).performClick();
        Intent check = started(of(CheckUpgradeActivity.class));
        // Both checks get their answers and both screens' intents are captured while the server is
        // still up; only the downloads meet the stopped server.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent update = started(of(UpdateActivity.class));
        // Stops the listener, so each download's connection fails.
        server.stop();

        Activity screen = Robolectric.buildActivity(CheckUpgradeActivity.class, check).setup().get();
        Backend.waitFor(() -> screen.isFinishing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // Clears the first toast, so the next assertion can only pass on a new 下载失败 toast.
        ShadowToast.reset();

        Activity updating = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        Backend.waitFor(() -> updating.isFinishing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // The default -1 is returned only when the key is absent, so this requires FileSize to
        // have been written as 0.
        assertEquals(0, app.getSharedPreferences("updateProgress", 0).getLong("FileSize", -1));
        // Gives any delayed start time to reach the shadow queue before it is drained and checked.
        Backend.idle(200);
        drain();
        assertFalse(started.stream().anyMatch(installer().or(of(InstallActivity.class))));
    }

    private AlertDialog upgradeDialog() {
        // The dialog is shown by an asynchronous check, so this polls until one exists.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示：", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void drain() {
        // Each call removes one intent from the shadow's queue; the loop moves all queued starts
        // into started until the queue returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i);
    }

    /** Waits for an activity start that matches, and takes it. */
    private Intent started(Predicate<Intent> what) {
        // A one-element array, because the lambda below can only capture effectively-final locals
        // yet must hand the match back.
        Intent[] hit = new Intent[1];
        Backend.waitFor(() -> {
            drain();
            // findFirst takes the earliest matching start when several have queued up.
            started.stream().filter(what).findFirst().ifPresent(i -> hit[0] = i);
            return hit[0] != null;
        });
        // Removing the match means a later call for the same class waits for a new start instead
        // of returning this one again.
        started.remove(hit[0]);
        return hit[0];
    }

    private static Predicate<Intent> of(Class<?> cls) {
        // Implicit intents, such as the installer's ACTION_VIEW, have no component; the null check
        // keeps them from matching.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
    }

    private static Predicate<Intent> installer() {
        // Matches the package-installer intent by its action and APK MIME type, whatever component
        // would handle it.
        return i -> Intent.ACTION_VIEW.equals(i.getAction())
                && "application/vnd.android.package-archive".equals(i.getType());
    }

    /** The installer is given the downloaded file, which holds exactly what the server serves at url. */
    private static void assertInstalls(Intent installer, String url) throws Exception {
        // The data URI's path is used directly as a local file path, so this expects a file: URI.
        File apk = new File(installer.getData().getPath());
        assertTrue(apk.exists());
        // Fetches the same URL again. The server generates the APK bytes from a Random seeded with
        // the version's hash, so both fetches give identical bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
