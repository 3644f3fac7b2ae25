/*
 * Tests the promotion shop list against the stub server, using helpers from ShopScreens. The first
 * test checks the listed shops, the login rule and the request of collecting a shop, and the
 * screen a row opens. The second shrinks the page size to check loading more, a repeated tap on
 * more before the answer is in, and a promotion with no id.
 */
package com.dradevik.shops;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.ShopActivityListActivity;
import com.dradevik.activity.ShopDetailActivity;
import com.dradevik.robo.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J11: the shops of a promotion (home item of type shop_activity), collect, open, load more. */
@RunWith(AppTestRunner.class)
public class ShopActivityListTest extends ShopScreens {

    /** As the home page starts it: extra "id" = the item's data (+"", so a missing one is "null"). */
    static ShopActivityListActivity promotion(String data) {
        return open(ShopActivityListActivity.class, intent(ShopActivityListActivity.class).putExtra("id", data + ""));
    }

    @Test
    public void listsThePromotionsShopsCollectsAndOpensOne() throws Exception {
        ShopActivityListActivity a = promotion("1");
        ListView lv = list(a);
        // The count in the title follows the rows shown: all four shops fit on one page here.
        Backend.waitFor(() -> title(a).equals("活动商铺(4)"));
        assertEquals("1", last("/Mobile_Shop/Activity").get("id"));
        assertEquals(asList("西湖茶庄", "龙井人家", "安溪茶厂", "滇红茶庄"), texts(lv, R.id.tv_name));
        assertEquals(View.GONE, a.findViewById(R.id.search_view).getVisibility());

        // Collecting needs a login; without one only a toast shows.
        row(lv, 3).findViewById(R.id.btn_collect).performClick();
        assertEquals("请登录后操作!", ShadowToast.getTextOfLatestToast());
        Backend.login("tea", "123456");
        row(lv, 3).findViewById(R.id.btn_collect).performClick();
        waitToast("收藏成功");
        // The shop in row 3 has id 8.
        assertEquals("8", last("/Mobile_Mark/Add").get("other_id"));

        row(lv, 2).performClick();
        ShopDetailActivity shop = follow(a, ShopDetailActivity.class);
        // Row 2 opens shop 5 and passes its name on as title_data.
        assertEquals("5", shop.getIntent().getStringExtra("shop_id"));
        assertEquals("安溪茶厂", shop.getIntent().getStringExtra("title_data"));
    }

    @Test
    public void moreLoadsTheNextPageAndAnItemWithoutIdIsRefused() {
        pageSize(3);
        ShopActivityListActivity a = promotion("1");
        ListView lv = list(a);
        Backend.waitFor(() -> title(a).equals("活动商铺(3)"));
        // With a page size of 3, three rows show with one footer below them.
        assertEquals(1, lv.getFooterViewsCount());
        tapMore(lv);
        tapMore(lv); // again before the answer is in: the page still comes once
        Backend.finishRequests();
        Backend.waitFor(() -> title(a).equals("活动商铺(4)"));
        // Page 2 was asked for, and the title now counts 4.
        assertEquals("2", last("/Mobile_Shop/Activity").get("page"));
        assertEquals(asList("西湖茶庄", "龙井人家", "安溪茶厂", "滇红茶庄"), texts(lv, R.id.tv_name));
        assertEquals(0, lv.getFooterViewsCount());

        ShopActivityListActivity none = promotion(null);
        waitToast("活动不存在");
        // A promotion without an id shows no rows.
        assertEquals(0, rows(list(none)));
    }
}
