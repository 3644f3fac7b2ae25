/*
 * Drives MainTabActivity, whose current child activity is IndexActivity, against the stub server,
 * and compares the home screen with expected data parsed from /stubdata/seed.json. setUp starts
 * the server, parses the seed, builds the tab activity and waits for the banner's adapter, so
 * every test starts after the home data has arrived. Two helpers support the checks: one collects
 * the visible texts of a view tree in order, and one draws the window so scroll animations
 * advance. The tests cover the home areas, the hot list and refresh, the banner's automatic
 * turning, the sliding category panel, and the exit dialog.
 */
package com.dradevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.FeedBackActivity;
import com.dradevik.activity.IndexActivity;
import com.dradevik.activity.MainTabActivity;
import com.dradevik.stub.StubServer;
import com.dradevik.view.CustomHomeGallery;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J2 home tab, J3 category panel, J20 leaving the app: MainTabActivity against the backend replacement. */
@RunWith(com.dradevik.robo.AppTestRunner.class)
public class MainTabTest {
	private StubServer server;
	/**
	 * Expected values: "home" holds one array per screen area, and "categories" holds the category
	 * rows.
	 */
	private JsonObject seed;
	private MainTabActivity main;
	/**
	 * The home tab's activity, taken from the tab host after setup; most views are looked up in
	 * it.
	 */
	private IndexActivity home;

	@Before
	public void setUp() throws Exception {
		// The server is started before the activity is built so that the first index request can
		// be answered.
		server = Backend.start();
		seed = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/stubdata/seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		home = (IndexActivity) main.getCurrentActivity();
		CustomHomeGallery banner = (CustomHomeGallery) home.findViewById(R.id.chg_focus_ad);
		// A banner adapter is the sign that the index answer has been applied, which every test
		// relies on.
		Backend.waitFor(() -> banner.getAdapter() != null);
	}

	@After
	public void tearDown() {
		Backend.stop(server);
	}

	/**
	 * Collects the string under key from each object, keeping array order, for a direct list
	 * comparison.
	 */
	private List<String> seedTexts(JsonArray items, String key) {
		List<String> texts = new ArrayList<String>();
		for (JsonElement e : items) texts.add(e.getAsJsonObject().get(key).getAsString());
		return texts;
	}

	private JsonArray home(String area) {
		return seed.getAsJsonObject("home").getAsJsonArray(area);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Texts of the TextViews under v, in order, empty ones left out. */
	private static void texts(View v, List<String> out) {
		// Visits the tree depth-first in child order; visibility is checked only on the TextView
		// itself, so texts inside a hidden parent group are still collected.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** The display draws the window after the scroller has run (the panel moves in computeScroll). */
	private void drawFrame() {
		// Drawing runs computeScroll, which moves the panel one scroller step; without it,
		// getScrollX would not reflect the animation.
		View decor = main.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void homeShowsTheServersBannerAreasAndHotItemsAndRefreshReloads() {
		CustomHomeGallery banner = (CustomHomeGallery) home.findViewById(R.id.chg_focus_ad);
		assertEquals(home("banner").size(), banner.getAdapter().getCount());
		// Each image area is sampled at one cell, either its first or its third, against the seed
		// text at the same index.
		assertEquals(home("image_area1").get(0).getAsJsonObject().get("text").getAsString(), text(home, R.id.tv_area1_left));
		assertEquals(home("image_area2").get(2).getAsJsonObject().get("text").getAsString(), text(home, R.id.tv_area2_right));
		assertEquals(home("image_area3").get(0).getAsJsonObject().get("text").getAsString(), text(home, R.id.tv_area3_left));
		assertEquals(home("image_area4").get(2).getAsJsonObject().get("text").getAsString(), text(home, R.id.tv_area4_right));
		assertEquals(home("image_area5").get(0).getAsJsonObject().get("text").getAsString(), text(home, R.id.tv_area5_left));
		List<String> hot = new ArrayList<String>();
		texts(home.findViewById(R.id.ll_hot), hot);
		assertEquals(seedTexts(home("hot"), "text"), hot);
		// Exactly one index request so far, the one made during setUp.
		assertEquals(1, server.requests("/Mobile_Index/Index").size());

		// 刷新 asks the server again and rebuilds the page from its answer
		ViewGroup hotRows = (ViewGroup) home.findViewById(R.id.ll_hot);
		// Emptying the hot rows means rows seen after refresh can only come from rebuilding.
		hotRows.removeAllViews();
		assertEquals("刷新", text(home, R.id.tv_header_right));
		home.findViewById(R.id.tv_header_right).performClick();
		// Both conditions are awaited: the second request, and rows rebuilt from its answer.
		Backend.waitFor(() -> server.requests("/Mobile_Index/Index").size() == 2 && hotRows.getChildCount() > 0);
		hot.clear();
		texts(hotRows, hot);
		assertEquals(seedTexts(home("hot"), "text"), hot);
	}

	@Test
	public void bannerTurnsByItselfAndItsDotsFollow() {
		CustomHomeGallery banner = (CustomHomeGallery) home.findViewById(R.id.chg_focus_ad);
		ImageView dots = (ImageView) home.findViewById(R.id.iv_point);
		// The colour at pixel (2,2) of the selected-dot drawable is the reference for "selected".
		int selected = ((BitmapDrawable) home.getResources().getDrawable(R.drawable.index_icon_selected)).getBitmap().getPixel(2, 2);
		float density = home.getResources().getDisplayMetrics().density;
		// One pass per banner item, so the last turn wraps to index 0; with 3 items the selection
		// runs 0, 1, 2, 0.
		for (int turn = 1; turn <= home("banner").size(); turn++) {
			int before = banner.getSelectedItemPosition();
			// Four seconds of idle time covers one automatic turn.
			Backend.idle(4000);
			int now = banner.getSelectedItemPosition();
			assertEquals((before + 1) % home("banner").size(), now);
			Bitmap strip = ((BitmapDrawable) dots.getDrawable()).getBitmap();
			// Dot n starts 15 * density pixels times n from the strip's left edge, so with density
			// 1.5 and n=2 the sampled x is 45 + 2 = 47.
			assertEquals(selected, strip.getPixel((int) (now * 15 * density) + 2, 2));
			assertNotEquals(selected, strip.getPixel((int) (before * 15 * density) + 2, 2));
		}
	}

	@Test
	public void menuIconSlidesTheCategoryPanelWhichListsTheServersCategoriesAndBackClosesIt() {
		View content = main.findViewById(R.id.fl_layout);
		home.findViewById(R.id.ib_header_left).performClick();
		Backend.idle(1000);
		// isClose turns false as soon as the panel starts opening.
		assertFalse(main.isClose);
		drawFrame();
		// the content moves right until only the header's left button shows, uncovering the panel
		int open = home.findViewById(R.id.ll_header_left).getWidth() - content.getWidth();
		assertEquals(open, content.getScrollX());

		ListView panel = (ListView) main.findViewById(R.id.lv_list_bg);
		Backend.waitFor(() -> panel.getAdapter() != null);
		// Top-level categories (parent_id "0") are expected as row headings and the others as
		// cells; all four lists are sorted because only membership is compared, not order.
		List<String> headings = new ArrayList<String>(), cells = new ArrayList<String>();
		ListAdapter adapter = panel.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, panel);
			texts(row.findViewById(R.id.tv_tea_type), headings);
			texts(row.findViewById(R.id.ll_tea_type), cells);
		}
		List<String> wantHeadings = new ArrayList<String>(), wantCells = new ArrayList<String>();
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			("0".equals(c.get("parent_id").getAsString()) ? wantHeadings : wantCells).add(c.get("category_name").getAsString());
		}
		headings.sort(null);
		cells.sort(null);
		wantHeadings.sort(null);
		wantCells.sort(null);
		assertEquals(wantHeadings, headings);
		assertEquals(wantCells, cells);

		// back with the panel open closes it instead of asking to leave
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idle then draw, so the closing scroll can finish before scrollX is read.
		Backend.idle(1000);
		drawFrame();
		assertTrue(main.isClose);
		assertEquals(0, content.getScrollX());
		Dialog shown = ShadowDialog.getLatestDialog();
		// Either no dialog was ever shown or the latest one is hidden, so back with the panel open
		// did not offer to leave.
		assertTrue(shown == null || !shown.isShowing());
	}

	@Test
	public void backOnTheMainTabsAsksToLeaveCancelKeepsTheAppExitClosesEveryScreen() {
		// A second, unrelated activity lets the test check that exiting finishes screens beyond
		// the tab host.
		ActivityController<FeedBackActivity> other = Robolectric.buildActivity(FeedBackActivity.class).setup();

		// With the panel closed, back shows the exit dialog with the exit message.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.dialog_exit_message), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		dialog.findViewById(R.id.btn_cancel).performClick();
		// After Cancel, no activity is finishing.
		Backend.idle(100);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing() || home.isFinishing() || other.get().isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The same dialog instance is shown again on the second back.
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.dialog_exit), ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		Backend.idle(100);
		assertTrue(main.isFinishing());
		// The home activity may already be destroyed by the time it is checked, so either state
		// counts.
		assertTrue(home.isFinishing() || home.isDestroyed());
		assertTrue(other.get().isFinishing());
	}
}
