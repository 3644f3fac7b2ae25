/*
 * Tests the login, registration and password reset screens against a fresh StubServer in each
 * test. Checks on the device refuse empty, short, malformed or mismatched input with a toast and
 * send no request. Refusals from the server show the server's message. Accepted input changes what
 * a later login accepts. loggedIn reads the stored login state through the application context, so
 * it still works after the screen that logged in has finished.
 */
package com.dradevik.account;

import static com.dradevik.account.Screens.back;
import static com.dradevik.account.Screens.open;
import static com.dradevik.account.Screens.text;
import static com.dradevik.account.Screens.toastAfterClick;
import static com.dradevik.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.dradevik.Backend;
import com.dradevik.R;
import com.dradevik.activity.BaseActivity;
import com.dradevik.activity.LoginActivity;
import com.dradevik.activity.MoreActivity;
import com.dradevik.activity.RegesiterActivity;
import com.dradevik.activity.ShopCarActivity;
import com.dradevik.activity.ResetPasswordActivity;
import com.dradevik.robo.AppTestRunner;
import com.dradevik.stub.StubServer;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J12: log in, register, reset the password. */
@RunWith(AppTestRunner.class)
public class AccountTest {
    private StubServer server;

    @Before
    public void start() {
        server = Backend.start();
    }

    @After
    public void stop() {
        Backend.stop(server);
    }

    private static boolean loggedIn() {
        return BaseActivity.isLogin(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets all four fields on every call, so no case keeps a value typed for an earlier one.
     */
    private static void register(Activity reg, String name, String email, String password, String again) {
        type(reg, R.id.username, name);
        type(reg, R.id.email, email);
        type(reg, R.id.password, password);
        type(reg, R.id.ensurepassword, again);
    }

    private static void typeLogin(Activity login, String name, String password) {
        type(login, R.id.username, name);
        type(login, R.id.password, password);
    }

    @Test
    public void registerFromTheLoginScreenThenLogInWithTheNewAccount() {
        ActivityController<ShopCarActivity> home = Screens.cart();
        ActivityController<MoreActivity> more = Screens.accountTab(home);
        ActivityController<LoginActivity> login = open(more, LoginActivity.class);
        // The login header's left button opens registration.
        assertTrue(login.get().findViewById(R.id.tv_header_left).performClick()); // "注册"
        assertFalse("the login screen must stay open under registration", login.get().isFinishing());
        ActivityController<RegesiterActivity> reg = open(login, RegesiterActivity.class);

        // The two passwords differ only by two swapped characters, and that alone must be caught
        // before any request.
        register(reg.get(), "puer", "puer@example.com", "pu1234", "pu1243");
        assertEquals("两次密码不一致，请重新输入", toastAfterClick(reg.get(), R.id.login_btn));
        assertTrue(server.requests("/Mobile_Account/Sign").isEmpty());
        // Only the confirmation is corrected, so the second click sends the fields typed above.
        type(reg.get(), R.id.ensurepassword, "pu1234");
        assertEquals("注册成功", toastAfterClick(reg.get(), R.id.login_btn));
        Map<String, String> sent = server.requests("/Mobile_Account/Sign").get(0);
        assertEquals("puer", sent.get("username"));
        assertEquals("puer@example.com", sent.get("email"));
        assertEquals("pu1234", sent.get("password2"));

        back(login, reg); // result 100 reaches the login screen, which closes
        back(more, login);
        assertFalse(loggedIn());
        back(home, more); // still logged out: the account page leaves

        // A fresh account tab logs in with the new account and, once back, must show its name and
        // stay open.
        more = Screens.accountTab(home);
        login = open(more, LoginActivity.class);
        typeLogin(login.get(), "puer", "pu1234");
        assertEquals("登录成功", toastAfterClick(login.get(), R.id.login_btn));
        assertTrue(loggedIn());
        back(more, login);
        MoreActivity page = more.get();
        // The name appears only once the account data has come back from the server.
        Backend.waitFor(() -> !text(page, R.id.username).isEmpty());
        assertEquals("puer", text(page, R.id.username));
        assertFalse(page.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneStoresTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, "leaf", "123456");
        // The stub refuses this password, so the server's message is shown and the password is
        // sent as typed.
        assertEquals("用户名或密码错误", toastAfterClick(login, R.id.login_btn));
        assertEquals("123456", server.requests("/Mobile_Account/Login").get(0).get("password"));
        assertFalse(login.isFinishing());
        assertFalse(loggedIn());

        typeLogin(login, "leaf", "654321");
        assertEquals("登录成功", toastAfterClick(login, R.id.login_btn));
        // A successful login finishes the screen with result 100 and keeps the user name in the
        // userinfo preferences.
        assertTrue(login.isFinishing());
        assertEquals(100, org.robolectric.Shadows.shadowOf(login).getResultCode());
        assertTrue(loggedIn());
        assertEquals("leaf", login.getSharedPreferences("userinfo", 0).getString("username", ""));
    }

    @Test
    public void loginRefusesEmptyOrShortInputWithoutARequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case breaks one field: an empty name, an empty password, then a password of five
        // characters, one short of six.
        String[][] cases = {{"", "123456", "用户名不能为空"}, {"tea", "", "密码不能为空"}, {"tea", "12345", "请输入最少6位密码"}};
        for (String[] c : cases) {
            typeLogin(login, c[0], c[1]);
            assertEquals(c[2], toastAfterClick(login, R.id.login_btn));
        }
        // None of the three cases may reach the server.
        assertTrue(server.requests("/Mobile_Account/Login").isEmpty());
    }

    @Test
    public void registrationChecksEachFieldAndShowsTheServersRefusal() {
        RegesiterActivity reg = Robolectric.buildActivity(RegesiterActivity.class).setup().get();
        // Each row breaks one field while every field before it is valid; pu@example, with no dot
        // after the @, counts as malformed.
        String[][] cases = {
                {"", "pu@example.com", "123456", "123456", "用户名不能为空"},
                {"pu", "", "123456", "123456", "Email不能为空"},
                {"pu", "pu@example", "123456", "123456", "邮箱格式不正确"},
                {"pu", "pu@example.com", "", "", "密码不能为空"},
                {"pu", "pu@example.com", "12345", "12345", "请输入最少6位密码"},
                {"pu", "pu@example.com", "123456", "", "确认密码不能为空"}};
        for (String[] c : cases) {
            register(reg, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], toastAfterClick(reg, R.id.login_btn));
        }
        assertTrue(server.requests("/Mobile_Account/Sign").isEmpty());

        // Valid input with a name the stub already holds is refused by the server and leaves the
        // screen open.
        register(reg, "tea", "pu@example.com", "123456", "123456");
        assertEquals("用户名已存在", toastAfterClick(reg, R.id.login_btn));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void theResetCodeFromTheServerSetsANewPasswordThatLogsIn() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The login header's right button opens the reset screen.
        assertTrue(login.get().findViewById(R.id.tv_header_right).performClick()); // "找回密码"
        ActivityController<ResetPasswordActivity> reset = open(login, ResetPasswordActivity.class);
        ResetPasswordActivity r = reset.get();

        type(r, R.id.email, "nobody@example.com");
        // The stub does not know this address, so the refusal comes from the server.
        assertEquals("该Email未注册", toastAfterClick(r, R.id.code_btn));
        type(r, R.id.email, "tea@example.com");
        assertEquals("验证码已发送", toastAfterClick(r, R.id.code_btn));
        // Reads the code the stub issued for this address.
        String code = server.resetCode("tea@example.com");

        // Picks a code sure to differ from the real one: 111111 when the real one is 000000,
        // otherwise 000000.
        type(r, R.id.code_edit, code.equals("000000") ? "111111" : "000000");
        type(r, R.id.password, "green88");
        type(r, R.id.ensurepassword, "green88");
        assertEquals("验证码错误", toastAfterClick(r, R.id.reset_btn));
        type(r, R.id.code_edit, code);
        assertEquals("密码已重置", toastAfterClick(r, R.id.reset_btn));
        // The second reset request is the one with the right code; the first carried the wrong
        // code.
        Map<String, String> sent = server.requests("/Mobile_Account/ResetPassword").get(1);
        assertEquals(code, sent.get("code"));
        assertEquals("green88", sent.get("password"));
        assertFalse(r.isFinishing());

        assertTrue(r.findViewById(R.id.tv_header_left).performClick()); // "返回"
        back(login, reset);
        // After the reset, the old password is refused and only the new one logs in.
        typeLogin(login.get(), "tea", "123456");
        assertEquals("用户名或密码错误", toastAfterClick(login.get(), R.id.login_btn));
        typeLogin(login.get(), "tea", "green88");
        assertEquals("登录成功", toastAfterClick(login.get(), R.id.login_btn));
        assertTrue(loggedIn());
    }

    @Test
    public void resetChecksItsFieldsBeforeSending() {
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        assertEquals("Email不能为空", toastAfterClick(r, R.id.code_btn));
        type(r, R.id.email, "tea@example");
        assertEquals("邮箱格式不正确", toastAfterClick(r, R.id.code_btn));
        // Reset reports the empty code first, even while the email field still holds the malformed
        // address.
        assertEquals("验证码不能为空", toastAfterClick(r, R.id.reset_btn));
        type(r, R.id.code_edit, "123456");
        type(r, R.id.email, "tea@example.com");
        type(r, R.id.password, "green88");
        // With code, email and password filled, the missing confirmation is reported next, and
        // then the mismatch.
        assertEquals("确认密码不能为空", toastAfterClick(r, R.id.reset_btn));
        type(r, R.id.ensurepassword, "green89");
        assertEquals("两次密码不一致，请重新输入", toastAfterClick(r, R.id.reset_btn));
        // None of these refusals sent a request to either reset endpoint.
        assertTrue(server.requests("/Mobile_Account/SendResetPasswordEmail").isEmpty());
        assertTrue(server.requests("/Mobile_Account/ResetPassword").isEmpty());
    }
}
