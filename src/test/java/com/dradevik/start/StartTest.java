/*
 * Drives the app's start through Robolectric as a user would, against a stub backend: it resolves
 * the launcher activity from the manifest, runs SplashActivity and checks which activity it starts
 * next. The stored "appversion" preference picks the path. A cleared value or "0.9" leads to
 * IntroductActivity, and Apn.version leads to MainTabActivity. setUp starts the backend and clears
 * the preference before each test, and tearDown stops that same backend, so every test begins as a
 * first start.
 */
package com.dradevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.IndexActivity;
import com.dradevik.activity.IntroductActivity;
import com.dradevik.activity.MainTabActivity;
import com.dradevik.activity.SplashActivity;
import com.dradevik.net.Apn;
import com.dradevik.stub.StubServer;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher, the intro on the first start of a version, the main tabs afterwards. */
@RunWith(com.dradevik.robo.AppTestRunner.class)
public class StartTest {
	/**
	 * Kept so that tearDown stops exactly the backend instance setUp started.
	 */
	private StubServer server;
	private Context app;

	@Before
	public void setUp() {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the cleared value is in place before any activity
		// reads it; without this a version stored by an earlier test would send the start past the
		// intro.
		app.getSharedPreferences("appversion", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@After
	public void tearDown() {
		Backend.stop(server);
	}

	/** Starts what the manifest names as launcher and returns the activity it goes on to. */
	static Intent startFromLauncher(Context app) {
		// setPackage limits resolution to this app's own activities, so another installed launcher
		// cannot match.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(launch, 0);
		// Fails right here if the manifest's launcher stops being SplashActivity, rather than with
		// a confusing assertion later.
		assertEquals(SplashActivity.class.getName(), ri.activityInfo.name);
		// setClassName turns the launcher intent into an explicit one, so the built activity
		// receives the intent a home screen would send; setup() runs it through create, start and
		// resume.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch.setClassName(app, ri.activityInfo.name)).setup().get();
		// The splash decides its target asynchronously; reading the next started activity before
		// it finishes could give null.
		Backend.waitFor(() -> splash.isFinishing());
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call in
		// the same test sees only newer starts.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@Test
	public void firstStartShowsIntroTappingItOpensMainTabsAndALaterStartSkipsIt() {
		Intent next = startFromLauncher(app);
		assertEquals(IntroductActivity.class.getName(), next.getComponent().getClassName());
		IntroductActivity intro = Robolectric.buildActivity(IntroductActivity.class, next).setup().get();
		// the intro unpacks the area database that CityDBHelper opens
		File db = app.getDatabasePath("chinaArea.db");
		// File.length() is 0 for a missing file, so this waits both for the file to be created and
		// for its first bytes.
		Backend.waitFor(() -> db.length() > 0);

		// The click goes to the first iv_image found inside the intro pager.
		intro.findViewById(R.id.pg_introduct).findViewById(R.id.iv_image).performClick();
		// Checked right after the click with no waiting, so the click handler has to call finish()
		// directly rather than post it.
		assertTrue(intro.isFinishing());
		next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// The first tab of the host holds IndexActivity.
		assertTrue(main.getCurrentActivity() instanceof IndexActivity);

		// the version the intro stored sends the next start straight to the main tabs
		assertEquals(MainTabActivity.class.getName(), startFromLauncher(app).getComponent().getClassName());
	}

	@Test
	public void introIsShownAgainWhenTheStoredVersionIsAnOlderOne() throws Exception {
		// Guards the premise of this test: storing Apn.version must mean "the installed version",
		// so it has to equal the manifest's versionName.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, Apn.version);
		// "0.9" is below the current version, which stands for an upgrade from an older install.
		app.getSharedPreferences("appversion", Context.MODE_PRIVATE).edit().putString("appversion", "0.9").commit();
		assertEquals(IntroductActivity.class.getName(), startFromLauncher(app).getComponent().getClassName());

		app.getSharedPreferences("appversion", Context.MODE_PRIVATE).edit().putString("appversion", Apn.version).commit();
		assertEquals(MainTabActivity.class.getName(), startFromLauncher(app).getComponent().getClassName());
	}
}
