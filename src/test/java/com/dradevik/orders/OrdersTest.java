/*
 * Tests the order screens reached from the account page against a stub server, logged in as one
 * user before each test, and holds the static helpers that FavouritesTest also uses. Each screen
 * is built with Robolectric from the intent that the previous screen started. Every helper that
 * acts on a screen then calls settle(), so its request has ended before the test reads the views.
 * Assertions on what was sent go through the requests the stub server recorded for each route,
 * read with sent(). makeOrders and call create data through the app's own LoadDataFromJson before
 * a screen opens.
 */
package com.dradevik.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.AboutActivity;
import com.dradevik.activity.CommentListActivity;
import com.dradevik.activity.MoreActivity;
import com.dradevik.activity.OrderCommentActivity;
import com.dradevik.activity.OrderDetailActivity;
import com.dradevik.activity.OrderListActivity;
import com.dradevik.activity.WapPayActivity;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: the order lists from the account page, the order detail, paying, tracking and reviewing. */
@RunWith(AppTestRunner.class)
public class OrdersTest {

    /**
     * The stub server of the current test; sent() reads its recorded requests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Every test here starts logged in, so the order screens load without a login step.
        Backend.login("tea", "123456");
    }

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    /** Waits until no progress dialog is showing (every request of these screens shows one); alerts wait for a tap. */
    static void settle() {
        // Polls until the latest dialog is absent, hidden or an AlertDialog; an alert counts as
        // settled because it stays up until the test taps a button.
        Backend.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing() || d instanceof AlertDialog;
        });
    }

    /** Opens the account page, taps one of its rows and builds the screen that the row starts. */
    static <T extends Activity> ActivityController<T> fromAccount(int rowId, Class<T> cls) {
        // setup() takes the account page through create, start and resume, and settle lets its
        // loading finish before a row is tapped.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        settle();
        more.findViewById(rowId).performClick();
        // The row's click only records the intent, and start() checks its target and builds that
        // activity.
        return start(shadowOf(more).getNextStartedActivity(), cls);
    }

    static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> cls) {
        // Fails at once if the tap started a different screen than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built with the recorded intent, so its extras such as product_id reach
        // it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return c;
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lv_list);
    }

    /** The laid-out row at a position of the list (scrolled to it if needed). */
    static View row(Activity a, int position) {
        ListView l = list(a);
        // Lets the list lay out before its visible range is read.
        Backend.idle(20);
        // Only visible positions have child views, so an off-screen row is first brought into view
        // with setSelection and laid out again, and settle then waits for any request that the
        // scroll started.
        if (position < l.getFirstVisiblePosition() || position > l.getLastVisiblePosition()) {
            l.setSelection(position);
            Backend.idle(20);
            settle();
        }
        // Children are indexed from the first visible row: with positions 5 to 9 shown, position 7
        // is child 2.
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    /** Scrolls a list to its last row; the next layout tells the scroll listener. */
    static void scrollToEnd(ListView l) {
        // getCount includes any footer, so this selects the footer when one is shown; the idle and
        // settle that follow let the scroll listener ask for the next page and wait for it.
        l.setSelection(l.getAdapter().getCount() - 1);
        Backend.idle(50);
        settle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(View parent, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE read as false.
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a dialog button (its click is delivered through the main looper) and waits. */
    static void tap(AlertDialog d, int which) {
        // The button's click reaches the dialog's listener through the main looper, so the handler
        // runs during the idle that follows.
        d.getButton(which).performClick();
        Backend.idle(20);
        settle();
    }

    static Intent next() {
        // Takes the next activity intent started anywhere in the application off Robolectric's
        // queue, or null when none is left; tests use the null to prove that a tap started
        // nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Collects the value of the key from each recorded request to the route, with null where a
     * request lacks it.
     */
    private List<String> sent(String route, String key) {
        List<String> l = new ArrayList<String>();
        for (Map<String, String> p : server.requests(route)) l.add(p.get(key));
        return l;
    }

    @Test
    public void eachStateListsItsOrdersWithTheButtonsOfThatState() {
        // Each case gives the account row to tap, the order ids expected in row order, and the
        // names of the buttons that must be visible on every row, joined by spaces; a button whose
        // name is missing must be hidden.
        Object[][] cases = {
                {R.id.order_unpay_layout, new String[] {"1002", "1001"}, "gotopay"},
                {R.id.order_payed_layout, new String[] {"1003"}, ""},
                {R.id.order_delivered_layout, new String[] {"1004"}, "phone deliver_btn"},
                {R.id.order_finished_layout, new String[] {"1006", "1005"}, "deliver_btn comment"}};
        for (Object[] c : cases) {
            Activity a = fromAccount((Integer) c[0], OrderListActivity.class).get();
            String[] ids = (String[]) c[1];
            assertEquals(ids.length, list(a).getAdapter().getCount());
            for (int i = 0; i < ids.length; i++) {
                View r = row(a, i);
                assertEquals("订单号:" + ids[i], text(r, R.id.order_id));
                String buttons = (String) c[2];
                assertEquals(buttons.contains("gotopay"), shown(r, R.id.gotopay));
                assertEquals(buttons.contains("phone"), shown(r, R.id.phone));
                assertEquals(buttons.contains("deliver_btn"), shown(r, R.id.deliver_btn));
                assertEquals(buttons.contains("comment"), shown(r, R.id.comment));
                // The delete button shows in every state.
                assertTrue(shown(r, R.id.delete_btn));
            }
        }
        // One List request per case, sent in the order the cases opened, each carrying the status
        // of that tab.
        assertEquals(List.of("new", "paid", "shipped", "completed"), sent("/Mobile_Order/List", "status"));
        // the row of 1001 with its two items, prices, quantities and time from the server
        View r = row(fromAccount(R.id.order_unpay_layout, OrderListActivity.class).get(), 1);
        assertEquals("总价：￥534.00(运费10.00元)", text(r, R.id.total_price));
        // The expected time is the same seconds value times 1000, formatted with
        // Date.toLocaleString in the test JVM's default locale and time zone.
        assertEquals("下单时间：" + new Date(1717200000L * 1000).toLocaleString(), text(r, R.id.order_time));
        View goods = r.findViewById(R.id.good_linear);
        assertEquals("明前龙井 ￥198.00 X2", goods(goods, 0));
        assertEquals("雨前龙井 ￥128.00 X1", goods(goods, 1));
    }

    /** One goods row of an order: "name price quantity". */
    static String goods(View goods, int index) {
        // good_linear holds one child view per goods item of the order, in order.
        View g = ((ViewGroup) goods).getChildAt(index);
        return text(g, R.id.short_name) + " " + text(g, R.id.price) + " " + text(g, R.id.number);
    }

    @Test
    public void confirmingTheShippedOrderCompletesItAndLeavesTheNoOrdersText() {
        Activity a = fromAccount(R.id.order_delivered_layout, OrderListActivity.class).get();
        // On a shipped row it is the phone button that sends ConfirmOrder, as the assertions below
        // show.
        row(a, 0).findViewById(R.id.phone).performClick();
        settle();
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1004"), sent("/Mobile_Order/ConfirmOrder", "order_id"));
        TextView noData = (TextView) a.findViewById(R.id.nodata);
        // 1004 was the only shipped order, so the list is hidden and the nodata text shows.
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("您还有没有任何订单", noData.getText().toString());
        assertEquals(View.GONE, list(a).getVisibility());
        Activity done = fromAccount(R.id.order_finished_layout, OrderListActivity.class).get();
        // The completed list now holds three orders, with 1004 third after 1006 and 1005.
        assertEquals("订单号:1004", text(row(done, 2), R.id.order_id));
    }

    @Test
    public void deleteAsksFirstAndRemovesTheOrder() {
        Activity a = fromAccount(R.id.order_unpay_layout, OrderListActivity.class).get();
        row(a, 0).findViewById(R.id.delete_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除订单吗？", shadowOf(ask).getMessage().toString());
        tap(ask, DialogInterface.BUTTON_POSITIVE); // 取消
        assertTrue(server.requests("/Mobile_Order/DeleteOrder").isEmpty());
        row(a, 0).findViewById(R.id.delete_btn).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here the confirming button is the negative one, labelled 确定.
        assertEquals("确定", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tap(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1002"), sent("/Mobile_Order/DeleteOrder", "order_id"));
        // 1002 is gone and only 1001 is left.
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("订单号:1001", text(row(a, 0), R.id.order_id));
    }

    @Test
    public void detailFromARowShowsTheOrderTracksTheParcelAndConfirms() {
        Activity a = fromAccount(R.id.order_delivered_layout, OrderListActivity.class).get();
        // order_view opens the detail screen for the row's order, 1004.
        row(a, 0).findViewById(R.id.order_view).performClick();
        ActivityController<OrderDetailActivity> c = start(next(), OrderDetailActivity.class);
        Activity d = c.get();
        View root = d.getWindow().getDecorView();
        assertEquals("1004", text(root, R.id.order_id));
        assertEquals("已发货", text(root, R.id.order_status));
        assertEquals("张三", text(root, R.id.deliver_name));
        assertEquals("浙江省杭州市西湖区文三路1号", text(root, R.id.deliver_address));
        assertEquals("276.00元", text(root, R.id.pay_total));
        assertEquals("狮峰龙井 ￥268.00 X1", goods(root.findViewById(R.id.good_linear), 0));
        // For a shipped order the confirm and tracking buttons show and the pay button is hidden.
        assertTrue(shown(root, R.id.deliver_ensure) && shown(root, R.id.deliver_look) && !shown(root, R.id.pay_btn));

        d.findViewById(R.id.deliver_look).performClick();
        Intent track = next();
        assertEquals("deliver", track.getStringExtra("label"));
        WebView web = (WebView) start(track, AboutActivity.class).get().findViewById(R.id.webview);
        // The tracking page loads the stub server's base URL followed by express/ and the order
        // id.
        assertEquals(server.baseUrl() + "express/1004", shadowOf(web).getLastLoadedUrl());
        assertEquals(List.of("1004"), sent("/Mobile_Order/Express", "order_id"));

        d.findViewById(R.id.deliver_ensure).performClick();
        settle();
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        // Confirming from the detail screen finishes that screen.
        assertTrue(d.isFinishing());
        assertEquals(List.of("1004"), sent("/Mobile_Order/ConfirmOrder", "order_id"));
    }

    @Test
    public void payingAnUnpaidOrderOpensThePaymentPageOrUnionPay() {
        Activity a = fromAccount(R.id.order_unpay_layout, OrderListActivity.class).get();
        row(a, 1).findViewById(R.id.gotopay).performClick(); // 1001, alipay_wap
        settle();
        Intent wap = next();
        assertEquals(WapPayActivity.class.getName(), wap.getComponent().getClassName());
        // The page URL ends in the trade_id extra, so the two extras must agree.
        assertEquals(server.baseUrl() + "pay/" + wap.getStringExtra("trade_id"), wap.getStringExtra("url"));

        row(a, 0).findViewById(R.id.gotopay).performClick(); // 1002, uppay, plugin not installed
        settle();
        // While the plugin is missing nothing starts; an install prompt shows instead.
        assertNull(next());
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("完成支付需要安装银联支付控件，是否安装？", shadowOf(install).getMessage().toString());
        install.dismiss();

        // After this, the package manager resolves a launcher intent for the UnionPay package.
        installUnionPayPlugin();
        row(a, 0).findViewById(R.id.gotopay).performClick();
        settle();
        Intent plugin = next();
        assertEquals("com.unionpay.uppay", plugin.getComponent().getPackageName());
        assertTrue(plugin.getStringExtra("tn").length() > 0);
        // Every tap sends its own OrderPay request, including the one that ended at the install
        // prompt.
        assertEquals(List.of("1001", "1002", "1002"), sent("/Mobile_Cart/OrderPay", "order_id"));
    }

    static void installUnionPayPlugin() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.unionpay.uppay";
        ri.activityInfo.name = "com.unionpay.uppay.PayActivity";
        // A MAIN and LAUNCHER intent bound to the package is the query that the registered
        // ResolveInfo answers.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.unionpay.uppay");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, ri);
    }

    @Test
    public void aReviewedItemShowsInTheProductsCommentsAndIsMarkedReviewed() {
        ActivityController<OrderListActivity> lc = fromAccount(R.id.order_finished_layout, OrderListActivity.class);
        // Item 1 of completed row 1 belongs to order 1005 and is product 115, as the sent
        // parameters below confirm.
        View item = ((ViewGroup) row(lc.get(), 1).findViewById(R.id.good_linear)).getChildAt(1);
        assertEquals("评价商品", text(item, R.id.comment));
        item.findViewById(R.id.comment).performClick();
        Activity r = start(next(), OrderCommentActivity.class).get();
        assertEquals("肉桂", text(r.getWindow().getDecorView(), R.id.title));
        r.findViewById(R.id.tv_header_right).performClick(); // empty text
        assertEquals("亲，请填写内容再提交", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/Mobile_Product/AddProductComments").isEmpty());
        ((EditText) r.findViewById(R.id.content_edit)).setText("岩韵很足");
        ((RatingBar) r.findViewById(R.id.all)).setRating(4);
        r.findViewById(R.id.tv_header_right).performClick();
        settle();
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> p = server.requests("/Mobile_Product/AddProductComments").get(0);
        // setRating(4) is sent as the text "4.0".
        assertEquals("1005 115 4.0", p.get("order_id") + " " + p.get("product_id") + " " + p.get("rating"));

        // The comment list is opened directly with product_id 115, and the new review is expected
        // as its first row.
        Activity comments = start(new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("product_id", "115"), CommentListActivity.class).get();
        View first = row(comments, 0);
        assertEquals("tea的评价:", text(first, R.id.name));
        assertEquals("岩韵很足", text(first, R.id.comment));

        // After a pause and a resume the same item's button reads 已评价.
        lc.pause().resume();
        settle();
        View again = ((ViewGroup) row(lc.get(), 1).findViewById(R.id.good_linear)).getChildAt(1);
        assertEquals("已评价", text(again, R.id.comment));
    }

    /** Adds one product of each of the 12 shops to the cart and pays: 12 new orders each time. */
    private static void makeOrders(int times) throws Exception {
        // Twelve products, one from each shop, so each Pay call makes twelve orders; four rounds
        // make 48.
        String[] oneOfEachShop = {"101", "104", "106", "108", "111", "114", "121", "119", "124", "113", "123", "126"};
        for (int t = 0; t < times; t++) {
            for (String id : oneOfEachShop) call("/Mobile_Cart/Update", "item", id + ",1");
            // Pay must answer with status 1, or the order counts that the paging test relies on
            // would not hold.
            assertTrue(call("/Mobile_Cart/Pay", "address_id", "1", "payment_method", "alipay_wap").contains("\"status\":1"));
        }
    }

    static String call(String route, String... kv) throws Exception {
        HashMap<String, String> m = new HashMap<String, String>();
        // The route goes into the parameter map as method_name, next to the key and value pairs.
        m.put("method_name", route);
        // kv is read in key and value pairs, so it needs an even length; with an odd one, kv[i +
        // 1] of the last key is out of bounds.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return LoadDataFromJson.getString(m);
    }

    @Test
    public void ordersPageOnPastTheSecondPageWithOneFooter() throws Exception {
        makeOrders(4); // 48 + 2 unpaid orders = pages of 20, 20 and 10
        ActivityController<OrderListActivity> c = fromAccount(R.id.order_unpay_layout, OrderListActivity.class);
        ListView l = list(c.get());
        assertEquals(List.of("1", "2"), sent("/Mobile_Order/List", "page")); // the first page's end asks at once
        // 40 rows from two pages of 20, plus one footer.
        assertEquals(40, l.getAdapter().getCount() - l.getFooterViewsCount());
        assertEquals(1, l.getFooterViewsCount());
        scrollToEnd(l);
        assertEquals(List.of("1", "2", "3"), sent("/Mobile_Order/List", "page"));
        // 20 + 20 + 10 = 50 rows, and the footer is gone.
        assertEquals(50, l.getAdapter().getCount());
        assertEquals(0, l.getFooterViewsCount());
        assertEquals("订单号:1001", text(row(c.get(), 49), R.id.order_id));
        c.pause().resume(); // back to the screen twice: the first page again, one footer, and it pages on
        settle();
        c.pause().resume();
        settle();
        // 21 means page 1's 20 rows plus the footer.
        assertEquals(21, l.getAdapter().getCount());
        assertEquals(1, l.getFooterViewsCount());
        // At most three scrolls, stopping as soon as the footer is gone.
        for (int i = 0; i < 3 && l.getFooterViewsCount() > 0; i++) scrollToEnd(l);
        assertEquals(50, l.getAdapter().getCount());
        // Pages 1 and 2 at opening, 3 on the scroll, 1 for each of the two resumes, then 2 and 3
        // from the scrolls.
        assertEquals(List.of("1", "2", "3", "1", "1", "2", "3"), sent("/Mobile_Order/List", "page"));

        // left and shown again while the next page is still loading: that page is not added
        c.pause().resume();
        settle();
        String first = text(row(c.get(), 0), R.id.order_id);
        // Calls the scroll listener directly, as if all 21 items were visible from item 0, to ask
        // for the next page; the resume that follows leaves before that page is in.
        shadowOf(l).getOnScrollListener().onScroll(l, 0, 21, 21);
        c.pause().resume();
        settle();
        // Only page 1 and the footer remain; the page that arrived late was not appended.
        assertEquals(21, l.getAdapter().getCount());
        assertEquals(first, text(row(c.get(), 0), R.id.order_id));
    }
}
