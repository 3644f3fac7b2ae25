/*
 * Tests the shop detail screen, built from a shop_id and a title_data intent, and the shop
 * favourites list against the stub server, using helpers from ShopScreens. The grid is read
 * through its adapter rather than its laid-out children, so any position can be checked. Tests
 * shrink the page size to force paging, then check sorting, loading more, taps that arrive before
 * an answer, buying, dialling, sharing, and the header star that collects and uncollects the shop.
 */
package com.dradevik.shops;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.MyCollectActivity;
import com.dradevik.activity.ProductDetailActivity;
import com.dradevik.activity.ShopDetailActivity;
import com.dradevik.robo.AppTestRunner;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 (shop detail) and the shop side of J7 (the header star). */
@RunWith(AppTestRunner.class)
public class ShopDetailTest extends ShopScreens {

    static ShopDetailActivity detail(String shopId, String title) {
        return open(ShopDetailActivity.class, intent(ShopDetailActivity.class)
                .putExtra("shop_id", shopId).putExtra("title_data", title));
    }

    static GridView grid(ShopDetailActivity a) {
        return (GridView) a.findViewById(R.id.gv_product);
    }

    static int count(GridView g) {
        // A grid with no adapter yet counts as empty; the unknown-shop test relies on this.
        return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
    }

    static View cell(GridView g, int i) {
        // Builds a new cell from the adapter on every call without a recycled view, so any
        // position has a cell whether or not the grid laid it out.
        return g.getAdapter().getView(i, null, g);
    }

    static List<String> products(GridView g) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < count(g); i++)
            out.add(((TextView) cell(g, i).findViewById(R.id.tv_content)).getText().toString());
        return out;
    }

    static String marks(ShopDetailActivity a) {
        return ((TextView) a.findViewById(R.id.collect_num)).getText().toString();
    }

    static int star(ShopDetailActivity a) {
        // Reads which drawable resource the header star was created from, so tests compare
        // resource ids rather than images.
        return shadowOf(((ImageButton) a.findViewById(R.id.ib_header_right)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheShopAndItsProductsSortsLoadsMoreBuysDialsAndShares() {
        pageSize(2);
        ShopDetailActivity a = detail("1", "西湖茶庄");
        GridView g = grid(a);
        // The title counts all 3 products of the shop, though a page of 2 loads first.
        Backend.waitFor(() -> title(a).equals("西湖茶庄(3)"));
        assertEquals("1", last("/Mobile_Shop/Detail").get("shop_id"));
        assertEquals("1", last("/Mobile_Product/List").get("shop_id"));
        assertEquals("1", marks(a));
        ImageView banner = (ImageView) a.findViewById(R.id.iv_shop_image);
        // The banner image loads on its own; the share check at the end expects it to be sent
        // along.
        Backend.waitFor(() -> banner.getDrawable() != null);
        assertEquals(asList("雨前龙井 250g", "明前龙井 250g"), products(g));
        assertEquals("￥128.00", ((TextView) cell(g, 0).findViewById(R.id.tv_price)).getText().toString());

        View more = a.findViewById(R.id.more_view);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Page 2 brings the third product, after which more is hidden.
        more.performClick();
        Backend.waitFor(() -> count(g) == 3);
        assertEquals("2", last("/Mobile_Product/List").get("page"));
        assertEquals("明前龙井 500g", products(g).get(2));
        assertEquals(View.GONE, more.getVisibility());

        // A sort restarts at page 1, so the grid is replaced rather than appended, with sort "2"
        // sent.
        a.findViewById(R.id.rl_price_down).performClick();
        Backend.waitFor(() -> products(g).equals(asList("明前龙井 500g", "明前龙井 250g")));
        assertEquals("2", last("/Mobile_Product/List").get("sort"));
        assertEquals("1", last("/Mobile_Product/List").get("page"));
        a.findViewById(R.id.rl_price_up).performClick();
        Backend.waitFor(() -> products(g).equals(asList("雨前龙井 250g", "明前龙井 250g")));
        assertEquals("3", last("/Mobile_Product/List").get("sort"));

        // After the ascending sort, cell 1 is 明前龙井 250g, which is product 101.
        cell(g, 1).findViewById(R.id.tv_buy).performClick();
        waitToast("成功加入购物车!");
        assertEquals("101,1", last("/Mobile_Cart/Update").get("item"));

        cell(g, 0).performClick();
        // Cell 0 is 雨前龙井 250g, which is product 103.
        assertEquals("103", follow(a, ProductDetailActivity.class).getIntent().getStringExtra("product_id"));

        a.findViewById(R.id.btn_tel).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-87000001", dial.getDataString());

        a.findViewById(R.id.share_btn).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType()); // the saved banner goes along
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("西湖茶庄 "));
    }

    @Test
    public void aSecondTapBeforeTheAnswerKeepsTheGridInOrder() {
        // One product per page, so the shop's 3 products take three pages.
        pageSize(1);
        ShopDetailActivity a = detail("1", "西湖茶庄");
        GridView g = grid(a);
        Backend.waitFor(() -> title(a).equals("西湖茶庄(3)"));
        View more = a.findViewById(R.id.more_view);
        more.performClick();
        more.performClick(); // before the first answer is in
        Backend.finishRequests();
        // Two rows and not three: the second tap added no extra or out-of-order page, and more
        // stays visible because a third product is left.
        assertEquals(asList("雨前龙井 250g", "明前龙井 250g"), products(g));
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        a.findViewById(R.id.rl_price_down).performClick(); // a new order while the last page is loading
        Backend.finishRequests();
        // Only the first page of the new sort remains; the late page of the old order was not
        // added.
        assertEquals(asList("明前龙井 500g"), products(g));
    }

    @Test
    public void starNeedsLoginThenCollectsAndUncollectsTheShop() throws Exception {
        ShopDetailActivity a = detail("9", "宁波茶城");
        // Shop 9's title counts its 2 products.
        Backend.waitFor(() -> title(a).equals("宁波茶城(2)"));
        assertEquals(R.drawable.star_none, star(a));
        a.findViewById(R.id.ib_header_right).performClick();
        assertEquals("请登录后操作!", ShadowToast.getTextOfLatestToast());

        Backend.login("tea", "123456");
        a.findViewById(R.id.ib_header_right).performClick();
        waitToast("收藏成功");
        assertEquals("9", last("/Mobile_Mark/Add").get("other_id"));
        // After collecting, the mark count becomes 1 and the title stays unchanged.
        Backend.waitFor(() -> marks(a).equals("1") && title(a).equals("宁波茶城(2)"));
        assertEquals(R.drawable.star_fill, star(a));

        MyCollectActivity mine = open(MyCollectActivity.class, intent(MyCollectActivity.class));
        ListView lv = list(mine);
        // The new favourite appears as the only row of the shop favourites list.
        Backend.waitFor(() -> rows(lv) == 1);
        assertEquals("宁波茶城", texts(lv, R.id.tv_name).get(0));

        a.findViewById(R.id.ib_header_right).performClick();
        waitToast("取消成功");
        // Uncollecting brings the mark count back to 0.
        Backend.waitFor(() -> marks(a).equals("0") && title(a).equals("宁波茶城(2)"));
        assertEquals(R.drawable.star_none, star(a));
        MyCollectActivity again = open(MyCollectActivity.class, intent(MyCollectActivity.class));
        // Waits for the loading dialog to close before reading the empty list.
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !loading.isShowing());
        assertEquals(0, rows(list(again)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.nodata).getVisibility());
        assertEquals("暂无数据", ((TextView) again.findViewById(R.id.nodata)).getText().toString());
    }

    @Test
    public void shopWithoutPhoneDialsNothingAndAnUnknownShopStaysBlank() {
        ShopDetailActivity a = detail("12", "茶香小铺");
        Backend.waitFor(() -> title(a).equals("茶香小铺(2)"));
        // Called once before the tap, so the assertNull below concerns only what the phone button
        // starts.
        started();
        a.findViewById(R.id.btn_tel).performClick();
        assertNull(started());

        ShopDetailActivity unknown = detail("99", null);
        // Two Detail requests in all, one for each screen opened in this test.
        Backend.waitFor(() -> server.requests("/Mobile_Shop/Detail").size() == 2);
        Backend.idle(500);
        // With no title_data the title falls back to 商铺详情.
        assertEquals("商铺详情", title(unknown));
        assertEquals(0, count(grid(unknown)));
        // The unknown shop sends no product list request, so the count stays at the one from the
        // first screen.
        assertEquals(1, server.requests("/Mobile_Product/List").size());
    }
}
