/*
 * Covers the cart, which is filled from the product and shop detail screens and changed on the
 * cart screen, checking both the screen and the Update requests the stub recorded. Products go in
 * through the detail screens' buy buttons. Each go in must wait for its toast before the cart is
 * opened from a bottom tab through openCart. Quantity changes are made by the row's plus and minus
 * buttons or by typing into the row's count field and pressing Done. The static helpers text, row,
 * badge and waitToast are shared with the address and checkout tests in this package.
 */
package com.dradevik.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.DealCenterActivity;
import com.dradevik.activity.LoginActivity;
import com.dradevik.activity.ProductDetailActivity;
import com.dradevik.activity.ShopCarActivity;
import com.dradevik.activity.ShopDetailActivity;
import com.dradevik.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J8: the cart, filled from product and shop detail, changed on the cart screen. */
@RunWith(com.dradevik.robo.AppTestRunner.class)
public class CartTest {
	/**
	 * Recorded per path; the Update list holds every quantity the app sent, in order.
	 */
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop(server);
	}

	/**
	 * Reads a view inside a row or cell; the overload below reads from an activity.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(ListView lv, int i) {
		// Lays the adapter's items out as children, so getChildAt can find a row that has never
		// been drawn.
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	static int badge() {
		// The cart badge count is kept in the shopcar preferences. The default of -1 tells a
		// missing value apart from a real 0.
		return RuntimeEnvironment.getApplication().getSharedPreferences("shopcar", 0).getInt("num", -1);
	}

	/** Opens the cart from the bottom tab of a screen and waits for rowCount rows. */
	static ActivityController<ShopCarActivity> openCart(android.app.Activity from, int rowCount) {
		from.findViewById(R.id.ll_car_tab).performClick();
		// The tab click only queues an intent; the cart is built from it here so any extras it
		// carries reach the cart.
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<ShopCarActivity> ctl = Robolectric.buildActivity(ShopCarActivity.class, next).setup();
		ListView lv = (ListView) ctl.get().findViewById(R.id.lv_list);
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rowCount);
		return ctl;
	}

	static void waitToast(String text) {
		// Matches only the latest toast. If that toast already has this text, the wait ends at
		// once, so a repeated text needs a different toast in between.
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void productsAddedFromDetailPagesAreListedAndFollowEachChange() {
		ProductDetailActivity pd = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("product_id", "103")).setup().get();
		// The product loads in the background; the buy button is pressed only after its name is
		// shown.
		Backend.waitFor(() -> "雨前龙井 250g".equals(text(pd, R.id.tv_product_name)));
		pd.findViewById(R.id.btn_buy).performClick();
		waitToast("成功加入购物车!");

		ShopDetailActivity sd = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("shop_id", "2")).setup().get();
		GridView grid = (GridView) sd.findViewById(R.id.gv_product);
		// The shop's two products arrive in the background; this waits until both are in the grid.
		Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		List<View> cells = new ArrayList<View>();
		// Cells are made straight from the adapter so both can be clicked without laying out the
		// grid.
		for (int i = 0; i < 2; i++) cells.add(grid.getAdapter().getView(i, null, grid));
		for (View cell : cells) {
			// the sold-out 105 is refused with the server's message, then 104 goes in
			if (text(cell, R.id.tv_price).contains("158")) {
				cell.findViewById(R.id.tv_buy).performClick();
				waitToast("库存不足");
			}
		}
		for (View cell : cells) {
			if (text(cell, R.id.tv_price).contains("268")) cell.findViewById(R.id.tv_buy).performClick();
		}
		// This wait means something only because the latest toast is now the stock refusal and not
		// the first success toast.
		waitToast("成功加入购物车!");

		ShopCarActivity car = openCart(sd, 2).get();
		ListView lv = (ListView) car.findViewById(R.id.lv_list);
		assertEquals("西湖茶庄", text(row(lv, 0), R.id.tv_shop_name));
		assertEquals("雨前龙井", text(row(lv, 0), R.id.tv_product_name));
		assertEquals("￥128.00", text(row(lv, 0), R.id.tv_price));
		assertEquals("1", text(row(lv, 0), R.id.editnum));
		assertEquals("龙井人家", text(row(lv, 1), R.id.tv_shop_name));
		assertEquals("狮峰龙井", text(row(lv, 1), R.id.tv_product_name));
		assertEquals("2", text(car, R.id.tv_product_num));
		// 128 for product 103 plus 268 for product 104 is 396, over two items.
		assertEquals("￥396.0", text(car, R.id.tv_product_total_price));
		assertEquals(2, badge());
		assertEquals(View.VISIBLE, car.findViewById(R.id.shopcar_num).getVisibility());

		row(lv, 0).findViewById(R.id.shop_add).performClick();
		// Plus raises row 0 from 1 to 2; the wait covers the server round trip.
		Backend.waitFor(() -> "2".equals(text(row(lv, 0), R.id.editnum)));
		assertEquals("￥256.00", text(row(lv, 0), R.id.tv_total_price));
		// 256 for row 0 plus 268 for row 1 is 524.
		assertEquals("￥524.0", text(car, R.id.tv_product_total_price));

		EditText num = (EditText) row(lv, 1).findViewById(R.id.editnum);
		num.setText("3");
		// Done on the keyboard is what submits a typed count.
		num.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Backend.waitFor(() -> "￥804.00".equals(text(row(lv, 1), R.id.tv_total_price)));
		assertEquals("5", text(car, R.id.tv_product_num));
		// 3 × 268 = 804; 804 + 256 = 1060, and the count is 2 + 3 = 5, which the badge follows.
		assertEquals("￥1060.0", text(car, R.id.tv_product_total_price));
		assertEquals(5, badge());

		List<String> sent = new ArrayList<String>();
		for (Map<String, String> r : server.requests("/Mobile_Cart/Update")) sent.add(r.get("item"));
		// The refused 105 still shows up as a request. Each plus or typed change sends the new
		// quantity, not a difference.
		assertEquals(List.of("103,1", "105,1", "104,1", "103,2", "104,3"), sent);
	}

	@Test
	public void quantitiesAboveStockAreRefusedAndZeroRemoves() {
		ProductDetailActivity pd = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("product_id", "110")).setup().get();
		Backend.waitFor(() -> "太平猴魁 100g".equals(text(pd, R.id.tv_product_name)));
		pd.findViewById(R.id.btn_buy).performClick();
		waitToast("成功加入购物车!");
		ShopCarActivity car = openCart(pd, 1).get();
		ListView lv = (ListView) car.findViewById(R.id.lv_list);

		// 110 has 15 in stock: a typed 16 is refused and the totals stay
		EditText num = (EditText) row(lv, 0).findViewById(R.id.editnum);
		num.setText("16");
		num.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitToast("网络异常，请稍后重试");
		assertEquals("1", text(car, R.id.tv_product_num));
		// With 16 refused, the row keeps 1 × 218 and the count stays 1.
		assertEquals("￥218.00", text(row(lv, 0), R.id.tv_total_price));

		// an emptied field puts the quantity back and sends nothing
		num.setText("");
		num.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("1", num.getText().toString());
		// Two requests so far, the go in and the refused 16; the empty field added none.
		assertEquals(2, server.requests("/Mobile_Cart/Update").size());

		// "−" from 1 sends 0, which removes the row: the empty view shows, checkout and badge go
		row(lv, 0).findViewById(R.id.shop_reduce).performClick();
		Backend.waitFor(() -> car.findViewById(R.id.no_good_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, car.findViewById(R.id.have_good_view).getVisibility());
		assertEquals(View.GONE, car.findViewById(R.id.ll_header_right).getVisibility());
		assertEquals(View.GONE, car.findViewById(R.id.shopcar_num).getVisibility());
		assertEquals(0, badge());
		// The third Update carries quantity 0 for product 110.
		assertEquals("110,0", server.requests("/Mobile_Cart/Update").get(2).get("item"));
	}

	@Test
	public void checkoutOpensLoginWhenLoggedOutAndCheckoutWhenLoggedIn() throws Exception {
		ProductDetailActivity pd = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("product_id", "106")).setup().get();
		Backend.waitFor(() -> "洞庭碧螺春 250g".equals(text(pd, R.id.tv_product_name)));
		pd.findViewById(R.id.btn_buy).performClick();
		waitToast("成功加入购物车!");
		ShopCarActivity car = openCart(pd, 1).get();
		car.findViewById(R.id.tv_header_right).performClick();
		// Logged out, the checkout button opens login.
		assertEquals(LoginActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());

		// After login, the same button opens checkout on the same cart screen.
		Backend.login("tea", "123456");
		car.findViewById(R.id.tv_header_right).performClick();
		assertEquals(DealCenterActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
	}
}
