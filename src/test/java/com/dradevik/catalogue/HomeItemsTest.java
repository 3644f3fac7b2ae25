/*
 * Drives the home screen under Robolectric against a stub server that is started before each test
 * and stopped after it. Each test builds the home tab through Screens.home and taps a cell, the
 * category panel or the search box. It then takes the intent the app started with Screens.next and
 * checks its target class and extras, or opens it with Screens.open and waits for the data the new
 * screen loads. Requests the stub received are read back through server.requests to check the
 * parameters the app sent.
 */
package com.dradevik.catalogue;

import static com.dradevik.catalogue.Screens.next;
import static com.dradevik.catalogue.Screens.open;
import static com.dradevik.catalogue.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.AboutActivity;
import com.dradevik.activity.IndexActivity;
import com.dradevik.activity.IndexTypeListActivity;
import com.dradevik.activity.MainTabActivity;
import com.dradevik.activity.ProductDetailActivity;
import com.dradevik.activity.ProductListActivity;
import com.dradevik.activity.ShopActivityListActivity;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J2: each home item type opens its screen with the item's data. */
@RunWith(AppTestRunner.class)
public class HomeItemsTest {
    /**
     * A new stub is assigned before each test and stopped by tearDown; every request log the tests
     * read comes from it.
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

    @Test
    public void eachItemTypeOpensItsScreen() throws Exception {
        IndexActivity home = Screens.home();

        // Each tap is followed by next(), which takes that intent off the started queue, so the
        // following tap's intent is the one read next.
        home.findViewById(R.id.iv_area1_left).performClick(); // product_list "category_id=1"
        Intent list = next();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("category_id"));

        home.findViewById(R.id.iv_area1_right_1).performClick(); // product_detail 111
        Intent detail = next();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("111", detail.getStringExtra("product_id"));

        home.findViewById(R.id.iv_area1_right_2).performClick(); // web: HTML shown in AboutActivity
        // The web item opens AboutActivity directly: its header shows the item's title, and its
        // WebView is loaded with the item's HTML as data rather than from a URL.
        AboutActivity about = open(next());
        assertEquals("饮茶小常识", text(about, R.id.tv_header_middle));
        assertEquals("<h3>饮茶小常识</h3><p>绿茶宜用80℃左右的水冲泡。</p>",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        home.findViewById(R.id.iv_area2_right).performClick(); // activity "spring" titled 春茶节
        IndexTypeListActivity promo = open(next());
        // The header count comes with the activity list's answer, so the test waits for the
        // opening bracket before checking the full title with its count of 5.
        Backend.waitFor(() -> text(promo, R.id.tv_header_middle).startsWith("春茶节("));
        assertEquals("春茶节(5)", text(promo, R.id.tv_header_middle));
        // The promotion screen asks the server for its rows by the item's label, not by its title.
        assertEquals("spring", server.requests("/Mobile_Product/ActivityList").get(0).get("label"));
        ListView rows = (ListView) promo.findViewById(R.id.lv_list);
        // populateItems lays out the rows so performItemClick can reach position 1, the second
        // row, which must open product 104.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(1);
        assertEquals("104", next().getStringExtra("product_id"));

        // The shop-activity item passes its id in the extra named id, not category_id or
        // product_id.
        home.findViewById(R.id.iv_area3_right_2).performClick(); // shop_activity 1
        Intent shops = next();
        assertEquals(ShopActivityListActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("1", shops.getStringExtra("id"));
    }

    @Test
    public void categoryCellListsItsProducts() throws Exception {
        IndexActivity home = Screens.home();
        // The home tab lives inside MainTabActivity, which owns the slide-out category panel and
        // its isClose flag.
        MainTabActivity main = (MainTabActivity) home.getParent();
        home.findViewById(R.id.ll_header_left).performClick(); // the menu icon opens the panel
        assertFalse(main.isClose);
        ListView panel = (ListView) main.findViewById(R.id.lv_list_bg);
        // cell() calls getAdapter().getCount() straight away, so it would throw on a null adapter
        // without this wait for the categories to load.
        Backend.waitFor(() -> panel.getAdapter() != null);

        // The 碧螺春 sub-category sends category_id 12, and its list shows one product.
        cell(panel, "碧螺春").performClick();
        Intent intent = next();
        assertEquals("12", intent.getStringExtra("category_id"));
        ProductListActivity list = open(intent);
        Backend.waitFor(() -> text(list, R.id.tv_header_middle).equals("商品列表(1)"));
        assertEquals(Arrays.asList("洞庭碧螺春 250g"), Screens.names(list));

        // A second tap on the same panel opens a fresh list for 铁观音 with three products, so the
        // panel still works after the first list was opened.
        cell(panel, "铁观音").performClick();
        ProductListActivity list2 = open(next());
        Backend.waitFor(() -> text(list2, R.id.tv_header_middle).equals("商品列表(3)"));
        assertEquals(Arrays.asList("安溪铁观音 125g", "安溪铁观音 250g", "浓香铁观音 500g"), Screens.names(list2));
    }

    /** The panel's sub-category cell showing this name, as its adapter draws it. */
    private static View cell(ListView panel, String name) {
        // Rows are drawn fresh from the adapter with no recycled view, so this works even if the
        // ListView has laid nothing out. findViewsWithText matches any view whose text contains
        // the name, ignoring case, and the first match with a click listener is taken, so labels
        // that only display the name are passed over.
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            panel.getAdapter().getView(i, null, panel).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) if (v.hasOnClickListeners()) return v;
        }
        // Reached when no row holds a clickable view with that text, which fails the calling test
        // with the name in its message.
        throw new AssertionError("no cell " + name);
    }

    @Test
    public void searchListsMatchingProductsAndEmptyTextDoesNothing() throws Exception {
        IndexActivity home = Screens.home();
        EditText search = (EditText) home.findViewById(R.id.et_search);
        // An empty query must start nothing; nothingStarted also takes the queue head, so a stray
        // intent would not leak into the next check.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Screens.nothingStarted());

        search.setText("普洱");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity list = open(next());
        Backend.waitFor(() -> text(list, R.id.tv_header_middle).equals("商品列表(2)"));
        // The typed text is sent as the keyword of the list request, and the two 普洱 products come
        // back in the server's order.
        assertEquals("普洱", server.requests("/Mobile_Product/List").get(0).get("keyword"));
        assertEquals(Arrays.asList("普洱熟饼 357g", "普洱生饼 357g"), Screens.names(list));

        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        shadowOf(rows).populateItems();
        // Position 1 is the second row, 普洱生饼 357g, whose id 121 the detail intent must carry.
        shadowOf(rows).performItemClick(1);
        Intent detail = next();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("121", detail.getStringExtra("product_id"));
    }
}
