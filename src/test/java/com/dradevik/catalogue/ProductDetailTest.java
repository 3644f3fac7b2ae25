/*
 * Exercises the product detail screen and its header favourite star against a stub server that is
 * restarted for every test. Screens are opened straight from intents. The helper product waits
 * until the detail either fills in its name or starts finishing, and star reads which drawable
 * resource the header button was created from. Each tap is checked through the intent it queued,
 * the toast it showed, or the form fields the server recorded. Two tests point Constant.URL_PREFIX
 * at an address that never answers, to see how the screen behaves without a reply.
 */
package com.dradevik.catalogue;

import static com.dradevik.catalogue.Screens.next;
import static com.dradevik.catalogue.Screens.open;
import static com.dradevik.catalogue.Screens.text;
import static com.dradevik.catalogue.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.BigPicActivity;
import com.dradevik.activity.CommentListActivity;
import com.dradevik.activity.DataDetailViewActivity;
import com.dradevik.activity.ProductDetailActivity;
import com.dradevik.activity.ShopDetailActivity;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import com.dradevik.utils.Constant;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J6 product detail and the product side of J7 (the header star). */
@RunWith(AppTestRunner.class)
public class ProductDetailTest {
    /**
     * A new stub is assigned before each test and stopped by tearDown;
     * commentsPageOnPastTheSecondPage replaces it mid-test.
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
     * Waiting on either condition covers both outcomes: a known id fills tv_product_name, while an
     * unknown one makes the activity finish, which unknownProductClosesTheScreen relies on.
     */
    private static ProductDetailActivity product(String id) throws Exception {
        ProductDetailActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("product_id", id));
        Backend.waitFor(() -> a.isFinishing() || text(a, R.id.tv_product_name).length() > 0);
        return a;
    }

    /**
     * Compares by the resource id the drawable was created from, so the tests can tell star_none
     * from star_fill.
     */
    private int star(ProductDetailActivity a) {
        return shadowOf(((ImageButton) a.findViewById(R.id.ib_header_right)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheServersProductAndOpensEachScreen() throws Exception {
        // Product 101's fields come from the stub: prices carry their labels and currency sign,
        // the comment count is bracketed, and the rating row holds five child views.
        ProductDetailActivity a = product("101");
        assertEquals("明前龙井 250g", text(a, R.id.tv_product_name));
        assertEquals("校园价:￥198.00", text(a, R.id.tv_price));
        assertEquals("/超市价:￥238.00", text(a, R.id.tv_marketprice));
        assertEquals("32", text(a, R.id.tv_sell_num));
        assertEquals("1", text(a, R.id.tv_collect_num));
        assertEquals("(3)", text(a, R.id.tv_comment_num));
        // This view shows the description without its tags, so it is trimmed before comparing; the
        // raw markup is checked later in the description screen.
        assertEquals("明前采摘，豆香浓郁。", text(a, R.id.tv_product_discript).trim());
        assertEquals("西湖边的老字号龙井茶庄", text(a, R.id.tv_shop_discript));
        assertEquals("产地：杭州", text(a, R.id.tv_origin_name));
        assertEquals("电话购物:0571-87000001", text(a, R.id.tv_tel));
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.ll_comment_star)).getChildCount());

        // The variant chooser is the first child of ll_select_type, with one view per variant:
        // index 0 is this product's 250g, and index 1 is the 500g product 102.
        ViewGroup variants = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ll_select_type)).getChildAt(0);
        assertEquals("250g", ((TextView) variants.getChildAt(0)).getText().toString());
        variants.getChildAt(1).performClick(); // 500g, the product 102
        a.findViewById(R.id.btn_buy).performClick();
        Backend.waitFor(() -> "成功加入购物车!".equals(toast()));
        // Buying after choosing a variant sends the variant's id, not the opened product's, in the
        // item field as 102,1.
        assertEquals("102,1", server.requests("/Mobile_Cart/Update").get(0).get("item"));

        Gallery gallery = (Gallery) a.findViewById(R.id.gf_galley);
        // Tapping the second image opens BigPicActivity at the same position and hands it the
        // whole image list as a serializable extra. Each url there is prefixed with the stub's
        // base URL.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        Intent pics = next();
        BigPicActivity big = open(pics);
        assertEquals(1, ((Gallery) big.findViewById(R.id.myGallery)).getSelectedItemPosition());
        assertEquals(server.baseUrl() + "img/product.png?k=101-2",
                ((List<com.dradevik.entity.ProductDetailImage>) pics.getSerializableExtra("data")).get(1).url);

        a.findViewById(R.id.rl_product_discript).performClick();
        DataDetailViewActivity desc = open(next());
        assertEquals("<p>明前采摘，<b>豆香</b>浓郁。</p>",
                shadowOf((WebView) desc.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data);

        a.findViewById(R.id.rl_comment).performClick();
        CommentListActivity comments = open(next());
        android.widget.ListView rows = (android.widget.ListView) comments.findViewById(R.id.lv_list);
        // Comments load after the screen opens, so the adapter is awaited before its three rows
        // are counted. The first request asks for page 1 of product 101.
        Backend.waitFor(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("leaf的评价:", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText().toString());
        assertEquals("1", server.requests("/Mobile_Product/Comments").get(0).get("page"));
        assertEquals("101", server.requests("/Mobile_Product/Comments").get(0).get("product_id"));

        // The shop row passes the shop id, and tapping the phone number opens the dialer with a
        // tel: URI.
        a.findViewById(R.id.rl_shop_discript).performClick();
        Intent shop = next();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shop_id"));

        a.findViewById(R.id.tv_tel).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-87000001", dial.getDataString());

        // The view with id collect_num acts as the share button here: it wraps an ACTION_SEND in a
        // chooser whose text starts with the product name.
        a.findViewById(R.id.collect_num).performClick(); // "分享"
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("明前龙井 "));
    }

    @Test
    public void commentsPageOnPastTheSecondPage() throws Exception {
        // The stub is restarted with stub.rows set, and the property is cleared at once so that no
        // later start in this process sees it.
        Backend.stop(server);
        System.setProperty("stub.rows", "1"); // product 101's three comments come one a page
        server = Backend.start();
        System.clearProperty("stub.rows");
        CommentListActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("product_id", "101"));
        ListView rows = (ListView) a.findViewById(R.id.lv_list);
        // The adapter count of 3 is two comment rows plus the footer.
        Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3); // 2 rows and the footer
        // Selecting position 2, the footer, leads to the next page. Once the last comment is in,
        // the footer is removed, and the count stays at 3, now three rows.
        rows.setSelection(2);
        Backend.waitFor(() -> rows.getFooterViewsCount() == 0);
        assertEquals(3, rows.getAdapter().getCount());
        // Three requests in all, the last for page 3, so each page was asked for once.
        assertEquals(3, server.requests("/Mobile_Product/Comments").size());
        assertEquals("3", server.requests("/Mobile_Product/Comments").get(2).get("page"));
    }

    @Test
    public void soldOutProductCannotBeBoughtAndOthersSendTheirOwnId() throws Exception {
        // Product 105 is sold out, so its buy button shows 已售罄 and is disabled.
        ProductDetailActivity soldOut = product("105");
        Button buy = (Button) soldOut.findViewById(R.id.btn_buy);
        assertEquals("已售罄", buy.getText().toString());
        assertFalse(buy.isEnabled());

        // Product 111 has variants, but none is tapped, so the cart request carries 111 itself.
        ProductDetailActivity a = product("111"); // has variants, none chosen
        Button buy2 = (Button) a.findViewById(R.id.btn_buy);
        assertEquals("加入购物车", buy2.getText().toString());
        buy2.performClick();
        // No toast is checked for this buy, so the test waits on the server's request log instead.
        Backend.waitFor(() -> server.requests("/Mobile_Cart/Update").size() == 1);
        assertEquals("111,1", server.requests("/Mobile_Cart/Update").get(0).get("item"));
    }

    @Test
    public void tapsBeforeTheDetailHasLoadedDoNothing() throws Exception {
        // A listening socket on a free loopback port that never accepts: connections queue, but no
        // answer comes, so the detail stays unloaded during the taps. try-with-resources closes it
        // afterwards.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // answers nothing
            Constant.URL_PREFIX = "http://127.0.0.1:" + silent.getLocalPort() + "/msapi/";
            ProductDetailActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("product_id", "101"));
            // Every control that would share, buy, open comments, the description or the shop, or
            // dial is tapped once. None may start an activity while the product data is missing.
            for (int id : new int[] {R.id.collect_num, R.id.btn_buy, R.id.rl_comment, R.id.rl_product_discript, R.id.rl_shop_discript, R.id.tv_tel}) {
                a.findViewById(id).performClick();
            }
            assertTrue(Screens.nothingStarted());
        }
    }

    @Test
    public void unknownProductClosesTheScreen() throws Exception {
        // The stub has no product 999, so the screen shows 数据异常! and finishes instead of showing
        // empty fields.
        ProductDetailActivity a = product("999");
        assertTrue(a.isFinishing());
        assertEquals("数据异常!", toast());
    }

    @Test
    public void starAsksToLogInThenAddsAndRemovesTheFavourite() throws Exception {
        ProductDetailActivity guest = product("103");
        // As a guest, the star only shows a login prompt; after Backend.idle(200), the Add request
        // log must still be empty.
        guest.findViewById(R.id.ll_header_right).performClick();
        assertEquals("请登录后操作!", toast());
        Backend.idle(200);
        assertTrue(server.requests("/Mobile_Mark/Add").isEmpty());

        // After logging in as tea, product 103 opens unstarred.
        Backend.login("tea", "123456");
        ProductDetailActivity a = product("103");
        assertEquals(R.drawable.star_none, star(a));
        // The first tap adds the favourite: the star turns filled, the product id goes out as
        // other_id, and the collect count rises to 1.
        a.findViewById(R.id.ll_header_right).performClick();
        Backend.waitFor(() -> star(a) == R.drawable.star_fill);
        assertEquals("收藏成功", toast());
        assertEquals("103", server.requests("/Mobile_Mark/Add").get(0).get("other_id"));
        assertEquals("1", text(a, R.id.tv_collect_num));

        // A second tap removes it again, switching the star back and dropping the count to 0.
        a.findViewById(R.id.ll_header_right).performClick();
        Backend.waitFor(() -> star(a) == R.drawable.star_none);
        assertEquals("取消成功", toast());
        assertEquals("0", text(a, R.id.tv_collect_num));

        // Requests now go to port 1 on the loopback address; the failed call must end in the 收藏失败!
        // toast.
        Constant.URL_PREFIX = "http://127.0.0.1:1/msapi/"; // no answer at all
        a.findViewById(R.id.ll_header_right).performClick();
        Backend.waitFor(() -> "收藏失败!".equals(toast()));
    }
}
