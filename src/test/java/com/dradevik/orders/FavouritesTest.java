/*
 * Drives the account page's favourite-product and favourite-shop screens against a stub server
 * that each test starts fresh, using the static helpers of OrdersTest to open screens, read rows
 * and catch started activities. The setup here only starts the server, so each test logs in itself
 * before it opens a screen. The first test adds one product favourite through the app's own
 * network call and then checks the row texts, the row order and the screen each list's tap starts.
 * The second adds 23 favourites so the list pages, pauses and resumes the screen, and checks the
 * footer and the page numbers sent.
 */
package com.dradevik.orders;

import static com.dradevik.orders.OrdersTest.call;
import static com.dradevik.orders.OrdersTest.fromAccount;
import static com.dradevik.orders.OrdersTest.list;
import static com.dradevik.orders.OrdersTest.next;
import static com.dradevik.orders.OrdersTest.row;
import static com.dradevik.orders.OrdersTest.scrollToEnd;
import static com.dradevik.orders.OrdersTest.settle;
import static com.dradevik.orders.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.MyCollectActivity;
import com.dradevik.activity.MyCollectGoodActivity;
import com.dradevik.activity.ProductDetailActivity;
import com.dradevik.activity.ShopDetailActivity;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** J7's lists: favourite products and favourite shops from the account page. */
@RunWith(AppTestRunner.class)
public class FavouritesTest {

    /**
     * A new stub server for each test; pages() reads the requests it recorded.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    @Test
    public void favouriteProductsAndShopsAreListedAndOpenTheirScreens() throws Exception {
        Backend.login("leaf", "654321"); // seed: products 101, 111, 114 and shops 1, 5
        // Product 126 becomes the fourth favourite and is added last, so the expected rows below
        // show it first.
        call("/Mobile_Mark/Add", "type", "product", "other_id", "126");
        Activity goods = fromAccount(R.id.collect_good_layout, MyCollectGoodActivity.class).get();
        // The newest is first: 126, then the seeded 114, 111 and 101, so row 2 is product 111,
        // which the click below checks.
        String[][] expected = {{"红茶小罐 50g", "￥58.00"}, {"武夷大红袍 250g", "￥258.00"},
                {"安溪铁观音 125g", "￥88.00"}, {"明前龙井 250g", "￥198.00"}};
        assertEquals(expected.length, list(goods).getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View r = row(goods, i);
            // In these rows tv_introduce holds the price, so each pair reads as name then price.
            assertEquals(expected[i][0] + " " + expected[i][1], text(r, R.id.tv_name) + " " + text(r, R.id.tv_introduce));
        }
        ListView l = list(goods);
        // performItemClick takes the row view, its position and its id; the id comes from the
        // adapter, as it would for a real tap.
        l.performItemClick(row(goods, 2), 2, l.getItemIdAtPosition(2));
        Intent product = next();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("111", product.getStringExtra("product_id"));

        Activity shops = fromAccount(R.id.collect_shop_layout, MyCollectActivity.class).get();
        assertEquals(2, list(shops).getAdapter().getCount());
        assertEquals("安溪茶厂", text(row(shops, 0), R.id.tv_name));
        assertEquals("西湖茶庄", text(row(shops, 1), R.id.tv_name));
        // Row 1 is 西湖茶庄, whose id is 1, so the started shop screen must carry shop_id "1".
        list(shops).performItemClick(row(shops, 1), 1, 1);
        Intent shop = next();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shop_id"));
        // The shop list sent one request only, for page 1.
        assertEquals(List.of("1"), pages("/Mobile_Mark/ShopList"));
    }

    @Test
    public void afterAReturnTheListKeepsOneFooterThatOpensNothingAndPagesOn() throws Exception {
        Backend.login("tea", "123456");
        String[] all = {"101", "102", "103", "104", "105", "106", "108", "110", "111", "112", "113", "114", "115",
                "116", "117", "118", "119", "121", "122", "123", "124", "125", "126"};
        for (String id : all) call("/Mobile_Mark/Add", "type", "product", "other_id", id); // 23 = pages of 20 and 3
        ActivityController<MyCollectGoodActivity> c = fromAccount(R.id.collect_good_layout, MyCollectGoodActivity.class);
        ListView l = list(c.get());
        // All 23 rows are loaded and no footer is counted.
        assertEquals(23, l.getAdapter().getCount());
        c.pause().resume(); // back to the screen twice
        settle();
        c.pause().resume();
        settle();
        assertEquals(1, l.getFooterViewsCount());
        // 21 means the 20 rows of page 1 plus one footer, so two resumes still leave a single
        // footer.
        assertEquals(21, l.getAdapter().getCount());

        // Position 20 is the footer, just after the 20 rows of page 1.
        View footer = l.getAdapter().getView(20, null, l);
        l.performItemClick(footer, 20, l.getItemIdAtPosition(20));
        // Tapping the footer starts no screen.
        assertNull(next());

        // Scrolling to the last position loads page 2, so 20 + 3 = 23 rows show and the footer
        // goes away.
        scrollToEnd(l);
        assertEquals(23, l.getAdapter().getCount());
        assertEquals(0, l.getFooterViewsCount());
        assertEquals("红茶小罐 50g", text(row(c.get(), 0), R.id.tv_name));
        assertEquals("明前龙井 250g", text(row(c.get(), 22), R.id.tv_name));
        // The initial load sends pages 1 and 2, each resume sends page 1, and the scroll to the
        // end sends page 2, which gives 1, 2, 1, 1, 2.
        assertEquals(List.of("1", "2", "1", "1", "2"), pages("/Mobile_Mark/ProductList"));
    }

    /**
     * Returns the "page" value of each request that the server recorded for the route, in the
     * order requests() lists them; a request without that key adds null.
     */
    private List<String> pages(String route) {
        List<String> l = new ArrayList<String>();
        for (Map<String, String> p : server.requests(route)) l.add(p.get("page"));
        return l;
    }
}
