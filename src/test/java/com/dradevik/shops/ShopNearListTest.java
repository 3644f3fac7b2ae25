/*
 * Drives ShopNearListActivity and its region picker, a dialog with province, city and district
 * WheelViews that CityDB fills. Confirming a district sends its code as aid to
 * /Mobile_Shop/AreaShopList, writes the place into near_text and keeps the choice for the next
 * visit. The helpers open the picker, drag a wheel with synthetic touch events and read the place
 * line. The tests cover the first load without aid, OK and Cancel, dialling and opening a shop,
 * and paging across area changes. They also cover a district with no shops and a city with no
 * districts.
 */
package com.dradevik.shops;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.ShopDetailActivity;
import com.dradevik.activity.ShopListActivity;
import com.dradevik.activity.ShopNearListActivity;
import com.dradevik.db.CityDB;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.view.wheel.WheelView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J10: nearby shops by the province / city / district picker (res/raw/mydb through CityDB). */
@RunWith(AppTestRunner.class)
public class ShopNearListTest extends ShopScreens {

    /**
     * Clicking near_view shows the picker, and the shadow's latest dialog is that picker.
     */
    static Dialog picker(ShopNearListActivity a) {
        a.findViewById(R.id.near_view).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static WheelView wheel(Dialog d, int id) {
        return (WheelView) d.findViewById(id);
    }

    /** A finger drags the wheel by dy pixels and lets go; the wheel settles. */
    static void drag(WheelView w, int dy) {
        // One gesture: down at y=100, four moves 100 ms apart in quarter steps, and up at y=100+dy
        // at t+600; for dy=80 the moves reach 120, 140, 160 and 180.
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int i = 1; i <= 4; i++)
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 20, 100 + dy * i / 4, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 20, 100 + dy, 0));
        // Idling lets the wheel's settling run before the test reads getCurrentItem.
        Backend.idle(1000);
    }

    /**
     * The place line is the fixed prefix "您所在的位置：" followed by province, city and district, or
     * "暂无" before any choice.
     */
    static String place(ShopNearListActivity a) {
        return ((TextView) a.findViewById(R.id.near_text)).getText().toString();
    }

    @Test
    public void pickedDistrictListsItsShopsAndIsRemembered() {
        // Reaches the nearby list through the shop list's left header button, as a user would.
        ShopListActivity shops = open(ShopListActivity.class, intent(ShopListActivity.class));
        shops.findViewById(R.id.tv_header_left).performClick();
        ShopNearListActivity a = follow(shops, ShopNearListActivity.class);
        ListView lv = list(a);
        Backend.waitFor(() -> title(a).equals("附近的商家(11)"));
        assertEquals("您所在的位置：暂无", place(a));
        // getOrDefault makes a missing aid and an empty aid compare alike, so this checks that the
        // first load is not tied to any area.
        assertEquals("", last("/Mobile_Shop/AreaShopList").getOrDefault("aid", ""));

        Dialog d = picker(a);
        // The picker opens on province 0 and city 1, so pressing OK untouched selects that city's
        // first district, aid 330203.
        assertEquals(0, wheel(d, R.id.wv_province).getCurrentItem());
        assertEquals(1, wheel(d, R.id.wv_city).getCurrentItem());
        d.findViewById(R.id.btn_ok).performClick();
        Backend.waitFor(() -> title(a).equals("附近的商家(1)"));
        assertEquals("330203", last("/Mobile_Shop/AreaShopList").get("aid"));
        assertEquals("您所在的位置：浙江省宁波市海曙区", place(a));
        assertEquals(asList("宁波茶城(海曙店)"), texts(lv, R.id.shop_name));
        assertEquals("浙江省-宁波市-海曙区 中山西路66号", texts(lv, R.id.shop_address).get(0));

        d = picker(a);
        // District index 1 of the same city maps to aid 330212.
        wheel(d, R.id.wv_area).setCurrentItem(1);
        d.findViewById(R.id.btn_ok).performClick();
        Backend.waitFor(() -> texts(lv, R.id.shop_name).equals(asList("宁波茶城(鄞州店)")));
        assertEquals("330212", last("/Mobile_Shop/AreaShopList").get("aid"));
        assertEquals("联系方式:13800000010", texts(lv, R.id.shop_phone).get(0));

        // Cancel keeps the last choice and loads nothing
        int sent = server.requests("/Mobile_Shop/AreaShopList").size();
        // The request count is taken before this round, so any request from Cancel would raise it.
        d = picker(a);
        wheel(d, R.id.wv_area).setCurrentItem(0);
        d.findViewById(R.id.btn_cancel).performClick();
        // The short idle gives a request triggered by Cancel time to be recorded before the counts
        // are compared.
        Backend.idle(200);
        assertEquals(sent, server.requests("/Mobile_Shop/AreaShopList").size());
        assertEquals("您所在的位置：浙江省宁波市鄞州区", place(a));

        // Tapping the phone starts an ACTION_DIAL intent whose data is "tel:" plus the number in
        // the row.
        row(lv, 0).findViewById(R.id.shop_phone).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000010", dial.getDataString());
        row(lv, 0).findViewById(R.id.shop_name).performClick();
        assertEquals("9", follow(a, ShopDetailActivity.class).getIntent().getStringExtra("shop_id"));

        // the choice is remembered by the next visit
        ShopNearListActivity again = open(ShopNearListActivity.class, intent(ShopNearListActivity.class));
        // The new visit shows the saved place, and its first list request already carries aid
        // 330212.
        assertEquals("您所在的位置：浙江省宁波市鄞州区", place(again));
        Backend.waitFor(() -> title(again).equals("附近的商家(1)"));
        assertEquals("330212", last("/Mobile_Shop/AreaShopList").get("aid"));
    }

    @Test
    public void draggedCityReloadsDistrictsAndADistrictWithoutShopsListsNone() {
        // One row per page, so the 11 default shops leave a footer and a second tap fetches page
        // 2.
        pageSize(1);
        ShopNearListActivity a = open(ShopNearListActivity.class, intent(ShopNearListActivity.class));
        ListView lv = list(a);
        Backend.waitFor(() -> title(a).equals("附近的商家(11)"));
        assertEquals(1, lv.getFooterViewsCount());
        String first = texts(lv, R.id.shop_name).get(0);
        tapMore(lv);
        Backend.waitFor(() -> rows(lv) == 2);
        assertEquals("2", last("/Mobile_Shop/AreaShopList").get("page"));
        // Page 2 brings a different shop than page 1, so the list was appended to, not reloaded.
        assertNotEquals(first, texts(lv, R.id.shop_name).get(1));

        // drag the city wheel down from 宁波市 to 杭州市: its districts replace 宁波市's
        Dialog d = picker(a);
        // The test takes 40 pixels scaled by scaledDensity as one wheel row, so a drag of +item
        // moves the city wheel from index 1 to 0 and -item moves it back.
        int item = (int) (40 * a.getResources().getDisplayMetrics().scaledDensity);
        drag(wheel(d, R.id.wv_city), item);
        assertEquals(0, wheel(d, R.id.wv_city).getCurrentItem());
        // After the wheel settles, the city popup text is empty.
        assertEquals("", ((TextView) d.findViewById(R.id.tv_city_pop)).getText().toString());
        wheel(d, R.id.wv_area).setCurrentItem(1);
        d.findViewById(R.id.btn_ok).performClick();
        // Two shops match, but with one row per page only one is listed, and the footer stays.
        Backend.waitFor(() -> title(a).equals("附近的商家(2)"));
        assertEquals("330106", last("/Mobile_Shop/AreaShopList").get("aid"));
        // A new area restarts paging at page 1.
        assertEquals("1", last("/Mobile_Shop/AreaShopList").get("page"));
        assertEquals(asList("西湖茶庄(文三路店)"), texts(lv, R.id.shop_name));
        assertEquals(1, lv.getFooterViewsCount());
        assertEquals("您所在的位置：浙江省杭州市西湖区", place(a));

        // back up to 宁波市 and its third district, 江北区, where no shop has a branch
        d = picker(a);
        drag(wheel(d, R.id.wv_city), -item);
        assertEquals(1, wheel(d, R.id.wv_city).getCurrentItem());
        wheel(d, R.id.wv_area).setCurrentItem(2);
        d.findViewById(R.id.btn_ok).performClick();
        // A district with no shops gives a count of 0, no rows and no footer.
        Backend.waitFor(() -> title(a).equals("附近的商家(0)"));
        assertEquals("330205", last("/Mobile_Shop/AreaShopList").get("aid"));
        assertEquals(0, rows(lv));
        assertEquals(0, lv.getFooterViewsCount());
        assertEquals("您所在的位置：浙江省宁波市江北区", place(a));
    }

    @Test
    public void aCityWithoutDistrictsLeavesMoreOnTheListedDistrict() {
        pageSize(1);
        ShopNearListActivity a = open(ShopNearListActivity.class, intent(ShopNearListActivity.class));
        ListView lv = list(a);
        Backend.waitFor(() -> title(a).equals("附近的商家(11)"));
        Dialog d = picker(a);
        int item = (int) (40 * a.getResources().getDisplayMetrics().scaledDensity);
        // A drag of +item moves the city wheel to 杭州市; this test uses it only to reach a two-page
        // district.
        drag(wheel(d, R.id.wv_city), item); // 杭州市
        wheel(d, R.id.wv_area).setCurrentItem(1); // 西湖区: two shops, one a page
        d.findViewById(R.id.btn_ok).performClick();
        Backend.waitFor(() -> title(a).equals("附近的商家(2)"));

        // CityDB's static database is reached by reflection so that a city with no district rows
        // can be added to province 33; the finally block deletes it again even if an assertion
        // fails.
        SQLiteDatabase db = ReflectionHelpers.getStaticField(CityDB.class, "db");
        db.execSQL("insert into city (pid, cid, cname) values (?, ?, ?)", new Object[] {"33", "3303", "温州市"}); // no districts
        try {
            d = picker(a);
            // Minus two rows from index 0 lands on index 2, the city just inserted.
            drag(wheel(d, R.id.wv_city), -2 * item);
            assertEquals(2, wheel(d, R.id.wv_city).getCurrentItem());
            d.findViewById(R.id.btn_ok).performClick();
        } finally {
            db.execSQL("delete from city where cid = ?", new Object[] {"3303"});
        }
        // Paging still asks for page 2 of aid 330106 and the title stays "(2)", so confirming a
        // city without districts did not change the listed area.
        tapMore(lv);
        Backend.waitFor(() -> rows(lv) == 2);
        assertEquals("330106", last("/Mobile_Shop/AreaShopList").get("aid"));
        assertEquals("附近的商家(2)", title(a));
    }
}
