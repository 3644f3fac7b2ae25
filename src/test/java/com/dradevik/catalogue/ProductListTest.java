/*
 * Checks the product list screen's sort buttons, footer paging and the origin picker against a
 * stub server restarted for each test. search opens the list with a keyword extra and waits for
 * the counted header. names reads the rows through the list's own adapter. sent pulls one form
 * field from every /Mobile_Product/List request, in the order the server received them. Comparing
 * those fields with the taps made shows which taps caused a reload, and with which sort and page.
 */
package com.dradevik.catalogue;

import static com.dradevik.catalogue.Screens.names;
import static com.dradevik.catalogue.Screens.next;
import static com.dradevik.catalogue.Screens.open;
import static com.dradevik.catalogue.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.ProductAreaSelectActivity;
import com.dradevik.activity.ProductListActivity;
import com.dradevik.activity.ShopListActivity;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J4 sorting and paging of the product list, J5 products by origin. */
@RunWith(AppTestRunner.class)
public class ProductListTest {
    /**
     * A new stub is assigned before each test and stopped by tearDown, so sent only sees this
     * test's list requests.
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
     * The header reads 商品列表(n) only once the answer is in, so waiting for the opening bracket
     * makes sure names() sees loaded rows.
     */
    private ProductListActivity search(String keyword) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("keyword", keyword);
        ProductListActivity list = open(i);
        Backend.waitFor(() -> text(list, R.id.tv_header_middle).startsWith("商品列表("));
        return list;
    }

    /**
     * A request that lacked the key adds null, so the result still has one entry per request.
     */
    private List<String> sent(String key) {
        List<String> l = new ArrayList<>();
        for (Map<String, String> r : server.requests("/Mobile_Product/List")) l.add(r.get(key));
        return l;
    }

    @Test
    public void sortButtonsReloadInTheirOrder() throws Exception {
        ProductListActivity list = search("龙井");
        // Starting order from the stub, before any sort button is tapped.
        assertEquals(Arrays.asList("梅家坞龙井 200g", "雨前龙井 250g", "明前龙井 250g", "龙井茶礼盒 2x125g", "明前龙井 500g", "狮峰龙井 100g"), names(list));

        // Each sort tap reloads page 1. The wait checks both the size and the new first row,
        // because the old rows also number six.
        list.findViewById(R.id.rl_price_down).performClick();
        Backend.waitFor(() -> names(list).size() == 6 && names(list).get(0).equals("明前龙井 500g"));
        assertEquals(Arrays.asList("明前龙井 500g", "龙井茶礼盒 2x125g", "狮峰龙井 100g", "明前龙井 250g", "梅家坞龙井 200g", "雨前龙井 250g"), names(list));

        list.findViewById(R.id.rl_price_up).performClick();
        Backend.waitFor(() -> names(list).size() == 6 && names(list).get(0).equals("雨前龙井 250g"));
        // Tapping the active order again sends nothing: sent("sort") below has four entries for
        // five taps.
        list.findViewById(R.id.rl_price_up).performClick(); // the active price order does not reload
        assertEquals(Arrays.asList("雨前龙井 250g", "梅家坞龙井 200g", "明前龙井 250g", "狮峰龙井 100g", "龙井茶礼盒 2x125g", "明前龙井 500g"), names(list));

        list.findViewById(R.id.rl_human_hot).performClick();
        Backend.waitFor(() -> names(list).size() == 6 && names(list).get(0).equals("梅家坞龙井 200g"));
        // The initial load sends 0, price down 2, price up 3, and popularity 0 again. Every reload
        // restarts at page 1 with the same keyword.
        assertEquals(Arrays.asList("0", "2", "3", "0"), sent("sort"));
        assertEquals(Arrays.asList("1", "1", "1", "1"), sent("page"));
        assertEquals(Arrays.asList("龙井", "龙井", "龙井", "龙井"), sent("keyword"));
    }

    @Test
    public void footerLoadsNextPagesUntilAllRowsShown() throws Exception {
        // No match gives a zero count and no footer, since there is nothing more to load.
        ProductListActivity none = search("咖啡");
        assertEquals("商品列表(0)", text(none, R.id.tv_header_middle));
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_list)).getFooterViewsCount());

        ProductListActivity list = search("g"); // every product name has its weight in g: 23 rows, 20 a page
        ListView lv = (ListView) list.findViewById(R.id.lv_list);
        assertEquals("商品列表(23)", text(list, R.id.tv_header_middle));
        assertEquals(20, names(list).size());
        assertEquals(1, lv.getFooterViewsCount());

        // The footer sits at adapter position 20, right after the first page's rows. Clicking it
        // fetches page 2, and once all 23 are shown the footer is gone.
        View footer = lv.getAdapter().getView(20, null, lv);
        lv.performItemClick(footer, 20, 0);
        Backend.waitFor(() -> names(list).size() == 23);
        assertEquals(0, lv.getFooterViewsCount());
        // The set is as large as the list only if no row was added twice.
        assertEquals(23, new HashSet<>(names(list)).size());
        assertEquals("冰岛生茶 200g", names(list).get(22)); // the least popular comes last
        // Pages sent across both searches: 1 for 咖啡, then 1 and 2 for g.
        assertEquals(Arrays.asList("1", "1", "2"), sent("page"));
    }

    @Test
    public void aSecondTapBeforeTheAnswerShowsEachRowOnce() throws Exception {
        ProductListActivity list = search("g"); // 23 rows, 20 a page
        ListView lv = (ListView) list.findViewById(R.id.lv_list);
        // Two sort taps before either answer arrives. After finishRequests, the list must hold one
        // page in the last order tapped, not two pages appended.
        list.findViewById(R.id.rl_price_down).performClick();
        list.findViewById(R.id.rl_price_up).performClick(); // before the first order's answer is in
        Backend.finishRequests();
        assertEquals(20, names(list).size());
        assertEquals("红茶小罐 50g", names(list).get(0)); // the cheapest: the last order tapped

        // Two footer taps in a row must still add page 2 only once: 23 distinct names, 23 rows,
        // and no footer left.
        View footer = lv.getAdapter().getView(20, null, lv);
        lv.performItemClick(footer, 20, 0);
        lv.performItemClick(footer, 20, 0);
        Backend.finishRequests();
        assertEquals(23, new HashSet<>(names(list)).size());
        assertEquals(23, names(list).size());
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void originPickerListsThatOriginsProducts() throws Exception {
        // The origin picker is reached from the shop list header; its grid holds one ViewGroup per
        // row of origins.
        ShopListActivity shops = open(new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class));
        shops.findViewById(R.id.ll_header_right).performClick(); // "产地"
        ProductAreaSelectActivity origins = open(next());
        ViewGroup grid = (ViewGroup) origins.findViewById(R.id.ll_content);
        Backend.waitFor(() -> grid.getChildCount() == 2);
        ViewGroup second = (ViewGroup) grid.getChildAt(1);
        assertEquals("凤庆", ((android.widget.TextView) second.getChildAt(2)).getText().toString());

        // The second row ends in a blank cell after 凤庆, and tapping it must start nothing.
        second.getChildAt(3).performClick(); // the blank cell that pads the last row
        assertTrue(Screens.nothingStarted());

        ((ViewGroup) grid.getChildAt(0)).getChildAt(2).performClick(); // 黄山
        // 黄山 sends oid 3, and the list opened with it asks the server for that oid and shows its
        // two products.
        Intent intent = next();
        assertEquals("3", intent.getStringExtra("oid"));
        ProductListActivity list = open(intent);
        Backend.waitFor(() -> text(list, R.id.tv_header_middle).equals("商品列表(2)"));
        assertEquals(Arrays.asList("黄山毛峰 250g", "太平猴魁 100g"), names(list));
        assertEquals("3", server.requests("/Mobile_Product/List").get(server.requests("/Mobile_Product/List").size() - 1).get("oid"));
    }
}
