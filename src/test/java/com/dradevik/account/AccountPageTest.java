/*
 * Tests the account tab against a fresh StubServer in each test. With a user logged in, it checks
 * the name and order counts, the screen and extra each row starts, and the update check. It also
 * checks that logging out clears the login and that a second user gets their own data. Logged out,
 * the tab opens the login screen and closes when no one logs in. Screens opens screens and reads
 * texts and toasts; Backend waits on the paused main looper until the app's requests are answered.
 */
package com.dradevik.account;

import static com.dradevik.account.Screens.open;
import static com.dradevik.account.Screens.text;
import static com.dradevik.account.Screens.toastAfterClick;
import static com.dradevik.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.AboutActivity;
import com.dradevik.activity.BaseActivity;
import com.dradevik.activity.FeedBackActivity;
import com.dradevik.activity.LoginActivity;
import com.dradevik.activity.MoreActivity;
import com.dradevik.activity.MyCollectActivity;
import com.dradevik.activity.MyCollectGoodActivity;
import com.dradevik.activity.OrderListActivity;
import com.dradevik.activity.ShopCarActivity;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import com.dradevik.utils.Constant;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J13 (my account page, log out) and J17 (about, disclaimer, feedback). */
@RunWith(AppTestRunner.class)
public class AccountPageTest {
    private StubServer server;

    @Before
    public void start() {
        // Points the app at the new server, so each test starts from the stub's initial data.
        server = Backend.start();
    }

    @After
    public void stop() {
        // Lets requests still under way finish first, so none reaches the next test's server.
        Backend.stop(server);
    }

    /** Opens the account tab from the cart screen while logged in and waits for the user's data. */
    private static ActivityController<MoreActivity> accountPage(ActivityController<ShopCarActivity> from) {
        ActivityController<MoreActivity> more = Screens.accountTab(from);
        // The name appears only once the account data has come back, so the page is used only
        // after that.
        Backend.waitFor(() -> !text(more.get(), R.id.username).isEmpty());
        return more;
    }

    private static Intent startedByClick(MoreActivity more, int row) {
        assertTrue(more.findViewById(row).performClick());
        // Taking the recorded intent also removes it, so each check sees the intent of its own
        // click.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(MoreActivity more, int row, Class<?> screen, String extra, String value) {
        Intent i = startedByClick(more, row);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // A null extra name skips the extra check for screens started without one.
        if (extra != null) assertEquals(value, i.getStringExtra(extra));
    }

    @Test
    public void accountPageShowsEachUsersNameAndOrderCountsAndItsRowsOpenTheirScreens() throws Exception {
        ActivityController<ShopCarActivity> cart = Screens.cart();
        // Logs in through the app's client before the tab opens, so the page loads as a logged-in
        // page.
        Backend.login("tea", "123456");
        ActivityController<MoreActivity> page = accountPage(cart);
        MoreActivity more = page.get();
        assertEquals("tea", text(more, R.id.username));
        assertEquals("未付款订单  (2)", text(more, R.id.tv_nopay));
        assertEquals("已付款订单(1)", text(more, R.id.tv_paied));
        assertEquals("交易完成订单  (2)", text(more, R.id.tv_complete));

        assertOpens(more, R.id.order_unpay_layout, OrderListActivity.class, "status", "new");
        assertOpens(more, R.id.order_payed_layout, OrderListActivity.class, "status", "paid");
        assertOpens(more, R.id.order_delivered_layout, OrderListActivity.class, "status", "shipped");
        assertOpens(more, R.id.order_finished_layout, OrderListActivity.class, "status", "completed");
        assertOpens(more, R.id.collect_good_layout, MyCollectGoodActivity.class, null, null);
        assertOpens(more, R.id.collect_shop_layout, MyCollectActivity.class, null, null);
        assertOpens(more, R.id.aboutus_layout, AboutActivity.class, "label", "about_us");
        assertOpens(more, R.id.freestagment_layout, AboutActivity.class, "label", "statement");
        assertOpens(more, R.id.feedback_layout, FeedBackActivity.class, null, null);
        // Counting before and after proves that this click sends exactly one request, whatever the
        // page sent when it opened.
        int checks = server.requests("/Mobile_Index/CheckVersion").size();
        assertEquals("已经是最新版本啦！！！", toastAfterClick(more, R.id.check_new_layout));
        assertEquals(checks + 1, server.requests("/Mobile_Index/CheckVersion").size());

        assertTrue(more.findViewById(R.id.logout_btn).performClick());
        assertFalse(BaseActivity.isLogin(more));
        Screens.back(cart, page);

        // The same cart screen opens a new account page for the second user, which must show that
        // user's name and zero count.
        Backend.login("leaf", "654321");
        more = accountPage(cart).get();
        assertEquals("leaf", text(more, R.id.username));
        assertEquals("未付款订单  (0)", text(more, R.id.tv_nopay));
    }

    @Test
    public void loggedOutTheAccountTabOpensLoginAndLeavesWhenNoOneLogsIn() {
        ActivityController<ShopCarActivity> cart = Screens.cart();
        ActivityController<MoreActivity> more = Screens.accountTab(cart);
        ActivityController<LoginActivity> login = open(more, LoginActivity.class);
        // Finishing the login screen stands in for the back key: the account page gets no login
        // and must close without asking for account data.
        login.get().finish(); // back key
        Screens.back(more, login);
        assertTrue(more.get().isFinishing());
        assertTrue(server.requests("/Mobile_Account/Info").isEmpty());
    }

    @Test
    public void aboutAndDisclaimerShowTheServersPages() throws Exception {
        Backend.login("tea", "123456");
        ActivityController<MoreActivity> more = Screens.accountTab(Screens.cart());
        String[][] rows = {{"关于我们", "德拉德维克茶叶商城"}, {"免责声明", "以实物为准"}};
        for (int i = 0; i < rows.length; i++) {
            more.get().findViewById(i == 0 ? R.id.aboutus_layout : R.id.freestagment_layout).performClick();
            ActivityController<AboutActivity> about = open(more, AboutActivity.class);
            WebView page = (WebView) about.get().findViewById(R.id.webview);
            // The page text arrives asynchronously, so the loop waits until the WebView has been
            // given data.
            Backend.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            assertEquals(rows[i][0], text(about.get(), R.id.tv_header_middle));
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(rows[i][1]));
            // The i-th page request must carry the label of the row clicked in pass i.
            assertEquals(i == 0 ? "about_us" : "statement", server.requests("/Mobile_Index/Page").get(i).get("label"));
            assertTrue(about.get().findViewById(R.id.tv_header_left).performClick()); // "返回"
            Screens.back(more, about);
        }
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsTheText() throws Exception {
        Backend.login("tea", "123456");
        ActivityController<MoreActivity> more = Screens.accountTab(Screens.cart());
        more.get().findViewById(R.id.feedback_layout).performClick();
        FeedBackActivity feedback = open(more, FeedBackActivity.class).get();
        type(feedback, R.id.phone_edit, "13800000000");
        // A phone number alone is refused on the device: the toast appears and no request is sent.
        assertEquals("亲，请填写内容再提交", toastAfterClick(feedback, R.id.tv_header_right)); // "提交"
        assertTrue(server.requests("/Mobile_Index/Feedback").isEmpty());

        type(feedback, R.id.content_edit, "希望多上架一些白茶");
        assertEquals("感谢您的反馈", toastAfterClick(feedback, R.id.tv_header_right));
        Map<String, String> sent = server.requests("/Mobile_Index/Feedback").get(0);
        assertEquals("希望多上架一些白茶", sent.get("comments"));
        assertEquals("13800000000", sent.get("contact"));
        // The feedback screen stays open after success, so the same screen can send again below.
        assertFalse(feedback.isFinishing());

        // Nothing answers on port 1 of the loopback address, so the send fails; the next test's
        // Backend.start sets the prefix again.
        Constant.URL_PREFIX = "http://127.0.0.1:1/msapi/"; // no answer at all
        assertEquals("发送失败", toastAfterClick(feedback, R.id.tv_header_right));
    }
}
