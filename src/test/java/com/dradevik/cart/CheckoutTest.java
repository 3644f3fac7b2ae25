/*
 * Follows an order from a filled cart through checkout, submission, the WAP payment page or the
 * card-payment plugin, and on to the payment status screen, checking both screens and the requests
 * recorded by the stub server. The cart is filled straight through the app's HTTP client, so each
 * test starts from a known cart without the detail screens. The screens are built one at a time
 * from the intents the previous screen queued. Results from the address list and the plugin are
 * handed back with receiveResult. Payment is marked done by a plain GET to the stub, which the
 * status screen must then read from the server.
 */
package com.dradevik.cart;

import static com.dradevik.cart.CartTest.badge;
import static com.dradevik.cart.CartTest.row;
import static com.dradevik.cart.CartTest.text;
import static com.dradevik.cart.CartTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.AddressListActivity;
import com.dradevik.activity.DealCenterActivity;
import com.dradevik.activity.OrderListActivity;
import com.dradevik.activity.PayStatusActivity;
import com.dradevik.activity.ShopCarActivity;
import com.dradevik.activity.WapPayActivity;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.stub.StubServer;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** J15: checkout from the cart, the order, and payment by Alipay WAP or the UnionPay plugin. */
@RunWith(com.dradevik.robo.AppTestRunner.class)
public class CheckoutTest {
	/**
	 * Holds the Pay, Clear and PaymentStatus requests the assertions inspect.
	 */
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Checkout needs a user, so every test logs in first.
		Backend.login("tea", "123456");
	}

	@After
	public void tearDown() {
		Backend.stop(server);
	}

	/** Puts product,quantity pairs in the user's cart through the app's own client. */
	static String cart(String... items) throws Exception {
		// One map is reused: each put of item replaces the previous one, so each loop pass sends
		// exactly one product,quantity pair.
		Map<String, String> p = new HashMap<String, String>();
		p.put("method_name", "/Mobile_Cart/Update");
		for (String item : items) {
			p.put("item", item);
			LoadDataFromJson.getString(p);
		}
		// Clearing removes the last item so the Show request goes out with only its method name.
		p.clear();
		p.put("method_name", "/Mobile_Cart/Show");
		// Called with no items, this only reads the cart, as the empty-cart check below does.
		return LoadDataFromJson.getString(p);
	}

	static DealCenterActivity checkout(Intent intent) {
		DealCenterActivity dc = Robolectric.buildActivity(DealCenterActivity.class, intent).setup().get();
		// The order total is filled in from the server, so an empty total means the screen has not
		// loaded yet.
		Backend.waitFor(() -> text(dc, R.id.tv_total_money).length() > 0);
		return dc;
	}

	static PayStatusActivity status(Intent intent) {
		PayStatusActivity ps = Robolectric.buildActivity(PayStatusActivity.class, intent).setup().get();
		// A status screen is built fresh on each call, so calling it twice with one intent asks
		// the server twice.
		Backend.waitFor(() -> text(ps, R.id.status_text).length() > 0);
		return ps;
	}

	@Test
	public void orderFromTheCartIsPaidOnTheWapPageAndTheStatusComesFromTheServer() throws Exception {
		// Two of product 103 and one of 106, so three items from two shops.
		cart("103,2", "106,1");
		ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		ListView rows = (ListView) car.findViewById(R.id.lv_list);
		Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		car.findViewById(R.id.tv_header_right).performClick();
		DealCenterActivity dc = checkout(shadowOf(car).getNextStartedActivity());
		assertEquals("3", text(dc, R.id.tv_total_num));
		// The fee and the total come from the server, and the screen is expected to show them with
		// two decimals.
		assertEquals("22.00", text(dc, R.id.tv_car_pay));
		assertEquals("446.00", text(dc, R.id.tv_total_money));
		LinearLayout orders = (LinearLayout) dc.findViewById(R.id.ll_order);
		// One order block per shop, in the cart's order.
		assertEquals(2, orders.getChildCount());
		assertEquals("订单1:", text(orders.getChildAt(0), R.id.tv_order_index));
		assertEquals("以下商品由西湖茶庄发货", text(orders.getChildAt(0), R.id.tv_order_shop_name));
		assertEquals("雨前龙井 2个 128.00", text(orders.getChildAt(0), R.id.tv_product_name) + " "
				+ text(orders.getChildAt(0), R.id.tv_product_num) + " " + text(orders.getChildAt(0), R.id.tv_product_price));
		assertEquals("以下商品由东山茶社发货", text(orders.getChildAt(1), R.id.tv_order_shop_name));

		// submitted before an address is chosen: the server refuses, no order, the screen stays
		dc.findViewById(R.id.btn_submit).performClick();
		// This first submit is refused but still reaches the server, so it counts as Pay request
		// 0.
		waitToast("请选择收货地址");
		assertFalse(dc.isFinishing());

		dc.findViewById(R.id.rl_select_address).performClick();
		Intent pick = shadowOf(dc).getNextStartedActivityForResult().intent;
		AddressListActivity list = AddressTest.openList(pick, 1).get();
		row((ListView) list.findViewById(R.id.lv_list), 0).performClick();
		shadowOf(dc).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		dc.findViewById(R.id.rl_select_send_type).performClick();
		// The second delivery option gives the delivery note checked in the Pay request below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// an invoice or remark switched on but left empty is asked for, and nothing is submitted
		dc.findViewById(R.id.fapiao_btn).performClick();
		dc.findViewById(R.id.btn_submit).performClick();
		// An invoice switched on with no company name is stopped on the screen before any request.
		waitToast("请输入开发票的公司名称");
		((EditText) dc.findViewById(R.id.fapiao_name)).setText("龙井茶业公司");
		dc.findViewById(R.id.liuyan_btn).performClick();
		dc.findViewById(R.id.btn_submit).performClick();
		waitToast("请输入留言");
		Backend.idle(200);
		// After the wait, still only the first refused Pay is recorded: the two empty-field
		// refusals sent nothing.
		assertEquals(1, server.requests("/Mobile_Cart/Pay").size());
		((EditText) dc.findViewById(R.id.liuyan_name)).setText("请包装好");
		dc.findViewById(R.id.btn_submit).performClick();
		Backend.waitFor(dc::isFinishing);

		// Index 1, because index 0 is the refused submit without an address.
		Map<String, String> pay = server.requests("/Mobile_Cart/Pay").get(1);
		// The default payment method is the WAP one, since nothing else was chosen.
		assertEquals("1 alipay_wap 限定工作日可送货", pay.get("address_id") + " " + pay.get("payment_method") + " " + pay.get("content"));
		assertEquals("茶叶 龙井茶业公司 请包装好", pay.get("invoice_type") + " " + pay.get("invoice_title") + " " + pay.get("remark"));
		Intent wapIntent = shadowOf(dc).getNextStartedActivity();
		String trade = wapIntent.getStringExtra("trade_id");
		WapPayActivity wap = Robolectric.buildActivity(WapPayActivity.class, wapIntent).setup().get();
		// The payment page loads the stub's pay URL for this trade id.
		assertEquals(server.baseUrl() + "pay/" + trade, shadowOf((WebView) wap.findViewById(R.id.wapView)).getLastLoadedUrl());
		// Once payment starts, the cart is cleared on the server, the badge goes to 0 and Show
		// returns no items.
		Backend.waitFor(() -> server.requests("/Mobile_Cart/Clear").size() == 1);
		assertEquals(0, badge());
		assertTrue(cart().contains("\"items\":[]"));

		wap.findViewById(R.id.tv_header_right).performClick();
		Intent statusIntent = shadowOf(wap).getNextStartedActivity();
		assertEquals(trade, statusIntent.getStringExtra("trade_id"));
		// Asked before paying, the server reports the order unpaid.
		assertEquals("对不起，订单还未支付", text(status(statusIntent), R.id.status_text));

		// A GET on the trade's done path makes the stub record it as paid.
		new URL(server.baseUrl() + "pay/" + trade + "/done").openStream().close();
		PayStatusActivity paid = status(statusIntent);
		assertEquals("恭喜您支付成功", text(paid, R.id.status_text));
		// The paid amount matches the 446.00 order total.
		assertEquals("支付金额:446.00元", text(paid, R.id.text2));
		paid.findViewById(R.id.orderlist).performClick();
		Intent orderList = shadowOf(paid).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), orderList.getComponent().getClassName());
		// The order-list button opens the list filtered on paid orders.
		assertEquals("paid", orderList.getStringExtra("status"));
	}

	@Test
	public void unionPayNeedsThePluginAndItsResultLeadsToTheServersStatus() throws Exception {
		cart("104,1");
		DealCenterActivity dc = checkout(new Intent());
		Intent address = new Intent().putExtra("address_id", "1").putExtra("address", "文三路1号");
		dc.findViewById(R.id.rl_select_address).performClick();
		// The address is handed back by hand here, so this test needs no list screen.
		shadowOf(dc).receiveResult(shadowOf(dc).getNextStartedActivityForResult().intent, Activity.RESULT_OK, address);
		// Switches payment to the card plugin.
		dc.findViewById(R.id.rb_netBank).performClick();

		// no plugin: the install offer, and no order
		dc.findViewById(R.id.btn_submit).performClick();
		assertEquals("完成购买需要安装银联支付控件，是否安装？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Backend.idle(200);
		// Without the plugin, only the install offer is shown and no order is sent.
		assertEquals(0, server.requests("/Mobile_Cart/Pay").size());

		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.unionpay.uppay";
		shadowOf(pm).installPackage(plugin);
		ComponentName payScreen = new ComponentName("com.unionpay.uppay", "com.unionpay.uppay.PayActivity");
		shadowOf(pm).addActivityIfNotPresent(payScreen);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The plugin is faked as an installed package whose pay screen is also a launcher
		// activity, which is enough for the app to start it.
		shadowOf(pm).addIntentFilterForActivity(payScreen, launcher);

		dc.findViewById(R.id.btn_submit).performClick();
		// The plugin is started only after the Pay reply gives a trade number, so this waits for
		// the start to be queued.
		Backend.waitFor(() -> shadowOf(dc).peekNextStartedActivityForResult() != null);
		assertEquals("uppay", server.requests("/Mobile_Cart/Pay").get(0).get("payment_method"));
		ShadowActivity.IntentForResult started = shadowOf(dc).getNextStartedActivityForResult();
		assertEquals("com.unionpay.uppay", started.intent.getComponent().getPackageName());
		String tn = started.intent.getStringExtra("tn");
		assertTrue(tn, tn.length() > 0);
		// The Pay reply gives the trade number, handed to the plugin with mode 00.
		assertEquals("00", started.intent.getStringExtra("mode"));

		shadowOf(dc).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		waitToast("支付成功！");
		// A success reply from the plugin toasts and finishes checkout, which queues the status
		// screen.
		assertTrue(dc.isFinishing());
		PayStatusActivity ps = status(shadowOf(dc).getNextStartedActivity());
		// the plugin's word is not proof: the server has not been paid
		assertEquals("对不起，订单还未支付", text(ps, R.id.status_text));
		List<Map<String, String>> asked = server.requests("/Mobile_Cart/PaymentStatus");
		assertEquals(1, asked.size());
		// The status screen asked the server exactly once, for a trade id starting with T.
		assertTrue(asked.get(0).get("trade_id").startsWith("T"));
	}
}
