/*
 * Drives the address list and form against a stub server with a logged-in user. The list is built
 * from an intent, either the checkout's pick request or an empty one, and the form is started from
 * the list's header button. Results go back to the checkout by hand through receiveResult, because
 * each screen is built on its own. The stub is started in setUp and stopped in tearDown, and
 * server.requests shows what the app sent. The checkout tests reuse openList.
 */
package com.dradevik.cart;

import static com.dradevik.cart.CartTest.row;
import static com.dradevik.cart.CartTest.text;
import static com.dradevik.cart.CartTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.AddOrUpdateAddressActivity;
import com.dradevik.activity.AddressListActivity;
import com.dradevik.activity.DealCenterActivity;
import com.dradevik.stub.StubServer;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J14: the address list and form, reached from the checkout's address row. */
@RunWith(com.dradevik.robo.AppTestRunner.class)
public class AddressTest {
	/**
	 * Fresh stub for each test; its requests, recorded per path, are what the assertions count and
	 * read.
	 */
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Logging in before any screen is built means every screen sees a user from its first
		// load.
		Backend.login("tea", "123456");
	}

	@After
	public void tearDown() {
		Backend.stop(server);
	}

	/** Drags a wheel up by one item, slowly enough that it does not fling, and lets it settle. */
	static void turn(View wheel) {
		// All events share this down time, so they form one gesture.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Worked example: i = 0 is DOWN at y 100 and time t, i = 1..9 are MOVEs 3.2 px apart
			// 10 ms each, i = 10 is a MOVE at y 68 and t+500, and i = 11 is UP at y 68 and t+1000.
			// The 32 px drag ends with a half-second hold and no motion, so the release speed is
			// near zero and no fling follows.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + (i < 10 ? i * 10 : i * 500 - 4500), action, 20, 100 - Math.min(i, 10) * 3.2f, 0));
		}
		// Gives the wheel time to settle on its item before the next wheel or button is touched.
		Backend.idle(800);
	}

	static ActivityController<AddressListActivity> openList(Intent intent, int rows) {
		ActivityController<AddressListActivity> ctl = Robolectric.buildActivity(AddressListActivity.class, intent).setup();
		ListView lv = (ListView) ctl.get().findViewById(R.id.lv_list);
		// The rows load in the background, so this waits for exactly rows items; any other count
		// keeps it waiting.
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return ctl;
	}

	static AddOrUpdateAddressActivity openForm(Activity list) {
		list.findViewById(R.id.tv_header_right).performClick();
		// The form intent is taken from the list's started-activity queue, so it must be read
		// before anything else starts a screen from the list.
		Intent form = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(AddOrUpdateAddressActivity.class, form).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void addedAddressIsListedWithItsRegionAndReturnsToCheckout() {
		DealCenterActivity dc = Robolectric.buildActivity(DealCenterActivity.class).setup().get();
		dc.findViewById(R.id.rl_select_address).performClick();
		// The pick request is kept so the list's result can be handed back to this same request
		// later.
		Intent pick = shadowOf(dc).getNextStartedActivityForResult().intent;
		ActivityController<AddressListActivity> ctl = openList(pick, 1);
		AddressListActivity list = ctl.get();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		assertEquals("张三", text(row(lv, 0), R.id.tv_name));
		assertEquals("浙江省杭州市西湖区文三路1号", text(row(lv, 0), R.id.tv_address));
		assertEquals("13800000000", text(row(lv, 0), R.id.tv_phone));

		AddOrUpdateAddressActivity form = openForm(list);
		// The form opens on a preset area before any wheel is turned.
		assertEquals("浙江省宁波市海曙区", text(form, R.id.tv_area));
		form.findViewById(R.id.tv_area).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		turn(picker.findViewById(R.id.wv_province));
		turn(picker.findViewById(R.id.wv_city));
		// Province is turned before city and only then confirmed; the expected area text depends
		// on this order.
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals("福建省南平市武夷山市", text(form, R.id.tv_area));

		// the phone is forgotten first: refused on the spot
		type(form, R.id.et_name, "王五");
		type(form, R.id.et_detail_address, "茶园路8号");
		// The header's right button saves; with the phone empty it must toast and send nothing.
		form.findViewById(R.id.tv_header_right).performClick();
		waitToast("电话不能为空!");
		type(form, R.id.et_phone, "13700000000");
		form.findViewById(R.id.tv_header_right).performClick();
		// The form finishes only once the server accepts, so the wait comes before the success
		// toast check.
		Backend.waitFor(form::isFinishing);
		waitToast("添加成功");
		assertEquals(1, server.requests("/Mobile_Account/AddAddress").size());
		Map<String, String> sent = server.requests("/Mobile_Account/AddAddress").get(0);
		// Joining the three region ids puts the whole picked region into one failure message.
		assertEquals("35/3507/350782", sent.get("pid") + "/" + sent.get("cid") + "/" + sent.get("aid"));
		assertEquals("王五 13700000000", sent.get("uname") + " " + sent.get("mobile"));

		// Pausing and resuming stands in for the form closing over the list; the list is then
		// expected to show two rows.
		ctl.pause().resume();
		Backend.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("福建省南平市武夷山市茶园路8号", text(row(lv, 1), R.id.tv_address));
		row(lv, 1).performClick();
		assertTrue(list.isFinishing());
		// The tapped row finished the list; its result code and intent are handed to the checkout
		// under the original pick request.
		shadowOf(dc).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("茶园路8号", text(dc, R.id.tv_address));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheAddress() {
		// An empty intent opens the list outside checkout, for managing addresses only.
		AddressListActivity list = openList(new Intent(), 1).get();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		row(lv, 0).findViewById(R.id.delete_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除地址", shadowOf(ask).getTitle().toString());
		// Cancelling the confirm must not reach the server.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(0, server.requests("/Mobile_Account/DelAddress").size());

		row(lv, 0).findViewById(R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removing the only address shows the empty view and, as checked below, hides the list.
		Backend.waitFor(() -> list.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
		waitToast("删除成功");
		assertEquals("1", server.requests("/Mobile_Account/DelAddress").get(0).get("address_id"));
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void formRefusesEmptyNameAndAddressInOrder() {
		AddOrUpdateAddressActivity form = openForm(openList(new Intent(), 1).get());
		type(form, R.id.et_phone, "13700000000");
		form.findViewById(R.id.tv_header_right).performClick();
		waitToast("姓名不能为空!");
		type(form, R.id.et_name, "王五");
		form.findViewById(R.id.tv_header_right).performClick();
		waitToast("详细地址不能为空!");
		// Gives any stray request time to arrive before asserting none was sent.
		Backend.idle(200);
		assertEquals(0, server.requests("/Mobile_Account/AddAddress").size());
	}
}
