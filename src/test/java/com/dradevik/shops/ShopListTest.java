/*
 * Drives ShopListActivity under Robolectric against the stub server that ShopScreens starts before
 * each test. Each test opens the screen and waits for the header title to reach an expected
 * "label(count)" value, because rows come from an asynchronous server answer. It then reads rows
 * through the list adapter and checks the parameters the server recorded for each route. The tests
 * cover the default hot list and search, opening a shop and the two header buttons, collecting
 * before and after login, and paging with a small page size.
 */
package com.dradevik.shops;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.ProductAreaSelectActivity;
import com.dradevik.activity.ShopDetailActivity;
import com.dradevik.activity.ShopListActivity;
import com.dradevik.activity.ShopNearListActivity;
import com.dradevik.robo.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J9 (shop list): hot shops, search, collect, open a shop, header buttons. */
@RunWith(AppTestRunner.class)
public class ShopListTest extends ShopScreens {

    /**
     * Sets the search field and fires the IME search action on it, so the screen's editor-action
     * handling runs as if the keyboard's search key were pressed.
     */
    static void search(ShopListActivity a, String text) {
        EditText et = (EditText) a.findViewById(R.id.et_search);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void listsHotShopsSearchesAndOpensOne() {
        ShopListActivity a = open(ShopListActivity.class, intent(ShopListActivity.class));
        ListView lv = list(a);
        // The title carries the count of the current query, so "热门商铺(12)" means the default list
        // has loaded; row reads below would see an empty adapter before that.
        Backend.waitFor(() -> title(a).equals("热门商铺(12)"));
        assertEquals(12, texts(lv, R.id.tv_name).size());
        assertEquals(asList("西湖茶庄", "龙井人家"), texts(lv, R.id.tv_name).subList(0, 2));
        assertEquals("西湖边的老字号龙井茶庄", texts(lv, R.id.tv_introduce).get(0));
        assertEquals("收藏量:1", texts(lv, R.id.collect_num).get(0));

        search(a, "茶庄");
        Backend.waitFor(() -> title(a).equals("茶庄(2)"));
        // The keyword parameter of the last list request shows that the typed text reached the
        // server.
        assertEquals("茶庄", last("/Mobile_Shop/List").get("keyword"));
        assertEquals(asList("西湖茶庄", "滇红茶庄"), texts(lv, R.id.tv_name));

        // a word no shop has: an empty list, then an empty search brings every shop back
        search(a, "咖啡");
        Backend.waitFor(() -> title(a).equals("咖啡(0)"));
        assertEquals(0, texts(lv, R.id.tv_name).size());
        search(a, "");
        Backend.waitFor(() -> title(a).equals("热门商铺(12)"));

        // Row index 8 is the ninth shop, so its detail intent carries shop_id "9" and its name as
        // title_data.
        row(lv, 8).performClick();
        Intent detail = follow(a, ShopDetailActivity.class).getIntent();
        assertEquals("9", detail.getStringExtra("shop_id"));
        assertEquals("宁波茶城", detail.getStringExtra("title_data"));

        // follow throws an AssertionError unless the last started intent names the expected class,
        // so each header button is tied to one screen.
        a.findViewById(R.id.tv_header_left).performClick();
        follow(a, ShopNearListActivity.class);
        a.findViewById(R.id.tv_header_right).performClick();
        follow(a, ProductAreaSelectActivity.class);
    }

    @Test
    public void collectAsksForLoginThenAddsTheRowsShop() throws Exception {
        ShopListActivity a = open(ShopListActivity.class, intent(ShopListActivity.class));
        ListView lv = list(a);
        Backend.waitFor(() -> title(a).equals("热门商铺(12)"));
        // Row index 2 is the third shop; with no login the screen only shows a toast and sends no
        // request to /Mobile_Mark/Add.
        row(lv, 2).findViewById(R.id.btn_collect).performClick();
        assertEquals("请登录后操作!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/Mobile_Mark/Add").isEmpty());

        // After login, the same row sends other_id "3" with type "shop".
        Backend.login("tea", "123456");
        row(lv, 2).findViewById(R.id.btn_collect).performClick();
        waitToast("收藏成功");
        assertEquals("3", last("/Mobile_Mark/Add").get("other_id"));
        assertEquals("shop", last("/Mobile_Mark/Add").get("type"));
        row(lv, 8).findViewById(R.id.btn_collect).performClick();
        // Waiting for the second request first keeps the toast check below from passing on the
        // first collect's toast, which would still be the latest.
        Backend.waitFor(() -> server.requests("/Mobile_Mark/Add").size() == 2);
        waitToast("收藏成功");
        assertEquals("9", last("/Mobile_Mark/Add").get("other_id"));
        // collecting a shop twice: the server's refusal is shown
        row(lv, 2).findViewById(R.id.btn_collect).performClick();
        // The repeat collect of shop 3 reaches the server, and the toast shows the server's
        // refusal text.
        waitToast("已经收藏过了");
    }

    @Test
    public void newSearchAfterAPartialPageKeepsOneFooter() {
        // Restarts the stub with stub.rows=5, so the 12 shops arrive as pages of 5, 5 and 2.
        pageSize(5);
        ShopListActivity a = open(ShopListActivity.class, intent(ShopListActivity.class));
        ListView lv = list(a);
        Backend.waitFor(() -> title(a).equals("热门商铺(12)"));
        assertEquals(5, texts(lv, R.id.tv_name).size());
        // While more pages remain, the list carries exactly one "load more" footer.
        assertEquals(1, lv.getFooterViewsCount());
        tapMore(lv);
        tapMore(lv); // again before the answer is in: the page still comes once
        Backend.finishRequests();
        // Ten rows is pages one and two, 5 + 5, so the double tap did not leave the list with a
        // repeated page.
        Backend.waitFor(() -> rows(lv) == 10);
        assertEquals("2", last("/Mobile_Shop/List").get("page"));
        assertEquals("东山茶社", texts(lv, R.id.tv_name).get(2));
        assertEquals("宁波茶城", texts(lv, R.id.tv_name).get(8));

        // A new search replaces the list: its request restarts at page "1", 11 shops match, and
        // the list again holds 5 rows under a single footer.
        search(a, "茶");
        Backend.waitFor(() -> title(a).equals("茶(11)"));
        assertEquals("1", last("/Mobile_Shop/List").get("page"));
        assertEquals(5, texts(lv, R.id.tv_name).size());
        assertEquals(1, lv.getFooterViewsCount());
        tapMore(lv);
        Backend.waitFor(() -> rows(lv) == 10);
        tapMore(lv);
        // Eleven rows is 5 + 5 + 1; the short last page ends paging, so the footer is removed.
        Backend.waitFor(() -> rows(lv) == 11);
        assertEquals(0, lv.getFooterViewsCount());
    }
}
